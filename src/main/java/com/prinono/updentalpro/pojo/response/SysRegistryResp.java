/*
 * Describes a registered software entry: its registry records, its version, process, icon and
 * product names, and two integer keys used for internationalized text; the @LanguageConvert
 * annotation converts appBoxDesc under the AppBoxDesc key, linked from softwareType.
 */
package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;
import com.prinono.updentalpro.pojo.dto.SysRegistrysDto;
import lombok.Data;

import java.util.List;

@Data
public class SysRegistryResp {
    private List<SysRegistrysDto> sysRegistrys;
    private String versionName;
    private String processName;
    private String icon;
    private String productName;
    // 保存国际化 key
    @LanguageConvert(value = "AppBoxDesc", linkFrom = "softwareType")
    private Integer appBoxDesc;
    // 保存国际化 key
    private Integer softwareType;
}
