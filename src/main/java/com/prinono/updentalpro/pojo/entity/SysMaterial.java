/*
 * Holds one material record with its name, minimum thickness and connector limits, and image and
 * scale text; Lombok adds accessors whose setters return the object for chaining.
 */
package com.prinono.updentalpro.pojo.entity;

import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigDecimal;

@Data
@Accessors(chain = true)
public class SysMaterial {

    private Long id;
    private String materialName;
    private Integer drop;
    private BigDecimal minThickness;
    private BigDecimal minConnectorarea;
    private BigDecimal minConnectorstrength;
    private String  image;
    private String  embryopieceType;
    private String  enlargeScale;

}
