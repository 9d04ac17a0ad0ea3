package com.prinono.updentalpro.enums;

public enum GroupTypeEnum {
    /*
     *  0 -未知
     *  1 -扫描
     *  2 -设计
     *  3 -模修
     *  4-DS 5-牙冠
     *  6-打磨
     *  7-升级加工
     *  8-正畸
     * 9-上色
      10-拉拽
     11->上传扫描的数据
     *
     * 22狗模
     *  24正畸牙龈萎缩
     */
    UNKNOWN(0), SCAN(1), DESIGN(2), ME(3), DS(4), CROWN(5), GRIND(6), NC(7), ORTH(8), UP_CAD(9), EXT(10), PRE_SCAN(
            11), DS_FILE(12),DENTURE_CAD(22),GingivalDrainage(23),DepressedGums(24);

    /**
     * Codes are sparse (13 to 21 are unused), so a code must never be derived from the ordinal.
     */
    public final int code;

    GroupTypeEnum(int code) {
        this.code = code;
    }
}
