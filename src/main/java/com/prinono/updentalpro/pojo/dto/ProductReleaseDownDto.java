/*
 * Carries a product release's name, version details, package size, release note, local file,
 * registry entries and logo through Lombok accessors.
 */
package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

import java.util.List;

@Data
public class ProductReleaseDownDto {
    private String name;
    private String versionName;
    private Long packageSize;
    private Integer gmtModified;
    private String releaseNote;
    private String latestVersionNumber;
    private LocalFileDto localFileRes;
    private List<SysRegistrysDto> sysRegistrys;
    private String bigLogo;
}
