/*
 * Margin edit for one tooth of an order file: a point as a BigDecimal list, and an editing list of
 * such lists.
 */
package com.prinono.updentalpro.pojo.request.aicrown;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

@Data
public class MarginReq {
    private List<BigDecimal> point;
    private List<List<BigDecimal>> editing;
    private Integer tooth;
    private Integer fileType;
    /**
     * 订单ID
     */
    private Long orderId;

    /**
     * 文件ID
     */
    private Long fileId;
}
