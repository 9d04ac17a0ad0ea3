/*
 * Pairs one material type with the list of repair types that belong to it.
 */
package com.prinono.updentalpro.pojo.response.library;

import java.util.List;

import lombok.Data;

@Data
public class MaterialAnRepairRelationDto {
    /**
     * 材料类型
     */
    private String materialType;

    /**
     * 维修类型
     */
    private List<String> repairTypes;
}
