package com.prinono.updentalpro.pojo.request;

import lombok.Data;

@Data
public class DeleteMarginSingleToothReq {

    /**
     * 订单ID
     */
    private Long orderId;

    private Integer tooth;
}
