/*
 * Holds nine ScanInit slots covering upper, lower, reference, bracket, pre-operation and wax
 * embankment positions.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;

@Data
public class DentureScanInitResp {

    /**
     * Each slot starts as its own new instance, not shared.
     */
    private ScanInit up = new ScanInit();
    private ScanInit low = new ScanInit();
    private ScanInit upReference = new ScanInit();
    private ScanInit lowReference = new ScanInit();
    private ScanInit upBracket = new ScanInit();
    private ScanInit lowBracket = new ScanInit();
    private ScanInit upPreOperation = new ScanInit();
    private ScanInit lowPreOperation = new ScanInit();
    private ScanInit waxEmbankment = new ScanInit();

}
