/*
 * Tooth workflow stages, each with a numeric code, a Chinese label, a stage group name and the
 * order status it corresponds to. Stage order lives in the code, which afterFlows compares, while
 * getByOrderStatus and returnCodeByOrderStatus translate between order status and tooth stage. The
 * two auto-CAM helpers return nesting codes as new lists.
 */
package com.prinono.updentalpro.enums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public enum ToothStatusEnum {

    /**
     * Codes rise with the workflow from 1 to 9; SCANNED uses 15, so every numeric comparison
     * places it after FINISH.
     */
    WAIT_SCAN_MODEL(1,"待扫描","Scan_model", OrderStatusEnum.WAIT_SCAN_MODEL.code),
    IN_SCAN_MODEL(2,"扫描中","Scan_model", OrderStatusEnum.IN_SCAN_MODEL.code),
    WAIT_DESIGN(3,"待设计","design", OrderStatusEnum.WAIT_DESIGN.code),
    IN_DESIGN(4,"设计中","design", OrderStatusEnum.IN_DESIGN.code),
    WAIT_NEST(5,"待排版","Processing", OrderStatusEnum.WAIT_PROCESSING.code),
    IN_NEST(6,"排版中","Processing", OrderStatusEnum.IN_PROCESSING.code),
    WAIT_MILLING(7,"待加工","milling", OrderStatusEnum.WAIT_MILLING.code),
    IN_MILLING(8,"加工中","milling", OrderStatusEnum.IN_MILLING.code),
    FINISH(9,"加工完成","", OrderStatusEnum.ORDER_FINISHED.code),
    SCANNED(15,"已扫描","Scanned", OrderStatusEnum.SCANNED.code);

    public Integer code;

    public String msg;

    /**
     * 名称
     */
    public String name;

    /**
     * 对应的订单状态
     */
    public Integer orderStatus;

    ToothStatusEnum(Integer code, String msg, String name, Integer orderStatus) {
        this.code = code;
        this.msg = msg;
        this.name = name;
        this.orderStatus = orderStatus;
    }

    /**
     * 返回大于当前流程的set枚举
     * @param toothStatusEnum 流程枚举
     * @return 剩余的流程
     */
    public static Set<Integer> afterFlows(ToothStatusEnum toothStatusEnum) {
        // A null stage returns every code.
        if (toothStatusEnum == null) {
            return Arrays.stream(ToothStatusEnum.values())
                    .map(e -> e.code)
                    .collect(Collectors.toSet());
        }
        // Only strictly greater codes, e.g. IN_DESIGN (4) gives {5, 6, 7, 8, 9, 15}.
        return Arrays.stream(ToothStatusEnum.values())
                .filter(e -> e.code > toothStatusEnum.code)
                .map(e -> e.code)
                .collect(Collectors.toSet());
    }

    /**
     * 根据订单状态获取对应的牙体状态
     * @param orderStatus 订单状态
     * @return 牙体状态
     */
    public static ToothStatusEnum getByOrderStatus(Integer orderStatus) {
        // First constant whose orderStatus equals the argument, or null when none does.
        return Arrays.stream(ToothStatusEnum.values())
                .filter(e -> e.orderStatus.equals(orderStatus))
                .findFirst()
                .orElse(null);
    }

    /**
     * 根据订单状态的当前状态与参数牙体状态，返回较小的一个
     * @param orderStatus 订单状态
     * @param toothStatus 牙体状态
     * @return 较小的牙体状态
     */
    public static Integer returnCodeByOrderStatus(Integer orderStatus, Integer toothStatus) {
        // If no stage maps to orderStatus the lookup yields null and reading code throws, and a
        // null toothStatus throws on unboxing. Example: the order status of IN_DESIGN with tooth
        // status 7 gives 4, the smaller.
        int orderToothStatus = getByOrderStatus(orderStatus).code;
        return orderToothStatus > toothStatus ? toothStatus : orderToothStatus;
    }


    /**
     * 返回自动排版的牙体状态
     * 待排版
     * @return
     */
    public static List<Integer> autoCamToothStatus() {
        List<Integer> toothStatus = new ArrayList<>();
        toothStatus.add(ToothStatusEnum.WAIT_NEST.code);
        return toothStatus;
    }

    /**
     * 待排版 排版中
     * @return
     */
    public static List<Integer> autoCamStatusWithDoing() {
        // Returns [5, 6], a superset of autoCamToothStatus.
        List<Integer> toothStatus = new ArrayList<>();
        toothStatus.add(ToothStatusEnum.WAIT_NEST.code);
        toothStatus.add(ToothStatusEnum.IN_NEST.code);
        return toothStatus;
    }
}
