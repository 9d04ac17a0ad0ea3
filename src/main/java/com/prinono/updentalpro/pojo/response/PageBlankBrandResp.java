package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;
import lombok.Data;

@Data
public class PageBlankBrandResp {
    private Long brandId;
    @LanguageConvert(value = "FinishMaterial")
    private String brandName;
}
