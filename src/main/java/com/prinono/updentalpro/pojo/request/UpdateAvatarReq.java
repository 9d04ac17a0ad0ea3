package com.prinono.updentalpro.pojo.request;

import lombok.Data;

@Data
public class UpdateAvatarReq {

    private String avatar;
}
