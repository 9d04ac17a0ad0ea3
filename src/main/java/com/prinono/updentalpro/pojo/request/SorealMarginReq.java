/*
 * Carries an order's margin-edit request: a point, nested editing coordinates, a tooth number and
 * tooth list, plus cloud and order paths and a reset count.
 */
package com.prinono.updentalpro.pojo.request;

import com.prinono.updentalpro.pojo.request.aicrown.TeethReq;
import lombok.Data;

import java.math.BigDecimal;
import java.util.List;

@Data
public class SorealMarginReq {

    private Long orderId;

    private List<BigDecimal> point;

    /**
     * Each inner list is one group of BigDecimal coordinates, so this holds several groups.
     */
    private List<List<BigDecimal>> editing;

    private Integer tooth;

    private List<TeethReq> teeth;

    private String cloudPath;

    private String name;

    private Integer resetTimes;

    private String orderPath;
}
