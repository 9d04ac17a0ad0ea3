package com.prinono.chair.saas.uplink.cncServer.pojo.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * 胚体信息--53类型
 *
 */
@EqualsAndHashCode(callSuper = true)
@Data
@Accessors(chain = true)
public class TypeOf53EmbryopieceDto extends EmbryopieceDto {

    /**
     * 刀盘型号（类型53专属）
     */
    private String jigNumber;
}
