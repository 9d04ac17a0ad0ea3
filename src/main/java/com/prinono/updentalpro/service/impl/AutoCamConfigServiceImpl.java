/*
 * Keeps the auto-CAM configuration in the Mongo-backed store that ServiceImpl wraps. initData
 * seeds a default record when none exists, getAutoCamConfig reads the first record, and
 * saveAutoCamConfig either inserts or updates depending on whether a record is already there.
 */
package com.prinono.updentalpro.service.impl;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.enums.AutoCamConfigEnum;
import com.prinono.updentalpro.pojo.entity.AutoCamConfig;
import com.prinono.updentalpro.service.AutoCamConfigService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

@Service
public class AutoCamConfigServiceImpl extends ServiceImpl<AutoCamConfig> implements AutoCamConfigService {
    @Override
    public void initData() {

        // Returns early when any record exists, so initData can be called at every start-up and
        // seeds the default only once.
        if(!ObjectUtils.isEmpty(getAutoCamConfig())){
            return;
        }
        AutoCamConfig config = new AutoCamConfig();
        List<Integer> status = new ArrayList<>();
        // The default flags three misfit statuses (height, colour, create) and sets auto milling
        // to the confirm mode.
        status.add(AutoCamConfigEnum.MISFIT_HEIGHT.getStatus());
        status.add(AutoCamConfigEnum.MISFIT_COLOR.getStatus());
        status.add(AutoCamConfigEnum.MISFIT_CREATE.getStatus());
        config.setMisfits(status);
        config.setAutoMilling(AutoCamConfigEnum.AUTO_MILLING_CONFIRM.getStatus());
        this.save(config);
    }

    @Override
    public AutoCamConfig getAutoCamConfig() {
        // one() with no condition returns the first stored record, or null when there is none;
        // callers test the result with isEmpty.
        return lambdaQuery().one();
    }

    @Override
    public void saveAutoCamConfig(AutoCamConfig config) {
        if (ObjectUtils.isEmpty(this.getAutoCamConfig())){
            this.save(config);
        }else {
            // Only misfits and autoMilling are written on this branch, and the update has no
            // condition, so it is not tied to the id of the incoming config.
            lambdaUpdate()
                    .set(AutoCamConfig::getMisfits,config.getMisfits())
                    .set(AutoCamConfig::getAutoMilling,config.getAutoMilling())
                    .update();
        }
    }
}
