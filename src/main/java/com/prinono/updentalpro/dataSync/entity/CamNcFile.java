/*
 * Describes one toolpath file record kept through a Mongo mapping library, linking a project file,
 * equipment and CAM entry with its status, batch, download state and timings.
 */
package com.prinono.updentalpro.dataSync.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field here.
 */
@Data
public class CamNcFile {

    /**
     * Marked for automatic ID generation by the mapping library's AUTO type.
     */
    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    /**
     * 工程文件ID
     */
    private Long proFileId;

    /**
     * 设备id
     */
    private Long equipmentId;

    /**
     * CAM id
     */
    private Long camId;

    /**
     * 刀路名称
     */
    private String ncFileName;

    /**
     * 刀路地址
     */
    private String url;

    /**
     * 文件大小
     */
    private Long size;

    /**
     * 打印图片url
     */
    private String printImage;

    /**
     * 状态
     */
    private Integer ncStatus;

    /**
     * 批次号
     */
    private Integer batchId;

    private Boolean dummy;

    /**
     * 是否未设置 true 未设置  false已设置
     */
    private Boolean isNotSpecified;

    /**
     * 下载状态
     */
    private Integer downloadStatus;

    /**
     * 创建时间
     */
    private Integer gmtCreate;

    /**
     * 开始时间
     */
    private Integer startTime;

    /**
     * 完成时间
     */
    private Integer completeTime;

    /**
     * 快照
     */
    private String screenshot;
}
