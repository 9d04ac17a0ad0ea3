/*
 * Wires only the equipment handler into the inherited CncMessageMobileDispatcher; any request
 * mappings it serves come from that base class.
 */
package com.prinono.updentalpro.controller;

import com.prinono.cnc.networkhandler.dispatcher.CncMessageMobileDispatcher;
import com.prinono.cnc.networkhandler.handler.EquipmentHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestController;

/**
 * cnc控制类
 *
 */
@RestController
public class CncMobileCloudController extends CncMessageMobileDispatcher {

    @Override
    @Autowired
    protected void setEquipmentHandler(EquipmentHandler equipmentHandler) {
        // Placing @Autowired on the override makes Spring inject the EquipmentHandler bean, which
        // goes straight to the superclass.
        super.setEquipmentHandler(equipmentHandler);
    }
}
