package com.prinono.updentalpro.pojo.dto;

import java.util.List;

import lombok.Data;

@Data
public class AutoCamErrorModelDto {
    /**
     * 模型id(料u错误时为料u的id)
     */
    private Long id;
    private List<Long> modelIdList;
    private List<String> errorCodeList;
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
