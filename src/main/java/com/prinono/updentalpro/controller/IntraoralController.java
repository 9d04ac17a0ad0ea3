/*
 * Exposes HTTP endpoints under /localNet/intraoral for intraoral records and their oral reports,
 * handing each bound query parameter or JSON body to IntraoralHardWareService and passing the
 * service result to R.success. The controller holds no state of its own. Every order-based read
 * takes orderId as a required query parameter, so Spring rejects a missing or non-numeric value
 * with a 400 before the service runs. IntraoralHardWareController maps the same base path, so a
 * new mapping here must not repeat one of its paths, or Spring fails at startup with an ambiguous
 * mapping.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.entity.Intraoral;
import com.prinono.updentalpro.pojo.request.ForwardingReportReq;
import com.prinono.updentalpro.pojo.request.GenreAiOralReportReq;
import com.prinono.updentalpro.pojo.request.UpdateOralReportReq;
import com.prinono.updentalpro.pojo.response.OralReportPatientResp;
import com.prinono.updentalpro.pojo.response.OralReportResp;
import com.prinono.updentalpro.pojo.response.OralReportStatusResp;
import com.prinono.updentalpro.service.IntraoralHardWareService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/localNet/intraoral")
public class IntraoralController {
    @Autowired
    private IntraoralHardWareService intraoralHardWareService;

    @GetMapping("saveIntraoral")
    public R<Intraoral> saveIntraoral(@RequestParam("cpuId") String cpuId, @RequestParam(value = "isContract", required = false) Boolean isContract) {
        return R.success(intraoralHardWareService.saveIntraoral(cpuId, isContract));
    }

    @PostMapping("generateAiOralReport")
    public R genreAiOralReport(@RequestBody GenreAiOralReportReq genreAiOralReportReq) {
        // The service call's outcome is not used, so the response carries no payload. Any
        // exception from the service propagates instead of a success being reported.
        intraoralHardWareService.genreAiOralReport(genreAiOralReportReq);
        return R.success();
    }

    @GetMapping("oralReportList")
    public R<List<OralReportResp>> oralReportList(@RequestParam Long orderId) {
        return R.success(intraoralHardWareService.oralReportList(orderId));
    }

    @GetMapping("getIntraoralStatus")
    public R<OralReportStatusResp> getIntraoralStatus(@RequestParam Long orderId) {
        return R.success(intraoralHardWareService.getIntraoralStatus(orderId));
    }

    @PostMapping("updateOralReport")
    public R<String> updateOralReport(@RequestBody UpdateOralReportReq updateOralReportReq) {
        return R.success(intraoralHardWareService.updateOralReport(updateOralReportReq));
    }

    @GetMapping("getOralReportPatient")
    public R<OralReportPatientResp> getOralReportPatient(@RequestParam Long orderId) {
        return R.success(intraoralHardWareService.getOralReportPatient(orderId));
    }

    @PostMapping("forwardingReport")
    public R<Boolean> forwardingReport(@RequestBody ForwardingReportReq forwardingReportReq) {
        return R.success(intraoralHardWareService.forwardingReport(forwardingReportReq));
    }

}
