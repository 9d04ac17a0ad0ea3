package com.prinono.updentalpro.service.impl;
import com.prinono.updentalpro.enums.AutoCamBatchStatusEnum;
import com.prinono.updentalpro.enums.BlankShapeEnum;
import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.enums.OrderStatusEnum;
import com.prinono.updentalpro.enums.OrderTypeEnum;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.enums.ToothStatusEnum;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.frame.helper.MongoHelper;
import com.prinono.updentalpro.pojo.dto.AddCamBlankDto;
import com.prinono.updentalpro.pojo.dto.CamToothBlankBindDto;
import com.prinono.updentalpro.pojo.dto.ChunkBlankModelStartCamDto;
import com.prinono.updentalpro.pojo.dto.MatchEquipmentJigDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchFileDto;
import com.prinono.updentalpro.pojo.entity.AutoCam;
import com.prinono.updentalpro.pojo.entity.AutoCamBatch;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.Cam;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.entity.MillEquipmentJig;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.OrderFinish;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.request.AddCamReq;
import com.prinono.updentalpro.pojo.request.ResetCamOrderByBlankReq;
import com.prinono.updentalpro.pojo.request.ResetCamOrderReq;
import com.prinono.updentalpro.pojo.request.StartAutoCamV3Req;
import com.prinono.updentalpro.pojo.request.StartCamReq;
import com.prinono.updentalpro.pojo.request.StartPartialChunkAutoCamReq;
import com.prinono.updentalpro.pojo.request.StartPartialRoundAutoCamReq;
import com.prinono.updentalpro.pojo.response.CheckOldCamOrderRes;
import com.prinono.updentalpro.pojo.response.StartAutoCamResp;
import com.prinono.updentalpro.pojo.response.cam.StartAutoCamV3Res;
import com.prinono.updentalpro.pojo.response.cam.StartCamRes;
import com.prinono.updentalpro.pojo.response.library.MaterialAnRepairRelationDto;
import com.prinono.updentalpro.pojo.response.library.ShapeMaterialDto;
import com.prinono.updentalpro.repository.AutoCamBatchRepository;
import com.prinono.updentalpro.repository.AutoCamRepository;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.CamRepository;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.MillEquipmentJigRepository;
import com.prinono.updentalpro.repository.OrderFinishRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.AutoCamBatchService;
import com.prinono.updentalpro.service.AutoCamServiceV2;
import com.prinono.updentalpro.service.CamService;
import com.prinono.updentalpro.service.MillEquipmentJigService;
import com.prinono.updentalpro.service.WorkFlowService;
import com.prinono.updentalpro.util.AesUtil;
import com.prinono.updentalpro.util.AssertUtil;
import com.prinono.updentalpro.util.BeanCopierUtil;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import javax.servlet.http.HttpServletRequest;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class AutoCamxServiceV2Impl implements AutoCamServiceV2 {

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
    private AutoCamBatchRepository autoCamBatchRepository;
    @Autowired
    private WorkFlowService workFlowService;
    @Autowired
    private CamService camService;
    @Autowired
    private AutoCamRepository autoCamRepository;
    @Autowired
    private OrderRepository orderRepository;
    @Autowired
    private CamRepository camRepository;
    @Autowired
    private FileRepository fileRepository;
    @Autowired
    private HttpServletRequest httpServletRequest;
    @Autowired
    private MillEquipmentJigService millEquipmentJigService;

    @Autowired
    private MillEquipmentJigRepository millEquipmentJigRepository;
    @Autowired
    private OrderFinishRepository orderFinishRepository;
    @Autowired
    private MongoHelper mongoHelper;


    /**
     * 1.chunk的材料 可能相同 也可能不同
     * 有几个毛坯 和 几个模型文件， 每个模型文件获取tooth， 然后按毛坯形状区分 如果是chunk 按照关系添加。
     *如果不是chunk 直接按照之前的方式来
     */
    @Override
    public StartAutoCamV3Res startAutoCamV3(StartAutoCamV3Req req) {
        StartAutoCamV3Res res = new StartAutoCamV3Res();
        List<StartAutoCamResp> startRoundCamList = new ArrayList<>();
        List<StartCamRes> startChunkCamList = new ArrayList<>();
        res.setStartRoundCamList(startRoundCamList);
        res.setStartChunkCamList(startChunkCamList);

        List<CamToothBlankBindDto> teethBlankInfo = req.getTeethBlankInfo();

        Set<Long> blankIds = teethBlankInfo.stream().map(CamToothBlankBindDto::getBlankId).collect(Collectors.toSet());

        Order order = orderRepository.getById(req.getOrderId());
        if (!order.getType().equals(OrderTypeEnum.FullMouth.code) && CollectionUtils.isEmpty(teethBlankInfo)) {
            return res;
        }

        if (!order.getType().equals(OrderTypeEnum.FullMouth.code) && blankIds.size() != teethBlankInfo.size()) {
            // 毛坯id不能重复, 防止毛坯共用
            throw new BusinessRuntimeException(StateCodeEnum.CANNOT_REUSABLE_BLANK);
        }
        List<CamToothBlankBindDto> roundList = new ArrayList<>();
        if (!order.getType().equals(OrderTypeEnum.FullMouth.code)) {
            List<String> toothNumbers = teethBlankInfo.stream().map(CamToothBlankBindDto::getToothNumberList)
                    .flatMap(Collection::stream)
                    .collect(Collectors.toList());
            List<Tooth> teeth = toothRepository.listOrderToothByNumbersAndToothStatus(req.getOrderId(),
                    toothNumbers, ToothStatusEnum.autoCamStatusWithDoing());

            List<Long> modelIds = teeth.stream().map(Tooth::getModelId).collect(Collectors.toList());

            Map<Long, Blank> blankMap = blankRepository.getIdMap(blankIds);

            Map<Long, List<CamToothBlankBindDto>> chunkMap = new HashMap<>();
            for (CamToothBlankBindDto info : teethBlankInfo) {
                AssertUtil.isTrue(info.getMachineId() != null, "info.machineId");
                if (info.getSilo() == null) {
                    info.setSilo(1);
                }
                Blank blank = blankMap.get(info.getBlankId());
                if (blank.getShape().intValue() == BlankShapeEnum.ROUND.type) {
                    roundList.add(info);
                } else if (blank.getShape().intValue() == BlankShapeEnum.CHUNK.type) {
                    List<CamToothBlankBindDto> chunkList = chunkMap.getOrDefault(info.getMachineId(), new ArrayList<>());
                    chunkList.add(info);
                    chunkMap.put(info.getMachineId(), chunkList);
                } else {
                    throw new BusinessRuntimeException(StateCodeEnum.NOT_SUPPORTED_BLANK_SHAPE);
                }
            }
            Long autoCamBatchId;
            if (req.getJudgeIllegal()) {
                autoCamBatchId = req.getAutoCamBatchId();
            } else {
                autoCamBatchId = autoCamBatchService.saveAutoCamBatch(modelIds, req.getOrderId());
            }
            Map<String, Tooth> numberToothMap = teeth.stream().collect(Collectors.toMap(Tooth::getNumber, t -> t, (v1, v2) -> v2));

            Map<Long, FileExt> modelMap = fileExtRepository.mapByFileIds(modelIds);

            // 圆形的开始
            for (CamToothBlankBindDto info : roundList) {
                List<Tooth> roundTeeth = info.getToothNumberList().stream().map(numberToothMap::get).collect(Collectors.toList());
                Blank blank = blankMap.get(info.getBlankId());
                StartAutoCamResp roundResp = roundAppointStartCam(order, blank, roundTeeth.stream().filter(Objects::nonNull).map(Tooth::getModelId).collect(Collectors.toList()), modelMap, req, autoCamBatchId, info);
                res.getStartRoundCamList().add(roundResp);
            }

            // chunk 开始
            for (Map.Entry<Long, List<CamToothBlankBindDto>> entry : chunkMap.entrySet()) {
                List<StartCamRes> chunkRespList = chunkAppointStartCam(blankMap, numberToothMap, modelMap, req, autoCamBatchId, entry.getValue());
                res.getStartChunkCamList().addAll(chunkRespList);
            }

            workFlowService.startSoftWare(req.getOrderId(), FlowRecordTypeEnum.PROCESSING_AUTO_CAM);
        } else {
            List<Long> modelIds = req.getTeethBlankInfo().stream()
                    .map(CamToothBlankBindDto::getFileIds)
                    .flatMap(Collection::stream).collect(Collectors.toList());

            Map<Long, Blank> blankMap = blankRepository.getIdMap(blankIds);
            for (CamToothBlankBindDto info : teethBlankInfo) {
                AssertUtil.isTrue(info.getMachineId() != null, "info.machineId");
                AssertUtil.isTrue(info.getSilo() != null, "info.Silo");
                roundList.add(info);
            }
            Long autoCamBatchId;
            if (req.getJudgeIllegal()) {
                autoCamBatchId = req.getAutoCamBatchId();
            } else {
                autoCamBatchId = autoCamBatchService.saveAutoCamBatch(modelIds, req.getOrderId());
            }
            Map<Long, FileExt> modelMap = fileExtRepository.mapByFileIds(modelIds);
            // 圆形的开始
            for (CamToothBlankBindDto info : roundList) {
                Blank blank = blankMap.get(info.getBlankId());
                StartAutoCamResp roundResp = roundAppointStartCam(order, blank, info.getFileIds(), modelMap, req, autoCamBatchId, info);
                res.getStartRoundCamList().add(roundResp);
            }
            workFlowService.startSoftWare(req.getOrderId(), FlowRecordTypeEnum.PROCESSING_AUTO_CAM);
        }

        return res;
    }

    @NotNull
    private HashMap<String, Object> getNewData(Long id) {
        HashMap<String, Object> newData = new HashMap<>();
        String requestAddress = httpServletRequest.getRequestURL().toString().
                replaceAll(httpServletRequest.getRequestURI().substring(1), "");
        newData.put("requestAddress", requestAddress);
        newData.put("encryption", AesUtil.encrypt(String.valueOf(id)));
        return newData;
    }

    @Override
    public StartAutoCamV3Res startCamJudgeIllegal(StartAutoCamV3Req req) {
        req.setJudgeIllegal(true);

        List<CamToothBlankBindDto> teethBlankInfo = req.getTeethBlankInfo();
        Blank blank = blankRepository.getById(teethBlankInfo.get(0).getBlankId());
        req.setCamId(blank.getCamId());

        Cam cam = camRepository.getById(blank.getCamId());
        req.setAutoCamBatchId(cam.getAutoCamBatchId());
        req.setAutoCamId(cam.getOrderAutoCamId());
        return startAutoCamV3(req);
    }

    @Override
    public CheckOldCamOrderRes checkOldCamOrder(Long orderId) {
        CheckOldCamOrderRes res = new CheckOldCamOrderRes();
        res.setHasOldCamOrder(Boolean.FALSE);
        res.setNeedConfirm(Boolean.FALSE);
        res.setContinueGenerateNc(Boolean.FALSE);
        AutoCamBatch autoCamBatch = autoCamBatchRepository.getByOrderId(orderId);
        if (autoCamBatch == null) {
            return res;
        }
        List<AutoCam> list = autoCamRepository.getNotFinishRedo(autoCamBatch.getId());
        if (CollectionUtils.isEmpty(list)) {
            return res;
        }
        res.setHasOldCamOrder(Boolean.TRUE);
        res.setNeedConfirm(!Boolean.TRUE.equals(autoCamBatch.getUserRedo()));
        res.setContinueGenerateNc(AutoCamBatchStatusEnum.TO_BE_CONFIRMED.code == autoCamBatch.getStatus());
        return res;
    }

    @Override
    public List<StartAutoCamResp> resetCamOrder(ResetCamOrderReq req) {
        Order order = orderRepository.getById(req.getOrderId());
        if (order.getType().equals(OrderTypeEnum.Nest.code)) {
            List<File> files = fileRepository.listByCondition(new SearchFileDto().setOrderId(req.getOrderId()).setType(ScanResultEnum.NC.code));
            List<FileExt> ncs = fileExtRepository.listByFileIds(files.stream().map(File::getId).collect(Collectors.toList()));
            ncs.forEach(t -> {
                t.setHasMilled(false);
                fileExtRepository.updateById(t);
            });

        }

        AutoCamBatch autoCamBatch = autoCamBatchRepository.getByOrderId(req.getOrderId());
        AssertUtil.isTrue(autoCamBatch != null, "autoCamBatch");
        orderRepository.updateOrderStatusById(req.getOrderId(), OrderStatusEnum.WAIT_PROCESSING);
        toothRepository.updateToothStatusByOrderId(req.getOrderId(), ToothStatusEnum.WAIT_NEST);
        List<AutoCam> autoCams = autoCamRepository.getNotFinishRedo(autoCamBatch.getId());
        OrderFinish orderFinish = orderFinishRepository.getByOrderId(req.getOrderId());
        mongoHelper.clearFieldsByEntityId(orderFinish.getId(), OrderFinish.class, new String[]{"nestTime", "processTime"});


        List<StartAutoCamResp> list = new ArrayList<>();
        if (CollectionUtils.isEmpty(autoCams)) {
            return list;
        }
        List<Long> camIds = autoCams.stream().map(AutoCam::getCamId).collect(Collectors.toList());
        List<Cam> cams = camRepository.getByIds(camIds);
        Map<Long, Cam> camMap = cams.stream().collect(Collectors.toMap(Cam::getId, cam -> cam));

        for (AutoCam autoCam : autoCams) {
            Cam cam = camMap.get(autoCam.getCamId());
            AssertUtil.isTrue(cam != null, "no cam, AutoCamId: " + autoCam.getId());
            if (cam.getType().intValue() == BlankShapeEnum.CHUNK.type) {
                resetChunkCamOrder(autoCam, cam);
            } else {
                doResetRoundAutoCam(autoCam, cam, req).ifPresent(list::add);
            }
        }

        return list;
    }

    @Override
    public List<StartAutoCamResp> resetPartialCamOrder(ResetCamOrderByBlankReq req) {
        AutoCamBatch autoCamBatch = autoCamBatchRepository.getByOrderId(req.getOrderId());
        Blank blank = blankRepository.getById(req.getBlankId());
        AutoCam autoCam = autoCamRepository.getOneOrderAutoCam(req.getOrderId(), autoCamBatch.getId(), blank.getCamId());
        List<Long> modelIds = autoCam.getModelIds();
        Set<Long> toothIds = toothRepository.listByModelIds(modelIds).stream().map(Tooth::getId).collect(Collectors.toSet());
        toothRepository.updateToothStatusRawByIds(toothIds, ToothStatusEnum.WAIT_NEST);

        Cam cam = camRepository.getById(blank.getCamId());
        if (cam.getType().intValue() == BlankShapeEnum.CHUNK.type) {
            resetChunkCamOrder(autoCam, cam);
            return Collections.emptyList();
        }
        return doResetRoundAutoCam(autoCam, cam, req).
                map(Collections::singletonList).orElse(Collections.emptyList());
    }

    @Override
    public StartAutoCamV3Res startPartialRoundAutoCam(StartPartialRoundAutoCamReq req) {
        StartAutoCamV3Res res = new StartAutoCamV3Res();
        List<StartAutoCamResp> startRoundCamList = new ArrayList<>();
        List<StartCamRes> startChunkCamList = new ArrayList<>();
        res.setStartRoundCamList(startRoundCamList);
        res.setStartChunkCamList(startChunkCamList);

        Order order = orderRepository.getById(req.getOrderId());

        Long autoCamBatchId = autoCamBatchRepository.getByOrderId(req.getOrderId()).getId();
        Blank blank = blankRepository.getById(req.getBlankId());
        StartAutoCamResp roundResp = roundAppointStartPartialCam(order, blank, req, autoCamBatchId);
        res.getStartRoundCamList().add(roundResp);
        workFlowService.startSoftWare(req.getOrderId(), FlowRecordTypeEnum.PROCESSING_AUTO_CAM);
        return res;
    }

    @Override
    public StartAutoCamV3Res startPartialChunkAutoCam(StartPartialChunkAutoCamReq req) {
        MatchEquipmentJigDto matchEquipmentJigDto = confirmUseJigId(req.getBlankModelBindList().get(0).getBlankId(), req.getOldAutoCamId());
        req.setMachineId(matchEquipmentJigDto.getMillEquipmentId());
        req.setJigId(matchEquipmentJigDto.getJigId());

        AutoCamBatch autoCamBatch = autoCamBatchRepository.getByOrderId(req.getOrderId());
        List<String> toothNumbers = req.getBlankModelBindList().stream().map(ChunkBlankModelStartCamDto::getToothNumber)
                .collect(Collectors.toList());
        List<Tooth> teeth = toothRepository.listOrderToothByNumbersAndToothStatus(req.getOrderId(),
                toothNumbers, ToothStatusEnum.autoCamToothStatus());
        Map<String, Tooth> numberToothMap = teeth.stream().collect(Collectors.toMap(Tooth::getNumber, t -> t));
        List<AddCamBlankDto> blanks = new ArrayList<>();
        List<Long> modelIds = new ArrayList<>();
        for (ChunkBlankModelStartCamDto dto : req.getBlankModelBindList()) {
            Blank blank = blankRepository.getById(dto.getBlankId());
            if (Objects.isNull(blank.getMachineId())) {
                blankRepository.updateMachineId(req.getMachineId(), blank.getId());
            }
            blank.setMachineId(req.getMachineId());
            blankRepository.updateById(blank);
            Tooth tooth = numberToothMap.get(dto.getToothNumber());
            AddCamBlankDto camBlank = BeanCopierUtil.copy(blank, AddCamBlankDto.class);
            camBlank.setModelId(tooth.getModelId());
            camBlank.setJig(dto.getJig());
            blankRepository.updateJigById(dto.getJig(), blank.getId());
            blanks.add(camBlank);
            modelIds.add(tooth.getModelId());
        }
        AddCamReq camReq = new AddCamReq();
        camReq.setOrderId(req.getOrderId());
        camReq.setMachineId(req.getMachineId());
        camReq.setModelIds(modelIds);
        camReq.setShape(BlankShapeEnum.CHUNK.type);
        camReq.setBlanks(blanks);
        camReq.setAutoCamBatchId(autoCamBatch.getId());
        Long camId = camService.addCam(camReq);
        Long autoCamId = saveAutoCam(req.getOrderId(), camId, modelIds, autoCamBatch.getId(), Boolean.TRUE, req.getMachineId());

        StartCamReq startCamReq = getStartCamReq(req, modelIds, camId);
        startCamReq.setAutoCamId(autoCamId);
        startCamReq.setAddCamBlanks(blanks);
        startCamReq.setJigId(req.getJigId());
        StartCamRes startCamRes = camService.startCam(startCamReq);
        startCamRes.setCamId(startCamReq.getId());
        StartAutoCamV3Res res = new StartAutoCamV3Res();
        res.setStartRoundCamList(Collections.emptyList());
        res.setStartChunkCamList(Collections.singletonList(startCamRes));
        return res;
    }

    private MatchEquipmentJigDto confirmUseJigId(Long blankId, Long oldAutoCamId) {
        AutoCam oldAutoCam = autoCamRepository.getById(oldAutoCamId);
        MillEquipmentJig oldJig = millEquipmentJigRepository.getById(oldAutoCam.getJigId());
        MaterialClass needSupportMaterialClass = materialClassRepository.getById(blankRepository.getById(blankId).getMaterialId());
        MatchEquipmentJigDto resp = new MatchEquipmentJigDto(oldAutoCam.getMillEquipmentId(), oldAutoCam.getJigId());
        if (jigSupport(needSupportMaterialClass, oldJig)) {
            return resp;
        }
        List<MillEquipmentJig> list = millEquipmentJigService.findJigThenInit();
        List<MillEquipmentJig> supportMillEquipmentJigs = new ArrayList<>();
        for (MillEquipmentJig newJig : list) {
            if (jigSupport(needSupportMaterialClass, newJig)) {
                supportMillEquipmentJigs.add(newJig);
            }
        }
        MillEquipmentJig newMillEquipmentJig = supportMillEquipmentJigs.get(0);
        return resp.setMillEquipmentId(newMillEquipmentJig.getMillEquipmentId()).setJigId(newMillEquipmentJig.getId());
    }

    private Boolean jigSupport(MaterialClass materialClass, MillEquipmentJig millEquipmentJig) {
        List<MaterialAnRepairRelationDto> materialAnRepairRelationDtos =
                        millEquipmentJig.getMaterialAnRepairRelationDtos()
                                .stream().filter(t ->
                                        t.getMaterialType().equals(convertMaterialName(materialClass.getMaterialName())))
                                .collect(Collectors.toList());
        Set<ShapeMaterialDto> shapeMaterialDtoSet = millEquipmentJig.getShapeMaterialDtos().stream()
                .filter(f -> f.getShape().equals(materialClass.getEmbryopieceType().toString()) &&
                        f.getMaterials().contains(convertMaterialName(materialClass.getMaterialName())))
                .collect(Collectors.toSet());
        if (CollectionUtils.isEmpty(shapeMaterialDtoSet) || CollectionUtils.isEmpty(materialAnRepairRelationDtos)) {
            return false;
        }
        return true;
    }

}
