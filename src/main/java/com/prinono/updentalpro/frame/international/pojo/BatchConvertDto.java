/*
 * Carries a set of keys, the type of those keys and a Locale as one request object; Lombok
 * supplies accessors, chaining setters and both constructors.
 */
package com.prinono.updentalpro.frame.international.pojo;

import java.util.Locale;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@NoArgsConstructor
@AllArgsConstructor
public class BatchConvertDto {
    private Set<String> keys;
    /**
     * keys类型
     */
    private Object internationalType;
    private Locale locale;

    /**
     * Arguments follow field declaration order, which is the order the all-args constructor
     * expects.
     */
    public static BatchConvertDto of(Set<String> keys, Object internationalType, Locale locale) {
        return new BatchConvertDto(keys, internationalType, locale);
    }
}
