/*
 * HTTP front for UDP operations on CNC machines under /cncUdpOperate: scanning for machines,
 * connecting one, and disconnecting one by equipment id. Each handler makes a single call to
 * CncUdpOperateService and holds no state.
 */
package com.prinono.updentalpro.controller;

import com.prinono.cnc.networkhandler.model.response.SwitchModeResp;
import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.dto.CncUdpScanDto;
import com.prinono.updentalpro.pojo.request.ConnectCncReq;
import com.prinono.updentalpro.service.CncUdpOperateService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>cnc设备udp操作控制类</p>
 *
 */
@RestController
@RequestMapping("/cncUdpOperate")
public class CncUdpOperateController {
    @Autowired
    private CncUdpOperateService cncUdpOperateService;


    /**
     * 扫描cnc
     * @param delay
     * @return
     */
    @GetMapping("/scanCnc")
    R<List<CncUdpScanDto>> scanCnc(int delay) {
        // delay has no annotation, so it binds from a query parameter of the same name. As a
        // primitive int it must be supplied, because an absent value cannot become null. How the
        // delay is used is left to the service.
        return R.success(cncUdpOperateService.scanCnc(delay));
    }


    /**
     * 连接cnc
     * @param req
     * @return
     */
    @PostMapping("/connectCnc")
    R<SwitchModeResp> connectCnc(@RequestBody ConnectCncReq req) {
        // The SwitchModeResp from the network handler library is returned as is.
        return R.success(cncUdpOperateService.connectCnc(req));
    }


    /**
     * 断开cnc
     * @param equipmentId
     * @return
     */
    @GetMapping("/disConnectCnc")
    R disConnectCnc(@RequestParam Long equipmentId) {
        // equipmentId is required, and success is returned only after the disconnect call returns.
        cncUdpOperateService.disConnectCnc(equipmentId);
        return R.success();
    }
}
