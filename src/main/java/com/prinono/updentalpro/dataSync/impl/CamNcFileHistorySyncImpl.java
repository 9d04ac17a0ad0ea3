/*
 * Copies every CamNcFileHistory row into a MillingHistory row in one pass. It reads the whole
 * source list, maps each row field by field into a new target object that keeps the same id, and
 * then writes all targets in one batch. An empty source returns true without writing anything. Any
 * failure is logged and rethrown, so callers only ever get true.
 */
package com.prinono.updentalpro.dataSync.impl;

import com.prinono.updentalpro.dataSync.entity.CamNcFileHistory;
import com.prinono.updentalpro.dataSync.repository.CamNcFileHistoryRepository;
import com.prinono.updentalpro.dataSync.service.DataSyncService;
import com.prinono.updentalpro.pojo.entity.MillingHistory;
import com.prinono.updentalpro.repository.MillingHistoryRepository;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class CamNcFileHistorySyncImpl implements DataSyncService {

    private final static Logger log = LoggerFactory.getLogger(CamNcFileHistorySyncImpl.class);

    @Autowired
    private CamNcFileHistoryRepository camNcFileHistoryRepository;

    @Autowired
    private MillingHistoryRepository millingHistoryRepository;

    @Override
    public Boolean dataSync() {
        try {
            log.info("开始同步up3d:CamNcFileHistory至updentalPro:millingHistory");
            // 查询CamNcFileHistory表,并同步至millingHistory表
            List<CamNcFileHistory> ncFileHistories = camNcFileHistoryRepository.list();
            // A null or empty list ends here with true, so saveBatch is never called with nothing
            // to save.
            if (CollectionUtils.isEmpty(ncFileHistories)) {
                return true;
            }
            // The list is sized to the source count because each source row yields exactly one
            // target row.
            List<MillingHistory> results = new ArrayList<>(ncFileHistories.size());
            for (CamNcFileHistory ncFileHistory : ncFileHistories) {
                MillingHistory millingHistory = new MillingHistory();
                millingHistory.setId(ncFileHistory.getId());
                // tradeCamId is renamed to camId. Only these six fields are copied; any other
                // MillingHistory fields stay unset.
                millingHistory.setCamId(ncFileHistory.getTradeCamId());
                millingHistory.setEquipmentId(ncFileHistory.getEquipmentId());
                millingHistory.setNcId(ncFileHistory.getNcId());
                millingHistory.setNcName(ncFileHistory.getNcName());
                millingHistory.setFinishTime(ncFileHistory.getFinishTime());
                results.add(millingHistory);
            }
            // There is a single write after the loop, so if mapping throws partway, nothing from
            // this run is saved.
            millingHistoryRepository.saveBatch(results);
        } catch (Exception e) {
            log.error("同步up3d:CamNcFileHistory至updentalPro:millingHistory失败, exception:{}", e);
            // The caught Exception can be rethrown without a throws clause because the try block
            // throws only unchecked exceptions.
            throw e;
        }
        return true;
    }
}
