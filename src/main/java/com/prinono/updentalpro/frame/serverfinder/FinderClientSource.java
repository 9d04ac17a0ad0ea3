/*
 * Client types that can appear in the source byte of a discovery packet, each with a numeric code
 * and a display label. Lookup by code falls back to UNKNOWN.
 */
package com.prinono.updentalpro.frame.serverfinder;

public enum FinderClientSource {

    /**
     * The code 0b100000000 is 256, outside a byte's range, so a packet byte never matches it;
     * UNKNOWN is only returned as the fallback.
     */
    UNKNOWN(0b100000000, "未知"),
    OLD(0, "旧版本客户端"),
    CNC(1, "CNC端"),

    SOREAL(2, "Soreal/UPDental端"),

    DENTAL_HOUSE(3, "DentalHouse端"),

    ;


    public final int code;

    public final String desc;

    FinderClientSource(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public static FinderClientSource getByCode(int code) {
        for (FinderClientSource value : FinderClientSource.values()) {
            if (value.code == code)
                return value;
        }
        return UNKNOWN;
    }
}
