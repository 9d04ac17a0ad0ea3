package com.prinono.chair.saas.uplink.cncServer.pojo.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * 胚体信息--C420类型
 */
@EqualsAndHashCode(callSuper = true)
@Data
@Accessors(chain = true)
public class C420EmbrypieceDto extends EmbryopieceDto {

    /**
     * 夹具编号
     */
    private String jigNumber;
}
