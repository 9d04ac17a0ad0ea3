/*
 * Copies every trade-equipment style unit into the mill equipment-tooth store. dataSync lists all
 * source rows and returns true when there are none. Otherwise it builds one MillEquipmentTooth per
 * row, keeping id, equipment id and creation time and taking the tooth id from the trade style
 * unit id, then saves all of them in one batch. Any exception from the read, mapping or save is
 * caught, logged with its message only, and returned as false.
 */
package com.prinono.updentalpro.dataSync.impl;

import com.prinono.updentalpro.dataSync.entity.TradeEquipmentStyleUnit;
import com.prinono.updentalpro.dataSync.repository.TradeEquipmentStyleUnitRepository;
import com.prinono.updentalpro.dataSync.service.DataSyncService;
import com.prinono.updentalpro.pojo.entity.MillEquipmentTooth;
import com.prinono.updentalpro.repository.MillEquipmentToothRepository;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class TradeEquipmentStyleUnitSyncImpl implements DataSyncService {


    private static final Logger log = LoggerFactory.getLogger(TradeEquipmentStyleUnitSyncImpl.class);


    @Autowired
    private TradeEquipmentStyleUnitRepository tradeEquipmentStyleUnitRepository;

    @Autowired
    private MillEquipmentToothRepository millEquipmentToothRepository;

    @Override
    public Boolean dataSync() {
        try {
            log.info("开始同步up3d:tradeEquipmentStyleUnit至updentalPro:millEquipmentTooth");
            List<TradeEquipmentStyleUnit> styleUnits = tradeEquipmentStyleUnitRepository.list();
            if (CollectionUtils.isEmpty(styleUnits)) {
                return true;
            }
            // Presized to the source count because exactly one target row is made per source row.
            List<MillEquipmentTooth> equipmentTooths = new ArrayList<>(styleUnits.size());
            for (TradeEquipmentStyleUnit styleUnit : styleUnits) {
                MillEquipmentTooth millEquipmentTooth = new MillEquipmentTooth();
                millEquipmentTooth.setId(styleUnit.getId());
                millEquipmentTooth.setEquipmentId(styleUnit.getEquipmentId());
                millEquipmentTooth.setToothId(styleUnit.getTradeStyleUnitId());
                millEquipmentTooth.setGmtCreate(styleUnit.getGmtCreate());
                equipmentTooths.add(millEquipmentTooth);
            }
            // A failure here also lands in the catch below and yields false.
            millEquipmentToothRepository.saveBatch(equipmentTooths);
            return true;
        } catch (Exception e) {
            log.error("同步up3d:tradeEquipmentStyleUnit至updentalPro:millEquipmentTooth报错, exception:{}", e.getMessage());
            return false;
        }
    }

}
