/*
 * Declares a client contract for a remote HTTP service covering official information paging and
 * detail, user feedback, the AI crown workflow for orders (margin lines, requirements, crown
 * generation, run status, preview models, collision files, STL saves), function exchange,
 * scan-file download and product-function lists. Each method binds one path: POST methods pass
 * their single argument as the request body, and GET methods pass theirs as a named query
 * parameter or take none. Return types differ per call: typed response objects and lists,
 * booleans, a plain string, or a raw fastjson JSONObject for the margin-line calls.
 */
package com.prinono.updentalpro.service.remote;

import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.frame.PageQuery;
import com.prinono.updentalpro.frame.httpremote.annotation.OpenHttpRemoteUrl;
import com.prinono.updentalpro.pojo.request.DeleteMarginSingleToothReq;
import com.prinono.updentalpro.pojo.request.DownloadSorealModelReq;
import com.prinono.updentalpro.pojo.request.ExchangeReq;
import com.prinono.updentalpro.pojo.request.SorealMarginReq;
import com.prinono.updentalpro.pojo.request.aicrown.AICrownRequirementReq;
import com.prinono.updentalpro.pojo.request.aicrown.CreateAiCrownReq;
import com.prinono.updentalpro.pojo.request.aicrown.GenCrownReq;
import com.prinono.updentalpro.pojo.request.aicrown.MarginReq;
import com.prinono.updentalpro.pojo.request.aicrown.SaveMarginReq;
import com.prinono.updentalpro.pojo.request.remote.FeedbackReq;
import com.prinono.updentalpro.pojo.request.remote.InformationPageReq;
import com.prinono.updentalpro.pojo.response.CreateAiCrownResp;
import com.prinono.updentalpro.pojo.response.remote.AiCrownPreviewResp;
import com.prinono.updentalpro.pojo.response.remote.AiCrownRunningStatusResp;
import com.prinono.updentalpro.pojo.response.remote.InformationResp;
import com.prinono.updentalpro.pojo.response.remote.SysProductResp;
import com.prinono.updentalpro.pojo.response.remote.UserProductResp;

import java.util.List;

import javax.validation.Valid;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@OpenHttpRemoteUrl
public interface OpenHttpRemoteUrlService {

    @PostMapping("/open/official/information/getPage")
    List<InformationResp> getPage(@RequestBody @Valid PageQuery<InformationPageReq> req);

    @GetMapping("/open/official/information/getDetail")
    InformationResp getDetail(@RequestParam("id") Long id);

    @PostMapping("/open/official/userFeedback/pushFeedBack")
    boolean pushFeedBack(@RequestBody FeedbackReq req);

    /**
     * The method name leaves out the V2 that is in its path; saveStl below sends the same
     * CreateAiCrownReq type to a different path.
     */
    @PostMapping("/open/aiCrown/createAiCrownV2")
    CreateAiCrownResp createAiCrown(@RequestBody CreateAiCrownReq createAiCrownReq);

    /**
     * This call and modifyMarginLine4Soreal take the same MarginReq and return an untyped
     * JSONObject, so callers read the result fields by key.
     */
    @PostMapping("/open/aiCrown/identifyMarginLine4Soreal")
    JSONObject identifyMarginLine4Soreal(@RequestBody MarginReq marginReq);


    @PostMapping("/open/aiCrown/modifyMarginLine4Soreal")
    JSONObject modifyMarginLine4Soreal(@RequestBody MarginReq marginReq);

    @PostMapping("/open/aiCrown/deleteMarginSingleTooth")
    void deleteMarginSingleTooth(@RequestBody DeleteMarginSingleToothReq deleteMarginSingleToothReq);

    @PostMapping("/open/aiCrown/completeRequirement")
    Boolean completeRequirement(@RequestBody AICrownRequirementReq aicrownRequirementReq);

    @PostMapping("/open/aiCrown/saveMargin")
    Boolean saveMargin(@RequestBody SaveMarginReq saveMarginParam);

    /**
     * genCrown returns nothing itself; the two order-keyed calls below are the ones that return a
     * running status and preview models.
     */
    @PostMapping("/open/aiCrown/genCrown")
    void genCrown(@RequestBody GenCrownReq genCrownParam);

    @GetMapping("/open/aiCrown/judgeAiCrownFinish")
    AiCrownRunningStatusResp judgeAiCrownFinish(@RequestParam(value = "orderId") Long orderId);

    @GetMapping("/open/aiCrown/getScanAndDesignModels")
    List<AiCrownPreviewResp> getScanAndDesignModels(@RequestParam("orderId") Long orderId);

    /**
     * 获取工单是否调用AI牙冠接口数量
     *
     * @param orderId
     * @return
     */
    @GetMapping("/open/RemoteAiCrownService/getAiCrown")
    int getAiCrown(@RequestParam(value = "userId") Long orderId);

    /**
     * 获取分析碰撞
     *
     * @param orderId 工单号
     * @return String 最新的碰撞分析文件地址
     */
    @GetMapping("/open/aiCrown/getNewestCollision")
    String getNewestCollision(@RequestParam("orderId") Long orderId);

    @PostMapping("/open/aiCrown/saveStl")
    void saveStl(@RequestBody CreateAiCrownReq createAiCrownReq);

    @PostMapping("/open/admin/exchange/exchangeFunction")
    Boolean exchangeFunction(@RequestBody ExchangeReq exchangeReq);

    @PostMapping("/open/aiMargin/downloadSorealScanFiles")
    Boolean downloadSorealScanFiles(@RequestBody DownloadSorealModelReq downloadSorealModelReq);

    /**
     * Unlike the two MarginReq calls above, this one takes a SorealMarginReq.
     */
    @PostMapping("/open/aiCrown/identifySorealMarginLine")
    JSONObject identifySorealMarginLine(@RequestBody SorealMarginReq sorealMarginReq);

    /**
     * This call and getUserProduct take no arguments, so nothing in the call itself names a user
     * or a product.
     */
    @GetMapping("/open/admin/product/getAllSysProductFunction")
    List<SysProductResp> getAllSysProductFunction();

    /**
     * 获取用户当前所拥有的softwareProductFunctionList
     *
     * @return List<UserProductResp>
     */
    @GetMapping("/open/software/onlineAuthorization/getUserProduct")
    List<UserProductResp> getUserProduct();
}
