/*
 * Adds a list of model type codes and an export flag to BaseStartAppDto.
 */
package com.prinono.updentalpro.pojo.request;

import com.prinono.updentalpro.pojo.dto.BaseStartAppDto;
import lombok.Data;

import java.util.List;

@Data
public class SourceModelReq extends BaseStartAppDto {

    private List<Integer> modelTypes;

    /**
     * Starts as false when absent.
     */
    private Boolean forExport = false;
}
