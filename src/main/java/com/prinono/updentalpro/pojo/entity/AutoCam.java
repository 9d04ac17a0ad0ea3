/*
 * Holds one automatic CAM job for an order as a plain MongoDB document: the source models, the
 * generated files, the process files and timing. Lombok @Data generates its getters, setters,
 * equals, hashCode and toString.
 */
package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

import java.util.List;

@Data
public class AutoCam {
    /**
     * The mongo library's AUTO id type fills this id on insert.
     */
    @ID(type = IdTypeEnum.AUTO)
    private Long id;
    private Long orderId;//订单id
    private Long camId;//cam文件id
    private Integer status;//生成状态
    private List<Long> modelIds;

    private String image;
    private String printImage;//打印机文件
    private String camOrderFile;//cam订单文件

    /**
     * The list in ncFiledIds sits beside this deprecated single file id, so readers may need to
     * check both.
     */
    @Deprecated
    private Long ncFileId;//工艺文件
    private List<Long> ncFiledIds;//额外工艺文件
    private List<Long> finishModelIds;//已完成的牙齿备份
    private List<Long> deleteFailModelList;//删除牙齿失败列表

    private Long gmtCreate;
    private Long completeTime;//Cam设计完成时间

    private Integer button;
    private Long autoCamBatchId;//自动Cam批次id

    private Boolean finishRedo;//模型修复算法设计完成

    private Long millEquipmentId;
    private Long jigId;

}
