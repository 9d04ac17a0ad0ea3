/*
 * Adds a blank ID to the parent request; equals and hashCode also compare the inherited fields.
 */
package com.prinono.updentalpro.pojo.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ResetCamOrderByBlankReq extends ResetCamOrderReq {

    private Long blankId;
    // 其他字段和方法同 ResetCamOrderReq
}
