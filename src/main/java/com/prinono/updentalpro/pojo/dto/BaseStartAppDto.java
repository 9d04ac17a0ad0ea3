package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

@Data
public class BaseStartAppDto {
    // 订单ID
    private Long orderId;
    // 源文件根路径
    private String rootPath;
    // SoftWareType 软件类型
    private Integer softWareType;
}
