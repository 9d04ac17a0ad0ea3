/*
 * Reads the stored install preferences and derives the owned equipment and material lists from
 * them. getOneLast is the only source, and every other method builds on it.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.conditions.update.UpdateChainWrapper;
import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.dataSync.entity.SysMaterialDto;
import com.prinono.updentalpro.pojo.entity.InstallPreferences;
import com.prinono.updentalpro.pojo.response.SysEquipmentResp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class InstallPreferencesRepository extends ServiceImpl<InstallPreferences> {

  /**
   * An empty update wrapper adds no condition, so every preferences document is removed.
   */
  public void clear() {
    this.remove(new UpdateChainWrapper<>());
  }

  public InstallPreferences getOneLast() {
    return lambdaQuery().one();
  }

  /**
   * Returns an empty list both when no preferences exist and when the owned equipment list is null
   * or empty, so callers never get null.
   */
  public List<SysEquipmentResp> getOwnEquipments() {
    InstallPreferences preferences = this.getOneLast();
    if (preferences == null) {
      return Collections.emptyList();
    }
    if (CollectionUtils.isEmpty(preferences.getOwnedEquipments())) {
      return Collections.emptyList();
    }
    return preferences.getOwnedEquipments();
  }

  public List<SysMaterialDto> getOwnSysMaterials() {
    // 机床
    List<SysEquipmentResp> equipmentList = this.getOwnEquipments();
    // Materials from all owned equipment are merged by id. When two machines list the same id, the
    // first one seen is kept. The returned order follows the map, not the equipment order.
    Map<Long, SysMaterialDto> sysMaterialMap = equipmentList.stream().map(SysEquipmentResp::getAvailableMaterials).filter(o -> !CollectionUtils.isEmpty(o)).flatMap(Collection::stream).collect(Collectors.toMap(SysMaterialDto::getId, s -> s, (a, b) -> a));
    return new ArrayList<>(sysMaterialMap.values());
  }

  /**
   * Missing preferences count as true. Otherwise the flag must equal 1.
   */
  public Boolean isOnlyOral() {
    return this.getOneLast() == null || this.getOneLast().getIsOnlyOral() == 1;
  }

  /**
   * Missing preferences also count as true here, so with no preferences both isOnlyOral and
   * isOnlyEquipment return true. Otherwise the flag must equal 2.
   */
  public Boolean isOnlyEquipment() {
    return this.getOneLast() == null || this.getOneLast().getIsOnlyOral() == 2;
  }

}
