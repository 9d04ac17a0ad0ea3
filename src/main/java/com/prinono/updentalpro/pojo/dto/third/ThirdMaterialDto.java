/*
 * Holds a material record exchanged with a third-party system: name, shape type, class, hardness,
 * step flag, enlarge scale and a list of specifications.
 */
package com.prinono.updentalpro.pojo.dto.third;

import com.prinono.updentalpro.pojo.entity.Specification;
import lombok.Data;

import java.math.BigDecimal;
import java.util.List;

@Data
public class ThirdMaterialDto {

    /**
     * Unlike the fields below, this identifier has no comment mapping it to a Materials column.
     */
    private Long id;
    /**
     * 材料维护-新建-材料名称  Materials.Name     110009 TSD115
     */

    private String userMaterialName;
    /**
     * 材料维护-新建–磨具形状 Materials.ShapeName
     */
    private Integer shapeType;

    /**
     * 材料分组 Materials.MaterialClassName
     */
    private String materialClass;

    /**
     * 材料维护-新建-材料硬度
     */
    private Integer hardness;

    /**
     * 材料维护-新建–是否有磨具台阶  -Materials.HasSteps    false
     */
    private Boolean hasSteps;

    /**
     * 材料维护-新建–协作率/放大率  -Materials.Zoom     0
     */
    private BigDecimal enlargeScale;

    /**
     * Uses the Specification entity type directly, so changes to that entity also change what this
     * DTO carries.
     */
    private List<Specification> specifications;


}
