/*
 * Turns equipment-level commands into network calls for a machine. Each public command first
 * resolves the equipment id into a SocketBaseReq through buildSocketBaseReq, then hands that
 * request to one of three injected command services and returns that service's Boolean unchanged.
 * Reset, start, suspend and the tool, water, zero and manipulator actions go to ActionService,
 * download status goes to InfoCommandService, and silo operations go to SiloInfoCommandService.
 * Every call does its own repository lookup, so nothing is kept between commands.
 */
package com.prinono.chair.saas.uplink.cncServer.serviceImpl;

import com.prinono.chair.saas.uplink.cncServer.interfaces.CncAction;
import com.prinono.chair.saas.uplink.cncServer.interfaces.EquipmentDataRepository;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentDto;
import com.prinono.cnc.networkhandler.model.request.SocketBaseReq;
import com.prinono.cnc.networkhandler.operation.ActionService;
import com.prinono.cnc.networkhandler.operation.InfoCommandService;
import com.prinono.cnc.networkhandler.operation.SiloInfoCommandService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

@Service
public class CncActionImpl implements CncAction {
    private static final Logger log = LoggerFactory.getLogger(CncActionImpl.class);

    @Autowired
    private ActionService actionService;
    @Autowired
    private EquipmentDataRepository equipmentDataRepository;
    @Autowired
    private InfoCommandService infoCommandService;
    @Autowired
    private SiloInfoCommandService siloInfoCommandService;


    @Override
    public Boolean resetAction(Long equipmentId) {
        return actionService.reset(buildSocketBaseReq(equipmentId));
    }

    @Override
    public Boolean start(Long equipmentId, Long ncId) {
        // Logged before the request is built, so the entry appears even when the equipment lookup
        // finds nothing.
        log.info("推送开始加工加工机：" + equipmentId +
                "ncId:" + ncId);
        return actionService.start(buildSocketBaseReq(equipmentId), ncId);
    }

    @Override
    public Boolean suspend(Long equipmentId) {
        return actionService.suspend(buildSocketBaseReq(equipmentId));
    }

    @Override
    public Boolean ncDownloadStatus(Long equipmentId, Long queueId) {
        return infoCommandService.ncDownloadStatus(buildSocketBaseReq(equipmentId), queueId);
    }

    /**
     * Builds the addressing part that every command shares: the equipment record supplies the
     * hardware code, and its CNC mark becomes the sid. Returns null when the repository finds no
     * record for the id, since ObjectUtils.isEmpty on a plain object is true only for null. The
     * callers in this class pass the result straight to their service without checking it.
     */
    @Override
    public SocketBaseReq buildSocketBaseReq(Long equipmentId) {
        EquipmentDto equipmet = equipmentDataRepository.getOneEquipmentById(equipmentId);
        if(ObjectUtils.isEmpty(equipmet)){
            return null;
        }
        SocketBaseReq socketBaseReq = new SocketBaseReq();
        socketBaseReq.setHardwareCode(equipmet.getHardwareCode());
        socketBaseReq.setSid(equipmet.getCncMark());
        return socketBaseReq;
    }

    @Override
    public Boolean resetKnife(Long equipmentId) {
        return actionService.resetKnife(buildSocketBaseReq(equipmentId));
    }

    @Override
    public Boolean sprayWater(Long equipmentId) {
        return actionService.sprayWater(buildSocketBaseReq(equipmentId));
    }

    @Override
    public Boolean clear(Long equipmentId) {
        // The second argument is a fixed literal passed through as is; of the commands here, clear
        // is the only ActionService call that takes a value besides the request.
        return actionService.clear(buildSocketBaseReq(equipmentId),"n");
    }

    @Override
    public Boolean calibration(Long equipmentId) {
        return actionService.calibration(buildSocketBaseReq(equipmentId));
    }

    @Override
    public Boolean makeZero(Long equipmentId) {
        return actionService.makeZero(buildSocketBaseReq(equipmentId));
    }

    @Override
    public Boolean disassembly(Long equipmentId) {
        return actionService.disassembly(buildSocketBaseReq(equipmentId));
    }

    @Override
    public Boolean loose(Long equipmentId) {
        return actionService.loose(buildSocketBaseReq(equipmentId));
    }

    @Override
    public Boolean resetManipulator(Long equipmentId) {
        return actionService.resetManipulator(buildSocketBaseReq(equipmentId));
    }

    @Override
    public Boolean clearMillingCode(Long equipmentId) {
        return siloInfoCommandService.clearMillingCode(buildSocketBaseReq(equipmentId));
    }

    @Override
    public Boolean refueling(Long equipmentId, Integer start, Integer end) {
        // start and end are forwarded unchanged, with no range or ordering check here.
        return siloInfoCommandService.refueling(buildSocketBaseReq(equipmentId),start,end);
    }

    @Override
    public Boolean saveCalibration(Long equipmentId, Integer siloCode) {
        return siloInfoCommandService.saveCalibration(buildSocketBaseReq(equipmentId),siloCode);
    }
}
