/*
 * Copies every equipment fault record into a mill equipment fault log record. It lists all source
 * faults and builds one target per fault with the same id, equipment, code, time, memo and push
 * flag. It then saves the whole list in one batch. With no source rows it returns true and writes
 * nothing. On any exception it logs the message and rethrows, so true means a completed save.
 */
package com.prinono.updentalpro.dataSync.impl;

import com.prinono.updentalpro.dataSync.entity.EquipmentFault;
import com.prinono.updentalpro.dataSync.repository.EquipmentFaultRepository;
import com.prinono.updentalpro.dataSync.service.DataSyncService;
import com.prinono.updentalpro.pojo.entity.MillEquipmentFaultLog;
import com.prinono.updentalpro.repository.MillEquipmentFaultLogRepository;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class EquipmentFaultSyncImpl implements DataSyncService {

    private final static Logger log = LoggerFactory.getLogger(EquipmentFaultSyncImpl.class);

    @Autowired
    private EquipmentFaultRepository equipmentFaultRepository;

    @Autowired
    private MillEquipmentFaultLogRepository millEquipmentFaultLogRepository;

    @Override
    public Boolean dataSync() {
        try {
            log.info("开始同步up3d:equipmentFault至updentalPro:millEquipmentFaultLog");
            // 查询equipmentFault表,并同步至millEquipmentFaultLog表
            List<EquipmentFault> equipmentFaults = equipmentFaultRepository.list();
            // A null or empty source list skips the batch write and counts as success.
            if (CollectionUtils.isEmpty(equipmentFaults)) {
                return true;
            }
            List<MillEquipmentFaultLog> results = new ArrayList<>(equipmentFaults.size());
            for (EquipmentFault equipmentFault : equipmentFaults) {
                MillEquipmentFaultLog millEquipmentFaultLog = new MillEquipmentFaultLog();
                // Reusing the source id keeps each log entry tied to the fault it came from.
                millEquipmentFaultLog.setId(equipmentFault.getId());
                millEquipmentFaultLog.setEquipmentId(equipmentFault.getEquipmentId());
                millEquipmentFaultLog.setFaultCode(equipmentFault.getFaultCode());
                millEquipmentFaultLog.setFaultTime(equipmentFault.getFaultTime());
                millEquipmentFaultLog.setFaultMemo(equipmentFault.getFaultMemo());
                // isPush is copied as is, so a fault already marked as pushed keeps that state in
                // the new table.
                millEquipmentFaultLog.setIsPush(equipmentFault.getIsPush());
                results.add(millEquipmentFaultLog);
            }
            // Everything is written in one call after mapping, so a mapping failure leaves the
            // target untouched.
            millEquipmentFaultLogRepository.saveBatch(results);
        } catch (Exception e) {
            // Only e.getMessage() is logged; the stack trace reaches whatever handles the rethrown
            // exception.
            log.error("同步up3d:equipmentFault至updentalPro:millEquipmentFaultLog报错, exception:{}", e.getMessage());
            throw e;
        }
        return true;
    }
}
