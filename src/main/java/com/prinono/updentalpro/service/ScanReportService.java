/*
 * Declares the operations on intra-oral examination reports, most of them keyed by order id. They
 * cover storing and reading reports with their extraction codes, the question categories and
 * preset questions a report draws on, image upload, and the mobile-side work of reading results,
 * forwarding links, deleting and checking extraction codes.
 */
package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.request.ExtractedCodeReq;
import com.prinono.updentalpro.pojo.request.SaveScanReportReq;
import com.prinono.updentalpro.pojo.request.SendMsgReq;
import com.prinono.updentalpro.pojo.response.QuestionDetailResp;
import com.prinono.updentalpro.pojo.response.QuestionTypeResp;
import com.prinono.updentalpro.pojo.response.ScanReportMobileResp;
import com.prinono.updentalpro.pojo.response.ScanReportResp;
import com.prinono.updentalpro.pojo.response.ScanReportResultResp;

import java.io.IOException;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * Only getScanReport and uploadImage declare checked exceptions (Exception and IOException), so
 * only their callers must catch or rethrow. The other methods report outcomes through their return
 * values, often a Boolean.
 */
public interface ScanReportService {

    /**
     * 功能描述:保存口内检查分析
     *
     * @param saveReq
     * @return java.lang.Long
     **/
    Long saveScanReport(SaveScanReportReq saveReq);

    /**
     * 功能描述:获取口内检查记录以及提取码集合
     *
     * @param orderId
     * @return java.util.List<com.prinono.updentalpro.pojo.response.ScanReportResp>
     **/
    List<ScanReportResp> getScanReport(Long orderId) throws Exception;

    /**
     * 功能描述:获取口内检查所有分类
     *
     * @param
     * @return java.util.List<com.prinono.updentalpro.pojo.response.QuestionTypeResp>
     **/
    List<QuestionTypeResp> getQuestionType();

    /**
     * 功能描述:获取每类口内检查预设问题列表
     *
     * @param typeId
     * @return java.util.List<com.prinono.updentalpro.pojo.response.QuestionDetailResp>
     **/
    List<QuestionDetailResp> getQuestionDetail(Integer typeId);

    /**
     * 功能描述:图片上传
     *
     * @param multipartFile
     **/
    String uploadImage(MultipartFile multipartFile, String cloudUrl) throws IOException;
   /**
    * 获取扫描分析报告(移动端使用)
    */
    ScanReportMobileResp getScanReportMobile(Long orderId);
    /**
    * 获取扫描分析结果(移动端使用)
    */
    ScanReportResultResp getScanReportResult(Long orderId);
    /**
    * 发送分析报告链接(移动端使用)
    */
    Boolean forwardingReport(SendMsgReq sendMsgReq);
    /**
     * 删除扫描结果及附件(移动端使用)
     */
    Boolean delete(Long id);
    /**
     * 删除历史所有扫描结果及附件(移动端使用)
     */
    Boolean deleteByOrderId(Long orderId);
    /**
     * 校验口内检查提取码
     */
    Boolean checkExtractedCode(ExtractedCodeReq extractedCodeReq);

    /**
     * 同步公开口内分析报告
     *
     * @param orderId 订单id(incode订单code)
     */
    void syncPublicScanReports(Long orderId);

}
