package com.prinono.updentalpro.pojo.entity;

import lombok.Data;

import java.util.List;

/**
 * 自动CAM料u(夹头)错误
 */
@Data
public class AutoCamErrorCollet {

    private Long autoCamId;

    // 料u id
    private Integer colletId;

    private Integer jig;

    private List<String> errorCodeList;
}
