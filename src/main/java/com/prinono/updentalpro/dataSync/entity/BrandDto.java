/*
 * Carries one brand's settings along with its nested specification list, and Lombok generates
 * accessors, equals and hashCode over all the fields.
 */
package com.prinono.updentalpro.dataSync.entity;

import java.util.List;

import lombok.Data;

@Data
public class BrandDto {
    private Long id;
    private String name;
    private Integer hardness;

    private String enlargeScale;
    private Boolean hasStep;
    private Long classId;
    private Integer type;
    private Boolean isSystem;
    /**
     * Defaults to TRUE rather than null, as isExist and needSync do.
     */
    private Boolean isCommonUse = Boolean.TRUE;

    private String heights;
    private Boolean isExist = Boolean.TRUE;

    private Long gmtModified;
    private Boolean needSync = Boolean.TRUE;

    private Long cloudId;

    private List<SpecificationDto> specificationDtos;

}
