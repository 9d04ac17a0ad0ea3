/*
 * Reports whether the tooth and the model were modified; its setters return the object, so calls
 * can be chained.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class TempAvailableResp {
    private Boolean toothModified;
    private Boolean modelModified;
}
