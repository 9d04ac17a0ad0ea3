/*
 * Exposes one endpoint under localNet/softWareTempFile that looks up design software information
 * for an order through SoftWareTempFileService and wraps it in R.success.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.frame.log.Log;
import com.prinono.updentalpro.pojo.response.DesignSoftWareResp;
import com.prinono.updentalpro.service.SoftWareTempFileService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("localNet/softWareTempFile")
public class SoftWareTempFileController {

    @Autowired
    private SoftWareTempFileService softWareTempFileService;

    @GetMapping("getDesignSoftWare")
    @Log
    public R<DesignSoftWareResp> getDesignSoftWare(@RequestParam Long orderId){
        return R.success(softWareTempFileService.getDesignSoftWare(orderId));
    }

}
