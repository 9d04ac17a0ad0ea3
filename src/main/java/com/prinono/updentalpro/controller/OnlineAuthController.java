/*
 * Answers licence and permission queries under /onlineAuth and applies AI crown usage changes.
 * Read-only checks such as auth info lists, single auth types, AI crown and hotspot status go to
 * OnlineAuthService, while deducting AI crown uses, applying for AI crown and exchanging a key for
 * a function go to ProductAuthService. Every handler wraps the service result in R.success.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.dto.TimePeriodDto;
import com.prinono.updentalpro.pojo.request.KeyAuthReq;
import com.prinono.updentalpro.pojo.request.aicrown.ApplyAiCrownReq;
import com.prinono.updentalpro.pojo.response.AiCrownAuthResp;
import com.prinono.updentalpro.pojo.response.AuthInfoResp;
import com.prinono.updentalpro.pojo.response.HasAuthResp;
import com.prinono.updentalpro.pojo.response.remote.ProductPermissionPointsResp;
import com.prinono.updentalpro.service.OnlineAuthService;
import com.prinono.updentalpro.service.ProductAuthService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 在线权限控制器
 */
@RestController
@RequestMapping("/onlineAuth")
public class OnlineAuthController {
    @Autowired
    private OnlineAuthService onlineAuthService;
    @Autowired
    private ProductAuthService productAuthService;


    /**
     * Because the product id is fixed in code, this endpoint always reports the auth periods of
     * that one product, as a map keyed by strings the service chooses.
     */
    @GetMapping("/updentalProAuthInfo")
    public R<Map<String, TimePeriodDto>> getOnlineAuthInfo(){
        // 191 为本产品的ID
        return R.success(onlineAuthService.getProductOnlineAuthInfo(191L));
    }

    @GetMapping("/getAuthInfoList")
    public R<List<AuthInfoResp>> getAuthInfoList(){
        return R.success(onlineAuthService.getAuthInfoList());
    }
    /**
     * Returns ProductPermissionPointsResp entries rather than AuthInfoResp; both lists come from
     * OnlineAuthService.
     */
    @GetMapping("/getAuthInfoListV2")
    public R<List<ProductPermissionPointsResp>> getAuthInfoListV2(){
        return R.success(onlineAuthService.getAuthInfoListV2());
    }
    @GetMapping("/hasAuth")
    public R<HasAuthResp> hasAuth(@RequestParam("authType") Integer authType){
        return R.success(onlineAuthService.hasAuth(authType));
    }
    @GetMapping("/hasAiCrownAuth")
    public R<AiCrownAuthResp> hasAiCrownAuth(){
        return R.success(onlineAuthService.hasAiCrownAuth());
    }

    @GetMapping("/deductAiCrownNumber")
    public R<Integer> deductAiCrownNumber(@RequestParam("deductionQuantity") Integer deductionQuantity){
        return R.success(productAuthService.deductAiCrownNumber(deductionQuantity));
    }

    @GetMapping("/aiCrownIsApply")
    public R<Boolean> aiCrownIsApply(){
        return R.success(productAuthService.aiCrownIsApply());
    }
    @PostMapping("/applyAiCrown")
    public R<Boolean> applyAiCrown(@RequestBody ApplyAiCrownReq applyAiCrownReq) {
        return R.success(productAuthService.applyAiCrown(applyAiCrownReq));
    }
    @PostMapping("/exchangeFunction")
    public R<Boolean> exchangeFunction(@RequestBody KeyAuthReq req) {
        return R.success(productAuthService.exchangeFunction(req));
    }

    @GetMapping("/checkHotspotAuth")
    public R<Boolean> checkHotspotAuth() {
        return R.success(onlineAuthService.checkHotspotAuth());
    }
}
