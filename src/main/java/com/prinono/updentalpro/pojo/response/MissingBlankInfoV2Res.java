/*
 * Wraps a list of PreAutoCamBlankDto entries as its only field.
 */
package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.pojo.dto.PreAutoCamBlankDto;
import lombok.Data;

import java.util.List;

@Data
public class MissingBlankInfoV2Res {
    private List<PreAutoCamBlankDto> preBlank;

}
