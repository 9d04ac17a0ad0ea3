/*
 * Pairs a user material name with its list of specification entries.
 */
package com.prinono.updentalpro.pojo.dto.third;

import java.util.List;
import lombok.Data;

@Data
public class ThirdUserMaterialDto {


    /**
     * 材料名
     */
    private String userMaterialName;

    /**
     * 规格
     */
    private List<ThirdSpecificationDto> specifications;
}
