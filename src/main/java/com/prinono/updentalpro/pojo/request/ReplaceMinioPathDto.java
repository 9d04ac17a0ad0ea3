/*
 * Request body read through Lombok-generated accessors; both fields are nullable wrapper types.
 */
package com.prinono.updentalpro.pojo.request;

import lombok.Data;

@Data
public class ReplaceMinioPathDto {

    // Minio文件ID
    private Long id;
    // 新的Minio文件路径
    private String minioPath;

}
