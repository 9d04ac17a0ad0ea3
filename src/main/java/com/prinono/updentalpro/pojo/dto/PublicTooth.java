/*
 * Describes one tooth with finish and system material ids and names, color id and style type.
 */
package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

@Data
public class PublicTooth {
    private Long id;
    private String tooth;
    private Long finishMaterialId;
    private String finishMaterialName;
    private Long sysMaterialId;
    private String sysMaterialName;
    private Long colorId;
    private Long styleType;
}
