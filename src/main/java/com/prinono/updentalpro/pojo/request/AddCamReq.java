/*
 * Carries a CAM request: the order, machine and model ids, the restoration shape, the blank
 * entries, and the link to an automatic layout batch.
 */
package com.prinono.updentalpro.pojo.request;

import com.prinono.updentalpro.pojo.dto.AddCamBlankDto;

import java.util.List;

import lombok.Data;

/**
 * No field has a default or a validation annotation, so omitted lists arrive as null rather than
 * empty.
 */
@Data
public class AddCamReq {

    /**
     * 订单id
     */
    private Long orderId;

    /**
     * 加工机id
     */
    private Long machineId;

    /**
     * 基牙列表id
     */
    private List<Long> modelIds;

    /**
     * 修复体生成形状
     */
    private Integer shape;

    /**
     * 毛坯列表
     */
    private List<AddCamBlankDto> blanks;

    /**
     * 全自动排版生成的关联id
     **/
    private Long autoCamBatchId;

}
