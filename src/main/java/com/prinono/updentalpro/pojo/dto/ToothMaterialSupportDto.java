/*
 * Pairs a tooth id and material id with a support flag.
 */
package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

@Data
public class ToothMaterialSupportDto {
    private Long toothId;
    private Long materialId;
    private Boolean isSupported;
}
