/*
 * Links a group of model ids to one shared list of error codes.
 */
package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

import java.util.List;

@Data
public class AutoCamErrorNcDto {

    /**
     * 模型的id
     */
    private List<Long> modelIdList;
    /**
     * 错误代码合集
     */
    private List<String> errorCodeList;
}
