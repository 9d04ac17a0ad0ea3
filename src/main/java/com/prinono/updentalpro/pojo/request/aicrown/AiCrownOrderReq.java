/*
 * Carries the input for an AI crown generation order: an order id, upper and lower model and
 * margin strings, one shared parameter set, per-tooth entries that can carry their own style and
 * parameter set, and the index of the callback JSON address to call.
 */
package com.prinono.updentalpro.pojo.request.aicrown;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@ToString
public class AiCrownOrderReq implements Serializable {

    private Long orderId;

    private String upper_model;

    private String lower_model;

    private String margin;

    private List<ToothParameters> toothList;

    private AICrownGenerateParameterDto aiCrownGenerateParameter;

    /**
     * 调用第几个 callbackJson 网址
     */
    private Integer callBackJsonIndex;

    /**
     * 牙齿特殊参数定制dto
     */
    @Data
    @EqualsAndHashCode
    @ToString
    @Accessors(chain = true)
    public static class ToothParameters {

        private String tooth;

        /**
         * 特殊牙风格
         */
        private Integer styleType;

        /**
         * 单个牙特殊参数设置
         */
        private AICrownGenerateParameterDto aiCrownGenerateParameter;
    }

    /**
     * Chained Lombok accessors make each generated setter return this, so several values can be
     * set in one expression; the same type serves at order level, per tooth, and in AiCrownReq.
     */
    @Data
    @Accessors(chain = true)
    @EqualsAndHashCode
    @ToString
    public static class AICrownGenerateParameterDto {

        private String adjacentToothDistance;

        private String occlusalDistance;

        private Integer isHaveUndercut;

        private String gap;

        private String minThickness;

        private Float extendOffset;

        private Float interfaceDrill;

        private Float marginOffset;

        private Integer offsetAngle;

        private Boolean isSmoothStitch;

        private Float stitchWidth;

        private Float stitchRatio;

        /**
         * Each new instance starts as mid, so a value never set reads mid rather than null.
         */
        private String adjacentArea = "mid";// top bottom mid

    }


}
