/*
 * Answers color lookups for the rest of the program. getSysAll chooses the color source:
 * ColorService when the install configuration reports initialized colors, otherwise the records
 * inherited from ConfigMapper via the color.json annotation. The id and name lookups mostly filter
 * the full list from colorService.getAllColors linearly on every call, so nothing is cached here.
 * The map builders use Collectors.toMap, which throws IllegalStateException if two colors share a
 * key.
 */
package com.prinono.updentalpro.dao;

import com.prinono.updentalpro.frame.configreader.ConfigMapper;
import com.prinono.updentalpro.frame.configreader.SysConfigMapper;
import com.prinono.updentalpro.pojo.response.ColorResponse;
import com.prinono.updentalpro.pojo.response.SysColorRes;
import com.prinono.updentalpro.pojo.response.SysStandardRes;
import com.prinono.updentalpro.service.ColorService;
import com.prinono.updentalpro.service.InstallConfigService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
@SysConfigMapper("config/color.json")
public class ColorMapper extends ConfigMapper<SysStandardRes> {

  @Resource private InstallConfigService installConfigService;

  @Resource private ColorService colorService;

  /**
   * The install flag is queried on every call, so the source can switch without a restart of this
   * bean.
   */
  public List<SysStandardRes> getSysAll() {
    if (installConfigService.queryInitColor()) {
      return colorService.getAllColorInfo();
    } else {
      return getAll();
    }
  }

  public List<SysStandardRes> getChairColors() {
    return getSysAll();
  }

  public Map<Long, ColorResponse> getIdColorMapByIds(Set<Long> colorIds) {
    // A null or empty set returns every color keyed by id. listByIds instead returns an empty list
    // for empty input.
    if (colorIds == null || colorIds.size() == 0) {
      return colorService.getAllColors().stream()
          .collect(Collectors.toMap(ColorResponse::getId, e -> e));
    }

    return getColorsByColorId(colorIds).stream()
        .collect(Collectors.toMap(ColorResponse::getId, e -> e));
  }

  public List<SysColorRes> getAllColors() {
    List<SysColorRes> colors = new ArrayList<>();
    getSysAll().forEach(e -> colors.addAll(e.getSysColorRes()));
    return colors;
  }

  /**
   * colorIds must not be null. Ids that match no color are simply absent from the result.
   */
  public List<ColorResponse> getColorsByColorId(Set<Long> colorIds) {
    List<ColorResponse> colors = new ArrayList<>();

    colorService
        .getAllColors()
        .forEach(
            c -> {
              if (colorIds.contains(c.getId())) colors.add(c);
            });
    return colors;
  }

  /**
   * 线上环境的就数据，该colorId，可能因为配置错误获取不到相应pojo
   */
  public String getSingleColorNameById(Long colorId) {
    // A null id yields the placeholder "none". An unknown id yields "none" as well, through
    // orElse.
    if (colorId == null) {
      return "none";
    } else {
      return colorService.getAllColors().stream()
          .filter(e -> e.getId().equals(colorId))
          .map(ColorResponse::getName)
          .findFirst()
          .orElse("none");
    }
  }

  public String getColorName_v2(Long colorId) {
    if (colorId == null) {
      return "none";
    } else {
      return colorService.getColorName(colorId);
    }
  }

  public ColorResponse getSingleColorById(Long colorId) {
    // Returns the first color whose id matches, or null for a null or unknown id.
    if (colorId == null)
      // colorId 可以为空
      return null;
    else
      return colorService.getAllColors().stream()
          .filter(e -> e.getId().equals(colorId))
          .findFirst()
          .orElse(null);
  }

  /**
   * A null colorId matches nothing and yields null, since equals(null) is false for non-null ids.
   */
  public ColorResponse getColorById(Long colorId) {
    return colorService.getAllColors().stream()
        .filter(e -> e.getId().equals(colorId))
        .findAny()
        .orElse(null);
  }

  // 根据colorId获取不存在忽略删除
  public ColorResponse getColorByIdIgnoreExist(Long colorId) {
    return colorService.getColorByIdIgnoreExist(colorId);
  }

  public ColorResponse getColorByName(String name) {
    return colorService.getAllColors().stream()
        .filter(e -> e.getName().equals(name))
        .findAny()
        .orElse(null);
  }

  public List<ColorResponse> listByIds(Collection<Long> colorIds) {
    // A null or empty collection returns an immutable empty list without touching the service.
    if (CollectionUtils.isEmpty(colorIds)) {
      return Collections.emptyList();
    }
    return colorService.getAllColors().stream()
        .filter(e -> colorIds.contains(e.getId()))
        .collect(Collectors.toList());
  }

  public Map<Long, ColorResponse> getSysColorResMap(Set<Long> colorIds) {
    return colorService.getColorsByIds(colorIds).stream()
        .collect(Collectors.toMap(ColorResponse::getId, t -> t));
  }

  public Map<Long, ColorResponse> getSysColorResMapV2(Set<Long> colorIds) {
    return colorService.getColorsByIdsV2(colorIds).stream()
        .collect(Collectors.toMap(ColorResponse::getId, t -> t));
  }

  /**
   * colorNames must be non-null. Two colors with the same name make toMap throw.
   */
  public Map<String, ColorResponse> getColorMapByNames(Set<String> colorNames) {
    return colorService.getAllColors().stream()
        .filter(e -> colorNames.contains(e.getName()))
        .collect(Collectors.toMap(ColorResponse::getName, t -> t));
  }

  public SysColorRes getNoneColor() {
    // The match on "None" is case-sensitive. When nothing matches, it returns an empty SysColorRes
    // instead of null.
    return getAllColors().stream()
        .filter(e -> e.getColorName().equals("None"))
        .findAny()
        .orElse(new SysColorRes());
  }

  /**
   * Each name must be unique across all colors, or toMap throws IllegalStateException.
   */
  public Map<String, Long> getColorNameIdMap() {
    return colorService.getAllColors().stream()
        .collect(Collectors.toMap(ColorResponse::getName, ColorResponse::getId));
  }
}
