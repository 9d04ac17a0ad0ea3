/*
 * Response object for one blank in automatic CAM: its material, colour, brand, size, shape,
 * remaining volume, and the mill equipment, jig and slot it is placed on. Lombok @Data generates
 * the accessors, equals, hashCode and toString.
 */
package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;
import com.prinono.updentalpro.pojo.dto.MillEquipmentDto;
import com.prinono.updentalpro.pojo.dto.MissingBlankSpecificationDto;
import com.prinono.updentalpro.pojo.dto.UpCamJig;
import lombok.Data;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

@Data
public class AutoCamBlankResp {

    private Long id;

    private Long camId;

    private Long colorId;
    private String colorName;

    private Long materialId;
    /**
     * Marked for language conversion under the SysMaterial key, linked through materialId.
     */
    @LanguageConvert(value = "SysMaterial", linkFrom = "materialId")
    private String materialName;

    private Long brandId;
    /**
     * Marked for language conversion under the FinishMaterial key, with no linkFrom field given.
     */
    @LanguageConvert("FinishMaterial")
    private String brandName;

    private String enlargeScale;

    private Integer hardness;

    private Long specificationId;

    private BigDecimal height;

    private BigDecimal width;

    private BigDecimal length;

    private BigDecimal volume;

    private String specification;
    //形状 0-圆柱 1-立方体
    private Integer shape;
    //剩余体积
    private BigDecimal remain;

    private String batch;
    //打印过的图片 0未打印 1打印过
    private String printImage;
    //所有cam打印
    private Boolean isPlaced;
    //资源 1厂商 2诊所自建
    private Integer resource;
    //是否有tab
    private Boolean hasStep;

    MillEquipmentDto equipment;

    UpCamJig jig;

    Integer silo; //盘位
    //设备适配的文件id
    Set<Long> fileIds;
    //齿位
    List<String> toothNumberList;
    //用来展示材料不足的时候的推荐材料规格
    private MissingBlankSpecificationDto recommendSpecification;
    private MissingBlankSpecificationDto minSpecification;
    //补偿圆整之后的cam的高度
    private List<BigDecimal> roundHeightList;
}
