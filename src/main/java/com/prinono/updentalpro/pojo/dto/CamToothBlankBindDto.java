/*
 * Binds a blank, machine and silo to tooth numbers, files and an optional jig; blankId, machineId
 * and silo carry @NotNull, enforced only when Bean Validation runs.
 */
package com.prinono.updentalpro.pojo.dto;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class CamToothBlankBindDto {

    /**
     * 牙位号列表
     */
    private List<String> toothNumberList;

    /**
     * 自定义资料ID
     */
    @NotNull(message = "blankId not null")
    private Long blankId;

    /**
     * 机器ID
     */
    @NotNull(message = "machineId not null")
    private Long machineId;

    /**
     * 料库位置
     */
    @NotNull(message = "silo not null")
    private Integer silo;

    /**
     * 文件id
     */
    private List<Long> fileIds;

    /**
     * 夹具ID
     */
    private Long jigId;
}
