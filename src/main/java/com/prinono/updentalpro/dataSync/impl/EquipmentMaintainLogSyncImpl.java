/*
 * Copies each equipment maintenance log into a mill equipment maintenance log with the same id,
 * equipment, maintenance type and time. The source is read in full, mapped one to one, and saved
 * in one batch. An empty source returns true without a write. Any exception is logged by message
 * and rethrown, so the caller's Boolean is true only after the save call returns.
 */
package com.prinono.updentalpro.dataSync.impl;

import com.prinono.updentalpro.dataSync.entity.EquipmentMaintainLog;
import com.prinono.updentalpro.dataSync.repository.EquipmentMaintainLogRepository;
import com.prinono.updentalpro.dataSync.service.DataSyncService;
import com.prinono.updentalpro.pojo.entity.MillEquipmentMaintainLog;
import com.prinono.updentalpro.repository.MillEquipmentMaintainLogRepository;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class EquipmentMaintainLogSyncImpl implements DataSyncService {

    private final static Logger log = LoggerFactory.getLogger(EquipmentMaintainLogSyncImpl.class);

    @Autowired
    private EquipmentMaintainLogRepository oldEquipmentMaintainLogRepository;

    @Autowired
    private MillEquipmentMaintainLogRepository millEquipmentMaintainLogRepository;

    @Override
    public Boolean dataSync() {
        try {
            log.info("开始同步up3d:equipmentMaintainLog至millEquipmentMaintainLog");
            // 查询equipmentMaintainLog表,并同步至millEquipmentMaintainLog表
            List<EquipmentMaintainLog> maintainLogs = oldEquipmentMaintainLogRepository.list();
            // A null or empty source list returns true immediately.
            if (CollectionUtils.isEmpty(maintainLogs)) {
                return true;
            }
            // The list is presized to the source count, one target per maintenance log.
            List<MillEquipmentMaintainLog> results = new ArrayList<>(maintainLogs.size());
            for (EquipmentMaintainLog maintainLog : maintainLogs) {
                MillEquipmentMaintainLog millEquipmentMaintainLog = new MillEquipmentMaintainLog();
                // The object is added before its fields are set. This is harmless because the list
                // holds the reference, so the setters below still fill in the saved object.
                results.add(millEquipmentMaintainLog);
                millEquipmentMaintainLog.setId(maintainLog.getId());
                millEquipmentMaintainLog.setEquipmentId(maintainLog.getEquipmentId());
                // maintainType and maintainTime are copied without conversion, so both types must
                // match between the two entities.
                millEquipmentMaintainLog.setMaintainType(maintainLog.getMaintainType());
                millEquipmentMaintainLog.setMaintainTime(maintainLog.getMaintainTime());
            }
            // One batch save covers all mapped logs.
            millEquipmentMaintainLogRepository.saveBatch(results);
        } catch (Exception e) {
            // The log keeps only the message. The rethrow leaves handling of the failure to the
            // caller.
            log.error("同步up3d:equipmentMaintainLog至millEquipmentMaintainLog报错, exception:{}", e.getMessage());
            throw e;
        }
        return true;
    }
}
