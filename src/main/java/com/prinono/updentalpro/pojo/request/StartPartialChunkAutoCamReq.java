/*
 * Automatic CAM start request for chunk blanks, adding a machine id and blank-to-model bindings to
 * the StartCamDto fields.
 */
package com.prinono.updentalpro.pojo.request;

import com.prinono.updentalpro.pojo.dto.ChunkBlankModelStartCamDto;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

/**
 * callSuper makes equals and hashCode also compare the inherited StartCamDto fields.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class StartPartialChunkAutoCamReq extends StartCamDto {

    private Long machineId;
    private List<ChunkBlankModelStartCamDto> blankModelBindList;


}
