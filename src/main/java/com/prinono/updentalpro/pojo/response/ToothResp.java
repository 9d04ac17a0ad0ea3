package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;
import lombok.Data;

@Data
public class ToothResp {
    private Long id;
    private Long orderId;
    private Long modelId;
    private String number;
    private Integer repairType;
    private Integer status;
    private Long brandId;
    @LanguageConvert(value = "FinishMaterial")
    private String brandName;
    private Long materialId;
    @LanguageConvert(value = "SysMaterial", linkFrom = "materialId")
    private String materialName;
    private Long colorId;
    private String colorName;
    /**
     * 放大比例
     */
    private String enlargeScale;
    /**
     * 清洁空间
     */
    private String cleaningSpace;
}
