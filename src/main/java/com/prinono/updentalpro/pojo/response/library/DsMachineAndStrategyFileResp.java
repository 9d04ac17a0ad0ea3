package com.prinono.updentalpro.pojo.response.library;

import lombok.Data;

/**
 * 机床及策略附带的文件
 */
@Data
public class DsMachineAndStrategyFileResp {
    /**
     * 所属记录id（机床或夹具）
     */
    private Integer tablePkValue;
    /**
     * 文件类型 1 机床图片 2 夹具stl 4 夹具图片
     */
    private Integer type;
    private String fileName;
    private String ossPath;
    /**
     * 离线文件相对路径
     */
    private String relativePath;
}
