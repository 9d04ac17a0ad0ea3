/*
 * At application startup, reads the stored hotspot setting and switches the discovery service's
 * reply flag on or off. The service bean has already opened its socket in its init step and starts
 * with replies disabled, so this runner decides whether discovery requests get answered.
 */
package com.prinono.updentalpro.frame.serverfinder;

import com.prinono.updentalpro.pojo.entity.HotSpot;
import com.prinono.updentalpro.repository.HotSpotRepository;
import com.prinono.updentalpro.service.InstallConfigService;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

/**
 * 应用启动时，根据热点配置决定寻址服务是否允许连接
 */
@Component
public class ServerFinderRunner implements ApplicationRunner {

    @Autowired
    private ServerFinderService serverFinderService;

    @Autowired
    private InstallConfigService installConfigService;

    @Autowired
    private HotSpotRepository hotSpotRepository;

    @Override
    public void run(ApplicationArguments args) {
        // A missing hotspot record or a null connectable value both fall through to true, so
        // discovery replies are enabled by default.
        Boolean isConnectable = Optional.ofNullable(hotSpotRepository.getOne()).map(HotSpot::getIsConnectable).orElse(true);

        if (isConnectable) {
            serverFinderService.startConnect();
        } else {
            serverFinderService.stopConnect();
        }
    }
}
