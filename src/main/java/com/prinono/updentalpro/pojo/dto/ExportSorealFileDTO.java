/*
 * Holds doctor, patient and option fields plus a list of per-tooth entries as a plain data holder
 * with no logic of its own; Lombok's @Data generates its getters, setters, equals, hashCode and
 * toString.
 */
package com.prinono.updentalpro.pojo.dto;

import java.util.List;

import lombok.Data;

@Data
public class ExportSorealFileDTO {
    private Integer type;
    private Integer status;
    private String remark;
    private Long doctorId;
    private String doctorName;
    private Long patientId;
    private String patientName;
    private String midicalNumber;
    private Integer ifGenre;
    private Integer startVersion;
    private Boolean expatriateFlag;
    private Long modifyTime;
    private Long createTime;
    private String patientLawsuit;
    private String schemeDescription;
    private Integer orthoItem;
    private String preview;
    private List<Integer> preScanItem;
    private Integer productionProcess;
    private Integer processingMethod;
    private Integer designMethod;
    private Integer occlusalMode;
    private String characterSet;
    private Integer backupStatus;
    private Boolean isOralScan;
    private Boolean hasChanged;
    private Integer dentitionType;

    /**
     * No initializer, so this stays null until a setter fills it.
     */
    private List<ToothInfo> tooth;

    @Data
    public static class ToothInfo {
        private Long publicToothId;
        private Long brandId;
        private String brandName;
        private Long materialId;
        private Long colorId;
        private String colorName;
        private String number;
        private Integer repairType;
        private Integer status;
        private Boolean isExist;
        /**
         * The only field given a default: a new ToothInfo reports false here, while isExist and
         * other wrapper fields start as null.
         */
        private Boolean isExternal = false;
        private String dirJson;
    }
}
