/*
 * Describes one mill jig by id, name, file and picture paths, with a match flag.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;

@Data
public class MillEquipmentJigDto {

    private Long id;

    private String jigName;

    private String jigPath;

    private String jigPicPath;

    private String minioJigStlPath;

    private String minioJigPicPath;

    private Boolean match;


}
