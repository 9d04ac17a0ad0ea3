// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.dispatcher;

import com.prinono.cnc.networkhandler.handler.KnivesHandler;
import com.prinono.cnc.networkhandler.handler.OnlineQueueHandler;
import com.prinono.cnc.networkhandler.handler.SiloHandler;
import com.prinono.cnc.networkhandler.model.request.CncCamQueueReq;
import com.prinono.cnc.networkhandler.model.request.CncSiloStatusReq;
import com.prinono.cnc.networkhandler.model.request.KnivesReq;
import com.prinono.cnc.networkhandler.model.request.ReclaimerReq;
import com.prinono.cnc.networkhandler.model.request.ResortReq;
import com.prinono.cnc.networkhandler.model.request.TopReq;
import com.prinono.cnc.networkhandler.model.request.UpdateCncQueueReq;
import com.prinono.cnc.networkhandler.model.request.UpdateEquipmentReq;
import com.prinono.cnc.networkhandler.model.response.CncResponse;
import com.prinono.cnc.networkhandler.model.response.ProcessingQueueResp;
import com.prinono.cnc.networkhandler.utils.EncryptBaseInput;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 局域网加工机的消息入口: POST /cloudServer/cloud/cnc/{方法名}
 */
@RequestMapping("/cloudServer/cloud/cnc")
public abstract class CncMessageDispatcher extends AbstractEquipmentDispatcher {

    private OnlineQueueHandler onlineQueueHandler;

    private KnivesHandler knivesHandler;

    private SiloHandler siloHandler;

    protected void setOnlineQueueHandler(OnlineQueueHandler onlineQueueHandler) {
        this.onlineQueueHandler = onlineQueueHandler;
    }

    protected void setKnivesHandler(KnivesHandler knivesHandler) {
        this.knivesHandler = knivesHandler;
    }

    protected void setSiloHandler(SiloHandler siloHandler) {
        this.siloHandler = siloHandler;
    }

    @PostMapping("/updateCncQueue")
    public CncResponse<Boolean> updateCncQueue(@RequestBody EncryptBaseInput<UpdateCncQueueReq> input) {
        return CncResponse.ok(onlineQueueHandler.updateCncQueue(decode(input, UpdateCncQueueReq.class)));
    }

    @PostMapping("/getProcessingQueue")
    public CncResponse<ProcessingQueueResp> getProcessingQueue(@RequestBody EncryptBaseInput<CncCamQueueReq> input) {
        return CncResponse.ok(onlineQueueHandler.getProcessingQueue(decode(input, CncCamQueueReq.class)));
    }

    @PostMapping("/reclaimer")
    public CncResponse<Boolean> reclaimer(@RequestBody EncryptBaseInput<ReclaimerReq> input) {
        return CncResponse.ok(onlineQueueHandler.reclaimer(decode(input, ReclaimerReq.class)));
    }

    @PostMapping("/resort")
    public CncResponse<Boolean> resort(@RequestBody EncryptBaseInput<ResortReq> input) {
        return CncResponse.ok(onlineQueueHandler.resort(decode(input, ResortReq.class)));
    }

    @PostMapping("/top")
    public CncResponse<Boolean> top(@RequestBody EncryptBaseInput<TopReq> input) {
        return CncResponse.ok(onlineQueueHandler.top(decode(input, TopReq.class)));
    }

    @PostMapping("/knives")
    public CncResponse<Boolean> knives(@RequestBody EncryptBaseInput<KnivesReq> input) {
        return CncResponse.ok(knivesHandler.knives(decode(input, KnivesReq.class)));
    }

    @PostMapping("/updateCncSiloStatus")
    public CncResponse<Boolean> updateCncSiloStatus(@RequestBody EncryptBaseInput<CncSiloStatusReq> input) {
        return CncResponse.ok(siloHandler.updateCncSiloStatus(decode(input, CncSiloStatusReq.class)));
    }

    @PostMapping("/updateTradeEquipment")
    public CncResponse<Boolean> updateTradeEquipment(@RequestBody EncryptBaseInput<UpdateEquipmentReq> input) {
        return CncResponse.ok(siloHandler.updateTradeEquipment(decode(input, UpdateEquipmentReq.class)));
    }
}
