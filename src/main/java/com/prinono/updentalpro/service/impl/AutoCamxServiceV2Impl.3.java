package com.prinono.updentalpro.service.impl;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentSiloDto;
import com.prinono.updentalpro.enums.AutoCamStatusEnum;
import com.prinono.updentalpro.enums.BlankShapeEnum;
import com.prinono.updentalpro.enums.CamStyleTypeEnum;
import com.prinono.updentalpro.enums.OrderTypeEnum;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.enums.ToothStatusEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.frame.international.International;
import com.prinono.updentalpro.pojo.dto.LocalFileDto;
import com.prinono.updentalpro.pojo.dto.MillEquipmentDto;
import com.prinono.updentalpro.pojo.dto.MinTaskEquipmentDto;
import com.prinono.updentalpro.pojo.dto.PreAutoCamBlankDto;
import com.prinono.updentalpro.pojo.dto.PreAutoCamInfoDto;
import com.prinono.updentalpro.pojo.entity.AutoCam;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.BlankHistory;
import com.prinono.updentalpro.pojo.entity.Cam;
import com.prinono.updentalpro.pojo.entity.CamQueue;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.pojo.entity.MillEquipmentJig;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Temp;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.request.ResetCamOrderReq;
import com.prinono.updentalpro.pojo.request.StartCamReq;
import com.prinono.updentalpro.pojo.request.UpdateCamEquipmentReq;
import com.prinono.updentalpro.pojo.response.RecommendEquipmentRes;
import com.prinono.updentalpro.pojo.response.StartAutoCamResp;
import com.prinono.updentalpro.pojo.response.cam.StartCamRes;
import com.prinono.updentalpro.pojo.response.library.MaterialAnRepairRelationDto;
import com.prinono.updentalpro.pojo.response.library.ShapeMaterialDto;
import com.prinono.updentalpro.repository.AutoCamRepository;
import com.prinono.updentalpro.repository.BlankHistoryRepository;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.CamQueueRepository;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.MillEquipmentJigRepository;
import com.prinono.updentalpro.repository.MillEquipmentRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.TempRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.AutoCamBatchService;
import com.prinono.updentalpro.service.AutoCamServiceV2;
import com.prinono.updentalpro.service.CamService;
import com.prinono.updentalpro.service.MillEquipmentJigService;
import com.prinono.updentalpro.service.MillEquipmentService;
import com.prinono.updentalpro.service.MillService;
import com.prinono.updentalpro.util.AssertUtil;
import com.prinono.updentalpro.util.BeanCopierUtil;
import com.prinono.updentalpro.util.DateUtil;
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

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class AutoCamxServiceV2Impl implements AutoCamServiceV2 {

    private static final Logger log = LoggerFactory.getLogger(AutoCamxServiceV2Impl.class);

    @Autowired
    private ToothRepository toothRepository;

    @Autowired
    private FileExtRepository fileExtRepository;

    @Autowired
    private BlankRepository blankRepository;

    @Autowired
    private MaterialClassRepository materialClassRepository;

    @Autowired
    private AutoCamBatchService autoCamBatchService;

    @Autowired
    private CamService camService;

    @Autowired
    private AutoCamRepository autoCamRepository;

    @Autowired
    private MillEquipmentService millEquipmentService;

    @Autowired
    private CamQueueRepository camQueueRepository;

    @Autowired
    private OrderRepository orderRepository;

    @Autowired
    private TempRepository tempRepository;

    @Autowired
    private MillEquipmentRepository millEquipmentRepository;

    @Autowired
    private BlankHistoryRepository blankHistoryRepository;

    @Autowired
    private MillService millService;

    @Autowired
    private International international;

    @Autowired
    private MillEquipmentJigService millEquipmentJigService;

    @Autowired
    private MillEquipmentJigRepository millEquipmentJigRepository;
    @Override
    public Long saveAutoCam(Long orderId, Long camId, List<Long> modelIds, Long autoCamBatchId,
                            Boolean isNew, Long millEquipmentId) {

        AutoCam autoCam = new AutoCam();
        autoCam.setOrderId(orderId);
        autoCam.setCamId(camId);
        autoCam.setModelIds(modelIds);
        autoCam.setStatus(AutoCamStatusEnum.IN_PROGRESS.code);
        autoCam.setGmtCreate(DateUtil.getNowTime());
        autoCam.setAutoCamBatchId(autoCamBatchId);
        autoCam.setMillEquipmentId(millEquipmentId);
        autoCamRepository.save(autoCam);

        autoCamBatchService.updateFindCount(autoCamBatchId, isNew);
        saveAutoCamModelInfo(modelIds, autoCam);
        return autoCam.getId();
    }

    @Override
    public List<String> checkMaterialSupport(Long orderId) {
        if (orderRepository.getById(orderId).getType().equals(OrderTypeEnum.FullMouth.code)) {
            List<MaterialClass> materials = materialClassRepository.getByIds(Collections.singletonList(4L));
            checkShapeTypeSupport(materials);
            Map<Long, MaterialClass> materialMap = materials.stream()
                    .collect(Collectors.toMap(MaterialClass::getId, e -> e));
            List<String> materialNames = new ArrayList<>();
            List<MillEquipment> millEquipments = millEquipmentService.listByMaterialId(orderId, 4L);
            if (CollectionUtils.isEmpty(millEquipments)) {
                MaterialClass material = materialMap.get(4L);
                AssertUtil.isTrue(material != null, "material: 4");
                String convertName = international.getSingleConvert("SysMaterial", material.getMaterialName(), material.getMaterialName());
                materialNames.add(convertName);
            }
            return materialNames;
        }
        List<Tooth> teeth = toothRepository.listByOrderIdAndToothStatus(orderId, ToothStatusEnum.autoCamToothStatus());
        List<String> repairTypes = teeth.stream().map(t -> CamStyleTypeEnum.converCamStyleType(t.getRepairType()).name).collect(Collectors.toList());
        if (teeth.isEmpty()) {
            return Collections.emptyList();
        }
        Set<Long> classIds = teeth.stream().map(Tooth::getMaterialId).collect(Collectors.toSet());
        List<MaterialClass> materials = materialClassRepository.getByIds(classIds);
        checkShapeTypeSupport(materials);
        Map<Long, MaterialClass> materialMap = materials.stream()
                .collect(Collectors.toMap(MaterialClass::getId, e -> e));
        List<String> materialNames = new ArrayList<>();
        List<MillEquipmentJig> allJig = millEquipmentJigService.findJigThenInit();
        for (Long classId : classIds) {
            // 有夹具同时支持该材料和修复类型时跳过，否则记为不支持
            if (Objects.isNull(materialMap.get(classId))
                    || (!allJig.stream().map(MillEquipmentJig::getShapeMaterialDtos).flatMap(Collection::stream).noneMatch(t -> t.getMaterials().contains(convertMaterialName(materialMap.get(classId).getMaterialName())))
                    && !allJig.stream().map(MillEquipmentJig::getMaterialAnRepairRelationDtos).flatMap(Collection::stream).noneMatch(t -> new HashSet<>(t.getRepairTypes()).containsAll(repairTypes)))) {
                continue;
            }
            MaterialClass material = materialMap.get(classId);
            AssertUtil.isTrue(material != null, "material: " + classId);
            String convertName = international.getSingleConvert("SysMaterial", material.getMaterialName(), material.getMaterialName());
            materialNames.add(convertName);
        }
        return materialNames;
    }

    @Override
    public RecommendEquipmentRes recommendEquipmentByBlankId(Long orderId, Long blankId) {
        Blank blank = blankRepository.getById(blankId);
        if (blank == null) {
            throw new BusinessRuntimeException(StateCodeEnum.BLANK_HAS_EXHAUSTED);
        }
        MaterialClass materialClass = materialClassRepository.getById(blank.getMaterialId());
        if (blank.getCamId() != null) {
            CamQueue camQueue = camQueueRepository.getOneByCamId(blank.getCamId());
            if (camQueue != null) {
                RecommendEquipmentRes res = new RecommendEquipmentRes();
                MillEquipment equipment = millEquipmentRepository.getById(camQueue.getEquipmentId());
                res.setEquipment(equipment);
                Long jigId = matchMillEquipmentJig(orderId, materialClass, equipment);
                MillEquipmentJig jig = millEquipmentJigRepository.getById(jigId);
                res.setJigId(jigId);
                res.setJigName(jig.getJigName());
                return res;
            }
        }
        MillEquipment minTaskEquipment = millEquipmentService.getMinTaskEquipment(orderId, blank.getMaterialId());
        if (minTaskEquipment == null) {
            return null;
        }
        Integer minTaskSilo = millEquipmentService.getMinTaskSilo(minTaskEquipment.getId());
        RecommendEquipmentRes res =  new RecommendEquipmentRes();
        res.setEquipment(minTaskEquipment);
        res.setSilo(minTaskSilo);
        Long jigId = matchMillEquipmentJig(orderId, materialClass, minTaskEquipment);
        MillEquipmentJig jig = millEquipmentJigRepository.getById(jigId);
        res.setJigId(jigId);
        res.setJigName(jig.getJigName());
        return res;
    }

    @Override
    public void updateCamEquipment(UpdateCamEquipmentReq req) {
        AutoCam autoCam = autoCamRepository.getById(req.getAutoCamId());
        autoCam.setMillEquipmentId(req.getMachineId());
        autoCam.setJigId(req.getJigId());
        autoCamRepository.updateById(autoCam);

        List<BlankHistory> list = blankHistoryRepository.listByOrderIdAndCamId(autoCam.getOrderId(), autoCam.getCamId());
        List<Long> blankIds = list.stream().map(BlankHistory::getBlankId).collect(Collectors.toList());
        List<Long> historyIds = list.stream().map(BlankHistory::getId).collect(Collectors.toList());

        // blank和blank_history更新对应机器
        blankRepository.updateEquipmentInfo(blankIds, req.getMachineId(), req.getSilo());
        blankHistoryRepository.updateEquipmentInfo(historyIds, req.getMachineId(), req.getSilo());
    }

    private Optional<StartAutoCamResp> doResetRoundAutoCam(AutoCam autoCam, Cam cam, ResetCamOrderReq req) {
        Temp temp = tempRepository.getByCamId(autoCam.getCamId());
        if (temp == null) {
            log.error("发现缺少过程文件的cam订单，执行订单逻辑重置，autoCamId: {}", autoCam.getCamId());
            // 没过程文件,重置
            correctBlankAndCamOrder(autoCam, cam);
            return Optional.empty();
        }
        LocalFileDto tempFile = buildCamTempDown(req.getOrderId(), autoCam.getCamId(), temp, req.getWorkspace());
        StartCamReq startCamReq = resetStartCam(req, autoCam);
        startCamReq.setJudgeIllegal(false);
        startCamReq.setJigId(req.getJigId());
        startCamReq.setOldAutoCamId(req.getOldAutoCamId());
        StartCamRes startCamRes = camService.startCam(startCamReq);
        StartAutoCamResp resp = new StartAutoCamResp();
        resp.setCamId(autoCam.getCamId());
        resp.setOrderId(req.getOrderId());
        resp.setStartCamRes(startCamRes);
        resp.setCamTempDown(tempFile);
        return Optional.of(resp);
    }

    private void checkShapeTypeSupport(List<MaterialClass> materials) {
        for (MaterialClass material : materials) {
            if(material.getEmbryopieceType().intValue() != BlankShapeEnum.ROUND.type && material.getEmbryopieceType().intValue() != BlankShapeEnum.CHUNK.type){
                throw new BusinessRuntimeException(StateCodeEnum.NOT_SUPPORTED_BLANK_SHAPE);
            }
        }
    }

    private void correctBlankAndCamOrder(AutoCam autoCam, Cam cam){
        // 对于roundBlank，需要重置blank
        autoCamRepository.updateFinishRedo(autoCam.getId(), Boolean.TRUE);
        Blank blank = blankRepository.getRoundByCamId(cam.getId());
        blankRepository.resetBlank(blank.getId());
        blankHistoryRepository.deleteByCamId(cam.getId());
    }

    private void resetChunkCamOrder(AutoCam autoCam, Cam cam) {
        autoCamRepository.updateFinishRedo(autoCam.getId(), Boolean.TRUE);
        FileExt ncFileExt = fileExtRepository.getOneByFileId(autoCam.getNcFileId());
        if (ncFileExt != null && ncFileExt.getNcBatchId() != null && !Boolean.TRUE.equals(ncFileExt.getHasMilled())) {
            millService.handleCamQueueByNcIdV2(ncFileExt.getFileId());
        }
        List<Blank> blank = blankRepository.getChunkByCamId(cam.getId());
        List<Long> blankIds = blank.stream().map(Blank::getId).collect(Collectors.toList());
        blankRepository.resetChunk(blankIds);
        blankHistoryRepository.deleteByCamId(cam.getId());
    }

    /**
     * 设置设备信息
     */
    private void setEquipmentInfo(List<PreAutoCamInfoDto> list, List<Tooth> teeth) {
        Set<Long> camIds = list.stream().map(PreAutoCamInfoDto::getBlank).map(PreAutoCamBlankDto::getCamId).filter(Objects::nonNull).collect(Collectors.toSet());
        Map<Long, CamQueue> map = camQueueRepository.getCamIdMap(camIds);

        List<EquipmentSiloDto> inUseList = new ArrayList<>();
        List<PreAutoCamInfoDto> chunkList = new ArrayList<>();
        for (PreAutoCamInfoDto dto : list) {
            if (dto.getBlank().getShape().intValue() == BlankShapeEnum.ROUND.type) {
                CamQueue camQueue = map.get(dto.getBlank().getCamId());
                // 本次可能为新增,需要分配设备
                if (camQueue == null) {
                    MinTaskEquipmentDto equipment = millEquipmentService.getMinTaskEquipment(dto.getBlank().getMaterialId(), inUseList, teeth);
                    if (equipment != null) {
                        Integer silo = millEquipmentService.getMinTaskSilo(equipment.getId(), inUseList);
                        dto.setEquipment(BeanCopierUtil.copy(equipment, MillEquipmentDto.class));
                        dto.setSilo(silo);
                        inUseList.add(new EquipmentSiloDto().setEquipmentId(equipment.getId()).setSiloCode(silo));
                    }
                } else {
                    MillEquipment equipment = millEquipmentRepository.getById(camQueue.getEquipmentId());
                    dto.setEquipment(BeanCopierUtil.copy(equipment, MillEquipmentDto.class));
                    Long jigId = matchMillEquipmentJig(dto, equipment);
                    dto.setEquipment(dto.getEquipment().setJigId(jigId));
                    dto.setSilo(camQueue.getSiloCode());
                    inUseList.add(new EquipmentSiloDto().setEquipmentId(equipment.getId()).setSiloCode(camQueue.getSiloCode()));
                }
            } else if (dto.getBlank().getShape().intValue() == BlankShapeEnum.CHUNK.type) {
                chunkList.add(dto);
            } else {
                throw new BusinessRuntimeException(StateCodeEnum.NOT_SUPPORTED_BLANK_SHAPE);
            }
        }
        // 块型设备分配(一个组（机器）最多三个）
        int start = 0;
        int end = chunkList.size() - 1;
        int step = 3;

        for (int i = start; i <= end; i += step) {
            int to = Math.min(i + 3, end + 1);
            List<PreAutoCamInfoDto> subList = chunkList.subList(i, to);
            subList.get(0).getBlank().getMaterialId();
            Map<Long, MillEquipment> longMillEquipmentMap = new HashMap<>();
            for (PreAutoCamInfoDto preAutoCamInfoDto : subList) {
                MinTaskEquipmentDto equipment = millEquipmentService.getMinTaskEquipment(preAutoCamInfoDto.getBlank().getMaterialId(), inUseList, teeth);
                longMillEquipmentMap.put(preAutoCamInfoDto.getBlank().getMaterialId(), equipment);
            }
            if (!Objects.isNull(longMillEquipmentMap)) {
            for (PreAutoCamInfoDto dto : subList) {
                MillEquipment equipment = longMillEquipmentMap.get(dto.getBlank().getMaterialId());
                Integer silo = millEquipmentService.getMinTaskSilo(equipment.getId(), inUseList);
                dto.setEquipment(BeanCopierUtil.copy(equipment, MillEquipmentDto.class));
                dto.setSilo(silo);
                inUseList.add(new EquipmentSiloDto().setEquipmentId(equipment.getId()).setSiloCode(silo));
            }
            }
        }
        list.forEach(t -> t.setJig(millEquipmentJigService.getUpCamJig(t.getEquipment().getJigId())));
    }

    @NotNull
    private Long matchMillEquipmentJig(PreAutoCamInfoDto dto, MillEquipment equipment) {
        List<MillEquipmentJig> matchMillEquipmentJigs = new ArrayList<>();
        List<MillEquipmentJig> millEquipmentJigs = millEquipmentJigRepository.listByMillEquipmentId(equipment.getId());
        if (CollectionUtils.isEmpty(millEquipmentJigs)) {
            millEquipmentJigs = millEquipmentJigService.findJigThenInit();
        }
        for (MillEquipmentJig millEquipmentJig : millEquipmentJigs) {
            List<String> repairTypes = dto.getBlank().getRepairTypes().stream().map(t -> CamStyleTypeEnum.converCamStyleType(t).name).collect(Collectors.toList());
            List<MaterialAnRepairRelationDto> materialAnRepairRelationDtos = millEquipmentJig.getMaterialAnRepairRelationDtos().stream().filter(t -> t.getMaterialType().equals(convertMaterialName(dto.getBlank().getMaterialName()))).filter(t -> new HashSet<>(t.getRepairTypes()).containsAll(repairTypes)).collect(Collectors.toList());
            Set<ShapeMaterialDto> shapeMaterialDtoSet = millEquipmentJig.getShapeMaterialDtos().stream().filter(f -> f.getMaterials().contains(convertMaterialName(dto.getBlank().getMaterialName()))).filter(f -> f.getShape().equals(dto.getBlank().getShape().toString())).collect(Collectors.toSet());
            if (CollectionUtils.isEmpty(shapeMaterialDtoSet) || CollectionUtils.isEmpty(materialAnRepairRelationDtos)) {
            } else {
                matchMillEquipmentJigs.add(millEquipmentJig);
            }
        }
        if (CollectionUtils.isEmpty(matchMillEquipmentJigs)) {
            throw new BusinessRuntimeException(StateCodeEnum.There_is_no_available_processing_machine);
        }

        return matchMillEquipmentJigs.get(0).getId();
    }

    /**
     * 匹配工作台的夹具
     */
    private Long matchMillEquipmentJig(Long orderId, MaterialClass materialClass, MillEquipment equipment) {
        List<Tooth> teeth = toothRepository.listByOrderId(orderId);
        List<String> repairTypes = teeth.stream().filter(t -> t.getMaterialId().equals(materialClass.getId())).map(t -> CamStyleTypeEnum.converCamStyleType(t.getRepairType()).name).collect(Collectors.toList());
        List<MillEquipmentJig> matchMillEquipmentJigs = new ArrayList<>();
        List<MillEquipmentJig> millEquipmentJigs = millEquipmentJigRepository.listByMillEquipmentId(equipment.getId());
        if (CollectionUtils.isEmpty(millEquipmentJigs)) {
            millEquipmentJigs = millEquipmentJigService.findJigThenInit();
        }
        for (MillEquipmentJig millEquipmentJig : millEquipmentJigs) {
            List<MaterialAnRepairRelationDto> materialAnRepairRelationDtos = millEquipmentJig.getMaterialAnRepairRelationDtos().stream().filter(t -> t.getMaterialType().equals(convertMaterialName(materialClass.getMaterialName()))).filter(t -> new HashSet<>(t.getRepairTypes()).containsAll(repairTypes)).collect(Collectors.toList());
            Set<ShapeMaterialDto> shapeMaterialDtoSet = millEquipmentJig.getShapeMaterialDtos().stream().filter(f -> f.getMaterials().contains(convertMaterialName(materialClass.getMaterialName()))).filter(f -> f.getShape().equals(materialClass.getEmbryopieceType().toString())).collect(Collectors.toSet());
            if (CollectionUtils.isEmpty(shapeMaterialDtoSet) || CollectionUtils.isEmpty(materialAnRepairRelationDtos)) {
            } else {
                matchMillEquipmentJigs.add(millEquipmentJig);
            }
        }
        if (CollectionUtils.isEmpty(matchMillEquipmentJigs)) {
            throw new BusinessRuntimeException(StateCodeEnum.There_is_no_available_processing_machine);
        }

        return matchMillEquipmentJigs.get(0).getId();
    }

    private String convertMaterialName(String materialName) {
        if (materialName.equals("SinteringMetal")) {
            return "Sintering-Metal";
        } else if (materialName.equals("Wax")) {
            return "WAX";
        }
        return materialName;
    }
}
