/*
 * Drives a CNC machine through reset, start, suspend and status queries by combining repository
 * lookups, a processing-message cache, machine commands through CncAction and pushes to the front
 * end. Reset looks the machine up by hardware code, returns its unfinished NCs and their CAM
 * queues to a waiting state, clears cached processing data, sends the reset command and pushes an
 * emptied processing snapshot. Start refuses a calibrating machine, picks the queue through the
 * type-specific CncEquipment handler, auto-loads it when it waits for material, checks the machine
 * is online, chooses an NC and hands it to ncStart. ncStart polls the NC download status before it
 * sends the start command.
 */
package com.prinono.chair.saas.uplink.cncServer.serviceImpl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.prinono.chair.saas.uplink.cncServer.config.CncServerRuntimeException;
import com.prinono.chair.saas.uplink.cncServer.constants.CncCamQueueStatusEnum;
import com.prinono.chair.saas.uplink.cncServer.constants.CncMsgPushEnum;
import com.prinono.chair.saas.uplink.cncServer.constants.TradeCncQueueStatusEnum;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncAction;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncMsgPushService;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncNcRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncQueueRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncServerOperation;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CurrentProcessingMessageCache;
import com.prinono.chair.saas.uplink.cncServer.interfaces.EquipmentDataRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.ExceptionCode;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncCamQueueDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncNcFileDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncOnlineQueueDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncOnlineQueueFilterDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.ProcessionInformationDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.entity.CncQueueNC;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.CncSiloReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.ResetReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.SuspendReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.EquipmentDetailResp;
import com.prinono.chair.saas.uplink.cncServer.service.CncEquipment;
import com.prinono.chair.saas.uplink.cncServer.service.EquipmentCommonOperationService;
import com.prinono.cnc.networkhandler.model.request.ProcessingInformationReq;
import com.prinono.cnc.networkhandler.model.request.SocketBaseReq;
import com.prinono.cnc.networkhandler.operation.OnlineInfoCommandService;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.service.SockPushForWebService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
public abstract class AbstractCncServerOperation implements CncServerOperation {

    private static final Logger log = LoggerFactory.getLogger(AbstractCncServerOperation.class);

    @Autowired
    private EquipmentDataRepository equipmentDataRepository;

    @Autowired
    private CncQueueRepository cncQueueRepository;

    @Autowired
    private CncAction cncAction;

    @Autowired
    private CurrentProcessingMessageCache currentProcessingMessageCache;

    @Autowired
    private ExceptionCode exceptionCode;

    @Autowired
    private CncServerOperation cncServerOperation;

    @Autowired
    private CncMsgPushService cncMsgPushService;

    @Autowired
    private CncEquipment cncEquipment;

    @Autowired
    private CncNcRepository cncNcRepository;

    @Autowired
    private OnlineInfoCommandService onlineInfoCommandService;

    @Autowired
    private EquipmentCommonOperationService equipmentCommonOperateService;

    @Autowired
    private SockPushForWebService sockPushForWebService;

    /**
     * 重置加工机
     */
    @Override
    public Boolean reset(ResetReq req) {

        EquipmentDto equipment;
        // An unknown hardware code returns null rather than false, and nothing is reset or pushed.
        if (ObjectUtils.isEmpty(equipment = equipmentDataRepository.getEquipmentBySerial(req.getHardwareCode())))
            return null;

        // Local state is cleared and the status change pushed before the reset command goes to the
        // machine.
        handleRest(equipment);

        Boolean reset = cncAction.resetAction(equipment.getId());
        cncMsgPushService.online_process_status_change(req.getEquipmentId());

        // An emptied processing snapshot is pushed so listeners replace the last live values for
        // this machine. It has blank strings, zero counters, an empty cncInfo list and progress
        // "-1".
        ProcessingInformationReq processingInformationReq = new ProcessingInformationReq();
        processingInformationReq.setFileName("");
        processingInformationReq.setHardwareCode("");
        processingInformationReq.setIsCalibration(0);
        processingInformationReq.setIsSuspend(0);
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
        processingInformationReq.setProgress("-1");
        processingInformationReq.setEquipmentId(req.getEquipmentId());
        cncMsgPushService.process_info_push(equipment.getId(),
                                            processingInformationReq);
        return reset;
    }

    @Override
    public void handleRest(EquipmentDto equipment) {
        log.info("加工机(hardwareCode:{})执行重置操作", equipment.getHardwareCode());

        // Does the same clean-up as handleRestNoPush, followed by one equipment-status push;
        // callers that push on their own use the NoPush variant.
        handleRestNoPush(equipment);
        cncMsgPushService.equipment_status_change(equipment.getId());
    }


    @Override
    public void handleRestNoPush(EquipmentDto equipment) {
        resetProcessingNc(equipment);//重置正在加工的nc
        currentProcessingMessageCache.deleteCurrentProcessNc(equipment.getId());
        // The run-status entry is deleted only when reading it gives an empty value; a non-empty
        // run status is left in the cache.
        if (ObjectUtils.isEmpty(currentProcessingMessageCache.getEquipmentRunStatus(equipment.getId())))
            currentProcessingMessageCache.deleteEquipmentRunStatus(equipment.getId());
    }

    private void resetProcessingNc(EquipmentDto equipment) {
        log.info("将加工机：{}正在加工的nc进行重置", equipment.getHardwareCode());
        CncOnlineQueueFilterDto cncOnlineQueueFilterDto = new CncOnlineQueueFilterDto();
        cncOnlineQueueFilterDto.setEquipmentId(equipment.getId());
        // Only this machine's queues with status 0 are loaded; their NCs and CAM ids feed both
        // reset steps below.
        cncOnlineQueueFilterDto.setStatus(0);
        List<CncOnlineQueueDto> cncOnlineQueueDtos = cncQueueRepository.selectByCondition(cncOnlineQueueFilterDto);
        List<CncNcFileDto> cncQueueNCS = new ArrayList<>();
        cncOnlineQueueDtos.forEach(e -> {
            cncQueueNCS.addAll(e.getNcFileDtos().stream()
                                       .filter(n -> {
                                           // NCs with status 2 or 5 keep their status, and every
                                           // other NC of these queues is collected for reset to 0.
                                           // For example, NCs with statuses 0, 1, 2 and 5 give two
                                           // NCs to update.
                                           return (n.getNcStatus() != 2
                                               && n.getNcStatus() != 5);
                                       })
                                       .collect(Collectors.toList())
                              );
        });
        cncQueueNCS.forEach(e -> {
            CncQueueNC queue = new CncQueueNC();
            queue.setId(e.getId());
            queue.setNcStatus(0);
            // Makes one update call per collected NC; the object passed holds only the id and
            // status 0.
            cncNcRepository.updateNcById(queue);
        });
        log.info("将{}的加工状态变成未加工", JSON.toJSONString(cncQueueNCS));
        // Runs after the NC updates so the CAM check below reads the statuses just written.
        resetCamQueueHandle(cncOnlineQueueDtos);
    }

    /**
     * cam加工队列重置正在加工/等待加工 => 重置等待加工
     */
    private void resetCamQueueHandle(List<CncOnlineQueueDto> cncOnlineQueueDtos) {
        // Null CAM ids are dropped and repeated ones collapse into the set, so each CAM is looked
        // up once.
        Set<Long> camIds = cncOnlineQueueDtos.stream()
                                             .map(CncOnlineQueueDto::getCamId)
                                             .filter(Objects::nonNull).collect(Collectors.toSet());
        List<CncCamQueueDto> camQueueDtos;
        // Nothing is updated when no queue has a CAM id or no CAM queue rows exist for those ids.
        if (CollectionUtils.isEmpty(camIds) || CollectionUtils.isEmpty(camQueueDtos = cncQueueRepository.listCamQueuesByCamIds(camIds)))
            return;

        for (CncCamQueueDto camQueueDto : camQueueDtos) {
            // A CAM queue is set back to status 1 only when every NC of that CAM now has status 0.
            // For example, NC statuses 0 and 0 lead to the update, while 0 and 2 skip it, so a CAM
            // holding a status-2 or status-5 NC keeps its status.
            if (cncNcRepository.getNcListByCamId(camQueueDto.getCamId()).stream().anyMatch(e -> {
                return 0 != e.getNcStatus();
            })) {
                continue;
            }
            log.info("将{}的状态变成排队中", JSON.toJSONString(camQueueDto));
            camQueueDto.setStatus(1);
            cncQueueRepository.updateCncCamQueueById(camQueueDto);
        }

    }

    /**
     * 调用网络接口开始加工
     *
     * @param equipmentId 加工机id
     * @return true: 表示开始加工成功 false: 表示开始加工失败
     */
    @Override
    public Boolean start(Long equipmentId) {
        log.info("前端调用start方法，equipmentId:{}", equipmentId);

        EquipmentDetailResp equipment = equipmentDataRepository.getEquipmentById(equipmentId);
        // A machine with status 5 is rejected with the calibration error before any queue or
        // command work.
        if (equipment.getStatus() == 5) {
            throw new BusinessRuntimeException(StateCodeEnum.EQUIPMENT_IS_BEING_CALIBRATED);
        }
        // Mode 0 sends start with queue id 0 straight away, skipping queue selection,
        // auto-loading, the online check and the download check.
        if (0 == equipment.getMode()) return cncAction.start(equipment.getId(), 0L);// 模式0直接开始加工，无需判断队列
        // The queue comes from the handler registered for this machine's equipment-type string; no
        // queue gives the empty-queue error.
        CncOnlineQueueDto processQueue = cncEquipment.operate(String.valueOf(equipment.getEquipmentType()))
                                                     .selectCompleteQueue(equipmentId);
        if (ObjectUtils.isEmpty(processQueue)) throw new CncServerRuntimeException(exceptionCode.Processing_queue_is_empty());

        // 开始加工前,先修改当前队列的状态
        if (processQueue.getStatus() != null && processQueue.getStatus().equals(CncCamQueueStatusEnum.WAITINGFILL.getStatus())) {
            // Only a queue in the WAITINGFILL status is auto-loaded, through reclaimer with type 2
            // and the queue's silo code and CAM id. A CncServerRuntimeException there is logged
            // and start goes on, while other exceptions propagate.
            try {
                log.info("当前要加工的队列未装料，修改当前队列的状态位已装料");
                equipmentCommonOperateService.reclaimer(new CncSiloReq().setSiloCode(processQueue.getSiloCode())
                                                                        .setType(2)
                                                                        .setCamId(processQueue.getCamId())
                                                                        .setHardwareCode(equipment.getEquipmentSerial()));
            } catch (CncServerRuntimeException camException) {
                log.error("开始加工时给当前任务自动装料报错:", camException);
            }
        }
        // 判断设备是否在线
        try {
            // Any failure from the online check stops start. The offline code is turned into the
            // cannot-start-while-offline error, and other codes are rethrown unchanged.
            equipmentCommonOperateService.judgeEquipmentIsOnline(equipmentId);
        } catch (CncServerRuntimeException cncServerRuntimeException) {
            // 设备离线时转换为无法开始加工的错误码
            if (cncServerRuntimeException.getCode() == StateCodeEnum.EQUIPMENT_OFFLINE.code) {
                throw new CncServerRuntimeException(StateCodeEnum.THE_DEVICE_IS_OFFLINE_AND_CANNOT_START_PROCESSING.code, StateCodeEnum.THE_DEVICE_IS_OFFLINE_AND_CANNOT_START_PROCESSING.msg);
            }
            throw cncServerRuntimeException;
        }

        // 队列中没有STATUS_0或STATUS_3状态的nc时，视为队列为空
        List<CncNcFileDto> ncFileDtos = processQueue.getNcFileDtos();
        // The statuses are gathered into a set just for the membership test below; a queue with no
        // NCs at all also yields an empty set and fails.
        Set<Integer> ncStatus = ncFileDtos.stream().map(CncNcFileDto::getNcStatus).collect(Collectors.toSet());
        if (!(ncStatus.contains(TradeCncQueueStatusEnum.STATUS_0.getCncQueueStatus())
            || ncStatus.contains(TradeCncQueueStatusEnum.STATUS_3.getCncQueueStatus()))) {
            throw new CncServerRuntimeException(exceptionCode.Processing_queue_is_empty());
        } else {

            ProcessionInformationDto processionInformationDto;
            Long queueId;
            // The cached current-process entry is converted to ProcessionInformationDto by a JSON
            // round trip; its queueId, when present, is used as the NC to start.
            if (ObjectUtils.isEmpty(processionInformationDto = (ProcessionInformationDto) JSONObject.parseObject(JSONObject.toJSONString(currentProcessingMessageCache.getCurrentProcessNc(equipmentId)),
                                                                                                                 ProcessionInformationDto.class))
                || ObjectUtils.isEmpty(queueId = processionInformationDto.getQueueId())) {
                // Without a cached queueId, the queue's NC list is sorted in place by the DTO's
                // own ordering and its first id is used.
                Collections.sort(processQueue.getNcFileDtos());
                queueId = processQueue.getNcFileDtos().get(0).getId();
            }
            // start returns true and pushes the status change once ncStart returns, including when
            // ncStart returned without sending the command.
            ncStart(equipmentId, queueId);

            sockPushForWebService.webPushWithEquipment(CncMsgPushEnum.ONLINE_PROCESS_STATUS_CHANGE, equipmentId);
            return true;
        }
    }

    /**
     * 调用网络接口nc加工
     *
     * @param equipmentId 加工机id
     * @param queueId     nc文件id
     */
    @Override
    public void ncStart(Long equipmentId, Long queueId) {
        log.info("进入nc开始加工方法，equipmentId:{},queueId:{}", equipmentId, queueId);
        // 先判断nc是否下载完成
        if (!juegeNcIsDownLoadedRetry(equipmentId, queueId, 5)) {
            log.error("nc下载出现问题，不开始加工, equipmentId:{}, queueId: {}", equipmentId, queueId);
            return;
        }
        log.info("发送开始加工指令，equipmentId:{}, queueuId:{}", equipmentId, queueId);
        cncAction.start(equipmentId, queueId);
    }

    /**
     * 判断nc文件下载结束，3：下载失败，2：下载完成，其他：下载中
     *
     * @param equipmentId 设备Id
     * @param queueId     文件Id
     * @return true： 下载成功； false: 下载失败
     */
    @SneakyThrows
    private boolean juegeNcIsDownLoadedRetry(Long equipmentId, Long queueId, int time) {

        log.info("判断nc的文件状态是否下载完成,equipmentId:{},queueId:{}", equipmentId, queueId);
        // Each pass reads the NC row. Download status 2 returns true at once and 3 ends the loop;
        // anything else asks the machine to report its download status and waits one second. A
        // missing row uses up a pass without asking or waiting. With a status that stays at 1,
        // five passes make five requests and about five seconds of waiting before the failure
        // path.
        while (time-- > 0) {

            CncQueueNC queueNC = cncNcRepository.getNCById(queueId);
            if (Objects.isNull(queueNC)) {
                continue;
            } else {
                log.info("循环次数:{}, nc:{}", time, queueNC.toString());
            }
            // 下载结束退出循环
            if (queueNC.getDownloadStatus() == 2) {
                log.info("下载成功，nc下载状态为{}, 方法返回", queueNC.getDownloadStatus());
                return true;
            } else if (queueNC.getDownloadStatus() == 3) {
                log.info("下载失败，nc下载状态为{}，退出循环", queueNC.getDownloadStatus());
                break;
            }
            // 请求加工机上报nc下载状态
            cncAction.ncDownloadStatus(equipmentId, queueNC.getId());
            // An InterruptedException from the sleep is rethrown unchecked through @SneakyThrows.
            Thread.sleep(1000L);
        }
        log.info("循环获取nc下载状态失败，向前端推送错误信息");
        // Both the failed-download break and running out of passes end here, so each false result
        // pushes fault 1023 to the front end.
        cncMsgPushService.equipment_fault_push(equipmentId, 1023);

        return false;
    }

    /**
     * 加工暂停/继续
     */
    @Override
    public Boolean suspend(SuspendReq suspendReq) {
        // Delegates with only the equipment id; whether it pauses or resumes is left to the
        // CncAction call.
        return cncAction.suspend(suspendReq.getEquipmentId());
    }

    /**
     * 用户获取即将加工队列信息（有序队列，队列头的为要加工的队列）
     *
     * @param equipmentId 加工机id
     * @return 队列头的队列，没有队列时为null
     */
    @Override
    public CncOnlineQueueDto getNextProcessQueue(Long equipmentId) {
        // Here the handler is chosen by equipment id, whereas start chooses it by the
        // equipment-type string.
        List<CncOnlineQueueDto> onlineQueueDtos = cncEquipment.operate(equipmentId)
                                                              .getOnlineQueue(equipmentId);
        if (CollectionUtils.isEmpty(onlineQueueDtos)) return null;

        // The list is treated as ordered, so its first element is the queue to process next.
        return onlineQueueDtos.get(0);
    }

    /**
     * 获取加工机状态是否发生变化
     *
     * @param equipmentId 加工机id
     * @return true： 是   false：不是
     */
    @Override
    public Boolean hasChanged(Long equipmentId) {
        SocketBaseReq socketBaseReq = cncAction.buildSocketBaseReq(equipmentId);
        // When no socket request can be built for the machine, false is returned without querying
        // it.
        if (ObjectUtils.isEmpty(socketBaseReq)) {
            return false;
        }

        return onlineInfoCommandService.hasChanged(socketBaseReq);
    }


}
