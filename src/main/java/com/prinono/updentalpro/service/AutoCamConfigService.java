/*
 * Declares storage of the automatic CAM configuration. It extends the mongo-plus IService for
 * generic CRUD on AutoCamConfig, and adds initData, a single-config getter and a save.
 */
package com.prinono.updentalpro.service;

import com.anwen.mongo.service.IService;
import com.prinono.updentalpro.pojo.entity.AutoCamConfig;

public interface AutoCamConfigService extends IService<AutoCamConfig> {

    void initData();

    AutoCamConfig getAutoCamConfig();

    void saveAutoCamConfig(AutoCamConfig autoCamConfig);
}
