/*
 * Lombok data holder for one model file: its name, local and cloud locations, type codes, size,
 * dimensions, nested Ini and BaseFileDto parts, and alignment matrices keyed by string. @Data
 * generates the accessors, equals, hashCode and toString.
 */
package com.prinono.updentalpro.pojo.dto;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class ModelFileDto {

    private Long id;

    private String folderName;

    // 保存矩阵
    private Map<String, List<BigDecimal>> finalAlignMatrices;

    private String name;

    private String localUrl;

    private String cloudUrl;

    /**
     * Size is held as text here, while NcFileDto holds it as a Long.
     */
    private String size;

    private Integer type;

    private Integer ncFileType;

    private Ini ini;

    private String image;

    private String version;

    private BaseFileDto extension;

    private List<Long> modelId;

    private BigDecimal heightSpecification;

    private BigDecimal lengthSpecification;

    private BigDecimal widthSpecification;

    private Integer step;

    private List<Integer> teethId;

    private Integer ncBatchId;

    private String designModelArea;

    private String designModelPerimeter;

    private BaseFileDto chromatogram;

}
