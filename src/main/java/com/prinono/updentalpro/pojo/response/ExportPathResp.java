package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.pojo.dto.AppModelDto;
import lombok.Data;

import java.util.List;

/**
 * 订单导出路径
 */
@Data
public class ExportPathResp {
    private String exportPath;
    private List<AppModelDto> model;
}
