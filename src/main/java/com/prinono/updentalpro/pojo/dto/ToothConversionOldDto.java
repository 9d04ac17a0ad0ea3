/*
 * Maps tooth records from JSON whose field names differ from the Java ones; each @JsonProperty
 * sets the JSON name Jackson reads and writes.
 */
package com.prinono.updentalpro.pojo.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class ToothConversionOldDto {
    private Long id;

    /**
     * For example, the JSON key tradeId fills orderId.
     */
    @JsonProperty("tradeId")
    private Long orderId;

    @JsonProperty("finishMaterialId")
    private Long brandId;

    @JsonProperty("sysMaterialId")
    private Long materialId;

    @JsonProperty("colorId")
    private Long colorId;

    @JsonProperty("tooth")
    private String number;

    @JsonProperty("styleType")
    private Integer repairType;

    @JsonProperty("tempRepairType")
    private Integer tempRepairType;

    @JsonProperty("isExist")
    private Boolean isExist;
}
