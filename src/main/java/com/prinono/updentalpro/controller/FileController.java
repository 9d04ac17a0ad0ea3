/*
 * Maps localNet/file endpoints for an order's dental model files. They cover uploading scan,
 * design and margin-line models from several software types, and listing previewable, scan, design
 * and occlusal models. Others email or share models, track, cancel and retry uploads, and export
 * or import an order archive. Every method is a thin delegate to the single FileService field, so
 * any state lives in that service, including the in-progress uploads read by getUploadingModel and
 * changed by cancelUpload and retryUpload. Most results are wrapped in R, but exportSorealOrder
 * writes straight to the servlet response.
 */
package com.prinono.updentalpro.controller;

import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.dto.DesignModelDto;
import com.prinono.updentalpro.pojo.request.DirectShareReq;
import com.prinono.updentalpro.pojo.request.OrderFilesReq;
import com.prinono.updentalpro.pojo.request.OtherOccRequest;
import com.prinono.updentalpro.pojo.request.ReplaceMinioPathDto;
import com.prinono.updentalpro.pojo.request.ScanFileUploadReq;
import com.prinono.updentalpro.pojo.request.SendDataToEmailReq;
import com.prinono.updentalpro.pojo.request.UpdateModelSpecificationReq;
import com.prinono.updentalpro.pojo.request.UploadDesignModelReq;
import com.prinono.updentalpro.pojo.response.DentureScanInitResp;
import com.prinono.updentalpro.pojo.response.DirectShareResp;
import com.prinono.updentalpro.pojo.response.OcclusalRelationshipListResp;
import com.prinono.updentalpro.pojo.response.OtherOccRelationsResp;
import com.prinono.updentalpro.pojo.response.PreviewableModelResp;
import com.prinono.updentalpro.pojo.response.ScanFileDirsResp;
import com.prinono.updentalpro.pojo.response.ScanInitResp;
import com.prinono.updentalpro.pojo.response.UploadingModel;
import com.prinono.updentalpro.service.FileService;

import java.util.List;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("localNet/file")
public class FileController {

    @Autowired
    private FileService filesService;

    /**
     * 扫描上传文件
     */
    @PostMapping("scanFileUpload")
    public R<Boolean> scanFileUpload(@RequestBody @Valid ScanFileUploadReq scanFileUploadReq){
        // @Valid makes Spring check the body's constraints and reject it before the service runs.
        // The same holds for every endpoint marked @Valid in this controller.
        return R.success(filesService.scanFileUpload(scanFileUploadReq));
    }

    /**
     * 获取可显示的模型列表
     */
    @PostMapping("getPreviewableModels")
    public R<List<PreviewableModelResp>> getPreviewableModels(@RequestBody OrderFilesReq orderFilesReq){
        return R.success(filesService.getPreviewableModels(orderFilesReq));
    }

    /**
     * 获取咬合模型/牙科模型
     */
    @GetMapping("getOcclusalRelationships")
    public R<OcclusalRelationshipListResp> getOcclusalRelationships(@RequestParam("orderId") Long orderId){
        // The orderId query parameter is required.
        return R.success(filesService.getOcclusalRelationships(orderId));
    }

    /**
     * 获取其它咬合关系
     */
    @PostMapping("getOtherOccRelations")
    public R<List<OtherOccRelationsResp>> getOtherOccRelations(@RequestBody OtherOccRequest otherOccRequest){
        // The request object is unpacked, so only its orderId and rootPath reach the service.
        return R.success(filesService.getOtherOccRelations(otherOccRequest.getOrderId(),otherOccRequest.getRootPath()));
    }

    /**
     * 获取文件夹下最新三级目录
     */
    @GetMapping("getNewestDirs")
    public R<ScanFileDirsResp> getNewestDirs(@RequestParam(required = false) Long orderId){
        // orderId is optional, so the service receives null when it is absent.
        return R.success(filesService.getNewestDirs(orderId));
    }

    /**
     * 根据订单Id获取模型字符集
     */
    @GetMapping("getCharacterSet")
    public R<String> getCharacterSet(@RequestParam Long orderId){
        return R.success(filesService.getCharacterByOrderId(orderId));
    }

    /**
     * 获取扫描模型
     */
    @PostMapping("getScanModels")
    public R<PreviewableModelResp> getScanModels(@RequestBody OrderFilesReq orderFilesReq){
        return R.success(filesService.getScanModels(orderFilesReq));
    }

    /**
     * 获取ME扫描模型
     */
    @PostMapping("getMEScanModel")
    public R<PreviewableModelResp> getMEScanModel(@RequestBody OrderFilesReq orderFilesReq){
        return R.success(filesService.getMEScanModel(orderFilesReq));
    }

    /**
     * 根据订单信息获取扫描和设计模型数据
     */
    @PostMapping("getScanAndDesignModels")
    public R<List<PreviewableModelResp>> getScanAndDesignModels(@RequestBody OrderFilesReq orderFilesReq){
        return R.success(filesService.getScanAndDesignModels(orderFilesReq));
    }

    /**
     * 获取设计模型数据
     */
    @GetMapping("getDesignModel")
    public R<List<DesignModelDto>> getDesignModel(@RequestParam Long orderId, @RequestParam String rootPath){
        // Both orderId and rootPath are required query parameters.
        return R.success(filesService.getDesignModel(orderId, rootPath));
    }


    /**
     * 调用扫描仪
     */
    @GetMapping("getScannerInit")
    public R<ScanInitResp> getScannerInit(@RequestParam("orderId")Long orderId, @RequestParam(required = false,name="softwareType")Integer softwareType){
        // orderId is required, but softwareType is optional and reaches the service as null when
        // it is omitted.
        return R.success(filesService.getScannerInit(orderId,softwareType));
    }

    /**
     * 发送口腔模型到协作邮箱
     */
    @PostMapping("sendOralModelToCooperateEmail")
    public R<Boolean> sendOralModelToCooperateEmail(@RequestBody @Valid SendDataToEmailReq sendDataToEmailReq){
        return R.success(filesService.sendOralModelToCooperateEmail(sendDataToEmailReq));
    }

    @PostMapping("directShare")
    public R<DirectShareResp> directShare(@RequestBody @Valid DirectShareReq directShareReq){
        // Validated like sendOralModelToCooperateEmail, but it returns the share data built by the
        // service instead of a flag.
        return R.success(filesService.directShare(directShareReq));
    }

    /**
     * 修改模型规格大小
     */
    @PostMapping("updateModelSpecification")
    public R<Boolean> updateModelSpecification(@RequestBody List<UpdateModelSpecificationReq> reqs){
        // The whole list is passed over. The response carries no data, so success means only that
        // the service did not throw.
        filesService.updateModelSpecification(reqs);
        return R.success();
    }

    /**
     * 获取最终导出路径
     */
    @GetMapping("getExportPath")
    public R<String> getExportPath(@RequestParam("orderId")Long orderId, @RequestParam("rootPath") String rootPath) {
        // Both orderId and rootPath are required query parameters.
        return R.success(filesService.getExportPath(orderId,rootPath));
    }

    /**
     * 获取订单扫描模型是否为真实模型
     */
    @GetMapping("isHaveScanModel")
    public R<Integer> isHaveScanModel(@RequestParam("orderId")Long orderId) {
        // The service's answer is an Integer code, not a Boolean like the one isHaveDesignModel
        // returns.
        return R.success(filesService.isHaveScanModel(orderId));
    }

    /**
     * 判断是否有设计模型
     */
    @GetMapping("isHaveDesignModel")
    public R<Boolean> isHaveDesignModel(@RequestParam("orderId")Long orderId) {
        return R.success(filesService.isHaveDesignModel(orderId));
    }

    @GetMapping("getHostName")
    public R<String> getHostName(@RequestParam Long orderId, @RequestParam Integer softWareType) {
        // softWareType is required here, unlike the optional softwareType of getScannerInit.
        return R.success(filesService.getHostName(orderId, softWareType));
    }

    /**
     * 保存其它DS建模后生成的模型
     */
    @PostMapping("saveDsModel")
    public R<Boolean> saveDsModel(@RequestBody @Valid ScanFileUploadReq scanFileUploadReq){
        // Takes the same validated request type as scanFileUpload but is routed to a separate
        // service method.
        return R.success(filesService.saveDsModel(scanFileUploadReq));
    }

    @PostMapping("uploadDesignModel")
    public R<Boolean> uploadDesignModel(@RequestBody @Valid UploadDesignModelReq scanFileUploadReq){
        return R.success(filesService.uploadDesignModel(scanFileUploadReq));
    }

    /***
     * 用于EXO口扫
     */
    @PostMapping("uploadExoScanModel")
    public R<Boolean> uploadExoScanModel(@RequestBody @Valid ScanFileUploadReq scanFileUploadReq){
        // Same request type and validation as scanFileUpload, handled by the EXO-specific service
        // method.
        return R.success(filesService.uploadExoScanModel(scanFileUploadReq));
    }


    @PostMapping("upload3shapeScanModel")
    public R<Boolean> upload3shapeScanModel(@RequestBody @Valid ScanFileUploadReq scanFileUploadReq){
        // Same request type and validation as scanFileUpload, routed to its own service method.
        return R.success(filesService.upload3shapeScanModel(scanFileUploadReq));
    }

    /**
     * 根据订单信息获取原始扫描模型数据
     */
    @PostMapping("getOriginalScanModel")
    public R<List<PreviewableModelResp.ModelDto>> getOriginalScanModel(@RequestBody OrderFilesReq orderFilesReq){
        return R.success(filesService.getOriginalScanModel(orderFilesReq));
    }

    /**
     * 获取边缘线模型
     */
    @GetMapping("marginLineModel")
    public R<String> marginLineModel(@RequestParam Long orderId){
        // Returns the margin-line model as a String. marginLineModelV2 calls a separate service
        // method that returns a fastjson JSONObject.
        String result = filesService.marginLineModelString(orderId);
        return R.success(result);
    }

    @GetMapping("marginLineModelV2")
    public R<JSONObject> marginLineModelV2(@RequestParam Long orderId){
        JSONObject result = filesService.marginLineModelStringV2(orderId);
        return R.success(result);
    }

    /**
     * 保存预备体边缘线模型
     */
    @PostMapping("uploadMarginLineModel")
    public R<Boolean> uploadMarginLineModel(@RequestBody @Valid ScanFileUploadReq scanFileUploadReq){
        // Uses the same validated ScanFileUploadReq as the scan uploads.
        return R.success(filesService.uploadMarginLineModel(scanFileUploadReq));
    }

    /**
     * 查询上传中的模型
     */
    @GetMapping("getUploadingModel")
    public R<List<UploadingModel>> getUploadingModel(){
        // Takes no parameters, so the service decides which in-progress uploads to list.
        return R.success(filesService.getUploadingModel());
    }

    /**
     *  取消上传
     */
    @GetMapping("cancelUpload")
    public R<Boolean> cancelUpload(@RequestParam Long orderId){
        // orderId selects the upload to cancel, and the service's flag is returned unchanged.
        return R.success(filesService.cancelUpload(orderId));
    }

    /**
     *  重试上传
     */
    @GetMapping("retryUpload")
    public R<Boolean> retryUpload(@RequestParam Long orderId){
        // orderId selects the upload to retry, and the service's flag is returned unchanged.
        return R.success(filesService.retryUpload(orderId));
    }

    @GetMapping("getNewestCollision")
    public R<String> getNewestCollision(@RequestParam Long orderId){
        return R.success(filesService.getNewestCollision(orderId));
    }


    /**
     * 获取义齿建模
     */
    @GetMapping("getScannerInitDenture")
    public R<DentureScanInitResp> getScannerInitDenture(@RequestParam("orderId")Long orderId){
        return R.success(filesService.getScannerInitDenture(orderId));
    }

    /**
     * 路径变更
     */
    @PostMapping("replaceMinioPath")
    public R<Boolean> replaceMinioPath(@RequestBody ReplaceMinioPathDto replaceMinioPathDto) {
        // The body is bound without @Valid, so no constraint checks run before the service call.
        return R.success(filesService.replaceMinioPath(replaceMinioPathDto));
    }

    /**
     * 龈下引流模型文件上传
     */
    @PostMapping("gingivalDrainageFileUpload")
    public R<Boolean> gingivalDrainageFileUpload(@RequestBody ScanFileUploadReq scanFileUploadReq){
        // Unlike the other endpoints that take ScanFileUploadReq, this body has no @Valid, so its
        // constraints are not checked before the service call.
        return R.success(filesService.gingivalDrainageFileUpload(scanFileUploadReq));
    }

    /**
     * 引流软件删除订单文件
     */
    @GetMapping("gingivalDrainageFileDelete")
    public R<Boolean> gingivalDrainageFileDelete(@RequestParam Long orderId){
        // Only the orderId query parameter identifies which order's files the service deletes.
        return R.success(filesService.gingivalDrainageFileDelete(orderId));
    }

    @GetMapping("exportSorealOrder")
    public void exportSorealOrder(@RequestParam("orderId") Long orderId, HttpServletResponse response){
        // Returns void because the service writes the export straight into the
        // HttpServletResponse, so no R envelope is produced.
        filesService.exportSorealOrder(orderId,response);
    }

    @PostMapping("importSorealOrder")
    public R importSorealOrder( @RequestParam("file")MultipartFile multipartFile){
        // Expects a multipart form field named file and returns a bare success R with no data.
        filesService.importSorealOrder(multipartFile);
        return R.success();
    }
}
