/*
 * Holds one analysis result as a plain data object: order, staff and file identifiers, patient and
 * doctor names, and nested groups of tooth and jaw measurements, with most measured values kept as
 * strings. Lombok's @Data generates accessors, equals, hashCode and toString for the outer class
 * and for every nested DTO class. Groups measured per jaw share the jawType field through
 * JawTypeDto.
 */
package com.prinono.updentalpro.pojo.dto.callback;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@Data
public class UPAnalyserDto {

    private String taskType;

    private Long   orderId;

    private Long   softWareTempFileId;

    private Long   staffId;

    private String patientName;

    private String doctorName;

    private Integer measureDate;

    private String remark;

    private ToothRecordsDto toothRecords;

    private List<ToothWidthDto> teethWidth;

    private List<JawCongestionDto> congestions;

    private BoltonRatioDto boltonRatio;

    private SpeeCurveDto speeCurve;

    private MolarRelationDto molarRelationDto;

    private String centerLine;

    private List<ArchWidthDto> archWidths;

    private List<ArchLengthDto> archLengths;

    private List<BasalBoneMeasureDto> basalBoneMeasures;

    private String palatalHeight;

    private String overlap;

    private String coverage;

    @Data
    public static class ToothRecordsDto {
        private List<Integer> missingTeeth;

    }

    @Data
    public static class ToothWidthDto {
        private Integer tooth;
        private String  width;
    }

    /**
     * Because callSuper is true, equals and hashCode also compare the inherited jawType, so two
     * congestion records that differ only by jaw are not equal.
     */
    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class JawCongestionDto extends JawTypeDto {
        private String dentalArchDue;
        private String dentalArchNow;
        private String congestion;
    }

    @Data
    public static class JawTypeDto{
        /**
         * The field is a raw Integer, not the JawType enum below, so any integer or null can be
         * stored. The enum pairs UP_JAW with 0 and DOWN_JAW with 1.
         */
        private Integer jawType;
        enum JawType{
            UP_JAW(0),DOWN_JAW(1);
            public int type;

            JawType(int type) {
                this.type = type;
            }
        }
    }

    @Data
    public static class BoltonRatioDto {
        private String teethRatio3_3;
        private String teethRation6_6;
        private String upJawHigher;
        private String downJawHigher;
    }

    @Data
    public static class SpeeCurveDto {
        private String toRight;
        private String toLeft;
        private String correctRequireGap;
    }
    @Data
    public static class MolarRelationDto {
        private String toRight;
        private String toLeft;
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class ArchWidthDto extends JawTypeDto {
        private String front;
        private String middle;
        private String after;
    }

    /**
     * Each record carries jawType, front, middle and after through its two superclasses, plus
     * total. equals checks total and then the inherited fields.
     */
    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class ArchLengthDto extends ArchWidthDto {
        private String total;
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class BasalBoneMeasureDto extends JawTypeDto {
        private String basalBoneWidth;
        private String basalBoneHeight;
    }

}
