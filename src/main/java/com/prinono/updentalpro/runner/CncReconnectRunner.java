/*
 * Restores CNC connections after a restart. run registers a JVM shutdown hook that saves the
 * currently connected CNCs, then starts a background thread. After a delay, that thread compares
 * the saved list with the live one and calls tryReconnect while any saved CNC is still missing.
 * The saved list is cleared when the check ends, so it only ever describes the previous run.
 */
package com.prinono.updentalpro.runner;

import com.prinono.updentalpro.service.CncUdpOperateService;
import com.prinono.updentalpro.service.MillEquipmentService;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Component
public class CncReconnectRunner implements ApplicationRunner {

    private static final Logger log = LoggerFactory.getLogger(CncReconnectRunner.class);



    /**
     * Delays in milliseconds. With 5 tries the check lasts at most about 5 s + 5 × 3 s = 20 s,
     * plus the time the calls take.
     */
    private static final int WAIT_MILLINGS = 5000;
    private static final int RETRY_TIMES = 5;
    private static final int RETRY_DURATION_MILLINGS = 3000;

    @Autowired
    private MillEquipmentService millEquipmentService;
    @Autowired
    private CncUdpOperateService cncUdpOperateService;

    @Override
    public void run(ApplicationArguments args) throws Exception {
        registerShutdownHook();
        reconnectCncCheck();
    }

    private void reconnectCncCheck() {
        new Thread(()->{
            log.info("Reconnect cnc check start, wait {} sec...", WAIT_MILLINGS / 1000);
            sleep(WAIT_MILLINGS);

            // Read once before the loop, so every try compares against this same snapshot.
            List<String> lastList = millEquipmentService.getLastConnectedCnc();
            for (int i = 0; i < RETRY_TIMES; i++) {
                log.info("Reconnect cnc try: {}", i + 1);

                if (lastList.isEmpty()) {
                    log.info("Last connected cnc list is empty, skip check");
                    break;
                }

                List<String> currentList = millEquipmentService.getCurrentConnectedCnc();

                // These are the CNCs from the last run that are not connected now; for last [A, B,
                // C] and current [A] this gives [B, C].
                List<String> sublist = lastList.stream().filter(s -> !currentList.contains(s)).collect(Collectors.toList());
                log.info("Last connected cnc list is {}", lastList);
                log.info("Curr connected cnc list is {}", currentList);
                log.info("Sublist is {}", sublist);

                if (sublist.isEmpty()) {
                    log.info("All cnc have been connected, skip check");
                    break;
                }

                // tryReconnect takes no list, so the missing entries only decide whether to keep
                // trying.
                cncUdpOperateService.tryReconnect();
                sleep(RETRY_DURATION_MILLINGS);
            }

            // Reached after a break or after the fifth try, so the saved list is cleared even if
            // some CNCs never came back.
            millEquipmentService.clearLastConnectedCnc();

            log.info("Reconnect cnc check end");
        }).start();
    }

    private void sleep(int mills) {
        try {
            Thread.sleep(mills);
        } catch (InterruptedException e) {
            // An interrupted sleep ends the thread here, before clearLastConnectedCnc runs.
            throw new RuntimeException(e);
        }
    }

    private void registerShutdownHook() {
        log.info("Shutdown hook registered");

        Runtime.getRuntime().addShutdownHook(new Thread(()->{
            log.info("Jvm shutdown...");

            millEquipmentService.saveConnectedCnc();
        }));
    }
}
