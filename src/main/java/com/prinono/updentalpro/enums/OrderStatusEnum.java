/*
 * Detailed order statuses, each with a code, a Chinese message, a name, a front-end flow-chart
 * stage (chairOrderStatus 1 to 5) and an isReturn flag that is true only for the waiting statuses.
 * getByCode resolves codes. getOrderStatusBeforeList combines code order, stage and isReturn to
 * list earlier waiting states. The other two methods return code lists by stage or after scanning.
 * Codes skip 10 to 14.
 */
package com.prinono.updentalpro.enums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 让订单状态更加详细枚举
 *
 */
public enum OrderStatusEnum {
    WAIT_SCAN_MODEL(1, "待扫描", "waitScanModel",1,"Scan",true),
    IN_SCAN_MODEL(2, "扫描中", "inScanModel",1,"Scan",false),

    WAIT_DESIGN(3, "待设计", "waitDesign",2,"Design",true),
    IN_DESIGN(4, "设计中", "inDesign",2,"Design",false),

    WAIT_PROCESSING(5, "待排版", "waitProcessing",3,"Processing",true),
    IN_PROCESSING(6, "排版中", "inProcessing",3,"Processing",false),

    WAIT_MILLING(7, "待加工", "waitMilling",4,"Milling",true),
    IN_MILLING(8, "加工中", "inMilling",4,"Milling",false),

    ORDER_FINISHED(9, "已完成", "orderFinished",5,"Finish",false),
    SCANNED(15, "已扫描", "Scanned",5,"Finish",false),
    EXPATRIATED(16, "已外派", "expatriated",5,"Finish",false),
    SENT(17, "已发送", "sent",5,"Finish",false),
    /**
     * RECEIVED and REFUSED reuse the name "sent" of SENT, so name does not identify a constant.
     */
    RECEIVED(18, "已接单", "sent",5,"Finish",false),
    REFUSED(19, "已拒绝", "sent",5,"Finish",false),

    ;

    public Integer code;
    public String msg;
    /**
     * This field is separate from the built-in name(): for RECEIVED, name is "sent" but name() is
     * "RECEIVED".
     */
    public String name;

    /**
     * 前端流程图状态编码
     */
    public Integer chairOrderStatus;
    /**
     * 前端流程图状态
     */
    public String chairOrderStatusStr;
    /**
     * 是否退回状态
     */
    public Boolean isReturn;

    OrderStatusEnum(int code, String msg, String name,Integer chairOrderStatus,String chairOrderStatusStr,Boolean isReturn) {
        this.code = code;
        this.msg = msg;
        this.name = name;
        this.chairOrderStatus = chairOrderStatus;
        this.chairOrderStatusStr = chairOrderStatusStr;
        this.isReturn = isReturn;
    }

    /**
     * Compares with equals on the stored Integer, so a null argument matches nothing and returns
     * null, as does an unlisted code such as 10.
     */
    public static OrderStatusEnum getByCode(Integer code) {
        for (OrderStatusEnum orderStatusEnum : values()) {
            if (orderStatusEnum.code.equals(code)) {
                return orderStatusEnum;
            }
        }
        return null;
    }

    public static List<OrderStatusEnum> getOrderStatusBeforeList(Integer statusCode) {
        // For an unknown or null code, statusEnum is null and the next line throws
        // NullPointerException.
        OrderStatusEnum statusEnum = getByCode(statusCode);
        // SCANNED (15) maps straight to WAIT_SCAN_MODEL, returned as a fixed-size list.
        if (SCANNED.code.equals(statusEnum.code)){
            return Arrays.asList(WAIT_SCAN_MODEL);
        }
        List<OrderStatusEnum> resultList = new ArrayList<>();
        for (OrderStatusEnum orderStatusEnum : values()) {
            // Keeps constants with a lower code, a stage no later and isReturn true. For example,
            // IN_MILLING (8, stage 4) yields WAIT_SCAN_MODEL, WAIT_DESIGN, WAIT_PROCESSING and
            // WAIT_MILLING, and WAIT_PROCESSING (5, stage 3) yields WAIT_SCAN_MODEL and
            // WAIT_DESIGN.
            if (orderStatusEnum.code < statusEnum.code && orderStatusEnum.chairOrderStatus <= statusEnum.chairOrderStatus && orderStatusEnum.isReturn){
                resultList.add(orderStatusEnum);
            }
        }
        return resultList;
    }

    /**
     * Collects the codes of every constant on the given stage; for example, 5 gives [9, 15, 16,
     * 17, 18, 19]. A null or unused stage gives an empty list.
     */
    public static List<Integer> getOrderStatusByChairOrderStatus(Integer chairOrderStatus){
        return Arrays.asList(OrderStatusEnum.values()).stream().filter(item->item.chairOrderStatus.equals(chairOrderStatus)).map(item ->item.code).collect(Collectors.toList());
    }
    /**
     * Every code except the two scanning ones, 1 and 2, returned as a new modifiable list.
     */
    public static List<Integer> getProcessAfterScan() {
        List<Integer> result = new ArrayList<>();
        result.add(WAIT_DESIGN.code);
        result.add(IN_DESIGN.code);
        result.add(WAIT_PROCESSING.code);
        result.add(IN_PROCESSING.code);
        result.add(WAIT_MILLING.code);
        result.add(IN_MILLING.code);
        result.add(ORDER_FINISHED.code);
        result.add(SCANNED.code);
        result.add(EXPATRIATED.code);
        result.add(SENT.code);
        result.add(RECEIVED.code);
        result.add(REFUSED.code);
        return result;
    }
}
