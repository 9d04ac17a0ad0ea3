/*
 * Queries specification rows for a brand or a set of brands, mostly limited to active rows, and
 * sometimes groups them into maps keyed by brand id or by id. The size-fit lookups keep rows whose
 * dimensions are at least the requested ones. They sort by volume or height so that the first
 * entry is the smallest fit. Deletion is soft: rows are flagged inactive, and the IgnoreExist
 * variants read them back regardless of the flag.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.Specification;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class SpecificationRepository extends ServiceImpl<Specification> {
    /**
     * Groups active rows by brand id; a brand with no active rows is absent from the map rather
     * than mapped to an empty list.
     */
    public Map<Long, List<Specification>> getBrandIdSpecificationMapByBrandIds(Set<Long> brandIds) {
        List<Specification> list = lambdaQuery().in(Specification::getBrandId, brandIds)
                .eq(Specification::getIsExist, true).list();
        return list.stream().collect(Collectors.groupingBy(Specification::getBrandId));
    }

    /**
     * All three dimensions must be at least the given values, and results run from the smallest
     * stored volume up; e.g. a request of 10x20x5 accepts 12x20x8 but not 9x30x30.
     */
    public List<Specification> listByHLW(BigDecimal maxHeight, BigDecimal maxLength, BigDecimal maxWidth, Long brandId) {
        return lambdaQuery()
                .eq(Specification::getBrandId, brandId)
                .eq(Specification::getIsExist, Boolean.TRUE)
                .gte(Specification::getHeight, maxHeight)
                .gte(Specification::getLength, maxLength)
                .gte(Specification::getWidth, maxWidth)
                .orderByAsc(Specification::getVolume)
                .list();
    }

    public List<Specification> listByBrandId(Long brandId) {
        return lambdaQuery()
                .eq(Specification::getBrandId, brandId)
                .eq(Specification::getIsExist, Boolean.TRUE)
                .orderByAsc(Specification::getHeight)
                .list();
    }

    public List<Specification> listByBrandIds(Collection<Long> brandIds) {
        return lambdaQuery().in(Specification::getBrandId, brandIds)
                .eq(Specification::getIsExist, Boolean.TRUE)
                .list();
    }


    /**
     * Same query and grouping as getBrandIdSpecificationMapByBrandIds.
     */
    public Map<Long, List<Specification>> getBrandIdMap(Set<Long> brandIds) {
        List<Specification> list = lambdaQuery().in(Specification::getBrandId, brandIds)
                .eq(Specification::getIsExist, Boolean.TRUE).list();
        return list.stream().collect(Collectors.groupingBy(Specification::getBrandId));
    }

    /**
     * Matches the height exactly, whereas listByBrandIdAndHeight keeps every active height at or
     * above the value.
     */
    public Specification getByBrandIdAndHeight(Long brandId, BigDecimal height) {
        return lambdaQuery()
                .eq(Specification::getBrandId, brandId)
                .eq(Specification::getIsExist, Boolean.TRUE)
                .eq(Specification::getHeight, height)
                .one();
    }

    public List<Specification> listByBrandIdAndHeight(Long brandId, BigDecimal height) {
        return lambdaQuery()
                .eq(Specification::getBrandId, brandId)
                .eq(Specification::getIsExist, Boolean.TRUE)
                .gte(Specification::getHeight, height)
                .list();
    }

    /**
     * Inactive rows are included because no flag filter is applied; Collectors.toMap throws
     * IllegalStateException if two rows share an id.
     */
    public Map<Long, Specification> mapByIds(Collection<Long> ids) {
        return lambdaQuery().in(Specification::getId, ids).list().stream().collect(Collectors.toMap(Specification::getId, e -> e));
    }

    /**
     * Soft delete: every row of the brand is flagged inactive instead of being removed.
     */
    public void deleteByBrandId(Long brandId) {
        lambdaUpdate().eq(Specification::getBrandId, brandId).set(Specification::getIsExist, Boolean.FALSE).update();
    }

    /**
     * The given ids are matched against the brand id field, and the active rows are grouped by
     * brand id.
     */
    public Map<Long, List<Specification>> getfinishMaterialIdMapByFinishMaterialIds(Set<Long> finishMaterialIds) {
        List<Specification> list = lambdaQuery().in(Specification::getBrandId, finishMaterialIds)
                .eq(Specification::getIsExist, true).list();
        return list.stream().collect(Collectors.groupingBy(Specification::getBrandId));
    }

    public List<Specification> getListByFinishMaterialIds(Set<Long> finishMaterialIds) {
        return lambdaQuery().in(Specification::getBrandId, finishMaterialIds)
                .eq(Specification::getIsExist, true).list();
    }

    /**
     * Matches the specification text for the brand, including inactive rows, sorted by descending
     * id so that the newest row comes first.
     */
    public Specification getByBrandIdAndSpecification(Long brandId, String specification) {
        return lambdaQuery()
                .eq(Specification::getBrandId, brandId)
                .eq(Specification::getSpecification, specification)
                .orderByDesc(Specification::getId)
                .one();
    }

    /**
     * The String value is compared with the specification text field, so apart from the parameter
     * name this behaves like getByBrandIdAndSpecification.
     */
    public Specification getByBrandIdAndHeight(Long brandId, String height) {
        return lambdaQuery()
                .eq(Specification::getBrandId, brandId)
                .eq(Specification::getSpecification, height)
                .orderByDesc(Specification::getId)
                .one();
    }

    /**
     * Returns the active row with the lowest stored volume whose length, width and height all
     * reach the requested ones, or null when none fits. For example, if 12x20x8 and 15x25x10 both
     * fit a request of 10x20x5, the one with the smaller stored volume is returned.
     */
    public Specification getMinChunkSpecification(Long brandId, BigDecimal length, BigDecimal width, BigDecimal height) {
        List<Specification> list = lambdaQuery()
                .eq(Specification::getBrandId, brandId)
                .gte(Specification::getLength, length)
                .gte(Specification::getWidth, width)
                .gte(Specification::getHeight, height)
                .eq(Specification::getIsExist, true)
                .orderByAsc(Specification::getVolume)
                .list();
        return list.isEmpty() ? null : list.get(0);
    }


    /**
     * Only height counts here, and the lowest qualifying height comes first; e.g. heights 8, 12
     * and 15 with a request of 10 give 12, and a request above 15 gives null.
     */
    public Specification getMinRoundSpecification(Long brandId, BigDecimal height) {
        List<Specification> list = lambdaQuery()
                .eq(Specification::getBrandId, brandId)
                .gte(Specification::getHeight, height)
                .orderByAsc(Specification::getHeight)
                .eq(Specification::getIsExist, true)
                .list();
        return list.isEmpty() ? null : list.get(0);
    }

    public List<Specification> listByBrandIdIgnoreExist(Long brandId) {
        return lambdaQuery().eq(Specification::getBrandId, brandId).list();
    }

    public List<Specification> listByBrandIdsIgnoreExist(Collection<Long> brandIds) {
        return lambdaQuery().in(Specification::getBrandId, brandIds).list();
    }

    /**
     * Lists system rows whether they are active or not.
     */
    public List<Specification> querySysSpecifications() {
        return lambdaQuery().eq(Specification::getIsSystem, true).list();
    }

    public void deleteById(Long id) {
        lambdaUpdate().eq(Specification::getId, id).set(Specification::getIsExist, false).update();
    }
}
