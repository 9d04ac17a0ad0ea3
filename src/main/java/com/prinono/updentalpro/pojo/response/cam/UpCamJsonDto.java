/*
 * Chainable Lombok data object whose setters return this, mapped by Jackson to a JSON job
 * description that includes lists of equipment and model entries.
 */
package com.prinono.updentalpro.pojo.response.cam;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.util.List;

@Data
@ToString
@Accessors(chain = true)
public class UpCamJsonDto {
    private String taskType;
    private String ncCallBackType;
    private String closeCallBackType;
    /**
     * Jackson reads and writes these four annotated fields under capitalized keys such as
     * Language; the other fields keep their own names.
     */
    @JsonProperty("Language")
    private String language;
    @JsonProperty("Strategy")
    private String strategy;
    @JsonProperty("WorkSpace")
    private String workSpace;
    private Long camEquipmentId;
    private Long orderId;
    private String orderName;
    private Integer isInteract;
    private Boolean isModify;
    private String requestAddress;
    @JsonProperty("StartupType")
    private Integer startupType;
    private List<CamEquipment> camEquipmentList;
    private List<StartCamModel> modelInfoList;
}
