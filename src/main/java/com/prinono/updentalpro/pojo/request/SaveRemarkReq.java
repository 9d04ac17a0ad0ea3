package com.prinono.updentalpro.pojo.request;

import lombok.Data;

@Data
public class SaveRemarkReq {

    private String remark;

    private Integer type;
}
