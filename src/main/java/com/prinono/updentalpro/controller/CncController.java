/*
 * Declares no request methods of its own. It plugs the equipment, online-queue, knives and silo
 * handler beans into the inherited CncMessageDispatcher by overriding each protected setter with
 * @Autowired. Any request mappings it serves come from that base class.
 */
package com.prinono.updentalpro.controller;

import com.prinono.cnc.networkhandler.dispatcher.CncMessageDispatcher;
import com.prinono.cnc.networkhandler.handler.EquipmentHandler;
import com.prinono.cnc.networkhandler.handler.KnivesHandler;
import com.prinono.cnc.networkhandler.handler.OnlineQueueHandler;
import com.prinono.cnc.networkhandler.handler.SiloHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 前端控制器
 * </p>
 */
@RestController
public class CncController extends CncMessageDispatcher {

    /**
     * Spring calls each annotated setter during wiring with the bean of the parameter type and
     * forwards it to the dispatcher. Startup fails if no bean matches, or if several match and
     * none is primary.
     */
    @Override
    @Autowired
    protected void setEquipmentHandler(EquipmentHandler equipmentHandler) {
        super.setEquipmentHandler(equipmentHandler);
    }

    @Override
    @Autowired
    protected void setOnlineQueueHandler(OnlineQueueHandler onlineQueueHandler) {
        super.setOnlineQueueHandler(onlineQueueHandler);
    }

    @Override
    @Autowired
    protected void setKnivesHandler(KnivesHandler knivesHandler) {
        super.setKnivesHandler(knivesHandler);
    }


    @Override
    @Autowired
    protected void setSiloHandler(SiloHandler siloHandler) {
        super.setSiloHandler(siloHandler);
    }
}
