// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.model.enums;

/**
 * 维护类型
 */
public enum MaintainType {
    OTHER(0),
    RESET(1);

    private final int type;

    MaintainType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * @return 未知类型返回 OTHER
     */
    public static MaintainType getByType(Integer type) {
        for (MaintainType value : values()) {
            if (type != null && value.type == type) {
                return value;
            }
        }
        return OTHER;
    }
}
