/*
 * Serves the application-launch endpoints under localNet/startApp, wrapping each service result in
 * R.success. Each handler only routes its input. Order checks, template and output lookups, and
 * denture and scanner start-up go to StartAppService. UpCam JSON and output go to
 * CamCenterService, template upload to CallBackService, and AI crown generation and status to
 * OfficalAiCrownService. Result files are saved through AppService, which picks a handler from the
 * software type carried in the callback. Two callback endpoints take the raw request body as a
 * String, leaving parsing to the service.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.frame.log.Log;
import com.prinono.updentalpro.pojo.dto.AppDataDto;
import com.prinono.updentalpro.pojo.dto.BaseStartAppDto;
import com.prinono.updentalpro.pojo.dto.callback.BaseCallBack;
import com.prinono.updentalpro.pojo.request.SourceDataReq;
import com.prinono.updentalpro.pojo.request.SourceModelReq;
import com.prinono.updentalpro.pojo.request.StartDentureOrderReq;
import com.prinono.updentalpro.pojo.request.StartScannerReq;
import com.prinono.updentalpro.pojo.request.UpCamJsonReq;
import com.prinono.updentalpro.pojo.request.UploadTempReq;
import com.prinono.updentalpro.pojo.request.aicrown.GenCrownReq;
import com.prinono.updentalpro.pojo.request.aicrown.ReplaceDesignModelReq;
import com.prinono.updentalpro.pojo.response.AppModelResp;
import com.prinono.updentalpro.pojo.response.ScanInitRes;
import com.prinono.updentalpro.pojo.response.StartScannerRes;
import com.prinono.updentalpro.pojo.response.TempAvailableResp;
import com.prinono.updentalpro.pojo.response.TempResp;
import com.prinono.updentalpro.pojo.response.design.StartDentureOrderRes;
import com.prinono.updentalpro.pojo.response.remote.AiCrownPreviewResp;
import com.prinono.updentalpro.pojo.response.remote.AiCrownRunningStatusResp;
import com.prinono.updentalpro.service.AppService;
import com.prinono.updentalpro.service.CallBackService;
import com.prinono.updentalpro.service.CamCenterService;
import com.prinono.updentalpro.service.OfficalAiCrownService;
import com.prinono.updentalpro.service.StartAppService;
import com.prinono.updentalpro.service.remote.OpenHttpRemoteUrlService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("localNet/startApp")
public class StartAppController {
    @Autowired
    private StartAppService startAppService;
    @Autowired
    private CallBackService callBackService;
    @Autowired
    private CamCenterService camCenterService;
    @Autowired
    private AppService appService;
    @Autowired
    private OfficalAiCrownService officalAiCrownService;
    @Resource
    private OpenHttpRemoteUrlService openHttpRemoteUrlService;
    /**
     * The Integer comes straight from the service; this class attaches no meaning to its values,
     * so callers must read them as StartAppService defines them.
     */
    @GetMapping("checkOrderIntegrity")
    public R<Integer> checkOrderIntegrity(@RequestParam Long orderId) {
        return R.success(startAppService.checkOrderIntegrity(orderId));
    }

    @PostMapping("getNewestTemp")
    public R<TempResp> getNewestTemp(@RequestBody BaseStartAppDto startAppReq) {
        return R.success(startAppService.getNewestTemp(startAppReq));
    }

    @GetMapping("getTempAvailable")
    public R<TempAvailableResp> getTempAvailable(@RequestParam Long id) {
        return R.success(startAppService.getTempAvailable(id));
    }

    @PostMapping("getSourceData")
    @Log
    public R<List<AppDataDto>> getSourceData(@RequestBody SourceDataReq startAppReq) {
        return R.success(startAppService.sourceData(startAppReq));
    }

    @PostMapping("callBack")
    public R<Boolean> callBack(@RequestBody String callBackDto) {
        return R.success(startAppService.callBack(callBackDto));
    }

    @PostMapping("getSourceModel")
    public R<AppModelResp> sourceModel(@RequestBody SourceModelReq sourceModelReq) {
        return R.success(startAppService.sourceModel(sourceModelReq));
    }

    @PostMapping("getOutputPath")
    public R<String> getOutputPath(@RequestBody BaseStartAppDto baseStartAppDto) {
        return R.success(startAppService.getOutputPath(baseStartAppDto));
    }

    @PostMapping("getUpCamJson")
    public R<AppDataDto> getUpCamJson(@RequestBody UpCamJsonReq upCamJsonReq){
        return R.success(camCenterService.getUpCamJson(upCamJsonReq));
    }

    @GetMapping("getUpCamOutPut")
    public R<String> getUpCamOutPut(@RequestParam String rootPath, @RequestParam Long orderId, @RequestParam Integer startVersion){
        return R.success(camCenterService.getUpCamOutPut(rootPath,orderId,startVersion));
    }

    @PostMapping("getNewestOutPut")
    public R<TempResp> getNewestOutPut(@RequestBody BaseStartAppDto startAppReq) {
        return R.success(startAppService.getNewestOutPut(startAppReq));
    }

    @GetMapping("checkScanFile")
    public R<Integer> checkScanFile(@RequestParam Long orderId){
        return R.success(startAppService.checkScanFile(orderId));
    }

    @PostMapping("uploadTemp")
    public R<Boolean> uploadTemp(@RequestBody UploadTempReq uploadTempReq) {
        return R.success(callBackService.uploadTemp(uploadTempReq));
    }

    @PostMapping("tempAbsolutePath")
    public R<String> tempAbsolutePath(@RequestBody BaseStartAppDto startAppReq){
        return R.success(startAppService.tempAbsolutePath(startAppReq));
    }

    @PostMapping("verifyModelAndToothBeforeStart")
    public R<TempAvailableResp> verifyModelAndToothBeforeStart(@RequestBody BaseStartAppDto startAppReq) {
        return R.success(startAppService.verifyModelAndToothBeforeStart(startAppReq));
    }

    @PostMapping("saveResultFile")
    public R<List<Long>> saveResultFile(@RequestBody BaseCallBack baseCallBack){
        return R.success(appService.operate(baseCallBack.getSoftWareType()).saveResultFile(baseCallBack));
    }

    @PostMapping("getAiCrown")
    public R<Boolean> getAiCrown(@RequestBody GenCrownReq aiCrownReq) {
        return R.success(officalAiCrownService.getAiCrown(aiCrownReq));
    }

    @GetMapping("judgeAiCrownFinish")
    public R<AiCrownRunningStatusResp> judgeAiCrownFinish(@RequestParam("orderId") Long orderId, @RequestParam("rootPath") String rootPath){
        return R.success(officalAiCrownService.judgeAiCrownFinish(orderId, rootPath));
    }

    @GetMapping("getScanAndDesignModels")
    public R<List<AiCrownPreviewResp>> getScanAndDesignModels(@RequestParam Long orderId) {
        return R.success(startAppService.getScanAndDesignModels(orderId));
    }

    @PostMapping("replaceDesignModel")
    public R<Boolean> replaceDesignModel(@RequestBody List<ReplaceDesignModelReq> req){
        return R.success(startAppService.replaceDesignModel(req));
    }

    @PostMapping("startDentureOrder")
    public R<StartDentureOrderRes> startDentureOrder(@RequestBody StartDentureOrderReq req){
        return R.success(startAppService.startDentureOrder(req));
    }


    @GetMapping("judgeDentureStrategy")
    public R<Boolean> judgeDentureStrategy(){
        return R.success(startAppService.judgeDentureStrategy());
    }


    @PostMapping("startScanner")
    public R<StartScannerRes> startScanner(@RequestBody StartScannerReq startScannerReq) {
        return R.success(startAppService.startScanner(startScannerReq));
    }


    @PostMapping("callbackScanner")
    public R callbackScanner(@RequestBody String callBackJson) {
        startAppService.callbackScanner(callBackJson);
        return R.success();
    }

    @GetMapping("getScannerInit")
    public R<ScanInitRes> getScannerInit(@RequestParam Long orderId) {
        return R.success(startAppService.getScannerInit(orderId));
    }



    @GetMapping("checkToothBeforeScanner")
    public R<Integer> checkToothBeforeScanner(@RequestParam Long orderId) {
        return R.success(startAppService.checkToothBeforeScanner(orderId));
    }


}
