/*
 * Authorization statuses for exporting a model, each an Integer code with a description. Codes are
 * 0 and 2 to 6, with no 1. There is no lookup method, so callers compare getStatus() values
 * themselves.
 */
package com.prinono.updentalpro.enums;

/**
 * 导出模型 授权状态枚举
 */
public enum ExportStatusEnum {
    
    FIRST_TIME_USE(0, "首次使用"),

    PERMIT (2, "允许导出"),
    APPROACH (3, "临期"),
    EXPIRE (4, "已过期"),
    LIMITED (5, "被限制使用"),
    LONG_TIME_NO_NET (6, "长时间未联网");


    private Integer status;

    private String desc;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    ExportStatusEnum(Integer status, String desc) {
        this.status = status;
        this.desc = desc;
    }

}
