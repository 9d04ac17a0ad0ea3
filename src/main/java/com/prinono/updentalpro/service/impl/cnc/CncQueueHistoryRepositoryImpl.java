/*
 * Serves the CNC server's milling-history contract from MillingHistoryRepository. Paged reads pass
 * the request's page position and filter straight to the repository and turn each MillingHistory
 * into a HistoryQueueChairResp carrying NC id, name, finish time and equipment id. Saves copy each
 * CamNcFileHistory into a new MillingHistory and store them all in one batch call.
 */
package com.prinono.updentalpro.service.impl.cnc;

import com.anwen.mongo.model.PageResult;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncQueueHistoryRepository;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CamNcFileHistory;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.NcHistoryReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.PageQueryDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.HistoryQueueChairResp;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.Result;
import com.prinono.updentalpro.pojo.entity.MillingHistory;
import com.prinono.updentalpro.repository.MillingHistoryRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
public class CncQueueHistoryRepositoryImpl implements CncQueueHistoryRepository {

    @Autowired
    private MillingHistoryRepository millingHistoryRepository;
    
    @Override
    public Result<List<HistoryQueueChairResp>> pageByCondition(PageQueryDto<NcHistoryReq> ncHistoryReq) {

        // current and size are read as public fields and passed on unchanged, with no bounds check
        // in this method.
        PageResult<MillingHistory> pageResult = millingHistoryRepository.pageByCondition(ncHistoryReq.current, ncHistoryReq.size, ncHistoryReq.getFilter());

        // The total is the repository's full match count, not the page length: a 10-row page may
        // report 57.
        return new Result<List<HistoryQueueChairResp>>()
                .setTotal(pageResult.getTotalSize())
                .setData(pageResult.getContentData().stream().map(this::MillingHistoryConvertHistoryQueueChairResp).collect(Collectors.toList()));
    }

    private HistoryQueueChairResp MillingHistoryConvertHistoryQueueChairResp(MillingHistory millingHistory){
        // A null row yields a null element in the data list.
        if (ObjectUtils.isEmpty(millingHistory)) return null;

        HistoryQueueChairResp historyQueueChairResp = new HistoryQueueChairResp();
        historyQueueChairResp.setNcId(millingHistory.getNcId());
        historyQueueChairResp.setNcName(millingHistory.getNcName());
        historyQueueChairResp.setFinishTime(millingHistory.getFinishTime());
        historyQueueChairResp.setEquipmentId(millingHistory.getEquipmentId());

        return historyQueueChairResp;
    }

    @Override
    public void saveBatch(List<CamNcFileHistory> camNcFileHistories) {
        if(CollectionUtils.isEmpty(camNcFileHistories)) return;

        List<MillingHistory> millingHistories = new ArrayList<>(camNcFileHistories.size());
        for (CamNcFileHistory camNcFileHistory : camNcFileHistories) {
            MillingHistory millingHistory = new MillingHistory();
            // The entity is added before its fields are set; the list holds the same reference, so
            // the values assigned below still reach the batch.
            millingHistories.add(millingHistory);

            // Ids come from the source records, so saved history keeps the caller's ids, and the
            // trade CAM id is stored as the CAM id.
            millingHistory.setId(camNcFileHistory.getId());
            millingHistory.setCamId(camNcFileHistory.getTradeCamId());
            millingHistory.setEquipmentId(camNcFileHistory.getEquipmentId());
            millingHistory.setNcId(camNcFileHistory.getNcId());
            millingHistory.setNcName(camNcFileHistory.getNcName());
            millingHistory.setFinishTime(camNcFileHistory.getFinishTime());
        }

        // One repository call stores the whole batch; an empty or null input already returned
        // above without calling it.
        millingHistoryRepository.saveBatch(millingHistories);
    }
}
