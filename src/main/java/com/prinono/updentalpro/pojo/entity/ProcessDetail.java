package com.prinono.updentalpro.pojo.entity;

import lombok.Data;

/**
 * 建单流程中的一个步骤(config/createOrderProcess.json)
 */
@Data
public class ProcessDetail {

    // 步骤序号, 与订单状态时间线的 id 对应
    private Long id;

    // 步骤名称
    private String name;
}
