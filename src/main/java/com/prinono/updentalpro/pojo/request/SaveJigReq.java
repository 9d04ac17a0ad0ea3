/*
 * Holds the data for saving a jig: its id, name, file and picture paths, head count, and two lists
 * of related DTOs. Lombok @Data generates the accessors.
 */
package com.prinono.updentalpro.pojo.request;

import com.prinono.updentalpro.pojo.response.library.MaterialAnRepairRelationDto;
import com.prinono.updentalpro.pojo.response.library.ShapeMaterialDto;
import lombok.Data;

import java.util.List;

@Data
public class SaveJigReq {

    private Long jigId;

    private String jigName;

    private String jigPath;

    private String jigPicPath;

    private Integer jigHeadCount;

    private List<MaterialAnRepairRelationDto> materialAnRepairRelationDtos;

    private List<ShapeMaterialDto> shapeMaterialDtos;
}
