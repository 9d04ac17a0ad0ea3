/*
 * Picks milling equipment and silos for CAM work, and tracks which CNC machines were last
 * connected. Material-based lookups match the order's teeth against the jig configurations from
 * MillEquipmentJigService. Load-based selection counts unfinished CamQueue rows per equipment plus
 * any caller-supplied in-use silos, preferring machines that still have an empty silo and
 * otherwise the lightest queue. Silo selection and allSiloMap both work on silo codes 1 to 12. The
 * last-connected CNC list is kept in PersistCache as a JSON array string, so a later call can read
 * it back or clear it.
 */
package com.prinono.updentalpro.service.impl;

import com.alibaba.fastjson.JSON;
import com.anwen.mongo.toolkit.StringUtils;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentSiloDto;
import com.prinono.chair.saas.uplink.cncServer.utils.BeanCopierUtil;
import com.prinono.updentalpro.dao.SysEquipmentMapper;
import com.prinono.updentalpro.enums.CamStyleTypeEnum;
import com.prinono.updentalpro.enums.EquipmentType;
import com.prinono.updentalpro.enums.EquipmentTypeEnum;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.frame.persistcache.PersistCache;
import com.prinono.updentalpro.frame.persistcache.PersistKey;
import com.prinono.updentalpro.pojo.dto.CamEquipmentDto;
import com.prinono.updentalpro.pojo.dto.MinTaskEquipmentDto;
import com.prinono.updentalpro.pojo.entity.CamQueue;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.pojo.entity.MillEquipmentJig;
import com.prinono.updentalpro.pojo.entity.SysEquipment;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.response.SysEquipmentResp;
import com.prinono.updentalpro.pojo.response.library.MaterialAnRepairRelationDto;
import com.prinono.updentalpro.pojo.response.library.ShapeMaterialDto;
import com.prinono.updentalpro.repository.BlankHistoryRepository;
import com.prinono.updentalpro.repository.CamQueueRepository;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.InstallPreferencesRepository;
import com.prinono.updentalpro.repository.JigRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.MillEquipmentJigRepository;
import com.prinono.updentalpro.repository.MillEquipmentRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.MillEquipmentJigService;
import com.prinono.updentalpro.service.MillEquipmentService;
import com.prinono.updentalpro.service.builder.EquipmentBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class MillEquipmentServiceImpl implements MillEquipmentService {

    private static final Logger log = LoggerFactory.getLogger(MillEquipmentServiceImpl.class);

    @Autowired
    private MillEquipmentRepository millEquipmentRepository;

    @Autowired
    private SysEquipmentMapper sysEquipmentMapper;

    @Autowired
    private InstallPreferencesRepository installPreferencesRepository;

    @Autowired
    private FileExtRepository fileExtRepository;

    @Autowired
    private BlankHistoryRepository blankHistoryRepository;

    @Autowired
    private CamQueueRepository camQueueRepository;

    @Autowired
    private EquipmentBuilder equipmentBuilder;

    @Autowired
    private PersistCache persistCache;

    @Autowired
    private JigRepository jigRepository;

    @Autowired
    private MaterialClassRepository materialClassRepository;
    @Autowired
    private MillEquipmentJigService millEquipmentJigService;
    @Autowired
    private MillEquipmentJigRepository millEquipmentJigRepository;
    @Autowired
    private ToothRepository toothRepository;

    @Override
    public List<MillEquipment> list() {
        return millEquipmentRepository.list();
    }

    /**
     * Returns a one-element list holding the equipment of the first jig, in findJigThenInit order,
     * that can cut this material for every repair type the order uses it for. When no jig matches
     * it throws the no-available-machine business error, so callers never get an empty list from
     * here.
     */
    @Override
    public List<MillEquipment> listByMaterialId(Long orderId, Long materialId) {
        MaterialClass materialClass = materialClassRepository.getById(materialId);
        List<Tooth> teeth = toothRepository.listByOrderId(orderId);
        // Collects the repair types of the order's teeth made from this material, converted to CAM
        // style names and de-duplicated; teeth of other materials are ignored. If no tooth uses
        // the material the list is empty, and containsAll below is then true for any relation with
        // the right material.
        List<String > repairTypes = teeth.stream().filter(t -> t.getMaterialId().equals(materialId))
                .map(t -> CamStyleTypeEnum.converCamStyleType(t.getRepairType()).name).distinct().collect(Collectors.toList());

        List<MillEquipmentJig> list = millEquipmentJigService.findJigThenInit();

        List<MillEquipmentJig> matchMillEquipmentJigs = new ArrayList<>();

        for (MillEquipmentJig millEquipmentJig : list) {
            // A relation qualifies when its material type equals the converted material name and
            // its repair types cover all the needed ones. For example, needed types [A, B] pass a
            // relation listing [A, B, C] but not one listing only [A].
            List<MaterialAnRepairRelationDto> materialAnRepairRelationDtos = millEquipmentJig
                    .getMaterialAnRepairRelationDtos()
                    .stream()
                    .filter(t -> t.getMaterialType().equals(convertMaterialName(materialClass.getMaterialName())))
                    .filter(t -> new HashSet<>(t.getRepairTypes()).containsAll(repairTypes))
                    .collect(Collectors.toList());

            // A shape entry must match the blank's embryopiece type, compared through its
            // toString, and must list the converted material name. The jig counts only when both
            // this set and the relation list above are non-empty.
            Set<ShapeMaterialDto> shapeMaterialDtoSet = millEquipmentJig.getShapeMaterialDtos()
                    .stream()
                    .filter(f -> f.getShape().equals(materialClass.getEmbryopieceType().toString()))
                    .filter(f -> f.getMaterials().contains(convertMaterialName(materialClass.getMaterialName())))
                    .collect(Collectors.toSet());

            if (!CollectionUtils.isEmpty(shapeMaterialDtoSet) && !CollectionUtils.isEmpty(materialAnRepairRelationDtos)) {
                matchMillEquipmentJigs.add(millEquipmentJig);
            }
        }

        if (CollectionUtils.isEmpty(matchMillEquipmentJigs)) {
            throw new BusinessRuntimeException(StateCodeEnum.There_is_no_available_processing_machine);
        }

        // The first matching jig decides the equipment, so the order returned by findJigThenInit
        // acts as a priority.
        MillEquipment equipment = millEquipmentRepository.getById(matchMillEquipmentJigs.get(0).getMillEquipmentId());

        return Collections.singletonList(equipment);
    }

    /**
     * Builds the CAM equipment list in two parts: existing real machines first, then preference
     * equipments whose type no real machine already covers, so a type is not offered from both
     * sources.
     */
    @Override
    public List<CamEquipmentDto> listForCam() {
        List<CamEquipmentDto> results = new ArrayList<>();
        Set<Integer> sysEquipmentTypes = new HashSet<>();

        // 本地设备的map
        Map<Integer, SysEquipment> equpimentTypeMap = sysEquipmentMapper.getEqupimentTypeMap();

        // 实际设备
        List<MillEquipment> realEquipments = millEquipmentRepository.list()
                .stream().filter(MillEquipment::getIsExisted).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(realEquipments)) {
            // peek records each real machine's type while the stream is collected. This has to
            // finish before the preference step, which filters on sysEquipmentTypes.
            List<CamEquipmentDto> list = realEquipments.stream()
                    .peek(e -> sysEquipmentTypes.add(e.getEquipmentType()))
                    .map(e -> equipmentBuilder.buildCamEquipmentDto(e, equpimentTypeMap))
                    .collect(Collectors.toList());
            results.addAll(list);
        }

        // 偏好设备
        List<SysEquipmentResp> ownEquipments = installPreferencesRepository.getOwnEquipments();
        if (!CollectionUtils.isEmpty(ownEquipments)) {
            // Preference types already present among the real machines are dropped. The remaining
            // types are loaded from the system equipment table and built with the single-argument
            // builder, which receives no type map.
            List<Integer> ownEquipmentTypes = ownEquipments.stream().map(SysEquipmentResp::getEquipmentType).filter(type -> !sysEquipmentTypes.contains(type)).collect(Collectors.toList());
            List<CamEquipmentDto> ownSysEquipments = sysEquipmentMapper.listByTypes(ownEquipmentTypes).stream().map(equipmentBuilder::buildCamEquipmentDto).collect(Collectors.toList());
            results.addAll(ownSysEquipments);
        }

        return results;
    }

    /**
     * Looks the id up as a mill equipment first and falls back to the system equipment table. When
     * neither holds the id it returns -1, so callers must read -1 as "not found" rather than as a
     * type.
     */
    @Override
    public Integer getEquipmentTypeById(Long equipmentId) {
        MillEquipment byId = millEquipmentRepository.getById(equipmentId);
        if (byId == null) {
            SysEquipment sysEquipment = sysEquipmentMapper.getSingleSysEquipmentById(equipmentId);
            if (sysEquipment != null) {
                return sysEquipment.getEquipmentType();
            } else {
                return -1;
            }
        }
        return byId.getEquipmentType();
    }

    /**
     * Narrows to the material's equipment, then applies the load-based selection with no in-use
     * silos. Because listByMaterialId returns a single equipment, the selection can only return
     * that one.
     */
    @Override
    public MillEquipment getMinTaskEquipment(Long orderId, Long materialId) {
        List<MillEquipment> equipments = this.listByMaterialId(orderId, materialId);
        return getMinTaskEquipment(equipments, Collections.emptyList());
    }

    /**
     * Repeats the jig matching of listByMaterialId, but against the given teeth instead of loading
     * them by order. It returns the first matching jig's equipment copied into a
     * MinTaskEquipmentDto, with that jig's id set.
     */
    @Override
    public MinTaskEquipmentDto getMinTaskEquipment(Long materialId, List<EquipmentSiloDto> inUseList, List<Tooth> teeth) {
        MaterialClass materialClass = materialClassRepository.getById(materialId);
        List<String > repairTypes = teeth.stream().filter(t -> t.getMaterialId().equals(materialId))
                .map(t -> CamStyleTypeEnum.converCamStyleType(t.getRepairType()).name).distinct().collect(Collectors.toList());

        List<MillEquipmentJig> list = millEquipmentJigService.findJigThenInit();

        List<MillEquipmentJig> matchMillEquipmentJigs = new ArrayList<>();

        for (MillEquipmentJig millEquipmentJig : list) {
            List<MaterialAnRepairRelationDto> materialAnRepairRelationDtos = millEquipmentJig
                    .getMaterialAnRepairRelationDtos()
                    .stream()
                    .filter(t -> t.getMaterialType().equals(convertMaterialName(materialClass.getMaterialName())))
                    .filter(t -> new HashSet<>(t.getRepairTypes()).containsAll(repairTypes))
                    .collect(Collectors.toList());

            Set<ShapeMaterialDto> shapeMaterialDtoSet = millEquipmentJig.getShapeMaterialDtos()
                    .stream()
                    .filter(f -> f.getShape().equals(materialClass.getEmbryopieceType().toString()))
                    .filter(f -> f.getMaterials().contains(convertMaterialName(materialClass.getMaterialName())))
                    .collect(Collectors.toSet());

            if (!CollectionUtils.isEmpty(shapeMaterialDtoSet) && !CollectionUtils.isEmpty(materialAnRepairRelationDtos)) {
                matchMillEquipmentJigs.add(millEquipmentJig);
            }
        }

        if (CollectionUtils.isEmpty(matchMillEquipmentJigs)) {
            throw new BusinessRuntimeException(StateCodeEnum.There_is_no_available_processing_machine);
        }

        MillEquipment equipment = millEquipmentRepository.getById(matchMillEquipmentJigs.get(0).getMillEquipmentId());

        MinTaskEquipmentDto resp = BeanCopierUtil.copy(equipment, MinTaskEquipmentDto.class);

        return resp.setJigId(matchMillEquipmentJigs.get(0).getId());
    }

    /**
     * 发给cnc的材料名称与前端传的名称不一样，需要转换
     */
    private String convertMaterialName(String materialName) {
        if (materialName.equals("SinteringMetal")) {
            return "Sintering-Metal";
        } else if (materialName.equals("Wax")) {
            return "WAX";
        }
        return materialName;
    }

    /**
     * Chooses by load among all equipment of the given type, and returns null when that type has
     * no equipment.
     */
    @Override
    public MillEquipment getMinTaskEquipment(Integer equipmentType) {
        List<MillEquipment> equipments = millEquipmentRepository.listByEquipmentType(equipmentType);
        return getMinTaskEquipment(equipments, Collections.emptyList());
    }

    /**
     * Same as the two-argument form, with nothing counted as in use.
     */
    @Override
    public Integer getMinTaskSilo(Long equipmentId) {
        return this.getMinTaskSilo(equipmentId, Collections.emptyList());
    }

    /**
     * Equipment that is not P53DC always gets silo 1. So does a P53DC machine with no queued
     * CamQueue rows; the in-use list is consulted only once queued rows exist.
     */
    @Override
    public Integer getMinTaskSilo(Long equipmentId, List<EquipmentSiloDto> inUseList) {
        MillEquipment equipment = millEquipmentRepository.getById(equipmentId);
        if (equipment.getEquipmentType() != EquipmentType.P53DC.type) {
            return 1;
        }
        List<CamQueue> camQueues = camQueueRepository.listByEquipmentId(equipmentId);
        if (CollectionUtils.isEmpty(camQueues)) {
            return 1;
        }

        // 数据库中正在等待的任务
        Map<Integer, List<CamQueue>> siloQueuesMap = camQueues.stream().collect(Collectors.groupingBy(CamQueue::getSiloCode));

        // 已经发送给cnc但是未完成的任务，按槽位分组
        Map<Integer, List<EquipmentSiloDto>> inUseMap = inUseList.stream().filter(e -> e.getEquipmentId().equals(equipmentId))
                .collect(Collectors.groupingBy(EquipmentSiloDto::getSiloCode));

        // Silo 1 is the starting candidate. The scan of silos 2 to 12 returns the first silo with
        // zero tasks at once; otherwise it keeps the silo with the strictly smallest count, so
        // ties go to the lower code. Example: counts 3, 1, 1 for silos 1 to 3, with at least 1
        // everywhere else, give silo 2. Silo 1 is returned only when no later silo is empty and
        // none has fewer tasks than it.
        int siloCode = 1;
        int siloCodeCount =  siloQueuesMap.getOrDefault(siloCode, Collections.emptyList()).size() +
                inUseMap.getOrDefault(siloCode, Collections.emptyList()).size();

        for (int curSilo = 2; curSilo <= 12; curSilo++) {
            int curCount = siloQueuesMap.getOrDefault(curSilo, Collections.emptyList()).size() +
                    inUseMap.getOrDefault(curSilo, Collections.emptyList()).size();

            // 尽量返回没有料的槽位
            if (curCount == 0) {
                return curSilo;
            }

            if (curCount < siloCodeCount) {
                siloCode = curSilo;
                siloCodeCount = curCount;
            }
        }

        return siloCode;
    }

    /**
     * Returns the distinct CNC marks of the equipment the repository reports as online, in
     * first-seen order.
     */
    @Override
    public List<String> getCurrentConnectedCnc() {
        List<MillEquipment> list = millEquipmentRepository.getOnlineEquipments();
        return list.stream().map(MillEquipment::getCncMark).distinct().collect(Collectors.toList());
    }

    /**
     * Overwrites the stored snapshot with the current online marks as a JSON array string, which
     * getLastConnectedCnc parses back.
     */
    @Override
    public void saveConnectedCnc() {
        List<String> cncMarks = this.getCurrentConnectedCnc();
        persistCache.save(PersistKey.LAST_CONNECTED_CNC, JSON.toJSONString(cncMarks));
        log.info("save last connected cnc: {}", cncMarks);
    }

    @Override
    public List<String> getLastConnectedCnc() {
        String s = persistCache.get(PersistKey.LAST_CONNECTED_CNC);
        // A missing or blank stored value yields an empty list rather than null.
        if (!StringUtils.hasText(s)) {
            return Collections.emptyList();
        }
        return JSON.parseArray(s, String.class);
    }

    @Override
    public void clearLastConnectedCnc() {
        persistCache.clear(PersistKey.LAST_CONNECTED_CNC);
    }

    @Override
    public LinkedHashMap<Integer, Long> allSiloMap(Long equipmentId) {
        // Seeds keys 1 to 12 with 0 in ascending order: range(0, 12) yields 0 to 11, each shifted
        // by one. The merge function never runs, because the keys are unique.
        LinkedHashMap<Integer, Long> linkedHashMap = IntStream.range(0, 12).boxed()
                .collect(Collectors.toMap(i -> i + 1, i -> 0L, (a, b) -> b, LinkedHashMap::new));
        List<CamQueue> camQueues = camQueueRepository.listByEquipmentId(equipmentId);
        // Counts the queued rows per silo. putAll replaces the zero for existing keys in place, so
        // the order stays 1 to 12, while a silo code outside that range would be appended after
        // them.
        Map<Integer, Long> siloMap = camQueues.stream().collect(Collectors.groupingBy(CamQueue::getSiloCode, Collectors.counting()));
        linkedHashMap.putAll(siloMap);
        return linkedHashMap;
    }

    /**
     * Load-based selection shared by the public getMinTaskEquipment overloads; it returns null for
     * no equipment and otherwise counts only unfinished queue rows. Machines with an empty silo
     * are preferred. If none has one, the least-loaded of all is returned; if exactly one has one,
     * it is returned directly; if several do, the least-loaded among them is returned.
     */
    private MillEquipment getMinTaskEquipment(List<MillEquipment> equipments, List<EquipmentSiloDto> inUseList) {
        if (CollectionUtils.isEmpty(equipments)) {
            return null;
        }

        List<Long> equipmentIds = equipments.stream().map(MillEquipment::getId).collect(Collectors.toList());
        List<CamQueue> queues = camQueueRepository.listNotCompleteByEquipments(equipmentIds);

        List<Long> zeroTaskEqIds = getZeroTaskSiloEquipmentIds(equipments, queues, inUseList);
        if (zeroTaskEqIds.size() == 0) {
            return getMinCamQueueEquipment(equipments, queues, inUseList);
        }

        if (zeroTaskEqIds.size() == 1) {
            return equipments.stream().filter(eq -> eq.getId().equals(zeroTaskEqIds.get(0))).findFirst()
                    .orElseThrow(() -> new RuntimeException("equipment mapping error"));
        }

        List<MillEquipment> zeroSiloTaskEquipments = equipments.stream().filter(eq -> zeroTaskEqIds.contains(eq.getId()))
                .collect(Collectors.toList());
        return getMinCamQueueEquipment(zeroSiloTaskEquipments, queues, inUseList);
    }

    // 选出CAM队列中任务最少的设备
    private MillEquipment getMinCamQueueEquipment(List<MillEquipment> equipments, List<CamQueue> queues, List<EquipmentSiloDto> inUseList) {
        Map<Long, List<CamQueue>> eqIdQueuesMap = queues.stream().collect(Collectors.groupingBy(CamQueue::getEquipmentId));
        Map<Long, List<EquipmentSiloDto>> inUseMap = inUseList.stream().collect(Collectors.groupingBy(EquipmentSiloDto::getEquipmentId));
        MillEquipment minTaskEquipment = equipments.get(0);
        int taskCount = eqIdQueuesMap.getOrDefault(minTaskEquipment.getId(), Collections.emptyList()).size() +
                inUseMap.getOrDefault(minTaskEquipment.getId(), Collections.emptyList()).size();

        for (MillEquipment equipment : equipments) {
            int curCount = eqIdQueuesMap.getOrDefault(equipment.getId(), Collections.emptyList()).size() +
                    inUseMap.getOrDefault(equipment.getId(), Collections.emptyList()).size();
            if (curCount < taskCount) {
                minTaskEquipment = equipment;
                taskCount = curCount;
            }
        }
        return minTaskEquipment;
    }

    // 获取无任务的槽位的cnc设备id
    private List<Long> getZeroTaskSiloEquipmentIds(List<MillEquipment> equipments, List<CamQueue> queues, List<EquipmentSiloDto> inUseList) {
        Map<Long, List<CamQueue>> eqIdQueueMap = queues.stream().collect(Collectors.groupingBy(CamQueue::getEquipmentId));
        Map<Long, List<EquipmentSiloDto>> eqIdSiloMap = inUseList.stream().collect(Collectors.groupingBy(EquipmentSiloDto::getEquipmentId));
        List<Long> list = new ArrayList<>();
        for (MillEquipment equipment : equipments) {
            List<CamQueue> eqQueues = eqIdQueueMap.getOrDefault(equipment.getId(), Collections.emptyList());
            List<EquipmentSiloDto> inUseSilos = eqIdSiloMap.getOrDefault(equipment.getId(), Collections.emptyList());
            if (this.isZeroTaskSiloEquipment(equipment, eqQueues, inUseSilos)) {
                list.add(equipment.getId());
            }
        }
        return list;
    }

    // 无任务槽位判断
    private boolean isZeroTaskSiloEquipment(MillEquipment equipment, List<CamQueue> queues, List<EquipmentSiloDto> silos) {
        if (equipment.getEquipmentType() == EquipmentTypeEnum.P53DC.code) {
            Map<Integer, List<CamQueue>> queueMap = queues.stream().collect(Collectors.groupingBy(CamQueue::getSiloCode));
            Map<Integer, List<EquipmentSiloDto>> siloUseMap = silos.stream().collect(Collectors.groupingBy(EquipmentSiloDto::getSiloCode));
            for (int i = 1; i <= 12; i++) {
                int dbSize =  queueMap.getOrDefault(i, Collections.emptyList()).size();
                int rcSize =  siloUseMap.getOrDefault(i, Collections.emptyList()).size();
                if (dbSize + rcSize == 0) {
                    return true;
                }
            }
            return false;
        }
        // 非上料方式的 cnc 设备中，只要有任务，都不是无任务槽位的设备
        return queues.size() + silos.size() == 0;
    }
}
