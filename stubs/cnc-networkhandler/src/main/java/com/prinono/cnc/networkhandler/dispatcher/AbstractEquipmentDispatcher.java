// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.dispatcher;

import com.alibaba.fastjson.TypeReference;
import com.prinono.cnc.networkhandler.handler.EquipmentHandler;
import com.prinono.cnc.networkhandler.model.request.CncReq;
import com.prinono.cnc.networkhandler.model.request.EquipmentLogReq;
import com.prinono.cnc.networkhandler.model.request.FaultReq;
import com.prinono.cnc.networkhandler.model.request.NcDownloadStatusReq;
import com.prinono.cnc.networkhandler.model.request.ProcessingInformationReq;
import com.prinono.cnc.networkhandler.model.request.RunningStatusReq;
import com.prinono.cnc.networkhandler.model.request.SaveEquipmentInfoReq;
import com.prinono.cnc.networkhandler.model.response.CncResponse;
import com.prinono.cnc.networkhandler.utils.EncryptBaseInput;

import java.util.List;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * 加工机设备消息的接口, 每个 EquipmentHandler 方法一个 POST
 */
public abstract class AbstractEquipmentDispatcher extends AbstractDispatcher {

    private EquipmentHandler equipmentHandler;

    protected void setEquipmentHandler(EquipmentHandler equipmentHandler) {
        this.equipmentHandler = equipmentHandler;
    }

    @PostMapping("/saveEquipmentInfo")
    public CncResponse<Boolean> saveEquipmentInfo(@RequestBody EncryptBaseInput<List<SaveEquipmentInfoReq>> input) {
        return CncResponse.ok(equipmentHandler.saveEquipmentInfo(decode(input, new TypeReference<List<SaveEquipmentInfoReq>>() {}.getType())));
    }

    @PostMapping("/runningTimeTotal")
    public CncResponse<Boolean> runningTimeTotal(@RequestBody EncryptBaseInput<CncReq> input) {
        return CncResponse.ok(equipmentHandler.runningTimeTotal(decode(input, CncReq.class)));
    }

    @PostMapping("/runningStatus")
    public CncResponse<Boolean> runningStatus(@RequestBody EncryptBaseInput<RunningStatusReq> input) {
        return CncResponse.ok(equipmentHandler.runningStatus(decode(input, RunningStatusReq.class)));
    }

    @PostMapping("/processingInformation")
    public CncResponse<Boolean> processingInformation(@RequestBody EncryptBaseInput<ProcessingInformationReq> input) {
        return CncResponse.ok(equipmentHandler.processingInformation(decode(input, ProcessingInformationReq.class)));
    }

    @PostMapping("/currentStatus")
    public CncResponse<Boolean> currentStatus(@RequestBody EncryptBaseInput<CncReq> input) {
        return CncResponse.ok(equipmentHandler.currentStatus(decode(input, CncReq.class)));
    }

    @PostMapping("/cncOffLine")
    public CncResponse<Boolean> cncOffLine(@RequestBody EncryptBaseInput<CncReq> input) {
        return CncResponse.ok(equipmentHandler.cncOffLine(decode(input, CncReq.class)));
    }

    @PostMapping("/callback")
    public CncResponse<Boolean> callback(@RequestBody EncryptBaseInput<CncReq> input) {
        return CncResponse.ok(equipmentHandler.callback(decode(input, CncReq.class)));
    }

    @PostMapping("/ncDownloadStatus")
    public CncResponse<Boolean> ncDownloadStatus(@RequestBody EncryptBaseInput<NcDownloadStatusReq> input) {
        return CncResponse.ok(equipmentHandler.ncDownloadStatus(decode(input, NcDownloadStatusReq.class)));
    }

    @PostMapping("/equipmentOffLine")
    public CncResponse<Boolean> equipmentOffLine(@RequestBody EncryptBaseInput<CncReq> input) {
        return CncResponse.ok(equipmentHandler.equipmentOffLine(decode(input, CncReq.class)));
    }

    @PostMapping("/cncUpgradeSuccess")
    public CncResponse<Boolean> cncUpgradeSuccess(@RequestBody EncryptBaseInput<CncReq> input) {
        return CncResponse.ok(equipmentHandler.cncUpgradeSuccess(decode(input, CncReq.class)));
    }

    @PostMapping("/fault")
    public CncResponse<Boolean> fault(@RequestBody EncryptBaseInput<FaultReq> input) {
        return CncResponse.ok(equipmentHandler.fault(decode(input, FaultReq.class)));
    }

    @PostMapping("/maintain")
    public CncResponse<Boolean> maintain(@RequestBody EncryptBaseInput<EquipmentLogReq> input) {
        return CncResponse.ok(equipmentHandler.maintain(decode(input, EquipmentLogReq.class)));
    }
}
