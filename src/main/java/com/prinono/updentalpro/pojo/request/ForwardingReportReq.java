package com.prinono.updentalpro.pojo.request;

import lombok.Data;

/**
 * 口内诊断报告转发
 */
@Data
public class ForwardingReportReq {

    private Long orderId;

    private String email;
}
