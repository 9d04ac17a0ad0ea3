/*
 * Four device statuses, 0 to 3, each with a description. STATUS_1 is deprecated, which leaves 0
 * for a device not yet recorded, 2 for a contract device and 3 for a non-contract one.
 */
package com.prinono.updentalpro.enums;

/**
 * 合约机分状态枚举类
 */
public enum IntraoralStatusEnum {

    STATUS_0(0,"设备尚未录入数据库中"),
    /**
     * 设备已录入但尚未拉取云端信息,暂时启用，废弃
     */
    @Deprecated
    STATUS_1(1,"设备已录入但尚未拉取云端信息"),
    STATUS_2(2,"设备是合约机"),
    STATUS_3(3,"设备不是合约机");


    private Integer status;

    private String desc;

    public Integer getStatus() {
        return status;
    }

    /**
     * Setters change the shared constant for every user, not a copy.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    IntraoralStatusEnum(Integer status, String desc) {
        this.status = status;
        this.desc = desc;
    }
}
