/*
 * Serves the scan-report endpoints under localNet/scanReport, and every handler wraps its result
 * in R.success so callers get one response shape. Most calls hand their arguments straight to
 * ScanReportService. Ending a report goes to WorkFlowService with the SCAN_REPORT flow type, and
 * the oral model listings go to FileService. Only save checks input in this class, while
 * checkExtractedCode relies on bean validation. The class keeps no state beyond the three injected
 * services.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.pojo.request.ExtractedCodeReq;
import com.prinono.updentalpro.pojo.request.SaveScanReportReq;
import com.prinono.updentalpro.pojo.request.SendMsgReq;
import com.prinono.updentalpro.pojo.response.OralModelResp;
import com.prinono.updentalpro.pojo.response.PreviewableModelResp;
import com.prinono.updentalpro.pojo.response.QuestionDetailResp;
import com.prinono.updentalpro.pojo.response.QuestionTypeResp;
import com.prinono.updentalpro.pojo.response.ScanReportMobileResp;
import com.prinono.updentalpro.pojo.response.ScanReportResp;
import com.prinono.updentalpro.pojo.response.ScanReportResultResp;
import com.prinono.updentalpro.service.FileService;
import com.prinono.updentalpro.service.ScanReportService;
import com.prinono.updentalpro.service.WorkFlowService;

import java.io.IOException;
import java.util.List;

import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("localNet/scanReport")
public class ScanReportController {
    @Autowired
    private ScanReportService scanReportService;
    @Autowired
    private WorkFlowService workFlowService;
    @Autowired
    private FileService fileService;

    /**
     * Returns the Long the service produces for the saved report; a too-long memo is rejected
     * before the service is reached, so nothing is saved in that case.
     */
    @PostMapping("save")
    public R<Long> save(@RequestBody SaveScanReportReq saveScanReportReq) {
        // A null or blank memo skips the length check, which also keeps length() from being called
        // on null; a 500-character memo passes, while 501 characters throws MEMO_IS_TOO_LONG.
        if (StringUtils.isNotBlank(saveScanReportReq.getReportMemo()) && saveScanReportReq.getReportMemo().length() > 500) {
            throw new BusinessRuntimeException(StateCodeEnum.MEMO_IS_TOO_LONG);
        }

        return R.success(scanReportService.saveScanReport(saveScanReportReq));
    }

    @GetMapping("/getScanReport")
    public R<List<ScanReportResp>> getScanReport(@RequestParam Long orderId) throws Exception {
        return R.success(scanReportService.getScanReport(orderId));
    }

    @GetMapping("/getQuestionType")
    public R<List<QuestionTypeResp>> getQuestionType() {
        return R.success(scanReportService.getQuestionType());
    }

    @GetMapping("/getQuestionDetail")
    public R<List<QuestionDetailResp>> getQuestionDetail(@RequestParam("typeId") Integer typeId) {
        return R.success(scanReportService.getQuestionDetail(typeId));
    }

    @PostMapping("/uploadImage")
    public R<String> uploadImage(@RequestBody MultipartFile file, @RequestParam("key") String key) throws IOException {
        return R.success(scanReportService.uploadImage(file, key));
    }

    @GetMapping("/getScanReportMobile")
    public R<ScanReportMobileResp> getScanReportMobile(@RequestParam Long orderId) {
        return R.success(scanReportService.getScanReportMobile(orderId));
    }

    @GetMapping("/getScanReportResult")
    public R<ScanReportResultResp> getScanReportResult(@RequestParam Long orderId) {
        return R.success(scanReportService.getScanReportResult(orderId));
    }

    @PostMapping("forwardingReport")
    public R<Boolean> forwardingReport(@RequestBody SendMsgReq sendMsgReq) {
        return R.success(scanReportService.forwardingReport(sendMsgReq));
    }

    @GetMapping("delete")
    public R<Boolean> delete(@RequestParam("id") Long id) {
        return R.success(scanReportService.delete(id));
    }

    /**
     * Delegates to WorkFlowService rather than ScanReportService, tagging the end with
     * FlowRecordTypeEnum.SCAN_REPORT; the response carries no data, so success only means
     * endSoftWare returned without throwing.
     */
    @GetMapping("endScanReport")
    public R<Void> endScanReport(@RequestParam Long orderId) {
        workFlowService.endSoftWare(orderId, FlowRecordTypeEnum.SCAN_REPORT);
        return R.success();
    }

    /**
     * rootPath is optional; when the client omits it FileService receives null, and
     * getOralUpAndLow below follows the same rule.
     */
    @GetMapping("getOralModel")
    public R<List<OralModelResp>> getOralModel(@RequestParam Long orderId,
                                               @RequestParam(value = "rootPath",required = false) String rootPath) {
        return R.success(fileService.getOralModel(orderId, rootPath));
    }

    @GetMapping("getOralUpAndLow")
    public R<List<PreviewableModelResp>> getOralUpAndLow(@RequestParam Long orderId,
                                                         @RequestParam(value = "rootPath",required = false) String rootPath) {
        return R.success(fileService.getOralUpAndLow(orderId, rootPath));
    }

    @PostMapping("checkExtractedCode")
    public R<Boolean> checkExtractedCode(@RequestBody @Valid ExtractedCodeReq extractedCodeReq) {
        return R.success(scanReportService.checkExtractedCode(extractedCodeReq));
    }

    @GetMapping("syncPublicScanReports")
    public R<Boolean> syncPublicScanReports(@RequestParam Long orderId) {
        scanReportService.syncPublicScanReports(orderId);
        return R.success(true);
    }
}
