/*
 * Names the source a model comes from, with type codes 1 to 6, each equal to the constant's
 * ordinal plus one and read through getType.
 */
package com.prinono.updentalpro.enums;

public enum SourceModelEnum {

    scanModel(1),
    meForDesignModel(2),
    designModel(3),
    grindGuardModel(4),
    marginLineModel(5),
    lastScanModel(6),
    ;

    private final Integer type;

    public Integer getType() {
        return type;
    }

    SourceModelEnum(Integer type) {
        this.type = type;
    }
}
