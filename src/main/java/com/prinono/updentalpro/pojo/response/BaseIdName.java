package com.prinono.updentalpro.pojo.response;

import lombok.Data;

@Data
public class BaseIdName {
    private Long id;
    private String name;
}
