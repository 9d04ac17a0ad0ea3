/*
 * Holds a numeric code with its message text; Lombok supplies both constructors, equals/hashCode
 * and chainable setters.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Accessors(chain = true)
public class ExceptionCodeDto {
    private int code;
    private String messge;
}
