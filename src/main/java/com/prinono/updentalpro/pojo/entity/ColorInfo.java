/*
 * Lombok data class mapped to the colorInfo MongoDB collection, holding one color's name, type,
 * RGB string and a JSON string of RGBs.
 */
package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;

import lombok.Data;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document(collection = "colorInfo")
public class ColorInfo {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private String colorName;

    /**
     * ColorZone compares this value between a zone's start and end colors to choose the zone's
     * type.
     */
    private Integer colorType;

    private String colorRgb;

    private Integer isExist;

    private String rgbsJson;
}
