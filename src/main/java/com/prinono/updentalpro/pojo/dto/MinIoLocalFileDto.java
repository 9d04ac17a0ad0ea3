/*
 * Links an object-storage path, bucket and endpoint to a local file copy.
 */
package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

@Data
public class MinIoLocalFileDto {
    private String ossPath;
    private String bucket;
    private String endPoint;
    private String uuid;
    private String localPath;
}
