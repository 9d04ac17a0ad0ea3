/*
 * Lombok data holder for one NC file record, with its CAM id, name, URL, screenshot, status, size,
 * creation time and materials.
 */
package com.prinono.updentalpro.pojo.dto;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class NcFileDto {

    private Long id;

    private Long equipmentId;

    @NotNull
    private Long camId;

    @NotNull
    private String ncFileName;

    @NotNull
    private String url;

    @NotNull
    private String screenshot;

    @NotNull
    private Integer ncStatus;

    @NotNull
    private Long size;

    @NotNull
    private Long gmtCreate;

    private Integer downloadStatus;

    private List<MaterialDto> materialDtos;

    private Integer startProcessTime;

    private Integer endProcessTime;

}
