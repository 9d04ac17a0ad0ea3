/*
 * Serves the equipment screens and the CNC queue actions of the uplink CNC server. Read paths
 * build equipment list and detail views from the repositories, the cached processing info, jig and
 * material lookups, and styled-unit counts grouped into day and week windows. Write paths change
 * CAM queue state through the silo, queue and cam-queue services: reclaim, charge, resort, confirm
 * loading and cleaning logs. After each write, a message goes out through CncMsgPushService, and
 * some writes also mark the equipment with hasChanged. The class keeps no mutable state of its
 * own. Each call reads fresh data through its injected beans, and contract-machining sync also
 * calls remote HTTP services.
 */
package com.prinono.chair.saas.uplink.cncServer.serviceImpl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSONObject;
import com.prinono.chair.saas.uplink.cncServer.config.CncServerRuntimeException;
import com.prinono.chair.saas.uplink.cncServer.constants.CheckStatusEnum;
import com.prinono.chair.saas.uplink.cncServer.constants.CncCamQueueStatusEnum;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CamRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncEquipmentSiloService;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncMsgPushService;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncNcRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncQueueHistoryRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncQueueRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncQueueUnspecified;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncServerOperation;
import com.prinono.chair.saas.uplink.cncServer.interfaces.EquipmentDataRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.EquipmentStyleUnitRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.ExceptionCode;
import com.prinono.chair.saas.uplink.cncServer.interfaces.FaultRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.FileOpreation;
import com.prinono.chair.saas.uplink.cncServer.interfaces.MaintainRepository;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncCamQueueDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncDataStatisticsDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncOnlineQueueDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncOnlineQueueFilterDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentFaultLogDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentMaintainLogDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentStyleUnitDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentUsageMaterialDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.NCDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.ProcessInfoCacheDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.ProcessionInformationDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.TradeCamDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.WeekTeethNumDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.entity.CncQueueNC;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.CncSiloReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.ConfirmReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.NcHistoryReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.PageQueryDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.ResortReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.UnspecifiedReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.UpdateCncQueueReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.UpdateEquipmentReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.AllEquipmentCurrentQueueResp;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.CheckLoadingResp;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.EquipmentDetailResp;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.EquipmentResp;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.HistoryQueueChairResp;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.MillData;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.NcCamNameResp;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.Result;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.UnspecifiedResp;
import com.prinono.chair.saas.uplink.cncServer.service.CncEquipment;
import com.prinono.chair.saas.uplink.cncServer.service.CncOperationService;
import com.prinono.chair.saas.uplink.cncServer.service.EquipmentCacheService;
import com.prinono.chair.saas.uplink.cncServer.service.EquipmentCommonOperationService;
import com.prinono.chair.saas.uplink.cncServer.utils.BeanCopierUtil;
import com.prinono.chair.saas.uplink.cncServer.utils.DateUtils;
import com.prinono.updentalpro.enums.EquipmentType;
import com.prinono.updentalpro.pojo.dto.PublicCompanyDto;
import com.prinono.updentalpro.pojo.dto.UpCamJig;
import com.prinono.updentalpro.pojo.dto.http.CooperativeFactoryDto;
import com.prinono.updentalpro.pojo.dto.http.SaveCooperativeFactoryDto;
import com.prinono.updentalpro.pojo.entity.CamQueue;
import com.prinono.updentalpro.pojo.entity.Jig;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.entity.StrategyMachine;
import com.prinono.updentalpro.pojo.entity.Token;
import com.prinono.updentalpro.pojo.request.MachineBindCustomerIdReq;
import com.prinono.updentalpro.pojo.response.ContractMachiningByMachineNumsResp;
import com.prinono.updentalpro.pojo.response.library.ShapeMaterialDto;
import com.prinono.updentalpro.repository.JigRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.MillEquipmentJigRepository;
import com.prinono.updentalpro.repository.StrategyMachineRepository;
import com.prinono.updentalpro.service.CamQueueService;
import com.prinono.updentalpro.service.CooperativeFactoryService;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.MillEquipmentJigService;
import com.prinono.updentalpro.service.TokenService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * 设备基础操作 Service 实现
 */
@Service
public class EquipmentCommonOperateServceImpl implements EquipmentCommonOperationService {
    private final static Logger log = LoggerFactory.getLogger(EquipmentCommonOperateServceImpl.class);
    @Autowired
    private EquipmentDataRepository equipmentDataRepository;

    @Autowired
    private EquipmentStyleUnitRepository equipmentStyleUnitRepository;

    @Autowired
    private CncQueueRepository cncQueueRepository;

    @Autowired
    private MaintainRepository maintainRepository;

    @Autowired
    private FaultRepository faultRepository;

    @Autowired
    private CncOperationService cncOperationService;

    @Autowired
    private CncEquipmentSiloService cncEquipmentSiloService;

    @Autowired
    private CncServerOperation cncServerOperation;

    @Autowired
    private ExceptionCode exceptionCode;

    @Autowired
    private CncQueueHistoryRepository cncQueueHistoryRepository;

    @Autowired
    private CncQueueUnspecified cncQueueUnspecified;

    @Autowired
    private CncMsgPushService cncMsgPushService;

    @Autowired
    private CncEquipment cncEquipment;

    /**
     * This is the service's own bean, injected into itself. getEquipmentDetail reaches couldClean
     * through this field instead of calling the method directly.
     */
    @Autowired
    private EquipmentCommonOperationService equipmentCommonOperationService;

    @Autowired
    private EquipmentCacheService equipmentCacheService;

    @Autowired
    private CncNcRepository cncNcRepository;

    @Autowired
    private CamRepository camRepository;

    @Autowired
    private FileOpreation fileOpreation;

    @Autowired
    private StrategyMachineRepository strategyMachineRepository;

    @Autowired
    private JigRepository jigRepository;

    @Autowired
    private MaterialClassRepository materialClassRepository;

    @Autowired
    private MillEquipmentJigService millEquipmentJigService;

    @Autowired
    private MillEquipmentJigRepository millEquipmentJigRepository;

    @Autowired
    private TokenService tokenService;

    @Autowired
    private HttpRemoteUrlService httpRemoteUrlService;

    @Resource
    private CooperativeFactoryService cooperativeFactoryService;

    @Resource
    private CamQueueService camQueueService;

    /**
     * Loads every equipment and decorates each one in place. It sets the online flag, the
     * embryo-piece types for its type, the material ids derived from the jigs of the matching
     * strategy machine, and the progress from the processing cache. The usage materials, strategy
     * machines and jigs are each fetched once for the whole list. The material-class lookup and
     * the cache read still run once per equipment.
     */
    @Override
    public List<EquipmentResp> getEquipmentList() {
        List<EquipmentResp> equipmentList = equipmentDataRepository.getEquipmentList();

        // A single batched query covers every distinct equipment type in the list, so several
        // equipments of one type share one entry in the result map.
        Map<Integer, List<EquipmentUsageMaterialDto>> usageMaterials = equipmentDataRepository.getUsageMaterialsForyEquipmentType(equipmentList.stream()
                .map(EquipmentResp::getEquipmentType)
                .collect(Collectors.toSet()));

        List<StrategyMachine> all = strategyMachineRepository.all();
        // This is keyed by mode code. If two strategy machines share a mode code, the merge
        // function keeps the later one.
        Map<String, StrategyMachine> strategyMachineMap = all.stream()
                .collect(Collectors.toMap(StrategyMachine::getModeCode, e -> e, (e1, e2) -> e2));

        List<Long> strategyMachineIds = all.stream()
                .map(StrategyMachine::getId)
                .collect(Collectors.toList());
        // Loads the jigs of all strategy machines in one query and groups them by machine id, so
        // the loop below only does map lookups.
        List<Jig> jigList = jigRepository.listByStrategyMachineIds(strategyMachineIds);
        Map<Long, List<Jig>> strateyJigsMap = jigList.stream()
                .collect(Collectors.groupingBy(Jig::getStrategyMachineId));

        for (EquipmentResp equipmentResp : equipmentList) {
            equipmentResp.setPath(equipmentResp.getPicture());
            // 状态为1或模式为0视为离线
            equipmentResp.setOnlineStatus(
                    1 != equipmentResp.getStatus() && 0 != equipmentResp.getMode() ? 1 : 0);

            // An equipment type with no usage materials gets an empty set, not null.
            equipmentResp.setEmbryopieceTypes(CollectionUtils.isEmpty(usageMaterials.get(equipmentResp.getEquipmentType()))
                    ? Collections.emptySet()
                    : usageMaterials.get(equipmentResp.getEquipmentType()).stream().map(EquipmentUsageMaterialDto::getEmbryopieceType).collect(Collectors.toSet()));

            // The equipment type code is turned into a mode-code key through
            // EquipmentType.getTypeByCode, and that key selects the strategy machine.
            StrategyMachine strategyMachine = strategyMachineMap.get(EquipmentType.getTypeByCode(equipmentResp.getEquipmentType()));
            // With no strategy machine, the material ids and embryo-piece types are cleared, which
            // overwrites the set assigned just above. The continue also skips the progress step,
            // so that equipment gets no progress value.
            if (Objects.isNull(strategyMachine)) {
                equipmentResp.setMaterialIds(new ArrayList<>());
                equipmentResp.setEmbryopieceTypes(new HashSet<>());
                continue;
            }
            List<Jig> jigs = strateyJigsMap.getOrDefault(strategyMachine.getId(), Collections.emptyList());
            // Flattens every jig's shape materials into one list of material names. Duplicates are
            // kept, and the name lookup below receives them as they are.
            List<String> collect = jigs.stream()
                    .map(Jig::getShapeMaterialDtos)
                    .flatMap(Collection::stream)
                    .map(ShapeMaterialDto::getMaterials)
                    .flatMap(Collection::stream)
                    .collect(Collectors.toList());
            // The names are normalized first, because the material-class table stores two of them
            // under different spellings.
            List<MaterialClass> byNames = materialClassRepository.getByNames(convertMaterialName(collect));
            equipmentResp.setMaterialIds(byNames.stream()
                    .map(MaterialClass::getId)
                    .collect(Collectors.toList()));
            // When the cache holds no process info for the equipment, progress is left unset.
            ProcessInfoCacheDto processInfoCacheDto = this.equipmentCacheService.getProcessInfoCacheDto(equipmentResp.getId());
            if((processInfoCacheDto!=null)) {
                String progress = processInfoCacheDto.getProgress();
                if(progress!=null&&!progress.equals("")){
                    // A numeric progress at or below 1.00 is reported as "1.00", and larger values
                    // pass through unchanged. For example, "0.40" becomes "1.00" and "57.3" stays
                    // "57.3". A value that is not numeric makes the BigDecimal constructor throw
                    // NumberFormatException.
                    if(new BigDecimal(progress).compareTo(new BigDecimal("1.00"))<=0){
                        progress="1.00";
                    }
                    equipmentResp.setProgress(progress);
                }else{
                    // An empty progress string stays empty, and a null one becomes "".
                    equipmentResp.setProgress(progress==null?"":progress);
                }
            }
        }
        return equipmentList;
    }


    /**
     * Returns a new list of the same size and order, where exactly two spellings are rewritten
     * before the material-class lookup. For example, ["WAX", "Sintering-Metal", "X"] becomes
     * ["Wax", "SinteringMetal", "X"]. The match is case-sensitive, so "wax" is left unchanged.
     */
    private List<String> convertMaterialName(List<String> materialNames) {
        List<String> list = new ArrayList<>();
        for (String materialName : materialNames) {
            String replace = materialName;
            if (materialName.equals("Sintering-Metal")) {
                replace = "SinteringMetal";
            } else if (materialName.equals("WAX")) {
                replace = "Wax";
            }
            list.add(replace);
        }
        return list;
    }

    /**
     * Builds the detail view. It throws DeviceRemoved when the equipment is missing. It then adds
     * the cleaned-today flag and the today and weekly counts, shortens the mode code, fills the
     * current NC progress through buildProcessInfo, and attaches the installed jigs.
     */
    @Override
    public EquipmentDetailResp getEquipmentDetail(Long equipmentId) {
        EquipmentDetailResp equipment = equipmentDataRepository.getEquipmentById(equipmentId);
        if (ObjectUtils.isEmpty(equipment)) {
            throw new CncServerRuntimeException(exceptionCode.DeviceRemoved());
        }
        //判断设施是否可清洁
        equipment.setIsCleaned(equipmentCommonOperationService.couldClean(equipmentId));
        // 统计设备今日及每周加工数量
        CncDataStatisticsDto statistics = getDataStatisticsDto(Collections.singleton(equipment)).get(equipmentId);
        equipment.setTodayTeethNum(statistics.getTodayTeethNum());
        equipment.setWeekTeethNum(statistics.getWeekTeethNum());

        // modeCode 只保留前两段型体信息
        if (StringUtils.isNotBlank(equipment.getModeCode())) {
            // When the mode code has three or more dash-separated segments, only the first two are
            // kept. For example, "AB-12-X3" becomes "AB-12", while "AB-12" has only two segments
            // and is kept whole.
            String[] models = equipment.getModeCode().split("-");
            String subModel = models.length >= 3 ? models[0] + "-" + models[1] : equipment.getModeCode();
            equipment.setModeCode(subModel);
        }
        // This call can also trigger handleRestNoPush when the equipment is reported offline; see
        // buildProcessInfo.
        buildProcessInfo(equipmentId, equipment);
        // 设置当前的工装信息
        equipment.setJigs(millEquipmentJigService.getMillEquipmentJig(equipment.getId()));
        return equipment;
    }


    /**
     * Builds the live processing info from the cached process data of the equipment. It returns
     * null when there is no cache entry, or when the NC that the cached queue id points to no
     * longer exists. Speed, progress, row number and remaining times come from the cache. Status
     * and ids come from the NC record.
     */
    @Override
    public ProcessionInformationDto processionInformation(Long equipmentId) {

        ProcessInfoCacheDto processInfoCacheDto;
        if (!ObjectUtils.isEmpty(processInfoCacheDto = equipmentCacheService.getProcessInfoCacheDto(equipmentId))) {

            CncQueueNC cncQueueNC;
            if (ObjectUtils.isEmpty(cncQueueNC = cncNcRepository.getNCById(processInfoCacheDto.getQueueId()))) {
                return null;
            }
            EquipmentDto equipmet =equipmentDataRepository.getOneEquipmentById(equipmentId);
            CncCamQueueDto camQueue = cncQueueRepository.getCamQueueByCamIdAndEquipmentId(cncQueueNC.getCamId(), equipmentId);
            ProcessionInformationDto result = new ProcessionInformationDto();
            // The lazy regex removes every parenthesized group from the NC's other name. For
            // example, "abc(1)d(x).nc" becomes "abcd.nc". A null name becomes "".
            result.setFileName(Optional.ofNullable(cncQueueNC.getOtherName()).map(e -> e.replaceAll("(\\(.*?\\))", "")).orElse(""));
            result.setHardwareCode(equipmet.getHardwareCode());
            result.setMainAxisSpeed(processInfoCacheDto.getMainAxisSpeed());
            result.setProgress(processInfoCacheDto.getProgress());
            result.setStatus(cncQueueNC.getNcStatus());
            result.setRowNum(processInfoCacheDto.getRowNum());
            // When the CAM has no queue entry on this equipment, the silo code defaults to 1.
            result.setSiloCode(Optional.ofNullable(camQueue).map(CncCamQueueDto::getSiloCode).orElse(1));
            result.setSurplueTimeTotal(processInfoCacheDto.getSurplueTimeTotal());
            result.setSurplusTime(processInfoCacheDto.getSurplusTime());
            result.setQueueId(cncQueueNC.getId());
            return result;
        }
        return null;
    }

    /**
     * Only the equipment name is taken from the request. The rest of the stored record is written
     * back as loaded, with sysEquipmentId cleared on the object passed to updateById. The
     * list-change push is sent after the update, whatever result it returned.
     */
    @Override
    public Boolean updateEquipment(UpdateEquipmentReq updateEquipmentReq) {
        EquipmentDetailResp equipment = equipmentDataRepository.getEquipmentById(updateEquipmentReq.getEquipmentId());
        if (ObjectUtils.isEmpty(equipment)) {
            throw new CncServerRuntimeException(exceptionCode.DeviceRemoved());
        }
        equipment.setEquipmentName(updateEquipmentReq.getEquipmentName());
        equipment.setSysEquipmentId(null);
        Boolean result = equipmentDataRepository.updateById(equipment);
        cncMsgPushService.equipment_list_change(updateEquipmentReq.getEquipmentId());
        return result;
    }

    /**
     * Fills the NC fields of the detail view from one of two sources. If processionInformation
     * yields a queue id other than 0, the live cache data is used. Otherwise it uses the completed
     * queue from the operator for this equipment type. In either branch, if the view's online
     * status is 0, handleRestNoPush receives a copy of the view as an EquipmentDto.
     */
    private void buildProcessInfo(Long equipmentId, EquipmentDetailResp resp) {
        ProcessionInformationDto processInfo = processionInformation(equipmentId);
        // A null or 0 queue id counts as having no live processing, so the method falls back to
        // the completed queue.
        if (!ObjectUtils.isEmpty(processInfo) && !ObjectUtils.isEmpty(processInfo.getQueueId()) && !(processInfo.getQueueId() == 0L)) {
            resp.setNcId(processInfo.getQueueId());
            resp.setProgress(processInfo.getProgress());
            resp.setNcName(processInfo.getFileName());
            resp.setRowNum(processInfo.getRowNum());
            resp.setSurplusTime(processInfo.getSurplusTime());
            if (resp.getOnlineStatus() == 0) {
                cncServerOperation.handleRestNoPush(BeanCopierUtil.copy(resp, EquipmentDto.class));
            }
        } else {
            // The type-specific operator is picked by the equipment type as a string. The
            // equipment is read again here because only the detail view was passed in.
            CncOnlineQueueDto onlineQueueDto = cncEquipment.operate(String.valueOf(equipmentDataRepository.getEquipmentById(equipmentId).getEquipmentType())).selectCompleteQueue(equipmentId);
            if (!ObjectUtils.isEmpty(onlineQueueDto) && !CollectionUtils.isEmpty(onlineQueueDto.getNcFileDtos())) {
                List<NCDto> ncDtos = cncEquipment.operate(String.valueOf(equipmentDataRepository.getEquipmentById(equipmentId).getEquipmentType())).buildNcDtos(onlineQueueDto.getNcFileDtos(), equipmentId);
                // Only the first NC of the completed queue feeds the id, name and status below.
                NCDto ncFileDto = ncDtos.get(0);
                resp.setNcId(ncFileDto.getQueueId());
                resp.setNcName(ncFileDto.getNcOtherName());
                // An NC with status 2 gets a remaining time of 0. Otherwise the remaining time is
                // the teeth sum of that NC times 23 times 60. For example, a sum of 3 gives 3 * 23
                // * 60 = 4140.
                if(ncFileDto.getCncStatus()==2){
                    resp.setSurplusTime(0);
                }else{
                    resp.setSurplusTime(ncDtos.stream().findFirst().map(e -> cncEquipment.getNcTeethSum(Collections.singletonList(e.getQueueId())).intValue() * 23 * 60).orElse(null));

                }

                // Here the offline handling is limited to NC status 1 or 3. The live-cache branch
                // above does it whenever the status is 0.
                if (resp.getOnlineStatus() == 0 && (ncFileDto.getCncStatus() == 1 || ncFileDto.getCncStatus() == 3)) { // 设备只可能处于“正在运行 or 等待加料”
                    cncServerOperation.handleRestNoPush(BeanCopierUtil.copy(resp, EquipmentDto.class));
                }

            }
        }
    }

    /**
     * 根据设备列表返回统计数据
     */
    public Map<Long, CncDataStatisticsDto> getDataStatisticsDto(Collection<EquipmentDetailResp> equipments) {
        // An empty or null input returns an empty map, and no repository call is made.
        if (CollectionUtils.isEmpty(equipments)) {
            return Collections.emptyMap();
        }

        // Null ids are dropped, and the set removes duplicates, so each equipment id appears once
        // as a key in the result.
        Set<Long> equipmentIds = equipments.stream().map(EquipmentDetailResp::getId).filter(Objects::nonNull).collect(Collectors.toSet());
        // Only styled units that carry a trade equipment id are counted, and they are grouped by
        // that id.
        List<EquipmentStyleUnitDto> tradeEquipmentStyleUnits = equipmentStyleUnitRepository.listByEquipmentIds(equipmentIds)
                .stream().filter(e -> Objects.nonNull(e.getTradeEquipmentId())).collect(Collectors.toList());
        Map<Long, List<EquipmentStyleUnitDto>> styleUnitMap = CollectionUtils.isEmpty(tradeEquipmentStyleUnits)
                ? Collections.emptyMap() : tradeEquipmentStyleUnits.stream().collect(Collectors.groupingBy(EquipmentStyleUnitDto::getTradeEquipmentId));

        // Requests up to 10 weekly windows per equipment, newest first.
        Map<Long, List<WeekTeethNumDto>> weekTeethNumMap = handleWeekTeethNum1(equipments, styleUnitMap, 10);

        // Every id gets its weekly list. The accumulated and today counts are set only when the
        // equipment has styled units, and stay null otherwise.
        return equipmentIds.stream().collect(Collectors.toMap(e -> e, e -> {
            CncDataStatisticsDto result = new CncDataStatisticsDto();
            result.setWeekTeethNum(weekTeethNumMap.get(e));

            List<EquipmentStyleUnitDto> styleUnits;
            if (CollectionUtils.isEmpty(styleUnits = styleUnitMap.get(e))) {
                return result;
            }
            result.setAccumulateTeethNum(styleUnits.size());
            // Counts the units whose creation second falls between the start and end of the
            // current day, as DateUtils.timeBetween judges it.
            result.setTodayTeethNum((int) styleUnits.stream().filter(s -> DateUtils.timeBetween(s.getGmtCreate(),
                    DateUtils.dayOfStart(DateUtils.nowByStamp()), DateUtils.dayOfEnd(DateUtils.nowByStamp()))).count());

            return result;
        }));
    }

    private Map<Long, List<WeekTeethNumDto>> handleWeekTeethNum(Collection<EquipmentDetailResp> equipments, Map<Long, List<EquipmentStyleUnitDto>> styleUnitMap, int week) {
        // 获取一周的秒数
        int weekSeconds = 60 * 60 * 24 * 7;
        // 获取week周的秒数
        int weekTime = week * weekSeconds;
        Map<Long, List<WeekTeethNumDto>> results = new HashMap<>(equipments.size());
        for (EquipmentDetailResp equipment : equipments) {
            // 获取当前时间的时间戳
            int nowTime = DateUtils.dayOfEnd(DateUtils.nowByStamp());
            // 当前时间戳减去week个周的秒数 和 设备创建时间比较，但凡当前时间戳小的话，就出现当前时间戳-week周如果还在设备创建之前的话，
            // 按设备创建时间作为设备一周统计的起始时间，以此避免统计进早于设备创建时间的生产量
            int startTime = nowTime - weekTime > equipment.getGmtCreate() ? nowTime - weekTime : equipment.getGmtCreate();
            List<WeekTeethNumDto> list = new ArrayList<>(10);
            List<EquipmentStyleUnitDto> styleUnits = Optional.ofNullable(styleUnitMap.get(equipment.getId())).orElseGet(ArrayList::new);
            while (startTime < nowTime) {
                final int finalNowTime = nowTime;
                long teethNum = styleUnits.stream().filter(e -> e.getGmtCreate() >= finalNowTime - weekSeconds && e.getGmtCreate() <= finalNowTime).count();
                WeekTeethNumDto dto = new WeekTeethNumDto().setEndTime(nowTime);
                nowTime -= weekSeconds;
                WeekTeethNumDto weekTeethNumDto = dto.setStartTime(nowTime).setTeethNum((int) teethNum);
                list.add(weekTeethNumDto);
            }
            results.put(equipment.getId(), list);
        }
        return results;
    }

    /**
     * Splits the period from the end of today back to the later of "week weeks ago" and the start
     * of the equipment's creation day into 7-day windows, newest first. Each window runs from end
     * − 604800 + 1 to end. With week = 10 the reach is 6,048,000 seconds, so at most 10 windows
     * are produced. For example, an equipment created 15 days ago gets 3 windows, and one created
     * today gets 1. Windows with no units are still listed, with a count of 0.
     */
    private Map<Long, List<WeekTeethNumDto>> handleWeekTeethNum1(Collection<EquipmentDetailResp> equipments, Map<Long, List<EquipmentStyleUnitDto>> styleUnitMap, int week) {
        // 获取一周的秒数
        int weekSeconds = 60 * 60 * 24 * 7;
        // 获取week周的秒数
        int weekTime = week * weekSeconds;
        Map<Long, List<WeekTeethNumDto>> results = new HashMap<>(equipments.size());
        for (EquipmentDetailResp equipment : equipments) {
            // 获取当前时间的时间戳
            int nowTime = DateUtils.dayOfEnd(DateUtils.nowByStamp());
            // 当前时间戳减去week个周的秒数 和 设备创建时间比较，但凡当前时间戳小的话，就出现当前时间戳-week周如果还在设备创建之前的话，
            // 按设备创建时间作为设备一周统计的起始时间，以此避免统计进早于设备创建时间的生产量
            int startTime = nowTime - weekTime > DateUtils.dayOfStart(equipment.getGmtCreate()) ? nowTime - weekTime : DateUtils.dayOfStart(equipment.getGmtCreate());
            List<WeekTeethNumDto> list = new ArrayList<>(10);
            List<EquipmentStyleUnitDto> styleUnits = Optional.ofNullable(styleUnitMap.get(equipment.getId())).orElseGet(ArrayList::new);
            while (startTime < nowTime) {
                final int finalNowTime = nowTime;
                // A unit is counted when the start of its creation day is inside the window start
                // and its exact creation second is at or before the window end.
                long teethNum = styleUnits.stream().filter(e -> DateUtils.dayOfStart(e.getGmtCreate()) >= finalNowTime - weekSeconds + 1 && e.getGmtCreate() <= finalNowTime).count();
                WeekTeethNumDto dto = new WeekTeethNumDto().setEndTime(nowTime);
                nowTime -= weekSeconds;
                // After nowTime steps back a week, the +1 makes this window start one second after
                // the previous window's end, so adjacent windows do not overlap.
                WeekTeethNumDto weekTeethNumDto = dto.setStartTime(nowTime  + 1).setTeethNum((int) teethNum);
                list.add(weekTeethNumDto);
            }
            results.put(equipment.getId(), list);
        }
        return results;
    }

    @Override
    public List<EquipmentMaintainLogDto> getEquipmentMaintainRecords(Long equipmentId) {
        // Sorts the repository's list in place, newest first, by subtracting the maintain times.
        // The returned list must therefore be mutable.
        List<EquipmentMaintainLogDto> equipmentLogList = maintainRepository.listByEquipmentId(equipmentId);
        // 按上报时间降序排序
        equipmentLogList.sort((o1, o2) -> o2.getMaintainTime() - o1.getMaintainTime());
        return equipmentLogList;
    }

    @Override
    public List<EquipmentFaultLogDto> getEquipmentFaultRecords(Long equipmentId) {
        // Sorted in place with the newest fault first, the same way as the maintenance records.
        List<EquipmentFaultLogDto> faultList = faultRepository.listByEquipmentId(equipmentId);
        // 时间降序排序
        faultList.sort((o1, o2) -> o2.getFaultTime() - o1.getFaultTime());
        return faultList;
    }

    @Override
    public void clean(Long equipmentId) {
        Boolean couldClean = couldClean(equipmentId);
        if (couldClean) {
            throw new CncServerRuntimeException(exceptionCode.CleanedUpToday());
        }
        EquipmentMaintainLogDto tradeEquipmentLog = new EquipmentMaintainLogDto();
        tradeEquipmentLog.setEquipmentId(equipmentId);
        // 维护类型 0：清洁
        tradeEquipmentLog.setMaintainType(0);
        tradeEquipmentLog.setMaintainTime(DateUtils.nowByStamp());
        maintainRepository.save(tradeEquipmentLog);
        cncMsgPushService.equipment_status_change(equipmentId);

    }

    @Override
    public boolean couldClean(Long equipmentId) {
        Integer count = maintainRepository.getOneDayMaintainLogs(equipmentId, 0, DateUtils.getTodayStart(), DateUtils.nowByStamp());
        return count > 0;
    }

    @Override
    public void updateCncQueue(UpdateCncQueueReq cncQueue) {
        if (CollectionUtils.isEmpty(cncQueue.getNcQueueIds())) {
            return;
        }
        EquipmentDto equipment = cncQueue.getHardwareCode() == null
                ? BeanCopierUtil.copy(equipmentDataRepository.getEquipmentById(cncQueue.getEquipmentId()), EquipmentDto.class)
                : equipmentDataRepository.getEquipmentBySerial(cncQueue.getHardwareCode());
        cncOperationService.operate(cncQueue.getType(), cncQueue, equipment);

    }


    @Override
    public void reclaimer(CncSiloReq cncSiloReq) {
        // 获取设备信息
        EquipmentDto equipment;
        if (ObjectUtils.isEmpty(equipment = equipmentDataRepository.getEquipmentBySerial(cncSiloReq.getHardwareCode()))) {
            throw new CncServerRuntimeException(exceptionCode.The_device_does_not_exist());
        }

        // 获取提交对象的cam队列信息
        CncCamQueueDto cncCamQueueDto = getCncCamQueueDto(cncSiloReq.getCamId(), equipment.getId());

        // 校验参数中drop以前的cam是否加工完毕;如果参数中的camId错误则校验通过
        List<CncOnlineQueueDto> onlineQueueDtos = getCncOnlineQueueDtos(equipment.getId(), cncSiloReq.getSiloCode(), cncSiloReq.getCamId());

        if (1 == cncSiloReq.getType()) {
            // 只回收提交的cam
            cncEquipmentSiloService.reclaiming(cncCamQueueDto, onlineQueueDtos);
        } else if (2 == cncSiloReq.getType()) {
            // 回收料仓内所有在线的cam
            List<CamQueue> existList = camQueueService.selectBySiloCode(cncCamQueueDto.getSiloCode());
            List<CamQueue> wait = existList.stream()
                    .filter(o -> o.getCamQueueStatus() == CncCamQueueStatusEnum.INLINE.getStatus())
                    .collect(Collectors.toList());
            wait.forEach(o -> {
                CncCamQueueDto dto = BeanUtil.toBean(o, CncCamQueueDto.class);
                dto.setStatus(o.getCamQueueStatus());
                cncEquipmentSiloService.reclaiming(dto,  onlineQueueDtos);
            });
            // 更新cam队列
            cncEquipmentSiloService.charge(cncCamQueueDto, onlineQueueDtos);

        }

        // 标记设备任务已变更
        cncServerOperation.hasChanged(equipmentDataRepository.getEquipmentBySerial(cncSiloReq.getHardwareCode()).getId());

        // 上下料完成后推送工单及设备状态变更
        cncMsgPushService.online_process_status_change_optional(cncCamQueueDto.getEquipmentId());
        // Three pushes follow: the online-process status of the equipment, its equipment status,
        // and the homepage data.
        cncMsgPushService.equipment_status_change(cncCamQueueDto.getEquipmentId());

        cncMsgPushService.processing_homepage_data_change();

    }

    @Override
    public List<CncOnlineQueueDto> getCncOnlineQueueDtos(Long equipmentId, Integer siloCode, Long camId) {
        CncOnlineQueueFilterDto filter = new CncOnlineQueueFilterDto();
        filter.setEquipmentId(equipmentId);
        filter.setSiloCode(siloCode);
        filter.setCamId(camId);
        List<CncOnlineQueueDto> onlineQueueDtos = cncQueueRepository.selectByCondition(filter);
        // 有NC处于加工中（状态1）时不允许操作
        if (onlineQueueDtos.stream().map(CncOnlineQueueDto::getNcFileDtos)
                .flatMap(Collection::stream).anyMatch(e -> 1 == e.getNcStatus())) {
            throw new CncServerRuntimeException(exceptionCode.Processing_in_progress());
        }
        return onlineQueueDtos;
    }

    @Override
    public CncCamQueueDto getCncCamQueueDto(Long camId, Long equipmentId) {
        CncCamQueueDto cncCamQueueDto;
        if (ObjectUtils.isEmpty(cncCamQueueDto = cncQueueRepository.getCamQueueByCamIdAndEquipmentId(camId, equipmentId))) {
            throw new CncServerRuntimeException(exceptionCode.TheCamQueueDoesNotExist());
        }
        return cncCamQueueDto;
    }

    /**
     * 加料确认直接清除当前料仓内所有cam 并将当前cam变成已上料
     *
     * @param confirmReq 加料确认请求参数
     */
    @Override
    public void confirm(ConfirmReq confirmReq) {
        // Turns the loading confirmation into a type 2 reclaim: every inline CAM in the silo is
        // reclaimed, then the confirmed CAM is charged.
        CncSiloReq cncSiloReq = new CncSiloReq();
        cncSiloReq.setHardwareCode(confirmReq.getHardwareCode());
        cncSiloReq.setType(2);
        cncSiloReq.setSiloCode(confirmReq.getSiloCode());
        cncSiloReq.setCamId(confirmReq.getCamId());

        reclaimer(cncSiloReq);
    }

    @Override
    public void resort(ResortReq resortReq) {
        List<Long> camIds = resortReq.getCamIds();
        if (CollectionUtils.isEmpty(camIds)) {
            return;
        }
        EquipmentDetailResp equipment = equipmentDataRepository.getEquipmentById(resortReq.getEquipmentId());
        List<CncCamQueueDto> cncCamQueuess = this.cncQueueRepository.listCamQueuesByCamIds(camIds);
        cncCamQueuess.forEach(e -> {
            e.setSort(camIds.indexOf(e.getCamId()) + 1);
        });
        this.cncQueueRepository.updateBatchCncCamQueueById(cncCamQueuess);

        // 标记设备任务已变更
        cncServerOperation.hasChanged(equipment.getId());

        //上下位排序之后 发送静默更新信息
        cncMsgPushService.online_process_status_change(resortReq.getEquipmentId());

    }

    @Override
    public Result<List<HistoryQueueChairResp>> historyForChair(PageQueryDto<NcHistoryReq> ncHistoryReq) {
        Result<List<HistoryQueueChairResp>> result = cncQueueHistoryRepository.pageByCondition(ncHistoryReq);
        List<HistoryQueueChairResp> collect = result.getData().stream().distinct().collect(Collectors.toList());
        if (CollectionUtils.isEmpty(result.getData())) {
            return new Result<List<HistoryQueueChairResp>>().setTotal(0L).setData(Collections.emptyList());
        }

        Set<Long> ncIds = result.getData().stream().map(HistoryQueueChairResp::getNcId).collect(Collectors.toSet());
        List<NcCamNameResp> ncCamNameResps = cncQueueRepository.getNcCamNameByNcIds(ncIds);
        // When several name records share an NC id, the first one is kept.
        Map<Long, NcCamNameResp> ncIdNames = ncCamNameResps.stream().collect(Collectors.toMap(NcCamNameResp::getNcId, e -> e, (e1, e2) -> e1));
        EquipmentDetailResp equipment = equipmentDataRepository.getEquipmentById(ncHistoryReq.getFilter().getEquipmentId());

        collect.forEach(e -> {
            NcCamNameResp ncCamNameResp = ncIdNames.get(e.getNcId());
            e.setEquipmentId(equipment.getId());
            if (Objects.nonNull(ncCamNameResp)) {
                // The other name is preferred over the plain name. Parenthesized groups are then
                // removed, as in processionInformation, and a null result becomes "".
                e.setNcName(ncCamNameResp.getNcOtherName() == null ? ncCamNameResp.getNcName() : ncCamNameResp.getNcOtherName());
                e.setNcName(Optional.ofNullable(e.getNcName()).map(t -> t.replaceAll("(\\(.*?\\))", "")).orElse(""));
                e.setCamName(ncCamNameResp.getCamOtherName() == null ? ncCamNameResp.getCamName() : ncCamNameResp.getCamOtherName());
                e.setSiloCode(ncCamNameResp.getSiloCode());
            }
            e.setEquipmentType(equipment.getEquipmentType());
        });
        result.setData(collect);
        return result;
    }

    @Override
    public Result<List<UnspecifiedResp>> unspecifiedList(PageQueryDto<UnspecifiedReq> pageQuery) {
        List<EquipmentDto> sysEquipments = equipmentDataRepository.getSysEquipments();
        Map<Long, Integer> equipmentTypeMap = sysEquipments.stream().collect(Collectors.toMap(EquipmentDto::getId, EquipmentDto::getEquipmentType));

        Stream<CncQueueNC> cncQueueNCStream = cncNcRepository.listByEquipmentIds(sysEquipments.stream().map(EquipmentDto::getId).collect(Collectors.toSet()))
                .stream().filter(e -> Objects.nonNull(e.getNcStatus()) && e.getNcStatus().equals(0));
        UnspecifiedReq filter = pageQuery.getFilter();
        if (!ObjectUtils.isEmpty(filter.getStart())) {
            cncQueueNCStream = cncQueueNCStream.filter(e -> e.getCreateTime() >= filter.getStart());
        }
        if (!ObjectUtils.isEmpty(filter.getEnd())) {
            cncQueueNCStream = cncQueueNCStream.filter(e -> e.getCreateTime() <= filter.getEnd());
        }
        if (StringUtils.isNotBlank(filter.getKeyWord())) {
            cncQueueNCStream = cncQueueNCStream.filter(e -> StringUtils.contains(e.getOtherName(), filter.getKeyWord()));
        }

        List<CncQueueNC> ncs = cncQueueNCStream.collect(Collectors.toList());
        if (CollectionUtils.isEmpty(ncs)) {
            // With no matching NC, the result is a plain new Result with neither data nor total
            // set.
            return new Result<>();
        }

        List<Long> camIds = ncs.stream().map(CncQueueNC::getCamId).filter(Objects::nonNull).collect(Collectors.toList());
        Map<Long, TradeCamDto> camMap = camRepository.listByIds(camIds).stream().collect(Collectors.toMap(TradeCamDto::getId, e -> e));
        Map<Long, List<CncQueueNC>> ncGroup = new HashMap<>();
        // Groups NCs by CAM id. A HashMap accepts a null key, so NCs without a CAM form one group
        // under null.
        ncs.forEach(e -> ncGroup.computeIfAbsent(e.getCamId(), k -> new ArrayList<>()).add(e));
        List<UnspecifiedResp> unspecifiedResps = new ArrayList<>();
        for (Map.Entry<Long, List<CncQueueNC>> ncEntry : ncGroup.entrySet()) {
            UnspecifiedResp unspecifiedResp = new UnspecifiedResp();
            unspecifiedResp.setCamId(ncEntry.getKey());
            TradeCamDto camDto = camMap.get(ncEntry.getKey());
            unspecifiedResp.setCamName(Optional.ofNullable(camDto).map(TradeCamDto::getOtherName).orElse(null));
            List<CncQueueNC> queueNCS = ncEntry.getValue();
            // The group's equipment id comes from its first NC, and the equipment type is then
            // read from the system equipment map.
            unspecifiedResp.setEquipmentId(queueNCS.get(0).getEquipmentId());
            unspecifiedResp.setEquipmentType(equipmentTypeMap.get(unspecifiedResp.getEquipmentId()));

            unspecifiedResp.setNc(queueNCS.stream().map(this::CncQueueNcConvertNC).collect(Collectors.toList()));
            unspecifiedResps.add(unspecifiedResp);
        }

        // 查询全部后按CAM分组在内存中分页
        long total = unspecifiedResps.size();
        // The page number is 1-based. For example, current 2 with size 10 skips 10 groups and
        // returns up to the next 10. The total is the group count before paging.
        unspecifiedResps = unspecifiedResps.stream()
                .skip((long) (pageQuery.getCurrent() - 1) * pageQuery.getSize())
                .limit(pageQuery.getSize())
                .collect(Collectors.toList());
        return new Result<List<UnspecifiedResp>>().setData(unspecifiedResps).setTotal(total);
    }

    /**
     * Maps one NC record to the response item, returning null for empty input. The cloud path is
     * passed through fileOpreation.httpsPathSplicing before it is stored.
     */
    private UnspecifiedResp.Nc CncQueueNcConvertNC(CncQueueNC cncQueueNC) {
        if (ObjectUtils.isEmpty(cncQueueNC)) {
            return null;
        }
        UnspecifiedResp.Nc nc = new UnspecifiedResp.Nc();
        nc.setNcId(cncQueueNC.getId());
        nc.setNcName(cncQueueNC.getOtherName());
        nc.setCouldPath(fileOpreation.httpsPathSplicing(cncQueueNC.getCloudPath()));
        return nc;
    }

    private void putEquipmentType(UnspecifiedResp record) {
        if (Objects.isNull(record.getEquipmentId())) {
            return;
        }
        if (record.getEquipmentId().equals(-1L)) {
            record.setEquipmentType(1);
        } else if (record.getEquipmentId().equals(-2L)) {
            record.setEquipmentType(2);
        } else if (record.getEquipmentId().equals(-3L)) {
            record.setEquipmentType(3);
        }
    }

    private Map<Long, List<UnspecifiedResp.Nc>> getNcMap(List<UnspecifiedResp> list) {
        List<Long> camIds = list.stream().map(UnspecifiedResp::getCamId).collect(Collectors.toList());
        List<CncQueueNC> cncQueueNCs = cncQueueUnspecified.unspecifiedNcList(camIds);
        return cncQueueNCs.stream().collect(Collectors.groupingBy(CncQueueNC::getCamId, Collectors.mapping(t -> {
            UnspecifiedResp.Nc nc = new UnspecifiedResp.Nc();
            nc.setNcId(t.getId());
            nc.setNcName(t.getOtherName());
            nc.setCouldPath(t.getCloudPath());
            return nc;
        }, Collectors.toList())));
    }

    @Override
    public void judgeEquipmentIsOnline(Long equipmentId) {
        EquipmentDetailResp equipment = equipmentDataRepository.getEquipmentById(equipmentId);
        if (ObjectUtils.isEmpty(equipment)) {
            throw new CncServerRuntimeException(exceptionCode.The_device_does_not_exist());
        }
        handleEquipmentIsOnline(equipmentId, equipment.getStatus(), equipment.getMode());
    }

    /**
     * Offline means status 1 or mode 0, the same rule as the list's online flag. A status-change
     * push is sent before DeviceOffline is thrown, so clients refresh even though the call fails.
     */
    private void handleEquipmentIsOnline(Long equipmentId, Integer status, Integer mode) {
        // 状态为1或模式为0视为离线
        if (status == 1 || mode == 0) {
            cncMsgPushService.equipment_status_change(equipmentId);
            throw new CncServerRuntimeException(exceptionCode.DeviceOffline());
        }
    }

    @Override
    public void judgeEquipmentIsOnline(String hardwareCode) {
        EquipmentDto equipment = equipmentDataRepository.getEquipmentBySerial(hardwareCode);
        if (ObjectUtils.isEmpty(equipment)) {
            throw new CncServerRuntimeException(exceptionCode.The_device_does_not_exist());
        }
        handleEquipmentIsOnline(equipment.getId(), equipment.getStatus(), equipment.getMode());
    }

    @Override
    public MillData getMillData() {
        List<Long> sysEquipmentIds = equipmentDataRepository.getEquipmentList().stream().map(EquipmentResp::getId).filter(Objects::nonNull).collect(Collectors.toList());

        return new MillData().setEquipmentNum(equipmentDataRepository.getEquipmentList().size())
                .setWaitMillQueueNum((int) cncQueueRepository.list().stream().filter(e -> Objects.nonNull(e.getStatus())
                        && sysEquipmentIds.contains(e.getEquipmentId())
                        && (e.getStatus().equals(CncCamQueueStatusEnum.INLINE.getStatus()) || e.getStatus().equals(CncCamQueueStatusEnum.WAITINGFILL.getStatus()))).count());

    }

    @Override
    public List<AllEquipmentCurrentQueueResp> getAllEquipmentCurrentQueues() {
        List<EquipmentResp> equipmentList;
        if (CollectionUtils.isEmpty(equipmentList = equipmentDataRepository.getEquipmentList())) {
            return Collections.emptyList();
        }

        // 状态为1的设备排在后面
        return equipmentList.stream().map(e -> cncEquipment.operate(String.valueOf(e.getEquipmentType()))
                        .getCurrentQueueResp(BeanCopierUtil.copy(e, EquipmentDto.class)))
                .sorted((o1, o2) -> {
                    if (o1.getEquipmentStatus() == 1 && o2.getEquipmentStatus() != 1) {
                        return 1;
                    } else if (o1.getEquipmentStatus() != 1 && o2.getEquipmentStatus() == 1) {
                        return -1;
                    } else {
                        return 0;
                    }
                }).collect(Collectors.toList());
    }

    @Override
    public Long getEquipmentContractMachiningList() {
        Token token = tokenService.getTokenEntity();
        if (token != null && token.getCompanyInformationDto() != null) {
            Long companyId = token.getCompanyInformationDto().getCompanyId();
            List<EquipmentDto> millEquipmentList = equipmentDataRepository.selectAllNullContractMachining();
            millEquipmentList.forEach(o -> {
                if (o.getDeviceId() == null|| o.getDeviceId()==0) {
                    o.setIsContractMachining(false);
                    equipmentDataRepository.updateById(o);
                    log.info("没有deviceId，默认不是合约机 EquipmentDto：{}", JSONObject.toJSONString(o));
                    return;
                }
                List<ContractMachiningByMachineNumsResp> result = httpRemoteUrlService.getContractMachiningByMachineNums(Collections.singletonList(o.getDeviceId()));
                if (CollectionUtil.isNotEmpty(result)) {
                    log.info("通过 设备编号 获取合约机信息 result：{}", JSONObject.toJSONString(result));
                    o.setIsContractMachining(result.get(0).getIsBind());
                    o.setContractCompanyId(result.get(0).getCompanyId());
                    // A bound machine is linked to the current company only when that company id
                    // is known. Only that path can add a cooperative factory.
                    if (result.get(0).getIsBind() == true&&companyId!=null) {
                        MachineBindCustomerIdReq machineBindCustomerIdReq = MachineBindCustomerIdReq.builder()
                                .customerCompanyId(companyId)
                                .machineNum(o.getDeviceId()).build();
                        httpRemoteUrlService.machineBindCustomerId(machineBindCustomerIdReq);
                        log.info("绑定合约机成功 MachineBindCustomerIdReq：{}", JSONObject.toJSONString(machineBindCustomerIdReq));

                        //当自己供方企业不存在 添加为合作关系 saveCooperativeFactoryReq
                        List<CooperativeFactoryDto> cooperativeFactoryList = this.cooperativeFactoryService.getCooperativeFactoryList();
                            // The contract company is added as a cooperative factory only when no
                            // existing factory carries its id.
                            if (CollectionUtil.isEmpty(cooperativeFactoryList) || !cooperativeFactoryList.stream().map(CooperativeFactoryDto::getFactoryId).collect(Collectors.toList()).contains(result.get(0).getCompanyId())) {
                                PublicCompanyDto publicCompanyDto = httpRemoteUrlService.getCompany(result.get(0).getCompanyId());
                                SaveCooperativeFactoryDto saveCooperativeFactoryReq = new SaveCooperativeFactoryDto();

                                saveCooperativeFactoryReq.setCompanyId(publicCompanyDto.getId());
                                saveCooperativeFactoryReq.setFactoryName(publicCompanyDto.getName());
                                saveCooperativeFactoryReq.setFactoryEmail(publicCompanyDto.getEmail());
                                saveCooperativeFactoryReq.setContactName(publicCompanyDto.getContactPerson());
                                saveCooperativeFactoryReq.setPhone(publicCompanyDto.getPhone());
                                // The company type string is parsed as an integer, so a
                                // non-numeric type throws NumberFormatException and stops the
                                // sync.
                                saveCooperativeFactoryReq.setCompanyType(Integer.valueOf(publicCompanyDto.getType()));

                                httpRemoteUrlService.saveCooperativeFactory(saveCooperativeFactoryReq);
                                log.info("自动添加为合作关系 saveCooperativeFactoryReq:{}", JSONObject.toJSONString(saveCooperativeFactoryReq));
                            }
                    }
                    equipmentDataRepository.updateById(o);
                }
            });
        }
       return equipmentDataRepository.selectEquipmentContractMachiningDeviceId();
    }

    @Override
    public void confirmLoading(Long equipmentId, Long camId, Boolean isLoad) {
        CamQueue camQueue = camQueueService.getOneByCamIdAndEquipmentId(camId, equipmentId);
        camQueue.setCamQueueStatus(isLoad ? CncCamQueueStatusEnum.INLINE.getStatus() : CncCamQueueStatusEnum.WAITINGFILL.getStatus());
        camQueueService.updateById(camQueue);
    }

    @Override
    public Boolean isInstalledJig(String id) {
        EquipmentDto dto = equipmentDataRepository.getEquipmentBySerial(id);
        if (dto == null)
            return false;
        List<UpCamJig> millEquipmentJig = millEquipmentJigService.getMillEquipmentJig(dto.getId());
        return CollectionUtil.isNotEmpty(millEquipmentJig);
    }

    @Override
    public CheckLoadingResp checkLoading(Long equipmentId, Long camId) {
        CamQueue camQueue = camQueueService.getOneByCamIdAndEquipmentId(camId, equipmentId);
        List<CamQueue> existList = camQueueService.selectBySiloCode(camQueue.getSiloCode());
        if (CollectionUtil.isNotEmpty(existList)) {
            List<CamQueue> ing = existList.stream()
                    .filter(o -> o.getCamQueueStatus() == CncCamQueueStatusEnum.CNCING.getStatus())
                    .collect(Collectors.toList());
            if (CollectionUtil.isNotEmpty(ing)) {
                return new CheckLoadingResp(CheckStatusEnum.IS_BEING_PROCESSED.type);
            }
            List<CamQueue> wait = existList.stream()
                    .filter(o -> o.getCamQueueStatus() == CncCamQueueStatusEnum.INLINE.getStatus() && !Objects.equals(camId, o.getCamId()))
                    .collect(Collectors.toList());
            if (CollectionUtil.isNotEmpty(wait)) {
                return new CheckLoadingResp(CheckStatusEnum.THERE_IS_ALREADY_ONE_IN_THE_SILO.type, wait.get(0).getBatch());
            }
        }
        return new CheckLoadingResp(CheckStatusEnum.SUCCESS.type);
    }

    @Override
    public List<Long> isInstalledJigByAllEquipment() {
        List<Long> result = new ArrayList<>();
        List<EquipmentResp> equipmentList = equipmentDataRepository.getEquipmentList();
        for (EquipmentResp equipmentResp : equipmentList) {
            if (this.isInstalledJig(equipmentResp.getEquipmentSerial())) {
                result.add(equipmentResp.getId());
            }
        }
        return result;
    }
}
