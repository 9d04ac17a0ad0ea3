package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

@Data
public class NetConnectionDto {
    private String ip;
}
