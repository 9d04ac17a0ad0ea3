/*
 * Forwards AI crown requests under /localNet/open to OfficalAiCrownService: creating an AI order
 * from a local order, identifying, modifying or deleting margin lines, and syncing then
 * downloading files. Each handler passes its argument straight through and wraps the result in
 * R.success; margin results come back as untyped JSON objects.
 */
package com.prinono.updentalpro.controller;

import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.request.DeleteMarginSingleToothReq;
import com.prinono.updentalpro.pojo.request.aicrown.MarginReq;
import com.prinono.updentalpro.service.OfficalAiCrownService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 官方的AiCrown对接api
 */
@RestController
@RequestMapping("/localNet/open")
public class OfficalAiCrownController {

    @Autowired
    private OfficalAiCrownService officalAiCrownService;

    @GetMapping("syncDataToWebsite")
    public R<Long> syncDataToWebsite(@RequestParam Long orderId){
        // The call made is tryCreateAiOrder, and its Long result is returned unchanged.
        return R.success(officalAiCrownService.tryCreateAiOrder(orderId));
    }

    @PostMapping("identifyMarginLine")
    public R<JSONObject> identifyMarginLine(@RequestBody MarginReq marginReq){
        return R.success(officalAiCrownService.identifyMarginLine(marginReq));
    }
    @PostMapping("modifyMarginLine")
    public R<JSONObject> modifyMarginLine(@RequestBody MarginReq marginReq){
        return R.success(officalAiCrownService.modifyMarginLine(marginReq));
    }
    @PostMapping("deleteMarginSingleTooth")
    public R deleteMarginSingleTooth(@RequestBody DeleteMarginSingleToothReq deleteMarginSingleToothReq){
        officalAiCrownService.deleteMarginSingleTooth(deleteMarginSingleToothReq);
        // Returns a bare success with no data, so failure is signalled only by an exception from
        // the service.
        return R.success();
    }
    @GetMapping("synOssThenDownLoad")
    public R<Boolean> synOssThenDownLoad(@RequestParam Long orderId){
        return R.success(officalAiCrownService.synOssThenDownLoad(orderId));
    }

    /**
     * Takes the same MarginReq body as the first identify endpoint but routes it to
     * identifyMarginLineV2.
     */
    @PostMapping("identifyMarginLineV2")
    public R<JSONObject> identifyMarginLineV2(@RequestBody MarginReq marginReq){
        return R.success(officalAiCrownService.identifyMarginLineV2(marginReq));
    }
}
