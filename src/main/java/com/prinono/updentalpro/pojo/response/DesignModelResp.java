/*
 * Pairs a finish material's id and name with its DesignModelDto list; setters return this for
 * chaining.
 */
package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.pojo.dto.DesignModelDto;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;

@Data
@Accessors(chain = true)
public class DesignModelResp {

    private Long finishMaterialId;

    private String finishMaterialName;

    private List<DesignModelDto> designModelRespList;

}
