/*
 * Holds, through Lombok @Data accessors, the tooth numbers, blank, equipment, jig, silo and
 * distinct file ids.
 */
package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

import java.util.List;
import java.util.Set;

@Data
public class PreAutoCamInfoDto {
    List<String> toothNumberList;
    PreAutoCamBlankDto blank;
    MillEquipmentDto equipment;
    UpCamJig jig;
    Integer silo;
    Set<Long> fileIds;
}
