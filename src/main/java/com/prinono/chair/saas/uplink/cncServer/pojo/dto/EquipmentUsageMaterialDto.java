/*
 * Lombok-generated data holder for an equipment type, a material name and picture, and an
 * embryopiece type; setters chain.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.dto;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class EquipmentUsageMaterialDto {
    private Integer equipmentType;
    private String materialName;
    private String materialPicture;
    private Integer embryopieceType;
}
