/*
 * Applies CNC milling state changes to nc files, their cam queues, style units, teeth and orders,
 * then notifies devices and clients. operate maps an integer type to an operation enum and calls
 * the matching handler. Handlers are registered at startup as method references on the instance
 * returned by the subclass's operationService(). Each handler loads the requested nc rows, updates
 * status and equipment bindings through the repositories, then flags the equipment as changed and
 * pushes status messages. Finishing is the longest path: it closes ncs, recycles or parks fully
 * milled cams, marks teeth and style units done, records history and completes orders whose work
 * is all done.
 */
package com.prinono.chair.saas.uplink.cncServer.serviceImpl;

import com.prinono.chair.saas.uplink.cncServer.config.CncServerRuntimeException;
import com.prinono.chair.saas.uplink.cncServer.constants.CncCamQueueStatusEnum;
import com.prinono.chair.saas.uplink.cncServer.constants.CncOperationTypeEnum;
import com.prinono.chair.saas.uplink.cncServer.constants.TradeCncQueueStatusEnum;
import com.prinono.chair.saas.uplink.cncServer.interfaces.BlankRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CamDetailRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CamRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncMsgPushService;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncNcRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncQueueHistoryRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncQueueRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncServerOperation;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CurrentProcessingMessageCache;
import com.prinono.chair.saas.uplink.cncServer.interfaces.DigitalModelRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.EquipmentDataRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.EquipmentStyleUnitRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.ExceptionCode;
import com.prinono.chair.saas.uplink.cncServer.interfaces.FlowRecordService;
import com.prinono.chair.saas.uplink.cncServer.interfaces.OrderRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.StyleUnitRepository;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CamNcFileHistory;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncCamQueueDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncOnlineQueueFilterDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentStyleUnitDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.OrderDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.TradeCamDetailDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.TradeCamDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.TradeDigitalModelDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.TradeStyleUnitDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.entity.CncQueueNC;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.UpdateCncQueueReq;
import com.prinono.chair.saas.uplink.cncServer.service.CncEquipment;
import com.prinono.chair.saas.uplink.cncServer.service.CncOperationService;
import com.prinono.chair.saas.uplink.cncServer.utils.DateUtils;
import com.prinono.updentalpro.enums.NCStatusEnum;
import com.prinono.updentalpro.enums.OrderTypeEnum;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.enums.StyleTypeEnum;
import com.prinono.updentalpro.enums.ToothStatusEnum;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.pojo.dto.searchdto.SerachToothDto;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.OrderFinishRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.BlankService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * 操作 cnc状态扭转 抽象类
 */
@Component
public abstract class AbstractCncOperationService implements CncOperationService {
    private static final Logger log = LoggerFactory.getLogger(AbstractCncOperationService.class);
    /**
     * Maps each operation type to its handler. initOperationRunnableMap fills it and operate reads
     * it. Because it is static, every instance of every subclass shares it, and it holds whatever
     * the most recent initialization put in.
     */
    private static final EnumMap<CncOperationTypeEnum, BiConsumer<UpdateCncQueueReq, EquipmentDto>> operationBiConsumerMap =
            new EnumMap<>(CncOperationTypeEnum.class);

    @Autowired
    private CncQueueRepository cncQueueRepository;
    @Autowired
    private CncServerOperation cncServerOperation;
    @Autowired
    private CamDetailRepository camDetailRepository;
    @Autowired
    private DigitalModelRepository digitalModelRepository;
    @Autowired
    private StyleUnitRepository styleUnitRepository;
    @Autowired
    private FlowRecordService flowRecordService;
    @Autowired
    private CamRepository camRepository;
    @Autowired
    private EquipmentStyleUnitRepository equipmentStyleUnitRepository;
    @Autowired
    private ExceptionCode exceptionCode;
    /**
     * The injected CncOperationService bean. finishCncQueue calls handFinishCncQueue through this
     * bean instead of through this, so the manual-finish step runs on whatever the container wires
     * for that interface.
     */
    @Autowired
    private CncOperationService cncOperationService;
    @Autowired
    private OrderRepository orderRepository;
    @Autowired
    private CncMsgPushService cncMsgPushService;
    @Autowired
    private CncEquipment cncEquipment;
    @Autowired
    private EquipmentDataRepository equipmentDataRepository;
    @Autowired
    private CncNcRepository cncNcRepository;
    @Autowired
    private CncQueueHistoryRepository cncQueueHistoryRepository;
    @Autowired
    private CurrentProcessingMessageCache currentProcessingMessageCache;
    @Autowired
    private BlankRepository blankRepository;
    @Autowired
    private BlankService blankService;
    /**
     * Order repository from the shared dental library. It is used only to read Order entities for
     * their type; orderRepository does the status writes.
     */
    @Autowired
    private com.prinono.updentalpro.repository.OrderRepository orderRepository2;
    @Autowired
    private FileRepository fileRepository;
    @Autowired
    private FileExtRepository fileExtRepository;
    @Autowired
    private OrderFinishRepository orderFinishRepository;
    @Autowired
    private ToothRepository toothRepository;

    /**
     * Runs after injection, so operationService() can return a wired bean. Handlers are bound to
     * that returned instance, not to this, which lets a subclass substitute its own behaviour for
     * each operation.
     */
    @PostConstruct
    public void initOperationRunnableMap() {
        // 操作由子类提供的服务实例处理
        CncOperationService operationService = operationService();
        operationBiConsumerMap.put(CncOperationTypeEnum.REMOVE, operationService::removeCncQueue);
        operationBiConsumerMap.put(CncOperationTypeEnum.FINISH, operationService::finishCncQueue);
        operationBiConsumerMap.put(CncOperationTypeEnum.FAILED, operationService::failCncQueue);
        operationBiConsumerMap.put(CncOperationTypeEnum.QUEUE, operationService::lineUpCncQueue);
        operationBiConsumerMap.put(CncOperationTypeEnum.START, operationService::startCncQueue);
        operationBiConsumerMap.put(CncOperationTypeEnum.PAUSE, operationService::pauseCncQueue);
        operationBiConsumerMap.put(CncOperationTypeEnum.HAND_FINISH, operationService::handFinishCncQueue);
        operationBiConsumerMap.put(CncOperationTypeEnum.NO_DEVICE_SPECIFIED_HAND_FINISH,
                operationService::noDeviceHandFinishCncQueue);
    }

    @Override
    public void operate(Integer type, UpdateCncQueueReq cncQueue, EquipmentDto equipment) {
        log.info("updateCncQueue: 更新nc状态, req: {}", cncQueue);
        // An unknown or unmapped type code falls back to defaultHandle, which does nothing. Such a
        // request is logged but otherwise ignored.
        operationBiConsumerMap.getOrDefault(CncOperationTypeEnum.codeConvertEnum(type), this::defaultHandle)
                .accept(cncQueue, equipment);
    }

    /**
     * 取消加工
     * @param cncQueue
     * @param equipment
     */
    @Override
    public void removeCncQueue(UpdateCncQueueReq cncQueue, EquipmentDto equipment) {
        // If any requested nc is in progress, the whole removal is refused. Otherwise the ncs and
        // their queue, detail, cam and blank bindings are detached from this equipment.
        log.info("取消加工: ncFileId: {}", cncQueue.getNcQueueIds());
        List<CncQueueNC> ncs = cncNcRepository.getNcListByncIds(new HashSet<>(cncQueue.getNcQueueIds()));
        Set<Long> camIds = ncs.stream().map(CncQueueNC::getCamId).collect(Collectors.toSet());
        ncs.stream().filter(nc->nc.getNcStatus().equals(NCStatusEnum.IN_PROGRESS.code))
                //如果是加工中的,就不允许删除
                .findFirst().ifPresent((cncQueueNC) -> {
                    throw new BusinessRuntimeException(StateCodeEnum.NC_IN_PROCESSE);
                });
        // Counts every nc of the affected cams that is still unfinished, including the requested
        // ones. Example: a cam with three ncs, two completed and one not started that is being
        // removed, gives a count of 1, so the cam's queue row is deleted too.
        List<CncQueueNC> allnc = cncNcRepository.getNcListByCamIds(camIds);
        List<Integer> status = Arrays.asList(NCStatusEnum.NOT_STARTED.code, NCStatusEnum.FAILED.code,
                NCStatusEnum.PAUSED.code,NCStatusEnum.IN_PROGRESS.code);
        //统计关联cam下 仍未完成的nc数量
        long notStartedNc = allnc.stream().filter(t->status.contains(t.getNcStatus())).count();
        if(notStartedNc==1){
            //只剩这一个nc时 同时删除cam队列
            cncNcRepository.removeNcListByNcIds(cncQueue.getNcQueueIds(),equipment);
            // Only one cam id has its cam queue removed here: whichever one the set yields first.
            cncQueueRepository.removeCamQueueByCamId(camIds.iterator().next());
        }
        else {
        cncNcRepository.removeNcListByNcIds(cncQueue.getNcQueueIds(),equipment);
        }
        // The queue, cam-detail, cam and blank bindings are removed by nc ids and cam ids for this
        // equipment.
        cncQueueRepository.removeQueueByNcIds(cncQueue.getNcQueueIds(), equipment);
        camDetailRepository.removeEquipment(cncQueue.getNcQueueIds(), equipment);
        camRepository.removeEquipment(camIds, equipment);
        cncNcRepository.removeNcListByNcIds(cncQueue.getNcQueueIds(),equipment);
        blankService.removeBlank(camIds,equipment);
        cncServerOperation.hasChanged(equipment.getId());
        // This push uses the equipment id from the request, while the other notifications use
        // equipment.getId().
        cncMsgPushService.online_process_status_change(cncQueue.getEquipmentId());
    }

    /**
     * CNC通知完成加工
     * @param cncQueue
     * @param equipment
     */
    @Override
    public void finishCncQueue(UpdateCncQueueReq cncQueue, EquipmentDto equipment) {
        log.info("CNC通知完成加工: ncFileId: {}", cncQueue.getNcQueueIds());
        // Runs the full manual-finish flow first, so every nc has its end stamp set before
        // processing time is summed below.
        cncOperationService.handFinishCncQueue(cncQueue, equipment);
        cncMsgPushService.equipment_status_change(equipment.getId());
        cncMsgPushService.online_process_status_change(equipment.getId());
        //加工完成 统计加工时长
        long sumTime =
                cncNcRepository.getNcListByncIds(new HashSet<>(cncQueue.getNcQueueIds()))
                        .stream()
                        .filter(e -> !ObjectUtils.isEmpty(e.getStartProcessTime()) && !ObjectUtils.isEmpty(e.getEndProcessTime()))
                        .map(e -> e.getEndProcessTime().intValue() - e.getStartProcessTime().intValue())
                        .mapToLong(Long::valueOf).sum();
        // sumTime adds end minus start for each nc that has both stamps, truncating each stamp to
        // int first. Example: stamps 1000→1600 and 2000→2300 add up to 900, in whatever unit
        // DateUtils.nowByStamp uses. An nc missing either stamp adds nothing.
        equipmentDataRepository.addProcessTimeTotal(cncQueue,equipment,sumTime);
        //通知设备 nc加工完成 继续加工
        cncQueue.getNcQueueIds().forEach((e)->{
            // Tells the device, through the driver chosen by equipment type, to continue milling.
            // There is one call per finished nc id, in request order.
            cncEquipment.operate(equipment.getEquipmentType().toString()).continueMill(e);
        });
    }

    /**
     * CNC通知开始加工
     * @param cncQueue
     * @param equipment
     */
    @Override
    public void startCncQueue(UpdateCncQueueReq cncQueue, EquipmentDto equipment) {
        log.info("CNC通知开始加工: ncFileId: {}", cncQueue.getNcQueueIds());
        // Status 1 means processing. updateQueueStatus returns false only when some nc is in
        // STATUS_5, and that case is reported as a locked nc file.
        Boolean flag = updateQueueStatus(cncQueue.getNcQueueIds(), 1, equipment);
        if (!flag) {
            throw new CncServerRuntimeException(exceptionCode.Nc_file_is_locked());
        }
        cncServerOperation.hasChanged(equipment.getId());
        cncMsgPushService.equipment_status_change(equipment.getId());
        cncMsgPushService.online_process_status_change_optional(equipment.getId());
    }

    /**
     * 加工失败
     * @param cncQueue
     * @param equipment
     */
    @Override
    public void failCncQueue(UpdateCncQueueReq cncQueue, EquipmentDto equipment) {
        log.info("CNC通知加工失败: ncFileId: {}", cncQueue.getNcQueueIds());
        // Status 4 is the failed state. The lock result is ignored, so a batch containing a
        // STATUS_5 nc is left untouched and no error is raised.
        updateQueueStatus(cncQueue.getNcQueueIds(), 4, equipment);
        cncServerOperation.hasChanged(equipment.getId());
        cncMsgPushService.equipment_status_change(equipment.getId());
        cncMsgPushService.online_process_status_change_optional(equipment.getId());
    }

    /**
     * 立即排队
     *
     * @param cncQueueReq
     */
    @Override
    public void lineUpCncQueue(UpdateCncQueueReq cncQueueReq, EquipmentDto equipment) {
        log.info("CNC通知立即排队: ncFileId: {}", cncQueueReq.getNcQueueIds());
        // 查询库数据
        List<CncQueueNC> tradeCncQueues =
                cncNcRepository.getNcListByncIds(new HashSet<>(cncQueueReq.getNcQueueIds()));
        // If no stored nc matches the ids, the request does nothing and sends no push.
        if (CollectionUtils.isEmpty(tradeCncQueues)) {
            return;
        }
        // Rebinding resets each nc to not started, with cleared times and download status, before
        // it is queued. So a failed or paused nc starts over on this equipment.
        updateEquipment(tradeCncQueues,equipment.getId());
        insertCncCamQueue(tradeCncQueues, cncQueueReq.getSiloCode(), equipment);
        // trade_cam_detail 更新设备ID
        camDetailRepository.bindEquipment(cncQueueReq.getNcQueueIds(), equipment.getId());
        // 更新cam的设备ID
        Set<Long> camIds = tradeCncQueues.stream().map(CncQueueNC::getCamId).collect(Collectors.toSet());
        camRepository.bindEquipments(camIds, equipment);
        cncServerOperation.hasChanged(equipment.getId());
        cncMsgPushService.online_process_status_change(equipment.getId());
        cncMsgPushService.refresh_the_list_of_unspecified_devices();
    }

    /**
     * 暂停队列
     *
     * @param cncQueueReq
     */
    @Override
    public void pauseCncQueue(UpdateCncQueueReq cncQueueReq, EquipmentDto equipment) {
        log.info("CNC通知加工暂停: ncFileId: {}", cncQueueReq.getNcQueueIds());
        List<CncQueueNC> queueNCS = cncNcRepository.getNcListByncIds(new HashSet<>(cncQueueReq.getNcQueueIds()));
        if (CollectionUtils.isEmpty(queueNCS)) {
            return;
        }
        // STATUS_3 is the paused state. Start stamps are kept, so a later start does not reset
        // them.
        queueNCS.forEach(e->e.setNcStatus(TradeCncQueueStatusEnum.STATUS_3.getCncQueueStatus()));
        cncNcRepository.updateBatchCncQueueNcById(queueNCS);
        cncServerOperation.hasChanged(equipment.getId());
        cncMsgPushService.equipment_status_change(equipment.getId());
        cncMsgPushService.online_process_status_change(equipment.getId());
    }

    /**
     * 完成加工
     * 1. 查询库数据
     * 2. 更新状态
     * @param cncQueueReq
     */
    @Override
    public void handFinishCncQueue(UpdateCncQueueReq cncQueueReq, EquipmentDto equipment) {
        // Also reached from finishCncQueue and noDeviceHandFinishCncQueue. The steps run in order:
        // close the ncs, settle each affected cam queue, mark bridge teeth and style units
        // finished, record the finishing equipment, complete orders, write history, then notify.
        log.info("设置加工完成,:ncFileId:{}", cncQueueReq.getNcQueueIds());
        // 查询库数据
        List<CncQueueNC> needFinishQueues = cncNcRepository.getNcListByncIds(new HashSet<>(cncQueueReq.getNcQueueIds()));
        if (CollectionUtils.isEmpty(needFinishQueues)) {
            return;
        }
        // 更新设备队列为完成状态
        needFinishQueues.forEach(
                e -> e.setNcStatus(2).setEndProcessTime(DateUtils.nowByStamp()).setHasMilled(true)
        );
        // Each nc gets status 2 (finished), an end stamp and hasMilled. They must be saved before
        // the per-cam loop, because that loop rereads the ncs from storage to decide whether a cam
        // is complete.
        cncNcRepository.updateBatchCncQueueNcById(needFinishQueues);

        //获取camId 然后修改对应的cam信息
        Set<Long> finishCamIds = needFinishQueues.stream().map(CncQueueNC::getCamId).collect(Collectors.toSet());
        // A cam counts as done only when every nc it has on this equipment has status 2 and it
        // still has a queue row here. allMatch is true on an empty list, so a cam with no ncs on
        // this equipment also counts. If the queue status is 2, the ncs of the cam's blanks are
        // flagged for reclaim and the queue row is deleted; any other status is set to 3.
        for (Long camId : finishCamIds) {
        //该cam在当前设备上的全部nc
        List<CncQueueNC> tradeCncQueues = cncNcRepository.getNcListByCamId(camId)
                .stream().filter(e-> equipment.getId().equals(e.getEquipmentId())).collect(Collectors.toList());
        //获取Cam
        CncCamQueueDto cncCamQueue = cncQueueRepository.selectCncCamByCondition(
                        new CncOnlineQueueFilterDto().setEquipmentId(equipment.getId()).setCamId(camId))
                .stream().findFirst().orElse(null);

        //该Cam全部的CNC已完成
        if (tradeCncQueues.stream().allMatch(e -> e.getNcStatus() == 2) && !ObjectUtils.isEmpty(cncCamQueue)) {
            //Cam状态为2时回收并删除队列, 否则进入待回收
            if (cncCamQueue.getStatus() == 2) {
                Set<Long> blankIds = blankRepository.getIdsByCamId(cncCamQueue.getCamId());
                cncNcRepository.updateBatchNcReclaimerByBlankIds(blankIds,true);
                cncQueueRepository.removeCamQueueByCamId(cncCamQueue.getCamId());
            } else {
                cncCamQueue.setStatus(3);
                cncQueueRepository.updateCncCamQueueById(cncCamQueue);
            }
            //设备类型为3时 推送 待回收列表
            if (3 == equipment.getEquipmentType()) {
                // Only equipment of type 3 receives the pending-reclaim list push.
                cncMsgPushService.wait_reclaim_list_change(equipment.getId());
            }
        }
        }

        // These details are loaded once and shared by getStyleUnitIdsByCncQueue and
        // handleOrderIsFinish.
        List<TradeCamDetailDto> camDetailDtos = camDetailRepository.listByNcIdsV2(cncQueueReq.getNcQueueIds());
        //这个 styleUnitIds  是已经完成加工的修复单Id   一个nc  不一定是一个修复单
        Set<Long> styleUnitIds = getStyleUnitIdsByCncQueue(cncQueueReq, camDetailDtos);

        for (Long styleUnitId : styleUnitIds) {
            // The style unit id is used directly as a tooth id. For a bridge, the number field
            // lists the member teeth separated by commas. Example: "11,12,13" gives three lookups
            // by order and number, and each tooth found is set to FINISH.
            Tooth tooth = toothRepository.getById(styleUnitId);
            //如果是桥  需要更改桥内每颗牙的状态
            if (tooth.getRepairType().equals(StyleTypeEnum.TOOTH_BRIDGE_TYPE.code)) {
                List<String> numbers = Arrays.stream(tooth.getNumber().split(",")).collect(Collectors.toList());
                for (String s : numbers) {
                    Tooth tooth1 = toothRepository.oneByCondition(new SerachToothDto().setOrderId(tooth.getOrderId()).setNumber(s));
                    tooth1.setStatus(ToothStatusEnum.FINISH.code);
                    toothRepository.updateById(tooth1);
                }
            }
        }
        // Style units are set to cnc status 2. If none are found, the empty list below saves no
        // finishing-equipment records.
        List<TradeStyleUnitDto> tradeStyleUnitDtos = styleUnitRepository.listByIds(styleUnitIds);
        if (!CollectionUtils.isEmpty(tradeStyleUnitDtos)) {
            //批量更新cnc状态为加工完成
            tradeStyleUnitDtos.forEach(e -> e.setCncStatus(2));
            styleUnitRepository.updateBatchById(tradeStyleUnitDtos);
        }

        // 记录 完成设备
        List<EquipmentStyleUnitDto> equipmentStyleUnitDtos = tradeStyleUnitDtos.stream().map(e -> {
            EquipmentStyleUnitDto styleUnitDto = new EquipmentStyleUnitDto();
            styleUnitDto.setTradeEquipmentId(equipment.getId());
            styleUnitDto.setTradeStyleUnitId(e.getId());
            styleUnitDto.setGmtCreate(DateUtils.nowByStamp());
            return styleUnitDto;
        }).collect(Collectors.toList());
        // Saves one record per finished style unit, linking it to this equipment with the current
        // stamp.
        equipmentStyleUnitRepository.saveBatch(equipmentStyleUnitDtos);
        // Order completion must run after the style units are saved as status 2, because it reads
        // their cncStatus back through groupByOrderIds.
        handleOrderIsFinish(camDetailDtos, needFinishQueues);
        afterFinishCncHandle(cncQueueReq, equipment);
        cncServerOperation.hasChanged(equipment.getId());
        cncMsgPushService.equipment_status_change(equipment.getId());
        cncMsgPushService.online_process_status_change(equipment.getId());
        // The equipment's current-processing cache entry is cleared last, after all pushes.
        currentProcessingMessageCache.deleteCurrentProcessNc(equipment.getId());
    }

    /**
     * Supplies the instance whose methods handle each operation type. It is called once per
     * instance, at initialization.
     */
    protected abstract CncOperationService operationService();

    /**
     * 根据nc队列 确定 加工完成的修复单
     *
     * @param cncQueueReq
     * @param camDetailDtos
     * @return
     */
    @Override
    public Set<Long> getStyleUnitIdsByCncQueue(UpdateCncQueueReq cncQueueReq, List<TradeCamDetailDto> camDetailDtos) {
        // Keeps only details whose nc id is in the request, then maps nc → digital model → style
        // unit, dropping nulls at each step. Several ncs can share a style unit, so the result is
        // a set.
        Set<Long> digitalModelIds = camDetailDtos.stream().filter(t -> cncQueueReq.getNcQueueIds().contains(t.getCncQueueId()))
                .map(TradeCamDetailDto::getDigitalModelId).filter(Objects::nonNull).collect(Collectors.toSet());
        List<TradeDigitalModelDto> tradeDigitalModelDtos = digitalModelRepository.listByIds(digitalModelIds);
        return tradeDigitalModelDtos.stream().map(TradeDigitalModelDto::getStyleUnitId).filter(Objects::nonNull).collect(Collectors.toSet());
    }

    /**
     * 设备未指定
     * 设置加工完成
     */
    @Override
    public void noDeviceHandFinishCncQueue(UpdateCncQueueReq cncQueueReq, EquipmentDto equipment) {
        // Same flow as a device-bound manual finish; the equipment argument is passed through
        // unchanged.
        handFinishCncQueue(cncQueueReq, equipment);
    }

    /**
     * 检查订单  是否全部完成
     * 全口订单: nc文件全部加工完成则订单完成
     * 其他订单: 关联的nc均非外部文件 且 修复单的 cnc 都为完成 则订单完成
     * 完成的订单更新状态 并结束流程卡的加工记录
     *
     * @param camDetailDtos
     * @param needFinishQueues
     * @return
     */
    protected List<OrderDto> handleOrderIsFinish(List<TradeCamDetailDto> camDetailDtos, List<CncQueueNC> needFinishQueues) {
        // If there are no order ids, it returns early: no order update and no flow record call.
        Set<Long> orderIds = camDetailDtos.stream().map(TradeCamDetailDto::getTradeinfoId).filter(Objects::nonNull).collect(Collectors.toSet());
        if (CollectionUtils.isEmpty(orderIds)) {
            return Collections.emptyList();
        }
        // Keyed by nc id, with the isExtFile flag as value. Collectors.toMap rejects null values,
        // so each finished nc needs a non-null flag.
        Map<Long, Boolean> extFileQueueMap =
                needFinishQueues.stream().collect(Collectors.toMap(CncQueueNC::getId, CncQueueNC::getIsExtFile));
        Map<Long, List<TradeCamDetailDto>> camDetailGroup =
                camDetailDtos.stream().filter(e -> e.getTradeinfoId() != null)
                        .collect(Collectors.groupingBy(TradeCamDetailDto::getTradeinfoId));

        Set<Long> finishOrderIds = new HashSet<>();
        // 这里额外加个口外完成逻辑
        for (Long orderId : orderIds) {
            // 口外完成逻辑 是全口订单
            Order order = orderRepository2.getById(orderId);
            // A full-mouth order finishes when its NC-type files have at least one extension
            // record and every such record is COMPLETED. Example: two records, one COMPLETED and
            // one not, keep the order open.
            if (order.getType().equals(OrderTypeEnum.FullMouth.code)) {
                // 根据orderid 找到所有file  取扫描方式为nc的file id  再根据fileid 找到fileext 上面的millStatus 如果全部为已完成,那么就为完成
                List<File> files = fileRepository.listByOrderId(orderId);
                List<FileExt> fileExts =
                        fileExtRepository.listByFileIds(files.stream().filter(t -> t.getType().equals(ScanResultEnum.NC.code)).map(
                                File::getId).collect(Collectors.toSet()));
                if (!fileExts.isEmpty() && fileExts.stream().map(FileExt::getMillStatus).allMatch(t -> Objects.equals(t, NCStatusEnum.COMPLETED.code))) {
                    finishOrderIds.add(orderId);
                }


            }
        }
        // 如果订单  关联的所有cam detail 的extFile都为false  并且 修复单的 cnc 都为完成 才可以更新 订单


        Map<Long, List<TradeStyleUnitDto>> orderTeethGroup = styleUnitRepository.groupByOrderIds(orderIds);
        // Every order, full-mouth ones included, is also checked here. Either check can add it to
        // the set, and the set means each order is updated only once.
        for (Map.Entry<Long, List<TradeStyleUnitDto>> orderTeethEntry : orderTeethGroup.entrySet()) {
            List<TradeStyleUnitDto> styleUnits = orderTeethEntry.getValue();
            if (CollectionUtils.isEmpty(styleUnits)) {
                continue;
            }
            List<TradeCamDetailDto> camDetails = camDetailGroup.get(orderTeethEntry.getKey());
            if (CollectionUtils.isEmpty(camDetails)) {
                continue;
            }
            // 关联的nc 含外部文件时 不更新订单
            if (camDetails.stream().map(TradeCamDetailDto::getCncQueueId).map(extFileQueueMap::get).filter(Objects::nonNull).anyMatch(e -> e)) {
                continue;
            }
            // A null cncStatus counts as unfinished.
            if (styleUnits.stream().allMatch(e -> null != e.getCncStatus() && e.getCncStatus() == 2)) {
                finishOrderIds.add(orderTeethEntry.getKey());
            }
        }
        // Finished orders get trade status 11, chair status "Finish" and a cleared operator. The
        // batch update is called even when the set is empty.
        List<OrderDto> orders = finishOrderIds.stream().map(e -> {
            OrderDto orderDto = new OrderDto();
            orderDto.setId(e);
            orderDto.setTradeStatus(11);
            orderDto.setChairOrderStatus("Finish");
            orderDto.setOperationStaffId(null);
            return orderDto;
        }).collect(Collectors.toList());
        orderRepository.updateBatchByIds(orders);
        //把流程卡数据为操作软件（加工）结束
        orders.forEach(orderDto -> flowRecordService.endMillingSoftWare(orderDto.getId()));

        // Returns the orders marked finished; handFinishCncQueue ignores this result.
        return orders;
    }

    private void insertCncCamQueue(List<CncQueueNC> tradeCncQueues, Integer siloCode, EquipmentDto equipment) {
        // Writes one cam queue row per distinct cam. An existing row is reused only if it belongs
        // to this equipment; otherwise a fresh DTO is built.
        Set<Long> camIds = tradeCncQueues.stream().map(CncQueueNC::getCamId).collect(Collectors.toSet());
        // 只复用当前设备已有的cam队列, 其余新建, 排序接在最大值之后
        Map<Long, CncCamQueueDto> camQueueMap =
                cncQueueRepository.listOnlyOurCamQueuesByCamIds(camIds).stream().filter(e->e.getEquipmentId().equals(equipment.getId())).collect(Collectors.toMap(CncCamQueueDto::getCamId, e -> e));
        // AtomicReference holds a counter the lambda can change. Numbering continues after the
        // highest sort on this equipment, or after 0 if it has none. Example: max 4 and two cams
        // give sorts 5 and 6, in the set's iteration order.
        AtomicReference<Integer> maxSort = new AtomicReference<>(
                cncQueueRepository.listCamQueuesByEquipmentId(equipment.getId()).stream().max(Comparator.comparingInt(CncCamQueueDto::getSort))
                        .map(CncCamQueueDto::getSort).orElse(0));
        List<CncCamQueueDto> camQueues = camIds.stream().map(camId -> {
            maxSort.set(maxSort.get() + 1);
            CncCamQueueDto cncCamQueue = Optional.ofNullable(camQueueMap.get(camId)).orElseGet(CncCamQueueDto::new);
            cncCamQueue.setCamId(camId);
            cncCamQueue.setEquipmentId(equipment.getId());
            cncCamQueue.setSiloCode(siloCode);
            cncCamQueue.setSort(maxSort.get());
            // A reused row in status 3 goes back to INLINE. New rows, and reused rows in any other
            // status, start at WAITINGFILL.
            cncCamQueue.setStatus(
                    !ObjectUtils.isEmpty(cncCamQueue.getStatus()) && cncCamQueue.getStatus() == 3 ?
                            CncCamQueueStatusEnum.INLINE.getStatus() : CncCamQueueStatusEnum.WAITINGFILL.getStatus());
            return cncCamQueue;
        }).collect(Collectors.toList());
        cncQueueRepository.savaCamQueueBatch(camQueues);
    }

    private void updateEquipment(List<CncQueueNC> tradeCncQueues, Long equipmentId) {
        // Rebinding clears progress: status 0, no start or end stamps, download status 0.
        tradeCncQueues.forEach(e -> e.setEquipmentId(equipmentId).setNcStatus(0)
                .setStartProcessTime(null).setEndProcessTime(null).setDownloadStatus(0));
        cncNcRepository.updateBatchCncQueueNcById(tradeCncQueues);
        // 更新cam 为当前设备
        Set<Long> camIds = tradeCncQueues.stream().map(CncQueueNC::getCamId).collect(Collectors.toSet());
        List<TradeCamDto> camDtos = camRepository.listByIds(camIds);
        camDtos.forEach(e -> e.setEquipmentId(equipmentId));
        camRepository.updateBatchByIds(camDtos);
    }

    private Boolean updateQueueStatus(List<Long> ncQueueIds, int status, EquipmentDto equipment) {
        // If no stored nc matches, it reports success without changing anything, so the start path
        // never reports a lock for unknown ids.
        List<CncQueueNC> tradeCncQueues = cncNcRepository.getNcListByncIds(new HashSet<>(ncQueueIds));
        if (CollectionUtils.isEmpty(tradeCncQueues)) {
            return true;
        }
        // Any nc in STATUS_5 locks the whole batch: nothing is changed and false is returned.
        if (tradeCncQueues.stream().anyMatch(e -> TradeCncQueueStatusEnum.STATUS_5.getCncQueueStatus().equals(e.getNcStatus()))) {
            return false;
        }
        if (status == 1) {
            flowRecordService.startMillingFlowRecord(ncQueueIds, equipment);
        }
        // 首次开始加工时记录开始时间
        for (CncQueueNC tradeCncQueue : tradeCncQueues) {
            // The start stamp and hasMilled are set only on a move from 0 to 1. Resuming a paused
            // nc (status 3) keeps its first start stamp, which finishCncQueue later uses to
            // compute duration.
            if (1 == status && tradeCncQueue.getNcStatus() == 0) {
                tradeCncQueue.setHasMilled(true);
                tradeCncQueue.setStartProcessTime(DateUtils.nowByStamp());
            }
            tradeCncQueue.setNcStatus(status);
        }
        cncNcRepository.updateBatchCncQueueNcById(tradeCncQueues);
        // Only the start status goes further: style units get the new cncStatus and the cam queues
        // become CNCING.
        if (status != 1) {
            return true;
        }

        List<TradeCamDetailDto> camList = camDetailRepository.listByNcIds(ncQueueIds);
        // 根据关联的camList 查询数字模型
        Set<Long> digitalModelIds =
                camList.stream().map(TradeCamDetailDto::getDigitalModelId).filter(Objects::nonNull).collect(Collectors.toSet());
        List<TradeDigitalModelDto> tradeDigitalModels = digitalModelRepository.listByIds(digitalModelIds);
        // 查询修复工单数据
        Set<Long> styleUnitIds =
                tradeDigitalModels.stream().map(TradeDigitalModelDto::getStyleUnitId).filter(Objects::nonNull).collect(Collectors.toSet());
        // Walks nc → cam detail → digital model → style unit, dropping null links along the way.
        List<TradeStyleUnitDto> tradeStyleUnits = styleUnitRepository.listByIds(styleUnitIds);
        // 修改修复单部分字段
        tradeStyleUnits.forEach(e -> e.setGmtModified(DateUtils.nowByStamp()).setCncStatus(status));
        styleUnitRepository.updateBatchById(tradeStyleUnits);
        updateCncCam(tradeCncQueues);
        return true;
    }

    private void updateCncCam(List<CncQueueNC> cncQueues) {
        List<CncCamQueueDto> cncCamQueues =
                cncQueueRepository.listCamQueuesByCamIds(cncQueues.stream().map(CncQueueNC::getCamId).collect(Collectors.toSet()));
        // Every queue row returned for the affected cams is set to CNCING.
        cncCamQueues.forEach(e -> e.setStatus(CncCamQueueStatusEnum.CNCING.getStatus()));
        cncQueueRepository.updateBatchCncCamQueueById(cncCamQueues);
    }

    /**
     * 完成加工后续处理
     * @param cncQueueReq
     */
    protected void afterFinishCncHandle(UpdateCncQueueReq cncQueueReq, EquipmentDto equipment) {
        // Writes history first, then sets cncStatus 2 on the style units reached from the ncs. It
        // builds DTOs that carry only id and status.
        List<Long> ncIds = cncQueueReq.getNcQueueIds();
        saveBatchCamNcHistory(ncIds);
        Set<Long> modelIds =
                camDetailRepository.listByNcIds(ncIds).stream().map(TradeCamDetailDto::getDigitalModelId).filter(Objects::nonNull).collect(Collectors.toSet());
        Set<Long> toothIds =
                digitalModelRepository.listByIds(modelIds).stream().map(TradeDigitalModelDto::getStyleUnitId).filter(Objects::nonNull).collect(Collectors.toSet());
        if (!CollectionUtils.isEmpty(toothIds)) {
            styleUnitRepository.updateBatchById(toothIds.stream().map(id -> new TradeStyleUnitDto().setId(id).setCncStatus(2))
                    .collect(Collectors.toList()));
        }
    }

    private void saveBatchCamNcHistory(List<Long> ncIds) {

        List<CncQueueNC> byNcIds = cncNcRepository.getNcListByncIds(new HashSet<>(ncIds));

        // Builds one history row per stored nc, holding its cam, equipment, nc id, the name from
        // otherName and the current stamp as finish time. Ids with no stored nc produce no row.
        List<CamNcFileHistory> results = new ArrayList<>(byNcIds.size());
        for (CncQueueNC camNcFile : byNcIds) {
            CamNcFileHistory camNcFileHistory = new CamNcFileHistory();
            camNcFileHistory.setTradeCamId(camNcFile.getCamId());
            camNcFileHistory.setEquipmentId(camNcFile.getEquipmentId());
            camNcFileHistory.setNcId(camNcFile.getId());
            camNcFileHistory.setFinishTime(DateUtils.nowByStamp());
            camNcFileHistory.setNcName(camNcFile.getOtherName());
            results.add(camNcFileHistory);
        }
        cncQueueHistoryRepository.saveBatch(results);
    }

    // 未知操作类型不做处理
    private void defaultHandle(UpdateCncQueueReq cncQueue, EquipmentDto equipment) {
    }
}
