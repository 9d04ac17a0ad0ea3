/*
 * Extends Brand with its specifications; Lombok equals/hashCode compare only specificationList,
 * ignoring inherited Brand fields.
 */
package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.Specification;
import lombok.Data;

import java.util.List;

@Data
public class BrandResp extends Brand {
    private List<Specification> specificationList;
}
