package com.prinono.updentalpro.pojo.request;

import lombok.Data;

@Data
public class ColorMap {

    private Long id;

    private String color;
}
