package com.prinono.updentalpro.pojo.response;

import lombok.Data;

@Data
public class CamStyleName {
    private Long id;
    private String camName;
}
