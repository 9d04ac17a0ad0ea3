package com.prinono.updentalpro.service.impl;
import com.prinono.updentalpro.enums.AutoCamConfigEnum;
import com.prinono.updentalpro.enums.StyleTypeEnum;
import com.prinono.updentalpro.frame.international.International;
import com.prinono.updentalpro.pojo.dto.AutoCamBlank;
import com.prinono.updentalpro.pojo.dto.BlankModelDto;
import com.prinono.updentalpro.pojo.dto.MissingBlankDto;
import com.prinono.updentalpro.pojo.dto.PreAutoCamBlankDto;
import com.prinono.updentalpro.pojo.dto.PreAutoCamInfoDto;
import com.prinono.updentalpro.pojo.entity.AutoCamConfig;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.Specification;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.SpecificationRepository;
import com.prinono.updentalpro.service.AutoCamConfigService;
import com.prinono.updentalpro.service.AutoCamServiceV2;
import com.prinono.updentalpro.service.builder.BlankBuilder;
import com.prinono.updentalpro.util.AssertUtil;
import com.prinono.updentalpro.util.BeanCopierUtil;
import com.prinono.updentalpro.util.BlankUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AutoCamxServiceV2Impl implements AutoCamServiceV2 {

    private static final Logger log = LoggerFactory.getLogger(AutoCamxServiceV2Impl.class);

    @Autowired
    private AutoCamConfigService autoCamConfigService;

    @Autowired
    private SpecificationRepository specificationRepository;

    @Autowired
    private BlankRepository blankRepository;

    @Autowired
    private BlankBuilder blankBuilder;

    @Autowired
    private International international;


    private List<Tooth> checkMissMatchRound(List<Tooth> roundTooth, Map<Long, FileExt> modelMap, Map<Long, Brand> brandMap) {
        // 缺少的根据品牌和颜色聚合
        List<Tooth> missMatchList = new ArrayList<>();
        List<Long> matchedBlankIds = new ArrayList<>();
        AutoCamConfig autoCamConfig = this.autoCamConfigService.getAutoCamConfig();
        boolean useHigher = autoCamConfig.getMisfits().contains(AutoCamConfigEnum.MISFIT_HEIGHT.getStatus());
        Map<String, List<Tooth>> teethMap = roundTooth.stream().collect(Collectors.groupingBy(e -> e.getBrandId() + "-" + e.getColorId()));
        for (Map.Entry<String, List<Tooth>> entry : teethMap.entrySet()) {
            String[] split = entry.getKey().split("-");
            Long brandId = Long.valueOf(split[0]);
            Long colorId = Long.valueOf(split[1]);
            Brand brand = brandMap.get(brandId);
            List<FileExt> models = entry.getValue().stream().map(Tooth::getModelId).map(modelMap::get).filter(Objects::nonNull).collect(Collectors.toList());
            BigDecimal maxHeight = models.stream().map(FileExt::getHeightSpecification).max(BigDecimal::compareTo).orElse(null);
            BigDecimal needArea = calcNeedArea(getBrandEnlargeScale(brand), entry.getValue(), modelMap);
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
        Integer roundTotalBlanks = 0;
        List<Tooth> missMatchList = new ArrayList<>();
        // 获取自动化加工的相关配置
        this.autoCamConfigService.getAutoCamConfig();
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
                    if (!matchedBlank.getMatch()) {
                        matchedBlank.setMatch(true);
                        // 满足条件的料片数量累计
                        roundTotalBlanks++;
                    }
                } else {
                    // 以下为没有找到合适的料盘也就是缺失的料盘分析，新增一个虚拟的料盘
                    missMatchList.addAll(entry.getValue());
                    BigDecimal maxHeight = models.stream().map(FileExt::getHeightSpecification).max(BigDecimal::compareTo).orElse(null);
                    BigDecimal matchedHeight = BlankUtil.matchRoundHeight(maxHeight, enlargeScale);
                    Specification sp = specificationRepository.getMinRoundSpecification(brandId, matchedHeight);
                    int[] heights = BlankUtil.roundHighersInclude(matchedHeight.setScale(0, RoundingMode.UP).intValue());
                    MissingBlankDto missingBlankDto = buildMissingBlank(brand, null, null, matchedHeight, sp, colorId, brand.getClassId(), heights);
                    missingRoundBlankList.add(missingBlankDto);
                    Random random = new Random();
                    long virtualBlankId = random.nextLong();
                    // 新增一个虚拟的料盘
                    log.info("新增虚拟料盘id：{}，模型id:{}, 需要面积：{},  占用料盘后还剩余面积：{}", virtualBlankId, model.getFileId(), percentage, new BigDecimal("0.7").subtract(percentage));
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
        Integer roundTotalBlanks = 0;
        List<Tooth> missMatchList = new ArrayList<>();
        // 写死判断
        boolean useHigher = true;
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
                        matchedBlank.setMatch(true);
                        // 满足条件的料片数量累计
                        roundTotalBlanks++;
                        // 真实料盘
                        BlankModelDto blankModelDto = new BlankModelDto();
                        blankModelDto.setBlankId(matchedBlank.getId());
                        blankModelDto.setTeeth(roundTooth.stream().filter(e -> e.getId().equals(model.getToothId())).findFirst().orElse(new Tooth()));
                        preBlankModels.add(blankModelDto);
                    } else {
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

                    Random random = new Random();
                    long virtualBlankId = random.nextLong();
                    // 新增一个虚拟的料盘
                    log.info("新增虚拟料盘id：{}，模型id:{}, 需要面积：{},  占用料盘后还剩余面积：{}", virtualBlankId, model.getFileId(), percentage, new BigDecimal("0.7").subtract(percentage));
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
        Map<Long, Set<Tooth>> preBlankToothMap = preBlankModels.stream().filter(t -> t.getBlankId() != null).collect(Collectors.groupingBy(BlankModelDto::getBlankId, Collectors.mapping(BlankModelDto::getTeeth, Collectors.toSet())));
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

    private PreAutoCamInfoDto convertPreAutoCamInfoDto(PreAutoCamBlankDto preAutoCamBlankDto) {
        PreAutoCamInfoDto preAutoCamInfoDto = new PreAutoCamInfoDto();
        preAutoCamInfoDto.setToothNumberList(preAutoCamBlankDto.getToothNumberList());
        preAutoCamInfoDto.setBlank(BeanCopierUtil.copy(preAutoCamBlankDto, PreAutoCamBlankDto.class));
        preAutoCamInfoDto.setFileIds(preAutoCamBlankDto.getFileIds());
        return preAutoCamInfoDto;
    }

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
        autoCamBlank.setMatch(true);
        return autoCamBlank;
    }

    @NotNull
    private List<AutoCamBlank> converAutoCamBlanks(List<FileExt> models, Brand brand, boolean useHigher, Long colorId) {
        return converAutoCamBlanks(models, brand, useHigher, colorId, new BigDecimal("0.30"));
    }

}
