/*
 * Describes one tooth of an uploaded design model: its id, natural-or-implant flag, position and
 * repair type. The repairType field's @LanguageConvert annotation names "styleType" and links
 * through linkTo to repairTypeName, pairing the numeric code with its text field.
 */
package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;
import lombok.Data;

@Data
public class UploadDesignModelToothResp {
    /**
     * 牙齿id
     */
    private Long id;

    /**
     * 牙齿类型 0=> 天然牙, 1=> 种植牙
     */
    private Integer ifGenre;
    /**
     * 牙齿位置
     */
    private String number;

    /**
     * 修复类型
     */
    @LanguageConvert(value = "styleType", linkTo = "repairTypeName")
    private Integer repairType;

    /**
     * 修复类型
     */
    private String repairTypeName;
}
