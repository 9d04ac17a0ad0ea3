/*
 * Exposes information pages, information detail and user feedback under /localNet/open/. Each
 * handler passes its input straight to OpenHttpRemoteUrlService and wraps the result in an R
 * success response. The controller keeps no state of its own.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.frame.PageQuery;
import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.request.remote.FeedbackReq;
import com.prinono.updentalpro.pojo.request.remote.InformationPageReq;
import com.prinono.updentalpro.pojo.response.remote.InformationResp;
import com.prinono.updentalpro.service.remote.OpenHttpRemoteUrlService;

import java.util.List;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/localNet/open/")
public class OpenServerController {

    @Resource
    private OpenHttpRemoteUrlService openHttpRemoteUrlService;


    @PostMapping("information/getPage")
    public R<List<InformationResp>> getPage(@RequestBody @Valid PageQuery<InformationPageReq> req) {
        return R.success(openHttpRemoteUrlService.getPage(req));
    }

    @GetMapping("/information/getDetail")
    public R<InformationResp> getDetail(@RequestParam("id") Long id) {
        return R.success(openHttpRemoteUrlService.getDetail(id));
    }

    /**
     * Unlike getPage, this body is not validated here; the FeedbackReq goes to the service as
     * received.
     */
    @PostMapping("/userFeedback/pushFeedBack")
    public R<Boolean> pushFeedBack(@RequestBody FeedbackReq feedbackReq){
        return R.success(openHttpRemoteUrlService.pushFeedBack(feedbackReq));
    }
}
