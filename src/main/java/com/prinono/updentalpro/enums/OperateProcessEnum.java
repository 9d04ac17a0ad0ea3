/*
 * Three operation kinds, intraoral callback, expatriate order and saved intraoral make, carry
 * codes 1 to 3 in a final int field.
 */
package com.prinono.updentalpro.enums;

/**
 * tbl_log表的operate_process字段存储的是值的枚举值
 */
public enum OperateProcessEnum {
    /**
     * 1:口扫订单回调
     */
    intraoralCallBack(1),
    /**
     * 2：外派订单
     */
    expatriateOrder(2),
    /**
     * 3：保存订单
     */
    saveIntraoralMake(3);

    public final int code;

    OperateProcessEnum(int code) {
        this.code = code;
    }
}
