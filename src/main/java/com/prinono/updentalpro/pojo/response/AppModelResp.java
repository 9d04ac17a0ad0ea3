package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.pojo.dto.AppDataDto;
import com.prinono.updentalpro.pojo.dto.AppModelDto;
import lombok.Data;

import java.util.List;

/**
 * 软件源模型
 */
@Data
public class AppModelResp {
    /**
     * 扫描结果文件
     */
    private AppDataDto scanResult;
    private List<AppModelDto> model;
    /**
     * 软件临时文件记录id
     */
    private Long softWareTempFileId;
}
