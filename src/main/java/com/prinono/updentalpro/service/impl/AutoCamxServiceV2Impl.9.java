package com.prinono.updentalpro.service.impl;
import com.prinono.updentalpro.config.MinIOConfig;
import com.prinono.updentalpro.dao.ColorMapper;
import com.prinono.updentalpro.dao.SysEquipmentMapper;
import com.prinono.updentalpro.enums.BlankResourceEnum;
import com.prinono.updentalpro.enums.BlankShapeEnum;
import com.prinono.updentalpro.enums.BlankUsageStatusEnum;
import com.prinono.updentalpro.pojo.dto.AutoCamBlank;
import com.prinono.updentalpro.pojo.dto.LocalFileDto;
import com.prinono.updentalpro.pojo.dto.MissingBlankDto;
import com.prinono.updentalpro.pojo.dto.MissingBlankSpecificationDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchBlankDto;
import com.prinono.updentalpro.pojo.entity.AutoCam;
import com.prinono.updentalpro.pojo.entity.AutoCamModelInfo;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.BlankHistory;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.CamQueue;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.pojo.entity.Specification;
import com.prinono.updentalpro.pojo.entity.Temp;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.request.AddBlankForAutoCamVo;
import com.prinono.updentalpro.pojo.request.StartCamDto;
import com.prinono.updentalpro.pojo.response.ColorResponse;
import com.prinono.updentalpro.repository.AutoCamModelInfoRepository;
import com.prinono.updentalpro.repository.BlankHistoryRepository;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.BrandRepository;
import com.prinono.updentalpro.repository.CamQueueRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.service.AutoCamServiceV2;
import com.prinono.updentalpro.service.BlankService;
import com.prinono.updentalpro.service.CamQueueService;
import com.prinono.updentalpro.service.CamService;
import com.prinono.updentalpro.service.MillEquipmentService;
import com.prinono.updentalpro.service.OrderService;
import com.prinono.updentalpro.util.BeanCopierUtil;
import com.prinono.updentalpro.util.BlankUtil;
import com.prinono.updentalpro.util.PathUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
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
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

@Service
public class AutoCamxServiceV2Impl implements AutoCamServiceV2 {

  private static final Logger log = LoggerFactory.getLogger(AutoCamxServiceV2Impl.class);

  @Autowired
  private BrandRepository brandRepository;
  @Autowired
  private BlankRepository blankRepository;
  @Autowired
  private BlankService blankService;
  @Autowired
  private ColorMapper colorMapper;
  @Autowired
  private MaterialClassRepository materialClassRepository;
  @Autowired
  private CamService camService;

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
  private OrderService orderService;

  @Autowired
  private MinIOConfig minIOConfig;

  @Autowired
  private BlankHistoryRepository blankHistoryRepository;

  @Autowired
  private FileRepository fileRepository;

  private static final BigDecimal DEFAULT_ENLARGE_SCALE = new BigDecimal("1.25");


  /**
   * 按剩余面积匹配圆形毛坯，并计算扣除预留面积后的可用面积
   */
  @NotNull
  private List<AutoCamBlank> converAutoCamBlanks(List<FileExt> models, Brand brand,
      boolean useHigher, Long colorId, BigDecimal minRemainArea) {
    BigDecimal maxHeight = models.stream().map(FileExt::getHeightSpecification)
        .max(BigDecimal::compareTo).orElse(null);
    BigDecimal matchHeight = BlankUtil.matchRoundHeight(maxHeight,
        new BigDecimal(getBrandEnlargeScale(brand)));
    BigDecimal reserveArea = new BigDecimal("0.30");
    //如果{min_remain_area}小于0.3㎡,以0.3㎡统计,反之以{min_remain_area}来统计
    BigDecimal queryNeedArea = Objects.isNull(minRemainArea) ? reserveArea : minRemainArea.max(reserveArea);
    List<AutoCamBlank> autoCamBlanks = new ArrayList<>();
    List<Blank> blanks = new ArrayList<>();
    if (useHigher) {
      List<BigDecimal> heights = Arrays.asList(matchHeight,
          matchHeight.add(new BigDecimal(2)), matchHeight.add(new BigDecimal(4)));
      blanks.addAll(
          blankService.findRoundBlank(brand.getId(), colorId, null, queryNeedArea, Collections.emptyList()));
    } else {
      blanks = blankService.findRoundBlank(brand.getId(), colorId, matchHeight, queryNeedArea,
          Collections.emptyList());
    }
    log.info("converAutoCamBlanks match blank by group remain area, brandId:{}, colorId:{}, matchHeight:{}, needArea:{}, reserveArea:{}", brand.getId(), colorId, matchHeight, queryNeedArea, reserveArea);
    autoCamBlanks.addAll(blanks.stream()
        .map(t -> {
          AutoCamBlank autoCamBlank = BeanCopierUtil.copy(t, AutoCamBlank.class);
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
    BigDecimal matchHeight = BlankUtil.matchRoundHeight(maxHeight,
        new BigDecimal(getBrandEnlargeScale(brand)));
    List<Blank> blanks = blankService.preFindRoundBlank(brand.getId(), colorId, matchHeight, needArea, filterIds);
    if (!blanks.isEmpty()) {
      return findSuitableRoundChunk(blanks);
    }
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
    List<Blank> blanks = blankRepository.listByCondition(new SearchBlankDto()
        .setType(BlankShapeEnum.ROUND.type)
        .setGtHeight(heightSpecification)
        .setMaterialId(materialClassRepository.getMaterialByName("PMMA").getId())
        .setUsageStatus(BlankUsageStatusEnum.UNUSED.usageStatus));
    blanks = blanks.stream().sorted(Comparator.comparing(Blank::getHeight))
        .filter(t -> t.getIsNesting().equals(false)).collect(Collectors.toList());
    if (!CollectionUtils.isEmpty(blanks)) {
      Blank blank = blanks.get(0);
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
    blank.setUsageStatus(BlankUsageStatusEnum.USING.usageStatus);
    blankRepository.updateById(blank);
    return blank;
  }

  private Blank doFindRoundBlank(Brand brand, Long colorId, BigDecimal maxHeight,
      BigDecimal needArea, boolean useHigher, List<Long> filterIds) {
    BigDecimal matchHeight = BlankUtil.matchRoundHeight(maxHeight,
        new BigDecimal(getBrandEnlargeScale(brand)));
    List<Blank> blanks = blankService.findRoundBlank(brand.getId(), colorId, matchHeight, needArea, filterIds);
    if (!blanks.isEmpty()) {
      return findSuitableRoundChunk(blanks);
    }
    if (useHigher) {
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

  private AutoCamBlank doFindRoundBlankV2(List<AutoCamBlank> blanks, BigDecimal nowArea) {
    //剔除剩余面积小于当前所需面积的,然后按照厚度排序
    List<AutoCamBlank> suitableRoundBlank = blanks.stream()
        .filter(blank -> blank.getReduceModelArea().compareTo(nowArea) >= 0)
        .sorted(Comparator.comparing(Blank::getHeight).thenComparing(AutoCamBlank::getReduceModelArea))
        .collect(Collectors.toList());
    //没有符合的毛坯
    if (CollectionUtils.isEmpty(suitableRoundBlank)) {
      return null;
    }
    //找到最适合的毛坯
    return findSuitableRoundChunkV2(suitableRoundBlank);
  }

  private Blank preDoFindChunkBlank(Tooth tooth, FileExt model, List<Long> filterIds) {
    BigDecimal[] lw = BlankUtil.calcSafeLengthAndWidth(
        model.getLengthSpecification(), model.getWidthSpecification());
    BigDecimal h = model.getHeightSpecification();
    List<Blank> blanks = blankService.preFindChunkBlank(tooth.getBrandId(), tooth.getColorId(),
        lw[0], lw[1], h, filterIds);
    return CollectionUtils.isEmpty(blanks) ? null : blanks.get(0);
  }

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
    BigDecimal height = model.getHeightSpecification().multiply(enlargeScale);
    List<Blank> blanks = blankService.findChunkBlank(tooth.getBrandId(), tooth.getColorId(),
        lw[0], lw[1], height, filterIds);
    return CollectionUtils.isEmpty(blanks) ? null : blanks.get(0);
  }

  private Blank doFindChunkBlank(Long brandId, Long colorId, BigDecimal length, BigDecimal width,
      BigDecimal height, List<Long> filterIds) {
    List<Blank> blanks = blankService.findChunkBlank(brandId, colorId, length, width, height, filterIds);
    return CollectionUtils.isEmpty(blanks) ? null : blanks.get(0);
  }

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
    MissingBlankDto dto = new MissingBlankDto();
    MissingBlankSpecificationDto minSp = new MissingBlankSpecificationDto();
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
    if (sp != null) {
      recSp.setLength(sp.getLength());
      dto.setSpecificationId(sp.getId());
      dto.setSpecification(sp.getSpecification());
      recSp.setWidth(sp.getWidth());
      recSp.setHeight(sp.getHeight());
    } else if (brand.getType().intValue() == BlankShapeEnum.CHUNK.type) {
      recSp.setLength(length.setScale(0, RoundingMode.UP));
      recSp.setWidth(width.setScale(0, RoundingMode.UP));
      recSp.setHeight(height.setScale(0, RoundingMode.UP));
    } else {
      recSp.setHeight(height.setScale(0, RoundingMode.UP));
    }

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
    dto.setEnlargeScale(new BigDecimal(
        Objects.isNull(brand.getEnlargeScale()) ? "1.0000" : brand.getEnlargeScale())
        .setScale(4, RoundingMode.HALF_UP).toString());
    dto.setColorName(colorMapper.getColorName_v2(colorId));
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
    ColorResponse color = colorMapper.getColorById(colorId);
    if (color != null) {
      vo.setColor(color.getName());
    }
    blankService.addBlanksForAutoCam(Collections.singletonList(vo),
        BlankResourceEnum.AUTONEST_TEMP.resource);
  }

  private void saveAutoCamModelInfo(List<Long> modelIds, AutoCam autoCam) {
    List<AutoCamModelInfo> autoCamModelInfos = new ArrayList<>();
    for (Long modelId : modelIds) {
      AutoCamModelInfo autoCamModelInfo = new AutoCamModelInfo();
      autoCamModelInfo.setModelId(modelId);
      autoCamModelInfo.setAutoCamId(autoCam.getId());
      autoCamModelInfo.setIsExist(true);
      autoCamModelInfos.add(autoCamModelInfo);
    }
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
    if (blanks.size() == 1) {
      return blanks.get(0);
    }
    Set<Long> camIds = blanks.stream().map(Blank::getCamId).filter(Objects::nonNull)
        .collect(Collectors.toSet());
    if (camIds.isEmpty()) {
      return blanks.get(0);
    }
    int minCount = Integer.MAX_VALUE;
    Long camId = blanks.get(0).getCamId();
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
  
  private AutoCamBlank findSuitableRoundChunkV2(List<AutoCamBlank> blanks) {
    if (blanks.size() == 1) {
      return blanks.get(0);
    }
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
    CamQueue camQueue = camQueueRepository.getOneByCamId(blankFinial.getCamId());
    if (camQueue != null) {
      camService.addRoundHistoryBlank(camId, modelIds, blankFinial.getId(),
          startAutoCamReq.getOrderId(), blankFinial.getMachineId(), blankFinial.getShape(),
          blankFinial.getSilo());
      return;
    }
    MillEquipment minTaskEquipment;
    if (blankFinial.getMachineId() == null) {
      minTaskEquipment = millEquipmentService.getMinTaskEquipment(
          startAutoCamReq.getOrderId(),
          blankFinial.getMaterialId());
    } else {
      minTaskEquipment = millEquipmentService.getMinTaskEquipment(
          millEquipmentService.getEquipmentTypeById(blankFinial.getMachineId()));
    }
    Integer minTaskSilo = 1;
    Long equipmentId;
    if (minTaskEquipment != null) {
      equipmentId = minTaskEquipment.getId();
      minTaskSilo = millEquipmentService.getMinTaskSilo(equipmentId);
    } else {
      equipmentId = sysEquipmentMapper.getFirstByMaterialId(
          blankFinial.getMaterialId()).getId();
    }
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
    String patientLocalName = orderService.patientLocalName(orderId);
    LocalFileDto localFileDto = new LocalFileDto();
    localFileDto.setOssPath(temp.getCloudUrl());
    localFileDto.setLocalPath(PathUtil.camTempZip(workspace, patientLocalName, camId));
    localFileDto.setZipTarget(PathUtil.camTemp(workspace, patientLocalName, camId));
    localFileDto.setUuid(temp.getVersion());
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
    Set<String> sets = new HashSet<>(Arrays.asList(oldName.split(" & ")));
    if (sets.contains(patientName)) {
      return oldName;
    }
    return oldName + " & " + patientName;
  }

}
