/*
 * Lombok data class holding a remark id and a remark, both Long.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;

@Data
public class RemarkResp {
    private Long remarkId;
    private Long remark;
}
