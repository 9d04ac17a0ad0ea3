package com.prinono.updentalpro.service.impl;

import cn.hutool.core.util.StrUtil;
import com.prinono.updentalpro.config.MinIOConfig;
import com.prinono.updentalpro.enums.AutoCamConfigEnum;
import com.prinono.updentalpro.enums.OrderTypeEnum;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.enums.StyleTypeEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.pojo.dto.AutoCamBlank;
import com.prinono.updentalpro.pojo.dto.BlankModelDto;
import com.prinono.updentalpro.pojo.dto.CamToothBlankBindDto;
import com.prinono.updentalpro.pojo.dto.LocalFileDto;
import com.prinono.updentalpro.pojo.dto.PreAutoCamBlankDto;
import com.prinono.updentalpro.pojo.dto.PreAutoCamInfoDto;
import com.prinono.updentalpro.pojo.entity.AutoCam;
import com.prinono.updentalpro.pojo.entity.AutoCamConfig;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.Cam;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.MillEquipmentJig;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Temp;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.request.StartAutoCamV3Req;
import com.prinono.updentalpro.pojo.request.StartCamDto;
import com.prinono.updentalpro.pojo.request.StartCamReq;
import com.prinono.updentalpro.pojo.request.StartPartialRoundAutoCamReq;
import com.prinono.updentalpro.pojo.response.StartAutoCamResp;
import com.prinono.updentalpro.repository.AutoCamRepository;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.CamQueueRepository;
import com.prinono.updentalpro.repository.CamRepository;
import com.prinono.updentalpro.repository.MillEquipmentJigRepository;
import com.prinono.updentalpro.repository.TempRepository;
import com.prinono.updentalpro.service.AutoCamConfigService;
import com.prinono.updentalpro.service.AutoCamServiceV2;
import com.prinono.updentalpro.service.CamService;
import com.prinono.updentalpro.service.OrderService;
import com.prinono.updentalpro.service.builder.BlankBuilder;
import com.prinono.updentalpro.service.builder.LocalFileBuilder;
import com.prinono.updentalpro.util.AssertUtil;
import com.prinono.updentalpro.util.BlankUtil;
import com.prinono.updentalpro.util.PathUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class AutoCamxServiceV2Impl implements AutoCamServiceV2 {

    @Autowired
    private AutoCamConfigService autoCamConfigService;
    @Autowired
    private BlankRepository blankRepository;
    @Autowired
    private CamService camService;
    @Autowired
    private AutoCamRepository autoCamRepository;
    @Autowired
    private CamQueueRepository camQueueRepository;
    @Autowired
    private OrderService orderService;
    @Autowired
    private CamRepository camRepository;
    @Autowired
    private TempRepository tempRepository;
    @Autowired
    private MinIOConfig minIOConfig;
    @Autowired
    private BlankBuilder blankBuilder;
    @Autowired
    private LocalFileBuilder localFileBuilder;
    @Autowired
    private MillEquipmentJigRepository millEquipmentJigRepository;

    private List<PreAutoCamInfoDto> roundPreCam(List<Tooth> tooth, Brand brand, Map<Long, FileExt> modelMap, List<Long> ids) {
        AutoCamConfig config = autoCamConfigService.getAutoCamConfig();
        boolean useHigher = true;
        List<FileExt> models = tooth.stream().map(Tooth::getModelId).map(modelMap::get).filter(Objects::nonNull).collect(Collectors.toList());
        BigDecimal maxHeight = models.stream().map(FileExt::getHeightSpecification).max(BigDecimal::compareTo).orElse(null);
        BigDecimal needArea = calcNeedArea(getBrandEnlargeScale(brand), tooth, modelMap);

        Long colorId = tooth.get(0).getColorId();
        List<BlankModelDto> blankModelDtos = new ArrayList<>();
        BigDecimal totalArea = new BigDecimal("0.00");

        Map<Long, Integer> modelStyleTypeMap = tooth.stream().filter(e -> e.getModelId() != null).collect(Collectors.toMap(Tooth::getModelId, Tooth::getRepairType));

        List<AutoCamBlank> autoCamBlanks = converAutoCamBlanks(models, brand, useHigher, colorId);
        for (FileExt model : models) {
            Integer styleType = modelStyleTypeMap.get(model.getFileId());
            StyleTypeEnum type = StyleTypeEnum.getByCode(styleType);
            AssertUtil.isTrue(type != null, "StyleTypeEnum: " + styleType);
            BigDecimal offsetDistance = type.getOffsetDistance();
            AssertUtil.isTrue(offsetDistance != null, "offsetDistance: " + offsetDistance);
            BigDecimal modelArea = new BigDecimal(model.getDesignModelArea());
            BigDecimal modelPerimeter = new BigDecimal(model.getDesignModelPerimeter());
            BigDecimal enlargeScale = new BigDecimal(getBrandEnlargeScale(brand));

            // 计算铣削面积
            BigDecimal millArea = BlankUtil.calculateMillArea(modelArea, modelPerimeter, offsetDistance, enlargeScale);
            BigDecimal percentage = BlankUtil.perAreaInRound(millArea);
            AutoCamBlank matchedBlank = doFindRoundBlankV2(autoCamBlanks, percentage);
            if (matchedBlank != null) {
                Long blankId = matchedBlank.getId();
                BlankModelDto blankModelDto = new BlankModelDto();
                blankModelDto.setBlankId(blankId);
                blankModelDto.setModelId(model.getId());
                blankModelDto.setTeethId(model.getToothId());
                Tooth currentTooth = tooth.stream().filter(e->e.getId().equals(model.getToothId())).findFirst().orElse(new Tooth());
                blankModelDto.setTeeth(currentTooth);
                blankModelDtos.add(blankModelDto);
                matchedBlank.setReduceModelArea(matchedBlank.getReduceModelArea().subtract(percentage));
                log.info("匹配到料盘id：{}，料盘起始面积：{}，模型id:{}, 需要面积：{},  占用料盘后还剩余面积：{}"
                        , matchedBlank.getId()
                        , matchedBlank.getRemain().subtract(new BigDecimal("0.3"))
                        , model.getFileId()
                        , percentage
                        , matchedBlank.getReduceModelArea());
                totalArea = totalArea.add(percentage);
            } else {
                throw new BusinessRuntimeException(StateCodeEnum.BLANK_STOCK_LACK);
            }
        }


        Map<Long, Set<Tooth>> blankIdTeethIdsMap = blankModelDtos.stream()
                .collect(Collectors.groupingBy(BlankModelDto::getBlankId
                        , Collectors.mapping(BlankModelDto::getTeeth, Collectors.toSet())));
        List<PreAutoCamInfoDto> result = new ArrayList<>();
        blankIdTeethIdsMap.keySet().stream().distinct().forEach(e -> {
            Blank blank1 = blankRepository.getById(e);
            PreAutoCamInfoDto preCamInfo = new PreAutoCamInfoDto();
            PreAutoCamBlankDto preCamBlank = blankBuilder.buildPreCamBlankDto(blank1);
            Set<String> toothNumberList = blankIdTeethIdsMap.get(e).stream().map(Tooth::getNumber).collect(Collectors.toSet());
            preCamInfo.setToothNumberList(new ArrayList<>(toothNumberList));
            preCamInfo.setBlank(preCamBlank);
            result.add(preCamInfo);
        });
        return result;
    }

    /**
     * 指定料盘开启排版
     */
    private StartAutoCamResp roundAppointStartCam(Order order, Blank blank, List<Long> modelIds, Map<Long, FileExt> modelMap, StartAutoCamV3Req req, Long autoCamBatchId, CamToothBlankBindDto info) {
        Long camId = blank.getCamId();
        boolean hasCam = camId != null ? Boolean.TRUE : Boolean.FALSE;

        if (camId == null) {
            Cam cam;
            if (order.getType().equals(OrderTypeEnum.Nest.code)) {
                cam = camService.addAutoCamCam(blank.getShape(), autoCamBatchId,
                        StrUtil.isNotBlank(blank.getBatch()) ? blank.getBatch() : order.getPatientName());
            } else {
                cam = camService.addAutoCamCam(blank.getShape(), autoCamBatchId, order.getPatientName());
            }
            blankRepository.updateCamId(blank.getId(), cam.getId());
            camId = cam.getId();
        } else {
            //已有CAM，更新名称并设置预排标识
            Cam oldCam = camRepository.getById(blank.getCamId());
            String camName = oldCam != null ? buildCamName(oldCam.getName(), order.getPatientName()) : order.getPatientName();
            camRepository.updateAutoCamInfo(blank.getCamId(), camName, autoCamBatchId, Boolean.TRUE);
        }
        //锁定到指定机床和料仓
        blankRepository.updateEquipmentInfo(blank.getId(), info.getMachineId(), info.getSilo());
        camQueueRepository.updateEquipmentInfoByCamId(camId, info.getMachineId(), info.getSilo());
        camService.addRoundHistoryBlank(camId, modelIds, blank.getId(), req.getOrderId(), info.getMachineId(), blank.getShape(), info.getSilo());
        Temp temp = tempRepository.getByCamId(camId);
        StartAutoCamResp resp = new StartAutoCamResp();
        if (temp != null) {
            LocalFileDto localFile = localFileBuilder.buildCamTemp(temp, req.getOrderId(), camId, req.getWorkspace());
            resp.setCamTempDown(localFile);
        }
        StartCamReq startCamReq = getContinueCamReq(req, modelIds, camId);
        Long autoCamId;
        if (req.getJudgeIllegal()) {
            autoCamId = req.getAutoCamId();
        } else {
            autoCamId = saveAutoCam(req.getOrderId(), camId, modelIds, autoCamBatchId, Boolean.FALSE, info.getMachineId());
        }
        AutoCam byId = autoCamRepository.getById(autoCamId);
        byId.setJigId(info.getJigId());
        autoCamRepository.updateById(byId);
        resp.setFileModelIds(modelIds);
        startCamReq.setAutoCamId(autoCamId);
        startCamReq.setJigId(info.getJigId());
        if (temp == null) {
            startCamReq.setStartupType(0);
        }
        if (hasCam && temp == null) {
            log.error("AutoCam-Temp-camId:有CAMId，没有过程文件：{}", blank);
        }
        startCamReq.setJudgeIllegal(req.getJudgeIllegal());
        resp.setStartCamRes(camService.startCam(startCamReq));
        resp.setCamId(camId);
        resp.setOrderId(req.getOrderId());
        if (req.getJudgeIllegal()) {
            resp.setCamTempDown(null);
        }
        return resp;
    }

    /**
     * 指定料盘开启部分模型排版
     */
    private StartAutoCamResp roundAppointStartPartialCam(Order order, Blank blank, StartPartialRoundAutoCamReq req, Long autoCamBatchId) {
        List<Long> modelIds = req.getModelIds();
        Long camId = blank.getCamId();
        boolean hasCam = camId != null ? Boolean.TRUE : Boolean.FALSE;

        if (camId == null) {
            Cam autoCam = camService.addAutoCamCam(blank.getShape(), autoCamBatchId, order.getPatientName());
            blankRepository.updateCamId(blank.getId(), autoCam.getId());
            camId = autoCam.getId();
        } else {
            //已有CAM，更新名称并设置预排标识
            Cam oldCam = camRepository.getById(blank.getCamId());
            String camName = oldCam != null ? buildCamName(oldCam.getName(), order.getPatientName()) : order.getPatientName();
            camRepository.updateAutoCamInfo(blank.getCamId(), camName, autoCamBatchId, Boolean.TRUE);
        }
        //锁定到指定机床和料仓
        blankRepository.updateEquipmentInfo(blank.getId(), req.getMachineId(), req.getSilo());
        camQueueRepository.updateEquipmentInfoByCamId(camId, req.getMachineId(), req.getSilo());
        camService.addRoundHistoryBlank(camId, modelIds, blank.getId(), req.getOrderId(), req.getMachineId(), blank.getShape(), req.getSilo());
        Temp temp = tempRepository.getByCamId(camId);
        StartAutoCamResp resp = new StartAutoCamResp();
        if (temp != null) {
            LocalFileDto localFile = localFileBuilder.buildCamTemp(temp, req.getOrderId(), camId, req.getWorkspace());
            resp.setCamTempDown(localFile);
        }
        StartCamReq startCamReq = getContinueCamReq(req, modelIds, camId);
        Long autoCamId = saveAutoCam(req.getOrderId(), camId, modelIds, autoCamBatchId, Boolean.FALSE, req.getMachineId());
        startCamReq.setAutoCamId(autoCamId);
        startCamReq.setOldAutoCamId(req.getOldAutoCamId());
        if (temp == null) {
            startCamReq.setStartupType(0);
        }
        if (hasCam && temp == null) {
            log.error("AutoCam-Temp-camId:有CAMId，没有过程文件：{}", blank);
        }
        resp.setStartCamRes(camService.startCam(startCamReq));
        resp.setCamId(camId);
        resp.setOrderId(req.getOrderId());
        resp.setFileModelIds(modelIds);
        return resp;
    }

    private StartAutoCamResp roundStartCam(Order order, List<Tooth> tooth, Brand brand, Map<Long, FileExt> modelMap, StartCamDto req, Long autoCamBatchId, List<Long> ids) {
        AutoCamConfig autoCamConfig = autoCamConfigService.getAutoCamConfig();
        boolean useHigher = autoCamConfig.getMisfits().contains(AutoCamConfigEnum.MISFIT_HEIGHT.getStatus());

        List<FileExt> models = tooth.stream().map(Tooth::getModelId).map(modelMap::get).filter(Objects::nonNull).collect(Collectors.toList());
        BigDecimal maxHeight = models.stream().map(FileExt::getHeightSpecification).max(BigDecimal::compareTo).orElse(null);
        BigDecimal needArea = calcNeedArea(getBrandEnlargeScale(brand), tooth, modelMap);
        Long colorId = tooth.get(0).getColorId();
        Blank blank = doFindRoundBlank(brand, colorId, maxHeight, needArea, useHigher, ids);
        if (blank == null) {
            throw new BusinessRuntimeException(StateCodeEnum.BLANK_STOCK_LACK);
        }
        List<Long> modelIds = models.stream().map(FileExt::getFileId).collect(Collectors.toList());
        boolean innerCam = blank.getCamId() == null ? Boolean.TRUE : Boolean.FALSE;
        Long camId = blank.getCamId();
        if (camId == null) {
            Cam autoCam = camService.addAutoCamCam(blank.getShape(), autoCamBatchId, order.getPatientName());
            camId = autoCam.getId();
            blankRepository.updateCamId(blank.getId(), autoCam.getId());
        } else {
            Cam oldCam = camRepository.getById(blank.getCamId());
            String camName = oldCam != null ? buildCamName(oldCam.getName(), order.getPatientName()) : order.getPatientName();
            camRepository.updateAutoCamInfo(blank.getCamId(), camName, autoCamBatchId, Boolean.TRUE);
        }
        extractedBlankEquipment(req, modelIds, blank, camId);
        Temp temp = tempRepository.getByCamId(camId);
        StartAutoCamResp startAutoCamResp = new StartAutoCamResp();
        if (temp != null) {
            String patientLocalName = orderService.patientLocalName(req.getOrderId());
            LocalFileDto localFileDto = new LocalFileDto();
            localFileDto.setOssPath(temp.getCloudUrl());
            localFileDto.setLocalPath(PathUtil.camTempZip(req.getWorkspace(), patientLocalName, camId));
            localFileDto.setZipTarget(PathUtil.camTemp(req.getWorkspace(), patientLocalName, camId));
            localFileDto.setUuid(temp.getVersion());
            localFileDto.setNeedZip(2);
            localFileDto.setBucket(minIOConfig.getBucket());
            startAutoCamResp.setCamTempDown(localFileDto);
        }
        StartCamReq startCamReq = getContinueCamReq(req, modelIds, camId);

        startCamReq.setJigId(req.getJigId());


        MillEquipmentJig jig = millEquipmentJigRepository.getById(req.getJigId());
        Long millEquipmentId = jig != null ? jig.getMillEquipmentId() : blank.getMachineId();
        Long autoCamId = saveAutoCam(req.getOrderId(), camId, modelIds, autoCamBatchId, Boolean.FALSE, millEquipmentId);
        startCamReq.setAutoCamId(autoCamId);
        if (temp == null) {
            startCamReq.setStartupType(0);
        }
        if (!innerCam && temp == null) {
            log.error("AutoCam-Temp-camId:有CAMId，没有过程文件：{}", blank);
        }
        startAutoCamResp.setStartCamRes(camService.startCam(startCamReq));
        startAutoCamResp.setCamId(camId);
        startAutoCamResp.setOrderId(req.getOrderId());
        startAutoCamResp.setFileModelIds(modelIds);
        return startAutoCamResp;
    }

    private String getBrandEnlargeScale(Brand brand) {
        return Objects.isNull(brand) || StrUtil.isBlank(brand.getEnlargeScale()) ? "1" : brand.getEnlargeScale();
    }

    public static BigDecimal calcNeedArea(String blankEnlargeScale, List<Tooth> tooth, Map<Long, FileExt> modelMap) {
        Map<Long, Integer> modelStyleTypeMap = tooth.stream().filter(e -> e.getModelId() != null).collect(Collectors.toMap(Tooth::getModelId, Tooth::getRepairType));
        List<FileExt> models = tooth.stream().map(Tooth::getModelId).map(modelMap::get).filter(Objects::nonNull).collect(Collectors.toList());
        BigDecimal needArea = new BigDecimal("0.30");
        for (FileExt model : models) {
            Integer styleType = modelStyleTypeMap.get(model.getFileId());
            StyleTypeEnum type = StyleTypeEnum.getByCode(styleType);
            AssertUtil.isTrue(type != null, "StyleTypeEnum: " + styleType);
            BigDecimal offsetDistance = type.getOffsetDistance();
            AssertUtil.isTrue(offsetDistance != null, "offsetDistance: " + offsetDistance);
            BigDecimal modelArea = new BigDecimal(model.getDesignModelArea());
            BigDecimal modelPerimeter = new BigDecimal(model.getDesignModelPerimeter());
            BigDecimal enlargeScale = new BigDecimal(blankEnlargeScale);
            // 计算铣削面积
            BigDecimal millArea = BlankUtil.calculateMillArea(modelArea, modelPerimeter, offsetDistance, enlargeScale);
            BigDecimal percentage = BlankUtil.perAreaInRound(millArea);
            needArea = needArea.add(percentage);
        }
        return needArea;
    }

    private List<PreAutoCamInfoDto> chunkPreCam(List<Tooth> teeth, Brand brand, Map<Long, FileExt> modelMap, List<Long> ids) {
        List<PreAutoCamInfoDto> list = new ArrayList<>();
        for (Tooth tooth : teeth) {
            FileExt model = modelMap.get(tooth.getModelId());
            Blank blank = preDoFindChunkBlank(tooth, model, ids);
            if (blank == null) {
                throw new BusinessRuntimeException(StateCodeEnum.BLANK_STOCK_LACK);
            }
            ids.add(blank.getId());
            PreAutoCamInfoDto preAutoCamInfo = new PreAutoCamInfoDto();
            List<String> toothNumberList = Collections.singletonList(tooth.getNumber());
            PreAutoCamBlankDto preAutoCamBlank = blankBuilder.buildPreCamBlankDto(blank);
            preAutoCamInfo.setToothNumberList(toothNumberList);
            preAutoCamInfo.setBlank(preAutoCamBlank);
            list.add(preAutoCamInfo);
        }
        return list;
    }

    /**
     * @param groupCount 每组个数
     */
    private List<List<CamToothBlankBindDto>> groupListEvery(List<CamToothBlankBindDto> infoList, Integer groupCount) {
        List<List<CamToothBlankBindDto>> lists = new ArrayList<>();
        List<CamToothBlankBindDto> list = new ArrayList<>();
        CamToothBlankBindDto t;
        for (int i = 0; i < infoList.size(); i++) {
            t = infoList.get(i);
            list.add(t);
            if (list.size() == groupCount || i == infoList.size() - 1) {
                lists.add(new ArrayList<>(list));
                list.clear();
            }
        }
        return lists;
    }

}
