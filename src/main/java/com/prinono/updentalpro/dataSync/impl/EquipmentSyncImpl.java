/*
 * Migrates equipment records from the old schema into MillEquipment entities and saves them in one
 * batch. It first loads all old equipment and returns true at once if there is none. Next it reads
 * one auto-skip flag from the auto-skip-unconfirm table, which applies to the whole migration.
 * Each equipment row is then copied field by field, the shared flag is added, and the row is
 * marked as existing. Any exception is logged by its message and rethrown, so true is returned
 * only after the batch save completes.
 */
package com.prinono.updentalpro.dataSync.impl;

import com.prinono.updentalpro.dataSync.entity.AutoSkipUnconfirm;
import com.prinono.updentalpro.dataSync.entity.Equipment;
import com.prinono.updentalpro.dataSync.repository.AutoSkipUnconfirmRepository;
import com.prinono.updentalpro.dataSync.repository.EquipmentRepository;
import com.prinono.updentalpro.dataSync.service.DataSyncService;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.repository.MillEquipmentRepository;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 同步oldEquipment表
 * @see Equipment
 *
 * 同步至
 * @see MillEquipment
 */
@Service
public class EquipmentSyncImpl implements DataSyncService {

    private static final Logger log = LoggerFactory.getLogger(EquipmentSyncImpl.class);

    @Autowired
    private EquipmentRepository equipmentRepository;

    @Autowired
    private AutoSkipUnconfirmRepository autoSkipUnconfirmRepository;

    @Autowired
    private MillEquipmentRepository millEquipmentRepository;



    @Override
    public Boolean dataSync() {
        try {
            log.info("开始同步up3d:equipment至updentalPro:millEquipment");

            // Loads all old equipment rows at once; the skip flag is only read when this list is
            // non-empty.
            List<Equipment> oldEquipmentList = equipmentRepository.list();
            if (CollectionUtils.isEmpty(oldEquipmentList)) {
                // 搜索不到oldEquipment数据返回
                return true;
            }

            // Only the first auto-skip-unconfirm row, in the order the repository returns them,
            // decides the flag. No rows, or a null keepMemory on that row, gives false because
            // Optional.map turns a null result into an empty Optional. The single value then goes
            // to every migrated machine.
            Boolean isSkip = autoSkipUnconfirmRepository.list().stream()
                    .findFirst()
                    .map(AutoSkipUnconfirm::getKeepMemory)
                    .orElse(false);



            // One target entity per source row, so the capacity matches the source size.
            List<MillEquipment> millEquipments = new ArrayList<>(oldEquipmentList.size());
            for (Equipment equipment : oldEquipmentList) {
                MillEquipment millEquipment = new MillEquipment();

                // The source id is kept so the migrated machine keeps its old primary key.
                millEquipment.setId(equipment.getId());

                millEquipment.setCompanyId(equipment.getCompanyId());

                millEquipment.setName(equipment.getName());

                millEquipment.setHardwareCode(equipment.getHardwareCode());

                millEquipment.setEquipmentType(equipment.getEquipmentType());

                millEquipment.setProcessTimeTotal(equipment.getProcessTimeTotal());

                millEquipment.setCncMark(equipment.getCncMark());

                millEquipment.setCncVersion(equipment.getCncVersion());

                millEquipment.setEquipmentStatus(equipment.getEquipmentStatus());

                millEquipment.setSysId(equipment.getSysId());

                millEquipment.setModel(equipment.getModel());

                millEquipment.setSubModel(equipment.getSubModel());

                millEquipment.setSpindleValue(equipment.getSpindleValue());

                millEquipment.setJigType(equipment.getJigType());

                millEquipment.setRunStatus(equipment.getRunStatus());

                millEquipment.setSaveDoor(equipment.getSaveDoor());

                millEquipment.setCleaner(equipment.getCleaner());

                millEquipment.setPressure(equipment.getPressure());

                millEquipment.setBinDoor(equipment.getBinDoor());

                // The value is narrowed to int and then widened to long, so runTimeTotal must be
                // non-null or the loop throws. For example, 3600 becomes 3600L.
                millEquipment.setRunTimeTotal((long) equipment.getRunTimeTotal().intValue());

                millEquipment.setIsRefueling(equipment.getIsRefueling());

                millEquipment.setAutoChange(equipment.getAutoChange());

                millEquipment.setCalibrationSilo(equipment.getCalibrationSilo());

                millEquipment.setMillingSilo(equipment.getMillingSilo());

                millEquipment.setMilling(equipment.getMilling());

                millEquipment.setDrillType(equipment.getDrillType());

                millEquipment.setDrillRadius(equipment.getDrillRadius());

                millEquipment.setGmtCreate(equipment.getGmtCreate());

                // updentalPro 独有字段
                millEquipment.setIsSkip(isSkip);
                // 标记该设备已存在
                millEquipment.setIsExisted(true);

                millEquipments.add(millEquipment);
            }

            // A single batch write after the loop, so nothing is saved if mapping any row throws.
            millEquipmentRepository.saveBatch(millEquipments);
        } catch (Exception e) {
            log.error("同步up3d:equipment至updentalPro:millEquipment报错, exception:{}", e.getMessage());
            // Rethrown after logging so the caller sees that the migration failed.
            throw e;
        }


        return true;
    }
}
