/*
 * Request body for one order, listing tooth positions and model file IDs; Lombok generates
 * accessors.
 */
package com.prinono.updentalpro.pojo.request;

import lombok.Data;

import java.util.List;

@Data
public class ReprocessingReq {

    // 订单ID
    private Long orderId;

    // 牙位
    private List<String> toothNumbers;
    // 模型文件
    private List<Long> modelIds;

}
