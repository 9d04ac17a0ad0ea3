/*
 * Exposes equipment-related HTTP endpoints and forwards each one to one of four collaborators
 * without holding any state of its own. Task-queue endpoints pick a per-type handler by passing a
 * string key to cncEquipment.operate, so the same URL suffix under different leading path segments
 * runs different handler code. Listing, detail, log, queue-ordering and loading-check requests go
 * to equipmentCommonOperateService, while reset, start and suspend go to cncServerOperation.
 * Single-action device commands go to cncAction. The two paged log endpoints fetch the full list
 * through this class's own getters and slice it in memory.
 */
package com.prinono.chair.saas.uplink.cncServer.controller;

import com.prinono.chair.saas.uplink.cncServer.interfaces.CncAction;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncServerOperation;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.AboutToBeProcessedCamDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.C420EmbrypieceDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EmbryopieceDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentFaultLogDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentMaintainLogDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.ProcessionInformationDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.TypeOf53EmbryopieceDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.CncSiloReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.ConfirmReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.EquipmentReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.NcHistoryReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.PageQueryDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.ResetReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.ResortReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.SuspendReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.TopReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.UnspecifiedReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.UpdateCncQueueReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.UpdateEquipmentReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.AboutToBeProcessedResp;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.AllEquipmentCurrentQueueResp;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.CheckLoadingResp;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.CurrentProcessiongCAMResp;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.EquipmentDetailResp;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.EquipmentResp;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.HistoryQueueChairResp;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.MillData;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.Result;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.SiloMessageResp;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.UnspecifiedResp;
import com.prinono.chair.saas.uplink.cncServer.service.CncEquipment;
import com.prinono.chair.saas.uplink.cncServer.service.EquipmentCommonOperationService;
import com.prinono.chair.saas.uplink.cncServer.utils.RegexUtil;

import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * All handler methods take their input only from request parameters or validated request bodies,
 * plus the injected request for the wildcard routes.
 */
@Component
public class CncServerController {

    @Autowired
    private EquipmentCommonOperationService equipmentCommonOperateService;

    @Autowired
    private CncEquipment cncEquipment;

    @Autowired
    private CncServerOperation cncServerOperation;

    /**
     * Injected into a singleton, so Spring supplies a proxy that resolves to the request being
     * handled on the current thread; the wildcard endpoints read the servlet path through it on
     * every call.
     */
    @Autowired
    private HttpServletRequest httpServletRequest;

    @Autowired
    private CncAction cncAction;

    /**
     * The single-segment wildcard catches any leading segment that has no literal mapping of its
     * own; Spring prefers the more specific literal patterns below, so for example
     * "2/getCurrentProcessingTask" never reaches this method.
     */
    @GetMapping("*/getCurrentProcessingTask")
    public CurrentProcessiongCAMResp<EmbryopieceDto> getCurrentProcessingTaskResp(@RequestParam("equipmentId") Long equipmentId) {

        // The handler key is derived from the actual servlet path and this endpoint's suffix, so
        // one method serves every leading segment not mapped literally.
        return cncEquipment.operate(RegexUtil.getOneFrontIgnoreString(httpServletRequest.getServletPath(), "/getCurrentProcessingTask")).getCurrentProcessingTaskResp(equipmentId);
    }

    /**
     * Makes the same call as the wildcard route with a fixed key; only the declared element type
     * of the response differs, which changes the method signature but not the call made.
     */
    @GetMapping("2/getCurrentProcessingTask")
    public CurrentProcessiongCAMResp<C420EmbrypieceDto> getCurrentProcessingTaskRespForC420(@RequestParam("equipmentId") Long equipmentId) {

        return cncEquipment.operate("2").getCurrentProcessingTaskResp(equipmentId);
    }

    @GetMapping("8/getCurrentProcessingTask")
    public CurrentProcessiongCAMResp<C420EmbrypieceDto> getCurrentProcessingTaskRespForP42Plus(@RequestParam("equipmentId") Long equipmentId) {

        return cncEquipment.operate("8").getCurrentProcessingTaskResp(equipmentId);
    }


    @GetMapping("11/getCurrentProcessingTask")
    public CurrentProcessiongCAMResp<C420EmbrypieceDto> getCurrentProcessingTaskRespForP42(@RequestParam("equipmentId") Long equipmentId) {

        return cncEquipment.operate("11").getCurrentProcessingTaskResp(equipmentId);
    }

    @GetMapping("12/getCurrentProcessingTask")
    public CurrentProcessiongCAMResp<C420EmbrypieceDto> getCurrentProcessingTaskRespForP4(@RequestParam("equipmentId") Long equipmentId) {

        return cncEquipment.operate("12").getCurrentProcessingTaskResp(equipmentId);
    }

    @GetMapping("13/getCurrentProcessingTask")
    public CurrentProcessiongCAMResp<C420EmbrypieceDto> getCurrentProcessingTaskRespForP41(@RequestParam("equipmentId") Long equipmentId) {

        return cncEquipment.operate("13").getCurrentProcessingTaskResp(equipmentId);
    }

    /**
     * Same routing scheme as getCurrentProcessingTaskResp: the wildcard handles any leading
     * segment, and the literal mappings below take precedence for their own keys.
     */
    @GetMapping("*/getAboutToBeProcessedList")
    public AboutToBeProcessedResp<EmbryopieceDto> getAboutToBeProcessedList(@RequestParam("equipmentId") Long equipmentId) {

        // The suffix passed here must match the one in the mapping, or the key derived from the
        // path would differ from the segment the caller used.
        return cncEquipment.operate(RegexUtil.getOneFrontIgnoreString(httpServletRequest.getServletPath(), "/getAboutToBeProcessedList")).getAboutToBeProcessedList(equipmentId);
    }

    /**
     * Fixed-key variants declare C420EmbrypieceDto as the element type while calling exactly what
     * the wildcard route calls.
     */
    @GetMapping("2/getAboutToBeProcessedList")
    public AboutToBeProcessedResp<C420EmbrypieceDto> getAboutToBeProcessedListForC420(@RequestParam("equipmentId") Long equipmentId) {

        return cncEquipment.operate("2").getAboutToBeProcessedList(equipmentId);
    }

    @GetMapping("8/getAboutToBeProcessedList")
    public AboutToBeProcessedResp<C420EmbrypieceDto> getAboutToBeProcessedListForP42Plus(@RequestParam("equipmentId") Long equipmentId) {

        return cncEquipment.operate("8").getAboutToBeProcessedList(equipmentId);
    }

    @GetMapping("11/getAboutToBeProcessedList")
    public AboutToBeProcessedResp<C420EmbrypieceDto> getAboutToBeProcessedListForP42(@RequestParam("equipmentId") Long equipmentId) {

        return cncEquipment.operate("11").getAboutToBeProcessedList(equipmentId);
    }

    @GetMapping("12/getAboutToBeProcessedList")
    public AboutToBeProcessedResp<C420EmbrypieceDto> getAboutToBeProcessedListForP4(@RequestParam("equipmentId") Long equipmentId) {

        return cncEquipment.operate("12").getAboutToBeProcessedList(equipmentId);
    }

    @GetMapping("13/getAboutToBeProcessedList")
    public AboutToBeProcessedResp<C420EmbrypieceDto> getAboutToBeProcessedListForP41(@RequestParam("equipmentId") Long equipmentId) {

        return cncEquipment.operate("13").getAboutToBeProcessedList(equipmentId);
    }

    /**
     * Only the "3" prefix is mapped for this operation, so no other leading segment reaches
     * waitReclaimList through this class.
     */
    @GetMapping("3/waitReclaimList")
    public List<AboutToBeProcessedCamDto<TypeOf53EmbryopieceDto>> waitReclaimListForP53DC(@RequestParam("equipmentId") Long equipmentId) {

        return cncEquipment.operate("3").waitReclaimList(equipmentId);
    }

    @GetMapping("getEquipmentList")
    public List<EquipmentResp> getEquipmentList() {

        return equipmentCommonOperateService.getEquipmentList();
    }

    @GetMapping("getEquipmentContractMachiningList")
    public Long getEquipmentContractMachiningList() {

        return equipmentCommonOperateService.getEquipmentContractMachiningList();
    }

    @GetMapping("getEquipmentDetail")
    public EquipmentDetailResp getEquipmentDetail(@RequestParam("equipmentId") Long equipmentId) {

        return equipmentCommonOperateService.getEquipmentDetail(equipmentId);
    }

    @PostMapping("updateEquipment")
    public Boolean updateEquipment(@RequestBody @Valid UpdateEquipmentReq updateEquipmentReq) {

        return equipmentCommonOperateService.updateEquipment(updateEquipmentReq);
    }

    @GetMapping("getEquipmentMaintainRecords")
    public List<EquipmentMaintainLogDto> getEquipmentMaintainRecords(@RequestParam("equipmentId") Long equipmentId) {

        return equipmentCommonOperateService.getEquipmentMaintainRecords(equipmentId);
    }

    @GetMapping("getEquipmentFaultRecords")
    public List<EquipmentFaultLogDto> getEquipmentFaultRecords(@RequestParam("equipmentId") Long equipmentId) {

        return equipmentCommonOperateService.getEquipmentFaultRecords(equipmentId);
    }

    @GetMapping("clean")
    public void clean(@RequestParam("equipmentId") Long equipmentId) {

        equipmentCommonOperateService.clean(equipmentId);
    }

    @PostMapping("reclaimer")
    public void reclaimer(@RequestBody @Valid CncSiloReq cncSiloReq) {

        equipmentCommonOperateService.reclaimer(cncSiloReq);
    }

    @PostMapping("confirm")
    public void confirm(@RequestBody @Valid ConfirmReq confirmReq) {

        equipmentCommonOperateService.confirm(confirmReq);
    }

    @PostMapping("updateCncQueue")
    public void updateCncQueue(@RequestBody @Valid UpdateCncQueueReq cncQueue) {

        equipmentCommonOperateService.updateCncQueue(cncQueue);
    }

    /**
     * Reset and start go straight to cncServerOperation; unlike suspend, neither calls the online
     * check first.
     */
    @PostMapping("reset")
    public Boolean reset(@RequestBody @Valid ResetReq req) {

        return cncServerOperation.reset(req);
    }

    @GetMapping("start")
    public Boolean start(@RequestParam("equipmentId") Long equipmentId) {

        return cncServerOperation.start(equipmentId);
    }

    @PostMapping("suspend")
    public Boolean suspend(@RequestBody @Valid SuspendReq suspendReq) {

        // The check's result is not used, so it can only keep suspend from running by throwing; if
        // it returns normally, suspend always proceeds.
        equipmentCommonOperateService.judgeEquipmentIsOnline(suspendReq.getEquipmentId());

        return cncServerOperation.suspend(suspendReq);
    }

    @GetMapping("getSiloMessages")
    public List<SiloMessageResp> getSiloMessages(@RequestParam("equipmentId") Long equipmentId) {

        // Uses the Long overload of operate, so the handler is chosen from the equipment id itself
        // rather than from a path or type key.
        return cncEquipment.operate(equipmentId).getSiloMessageResps(equipmentId);
    }

    @PostMapping("reSort")
    public void resort(@RequestBody @Valid ResortReq resortReq) {

        equipmentCommonOperateService.resort(resortReq);
    }

    @PostMapping("top")
    public void top(@RequestBody @Valid TopReq topReq) {

        // Loads the equipment record only to read its type, which becomes the handler key for top.
        EquipmentDetailResp equipmentDetail = equipmentCommonOperateService.getEquipmentDetail(topReq.getEquipmentId());

        // String.valueOf turns the numeric equipment type into the same string key form the
        // fixed-prefix endpoints pass, for example type 2 gives "2".
        cncEquipment.operate(String.valueOf(equipmentDetail.getEquipmentType())).top(topReq);
    }

    @GetMapping("processionInformation")
    public ProcessionInformationDto ProcessionInformation(@RequestParam("equipmentId") Long equipmentId) {

        return equipmentCommonOperateService.processionInformation(equipmentId);
    }

    /**
     * Paging and filtering are left entirely to the service, unlike the two log-paging endpoints
     * below, which slice in memory here.
     */
    @PostMapping("historyForChair")
    public Result<List<HistoryQueueChairResp>> historyForChair(@RequestBody PageQueryDto<NcHistoryReq> ncHistoryReq) {

        return equipmentCommonOperateService.historyForChair(ncHistoryReq);
    }

    @PostMapping("pageEquipmentMaintainRecords")
    public Result<List<EquipmentMaintainLogDto>> pageEquipmentMaintainRecords(@RequestBody PageQueryDto<EquipmentReq> pageQuery) {

        // Calls this class's own getter directly, so the whole maintenance list for the filtered
        // equipment is loaded before any paging happens.
        List<EquipmentMaintainLogDto> equipmentMaintainRecords = getEquipmentMaintainRecords(pageQuery.getFilter().getEquipmentId());

        // The total is taken before slicing, so it reports the full record count rather than the
        // size of the returned page.
        int total = equipmentMaintainRecords.size();
        // Pages are 1-based: with current 3 and size 10, it skips (3-1)*10 = 20 records and keeps
        // at most 10, giving records 21 to 30. The cast makes the product a long before it is
        // passed to skip. A page past the end yields an empty list while the total still counts
        // everything.
        equipmentMaintainRecords = equipmentMaintainRecords.stream().skip((long) (pageQuery.getCurrent() - 1) * pageQuery.getSize()).limit(pageQuery.size).collect(Collectors.toList());

        // The response carries a fixed code of 200, the sliced page and the full count, so a
        // client can work out the number of pages from total and size.
        return new Result<List<EquipmentMaintainLogDto>>().setCode(200).setData(equipmentMaintainRecords).setTotal((long) total);
    }

    @PostMapping("pageEquipmentFaultRecords")
    public Result<List<EquipmentFaultLogDto>> pageEquipmentFaultRecords(@RequestBody PageQueryDto<EquipmentReq> pageQuery) {

        // Same in-memory paging as the maintenance records: the full fault list for the equipment
        // is fetched first.
        List<EquipmentFaultLogDto> equipmentFaultRecords = getEquipmentFaultRecords(pageQuery.getFilter().getEquipmentId());

        int total = equipmentFaultRecords.size();

        // Same 1-based offset arithmetic as above; a result is built in a new list, leaving the
        // full list intact for the total computed before it.
        List<EquipmentFaultLogDto> faultLogDtos = equipmentFaultRecords.stream().skip((long) (pageQuery.getCurrent() - 1) * pageQuery.getSize()).limit(pageQuery.size).collect(Collectors.toList());

        // The total is the unsliced fault count, not the number of items in faultLogDtos.
        return new Result<List<EquipmentFaultLogDto>>().setCode(200).setData(faultLogDtos).setTotal((long) total);
    }

    @GetMapping("getMillData")
    public MillData getMillData() {

        return equipmentCommonOperateService.getMillData();
    }

    @GetMapping("getAllEquipmentCurrentQueues")
    public List<AllEquipmentCurrentQueueResp> getAllEquipmentCurrentQueues() {

        return equipmentCommonOperateService.getAllEquipmentCurrentQueues();
    }

    @PostMapping("unspecifiedList")
    public Result<List<UnspecifiedResp>> unspecifiedList(@RequestBody PageQueryDto<UnspecifiedReq> pageQuery) {

        // Unlike the log endpoints, paging and the result envelope for this list are built by the
        // service and returned unchanged.
        Result<List<UnspecifiedResp>> result = equipmentCommonOperateService.unspecifiedList(pageQuery);

        return result;
    }

    /**
     * These single-command endpoints each pass only the equipment id to the matching cncAction
     * method and return its Boolean unchanged; no online check or type lookup happens here.
     */
    @GetMapping("resetKnife")
    public Boolean resetKnife(@RequestParam("equipmentId") Long equipmentId) {

        return cncAction.resetKnife(equipmentId);
    }

    @GetMapping("sprayWater")
    public Boolean sprayWater(@RequestParam("equipmentId") Long equipmentId) {

        return cncAction.sprayWater(equipmentId);
    }

    @GetMapping("clear")
    public Boolean clear(@RequestParam("equipmentId") Long equipmentId) {

        return cncAction.clear(equipmentId);
    }

    @GetMapping("calibration")
    public Boolean calibration(@RequestParam("equipmentId") Long equipmentId) {

        return cncAction.calibration(equipmentId);
    }

    @GetMapping("makeZero")
    public Boolean makeZero(@RequestParam("equipmentId") Long equipmentId) {

        return cncAction.makeZero(equipmentId);
    }

    @GetMapping("disassembly")
    public Boolean disassembly(@RequestParam("equipmentId") Long equipmentId) {

        return cncAction.disassembly(equipmentId);
    }

    @GetMapping("loose")
    public Boolean loose(@RequestParam("equipmentId") Long equipmentId) {

        return cncAction.loose(equipmentId);
    }

    @GetMapping("resetManipulator")
    public Boolean resetManipulator(@RequestParam("equipmentId") Long equipmentId) {

        return cncAction.resetManipulator(equipmentId);
    }

    @GetMapping("clearMillingCode")
    public Boolean clearMillingCode(@RequestParam("equipmentId") Long equipmentId) {

        return cncAction.clearMillingCode(equipmentId);
    }

    /**
     * The start and end values are passed through unchanged; any range check between them is left
     * to cncAction.
     */
    @GetMapping("refueling")
    public Boolean refueling(@RequestParam("equipmentId") Long equipmentId, @RequestParam("start") Integer start,
                             @RequestParam("end") Integer end) {

        return cncAction.refueling(equipmentId, start, end);
    }

    /**
     * The silo code is forwarded as given, together with the equipment id, to pick what
     * calibration is saved for.
     */
    @GetMapping("saveCalibration")
    public Boolean saveCalibration(@RequestParam("equipmentId") Long equipmentId,
                                   @RequestParam("siloCode") Integer siloCode) {

        return cncAction.saveCalibration(equipmentId, siloCode);
    }

    /**
     * Returns nothing, so the caller learns of a failure only if the service throws; isLoad is
     * passed through as received.
     */
    @GetMapping("confirmLoading")
    public void confirmLoading(@RequestParam("equipmentId") Long equipmentId,
                               @RequestParam("camId") Long camId,
                               @RequestParam("isLoad") Boolean isLoad) {
        equipmentCommonOperateService.confirmLoading(equipmentId, camId, isLoad);
    }

    @GetMapping("isInstalledJig")
    public Boolean isInstalledJig(@RequestParam("id") String id) {
        return equipmentCommonOperateService.isInstalledJig(id);
    }

    /**
     * The read-only counterpart to confirmLoading, taking the same equipment id and cam id pair
     * and returning the service's result.
     */
    @GetMapping("checkLoading")
    public CheckLoadingResp checkLoading(@RequestParam("equipmentId") Long equipmentId,
                                         @RequestParam("camId") Long camId) {
        return equipmentCommonOperateService.checkLoading(equipmentId, camId);
    }

    /**
     * Takes no parameters and returns the service's list of ids as is; isInstalledJig above
     * answers for one id given as a string.
     */
    @GetMapping("isInstalledJigByAllEquipment")
    public List<Long> isInstalledJigByAllEquipment() {
        return equipmentCommonOperateService.isInstalledJigByAllEquipment();
    }

}
