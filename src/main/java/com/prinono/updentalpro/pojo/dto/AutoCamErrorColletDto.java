/*
 * Pairs one Integer id with the list of error codes reported for it.
 */
package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

import java.util.List;

@Data
public class AutoCamErrorColletDto {
    /**
     * 料u的id
     */
    private Integer id;
    /**
     * 错误代码合集
     */
    private List<String> errorCodeList;
}
