package com.prinono.updentalpro.pojo.response.library;

import lombok.Data;

import java.util.List;

/**
 * 机床最新策略
 */
@Data
public class DsMachineAndStrategyInfoResp {
    private Integer id;
    private Integer machineId;
    private String name;
    private String version;
    /**
     * 策略文件名
     */
    private String fileName;
    /**
     * 离线策略文件相对路径
     */
    private String relativePath;
    private List<DsStrategyJigResp> jigs;
}
