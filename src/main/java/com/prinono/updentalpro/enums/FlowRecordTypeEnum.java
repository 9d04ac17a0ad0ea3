/*
 * Kinds of workflow record, each with an integer code and a string name. getByCode and
 * getBySoftWareType turn outside values into constants. isDisplayWorkFlow and needCompleteWorkFlow
 * test whether a code belongs to one of two fixed lists. Codes run from 1 to 42, plus -1 for
 * OTHER, and names are not unique.
 */
package com.prinono.updentalpro.enums;

import java.util.Arrays;
import java.util.List;

public enum FlowRecordTypeEnum {
    // 扫描
    SCAN_MODEL(1, "SCAN_MODEL"),

    SCAN_FILE(2, "SCAN_FILE"),

    SCAN_ORAL(3, "SCAN_ORAL"),

    // 设计
    DESIGN_CADCAM(4, "DESIGN_CADCAM"),

    DESIGN_UPCAD(5, "DESIGN_UPCAD"),

    // 排版
    PROCESSING_CADCAM(6, "PROCESSING_CADCAM"),

    PROCESSING_UPCAM(7, "PROCESSING_UPCAM"),

    // 加工
    MILLING(8, "MILLING"),

    // 单页
    MODEL_EDITOR(9, "MODEL_EDITOR"),
    ORTHO_SIMULATOR(10, "ORTHO_SIMULATOR"),
    DIE_SPLIT(11, "DIE_SPLIT"),
    CROWN_GENERATOR(12, "CROWN_GENERATOR"),
    GRIND_GUARD(13, "GRIND_GUARD"),
    RETURN_PROCESS(14, "RETURN_PROCESS"),

    /**
     * {@link com.prinono.emit.enNum.OrderExpatriatedStatusEnum#SEND}
     */
    SEND(15, "SEND"),

    /**
     * {@link com.prinono.emit.enNum.OrderExpatriatedStatusEnum#REFUSE}
     */
    REFUSE(16, "REFUSE"),

    /**
     * {@link com.prinono.emit.enNum.OrderExpatriatedStatusEnum#ACCEPT}
     */
    ACCEPT(17, "ACCEPT"),
    UN_ACCEPT(18, "UN_ACCEPT"),

    SCAN_REPORT(19, "SCAN_REPORT"),

    INVISIBLE_ORTHODONTICS(20, "INVISIBLE_ORTHODONTICS"),

    UP_ANALYSER(21, "UPAnalyser"),

    /**
     * 外派设计 给附加状态的日志纪录的
     */
    EXPATRIATE_DESIGN(22, "EXPATRIATE_DESIGN"),
    
    /**
     * 外派设计制作中 给附加状态的日志纪录的
     */
    EXPATRIATE_DESIGN_PROCESSING(23, "EXPATRIATE_DESIGN_PROCESSING"),
    
    
    /**
     * 交付设计 给附加状态的日志纪录的
     */
    DELIVERY_DESIGN(24, "DELIVERY_DESIGN"),
    
    /**
     * 交付设计制作中 给附加状态的日志纪录的
     */
    DELIVERY_DESIGN_PROCESSING(25, "DELIVERY_DESIGN_PROCESSING"),

    SEND_UP3DLINK(26, "send_up3dlink"),

    PROCESSING_AUTO_CAM(27, "PROCESSING_AUTO_CAM"),

    MARGIN_LINE(28, "MARGIN_LINE"),

    AI_CROWN(29, "AI_CROWN"),
    TOOTH_POSITION_MANUAL(30, "TOOTH_POSITION_MANUAL"),

    /**
     * INVISIBLEORTHODONTICS (31) is a separate constant from INVISIBLE_ORTHODONTICS (20), and
     * getBySoftWareType only returns the one with code 31.
     */
    INVISIBLEORTHODONTICS(31, "INVISIBLEORTHODONTICS"),


    DESIGN_EXOCAD(32, "DESIGN_EXOCAD"),
    
    UPLOCAL_DESIGN(33, "uplocal_design"),

    /**
     * SEND_EMAIL and the next three constants (RECEIVED, REFUSED, ORDER_FINISHED) all carry the
     * name "send_email", so only code tells them apart.
     */
    SEND_EMAIL(34, "send_email"),

    /**
     * 已接单
     */
    RECEIVED(35, "send_email"),

    /**
     * 已拒绝
     */
    REFUSED(36, "send_email"),

    /**
     * 订单完成
     */
    ORDER_FINISHED(37, "send_email"),

    /**
     * DS标准牙库
     */
    INTELLECT_DS(38, "intellect_ds"),

    DENTURE_CAD(39, "DentrueCad"),


        /**
         * 工程师操作保存订单的时候创建
         */
        SAVE_ORDER(40, "saveOrder"),

        /**
         * 手机端主动创建订单的时候 会保存这个
         */
        CREATE_ORDER(41, "create_order"),

        /**
         * 导入订单的时候
         */
        IMPORT_ORDER(42, "import_order"),

    /**
     * getBySoftWareType returns OTHER for unmatched software types. getByCode reaches it only for
     * code -1 and returns null for any other unknown code.
     */
    OTHER(-1, "不存在");

    /**
     * Fields are public and not final, so a write to code or name changes that constant for every
     * caller.
     */
    public int code;
    /**
     * This field is distinct from the built-in name(). For SEND_UP3DLINK the field holds
     * "send_up3dlink", while name() returns "SEND_UP3DLINK".
     */
    public String name;

    FlowRecordTypeEnum(int code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * Linear scan over values() that returns the first constant whose code matches. For example,
     * 34 gives SEND_EMAIL, and an unknown code such as 43 gives null.
     */
    public static FlowRecordTypeEnum getByCode(int code) {
        for (FlowRecordTypeEnum value : FlowRecordTypeEnum.values())
            if (value.code == code) {
                return value;
            }
        return null;
    }

    /**
     * Tests the argument against SoftWareType codes one by one and returns the record type of the
     * first match. Pairings do not follow names: SoftWareType.MODEL_EDITOR gives DIE_SPLIT, while
     * MODEL_REPAIR gives MODEL_EDITOR. Unmatched types give OTHER, never null.
     */
    public static FlowRecordTypeEnum getBySoftWareType(int softWareType) {
        if (softWareType == SoftWareType.DESIGNER.getCode())
            return DESIGN_UPCAD;
        if (softWareType == SoftWareType.CADCAM.getCode())
            return DESIGN_CADCAM;
        if (softWareType == SoftWareType.MODEL_REPAIR.getCode())
            return MODEL_EDITOR;
        if (softWareType == SoftWareType.UP3D_ORTHO_SIMULATOR.getCode())
            return ORTHO_SIMULATOR;
        if (softWareType == SoftWareType.MODEL_EDITOR.getCode())
            return DIE_SPLIT;
        if (softWareType == SoftWareType.CROWN_GENERATOR.getCode())
            return CROWN_GENERATOR;
        if (softWareType == SoftWareType.UP3D_GRINDGUARD.getCode())
            return GRIND_GUARD;
        if (softWareType == SoftWareType.INTRAORAL_ORDER.getCode())
            return SCAN_ORAL;
        if (softWareType == SoftWareType.SCANNER.getCode())
            return SCAN_MODEL;
        if (softWareType == SoftWareType.MARGIN_LINE.getCode())
            return MARGIN_LINE;
        if (softWareType == SoftWareType.AI_CROWN.getCode())
            return AI_CROWN;
        if (softWareType == SoftWareType.UP_ANALYSER.getCode())
            return UP_ANALYSER;
        if (softWareType == SoftWareType.INVISIBLEORTHODONTICS.getCode())
            return INVISIBLEORTHODONTICS;

        if (softWareType == SoftWareType.EXO_CAD.getCode()) {
            return DESIGN_EXOCAD;
        }

        return OTHER;
    }

    /**
     * Holds codes 1 to 8, the scanning, design, processing and milling stages, and is read by
     * needCompleteWorkFlow.
     */
    private static final List<Integer> NEED_COMPLETE_DISPLAY_WORK_FLOW_LIST = Arrays.asList(
            SCAN_MODEL.code,
            FlowRecordTypeEnum.SCAN_FILE.code,
            FlowRecordTypeEnum.SCAN_ORAL.code,
            FlowRecordTypeEnum.DESIGN_CADCAM.code,
            FlowRecordTypeEnum.DESIGN_UPCAD.code,
            FlowRecordTypeEnum.PROCESSING_CADCAM.code,
            FlowRecordTypeEnum.PROCESSING_UPCAM.code,
            FlowRecordTypeEnum.MILLING.code);

    /**
     * Reads DISPLAY_WORK_FLOW_LIST, which is declared below but is filled during class
     * initialization, before any caller can reach this method.
     */
    public static boolean isDisplayWorkFlow(int code) {
        return DISPLAY_WORK_FLOW_LIST.contains(code);
    }

    public static boolean needCompleteWorkFlow(int code) {
        return NEED_COMPLETE_DISPLAY_WORK_FLOW_LIST.contains(code);
    }

    /**
     * UPLOCAL_DESIGN is listed twice, which does not change contains. Of codes 9 to 14, only
     * CROWN_GENERATOR (12) is listed.
     */
    private static final List<Integer> DISPLAY_WORK_FLOW_LIST = Arrays.asList(SAVE_ORDER.code,
            FlowRecordTypeEnum.SEND_EMAIL.code,
            FlowRecordTypeEnum.DESIGN_EXOCAD.code,
            FlowRecordTypeEnum.UPLOCAL_DESIGN.code,
            FlowRecordTypeEnum.RECEIVED.code,
            FlowRecordTypeEnum.REFUSED.code,
            FlowRecordTypeEnum.ORDER_FINISHED.code,
            FlowRecordTypeEnum.EXPATRIATE_DESIGN.code,
            FlowRecordTypeEnum.EXPATRIATE_DESIGN_PROCESSING.code,
            FlowRecordTypeEnum.DELIVERY_DESIGN.code,
            FlowRecordTypeEnum.DELIVERY_DESIGN_PROCESSING.code,
            FlowRecordTypeEnum.PROCESSING_AUTO_CAM.code,
            FlowRecordTypeEnum.UPLOCAL_DESIGN.code,
            FlowRecordTypeEnum.AI_CROWN.code,
            FlowRecordTypeEnum.CROWN_GENERATOR.code,
            FlowRecordTypeEnum.SEND.code,
            FlowRecordTypeEnum.REFUSE.code,
            FlowRecordTypeEnum.ACCEPT.code,
            CREATE_ORDER.code,
            IMPORT_ORDER.code);
}
