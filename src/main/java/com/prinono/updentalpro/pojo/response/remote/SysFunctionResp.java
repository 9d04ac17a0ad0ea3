/*
 * Pairs a title with its list of function entries; Lombok generates accessors.
 */
package com.prinono.updentalpro.pojo.response.remote;

import lombok.Data;

import java.util.List;

/**
 * 二级菜单功能列表vo类
 */
@Data
public class SysFunctionResp {
    private String title;
    private List<FunctionDto> functionDtoList;
}
