package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;
import lombok.Data;

import java.math.BigDecimal;

@Data
public class BlankStoreResp {

    //id    ---仓库中的胚料 id
    //brandName-- 胚料品牌名称
    //classId  -- 胚料材料id
    //materialName --胚料材料名称
    //brandId  --胚料品牌id
    //camName 胚料名称
    //batch  胚料批次
    //shape 形状
    //remain 余料
    //enlargeScale 放大比例
    //colorName 颜色
    //usageStatus 使用状态
    //specification  --胚料规格
    //alias  别名
    //img   胚料图片
    //lastEditTime  最后一次修改时间
    //lastCamTime  最后一次使用时间
    //exhaustedTime  胚料用尽时间

    private Long id;

    @LanguageConvert(value = "FinishMaterial")
    private String brandName;
    /**
     * linkTo names materialName by its field name as a string, so renaming materialName means
     * changing this value too.
     */
    @LanguageConvert(value = "SysMaterial", linkTo="materialName")
    private Long classId;
    private String materialName;
    private Long brandId;
    private String camName;
    private String batch;
    private Integer shape;
    /**
     * BigDecimal keeps leftover amounts as exact decimals, without binary rounding.
     */
    private BigDecimal remain;
    private String enlargeScale;
    private String colorName;
    private Integer usageStatus;
    private String specification;
    private String alias;
    private String img;
    private Long lastEditTime;
    private Long lastCamTime;
    private Long exhaustedTime;

}
