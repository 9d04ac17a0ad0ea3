/*
 * Response bean for one silo, holding its code, a status value and a nested piece DTO; Lombok's
 * chained setters return the object.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.resp;

import com.prinono.chair.saas.uplink.cncServer.pojo.dto.SiloMessageEmbryopieceDto;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 料仓消息
 *
 */
@Data
@Accessors(chain = true)
public class SiloMessageResp {

    private Integer siloCode;
    private Integer cncSiloStatus;
    private SiloMessageEmbryopieceDto embryopiece;

}
