/*
 * Turns machine callbacks into equipment status changes. handle picks a handler by SceneType from
 * a lookup table that initHandle fills once the bean is built; scenes with no entry are only
 * logged. Each handler finds the equipment by the request's hardware code, writes a status code,
 * and most then push a status-change notice. The finish and default scenes also drop the cached
 * progress for that machine.
 */
package com.prinono.chair.saas.uplink.cncServer.serviceImpl;

import com.prinono.chair.saas.uplink.cncServer.constants.EquipmentStatusEnum;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncMsgPushService;
import com.prinono.chair.saas.uplink.cncServer.interfaces.EquipmentDataRepository;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentDto;
import com.prinono.chair.saas.uplink.cncServer.service.CncCallbackHandle;
import com.prinono.chair.saas.uplink.cncServer.service.EquipmentCacheService;
import com.prinono.cnc.networkhandler.model.enums.SceneType;
import com.prinono.cnc.networkhandler.model.request.CncReq;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CncCallbackHandleImpl implements CncCallbackHandle {
    private final static Logger log = LoggerFactory.getLogger(CncCallbackHandleImpl.class);

    /**
     * Static, so the table is shared by every instance of the class, while its values are method
     * references bound to the instance that ran initHandle. It is sized to the number of scene
     * types, which leaves room for all of them.
     */
    private final static Map<SceneType, Consumer<CncReq>> callbackHandle = new HashMap<>(SceneType.values().length);

    @Autowired
    private EquipmentDataRepository equipmentDataRepository;

    @Autowired
    private CncMsgPushService cncMsgPushService;

    @Autowired
    private EquipmentCacheService equipmentCacheService;

    /**
     * Must complete before handle is called; until then the table is empty and every callback
     * falls through to defaultHandle. ST_DESTROY is mapped to a handler that does nothing, so it
     * is dropped without the log line that unmapped scenes get.
     */
    @PostConstruct
    public void initHandle() {
        callbackHandle.put(SceneType.ST_BUSY_OTHER, this::stBusyOther);
        callbackHandle.put(SceneType.ST_BUSY_UPCNC, this::stBusyUPCNC);
        callbackHandle.put(SceneType.ST_DESTROY, this::stDestroy);
        callbackHandle.put(SceneType.ST_FINISH, this::stFinish);
        callbackHandle.put(SceneType.ST_DEFAULT, this::stDefault);
        callbackHandle.put(SceneType.ST_BUSY_MACHINE, this::stBusyMachine);
        callbackHandle.put(SceneType.ST_BUSY_ADJUST, this::stBusyAdjust);
        callbackHandle.put(SceneType.ST_BUSY_ERROR, this::stBusyError);
    }


    @Override
    public void handle(SceneType sceneType, CncReq cncReq) {
        // A null sceneType also lands on defaultHandle, since HashMap accepts a null key and
        // getOrDefault returns the fallback when none is stored.
        callbackHandle.getOrDefault(sceneType, this::defaultHandle).accept(cncReq);
    }

    /**
     * <其他忙碌 设置设备为动作中状态>
     *
     * @param cncReq cncReq
     **/
    private void stBusyOther(CncReq cncReq) {
        // The hardware code must resolve to a stored equipment record, because its id is read
        // without a check; the same precondition holds for every handler below. This handler and
        // stBusyUPCNC change the status without pushing a notice.
        EquipmentDto equipment = equipmentDataRepository.getEquipmentBySerial(cncReq.getHardwareCode());
        equipmentDataRepository.updateEquipmentStatus(equipment.getId(), EquipmentStatusEnum.ACTIONING.code);
    }

    /**
     * <上位机忙 设置设备状态>
     *
     * @param cncReq cncReq
     **/
    private void stBusyUPCNC(CncReq cncReq) {
        EquipmentDto equipment = equipmentDataRepository.getEquipmentBySerial(cncReq.getHardwareCode());
        equipmentDataRepository.updateEquipmentStatus(equipment.getId(), EquipmentStatusEnum.PROCESSING.code);
    }

    /**
     * <机床已经销毁>
     *
     * @param cncReq cncReq
     **/
    private void stDestroy(CncReq cncReq) {
    }

    /**
     * <修改当前加工加工机状态 为完成 >
     *
     * @param cncReq cncReq
     **/
    private void stFinish(CncReq cncReq) {
        //更改设备表
        EquipmentDto equipment = equipmentDataRepository.getEquipmentBySerial(cncReq.getHardwareCode());
        // Order: the status is set to free, the cached progress for the machine is removed, and
        // only then is the change pushed, so the notice goes out after both updates.
        equipmentDataRepository.updateEquipmentStatus(equipment.getId(), EquipmentStatusEnum.FREE.code);
        //删除缓存工程中心加工信息
        equipmentCacheService.removeProcessInfoCacheDto(equipment.getId());
        cncMsgPushService.equipment_status_change(equipment.getId());
    }

    /**
     * <默认状态 设置设备为空闲状态>
     *
     * @param cncReq cncReq
     **/
    private void stDefault(CncReq cncReq) {
        EquipmentDto equipment = equipmentDataRepository.getEquipmentBySerial(cncReq.getHardwareCode());
        // Same steps and status as stFinish, so a machine reporting its default state also ends up
        // free with no cached progress.
        equipmentDataRepository.updateEquipmentStatus(equipment.getId(), EquipmentStatusEnum.FREE.code);
        //删除缓存工程中心加工信息
        equipmentCacheService.removeProcessInfoCacheDto(equipment.getId());
        cncMsgPushService.equipment_status_change(equipment.getId());
    }

    /**
     * <加工 更改设备状态>
     *
     * @param cncReq cncReq
     **/
    private void stBusyMachine(CncReq cncReq) {
        EquipmentDto equipment = equipmentDataRepository.getEquipmentBySerial(cncReq.getHardwareCode());
        // Processing is also the status that stBusyUPCNC writes; this handler additionally pushes
        // the change.
        equipmentDataRepository.updateEquipmentStatus(equipment.getId(), EquipmentStatusEnum.PROCESSING.code);
        cncMsgPushService.equipment_status_change(equipment.getId());
    }

    /**
     * <校正 更改设备状态>
     *
     * @param cncReq cncReq
     **/
    private void stBusyAdjust(CncReq cncReq) {
        EquipmentDto equipment = equipmentDataRepository.getEquipmentBySerial(cncReq.getHardwareCode());
        equipmentDataRepository.updateEquipmentStatus(equipment.getId(), EquipmentStatusEnum.CALIBRATION.code);
        cncMsgPushService.equipment_status_change(equipment.getId());
    }


    /**
     * <报警 更改设备状态>
     *
     * @param cncReq cncReq
     **/
    private void stBusyError(CncReq cncReq) {
        EquipmentDto equipment = equipmentDataRepository.getEquipmentBySerial(cncReq.getHardwareCode());
        equipmentDataRepository.updateEquipmentStatus(equipment.getId(), EquipmentStatusEnum.FAULT.code);
        cncMsgPushService.equipment_status_change(equipment.getId());
    }


    private void defaultHandle(CncReq cncReq) {
        // Only logs the request; no status or cache is touched for scenes without a handler.
        log.info("忽略callback的请求:{}", cncReq.toString());
    }
}
