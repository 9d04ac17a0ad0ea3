/*
 * Describes one NC file returned by a callback and links it to its work order, design models,
 * style units, print image, batch, creation time, specification details and CAM file identifier.
 */
package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

import java.util.List;

/**
 * modelIds packs several design file IDs into one String, while styleUnitIds is a List<Long>;
 * gmtCreate is an Integer rather than a date type.
 */
@Data
public class CallBackNcFileDto {
    /**
     * 文件id
     */
    private Long id;

    /**
     * 工单Id
     */
    private Long makeOrderId;

    /**
     * 文件名称
     */
    private String name;

    private String url;

    /**
     * 设计文件IDs
     */
    private String modelIds;

    /**
     * 款式部位设计...数组 ids
     */
    private List<Long> styleUnitIds;

    /**
     * 印子文件 printImage
     */
    private String printImage;

    /**
     * 批次Id
     */
    private Integer batchId;

    /**
     * 生成时间
     */
    private Integer gmtCreate;

    /**
     * 设计规格详情
     */
    private List<CamDetailSpecificationDto> specifications;

    /**
     * cam中文件标识
     */
    private Long sorealId;
}
