/*
 * Groups AI crown generation parameters for three cases: crown, inlay and veneer.
 */
package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.pojo.dto.AICrownGenerateParameterDto;
import lombok.Data;

import javax.validation.constraints.NotNull;

@Data
public class SysAICrownGenerateParameterResp {
    /**
     * Bean Validation rejects this object when any of the three parameter sets is null.
     */
    @NotNull
    private AICrownGenerateParameterDto crown;
    @NotNull
    private AICrownGenerateParameterDto inlay;
    @NotNull
    private AICrownGenerateParameterDto veneer;
}
