package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;
import lombok.Data;

@Data
public class CreateOrderBrandResp {
    private Long id;
    @LanguageConvert(value = "FinishMaterial")
    private String name;
    private Long sysMaterialId;
    private String image;
}
