/*
 * Copies each equipment knife record into a mill equipment knife record. It reads every source
 * knife, copies its id, equipment, knife number, spare flag, used time and service life, and saves
 * the results in one batch. Both repositories come from the updentalPro repository package, while
 * the source entity type comes from dataSync. An empty source returns true, and failures are
 * logged and rethrown.
 */
package com.prinono.updentalpro.dataSync.impl;

import com.prinono.updentalpro.dataSync.entity.EquipmentKnife;
import com.prinono.updentalpro.dataSync.service.DataSyncService;
import com.prinono.updentalpro.pojo.entity.MillEquipmentKnife;
import com.prinono.updentalpro.repository.EquipmentKnifeRepository;
import com.prinono.updentalpro.repository.MillEquipmentKnifeRepository;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class EquipmentKnifeSyncImpl implements DataSyncService {

    private final static Logger log = LoggerFactory.getLogger(EquipmentKnifeSyncImpl.class);

    @Autowired
    private MillEquipmentKnifeRepository millEquipmentKnifeRepository;

    /**
     * The source repository, whose list() yields the dataSync EquipmentKnife entities read in the
     * loop.
     */
    @Autowired
    private EquipmentKnifeRepository oldequipmentKnifeRepository;

    @Override
    public Boolean dataSync() {
        try {
            log.info("开始同步up3d:equipmentKnife至updentalPro:equipmentKnife");
            // 查询equipmentKnife表,并同步至millEquipmentKnife表
            List<EquipmentKnife> knives = oldequipmentKnifeRepository.list();
            // With no knives, the method returns true without calling saveBatch.
            if (CollectionUtils.isEmpty(knives)) {
                return true;
            }
            List<MillEquipmentKnife> results = new ArrayList<>(knives.size());
            for (EquipmentKnife knife : knives) {
                MillEquipmentKnife millEquipmentKnife = new MillEquipmentKnife();
                millEquipmentKnife.setId(knife.getId());
                millEquipmentKnife.setEquipmentId(knife.getEquipmentId());
                millEquipmentKnife.setKnifeNum(knife.getKnifeNum());
                millEquipmentKnife.setSpare(knife.getSpare());
                // usedTime and serviceLife are copied unchanged, so wear values carry over exactly
                // as recorded.
                millEquipmentKnife.setUsedTime(knife.getUsedTime());
                millEquipmentKnife.setServiceLife(knife.getServiceLife());
                results.add(millEquipmentKnife);
            }
            // A single batch save after all knives are mapped.
            millEquipmentKnifeRepository.saveBatch(results);
        } catch (Exception e) {
            // The message is logged and the exception is rethrown, so a failed sync never returns
            // true.
            log.info("同步up3d:equipmentKnife至updentalPro:equipmentKnife报错, exception:{}", e.getMessage());
            throw e;
        }
        return true;
    }
}
