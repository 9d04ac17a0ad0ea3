/*
 * Validates, stores, looks up and deletes colors, and builds grouped and sorted color lists for
 * callers. Saving runs reachingFull first, so a color whose zone percentages do not total 100
 * fails before anything is written. initColorJson is a one-time seeding step guarded by an
 * install-config flag: it turns standard color sets into ColorInfo rows, then into one single-zone
 * Color per row that reuses the row's id. The repository's customize id splits system colors
 * (below it) from custom colors (at or above it). Most list methods order custom colors newest
 * first, then a color named "None", then system colors by ascending id.
 */
package com.prinono.updentalpro.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.prinono.updentalpro.dao.ColorMapper;
import com.prinono.updentalpro.enums.BlankUsageStatusEnum;
import com.prinono.updentalpro.enums.ColorInfoTypeEnum;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.pojo.dto.ColorschemeSummary;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.Color;
import com.prinono.updentalpro.pojo.entity.ColorInfo;
import com.prinono.updentalpro.pojo.entity.ColorZone;
import com.prinono.updentalpro.pojo.request.ColorReq;
import com.prinono.updentalpro.pojo.response.ColorGroupResp;
import com.prinono.updentalpro.pojo.response.ColorResponse;
import com.prinono.updentalpro.pojo.response.SysColorRes;
import com.prinono.updentalpro.pojo.response.SysStandardRes;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.ColorInfoRepository;
import com.prinono.updentalpro.repository.ColorRepository;
import com.prinono.updentalpro.service.AutoCamService;
import com.prinono.updentalpro.service.ColorService;
import com.prinono.updentalpro.service.InstallConfigService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ColorServiceImpl implements ColorService {
    private static final Logger log = LoggerFactory.getLogger(ColorServiceImpl.class);

    @Resource
    private ColorRepository colorRepository;

    @Resource
    private ColorInfoRepository colorInfoRepository;

    @Resource
    private ColorMapper colorMapper;

    @Resource
    private InstallConfigService installConfigService;

    @Resource
    private AutoCamService autoCamService;

    @Resource
    private BlankRepository blankRepository;

    @Override
    public void saveOrUpdateColor(ColorReq colorReq) {
        Color color = BeanUtil.toBean(colorReq, Color.class);
        reachingFull(color);
        colorInfoRepository.saveColorInfo(color.getColors());
        if (colorReq.getId() == null) {
            saveColor(color);
        } else {
            updateColor(color);
        }
    }

    @Override
    public List<ColorResponse> getAllColors() {
        List<Color> colorList = colorRepository.getAllColors();
        return BeanUtil.copyToList(colorList, ColorResponse.class);
    }

    @Override
    public List<ColorResponse> getCustomizeColor() {
        List<Color> colorList = colorRepository.getAllColors();
        colorList = colorList.stream().filter(o -> o.getId() >= colorRepository.getCustomizeId())
                .sorted(Comparator.comparing(Color::getId).reversed())
                .collect(Collectors.toList());
        return BeanUtil.copyToList(colorList, ColorResponse.class);
    }

    @Override
    public ColorResponse getColorById(Long id) {
        Color color = colorRepository.findById(id);
        if (color == null) {
            throw new BusinessRuntimeException(StateCodeEnum.NO_CORRESPONDING_COLOR_INFORMATION_FOUND);
        }
        return BeanUtil.toBean(color, ColorResponse.class);
    }

    @Override
    public ColorResponse getColorByIdIgnoreExist(Long id) {
        Color color = colorRepository.getByIdIgnoreExist(id);
        if (color == null) {
            throw new BusinessRuntimeException(StateCodeEnum.NO_CORRESPONDING_COLOR_INFORMATION_FOUND);
        }
        return BeanUtil.toBean(color, ColorResponse.class);
    }

    @Override
    public String getColorName(Long colorId) {
        Color byIdIgnoreExist = colorRepository.getByIdIgnoreExist(colorId);
        if (byIdIgnoreExist == null) {
            return "None";
        }
        return byIdIgnoreExist.getName();
    }

    @Override
    public void saveColor(Color color) {
        if (colorRepository.existsByName(color.getName())) {
            throw new BusinessRuntimeException(StateCodeEnum.THE_COLOR_ALREADY_EXISTS_AND_CANNOT_BE_CREATED_AGAIN);
        }
        color.setIsExist(1);
        colorRepository.save(color);
    }

    @Override
    public void updateColor(Color color) {
        if (!colorRepository.existsById(color.getId())) {
            throw new BusinessRuntimeException(StateCodeEnum.NO_CORRESPONDING_COLOR_INFORMATION_FOUND);
        }
        colorRepository.updateById(color);
    }

    @Override
    public void deleteColorById(Long id) {
        if (!colorRepository.existsById(id)) {
            throw new BusinessRuntimeException(StateCodeEnum.NO_CORRESPONDING_COLOR_INFORMATION_FOUND);
        }
        // 如果物料托盘存在未使用或使用中，不允许删除该颜色的物料托盘
        List<Blank> blankList = blankRepository.listByColorIdAndUsageStatus(id,
                Arrays.asList(BlankUsageStatusEnum.UNUSED.usageStatus, BlankUsageStatusEnum.USING.usageStatus));
        if (CollectionUtil.isNotEmpty(blankList)) {
            throw new BusinessRuntimeException(StateCodeEnum.MATERIAL_TRAY_IS_IN_USE);
        }
        colorRepository.deleteById(id);
    }

    @Override
    public List<SysStandardRes> getAllColorInfo() {
        List<SysStandardRes> result = new ArrayList<>();
        List<Integer> typeList = installConfigService.queryDualColorTray()? null : ColorInfoTypeEnum.sysType();
        List<ColorInfo> colorInfoList = colorInfoRepository.getColorByType(typeList, null);
        Map<Integer, List<ColorInfo>> map = colorInfoList.stream().collect(Collectors.groupingBy(ColorInfo::getColorType));
        // 如果不存在自定义类型也需要添加上
        if (!map.containsKey(ColorInfoTypeEnum.CUSTOMIZE.type)) {
            SysStandardRes sysStandardRes = new SysStandardRes();
            sysStandardRes.setId((long) ColorInfoTypeEnum.CUSTOMIZE.type);
            sysStandardRes.setName(ColorInfoTypeEnum.CUSTOMIZE.msg);
            sysStandardRes.setSysColorRes(new ArrayList<>());
            result.add(sysStandardRes);
        }
        map.forEach((type, colorInfos) -> {
            result.addAll(this.getSysStandardRes(type, colorInfos));
        });
        long customizeId = colorRepository.getCustomizeId();
        // This is the shared ordering, applied here to group ids, which are type values. The first
        // key puts ids at or above the customize id first, because false sorts before true. The
        // second key lifts a "None" name to the front of its half. The third key negates custom
        // ids so they run descending and keeps system ids ascending; a null id counts as -1.
        // Example with customize id 1000: ids 1005, 1001, then "None", then 3, 7.
        result.sort(Comparator.comparing((SysStandardRes c) -> (c.getId() == null || c.getId() < customizeId))
                .thenComparing(c -> !("None".equals(c.getName())))
                .thenComparingLong(c -> {
                    long id = c.getId() == null ? -1 : c.getId();
                    return id >= customizeId ? -id : id;
                }));
        return result;
    }

    @Override
    public List<SysStandardRes> getSysStandardRes(Integer type, List<ColorInfo> colorInfoList) {
        List<SysStandardRes> result = new ArrayList<>();
        SysStandardRes sysStandardRes = new SysStandardRes();
        sysStandardRes.setId((long) type);
        sysStandardRes.setName(ColorInfoTypeEnum.getMsgByType(type));
        List<SysColorRes> sysColorResList = colorInfoList.stream().map(o -> {
            SysColorRes sysColorRes = BeanUtil.toBean(o, SysColorRes.class);
            // When a row has an RGB value but no rgbsJson, a summary with a single item holding
            // that RGB is built and serialized, so every returned entry can be read through
            // rgbsJson.
            if (StrUtil.isNotBlank(sysColorRes.getColorRgb()) && StrUtil.isBlank(sysColorRes.getRgbsJson())) {
                ColorschemeSummary colorschemeSummary = new ColorschemeSummary();
                ColorschemeSummary.ColorschemeSummaryItem item = new ColorschemeSummary.ColorschemeSummaryItem();
                item.setColorRgb(sysColorRes.getColorRgb());
                colorschemeSummary.setItems(Collections.singletonList(item));
                sysColorRes.setRgbsJson(JSON.toJSONString(colorschemeSummary));
            }
            return sysColorRes;
        }).collect(Collectors.toList());
        sysStandardRes.setSysColorRes(sysColorResList);
        result.add(sysStandardRes);
        return result;
    }

    @Override
    public List<SysColorRes> getColorForNewBlank() {
        List<Color> colorList = colorRepository.getAllColors();
        Long customizeId = colorRepository.getCustomizeId();
        return colorList.stream().map(o -> {
            SysColorRes sysColorRes = new SysColorRes();
            sysColorRes.setId(o.getId());
            sysColorRes.setColorName(o.getName());
            // Marks the source by sysStandardId: 0 for system colors below the customize id and -1
            // for custom colors.
            sysColorRes.setSysStandardId(o.getId() < customizeId ?  0 : -1L);
            return sysColorRes;
        }).sorted(Comparator
                .comparing((SysColorRes c) -> (c.getId() == null || c.getId() < customizeId))
                .thenComparing(c -> !("None".equals(c.getColorName())))
                .thenComparingLong(c -> {
                    long id = c.getId() == null ? -1 : c.getId();
                    return id >= customizeId ? -id : id;
                }))
                .collect(Collectors.toList());
    }

    /**
     * Rejects a null or empty zone list. Null percentages count as 0, and the total must equal
     * exactly 100D. For example, 50 + 30 + 20 passes, while 50 + 30 sums to 80 and throws.
     */
    private void reachingFull(Color color) {
        List<ColorZone> colorZoneList = color.getColors();
        if (CollectionUtil.isEmpty(colorZoneList)) {
            throw new BusinessRuntimeException(StateCodeEnum.THE_COLOR_RANGE_CANNOT_BE_EMPTY);
        }
        double sum = colorZoneList.stream().mapToDouble(colorZone -> {
            return colorZone.getPercentage() == null ? 0D : colorZone.getPercentage();
        }).sum();
        if (sum != 100D) {
            throw new BusinessRuntimeException(StateCodeEnum.THE_CONFIGURATION_RATIO_IS_INCORRECT_A_TOTAL_OF_100_IS_REQUIRED);
        }
    }

    @Override
    public ColorResponse getColorAutoId(Long autoId) {
        Long camId = autoCamService.getCamIdByAutoId(autoId);
        Blank blank = blankRepository.oneByCamId(camId);
        return blank != null && blank.getColorId() != null ? getColorById(blank.getColorId()) : null;
    }

    @Override
    @Transactional
    public void initColorJson() {
        if (installConfigService.queryInitColor()) {
            log.info("已经初始化颜色，不再执行");
            return;
        }
        colorInfoRepository.deleteOldData();
        log.info("删除old colorInfo 数据");
        colorRepository.deleteOldData();
        log.info("删除old color 数据");
        List<SysStandardRes> standardList = colorMapper.getChairColors();
        // Color infos are built and saved before colors because each Color copies its id and name
        // from a ColorInfo and embeds it as the start and end of its zone.
        List<ColorInfo> colorInfoList = this.buildColorInfoList(standardList);
        colorInfoRepository.saveBatch(colorInfoList);
        List<Color> colorList = this.buildColorList(colorInfoList);
        colorRepository.saveBatch(colorList);
        installConfigService.initColor(1);
        log.info("初始化颜色完成");
    }

    /**
     * Each info becomes a color with one non-gradient zone, numbered 1, running from the info to
     * itself. The fixed 100 percent meets the same total that reachingFull enforces for user-saved
     * colors.
     */
    private List<Color> buildColorList(List<ColorInfo> colorInfoList) {
        return colorInfoList.stream()
                .map(o -> {
                    Color color = new Color();
                    color.setId(o.getId());
                    color.setName(o.getColorName());
                    color.setIsExist(1);
                    ColorZone colorZone = new ColorZone();
                    colorZone.setZone(1);
                    colorZone.setStartColorInfo(o);
                    colorZone.setEndColorInfo(o);
                    colorZone.setIsGradualChange(false);
                    // 这里要用默认百分比100
                    colorZone.setPercentage(100.0D);
                    color.setColors(Collections.singletonList(colorZone));
                    return color;
                })
                .collect(Collectors.toList());
    }

    /**
     * Standard groups are matched by name against the VITA16, VITA26 and BLEACH messages; groups
     * with any other name add nothing. In each matched group, every entry's rgbsJson must parse to
     * a summary with at least one item, because colorRgb is taken from item 0. The JSON text is
     * stored unchanged.
     */
    private List<ColorInfo> buildColorInfoList(List<SysStandardRes> standardList) {
        List<ColorInfo> list = new ArrayList<>();
        for (SysStandardRes standard : standardList) {
            if (standard.getName().equals(ColorInfoTypeEnum.VITA16.msg)) {
                for (SysColorRes sysColorRes : standard.getSysColorRes()) {
                    ColorInfo colorInfo = new ColorInfo();
                    colorInfo.setId(sysColorRes.getId());
                    colorInfo.setColorName(sysColorRes.getColorName());
                    colorInfo.setColorType(ColorInfoTypeEnum.VITA16.type);
                    ColorschemeSummary colorschemeSummary = JSON.parseObject(sysColorRes.getRgbsJson(),
                            ColorschemeSummary.class);
                    colorInfo.setColorRgb(colorschemeSummary.getItems().get(0).getColorRgb());
                    colorInfo.setRgbsJson(sysColorRes.getRgbsJson());
                    colorInfo.setIsExist(1);
                    list.add(colorInfo);
                }
            } else if (standard.getName().equals(ColorInfoTypeEnum.VITA26.msg)) {
                for (SysColorRes sysColorRes : standard.getSysColorRes()) {
                    ColorInfo colorInfo = new ColorInfo();
                    colorInfo.setId(sysColorRes.getId());
                    colorInfo.setColorName(sysColorRes.getColorName());
                    colorInfo.setColorType(ColorInfoTypeEnum.VITA26.type);
                    ColorschemeSummary colorschemeSummary = JSON.parseObject(sysColorRes.getRgbsJson(),
                            ColorschemeSummary.class);
                    colorInfo.setColorRgb(colorschemeSummary.getItems().get(0).getColorRgb());
                    colorInfo.setRgbsJson(sysColorRes.getRgbsJson());
                    colorInfo.setIsExist(1);
                    list.add(colorInfo);
                }
            } else if (standard.getName().equals(ColorInfoTypeEnum.BLEACH.msg)) {
                for (SysColorRes sysColorRes : standard.getSysColorRes()) {
                    ColorInfo colorInfo = new ColorInfo();
                    colorInfo.setId(sysColorRes.getId());
                    colorInfo.setColorName(sysColorRes.getColorName());
                    colorInfo.setColorType(ColorInfoTypeEnum.BLEACH.type);
                    ColorschemeSummary colorschemeSummary = JSON.parseObject(sysColorRes.getRgbsJson(),
                            ColorschemeSummary.class);
                    colorInfo.setColorRgb(colorschemeSummary.getItems().get(0).getColorRgb());
                    colorInfo.setRgbsJson(sysColorRes.getRgbsJson());
                    colorInfo.setIsExist(1);
                    list.add(colorInfo);
                }
            }
        }
        return list;
    }

    @Override
    public List<ColorResponse> getColorsByIds(Set<Long> colorIds) {
        List<Color> colorList = colorRepository.getColorsByIds(colorIds);
        colorList = colorList.stream().filter(o -> o.getId() >= colorRepository.getCustomizeId())
                .sorted(Comparator.comparing(Color::getId).reversed())
                .collect(Collectors.toList());
        return BeanUtil.copyToList(colorList, ColorResponse.class);
    }

    @Override
    public List<ColorResponse> getColorsByIdsV2(Set<Long> colorIds) {
        List<Color> colorList = colorRepository.getColorsByIds(colorIds);
        return BeanUtil.copyToList(colorList, ColorResponse.class);
    }

    @Override
    public Boolean judgeDoubleColorEntered() {
        List<Color> customizeColors = colorRepository.getCustomizeColors();
        return customizeColors.size() > 0;
    }

    /**
     * 用于获取所有颜色，自定义颜色按id倒序排序
     *
     * @return List<ColorResponse>
     */
    @Override
    public List<ColorResponse> getTotalColors() {
        List<Color> colorList = colorRepository.getAllColors();

        long customizeId = colorRepository.getCustomizeId();
        // Besides the custom-first descending order, a system color named "None" is placed before
        // the other system colors, which follow in ascending id order.
        colorList.sort(Comparator.comparing((Color c) -> (c.getId() == null || c.getId() < customizeId))
                .thenComparing(c -> !("None".equals(c.getName())))
                .thenComparingLong(c -> {
                    long id = c.getId() == null ? -1 : c.getId();
                    return id >= customizeId ? -id : id;
                }));

        return BeanUtil.copyToList(colorList, ColorResponse.class);
    }

    @Override
    public List<ColorGroupResp> getAllColorGroup() {
        // 1. 获取所有颜色信息
        List<ColorResponse> colorList = getAllColors();

        // 2. 根据colorType分组
        Map<Integer, List<ColorResponse>> groupedColors = colorList.stream()
                .collect(Collectors.groupingBy(ColorResponse::getColorType));

        // 3. 按照枚举顺序构造结果列表
        List<ColorInfoTypeEnum> colorTypes = Arrays.asList(
                ColorInfoTypeEnum.CUSTOMIZE,
                ColorInfoTypeEnum.VITA16,
                ColorInfoTypeEnum.VITA26,
                ColorInfoTypeEnum.BLEACH);

        long customizeId = colorRepository.getCustomizeId();

        return colorTypes.stream()
                .map(type -> {
                    ColorGroupResp group = new ColorGroupResp();
                    group.setId(type.type);
                    group.setName(type.name());
                    List<ColorResponse> colorResponses = groupedColors.getOrDefault(type.type, new ArrayList<>());
                    // Each group is sorted in place with the shared custom-first ordering, so
                    // custom ids run descending and system ids ascending with "None" ahead.
                    colorResponses.sort(Comparator.comparing((ColorResponse c) -> (c.getId() == null || c.getId() < customizeId))
                            .thenComparing(c -> !("None".equals(c.getName())))
                            .thenComparingLong(c -> {
                                long id = c.getId() == null ? -1 : c.getId();
                                return id >= customizeId ? -id : id;
                            }));
                    group.setColors(colorResponses);
                    return group;
                })
                .collect(Collectors.toList());
    }
}
