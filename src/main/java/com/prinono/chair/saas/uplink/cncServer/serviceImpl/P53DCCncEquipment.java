/*
 * Provides the CNC equipment handler that the base class registers under the keys "3", "10", "14"
 * and "15". It builds each machine's online queue from the queue repository, deleting queues that
 * have no NC files and ordering the rest with its own comparator. selectCompleteQueue takes the
 * head of that list, and continueMill uses it to start the next queue's first NC file once the
 * parent's continue step returns 0. Silo messages start from slots generated from the machine
 * strategy's blank volume. Each slot then gets material from the first queued task on that silo
 * code.
 */
package com.prinono.chair.saas.uplink.cncServer.serviceImpl;

import com.alibaba.fastjson.JSON;
import com.prinono.chair.saas.uplink.cncServer.config.CncServerRuntimeException;
import com.prinono.chair.saas.uplink.cncServer.interfaces.AutoMillConfigRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncEquipmentSiloService;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncNcRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncQueueRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncServerOperation;
import com.prinono.chair.saas.uplink.cncServer.interfaces.EquipmentDataRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.ExceptionCode;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.AboutToBeProcessedCamDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncNcFileDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncOnlineQueueDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncOnlineQueueFilterDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EmbryopieceDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EmbryopieceMaterialDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.SiloMessageEmbryopieceDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.entity.CncQueueNC;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.SiloMessageResp;
import com.prinono.chair.saas.uplink.cncServer.utils.BeanCopierUtil;
import com.prinono.updentalpro.pojo.entity.EquipmentSilo;
import com.prinono.updentalpro.pojo.entity.StrategyMachine;
import com.prinono.updentalpro.repository.CamQueueRepository;
import com.prinono.updentalpro.repository.StrategyMachineRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
@Slf4j
public class P53DCCncEquipment extends TypeOf53CncEquipment {

    @Autowired
    private CncQueueRepository cncQueueRepository;

    @Autowired
    private CncEquipmentSiloService cncEquipmentSiloService;

    @Autowired
    private CncServerOperation cncServerOperation;

    @Autowired
    private AutoMillConfigRepository autoMillConfigRepository;

    @Autowired
    private ExceptionCode exceptionCode;

    @Autowired
    private EquipmentDataRepository equipmentDataRepository;

    @Autowired
    private CncNcRepository cncNcRepository;

    /**
     * Used only by getOnlineQueue, to delete queues whose NC file list is empty.
     */
    @Autowired
    private CamQueueRepository camQueueRepository;

    @Autowired
    private StrategyMachineRepository strategyMachineRepository;

    /**
     * If the parent returns non-zero, that code passes through unchanged. Otherwise this returns 0
     * when there is no queue to continue with, and 2 after starting the next queue's first NC. It
     * throws when the head queue has status 2 and skipping unfilled queues is not configured for
     * the equipment.
     */
    @Override
    public Integer continueMill(Long ncId) {
        Integer millStatus = super.continueMill(ncId);
        if (0 != millStatus) {
            return millStatus;
        }
        log.info("进入DC的跨cam队列连续加工,ncId:{}", ncId);
        // The NC record supplies the equipment id that drives every later lookup.
        final CncQueueNC queueNC = cncNcRepository.getNCById(ncId);
        CncOnlineQueueDto processQueue = selectCompleteQueue(queueNC.getEquipmentId());
        log.info("获取下一个要连续加工的cam队列， processQueue:{}", JSON.toJSONString(processQueue));
        // A null head or a head with status 3 leads to the else branch, which returns 0 without
        // starting anything.
        if (!ObjectUtils.isEmpty(processQueue) && 3 != processQueue.getStatus()) {
            if (2 == processQueue.getStatus()) {
                log.info("下一个要连续加工的cam队列未装料, processQueue:{}", JSON.toJSONString(processQueue));
                final boolean isSkip = autoMillConfigRepository.isSkipUnfilled(queueNC.getEquipmentId());
                if (!isSkip) {
                    log.info("下一个要连续加工的cam队列未装料,并且没有配置跳过未装料 processQueue:{}", JSON.toJSONString(processQueue));
                    throw new CncServerRuntimeException(exceptionCode.The_next_cam_is_not_loaded());
                } else {
                    //下一个要加工的队列未上料，改为取第一个排队中的队列
                    List<CncOnlineQueueDto> onlineQueueDtos = getOnlineQueue(queueNC.getEquipmentId());
                    log.info("查询equipmentId:{}的即将加工队列, onlineQueueDtos:{}", queueNC.getEquipmentId(), JSON.toJSONString(onlineQueueDtos));
                    // Searches in comparator order. For example, if the head has status 2 and sort
                    // 1, and the next entry has status 1 and sort 2, the second entry is chosen.
                    final Optional<CncOnlineQueueDto> firstNcOptional = onlineQueueDtos.stream().filter(e -> 1 == e.getStatus()).findFirst();
                    if (!firstNcOptional.isPresent()) {
                        log.info("获取第一个排队中的cam队列, 但不存在");
                        return 0;
                    }
                    processQueue = firstNcOptional.get();
                    log.info("获取第一个排队中的cam队列, processQueue:{}", JSON.toJSONString(processQueue));
                }
            }
            // Sorts the NC files in place by their natural order so index 0 is the file to start.
            // Both paths take the queue from getOnlineQueue, which drops queues with empty file
            // lists, so get(0) has an element.
            Collections.sort(processQueue.getNcFileDtos());
            log.info("开始加工下一个cam队列的要加工的第一个nc:{}", processQueue.getNcFileDtos().get(0).getId());
            cncServerOperation.ncStart(queueNC.getEquipmentId(), processQueue.getNcFileDtos().get(0).getId());
        } else {
            log.info("下一个要连续加工的cam队列不存在或状态已完成,processQueue:{}", JSON.toJSONString(processQueue));
            return 0;
        }
        return 2;
    }

    /**
     * Lists queues for the equipment with status 3, as set by buildOnlineQueueFilterDto. It
     * returns an empty list when there are none and otherwise lets the parent convert them.
     */
    @Override
    public <T extends EmbryopieceDto> List<AboutToBeProcessedCamDto<T>> waitReclaimList(Long equipmentId) {
        List<CncOnlineQueueDto> onlineQueues;
        if (CollectionUtils.isEmpty(onlineQueues = cncQueueRepository.selectByCondition(buildOnlineQueueFilterDto(equipmentId)))) {
            return Collections.emptyList();
        }
        return convertAboutToBeProcessedCamDtos(onlineQueues);
    }

    /**
     * Builds slots numbered 1 to blankVolume, using the number as both id and silo code, and marks
     * each as available to the CNC. A volume of 3 gives codes 1, 2 and 3, and a volume of 0 gives
     * an empty list.
     */
    private List<EquipmentSilo> getDefaultSilo(final Long equipmentId, Integer blankVolume) {
        List<EquipmentSilo> list = new ArrayList<>();
        for (int i = 1; i <= blankVolume; i++) {
            EquipmentSilo equipmentSilo = new EquipmentSilo();
            equipmentSilo.setId((long) i);
            equipmentSilo.setEquipmentId(equipmentId);
            equipmentSilo.setSiloCode(i);
            equipmentSilo.setCncSiloStatus(true);
            list.add(equipmentSilo);
        }
        return list;
    }

    @Override
    public List<SiloMessageResp> getSiloMessageResps(final Long equipmentId) {
        EquipmentDto equipment = equipmentDataRepository.getOneEquipmentById(equipmentId);
        String subModel = equipment.getSubModel();
        // Only a sub-model with exactly three dash-separated parts loses its last part: "A-B-C"
        // becomes "A-B", while "A-B" and "A-B-C-D" stay unchanged. The result is the code used to
        // look up the strategy.
        if(subModel.split("-").length == 3){
            int i = equipment.getSubModel().lastIndexOf("-");
            subModel = subModel.substring(0,i);
        }
        StrategyMachine strategyMachine = strategyMachineRepository.getByModeCode(subModel);
        // 先按照配置生成全量的仓位
        List<SiloMessageResp> results = new ArrayList<>(strategyMachine.getBlankVolume());
        // With zero blank volume, the result is an empty list and no queue lookup happens.
        if (strategyMachine.getBlankVolume() == 0) {
            return results;
        }
        List<EquipmentSilo> defaultSilo = getDefaultSilo(equipmentId, strategyMachine.getBlankVolume());
        defaultSilo.forEach(e -> {
            results.add(BeanCopierUtil.copy(e, SiloMessageResp.class));
        });
        // If the company id is missing or 0, the slots are returned without any queue material
        // attached.
        if (!ObjectUtils.isEmpty(equipment) && (ObjectUtils.isEmpty(equipment.getCompanyId()) || equipment.getCompanyId() == 0)) {
            return results;
        }
        // 把仓位跟排队队列合并
        List<CncOnlineQueueDto> onlineQueueDtos;
        if (CollectionUtils.isEmpty(onlineQueueDtos = cncQueueRepository.getOnlineQueue(equipmentId))) {
            return results;
        }
        // Sorts by the sort field before grouping. Because groupingBy keeps encounter order, index
        // 0 of each group is the lowest sort on that silo. For example, tasks on silo 2 with sorts
        // 5 and 3 put sort 3 first. Entries with no silo code are dropped.
        final Map<Integer, List<CncOnlineQueueDto>> onlineGroup = onlineQueueDtos.stream()
                .sorted(Comparator.comparingInt(CncOnlineQueueDto::getSort))
                .filter(e -> Objects.nonNull(e.getSiloCode())).collect(Collectors.groupingBy(CncOnlineQueueDto::getSiloCode));
        // Keeps one queue per silo code, the head of each group, so the map built next has no
        // duplicate silo keys.
        final List<CncOnlineQueueDto> hasChargeOnlineQueues = onlineGroup.values().stream().map(e -> e.get(0)).map(Collections::singletonList).flatMap(Collection::stream).collect(Collectors.toList());
        final Map<Integer, Long> onlineCamMap = hasChargeOnlineQueues.stream().collect(Collectors.toMap(CncOnlineQueueDto::getSiloCode, CncOnlineQueueDto::getCamId));
        // Maps every online queue by CAM id. Collectors.toMap throws IllegalStateException if two
        // queues share a CAM id.
        final Map<Long, CncOnlineQueueDto> camOnlineQueueMap = onlineQueueDtos.stream().collect(Collectors.toMap(CncOnlineQueueDto::getCamId, e -> e));
        for (SiloMessageResp siloMessageResp : results) {
            Long camId;
            List<CncNcFileDto> ncFileDtos;
            List<EmbryopieceMaterialDto> materialDtos;
            // A slot gets an embryopiece only when three things hold. Its silo has a queued CAM,
            // that queue has NC files, and those files carry materials whose CAM id equals that
            // CAM. The first such material fills the response.
            if (!ObjectUtils.isEmpty(camId = onlineCamMap.get(siloMessageResp.getSiloCode())) && !CollectionUtils.isEmpty(ncFileDtos = camOnlineQueueMap.get(camId).getNcFileDtos()) && !CollectionUtils.isEmpty(materialDtos = ncFileDtos.stream().map(CncNcFileDto::getMaterialDtos).filter(e -> !CollectionUtils.isEmpty(e)).flatMap(Collection::stream).filter(e -> !ObjectUtils.isEmpty(e.getCamId()) && e.getCamId().equals(camId)).collect(Collectors.toList()))) {
                SiloMessageEmbryopieceDto embryopieceDto = new SiloMessageEmbryopieceDto();
                EmbryopieceMaterialDto materialDto = materialDtos.get(0);
                embryopieceDto.setEmbryopieceId(materialDto.getId());
                embryopieceDto.setMaterialId(materialDto.getMaterialId());
                embryopieceDto.setMaterialName(materialDto.getMaterialName());
                embryopieceDto.setColorId(materialDto.getColorId());
                embryopieceDto.setColorName(materialDto.getColor());
                embryopieceDto.setSpecification(materialDto.getMaterialDescription());
                embryopieceDto.setEnlargeScale(materialDto.getEnlargeScale());
                siloMessageResp.setEmbryopiece(embryopieceDto);
            }
        }
        return results;
    }

    /**
     * Status 3 is the single status that waitReclaimList asks the repository for.
     */
    private CncOnlineQueueFilterDto buildOnlineQueueFilterDto(Long equipmentId) {
        CncOnlineQueueFilterDto filterDto = new CncOnlineQueueFilterDto();
        filterDto.setEquipmentId(equipmentId);
        filterDto.setStatus(3);
        return filterDto;
    }

    /**
     * Registers this same instance under four keys through the inherited register method.
     */
    public void afterPropertiesSet() throws Exception {
        register("3", this);
        register("10", this);
        register("14", this);
        register("15", this);
    }

    /**
     * Excludes status 3 and sorts with onlineQueueComparator before filtering. As a side effect,
     * every remaining queue with no NC files is deleted by its id converted to a string. Callers
     * therefore see only queues that have at least one NC file.
     */
    @Override
    public List<CncOnlineQueueDto> getOnlineQueue(final Long equipmentId) {
        final List<CncOnlineQueueDto> queueDtoList = cncQueueRepository.getOnlineQueue(equipmentId).stream().filter(e -> e.getStatus() != 3).collect(Collectors.toList());
        queueDtoList.sort(onlineQueueComparator());
        final List<CncOnlineQueueDto> result = new ArrayList<>();
        for (CncOnlineQueueDto onlineQueueDto : queueDtoList) {
            if (CollectionUtils.isEmpty(onlineQueueDto.getNcFileDtos())) {
                camQueueRepository.removeById(String.valueOf(onlineQueueDto.getId()));
                continue;
            }
            result.add(onlineQueueDto);
        }
        return result;
    }

    /**
     * Returns the head of the filtered, sorted online queue, or null when it is empty.
     */
    @Override
    public CncOnlineQueueDto selectCompleteQueue(Long equipmentId) {
        List<CncOnlineQueueDto> onlineQueueDtos = getOnlineQueue(equipmentId);
        return CollectionUtils.isEmpty(onlineQueueDtos) ? null : onlineQueueDtos.get(0);
    }

    /**
     * Reclaims only when the current task's silo code equals the silo code of the first entry in
     * the given list. Any exception there, such as an empty list or a null silo code, is logged
     * and swallowed, so the parent's not-loaded handling still runs afterwards.
     */
    @Override
    protected void topHandleLoaded(CncOnlineQueueDto nowQueueDto, List<CncOnlineQueueDto> onlineQueueDtos) {
        try {
            //置顶任务与当前任务料仓相同时直接取料
            if (nowQueueDto.getSiloCode().equals(onlineQueueDtos.get(0).getSiloCode())) {
                cncEquipmentSiloService.reclaiming(CncOnlineQueueDtoConvertCncCamQueueDto(onlineQueueDtos.get(0)), onlineQueueDtos);
            }
        } catch (Exception e) {
            log.error("p53Dc置顶，当前加工任务为已装料情况下，判断要置顶的加工任务的料仓和当前加工任务料仓是否相等，相等则取料，出现异常：", e);
        }
        super.topHandleNotLoaded(nowQueueDto, onlineQueueDtos);
    }

    /**
     * A processed current task gets the same handling as a not-loaded one.
     */
    @Override
    protected void topHandleProcessed(CncOnlineQueueDto nowQueueDto, List<CncOnlineQueueDto> onlineQueueDtos) {
        super.topHandleNotLoaded(nowQueueDto, onlineQueueDtos);
    }

    /**
     * Status 0 sorts before any other status, and otherwise the lower sort value comes first, with
     * status breaking ties. For example, (status 1, sort 2) follows (status 0, sort 5), and
     * (status 1, sort 3) precedes (status 2, sort 3).
     */
    @Override
    public Comparator<CncOnlineQueueDto> onlineQueueComparator() {
        return (o1, o2) -> {
            if (o1.getStatus() == 0 && o2.getStatus() != 0) {
                return -1;
            } else if (o2.getStatus() == 0 && o1.getStatus() != 0) {
                return 1;
            } else if (!o1.getSort().equals(o2.getSort())) {
                return o1.getSort() - o2.getSort();
            } else {
                return o1.getStatus() - o2.getStatus();
            }
        };
    }
}
