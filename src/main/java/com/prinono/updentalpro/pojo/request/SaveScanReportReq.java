package com.prinono.updentalpro.pojo.request;

import com.alibaba.fastjson.JSONArray;

import lombok.Data;

/**
 * 保存扫描报告
 */
@Data
public class SaveScanReportReq {

    private Long id;

    private Long orderId;

    /**
     * 问题类型序号
     */
    private Integer questionType;

    /**
     * 问题详细类型序号
     */
    private Integer questionDetail;

    private String reportMemo;

    /**
     * 标记点(含图片)
     */
    private JSONArray points;
}
