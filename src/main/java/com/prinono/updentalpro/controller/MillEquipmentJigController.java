/*
 * Serves mill-equipment jig endpoints under /localNet/millEquipmentJig and forwards each request
 * to MillEquipmentJigService. They cover jig lists by equipment id or serial, saving a jig
 * configuration, matching a request against stored jigs and checking for jigs not yet
 * synchronised. Every endpoint except the unsynchronised-jig check passes the service result to
 * R.success, while that one returns the service's own R unchanged.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.dto.UpCamJig;
import com.prinono.updentalpro.pojo.entity.MillEquipmentJig;
import com.prinono.updentalpro.pojo.request.SaveMillEquipmentJigReq;
import com.prinono.updentalpro.pojo.request.SearchMillEquipmentJigReq;
import com.prinono.updentalpro.pojo.response.MatchMillEquipmentJigResp;
import com.prinono.updentalpro.pojo.response.MillEquipmentJigDto;
import com.prinono.updentalpro.pojo.response.SubModelAndSerialResp;
import com.prinono.updentalpro.service.MillEquipmentJigService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/localNet/millEquipmentJig")
public class MillEquipmentJigController {

    @Autowired
    private MillEquipmentJigService millEquipmentJigService;

    @GetMapping("getStrategyJig")
    public R<List<MillEquipmentJigDto>> getStrategyJig(@RequestParam Long millEquipmentId) {
        // getStrategyJig and getMillEquipmentJig take the same required millEquipmentId but return
        // different shapes: a MillEquipmentJigDto list here and an UpCamJig list below.
        return R.success(millEquipmentJigService.getStrategyJig(millEquipmentId));
    }

    @GetMapping("getMillEquipmentJig")
    public R<List<UpCamJig>> getMillEquipmentJig(@RequestParam Long millEquipmentId) {
        return R.success(millEquipmentJigService.getMillEquipmentJig(millEquipmentId));
    }

    @PostMapping("saveMillEquipmentJig")
    public R saveMillEquipmentJig(@RequestBody SaveMillEquipmentJigReq req) {
        millEquipmentJigService.saveMillEquipmentJig(req);
        return R.success();
    }

    /**
     * 用于匹配磨削设备与夹具数据
     */
    @PostMapping("matchMillEquipmentJig")
    public R<MatchMillEquipmentJigResp> matchMillEquipmentJig(@RequestBody SearchMillEquipmentJigReq req) {
        // Although the endpoint is named match, it calls the service overload of
        // checkMillEquipmentJig that takes the request, not the no-argument one used by the sync
        // check below.
        return R.success(millEquipmentJigService.checkMillEquipmentJig(req));
    }

    @GetMapping("getMillEquipmentJigBySerial")
    public R<List<MillEquipmentJig>> getMillEquipmentJigBySerial(@RequestParam String serial) {
        return R.success(millEquipmentJigService.getMillEquipmentJigBySerial(serial));
    }

    /**
     * 校验当前是否有夹具未同步
     */
    @GetMapping("checkMillEquipmentJig")
    public R<List<SubModelAndSerialResp>> checkMillEquipmentJig() {
        // The service builds the R itself, and it is returned without going through R.success, so
        // whatever status it carries reaches the caller as is.
        return millEquipmentJigService.checkMillEquipmentJig();
    }
}
