package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.dto.SysEmbryopieceDto;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.Specification;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Looks up blank specifications. getSpecificationIdMap returns a map keyed by specification id, so
 * callers can resolve each id without another lookup. Duplicate ids in the input collapse to one
 * key.
 */
public interface SpecificationService {

    /**
     * 功能描述: 根据物料id 获取规格(直刨直切)
     *
     * @param blank 毛坯
     * @return com.prinono.updentalpro.pojo.dto.SysEmbryopieceDto
     **/
    SysEmbryopieceDto getSpecification(Blank blank);

    /**
     * 功能描述: 根据物料id，匹配规格
     *
     * @param blankList 毛坯集合
     * @param milltype 铣床类型
     * @return java.util.List<com.prinono.updentalpro.pojo.dto.SysEmbryopieceDto>
     **/
    List<SysEmbryopieceDto> getSpecifications(List<Blank> blankList, Integer milltype);

    /**
     * 功能描述:根据规格id集合获取规格集合
     *
     * @param specificationIds:
     * @return java.util.Map<java.lang.Long, com.prinono.updentalpro.pojo.entity.Specification>
     **/
    Map<Long, Specification> getSpecificationIdMap(Collection<Long> specificationIds);

    /**
     * 功能描述: 根据id删除规格
     *
     * @param id
     * @return java.lang.Boolean
     **/
    Boolean deleteSpecification(Long id);

}
