/*
 * Answers whether a given order is currently in the AI crown step by delegating to the status
 * service and wrapping its response in R.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.response.IsBeingAiCrownResp;
import com.prinono.updentalpro.service.AiCrownStatusService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/localNet/aiCrownStatus")
public class AiCrownStatusController {
    @Autowired
    private AiCrownStatusService aiCrownStatusService;

    /**
     * 判断当前订单是否在 AI 成冠中
     *
     * @param orderId
     * @return
     */
    @GetMapping("/isBeingAiCrown")
    public R<IsBeingAiCrownResp> isBeingAiCrown(@RequestParam("orderId") Long orderId) {
        // Nothing else is done with the service result here. orderId is a required query
        // parameter, so a request that lacks it never reaches the service.
        return R.success(aiCrownStatusService.isBeingAiCrown(orderId));
    }


}
