package com.prinono.updentalpro.service.impl;

import com.prinono.chair.saas.uplink.cncServer.interfaces.FileOpreation;
import com.prinono.updentalpro.config.MinIOConfig;
import com.prinono.updentalpro.dao.ColorMapper;
import com.prinono.updentalpro.dao.SysEquipmentMapper;
import com.prinono.updentalpro.enums.BlankShapeEnum;
import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.enums.OrderTypeEnum;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.enums.ToothStatusEnum;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.frame.helper.MongoHelper;
import com.prinono.updentalpro.frame.international.International;
import com.prinono.updentalpro.pojo.dto.MillEquipmentDto;
import com.prinono.updentalpro.pojo.dto.MissingBlankDto;
import com.prinono.updentalpro.pojo.dto.PreAutoCamInfoDto;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.request.StartCamDto;
import com.prinono.updentalpro.pojo.response.MissingBlankInfoRes;
import com.prinono.updentalpro.pojo.response.StartAutoCamResp;
import com.prinono.updentalpro.pojo.response.cam.StartAutoCamV2Res;
import com.prinono.updentalpro.pojo.response.cam.StartCamRes;
import com.prinono.updentalpro.repository.AutoCamBatchRepository;
import com.prinono.updentalpro.repository.AutoCamModelInfoRepository;
import com.prinono.updentalpro.repository.AutoCamRepository;
import com.prinono.updentalpro.repository.BlankExtRepository;
import com.prinono.updentalpro.repository.BlankHistoryRepository;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.BrandRepository;
import com.prinono.updentalpro.repository.CamQueueRepository;
import com.prinono.updentalpro.repository.CamRepository;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.JigRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.MillEquipmentJigRepository;
import com.prinono.updentalpro.repository.MillEquipmentRepository;
import com.prinono.updentalpro.repository.OrderFinishRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.SpecificationRepository;
import com.prinono.updentalpro.repository.StartAutoCamJsonRepository;
import com.prinono.updentalpro.repository.TempRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.AutoCamBatchService;
import com.prinono.updentalpro.service.AutoCamConfigService;
import com.prinono.updentalpro.service.AutoCamServiceV2;
import com.prinono.updentalpro.service.BlankService;
import com.prinono.updentalpro.service.CamQueueService;
import com.prinono.updentalpro.service.CamService;
import com.prinono.updentalpro.service.ColorService;
import com.prinono.updentalpro.service.InstallConfigService;
import com.prinono.updentalpro.service.MillEquipmentExtService;
import com.prinono.updentalpro.service.MillEquipmentJigService;
import com.prinono.updentalpro.service.MillEquipmentService;
import com.prinono.updentalpro.service.MillService;
import com.prinono.updentalpro.service.OrderService;
import com.prinono.updentalpro.service.WorkFlowService;
import com.prinono.updentalpro.service.builder.BlankBuilder;
import com.prinono.updentalpro.service.builder.LocalFileBuilder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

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
  private BrandRepository brandRepository;
  @Autowired
  private FileExtRepository fileExtRepository;
  @Autowired
  private AutoCamConfigService autoCamConfigService;
  @Autowired
  private SpecificationRepository specificationRepository;
  @Autowired
  private BlankRepository blankRepository;
  @Autowired
  private BlankService blankService;
  @Autowired
  private ColorMapper colorMapper;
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
  private AutoCamModelInfoRepository autoCamModelInfoRepository;
  @Autowired
  private MillEquipmentService millEquipmentService;
  @Autowired
  private SysEquipmentMapper sysEquipmentMapper;
  @Autowired
  private CamQueueRepository camQueueRepository;
  @Autowired
  private CamQueueService camQueueService;
  @Autowired
  private OrderRepository orderRepository;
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
  private MillEquipmentRepository millEquipmentRepository;
  @Autowired
  private LocalFileBuilder localFileBuilder;
  @Autowired
  private BlankHistoryRepository blankHistoryRepository;
  @Autowired
  private MillService millService;
  @Autowired
  private International international;
  @Autowired
  private MillEquipmentExtService millEquipmentExtService;
  @Autowired
  private BlankExtRepository blankExtRepository;
  @Autowired
  private FileRepository fileRepository;
  @Autowired
  private StartAutoCamJsonRepository startAutoCamJsonRepository;
  @Autowired
  private HttpServletRequest httpServletRequest;
  @Autowired
  private MillEquipmentJigService millEquipmentJigService;
  @Autowired
  private MillEquipmentJigRepository millEquipmentJigRepository;
  @Autowired
  private JigRepository jigRepository;
  @Autowired
  private FileOpreation fileOpreation;
  @Autowired
  private OrderFinishRepository orderFinishRepository;
  @Autowired
  private MongoHelper mongoHelper;

  @Resource
  private InstallConfigService installConfigService;
  @Resource
  private ColorService colorService;


  @Override
  public MissingBlankInfoRes checkMissingBlank(Long orderId) {
    List<Tooth> teeth = toothRepository.listByOrderIdAndToothStatus(orderId, ToothStatusEnum.autoCamToothStatus());
    if (CollectionUtils.isEmpty(teeth)) {
      throw new BusinessRuntimeException(StateCodeEnum.CAD_MODEL_NOT_EXIST_2);
    }
    Set<Long> brandIds = teeth.stream().map(Tooth::getBrandId).collect(Collectors.toSet());
    Map<Long, Brand> brandMap = brandRepository.getIdMapByIds(brandIds);
    Set<Long> modelIds = teeth.stream().map(Tooth::getModelId).collect(Collectors.toSet());
    Map<Long, FileExt> modelMap = fileExtRepository.mapByFileIds(modelIds);
    List<Tooth> roundTooth = new ArrayList<>();
    List<Tooth> chunkTooth = new ArrayList<>();
    for (Tooth tooth : teeth) {
      Brand brand = brandMap.get(tooth.getBrandId());
      if (brand == null) {
        log.warn("检测到没有材料品牌的牙齿: {}", tooth);
        continue;
      }
      if (brand.getType() == BlankShapeEnum.ROUND.type) {
        roundTooth.add(tooth);
      } else if (brand.getType() == BlankShapeEnum.CHUNK.type) {
        chunkTooth.add(tooth);
      } else {
        log.warn("检测到不支持的形状的牙齿: {}", tooth);
        throw new BusinessRuntimeException("不支持的形状");
      }
    }

    List<MissingBlankDto> missingRoundBlankList = new ArrayList<>();
    Integer roundTotalBlanks = checkMissMatchRoundV2(missingRoundBlankList, roundTooth, modelMap, brandMap);

    List<Tooth> missMatchChunkTeeth = checkMissMatchChunk(chunkTooth, modelMap);
    List<MissingBlankDto> missingChunkBlankList = tryCreateChunkBlankV2(missMatchChunkTeeth, brandMap, modelMap);

    List<MissingBlankDto> list = new ArrayList<>(missingRoundBlankList);
    list.addAll(missingChunkBlankList);
    MissingBlankInfoRes res = new MissingBlankInfoRes();
    res.setMissingBLankList(list);
    res.setTotalBlanks(roundTotalBlanks + chunkTooth.size());
    return res;
  }

  @Override
  public List<PreAutoCamInfoDto> getPreAutoCamInfo(Long orderId) {
    Order order = orderRepository.getById(orderId);
    if (order.getType().equals(OrderTypeEnum.FullMouth.code)) {
      return getPreAutoCamInfoDentrueCad(orderId);
    }
    List<Tooth> teeth = toothRepository.listByOrderIdAndToothStatus(orderId, ToothStatusEnum.autoCamToothStatus());
    if (teeth.isEmpty()) {
      throw new BusinessRuntimeException(StateCodeEnum.AUTO_CAM_MODEL_NOT_EXIST);
    }
    List<PreAutoCamInfoDto> list = new ArrayList<>();
    Set<Long> brandIds = teeth.stream().map(Tooth::getBrandId).collect(Collectors.toSet());
    Map<Long, Brand> brandMap = brandRepository.getIdMapByIds(brandIds);
    Set<Long> modelIds = teeth.stream().map(Tooth::getModelId).collect(Collectors.toSet());
    Map<Long, FileExt> modelMap = fileExtRepository.mapByFileIds(modelIds);
    Map<String, List<Tooth>> teethMap = teeth.stream().collect(Collectors.groupingBy(e -> e.getBrandId() + "-" + e.getColorId()));
    List<Long> matchedRoundList = new ArrayList<>();
    List<Long> matchedChunkList = new ArrayList<>();
    for (Map.Entry<String, List<Tooth>> entry : teethMap.entrySet()) {
      Brand brand = brandMap.get(entry.getValue().get(0).getBrandId());
      List<Tooth> tooth = entry.getValue();
      if (brand.getType() == BlankShapeEnum.ROUND.type) {
        List<PreAutoCamInfoDto> preCamInfo = roundPreCam(tooth, brand, modelMap, matchedRoundList);
        list.addAll(preCamInfo);
      } else if (brand.getType() == BlankShapeEnum.CHUNK.type) {
        List<PreAutoCamInfoDto> pres = chunkPreCam(tooth, brand, modelMap, matchedChunkList);
        list.addAll(pres);
      }
    }
    setEquipmentInfo(list, teeth);

    return list;
  }

  private List<PreAutoCamInfoDto> getPreAutoCamInfoDentrueCad(Long orderId) {
    List<PreAutoCamInfoDto> list = new ArrayList<>();
    List<File> files = fileRepository.listByOrderIdAndTypes(orderId, Arrays.asList(
      ScanResultEnum.one_piece_maxillary_dental_arch.code,
      ScanResultEnum.one_piece_mandibular_dental_arch.code,
      ScanResultEnum.split_type_mandibular_gingiva.code,
      ScanResultEnum.split_type_maxillary_gingiva.code,
      ScanResultEnum.split_type_single_tooth.code,
      ScanResultEnum.split_type_maxillary_teeth_fusion_model.code,
      ScanResultEnum.split_type_mandibular_teeth_fusion_model.code,
      ScanResultEnum.split_type_maxillary_segmented_teeth_fusion_model.code,
      ScanResultEnum.split_type_mandibular_segmented_teeth_fusion_model.code));

    // Teeth fusion models share one blank sized by the tallest model
    List<File> group1 = files.stream().filter(t -> Arrays.asList(ScanResultEnum.split_type_maxillary_teeth_fusion_model.code, ScanResultEnum.split_type_mandibular_teeth_fusion_model.code).contains(t.getType())).collect(Collectors.toList());

    if (group1.size() != 0) {
      Set<Long> downIntegratedLayoutFileIds = group1.stream().map(File::getId).collect(Collectors.toSet());

      Optional<FileExt> max = group1.stream().map(t -> fileExtRepository.getOneByFileId(t.getId())).max(Comparator.comparing(FileExt::getHeightSpecification));

      list.add(buildPreAutoCamInfoDto(preDoFindRoundBlankForDentureCad(max.get().getHeightSpecification()), downIntegratedLayoutFileIds));
    }

    // Gingiva and one-piece arches each get their own blank
    List<File> group2 = files.stream().filter(t -> Arrays.asList(ScanResultEnum.split_type_maxillary_gingiva.code,
      ScanResultEnum.split_type_mandibular_gingiva.code,
      ScanResultEnum.one_piece_maxillary_dental_arch.code,
      ScanResultEnum.one_piece_mandibular_dental_arch.code).contains(t.getType())).collect(Collectors.toList());

    group2.stream().map(t -> {
      FileExt fileExt = fileExtRepository.getOneByFileId(t.getId());

      return buildPreAutoCamInfoDto(preDoFindRoundBlankForDentureCad(fileExt.getHeightSpecification()), Collections.singleton(t.getId()));
    }).forEach(list::add);

    setEquipmentInfo(list, new ArrayList<>());

    return list;
  }

  @NotNull
  private PreAutoCamInfoDto buildPreAutoCamInfoDto(Blank blank, Set<Long> fileIds) {
    PreAutoCamInfoDto preAutoCamInfoDto = new PreAutoCamInfoDto();

    if (blank == null) {
      throw new BusinessRuntimeException(StateCodeEnum.BLANK_STOCK_LACK);
    }

    preAutoCamInfoDto.setBlank(blankBuilder.buildPreCamBlankDto(blank));
    preAutoCamInfoDto.setEquipment(new MillEquipmentDto());
    preAutoCamInfoDto.setFileIds(fileIds);

    return preAutoCamInfoDto;
  }

  @Override
  public StartAutoCamV2Res startAutoCamV2(StartCamDto req) {
    List<StartAutoCamResp> startRoundCamList = new ArrayList<>();
    List<StartCamRes> startChunkCamList = new ArrayList<>();
    List<Tooth> teeth = toothRepository.listByOrderIdAndToothStatus(req.getOrderId(), ToothStatusEnum.autoCamToothStatus());
    if (teeth.size() == 0) {
      throw new BusinessRuntimeException(StateCodeEnum.AUTO_CAM_MODEL_NOT_EXIST);
    }
    Order order = orderRepository.getById(req.getOrderId());
    Set<Long> brandIds = teeth.stream().map(Tooth::getBrandId).collect(Collectors.toSet());
    Map<Long, Brand> brandMap = brandRepository.getIdMapByIds(brandIds);
    Set<Long> modelIds = teeth.stream().map(Tooth::getModelId).collect(Collectors.toSet());
    Map<Long, FileExt> modelMap = fileExtRepository.mapByFileIds(modelIds);
    Long autoCamBatchId = autoCamBatchService.saveAutoCamBatch(modelIds, req.getOrderId());
    Map<String, List<Tooth>> teethMap = teeth.stream().collect(Collectors.groupingBy(e -> e.getBrandId() + "-" + e.getColorId()));
    List<Long> matchedRoundList = new ArrayList<>();
    List<Long> matchedChunkList = new ArrayList<>();
    for (Map.Entry<String, List<Tooth>> entry : teethMap.entrySet()) {
      Brand brand = brandMap.get(entry.getValue().get(0).getBrandId());
      List<Tooth> tooth = entry.getValue();
      if (brand.getType() == BlankShapeEnum.ROUND.type) {
        StartAutoCamResp startRes = roundStartCam(order, tooth, brand, modelMap, req, autoCamBatchId, matchedRoundList);
        startRoundCamList.add(startRes);
      } else if (brand.getType() == BlankShapeEnum.CHUNK.type) {
        List<StartCamRes> startRes = chunkStartCam(tooth, brand, modelMap, req, autoCamBatchId, matchedChunkList);
        startChunkCamList.addAll(startRes);
      }
    }
    StartAutoCamV2Res res = new StartAutoCamV2Res();
    res.setStartRoundCamList(startRoundCamList);
    res.setStartChunkCamList(startChunkCamList);
    autoCamBatchService.updateCount(autoCamBatchId, startRoundCamList.size() + startChunkCamList.size());
    autoCamBatchService.messagePushBatchCount(autoCamBatchId);
    workFlowService.startSoftWare(req.getOrderId(), FlowRecordTypeEnum.PROCESSING_AUTO_CAM);
    return res;
  }
}
