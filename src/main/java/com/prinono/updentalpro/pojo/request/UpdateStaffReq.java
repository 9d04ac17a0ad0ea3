package com.prinono.updentalpro.pojo.request;

import lombok.Data;

@Data
public class UpdateStaffReq {

    private String name;

    private String phone;

    private String email;
}
