/*
 * Serves device-authorisation and order-lookup endpoints under the same /localNet/intraoral base
 * path as IntraoralController and splits the work between two injected services. Authorisation
 * info, default descriptions, customers, treaty status and the contract machine come from
 * IntraoralHardWareService. applyForPermission and save go through HttpRemoteUrlService instead.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.dto.http.ContractIntraoralDto;
import com.prinono.updentalpro.pojo.response.CustomerResp;
import com.prinono.updentalpro.pojo.response.DeviceAuthInfoResp;
import com.prinono.updentalpro.pojo.response.TreatyResp;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.IntraoralHardWareService;

import java.util.Set;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/localNet/intraoral")
public class IntraoralHardWareController {
    @Autowired
    private IntraoralHardWareService intraoralHardWareService;
    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;

    @GetMapping("getAuthInfo")
    public R<DeviceAuthInfoResp> getAuthInfo(@RequestParam String hardWardCode) {
        return R.success(intraoralHardWareService.getAuthInfo(hardWardCode));
    }

    @GetMapping("applyForPermission")
    public R<Void> applyForPermission(@RequestParam("hardWardCode") String hardWardCode, @RequestParam("type") Integer type){
        // Both hardWardCode and type are required query parameters, and the remote service's
        // return value is passed straight to R.success.
        return R.success(httpRemoteUrlService.applyForPermission(hardWardCode, type));
    }

    @GetMapping("save")
    public R<Long> save(@RequestParam String hardWardCode) {
        // Unlike saveIntraoral in IntraoralController, which takes a cpuId, this saves by
        // hardWardCode through HttpRemoteUrlService and returns the Long that call yields.
        return R.success(httpRemoteUrlService.saveIntraoral(hardWardCode));
    }

    @GetMapping("getDefaultDesc")
    public R<String> getDefaultDesc(@RequestParam Long orderId) {
        return R.success(intraoralHardWareService.getDefaultDesc(orderId));
    }

    @GetMapping("getCustomersByOrderId")
    public R<Set<CustomerResp>> getCustomersByOrderId(@RequestParam Long orderId) {
        // Results come back as a Set, so CustomerResp entries that are equal by their equals
        // method appear only once.
        return R.success(intraoralHardWareService.getCustomersByOrderId(orderId));
    }

    @GetMapping("isTreaty")
    public R<TreatyResp> isTreaty(@RequestParam("orderId") Long orderId) {
        return R.success(intraoralHardWareService.isTreaty(orderId));
    }

    @GetMapping("getHardWareCodeByTradeId")
    public R<ContractIntraoralDto> getHardWareCodeByTradeId(@RequestParam Long tradeId) {
        // The path speaks of a hardware code, but the lookup is the service's getContractMachine,
        // keyed by tradeId.
        return R.success(intraoralHardWareService.getContractMachine(tradeId));
    }
}
