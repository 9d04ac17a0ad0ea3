/*
 * Shared base for CNC equipment services that turns one equipment's cam processing queue into
 * screen responses and lets an operator move a cam toward the front. The queue views and the
 * reorder start at getOnlineQueue, which loads the equipment's queue entries, orders them with
 * onlineQueueComparator, removes entries that carry no NC files, and treats the head as the cam
 * being worked on. Views built from that list get NC lists from buildNcDtos and time estimates
 * from getNcTeethSum, which counts distinct style units and multiplies by 23 * 60 per unit.
 * Implementations are registered by type through register into a static map shared by every
 * instance, and subclasses supply the blank-piece conversion.
 */
package com.prinono.chair.saas.uplink.cncServer.serviceImpl;

import com.prinono.chair.saas.uplink.cncServer.config.CncServerRuntimeException;
import com.prinono.chair.saas.uplink.cncServer.constants.CncButtonStatusEnum;
import com.prinono.chair.saas.uplink.cncServer.constants.CncCamQueueStatusEnum;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CamDetailRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CamRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncEquipmentSiloService;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncMsgPushService;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncNcRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncQueueRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncServerOperation;
import com.prinono.chair.saas.uplink.cncServer.interfaces.DigitalModelRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.EquipmentDataRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.ExceptionCode;
import com.prinono.chair.saas.uplink.cncServer.interfaces.FaultRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.FileOpreation;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.AboutToBeProcessedCamDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncCamQueueDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncNcFileDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncOnlineQueueDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EmbryopieceDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EmbryopieceMaterialDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentFaultLogDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.NCDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.ProcessInfoCacheDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.TradeCamDetailDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.TradeCamDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.TradeDigitalModelDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.entity.CncQueueNC;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.TopReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.AboutToBeProcessedResp;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.AllEquipmentCurrentQueueResp;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.CurrentProcessiongCAMResp;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.EquipmentDetailResp;
import com.prinono.chair.saas.uplink.cncServer.service.CncEquipment;
import com.prinono.chair.saas.uplink.cncServer.service.EquipmentCacheService;
import com.prinono.chair.saas.uplink.cncServer.utils.DateUtils;
import com.prinono.updentalpro.enums.NCStatusEnum;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.pojo.entity.StrategyMachine;
import com.prinono.updentalpro.repository.CamQueueRepository;
import com.prinono.updentalpro.repository.MillEquipmentRepository;
import com.prinono.updentalpro.repository.StrategyMachineRepository;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * Abstract service base; a subclass picks the EmbryopieceDto type through convertEmbryopieceDtos2,
 * and the operate methods dispatch to whichever implementation was registered under an equipment
 * type.
 */
@Service
public abstract class BaseAbstractCncEquipment implements CncEquipment, InitializingBean {
    private static final Logger log = LoggerFactory.getLogger(BaseAbstractCncEquipment.class);
    /**
     * Static, so one registry serves every subclass instance; it is a plain HashMap filled by
     * register and read by operate(String), and a later register under the same type replaces the
     * earlier entry.
     */
    private static final Map<String, CncEquipment> cncEquipmentMap = new HashMap<>();

    @Autowired
    private CncQueueRepository cncQueueRepository;
    @Autowired
    private CamRepository camRepository;
    @Autowired
    private FileOpreation fileOpreation;
    @Autowired
    private CamDetailRepository camDetailRepository;
    @Autowired
    private DigitalModelRepository digitalModelRepository;
    @Autowired
    private CncServerOperation cncServerOperation;
    @Autowired
    private ExceptionCode exceptionCode;
    @Autowired
    private CncEquipmentSiloService cncEquipmentSiloService;
    @Autowired
    private CncMsgPushService cncMsgPushService;
    @Autowired
    private EquipmentDataRepository equipmentDataRepository;
    @Autowired
    private CncNcRepository cncNcRepository;
    @Autowired
    private EquipmentCacheService equipmentCacheService;
    @Autowired
    private FaultRepository faultRepository;
    /**
     * Used only to remove queue entries that have no NC files while getOnlineQueue reads the queue
     * through cncQueueRepository.
     */
    @Autowired
    private CamQueueRepository camQueueRepository;
    @Autowired
    private MillEquipmentRepository millEquipmentRepository;
    @Autowired
    private StrategyMachineRepository strategyMachineRepository;

    /**
     * Looks up the implementation registered for a type key; an unregistered type finds null,
     * which ObjectUtils.isEmpty treats as empty, so the call throws instead of returning null.
     */
    @Override
    public CncEquipment operate(String type) {
        CncEquipment  cncEquipment;
        if(ObjectUtils.isEmpty(
                cncEquipment = cncEquipmentMap.get(type))){
            throw new CncServerRuntimeException("unknown type");
        }
        return cncEquipment;
    }

    /**
     * Resolves the equipment record first and then dispatches on its equipment type turned into a
     * string, so registry keys must be the string form of those type values; an unknown equipment
     * id throws before any lookup.
     */
    @Override
    public CncEquipment operate(Long equipmentId) {
        EquipmentDetailResp equipment;
        if(ObjectUtils.isEmpty(
                equipment = equipmentDataRepository.getEquipmentById(equipmentId))){
            throw new CncServerRuntimeException("unknown equipment");
        }
        return operate(String.valueOf(equipment.getEquipmentType()));
    }

    /**
     * Starts the next waiting NC of the same cam on the same equipment and returns 1, or returns 0
     * when the given NC does not exist or no sibling has status 0.
     */
    @Override
    public Integer continueMill(Long ncId) {
        log.info("进入连续加工：ncId:{}", ncId);
        CncQueueNC queueNC = cncNcRepository.getNCById(ncId);
        if (queueNC == null) {
            log.info("queueNC为空：不存在需要继续加工的nc");
            return 0;
        }
        //查询当前cam队列下的正在加工以及等待加工的nc
        List<CncQueueNC> queueNCList = cncNcRepository.getNcListByCamId(queueNC.getCamId()).stream().filter(e -> Objects.equals(e.getEquipmentId(), queueNC.getEquipmentId()))
                .sorted(Comparator.comparing(CncQueueNC::getId)).collect(Collectors.toList());
        // The list holds only NCs on the given NC's equipment, sorted by ascending id, so the
        // lowest-id NC with status 0 starts; the given NC itself can be chosen if its own status
        // is 0.
        Optional<CncQueueNC> firstNcOptional = queueNCList.stream().filter(nc -> 0 == nc.getNcStatus()).findFirst();
        if (!firstNcOptional.isPresent()) {
            log.info("连续加工：当前cam队列不存在需要继续加工的nc");
            return 0;
        }
        cncServerOperation.ncStart(queueNC.getEquipmentId(), firstNcOptional.get().getId());
        log.info("连续加工:继续加工当前cam队列下的下一个nc,ncId：{}", firstNcOptional.get().getId());
        return 1;
    }

    /**
     * Moves the chosen cam ahead in the equipment's online queue. How it moves depends on the head
     * entry's status: 2 puts the chosen cam first, 1 and 3 first reclaim the head's silo card and
     * then put the chosen cam first, and 0 places it right behind the processing head. Any other
     * head status reorders nothing but still signals the change and pushes a status message.
     */
    @Override
    public void top(TopReq topReq) {
        List<CncOnlineQueueDto> onlineQueueDtos;
        CncOnlineQueueDto nowQueueDto;
        // Fails when the queue is empty or the requested cam is not in it.
        if(CollectionUtils.isEmpty(onlineQueueDtos = getOnlineQueue(topReq.getEquipmentId())) ||
                ObjectUtils.isEmpty(nowQueueDto = onlineQueueDtos
                .stream().filter(e -> Objects.equals(e.getCamId(),topReq.getCamId())).findFirst().orElse(null))){
            throw new CncServerRuntimeException(exceptionCode.TheCamQueueDoesNotExist());
        }
        CncOnlineQueueDto firstQueueDto = onlineQueueDtos.get(0);
        // Returning here skips both the reorder and the change notifications.
        if(firstQueueDto.getCamId().equals(topReq.getCamId())){
            //选中队列为第一个
            return;
        }
        // The queue without the chosen cam; since the chosen cam is not the head, index 0 of this
        // list is still the original head, which the reclaim handlers rely on.
        List<CncOnlineQueueDto> queueDtoList = onlineQueueDtos.stream().filter(e -> !e.equals(nowQueueDto)).collect(Collectors.toList());

        if(2 == firstQueueDto.getStatus()){
            topHandleNotLoaded(nowQueueDto, queueDtoList);
        }
        else if(1 == firstQueueDto.getStatus()){
            topHandleLoaded(nowQueueDto, queueDtoList);
        }
        else if(0 == firstQueueDto.getStatus()){
            // This branch gets the full list, because the processing head must keep position one
            // and the chosen cam is moved inside that list.
            topHandleProcessing(nowQueueDto, onlineQueueDtos);
        }
        else if(3 == firstQueueDto.getStatus()){
            topHandleProcessed(nowQueueDto, queueDtoList);
        }
        cncServerOperation.hasChanged(topReq.getEquipmentId());
        cncMsgPushService.online_process_status_change(topReq.getEquipmentId());
    }

    /**
     * Reclaims the silo card of the head of the given list, which top passes as the queue without
     * the chosen cam, then moves the chosen cam to the front.
     */
    protected void topHandleProcessed(CncOnlineQueueDto nowQueueDto, List<CncOnlineQueueDto> onlineQueueDtos) {
        // 处理完毕的cam回收料卡
        cncEquipmentSiloService.reclaiming(CncOnlineQueueDtoConvertCncCamQueueDto(onlineQueueDtos.get(0)), onlineQueueDtos);
        topHandleNotLoaded(nowQueueDto, onlineQueueDtos);
    }

    /**
     * Keeps the processing head first and moves the chosen cam to index 1; for example A
     * (processing), B, C with C chosen becomes A, C, B and is saved with sorts 1, 2, 3. Choosing
     * the cam already in second place throws, since it is already as far forward as a processing
     * head allows.
     */
    protected void topHandleProcessing(CncOnlineQueueDto nowQueueDto, List<CncOnlineQueueDto> onlineQueueDtos) {
        if(onlineQueueDtos.size()>1){
            //如果发现选中队列已在第二个
            if(onlineQueueDtos.get(1).getCamId().equals(nowQueueDto.getCamId())){
                throw new CncServerRuntimeException(exceptionCode.The_current_queue_is_already_on_the_first_one());
            }

            // Removal goes through equals, so the chosen entry must match an element of this list.
            onlineQueueDtos.remove(nowQueueDto);
            onlineQueueDtos.add(1,nowQueueDto);
        }
        else{
            //只有一个
            onlineQueueDtos.remove(nowQueueDto);
            onlineQueueDtos.add(nowQueueDto);
        }
        queueSort(onlineQueueDtos);
    }

    /**
     * Same order of steps as the processed case: reclaim the head's silo card, then put the chosen
     * cam first.
     */
    protected void topHandleLoaded(CncOnlineQueueDto nowQueueDto, List<CncOnlineQueueDto> onlineQueueDtos) {
        //已加载状态的cam回收料卡
        cncEquipmentSiloService.reclaiming(CncOnlineQueueDtoConvertCncCamQueueDto(onlineQueueDtos.get(0)), onlineQueueDtos);
        topHandleNotLoaded(nowQueueDto, onlineQueueDtos);
    }

    /**
     * Expects a list without the chosen cam, otherwise it would appear twice and receive two sort
     * values.
     */
    protected void topHandleNotLoaded(CncOnlineQueueDto nowQueueDto, List<CncOnlineQueueDto> onlineQueueDtos) {
        onlineQueueDtos.add(0,nowQueueDto);
        queueSort(onlineQueueDtos);
    }

    /**
     * Writes the list's order as sort values starting at 1; each update object carries only id and
     * sort. The AtomicInteger serves as a counter that the lambda can increment.
     */
    protected void queueSort(List<CncOnlineQueueDto> onlineQueueDtos) {
        AtomicInteger sort = new AtomicInteger(1);
        cncQueueRepository.updateBatchCncCamQueueById(onlineQueueDtos
                .stream()
                .map(e -> new CncCamQueueDto()
                        .setId(e.getId())
                        .setSort(sort.getAndIncrement())
                ).collect(Collectors.toList()));
    }

    /**
     * Copies the queue fields the silo service receives; null or empty input yields null.
     */
    protected CncCamQueueDto CncOnlineQueueDtoConvertCncCamQueueDto(CncOnlineQueueDto cncOnlineQueueDto) {
        if(ObjectUtils.isEmpty(cncOnlineQueueDto)) return null;

        CncCamQueueDto cncCamQueueDto = new CncCamQueueDto();
        cncCamQueueDto.setId(cncOnlineQueueDto.getId());
        cncCamQueueDto.setCamId(cncOnlineQueueDto.getCamId());
        cncCamQueueDto.setEquipmentId(cncOnlineQueueDto.getEquipmentId());
        cncCamQueueDto.setSiloCode(cncOnlineQueueDto.getSiloCode());
        cncCamQueueDto.setSort(cncOnlineQueueDto.getSort());
        cncCamQueueDto.setStatus(cncOnlineQueueDto.getStatus());
        return cncCamQueueDto;
    }

    /**
     * Fills the current-cam view from the head of the online queue and leaves resp untouched when
     * the queue is empty. NC statuses used here are 0 waiting, 2 counted as finished, and 1, 3, 4
     * and 5 suppressing the per-NC time, while 6 is written onto the first waiting NC.
     */
    public final <T extends EmbryopieceDto> void baseHandleCurrentProcessiongCamResp(CurrentProcessiongCAMResp<T> resp, Long equipmentId) {
        List<CncOnlineQueueDto> onlineQueueDtos;
        CncOnlineQueueDto onlineQueueDto;
        if(CollectionUtils.isEmpty(onlineQueueDtos = getOnlineQueue(equipmentId)) ||
                ObjectUtils.isEmpty(onlineQueueDto = onlineQueueDtos.get(0))){
            return;
        }
        List<CncNcFileDto> ncFileDtos = onlineQueueDto.getNcFileDtos();
        resp.setSiloCode(onlineQueueDto.getSiloCode());
        //设置加工时间
        resp.setCamRemainingProcessingTime(
                getNcTeethSum(ncFileDtos.stream()
                        .filter(e -> 0 == e.getNcStatus())
                        .map(CncNcFileDto::getId)
                        .collect(Collectors.toList())) * 23 * 60);

        // Remaining time counts only status 0 NCs, at 23 * 60 per distinct style unit, so three
        // units give 4140. Expected finish adds that to the time elapsed since the start of today,
        // both in DateUtils units, so it is an offset within the day rather than an absolute
        // stamp.
        resp.setExpectedFinishTime(DateUtils.nowByStamp()-DateUtils.dayOfStart(DateUtils.nowByStamp()) + resp.getCamRemainingProcessingTime());
        //设置cam相关nc列表
        resp.setNcDtos(
                buildNcDtos(ncFileDtos, equipmentId));

        // Collected to a set, so NCs sharing a blank snapshot URL yield one picture.
        resp.setPictures(
                resp.getNcDtos()
                        .stream()
                        .map(NCDto::getBlankSnapshot)
                        .collect(Collectors.toSet())
        );
        //设置cam状态值
        if(resp.getNcDtos().stream().allMatch(e-> 3 != e.getCncStatus())){
            // Runs only when no NC has status 3; the first status 0 NC is relabeled 6 on the DTO
            // held by resp, so later checks in this method see 6 instead of 0.
            resp.getNcDtos()
                    .stream()
                    .filter(e-> 0 ==e.getCncStatus())
                    .findFirst()
                    .ifPresent(e-> e.setCncStatus(6));
        }

        //设置总进度
        resp.setAllNCNum(resp.getNcDtos().size());
        // Current position is one past the finished count unless everything is finished: with 5
        // NCs and 2 finished it shows 3, with all 5 finished it shows 5.
        long finishedNcNum = resp.getNcDtos().stream().filter(e -> 2==e.getCncStatus()).count();
        resp.setFinishedNCNum((int) finishedNcNum);

        //设置当前进度
        resp.setCurrentNCNum((int) (finishedNcNum == resp.getAllNCNum() ? finishedNcNum : finishedNcNum+1));

        TradeCamDto cam = camRepository.getById(onlineQueueDto.getCamId());
        resp.setCamId(cam.getId());
        resp.setCamOtherName(cam.getOtherName());

        resp.setBlankShape(cam.getType());
        // Runs after buildNcDtos has already sorted ncFileDtos in place, so both use the same
        // order.
        resp.setMaterialTrayScreenShot(getCamMaterialTrayScreeShot(ncFileDtos));

        //设置设备状态
        resp.setCncButtonStatus(
                calculateCncButtonStatus(onlineQueueDto.getStatus(), resp.getNcDtos())
                        .status);

        //设置原坯片列表
        List<EmbryopieceMaterialDto> materialDtos = ncFileDtos.stream()
                .map(CncNcFileDto::getMaterialDtos)
                .filter(e -> !CollectionUtils.isEmpty(e))
                .flatMap(Collection::stream)
                .filter(e -> !ObjectUtils.isEmpty(e.getCamId()) && e.getCamId().equals(cam.getId()))
                .collect(Collectors.toList());
        // Materials come from all NC files of the head cam, flattened and limited to those tagged
        // with this cam's id.
        resp.setEmbryopieces(convertEmbryopieceDtos2(materialDtos));

        // Per-NC processing time is set only when no NC has status 1, 3, 4 or 5 and the button
        // status is not 4; it then uses the first NC in sorted order.
        if (resp.getNcDtos().stream().noneMatch(e -> 1 == e.getCncStatus() || 3 == e.getCncStatus() || 4 == e.getCncStatus() || 5 == e.getCncStatus())
                && resp.getCncButtonStatus() != 4) {
            resp.setCurrentNcProcessingTime(
                    resp.getNcDtos().stream().findFirst().map(e -> getNcTeethSum(Collections.singletonList(e.getQueueId())) * 23 * 60).orElse(null)
            );
        }

        // 报错
        if (resp.getCncButtonStatus()!=null && CncButtonStatusEnum.PROCESSING_FAILURE.status.equals(resp.getCncButtonStatus())) {
            // The fault code shown is taken from the equipment's fault log entry with the highest
            // id.
            resp.setFaultCode(
                    faultRepository.listByEquipmentId(equipmentId).stream().max(Comparator.comparing(EquipmentFaultLogDto::getId)).map(EquipmentFaultLogDto::getFaultCode).orElse(null)
            );
        }
    }

    /**
     * Returns the after-picture of the last NC once every NC is COMPLETED, otherwise the
     * before-picture of the first NC, both after sorting the list in place. Any exception during
     * sorting or path building is logged and turned into an empty string so the view still builds.
     */
    private String getCamMaterialTrayScreeShot(List<CncNcFileDto> ncFileDtos) {
        if(CollectionUtils.isEmpty(ncFileDtos)) return "";
        try {
            Collections.sort(ncFileDtos);
            if(!CollectionUtils.isEmpty(ncFileDtos)
                    && ncFileDtos.stream()
                    .allMatch(e -> e.getNcStatus() != null && e.getNcStatus().equals(NCStatusEnum.COMPLETED.code))){
                return fileOpreation.httpsPathSplicing(ncFileDtos.get(ncFileDtos.size()-1)
                        .getAfterPicture());
            }
            return fileOpreation.httpsPathSplicing(ncFileDtos.get(0)
                    .getPrePicture());
        } catch (Exception e) {
            log.error("获取cam的nc料盘截图出错:", e);
            return "";
        }
    }

    /**
     * Head of the online queue, or null when the queue is empty after getOnlineQueue's cleanup.
     */
    @Override
    public CncOnlineQueueDto selectCompleteQueue(Long equipmentId) {
        List<CncOnlineQueueDto> onlineQueueDtos = getOnlineQueue(equipmentId);
        return CollectionUtils.isEmpty(onlineQueueDtos) ?  null : onlineQueueDtos.get(0);
    }

    /**
     * Cam queue status decides first: waiting-to-fill, in-line and finished map straight to a
     * button state. Only otherwise are NC statuses checked, in priority order 1 running, then 3
     * paused, then 4 failed, so a list holding both a running and a failed NC reports processing;
     * no match falls back to waiting.
     */
    private CncButtonStatusEnum calculateCncButtonStatus(Integer camStatus, List<NCDto> ncDtos) {
        if(CncCamQueueStatusEnum.WAITINGFILL.getStatus() == camStatus){
            return CncButtonStatusEnum.TO_BE_LOADED;
        }
        if(CncCamQueueStatusEnum.INLINE.getStatus() == camStatus){
            return CncButtonStatusEnum.WAIT_FOR_PROCESSING;
        }
        if(CncCamQueueStatusEnum.FINISHED.getStatus() == camStatus){
            return CncButtonStatusEnum.PROCESSING_COMPLETED;
        }
        if(ncDtos.stream().anyMatch(e-> 1 == e.getCncStatus())){
            return CncButtonStatusEnum.PROCESSING;
        }
        if(ncDtos.stream().anyMatch(e-> 3 == e.getCncStatus())){
            return CncButtonStatusEnum.PAUSE_PROCESSING;
        }
        if(ncDtos.stream().anyMatch(e->
                4 == e.getCncStatus())){
            return CncButtonStatusEnum.PROCESSING_FAILURE;
        }
        return CncButtonStatusEnum.WAIT_FOR_PROCESSING;
    }

    /**
     * Builds the waiting-list view from the whole online queue and returns without changes when it
     * is empty. The head becomes the processing cam and is removed from the about-to-be list,
     * while allProcessedCamQueue keeps every entry including the head.
     */
    public final <T extends EmbryopieceDto> void baseHandleAboutToBeProcessedList(AboutToBeProcessedResp<T> resp, Long equipmentId) {
        List<CncOnlineQueueDto> onlineQueueDtos;
        if (CollectionUtils.isEmpty(onlineQueueDtos = getOnlineQueue(equipmentId))) {
            return;
        }
        // Expected time is computed from these cards and covers every NC of every cam except those
        // with status 2 or a null status, at 23 * 60 per distinct style unit.
        List<AboutToBeProcessedCamDto<T>> aboutToBeProcessedCamDtos = convertAboutToBeProcessedCamDtos(onlineQueueDtos);
        //待加工cam总时长
        resp.setExpectedFinishTime(
                getNcTeethSum(
                        aboutToBeProcessedCamDtos.stream()
                                .map(AboutToBeProcessedCamDto::getNcList)
                                .flatMap(Collection::stream)
                                .filter(e -> e.getCncStatus() != null && e.getCncStatus() != 2)
                                .map(NCDto::getQueueId)
                                .collect(Collectors.toList()))
                        * 23 * 60);
        // Copied before the head is removed below, so it still holds the head.
        List<AboutToBeProcessedCamDto<T>> allProcessedCamQueue = new ArrayList<>(aboutToBeProcessedCamDtos);
        // +正在加工的CAM
        aboutToBeProcessedCamDtos
                .stream()
                .findFirst()
                .ifPresent(processing -> {
                    resp.setProcesseingCam(processing);
                    // The removal works because convertAboutToBeProcessedCamDtos returns an
                    // ArrayList for any non-empty input, and empty input already returned above.
                    aboutToBeProcessedCamDtos.remove(processing);
                });
        resp.setAllProcessedCamQueue(allProcessedCamQueue);
        resp.setAboutToBeProcessedCamQueue(aboutToBeProcessedCamDtos);
    }

    /**
     * Every call has a side effect: queue entries without NC files are removed through
     * camQueueRepository, not only skipped. The repository's list is sorted in place with
     * onlineQueueComparator, so it must be modifiable, and the result keeps that order.
     */
    @Override
    public List<CncOnlineQueueDto> getOnlineQueue(Long equipmentId) {
        List<CncOnlineQueueDto> onlineQueueDtos = cncQueueRepository.getOnlineQueue(equipmentId);
        onlineQueueDtos.sort(onlineQueueComparator());

        List<CncOnlineQueueDto> result = new ArrayList<>();
        for (CncOnlineQueueDto onlineQueueDto : onlineQueueDtos) {
            if (CollectionUtils.isEmpty(onlineQueueDto.getNcFileDtos())) {
                camQueueRepository.removeById(String.valueOf(onlineQueueDto.getId()));
                continue;
            }
            result.add(onlineQueueDto);
        }
        return result;
    }

    /**
     * Turns queue entries into waiting-list cards with batched lookups: cams by id, mill equipment
     * by id, and strategy machines by model code. The silo code is shown only for equipment whose
     * strategy machine has a blank volume above 1.
     */
    protected <T extends EmbryopieceDto> List<AboutToBeProcessedCamDto<T>> convertAboutToBeProcessedCamDtos(List<CncOnlineQueueDto> onlineQueueDtos) {
        if(CollectionUtils.isEmpty(onlineQueueDtos)) return Collections.emptyList();
        Set<Long> camIds = onlineQueueDtos.stream()
                .map(CncOnlineQueueDto::getCamId)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());

        // Collectors.toMap throws IllegalStateException if the repository returns two cams with
        // the same id; the same holds for equipment ids in blankVolumeMap.
        Map<Long, TradeCamDto> camMap = CollectionUtils.isEmpty(camIds) ? Collections.emptyMap() : camRepository.listByIds(camIds)
                .stream()
                .collect(Collectors.toMap(TradeCamDto::getId,e->e));
        Set<Long> equipmentIds = onlineQueueDtos.stream().map(CncOnlineQueueDto::getEquipmentId)
                .filter(Objects::nonNull).collect(Collectors.toSet());
        List<MillEquipment> equipmentList = Optional.ofNullable(millEquipmentRepository.ListByIds(equipmentIds)).orElse(new ArrayList<>());
        // The model code is the first two dash-separated parts of the sub model, so "AB-12-X"
        // gives "AB-12"; values with fewer than two parts are dropped.
        Set<String> modeCodes = equipmentList.stream()
                .map(MillEquipment::getSubModel)
                .filter(Objects::nonNull)
                .map(s -> {
                    String[] arr = s.split("-");
                    return arr.length >= 2 ? arr[0] + "-" + arr[1] : null;
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());

        // Only strategy rows flagged as existing count, and for each model code the row with the
        // highest id wins.
        Map<String,StrategyMachine> strategyMap = Optional.ofNullable(strategyMachineRepository.getByModeCodes(modeCodes))
                .orElse(new ArrayList<>()).stream().filter(StrategyMachine::getIsExisted)
                .collect(Collectors.groupingBy(
                        StrategyMachine::getModeCode,
                        Collectors.collectingAndThen(
                                Collectors.maxBy(Comparator.comparingLong(StrategyMachine::getId)),
                                opt -> opt.orElse(null)
                        )
                ));

        // Equipment without a sub model, with fewer than two parts, or without a matching strategy
        // maps to false, which hides the silo code.
        Map<Long, Boolean> blankVolumeMap = equipmentList.stream()
                .collect(Collectors.toMap(
                        MillEquipment::getId,
                        eq -> {
                            String subModel = eq.getSubModel();
                            if (subModel == null) return false;
                            String[] arr = subModel.split("-");
                            if (arr.length < 2) return false;
                            StrategyMachine sm = strategyMap.get(arr[0] + "-" + arr[1]);
                            return sm != null && sm.getBlankVolume() != null && sm.getBlankVolume() > 1;
                        }
                ));

        List<AboutToBeProcessedCamDto<T>> results = new ArrayList<>(onlineQueueDtos.size());
        for(CncOnlineQueueDto onlineQueueDto: onlineQueueDtos){
            AboutToBeProcessedCamDto<T> about;
            // The card is added before the cam lookup, so an entry whose cam is missing still
            // appears with status, silo code, NC list and pictures but without name, id,
            // screenshot or blank pieces.
            results.add(about = new AboutToBeProcessedCamDto<T>());

            about.setCamStatus(onlineQueueDto.getStatus());
            // Status 2 is the only one shown as not charged.
            about.setIsCharge(onlineQueueDto.getStatus() != 2);
            // 仅坯料容量大于1的机型显示料仓编号
            about.setSiloCode(Boolean.TRUE.equals(blankVolumeMap.get(onlineQueueDto.getEquipmentId())) ? onlineQueueDto.getSiloCode() : null);
            about.setNcList(
                    buildNcDtos(onlineQueueDto.getNcFileDtos(), onlineQueueDto.getEquipmentId()));

            about.setPictures(about.getNcList()
                    .stream()
                    .map(NCDto::getBlankSnapshot)
                    .collect(Collectors.toSet())
            );
            TradeCamDto tradeCam = camMap.get(onlineQueueDto.getCamId());
            if(ObjectUtils.isEmpty(tradeCam)){
                continue;
            }
            about.setCamOtherName(tradeCam.getOtherName());
            about.setCamId(tradeCam.getId());
            about.setMaterialTrayScreenShot(getCamMaterialTrayScreeShot(onlineQueueDto.getNcFileDtos()));
            List<EmbryopieceMaterialDto> materialDtos = onlineQueueDto.getNcFileDtos()
                    .stream()
                    .map(CncNcFileDto::getMaterialDtos)
                    .filter(e -> !CollectionUtils.isEmpty(e))
                    .flatMap(Collection::stream)
                    .filter(e -> !ObjectUtils.isEmpty(e.getCamId()) && e.getCamId().equals(tradeCam.getId()))
                    .collect(Collectors.toList());
            about.setEmbryopieces(convertEmbryopieceDtos2(materialDtos));
        }
        return results;
    }

    /**
     * Sorts the given list in place by its natural order before mapping, so callers see their list
     * reordered. File names lose bracketed parts via removeRandom, and URLs go through
     * httpsPathSplicing.
     */
    @Override
    public List<NCDto> buildNcDtos(List<CncNcFileDto> ncFileDtos, Long equipmentId) {
        if(CollectionUtils.isEmpty(ncFileDtos)) return Collections.emptyList();
        Collections.sort(ncFileDtos);
        return ncFileDtos.stream().map(ncFileDto-> new NCDto()
                        .setCncStatus(ncFileDto.getNcStatus())
                        .setQueueTime(ncFileDto.getGmtCreate())
                        .setFinishTime(ncFileDto.getEndProcessTime())
                        .setNcOtherName(removeRandom(ncFileDto.getNcFileName()))
                        .setQueueId(ncFileDto.getId())
                        .setCloudUrl(fileOpreation.httpsPathSplicing(ncFileDto.getCloudUrl()))
                        .setSize(ncFileDto.getSize())
                        .setBlankSnapshot(fileOpreation.httpsPathSplicing(ncFileDto.getPrePicture()))
        ).collect(Collectors.toList());
    }

    /**
     * Counts distinct non-null style units across the digital models linked to the NCs' cam
     * details; three NCs whose models have style units 7, 7 and 9 give 2. With no cam detail or no
     * model id it falls back to the number of NC ids, but if models are found and all their style
     * units are null the result is 0. Empty input gives 0.
     */
    @Override
    public Integer getNcTeethSum(Collection<Long> ncIds) {
        if(CollectionUtils.isEmpty(ncIds)) return 0;
        List<TradeCamDetailDto> camDetailDtos;
        Set<Long> digitalModelIds;
        if(!CollectionUtils.isEmpty(camDetailDtos = camDetailRepository.listByNcIds(ncIds))
                && !CollectionUtils.isEmpty(digitalModelIds =  camDetailDtos.stream()
                .map(TradeCamDetailDto::getDigitalModelId).filter(Objects::nonNull).collect(Collectors.toSet()))){
            return digitalModelRepository.listByIds(digitalModelIds)
                    .stream()
                    .map(TradeDigitalModelDto::getStyleUnitId)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toSet()).size();
        }
        return ncIds.size();
    }

    /**
     * Builds one equipment's summary line; with an empty online queue only the equipment fields
     * are set.
     */
    @Override
    public AllEquipmentCurrentQueueResp getCurrentQueueResp(EquipmentDto equipmentDto) {
        AllEquipmentCurrentQueueResp resp = new AllEquipmentCurrentQueueResp();
        resp.setEquipmentId(equipmentDto.getId());
        resp.setEquipmentName(equipmentDto.getEquipmentName());
        resp.setEquipmentStatus(equipmentDto.getStatus());
        resp.setEquipmentType(equipmentDto.getEquipmentType());
        CncOnlineQueueDto queueDto = selectCompleteQueue(equipmentDto.getId());
        if(ObjectUtils.isEmpty(queueDto)) return resp;
        resp.setProcess(Optional.ofNullable(equipmentCacheService.getProcessInfoCacheDto(equipmentDto.getId())).map(ProcessInfoCacheDto::getProgress).orElse(""));
        //首个nc或当前加工的nc
        if(!CollectionUtils.isEmpty(queueDto.getNcFileDtos())){
            // Sorts the head cam's NC files so the first one is reported as the current NC.
            Collections.sort(queueDto.getNcFileDtos());
            CncNcFileDto cncNcFileDto = queueDto.getNcFileDtos().get(0);
            resp.setCurrentNcId(
                    cncNcFileDto.getId());
            resp.setCurrentNcName(removeRandom(cncNcFileDto.getNcFileName()));
            // Expected finish is filled only while that NC has status 0, as 23 * 60 per distinct
            // style unit computed as a long.
            if(cncNcFileDto.getNcStatus() == 0){

                resp.setExpectedFinishTime(getNcTeethSum(Collections.singletonList(cncNcFileDto.getId())) * 23 * 60L);
            }
            resp.setStatus(cncNcFileDto.getNcStatus());
        }
        resp.setSiloCode(queueDto.getSiloCode());
        resp.setCamStatus(queueDto.getStatus());
        resp.setCamName(camRepository.getById(queueDto.getCamId()).getOtherName());
        // Joins the distinct clip values of all materials with "-", so clips A, B, A give "A-B";
        // blank values and the text "null" are dropped, and any exception while collecting, such
        // as a null material list, leaves an empty string.
        try {
            resp.setJigNumber(queueDto.getNcFileDtos().stream()
                            .map(CncNcFileDto::getMaterialDtos)
                            .flatMap(Collection::stream)
                            .map(EmbryopieceMaterialDto::getClip)
                            .distinct()
                            .filter(e -> StringUtils.isNotBlank(e) && !e.equalsIgnoreCase("null"))
                            .collect(Collectors.joining("-")));
        } catch (Exception e) {
            resp.setJigNumber("");
        }
        resp.setVirtual(equipmentDto.getVirtual());
        // Counts over every queue row the repository lists, keeping this equipment's rows whose
        // status is in-line or waiting-to-fill.
        long count = cncQueueRepository.list().stream()
                .filter(e -> null != e.getStatus() && e.getEquipmentId().equals(equipmentDto.getId()) &&
                        (e.getStatus().equals(CncCamQueueStatusEnum.INLINE.getStatus()) ||
                                e.getStatus().equals(CncCamQueueStatusEnum.WAITINGFILL.getStatus()))
                ).count();
        resp.setTotalProcessCount((int) count);
        return resp;
    }

    /**
     * Subclasses turn the cam-filtered materials into their own blank-piece DTO type for the
     * current-cam and waiting-list views.
     */
    protected abstract <T extends EmbryopieceDto> List<T> convertEmbryopieceDtos2(List<EmbryopieceMaterialDto> materialDtos);

    /**
     * Entries put here are what operate(String) finds for that type.
     */
    protected void register(String type, CncEquipment cncEquipment) {
        cncEquipmentMap.put(type, cncEquipment);
    }

    /**
     * Orders entries with status 0 first, then by ascending sort, then status 3 ahead of others,
     * then by ascending status. For example (status 1, sort 1) and (status 0, sort 5) put the
     * status 0 entry first, while (status 2, sort 2) and (status 3, sort 2) put status 3 first.
     */
    @Override
    public Comparator<CncOnlineQueueDto> onlineQueueComparator() {
        return (o1, o2) -> {
            if(o1.getStatus() == 0 && o2.getStatus() != 0){
                return -1;
            }
            else if(o2.getStatus() == 0 && o1.getStatus() != 0){
                return 1;
            }
            if(!o1.getSort().equals(o2.getSort())){
                return o1.getSort() - o2.getSort();
            }
            if(o1.getStatus() == 3 && o2.getStatus() != 3){
                return -1;
            }
            else if(o2.getStatus() == 3 && o1.getStatus() != 3){
                return 1;
            }
            return o1.getStatus() - o2.getStatus();
        };
    }


    /**
     * Returns null for blank input or the text "null", otherwise the number with three decimals
     * rounded half down: "1.2345" gives "1.234", "1.2346" gives "1.235" and "2" gives "2.000";
     * non-numeric text throws NumberFormatException.
     */
    protected String handBigDecimal(String value) {
        if(StringUtils.isBlank(value) || "null".equalsIgnoreCase(value)) return null;
        BigDecimal bigDecimal = new BigDecimal(value);
        bigDecimal = bigDecimal.setScale(3, RoundingMode.HALF_DOWN);
        return bigDecimal.toString();
    }

    /**
     * Deletes every parenthesized part with a non-greedy match, so "crown(123).nc" becomes
     * "crown.nc"; null gives an empty string.
     */
    public static String removeRandom(String text) {
        return Optional.ofNullable(text).map(e-> e.replaceAll("(\\(.*?\\))","")).orElse("");
    }
}
