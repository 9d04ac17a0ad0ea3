/*
 * Classifies an order remark into one of three kinds, codes 1 to 3, each with a Chinese label.
 */
package com.prinono.updentalpro.enums;

public enum RemarkTypeEnum {


    REPAIR_REMARK(1,"修复订单备注"), EXPATRIATE(2,"外派订单备注"),CONTRACT_MACHINE(3,"合约机发单备注");

    public Integer code;
    public String msg;

    RemarkTypeEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
