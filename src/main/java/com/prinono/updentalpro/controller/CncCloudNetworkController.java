/*
 * Adds no request methods of its own; its only code injects the LAN handler bean into the
 * inherited CncLocalAreaNetworkDispatcher.
 */
package com.prinono.updentalpro.controller;

import com.prinono.cnc.networkhandler.dispatcher.CncLocalAreaNetworkDispatcher;
import com.prinono.cnc.networkhandler.handler.LocalAreaNetworkHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestController;

/**
 * cnc控制类
 *
 */
@RestController
public class CncCloudNetworkController extends CncLocalAreaNetworkDispatcher {

    @Override
    @Autowired
    protected void setLocalAreaNetworkHandler(LocalAreaNetworkHandler localAreaNetworkHandler) {
        super.setLocalAreaNetworkHandler(localAreaNetworkHandler);
    }
}
