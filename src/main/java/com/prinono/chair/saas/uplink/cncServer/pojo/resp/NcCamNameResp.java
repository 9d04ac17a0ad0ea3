/*
 * Carries a work order's ID and name together with its CAM template name, the aliases of both, and
 * a silo code; values are stored and returned unchanged through plain accessors.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.resp;

import lombok.Data;

@Data
public class NcCamNameResp {
    /**
     * NC工单ID
     */
    private Long ncId ;
    /**
     * NC工单名称
     */
    private String ncName ;


    /**
     * CAM模板名称
     */
    private String camName ;
    /**
     * CAM 别名
     */
    private String camOtherName ;
    /**
     * NC别名
     */
    private String ncOtherName ;

    /**
     * 料仓code
     */
    private Integer siloCode ;

    /**
     * Returns the stored reference as is, or null when it was never set.
     */
    public Long getNcId() {
        return ncId;
    }

    public String getNcName() {
        return ncName;
    }

    public String getCamName() {
        return camName;
    }

    public String getCamOtherName() {
        return camOtherName;
    }

    public String getNcOtherName() {
        return ncOtherName;
    }

    public Integer getSiloCode() {
        return siloCode;
    }

    public void setNcId(Long ncId) {
        this.ncId = ncId;
    }

    public void setNcName(String ncName) {
        this.ncName = ncName;
    }

    public void setCamName(String camName) {
        this.camName = camName;
    }

    public void setCamOtherName(String camOtherName) {
        this.camOtherName = camOtherName;
    }

    public void setNcOtherName(String ncOtherName) {
        this.ncOtherName = ncOtherName;
    }

    public void setSiloCode(Integer siloCode) {
        this.siloCode = siloCode;
    }


}
