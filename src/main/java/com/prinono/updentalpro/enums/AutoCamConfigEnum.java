/*
 * Enumerates auto-CAM configuration options with an integer status. Status values repeat across
 * constants: MISFIT_HEIGHT and AUTO_MILLING are both 1. Status alone therefore cannot identify a
 * constant.
 */
package com.prinono.updentalpro.enums;

public enum AutoCamConfigEnum {
    /** 高度变型*/
    MISFIT_HEIGHT(1),
    /** 颜色变型*/
    @Deprecated
    MISFIT_COLOR(2),
    /** 生成变型*/
    MISFIT_CREATE(3),

    /** 自动切削*/
    AUTO_MILLING(1),
    /** 自动切削是否需要确认*/
    AUTO_MILLING_CONFIRM(2);

    private final int status;

    public int getStatus() {
        return status;
    }

    AutoCamConfigEnum(int status) {
        this.status = status;
    }
}
