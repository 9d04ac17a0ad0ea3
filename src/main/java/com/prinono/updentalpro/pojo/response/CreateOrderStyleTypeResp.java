/*
 * Style-type entry whose name field is marked for language conversion keyed by id; chained setters
 * return the instance.
 */
package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class CreateOrderStyleTypeResp {

    private Integer id;

    @LanguageConvert(value = "styleType", linkFrom = "id")
    private String name;

    private Integer type;

    private Integer styleType;

    // Identity-based hash; equals stays the Object default
    @Override
    public int hashCode() {
        // Two instances with equal fields still hash differently.
        return System.identityHashCode(this);
    }

}
