package com.prinono.chair.saas.uplink.cncServer.pojo.dto;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 加工机在线队列
 */
@Data
@Accessors(chain = true)
public class CncOnlineQueueDto {

    private Long id;

    private Long equipmentId;

    private Long camId;

    /**
     * 来源
     */
    private String source;

    /**
     * 队列状态 见 CncCamQueueStatusEnum
     */
    private Integer status;

    private Integer sort;

    /**
     * 料仓编号
     */
    private Integer siloCode;

    /**
     * cam下的nc文件
     */
    private List<CncNcFileDto> ncFileDtos;
}
