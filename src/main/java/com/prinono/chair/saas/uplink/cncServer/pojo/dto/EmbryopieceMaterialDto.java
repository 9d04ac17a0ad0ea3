package com.prinono.chair.saas.uplink.cncServer.pojo.dto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * nc使用的胚料
 */
@Data
@Accessors(chain = true)
public class EmbryopieceMaterialDto {

    private Long id;

    private Long camId;

    /**
     * 夹具
     */
    private String clip;

    private Long materialId;

    private String materialName;

    private Long brandId;

    private String brandName;

    /**
     * 规格
     */
    private String materialDescription;

    private String enlargeScale;

    private Long colorId;

    private String color;

    private String batch;

    private String image;

    private String alias;

    /**
     * 胚料形状
     */
    private Integer type;
}
