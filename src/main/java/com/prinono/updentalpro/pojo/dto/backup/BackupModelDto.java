package com.prinono.updentalpro.pojo.dto.backup;

import lombok.Data;

@Data
public class BackupModelDto {
    private String name;
    private String path;
    private Integer type;
    private Long size;
    private String tooth;
    private String uuid;
}
