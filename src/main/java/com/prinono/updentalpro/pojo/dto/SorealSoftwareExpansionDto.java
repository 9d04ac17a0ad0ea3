/*
 * One software expansion package, linked by sorealSoftwareId, with its size and its local and
 * MinIO file info.
 */
package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

@Data
public class SorealSoftwareExpansionDto {

    private Long id;

    private Long sorealSoftwareId;

    private String name;

    private Long packageSize;

    private LocalFileDto localFileRes;

    private MinIoLocalFileDto minioConfigDto;
}
