/*
 * Tooth-count statistics; a new instance reads 0 and empty, never null.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.dto;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.ArrayList;
import java.util.List;

@Data
@Accessors(chain = true)
public class CncDataStatisticsDto {

    private Integer accumulateTeethNum = 0;
    private Integer todayTeethNum = 0;

    /**
     * The 10 sets only the starting capacity, so the list begins empty.
     */
    private List<WeekTeethNumDto> weekTeethNum = new ArrayList<>(10);

}
