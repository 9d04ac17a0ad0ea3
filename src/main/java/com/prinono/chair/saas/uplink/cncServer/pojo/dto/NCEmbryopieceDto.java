/*
 * Lombok data holder linking an embryopiece record to its camId, color, brand, material, machine
 * and specification ids, plus scale, jig, silo and batch; setters chain.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.dto;

import java.math.BigDecimal;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class NCEmbryopieceDto {
    private Long id;
    private Long camId;
    private Long colorId;
    private Long brandId;
    private Long materialId;
    private Long machineId;
    private Long specificationId;
    private String specification;
    private BigDecimal enlargeScale;
    private Integer jig;
    private Integer silo;
    private String batch;
}
