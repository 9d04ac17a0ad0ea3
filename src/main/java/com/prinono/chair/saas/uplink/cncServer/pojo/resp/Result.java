package com.prinono.chair.saas.uplink.cncServer.pojo.resp;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * cncServer 统一返回
 */
@Data
@Accessors(chain = true)
public class Result<T> {

    private Integer code;

    private String msg;

    private T data;

    private Long total;
}
