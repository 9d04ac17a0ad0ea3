/*
 * Handles callbacks from the CNC network handler about machining equipment, turning each into
 * repository writes and pushes through CncMsgPushService so clients refresh their equipment lists
 * and status. Most callbacks first find the equipment by hardware code with getEquipmentBySerial,
 * then write status, run time, fault or maintenance data. They push afterwards, and several
 * compare against the status read before the write to decide whether a list change is worth
 * pushing. Registration also asks a remote service about contract machines and may bind the
 * machine and add a cooperative-factory relationship. Progress reports go to the equipment cache
 * instead of the repository, and offline handling marks machines OFFLINE and calls handleRest on
 * each.
 */
package com.prinono.chair.saas.uplink.cncServer.cncnetwork;

import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prinono.chair.saas.uplink.cncServer.constants.CncOperationTypeEnum;
import com.prinono.chair.saas.uplink.cncServer.constants.EquipmentStatusEnum;
import com.prinono.chair.saas.uplink.cncServer.constants.EquipmentTypeEnum;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncMsgPushService;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncNcRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncServerOperation;
import com.prinono.chair.saas.uplink.cncServer.interfaces.EquipmentDataRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.FaultRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.MaintainRepository;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentFaultLogDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentMaintainLogDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentProcessInfoDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.entity.CncQueueNC;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.UpdateCncQueueReq;
import com.prinono.chair.saas.uplink.cncServer.service.CncCallbackHandle;
import com.prinono.chair.saas.uplink.cncServer.service.EquipmentCacheService;
import com.prinono.chair.saas.uplink.cncServer.service.EquipmentCommonOperationService;
import com.prinono.cnc.networkhandler.handler.EquipmentHandler;
import com.prinono.cnc.networkhandler.model.enums.MaintainType;
import com.prinono.cnc.networkhandler.model.enums.SceneType;
import com.prinono.cnc.networkhandler.model.request.CncReq;
import com.prinono.cnc.networkhandler.model.request.EquipmentLogReq;
import com.prinono.cnc.networkhandler.model.request.FaultReq;
import com.prinono.cnc.networkhandler.model.request.NcDownloadStatusReq;
import com.prinono.cnc.networkhandler.model.request.ProcessingInformationReq;
import com.prinono.cnc.networkhandler.model.request.RunningStatusReq;
import com.prinono.cnc.networkhandler.model.request.SaveEquipmentInfoReq;
import com.prinono.cnc.networkhandler.utils.DateUtil;
import com.prinono.updentalpro.frame.runnerevent.RunnerCompletedEvent;
import com.prinono.updentalpro.pojo.dto.PublicCompanyDto;
import com.prinono.updentalpro.pojo.dto.http.CooperativeFactoryDto;
import com.prinono.updentalpro.pojo.dto.http.SaveCooperativeFactoryDto;
import com.prinono.updentalpro.pojo.entity.Token;
import com.prinono.updentalpro.pojo.request.MachineBindCustomerIdReq;
import com.prinono.updentalpro.pojo.response.ContractMachiningByMachineNumsResp;
import com.prinono.updentalpro.service.CooperativeFactoryService;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.TokenService;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * @description: cnc HttpServer的回调接口,  主要是加工机（equipment）的相关操作
 **/
@Service
public class EquipmentHandlerImpl implements EquipmentHandler {

    private static final Logger log = LogManager.getLogger(EquipmentHandlerImpl.class);

    @Autowired
    private EquipmentDataRepository equipmentDataRepository;

    @Autowired
    private CncMsgPushService cncMsgPushService;

    @Autowired
    private MaintainRepository maintainRepository;

    @Autowired
    private FaultRepository faultRepository;

    @Autowired
    private CncCallbackHandle cncCallbackHandle;

    @Autowired
    private CncServerOperation cncServerOperation;

    @Resource
    private EquipmentCommonOperationService equipmentCommonOperationService;

    @Autowired
    private EquipmentCacheService equipmentCacheService;

    @Autowired
    private CncNcRepository cncNcRepository;

    @Autowired
    private ApplicationEventPublisher eventPublisher;

    /**
     * Read only for the caller's remote address, which is passed on in the RunnerCompletedEvent
     * published when new equipment is first saved.
     */
    @Autowired
    private HttpServletRequest httpServletRequest;

    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;
    @Resource
    private TokenService tokenService;

    @Resource
    private CooperativeFactoryService cooperativeFactoryService;

    @Override
    public Boolean saveEquipmentInfo(List<SaveEquipmentInfoReq> list) {
        // Each entry is handled on its own in list order, so a machine that is already known is
        // updated and an unknown one is inserted.
        list.forEach(this::saveOrUpdateEquipment);
        return null;
    }

    /**
     * 新增或更新加工机
     *
     * @param info
     */
    private void saveOrUpdateEquipment(SaveEquipmentInfoReq info) {
        // The company id stays null when there is no token or the token carries no company
        // information, and contractMachining then skips binding the machine to a customer.
        Token token = tokenService.getTokenEntity();
        Long companyId=null;
        if (token != null && token.getCompanyInformationDto() != null) {
            companyId = token.getCompanyInformationDto().getCompanyId();
        }
        EquipmentDto equipmentDto = new EquipmentDto();
        equipmentDto.setCncMark(info.getCncMark());
        equipmentDto.setCncVersion(info.getCncVersion());
        equipmentDto.setSpindleValue(info.getAxes());
        equipmentDto.setJigType(info.getJig());
        equipmentDto.setModel(info.getModel());
        // A blank or missing submodel is stored as "1-9".
        equipmentDto.setSubModel(StringUtils.isBlank(info.getSubModel()) ? "1-9" : info.getSubModel());
        equipmentDto.setHardwareCode(info.getHardwareCode());
        EquipmentDto targetEquipment = equipmentDataRepository.getEquipmentBySerial(info.getHardwareCode());
        // The equipment type is looked up from the submodel mark exactly as it arrived in the
        // request.
        equipmentDto.setEquipmentType(EquipmentTypeEnum.getTypeByMark(info.getSubModel()));

        // The contract lookup runs before save so its fields go into the inserted row, and the id
        // read for the pushes below must have been filled in by save.
        if (targetEquipment == null) {
            contractMachining(info, equipmentDto, companyId);
            // 第一次关联加工机
            equipmentDto.setGmtCreate(DateUtil.nowByStamp());
            equipmentDto.setEquipmentName(info.getHardwareCode());
            equipmentDto.setStatus(EquipmentStatusEnum.FREE.code);

            equipmentDto.setRunTimeTotal(0L);
            log.info("新增加工机:{}", equipmentDto.getHardwareCode());
            log.info("新增加工机submodel:{}", equipmentDto.getSubModel());

            equipmentDataRepository.save(equipmentDto);
            cncMsgPushService.equipment_list_change(equipmentDto.getId());
            cncMsgPushService.processing_homepage_data_change();
            // Published only on first registration, carrying the address of the machine that
            // called in.
            eventPublisher.publishEvent(new RunnerCompletedEvent(this, httpServletRequest.getRemoteAddr()));
        } else {
            // Status, name and run time are set on the update DTO only where the stored row lacks
            // them, so existing values are not replaced by these defaults.
            equipmentDto.setId(targetEquipment.getId());
            if (targetEquipment.getStatus() == null) {
                equipmentDto.setStatus(EquipmentStatusEnum.FREE.code);
            }
            if (StringUtils.isEmpty(targetEquipment.getEquipmentName())) {
                equipmentDto.setEquipmentName(info.getHardwareCode());
            }
            if (targetEquipment.getRunTimeTotal() == null) {
                equipmentDto.setRunTimeTotal(0L);
            }
            contractMachining(info, equipmentDto, companyId);
            log.info("更新加工机:{}", equipmentDto.getHardwareCode());
            equipmentDataRepository.updateById(equipmentDto);
            // An update pushes only a status change, while a new machine pushes list and homepage
            // changes.
            cncMsgPushService.equipment_status_change(equipmentDto.getId());
        }
    }

    /**
     * 合约机处理
     *
     * @param info
     * @param equipmentDto
     */
    private void contractMachining(SaveEquipmentInfoReq info, EquipmentDto equipmentDto, Long companyId) {
        try {
            // Only one device id is sent, and only the first element of the reply is used.
            List<ContractMachiningByMachineNumsResp> result = httpRemoteUrlService.getContractMachiningByMachineNums(Collections.singletonList(info.getDeviceId()));
            if (CollectionUtil.isNotEmpty(result)) {
                log.info("通过 设备编号 获取合约机信息 result：{}", JSONObject.toJSONString(result));
                equipmentDto.setIsContractMachining(result.get(0).getIsBind());
                equipmentDto.setDeviceId(info.getDeviceId());
                equipmentDto.setContractCompanyId(result.get(0).getCompanyId());
                // 是否绑定合约机
                if (result.get(0).getIsBind() && companyId != null) {
                    MachineBindCustomerIdReq machineBindCustomerIdReq = MachineBindCustomerIdReq.builder().customerCompanyId(companyId).machineNum(info.getDeviceId()).build();
                    // 绑定合约机
                    httpRemoteUrlService.machineBindCustomerId(machineBindCustomerIdReq);
                    log.info("绑定合约机成功 MachineBindCustomerIdReq：{}", JSONObject.toJSONString(machineBindCustomerIdReq));
                    // 自动添加合作关系
                    List<CooperativeFactoryDto> cooperativeFactoryList = cooperativeFactoryService.getCooperativeFactoryList();
                    // The flag is true when there are no cooperative factories, or when none has a
                    // factoryId equal to the contract company. For example, factory ids [5, 7]
                    // with contract company 9 give true, but contract company 7 gives false.
                    boolean flag = CollectionUtil.isEmpty(cooperativeFactoryList) || !cooperativeFactoryList.stream().map(CooperativeFactoryDto::getFactoryId).collect(Collectors.toList()).contains(result.get(0).getCompanyId());
                        if (flag) {
                            // 获取公司信息
                            PublicCompanyDto publicCompanyDto = httpRemoteUrlService.getCompany(result.get(0).getCompanyId());
                            // 添加合作关系
                            SaveCooperativeFactoryDto saveCooperativeFactoryReq = new SaveCooperativeFactoryDto();
                            saveCooperativeFactoryReq.setCompanyId(publicCompanyDto.getId());
                            saveCooperativeFactoryReq.setFactoryName(publicCompanyDto.getName());
                            saveCooperativeFactoryReq.setFactoryEmail(publicCompanyDto.getEmail());
                            saveCooperativeFactoryReq.setContactName(publicCompanyDto.getContactPerson());
                            saveCooperativeFactoryReq.setPhone(publicCompanyDto.getPhone());
                            // The company type arrives as a string; a non-numeric value throws
                            // NumberFormatException, which the outer catch logs, and the
                            // relationship is then not saved.
                            saveCooperativeFactoryReq.setCompanyType(Integer.valueOf(publicCompanyDto.getType()));
                            httpRemoteUrlService.saveCooperativeFactory(saveCooperativeFactoryReq);
                            log.info("自动添加为合作关系 saveCooperativeFactoryReq:{}", JSONObject.toJSONString(saveCooperativeFactoryReq));
                        }

                }
            }
        } catch (Exception e) {
            log.error("关联合约机失败:", e);
        }
    }

    @Override
    public Boolean runningTimeTotal(CncReq req) {
        EquipmentDto equipment = equipmentDataRepository.getEquipmentBySerial(req.getHardwareCode());
        log.info("更新加工机的运行总时间, hardwareCode:{}. runTimeTotal:{}", req.getHardwareCode(), req.getRunningTime());
        // The reported running time is handed to updateRunTimeTotal as is, followed by a status
        // push for that machine.
        equipmentDataRepository.updateRunTimeTotal(equipment.getId(), req.getRunningTime());
        cncMsgPushService.equipment_status_change(equipment.getId());
        return true;
    }

    @Override
    public Boolean runningStatus(RunningStatusReq req) {
        EquipmentDto equipment = equipmentDataRepository.getEquipmentBySerial(req.getHardwareCode());
        // An unknown hardware code makes this callback return false, without any update or push.
        if (ObjectUtils.isEmpty(equipment)) return false;

        // Any running-status report from a machine stored as OFFLINE first brings it back to FREE
        // and pushes a list change.
        if (equipment.getStatus().equals(EquipmentStatusEnum.OFFLINE.code)) {
            log.info("当前加工机状态为离线， 更新加工机的状态为空闲, hardwareCode:{}", req.getHardwareCode());
            equipmentDataRepository.updateEquipmentStatus(equipment.getId(), EquipmentStatusEnum.FREE.code);
            cncMsgPushService.equipment_list_change(equipment.getId());
        }

        // The comparison uses the values read before updateRunStatus, and Objects.equals treats
        // two nulls as equal. If all five fields match, the row is still written but nothing is
        // pushed.
        boolean isPush = !Objects.equals(equipment.getRunStatus(), req.getRunningStatus())
                || !Objects.equals(equipment.getPressure(), req.getPressure())
                || !Objects.equals(equipment.getCleaner(), req.getCleaner())
                || !Objects.equals(equipment.getSaveDoor(), req.getSaveDoor())
                || !Objects.equals(equipment.getBinDoor(), req.getBinDoor());

        log.info("更新加工机的运行状态, hardwareCode:{}, req:{}", req.getHardwareCode(), JSON.toJSONString(req));
        equipmentDataRepository.updateRunStatus(equipment.getId(), req);
        if (isPush) {
            log.info("加工机(hardwareCode:{})的runStatus pressure cleaner savedoor bindoor 发生了改变，推送websocket", req.getHardwareCode());
            cncMsgPushService.equipment_status_change(equipment.getId());
        }
        return true;
    }

    @Override
    public Boolean processingInformation(ProcessingInformationReq req) {
        EquipmentDto equipment = equipmentDataRepository.getEquipmentBySerial(req.getHardwareCode());
        // Progress arrives as a fraction string and is turned into a percentage, for example
        // "0.45" becomes 45.0. The request is changed in place so process_info_push sends the
        // percentage, and text that does not parse throws NumberFormatException.
        double process = Double.parseDouble(req.getProgress()) * 100;
        req.setProgress(String.valueOf(process));

        log.info("保存加工机(hardwareCode:{})的加工进度信息到本地缓存中, req:{}", req.getHardwareCode(), JSON.toJSONString(req));
        equipmentCacheService.saveEquipmentProcessInfo(new EquipmentProcessInfoDto().setEquipmentId(equipment.getId())
                .setProcess(String.valueOf(process)).setRowNum(req.getRowNum())
                .setSurplusTime(req.getSurplusTime()).setSurplueTimeTotal(req.getSurplueTimeTotal())
                .setMainAxisSpeed(req.getMainAxisSpeed()).setQueueId(req.getQueueId()));

        // Runs before the pushes, so an NC that had not started is moved to START by the time
        // clients are notified.
        handleNoStartNc(req, equipment);

        // Progress of 100 or more, for example "1" giving 100.0, is cached but not pushed.
        if (process < 100) {
            cncMsgPushService.process_info_push(equipment.getId(), req);
            cncMsgPushService.equipment_list_change(equipment.getId());
        }

        return true;
    }

    /**
     * 已收到加工进度但NC仍为未开始状态时，将其置为加工中
     *
     * @param req
     * @param equipment
     */
    private void handleNoStartNc(ProcessingInformationReq req, EquipmentDto equipment) {
        CncQueueNC ncFile = cncNcRepository.getNCById(req.getQueueId());
        if (!ObjectUtils.isEmpty(ncFile) && ncFile.getNcStatus().equals(0)) {
            log.info("将有加工中进度信息的NC置为加工中, ncID:{}", req.getQueueId());
            UpdateCncQueueReq updateCncQueueReq = new UpdateCncQueueReq();
            updateCncQueueReq.setNcQueueIds(Collections.singletonList(req.getQueueId()));
            updateCncQueueReq.setType(CncOperationTypeEnum.START.getCode());
            updateCncQueueReq.setHardwareCode(equipment.getHardwareCode());
            updateCncQueueReq.setEquipmentId(equipment.getId());
            updateCncQueueReq.setSiloCode(req.getSiloCode());
            equipmentCommonOperationService.updateCncQueue(updateCncQueueReq);
        }
    }

    @Override
    public Boolean currentStatus(CncReq req) {
        EquipmentDto equipment = equipmentDataRepository.getEquipmentBySerial(req.getHardwareCode());

        // Any model other than 3, which the log calls LAN mode, marks the machine offline and
        // returns early.
        if (!req.getModel().equals(3)) {
            log.info("加工机的模式不是局域网， 将加工机状态变成离线, hardwareCode:{}", req.getHardwareCode());
            equipmentDataRepository.updateEquipmentStatus(equipment.getId(), EquipmentStatusEnum.OFFLINE.code);
            // The status checked here was read before the update, so a list change is pushed only
            // when the machine actually goes from another status to OFFLINE.
            if (!equipment.getStatus().equals(EquipmentStatusEnum.OFFLINE.code)) {
                cncMsgPushService.equipment_list_change(equipment.getId());
            }
            return true;
        }

        log.info("将加工机的状态更改成空闲, hardwareCode:{}", req.getHardwareCode());
        equipmentDataRepository.updateEquipmentStatus(equipment.getId(), EquipmentStatusEnum.FREE.code);
        // In LAN mode a status change is pushed on every call, but a list change only when the
        // previous status was not FREE.
        cncMsgPushService.equipment_status_change(equipment.getId());

        if (!equipment.getStatus().equals(EquipmentStatusEnum.FREE.code)) {
            cncMsgPushService.equipment_list_change(equipment.getId());
        }

        return true;
    }

    @Override
    public Boolean cncOffLine(CncReq cncReq) {
        log.info("cnc离线，设置关联的所有加工机为离线状态");
        // Every machine linked to this CNC mark is marked OFFLINE and reset one by one. A single
        // list-change push with a null id follows the loop.
        List<EquipmentDto> list = equipmentDataRepository.listEquipmentByCncMark(cncReq.getCncMark());

        for (EquipmentDto equipment : list) {
            log.info("加工机(hardwareCode:{})离线，设置状态为离线", equipment.getHardwareCode());
            equipmentDataRepository.updateEquipmentStatus(equipment.getId(), EquipmentStatusEnum.OFFLINE.code);
            cncServerOperation.handleRest(equipment);
        }
        cncMsgPushService.equipment_list_change(null);
        return true;
    }

    @Override
    public Boolean callback(CncReq cncReq) {
        log.info("更新加工机状态, req: {}", cncReq);
        // The scene code picks the SceneType that CncCallbackHandle dispatches on.
        SceneType type = SceneType.getByCode(cncReq.getCode());
        cncCallbackHandle.handle(type, cncReq);
        return true;
    }

    @Override
    public Boolean ncDownloadStatus(NcDownloadStatusReq req) {
        log.info("更新Nc(id:{})的下载状态为:{}", req.getQueueId(), req.getNcDownloadStatus());
        // Only the download status of the NC is written; nothing is pushed.
        cncNcRepository.updateNcDownloadStatus(req.getQueueId(), req.getNcDownloadStatus());
        return true;
    }

    @Override
    public Boolean equipmentOffLine(CncReq req) {
        EquipmentDto equipment = equipmentDataRepository.getEquipmentBySerial(req.getHardwareCode());
        // A machine already OFFLINE returns at once, so repeated offline reports do not reset it
        // or push again.
        if (equipment.getStatus().equals(EquipmentStatusEnum.OFFLINE.code))
            return true;

        log.info("加工机(hardwareCode:{})离线, 修改加工机的状态为:{}", req.getHardwareCode(), Integer.valueOf(EquipmentStatusEnum.OFFLINE.code));
        equipmentDataRepository.updateEquipmentStatus(equipment.getId(), EquipmentStatusEnum.OFFLINE.code);
        cncServerOperation.handleRest(equipment);
        cncMsgPushService.equipment_list_change(equipment.getId());
        cncMsgPushService.equipment_status_change(equipment.getId());
        return true;
    }

    @Override
    public Boolean cncUpgradeSuccess(CncReq req) {
        return null;
    }

    @Override
    public Boolean fault(FaultReq req) {
        EquipmentDto equipment = equipmentDataRepository.getEquipmentBySerial(req.getHardwareCode());
        // The fault record keeps the error code, message and time from the request, while
        // sendToUser becomes the record's push flag.
        EquipmentFaultLogDto record = new EquipmentFaultLogDto();
        record.setEquipmentId(equipment.getId());
        record.setFaultCode(req.getErrCode());
        record.setFaultMemo(req.getErrMsg());
        record.setFaultTime(req.getErrTime());
        record.setGmtCreate(DateUtil.nowByStamp());
        record.setIsPush(req.getSendToUser());
        log.info("加工机(hardwareCode:{})发生错误， 保存错误记录:{}", req.getHardwareCode(), JSON.toJSONString(req));
        faultRepository.save(record);

        // The error code is parsed to an Integer only after the record is saved, so a non-numeric
        // code throws with the fault already stored.
        cncMsgPushService.equipment_fault_push(equipment.getId(), Integer.valueOf(req.getErrCode()));
        return true;
    }

    @Override
    public Boolean maintain(EquipmentLogReq req) {
        EquipmentDto equipment = equipmentDataRepository.getEquipmentBySerial(req.getHardwareCode());
        // This local variable named log hides the class logger inside this method.
        EquipmentMaintainLogDto log = new EquipmentMaintainLogDto();
        log.setEquipmentId(equipment.getId());
        log.setMaintainTime(req.getMaintainTime());
        log.setMaintainType(req.getMaintainType());
        log.setGmtCreate(DateUtil.nowByStamp());

        maintainRepository.save(log);

        // Only RESET does extra work: it resets the machine, pushes status and online-process
        // changes, and calls hasChanged. Other types just save the log.
        MaintainType type = MaintainType.getByType(req.getMaintainType());
        switch (type) {
            case RESET:
                cncServerOperation.handleRest(equipment);
                cncMsgPushService.equipment_status_change(equipment.getId());
                cncMsgPushService.online_process_status_change(equipment.getId());
                cncServerOperation.hasChanged(equipment.getId());
                break;
            default:
                break;
        }
        // The maintenance push is sent for every maintenance type, after any RESET handling.
        cncMsgPushService.equipment_maintenance_push(equipment.getId());
        return true;
    }
}
