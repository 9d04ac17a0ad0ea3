/*
 * Request data recording NC machining history for one customer company, with machine figures and
 * StyleUnit entries.
 */
package com.prinono.updentalpro.pojo.request;

import lombok.Data;

import java.util.List;

/**
 * 添加NC代加工历史记录请求对象
 */
@Data
public class AddContractMachiningNcHistoryReq {

    private Long customerCompanyId;

    private Long finishTime;

    private Long machineNum;

    private Long machineTime;

    private List<StyleUnit> styleUnits;
}
