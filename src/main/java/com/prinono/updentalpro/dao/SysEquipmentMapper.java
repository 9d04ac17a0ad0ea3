/*
 * Queries the system equipment list loaded through ConfigMapper by type, id or compatible
 * material. Each call filters the full list from getAll. The list methods return empty lists for
 * null or empty input, while the single-item methods return null when nothing matches.
 */
package com.prinono.updentalpro.dao;

import com.prinono.updentalpro.frame.configreader.ConfigMapper;
import com.prinono.updentalpro.frame.configreader.SysConfigMapper;
import com.prinono.updentalpro.pojo.entity.SysEquipment;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
@SysConfigMapper("config/sysEquipment.json")
public class SysEquipmentMapper extends ConfigMapper<SysEquipment> {
    public List<SysEquipment> listByTypes(Collection<Integer> types) {
        // A null or empty types collection returns an immutable empty list rather than filtering.
        return CollectionUtils.isEmpty(types) ? Collections.emptyList() :
                getAll().stream().filter(e->types.contains(e.getEquipmentType())).collect(Collectors.toList());
    }

    public List<SysEquipment> listByAvailableMaterialId(Long materialId) {
    if(materialId==null){
      return Collections.emptyList();
    }
        // Equipment with a null or empty availableMaterialIds list is dropped first, so contains
        // is never called on null.
        return getAll().stream().filter(e->!CollectionUtils.isEmpty(e.getAvailableMaterialIds()))
                .filter(e->e.getAvailableMaterialIds().contains(materialId)).collect(Collectors.toList());
    }

    public List<SysEquipment> listByIds(Collection<Long> ids) {
    if(CollectionUtils.isEmpty(ids)){
      return Collections.emptyList();
    }
        return getAll().stream().filter(e->ids.contains(e.getId())).collect(Collectors.toList());
    }

    public SysEquipment getSingleSysEquipmentById(Long id) {
        // On this sequential stream, findAny behaves like getById's findFirst.
        return getAll().stream().filter(e->e.getId().equals(id)).findAny().orElse(null);
    }

    public SysEquipment getOneByType(Integer equipmentType) {
        return getAll().stream().filter(t->t.getEquipmentType().equals(equipmentType)).findFirst().orElse(null);
    }

    public SysEquipment getById(Long equipmentId) {
        return getAll().stream().filter(t->t.getId().equals(equipmentId)).findFirst().orElse(null);
    }

    public SysEquipment getFirstByMaterialId(Long materialId) {
        // Returns the first equipment in configuration order that lists the material, or null.
        return getAll().stream().filter(e->!CollectionUtils.isEmpty(e.getAvailableMaterialIds()))
                .filter(e->e.getAvailableMaterialIds().contains(materialId)).findFirst().orElse(null);
    }

    public Map<Integer,SysEquipment> getEqupimentTypeMap() {
        // Each equipment type must be unique, or toMap throws IllegalStateException. getOneByType
        // instead returns the first match.
        return getAll().stream().collect(Collectors.toMap(SysEquipment::getEquipmentType,t->t));
    }
}
