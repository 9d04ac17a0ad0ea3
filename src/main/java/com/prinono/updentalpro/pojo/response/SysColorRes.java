/*
 * Response for one system color: its id, name, owning standard id, RGB value and RGB JSON text.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;

@Data
public class SysColorRes {
    private Long id;
    private String colorName;
    private Long sysStandardId;
    private String colorRgb;
    private String rgbsJson;
}
