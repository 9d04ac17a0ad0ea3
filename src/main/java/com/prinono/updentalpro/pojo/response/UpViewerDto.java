/*
 * Carries a model list, view path, type and version as strings, plus a boxed Boolean
 * temp-directory flag that stays null until set; Lombok generates accessors and the no-argument
 * constructor.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class UpViewerDto {
    private Boolean isRemoveTempDir;
    private String modelList;
    private String upViewPath;
    private String upViewType;
    private String upViewVersion;
}
