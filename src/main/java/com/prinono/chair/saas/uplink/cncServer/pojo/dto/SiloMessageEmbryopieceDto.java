package com.prinono.chair.saas.uplink.cncServer.pojo.dto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 胚体信息
 *
 */
@Data
@Accessors(chain = true)
public class SiloMessageEmbryopieceDto {
    /**
     * 胚体ID
     */
    private Long embryopieceId;
    /**
     * 胚体材料ID
     */
    private Long materialId;
    /**
     * 胚体材料名称
     */
    private String materialName;
    /**
     * 胚体颜色ID
     */
    private Long colorId;
    /**
     * 胚体颜色名称
     */
    private String colorName;
    /**
     * 胚体规格
     */
    private String specification;
    /**
     * 放大比例的参数
     */
    private String enlargeScale;
}
