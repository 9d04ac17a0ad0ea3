/*
 * Maps six GET endpoints under localNet/tooth onto ToothService and wraps each result unchanged in
 * R.success. getToothList, getExpTeethDetail, getUploadDesignModelToothList and
 * onlineMarginIsValid take a required orderId query parameter, which Spring converts to Long. A
 * missing or non-numeric value fails before the service is called, while getStyleType and
 * getCamStyleType take no parameters.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.response.BaseIdName;
import com.prinono.updentalpro.pojo.response.CamStyleName;
import com.prinono.updentalpro.pojo.response.ExpTeethDetailResp;
import com.prinono.updentalpro.pojo.response.ToothResp;
import com.prinono.updentalpro.pojo.response.UploadDesignModelToothResp;
import com.prinono.updentalpro.service.ToothService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("localNet/tooth")
public class ToothController {

    @Autowired
    private ToothService toothService;

    @GetMapping("getToothList")
    public R<List<ToothResp>> getToothList(@RequestParam Long orderId) {
        // The service method is getToothListResp, not a name matching the endpoint.
        return R.success(toothService.getToothListResp(orderId));
    }

    @GetMapping("getExpTeethDetail")
    public R<ExpTeethDetailResp> getExpTeethDetail(@RequestParam Long orderId) {
        return R.success(toothService.getExpTeethDetail(orderId));
    }

    @GetMapping("getStyleType")
    public R<List<BaseIdName>> getStyleType() {
        return R.success(toothService.getStyleType());
    }

    @GetMapping("getUploadDesignModelToothList")
    public R<List<UploadDesignModelToothResp>> getUploadDesignModelToothList(@RequestParam Long orderId){
        return R.success(toothService.getUploadDesignModelToothList(orderId));
    }

    @GetMapping("onlineMarginIsValid")
    public R<Boolean> onlineMarginIsValid(@RequestParam Long orderId){
        // The Boolean is returned as R's payload, so the client reads validity from the body
        // rather than from the HTTP status.
        return R.success(toothService.onlineMarginIsValid(orderId));
    }

    @GetMapping("getCamStyleType")
    public R<List<CamStyleName>> getCamStyleType () {
        return R.success(toothService.getCamStyleType());
    }
}
