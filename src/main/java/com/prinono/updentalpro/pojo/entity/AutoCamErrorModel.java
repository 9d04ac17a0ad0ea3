package com.prinono.updentalpro.pojo.entity;

import lombok.Data;

import java.util.List;

/**
 * 自动CAM模型错误
 */
@Data
public class AutoCamErrorModel {

    private Long autoCamId;

    private Long modelId;

    // 牙位
    private String tooth;

    private Long blankId;

    private Integer jig;

    // 全部错误码
    private List<String> errorSet;

    private List<String> direction;
    private List<String> margin;
    private List<String> type;
    private List<String> mill;
    private List<String> pin;
    private List<String> position;
    private List<String> steady;
    private List<String> strategy;
    private List<String> other;
}
