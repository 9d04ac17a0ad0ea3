/*
 * Declares material configuration: enabling material classes and brands, listing available classes
 * and brands, building class trees by design type, and reading blank height history.
 * getAvailableBrands groups Brand lists under Long keys.
 */
package com.prinono.updentalpro.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.prinono.updentalpro.dataSync.entity.SysSpecificationDto;
import com.prinono.updentalpro.pojo.dto.MaterialSettingDto;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.request.AddBrandReq;
import com.prinono.updentalpro.pojo.response.BrandResp;
import com.prinono.updentalpro.pojo.response.ClassTreeResp;
import com.prinono.updentalpro.pojo.response.RoundHeightResp;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 材料表 服务类
 * </p>
 *
 */
public interface MaterialService {

    Boolean setUpMaterialClasses(MaterialSettingDto setting);

    Boolean addMachineHandleMaterialClasses();

    Map<Long, List<Brand>> getAvailableBrands();

    List<MaterialClass> getAllMaterialClasses();

    List<BrandResp> getBrandsByClassesId(Long materialClassesId);

    Boolean setSingleMaterialClassAvailable(Long materialClassesId, Boolean statusCode);

    List<MaterialClass> getAvailableClasses();

    void addBrand(AddBrandReq addBrandReq);

    /**
     * The only method here with a checked exception, so callers must catch or rethrow Jackson's
     * JsonProcessingException.
     */
    List<SysSpecificationDto> getDefaultSpecificationByType(Integer designType) throws JsonProcessingException;

    /**
     * Returns primitive boolean, unlike the Boolean results around it, so it can never yield null;
     * any Collection of Long ids is accepted.
     */
    boolean isSupportedSysMaterial(Collection<Long> companyBrandIds);

    List<ClassTreeResp> getMaterialTree(Integer designType);

    Boolean setBrandUnavailable(Long id);

    List<RoundHeightResp> getHistoryBlankHeights(Integer toothPyhsicalType, Long classId, Long brandId);

    void initPMMAHeight();

    /**
     * Filters by both design software type and milling equipment type, where getMaterialTree takes
     * only a design type.
     */
    List<ClassTreeResp> getMaterialTreeV2(Integer designSoftwareType, Integer millingEquipmentType);
}
