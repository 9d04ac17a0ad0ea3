/*
 * Groups AI crown design settings into crown style tolerances and shoulder settings, each held by
 * a nested Lombok @Data class whose fields stay null until set.
 */
package com.prinono.updentalpro.pojo.dto;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class AiCrownParameters {

    private CrownStyleEntity crownStyleEntity;

    private Shoulder shoulder;

    /**
     * Static nested, so it can be created without an outer instance.
     */
    @Data
    public static class CrownStyleEntity {

        /**
         * 外展容差
         */
        private BigDecimal extendOffset;
        /**
         * 边缘容差
         */
        private BigDecimal marginOffset;
        /**
         * 偏移角度
         */
        private BigDecimal offsetAngle;
        /**
         * 冠最小厚度限制
         */
        private BigDecimal minThickness;
    }

    @Data
    public static class Shoulder {

        private BigDecimal distanceToMargin;

        /**
         * Boxed Boolean, so it has three states: true, false, or null when unset.
         */
        private Boolean interfaceDrill;

        private BigDecimal interfaceShoulder;

        private Boolean interfaceUndercut;

        private BigDecimal interfaceValue;

        private BigDecimal occluCutting;

        private BigDecimal interfaceOcclusion;

    }

}
