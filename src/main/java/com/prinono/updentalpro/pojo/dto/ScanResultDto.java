/*
 * Holds one set of scan results as a JSON-mapped bean. Jackson reads and writes each field under
 * the snake_case key named in its @JsonProperty, and Lombok's @Data supplies the accessors, so the
 * class carries state but no logic.
 */
package com.prinono.updentalpro.pojo.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.util.List;

@Data
public class ScanResultDto {

    /**
     * NON_NULL leaves the key out of serialized output while the field is null, so a consumer sees
     * no "up_model" key rather than "up_model": null; on reading, an absent key leaves the field
     * null.
     */
    @JsonProperty(value = "up_model")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String upModel;

    @JsonProperty(value = "up_gingiva")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String upGingiva;

    @JsonProperty(value = "up_mark")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String upMark;

    @JsonProperty(value = "up_wax")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String upWax;

    @JsonProperty(value = "low_model")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String lowModel;

    @JsonProperty(value = "low_gingiva")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String lowGingiva;

    @JsonProperty(value = "low_mark")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String lowMark;

    @JsonProperty(value = "low_wax")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String lowWax;

    @JsonProperty(value = "margin")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String margin;

    @JsonProperty(value = "pre_up_model")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String preUpModel;

    @JsonProperty(value = "pre_low_model")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String preLowModel;

    /**
     * A null list is omitted like the strings, but an empty list is not null and is written as [].
     */
    @JsonProperty(value = "occlusal")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private List<String> occlusal;

    @JsonProperty(value = "up_model_pic")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String upModelPic;

    @JsonProperty(value = "low_model_pic")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String lowModelPic;

    @JsonProperty(value = "pre_up_model_pic")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String preUpModelPic;

    @JsonProperty(value = "pre_low_model_pic")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String preLowModelPic;

    @JsonProperty(value = "up_mark_pic")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String upMarkPic;

    @JsonProperty(value = "low_mark_pic")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String lowMarkPic;

    @JsonProperty(value = "up_wax_embankment")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String upWaxEmbankment;

    @JsonProperty(value = "up_bracket")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String upBracket;

    @JsonProperty(value = "low_bracket")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String lowBracket;

    @JsonProperty(value = "up_reference")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String upReference;

    @JsonProperty(value = "low_reference")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String lowReference;

    @JsonProperty(value = "standard_scanning_rod_low")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String standardScanningRodLow;

    @JsonProperty(value = "standard_scanning_rod_up")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String standardScanningRodUp;

    private String transformType;
    /**
     * No length is checked here, so any count of doubles, including none, is accepted.
     */
    private List<Double> transformMatrix;

}
