/*
 * Copies all old tooth records into the new tooth store and links each one to a model id.
 * toothSync loads the old teeth and a tooth-id-to-model-id map from ModelRepository. It returns
 * true at once when there are no teeth. Otherwise it maps every tooth field by field and passes
 * the full list to saveBatch in one call. Nothing checks for rows already in the target, so each
 * run submits the full set again.
 */
package com.prinono.updentalpro.dataSync.impl;

import com.prinono.updentalpro.dataSync.entity.Tooth;
import com.prinono.updentalpro.dataSync.repository.ModelRepository;
import com.prinono.updentalpro.dataSync.repository.ToothRepository;
import com.prinono.updentalpro.dataSync.service.ToothSyncService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * @ClassName ToothSyncServiceImpl
 * @Description 牙齿Service
 **/
@Service
public class ToothSyncServiceImpl implements ToothSyncService {


    private static final Logger log = LoggerFactory.getLogger(ToothSyncServiceImpl.class);

    @Autowired
    private ToothRepository oldToothRepository;

    @Autowired
    private com.prinono.updentalpro.repository.ToothRepository toothRepository;

    @Autowired
    private ModelRepository modelRepository;


    /**
     * 同步
     */
    @Override
    public Boolean toothSync() {
        List<Tooth> allOldTooths = oldToothRepository.getAll();
        // The map is queried before the empty check, so it is built even when there are no teeth.
        Map<Long, Long> modelMap = modelRepository.getModelMap();
        if (CollectionUtils.isEmpty(allOldTooths)) {
            log.info("[Patient]表同步完成");
            return true;
        } else {
            ArrayList<com.prinono.updentalpro.pojo.entity.Tooth> newTeeth = new ArrayList<>();
            for (Tooth oldTooth : allOldTooths) {
                com.prinono.updentalpro.pojo.entity.Tooth newTooth = new com.prinono.updentalpro.pojo.entity.Tooth();
                newTooth.setId(oldTooth.getId());
                newTooth.setPublicToothId(oldTooth.getPublicToothId());
                newTooth.setOrderId(oldTooth.getTradeId());
                // The lookup key is the tooth's own id, matching the toothId keys built by
                // getModelMap; a tooth with no model gets a null model id.
                newTooth.setModelId(modelMap.get(oldTooth.getId()));
                newTooth.setBrandId(oldTooth.getFinishMaterialId());
                newTooth.setMaterialId(oldTooth.getSysMaterialId());
                newTooth.setColorId(oldTooth.getColorId());
                // The old tooth position field becomes the new number field.
                newTooth.setNumber(oldTooth.getTooth());
                newTooth.setRepairType(oldTooth.getRepairType());
                newTooth.setStatus(oldTooth.getToothStatus());
                // isExist is true only when isDeleted equals 1, e.g. 0 gives false.
                newTooth.setIsExist(1 == oldTooth.getIsDeleted());
                newTeeth.add(newTooth);
            }
            toothRepository.saveBatch(newTeeth);
            log.info("[Patient]表同步完成");
            return true;
        }

    }

}
