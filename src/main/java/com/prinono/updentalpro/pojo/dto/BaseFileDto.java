/*
 * Describes one file by size, name, and local and cloud locations, all as strings.
 */
package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

@Data
public class BaseFileDto {
    private String fileSize;
    private String name;
    private String localUrl;
    private String cloudUrl;
    private String ossPath;
}
