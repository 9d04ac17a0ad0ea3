// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.model.enums;

/**
 * 加工机回调的场景
 */
public enum SceneType {
    ST_DEFAULT(0),
    ST_BUSY_MACHINE(1),
    ST_BUSY_ADJUST(2),
    ST_BUSY_ERROR(3),
    ST_BUSY_OTHER(4),
    ST_BUSY_UPCNC(5),
    ST_FINISH(6),
    ST_DESTROY(7);

    private final int code;

    SceneType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * @return 未知的场景码返回 null
     */
    public static SceneType getByCode(Integer code) {
        for (SceneType type : values()) {
            if (code != null && type.code == code) {
                return type;
            }
        }
        return null;
    }
}
