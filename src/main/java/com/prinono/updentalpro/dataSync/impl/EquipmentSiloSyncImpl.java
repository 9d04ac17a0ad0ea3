/*
 * Copies every row returned by the old equipment silo repository into a new EquipmentSilo entity
 * and writes them all to the new repository in one batch. The id, equipment id and silo code are
 * copied as they are, and the numeric CNC silo status becomes a boolean. An empty source leaves
 * the target untouched and returns true. Any exception is logged and rethrown, so true means the
 * batch save finished.
 */
package com.prinono.updentalpro.dataSync.impl;

import com.prinono.updentalpro.dataSync.repository.OldEquipmentSiloRepository;
import com.prinono.updentalpro.dataSync.service.DataSyncService;
import com.prinono.updentalpro.pojo.entity.EquipmentSilo;
import com.prinono.updentalpro.repository.EquipmentSiloRepository;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class EquipmentSiloSyncImpl implements DataSyncService {

    private static final Logger log = LoggerFactory.getLogger(EquipmentSiloSyncImpl.class);


    @Autowired
    private OldEquipmentSiloRepository oldEquipmentSiloRepository;

    @Autowired
    private EquipmentSiloRepository equipmentSiloRepository;

    @Override
    public Boolean dataSync() {
        try {
            log.info("开始同步up3d:equipmentSilo至updentalPro:equipmentSilo");

            // Reads the whole old table in one call, with no paging or filtering.
            List<com.prinono.updentalpro.dataSync.entity.EquipmentSilo> equipmentSilos = oldEquipmentSiloRepository.list();

            // Null or empty both count as nothing to sync.
            if (CollectionUtils.isEmpty(equipmentSilos)) {
                // 搜索不到oldEquipmentSilo数据返回
                return true;
            }

            // Sized to the source count because each old row yields exactly one new entity.
            List<EquipmentSilo> results = new ArrayList<>(equipmentSilos.size());
            for (com.prinono.updentalpro.dataSync.entity.EquipmentSilo equipmentSilo : equipmentSilos) {
                EquipmentSilo newEquipmentSilo = new EquipmentSilo();

                // The entity is added before its fields are set, but the list holds a reference,
                // so the setters below still fill the stored object.
                results.add(newEquipmentSilo);
                newEquipmentSilo.setId(equipmentSilo.getId());
                newEquipmentSilo.setEquipmentId(equipmentSilo.getEquipmentId());
                newEquipmentSilo.setSiloCode(equipmentSilo.getSiloCode());
                // Only a status of exactly 1 becomes true; 0, 2 or null give false. The null check
                // runs first so that the comparison with 1 never unboxes a null.
                newEquipmentSilo.setCncSiloStatus(null != equipmentSilo.getCncSiloStatus() && equipmentSilo.getCncSiloStatus() == 1);
            }
            // Written only after every row has been mapped; the copied ids keep the old primary
            // keys in the new table.
            equipmentSiloRepository.saveBatch(results);

        } catch (Exception e) {
            log.error("同步up3d:equipmentSilo至updentalPro:equipmentSilo报错, exception:{}", e.getMessage());
            // Rethrown so the caller sees the failure and never gets true from a failed run.
            throw e;
        }


        return true;
    }
}
