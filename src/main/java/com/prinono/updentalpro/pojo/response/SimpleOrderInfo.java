package com.prinono.updentalpro.pojo.response;

import lombok.Data;

import java.util.List;

/**
 * 订单简要信息
 */
@Data
public class SimpleOrderInfo {
    private Long orderId;
    private Integer type;
    private Integer status;
    private String patientName;
    private List<ToothResp> toothList;
    /**
     * 正畸项目
     */
    private Integer orthoItem;
}
