/*
 * Holds one tooth's style and repair type codes plus material, brand and color. Lombok @Data
 * supplies the accessors.
 */
package com.prinono.updentalpro.pojo.dto.backup;

import lombok.Data;

@Data
public class BackupStyleUnitDto {

    private String tooth;
    private Integer styleType;
    private Integer repairType;
    private String material;
    private String materialBrand;
    private String color;

}
