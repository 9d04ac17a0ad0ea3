/*
 * Plans and starts automatic CAM nesting for an order, either per tooth (crowns and bridges) or
 * per model file for full-mouth orders. The check methods work out which stock blanks fit the
 * models and which are missing; setEquipmentInfo then attaches a mill, silo and jig to each
 * proposal. The start methods create Cam and AutoCam records under an AutoCamBatch, bind blanks to
 * cams, record blank history and hand a StartCamReq to camService.startCam. Teeth are grouped by
 * the key "brandId-colorId": round blanks are matched by height and by the share of disc area each
 * model needs, and chunk blanks are matched one per tooth, then batched per jig. The reset methods
 * undo a batch's unfinished CAM jobs so they can be restarted; many lookups throw
 * BusinessRuntimeException when no blank, jig or equipment fits.
 */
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
import com.prinono.updentalpro.enums.AutoCamBatchStatusEnum;
import com.prinono.updentalpro.enums.OrderStatusEnum;
import com.prinono.updentalpro.pojo.dto.AddCamBlankDto;
import com.prinono.updentalpro.pojo.dto.CamToothBlankBindDto;
import com.prinono.updentalpro.pojo.dto.ChunkBlankModelStartCamDto;
import com.prinono.updentalpro.pojo.dto.MatchEquipmentJigDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchFileDto;
import com.prinono.updentalpro.pojo.entity.AutoCam;
import com.prinono.updentalpro.pojo.entity.AutoCamBatch;
import com.prinono.updentalpro.pojo.entity.Cam;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.entity.MillEquipmentJig;
import com.prinono.updentalpro.pojo.entity.OrderFinish;
import com.prinono.updentalpro.pojo.request.AddCamReq;
import com.prinono.updentalpro.pojo.request.ResetCamOrderByBlankReq;
import com.prinono.updentalpro.pojo.request.ResetCamOrderReq;
import com.prinono.updentalpro.pojo.request.StartAutoCamV3Req;
import com.prinono.updentalpro.pojo.request.StartCamReq;
import com.prinono.updentalpro.pojo.request.StartPartialChunkAutoCamReq;
import com.prinono.updentalpro.pojo.request.StartPartialRoundAutoCamReq;
import com.prinono.updentalpro.pojo.response.CheckOldCamOrderRes;
import com.prinono.updentalpro.pojo.response.cam.StartAutoCamV3Res;
import com.prinono.updentalpro.pojo.response.library.MaterialAnRepairRelationDto;
import com.prinono.updentalpro.pojo.response.library.ShapeMaterialDto;
import com.prinono.updentalpro.util.AesUtil;
import com.prinono.updentalpro.util.AssertUtil;
import com.prinono.updentalpro.util.BeanCopierUtil;
import java.util.Collection;
import java.util.HashMap;
import java.util.Objects;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentSiloDto;
import com.prinono.updentalpro.enums.AutoCamStatusEnum;
import com.prinono.updentalpro.enums.CamStyleTypeEnum;
import com.prinono.updentalpro.pojo.dto.LocalFileDto;
import com.prinono.updentalpro.pojo.dto.MinTaskEquipmentDto;
import com.prinono.updentalpro.pojo.dto.PreAutoCamBlankDto;
import com.prinono.updentalpro.pojo.entity.BlankHistory;
import com.prinono.updentalpro.pojo.entity.CamQueue;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.pojo.entity.Temp;
import com.prinono.updentalpro.pojo.request.UpdateCamEquipmentReq;
import com.prinono.updentalpro.pojo.response.RecommendEquipmentRes;
import com.prinono.updentalpro.util.DateUtil;
import java.util.HashSet;
import cn.hutool.core.util.StrUtil;
import com.prinono.updentalpro.enums.AutoCamConfigEnum;
import com.prinono.updentalpro.enums.StyleTypeEnum;
import com.prinono.updentalpro.pojo.dto.AutoCamBlank;
import com.prinono.updentalpro.pojo.dto.BlankModelDto;
import com.prinono.updentalpro.pojo.entity.AutoCamConfig;
import com.prinono.updentalpro.util.BlankUtil;
import com.prinono.updentalpro.util.PathUtil;
import java.math.BigDecimal;
import lombok.extern.slf4j.Slf4j;
import com.prinono.updentalpro.enums.BlankUsageStatusEnum;
import com.prinono.updentalpro.enums.EquipmentType;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.pojo.dto.OrderAutoCamDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchBlankDto;
import com.prinono.updentalpro.pojo.entity.BlankExt;
import com.prinono.updentalpro.pojo.response.MissingBlankInfoV2Res;
import java.util.LinkedHashMap;
import com.prinono.updentalpro.pojo.dto.MissingBlankSpecificationDto;
import com.prinono.updentalpro.pojo.entity.Specification;
import com.prinono.updentalpro.pojo.entity.SysEquipment;
import com.prinono.updentalpro.pojo.response.ColorResponse;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import com.prinono.updentalpro.enums.BlankResourceEnum;
import java.util.Random;
import com.prinono.updentalpro.pojo.entity.AutoCamModelInfo;
import com.prinono.updentalpro.pojo.request.AddBlankForAutoCamVo;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * Spring singleton service; the injected HttpServletRequest is the request-scoped proxy Spring
 * supplies, so getNewData and ncName read the current request and need to run on a request thread.
 */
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
  /**
   * Used to rebuild the server base URL in getNewData and to read the Accept-Language header in
   * ncName.
   */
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


  /**
   * Counts the blanks an order needs and lists the blanks that are missing. Teeth are split by
   * their brand's shape: round teeth go through checkMissMatchRoundV2, which fills the missing
   * list and returns the disc count; chunk teeth are matched one blank per tooth, and the
   * unmatched teeth are turned into missing-blank entries.
   */
  @Override
  public MissingBlankInfoRes checkMissingBlank(Long orderId) {
    // Only teeth in the auto-CAM statuses take part; an order with none of them is rejected with
    // CAD_MODEL_NOT_EXIST_2 rather than returning an empty result.
    List<Tooth> teeth = toothRepository.listByOrderIdAndToothStatus(orderId, ToothStatusEnum.autoCamToothStatus());
    if (CollectionUtils.isEmpty(teeth)) {
      throw new BusinessRuntimeException(StateCodeEnum.CAD_MODEL_NOT_EXIST_2);
    }
    // Brands and model extensions are loaded once as id maps so the loops below do no per-tooth
    // queries; modelMap is keyed by file id, which is what Tooth.getModelId holds.
    Set<Long> brandIds = teeth.stream().map(Tooth::getBrandId).collect(Collectors.toSet());
    Map<Long, Brand> brandMap = brandRepository.getIdMapByIds(brandIds);
    Set<Long> modelIds = teeth.stream().map(Tooth::getModelId).collect(Collectors.toSet());
    Map<Long, FileExt> modelMap = fileExtRepository.mapByFileIds(modelIds);
    List<Tooth> roundTooth = new ArrayList<>();
    List<Tooth> chunkTooth = new ArrayList<>();
    for (Tooth tooth : teeth) {
      Brand brand = brandMap.get(tooth.getBrandId());
      // A tooth without a brand is logged and left out of both lists, so it adds nothing to the
      // total; any shape other than round or chunk aborts the whole check.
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
    // missingRoundBlankList is filled as a side effect; the return value counts the discs needed,
    // real ones matched plus virtual ones added for shortfalls.
    Integer roundTotalBlanks = checkMissMatchRoundV2(missingRoundBlankList, roundTooth, modelMap, brandMap);

    // Blanks found here are only excluded from later teeth inside the call; nothing is reserved or
    // written back.
    List<Tooth> missMatchChunkTeeth = checkMissMatchChunk(chunkTooth, modelMap);
    List<MissingBlankDto> missingChunkBlankList = tryCreateChunkBlankV2(missMatchChunkTeeth, brandMap, modelMap);

    List<MissingBlankDto> list = new ArrayList<>(missingRoundBlankList);
    list.addAll(missingChunkBlankList);
    MissingBlankInfoRes res = new MissingBlankInfoRes();
    res.setMissingBLankList(list);
    // Each chunk tooth counts as one blank whether or not stock was found. Example: 2 round discs
    // and 3 chunk teeth give a total of 5.
    res.setTotalBlanks(roundTotalBlanks + chunkTooth.size());
    return res;
  }

  /**
   * Proposes a blank for each group of teeth without starting anything. Full-mouth orders are
   * delegated to the file-based variant; otherwise teeth are grouped by brand and colour and each
   * group is planned by shape before equipment is attached.
   */
  @Override
  public List<PreAutoCamInfoDto> getPreAutoCamInfo(Long orderId) {
    // The order type decides the whole path, so the order must exist.
    Order order = orderRepository.getById(orderId);
    if (order.getType().equals(OrderTypeEnum.FullMouth.code)) {
      return getPreAutoCamInfoDentrueCad(orderId);
    }
    // An order with no auto-CAM teeth is rejected with AUTO_CAM_MODEL_NOT_EXIST.
    List<Tooth> teeth = toothRepository.listByOrderIdAndToothStatus(orderId, ToothStatusEnum.autoCamToothStatus());
    if (teeth.isEmpty()) {
      throw new BusinessRuntimeException(StateCodeEnum.AUTO_CAM_MODEL_NOT_EXIST);
    }
    List<PreAutoCamInfoDto> list = new ArrayList<>();
    Set<Long> brandIds = teeth.stream().map(Tooth::getBrandId).collect(Collectors.toSet());
    Map<Long, Brand> brandMap = brandRepository.getIdMapByIds(brandIds);
    Set<Long> modelIds = teeth.stream().map(Tooth::getModelId).collect(Collectors.toSet());
    Map<Long, FileExt> modelMap = fileExtRepository.mapByFileIds(modelIds);
    // Grouping key "brandId-colorId" puts teeth of one brand and colour together, so every tooth
    // in a group shares the brand read from its first element.
    Map<String, List<Tooth>> teethMap = teeth.stream().collect(Collectors.groupingBy(e -> e.getBrandId() + "-" + e.getColorId()));
    List<Long> matchedRoundList = new ArrayList<>();
    List<Long> matchedChunkList = new ArrayList<>();
    // Groups whose brand shape is neither round nor chunk add no entries.
    for (Map.Entry<String, List<Tooth>> entry : teethMap.entrySet()) {
      Brand brand = brandMap.get(entry.getValue().get(0).getBrandId());
      List<Tooth> tooth = entry.getValue();
      if (brand.getType() == BlankShapeEnum.ROUND.type) {
        List<PreAutoCamInfoDto> preCamInfo = roundPreCam(tooth, brand, modelMap, matchedRoundList);
        list.addAll(preCamInfo);
      } else if (brand.getType() == BlankShapeEnum.CHUNK.type) {
        // matchedChunkList collects the chunk blank ids chosen so far, across groups, so
        // chunkPreCam never proposes the same blank twice.
        List<PreAutoCamInfoDto> pres = chunkPreCam(tooth, brand, modelMap, matchedChunkList);
        list.addAll(pres);
      }
    }
    // Must run after every group is planned, because it spreads the equipment and silo picks
    // across the whole list.
    setEquipmentInfo(list, teeth);

    return list;
  }

  /**
   * Full-mouth planning works on model files instead of teeth. Teeth-fusion files share one PMMA
   * round blank sized by the tallest of them, and every gingiva or one-piece arch file gets its
   * own blank. Single-tooth and segmented files are fetched, but they fall into neither group and
   * get no proposal. Each blank found is marked USING at once by preDoFindRoundBlankForDentureCad.
   */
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

    // The fusion group is planned only when it has members; max.get() below relies on that.
    if (group1.size() != 0) {
      Set<Long> downIntegratedLayoutFileIds = group1.stream().map(File::getId).collect(Collectors.toSet());

      // One getOneByFileId query per fusion file; the file with the largest height specification
      // decides the blank height for the whole group.
      Optional<FileExt> max = group1.stream().map(t -> fileExtRepository.getOneByFileId(t.getId())).max(Comparator.comparing(FileExt::getHeightSpecification));

      // A null blank makes buildPreAutoCamInfoDto throw BLANK_STOCK_LACK, so one unmatched group
      // aborts the whole plan.
      list.add(buildPreAutoCamInfoDto(preDoFindRoundBlankForDentureCad(max.get().getHeightSpecification()), downIntegratedLayoutFileIds));
    }

    // Gingiva and one-piece arches each get their own blank
    List<File> group2 = files.stream().filter(t -> Arrays.asList(ScanResultEnum.split_type_maxillary_gingiva.code,
      ScanResultEnum.split_type_mandibular_gingiva.code,
      ScanResultEnum.one_piece_maxillary_dental_arch.code,
      ScanResultEnum.one_piece_mandibular_dental_arch.code).contains(t.getType())).collect(Collectors.toList());

    // Each arch or gingiva file gets a separate query; the previous pick is already marked USING
    // and is no longer UNUSED, so it is not chosen again.
    group2.stream().map(t -> {
      FileExt fileExt = fileExtRepository.getOneByFileId(t.getId());

      return buildPreAutoCamInfoDto(preDoFindRoundBlankForDentureCad(fileExt.getHeightSpecification()), Collections.singleton(t.getId()));
    }).forEach(list::add);

    // Full-mouth plans have no tooth rows, so an empty teeth list is passed to the equipment
    // picker.
    setEquipmentInfo(list, new ArrayList<>());

    return list;
  }

  /**
   * Wraps a chosen blank for the pre-CAM view, with an empty MillEquipmentDto as a placeholder so
   * setEquipmentInfo can read getJigId on it even when no equipment is found; a null blank throws
   * BLANK_STOCK_LACK.
   */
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

  /**
   * Starts auto-CAM with blanks chosen by the server. It creates one AutoCamBatch covering all
   * model ids, starts one round job per brand/colour group and one chunk job per slice of up to
   * three teeth, then records the job count and starts the processing-flow record.
   */
  @Override
  public StartAutoCamV2Res startAutoCamV2(StartCamDto req) {
    List<StartAutoCamResp> startRoundCamList = new ArrayList<>();
    List<StartCamRes> startChunkCamList = new ArrayList<>();
    // Fails with AUTO_CAM_MODEL_NOT_EXIST before any batch is created if no tooth is ready.
    List<Tooth> teeth = toothRepository.listByOrderIdAndToothStatus(req.getOrderId(), ToothStatusEnum.autoCamToothStatus());
    if (teeth.size() == 0) {
      throw new BusinessRuntimeException(StateCodeEnum.AUTO_CAM_MODEL_NOT_EXIST);
    }
    Order order = orderRepository.getById(req.getOrderId());
    Set<Long> brandIds = teeth.stream().map(Tooth::getBrandId).collect(Collectors.toSet());
    Map<Long, Brand> brandMap = brandRepository.getIdMapByIds(brandIds);
    Set<Long> modelIds = teeth.stream().map(Tooth::getModelId).collect(Collectors.toSet());
    Map<Long, FileExt> modelMap = fileExtRepository.mapByFileIds(modelIds);
    // The batch is created first because every Cam and AutoCam below is tagged with its id.
    Long autoCamBatchId = autoCamBatchService.saveAutoCamBatch(modelIds, req.getOrderId());
    Map<String, List<Tooth>> teethMap = teeth.stream().collect(Collectors.groupingBy(e -> e.getBrandId() + "-" + e.getColorId()));
    List<Long> matchedRoundList = new ArrayList<>();
    List<Long> matchedChunkList = new ArrayList<>();
    for (Map.Entry<String, List<Tooth>> entry : teethMap.entrySet()) {
      Brand brand = brandMap.get(entry.getValue().get(0).getBrandId());
      List<Tooth> tooth = entry.getValue();
      if (brand.getType() == BlankShapeEnum.ROUND.type) {
        // A round group yields exactly one response, built around a single disc.
        StartAutoCamResp startRes = roundStartCam(order, tooth, brand, modelMap, req, autoCamBatchId, matchedRoundList);
        startRoundCamList.add(startRes);
      } else if (brand.getType() == BlankShapeEnum.CHUNK.type) {
        // matchedChunkList carries the chunk blank ids already used by earlier groups into
        // chunkStartCam, which excludes them and adds its own picks.
        List<StartCamRes> startRes = chunkStartCam(tooth, brand, modelMap, req, autoCamBatchId, matchedChunkList);
        startChunkCamList.addAll(startRes);
      }
    }
    StartAutoCamV2Res res = new StartAutoCamV2Res();
    res.setStartRoundCamList(startRoundCamList);
    res.setStartChunkCamList(startChunkCamList);
    // The batch count is the number of CAM jobs started: one per round group plus one per chunk
    // slice.
    autoCamBatchService.updateCount(autoCamBatchId, startRoundCamList.size() + startChunkCamList.size());
    autoCamBatchService.messagePushBatchCount(autoCamBatchId);
    // Runs only after every group has started without throwing.
    workFlowService.startSoftWare(req.getOrderId(), FlowRecordTypeEnum.PROCESSING_AUTO_CAM);
    return res;
  }


    /**
     * 1.chunk的材料 可能相同 也可能不同
     * 有几个毛坯 和 几个模型文件， 每个模型文件获取tooth， 然后按毛坯形状区分 如果是chunk 按照关系添加。
     *如果不是chunk 直接按照之前的方式来
     */
    @Override
    public StartAutoCamV3Res startAutoCamV3(StartAutoCamV3Req req) {
        // Starts auto-CAM with blanks, machines and silos chosen by the client. Non-full-mouth
        // requests map tooth numbers to models and split bindings into round jobs and per-machine
        // chunk jobs; full-mouth requests carry file ids directly and only use round blanks. The
        // result lists are attached before any branch, so an early return yields empty lists, not
        // null.
        StartAutoCamV3Res res = new StartAutoCamV3Res();
        List<StartAutoCamResp> startRoundCamList = new ArrayList<>();
        List<StartCamRes> startChunkCamList = new ArrayList<>();
        res.setStartRoundCamList(startRoundCamList);
        res.setStartChunkCamList(startChunkCamList);

        List<CamToothBlankBindDto> teethBlankInfo = req.getTeethBlankInfo();

        // Duplicate blank ids collapse in this set, which the size check below relies on. Example:
        // bindings with blank ids 5, 5 and 7 give a set of size 2 against 3 bindings, which is
        // rejected.
        Set<Long> blankIds = teethBlankInfo.stream().map(CamToothBlankBindDto::getBlankId).collect(Collectors.toSet());

        Order order = orderRepository.getById(req.getOrderId());
        // A non-full-mouth request with no bindings returns at once, without creating a batch or
        // touching workflow.
        if (!order.getType().equals(OrderTypeEnum.FullMouth.code) && CollectionUtils.isEmpty(teethBlankInfo)) {
            return res;
        }

        if (!order.getType().equals(OrderTypeEnum.FullMouth.code) && blankIds.size() != teethBlankInfo.size()) {
            // 毛坯id不能重复, 防止毛坯共用
            throw new BusinessRuntimeException(StateCodeEnum.CANNOT_REUSABLE_BLANK);
        }
        List<CamToothBlankBindDto> roundList = new ArrayList<>();
        // Tooth path: tooth numbers from every binding are resolved to teeth in the auto-CAM or
        // in-progress statuses, so teeth already being processed can be started again.
        if (!order.getType().equals(OrderTypeEnum.FullMouth.code)) {
            List<String> toothNumbers = teethBlankInfo.stream().map(CamToothBlankBindDto::getToothNumberList)
                    .flatMap(Collection::stream)
                    .collect(Collectors.toList());
            List<Tooth> teeth = toothRepository.listOrderToothByNumbersAndToothStatus(req.getOrderId(),
                    toothNumbers, ToothStatusEnum.autoCamStatusWithDoing());

            List<Long> modelIds = teeth.stream().map(Tooth::getModelId).collect(Collectors.toList());

            // Blank ids come from the request; a binding whose blank id is missing from this map
            // fails when its shape is read.
            Map<Long, Blank> blankMap = blankRepository.getIdMap(blankIds);

            Map<Long, List<CamToothBlankBindDto>> chunkMap = new HashMap<>();
            for (CamToothBlankBindDto info : teethBlankInfo) {
                // A machine is mandatory for each binding; a missing silo defaults to 1 here,
                // whereas the full-mouth path below requires it.
                AssertUtil.isTrue(info.getMachineId() != null, "info.machineId");
                if (info.getSilo() == null) {
                    info.setSilo(1);
                }
                Blank blank = blankMap.get(info.getBlankId());
                // Round bindings are started one by one; chunk bindings are grouped by machine id
                // so each machine gets its own jig batches.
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
            // In judge-illegal mode the batch id comes from the existing cam, set by
            // startCamJudgeIllegal; otherwise a new batch is created for these models.
            if (req.getJudgeIllegal()) {
                autoCamBatchId = req.getAutoCamBatchId();
            } else {
                autoCamBatchId = autoCamBatchService.saveAutoCamBatch(modelIds, req.getOrderId());
            }
            // On a duplicate tooth number the later tooth wins, so each number maps to one tooth.
            Map<String, Tooth> numberToothMap = teeth.stream().collect(Collectors.toMap(Tooth::getNumber, t -> t, (v1, v2) -> v2));

            Map<Long, FileExt> modelMap = fileExtRepository.mapByFileIds(modelIds);

            // 圆形的开始
            for (CamToothBlankBindDto info : roundList) {
                // Numbers that match no tooth become nulls, which the filter on the next line
                // drops before the model ids are taken.
                List<Tooth> roundTeeth = info.getToothNumberList().stream().map(numberToothMap::get).collect(Collectors.toList());
                Blank blank = blankMap.get(info.getBlankId());
                StartAutoCamResp roundResp = roundAppointStartCam(order, blank, roundTeeth.stream().filter(Objects::nonNull).map(Tooth::getModelId).collect(Collectors.toList()), modelMap, req, autoCamBatchId, info);
                res.getStartRoundCamList().add(roundResp);
            }

            // chunk 开始
            for (Map.Entry<Long, List<CamToothBlankBindDto>> entry : chunkMap.entrySet()) {
                // One call per machine, each with only that machine's chunk bindings.
                List<StartCamRes> chunkRespList = chunkAppointStartCam(blankMap, numberToothMap, modelMap, req, autoCamBatchId, entry.getValue());
                res.getStartChunkCamList().addAll(chunkRespList);
            }

            // The flow record starts only after every job started without throwing.
            workFlowService.startSoftWare(req.getOrderId(), FlowRecordTypeEnum.PROCESSING_AUTO_CAM);
        } else {
            // Full-mouth path: each binding lists its model file ids, and these become the batch's
            // models.
            List<Long> modelIds = req.getTeethBlankInfo().stream()
                    .map(CamToothBlankBindDto::getFileIds)
                    .flatMap(Collection::stream).collect(Collectors.toList());

            Map<Long, Blank> blankMap = blankRepository.getIdMap(blankIds);
            for (CamToothBlankBindDto info : teethBlankInfo) {
                // Full-mouth bindings must name both machine and silo; there is no silo default
                // here.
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
                // The binding's own file ids are the models placed on this blank.
                StartAutoCamResp roundResp = roundAppointStartCam(order, blank, info.getFileIds(), modelMap, req, autoCamBatchId, info);
                res.getStartRoundCamList().add(roundResp);
            }
            workFlowService.startSoftWare(req.getOrderId(), FlowRecordTypeEnum.PROCESSING_AUTO_CAM);
        }

        return res;
    }

    /**
     * Builds a payload with the server base URL and the AES-encrypted id. The base is the request
     * URL with the URI, minus its leading slash, removed; replaceAll treats that text as a regex.
     * Example: URI "/api/cam" is stripped as "api/cam", leaving scheme, host, port and a trailing
     * slash.
     */
    @NotNull
    private HashMap<String, Object> getNewData(Long id) {
        HashMap<String, Object> newData = new HashMap<>();
        String requestAddress = httpServletRequest.getRequestURL().toString().
                replaceAll(httpServletRequest.getRequestURI().substring(1), "");
        newData.put("requestAddress", requestAddress);
        newData.put("encryption", AesUtil.encrypt(String.valueOf(id)));
        return newData;
    }

    /**
     * Re-runs startAutoCamV3 against existing records. The first binding's blank must already be
     * bound to a cam; that cam supplies the batch id and the auto-cam id, so V3 reuses them
     * instead of creating new ones.
     */
    @Override
    public StartAutoCamV3Res startCamJudgeIllegal(StartAutoCamV3Req req) {
        // Setting the flag first makes every later step in startAutoCamV3 take the reuse branches.
        req.setJudgeIllegal(true);

        List<CamToothBlankBindDto> teethBlankInfo = req.getTeethBlankInfo();
        Blank blank = blankRepository.getById(teethBlankInfo.get(0).getBlankId());
        req.setCamId(blank.getCamId());

        Cam cam = camRepository.getById(blank.getCamId());
        req.setAutoCamBatchId(cam.getAutoCamBatchId());
        req.setAutoCamId(cam.getOrderAutoCamId());
        return startAutoCamV3(req);
    }

    /**
     * Reports whether the order's batch still has unfinished redo jobs. All three flags start
     * false and stay false when there is no batch or no such job.
     */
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
        // Confirmation is needed unless the user already chose redo; a null userRedo counts as not
        // chosen.
        res.setNeedConfirm(!Boolean.TRUE.equals(autoCamBatch.getUserRedo()));
        // NC generation can continue only while the batch waits for confirmation.
        res.setContinueGenerateNc(AutoCamBatchStatusEnum.TO_BE_CONFIRMED.code == autoCamBatch.getStatus());
        return res;
    }

    /**
     * Resets an order so its CAM work can be redone. Nest orders first have the milled flag
     * cleared on their NC files; then the order returns to WAIT_PROCESSING, teeth return to
     * WAIT_NEST, and nest and process times are cleared. Each unfinished auto-cam is then reset:
     * chunk jobs are undone, and round jobs are restarted from their temp file when one exists.
     */
    @Override
    public List<StartAutoCamResp> resetCamOrder(ResetCamOrderReq req) {
        Order order = orderRepository.getById(req.getOrderId());
        // Only Nest orders clear hasMilled; each NC extension is updated one at a time.
        if (order.getType().equals(OrderTypeEnum.Nest.code)) {
            List<File> files = fileRepository.listByCondition(new SearchFileDto().setOrderId(req.getOrderId()).setType(ScanResultEnum.NC.code));
            List<FileExt> ncs = fileExtRepository.listByFileIds(files.stream().map(File::getId).collect(Collectors.toList()));
            ncs.forEach(t -> {
                t.setHasMilled(false);
                fileExtRepository.updateById(t);
            });

        }

        // The assertion fails when the order never had a batch.
        AutoCamBatch autoCamBatch = autoCamBatchRepository.getByOrderId(req.getOrderId());
        AssertUtil.isTrue(autoCamBatch != null, "autoCamBatch");
        // The order, teeth and finish-time updates run before the empty check below, so they apply
        // even when no auto-cam needs resetting.
        orderRepository.updateOrderStatusById(req.getOrderId(), OrderStatusEnum.WAIT_PROCESSING);
        toothRepository.updateToothStatusByOrderId(req.getOrderId(), ToothStatusEnum.WAIT_NEST);
        List<AutoCam> autoCams = autoCamRepository.getNotFinishRedo(autoCamBatch.getId());
        OrderFinish orderFinish = orderFinishRepository.getByOrderId(req.getOrderId());
        // Only nestTime and processTime are cleared on the order-finish document; other fields
        // stay.
        mongoHelper.clearFieldsByEntityId(orderFinish.getId(), OrderFinish.class, new String[]{"nestTime", "processTime"});


        List<StartAutoCamResp> list = new ArrayList<>();
        // With no unfinished auto-cams the result is an empty list.
        if (CollectionUtils.isEmpty(autoCams)) {
            return list;
        }
        List<Long> camIds = autoCams.stream().map(AutoCam::getCamId).collect(Collectors.toList());
        List<Cam> cams = camRepository.getByIds(camIds);
        Map<Long, Cam> camMap = cams.stream().collect(Collectors.toMap(Cam::getId, cam -> cam));

        // Every unfinished auto-cam must have its cam, or the assertion fails.
        for (AutoCam autoCam : autoCams) {
            Cam cam = camMap.get(autoCam.getCamId());
            AssertUtil.isTrue(cam != null, "no cam, AutoCamId: " + autoCam.getId());
            // Chunk resets add nothing to the response; round resets add one entry only when a
            // temp file let the job restart.
            if (cam.getType().intValue() == BlankShapeEnum.CHUNK.type) {
                resetChunkCamOrder(autoCam, cam);
            } else {
                doResetRoundAutoCam(autoCam, cam, req).ifPresent(list::add);
            }
        }

        return list;
    }

    /**
     * Resets the one auto-cam whose cam holds the given blank. The teeth of that auto-cam's models
     * go back to WAIT_NEST, then the job is undone (chunk) or restarted (round). Returns at most
     * one response.
     */
    @Override
    public List<StartAutoCamResp> resetPartialCamOrder(ResetCamOrderByBlankReq req) {
        AutoCamBatch autoCamBatch = autoCamBatchRepository.getByOrderId(req.getOrderId());
        Blank blank = blankRepository.getById(req.getBlankId());
        AutoCam autoCam = autoCamRepository.getOneOrderAutoCam(req.getOrderId(), autoCamBatch.getId(), blank.getCamId());
        List<Long> modelIds = autoCam.getModelIds();
        // Teeth are found through the auto-cam's model ids, not through the blank, so every tooth
        // on that job is reset.
        Set<Long> toothIds = toothRepository.listByModelIds(modelIds).stream().map(Tooth::getId).collect(Collectors.toSet());
        toothRepository.updateToothStatusRawByIds(toothIds, ToothStatusEnum.WAIT_NEST);

        Cam cam = camRepository.getById(blank.getCamId());
        // Chunk resets return an empty list, since nothing restarts.
        if (cam.getType().intValue() == BlankShapeEnum.CHUNK.type) {
            resetChunkCamOrder(autoCam, cam);
            return Collections.emptyList();
        }
        return doResetRoundAutoCam(autoCam, cam, req).
                map(Collections::singletonList).orElse(Collections.emptyList());
    }

    /**
     * Starts a round job for chosen models on one blank, inside the order's existing batch. The
     * round path always saves a new AutoCam and passes the old auto-cam id along to camService.
     */
    @Override
    public StartAutoCamV3Res startPartialRoundAutoCam(StartPartialRoundAutoCamReq req) {
        StartAutoCamV3Res res = new StartAutoCamV3Res();
        List<StartAutoCamResp> startRoundCamList = new ArrayList<>();
        List<StartCamRes> startChunkCamList = new ArrayList<>();
        res.setStartRoundCamList(startRoundCamList);
        res.setStartChunkCamList(startChunkCamList);

        Order order = orderRepository.getById(req.getOrderId());

        // The order must already have a batch.
        Long autoCamBatchId = autoCamBatchRepository.getByOrderId(req.getOrderId()).getId();
        Blank blank = blankRepository.getById(req.getBlankId());
        StartAutoCamResp roundResp = roundAppointStartPartialCam(order, blank, req, autoCamBatchId);
        res.getStartRoundCamList().add(roundResp);
        workFlowService.startSoftWare(req.getOrderId(), FlowRecordTypeEnum.PROCESSING_AUTO_CAM);
        return res;
    }

    /**
     * Restarts chunk CAM for chosen teeth, each bound to a blank. confirmUseJigId picks the
     * machine and jig first; then each blank is moved to that machine and jig, and one new cam and
     * auto-cam are created for all the bindings and started in fresh mode.
     */
    @Override
    public StartAutoCamV3Res startPartialChunkAutoCam(StartPartialChunkAutoCamReq req) {
        // The jig check uses the first binding's blank only, so all blanks are expected to share
        // its material.
        MatchEquipmentJigDto matchEquipmentJigDto = confirmUseJigId(req.getBlankModelBindList().get(0).getBlankId(), req.getOldAutoCamId());
        req.setMachineId(matchEquipmentJigDto.getMillEquipmentId());
        req.setJigId(matchEquipmentJigDto.getJigId());

        AutoCamBatch autoCamBatch = autoCamBatchRepository.getByOrderId(req.getOrderId());
        List<String> toothNumbers = req.getBlankModelBindList().stream().map(ChunkBlankModelStartCamDto::getToothNumber)
                .collect(Collectors.toList());
        List<Tooth> teeth = toothRepository.listOrderToothByNumbersAndToothStatus(req.getOrderId(),
                toothNumbers, ToothStatusEnum.autoCamToothStatus());
        // toMap has no merge function here, so two teeth with the same number throw
        // IllegalStateException.
        Map<String, Tooth> numberToothMap = teeth.stream().collect(Collectors.toMap(Tooth::getNumber, t -> t));
        List<AddCamBlankDto> blanks = new ArrayList<>();
        List<Long> modelIds = new ArrayList<>();
        for (ChunkBlankModelStartCamDto dto : req.getBlankModelBindList()) {
            Blank blank = blankRepository.getById(dto.getBlankId());
            if (Objects.isNull(blank.getMachineId())) {
                blankRepository.updateMachineId(req.getMachineId(), blank.getId());
            }
            // updateById persists the chosen machine on the blank along with its other fields.
            blank.setMachineId(req.getMachineId());
            blankRepository.updateById(blank);
            Tooth tooth = numberToothMap.get(dto.getToothNumber());
            AddCamBlankDto camBlank = BeanCopierUtil.copy(blank, AddCamBlankDto.class);
            camBlank.setModelId(tooth.getModelId());
            camBlank.setJig(dto.getJig());
            // The jig from the request is stored on the blank and copied into the cam blank DTO.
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
        // One cam covers all bindings; the flag TRUE marks the auto-cam as new in the batch's find
        // count.
        Long camId = camService.addCam(camReq);
        Long autoCamId = saveAutoCam(req.getOrderId(), camId, modelIds, autoCamBatch.getId(), Boolean.TRUE, req.getMachineId());

        // getStartCamReq sets startup type 0, so the job starts without a temp file.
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

    /**
     * Keeps the old auto-cam's machine and jig when that jig still supports the blank's material.
     * Otherwise it takes the first supporting jig from findJigThenInit, together with that jig's
     * machine; with none, get(0) on the empty list throws IndexOutOfBoundsException.
     */
    private MatchEquipmentJigDto confirmUseJigId(Long blankId, Long oldAutoCamId) {
        AutoCam oldAutoCam = autoCamRepository.getById(oldAutoCamId);
        MillEquipmentJig oldJig = millEquipmentJigRepository.getById(oldAutoCam.getJigId());
        MaterialClass needSupportMaterialClass = materialClassRepository.getById(blankRepository.getById(blankId).getMaterialId());
        MatchEquipmentJigDto resp = new MatchEquipmentJigDto(oldAutoCam.getMillEquipmentId(), oldAutoCam.getJigId());
        // The response already holds the old pair, so this path returns it unchanged.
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
        // The first supporting jig in list order wins.
        MillEquipmentJig newMillEquipmentJig = supportMillEquipmentJigs.get(0);
        return resp.setMillEquipmentId(newMillEquipmentJig.getMillEquipmentId()).setJigId(newMillEquipmentJig.getId());
    }

    /**
     * A jig supports a material class only if its material/repair relations name the converted
     * material and one of its shape entries has the same shape code and lists that material.
     * Repair types are not compared here, unlike in matchMillEquipmentJig.
     */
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
        // Both lists must be non-empty; either one empty means not supported.
        if (CollectionUtils.isEmpty(shapeMaterialDtoSet) || CollectionUtils.isEmpty(materialAnRepairRelationDtos)) {
            return false;
        }
        return true;
    }

    /**
     * Creates an AutoCam in progress for one cam and its models. It updates the batch's find
     * count, with isNew telling new from reused, relinks the models to this auto-cam, and returns
     * the id read back after save.
     */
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

        // Must follow save, so the batch count and model links refer to the saved auto-cam.
        autoCamBatchService.updateFindCount(autoCamBatchId, isNew);
        saveAutoCamModelInfo(modelIds, autoCam);
        return autoCam.getId();
    }

    /**
     * Returns display names of materials the shop cannot process. Full-mouth orders check only
     * material id 4 and name it when listByMaterialId finds no mill equipment for it. Other orders
     * check the material of every auto-CAM tooth against the jigs' material and repair-type
     * entries.
     */
    @Override
    public List<String> checkMaterialSupport(Long orderId) {
        // Full-mouth path: the shape check still throws for an unsupported shape before equipment
        // is looked up.
        if (orderRepository.getById(orderId).getType().equals(OrderTypeEnum.FullMouth.code)) {
            List<MaterialClass> materials = materialClassRepository.getByIds(Collections.singletonList(4L));
            checkShapeTypeSupport(materials);
            Map<Long, MaterialClass> materialMap = materials.stream()
                    .collect(Collectors.toMap(MaterialClass::getId, e -> e));
            List<String> materialNames = new ArrayList<>();
            // An empty equipment list makes the material count as unsupported, and its localized
            // name is returned.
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
        // Repair types are converted to CAM style names for all auto-CAM teeth together, not per
        // material.
        List<String> repairTypes = teeth.stream().map(t -> CamStyleTypeEnum.converCamStyleType(t.getRepairType()).name).collect(Collectors.toList());
        // No teeth means nothing to check, and the result is empty.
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
        // A material is skipped, meaning supported, when it is missing from the map, or when some
        // jig shape entry lists it and some relation entry's repair types contain all the order's
        // repair types; the two anyMatch tests run independently over every jig's entries.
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

    /**
     * Recommends a machine, silo and jig for a blank. A blank whose cam is already queued keeps
     * the queue's machine, and that response carries no silo. Otherwise the least-loaded machine
     * for the material and its least-loaded silo are proposed; null is returned when no machine
     * qualifies.
     */
    @Override
    public RecommendEquipmentRes recommendEquipmentByBlankId(Long orderId, Long blankId) {
        Blank blank = blankRepository.getById(blankId);
        // A missing blank is reported as exhausted.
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
                // matchMillEquipmentJig throws when no jig on this machine, or in the fallback
                // list, fits the order's teeth of this material.
                Long jigId = matchMillEquipmentJig(orderId, materialClass, equipment);
                MillEquipmentJig jig = millEquipmentJigRepository.getById(jigId);
                res.setJigId(jigId);
                res.setJigName(jig.getJigName());
                return res;
            }
        }
        // Least-loaded machine for this order and material; null means no recommendation.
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

    /**
     * Moves an auto-cam to another machine and jig, then repoints every blank and blank-history
     * row of that order and cam to the new machine and silo.
     */
    @Override
    public void updateCamEquipment(UpdateCamEquipmentReq req) {
        AutoCam autoCam = autoCamRepository.getById(req.getAutoCamId());
        autoCam.setMillEquipmentId(req.getMachineId());
        autoCam.setJigId(req.getJigId());
        autoCamRepository.updateById(autoCam);

        // History rows link the cam to its blanks; both the blank ids and the history ids are
        // taken from them.
        List<BlankHistory> list = blankHistoryRepository.listByOrderIdAndCamId(autoCam.getOrderId(), autoCam.getCamId());
        List<Long> blankIds = list.stream().map(BlankHistory::getBlankId).collect(Collectors.toList());
        List<Long> historyIds = list.stream().map(BlankHistory::getId).collect(Collectors.toList());

        // blank和blank_history更新对应机器
        blankRepository.updateEquipmentInfo(blankIds, req.getMachineId(), req.getSilo());
        blankHistoryRepository.updateEquipmentInfo(historyIds, req.getMachineId(), req.getSilo());
    }

    /**
     * Restarts one round auto-cam from its temp (process) file. Without a temp file the job cannot
     * continue, so the blank and cam order are reset instead and nothing is returned.
     */
    private Optional<StartAutoCamResp> doResetRoundAutoCam(AutoCam autoCam, Cam cam, ResetCamOrderReq req) {
        Temp temp = tempRepository.getByCamId(autoCam.getCamId());
        // A missing temp file is logged as an error and handled as a full reset.
        if (temp == null) {
            log.error("发现缺少过程文件的cam订单，执行订单逻辑重置，autoCamId: {}", autoCam.getCamId());
            // 没过程文件,重置
            correctBlankAndCamOrder(autoCam, cam);
            return Optional.empty();
        }
        // The response tells the client where to download and unzip the temp file before
        // continuing.
        LocalFileDto tempFile = buildCamTempDown(req.getOrderId(), autoCam.getCamId(), temp, req.getWorkspace());
        // resetStartCam asks camService for continue mode (startup type 1) with no models and
        // marks the old job obsolete.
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

    /**
     * Throws NOT_SUPPORTED_BLANK_SHAPE when any material's blank shape is neither round nor chunk;
     * an empty list passes.
     */
    private void checkShapeTypeSupport(List<MaterialClass> materials) {
        for (MaterialClass material : materials) {
            // intValue() on the shape code means a null shape throws NullPointerException.
            if(material.getEmbryopieceType().intValue() != BlankShapeEnum.ROUND.type && material.getEmbryopieceType().intValue() != BlankShapeEnum.CHUNK.type){
                throw new BusinessRuntimeException(StateCodeEnum.NOT_SUPPORTED_BLANK_SHAPE);
            }
        }
    }

    /**
     * Round reset without a temp file: the auto-cam is marked finished-redo, its round blank is
     * reset, and the cam's blank history is deleted, so the blank can be matched again.
     */
    private void correctBlankAndCamOrder(AutoCam autoCam, Cam cam){
        // 对于roundBlank，需要重置blank
        autoCamRepository.updateFinishRedo(autoCam.getId(), Boolean.TRUE);
        Blank blank = blankRepository.getRoundByCamId(cam.getId());
        blankRepository.resetBlank(blank.getId());
        blankHistoryRepository.deleteByCamId(cam.getId());
    }

    /**
     * Chunk reset: the auto-cam is marked finished-redo, an NC file that belongs to an NC batch
     * and is not yet milled has its cam queue handled, and then every chunk blank of the cam is
     * reset and its history deleted.
     */
    private void resetChunkCamOrder(AutoCam autoCam, Cam cam) {
        autoCamRepository.updateFinishRedo(autoCam.getId(), Boolean.TRUE);
        FileExt ncFileExt = fileExtRepository.getOneByFileId(autoCam.getNcFileId());
        // Milled NC files, or files outside an NC batch, leave the queue alone.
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
        // Blanks already bound to a queued cam keep that queue's machine and silo; inUseList
        // records every (equipment, silo) picked during this call, so later picks account for
        // earlier ones.
        Set<Long> camIds = list.stream().map(PreAutoCamInfoDto::getBlank).map(PreAutoCamBlankDto::getCamId).filter(Objects::nonNull).collect(Collectors.toSet());
        Map<Long, CamQueue> map = camQueueRepository.getCamIdMap(camIds);

        List<EquipmentSiloDto> inUseList = new ArrayList<>();
        List<PreAutoCamInfoDto> chunkList = new ArrayList<>();
        for (PreAutoCamInfoDto dto : list) {
            // Round entries are placed one by one; chunk entries are gathered and placed in groups
            // afterwards; any other shape aborts.
            if (dto.getBlank().getShape().intValue() == BlankShapeEnum.ROUND.type) {
                CamQueue camQueue = map.get(dto.getBlank().getCamId());
                // 本次可能为新增,需要分配设备
                if (camQueue == null) {
                    // New round blank: least-loaded machine for its material given inUseList and
                    // the teeth; if none is found, the placeholder equipment stays and no silo is
                    // set.
                    MinTaskEquipmentDto equipment = millEquipmentService.getMinTaskEquipment(dto.getBlank().getMaterialId(), inUseList, teeth);
                    if (equipment != null) {
                        Integer silo = millEquipmentService.getMinTaskSilo(equipment.getId(), inUseList);
                        dto.setEquipment(BeanCopierUtil.copy(equipment, MillEquipmentDto.class));
                        dto.setSilo(silo);
                        inUseList.add(new EquipmentSiloDto().setEquipmentId(equipment.getId()).setSiloCode(silo));
                    }
                } else {
                    // Queued round blank: the queue's machine and silo are reused and a jig is
                    // matched to the blank's material, shape and repair types.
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
        // Chunk entries are taken in list order, three at a time. Example: 7 entries give slices
        // [0,3), [3,6) and [6,7).
        int end = chunkList.size() - 1;
        int step = 3;

        for (int i = start; i <= end; i += step) {
            int to = Math.min(i + 3, end + 1);
            List<PreAutoCamInfoDto> subList = chunkList.subList(i, to);
            subList.get(0).getBlank().getMaterialId();
            // Per slice, one machine is picked per material id; entries of the same material in a
            // slice share the last pick, because put overwrites.
            Map<Long, MillEquipment> longMillEquipmentMap = new HashMap<>();
            for (PreAutoCamInfoDto preAutoCamInfoDto : subList) {
                MinTaskEquipmentDto equipment = millEquipmentService.getMinTaskEquipment(preAutoCamInfoDto.getBlank().getMaterialId(), inUseList, teeth);
                longMillEquipmentMap.put(preAutoCamInfoDto.getBlank().getMaterialId(), equipment);
            }
            if (!Objects.isNull(longMillEquipmentMap)) {
            for (PreAutoCamInfoDto dto : subList) {
                MillEquipment equipment = longMillEquipmentMap.get(dto.getBlank().getMaterialId());
                // Each chunk entry then gets the least-loaded silo on its machine, and that pick
                // joins inUseList before the next entry.
                Integer silo = millEquipmentService.getMinTaskSilo(equipment.getId(), inUseList);
                dto.setEquipment(BeanCopierUtil.copy(equipment, MillEquipmentDto.class));
                dto.setSilo(silo);
                inUseList.add(new EquipmentSiloDto().setEquipmentId(equipment.getId()).setSiloCode(silo));
            }
            }
        }
        // Every entry, round or chunk, finally gets the upload jig resolved from its equipment's
        // jig id.
        list.forEach(t -> t.setJig(millEquipmentJigService.getUpCamJig(t.getEquipment().getJigId())));
    }

    /**
     * Finds a jig on the given machine for a pre-CAM blank. The machine's own jigs are used, or
     * all jigs from findJigThenInit when it has none; the first jig that fits the blank's
     * material, shape and every repair type wins, and no fit throws
     * There_is_no_available_processing_machine.
     */
    @NotNull
    private Long matchMillEquipmentJig(PreAutoCamInfoDto dto, MillEquipment equipment) {
        List<MillEquipmentJig> matchMillEquipmentJigs = new ArrayList<>();
        List<MillEquipmentJig> millEquipmentJigs = millEquipmentJigRepository.listByMillEquipmentId(equipment.getId());
        // Fallback when the machine has no jigs of its own.
        if (CollectionUtils.isEmpty(millEquipmentJigs)) {
            millEquipmentJigs = millEquipmentJigService.findJigThenInit();
        }
        for (MillEquipmentJig millEquipmentJig : millEquipmentJigs) {
            // Repair types are converted to CAM style names so they compare with the jig's names;
            // a relation entry must contain all of them.
            List<String> repairTypes = dto.getBlank().getRepairTypes().stream().map(t -> CamStyleTypeEnum.converCamStyleType(t).name).collect(Collectors.toList());
            List<MaterialAnRepairRelationDto> materialAnRepairRelationDtos = millEquipmentJig.getMaterialAnRepairRelationDtos().stream().filter(t -> t.getMaterialType().equals(convertMaterialName(dto.getBlank().getMaterialName()))).filter(t -> new HashSet<>(t.getRepairTypes()).containsAll(repairTypes)).collect(Collectors.toList());
            Set<ShapeMaterialDto> shapeMaterialDtoSet = millEquipmentJig.getShapeMaterialDtos().stream().filter(f -> f.getMaterials().contains(convertMaterialName(dto.getBlank().getMaterialName()))).filter(f -> f.getShape().equals(dto.getBlank().getShape().toString())).collect(Collectors.toSet());
            // The empty branch skips jigs that lack a matching shape entry or relation entry.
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
        // Same jig matching as above, but the repair types come from every tooth of the order made
        // of this material class, and the shape comes from the class's blank type; the first
        // fitting jig wins, otherwise it throws.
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

    /**
     * Maps stored material names to the spellings the jig configuration uses. Example: "Wax"
     * becomes "WAX"; names other than the two mapped ones pass through unchanged.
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
     * Plans round blanks for one brand/colour group without writing anything. It loads stock discs
     * as AutoCamBlank candidates, places each model on the best candidate by its share of disc
     * area, subtracts that share from the candidate, and returns one entry per disc used with its
     * tooth numbers. Any model that fits no candidate throws BLANK_STOCK_LACK.
     */
    private List<PreAutoCamInfoDto> roundPreCam(List<Tooth> tooth, Brand brand, Map<Long, FileExt> modelMap, List<Long> ids) {
        AutoCamConfig config = autoCamConfigService.getAutoCamConfig();
        // With useHigher set to true, candidates are loaded at the matched height and at 2 and 4
        // above it.
        boolean useHigher = true;
        List<FileExt> models = tooth.stream().map(Tooth::getModelId).map(modelMap::get).filter(Objects::nonNull).collect(Collectors.toList());
        BigDecimal maxHeight = models.stream().map(FileExt::getHeightSpecification).max(BigDecimal::compareTo).orElse(null);
        BigDecimal needArea = calcNeedArea(getBrandEnlargeScale(brand), tooth, modelMap);

        Long colorId = tooth.get(0).getColorId();
        List<BlankModelDto> blankModelDtos = new ArrayList<>();
        BigDecimal totalArea = new BigDecimal("0.00");

        // Maps model id to repair type; toMap throws if two teeth share a model id.
        Map<Long, Integer> modelStyleTypeMap = tooth.stream().filter(e -> e.getModelId() != null).collect(Collectors.toMap(Tooth::getModelId, Tooth::getRepairType));

        // Candidates start with their remain minus the 0.30 reserve as free area.
        List<AutoCamBlank> autoCamBlanks = converAutoCamBlanks(models, brand, useHigher, colorId);
        for (FileExt model : models) {
            Integer styleType = modelStyleTypeMap.get(model.getFileId());
            StyleTypeEnum type = StyleTypeEnum.getByCode(styleType);
            AssertUtil.isTrue(type != null, "StyleTypeEnum: " + styleType);
            BigDecimal offsetDistance = type.getOffsetDistance();
            AssertUtil.isTrue(offsetDistance != null, "offsetDistance: " + offsetDistance);
            // Design area and perimeter are stored as strings; non-numeric text throws
            // NumberFormatException.
            BigDecimal modelArea = new BigDecimal(model.getDesignModelArea());
            BigDecimal modelPerimeter = new BigDecimal(model.getDesignModelPerimeter());
            BigDecimal enlargeScale = new BigDecimal(getBrandEnlargeScale(brand));

            // 计算铣削面积
            BigDecimal millArea = BlankUtil.calculateMillArea(modelArea, modelPerimeter, offsetDistance, enlargeScale);
            // The model's milling area is converted to its share of a disc, which is what free
            // area is measured in.
            BigDecimal percentage = BlankUtil.perAreaInRound(millArea);
            AutoCamBlank matchedBlank = doFindRoundBlankV2(autoCamBlanks, percentage);
            if (matchedBlank != null) {
                Long blankId = matchedBlank.getId();
                BlankModelDto blankModelDto = new BlankModelDto();
                blankModelDto.setBlankId(blankId);
                blankModelDto.setModelId(model.getId());
                blankModelDto.setTeethId(model.getToothId());
                // The tooth is found by the model's tooth id; an empty Tooth stands in if none
                // matches.
                Tooth currentTooth = tooth.stream().filter(e->e.getId().equals(model.getToothId())).findFirst().orElse(new Tooth());
                blankModelDto.setTeeth(currentTooth);
                blankModelDtos.add(blankModelDto);
                // Reducing the free area here is what lets later models in the loop see less room
                // on this disc.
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


        // Groups teeth by the disc they landed on; every disc used becomes one result entry.
        Map<Long, Set<Tooth>> blankIdTeethIdsMap = blankModelDtos.stream()
                .collect(Collectors.groupingBy(BlankModelDto::getBlankId
                        , Collectors.mapping(BlankModelDto::getTeeth, Collectors.toSet())));
        List<PreAutoCamInfoDto> result = new ArrayList<>();
        blankIdTeethIdsMap.keySet().stream().distinct().forEach(e -> {
            // The blank is reloaded from the repository, so the entry shows stored values, not the
            // in-memory free area.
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
        // Starts a round job on a client-chosen blank. A blank without a cam gets a new auto-CAM
        // cam bound to it; an existing cam gets the patient added to its name and is tagged with
        // the batch. The blank and queue are then locked to the chosen machine and silo, history
        // is written, and the job starts in continue mode when a temp file exists, otherwise in
        // fresh mode.
        Long camId = blank.getCamId();
        boolean hasCam = camId != null ? Boolean.TRUE : Boolean.FALSE;

        if (camId == null) {
            Cam cam;
            // Nest orders name the new cam after the blank's batch when that is not blank, and
            // fall back to the patient name otherwise.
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
            // buildCamName appends the patient only when that name is not already one of the " &
            // "-separated parts.
            String camName = oldCam != null ? buildCamName(oldCam.getName(), order.getPatientName()) : order.getPatientName();
            camRepository.updateAutoCamInfo(blank.getCamId(), camName, autoCamBatchId, Boolean.TRUE);
        }
        //锁定到指定机床和料仓
        blankRepository.updateEquipmentInfo(blank.getId(), info.getMachineId(), info.getSilo());
        camQueueRepository.updateEquipmentInfoByCamId(camId, info.getMachineId(), info.getSilo());
        // History links this cam, blank and models on the chosen machine and silo.
        camService.addRoundHistoryBlank(camId, modelIds, blank.getId(), req.getOrderId(), info.getMachineId(), blank.getShape(), info.getSilo());
        // A temp file means earlier nesting exists on this disc; its download descriptor goes into
        // the response.
        Temp temp = tempRepository.getByCamId(camId);
        StartAutoCamResp resp = new StartAutoCamResp();
        if (temp != null) {
            LocalFileDto localFile = localFileBuilder.buildCamTemp(temp, req.getOrderId(), camId, req.getWorkspace());
            resp.setCamTempDown(localFile);
        }
        // getContinueCamReq sets startup type 1; it is lowered to 0 below when there is no temp
        // file.
        StartCamReq startCamReq = getContinueCamReq(req, modelIds, camId);
        Long autoCamId;
        // Judge-illegal runs reuse the existing auto-cam; otherwise a new one is saved, counted as
        // not new (FALSE).
        if (req.getJudgeIllegal()) {
            autoCamId = req.getAutoCamId();
        } else {
            autoCamId = saveAutoCam(req.getOrderId(), camId, modelIds, autoCamBatchId, Boolean.FALSE, info.getMachineId());
        }
        // The jig is stored on the auto-cam in both cases.
        AutoCam byId = autoCamRepository.getById(autoCamId);
        byId.setJigId(info.getJigId());
        autoCamRepository.updateById(byId);
        resp.setFileModelIds(modelIds);
        startCamReq.setAutoCamId(autoCamId);
        startCamReq.setJigId(info.getJigId());
        if (temp == null) {
            startCamReq.setStartupType(0);
        }
        // A cam without a temp file is logged as an error but still starts, in fresh mode.
        if (hasCam && temp == null) {
            log.error("AutoCam-Temp-camId:有CAMId，没有过程文件：{}", blank);
        }
        startCamReq.setJudgeIllegal(req.getJudgeIllegal());
        resp.setStartCamRes(camService.startCam(startCamReq));
        resp.setCamId(camId);
        resp.setOrderId(req.getOrderId());
        // Judge-illegal responses carry no temp download.
        if (req.getJudgeIllegal()) {
            resp.setCamTempDown(null);
        }
        return resp;
    }

    /**
     * 指定料盘开启部分模型排版
     */
    private StartAutoCamResp roundAppointStartPartialCam(Order order, Blank blank, StartPartialRoundAutoCamReq req, Long autoCamBatchId) {
        // Partial variant of the round start: the models, machine and silo come straight from the
        // request, a new AutoCam is always saved, and the old auto-cam id is passed to camService.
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
        // Continue mode by default; switched to fresh mode below when no temp file exists.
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

    /**
     * Starts a round job with a blank chosen by the server for one brand/colour group. The blank
     * must be tall enough for the tallest model and hold the group's total area plus reserve.
     * Equipment is assigned by extractedBlankEquipment, and the job starts in continue mode when a
     * temp file exists.
     */
    private StartAutoCamResp roundStartCam(Order order, List<Tooth> tooth, Brand brand, Map<Long, FileExt> modelMap, StartCamDto req, Long autoCamBatchId, List<Long> ids) {
        AutoCamConfig autoCamConfig = autoCamConfigService.getAutoCamConfig();
        // Higher blanks are allowed only when the auto-CAM config lists the height-misfit option.
        boolean useHigher = autoCamConfig.getMisfits().contains(AutoCamConfigEnum.MISFIT_HEIGHT.getStatus());

        List<FileExt> models = tooth.stream().map(Tooth::getModelId).map(modelMap::get).filter(Objects::nonNull).collect(Collectors.toList());
        BigDecimal maxHeight = models.stream().map(FileExt::getHeightSpecification).max(BigDecimal::compareTo).orElse(null);
        // Example: two models needing 0.12 and 0.08 of a disc give a need of 0.50 with the 0.30
        // reserve.
        BigDecimal needArea = calcNeedArea(getBrandEnlargeScale(brand), tooth, modelMap);
        Long colorId = tooth.get(0).getColorId();
        // Excludes the blank ids in the list passed in; none is found means BLANK_STOCK_LACK.
        Blank blank = doFindRoundBlank(brand, colorId, maxHeight, needArea, useHigher, ids);
        if (blank == null) {
            throw new BusinessRuntimeException(StateCodeEnum.BLANK_STOCK_LACK);
        }
        List<Long> modelIds = models.stream().map(FileExt::getFileId).collect(Collectors.toList());
        // innerCam is true when this call creates the cam, which silences the missing-temp error
        // log below.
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
        // Assigns the blank's machine and silo when its cam is not queued, and writes history in
        // both cases.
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
            // needZip 2 is the value this service uses for temp-file downloads; the same value is
            // set in buildCamTempDown.
            localFileDto.setNeedZip(2);
            localFileDto.setBucket(minIOConfig.getBucket());
            startAutoCamResp.setCamTempDown(localFileDto);
        }
        StartCamReq startCamReq = getContinueCamReq(req, modelIds, camId);

        startCamReq.setJigId(req.getJigId());


        MillEquipmentJig jig = millEquipmentJigRepository.getById(req.getJigId());
        // The auto-cam's machine comes from the request's jig; without one it falls back to the
        // blank's machine, which extractedBlankEquipment may have just set on this same object.
        Long millEquipmentId = jig != null ? jig.getMillEquipmentId() : blank.getMachineId();
        Long autoCamId = saveAutoCam(req.getOrderId(), camId, modelIds, autoCamBatchId, Boolean.FALSE, millEquipmentId);
        startCamReq.setAutoCamId(autoCamId);
        // No temp file means nothing to continue from, so the job starts fresh.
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

    /**
     * A missing brand or blank scale falls back to "1", meaning no enlargement.
     */
    private String getBrandEnlargeScale(Brand brand) {
        return Objects.isNull(brand) || StrUtil.isBlank(brand.getEnlargeScale()) ? "1" : brand.getEnlargeScale();
    }

    /**
     * Total disc share a group of teeth needs: 0.30 reserve plus each model's milling area as a
     * share of a disc. Models missing from modelMap add nothing. Example: shares 0.12 and 0.08
     * give 0.50.
     */
    public static BigDecimal calcNeedArea(String blankEnlargeScale, List<Tooth> tooth, Map<Long, FileExt> modelMap) {
        // toMap throws if two teeth share a model id.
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
            // Repair type sets the offset distance, and the brand scale enlarges the model before
            // its area is measured.
            BigDecimal percentage = BlankUtil.perAreaInRound(millArea);
            needArea = needArea.add(percentage);
        }
        return needArea;
    }

    /**
     * Proposes one chunk blank per tooth, skipping ids already in the list and adding each pick to
     * it, so no blank appears twice across groups. Nothing is reserved; no blank throws
     * BLANK_STOCK_LACK.
     */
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
        // Splits the list into consecutive groups of groupCount, the last one possibly shorter.
        // Example: 7 items with groupCount 3 give sizes 3, 3 and 1; an empty list gives no groups.
        List<List<CamToothBlankBindDto>> lists = new ArrayList<>();
        List<CamToothBlankBindDto> list = new ArrayList<>();
        CamToothBlankBindDto t;
        for (int i = 0; i < infoList.size(); i++) {
            t = infoList.get(i);
            list.add(t);
            if (list.size() == groupCount || i == infoList.size() - 1) {
                // A copy is stored because the working list is cleared right after.
                lists.add(new ArrayList<>(list));
                list.clear();
            }
        }
        return lists;
    }

    /**
     * Starts chunk jobs for the bindings of one machine. It resolves model ids for the request's
     * chunk bindings, works out the jig head counts, builds one cam blank per binding, and slices
     * them by the head count into cams that are created (or reused in judge-illegal mode) and
     * started. It then assigns silos to special materials and saves a BlankExt row per binding.
     */
    private List<StartCamRes> chunkAppointStartCam(Map<Long, Blank> blankMap, Map<String, Tooth> numberToothMap,
                                                   Map<Long, FileExt> modelMap, StartAutoCamV3Req req, Long autoCamBatchId, List<CamToothBlankBindDto> infoList) {
        //找到所有的需要自动编程的坯
        List<AddCamBlankDto> list = new ArrayList<>();
        //第一步:判断坯的形态 找到块状坯并记录对应的模型id
        List<CamToothBlankBindDto> teethBlankInfo = req.getTeethBlankInfo();
        List<CamToothBlankBindDto> chunkTeethBlankInfos = new ArrayList<>();
        // This pass covers every binding in the request, not just this machine's, and fills each
        // chunk binding's file ids from its tooth numbers.
        for (CamToothBlankBindDto camToothBlankBindDto : teethBlankInfo) {
            Long blankId = camToothBlankBindDto.getBlankId();
            Blank blank = blankRepository.getById(blankId);
            if (blank.getShape().equals(BlankShapeEnum.CHUNK.type)) {
                List<Long> fileIds = new ArrayList<>();
                for (String toothNumber : camToothBlankBindDto.getToothNumberList()) {
                    fileIds.add(numberToothMap.get(toothNumber).getModelId());
                }
                camToothBlankBindDto.setFileIds(fileIds);
                chunkTeethBlankInfos.add(camToothBlankBindDto);
            }
        }
        //获取需要使用的夹具
        Set<Long> jigIds = new HashSet<>();//夹具id
        // Judge-illegal runs use only the jig on the auto-cam being redone; normal runs use the
        // distinct jig ids named by the bindings.
        if (req.getJudgeIllegal()) {
            AutoCam autoCam = autoCamRepository.getById(req.getAutoCamId());
            jigIds.add(autoCam.getJigId());//只需要处理需要重新编程的牙
        } else {
            jigIds.addAll(infoList.stream().map(CamToothBlankBindDto::getJigId).filter(Objects::nonNull).collect(Collectors.toSet()));
        }
        List<MillEquipmentJig> jigs = millEquipmentJigRepository.listByIds(jigIds);
        // Heads per jig: the slice size for that jig's cams.
        Map<Long, Integer> jigHeaderCountMap = jigs.stream().collect(Collectors.toMap(MillEquipmentJig::getId, MillEquipmentJig::getCount));

        // Only the first tooth number of a binding decides its model; bindings whose tooth is
        // unknown are skipped.
        for (CamToothBlankBindDto info : infoList) {
            Tooth tooth = numberToothMap.get(info.getToothNumberList().get(0));
            if (Objects.isNull(tooth)) {
                continue;
            }
            FileExt model = modelMap.get(tooth.getModelId());
            Blank blank = blankMap.get(info.getBlankId());
            AddCamBlankDto dto = BeanCopierUtil.copy(blank, AddCamBlankDto.class);
            dto.setModelId(model.getFileId());
            list.add(dto);
        }
        MillEquipment equipment = millEquipmentRepository.getById(infoList.get(0).getMachineId());
        List<StartCamRes> result = new ArrayList<>();
        Long machineId = infoList.get(0).getMachineId();
        // start marks where slicing stopped, so each slice begins after the previous one.
        int start = 0;
        int end = list.size() - 1;
        for (Long jigId : jigHeaderCountMap.keySet()) {
            Integer step = jigHeaderCountMap.get(jigId);
            // Example: 5 blanks on a jig with 3 heads give slices [0,3) and [3,5), each its own
            // cam.
            for (int i = start; i <= end; i += step) {
                final int to = Math.min(i + step, end + 1);
                //夹具对应的坯
                List<AddCamBlankDto> addCamBlanks = list.subList(i, to);
                // 当前任务的所有牙模id
                List<Long> modelIds = addCamBlanks.stream().map(AddCamBlankDto::getModelId).collect(Collectors.toList());
                Long camId;
                Long autoCamId;
                // Outside judge-illegal mode this also renumbers jig positions on the blanks and
                // saves them.
                AddCamReq camReq = buildChunkAddCamReq(addCamBlanks, req.getOrderId(), modelIds, machineId, req.getJudgeIllegal());
                camReq.setAutoCamBatchId(autoCamBatchId);
                // New cam and auto-cam per slice, counted as new (TRUE); judge-illegal runs reuse
                // the request's cam and auto-cam ids.
                if (!req.getJudgeIllegal()) {
                    camId = camService.addCam(camReq);
                    autoCamId = saveAutoCam(req.getOrderId(), camId, modelIds, autoCamBatchId, Boolean.TRUE, equipment.getId());
                } else {
                    camId = req.getCamId();
                    autoCamId = req.getAutoCamId();
                }
                StartCamReq startCamReq = getStartCamReq(req, modelIds, camId);
                startCamReq.setAutoCamId(autoCamId);
                startCamReq.setAddCamBlanks(addCamBlanks);
                startCamReq.setJudgeIllegal(req.getJudgeIllegal());
                //根据当前模型找到对应块状坯绑定的夹具
                Optional<CamToothBlankBindDto> first = chunkTeethBlankInfos.stream().filter(e -> modelIds.containsAll(e.getFileIds())).findFirst();
                // The jig comes from the first chunk binding whose file ids all lie in this slice;
                // otherwise the binding at the slice's start index is used.
                if (first.isPresent()) {
                    startCamReq.setJigId(first.get().getJigId());
                } else {
                    startCamReq.setJigId(chunkTeethBlankInfos.get(i).getJigId());
                }
                final StartCamRes startCamRes = camService.startCam(startCamReq);
                startCamRes.setCamId(camId);
                result.add(startCamRes);
                // Updated before the next slice; the inner loop's own i advances by the head
                // count.
                start = to;
            }
        }
        //存储异形坯分配的料仓
        Map<Long, Integer> blankSiloMap = blankSiloMap(blankMap, infoList, equipment);
        //存储blankext信息
        for (CamToothBlankBindDto info : infoList) {
            // One BlankExt row per binding, holding the cam id and the silo chosen by
            // blankSiloMap, when one was assigned.
            BlankExt blankExt = new BlankExt();
            // Reloaded to read the blank's current cam id.
            Blank blank = blankRepository.getById(info.getBlankId());
            blankExt.setBlankId(blank.getId());
            blankExt.setCamId((blank.getCamId()));
            blankExt.setPreSilo(blankSiloMap.get(info.getBlankId()));
            blankExt.setIsExist(Boolean.TRUE);
            blankExtRepository.save(blankExt);
        }
        return result;
    }

    /**
     * Assigns silos to chunk blanks of material ids 11 and 15 on one machine. Bindings are grouped
     * by 3 on C42 machines and by 6 on others; within a group each such blank gets the silo with
     * the lowest running count, and that silo's count goes up by one per group. Blanks of other
     * materials get no entry.
     */
    @Override
    public Map<Long, Integer> blankSiloMap(Map<Long, Blank> blankMap, List<CamToothBlankBindDto> infoList, MillEquipment equipment) {
        //存储异形坯分配的料仓
        Map<Long, Integer> blankSiloMap = new HashMap<>();
        // Ordered map of silo code to current load; ties in the minimum go to the earlier silo,
        // since Stream.min keeps the first of equal values.
        LinkedHashMap<Integer, Long> siloMap = millEquipmentService.allSiloMap(equipment.getId());
        List<List<CamToothBlankBindDto>> lists;
        //C42每三个为一组，其他设备每六个为一组给出料仓信息
        if (equipment.getEquipmentType().equals(EquipmentType.C42.type)) {
            lists = groupListEvery(infoList, 3);
        } else {
            lists = groupListEvery(infoList, 6);
        }
        for (int i = 0; i < lists.size(); i++) {
            // A group with no qualifying blank still adds one to silo 1, if silo 1 exists.
            Integer silo = 1;
            for (int j = 0; j < lists.get(i).size(); j++) {
                Blank blank = blankMap.get(lists.get(i).get(j).getBlankId());
                if (blank.getShape().equals(BlankShapeEnum.CHUNK.type) && Arrays.asList(11L, 15L).contains(blank.getMaterialId())) {
                    // Counts change only after the group, so every qualifying blank in one group
                    // gets the same silo. Example: loads {1:2, 2:0, 3:1} give silo 2, then {1:2,
                    // 2:1, 3:1}.
                    Optional<Integer> min = siloMap.entrySet().stream().min(Map.Entry.comparingByValue()).map(Map.Entry::getKey);
                    blankSiloMap.put(blank.getId(), min.orElse(1));
                    silo = min.orElse(1);
                }
            }
            for (Map.Entry<Integer, Long> entry : siloMap.entrySet()) {
                if (entry.getKey().equals(silo)) {
                    entry.setValue(entry.getValue() + 1);
                }
            }
        }
        return blankSiloMap;
    }

    /**
     * Returns null for every order.
     */
    @Override
    public MissingBlankInfoRes checkMissingBlankDentureCad(Long orderId) {
        return null;
    }

    /**
     * Counts blanks for a DentureCAD order against unused PMMA round stock, by height alone.
     * Fusion files share one blank sized by the tallest; every arch or gingiva file needs its own.
     * Blanks found are counted, and files without one add a missing-blank entry; the total is
     * found plus missing. Nothing is reserved.
     */
    @Override
    public MissingBlankInfoRes checkMissingBlankDentureCadV2(Long orderId) {
        List<File> files = fileRepository.listByCondition(new SearchFileDto().setOrderId(orderId).setResource(SoftWareType.DentureCAD.getCode()));
        MissingBlankInfoRes resp = new MissingBlankInfoRes();
        List<MissingBlankDto> list = new ArrayList<>();
        // ownBlankSet keeps a blank from counting twice within this call.
        int ownBlanks = 0;
        Set<Long> ownBlankSet = new HashSet<>();
        //找到所有未使用的pmma圆坯
        List<Blank> blanks = blankRepository.listByCondition(new SearchBlankDto().setType(BlankShapeEnum.ROUND.type).setMaterialId(materialClassRepository.getMaterialByName("PMMA").getId()).setUsageStatus(BlankUsageStatusEnum.UNUSED.usageStatus));
        List<File> group1 = files.stream().filter(t -> Arrays.asList(ScanResultEnum.split_type_maxillary_teeth_fusion_model.code, ScanResultEnum.split_type_mandibular_teeth_fusion_model.code).contains(t.getType())).collect(Collectors.toList());
        // Collections.max with this comparator reads both extensions on every comparison.
        if (group1.size() != 0) {
            //找到file_ext最高的file实体
            File maxHightFile = Collections.max(group1, (o1, o2) -> {
                FileExt o1FileExt = fileExtRepository.getOneByFileId(o1.getId());
                FileExt o2FileExt = fileExtRepository.getOneByFileId(o2.getId());
                return o1FileExt.getHeightSpecification().compareTo(o2FileExt.getHeightSpecification());
            });
            // Each findNoUseBlank call returns the updated found count, which is threaded through.
            ownBlanks = findNoUseBlank(blanks, list, maxHightFile, ownBlanks, ownBlankSet);
        }
        List<File> group2 = files.stream().filter(t -> Arrays.asList(ScanResultEnum.split_type_maxillary_gingiva.code, ScanResultEnum.split_type_mandibular_gingiva.code, ScanResultEnum.one_piece_maxillary_dental_arch.code, ScanResultEnum.one_piece_mandibular_dental_arch.code).contains(t.getType())).collect(Collectors.toList());
        for (File file : group2) {
            //牙龈和整体牙弓每一个文件分别查找坯
            ownBlanks = findNoUseBlank(blanks, list, file, ownBlanks, ownBlankSet);
        }
        // Example: 2 blanks found and 1 missing give a total of 3.
        resp.setTotalBlanks(ownBlanks + list.size());
        resp.setMissingBLankList(list);
        return resp;
    }

    /**
     * Proposes blanks for every auto-CAM tooth of an order. Round teeth go through
     * checkMissMatchRoundV3 and chunk teeth through checkMissMatchChunkV2; both fill the found
     * list and the missing list. Missing entries are flagged and appended after the found ones,
     * equipment is attached, and model details are added per tooth number or, for full-mouth
     * orders, per file.
     */
    @Override
    public MissingBlankInfoV2Res checkMissingBlankV2(Long orderId) {
        //查询这个订单的所有的牙 ,先将可以进行自动编程的牙查询出来
        List<Tooth> teeth = toothRepository.listByOrderIdAndToothStatus(orderId, ToothStatusEnum.autoCamToothStatus());
        // No auto-CAM teeth is an error (CAD_MODEL_NOT_EXIST_2), not an empty result.
        if(CollectionUtils.isEmpty(teeth)){
            throw new BusinessRuntimeException(StateCodeEnum.CAD_MODEL_NOT_EXIST_2);
        }
        //查询牙对应的品牌
        Set<Long> brandIds = teeth.stream().map(Tooth::getBrandId).collect(Collectors.toSet());
        Map<Long, Brand> brandMap = brandRepository.getIdMapByIds(brandIds);
        Set<Long> modelIds = teeth.stream().map(Tooth::getModelId).collect(Collectors.toSet());
        Map<Long, FileExt> modelMap = fileExtRepository.mapByFileIds(modelIds);
        //圆坯
        List<Tooth> roundTooth = teeth.stream().filter(t -> {
            Brand brand = brandMap.get(t.getBrandId());
            return brand != null && brand.getType().intValue() == BlankShapeEnum.ROUND.type;
        }).collect(Collectors.toList());
        //块状坯
        List<Tooth> chunkTooth = teeth.stream().filter(t -> {
            Brand brand = brandMap.get(t.getBrandId());
            return brand != null && brand.getType().intValue() == BlankShapeEnum.CHUNK.type;
        }).collect(Collectors.toList());

        //存放预分配的坯和缺少的坯
        List<PreAutoCamBlankDto> missingBlank = new ArrayList<>();
        // preBlank ends up holding found blanks first, then the missing ones.
        List<PreAutoCamBlankDto> preBlank = new ArrayList<>();
        // Round planning runs first; chunk planning then adds its own entries to the same two
        // lists.
        checkMissMatchRoundV3(missingBlank, preBlank, roundTooth, modelMap, brandMap);
        checkMissMatchChunkV2(missingBlank, preBlank, chunkTooth, modelMap, brandMap);
        MissingBlankInfoV2Res resp = new MissingBlankInfoV2Res();
        //合并缺少的坯
        if (!CollectionUtils.isEmpty(missingBlank)) {
            // Found entries keep their isMissing value; only entries from the missing list are
            // flagged TRUE.
            missingBlank.forEach(t -> t.setIsMissing(Boolean.TRUE));
            preBlank.addAll(missingBlank);
        }
        resp.setPreBlank(preBlank);
        // setEquipmentInfo works on PreAutoCamInfoDto, so entries are converted and then converted
        // back with equipment, silo and jig added.
        List<PreAutoCamInfoDto> list1 = resp.getPreBlank().stream().map(this::convertPreAutoCamInfoDto).collect(Collectors.toList());
        setEquipmentInfo(list1,teeth);
        List<PreAutoCamBlankDto> preBlankResp = list1.stream().map(this::convertPreAutoCamBlankDto).collect(Collectors.toList());
        Order order = orderRepository.getById(orderId);
        //统一赋值ifGenre
        preBlankResp.forEach(o->{o.setIfGenre(order.getIfGenre());});
        //判断是否是全口订单
        if (Objects.equals(order.getType(), OrderTypeEnum.FullMouth.code)) {
            //全口订单使用模型获取方式
            setFullMouthModels(preBlankResp);
        } else {
            //按牙号设置模型列表
            setModels(preBlankResp, teeth);
        }
        // The response's list is replaced by the version with equipment attached.
        resp.setPreBlank(preBlankResp);
        return resp;
    }

    /**
     * DentureCAD planning with area checks. Fusion files share the shortest unused PMMA round
     * blank that is tall enough for the tallest file and has room for all of them. Arch and
     * gingiva files are matched by dual-colour rules when that mode is on, otherwise one file at a
     * time. Unmatched files become missing entries, and equipment and models are attached as in
     * checkMissingBlankV2.
     */
    @Override
    public MissingBlankInfoV2Res checkMissingBlankDentureCadV3(Long orderId) {
        List<File> files = fileRepository.listByCondition(new SearchFileDto().setOrderId(orderId).setResource(SoftWareType.DentureCAD.getCode()));
        List<PreAutoCamBlankDto> list = new ArrayList<>();
        Set<Long> ownBlankSet = new HashSet<>();
        //找到所有未使用的pmma圆坯
        List<Blank> blanks = blankRepository.listByCondition(new SearchBlankDto().setType(BlankShapeEnum.ROUND.type).setMaterialId(materialClassRepository.getMaterialByName("PMMA").getId()).setUsageStatus(BlankUsageStatusEnum.UNUSED.usageStatus));
        List<File> group1 = files.stream().filter(t -> Arrays.asList(ScanResultEnum.split_type_maxillary_teeth_fusion_model.code, ScanResultEnum.split_type_mandibular_teeth_fusion_model.code).contains(t.getType())).collect(Collectors.toList());
        if (group1.size() != 0) {
            // Extensions of all fusion files feed one combined area need.
            List<FileExt> groupFileExts = group1.stream().map(t -> fileExtRepository.getOneByFileId(t.getId())).collect(Collectors.toList());
            //找到file_ext最高的file实体
            File maxHightFile = Collections.max(group1, (o1, o2) -> {
                FileExt o1FileExt = fileExtRepository.getOneByFileId(o1.getId());
                FileExt o2FileExt = fileExtRepository.getOneByFileId(o2.getId());
                return o1FileExt.getHeightSpecification().compareTo(o2FileExt.getHeightSpecification());
            });
            //牙列的所有文件都绑定到找到的坯上
            Set<Long> ids = group1.stream().map(File::getId).collect(Collectors.toSet());
            // The area is the 0.30 reserve plus each fusion file's disc share; height is checked
            // against the tallest file.
            List<PreAutoCamBlankDto> noUseBlankV2 = findNoUseBlankV2(blanks, list, maxHightFile, ownBlankSet, calcDentureCadNeedArea(groupFileExts));
            // The returned list is the shared result list, which at this point holds only the
            // fusion entry, so only that entry gets all fusion file ids.
            noUseBlankV2.forEach(t->{t.setFileIds(ids);});
        }
        List<File> group2 = files.stream().filter(t -> Arrays.asList(ScanResultEnum.split_type_maxillary_gingiva.code, ScanResultEnum.split_type_mandibular_gingiva.code, ScanResultEnum.one_piece_maxillary_dental_arch.code, ScanResultEnum.one_piece_mandibular_dental_arch.code).contains(t.getType())).collect(Collectors.toList());
        // In dual-colour mode findMatchBlank matches only the one-piece arch files of group2;
        // split gingiva files get no entry in that mode.
        Boolean dualColorTray = installConfigService.queryDualColorTray();
        if (dualColorTray) {//如果支持双色模式则按照牙弓分配坯块
            findMatchBlank(group2, list, blanks, ownBlankSet);
        } else {//不支持双色模式按照每个文件去找对应当前最适合的坯
            // Otherwise each file is matched on its own, and ownBlankSet keeps one blank from
            // serving two files.
            for (File file : group2) {
                FileExt fileExt = fileExtRepository.getOneByFileId(file.getId());
                findNoUseBlankV2(blanks, list, file, ownBlankSet, calcDentureCadNeedArea(Collections.singletonList(fileExt)));
            }
        }
        List<PreAutoCamInfoDto> collect = list.stream().map(this::convertPreAutoCamInfoDto).collect(Collectors.toList());
        // Full-mouth plans have no teeth, so an empty list is passed.
        setEquipmentInfo(collect,new ArrayList<>());
        List<PreAutoCamBlankDto> preBlankResp = collect.stream().map(this::convertPreAutoCamBlankDto).collect(Collectors.toList());
        MissingBlankInfoV2Res resp = new MissingBlankInfoV2Res();
        Order order = orderRepository.getById(orderId);
        preBlankResp.forEach(o->{o.setIfGenre(order.getIfGenre());});
        // Teeth are loaded only to fill model details when the order is not full-mouth.
        List<Tooth> teeth = toothRepository.listByOrderIdAndToothStatus(orderId, ToothStatusEnum.autoCamToothStatus());
        //判断是否是全口订单
        if (Objects.equals(order.getType(), OrderTypeEnum.FullMouth.code)) {
            //全口订单使用模型获取方式
            setFullMouthModels(preBlankResp);
        } else {
            //按牙号设置模型列表
            setModels(preBlankResp, teeth);
        }
        resp.setPreBlank(preBlankResp);
        return resp;
    }

    /**
     * Attaches STL model details to each proposal from its tooth numbers. All files, extensions
     * and material classes are loaded once as maps, and teeth are grouped by number, so several
     * teeth sharing a number all contribute models. It returns early when the proposals, the teeth
     * or their model ids are empty.
     */
    private void setModels(List<PreAutoCamBlankDto> preBlankResp, List<Tooth> teeth) {
        if (CollectionUtils.isEmpty(preBlankResp) || CollectionUtils.isEmpty(teeth)) {
            return;
        }
        // Teeth without a number are left out, so they never match a proposal.
        Map<String, List<Tooth>> toothNumberMap = teeth.stream()
            .filter(tooth -> Objects.nonNull(tooth.getNumber()))
            .collect(Collectors.groupingBy(Tooth::getNumber));

        // 一次性查询全部模型相关信息
        Set<Long> modelIds = teeth.stream().map(Tooth::getModelId).filter(Objects::nonNull).collect(Collectors.toSet());
        if (CollectionUtils.isEmpty(modelIds)) {
            return;
        }
        // On duplicate file ids the first file is kept.
        Map<Long, File> fileMap = fileRepository.listByIds(modelIds).stream()
                .collect(Collectors.toMap(File::getId, e -> e, (oldValue, newValue) -> oldValue));
        Map<Long, FileExt> fileExtMap = fileExtRepository.mapByFileIds(modelIds);
        Set<Long> materialIds = teeth.stream().map(Tooth::getMaterialId).filter(Objects::nonNull).collect(Collectors.toSet());
        Map<Long, MaterialClass> materialClassMap = CollectionUtils.isEmpty(materialIds)
                ? Collections.emptyMap()
                : materialClassRepository.getByIds(materialIds).stream()
                .collect(Collectors.toMap(MaterialClass::getId, e -> e, (oldValue, newValue) -> oldValue));

        // Proposals without tooth numbers keep their existing models.
        preBlankResp.forEach(preBlank -> {
            if (CollectionUtils.isEmpty(preBlank.getToothNumberList())) {
                return;
            }
            // Numbers with no teeth, and teeth whose file is missing, are dropped rather than
            // failing.
            List<OrderAutoCamDto.StlModel> models = preBlank.getToothNumberList().stream()
                .map(toothNumberMap::get)
                .filter(toothList -> !CollectionUtils.isEmpty(toothList))
                .flatMap(Collection::stream)
                .map(tooth -> buildStlModel(tooth, fileMap, fileExtMap, materialClassMap))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
            preBlank.setModels(models);
        });
    }

    /**
     * Builds one STL model entry from a tooth and its file; returns null when the file is missing,
     * and the caller filters that out.
     */
    private OrderAutoCamDto.StlModel buildStlModel(Tooth tooth, Map<Long, File> fileMap, Map<Long, FileExt> fileExtMap, Map<Long, MaterialClass> materialClassMap) {
        File file = fileMap.get(tooth.getModelId());
        if (Objects.isNull(file)) {
            return null;
        }
        FileExt fileExt = fileExtMap.get(file.getId());
        OrderAutoCamDto.StlModel stlModel = new OrderAutoCamDto.StlModel();
        stlModel.setId(tooth.getModelId());
        // The tooth value set in this chain is replaced on the next line by the tooth number.
        stlModel.setType(file.getType())
                .setTooth(Objects.isNull(fileExt) ? "" : fileExt.getTooth());
        stlModel.setTooth(tooth.getNumber());
        stlModel.setName(file.getName());
        stlModel.setCamRepairType(CamStyleTypeEnum.converCamStyleType(tooth.getRepairType()).code);
        stlModel.setCamRepairTypeNameNoInternational(CamStyleTypeEnum.converCamStyleType(tooth.getRepairType()).name);
        // Repair type is shown both as its CAM style code and as the CAD code, each with a
        // localized name.
        stlModel.setCamRepairTypeName(international.getSingleConvert("camStyleType", String.valueOf(stlModel.getCamRepairType())));
        stlModel.setCadRepairType(tooth.getRepairType());
        stlModel.setCadRepairTypeName(international.getSingleConvert("styleType", String.valueOf(stlModel.getCadRepairType())));
        stlModel.setBrandId(tooth.getBrandId());
        stlModel.setMaterialId(tooth.getMaterialId());
        MaterialClass materialClass = materialClassMap.get(stlModel.getMaterialId());
        stlModel.setMaterialNameNoInternational(Objects.isNull(materialClass) ? null : materialClass.getMaterialName());
        stlModel.setColorId(tooth.getColorId());
		stlModel.setColorName(colorMapper.getColorName_v2(tooth.getColorId()));
        // The cloud path is expanded to an HTTPS path by fileOpreation.
        stlModel.setCloudPath(fileOpreation.httpsPathSplicing(file.getCloudUrl()));
        return stlModel;
    }

    /**
     * Full-mouth proposals list one model per file id, with only the file type set. Files are
     * loaded once; unknown ids are dropped, and proposals without file ids are left unchanged.
     */
    private void setFullMouthModels(List<PreAutoCamBlankDto> preBlankResp) {
        if (CollectionUtils.isEmpty(preBlankResp)) {
            return;
        }
        // All file ids from every proposal are gathered for one listByIds query.
        Set<Long> fileIds = preBlankResp
                .stream()
                .map(PreAutoCamBlankDto::getFileIds)
                .filter(fileIDs -> !CollectionUtils.isEmpty(fileIDs))
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());
        if (CollectionUtils.isEmpty(fileIds)) {
            return;
        }
        Map<Long, File> fileMap =
                fileRepository
                        .listByIds(fileIds)
                        .stream()
                        .collect(Collectors.toMap(File::getId, e -> e, (oldValue, newValue) -> oldValue));
        preBlankResp.forEach(preBlank -> {
            if (CollectionUtils.isEmpty(preBlank.getFileIds())) {
                return;
            }
            // Only the type is set, so these models carry no tooth, colour or path.
            List<OrderAutoCamDto.StlModel> models = preBlank.getFileIds()
                    .stream()
                    .map(fileMap::get)
                    .filter(Objects::nonNull)
                    .map(file -> new OrderAutoCamDto.StlModel().setType(file.getType()))
                    .collect(Collectors.toList());
            preBlank.setModels(models);
        });
    }

    /**
     * Dual-colour matching for one-piece arch files. A blank fits if it is tall enough, unused for
     * nesting, present, not exhausted, dual-colour, has enough remaining area, and its colour
     * split covers both the tooth height and the gingival height. The shortest fitting blank is
     * proposed; otherwise a missing entry is built with the first custom colour whose split fits.
     */
    private void findMatchBlank(List<File> group2, List<PreAutoCamBlankDto> list, List<Blank> blanks, Set<Long> ownBlankSet) {
        // Only maxillary and mandibular one-piece arches are handled here.
        List<File> onePiece = group2.stream().filter(t -> Arrays.asList(new Integer[]{ScanResultEnum.one_piece_maxillary_dental_arch.code, ScanResultEnum.one_piece_mandibular_dental_arch.code}).contains(t.getType())).collect(Collectors.toList());
        for (File file : onePiece) {
            FileExt fileExt = fileExtRepository.getOneByFileId(file.getId());
            BigDecimal needArea = calcDentureCadNeedArea(Collections.singletonList(fileExt));
            // blanks is reassigned to the filtered list, so each later file filters from the
            // blanks that passed for earlier files, not from the full stock list.
            blanks = blanks
                    .stream()
                    .sorted(Comparator.comparing(Blank::getHeight))
                    .filter(t -> t.getIsNesting().equals(false))
                    .filter(t -> Objects.nonNull(t.getIsDualColorTray()) && t.getIsDualColorTray().equals(true))
                    .filter(t -> t.getIsExist().equals(true))
                    .filter(t -> t.getIsExhausted().equals(false))
                    .filter(t -> Objects.nonNull(fileExt.getHeightSpecification()) && t.getHeight().compareTo(fileExt.getHeightSpecification()) >= 0)
                    .filter(t -> isRemainEnough(t, needArea))
                    .filter(t -> !ownBlankSet.contains(t.getId()))
                    .filter(t -> {
                        ColorResponse dualColorResponse = colorService.getColorById(t.getColorId());
                        // Tooth zone equals height times the first colour's percentage over 100,
                        // rounded to 4 places; the gum zone is the rest. Example: height 20 and 60
                        // percent give 12 for teeth and 8 for gum.
                        BigDecimal dualToothZone = t.getHeight().multiply(BigDecimal.valueOf(dualColorResponse.getColors().get(0).getPercentage().doubleValue()).divide(BigDecimal.valueOf(100L), 4, RoundingMode.HALF_UP));
                        BigDecimal dualGumZone = t.getHeight().subtract(dualToothZone);
                        return dualToothZone.compareTo(fileExt.getToothHeight()) >= 0 && dualGumZone.compareTo(fileExt.getGingivalHeight()) >= 0;
                    }).collect(Collectors.toList());

            // The first blank is the shortest, because the stream is sorted by height before
            // filtering.
            if (!CollectionUtils.isEmpty(blanks)) {
                Blank blank = blanks.get(0);
                ownBlankSet.add(blank.getId());
                log.info("checkMissingBlankDentureCadV3 match dual color blank without update, fileId:{}, blankId:{}, needArea:{}", file.getId(), blank.getId(), needArea);
                PreAutoCamInfoDto preAutoCamInfoDto = buildPreAutoCamInfoDto(blank, Collections.singleton(fileExt.getFileId()));
                // The chosen blank is removed from the candidates so the next file cannot take it.
                blanks.removeAll(blanks.stream().filter(e -> e.getId().equals(blank.getId())).collect(Collectors.toList()));
                PreAutoCamBlankDto preAutoCamBlankDto = BeanCopierUtil.copy(preAutoCamInfoDto.getBlank(), PreAutoCamBlankDto.class);
                preAutoCamBlankDto.setFileIds(preAutoCamInfoDto.getFileIds());
                // The minimum specification records the file's total, tooth and gingival heights
                // for display.
                preAutoCamBlankDto.setMinSpecification(new MissingBlankSpecificationDto().setType(BlankShapeEnum.ROUND.type).setHeight(fileExt.getHeight()).setTeethHeight(fileExt.getToothHeight()).setGumHeight(fileExt.getGingivalHeight()));
                preAutoCamBlankDto.setFileIdType(Collections.singletonList(file.getType()));
				preAutoCamBlankDto.setIsMissing(false);
                list.add(preAutoCamBlankDto);
            } else {
                // The missing entry starts with no colour; a colour is filled in only if a custom
                // colour's split fits the recommended height.
                MissingBlankDto missingBlankDto = buildMissingBlankDto(fileExt);
                missingBlankDto.setColorId(null);
                missingBlankDto.setColorName("");
                PreAutoCamBlankDto preAutoCamBlankDto = BeanCopierUtil.copy(missingBlankDto, PreAutoCamBlankDto.class);
                preAutoCamBlankDto.setFileIds(Collections.singleton(fileExt.getFileId()));
                preAutoCamBlankDto.setFileIdType(Collections.singletonList(file.getType()));
                preAutoCamBlankDto.setMinSpecification(new MissingBlankSpecificationDto().setType(BlankShapeEnum.ROUND.type).setHeight(fileExt.getHeight()).setTeethHeight(fileExt.getToothHeight()).setGumHeight(fileExt.getGingivalHeight()));
				preAutoCamBlankDto.setIsMissing(true);
                List<ColorResponse> colorResponse = colorService.getCustomizeColor();
                for (ColorResponse response : colorResponse) {
                    // Same split test as above, applied to the missing entry's height; the first
                    // fitting colour wins and the loop stops.
                    BigDecimal zone1 = preAutoCamBlankDto.getHeight().multiply(BigDecimal.valueOf(response.getColors().get(0).getPercentage().doubleValue()).divide(BigDecimal.valueOf(100L), 4, RoundingMode.HALF_UP));
                    BigDecimal zone2 = preAutoCamBlankDto.getHeight().subtract(zone1);
                    if (zone1.compareTo(fileExt.getToothHeight()) >= 0 && zone2.compareTo(fileExt.getGingivalHeight()) >= 0) {
                        preAutoCamBlankDto.setColorId(response.getId());
                        preAutoCamBlankDto.setColorName(colorMapper.getSingleColorNameById(preAutoCamBlankDto.getColorId()));
                        break;
                    }
                }
                list.add(preAutoCamBlankDto);
            }
        }
    }

    /**
     * 返回零件铣削名称
     */
    @Override
    public String ncName(Long fileId) {
        // Builds an NC file name as equipment-patient-requirements-colours-, then the order
        // creation time for round blanks, or jig numbers and the time for chunk blanks, with
        // file-name-unsafe characters removed. The result is empty when the file has no blank
        // history, and the plain file name when its order is missing.
        String result = "";
        File file = fileRepository.getById(fileId);
        // 订单
        Order order = orderRepository.getById(file.getOrderId());
        // History rows tie the NC file to its blanks, models and machine; the first row decides
        // shape and machine.
        List<BlankHistory> blankHistories = blankHistoryRepository.listByNcId(fileId);
        if (CollectionUtils.isEmpty(blankHistories)){
            return result;
        }
        List<Long> modelIds = blankHistories.stream().map(BlankHistory::getModelId).collect(Collectors.toList());
        if (order==null){
            return file.getName();
        }
        String requirements;
        // Full-mouth names use a fixed word, Chinese only when Accept-Language is exactly "zh-cn".
        if (order.getType() == OrderTypeEnum.FullMouth.code) {
            requirements = "zh-cn".equals(httpServletRequest.getHeader("Accept-Language")) ? "全口" : "Denture";
        } else {
            // Other orders list each model's tooth number, joined with "&"; each model needs its
            // tooth row.
            requirements = fileExtRepository.listByFileIds(modelIds).stream().map(t -> toothRepository.getById(t.getToothId()).getNumber()).collect(Collectors.joining("&"));
        }
        
		// One colour name per history row, so a blank used for several models repeats its colour.
		String colors = blankHistories.stream().map(t -> {
			Blank b = blankRepository.getById(t.getBlankId());
			return colorMapper.getColorName_v2(b.getColorId());
        }).collect(Collectors.joining("&"));

        String jigs = blankHistories.stream().map(t -> {
            Blank b = blankRepository.getById(t.getBlankId());
            return String.valueOf(b.getJig());
        }).filter(Objects::nonNull).collect(Collectors.joining("&"));

        Blank blank = blankRepository.getById(blankHistories.get(0).getBlankId());
        // The machine is looked up first among mill equipment, then among system equipment.
        MillEquipment equipment = millEquipmentRepository.getById(blankHistories.get(0).getMachineId());
        String equipmentName;
        if (equipment == null) {
            SysEquipment sysEquipment =
                    sysEquipmentMapper.getSingleSysEquipmentById(blankHistories.get(0).getMachineId());
            equipmentName = sysEquipment.getName();
        } else {
            equipmentName = equipment.getName();
        }

        result =
                equipmentName + "-" + order.getPatientName() + "-" + requirements + "-" + colors + "-";

        // createTime is stored in seconds and multiplied by 1000 to give milliseconds for
        // SimpleDateFormat.
        if (blank.getShape().equals(BlankShapeEnum.ROUND.type)){
            // 时间秒
            result += new SimpleDateFormat("yyyyMMddHHmmss").format(order.getCreateTime() * 1000L);
        }
        if (blank.getShape().equals(BlankShapeEnum.CHUNK.type)){
            result += jigs + "-" + new SimpleDateFormat("yyyyMMddHHmmss").format(order.getCreateTime() * 1000L);
        }

		// 配置规则性替换字符串中的特殊字符
		String illegalCharsPattern ="[\\\\/:*?\"<>|\\s]";
		// Removes backslash, slash, colon, asterisk, question mark, double quote, angle brackets,
		// pipe and whitespace. Example: "A B/C" becomes "ABC".
		result = result.replaceAll(illegalCharsPattern, "");
        return result;
    }

    /**
     * Takes the shortest non-nesting blank that is at least as tall as the file's height
     * specification and not already owned, and returns the found count plus one. If none fits, it
     * adds a missing entry and returns the count unchanged. The blank's stored state is not
     * changed.
     */
    private int findNoUseBlank(List<Blank> blanks, List<MissingBlankDto> list, File file, int ownBlanks, Set<Long> ownBlankSet) {
        FileExt fileExt = fileExtRepository.getOneByFileId(file.getId());
        // The local reassignment leaves the caller's stock list untouched.
        blanks = blanks
                .stream()
                .sorted(Comparator.comparing(Blank::getHeight))
                .filter(t -> t.getIsNesting().equals(false))
                .filter(t -> Objects.nonNull(fileExt.getHeightSpecification()) && t.getHeight().compareTo(fileExt.getHeightSpecification()) >= 0)
                .filter(t -> !ownBlankSet.contains(t.getId()))
                .collect(Collectors.toList());
        // Only the id goes into ownBlankSet; the count is what the caller keeps.
        if (!CollectionUtils.isEmpty(blanks)) {
            ownBlanks++;
            ownBlankSet.add(blanks.get(0).getId());
        } else {
            list.add(buildMissingBlankDto(fileExt));
        }
        return ownBlanks;
    }

    /**
     * Like findNoUseBlank, but it also skips blanks with a null height or nesting flag and blanks
     * whose remain is below the area need. It adds a found entry or a missing entry to the shared
     * list and returns that list.
     */
    private List<PreAutoCamBlankDto> findNoUseBlankV2(List<Blank> blanks, List<PreAutoCamBlankDto> list, File file, Set<Long> ownBlankSet, BigDecimal needArea) {
        FileExt fileExt = fileExtRepository.getOneByFileId(file.getId());
        // Blanks with a null height are dropped before sorting, so the comparator never meets a
        // null.
        blanks = blanks
                .stream()
                .filter(t -> Objects.nonNull(t.getHeight()))
                .sorted(Comparator.comparing(Blank::getHeight))
                .filter(t -> Objects.nonNull(t.getIsNesting()) && t.getIsNesting().equals(false))
                .filter(t -> Objects.nonNull(fileExt.getHeightSpecification()) && t.getHeight().compareTo(fileExt.getHeightSpecification()) >= 0)
                .filter(t -> isRemainEnough(t, needArea))
                .filter(t -> !ownBlankSet.contains(t.getId()))
                .collect(Collectors.toList());
        // The shortest qualifying blank is taken; it is only reserved within this call, through
        // ownBlankSet.
        if (!CollectionUtils.isEmpty(blanks)) {
            Blank blank = blanks.get(0);
            ownBlankSet.add(blank.getId());
            log.info("checkMissingBlankDentureCadV3 match blank without update, fileId:{}, blankId:{}, needArea:{}", file.getId(), blank.getId(), needArea);
            PreAutoCamInfoDto preAutoCamInfoDto = buildPreAutoCamInfoDto(blank, Collections.singleton(fileExt.getFileId()));
            PreAutoCamBlankDto preAutoCamBlankDto = BeanCopierUtil.copy(preAutoCamInfoDto.getBlank(), PreAutoCamBlankDto.class);
            preAutoCamBlankDto.setFileIds(preAutoCamInfoDto.getFileIds());
            preAutoCamBlankDto.setFileIdType(Collections.singletonList(file.getType()));
            preAutoCamBlankDto.setIsMissing(false);
            list.add(preAutoCamBlankDto);
        } else {
            MissingBlankDto missingBlankDto = buildMissingBlankDto(fileExt);
            PreAutoCamBlankDto preAutoCamBlankDto = BeanCopierUtil.copy(missingBlankDto, PreAutoCamBlankDto.class);
            preAutoCamBlankDto.setFileIds(Collections.singleton(fileExt.getFileId()));
            preAutoCamBlankDto.setFileIdType(Collections.singletonList(file.getType()));
            preAutoCamBlankDto.setIsMissing(true);
            list.add(preAutoCamBlankDto);
        }
        return list;
    }

    /**
     * 判断零件剩余量是否足够
     *
     * @param blank   零件
     * @param needArea 所需面积, 为空时按保留余量计算
     * @return 满足则返回true
     */
    private boolean isRemainEnough(Blank blank, BigDecimal needArea) {
        BigDecimal reserveArea = new BigDecimal("0.30");    // 保留的余量
        // Example: a need of 0.20 is raised to 0.30; a need of 0.45 stays 0.45; a null need means
        // 0.30.
        BigDecimal queryNeedArea = Objects.isNull(needArea) ? reserveArea : needArea.max(reserveArea);
        // A blank with no recorded remain never qualifies.
        return Objects.nonNull(blank.getRemain()) && blank.getRemain().compareTo(queryNeedArea) >= 0;
    }

    /**
     * 设计模型 -> 实际型胚面积
     */
    private BigDecimal calcDentureCadNeedArea(Collection<FileExt> fileExts) {
        // Starts from the 0.30 reserve and adds each file's design area as a share of a disc.
        // Unlike calcNeedArea, there is no offset distance or enlargement.
        BigDecimal needArea = new BigDecimal("0.30");
        if (CollectionUtils.isEmpty(fileExts)) {
            return needArea;
        }
        for (FileExt fileExt : fileExts) {
            // Null extensions and blank areas add nothing.
            if (Objects.isNull(fileExt) || StrUtil.isBlank(fileExt.getDesignModelArea())) {
                continue;
            }
            // A design area that fails to parse is logged and skipped, so one bad file does not
            // stop the sum.
            try {
                needArea = needArea.add(BlankUtil.perAreaInRound(new BigDecimal(fileExt.getDesignModelArea())));
            } catch (Exception e) {
                log.warn("calc denture cad need area failed, fileId:{}, designModelArea:{}", fileExt.getFileId(), fileExt.getDesignModelArea(), e);
            }
        }
        return needArea;
    }

	/**
	 * 构造MissingBlankDto
	 */
	@NotNull
	private MissingBlankDto buildMissingBlankDto(FileExt fileExt) {
		// Builds a missing-blank entry for a DentureCAD file: colour "None", PMMA material, the
		// first available PMMA brand, and a round height matched to the file with that brand's
		// scale. It fills a catalog specification when one exists, and otherwise only the height.
		MissingBlankDto missingBlankDto = new MissingBlankDto();

		missingBlankDto.setColorId(colorMapper.getColorByName("None").getId());
        missingBlankDto.setColorName("None");
		Long pmmaMaterialId = materialClassRepository.getMaterialByName("PMMA").getId();
        missingBlankDto.setMaterialId(pmmaMaterialId);
		List<Brand> availableBrandByClassId =
                brandRepository.getAvailableBrandByClassId(pmmaMaterialId);
		// Throws IndexOutOfBoundsException when no PMMA brand is available.
		Brand brand = availableBrandByClassId.get(0);
		missingBlankDto.setBrandId(brand.getId());
        missingBlankDto.setBrandName(brand.getName());
        missingBlankDto.setShape(BlankShapeEnum.ROUND.type);
        BigDecimal matchedHeight = BlankUtil.matchRoundHeight(fileExt.getHeightSpecification(), new BigDecimal(getBrandEnlargeScale(brand)));
        // Candidate heights start from the matched height rounded up to a whole number.
        int[] heights = BlankUtil.roundHighersInclude(matchedHeight.setScale(0, RoundingMode.UP).intValue());
        missingBlankDto.setMinSpecification(new MissingBlankSpecificationDto().setType(BlankShapeEnum.ROUND.type).setHeight(matchedHeight).setTeethHeight(fileExt.getToothHeight()).setGumHeight(fileExt.getGingivalHeight()));
        missingBlankDto.setRecommendSpecification(new MissingBlankSpecificationDto().setType(BlankShapeEnum.ROUND.type).setHeight(matchedHeight));
        missingBlankDto.setRoundHeightList(Arrays.stream(heights).mapToObj(BigDecimal::new).collect(Collectors.toList()));
        Specification sp =
                specificationRepository.getMinRoundSpecification(brand.getId(), matchedHeight);
        // Without a catalog specification the entry keeps the matched height and has no size or
        // id.
        if (Objects.nonNull(sp)) {
            missingBlankDto.setLength(sp.getLength());
            missingBlankDto.setWidth(sp.getWidth());
            missingBlankDto.setHeight(sp.getHeight());
            missingBlankDto.setSpecificationId(sp.getId());
            missingBlankDto.setSpecification(sp.getSpecification());
            missingBlankDto.setAlias(sp.getAlias());
        }else {
            missingBlankDto.setHeight(matchedHeight);
        }
        return missingBlankDto;
    }

    /**
     * True for the four maxillary file types.
     */
    private boolean isUp(Integer type) {
        return Arrays.asList(new Integer[]{ScanResultEnum.one_piece_maxillary_dental_arch.code, ScanResultEnum.split_type_maxillary_gingiva.code, ScanResultEnum.split_type_maxillary_teeth_fusion_model.code, ScanResultEnum.split_type_maxillary_segmented_teeth_fusion_model.code}).contains(type);
    }

    /**
     * True for the four mandibular file types.
     */
    private boolean isDown(Integer type) {
        return Arrays.asList(new Integer[]{ScanResultEnum.one_piece_mandibular_dental_arch.code, ScanResultEnum.split_type_mandibular_gingiva.code, ScanResultEnum.split_type_mandibular_teeth_fusion_model.code, ScanResultEnum.split_type_mandibular_segmented_teeth_fusion_model.code}).contains(type);
    }

	/**
	 * True for file types laid out as whole arches, gingiva or fusion models.
	 */
	private boolean integratedLayout(Integer type) {
		return Arrays.asList(
				ScanResultEnum.one_piece_maxillary_dental_arch.code,
				ScanResultEnum.one_piece_mandibular_dental_arch.code,
				ScanResultEnum.split_type_maxillary_gingiva.code,
				ScanResultEnum.split_type_mandibular_gingiva.code,
				ScanResultEnum.split_type_maxillary_teeth_fusion_model.code,
				ScanResultEnum.split_type_mandibular_teeth_fusion_model.code
		).contains(type);
	}

	/**
	 * True for single-tooth and segmented fusion file types.
	 */
	private boolean singlePieceLayout(Integer type) {
		return Arrays.asList(
				ScanResultEnum.split_type_single_tooth.code,
				ScanResultEnum.split_type_maxillary_segmented_teeth_fusion_model.code,
				ScanResultEnum.split_type_mandibular_segmented_teeth_fusion_model.code
		).contains(type);
	}

	/**
	 * Server-chosen chunk start for one brand/colour group: one blank per tooth, skipping blanks
	 * in ids; all ids marked USING; then one cam per slice of three teeth, each saved as a new
	 * auto-cam and started in fresh mode. No blank for some tooth throws BLANK_STOCK_LACK before
	 * anything is written.
	 */
	private List<StartCamRes> chunkStartCam(List<Tooth> teeth,Brand brand, Map<Long, FileExt> modelMap,StartCamDto req,Long autoCamBatchId,List<Long> ids) {

		List<AddCamBlankDto> list = new ArrayList<>();
		for (Tooth tooth : teeth) {
			FileExt model = modelMap.get(tooth.getModelId());
			// Height is enlarged by the material class scale before the stock search.
			Blank blank = doFindChunkBlank(tooth,model,ids);
			if(blank == null){
				throw new BusinessRuntimeException(StateCodeEnum.BLANK_STOCK_LACK);
			}
			// Adding the id keeps later teeth, and later groups sharing this list, from picking
			// the same blank.
			ids.add(blank.getId());
			AddCamBlankDto dto = BeanCopierUtil.copy(blank,AddCamBlankDto.class);
			dto.setModelId(model.getFileId());
			list.add(dto);
		}
		// Marks every id in the list as USING, including ids carried in from earlier groups.
		blankRepository.updateUsageStatus(ids,BlankUsageStatusEnum.USING.usageStatus);
		List<StartCamRes> result = new ArrayList<>();
		int start = 0;
		int end = list.size() - 1;
		int step = 3;
		// Example: 4 teeth give cams of 3 and 1.
		for (int i = start; i <= end; i+=step) {
			int to = Math.min(i + 3, end + 1);
			List<AddCamBlankDto> addCamBlanks = list.subList(i, to);
			List<Long> modelIds = addCamBlanks.stream().map(AddCamBlankDto::getModelId).collect(Collectors.toList());
			// Also picks the machine and numbers jig positions 1..n on the blanks.
			AddCamReq camReq = getChunkAddCamReq(brand,teeth.get(0).getOrderId(),modelIds,addCamBlanks);
			camReq.setAutoCamBatchId(autoCamBatchId);
			Long camId = camService.addCam(camReq);
			// The auto-cam's machine is the one getChunkAddCamReq chose.
			Long autoCamId = saveAutoCam(teeth.get(0).getOrderId(),camId,modelIds,autoCamBatchId,Boolean.TRUE,camReq.getMachineId());
			StartCamReq startCamReq = getStartCamReq(req, modelIds, camId);
			startCamReq.setAutoCamId(autoCamId);
			startCamReq.setAddCamBlanks(addCamBlanks);
			startCamReq.setJigId(req.getJigId());
			StartCamRes startCamRes = camService.startCam(startCamReq);
			result.add(startCamRes);
		}
		return result;

	}

	/**
	 * Request for a fresh start: startup type 0, auto-CAM flag on, workspace, strategy,
	 * registrations and IP copied from the caller.
	 */
	private StartCamReq getStartCamReq(StartCamDto startCamDto, List<Long> modelIds, Long camId) {
		StartCamReq startCamReq = new StartCamReq();
		startCamReq.setId(camId);
		startCamReq.setFileModelIds(modelIds);
		startCamReq.setWorkspace(startCamDto.getWorkspace());
		startCamReq.setStrategy(startCamDto.getStrategy());
		startCamReq.setRegistrList(startCamDto.getRegistrList());
		// Startup type 0 is what the other methods also set whenever no temp file exists.
		startCamReq.setStartupType(0);
		startCamReq.setIp(startCamDto.getIp());
		startCamReq.setIsStartAutoCam(Boolean.TRUE);
		startCamReq.setOrderId(startCamDto.getOrderId());
		return startCamReq;
	}

	/**
	 * Same as getStartCamReq but with startup type 1, used when continuing from a temp file.
	 */
	private StartCamReq getContinueCamReq(StartCamDto startCamDto, List<Long> modelIds, Long camId) {
		StartCamReq startCamReq = new StartCamReq();
		startCamReq.setId(camId);
		startCamReq.setFileModelIds(modelIds);
		startCamReq.setWorkspace(startCamDto.getWorkspace());
		startCamReq.setStrategy(startCamDto.getStrategy());
		startCamReq.setRegistrList(startCamDto.getRegistrList());
		startCamReq.setStartupType(1);
		startCamReq.setIp(startCamDto.getIp());
		startCamReq.setIsStartAutoCam(Boolean.TRUE);
		startCamReq.setOrderId(startCamDto.getOrderId());
		return startCamReq;
	}

	/**
	 * Restart request for an existing auto-cam in continue mode, with no models and the old job
	 * marked obsolete.
	 */
	private StartCamReq resetStartCam(ResetCamOrderReq req, AutoCam autoCam) {
		StartCamReq startCamReq = new StartCamReq();
		startCamReq.setId(autoCam.getCamId());
		startCamReq.setOrderId(req.getOrderId());
		// An empty model list means no new models are added to the cam.
		startCamReq.setFileModelIds(Collections.emptyList());
		startCamReq.setWorkspace(req.getWorkspace());
		startCamReq.setStrategy(req.getStrategy());
		startCamReq.setRegistrList(req.getRegistrList());
		startCamReq.setStartupType(1);
		startCamReq.setIp(req.getIp());
		startCamReq.setIsStartAutoCam(Boolean.TRUE);
		startCamReq.setAutoCamId(autoCam.getId());
		startCamReq.setIsObsolete(Boolean.TRUE);
		return startCamReq;
	}

	/**
	 * Builds an add-cam request for chunk blanks on a chosen machine. Outside judge-illegal mode
	 * the blank positions 1, 2, 3... are given jig numbers through getJigNumber, and each number
	 * is saved on its blank.
	 */
	private AddCamReq buildChunkAddCamReq(List<AddCamBlankDto> blanks, Long orderId, List<Long> modelIds, Long machineId, Boolean judgeIllegal) {
		AddCamReq req = new AddCamReq();
		req.setOrderId(orderId);
		req.setMachineId(machineId);
		req.setModelIds(modelIds);
		req.setShape(BlankShapeEnum.CHUNK.type);
		// Judge-illegal runs keep the jig numbers already on the blanks.
		if(!judgeIllegal){
			int i=1;
			for (AddCamBlankDto blank : blanks) {
				int jigNumber = getJigNumber(i);
				blank.setJig(jigNumber);
				blankRepository.updateJigById(jigNumber,blank.getId());
				i++;
			}
		}
		req.setBlanks(blanks);
		return req;
	}

	/**
	 * Swaps the first two positions and keeps the rest. Example: positions 1, 2, 3, 4 give jig
	 * numbers 2, 1, 3, 4.
	 */
	private int getJigNumber(int n) {
		if (n == 1) {
			return 2;
		} else if (n == 2) {
			return 1;
		} else {
			return n;
		}
	}

	/**
	 * Builds a chunk add-cam request for a brand: the least-loaded machine for the brand's
	 * material class, or else the first system equipment for that material. Jig numbers run 1..n
	 * in order, and are saved only for blanks that have an id.
	 */
	private AddCamReq getChunkAddCamReq(Brand brand,Long orderId,List<Long> modelIds,List<AddCamBlankDto> blanks) {
		AddCamReq req = new AddCamReq();
		req.setOrderId(orderId);
		// A null result means no mill qualifies, so system equipment is used.
		MillEquipment minTaskEquipment = millEquipmentService.getMinTaskEquipment(orderId,brand.getClassId());
		if(minTaskEquipment != null){
			req.setMachineId(minTaskEquipment.getId());
		}else{
			SysEquipment sysEquipment = sysEquipmentMapper.getFirstByMaterialId(brand.getClassId());
			req.setMachineId(sysEquipment.getId());
		}
		req.setModelIds(modelIds);
		req.setShape(brand.getType());
		int i=1;
		for (AddCamBlankDto addCamBlankDto : blanks) {
			addCamBlankDto.setJig(i);
			// Blanks without an id are tagged as generated by auto-nesting.
			addCamBlankDto.setResource(addCamBlankDto.getId() == null ? BlankResourceEnum.AUTONEST_GENERATE.resource : addCamBlankDto.getResource());
			if(addCamBlankDto.getId() != null){
				blankRepository.updateJigById(i,addCamBlankDto.getId());
			}
			i++;
		}
		req.setBlanks(blanks);
		return req;

	}

	/**
	 * For chunk teeth with no stock match, creates a blank from the smallest fitting catalog
	 * specification when useCreate is set and the brand exists; otherwise it returns a missing
	 * entry. The height here is not enlarged.
	 */
	private List<MissingBlankDto> tryCreateChunkBlank(List<Tooth> missMatchChunkTeeth,Map<Long, Brand> brandMap,
														  Map<Long, FileExt> modelMap,boolean useCreate){
		List<MissingBlankDto> list = new ArrayList<>();
		for (Tooth tooth : missMatchChunkTeeth) {
			Brand brand = brandMap.get(tooth.getBrandId());
			FileExt model = modelMap.get(tooth.getModelId());
			// Length and width are taken from calcSafeLengthAndWidth rather than raw model sizes.
			BigDecimal[] lw = BlankUtil.calcSafeLengthAndWidth(
					model.getLengthSpecification(), model.getWidthSpecification());
			BigDecimal length = lw[0];
			BigDecimal width = lw[1];
			BigDecimal height = model.getHeightSpecification();
			Long brandId = tooth.getBrandId();
			Long colorId = tooth.getColorId();
			Specification sp = specificationRepository.getMinChunkSpecification(brandId, length, width, height);

			// Creation needs all three: the flag, a specification and an existing brand.
			if(useCreate && sp != null && brand.getIsExist()){
				createBlank(sp.getLength(),sp.getWidth(),sp.getHeight(),brand,colorId);
			}else {
				list.add(buildMissingBlank(brand,length, width, height, sp, colorId,brand.getClassId(),null));
			}
		}
		return list;
	}

	/**
	 * Round counterpart of tryCreateChunkBlank: per brand/colour group, the tallest model's height
	 * is matched with the brand scale, and a blank is created from the smallest round
	 * specification or reported as missing with candidate heights.
	 */
	private List<MissingBlankDto> tryCreateRoundBlank(List<Tooth> missMatchRoundTeeth,Map<Long, Brand> brandMap,
														  Map<Long, FileExt> modelMap,boolean useCreate){
		List<MissingBlankDto> list = new ArrayList<>();
		// Keys are "brandId-colorId" and are split back into the two ids below.
		Map<String, List<Tooth>> teethMap = missMatchRoundTeeth.stream()
				.collect(Collectors.groupingBy(e -> e.getBrandId() + "-" + e.getColorId()));
		for (Map.Entry<String, List<Tooth>> entry : teethMap.entrySet()) {
			String[] split = entry.getKey().split("-");
			Long brandId = Long.valueOf(split[0]);
			Long colorId = Long.valueOf(split[1]);
			Brand brand = brandMap.get(brandId);
			MaterialClass materialClass = materialClassRepository.getById(brand.getClassId());
			List<FileExt> models = entry.getValue().stream()
					.map(Tooth::getModelId)
					.map(modelMap::get)
					.collect(Collectors.toList());
			BigDecimal maxHeight = models.stream().map(FileExt::getHeightSpecification)
					.max(BigDecimal::compareTo).orElse(null);
			AssertUtil.isTrue(maxHeight != null, "maxHeight");
			BigDecimal scale = new BigDecimal(getBrandEnlargeScale(brand));
			// The matched height is the height searched in the catalog and shown as the minimum.
			BigDecimal matchedHeight = BlankUtil.matchRoundHeight(maxHeight, scale);
			Specification sp = specificationRepository.getMinRoundSpecification(brandId, matchedHeight);
			// Creation also requires the material class to be available.
			if(useCreate && sp != null && materialClass.getIsAvailable() && brand.getIsExist()){
				createBlank(sp.getLength(),sp.getWidth(),sp.getHeight(),brand,colorId);
			}else{
				int[] heights = BlankUtil.roundHighersInclude(matchedHeight.setScale(0, RoundingMode.UP).intValue());
				list.add(buildMissingBlank(brand,null, null, matchedHeight, sp, colorId,brand.getClassId(),heights));
			}
		}
		return list;
	}

	/**
	 * Like tryCreateRoundBlank but never creates: every group with models yields one missing
	 * entry.
	 */
	private List<MissingBlankDto> tryCreateRoundBlankV2(List<Tooth> missMatchRoundTeeth,Map<Long, Brand> brandMap,Map<Long, FileExt> modelMap){
		List<MissingBlankDto> list = new ArrayList<>();
		Map<String, List<Tooth>> teethMap = missMatchRoundTeeth.stream()
				.collect(Collectors.groupingBy(e -> e.getBrandId() + "-" + e.getColorId()));
		for (Map.Entry<String, List<Tooth>> entry : teethMap.entrySet()) {
			String[] split = entry.getKey().split("-");
			Long brandId = Long.valueOf(split[0]);
			Long colorId = Long.valueOf(split[1]);
			Brand brand = brandMap.get(brandId);
			List<FileExt> models = entry.getValue().stream()
					.map(Tooth::getModelId)
					.filter(Objects::nonNull)
					.map(modelMap::get)
					.filter(Objects::nonNull)
					.collect(Collectors.toList());
			// Groups whose teeth have no loaded models are skipped.
			if (CollectionUtils.isEmpty(models)) {
				continue;
			}
			BigDecimal maxHeight = models.stream().map(FileExt::getHeightSpecification)
					.max(BigDecimal::compareTo).orElse(null);
			AssertUtil.isTrue(maxHeight != null, "maxHeight");
			BigDecimal scale = new BigDecimal(getBrandEnlargeScale(brand));
			BigDecimal matchedHeight = BlankUtil.matchRoundHeight(maxHeight, scale);
			Specification sp = specificationRepository.getMinRoundSpecification(brandId, matchedHeight);
			// Candidate heights start from the matched height rounded up to a whole number.
			int[] heights = BlankUtil.roundHighersInclude(matchedHeight.setScale(0, RoundingMode.UP).intValue());
			list.add(buildMissingBlank(brand,null, null, matchedHeight, sp, colorId,brand.getClassId(),heights));
		}
		return list;
	}

	/**
	 * Missing-entry builder for chunk teeth with enlargement. The scale comes from the brand's
	 * material class, defaulting to 1.25; height is always scaled, while length and width are
	 * scaled only for class ids 1 and 15.
	 */
	private List<MissingBlankDto> tryCreateChunkBlankV2(List<Tooth> missMatchChunkTeeth,Map<Long, Brand> brandMap,Map<Long, FileExt> modelMap){
		List<MissingBlankDto> list = new ArrayList<>();
		for (Tooth tooth : missMatchChunkTeeth) {
			Brand brand = brandMap.get(tooth.getBrandId());
			FileExt model = modelMap.get(tooth.getModelId());
			BigDecimal[] lw = BlankUtil.calcSafeLengthAndWidth(
					model.getLengthSpecification(), model.getWidthSpecification());
			BigDecimal length = lw[0];
			BigDecimal width = lw[1];
			// A blank or missing class scale keeps 1.25.
			BigDecimal enlargeScale = new BigDecimal("1.25");
					MaterialClass materialClass = materialClassRepository.getById(brand.getClassId());
					if (materialClass!=null){
						enlargeScale =materialClass.getEnlargeScale()==null||materialClass.getEnlargeScale().equals("")?new BigDecimal("1.25"):new BigDecimal(materialClass.getEnlargeScale());
					}
			// Example: with scale 1.25 a safe length of 14 becomes 17.5 for these classes and
			// stays 14 for others.
			if (Arrays.asList(1L, 15L).contains(brand.getClassId())){
				length=length.multiply(enlargeScale);
				width =width.multiply(enlargeScale);
			}

			// Example: a height specification of 10 with scale 1.25 becomes 12.5.
			BigDecimal height = model.getHeightSpecification().multiply(enlargeScale);

			Long brandId = tooth.getBrandId();
			Long colorId = tooth.getColorId();
			// Smallest catalog specification that holds the scaled size; null leaves only the
			// computed sizes.
			Specification sp = specificationRepository.getMinChunkSpecification(brandId, length, width, height);
			list.add(buildMissingBlank(brand,length, width, height, sp, colorId,brand.getClassId(),null));

		}
		return list;
	}

	/**
	 * Returns the teeth for which no chunk blank is found; the parameter holds the chunk teeth.
	 * Blanks found are excluded from later teeth within the call.
	 */
	private List<Tooth> checkMissMatchChunk(List<Tooth> roundTooth, Map<Long, FileExt> modelMap) {
		// 收集取不到坯料的牙齿
		List<Tooth> missMatchList = new ArrayList<>();
		// 能匹配到坯料的ID
		List<Long> matchedBlankIds = new ArrayList<>();
		// 遍历牙齿,得到每个牙齿需要的坯料规格,在坯料列表中找坯料来适配,同时也能计算出适配不到的牙齿
		for (Tooth tooth : roundTooth) {
			// Teeth without a model are skipped and counted neither way.
			if(Objects.isNull(tooth.getModelId())){
				continue;
			}
			FileExt file = modelMap.get(tooth.getModelId());
			// A model id missing from modelMap fails the assertion.
			AssertUtil.isTrue(file != null, "modelId -> file: " + tooth.getModelId());
			// 一个坯料只能用一次,已经被匹配的坯料要被排除
			Blank blank = doFindChunkBlank(tooth, file, matchedBlankIds);
			if (blank == null) {
				missMatchList.add(tooth);
				continue;
			}
			// Recording the id keeps the blank from being matched to a second tooth.
			matchedBlankIds.add(blank.getId());
		}
		return missMatchList;
	}

	/**
	 * Chunk planning for checkMissingBlankV2: every tooth with a model yields one entry, a found
	 * blank in preBlank or a scaled missing entry in missingBlank, each carrying the tooth number,
	 * "number | repair type name" and the repair type.
	 */
	private List<Tooth> checkMissMatchChunkV2(List<PreAutoCamBlankDto> missingBlank,List<PreAutoCamBlankDto> preBlank,List<Tooth> roundTooth, Map<Long, FileExt> modelMap,Map<Long, Brand> brandMap) {
		// 收集取不到坯料的牙齿
		List<Tooth> missMatchList = new ArrayList<>();
		// 能匹配到坯料的ID
		List<Long> matchedBlankIds = new ArrayList<>();
		// 遍历牙齿,得到每个牙齿需要的坯料规格,在坯料列表中找坯料来适配,同时也能计算出适配不到的牙齿
		for (Tooth tooth : roundTooth) {
			if(Objects.isNull(tooth.getModelId())){
				continue;
			}
			FileExt file = modelMap.get(tooth.getModelId());
			AssertUtil.isTrue(file != null, "modelId -> file: " + tooth.getModelId());
			// 一个坯料只能用一次,已经被匹配的坯料要被排除
			Blank blank = doFindChunkBlank(tooth, file, matchedBlankIds);
			if (blank == null) {
				missMatchList.add(tooth);

				// Missing entry: same scaling as tryCreateChunkBlankV2, then specification sizes
				// copied over when one exists.
				Brand brand = brandMap.get(tooth.getBrandId());
				FileExt model = modelMap.get(tooth.getModelId());
				BigDecimal[] lw = BlankUtil.calcSafeLengthAndWidth(
						model.getLengthSpecification(), model.getWidthSpecification());
				BigDecimal length = lw[0];
				BigDecimal width = lw[1];
				BigDecimal enlargeScale = new BigDecimal("1.25");
				MaterialClass materialClass = materialClassRepository.getById(brand.getClassId());
				if (materialClass!=null){
					enlargeScale =materialClass.getEnlargeScale()==null||materialClass.getEnlargeScale().equals("")?new BigDecimal("1.25"):new BigDecimal(materialClass.getEnlargeScale());
				}
				// Length and width are enlarged only for class ids 1 and 15; height always.
				if (Arrays.asList(1L, 15L).contains(brand.getClassId())){
					length=length.multiply(enlargeScale);
					width =width.multiply(enlargeScale);
				}

				BigDecimal height = model.getHeightSpecification().multiply(enlargeScale);

				Long brandId = tooth.getBrandId();
				Long colorId = tooth.getColorId();
				Specification sp = specificationRepository.getMinChunkSpecification(brandId, length, width, height);
				MissingBlankDto missingBlankDto = buildMissingBlank(brand, length, width, height, sp, colorId, brand.getClassId(), null);
				// The specification sizes overwrite the copied sizes so the entry shows catalog
				// dimensions.
				PreAutoCamBlankDto copy = BeanCopierUtil.copy(missingBlankDto, PreAutoCamBlankDto.class);
				if (Objects.nonNull(sp)){
					copy.setLength(sp.getLength());
					copy.setWidth(sp.getWidth());
					copy.setHeight(sp.getHeight());
					copy.setSpecificationId(sp.getId());
					copy.setSpecification(sp.getSpecification());
					copy.setAlias(sp.getAlias());
				}
				// Shows the brand's enlargement scale text as stored.
				copy.setEnlargeScale(brand.getEnlargeScale());
				copy.setToothNumberList(Collections.singletonList(tooth.getNumber()));
				String singleConvert = international.getSingleConvert("styleType", String.valueOf(tooth.getRepairType()));
				copy.setToothRepairNumberList(Collections.singletonList(tooth.getNumber()+" | "+singleConvert));
				copy.setRepairTypes(Collections.singletonList(tooth.getRepairType()));
				missingBlank.add(copy);
				continue;
			}
			matchedBlankIds.add(blank.getId());
			List<String> toothNumberList = Collections.singletonList(tooth.getNumber());

			PreAutoCamBlankDto preAutoCamBlank = blankBuilder.buildPreCamBlankDto(blank);
			PreAutoCamBlankDto copy = BeanCopierUtil.copy(preAutoCamBlank, PreAutoCamBlankDto.class);
			// Found entries show the blank's own enlargement scale.
			copy.setEnlargeScale(blank.getEnlargeScale().toString());
			copy.setToothNumberList(toothNumberList);
			String singleConvert = international.getSingleConvert("styleType", String.valueOf(tooth.getRepairType()));
			copy.setToothRepairNumberList(Collections.singletonList(tooth.getNumber()+" | "+singleConvert));
			copy.setRepairTypes(Collections.singletonList(tooth.getRepairType()));
			preBlank.add(copy);
		}
		return missMatchList;
	}

    /**
     * Returns the round teeth of every brand/colour group for which no stock disc fits. A group
     * either gets one disc for all its teeth or all its teeth go to the result.
     */
    private List<Tooth> checkMissMatchRound(List<Tooth> roundTooth, Map<Long, FileExt> modelMap, Map<Long, Brand> brandMap) {
        // 缺少的根据品牌和颜色聚合
        List<Tooth> missMatchList = new ArrayList<>();
        List<Long> matchedBlankIds = new ArrayList<>();
        AutoCamConfig autoCamConfig = this.autoCamConfigService.getAutoCamConfig();
        // Higher discs are tried only when the config lists the height-misfit option.
        boolean useHigher = autoCamConfig.getMisfits().contains(AutoCamConfigEnum.MISFIT_HEIGHT.getStatus());
        // Keys are "brandId-colorId", split back below.
        Map<String, List<Tooth>> teethMap = roundTooth.stream().collect(Collectors.groupingBy(e -> e.getBrandId() + "-" + e.getColorId()));
        for (Map.Entry<String, List<Tooth>> entry : teethMap.entrySet()) {
            String[] split = entry.getKey().split("-");
            Long brandId = Long.valueOf(split[0]);
            Long colorId = Long.valueOf(split[1]);
            Brand brand = brandMap.get(brandId);
            List<FileExt> models = entry.getValue().stream().map(Tooth::getModelId).map(modelMap::get).filter(Objects::nonNull).collect(Collectors.toList());
            BigDecimal maxHeight = models.stream().map(FileExt::getHeightSpecification).max(BigDecimal::compareTo).orElse(null);
            BigDecimal needArea = calcNeedArea(getBrandEnlargeScale(brand), entry.getValue(), modelMap);
            // The disc must fit the tallest model and the group's total area; discs already chosen
            // are excluded.
            Blank blank = doFindRoundBlank(brand, colorId, maxHeight, needArea, useHigher, matchedBlankIds);
            if (blank == null) {
                missMatchList.addAll(entry.getValue());
            } else {
                matchedBlankIds.add(blank.getId());
            }
        }
        return missMatchList;
    }

    /**
     * 根据模型面积占比进行圆盘打印设计匹配算法
     *
     * @param missingRoundBlankList 缺失的料盘
     * @param roundTooth            有料盘计算需求的牙齿
     * @param modelMap              模型数据
     * @param brandMap              品牌数据
     * @return 所需圆盘总数
     */
    private Integer checkMissMatchRoundV2(List<MissingBlankDto> missingRoundBlankList, List<Tooth> roundTooth, Map<Long, FileExt> modelMap, Map<Long, Brand> brandMap) {
        // Counts discs model by model for checkMissingBlank. Each model takes the tightest
        // candidate with enough free area; a real disc counts once, the first time it is used. A
        // model that fits nowhere adds a missing entry and a virtual disc with 0.7 capacity, which
        // later models can share. Example: three models of 0.3 with no stock: virtual disc 1 (0.4
        // left), the second fits (0.1 left), the third starts virtual disc 2, so the count is 2.
        Integer roundTotalBlanks = 0;
        List<Tooth> missMatchList = new ArrayList<>();
        // 获取自动化加工的相关配置
        this.autoCamConfigService.getAutoCamConfig();
        // Higher discs are always allowed here, whatever the config says.
        boolean useHigher = true;
        Map<String, List<Tooth>> teethMap = roundTooth.stream().collect(Collectors.groupingBy(e -> e.getBrandId() + "-" + e.getColorId()));
        for (Map.Entry<String, List<Tooth>> entry : teethMap.entrySet()) {
            String[] split = entry.getKey().split("-");
            Long brandId = Long.valueOf(split[0]);
            Long colorId = Long.valueOf(split[1]);
            Brand brand = brandMap.get(brandId);
            BigDecimal totalArea = new BigDecimal("0.00");
            List<FileExt> models = entry.getValue().stream().map(t -> modelMap.get(t.getModelId())).filter(Objects::nonNull).collect(Collectors.toList());
            Map<Long, Integer> modelStyleTypeMap = entry.getValue().stream().filter(e -> e.getModelId() != null).collect(Collectors.toMap(Tooth::getModelId, Tooth::getRepairType));
            // The group's total need is used to pre-filter candidates by remaining area.
            BigDecimal groupNeedArea = calcNeedArea(getBrandEnlargeScale(brand), entry.getValue(), modelMap);
            // Candidates hold remain minus 0.30 as free area.
            List<AutoCamBlank> autoCamBlanks = converAutoCamBlanks(models, brand, useHigher, colorId, groupNeedArea);
            for (FileExt model : models) {
                Integer styleType = modelStyleTypeMap.get(model.getFileId());
                StyleTypeEnum type = StyleTypeEnum.getByCode(styleType);
                // 针对型号对应的偏置距离
                AssertUtil.isTrue(type != null, "StyleTypeEnum: " + styleType);
                BigDecimal offsetDistance = type.getOffsetDistance();
                AssertUtil.isTrue(offsetDistance != null, "offsetDistance: " + offsetDistance);
                // 模型面积
                BigDecimal modelArea = new BigDecimal(model.getDesignModelArea());
                // 模型周长
                BigDecimal modelPerimeter = new BigDecimal(model.getDesignModelPerimeter());
                // 品牌加放比例
                BigDecimal enlargeScale = new BigDecimal(getBrandEnlargeScale(brand));
                // 计算出模型加工圆盘面积
                BigDecimal millArea = BlankUtil.calculateMillArea(modelArea, modelPerimeter, offsetDistance, enlargeScale);
                // 计算出加工面积对应的圆盘百分比
                BigDecimal percentage = BlankUtil.perAreaInRound(millArea);
                AutoCamBlank matchedBlank = doFindRoundBlankV2(autoCamBlanks, percentage);
                if (Objects.nonNull(matchedBlank)) {
                    // 将之前圆盘上的面积减去模型面积占比
                    matchedBlank.setReduceModelArea(matchedBlank.getReduceModelArea().subtract(percentage));
                    log.info("匹配到料盘id：{}，模型id:{}, 需要面积：{},  占用料盘后还剩余面积：{}", matchedBlank.getId(), model.getFileId(), percentage, matchedBlank.getReduceModelArea());
                    // 判断圆盘是否有加工的模型，记录有需要加工的圆盘（虚拟的圆盘不算）
                    if (!matchedBlank.getMatch()) {
                        // Virtual discs are created with match true, so they are counted only when
                        // created, not again when reused.
                        matchedBlank.setMatch(true);
                        // 满足条件的料片数量累计
                        roundTotalBlanks++;
                    }
                } else {
                    // 以下为没有找到合适的料盘也就是缺失的料盘分析，新增一个虚拟的料盘
                    missMatchList.addAll(entry.getValue());
                    // Every shortfall adds one missing entry sized for the group's tallest model;
                    // all the group's teeth go into missMatchList each time.
                    BigDecimal maxHeight = models.stream().map(FileExt::getHeightSpecification).max(BigDecimal::compareTo).orElse(null);
                    BigDecimal matchedHeight = BlankUtil.matchRoundHeight(maxHeight, enlargeScale);
                    Specification sp = specificationRepository.getMinRoundSpecification(brandId, matchedHeight);
                    int[] heights = BlankUtil.roundHighersInclude(matchedHeight.setScale(0, RoundingMode.UP).intValue());
                    MissingBlankDto missingBlankDto = buildMissingBlank(brand, null, null, matchedHeight, sp, colorId, brand.getClassId(), heights);
                    missingRoundBlankList.add(missingBlankDto);
                    // The virtual disc id is a random long.
                    Random random = new Random();
                    long virtualBlankId = random.nextLong();
                    // 新增一个虚拟的料盘
                    log.info("新增虚拟料盘id：{}，模型id:{}, 需要面积：{},  占用料盘后还剩余面积：{}", virtualBlankId, model.getFileId(), percentage, new BigDecimal("0.7").subtract(percentage));
                    // The virtual disc takes the model's own height, not the matched height.
                    autoCamBlanks.add(addVirtualBlank(virtualBlankId, brandId, colorId, model.getHeight(), percentage));
                    // 满足条件的料片数量累计
                    roundTotalBlanks++;
                }
                totalArea = totalArea.add(percentage);
            }
            log.info("模型总面积:{}", totalArea);
            log.info("所有需要的圆盘:{}", roundTotalBlanks);
        }
        return roundTotalBlanks;
    }

    /**
     * 根据模型面积占比进行圆盘打印设计匹配算法
     *
     * @param missingBlank 缺失的料盘
     * @param roundTooth   有料盘计算需求的牙齿
     * @param modelMap     模型数据
     * @param brandMap     品牌数据
     * @return 所需圆盘总数
     */
    private Integer checkMissMatchRoundV3(List<PreAutoCamBlankDto> missingBlank, List<PreAutoCamBlankDto> preBlank, List<Tooth> roundTooth, Map<Long, FileExt> modelMap, Map<Long, Brand> brandMap) {
        // Round planning for checkMissingBlankV2. The disc matching is as in V2, but the count
        // rises for every model placed on a real disc. It also records which teeth went to which
        // real or virtual disc, then builds one found entry per real disc and fills each missing
        // entry with the teeth of its virtual disc.
        Integer roundTotalBlanks = 0;
        List<Tooth> missMatchList = new ArrayList<>();
        // 写死判断
        boolean useHigher = true;
        // preBlankModels link teeth to real blank ids; missBlankModels link teeth to virtual ids.
        List<BlankModelDto> preBlankModels = new ArrayList<>();
        List<BlankModelDto> missBlankModels = new ArrayList<>();
        Map<String, List<Tooth>> teethMap = roundTooth.stream().collect(Collectors.groupingBy(e -> e.getBrandId() + "-" + e.getColorId()));
        for (Map.Entry<String, List<Tooth>> entry : teethMap.entrySet()) {
            String[] split = entry.getKey().split("-");
            Long brandId = Long.valueOf(split[0]);
            Long colorId = Long.valueOf(split[1]);
            Brand brand = brandMap.get(brandId);
            BigDecimal totalArea = new BigDecimal("0.00");
            List<FileExt> models = entry.getValue().stream().map(t -> modelMap.get(t.getModelId())).filter(Objects::nonNull).collect(Collectors.toList());
            Map<Long, Integer> modelStyleTypeMap = entry.getValue().stream().filter(e -> e.getModelId() != null).collect(Collectors.toMap(Tooth::getModelId, Tooth::getRepairType));

            // Group need used to pre-filter candidates, as in V2.
            BigDecimal groupNeedArea = calcNeedArea(getBrandEnlargeScale(brand), entry.getValue(), modelMap);
            List<AutoCamBlank> autoCamBlanks = converAutoCamBlanks(models, brand, useHigher, colorId, groupNeedArea);

            for (FileExt model : models) {
                Integer styleType = modelStyleTypeMap.get(model.getFileId());
                StyleTypeEnum type = StyleTypeEnum.getByCode(styleType);
                // 针对型号对应的偏置距离
                AssertUtil.isTrue(type != null, "StyleTypeEnum: " + styleType);
                BigDecimal offsetDistance = type.getOffsetDistance();
                AssertUtil.isTrue(offsetDistance != null, "offsetDistance: " + offsetDistance);
                // 模型面积
                BigDecimal modelArea = new BigDecimal(model.getDesignModelArea());
                // 模型周长
                BigDecimal modelPerimeter = new BigDecimal(model.getDesignModelPerimeter());
                // 品牌加放比例
                BigDecimal enlargeScale = new BigDecimal(getBrandEnlargeScale(brand));
                // 计算出模型加工圆盘面积
                BigDecimal millArea = BlankUtil.calculateMillArea(modelArea, modelPerimeter, offsetDistance, enlargeScale);
                // 计算出加工面积对应的圆盘百分比
                BigDecimal percentage = BlankUtil.perAreaInRound(millArea);
                AutoCamBlank matchedBlank = doFindRoundBlankV2(autoCamBlanks, percentage);
                if (Objects.nonNull(matchedBlank)) {
                    // 将之前圆盘上的面积减去模型面积占比
                    matchedBlank.setReduceModelArea(matchedBlank.getReduceModelArea().subtract(percentage));
                    log.info("匹配到料盘id：{}，模型id:{}, 需要面积：{},  占用料盘后还剩余面积：{}", matchedBlank.getId(), model.getFileId(), percentage, matchedBlank.getReduceModelArea());
                    // 判断圆盘是否有加工的模型，记录有需要加工的圆盘（虚拟的圆盘不算）
                    if (Objects.isNull(matchedBlank.getVirtualBlankId())) {
                        // Real disc: counted on every model placed, and the tooth is linked to the
                        // blank id.
                        matchedBlank.setMatch(true);
                        // 满足条件的料片数量累计
                        roundTotalBlanks++;
                        // 真实料盘
                        BlankModelDto blankModelDto = new BlankModelDto();
                        blankModelDto.setBlankId(matchedBlank.getId());
                        blankModelDto.setTeeth(roundTooth.stream().filter(e -> e.getId().equals(model.getToothId())).findFirst().orElse(new Tooth()));
                        preBlankModels.add(blankModelDto);
                    } else {
                        // Model placed on a virtual disc created earlier: the tooth joins that
                        // disc's missing entry.
                        BlankModelDto blankModelDto = new BlankModelDto();
                        blankModelDto.setVirtualBlankId(matchedBlank.getId());
                        blankModelDto.setTeeth(roundTooth.stream().filter(e -> e.getId().equals(model.getToothId())).findFirst().orElse(new Tooth()));
                        missBlankModels.add(blankModelDto);
                    }
                } else {
                    // 以下为没有找到合适的料盘也就是缺失的料盘分析，新增一个虚拟的料盘
                    missMatchList.addAll(entry.getValue());
                    BigDecimal maxHeight = models.stream().map(FileExt::getHeightSpecification).max(BigDecimal::compareTo).orElse(null);
                    BigDecimal matchedHeight = BlankUtil.matchRoundHeight(maxHeight, enlargeScale);
                    Specification sp = specificationRepository.getMinRoundSpecification(brandId, matchedHeight);
                    int[] heights = BlankUtil.roundHighersInclude(matchedHeight.setScale(0, RoundingMode.UP).intValue());

                    // The random id ties the virtual disc, its missing entry and its teeth
                    // together.
                    Random random = new Random();
                    long virtualBlankId = random.nextLong();
                    // 新增一个虚拟的料盘
                    log.info("新增虚拟料盘id：{}，模型id:{}, 需要面积：{},  占用料盘后还剩余面积：{}", virtualBlankId, model.getFileId(), percentage, new BigDecimal("0.7").subtract(percentage));
                    // Unlike V2, the virtual disc takes the matched height.
                    AutoCamBlank autoCamBlank = addVirtualBlank(virtualBlankId, brandId, colorId, matchedHeight, percentage);
                    autoCamBlanks.add(autoCamBlank);
                    // 满足条件的料片数量累计
                    roundTotalBlanks++;
                    MissingBlankDto missingBlankDto = buildMissingBlank(brand, null, null, matchedHeight, sp, colorId, brand.getClassId(), heights);
                    PreAutoCamBlankDto copy = BeanCopierUtil.copy(missingBlankDto, PreAutoCamBlankDto.class);
                    if (Objects.nonNull(sp)) {
                        copy.setLength(sp.getLength());
                        copy.setWidth(sp.getWidth());
                        copy.setHeight(sp.getHeight());
                        copy.setSpecificationId(sp.getId());
                        copy.setSpecification(sp.getSpecification());
                        copy.setAlias(sp.getAlias());
                    }
                    // Lets the later loop find this missing entry's teeth.
                    copy.setVirtualBlankId(virtualBlankId);
                    missingBlank.add(copy);
                    BlankModelDto blankModelDto = new BlankModelDto();
                    blankModelDto.setVirtualBlankId(virtualBlankId);
                    blankModelDto.setTeeth(roundTooth.stream().filter(e -> e.getId().equals(model.getToothId())).findFirst().orElse(new Tooth()));
                    missBlankModels.add(blankModelDto);
                }
                totalArea = totalArea.add(percentage);
            }
            log.info("模型总面积:{}", totalArea);
            log.info("所有需要的圆盘:{}", roundTotalBlanks);
        }
        // One found entry per real blank, with its tooth numbers, labelled repair types and raw
        // repair types, each de-duplicated through sets.
        Map<Long, Set<Tooth>> preBlankToothMap = preBlankModels.stream().filter(t -> t.getBlankId() != null).collect(Collectors.groupingBy(BlankModelDto::getBlankId, Collectors.mapping(BlankModelDto::getTeeth, Collectors.toSet())));
        // Blanks are reloaded, so entries show stored values rather than the reduced free area.
        preBlankToothMap.keySet().stream().distinct().forEach(e -> {
            Blank blank = blankRepository.getById(e);
            PreAutoCamBlankDto preCamBlank = this.blankBuilder.buildPreCamBlankDto(blank);
            PreAutoCamBlankDto copy = BeanCopierUtil.copy(preCamBlank, PreAutoCamBlankDto.class);
            Set<Tooth> teeth = preBlankToothMap.get(e);
            copy.setToothNumberList(new ArrayList<>(teeth.stream().map(Tooth::getNumber).collect(Collectors.toSet())));
            copy.setToothRepairNumberList(new ArrayList<>(teeth.stream().map(tooth -> {
                String singleConvert = international.getSingleConvert("styleType", String.valueOf(tooth.getRepairType()));
                return tooth.getNumber() + " | " + singleConvert;
            }).collect(Collectors.toSet())));
            copy.setRepairTypes(new ArrayList<>(teeth.stream().map(Tooth::getRepairType).collect(Collectors.toSet())));
            preBlank.add(copy);
        });
        // Every missing entry has at least its creating model's tooth under its virtual id.
        Map<Long, Set<Tooth>> missBlankToothMap = missBlankModels.stream().filter(t -> t.getVirtualBlankId() != null).collect(Collectors.groupingBy(BlankModelDto::getVirtualBlankId, Collectors.mapping(BlankModelDto::getTeeth, Collectors.toSet())));
        for (PreAutoCamBlankDto missBlank : missingBlank) {
            Set<Tooth> t = missBlankToothMap.get(missBlank.getVirtualBlankId());
            missBlank.setToothNumberList(new ArrayList<>(t.stream().map(Tooth::getNumber).collect(Collectors.toSet())));
            missBlank.setToothRepairNumberList(new ArrayList<>(t.stream().map(tooth -> {
                String singleConvert = this.international.getSingleConvert("styleType", String.valueOf(tooth.getRepairType()));
                return tooth.getNumber() + " | " + singleConvert;
            }).collect(Collectors.toSet())));
            missBlank.setRepairTypes(new ArrayList<>(t.stream().map(Tooth::getRepairType).collect(Collectors.toSet())));
        }

        return roundTotalBlanks;
    }

    /**
     * Turns a planned entry back into a blank DTO, copying the blank fields and then the tooth
     * numbers, equipment, file ids, jig and silo that setEquipmentInfo filled in.
     */
    @NotNull
    private PreAutoCamBlankDto convertPreAutoCamBlankDto(PreAutoCamInfoDto preAutoCamInfoDto) {
        PreAutoCamBlankDto preAutoCamBlankDto = BeanCopierUtil.copy(preAutoCamInfoDto.getBlank(), PreAutoCamBlankDto.class);
        preAutoCamBlankDto.setToothNumberList(preAutoCamInfoDto.getToothNumberList());
        preAutoCamBlankDto.setEquipment(preAutoCamInfoDto.getEquipment());
        preAutoCamBlankDto.setFileIds(preAutoCamInfoDto.getFileIds());
        preAutoCamBlankDto.setJig(preAutoCamInfoDto.getJig());
        preAutoCamBlankDto.setSilo(preAutoCamInfoDto.getSilo());
        return preAutoCamBlankDto;
    }

    /**
     * Wraps a blank DTO for setEquipmentInfo; the blank is copied, so equipment changes land on
     * the copy and reach the result only through convertPreAutoCamBlankDto.
     */
    private PreAutoCamInfoDto convertPreAutoCamInfoDto(PreAutoCamBlankDto preAutoCamBlankDto) {
        PreAutoCamInfoDto preAutoCamInfoDto = new PreAutoCamInfoDto();
        preAutoCamInfoDto.setToothNumberList(preAutoCamBlankDto.getToothNumberList());
        preAutoCamInfoDto.setBlank(BeanCopierUtil.copy(preAutoCamBlankDto, PreAutoCamBlankDto.class));
        preAutoCamInfoDto.setFileIds(preAutoCamBlankDto.getFileIds());
        return preAutoCamInfoDto;
    }

    /**
     * Virtual disc used when no stock disc fits. Its id is the random id, its remain is 1, and its
     * free area starts at 0.7 minus the first model's share. Example: a share of 0.25 leaves 0.45.
     */
    private AutoCamBlank addVirtualBlank(long virtualBlankId, Long brandId, Long colorId, BigDecimal height, BigDecimal percentage) {
        AutoCamBlank autoCamBlank = new AutoCamBlank();
        autoCamBlank.setId(virtualBlankId);
        autoCamBlank.setVirtualBlankId(virtualBlankId);
        autoCamBlank.setHeight(height);
        autoCamBlank.setColorId(colorId);
        autoCamBlank.setBrandId(brandId);
        autoCamBlank.setRemain(new BigDecimal("1"));
        // 默认大小是0.7，需要用这个值扣减
        autoCamBlank.setReduceModelArea(new BigDecimal("0.7").subtract(percentage));
        // Marked as matched so it is never counted again as a newly used real disc.
        autoCamBlank.setMatch(true);
        return autoCamBlank;
    }

    /**
     * Uses the plain 0.30 reserve as the minimum remain.
     */
    @NotNull
    private List<AutoCamBlank> converAutoCamBlanks(List<FileExt> models, Brand brand, boolean useHigher, Long colorId) {
        return converAutoCamBlanks(models, brand, useHigher, colorId, new BigDecimal("0.30"));
    }

  /**
   * Default enlargement for chunk blanks whose material class has no scale.
   */
  private static final BigDecimal DEFAULT_ENLARGE_SCALE = new BigDecimal("1.25");

  /**
   * 按剩余面积匹配圆形毛坯，并计算扣除预留面积后的可用面积
   */
  @NotNull
  private List<AutoCamBlank> converAutoCamBlanks(List<FileExt> models, Brand brand,
      boolean useHigher, Long colorId, BigDecimal minRemainArea) {
    // Candidate height is the tallest model's height matched with the brand scale; with no models,
    // maxHeight is null and is passed on as such.
    BigDecimal maxHeight = models.stream().map(FileExt::getHeightSpecification)
        .max(BigDecimal::compareTo).orElse(null);
    BigDecimal matchHeight = BlankUtil.matchRoundHeight(maxHeight,
        new BigDecimal(getBrandEnlargeScale(brand)));
    BigDecimal reserveArea = new BigDecimal("0.30");
    //如果{min_remain_area}小于0.3㎡,以0.3㎡统计,反之以{min_remain_area}来统计
    BigDecimal queryNeedArea = Objects.isNull(minRemainArea) ? reserveArea : minRemainArea.max(reserveArea);
    // The query need is at least 0.30. Example: a group need of 0.50 finds only discs with remain
    // of at least 0.50.
    List<AutoCamBlank> autoCamBlanks = new ArrayList<>();
    List<Blank> blanks = new ArrayList<>();
    // With useHigher, the results for the matched height, +2 and +4 are concatenated in that
    // order.
    if (useHigher) {
      List<BigDecimal> heights = Arrays.asList(matchHeight,
          matchHeight.add(new BigDecimal(2)), matchHeight.add(new BigDecimal(4)));
      for (BigDecimal height : heights) {
        blanks.addAll(
            blankService.findRoundBlank(brand.getId(), colorId, height, queryNeedArea, Collections.emptyList()));
      }
    } else {
      blanks = blankService.findRoundBlank(brand.getId(), colorId, matchHeight, queryNeedArea,
          Collections.emptyList());
    }
    log.info("converAutoCamBlanks match blank by group remain area, brandId:{}, colorId:{}, matchHeight:{}, needArea:{}, reserveArea:{}", brand.getId(), colorId, matchHeight, queryNeedArea, reserveArea);
    autoCamBlanks.addAll(blanks.stream()
        .map(t -> {
          AutoCamBlank autoCamBlank = BeanCopierUtil.copy(t, AutoCamBlank.class);
          // Free area starts at remain minus the 0.30 reserve. Example: remain 0.9 gives 0.6 to
          // place models on.
          autoCamBlank.setReduceModelArea(t.getRemain().subtract(reserveArea)); //统计的时候制作0.3㎡,不是真实的剩余面积
          return autoCamBlank;
        })
        .collect(Collectors.toList()));
    return autoCamBlanks;
  }

  /**
   * 预查找圆形毛坯，当前高度没有时可按更高的高度继续查找
   */
  private Blank preDoFindRoundBlank(Brand brand, Long colorId,
      BigDecimal maxHeight, BigDecimal needArea, boolean useHigher, List<Long> filterIds) {
    // Pre-check lookup: the matched height first, then each height from BlankUtil.roundHighers
    // when allowed; the first height with results decides, and among those the least-loaded cam
    // wins. Null when nothing fits.
    BigDecimal matchHeight = BlankUtil.matchRoundHeight(maxHeight,
        new BigDecimal(getBrandEnlargeScale(brand)));
    List<Blank> blanks = blankService.preFindRoundBlank(brand.getId(), colorId, matchHeight, needArea, filterIds);
    if (!blanks.isEmpty()) {
      return findSuitableRoundChunk(blanks);
    }
    // roundHighers starts from the matched height rounded up to a whole number.
    if (useHigher) {
      int[] heights = BlankUtil.roundHighers(matchHeight.setScale(0, RoundingMode.UP).intValue());
      for (int height : heights) {
        blanks = blankService.preFindRoundBlank(brand.getId(), colorId, new BigDecimal(height),
            needArea, filterIds);
        if (!blanks.isEmpty()) {
          return findSuitableRoundChunk(blanks);
        }
      }
    }
    return null;
  }

  /**
   * 取高度大于指定值、未使用且未排版的最矮PMMA圆形毛坯，并标记为使用中
   */
  private Blank preDoFindRoundBlankForDentureCad(BigDecimal heightSpecification) {
    // Finds the shortest unused PMMA round blank taller than the given height that is not nesting,
    // and marks it USING at once, so later calls skip it. Returns null when none exists.
    List<Blank> blanks = blankRepository.listByCondition(new SearchBlankDto()
        .setType(BlankShapeEnum.ROUND.type)
        .setGtHeight(heightSpecification)
        .setMaterialId(materialClassRepository.getMaterialByName("PMMA").getId())
        .setUsageStatus(BlankUsageStatusEnum.UNUSED.usageStatus));
    // Sorted by height so get(0) is the shortest fit.
    blanks = blanks.stream().sorted(Comparator.comparing(Blank::getHeight))
        .filter(t -> t.getIsNesting().equals(false)).collect(Collectors.toList());
    if (!CollectionUtils.isEmpty(blanks)) {
      Blank blank = blanks.get(0);
      // The status is written immediately, before any cam exists.
      blank.setUsageStatus(BlankUsageStatusEnum.USING.usageStatus);
      blankRepository.updateById(blank);
      return blank;
    }
    return null;
  }

  /**
   * 下颌模型取PMMA圆形毛坯，并标记为使用中
   */
  private Blank preDoFindRoundBlankForDentureCadDown() {
    // 未使用的毛坯
    List<Blank> unUsedBlanks = blankRepository.listByCondition(new SearchBlankDto()
        .setType(BlankShapeEnum.ROUND.type)
        .setMaterialId(materialClassRepository.getMaterialByName("PMMA").getId())
        .setUsageStatus(BlankUsageStatusEnum.UNUSED.usageStatus));
    // 拿到已使用的毛坯
    List<Blank> usedBlanks = blankRepository.listByCondition(new SearchBlankDto()
            .setType(BlankShapeEnum.ROUND.type)
            .setMaterialId(materialClassRepository.getMaterialByName("PMMA").getId())
            .setUsageStatus(BlankUsageStatusEnum.USED.usageStatus));
    // Prefers a used PMMA round blank that once milled a mandibular model; otherwise it takes the
    // first unused one, and get(0) throws when there is none. The chosen blank is marked USING.
    List<Long> blankIds = usedBlanks.stream().map(Blank::getId).collect(Collectors.toList());
    List<BlankHistory> blankHistories = blankHistoryRepository.listByBlankIds(blankIds);
    // 已使用的毛坯中，找出加工过下颌模型的记录
    Optional<BlankHistory> blankHistoryOptional = blankHistories.stream()
            .filter(t -> {
                    File modelFile = fileRepository.getById(t.getModelId());
                    return isDown(modelFile.getType());
                }
            ).findFirst();
    //没拿到已使用的则返回未使用的
    Blank blank = blankHistoryOptional.isPresent()? blankRepository.getById(blankHistoryOptional.get().getBlankId()) : unUsedBlanks.get(0);
    // Written immediately, as in the method above.
    blank.setUsageStatus(BlankUsageStatusEnum.USING.usageStatus);
    blankRepository.updateById(blank);
    return blank;
  }

  /**
   * Like preDoFindRoundBlank, but it uses blankService.findRoundBlank and roundHighersInclude for
   * the higher heights. Null when no height has a fitting blank.
   */
  private Blank doFindRoundBlank(Brand brand, Long colorId, BigDecimal maxHeight,
      BigDecimal needArea, boolean useHigher, List<Long> filterIds) {
    BigDecimal matchHeight = BlankUtil.matchRoundHeight(maxHeight,
        new BigDecimal(getBrandEnlargeScale(brand)));
    List<Blank> blanks = blankService.findRoundBlank(brand.getId(), colorId, matchHeight, needArea, filterIds);
    if (!blanks.isEmpty()) {
      return findSuitableRoundChunk(blanks);
    }
    if (useHigher) {
      // Higher heights begin from the matched height rounded up to a whole number.
      int[] heights = BlankUtil.roundHighersInclude(matchHeight.setScale(0, RoundingMode.UP).intValue());
      for (int height : heights) {
        blanks = blankService.findRoundBlank(brand.getId(), colorId, new BigDecimal(height),
            needArea, filterIds);
        if (!blanks.isEmpty()) {
          return findSuitableRoundChunk(blanks);
        }
      }
    }
    return null;
  }

  /**
   * Keeps candidates with at least nowArea free, sorted by height and then by free area, so the
   * shortest and tightest fit comes first. findSuitableRoundChunkV2 may still prefer a disc whose
   * cam has fewer jobs in progress. Null when nothing has room.
   */
  private AutoCamBlank doFindRoundBlankV2(List<AutoCamBlank> blanks, BigDecimal nowArea) {
    //剔除剩余面积小于当前所需面积的,然后按照厚度排序
    List<AutoCamBlank> suitableRoundBlank = blanks.stream()
        .filter(blank -> blank.getReduceModelArea().compareTo(nowArea) >= 0)
        .sorted(Comparator.comparing(AutoCamBlank::getHeight).thenComparing(AutoCamBlank::getReduceModelArea))
        .collect(Collectors.toList());
    //没有符合的毛坯
    if (CollectionUtils.isEmpty(suitableRoundBlank)) {
      return null;
    }
    //找到最适合的毛坯
    return findSuitableRoundChunkV2(suitableRoundBlank);
  }

  /**
   * Pre-check chunk lookup with safe length and width and the unscaled height; the first result
   * wins.
   */
  private Blank preDoFindChunkBlank(Tooth tooth, FileExt model, List<Long> filterIds) {
    BigDecimal[] lw = BlankUtil.calcSafeLengthAndWidth(
        model.getLengthSpecification(), model.getWidthSpecification());
    // Height is not enlarged here, unlike doFindChunkBlank.
    BigDecimal h = model.getHeightSpecification();
    List<Blank> blanks = blankService.preFindChunkBlank(tooth.getBrandId(), tooth.getColorId(),
        lw[0], lw[1], h, filterIds);
    return CollectionUtils.isEmpty(blanks) ? null : blanks.get(0);
  }

  /**
   * Chunk lookup with the height enlarged by the material class scale, default 1.25; length and
   * width come from calcSafeLengthAndWidth without scaling. The first result wins, or null.
   */
  private Blank doFindChunkBlank(Tooth tooth, FileExt model, List<Long> filterIds) {
    BigDecimal[] lw = BlankUtil.calcSafeLengthAndWidth(
        model.getLengthSpecification(), model.getWidthSpecification());
    Brand brand = brandRepository.getById(tooth.getBrandId());
    BigDecimal enlargeScale = DEFAULT_ENLARGE_SCALE;
    if (brand != null) {
      MaterialClass materialClass = materialClassRepository.getById(brand.getClassId());
      if (materialClass != null) {
        enlargeScale = (materialClass.getEnlargeScale() != null
            && !materialClass.getEnlargeScale().equals("")) ? new BigDecimal(
            materialClass.getEnlargeScale()) : DEFAULT_ENLARGE_SCALE;
      }
    }
    model.getHeightSpecification();
    // Example: height 8 with scale 1.25 searches for blanks at least 10 high, assuming the service
    // treats the size as a minimum.
    BigDecimal height = model.getHeightSpecification().multiply(enlargeScale);
    List<Blank> blanks = blankService.findChunkBlank(tooth.getBrandId(), tooth.getColorId(),
        lw[0], lw[1], height, filterIds);
    return CollectionUtils.isEmpty(blanks) ? null : blanks.get(0);
  }

  /**
   * Plain chunk lookup with explicit sizes; first result or null.
   */
  private Blank doFindChunkBlank(Long brandId, Long colorId, BigDecimal length, BigDecimal width,
      BigDecimal height, List<Long> filterIds) {
    List<Blank> blanks = blankService.findChunkBlank(brandId, colorId, length, width, height, filterIds);
    return CollectionUtils.isEmpty(blanks) ? null : blanks.get(0);
  }

  /**
   * Scale of the brand's material class, 1.25 when the brand, class or value is missing.
   */
  private BigDecimal getChunkEnlargeScale(Brand brand) {
    BigDecimal enlargeScale = DEFAULT_ENLARGE_SCALE;
    if (brand != null) {
      MaterialClass materialClass = materialClassRepository.getById(brand.getClassId());
      if (materialClass != null) {
        enlargeScale = (materialClass.getEnlargeScale() != null
            && !materialClass.getEnlargeScale().equals("")) ? new BigDecimal(
            materialClass.getEnlargeScale()) : DEFAULT_ENLARGE_SCALE;
      }
    }
    return enlargeScale;
  }

  /**
   * 毛坯缺失信息
   */
  private MissingBlankDto buildMissingBlank(Brand brand, BigDecimal length, BigDecimal width,
      BigDecimal height, Specification sp, Long colorId, Long materialId, int[] heights) {
    // Builds a missing-blank entry. The minimum specification shows the required sizes rounded to
    // one decimal; the recommended specification is the catalog entry when found, otherwise the
    // required sizes rounded up to whole numbers. Example: height 12.34 shows a minimum of 12.3
    // and a recommendation of 13.
    MissingBlankDto dto = new MissingBlankDto();
    MissingBlankSpecificationDto minSp = new MissingBlankSpecificationDto();
    // Round entries pass no length or width, so only the height appears.
    if (Objects.nonNull(length)) {
      minSp.setLength(length.setScale(1, RoundingMode.HALF_UP));
    }
    if (Objects.nonNull(width)) {
      minSp.setWidth(width.setScale(1, RoundingMode.HALF_UP));
    }
    if (Objects.nonNull(height)) {
      minSp.setHeight(height.setScale(1, RoundingMode.HALF_UP));
    }
    minSp.setType(brand.getType());
    dto.setMinSpecification(minSp);
    MissingBlankSpecificationDto recSp = new MissingBlankSpecificationDto();
    recSp.setType(brand.getType());
    // The catalog id and name are set only when a specification was found.
    if (sp != null) {
      recSp.setLength(sp.getLength());
      dto.setSpecificationId(sp.getId());
      dto.setSpecification(sp.getSpecification());
      recSp.setWidth(sp.getWidth());
      recSp.setHeight(sp.getHeight());
    } else if (brand.getType().intValue() == BlankShapeEnum.CHUNK.type) {
      // A chunk entry without a specification needs non-null length, width and height.
      recSp.setLength(length.setScale(0, RoundingMode.UP));
      recSp.setWidth(width.setScale(0, RoundingMode.UP));
      recSp.setHeight(height.setScale(0, RoundingMode.UP));
    } else {
      recSp.setHeight(height.setScale(0, RoundingMode.UP));
    }

    // Round entries carry their candidate heights; chunk entries pass null.
    if (heights != null) {
      List<BigDecimal> list = Arrays.stream(heights).mapToObj(BigDecimal::new)
          .collect(Collectors.toList());
      dto.setRoundHeightList(list);
    }

    dto.setRecommendSpecification(recSp);
    dto.setShape(brand.getType());
    dto.setColorId(colorId);
    dto.setMaterialId(materialId);
    dto.setBrandId(brand.getId());
    dto.setHardness(brand.getHardness());
    dto.setHasStep(brand.getHasStep());
    dto.setBrandName(brand.getName());
    // Scale shown with 4 decimals, "1.0000" when the brand has none.
    dto.setEnlargeScale(new BigDecimal(
        Objects.isNull(brand.getEnlargeScale()) ? "1.0000" : brand.getEnlargeScale())
        .setScale(4, RoundingMode.HALF_UP).toString());
    dto.setColorName(colorMapper.getColorName_v2(colorId));
    // The material name is set only when the class exists.
    Optional.ofNullable(materialClassRepository.getById(materialId))
        .map(MaterialClass::getMaterialName)
        .ifPresent(dto::setMaterialName);
    return dto;
  }

  /**
   * 创建自动排版用的临时毛坯
   */
  private void createBlank(BigDecimal l, BigDecimal w, BigDecimal h,
                                 Brand brand, Long colorId) {
    // Creates a temporary auto-nesting blank of the given size, brand and colour through
    // blankService; null sizes or brand leave those fields unset.
    AddBlankForAutoCamVo vo = new AddBlankForAutoCamVo();
    if (l != null) {
      vo.setLength(l.toString());
    }
    if (w != null) {
      vo.setWidth(w.toString());
    }
    if (h != null) {
      vo.setHeight(h.toString());
    }
    if (brand != null) {
      vo.setBrandId(brand.getId());
      vo.setClassId(brand.getClassId());
      vo.setEnlargeScale(brand.getEnlargeScale());
    }
    // Colour is passed by name; an unknown colour id leaves it unset.
    ColorResponse color = colorMapper.getColorById(colorId);
    if (color != null) {
      vo.setColor(color.getName());
    }
    // Tagged AUTONEST_TEMP so it is kept apart from stock blanks.
    blankService.addBlanksForAutoCam(Collections.singletonList(vo),
        BlankResourceEnum.AUTONEST_TEMP.resource);
  }

  /**
   * Relinks models to this auto-cam, so each model id stays linked to the latest auto-cam only.
   */
  private void saveAutoCamModelInfo(List<Long> modelIds, AutoCam autoCam) {
    List<AutoCamModelInfo> autoCamModelInfos = new ArrayList<>();
    for (Long modelId : modelIds) {
      AutoCamModelInfo autoCamModelInfo = new AutoCamModelInfo();
      autoCamModelInfo.setModelId(modelId);
      autoCamModelInfo.setAutoCamId(autoCam.getId());
      autoCamModelInfo.setIsExist(true);
      autoCamModelInfos.add(autoCamModelInfo);
    }
    // With no models nothing is deleted or saved; otherwise the old links for these models are
    // deleted before the new ones are saved.
    if (!ObjectUtils.isEmpty(autoCamModelInfos)) {
      //  删除原来的关联关系
      autoCamModelInfoRepository.deleteByModelIds(modelIds);
      autoCamModelInfoRepository.saveBatch(autoCamModelInfos);
    }
  }

  /**
   * 圆形毛坯 选择待加工的毛坯数量最少的毛坯
   */
  private Blank findSuitableRoundChunk(List<Blank> blanks) {
    // Among equal candidates, picks the blank whose cam has the fewest NC jobs in progress. A
    // single blank, or blanks with no cam, return the first.
    if (blanks.size() == 1) {
      return blanks.get(0);
    }
    // Only blanks already bound to a cam compete on load.
    Set<Long> camIds = blanks.stream().map(Blank::getCamId).filter(Objects::nonNull)
        .collect(Collectors.toSet());
    if (camIds.isEmpty()) {
      return blanks.get(0);
    }
    int minCount = Integer.MAX_VALUE;
    // Default when none of the cams has a queue row.
    Long camId = blanks.stream().map(Blank::getCamId).filter(Objects::nonNull).findFirst().orElse(null);
    List<CamQueue> camQueues = camQueueRepository.listByCamIds(camIds);
    // Example: queue counts 4 and 1 select the cam with 1.
    for (CamQueue camQueue : camQueues) {
      int count = camQueueService.getInProgressNcCount(camQueue.getCamId());
      if (count < minCount) {
        minCount = count;
        camId = camQueue.getCamId();
      }
    }
    Long findCamId = camId;
    // Returns the blank bound to that cam, or the first blank if none is.
    return blanks.stream().filter(b -> findCamId.equals(b.getCamId())).findFirst()
        .orElse(blanks.get(0));
  }

  
  /**
   * Same load-based pick for AutoCamBlank candidates, which are Blank subtypes, so Blank::getCamId
   * applies.
   */
  private AutoCamBlank findSuitableRoundChunkV2(List<AutoCamBlank> blanks) {
    if (blanks.size() == 1) {
      return blanks.get(0);
    }
    // Virtual discs carry no cam id and never win on load.
    Set<Long> camIds = blanks.stream().map(Blank::getCamId).filter(Objects::nonNull)
        .collect(Collectors.toSet());
    if (camIds.isEmpty()) {
      return blanks.get(0);
    }
    int minCount = Integer.MAX_VALUE;
    Long camId = blanks.stream().map(Blank::getCamId).filter(Objects::nonNull).findFirst().orElse(null);
    List<CamQueue> camQueues = camQueueRepository.listByCamIds(camIds);
    for (CamQueue camQueue : camQueues) {
      int count = camQueueService.getInProgressNcCount(camQueue.getCamId());
      if (count < minCount) {
        minCount = count;
        camId = camQueue.getCamId();
      }
    }
    Long findCamId = camId;
    return blanks.stream().filter(b -> findCamId.equals(b.getCamId())).findFirst()
            .orElse(blanks.get(0));
  }

  /**
   * 确定毛坯绑定的设备和料仓并保存历史记录
   */
  private void extractedBlankEquipment(StartCamDto startAutoCamReq,
      List<Long> modelIds, Blank blankFinial, Long camId) {
    // Settles the machine and silo for a round blank and writes its history. A blank whose cam is
    // already queued keeps its stored machine and silo. Otherwise the least-loaded machine is
    // chosen, with its least-loaded silo, or else the first system equipment for the material with
    // silo 1; the choice is saved on the blank and in the history.
    CamQueue camQueue = camQueueRepository.getOneByCamId(blankFinial.getCamId());
    if (camQueue != null) {
      camService.addRoundHistoryBlank(camId, modelIds, blankFinial.getId(),
          startAutoCamReq.getOrderId(), blankFinial.getMachineId(), blankFinial.getShape(),
          blankFinial.getSilo());
      return;
    }
    MillEquipment minTaskEquipment;
    // A blank without a machine is matched by order and material; one with a machine is matched by
    // that machine's equipment type.
    if (blankFinial.getMachineId() == null) {
      minTaskEquipment = millEquipmentService.getMinTaskEquipment(
          startAutoCamReq.getOrderId(),
          blankFinial.getMaterialId());
    } else {
      minTaskEquipment = millEquipmentService.getMinTaskEquipment(
          millEquipmentService.getEquipmentTypeById(blankFinial.getMachineId()));
    }
    // Silo 1 is kept when only system equipment is found.
    Integer minTaskSilo = 1;
    Long equipmentId;
    // A mill was found, so its least-loaded silo is used.
    if (minTaskEquipment != null) {
      equipmentId = minTaskEquipment.getId();
      minTaskSilo = millEquipmentService.getMinTaskSilo(equipmentId);
    } else {
      equipmentId = sysEquipmentMapper.getFirstByMaterialId(
          blankFinial.getMaterialId()).getId();
    }
    // Machine and silo are saved on the blank before the history is written, so both agree.
    blankFinial.setMachineId(equipmentId);
    blankFinial.setSilo(minTaskSilo);
    blankRepository.updateById(blankFinial);
    camService.addRoundHistoryBlank(camId, modelIds, blankFinial.getId(),
        startAutoCamReq.getOrderId(), equipmentId,
        blankFinial.getShape(), minTaskSilo);
  }

  /**
   * 临时文件获取
   */
  private LocalFileDto buildCamTempDown(Long orderId, Long camId, Temp temp,
      String workspace) {
    // Download descriptor for a cam's temp file: storage path, local zip path and unzip target
    // under the workspace and patient folder, version as uuid, and the MinIO bucket.
    String patientLocalName = orderService.patientLocalName(orderId);
    LocalFileDto localFileDto = new LocalFileDto();
    localFileDto.setOssPath(temp.getCloudUrl());
    localFileDto.setLocalPath(PathUtil.camTempZip(workspace, patientLocalName, camId));
    localFileDto.setZipTarget(PathUtil.camTemp(workspace, patientLocalName, camId));
    localFileDto.setUuid(temp.getVersion());
    // Same needZip value as the inline copy in roundStartCam.
    localFileDto.setNeedZip(2);
    localFileDto.setBucket(minIOConfig.getBucket());
    return localFileDto;
  }

  /**
   * 构建CAM名称
   */
  private String buildCamName(String oldName, String patientName) {
    //  名称不包含该患者  则拼接
    if (!StringUtils.hasText(oldName)) {
      return patientName;
    }
    // The name is split on " & " and compared part by part. Example: "A & B" plus "C" gives "A & B
    // & C", while "A & B" plus "B" stays unchanged.
    Set<String> sets = new HashSet<>(Arrays.asList(oldName.split(" & ")));
    if (sets.contains(patientName)) {
      return oldName;
    }
    // An empty or blank old name is replaced by the patient name alone.
    return oldName + " & " + patientName;
  }
}
