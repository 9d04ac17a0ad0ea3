package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;
import lombok.Data;

import java.util.List;

@Data
public class CreateOrderMaterialClassResp {
    private Long id;
    @LanguageConvert(value = "SysMaterial", linkFrom = "id")
    private String materialName;
    private String image;
    private List<CreateOrderBrandResp> skus;
}
