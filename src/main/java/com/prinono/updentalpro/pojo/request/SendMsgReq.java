package com.prinono.updentalpro.pojo.request;

import lombok.Data;

/**
 * 报告转发
 */
@Data
public class SendMsgReq {

    private String email;

    /**
     * 报告链接
     */
    private String link;
}
