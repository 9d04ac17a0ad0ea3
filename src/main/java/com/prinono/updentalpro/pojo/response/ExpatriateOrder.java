/*
 * Response for one order, grouping its ids, status and reject reason with lists of tooth units,
 * files and ThirdCamDto entries.
 */
package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.pojo.dto.ThirdCamDto;
import lombok.Data;

import java.util.List;

@Data
public class ExpatriateOrder {
    private Long id;
    private String customNo;
    private List<ExpatriateTeeth> styleUnits;
    private List<ExpatriateFile> cadModels;
    private Integer status;
    private String rejectReason;
    private List<ThirdCamDto> camList;
}
