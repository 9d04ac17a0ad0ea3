/*
 * Holds one tooth number with its blank ID and jig number; Lombok generates accessors, field-wise
 * equality and toString.
 */
package com.prinono.updentalpro.pojo.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class ChunkBlankModelStartCamDto {
    /**
     * 牙位号
     */
    private String toothNumber;

    /**
     * 自定义资料ID
     */
    private Long blankId;

    /**
     * 夹具ID
     */
    private Integer jig;
}
