/*
 * Exposes two GET endpoints under localNet/workFlow. Each requires an orderId query parameter,
 * delegates to WorkFlowService and wraps the result with R.success.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.entity.WorkFlow;
import com.prinono.updentalpro.service.WorkFlowService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("localNet/workFlow")
public class WorkFlowController {

    @Autowired
    private WorkFlowService workFlowService;

    @GetMapping("getLastDesignSoftWare")
    public R<Integer> getLastDesignSoftWare(@RequestParam Long orderId) {
        return R.success(workFlowService.getLastDesignSoftWare(orderId));
    }

    /**
     * The URL path is getWorkFlowList, while the Java method and the service call carry the V2
     * name.
     */
    @GetMapping("getWorkFlowList")
    public R<List<WorkFlow>> getWorkFlowListV2(@RequestParam Long orderId) {
        return R.success(workFlowService.getWorkFlowListV2(orderId));
    }

}
