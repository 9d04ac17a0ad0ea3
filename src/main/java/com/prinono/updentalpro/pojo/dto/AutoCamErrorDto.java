/*
 * Groups error entries into three lists by source, all with the same element type.
 */
package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

import java.util.List;

@Data
public class AutoCamErrorDto {
    /**
     * 模型错误
     */
    private List<AutoCamErrorModelDto> modelList;
    /**
     * 料u错误
     */
    private List<AutoCamErrorModelDto> colletList;
    /**
     * NC错误
     */
    private List<AutoCamErrorModelDto> ncList;
}
