package com.prinono.updentalpro.pojo.request;

import lombok.Data;

@Data
public class SearchAppBoxReq {

    private Integer orderType;

    private String version;

    private String keyWord;
}
