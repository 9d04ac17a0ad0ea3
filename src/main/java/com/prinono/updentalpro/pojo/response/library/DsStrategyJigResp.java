/*
 * Response pairing an id with material-repair relations and shape-material lists; Lombok @Data
 * generates accessors.
 */
package com.prinono.updentalpro.pojo.response.library;

import lombok.Data;

import java.util.List;

@Data
public class DsStrategyJigResp {

    private Integer id;

    private List<MaterialAnRepairRelationDto> materialAnRepairRelationDtos;

    private List<ShapeMaterialDto> shapeMaterialDtos;
}
