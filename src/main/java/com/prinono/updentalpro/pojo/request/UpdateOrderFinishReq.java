/*
 * Holds an order id plus five Long time values, with chained setters.
 */
package com.prinono.updentalpro.pojo.request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * 更新工单完成信息的请求参数
 */
@Data
@Accessors(chain = true)
@EqualsAndHashCode
public class UpdateOrderFinishReq {

    private Long orderId;

    /**
     * Spelled creatTime, so the accessors are getCreatTime and setCreatTime.
     */
    private Long creatTime;

    private Long scanTime;

    private Long designTime;

    private Long nestTime;

    private Long processTime;

}
