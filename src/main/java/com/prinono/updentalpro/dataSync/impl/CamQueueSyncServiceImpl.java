/*
 * Copies each up3d cam queue entry into an updentalPro cam queue entry with the same id, status,
 * batch and sort values. Two unrelated types share the names CamQueue and CamQueueRepository. The
 * source side is imported, and the target side is written fully qualified. The flow is list all,
 * map, then save once. An empty source returns true, and errors are logged and rethrown.
 */
package com.prinono.updentalpro.dataSync.impl;

import com.prinono.updentalpro.dataSync.entity.CamQueue;
import com.prinono.updentalpro.dataSync.repository.CamQueueRepository;
import com.prinono.updentalpro.dataSync.service.DataSyncService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class CamQueueSyncServiceImpl implements DataSyncService {

    private final static Logger log = LoggerFactory.getLogger(CamQueueSyncServiceImpl.class);

    /**
     * Reads from the source table through the imported repository.
     */
    @Autowired
    private CamQueueRepository oldCamQueueRepository;

    /**
     * This repository is fully qualified because its simple name clashes with the imported source
     * repository.
     */
    @Autowired
    private com.prinono.updentalpro.repository.CamQueueRepository camQueueRepository;

    @Override
    public Boolean dataSync() {
        // Logged before the try block, so the start message is written even if listing fails.
        log.info("开始同步up3d:camQueue至updentalPro:camQueue");
        try {
            // 查询camQueue表,并同步至camQueue表
            List<CamQueue> oldCamQueues = oldCamQueueRepository.list();
            if (CollectionUtils.isEmpty(oldCamQueues)) {
                return true;
            }
            List<com.prinono.updentalpro.pojo.entity.CamQueue> results = new ArrayList<>(oldCamQueues.size());
            for (CamQueue oldCamQueue : oldCamQueues) {
                com.prinono.updentalpro.pojo.entity.CamQueue camQueue = new com.prinono.updentalpro.pojo.entity.CamQueue();
                // Seven fields are copied one to one, including sort and batch, so the target
                // keeps the source ordering values exactly.
                camQueue.setId(oldCamQueue.getId());
                camQueue.setCamId(oldCamQueue.getCamId());
                camQueue.setEquipmentId(oldCamQueue.getEquipmentId());
                camQueue.setSiloCode(oldCamQueue.getSiloCode());
                camQueue.setBatch(oldCamQueue.getBatch());
                camQueue.setCamQueueStatus(oldCamQueue.getCamQueueStatus());
                camQueue.setSort(oldCamQueue.getSort());
                results.add(camQueue);
            }
            camQueueRepository.saveBatch(results);
        } catch (Exception e) {
            // Only the message is logged, with no stack trace; the exception then propagates to
            // the caller.
            log.error("同步up3d:camQueue至updentalPro:camQueue出现异常, exception:{}", e.getMessage());
            throw e;
        }
        return true;
    }
}
