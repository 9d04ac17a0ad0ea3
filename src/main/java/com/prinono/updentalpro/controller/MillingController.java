/*
 * Exposes the local-network milling REST endpoints under localNet/mill. Most handlers hand their
 * argument straight to MillService and wrap the result in R.success, so validation, persistence
 * and business errors live in that service. imitateSocket is the exception: it drives
 * CncMsgPushService, SockPushForWebService and EquipmentCacheService directly to fire the same
 * push messages that equipment events produce, and it uses randomDecimal for a progress value. The
 * controller keeps no state of its own beyond the injected services.
 */
package com.prinono.updentalpro.controller;

import com.google.common.collect.Lists;
import com.prinono.chair.saas.uplink.cncServer.controller.CncServerController;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncMsgPushService;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentProcessInfoDto;
import com.prinono.chair.saas.uplink.cncServer.service.EquipmentCacheService;
import com.prinono.cnc.networkhandler.model.request.ProcessingInformationReq;
import com.prinono.cnc.networkhandler.model.request.SaveEquipmentInfoReq;
import com.prinono.updentalpro.dataSync.entity.AutoSkipUnconfirm;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.enums.WebSocketForWebTypeEnum;
import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.dataSync.entity.SysMaterialDto;
import com.prinono.updentalpro.pojo.entity.MillEquipmentKnife;
import com.prinono.updentalpro.pojo.request.CreateProcessingReq;
import com.prinono.updentalpro.pojo.request.ReworkReq;
import com.prinono.updentalpro.pojo.request.SaveEquipmentReq;
import com.prinono.updentalpro.pojo.request.SaveInstallEquipmentReq;
import com.prinono.updentalpro.pojo.request.UpdateAndReturnReq;
import com.prinono.updentalpro.pojo.response.ConvertNCHeadResp;
import com.prinono.updentalpro.pojo.response.EquipmentNumResp;
import com.prinono.updentalpro.pojo.response.NcMillDataResp;
import com.prinono.updentalpro.pojo.response.NcSortNumResp;
import com.prinono.updentalpro.pojo.response.SearchEquipmentResp;
import com.prinono.updentalpro.pojo.response.SysEquipmentResp;
import com.prinono.updentalpro.service.MillService;
import com.prinono.updentalpro.service.SockPushForWebService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Inherits from CncServerController; the localNet/mill prefix applies to each mapping declared in
 * this class.
 */
@RestController
@RequestMapping("localNet/mill")
public class MillingController extends CncServerController {

    @Autowired
    private MillService millService;

    /**
     * Used by every imitateSocket case except 7, each case making a single push call apart from
     * case 3, which makes two.
     */
    @Autowired
    private CncMsgPushService cncMsgPushService;

    /**
     * Used only by case 7 of imitateSocket, for the web-facing push about processing machine
     * counts.
     */
    @Autowired
    private SockPushForWebService sockPushForWebService;

    /**
     * Used only by case 3 of imitateSocket, which writes process info into this cache before
     * pushing.
     */
    @Autowired
    private EquipmentCacheService equipmentCacheService;
    @GetMapping("getSysMillEquipments")
    public R<List<SysEquipmentResp>> getSysMillEquipments(@RequestParam String currentVersion) {
        return R.success(millService.getSysMillEquipments(currentVersion));
    }
    @GetMapping("getOwnEquipmentNum")
    public R<List<EquipmentNumResp>> getOwnEquipmentNum() {
        return R.success(millService.getOwnEquipmentNum());
    }

    @PostMapping("getEquipmentAvailableMaterials")
    public R<List<SysMaterialDto>> getEquipmentAvailableMaterials(@RequestBody Set<Integer> types) {
        return R.success(millService.getEquipmentAvailableMaterials(types));
    }

    @GetMapping("skipMillingTask")
    public R<Boolean> skipMillingTask(@RequestParam long millMachineId) throws BusinessRuntimeException {
        return R.success(millService.millingTaskSkip(millMachineId));
    }

    @GetMapping("searchEquipment")
    public R<List<SearchEquipmentResp>> searchEquipment() {
        return R.success(millService.searchEquipment());
    }

    @PostMapping("createProcessing")
    public R<Integer> createProcessing(@RequestBody CreateProcessingReq createProcessingReq) {
        return R.success(millService.createProcessing(createProcessingReq));
    }

    @PostMapping("convertNCHead")
    public R<ConvertNCHeadResp> convertNCHead(@RequestParam("file") MultipartFile file) {
        // Starts as null only so it is definitely assigned; the catch always throws, so success is
        // reached only with the service's own return value.
        ConvertNCHeadResp convertNCHeadResp = null;
        // Any exception from parsing, checked or unchecked, is replaced by a
        // BusinessRuntimeException carrying the NC-format state code, so the caller sees one error
        // whatever failed and the original cause is not attached.
        try {
            convertNCHeadResp = millService.convertNCHead(file);
        } catch (Exception e) {
            throw new BusinessRuntimeException(StateCodeEnum.NC_file_format_is_not_legal_Please_check_the_NC_format);
        }
        return R.success(convertNCHeadResp);
    }
    @PostMapping("updateAndReturn")
    public R<Boolean> updateAndReturn(@RequestBody UpdateAndReturnReq updateAndReturnReq){
        return R.success(millService.updateAndReturn(updateAndReturnReq));
    }

    @GetMapping("queryAutoSkip")
    public R<AutoSkipUnconfirm> queryAutoSkip(@RequestParam Long equipmentId){
        return R.success(millService.queryAutoSkip(equipmentId));
    }

    /**
     * type picks one notification: 1 status change, 2 list change, 3 process info, 4 online
     * process status, 5 fault, 6 wait-reclaim list, 7 web push of machine count change, 8 homepage
     * data change. equipmentId is optional and passed on as given, even null; case 8 ignores it.
     * Any other type does nothing, yet true is still returned.
     */
    @GetMapping("imitateSocket")
    public R<Boolean> imitateSocket(@RequestParam(required = false) Long equipmentId, @RequestParam Integer type){
        switch (type){
            case 1:
                cncMsgPushService.equipment_status_change(equipmentId);
                break;
            case 2:
                cncMsgPushService.equipment_list_change(equipmentId);
                break;
            case 3:
                // Builds a processing report with zero counters and empty axis strings; only the
                // file name, the random progress and equipmentId carry values.
                ProcessingInformationReq processingInformationReq = new ProcessingInformationReq();
                processingInformationReq.setFileName("我是NC名");
                processingInformationReq.setHardwareCode("");
                processingInformationReq.setIsCalibration(0);
                processingInformationReq.setIsSuspend(0);
                processingInformationReq.setProgress(randomDecimal().toString());
                processingInformationReq.setQueueId(0L);
                processingInformationReq.setRowNum(0);
                processingInformationReq.setSiloCode(0);
                processingInformationReq.setSurplueTimeTotal(0);
                processingInformationReq.setSurplusTime(0);
                processingInformationReq.setToolNum(0);
                processingInformationReq.setKnife(0);
                processingInformationReq.setMachineA("");
                processingInformationReq.setMachineB("");
                processingInformationReq.setMachineX("");
                processingInformationReq.setMachineY("");
                processingInformationReq.setMachineZ("");
                processingInformationReq.setMainAxisSpeed("");
                processingInformationReq.setCncInfo(Lists.newArrayList());
                processingInformationReq.setReqTime(0L);
                processingInformationReq.setEquipmentId(equipmentId);

                // Copies the fields the cache tracks from the report; progress is stored as the
                // process field, so the cache holds the same random value that is pushed.
                EquipmentProcessInfoDto equipmentProcessInfoDto = new EquipmentProcessInfoDto();
                equipmentProcessInfoDto.setEquipmentId(processingInformationReq.getEquipmentId())
                        .setQueueId(processingInformationReq.getQueueId())
                        .setProcess(processingInformationReq.getProgress())
                        .setRowNum(processingInformationReq.getRowNum())
                        .setSurplusTime(processingInformationReq.getSurplusTime())
                        .setSurplueTimeTotal(processingInformationReq.getSurplueTimeTotal())
                        .setMainAxisSpeed(processingInformationReq.getMainAxisSpeed());
                // Saved before pushing, so the cache already holds this progress when the process
                // info and list-change messages go out.
                equipmentCacheService.saveEquipmentProcessInfo(equipmentProcessInfoDto);
                cncMsgPushService.process_info_push(equipmentId,processingInformationReq);
                cncMsgPushService.equipment_list_change(equipmentId);
                break;
            case 4:
                cncMsgPushService.online_process_status_change(equipmentId);
                break;
            case 5:
                cncMsgPushService.equipment_fault_push(equipmentId, 1023);
                break;
            case 6:
                cncMsgPushService.wait_reclaim_list_change(equipmentId);
                break;
            case 7:
                // The enum constant supplies both the type code and message text of the web push,
                // tied to equipmentId.
                sockPushForWebService.webPushWithEquipment(WebSocketForWebTypeEnum.changes_in_the_number_of_processing_machines.type, WebSocketForWebTypeEnum.changes_in_the_number_of_processing_machines.msg,equipmentId);
                break;
            case 8:
                cncMsgPushService.processing_homepage_data_change();
                break;
            default:
                break;
        }
        return R.success(true);
    }

    /**
     * 生成一个随机的BigDecimal，在1到100之间，包含2位小数。
     */
    public static BigDecimal randomDecimal() {
        Random random = new Random();
        // nextDouble is in [0,1), so value is in [1,100); e.g. 0.25 gives 1 + 24.75 = 25.75.
        // Rounding HALF_UP to two places then lifts anything from 99.995 upward to 100.00, so
        // results run from 1.00 to 100.00.
        double value = 1 + 99.0 * random.nextDouble();

        // 创建BigDecimal对象，并设置小数位数为2
        BigDecimal randomValue = new BigDecimal(value).setScale(2, java.math.RoundingMode.HALF_UP);

        // 返回生成的随机数
        return randomValue;
    }
    @PostMapping("rework")
    public R<Boolean> rework(@RequestBody ReworkReq reworkReq){
        return R.success(millService.rework(reworkReq));
    }

    @GetMapping("getNcMillData")
    public R<List<NcMillDataResp>> getNcMillData(@RequestParam Long orderId){
        return R.success(millService.getNcMillData(orderId));
    }

    @PostMapping("getBeforeNcNums")
    public R<List<NcSortNumResp>> getBeforeNcNums(@RequestBody List<Long> ncIds){
        return R.success(millService.getBeforeNcNums(ncIds));
    }

    @GetMapping("getMillEquipmentKnife")
    public R<List<MillEquipmentKnife>> getMillEquipmentKnife(@RequestParam Long equipmentId){
        return R.success(millService.getMillEquipmentKnife(equipmentId));
    }

    @GetMapping("removeEquipment")
    public R removeEquipment(@RequestParam Long equipmentId){
        millService.removeEquipment(equipmentId);
        return R.success();
    }

    /**
     * The three save endpoints differ only in body: a list of SaveEquipmentInfoReq here, a single
     * SaveEquipmentReq, and a list of SaveInstallEquipmentReq, each passed whole to its own
     * service method.
     */
    @PostMapping("saveEquipment")
    public R saveEquipment(@RequestBody List<SaveEquipmentInfoReq>  reqs){
        millService.saveEquipment(reqs);
        return R.success();
    }

    @PostMapping("saveEquipmentAndJig")
    public R saveEquipmentAndJig(@RequestBody SaveEquipmentReq reqs){
        millService.saveEquipmentAndJig(reqs);
        return R.success();
    }
    @PostMapping("saveEquipmentAndJigList")
    public R saveEquipmentAndJigList(@RequestBody List<SaveInstallEquipmentReq> reqs){
        millService.saveEquipmentAndJigList(reqs);
        return R.success();
    }
}
