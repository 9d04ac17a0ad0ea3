/*
 * Hands startup work to AutoCamConfigService.initData, which Spring Boot runs once after the
 * context starts. Any exception thrown there propagates out of run and fails startup.
 */
package com.prinono.updentalpro.runner;

import com.prinono.updentalpro.service.AutoCamConfigService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Component
public class AutoCamRunner implements ApplicationRunner {
    @Autowired
    private AutoCamConfigService autoCamConfigService;

    @Override
    public void run(ApplicationArguments args) throws Exception {
        autoCamConfigService.initData();
    }
}
