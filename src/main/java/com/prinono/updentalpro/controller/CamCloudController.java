/*
 * Receives calls under /cloudServer/cloud. NC file progress reports go to AutoCamService, while
 * CAM order updates and start-parameter lookups go to CamService. Each endpoint forwards its
 * request body unchanged.
 */
package com.prinono.updentalpro.controller;

import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.request.AutoCamNcProgressReq;
import com.prinono.updentalpro.pojo.request.CloudUpdateCamOrderReq;
import com.prinono.updentalpro.pojo.request.GetStartCamParamReq;
import com.prinono.updentalpro.service.AutoCamService;
import com.prinono.updentalpro.service.CamService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>cam云端接口控制类</p>
 *
 */
@RestController
@RequestMapping("/cloudServer/cloud")
public class CamCloudController {

    /**
     * autoCamService
     */
    @Autowired
    private AutoCamService autoCamService;

    /**
     * camService
     */
    @Autowired
    private CamService camService;

    /**
     * 接收autoCam上传的nc文件进度
     * @param autoCamNcProgressReq
     * @return
     */
    @PostMapping("/cam/getAutoCamNcProgress")
    public R<Void> getAutoCamNcProgress(@RequestBody AutoCamNcProgressReq autoCamNcProgressReq) {
        // The progress report is passed on, and the caller gets a success with no data.
        autoCamService.getAutoCamNcProgress(autoCamNcProgressReq);
        return R.success();
    }

    /**
     * 云端调用此接口更新CAM工单
     * @param req
     * @return
     */
    @PostMapping("/cam/updateCamOrder")
    public R<Void> updateCamOrder(@RequestBody CloudUpdateCamOrderReq req) {
        // The update is applied by CamService, and nothing is returned beyond success.
        camService.updateCamOrder(req);
        return R.success();
    }

    /**
     * 获取启动CAM的参数，以JSON对象返回
     * @param getStartCamParamReq
     * @return
     */
    @PostMapping("/cam/getStartCamParam")
    public R<JSONObject> getStartCamParam(@RequestBody GetStartCamParamReq getStartCamParamReq) {
        // The service result is parsed with fastjson into a JSONObject, so it is returned as a
        // nested JSON object rather than as one quoted string. Malformed text fails at this parse.
        return R.success(JSONObject.parseObject(camService.getStartCamParam(getStartCamParamReq)));
    }
}
