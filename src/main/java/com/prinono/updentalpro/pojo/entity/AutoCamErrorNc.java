package com.prinono.updentalpro.pojo.entity;

import lombok.Data;

import java.util.List;

/**
 * 自动CAM NC文件错误
 */
@Data
public class AutoCamErrorNc {

    private Long autoCamId;

    private List<String> errorCodeList;
}
