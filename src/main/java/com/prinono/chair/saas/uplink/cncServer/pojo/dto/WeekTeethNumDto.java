package com.prinono.chair.saas.uplink.cncServer.pojo.dto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 每周加工牙数
 */
@Data
@Accessors(chain = true)
public class WeekTeethNumDto {

    private Integer startTime;

    private Integer endTime;

    private Integer teethNum;
}
