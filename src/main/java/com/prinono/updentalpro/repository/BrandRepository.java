/*
 * Looks up Brand documents through the lambda query builder inherited from ServiceImpl, filtering
 * by class id, type, name or id together with the isExist, isCommonUse and isSystem flags. Several
 * methods fold the result list into a map keyed by class id, brand id or name, which callers then
 * use for batch lookups. No state is shared between methods, so each call is an independent query
 * and the methods can be called in any order.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.frame.international.annotation.EnableLanguageConvert;
import com.prinono.updentalpro.pojo.entity.Brand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class BrandRepository extends ServiceImpl<Brand> {

    /**
     * 获取默认复合材
     * @param type
     * @return
     */
    public Brand getDefaultCompositeByType(Integer type){
        // Pins the class id to the literal 11 and combines it with the requested type and
        // isSystem=true, so only system brands of that one class can match.
        return lambdaQuery()
                .eq(Brand::getClassId, 11L)
                .eq(Brand::getType,type)
                .eq(Brand::getIsSystem,true)
                .one();
    }

    /**
     * 获取材料ID-MAP
     * @param classIds
     * @return
     */
    public Map<Long, List<Brand>> getClassIdBrandsMap(Set<Long> classIds) {
        // Only brands with isExist=true are loaded, while isCommonUse is not checked here.
        List<Brand> list = lambdaQuery()
                .in(Brand::getClassId, classIds)
                .eq(Brand::getIsExist, true)
                .list();
        // groupingBy only creates keys for classes that returned brands, so a requested class id
        // with no match is absent from the map rather than mapped to an empty list.
        return list.stream()
                .collect(Collectors.groupingBy(Brand::getClassId));
    }


    /**
     * 根据材料ID和类型获取brand
     * @param classId
     * @param type
     * @return
     */
    public List<Brand> getBrandsByClassIdAndType(Long classId, Integer type) {
        // Unlike most class-id lookups here, no isExist or isCommonUse flag is applied, so every
        // brand with this class and type is returned.
        return lambdaQuery()
                .eq(Brand::getClassId, classId)
                .eq(Brand::getType,type)
                .list();
    }
    /**
     * 获取brand
     * @param classIds
     * @return
     */
    public List<Brand> getAllBrandsByClassIds(Collection<Long> classIds) {
        return lambdaQuery()
                .in(Brand::getClassId, classIds)
                .eq(Brand::getIsExist, true)
                .list();
    }

    /**
     * 根据材料ID获取品牌
     * @param classId
     * @return
     */
    public List<Brand> getAvailableBrandByClassId(Long classId){
        // Filters on isCommonUse only; isExist is not checked.
        return lambdaQuery()
                .eq(Brand::getClassId, classId)
                .eq(Brand::getIsCommonUse,true)
                .list();
    }

    /**
     * 获取材料对应品牌
     * @param classIds
     * @return
     */
    public List<Brand> getAvailableBrandByClassIds(Set<Long> classIds) {
        // Same filter as the single-id version, applied to a set of class ids with isCommonUse
        // only.
        return lambdaQuery()
                .in(Brand::getClassId, classIds)
                .eq(Brand::getIsCommonUse,true)
                .list();
    }

    /**
     * 获取材料对应品牌-MAP
     * @return
     */
    public Map<Long,Long> getClassBrandMap(){
        List<Brand> brands = lambdaQuery()
                .eq(Brand::getIsCommonUse, true)
                .eq(Brand::getIsExist, true)
                .list();
        // Each class keeps a single brand id: the merge function keeps the first one in list
        // order. For example, if class 5 has common-use brands 20 and 31 listed in that order, the
        // map holds 5 to 20.
        Map<Long, Long> map = brands.stream().collect(Collectors.toMap(Brand::getClassId, Brand::getId,(v1,v2) -> v1));
        return map;
    }

    public List<Brand> getBrandsByType(Integer type) {
        return lambdaQuery().eq(Brand::getType,type).list();
    }

    /**
     * Both flags must be true, and classes without a matching brand get no key in the result.
     */
    public Map<Long, List<Brand>> getAvailableClassIdMap(Set<Long> classIds) {
        List<Brand> list = lambdaQuery()
                .in(Brand::getClassId, classIds)
                .eq(Brand::getIsCommonUse, true)
                .eq(Brand::getIsExist, true)
                .list();
        return list.stream().collect(Collectors.groupingBy(Brand::getClassId));
    }

    public Map<Long, Brand> getIdMapByIds(Set<Long> brandIds) {
        List<Brand> list = new ArrayList<>();
        // A null or empty set does not produce an empty result: it loads the whole collection
        // instead.
        if(brandIds!= null && brandIds.size() != 0){
            list = lambdaQuery().in(Brand::getId,brandIds).list();
        }else {
            list = lambdaQuery().list();
        }
        // toMap has no merge function, so the map depends on each brand id appearing once in the
        // list.
        return list.stream().collect(Collectors.toMap(Brand::getId, e -> e));
    }

    public List<Brand> getAllFinishMaterialBySysIdIgnoreDel(Set<Long> sysMaterialIds) {
        // No isExist or isCommonUse filter is applied, so brands are returned whatever those flags
        // hold.
        return lambdaQuery()
                .in(Brand::getClassId, sysMaterialIds)
                .list();
    }

    /**
     * 根据材料编号和品牌名称请求品牌
     * @param classId 材料编号
     * @param name 品牌名称
     * @return Brand
     */
    public Brand oneByClassIdAndName(Long classId,String name){
        // Descending id order puts the highest-id brand with this class and name first among live
        // matches.
        return lambdaQuery()
                .eq(Brand::getClassId, classId)
                .eq(Brand::getName, name)
                .eq(Brand::getIsExist,true)
                .orderByDesc(Brand::getId)
                .one();
    }

    public Map<String, Brand> getMapByNames(Set<String> names) {
        List<Brand> list = lambdaQuery()
                .in(Brand::getName, names)
                .eq(Brand::getIsCommonUse, true)
                .list();
        // Only common-use brands are matched, and when two share a name the first in list order is
        // kept.
        return list.stream().collect(Collectors.toMap(Brand::getName, e -> e, (v1, v2) -> v1));
    }

    /**
     * 根据id查询国际化数据
     * (默认排除已删除数据)
     * @param brandIds
     * @return
     */
    @EnableLanguageConvert
    public List<Brand> getInternationalByIds(Collection<Long> brandIds) {
        // Returns an empty list without querying when the ids are null or empty.
        if(CollectionUtils.isEmpty(brandIds)){
            return Collections.emptyList();
        }
        return lambdaQuery()
                .in(Brand::getId, brandIds)
                .eq(Brand::getIsExist, true)
                .list();
    }

    public List<Brand> getSysBrands() {
        return lambdaQuery().eq(Brand::getIsSystem,true).list();
    }

    public List<Brand> getByClassId(Long classId) {
        // No flag filter is applied, so every brand of the class is returned.
        return lambdaQuery().eq(Brand::getClassId, classId).list();
    }

    public List<Brand> getByClassIdIgnoreExist(Long classId) {
        return lambdaQuery().eq(Brand::getClassId, classId).list();
    }
}
