/*
 * Exposes material catalogue endpoints under /localNet/material: material classes and their
 * availability, brands, default specifications by blank shape, material trees and historical blank
 * heights. All but one forward to MaterialService, while deleteSpecification alone uses
 * SpecificationService. Optional query parameters reach the service as null. State-changing
 * actions such as the availability toggles are mapped as GET requests and take their values from
 * the query string.
 */
package com.prinono.updentalpro.controller;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.prinono.updentalpro.dataSync.entity.SysSpecificationDto;
import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.request.AddBrandReq;
import com.prinono.updentalpro.pojo.response.BrandResp;
import com.prinono.updentalpro.pojo.response.ClassTreeResp;
import com.prinono.updentalpro.pojo.response.RoundHeightResp;
import com.prinono.updentalpro.service.MaterialService;
import com.prinono.updentalpro.service.SpecificationService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/localNet/material")
public class MaterialController {

    @Autowired
    private MaterialService materialService;

    @Autowired
    private SpecificationService specificationService;

    @GetMapping("getMaterialClasses")
    public R<List<MaterialClass>> getMaterialClasses() {
        return R.success(materialService.getAllMaterialClasses());
    }

    @GetMapping("getBrandsByClassId")
    public R<List<BrandResp>> getBrandsByClassId(@RequestParam Long classId) {
        return R.success(materialService.getBrandsByClassesId(classId));
    }

    @GetMapping("setSingleMaterialClassAvailable")
    public R<Boolean> setSingleMaterialClassAvailable(@RequestParam("classId") Long classId,
                                                      @RequestParam("available") Boolean available) {
        // Both classId and available are required query parameters, so a single GET switches the
        // class on or off.
        return R.success(materialService.setSingleMaterialClassAvailable(classId, available));
    }

    @GetMapping("getAvailableMaterialClasses")
    public R<List<MaterialClass>> getAvailableMaterialClasses() {
        return R.success(materialService.getAvailableClasses());
    }

    @PostMapping("addBrand")
    public R addBrand(@RequestBody AddBrandReq addBrandReq) {
        materialService.addBrand(addBrandReq);
        // Nothing from addBrand is returned to the caller, and success is reported whenever it
        // completes without throwing.
        return R.success();
    }

    @GetMapping("getDefaultSpecificationByType")
    public R<List<SysSpecificationDto>> getDefaultSpecificationByType(@RequestParam Integer blankShape) throws JsonProcessingException {
        // The service's JsonProcessingException is declared here rather than caught, so it leaves
        // the controller instead of producing a success response.
        return R.success(materialService.getDefaultSpecificationByType(blankShape));
    }

    @GetMapping("getMaterialTree")
    public R<List<ClassTreeResp>> getMaterialTree(@RequestParam(value = "blankShape", required = false) Integer blankShape) {
        // blankShape may be omitted here and then arrives as null, whereas getMaterialTreeV2 below
        // requires both blankShape and jigId.
        return R.success(materialService.getMaterialTree(blankShape));
    }

    @GetMapping("getMaterialTreeV2")
    public R<List<ClassTreeResp>> getMaterialTreeV2(@RequestParam(value = "blankShape") Integer blankShape, @RequestParam("jigId") Integer jigId) {
        return R.success(materialService.getMaterialTreeV2(blankShape, jigId));
    }

    @GetMapping("setBrandUnavailable")
    public R<Boolean> setBrandUnavailable(@RequestParam("brandId") Long brandId) {
        return R.success(materialService.setBrandUnavailable(brandId));
    }

    @GetMapping("getHistoryBlankHeights")
    public R<List<RoundHeightResp>> getHistoryBlankHeights(@RequestParam(value = "shape") Integer shape, @RequestParam(value = "blankId", required = false) Long blankId, @RequestParam(value = "brandId", required = false) Long brandId) {
        // Only shape is required. blankId and brandId are passed through as null when they are
        // absent.
        return R.success(materialService.getHistoryBlankHeights(shape, blankId, brandId));
    }

    @GetMapping("deleteSpecification")
    public R<Boolean> deleteSpecification(Long id) {
        // id has no @RequestParam, so Spring binds it as an optional request parameter named id
        // and passes null when that parameter is missing.
        return R.success(specificationService.deleteSpecification(id));
    }
}
