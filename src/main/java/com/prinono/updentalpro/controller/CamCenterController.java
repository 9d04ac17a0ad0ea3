/*
 * Serves the CAM centre endpoints under /localNet/camCenter. They create CAM orders for the round,
 * glass and Ti columns, read the history blank library with or without paging, mark a blank
 * exhausted, and add external models. They also fetch cached temp files, flag models as nested,
 * judge whether an order jumps, and trigger a strategy download. Every handler except
 * downloadStrategy delegates to CamCenterService; downloadStrategy alone calls StrategyService.
 * Nothing is kept on the controller between calls.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.frame.PageQuery;
import com.prinono.updentalpro.frame.PageResult;
import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.request.AddExternalModelReq;
import com.prinono.updentalpro.pojo.request.AddGlassCamOrderReq;
import com.prinono.updentalpro.pojo.request.AddRoundCamOrderReq;
import com.prinono.updentalpro.pojo.request.AddTiCamOrderReq;
import com.prinono.updentalpro.pojo.request.BlankReq;
import com.prinono.updentalpro.pojo.request.ContinueCamReq;
import com.prinono.updentalpro.pojo.response.BlankResp;
import com.prinono.updentalpro.pojo.response.CamTempFileDto;
import com.prinono.updentalpro.service.CamCenterService;
import com.prinono.updentalpro.service.StrategyService;

import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * BLCAM中心控制器
 *
 */
@RestController
@RequestMapping("/localNet/camCenter")
public class CamCenterController {
    @Autowired
    private CamCenterService camCenterService;
    /**
     * Used only by downloadStrategy.
     */
    @Autowired
    private StrategyService strategyService;


    /**
     * 圆柱列添加新的CAM工单
     * @param addRoundCamOrderReq
     * @return
     */
    @PostMapping("addRoundCamOrder")
    public R<Long> addRoundCamOrder(@RequestBody AddRoundCamOrderReq addRoundCamOrderReq) {
       // The three order-creation endpoints differ only in request type and service method, and
       // each returns the Long produced by the service.
       return R.success(camCenterService.addRoundCamOrder(addRoundCamOrderReq));
    }

    /**
     * 玻璃列添加新的CAM工单
     * @param addGlassCamOrderReq
     * @return
     */
    @PostMapping("addGlassCamOrder")
    public R<Long> addGlassCamOrder(@RequestBody AddGlassCamOrderReq addGlassCamOrderReq) {
        return R.success(camCenterService.addGlassCamOrder(addGlassCamOrderReq));
    }

    /**
     * 钛列添加新的CAM工单
     * @param addTiCamOrderReq
     * @return
     */
    @PostMapping("addTiCamOrder")
    public R<Long> addTiCamOrder(@RequestBody AddTiCamOrderReq addTiCamOrderReq) {
        return R.success(camCenterService.addTiCamOrder(addTiCamOrderReq));
    }

    /**
     * 获取历史坯料库信息
     */
    @PostMapping("getHistoryBlank")
    public R<List<BlankResp>> getHistoryBlank(@RequestBody PageQuery<BlankReq> pageQuery) {
        // This paged variant uses the project's frame PageResult, which exposes getRecords and
        // getTotal, unlike the com.anwen.mongo page type used by the blank controller.
        PageResult<BlankResp> pageResult = camCenterService.getHistoryBlank(pageQuery);
        // Records and total are both passed on so the client can page through the history.
        return R.success(pageResult.getRecords(), pageResult.getTotal());
    }


    /**
     * 获取历史坯料库信息
     */
    @PostMapping("getHistoryBlankV2")
    public R<List<BlankResp>> getHistoryBlankV2(@RequestBody BlankReq blankReq) {
        // V2 takes a bare BlankReq with no paging wrapper, and the local holds a plain list, so no
        // total accompanies it.
        List<BlankResp> pageResult = camCenterService.getHistoryBlankV2(blankReq);
        return R.success(pageResult);
    }



    /**
     * 修改当前茬料耗尽
     * @param blankId
     * @return
     */
    @GetMapping("/updateIsExhausted")
    public R updateIsExhausted(@RequestParam("blankId")Long blankId){
        // blankId is an explicitly named, required query parameter, and nothing is returned beyond
        // success.
        camCenterService.updateIsExhausted(blankId);
        return R.success();
    }

    /**
     * CAM加工添加自定义模型
     * @param addExternalModelReq
     * @return
     */
    @PostMapping("addExternalModel")
    public R<List<Long>> addExternalModel(@RequestBody AddExternalModelReq addExternalModelReq){
        // Returns the list of Longs the service yields for the models it added.
        return R.success(camCenterService.addExternalModel(addExternalModelReq));
    }

    /**
     * BL-CAM加工获取缓存临时文件
     * @param continueCamReq
     * @return
     */
    @PostMapping("getCamTempFile")
    public R<CamTempFileDto> getCamTempFile(@RequestBody ContinueCamReq continueCamReq){
        return R.success(camCenterService.getCamTempFile(continueCamReq));
    }

    /**
     * 通过模型id修改编辑嵌套的状态
     * @return
     */
    @PostMapping("/updateToNested")
    public R updateToNested(@RequestBody Set<Long> modelId){
        // The JSON array body is read into a Set, so repeated ids collapse: [5, 5, 7] reaches the
        // service as {5, 7}.
        camCenterService.updateToNested(modelId);
        return R.success();
    }

    /**
     * Both orderId and version are required query parameters, and the Integer is the service's
     * verdict for that order and version.
     */
    @GetMapping("/judgeCamOrderJump")
    public R<Integer> judgeCamOrderJump(@RequestParam("orderId") Long orderId, @RequestParam("version") String version) {
        return R.success(camCenterService.judgeCamOrderJump(orderId, version));
    }


    /**
     * 下载策略
     * @return
     */
    @GetMapping("/downloadStrategy")
    public R<Boolean> downloadStrategy(){
        // Takes no input and reports the strategy service's Boolean.
        return R.success(strategyService.downloadStrategy());
    }

}
