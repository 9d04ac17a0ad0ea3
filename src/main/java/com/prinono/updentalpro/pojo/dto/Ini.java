/*
 * Adds a tooth number to the inherited file fields, with Lombok accessors whose setters return
 * this for chaining.
 */
package com.prinono.updentalpro.pojo.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * Because callSuper is false, equals and hashCode compare only toothNumber and ignore every
 * inherited field.
 */
@EqualsAndHashCode(callSuper = false)
@Data
@Accessors(chain = true)
public class Ini extends BaseFileDto {
    /**
     * 牙号
     */
    private String toothNumber;



}
