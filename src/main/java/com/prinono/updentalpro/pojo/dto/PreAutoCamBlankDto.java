/*
 * Holds one blank's data as a mutable bean: identifiers, colour, material and brand, size in
 * millimetres and volume, stock and placement flags, tooth numbers, models, equipment, jig, file
 * references, and recommended and minimum specifications. It has no logic of its own; materialName
 * and brandName carry LanguageConvert annotations, the first linked to materialId, and isMissing
 * starts as false while every other field starts as null.
 */
package com.prinono.updentalpro.pojo.dto;

import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;
import lombok.Data;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

/**
 * Lombok generates getters, setters, toString, and equals and hashCode over every field, so two
 * instances are equal only when all fields, nested lists and objects included, are equal.
 */
@Data
public class PreAutoCamBlankDto {


    /**
     * Kept apart from id; both are boxed Longs, so either stays null when unset.
     */
    private Long virtualBlankId;
    private Long  id;

    /**订单明细id*/
    private Long  camId;
    /**颜色id*/
    private Long colorId;
    /**颜色名称*/
    private String colorName;
    /**材质id*/
    private Long  materialId;
    /**材质名称*/
    @LanguageConvert(value = "SysMaterial",linkFrom = "materialId")
    private String materialName;
    /**材质className*/
    private String materialClassName;
    /**厂商id*/
    private Long brandId;
    /**厂商名称*/
    @LanguageConvert(value = "FinishMaterial")
    private String brandName;
    /**加大比例*/
    private String enlargeScale;
    /**硬度*/
    private Integer hardness;
    /**毛坯规格ID*/
    private Long specificationId;
    /**高,单位mm*/
    private BigDecimal height;
    /**宽，单位mm*/
    private BigDecimal width;
    /**长，单位mm*/
    private BigDecimal length;
    /**体积，单位㎣*/
    private BigDecimal volume;
    /** 毛坯规格,长*宽*高  */
    private String specification;
    /**自定义名称*/
    private String alias;
    /**形状*/
    private Integer shape;
    /**剩余量*/
    private BigDecimal remain;
    /**batch*/
    private String batch;
    /**打印参数*/
    private String printImage;
    /**是否可放置*/
    private Boolean isPlaced;
    /**来源*/
    private Integer resource;
    /**是否有 固定大小台阶*/
    private Boolean hasStep;
    /**牙位号*/
    private List<String> toothNumberList;
    /**修复体牙位号*/
    private List<String> toothRepairNumberList;
    /**模型列表*/
    private List<OrderAutoCamDto.StlModel> models;
    /**修复类型代码*/
    private List<Integer> repairTypes;
    /**设备信息**/
    private MillEquipmentDto equipment;
    /**jig信息*/
    private UpCamJig jig;
    /**料仓编号*/
    private Integer silo;
    /**文件idset*/
    private Set<Long> fileIds;
    /**文件Type*/
    private List<Integer> fileIdType;
    /**推荐毛坯*/
    private MissingBlankSpecificationDto recommendSpecification;
    /**最小毛坯*/
    private MissingBlankSpecificationDto minSpecification;
    /**推荐毛坯 取圆弧高度计算*/
    private List<BigDecimal> roundHeightList;
    /**是否缺失毛坯*/
    private Boolean isMissing = false;
    /**是否预设*/
    private Integer ifGenre;
}
