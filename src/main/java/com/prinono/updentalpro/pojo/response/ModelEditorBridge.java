/*
 * Names a tooth with optional design STL and ini paths; Jackson omits either path when null.
 */
package com.prinono.updentalpro.pojo.response;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Data;

@Data
public class ModelEditorBridge {
    private String tooth;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String designStlPath;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String iniPath;
}
