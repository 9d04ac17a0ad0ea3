/*
 * Describes a jig in the API schema with its ids, name, file and picture paths, related material
 * and shape lists, and a hole count. Lombok @Data generates getters, setters, equals, hashCode and
 * toString. Fields marked hidden stay in the object but are left out of the documented schema.
 */
package com.prinono.updentalpro.pojo.dto;

import com.prinono.updentalpro.pojo.response.library.MaterialAnRepairRelationDto;
import com.prinono.updentalpro.pojo.response.library.ShapeMaterialDto;
import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

import java.util.List;

@Data
@Schema(title = "治具")
public class UpCamJig {

    private Long id;


    private Long localServerJigId;

    private Long jigId;
    @Schema(title = "治具名称")

    private String jigName;
    @Schema(hidden = true)

    private String jigPath;
    @Schema(hidden = true)

    private String jigStlPath;
    @Schema(hidden = true)

    private String minioJigStlPath;
    @Schema(hidden = true)

    private String jigPicPath;
    @Schema(hidden = true)

    private String minioJigPicPath;
    /**
     * Both lists start as null because nothing here initializes them.
     */
    @Schema(title = "材料治具适用关系")
    private List<MaterialAnRepairRelationDto> materialAnRepairRelationDtos;
    @Schema(title = "形状与适合材料关系")
    private List<ShapeMaterialDto> shapeMaterialDtos;
    @Schema(title = "治具孔位数量")
    private Integer jigHeadCount;

}
