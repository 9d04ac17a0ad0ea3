package com.prinono.updentalpro.pojo.response;

import lombok.Data;

import java.util.List;

/**
 * 色系及其色号
 */
@Data
public class SysStandardRes {
    private Long id;
    private String name;
    private List<SysColorRes> sysColorRes;
}
