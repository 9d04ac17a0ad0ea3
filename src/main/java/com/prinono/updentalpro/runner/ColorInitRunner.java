/*
 * Calls ColorService.initColorJson once the application is ready. Spring Boot publishes
 * ApplicationReadyEvent after all ApplicationRunner beans have run, so this comes after the other
 * startup runners.
 */
package com.prinono.updentalpro.runner;

import com.prinono.updentalpro.service.ColorService;

import javax.annotation.Resource;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
public class ColorInitRunner {
    @Resource
    private ColorService colorService;

    @EventListener(ApplicationReadyEvent.class)
    public void initColor(){
        colorService.initColorJson();
    }
}
