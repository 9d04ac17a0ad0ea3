package com.prinono.updentalpro.pojo.request;

import java.util.List;

import lombok.Data;

/**
 * 创建加工中
 *
 */
@Data
public class CreateProcessingReq {
    /**
     * nc列表
     */
    private List<NcFileReq> ncList;

    /**
     * 设备ID
     */
    private Long equipmentId;
}
