package com.prinono.updentalpro.pojo.request;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * autoCam上传的毛坯
 */
@Data
public class AddBlankForAutoCamVo {

    /**
     * 品牌id
     */
    @NotNull
    private Long brandId;

    /**
     * 材料分类id
     */
    private Long classId;

    private String length;

    private String width;

    @NotNull
    private String height;

    /**
     * 颜色名称
     */
    @NotNull
    private String color;

    /**
     * 放大比例
     */
    private String enlargeScale;
}
