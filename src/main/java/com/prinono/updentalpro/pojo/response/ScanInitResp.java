package com.prinono.updentalpro.pojo.response;

import lombok.Data;

/**
 * Each of the fourteen scan slots is created eagerly, so a new response holds a ScanInit in every
 * slot rather than null, and callers can use one without a null check. A setter given null still
 * clears that slot.
 */
@Data
public class ScanInitResp {

    /**
     * 上颌 UP
     */
    private ScanInit up = new ScanInit();
    /**
     * 下颌 LOW
     */
    private ScanInit low = new ScanInit();
    /**
     * 上颌蜡型 UP_WAX_STYLE
     */
    private ScanInit upWaxStyle = new ScanInit();
    /**
     * 下颌蜡型 LOW_WAX_STYLE
     */
    private ScanInit lowWaxStyle = new ScanInit();
    /**
     * 上颌基台 UP_ABUTMENT
     */
    private ScanInit upAbutment = new ScanInit();
    /**
     * 下颌基台 LOW_ABUTMENT
     */
    private ScanInit lowAbutment = new ScanInit();

    /**
     * 上颌面共聚焦 UP_REFERENCE
     */
    private ScanInit upReference = new ScanInit();

    /**
     * 下颌面共聚焦 LOW_REFERENCE
     */
    private ScanInit lowReference = new ScanInit();

    /**
     * 上颌立体相对 UP_GINGIVA
     */
    private ScanInit upGingiva = new ScanInit();
    /**
     * 下颌立体相对 LOW_GINGIVA
     */
    private ScanInit lowGingiva = new ScanInit();
    /**
     * 颌间对扫 OCCLUSAL_1
     */
    private ScanInit occlusal1 = new ScanInit();
    /**
     * 颌间对扫 OCCLUSAL_2
     */
    private ScanInit occlusal2 = new ScanInit();
    /**
     * 上颌术前 UP_PRE_OPERATION
     */
    private ScanInit upPreOperation = new ScanInit();
    /**
     * 下颌术前 LOW_PRE_OPERATION
     */
    private ScanInit lowPreOperation = new ScanInit();
}
