/*
 * Serves one read-only endpoint that hands an order id to OrthodonticsService. It returns the
 * resulting list of invisible orthodontic animation entries inside an R success response.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.response.InvisibleOrthodonticAnimationResp;
import com.prinono.updentalpro.service.OrthodonticsService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("localNet/orthodontics")
public class OrthodonticsController {

    /**
     * Injected by Spring and shared across all requests; the controller holds no other state.
     */
    @Autowired
    private OrthodonticsService orthodonticsService;
    /**
     * 获取隐形患者模型列表
     *
     * @param orderId 订单id
     */
    @GetMapping("/getInvisibleOrthodonticAnimation")
    public R<List<InvisibleOrthodonticAnimationResp>> getInvisibleOrthodonticAnimation(@RequestParam Long orderId) {
        return R.success(orthodonticsService.getInvisibleOrthodonticAnimation(orderId));
    }
}
