/*
 * Holds one material's name, color, batch and sizes as text, linked to a CAM entry.
 */
package com.prinono.updentalpro.pojo.dto;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class MaterialDto {
    /**
     * Bean validation rejects a null camId; every other field may stay null.
     */
    @NotNull
    private Long camId;
    private Long ncFileId;
    private Integer clip;
    private Long materialId;
    private String materialName;
    private String colorName;
    private String batch;
    private String high;
    private String diam;
    private String width;
    private String length;
    private String holeDiam;
    private String enlargeScale;
    private String materialDescription;
}
