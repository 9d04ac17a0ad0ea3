/*
 * Chained-setter response holder that pairs a numeric software type code with a host name.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class DesignSoftWareResp {

    private Integer softWareType;
    private String hostName;



}
