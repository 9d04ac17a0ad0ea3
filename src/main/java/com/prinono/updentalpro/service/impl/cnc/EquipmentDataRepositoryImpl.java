/*
 * Maps mill equipment records between the persistence entity and the DTO and response shapes of
 * the CNC server interface, and writes status, timing and settings changes back. Reads start from
 * the mill equipment repository and add jigs or system-equipment data (picture, available
 * materials) found by equipment type, then pass through hand-written converters that fill some
 * fields with fixed values. Writes build a MillEquipment and hand it to updateById or save, either
 * as a full conversion or as a sparse entity holding only the id and the changed fields. Saving
 * equipment also recalculates materials and pushes web socket messages, and adding processing time
 * can send a contract-machining history to a remote service.
 */
package com.prinono.updentalpro.service.impl.cnc;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;

import com.google.common.collect.Lists;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CamDetailRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.EquipmentDataRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.StyleUnitRepository;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentUsageMaterialDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.SysEquipmentDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.TradeCamDetailDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.UpdateCncQueueReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.EquipmentDetailResp;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.EquipmentLightResp;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.EquipmentResp;
import com.prinono.chair.saas.uplink.cncServer.service.CncOperationService;
import com.prinono.cnc.networkhandler.model.request.RunningStatusReq;
import com.prinono.updentalpro.dao.SysEquipmentMapper;
import com.prinono.updentalpro.enums.WebSocketForWebTypeEnum;
import com.prinono.updentalpro.pojo.dto.UpCamJig;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.pojo.entity.SysEquipment;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.request.AddContractMachiningNcHistoryReq;
import com.prinono.updentalpro.pojo.request.StyleUnit;
import com.prinono.updentalpro.repository.InstallPreferencesRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.MillEquipmentJigRepository;
import com.prinono.updentalpro.repository.MillEquipmentRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.MaterialService;
import com.prinono.updentalpro.service.MillEquipmentJigService;
import com.prinono.updentalpro.service.SockPushForWebService;
import com.prinono.updentalpro.util.DateUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
public class EquipmentDataRepositoryImpl implements EquipmentDataRepository {

    private static final Logger log = LoggerFactory.getLogger(EquipmentDataRepositoryImpl.class);
    @Autowired
    private MillEquipmentRepository millEquipmentRepository;

    @Autowired
    private SysEquipmentMapper sysEquipmentMapper;

    @Autowired
    private MaterialClassRepository materialClassRepository;

    @Autowired
    private SockPushForWebService sockPushForWebService;

    @Autowired
    private InstallPreferencesRepository installPreferencesRepository;

    @Autowired
    private MaterialService materialService;

    /**
     * Read only by the DTO converter, which stores the caller's remote address as the equipment's
     * CNC IP.
     */
    @Autowired
    private HttpServletRequest httpServletRequest;

    @Autowired
    private MillEquipmentJigService millEquipmentJigService;

    @Autowired
    private MillEquipmentJigRepository millEquipmentJigRepository;

    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;

    @Resource
    private CncOperationService cncOperationService;

    @Resource
    private CamDetailRepository camDetailRepository;

    @Resource
    private StyleUnitRepository styleUnitRepository;

    @Resource
    private ToothRepository toothRepository;

    @Override
    public EquipmentDto getEquipmentBySerial(String hardwareCode) {
        MillEquipment equipment ;
        return ObjectUtils.isEmpty(equipment = millEquipmentRepository.selectByHardwareCodeContainDelete(hardwareCode)) ? null:
                EquipmentConvertEquipmentDto(equipment);
    }

    /**
     * Shared by the serial, id and CNC-mark lookups. Manufacturer, picture, company id, mode and
     * the material list get fixed values and are not read from the entity.
     */
    public EquipmentDto EquipmentConvertEquipmentDto(MillEquipment equipment){
        if(ObjectUtils.isEmpty(equipment)){return null;}
        EquipmentDto equipmentDto=new EquipmentDto();
        equipmentDto.setCncVersion(equipment.getCncVersion());
        equipmentDto.setManufacturer("");
        equipmentDto.setModel(equipment.getModel());
        equipmentDto.setSubModel(equipment.getSubModel());
        equipmentDto.setHardwareCode(equipment.getHardwareCode());
        equipmentDto.setMaterialList(Lists.newArrayList());
        equipmentDto.setAutoChange(equipment.getAutoChange());
        equipmentDto.setIsRefueling(equipment.getIsRefueling());
        equipmentDto.setId(equipment.getId());
        equipmentDto.setCompanyId(-1L);
        equipmentDto.setEquipmentName(equipment.getName());
        equipmentDto.setEquipmentSerial(equipment.getHardwareCode());
        equipmentDto.setCncMark(equipment.getCncMark());
        equipmentDto.setEquipmentType(equipment.getEquipmentType());
        // The integer sysId is widened to Long. When it is empty, the DTO gets null instead of a
        // number.
        equipmentDto.setSysEquipmentId(ObjectUtils.isEmpty(equipment.getSysId()) ? null : Long.valueOf(equipment.getSysId()));
        equipmentDto.setStatus(equipment.getEquipmentStatus());
        equipmentDto.setMode(1);
        equipmentDto.setRunTimeTotal(Optional.ofNullable(equipment.getRunTimeTotal()).orElse(null));
        equipmentDto.setSpindleValue(equipment.getSpindleValue());
        equipmentDto.setCalibrationSilo(equipment.getCalibrationSilo());
        equipmentDto.setMillingSilo(equipment.getMillingSilo());
        equipmentDto.setRunStatus(equipment.getRunStatus());
        equipmentDto.setSaveDoor(equipment.getSaveDoor());
        equipmentDto.setCleaner(equipment.getCleaner());
        equipmentDto.setPressure(equipment.getPressure());
        equipmentDto.setBinDoor(equipment.getBinDoor());
        equipment.setCncVersion(equipment.getCncVersion());
        equipmentDto.setPicture("");
        equipmentDto.setGmtCreate(equipment.getGmtCreate());
        equipmentDto.setIsContractMachining(equipment.getIsContractMachining());
        equipmentDto.setDeviceId(equipment.getDeviceId());
        equipmentDto.setContractCompanyId(equipment.getContractCompanyId());
        return equipmentDto;
    }

    @Override
    public List<EquipmentResp> getEquipmentList() {
        // An empty or null repository result returns an immutable empty list, so callers must not
        // add to it.
        List<MillEquipment> equipmentList = millEquipmentRepository.getEquipmentList();
        if (CollectionUtils.isEmpty(equipmentList)) {
            return Collections.emptyList();
        }
        // Each entity is converted to a response first. Jig data is then filled in with one
        // service call per equipment.
        List<EquipmentResp> resps = equipmentList.stream().map(this::EquipmentConvertEquipmentResp).collect(Collectors.toList());
        for (EquipmentResp resp : resps) {
            List<UpCamJig> millEquipmentJig = millEquipmentJigService.getMillEquipmentJig(resp.getId());
            // haveJig is true only when the jig list is non-empty. The same list is stored as the
            // jigs.
            resp.setHaveJig(!CollectionUtils.isEmpty(millEquipmentJig));
            resp.setJigs(millEquipmentJig);
            // Flattens the material and repair relations of every jig into one list, keeping jig
            // order and then the order inside each jig.
            resp.setMaterialAnRepairRelationDtos(millEquipmentJig.stream().map(UpCamJig::getMaterialAnRepairRelationDtos)
                    .flatMap(Collection::stream).collect(Collectors.toList()));
        }
        return resps;
    }

    /**
     * Produces the list-view shape. Mode is fixed at 3, the picture is null, and the status fields
     * are grouped into a separate lights object.
     */
    public EquipmentResp EquipmentConvertEquipmentResp(MillEquipment equipment) {
        if (ObjectUtils.isEmpty(equipment)) {
            return null;
        }
        EquipmentResp equipmentResp = new EquipmentResp();
        equipmentResp.setId(equipment.getId());
        equipmentResp.setEquipmentSerial(equipment.getHardwareCode());
        equipmentResp.setCncMark(equipment.getCncMark());
        equipmentResp.setEquipmentName(equipment.getName());
        equipmentResp.setSysEquipmentId(ObjectUtils.isEmpty(equipment.getSysId()) ? null : Long.valueOf(equipment.getSysId()));
        equipmentResp.setEquipmentType(equipment.getEquipmentType());
        equipmentResp.setStatus(equipment.getEquipmentStatus());
        equipmentResp.setPicture(null);
        equipmentResp.setMode(3);
        equipmentResp.setSysEquipmentId(ObjectUtils.isEmpty(equipment.getSysId()) ? null : Long.valueOf(equipment.getSysId()));
        equipmentResp.setVirtual(equipment.getVirtual());
        equipmentResp.setModeCode(equipment.getSubModel());
        // The path is copied from the picture set a few lines earlier, which is null here.
        equipmentResp.setPath(equipmentResp.getPicture());
        EquipmentLightResp lights = new EquipmentLightResp();
        lights.setRunStatus(equipment.getRunStatus());
        lights.setSaveDoor(equipment.getSaveDoor());
        lights.setCleaner(equipment.getCleaner());
        lights.setPressure(equipment.getPressure());
        lights.setBinDoor(equipment.getBinDoor());
        equipmentResp.setLights(lights);
        return equipmentResp;
    }

    @Override
    public EquipmentDetailResp getEquipmentById(Long equipmentId) {
        MillEquipment equipment;
        // falls back to the system equipment when no mill equipment has this id
        if (ObjectUtils.isEmpty(equipment = millEquipmentRepository.getById(equipmentId))
            && ObjectUtils.isEmpty(equipment = SysEquipmentConvertMillEquipment(sysEquipmentMapper.getById(equipmentId)))) {
            return null;
        }
        EquipmentDetailResp equipmentDetailResp = EquipmentConvertEquipmentDetailResp(equipment);
        // The system equipment is looked up by the resolved equipment's type. Only when one exists
        // are the material list and picture overwritten, so otherwise they keep the converter's
        // empty list and empty string.
        SysEquipment sysEquipment = sysEquipmentMapper.getOneByType(equipment.getEquipmentType());
        if (sysEquipment != null) {
        // Available material ids are converted to Long before loading the material classes in one
        // query.
        List<MaterialClass> materialClasses = materialClassRepository.listByIds(sysEquipment.getAvailableMaterialIds().stream().map(Long::valueOf).collect(Collectors.toList()));
        equipmentDetailResp.setMaterialList(structureEquipmentUsageMaterialDtos(materialClasses,sysEquipment.getEquipmentType()));
        equipmentDetailResp.setPicture(sysEquipment.getPicture());
        }
        // Online is 0 when the status is null or 1, or when the mode is 0, and 1 otherwise. The
        // converter always sets the mode to 3, so in this method only the status decides. Example:
        // status 2 gives 1, and a fallback built from system equipment has no status, which gives
        // 0.
        equipmentDetailResp.setOnlineStatus(null == equipmentDetailResp.getStatus()
                || 1 == equipmentDetailResp.getStatus()
                || 0 == equipmentDetailResp.getMode() ? 0 : 1);
        return equipmentDetailResp;

    }

    /**
     * Turns each material class into a usage DTO tagged with the given equipment type. Null or
     * empty input gives an immutable empty list, never null.
     */
    private List<EquipmentUsageMaterialDto> structureEquipmentUsageMaterialDtos(List<MaterialClass> materialClasses,Integer equipmentType){
        if (CollectionUtils.isEmpty(materialClasses)){
            return Collections.emptyList();
        }
        return materialClasses.stream()
                .map(materialClass -> new EquipmentUsageMaterialDto()
                        .setEquipmentType(equipmentType)
                        .setMaterialName(materialClass.getMaterialName())
                        .setMaterialPicture(materialClass.getImage())
                        .setEmbryopieceType(materialClass.getEmbryopieceType()))
                .collect(Collectors.toList());
    }

    @Override
    public EquipmentDto getOneEquipmentById(Long equipmentId) {
        MillEquipment equipment;
        // Same as the serial lookup but keyed by id, and with no fallback to system equipment.
        return ObjectUtils.isEmpty(equipment = millEquipmentRepository.getById(equipmentId)) ? null:
                EquipmentConvertEquipmentDto(equipment);
    }

    @Override
    public Boolean updateById(EquipmentDetailResp equipment) {
        return millEquipmentRepository.updateById(EquipmentDetailRespConvertEquipment(equipment));
    }

    @Override
    public Boolean updateById(EquipmentDto equipment) {
        return millEquipmentRepository.updateById(EquipmentDtoConvertEquipment(equipment));
    }

    /**
     * Full entity built from a DTO for save and update. Beyond the copied fields it forces
     * isExisted to true, stamps the current epoch millis as modify time, and takes sysId from the
     * system equipment of the same type.
     */
    private MillEquipment EquipmentDtoConvertEquipment(EquipmentDto equipment){
        if(ObjectUtils.isEmpty(equipment)){return null;}
        MillEquipment millEquipment=new MillEquipment();
        millEquipment.setId(equipment.getId());
        millEquipment.setCompanyId(equipment.getCompanyId());
        millEquipment.setName(equipment.getEquipmentName());
        millEquipment.setHardwareCode(equipment.getHardwareCode());
        millEquipment.setEquipmentType(equipment.getEquipmentType());
        millEquipment.setCncMark(equipment.getCncMark());
        millEquipment.setCncVersion(equipment.getCncVersion());
        millEquipment.setEquipmentStatus(equipment.getStatus());
        millEquipment.setSpindleValue(equipment.getSpindleValue());
        millEquipment.setJigType(equipment.getJigType());
        millEquipment.setRunStatus(equipment.getRunStatus());
        millEquipment.setSaveDoor(equipment.getSaveDoor());
        millEquipment.setCleaner(equipment.getCleaner());
        millEquipment.setPressure(equipment.getPressure());
        millEquipment.setBinDoor(equipment.getBinDoor());
        millEquipment.setRunTimeTotal(equipment.getRunTimeTotal());
        millEquipment.setIsRefueling(equipment.getIsRefueling());
        millEquipment.setAutoChange(equipment.getAutoChange());
        millEquipment.setCalibrationSilo(equipment.getCalibrationSilo());
        millEquipment.setMillingSilo(equipment.getMillingSilo());
        millEquipment.setGmtCreate(equipment.getGmtCreate());
        millEquipment.setIsExisted(true);
        millEquipment.setSubModel(equipment.getSubModel());
        millEquipment.setModifyTime(System.currentTimeMillis());
        // A missing system equipment leaves sysId null. Math.toIntExact throws ArithmeticException
        // if the system id does not fit in an int.
        millEquipment.setSysId(Optional.ofNullable(sysEquipmentMapper.getOneByType(equipment.getEquipmentType())).map(SysEquipment::getId).map(Math::toIntExact).orElse(null));
        // Reads the remote address of the current HTTP request through the injected request, so
        // this conversion depends on running inside a web request.
        millEquipment.setCncIp(httpServletRequest.getRemoteAddr());
        millEquipment.setVirtual(equipment.getVirtual());
        millEquipment.setDeviceId(equipment.getDeviceId());
        millEquipment.setIsContractMachining(equipment.getIsContractMachining());
        millEquipment.setContractCompanyId(equipment.getContractCompanyId());
        return millEquipment;
    }

    /**
     * Fills the detail view. Counters, NC fields, progress, row number, surplus time and gmtCreate
     * are fixed to zero or empty values and are not read from the entity.
     */
    public EquipmentDetailResp EquipmentConvertEquipmentDetailResp(MillEquipment equipment) {
        if (ObjectUtils.isEmpty(equipment)) {
            return null;
        }
        EquipmentDetailResp equipmentDetailResp = new EquipmentDetailResp();
        equipmentDetailResp.setId(equipment.getId());
        equipmentDetailResp.setEquipmentSerial(equipment.getHardwareCode());
        equipmentDetailResp.setCncMark(equipment.getCncMark());
        equipmentDetailResp.setEquipmentName(equipment.getName());
        equipmentDetailResp.setEquipmentType(equipment.getEquipmentType());
        equipmentDetailResp.setMode(3);
        equipmentDetailResp.setStatus(equipment.getEquipmentStatus());
        // The spindle value is derived from the type and not read from the entity: type 2 gives 4,
        // and any other type gives 5.
        equipmentDetailResp.setSpindleValue(equipment.getEquipmentType() == 2 ? 4 : 5);
        equipmentDetailResp.setRunStatus(equipment.getRunStatus());
        equipmentDetailResp.setSaveDoor(equipment.getSaveDoor());
        equipmentDetailResp.setCleaner(equipment.getCleaner());
        equipmentDetailResp.setPressure(equipment.getPressure());
        equipmentDetailResp.setBinDoor(equipment.getBinDoor());
        equipmentDetailResp.setPicture("");
        equipmentDetailResp.setAccumulateTeethNum(0);
        equipmentDetailResp.setTodayTeethNum(0);
        // An empty run time total becomes 0, otherwise it is copied as a long.
        equipmentDetailResp.setRunTimeTotal(ObjectUtils.isEmpty(equipment.getRunTimeTotal()) ? 0L : Long.valueOf(equipment.getRunTimeTotal()));
        // The long processing total is converted to int through its decimal string. For example,
        // 5400 becomes 5400, but a total above 2147483647 makes parseInt throw
        // NumberFormatException.
        equipmentDetailResp.setProcessTimeTotal(ObjectUtils.isEmpty(equipment.getProcessTimeTotal()) ? 0 : Integer.parseInt(String.valueOf(equipment.getProcessTimeTotal())));
        equipmentDetailResp.setWeekTeethNum(Lists.newArrayList());
        equipmentDetailResp.setMaterialList(Lists.newArrayList());
        equipmentDetailResp.setNcId(0L);
        equipmentDetailResp.setNcName("");
        equipmentDetailResp.setProgress("");
        equipmentDetailResp.setRowNum(0);
        equipmentDetailResp.setSurplusTime(0);
        equipmentDetailResp.setGmtCreate(0);
        equipmentDetailResp.setMillingSilo(equipment.getMillingSilo());
        equipmentDetailResp.setCalibrationSilo(equipment.getCalibrationSilo());
        equipmentDetailResp.setModeCode(equipment.getSubModel());
        equipmentDetailResp.setVirtual(equipment.getVirtual());
        equipmentDetailResp.setIsContractMachining(equipment.getIsContractMachining());
        equipmentDetailResp.setDeviceId(equipment.getDeviceId());
        equipmentDetailResp.setContractCompanyId(equipment.getContractCompanyId());
        return equipmentDetailResp;
    }

    /**
     * Maps a detail response back to an entity. Fields the response does not carry stay null on
     * the entity.
     */
    public MillEquipment EquipmentDetailRespConvertEquipment(EquipmentDetailResp detailResp) {
        if(ObjectUtils.isEmpty(detailResp)){return null;}
        MillEquipment equipment = new MillEquipment();
        equipment.setId(detailResp.getId());
        equipment.setHardwareCode(detailResp.getEquipmentSerial());
        equipment.setCncMark(detailResp.getCncMark());
        equipment.setName(detailResp.getEquipmentName());
        equipment.setEquipmentType(detailResp.getEquipmentType());
        equipment.setEquipmentStatus(detailResp.getStatus());
        equipment.setSpindleValue(detailResp.getSpindleValue());
        equipment.setRunStatus(detailResp.getRunStatus());
        equipment.setSaveDoor(detailResp.getSaveDoor());
        equipment.setCleaner(detailResp.getCleaner());
        equipment.setPressure(detailResp.getPressure());
        equipment.setBinDoor(detailResp.getBinDoor());
        equipment.setRunTimeTotal(detailResp.getRunTimeTotal());
        equipment.setGmtCreate(detailResp.getGmtCreate());
        equipment.setDeviceId(detailResp.getDeviceId());
        equipment.setIsContractMachining(detailResp.getIsContractMachining());
        equipment.setContractCompanyId(detailResp.getContractCompanyId());
        return equipment;
    }

    @Override
    public SysEquipmentDto getRelativeSysEquipmentId(Long equipmentId) {
        MillEquipment equipmet = millEquipmentRepository.getById(equipmentId);
        // When the equipment is missing or no system equipment has its type, the result is a new
        // empty SysEquipmentDto, never null.
        return Optional.ofNullable(equipmet)
                .map(MillEquipment::getEquipmentType)
                .map(sysEquipmentMapper::getOneByType)
                .map(e -> new SysEquipmentDto().setId(e.getId()).setName(e.getName()))
                .orElseGet(SysEquipmentDto::new);
    }

    @Override
    public void addProcessTimeTotal(UpdateCncQueueReq cncQueueReq, EquipmentDto equipment, Long sumTime) {
        // Reads the current total and adds the new time. A null total starts from sumTime, so
        // total 100 plus sumTime 30 stores 130, and a null total plus 30 stores 30.
        MillEquipment millEquipment = millEquipmentRepository.getById(equipment.getId());
        millEquipment.setProcessTimeTotal(ObjectUtils.isEmpty(millEquipment.getProcessTimeTotal()) ? sumTime : millEquipment.getProcessTimeTotal() + sumTime);
        millEquipmentRepository.updateById(millEquipment);
        // The contract flag is taken from the freshly loaded entity, not from the passed DTO. Only
        // a true value triggers the report, and null or false skip it.
        if (Boolean.TRUE.equals(millEquipment.getIsContractMachining())) {
            pushContractMachiningHistory(cncQueueReq, equipment, sumTime);
        }
    }

    private void pushContractMachiningHistory(UpdateCncQueueReq cncQueueReq, EquipmentDto equipment, Long sumTime) {
        // The chain runs from cam details for the queue's NC ids, to style unit ids, to teeth, to
        // material classes, and then to one remote call. It stops silently when the cam details or
        // the style unit ids are empty.
        List<TradeCamDetailDto> camDetailDtos = camDetailRepository.listByNcIdsV2(cncQueueReq.getNcQueueIds());
        if(CollectionUtils.isEmpty(camDetailDtos)) {
            return;
        }
        Set<Long> styleUnitIds = cncOperationService.getStyleUnitIdsByCncQueue(cncQueueReq, camDetailDtos);
        if (CollectionUtils.isEmpty(styleUnitIds)) {
            return;
        }
        List<Tooth> toothList = toothRepository.getByIds(styleUnitIds);
        List<MaterialClass> materialClassList = materialClassRepository.listByIds(
                toothList.stream().map(Tooth::getMaterialId).distinct().collect(Collectors.toList()));
        // Both maps use Collectors.toMap, which throws IllegalStateException if the repositories
        // return two rows with the same id.
        Map<Long, Tooth> toothMap = toothList.stream().collect(Collectors.toMap(Tooth::getId, tooth -> tooth));
        Map<Long, MaterialClass> materialClassMap = materialClassList.stream()
                .collect(Collectors.toMap(MaterialClass::getId, mc -> mc));
        List<StyleUnit> styleUnits = buildStyleUnitList(styleUnitIds, toothMap, materialClassMap);
        AddContractMachiningNcHistoryReq historyReq = new AddContractMachiningNcHistoryReq();
        // The customer company comes from the passed DTO's companyId, and the machine number comes
        // from its deviceId.
        historyReq.setCustomerCompanyId(equipment.getCompanyId());
        historyReq.setMachineNum(equipment.getDeviceId());
        historyReq.setFinishTime(DateUtil.getNowTime());
        historyReq.setMachineTime(sumTime);
        historyReq.setStyleUnits(styleUnits);
        httpRemoteUrlService.addContractMachiningNcHistory(historyReq);
    }

    /**
     * Builds one StyleUnit per id that resolves to a tooth with a material id whose material class
     * was loaded. Any other id is skipped. The order follows the iteration order of the set.
     */
    private List<StyleUnit> buildStyleUnitList(Set<Long> styleUnitIds, Map<Long, Tooth> toothMap,
                                               Map<Long, MaterialClass> materialClassMap) {
        List<StyleUnit> styleUnitList = new ArrayList<>();
        for (Long styleUnitId : styleUnitIds) {
            Tooth tooth = toothMap.get(styleUnitId);
            if (Objects.isNull(tooth) || Objects.isNull(tooth.getMaterialId())) {
                continue;
            }
            MaterialClass materialClass = materialClassMap.get(tooth.getMaterialId());
            if (Objects.isNull(materialClass)) {
                continue;
            }
            StyleUnit styleUnit = new StyleUnit();
            styleUnit.setStyleType(tooth.getRepairType());
            styleUnit.setTooth(tooth.getNumber());
            styleUnit.setMaterialClass(materialClass.getMaterialName());
            styleUnitList.add(styleUnit);
        }
        return styleUnitList;
    }

    @Override
    public List<EquipmentDto> listEquipmentByCncMark(String cncMark) {
        // Each matching entity goes through the same DTO converter as the single-item lookups.
        return millEquipmentRepository.listByCncMark(cncMark).stream().map(this::EquipmentConvertEquipmentDto)
                .collect(Collectors.toList());
    }

    @Override
    public void save(EquipmentDto equipment) {
        // The existing equipment is listed before the save. This lets the first-binding check
        // below see the state from before this equipment was added.
        List<MillEquipment> oldEquipments = millEquipmentRepository.list();
        millEquipmentRepository.save(EquipmentDtoConvertEquipment(equipment));
        // 重新计算材料
        try {
            // A failure here is only logged, so the save stays in place and the web pushes below
            // still run.
            materialService.addMachineHandleMaterialClasses();
        } catch (Exception e) {
            log.error("addMachineHandleMaterialClasses报错, exception:", e);
        }
        // 尝试更新界面
        sockPushForWebService.webPushWithEquipment(WebSocketForWebTypeEnum.changes_in_the_number_of_processing_machines.type, WebSocketForWebTypeEnum.changes_in_the_number_of_processing_machines.msg, equipment.getId());
        // Counts as the first binding only when no equipment existed before this save and the
        // latest install preferences own no equipment. In that case a second push tells the page
        // to display processing.
        if (CollectionUtils.isEmpty(oldEquipments) &&
                CollectionUtils.isEmpty(installPreferencesRepository.getOneLast().getOwnedEquipments())) {
            // 第一次绑定，给首页推送消息
            sockPushForWebService.webPushWithEquipment(WebSocketForWebTypeEnum.display_processing_page.type, WebSocketForWebTypeEnum.display_processing_page.msg, equipment.getId());
        }
    }

    @Override
    public void updateRunTimeTotal(Long equipmentId, Integer runningTime) {
        // Sparse update: the entity carries only the id and the new total. Unlike the status
        // updates, no modify time is stamped.
        millEquipmentRepository.updateById(new MillEquipment().setId(equipmentId).setRunTimeTotal(runningTime.longValue()));
    }

    @Override
    public void updateEquipmentStatus(Long equipmentId, int status) {
        // Sets the status and stamps the current epoch millis as the modify time.
        millEquipmentRepository.updateById(new MillEquipment().setId(equipmentId).setEquipmentStatus(status).setModifyTime(System.currentTimeMillis()));
    }

    @Override
    public void updateRunStatus(Long equipmentId, RunningStatusReq req) {
        // Copies the running status, the indicator flags, and the reported CNC mark and hardware
        // code from the request, and stamps the modify time.
        MillEquipment millEquipment = new MillEquipment()
                .setId(equipmentId)
                .setRunStatus(req.getRunningStatus())
                .setCncMark(req.getCncMark())
                .setHardwareCode(req.getHardwareCode())
                .setPressure(req.getPressure())
                .setCleaner(req.getCleaner())
                .setSaveDoor(req.getSaveDoor())
                .setBinDoor(req.getBinDoor())
                .setModifyTime(System.currentTimeMillis());
        millEquipmentRepository.updateById(millEquipment);
    }

    @Override
    public void updateAutoChange(Long equipmentId, Boolean autoChange){
        millEquipmentRepository.updateById(new MillEquipment().setId(equipmentId).setAutoChange(autoChange));
    }

    /**
     * Only id, name and type are filled. The detail view built from it therefore has null status
     * and lights, and its online flag comes out 0.
     */
    private MillEquipment SysEquipmentConvertMillEquipment(SysEquipment sysEquipment) {
        if (ObjectUtils.isEmpty(sysEquipment)) return null;
        MillEquipment millEquipment = new MillEquipment();
        millEquipment.setId(sysEquipment.getId());
        millEquipment.setName(sysEquipment.getName());
        millEquipment.setEquipmentType(sysEquipment.getEquipmentType());
        return millEquipment;
    }

    @Override
    public List<EquipmentDto> getSysEquipments() {
        // Lists every system equipment as a DTO with company id 0. Only id, name and type are set.
        List<SysEquipment> sysEquipments;
        if (CollectionUtils.isEmpty(sysEquipments = sysEquipmentMapper.getAll())) {
            return Collections.emptyList();
        }
        List<EquipmentDto> resps = new ArrayList<>(sysEquipments.size());
        for (SysEquipment sysEquipment:sysEquipments){
            EquipmentDto equipmentDto = new EquipmentDto();
            equipmentDto.setId(sysEquipment.getId());
            equipmentDto.setCompanyId(0L);
            equipmentDto.setEquipmentName(sysEquipment.getName());
            equipmentDto.setEquipmentType(sysEquipment.getEquipmentType());
            resps.add(equipmentDto);
        }
        return resps;
    }

    @Override
    public Map<Integer, List<EquipmentUsageMaterialDto>> getUsageMaterialsForyEquipmentType(Set<Integer> equipemtTypes) {
        List<SysEquipment> sysEquipments;
        // Empty input returns an immutable empty map without querying. So does finding no system
        // equipment for the given types.
        if (CollectionUtils.isEmpty(equipemtTypes)||CollectionUtils.isEmpty(sysEquipments = sysEquipmentMapper.listByTypes(equipemtTypes))) {
            return Collections.emptyMap();
        }
        // All available material ids of every matched system equipment are loaded in one query and
        // indexed by id.
        Map<Long, MaterialClass> materialClassMap = materialClassRepository.listByIds(sysEquipments.stream()
                        .map(SysEquipment::getAvailableMaterialIds)
                        .flatMap(Collection::stream)
                        .collect(Collectors.toSet()))
                .stream().collect(Collectors.toMap(MaterialClass::getId, e -> e));

        // Keyed by equipment type. Ids without a loaded material class are dropped, and two system
        // equipments sharing a type make toMap throw IllegalStateException.
        return sysEquipments.stream().collect(Collectors.toMap(SysEquipment::getEquipmentType,
                sysEquipment -> structureEquipmentUsageMaterialDtos(sysEquipment.getAvailableMaterialIds().stream().map(materialClassMap::get).filter(Objects::nonNull).collect(Collectors.toList()),sysEquipment.getEquipmentType())));
    }

    @Override
    public List<EquipmentDto> selectAllNullContractMachining() {
        // Unlike the hand-written converters, this copies properties by matching names with
        // Hutool's BeanUtil.
        return BeanUtil.copyToList(millEquipmentRepository.selectAllNullContractMachining(),EquipmentDto.class);
    }

    @Override
    public Long selectEquipmentContractMachiningDeviceId() {
        List<MillEquipment> list = millEquipmentRepository.selectEquipmentContractMachining();
        // Returns the contractCompanyId of the first contract-machining equipment listed, or null
        // when there is none.
        return CollectionUtil.isEmpty(list)?null:list.get(0).getContractCompanyId();
    }

}
