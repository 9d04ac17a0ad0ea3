/*
 * Processing history store: a paged query whose rows come back wrapped in Result, and a batch save
 * of CAM/NC file history rows.
 */
package com.prinono.chair.saas.uplink.cncServer.interfaces;

import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CamNcFileHistory;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.NcHistoryReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.PageQueryDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.HistoryQueueChairResp;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.Result;

import java.util.List;

/**
 * 加工历史记录
 */
public interface CncQueueHistoryRepository {
    /**
     * The filter travels inside the PageQueryDto.
     */
    Result<List<HistoryQueueChairResp>> pageByCondition(PageQueryDto<NcHistoryReq> pageQueryDto);

    void saveBatch(List<CamNcFileHistory> camNcFileHistories);
}
