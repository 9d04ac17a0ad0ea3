/*
 * Serves AI crown generation parameters through two GET endpoints, one taking no input and one
 * keyed by order id. Each passes the service result straight into the R success envelope, with no
 * extra checks or transformation in between.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.response.SysAICrownGenerateParameterResp;
import com.prinono.updentalpro.service.AICrownGenerateParameterService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/localNet/aiCrownGenerateParameter")
public class AICrownGenerateParameterController {
    @Autowired
    private AICrownGenerateParameterService aICrownGenerateParameterService;

    @GetMapping("/getSys")
    public R<SysAICrownGenerateParameterResp> getSys() {
        return R.success(aICrownGenerateParameterService.getSys());
    }

    @GetMapping("/getByOrderId")
    public R<SysAICrownGenerateParameterResp> getByOrderId(@RequestParam("orderId") Long orderId) {
        // The orderId query parameter is required, so Spring rejects a request without it before
        // the service is ever called.
        return R.success(aICrownGenerateParameterService.getByOrderId(orderId));
    }
}
