/*
 * Declares the file and model operations for orders: uploading scan, design, margin-line and
 * gingival files, listing and previewing scan and design models per order, exporting and importing
 * order packages through a servlet response and a multipart upload, tracking uploads that can be
 * cancelled or retried, and reading occlusal relationships. Results come back as response views,
 * File entities, Strings or Boolean outcomes.
 */
package com.prinono.updentalpro.service;

import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.pojo.dto.DesignModelDto;
import com.prinono.updentalpro.pojo.dto.ScanResultDto;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.request.DirectShareReq;
import com.prinono.updentalpro.pojo.request.OrderFilesReq;
import com.prinono.updentalpro.pojo.request.ReplaceMinioPathDto;
import com.prinono.updentalpro.pojo.request.ScanFileUploadReq;
import com.prinono.updentalpro.pojo.request.SendDataToEmailReq;
import com.prinono.updentalpro.pojo.request.UpdateModelSpecificationReq;
import com.prinono.updentalpro.pojo.request.UploadDesignModelReq;
import com.prinono.updentalpro.pojo.response.DentureScanInitResp;
import com.prinono.updentalpro.pojo.response.DirectShareResp;
import com.prinono.updentalpro.pojo.response.OcclusalRelationshipListResp;
import com.prinono.updentalpro.pojo.response.OralModelResp;
import com.prinono.updentalpro.pojo.response.OtherOccRelationsResp;
import com.prinono.updentalpro.pojo.response.PreviewableModelResp;
import com.prinono.updentalpro.pojo.response.ScanFileDirsResp;
import com.prinono.updentalpro.pojo.response.ScanInitResp;
import com.prinono.updentalpro.pojo.response.UploadingModel;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

public interface FileService {
    /**
     * 口扫上传文件
     */
    Boolean scanFileUpload(ScanFileUploadReq req);

    /**
     * Reads scan directory information for one order, returned as a ScanFileDirsResp.
     */
    ScanFileDirsResp getNewestDirs(Long orderId);

    /**
     * 获取可预览模型
     */
    List<PreviewableModelResp> getPreviewableModels(OrderFilesReq req);

    /**
     * Returns a String keyed by the order ID alone; no type or filter narrows the lookup.
     */
    String getCharacterByOrderId(Long orderId);

    /**
     * 获取扫描上下颌模型
     */
    PreviewableModelResp getScanModels(OrderFilesReq req);

    /**
     * 获取人体工学模型
     */
    PreviewableModelResp getMEScanModel(OrderFilesReq req);

    /**
     * 获取扫描设计模型
     */
    List<PreviewableModelResp> getScanAndDesignModels(OrderFilesReq req);

    /**
     * 根据订单Id获取各种设计模型
     * @param orderId 订单Id
     * @param type 1：临时模型、2：蜡型 3：基台
     * @return 对应的模型内容
     */
    List<DesignModelDto> getDesignModel(Long orderId, String type);

    /**
     * 上传患者Zip包
     * @param orderId 订单Id
     */
    Long uploadPatientZip(Long orderId);

    /**
     * Adds a changeStatus flag to the one-argument uploadPatientZip above; both forms return a
     * Long.
     */
    Long uploadPatientZip(Long orderId, Boolean changeStatus);

    /**
     * Builds a ScanResultDto from the File entities passed in, with no order ID, so the result
     * depends only on that list.
     */
    ScanResultDto buildScanResultDto(List<File> files);

    /**
     * 初始化扫描
     * @param orderId 订单Id
     * @param type 1：口扫 2：人体工学
     * @return 初始化信息
     */
    ScanInitResp getScannerInit(Long orderId, Integer type);

    /**
     * 将生成的xyz文件传输至远端服务器
     */
    void transferModelToRemote(List<File> files);

    /**
     * 推送口扫模型到合作工厂
     *
     * @param req 口扫模型推送请求对象
     */
    Boolean sendOralModelToCooperateEmail(SendDataToEmailReq req);

    /**
     * 口扫模型直传
     * @param req 口扫模型直传请求对象
     * @return 口扫模型直传结果
     */
    DirectShareResp directShare(DirectShareReq req);

    /**
     * 更新模型规格
     * @param req 模型规格更新请求
     */
    void updateModelSpecification(List<UpdateModelSpecificationReq> req);

    /**
     * Takes the type as a String, while getHostName takes an Integer type, so the two type codes
     * are not interchangeable.
     */
    String getExportPath(Long orderId, String type);

    /**
     * Filters one order's oral models by a String sourceType and returns them as OralModelResp
     * entries.
     */
    List<OralModelResp> getOralModel(Long orderId, String sourceType);

    /**
     * 获取口扫上下颌模型
     * @return List<PreviewableModelResp>
     */
    List<PreviewableModelResp> getOralUpAndLow(Long orderId, String fileType);

    /**
     * Takes the order ID plus a list of Integer file types, so a call can be limited to chosen
     * file types.
     */
    void deleteScan(Long orderId, List<Integer> fileTypes);

    /**
     *可预览的正畸数字MO文件
     * @return File
     */
    List<File> getOrthoAnimation(Long orderId);

    /**
     *  获取重复NC
     * @param nc NC路径
     * @return File
     */
    List<File> selectRepeatNc(String nc);

    /**
     * 是否有扫描模型
     * @param orderId 订单ID
     * @return 文件类型
     */
    Integer isHaveScanModel(Long orderId);

    /**
     * Returns a Boolean, while isHaveScanModel returns an Integer file type, so the two checks do
     * not answer in the same form.
     */
    Boolean isHaveDesignModel(Long orderId);

    /**
     * Resolves a host name String from an order ID and an Integer type.
     */
    String getHostName(Long orderId, Integer type);

    /**
     * 人体工学
     */
    Boolean saveDsModel(ScanFileUploadReq req);

    /**
     * 上传设计模型
     * @param req 上传入参
     * @return true：上传成功 false：上传失败
     */
    Boolean uploadDesignModel(UploadDesignModelReq req);

    /**
     * 上传外部扫描模型
     * @param req req
     * @return true：上传成功 false：上传失败
     */
    Boolean uploadExoScanModel(ScanFileUploadReq req);

    /**
     * 3Shape Merge 模型
     *
     * @param req req
     * @return true:成功 false:失败
     */
    Boolean upload3shapeScanModel(ScanFileUploadReq req);

    /**
     * 上传边缘线模型
     * @param scanFileUploadReq scanFileUploadReq
     * @return true:成功 false:失败
     */
    Boolean uploadMarginLineModel(ScanFileUploadReq scanFileUploadReq);

    /**
     * Returns nested PreviewableModelResp.ModelDto items rather than whole PreviewableModelResp
     * objects as getScanModels does.
     */
    List<PreviewableModelResp.ModelDto> getOriginalScanModel(OrderFilesReq req);

    /**
     * Deletes by order ID only, with no file type list, unlike deleteScan.
     */
    void deleteForDesign(Long orderId);

    /**
     * Returns a String for an order ID; the V2 variant below returns a fastjson JSONObject
     * instead.
     */
    String marginLineModelString(Long orderId);

    JSONObject marginLineModelStringV2(Long orderId);

    /**
     * 获取上传中的模型
     */
    List<UploadingModel> getUploadingModel();

    /**
     * 取消上传
     */
    Boolean cancelUpload(Long fileId);

    /**
     * 重试上传
     */
    Boolean retryUpload(Long fileId);

    /**
     * 获取最新排版的碰撞检测
     */
    String getNewestCollision(Long orderId);

    /**
     * Takes only an order ID, with no type argument as getScannerInit has, and returns a
     * DentureScanInitResp.
     */
    DentureScanInitResp getScannerInitDenture(Long orderId);

    /**
     * Takes a String named xmlData and returns a String, the JSON form by the method name.
     */
    String convertToJson(String xmlData);

    /**
     * Takes a ReplaceMinioPathDto and reports the outcome as a Boolean.
     */
    Boolean replaceMinioPath(ReplaceMinioPathDto req);

    /**
     * Upload takes a full scan upload request, while the matching delete below needs only the
     * order ID.
     */
    Boolean gingivalDrainageFileUpload(ScanFileUploadReq req);

    Boolean gingivalDrainageFileDelete(Long orderId);

    /**
     * Handles one File for an Order; saveXyzFile below takes a list of Strings named orderFiles
     * instead.
     */
    void saveXyzOrJson(File file, Order order);

    void saveXyzFile(List<String> orderFiles, Order order);

    /**
     * Returns void and takes the HttpServletResponse, so the export output goes through that
     * response rather than a return value.
     */
    void exportSorealOrder(Long orderId, HttpServletResponse res);

    /**
     * Takes only an uploaded Spring MultipartFile, with no order ID.
     */
    void importSorealOrder(MultipartFile file);
    /**
     * Returns all occlusal relationships of one order in a single list response.
     */
    OcclusalRelationshipListResp getOcclusalRelationships(Long orderId);
    /**
     * Looks up relations from a source order, filtered by a target version String.
     */
    List<OtherOccRelationsResp> getOtherOccRelations(Long sourceOrderId, String targetMVersion);

    /**
     * Returns File entities for one order as a list, even when a single file matches.
     */
    List<File> decryptUnitMatrix(Long orderId);
}
