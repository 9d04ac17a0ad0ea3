package com.prinono.updentalpro.service.impl;

import cn.hutool.core.util.StrUtil;

import com.prinono.chair.saas.uplink.cncServer.interfaces.FileOpreation;
import com.prinono.updentalpro.dao.ColorMapper;
import com.prinono.updentalpro.dao.SysEquipmentMapper;
import com.prinono.updentalpro.enums.BlankShapeEnum;
import com.prinono.updentalpro.enums.CamStyleTypeEnum;
import com.prinono.updentalpro.enums.OrderTypeEnum;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.frame.international.International;
import com.prinono.updentalpro.pojo.dto.MissingBlankDto;
import com.prinono.updentalpro.pojo.dto.MissingBlankSpecificationDto;
import com.prinono.updentalpro.pojo.dto.OrderAutoCamDto;
import com.prinono.updentalpro.pojo.dto.PreAutoCamBlankDto;
import com.prinono.updentalpro.pojo.dto.PreAutoCamInfoDto;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.BlankHistory;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Specification;
import com.prinono.updentalpro.pojo.entity.SysEquipment;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.response.ColorResponse;
import com.prinono.updentalpro.repository.BlankHistoryRepository;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.BrandRepository;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.MillEquipmentRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.SpecificationRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.AutoCamServiceV2;
import com.prinono.updentalpro.service.ColorService;
import com.prinono.updentalpro.util.BeanCopierUtil;
import com.prinono.updentalpro.util.BlankUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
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
public class AutoCamxServiceV2Impl implements AutoCamServiceV2
{
    private static final Logger log = LoggerFactory.getLogger(AutoCamxServiceV2Impl.class);
    @Autowired
    private ToothRepository toothRepository;

    @Autowired
    private BrandRepository brandRepository;

    @Autowired
    private FileExtRepository fileExtRepository;

    @Autowired
    private SpecificationRepository specificationRepository;

    @Autowired
    private BlankRepository blankRepository;

    @Autowired
    private ColorMapper colorMapper;

    @Autowired
    private MaterialClassRepository materialClassRepository;

    @Autowired
    private SysEquipmentMapper sysEquipmentMapper;

    @Autowired
    private OrderRepository orderRepository;

    @Autowired
    private MillEquipmentRepository millEquipmentRepository;

    @Autowired
    private BlankHistoryRepository blankHistoryRepository;

    @Autowired
    private International international;

    @Autowired
    private FileRepository fileRepository;

    @Autowired
    private HttpServletRequest httpServletRequest;

    @Autowired
    private FileOpreation fileOpreation;

    @Resource
    private ColorService colorService;

    private OrderAutoCamDto.StlModel buildStlModel(Tooth tooth, Map<Long, File> fileMap, Map<Long, FileExt> fileExtMap, Map<Long, MaterialClass> materialClassMap) {
        File file = fileMap.get(tooth.getModelId());
        if (Objects.isNull(file)) {
            return null;
        }
        FileExt fileExt = fileExtMap.get(file.getId());
        OrderAutoCamDto.StlModel stlModel = new OrderAutoCamDto.StlModel();
        stlModel.setId(tooth.getModelId());
        stlModel.setType(file.getType())
                .setTooth(Objects.isNull(fileExt) ? "" : fileExt.getTooth());
        stlModel.setTooth(tooth.getNumber());
        stlModel.setName(file.getName());
        stlModel.setCamRepairType(CamStyleTypeEnum.converCamStyleType(tooth.getRepairType()).code);
        stlModel.setCamRepairTypeNameNoInternational(CamStyleTypeEnum.converCamStyleType(tooth.getRepairType()).name);
        stlModel.setCamRepairTypeName(international.getSingleConvert("camStyleType", String.valueOf(stlModel.getCamRepairType())));
        stlModel.setCadRepairType(tooth.getRepairType());
        stlModel.setCadRepairTypeName(international.getSingleConvert("styleType", String.valueOf(stlModel.getCadRepairType())));
        stlModel.setBrandId(tooth.getBrandId());
        stlModel.setMaterialId(tooth.getMaterialId());
        MaterialClass materialClass = materialClassMap.get(stlModel.getMaterialId());
        stlModel.setMaterialNameNoInternational(Objects.isNull(materialClass) ? null : materialClass.getMaterialName());
        stlModel.setColorId(tooth.getColorId());
		stlModel.setColorName(colorMapper.getColorName_v2(tooth.getColorId()));
        stlModel.setCloudPath(fileOpreation.httpsPathSplicing(file.getCloudUrl()));
        return stlModel;
    }

    private void setFullMouthModels(List<PreAutoCamBlankDto> preBlankResp) {
        if (CollectionUtils.isEmpty(preBlankResp)) {
            return;
        }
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
            List<OrderAutoCamDto.StlModel> models = preBlank.getFileIds()
                    .stream()
                    .map(fileMap::get)
                    .filter(Objects::nonNull)
                    .map(file -> new OrderAutoCamDto.StlModel().setType(file.getType()))
                    .collect(Collectors.toList());
            preBlank.setModels(models);
        });
    }


    private void findMatchBlank(List<File> group2, List<PreAutoCamBlankDto> list, List<Blank> blanks, Set<Long> ownBlankSet) {
        List<File> onePiece = group2.stream().filter(t -> Arrays.asList(new Integer[]{ScanResultEnum.one_piece_maxillary_dental_arch.code, ScanResultEnum.one_piece_mandibular_dental_arch.code}).contains(t.getType())).collect(Collectors.toList());
        for (File file : onePiece) {
            FileExt fileExt = fileExtRepository.getOneByFileId(file.getId());
            BigDecimal needArea = calcDentureCadNeedArea(Collections.singletonList(fileExt));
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
                        BigDecimal dualToothZone = t.getHeight().multiply(BigDecimal.valueOf(dualColorResponse.getColors().get(0).getPercentage().doubleValue()).divide(BigDecimal.valueOf(100L), 4, RoundingMode.HALF_UP));
                        BigDecimal dualGumZone = t.getHeight().subtract(dualToothZone);
                        return dualToothZone.compareTo(fileExt.getToothHeight()) >= 0 && dualGumZone.compareTo(fileExt.getGingivalHeight()) >= 0;
                    }).collect(Collectors.toList());

            if (!CollectionUtils.isEmpty(blanks)) {
                Blank blank = blanks.get(0);
                ownBlankSet.add(blank.getId());
                log.info("checkMissingBlankDentureCadV3 match dual color blank without update, fileId:{}, blankId:{}, needArea:{}", file.getId(), blank.getId(), needArea);
                PreAutoCamInfoDto preAutoCamInfoDto = buildPreAutoCamInfoDto(blank, Collections.singleton(fileExt.getFileId()));
                blanks.removeAll(blanks.stream().filter(e -> e.getId().equals(blank.getId())).collect(Collectors.toList()));
                PreAutoCamBlankDto preAutoCamBlankDto = BeanCopierUtil.copy(preAutoCamInfoDto.getBlank(), PreAutoCamBlankDto.class);
                preAutoCamBlankDto.setFileIds(preAutoCamInfoDto.getFileIds());
                preAutoCamBlankDto.setMinSpecification(new MissingBlankSpecificationDto().setType(BlankShapeEnum.ROUND.type).setHeight(fileExt.getHeight()).setTeethHeight(fileExt.getToothHeight()).setGumHeight(fileExt.getGingivalHeight()));
                preAutoCamBlankDto.setFileIdType(Collections.singletonList(file.getType()));
				preAutoCamBlankDto.setIsMissing(false);
                list.add(preAutoCamBlankDto);
            } else {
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
        String result = "";
        File file = fileRepository.getById(fileId);
        // 订单
        Order order = orderRepository.getById(file.getOrderId());
        List<BlankHistory> blankHistories = blankHistoryRepository.listByNcId(fileId);
        if (CollectionUtils.isEmpty(blankHistories)){
            return result;
        }
        List<Long> modelIds = blankHistories.stream().map(BlankHistory::getModelId).collect(Collectors.toList());
        if (order==null){
            return file.getName();
        }
        String requirements;
        if (order.getType() == OrderTypeEnum.FullMouth.code) {
            requirements = "zh-cn".equals(httpServletRequest.getHeader("Accept-Language")) ? "全口" : "Denture";
        } else {
            requirements = fileExtRepository.listByFileIds(modelIds).stream().map(t -> toothRepository.getById(t.getToothId()).getNumber()).collect(Collectors.joining("&"));
        }
        
		String colors = blankHistories.stream().map(t -> {
			Blank b = blankRepository.getById(t.getBlankId());
			return colorMapper.getColorName_v2(b.getColorId());
        }).collect(Collectors.joining("&"));

        String jigs = blankHistories.stream().map(t -> {
            Blank b = blankRepository.getById(t.getBlankId());
            return String.valueOf(b.getJig());
        }).filter(Objects::nonNull).collect(Collectors.joining("&"));

        Blank blank = blankRepository.getById(blankHistories.get(0).getBlankId());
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

        if (blank.getShape().equals(BlankShapeEnum.ROUND.type)){
            // 时间秒
            result += new SimpleDateFormat("yyyyMMddHHmmss").format(order.getCreateTime() * 1000L);
        }
        if (blank.getShape().equals(BlankShapeEnum.CHUNK.type)){
            result += jigs + "-" + new SimpleDateFormat("yyyyMMddHHmmss").format(order.getCreateTime() * 1000L);
        }

		// 配置规则性替换字符串中的特殊字符
		String illegalCharsPattern ="[\\\\/:*?\"<>|\\s]";
		result = result.replaceAll(illegalCharsPattern, "");
        return result;
    }

    private int findNoUseBlank(List<Blank> blanks, List<MissingBlankDto> list, File file, int ownBlanks, Set<Long> ownBlankSet) {
        FileExt fileExt = fileExtRepository.getOneByFileId(file.getId());
        blanks = blanks
                .stream()
                .sorted(Comparator.comparing(Blank::getHeight))
                .filter(t -> t.getIsNesting().equals(false))
                .filter(t -> Objects.nonNull(fileExt.getHeightSpecification()) && t.getHeight().compareTo(fileExt.getHeightSpecification()) >= 0)
                .filter(t -> !ownBlankSet.contains(t.getId()))
                .collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(blanks)) {
            ownBlanks++;
            ownBlankSet.add(blanks.get(0).getId());
        } else {
            list.add(buildMissingBlankDto(fileExt));
        }
        return ownBlanks;
    }

    private List<PreAutoCamBlankDto> findNoUseBlankV2(List<Blank> blanks, List<PreAutoCamBlankDto> list, File file, Set<Long> ownBlankSet, BigDecimal needArea) {
        FileExt fileExt = fileExtRepository.getOneByFileId(file.getId());
        blanks = blanks
                .stream()
                .filter(t -> Objects.nonNull(t.getHeight()))
                .sorted(Comparator.comparing(Blank::getHeight))
                .filter(t -> Objects.nonNull(t.getIsNesting()) && t.getIsNesting().equals(false))
                .filter(t -> Objects.nonNull(fileExt.getHeightSpecification()) && t.getHeight().compareTo(fileExt.getHeightSpecification()) >= 0)
                .filter(t -> isRemainEnough(t, needArea))
                .filter(t -> !ownBlankSet.contains(t.getId()))
                .collect(Collectors.toList());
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
        BigDecimal queryNeedArea = Objects.isNull(needArea) ? reserveArea : needArea.max(reserveArea);
        return Objects.nonNull(blank.getRemain()) && blank.getRemain().compareTo(queryNeedArea) >= 0;
    }

    /**
     * 设计模型 -> 实际型胚面积
     */
    private BigDecimal calcDentureCadNeedArea(Collection<FileExt> fileExts) {
        BigDecimal needArea = new BigDecimal("0.30");
        if (CollectionUtils.isEmpty(fileExts)) {
            return needArea;
        }
        for (FileExt fileExt : fileExts) {
            if (Objects.isNull(fileExt) || StrUtil.isBlank(fileExt.getDesignModelArea())) {
                continue;
            }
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
		MissingBlankDto missingBlankDto = new MissingBlankDto();

		missingBlankDto.setColorId(colorMapper.getColorByName("None").getId());
        missingBlankDto.setColorName("None");
		Long pmmaMaterialId = materialClassRepository.getMaterialByName("PMMA").getId();
        missingBlankDto.setMaterialId(pmmaMaterialId);
		List<Brand> availableBrandByClassId =
                brandRepository.getAvailableBrandByClassId(pmmaMaterialId);
		Brand brand = availableBrandByClassId.get(0);
		missingBlankDto.setBrandId(brand.getId());
        missingBlankDto.setBrandName(brand.getName());
        missingBlankDto.setShape(BlankShapeEnum.ROUND.type);
        BigDecimal matchedHeight = BlankUtil.matchRoundHeight(fileExt.getHeightSpecification(), new BigDecimal(getBrandEnlargeScale(brand)));
        int[] heights = BlankUtil.roundHighersInclude(matchedHeight.setScale(0, RoundingMode.UP).intValue());
        missingBlankDto.setMinSpecification(new MissingBlankSpecificationDto().setType(BlankShapeEnum.ROUND.type).setHeight(matchedHeight).setTeethHeight(fileExt.getToothHeight()).setGumHeight(fileExt.getGingivalHeight()));
        missingBlankDto.setRecommendSpecification(new MissingBlankSpecificationDto().setType(BlankShapeEnum.ROUND.type).setHeight(matchedHeight));
        missingBlankDto.setRoundHeightList(Arrays.stream(heights).mapToObj(BigDecimal::new).collect(Collectors.toList()));
        Specification sp =
                specificationRepository.getMinRoundSpecification(brand.getId(), matchedHeight);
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

    private boolean isUp(Integer type) {
        return Arrays.asList(new Integer[]{ScanResultEnum.one_piece_maxillary_dental_arch.code, ScanResultEnum.split_type_maxillary_gingiva.code, ScanResultEnum.split_type_maxillary_teeth_fusion_model.code, ScanResultEnum.split_type_maxillary_segmented_teeth_fusion_model.code}).contains(type);
    }

    private boolean isDown(Integer type) {
        return Arrays.asList(new Integer[]{ScanResultEnum.one_piece_mandibular_dental_arch.code, ScanResultEnum.split_type_mandibular_gingiva.code, ScanResultEnum.split_type_mandibular_teeth_fusion_model.code, ScanResultEnum.split_type_mandibular_segmented_teeth_fusion_model.code}).contains(type);
    }

}
