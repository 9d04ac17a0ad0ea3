/*
 * Callback contract that receives a request together with the scene type it belongs to.
 */
package com.prinono.chair.saas.uplink.cncServer.service;

import com.prinono.cnc.networkhandler.model.enums.SceneType;
import com.prinono.cnc.networkhandler.model.request.CncReq;

/**
 * 处理器
 *
 */
public interface CncCallbackHandle {

    void handle(SceneType scene, CncReq data);
}
