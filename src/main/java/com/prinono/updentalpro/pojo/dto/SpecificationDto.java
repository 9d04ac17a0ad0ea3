/*
 * Holds one specification record as plain data: its level, material and brand material, design
 * color, blank dimensions and machining attributes, plus the model, tooth-position and placement
 * details tied to it. It has no logic of its own; the fields are only read and written through
 * accessors. The materialName field carries a LanguageConvert annotation linked to materialId, and
 * brandMaterialName carries one with no link.
 */
package com.prinono.updentalpro.pojo.dto;

import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;
import com.prinono.updentalpro.pojo.response.ColorResponse;
import lombok.Data;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Data
public class SpecificationDto {

    private String batch;
    /**
     * 规格，级别 （首层）
     */
    private String specification;
    /**
     * 材料ID（首层）
     */
    private Long materialId;
    /**
     * 材料名称（首层）
     */
    @LanguageConvert(value = "SysMaterial", linkFrom = "materialId")
    private String materialName;
    /**
     * 材料类型名称（首层）
     */
    private String materialClassName;

    /**
     * 品牌材料ID
     */
    private Long brandMaterialId;

    /**
     * 品牌材料名称
     */
    @LanguageConvert("FinishMaterial")
    private String brandMaterialName;

    /**
     * 与设计色号（次层）
     */
    private String colorName;
    /**
     * 颜色信息（次层）
     */
    private ColorResponse colorInfo;

    /**
     * 高
     */
    private BigDecimal height;
    /**
     * 宽
     */
    private BigDecimal width;
    /**
     * 长
     */
    private BigDecimal length;
    /**
     * 放大率
     */
    private String enlargeScale;
    /**
     * 硬度
     */
    private Integer hardness;
    /**
     * 形状
     */
    private Integer shape;
    /**
     * 是否有台阶
     */
    private Boolean hasStep;
    /**
     * 模具孔数
     */
    private Integer jig;
    /**
     * 筒仓数
     */
    private Integer silo;
    /**
     * 与设计颜色ID
     */
    private Long colorId;
    /**
     * 规格ID
     */
    private Long specificationId;
    /**
     * 模型序列号
     */
    private Integer modelNumber;
    /**
     * 归属坯料
     */
    private Long blankId;
    /**
     * 别名
     */
    private String alias;
    /**
     * 牙位号列表
     */
    private Set<String> toothNumberList = new HashSet<>();
    /**
     * 大模型中的牙位号
     */
    private String chunkToothNumber;
    /**
     * 大模型的ID
     */
    private Long chunkModelId;
    /**
     * 模型表修改时间
     */
    private Long modifyTime;

    /**
     * 是否已排入（全部排入）
     */
    private Boolean isPlaced;
    /**
     * 是否有耗材
     */
    private Boolean hasDepleted;

    /**
     * 模型名
     */
    private String modelName;

    /**
     * 返修类型
     */
    private Integer repairType;

    /**
     * Starts as null, unlike toothNumberList, which begins as an empty HashSet, so code must check
     * it for null before iterating.
     */
    private List<OrderAutoCamDto.StlModel> models;
}
