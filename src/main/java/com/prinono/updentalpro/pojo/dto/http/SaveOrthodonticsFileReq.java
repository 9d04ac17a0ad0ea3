package com.prinono.updentalpro.pojo.dto.http;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SaveOrthodonticsFileReq {
    private Long orderId;
    private String ossPath;
    private String localUrl;
    private String name;
    private Long size;
    private Integer type;
}
