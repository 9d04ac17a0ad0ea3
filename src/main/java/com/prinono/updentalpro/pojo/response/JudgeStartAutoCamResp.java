/*
 * Lombok response pairing ids with display text for color, brand, material and specification, plus
 * a String scale.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;

@Data
public class JudgeStartAutoCamResp {

    private Long colorId;
    private String colorName;
    private Long brandId;
    private String brandName;
    private Long materialId;
    private String materialName;
    private Long specificationId;
    private String specification;
    private String enlargeScale;
    /**
     * Has no default, so it is null unless set.
     */
    private Boolean isLack;
}
