/*
 * Spring configuration that builds six network-handler operation service beans. Each is created
 * with its no-argument constructor and given the PushHandler that Spring injects, through
 * setPushService. Every factory method needs a PushHandler bean in the context, or context startup
 * fails. The bean names come from the method names, such as actionService and monitorService.
 */
package com.prinono.chair.saas.uplink.cncServer.config;

import com.prinono.cnc.networkhandler.handler.PushHandler;
import com.prinono.cnc.networkhandler.operation.impl.ActionServiceImpl;
import com.prinono.cnc.networkhandler.operation.impl.InfoCommandServiceImpl;
import com.prinono.cnc.networkhandler.operation.impl.MonitorServiceImpl;
import com.prinono.cnc.networkhandler.operation.impl.OfflineInfoCommandServiceImpl;
import com.prinono.cnc.networkhandler.operation.impl.OnlineInfoCommandServiceImpl;
import com.prinono.cnc.networkhandler.operation.impl.SiloInfoCommandServiceImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CncCommandConfig {

    @Bean
    public ActionServiceImpl actionService(PushHandler pushHandler) {
        // The service is built by hand rather than component-scanned, so its push dependency is
        // set here before the instance is returned to Spring.
        ActionServiceImpl actionService = new ActionServiceImpl();
        actionService.setPushService(pushHandler);
        return actionService;
    }

    @Bean
    public OfflineInfoCommandServiceImpl offlineInfoCommandService(PushHandler pushHandler) {
        OfflineInfoCommandServiceImpl offlineInfoCommandService = new OfflineInfoCommandServiceImpl();
        offlineInfoCommandService.setPushService(pushHandler);
        return offlineInfoCommandService;
    }

    @Bean
    public SiloInfoCommandServiceImpl siloInfoCommandService(PushHandler pushHandler) {
        SiloInfoCommandServiceImpl siloInfoCommandService = new SiloInfoCommandServiceImpl();
        siloInfoCommandService.setPushService(pushHandler);
        return siloInfoCommandService;
    }

    @Bean
    public InfoCommandServiceImpl infoCommandService(PushHandler pushHandler) {
        InfoCommandServiceImpl infoCommandService = new InfoCommandServiceImpl();
        infoCommandService.setPushService(pushHandler);
        return infoCommandService;
    }

    @Bean
    public OnlineInfoCommandServiceImpl onlineInfoCommandService(PushHandler pushHandler) {
        OnlineInfoCommandServiceImpl onlineInfoCommandService = new OnlineInfoCommandServiceImpl();
        onlineInfoCommandService.setPushService(pushHandler);
        return onlineInfoCommandService;
    }

    /**
     * The same pattern as the other factories: each service gets its own instance, and the push
     * handler is the only dependency set.
     */
    @Bean
    public MonitorServiceImpl monitorService(PushHandler pushHandler) {
        MonitorServiceImpl monitorService = new MonitorServiceImpl();
        monitorService.setPushService(pushHandler);
        return monitorService;
    }
}
