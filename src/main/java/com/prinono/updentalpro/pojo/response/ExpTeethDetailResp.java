/*
 * Response holding a tooth count, a tooth detail list and two flags.
 */
package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.pojo.dto.TeethDetailDto;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;

@Data
@Accessors(chain = true)
public class ExpTeethDetailResp {
    private Boolean isUpdateFinishMaterial;
    private Integer toothNum;
    private List<TeethDetailDto> toothList;
    private Boolean couldChooseNest;
}
