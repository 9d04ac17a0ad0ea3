/*
 * Routes auto CAM requests: configuration read and save, authorization and prior-machining checks,
 * blank support and missing-blank checks, several machining start variants, batch lookup and
 * retirement, model and template downloads, and strategy machine selection. Each endpoint forwards
 * to one of five injected services and wraps the result in R. The R<Void> endpoints report only
 * that the service call returned without throwing. The controller enforces no call order; per its
 * comments, resetPartialCamOrder is used after a missing-blank check once the user has picked
 * blanks, but any sequencing rules live in the services.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.dto.LocalFileDto;
import com.prinono.updentalpro.pojo.dto.PreAutoCamInfoDto;
import com.prinono.updentalpro.pojo.dto.StartCamParamDto;
import com.prinono.updentalpro.pojo.dto.UpCamStrategyMachines;
import com.prinono.updentalpro.pojo.entity.AutoCamBatch;
import com.prinono.updentalpro.pojo.entity.AutoCamConfig;
import com.prinono.updentalpro.pojo.request.CamModelDownLoadReq;
import com.prinono.updentalpro.pojo.request.CamTempDownLoadReq;
import com.prinono.updentalpro.pojo.request.CheckBatchRepeatReq;
import com.prinono.updentalpro.pojo.request.ReplaceCamTempReq;
import com.prinono.updentalpro.pojo.request.ResetCamOrderByBlankReq;
import com.prinono.updentalpro.pojo.request.ResetCamOrderReq;
import com.prinono.updentalpro.pojo.request.SaveStrategyMachineReq;
import com.prinono.updentalpro.pojo.request.StartAutoCamV3Req;
import com.prinono.updentalpro.pojo.request.StartCamDto;
import com.prinono.updentalpro.pojo.request.StartCamReq;
import com.prinono.updentalpro.pojo.request.StartPartialChunkAutoCamReq;
import com.prinono.updentalpro.pojo.request.StartPartialRoundAutoCamReq;
import com.prinono.updentalpro.pojo.request.StrategyMachineReq;
import com.prinono.updentalpro.pojo.request.StrategyPavilionInfoReq;
import com.prinono.updentalpro.pojo.request.UpdateCamEquipmentReq;
import com.prinono.updentalpro.pojo.response.AutoCamBatchDetailInfoResp;
import com.prinono.updentalpro.pojo.response.CamAuthResp;
import com.prinono.updentalpro.pojo.response.CamModelDownLoadResp;
import com.prinono.updentalpro.pojo.response.CamModelResp;
import com.prinono.updentalpro.pojo.response.CheckOldCamOrderRes;
import com.prinono.updentalpro.pojo.response.JudgeAutoCamResp;
import com.prinono.updentalpro.pojo.response.MissingBlankInfoRes;
import com.prinono.updentalpro.pojo.response.MissingBlankInfoV2Res;
import com.prinono.updentalpro.pojo.response.RecommendEquipmentRes;
import com.prinono.updentalpro.pojo.response.StartAutoCamResp;
import com.prinono.updentalpro.pojo.response.cam.StartAutoCamV2Res;
import com.prinono.updentalpro.pojo.response.cam.StartAutoCamV3Res;
import com.prinono.updentalpro.pojo.response.cam.StartCamRes;
import com.prinono.updentalpro.service.AutoCamBatchService;
import com.prinono.updentalpro.service.AutoCamConfigService;
import com.prinono.updentalpro.service.AutoCamService;
import com.prinono.updentalpro.service.AutoCamServiceV2;
import com.prinono.updentalpro.service.CamService;

import java.util.List;
import java.util.Set;

import javax.validation.Valid;
import javax.websocket.server.PathParam;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("autoCam")
public class AutoCamController {
    @Autowired
    private AutoCamConfigService autoCamConfigService;

    @Autowired
    private AutoCamService autoCamService;

    /**
     * AutoCamServiceV2 backs the reset, partial preview, blank check, V2 and V3 start, equipment
     * and NC name endpoints. AutoCamService backs the auth, model and judge lookups, and the two
     * services are used side by side.
     */
    @Autowired
    private AutoCamServiceV2 autoCamServiceV2;

    @Autowired
    private CamService camService;

    /**
     * AutoCamBatchService serves the batch section: order batch lookup, batch judgement, cam id
     * listing, obsoleting, and template downloads.
     */
    @Autowired
    private AutoCamBatchService autoCamBatchService;

    @GetMapping("/getAutoCamConfig")
    public R<AutoCamConfig> getAutoCamConfig() {
        return R.success(autoCamConfigService.getAutoCamConfig());
    }

    @PostMapping("/saveAutoCamConfig")
    public R<Void> saveAutoCamConfig(@RequestBody AutoCamConfig autoCamConfig) {
        // The config body is saved as received, with no @Valid, and the response carries no data.
        autoCamConfigService.saveAutoCamConfig(autoCamConfig);
        return R.success();
    }

    @GetMapping("checkAutoCamAuth")
    public R<CamAuthResp> checkAutoCamAuth(@RequestParam Long orderId) {
        // orderId is required here, unlike several endpoints below whose orderId parameter has no
        // binding annotation.
        return R.success(autoCamService.getAuthInfo(orderId));
    }

    /**
     * 检验订单是否已经执行过加工
     * @param orderId
     * @return
     */
    @GetMapping("/checkOldCamOrder")
    public R<CheckOldCamOrderRes> checkOldCamOrder(Long orderId) {
        // orderId has no annotation, so Spring binds it as an optional query parameter matched by
        // the Java parameter name. A request without it passes null to the service.
        return R.success(autoCamServiceV2.checkOldCamOrder(orderId));
    }

    /**
     * 清除并重置订单加工数据后的接口
     * @param req
     * @return
     */
    @PostMapping("/resetCamOrder")
    public R<List<StartAutoCamResp>> resetCamOrder(@RequestBody ResetCamOrderReq req) {
        // This returns a list of StartAutoCamResp, the same type as resetPartialCamOrder, so
        // clients can handle both reset paths with one response model.
        return R.success(autoCamServiceV2.resetCamOrder(req));
    }

    /**
     * 检查缺失坯料后，用户选完坯料清除之前的加工数据接口
     * @param req
     * @return
     */
    @PostMapping("/resetPartialCamOrder")
    public R<List<StartAutoCamResp>> resetPartialCamOrder(@RequestBody ResetCamOrderByBlankReq req) {
        // The request carries the blank choice made after checkMissingBlank. Its body is not
        // validated here.
        return R.success(autoCamServiceV2.resetPartialCamOrder(req));
    }

    /**
     * 1、局部预览连续过切
     *
     * @param req
     * @return
     */
    @PostMapping("/startPartialAutoCam")
    public R<StartAutoCamV3Res> startPartialAutoCam(@RequestBody StartPartialRoundAutoCamReq req) {
        // This preview variant and the chunk variant below both return StartAutoCamV3Res, the same
        // type as startAutoCamV3, but neither request body is checked with @Valid.
        return R.success(autoCamServiceV2.startPartialRoundAutoCam(req));
    }

    /**
     * 2、局部预览跳刀过切
     *
     * @param req
     * @return
     */
    @PostMapping("/startPartialChunkAutoCam")
    public R<StartAutoCamV3Res> startPartialChunkAutoCam(@RequestBody StartPartialChunkAutoCamReq req) {
        return R.success(autoCamServiceV2.startPartialChunkAutoCam(req));
    }


    /**
     * 校验是否有坯料支持
     *
     * @param orderId
     * @return
     */
    @GetMapping("/checkMaterialSupport")
    public R<List<String>> checkMaterialSupport(Long orderId) {
        return R.success(autoCamServiceV2.checkMaterialSupport(orderId));
    }

    /**
     * 检测缺失坯料
     *
     * @return
     */
    @GetMapping("/checkMissingBlank")
    public R<MissingBlankInfoRes> checkMissingBlank(Long orderId) {
        // checkMaterialSupport, checkMissingBlank and preAutoCamInfo all bind orderId optionally
        // by parameter name, as checkOldCamOrder does, so each may receive null.
        return R.success(autoCamServiceV2.checkMissingBlank(orderId));
    }

    /**
     * 获取预加工所需数据
     *
     * @return
     */
    @GetMapping("/preAutoCamInfo")
    public R<List<PreAutoCamInfoDto>> preAutoCamInfo(Long orderId) {
        return R.success(autoCamServiceV2.getPreAutoCamInfo(orderId));
    }

    /**
     * 启动思沃加工
     *
     * @param req
     * @return
     */
    @PostMapping("/startAutoCamV2")
    public R<StartAutoCamV2Res> startAutoCamV2(@RequestBody StartCamDto req) {
        // This takes StartCamDto, a different request type from the V3 start, and its body is not
        // validated.
        return R.success(autoCamServiceV2.startAutoCamV2(req));
    }

    /**
     * 开始加工
     *
     * @param req
     * @return
     */
    @PostMapping("/startAutoCamV3")
    public R<StartAutoCamV3Res> startAutoCamV3(@Valid @RequestBody StartAutoCamV3Req req) {
        // @Valid runs bean validation on StartAutoCamV3Req first, so a constraint failure rejects
        // the request before the service is called.
        return R.success(autoCamServiceV2.startAutoCamV3(req));
    }

    /**
     * 开始加工  判断是否有连接违法牙或影响模型加工
     *
     * @param req
     * @return
     */
    @PostMapping("/startCamJudgeIllegal")
    public R<StartAutoCamV3Res> startCamJudgeIllegal(@Valid @RequestBody StartAutoCamV3Req req) {
        // This accepts the same validated request and returns the same response type as
        // startAutoCamV3, but calls the service's illegal-tooth check instead of the V3 start.
        return R.success(autoCamServiceV2.startCamJudgeIllegal(req));
    }

    /**
     * 开始加工
     *
     * @param startCamReq
     * @return
     */
    @PostMapping("/startCam")
    public R<StartCamRes> startCam(@RequestBody StartCamReq startCamReq) {
        // The second argument is fixed at true for this endpoint, and the request body is passed
        // on unchanged.
        return R.success(camService.startCam(startCamReq, true));
    }

    /**
     * 更新加工凭证的加工机台
     * @param req
     * @return
     */
    @PostMapping("/updateCamEquipment")
    public R<Void> updateCamEquipment(@RequestBody UpdateCamEquipmentReq req) {
        // The response carries no data, so a caller learns the equipment update succeeded only
        // because no exception was returned.
        autoCamServiceV2.updateCamEquipment(req);
        return R.success();
    }


    /**
     * 检测坯料是否用完
     *
     * @param camIds 执行命令的加工凭证的ids
     * @return
     */
    @PostMapping("/checkCamBlank")
    public R<Void> checkCamBlank(@RequestBody List<Long> camIds) {
        // The body is a JSON array of cam ids. Because the response carries no data, any outcome
        // other than success must surface as an exception from the service.
        camService.batchCheckCamBlank(camIds);
        return R.success();
    }


    //***************************AutoCamBatch************************//
    @GetMapping("/getOrderAutoCamsByOrderId")
    public R<AutoCamBatchDetailInfoResp> getOrderAutoCamsByOrderId(@PathParam("orderId") Long orderId) {
        // @PathParam here is the WebSocket API annotation, which Spring MVC does not read. orderId
        // is still bound from the query string by its Java parameter name and is optional; the
        // same applies to the other @PathParam endpoints below.
        return R.success(autoCamBatchService.getOrderAutoCamsByOrderId(orderId));
    }

    @GetMapping("/recommendEquipment")
    public R<RecommendEquipmentRes> recommendEquipment(@RequestParam("orderId") Long orderId, @RequestParam("blankId") Long blankId) {
        // Both orderId and blankId are required query parameters.
        return R.success(autoCamServiceV2.recommendEquipmentByBlankId(orderId, blankId));
    }

    @GetMapping("/judgeAutoCamBatch")
    public R<AutoCamBatch> judgeAutoCamBatch(@PathParam("orderId") Long orderId) {
        // This returns the AutoCamBatch entity itself rather than a response DTO.
        return R.success(autoCamBatchService.judgeAutoCamBatch(orderId));
    }

    @GetMapping("/getCamIdsByAutoCamBatchId")
    public R<Set<Long>> getCamIdsByAutoCamBatchId(@PathParam("autoCamBatchId") Long autoCamBatchId) {
        // The result is a Set, so each cam id appears at most once in the returned JSON array.
        return R.success(autoCamBatchService.getCamIdsByAutoCamBatchId(autoCamBatchId));

    }

    @GetMapping("/obsolete")
    public R<Void> obsolete(@PathParam("autoCamBatchId") Long autoCamBatchId) {
        // This GET endpoint calls the service's obsolete operation for the given batch id and
        // returns no data.
        autoCamBatchService.obsolete(autoCamBatchId);
        return R.success();
    }
    //*********************AutoCamBatch end*******************//


    @GetMapping("/getCamModel")
    public R<List<CamModelResp>> getCamModel(@PathParam("orderId") Long orderId) {
        return R.success(autoCamService.getCamModel(orderId));
    }

    @PostMapping("/camModelDownLoad")
    public R<List<CamModelDownLoadResp>> camModelDownLoad(@RequestBody CamModelDownLoadReq req) {
        // The request body is not validated, and one download entry is returned per item the
        // service produces.
        return R.success(autoCamService.camModelDownLoad(req));
    }

    @PostMapping("/getCamTempDownLoad")
    public R<List<LocalFileDto>> getCamTempDownLoad(@RequestBody CamTempDownLoadReq req) {
        // This returns a list of files, while getCamTempDownLoadByCamId below takes the same
        // request type but returns a single file.
        return R.success(autoCamBatchService.getCamTempDownLoad(req));
    }

    /**
     * 下载坯料信息
     *
     * @param req
     * @return
     */
    @PostMapping("/getCamTempDownLoadByCamId")
    public R<LocalFileDto> getCamTempDownLoadByCamId(@RequestBody CamTempDownLoadReq req) {
        return R.success(autoCamBatchService.getCamTempDownLoadByCamId(req));
    }

    @GetMapping("/judgeAutoCam")
    public R<JudgeAutoCamResp> judgeAutoCam(@PathParam("orderId") Long orderId) {
        // This answers by order id, whereas judgeAutoCamByCamId below requires a camId and returns
        // only a Boolean.
        return R.success(autoCamService.judgeAutoCam(orderId));
    }

    @GetMapping("/judgeAutoCamByCamId")
    public R<Boolean> judgeAutoCamByCamId(@RequestParam Long camId) {
        return R.success(autoCamService.judgeAutoCamByCamId(camId));
    }

    /**
     * 获取指定云模块模型轮廓信息
     *
     * @param req
     * @return
     */
    @PostMapping("/getStrategyPavilionInfo")
    public R<StartCamParamDto.StrategyPavilionInfo> getStrategyPavilionInfo(@RequestBody StrategyPavilionInfoReq req) {
        // The response is the nested StrategyPavilionInfo type from StartCamParamDto, not a
        // standalone DTO.
        return R.success(camService.getStrategyPavilionInfo(req));
    }

    @PostMapping("/replaceCamTemp")
    public R<Boolean> replaceCamTemp(@RequestBody ReplaceCamTempReq req) {
        // The Boolean result from the service is returned unchanged.
        return R.success(camService.replaceCamTemp(req));
    }


    /**
     * 检测缺失坯料
     *
     * @return
     */
    @GetMapping("/checkMissingBlankDentureCad")
    public R<MissingBlankInfoRes> checkMissingBlankDentureCad(Long orderId) {
        // Despite sharing a name prefix with the V3 endpoint below, this calls the service's V2
        // denture CAD check and returns MissingBlankInfoRes. The V3 endpoint returns
        // MissingBlankInfoV2Res instead.
        return R.success(autoCamServiceV2.checkMissingBlankDentureCadV2(orderId));
    }

    /**
     * 获得每个机台适配的用户策略机台信息
     *
     * @param req
     * @return
     */
    @PostMapping("/getStrategyMachines")
    public R<List<UpCamStrategyMachines>> getStrategyMachines(@RequestBody StrategyMachineReq req) {
        // The request body is not validated, and one entry is returned per machine the service
        // matches.
        return R.success(camService.getStrategyMachines(req));
    }

    /**
     * 获得每个机器最后一次执行命令的策略机台信息
     *
     * @return
     */
    @GetMapping("/getStrategyMachinesEcho")
    public R<List<UpCamStrategyMachines>> getStrategyMachinesEcho() {
        // This takes no input, so the service decides which last-used strategy machines to return.
        return R.success(camService.getStrategyMachinesEcho());
    }

    /**
     * 保存选择的策略机台信息
     *
     * @param req
     * @return
     */
    @PostMapping("/saveStrategyMachine")
    public R saveStrategyMachine(@RequestBody List<SaveStrategyMachineReq> req) {
        // The body is a JSON array of selections. The raw R return type is used, but only an empty
        // success is returned.
        camService.saveStrategyMachine(req);
        return R.success();
    }

    /**
     * 获取机台的最新版本号
     *
     * @param modeCode
     * @return
     */
    @GetMapping("/newestStrategyMachineVersion")
    public R<String> newestStrategyMachineVersion(@RequestParam String modeCode) {
        // modeCode is a required query parameter, and the version comes back as a plain string.
        return R.success(camService.newestStrategyMachineVersion(modeCode));
    }

    @GetMapping("/checkMissingBlankV2")
    public R<MissingBlankInfoV2Res> checkMissingBlankV2(@RequestParam Long orderId) {
        // Unlike the original checkMissingBlank, orderId is required here, and the response uses
        // the V2 result type.
        return R.success(autoCamServiceV2.checkMissingBlankV2(orderId));
    }

    /**
     * 检测缺失坯料
     *
     * @return
     */
    @GetMapping("/checkMissingBlankDentureCadV3")
    public R<MissingBlankInfoV2Res> checkMissingBlankDentureCadV3(Long orderId) {
        // orderId is unannotated here, so it is optional and may reach the service as null.
        return R.success(autoCamServiceV2.checkMissingBlankDentureCadV3(orderId));
    }

    /**
     * 批量检测重复加工
     *
     * @return
     */
    @PostMapping("/checkBatchRepeat")
    public R<List<String>> checkBatchRepeat(@RequestBody CheckBatchRepeatReq req) {
        // The body is not validated, and the service returns a list of strings.
        return R.success(camService.checkBatchRepeat(req));
    }

    /**
     * 获取nc文件名称
     *
     * @param fileId nc文件ID
     * @return nc文件名称
     */
    @GetMapping("/ncName")
    public R<String> ncName(@RequestParam Long fileId) {
        // fileId is a required query parameter, and the name is returned as the service produces
        // it.
        return R.success(autoCamServiceV2.ncName(fileId));
    }
}
