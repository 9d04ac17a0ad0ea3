/*
 * Lists missing blank entries alongside a total blank count kept separately from the list.
 */
package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.pojo.dto.MissingBlankDto;
import lombok.Data;

import java.util.List;

@Data
public class MissingBlankInfoRes {
    private List<MissingBlankDto> missingBLankList;

    private Integer totalBlanks;
}
