package com.prinono.updentalpro.pojo.response;

import lombok.Data;

@Data
public class DoctorResp {
    private Long id;
    private String name;
}
