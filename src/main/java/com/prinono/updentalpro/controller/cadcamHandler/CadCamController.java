/*
 * Exposes GET endpoints under cloudServer/cloud/cadcam that pass straight through to CadCamService
 * and wrap each result with R.success. They cover equipment lists, colors, specification counts,
 * AI crown status and error pushes, and NC batch ids. The controller holds no state of its own, so
 * all behaviour and validation lie in the service. Parameters declared without required=false must
 * be present, or Spring rejects the request before the method runs.
 */
package com.prinono.updentalpro.controller.cadcamHandler;

import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.dto.UpCamStrategyMachines;
import com.prinono.updentalpro.pojo.response.CadCamEmbResp;
import com.prinono.updentalpro.pojo.response.SysStandardRes;
import com.prinono.updentalpro.pojo.response.design.EquipmentsForCadCamRes;
import com.prinono.updentalpro.service.CadCamService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("cloudServer/cloud/cadcam")
public class CadCamController  {
    private static final Logger log = LoggerFactory.getLogger(CadCamController.class);
    @Autowired
    private CadCamService cadCamService;

    @GetMapping("searchCamEquipment")
    public R<List<EquipmentsForCadCamRes>> searchCamEquipment(@RequestParam("groupId") Long groupId){
        return R.success(cadCamService.searchCamEquipment());
    }

    @GetMapping("searchCamEquipmentV2")
    public R<List<UpCamStrategyMachines>> searchCamEquipmentV2(@RequestParam("groupId") Long groupId){
        return R.success(cadCamService.searchCamEquipmentV2());
    }
    @GetMapping("getcolor")
    public R<List<SysStandardRes>> getcolor(){
        return R.success(cadCamService.getcolor());
    }
    @GetMapping("getSpecificationCountByGroupId")
    public R<CadCamEmbResp> getSpecificationCountByGroupId(@RequestParam("groupId") Long groupId) {
        return R.success(cadCamService.getSpecificationsByGroupId());
    }
    /**
     * orderId is optional and reaches the service as null when omitted. status is required, and a
     * missing status makes Spring reject the request with a client error.
     */
    @GetMapping("pushAiCrownStatus")
    public R<Integer> pushAiCrownStatus(@RequestParam(value = "orderId",required = false) Long orderId,
                                           @RequestParam("status")Integer status){
        return R.success(cadCamService.pushAiCrownStatus(orderId,status));
    }
    /**
     * Takes the same parameters as pushAiCrownStatus: an optional orderId and a required status,
     * both passed unchanged to the service.
     */
    @GetMapping("pushErrorMsg")
    public R<Integer> pushErrorMsg(@RequestParam(value = "orderId",required = false) Long orderId,
                                           @RequestParam("status")Integer status){
        return R.success(cadCamService.pushErrorMsg(orderId,status));
    }

    /**
     * Takes no parameters. The id comes entirely from the service.
     */
    @GetMapping("getNcBatchId")
    public R<Long> getNcBatchId(){
        return R.success(cadCamService.getNcBatchId());
    }



}
