/*
 * Maps patient endpoints under /localNet/patient onto PatientService: saving, paging, listing,
 * echo and detail lookups, visit records, getPatientWord and deletion. Handlers forward their
 * arguments unchanged and wrap results in R success responses. Paging also returns the total count
 * beside the current page.
 */
package com.prinono.updentalpro.controller;

import com.anwen.mongo.model.PageResult;
import com.prinono.updentalpro.frame.PageQuery;
import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.request.PatientPageReq;
import com.prinono.updentalpro.pojo.request.PatientReq;
import com.prinono.updentalpro.pojo.request.PatientVisitRecordResp;
import com.prinono.updentalpro.pojo.response.PatientEchoResp;
import com.prinono.updentalpro.pojo.response.PatientResp;
import com.prinono.updentalpro.service.PatientService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/localNet/patient")
public class PatientController {

    @Autowired
    private PatientService patientService;

    @PostMapping("savePatient")
    public R<Long> savePatient(@RequestBody PatientReq patientReq) {
        // The service returns the saved patient object, but only its id is sent back to the
        // client.
        return R.success(patientService.savePatient(patientReq).getId());
    }

    @PostMapping("pagePatient")
    public R<List<PatientResp>> pagePatient(@RequestBody PageQuery<PatientPageReq> pageQuery) {
        // The list holds only the requested page, while getTotalSize gives the count across all
        // pages.
        PageResult<PatientResp> pageResult = patientService.pagePatient(pageQuery);
        return R.success(pageResult.getContentData(), pageResult.getTotalSize());
    }

    @GetMapping("getAllPatientList")
    public R<List<PatientEchoResp>> getAllPatientList() {
        return R.success(patientService.getAllPatientList());
    }

    @GetMapping("getPatientEcho")
    public R<PatientEchoResp> getPatientEcho(@RequestParam Long patientId) {
        return R.success(patientService.getPatientEcho(patientId));
    }

    @GetMapping("getPatientDetail")
    public R<PatientResp> getPatientDetail(@RequestParam Long patientId) {
        return R.success(patientService.getPatientDetail(patientId));
    }

    /**
     * Unlike getOrderDetail, rootPath is required here, so a request without it is rejected by
     * Spring before the service runs.
     */
    @GetMapping("getPatientVisitRecord")
    public R<List<PatientVisitRecordResp>> getPatientVisitRecord(@RequestParam("patientId") Long patientId,@RequestParam("rootPath") String rootPath) {
        return R.success(patientService.getPatientVisitRecord(patientId,rootPath));
    }

    @GetMapping("/getPatientWord")
    public R getPatientWord(@RequestParam Long orderId) {
        // Nothing from the service call is placed in the response; the client receives an empty
        // success.
        patientService.getPatientWord(orderId);
        return R.success();
    }

    @GetMapping("/deletePatient")
    public R<Boolean> deletePatient(@RequestParam  Long patientId){
        return R.success(patientService.deletePatient(patientId));
    }
}
