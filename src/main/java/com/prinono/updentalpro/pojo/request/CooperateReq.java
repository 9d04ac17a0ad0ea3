package com.prinono.updentalpro.pojo.request;

import lombok.Data;

@Data
public class CooperateReq {

    private String email;
}
