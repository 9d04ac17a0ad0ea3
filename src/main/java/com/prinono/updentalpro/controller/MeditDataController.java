/*
 * Accepts scan-file uploads and temporary-order requests under /localNet/medit as JSON bodies,
 * hands each to MeditDataService and passes its Boolean result to R.success.
 */
package com.prinono.updentalpro.controller;

import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.dto.MeditOrderDto;
import com.prinono.updentalpro.pojo.request.MeditScanFileUploadReq;
import com.prinono.updentalpro.service.MeditDataService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/localNet/medit")
public class MeditDataController {
    private static final Logger log = LogManager.getLogger(MeditDataController.class);
    @Autowired
    private MeditDataService meditDataService;

    @PostMapping("uploadMeditScanFile")
    public R<Boolean> uploadMeditScanFile(@RequestBody MeditScanFileUploadReq meditScanFileUploadReq){
        return R.success(meditDataService.uploadMeditScanFile(meditScanFileUploadReq));
    }

    @PostMapping("createMeditTemporaryOrder")
    public R<Boolean> createMeditTemporaryOrder(@RequestBody MeditOrderDto meditOrderDto) {
        // The whole incoming order is serialised with fastjson and logged at info level before the
        // service runs, so the request body appears in the log even when order creation then
        // fails.
        log.info("medit服务发送创建订单：{}", JSONObject.toJSON(meditOrderDto));
        return R.success(meditDataService.createMeditTemporaryOrder(meditOrderDto));
    }

}
