/*
 * Holds three directory path strings, each null until set through its Lombok setter.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;

@Data
public class DirectoryPathResp {
    private String baseDirectoryPath;
    private String exportDirectoryPath;
    private String preBaseDirectoryPath;
}
