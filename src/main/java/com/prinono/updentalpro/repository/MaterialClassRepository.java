/*
 * Looks up MaterialClass records by availability, id, name and embryopiece type. Most methods
 * query the store directly. map and getMaterialByName instead load the whole collection and work
 * in memory.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.frame.international.annotation.EnableLanguageConvert;
import com.prinono.updentalpro.pojo.entity.MaterialClass;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class MaterialClassRepository extends ServiceImpl<MaterialClass> {

  public List<MaterialClass> getAvailableMaterialList() {
    return lambdaQuery().eq(MaterialClass::getIsAvailable, true).list();
  }

  /**
   * An empty or null id collection returns an empty list without querying.
   */
  public List<MaterialClass> listByIds(Collection<Long> commonlyMaterialIds) {
    if (CollectionUtils.isEmpty(commonlyMaterialIds)) {
      return Collections.emptyList();
    }
    return lambdaQuery().in(MaterialClass::getId, commonlyMaterialIds).list();
  }

  public Map<Long, MaterialClass> map() {
    // Loads every material and keys it by id. A duplicate id makes Collectors.toMap throw.
    return lambdaQuery().list().stream().collect(Collectors.toMap(MaterialClass::getId, e -> e));
  }

  public List<MaterialClass> getPorcelainCubeMaterialList() {
    // Keeps embryopiece type 2 and excludes materials whose stored name equals "Zirconia".
    return lambdaQuery().eq(MaterialClass::getEmbryopieceType, 2)
        .ne(MaterialClass::getMaterialName, "Zirconia").list();
  }

  public List<MaterialClass> getMaterialListByType(Integer type) {
    return lambdaQuery().eq(MaterialClass::getEmbryopieceType, type).list();
  }

  public MaterialClass getMaterialByName(String materialName) {
    // Loads all materials and compares names ignoring case in memory. A null materialName matches
    // nothing and returns null.
    List<MaterialClass> list = lambdaQuery().list();
    return list.stream().filter(e -> e.getMaterialName().equalsIgnoreCase(materialName))
        .findFirst().orElse(null);
  }

  public MaterialClass getMaterialByNameAndShape(String materialName, Integer type) {
    // Sorting by id descending puts the highest id first when several materials share the name and
    // type.
    return lambdaQuery().eq(MaterialClass::getEmbryopieceType, type)
        .eq(MaterialClass::getMaterialName, materialName)
        .orderByDesc(MaterialClass::getId).one();
  }

  public List<MaterialClass> getAvailableByBlankShape(Integer blankShape) {
    // A null blankShape drops the type filter, so all available materials are returned.
    if (blankShape != null) {
      return lambdaQuery().eq(MaterialClass::getIsAvailable, true)
          .eq(MaterialClass::getEmbryopieceType, blankShape).list();
    } else {
      return lambdaQuery().eq(MaterialClass::getIsAvailable, true).list();
    }
  }

  @EnableLanguageConvert
  public List<MaterialClass> getInternationalByIds(Set<Long> materialIds) {
    // An empty or null id set returns an empty list without querying.
    if (CollectionUtils.isEmpty(materialIds)) {
      return Collections.emptyList();
    }
    return lambdaQuery().in(MaterialClass::getId, materialIds).list();
  }

  public List<MaterialClass> getByNames(List<String> names) {
    // Name matching is exact here, unlike the case-insensitive getMaterialByName.
    return lambdaQuery().in(MaterialClass::getMaterialName, names).list();
  }
}
