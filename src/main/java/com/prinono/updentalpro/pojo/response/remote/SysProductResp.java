package com.prinono.updentalpro.pojo.response.remote;

import lombok.Data;

import java.util.List;

/**
 * 系统产品及其功能
 */
@Data
public class SysProductResp {
    private Integer id;
    private List<SysFunctionResp> functionRespList;
}
