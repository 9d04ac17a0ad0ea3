/*
 * Manages the dental material catalogue of classes, brands and specifications (blank sizes)
 * through repositories, and shapes it into tree and list responses. setUpMaterialClasses stores
 * which classes are available, then calls addMachineHandleMaterialClasses. That method reads the
 * installed mill equipment, derives a composite flag with getCompositeFlag, and marks default
 * brands as common through initBrand. The read paths load classes, then brands keyed by class id,
 * then specifications keyed by brand id, and nest them; getMaterialTreeV2 reuses getMaterialTree
 * and narrows it to a jig's list. The write paths persist brand and specification rows and keep
 * each brand's comma-joined heights text in step with its specifications.
 */
package com.prinono.updentalpro.service.impl;

import cn.hutool.core.collection.CollectionUtil;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prinono.updentalpro.dao.SysEquipmentMapper;
import com.prinono.updentalpro.dataSync.entity.SysSpecificationDto;
import com.prinono.updentalpro.enums.BlankShapeEnum;
import com.prinono.updentalpro.enums.BlankUsageStatusEnum;
import com.prinono.updentalpro.enums.EquipmentTypeEnum;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.frame.helper.MongoHelper;
import com.prinono.updentalpro.pojo.dto.MaterialSettingDto;
import com.prinono.updentalpro.dataSync.entity.SysMaterialDto;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.pojo.entity.MillEquipmentJig;
import com.prinono.updentalpro.pojo.entity.Specification;
import com.prinono.updentalpro.pojo.request.AddBrandReq;
import com.prinono.updentalpro.pojo.request.AddSpecificationReq;
import com.prinono.updentalpro.pojo.response.BrandResp;
import com.prinono.updentalpro.pojo.response.BrandTreeResp;
import com.prinono.updentalpro.pojo.response.ClassTreeResp;
import com.prinono.updentalpro.pojo.response.RoundHeightResp;
import com.prinono.updentalpro.pojo.response.SpecificationTreeResp;
import com.prinono.updentalpro.pojo.response.library.ShapeMaterialDto;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.BrandRepository;
import com.prinono.updentalpro.repository.InstallPreferencesRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.MillEquipmentJigRepository;
import com.prinono.updentalpro.repository.MillEquipmentRepository;
import com.prinono.updentalpro.repository.SpecificationRepository;
import com.prinono.updentalpro.service.AutoCamBatchService;
import com.prinono.updentalpro.service.MaterialService;
import com.prinono.updentalpro.util.BeanCopierUtil;
import com.prinono.updentalpro.util.BlankHeightUtil;
import com.prinono.updentalpro.util.DateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Spring singleton with no mutable state of its own: every field is an injected collaborator, so
 * each method reads and writes only through the repositories.
 */
@Service
public class MaterialServiceImpl implements MaterialService {

    private static final Logger log = LoggerFactory.getLogger(MaterialServiceImpl.class);
    @Autowired
    private MaterialClassRepository materialClassRepository;

    @Autowired
    private BrandRepository brandRepository;

    @Autowired
    private SpecificationRepository specificationRepository;

    @Autowired
    private InstallPreferencesRepository installPreferencesRepository;

    @Autowired
    private MongoTemplate mongoTemplate;

    @Autowired
    private MongoHelper mongoHelper;

    @Autowired
    private BlankRepository blankRepository;

    @Autowired
    private MillEquipmentRepository millEquipmentRepository;

    @Autowired
    private SysEquipmentMapper sysEquipmentMapper;

    @Autowired
    private AutoCamBatchService autoCamBatchService;

    @Autowired
    private MillEquipmentJigRepository millEquipmentJigRepository;

    /**
     * Returns false, with nothing changed, when the equipment types or class ids are null or
     * empty. Otherwise every stored class is rewritten: available when its id is in classIds,
     * unavailable when not. For example, classIds {1,3} over classes 1, 2 and 3 switches 2 off. It
     * ends with addMachineHandleMaterialClasses, which reads equipment from the repository rather
     * than from this request's types.
     */
    @Override
    public Boolean setUpMaterialClasses(MaterialSettingDto materialSettingDto) {
        if (materialSettingDto.getEquipmentTypes() == null
                || materialSettingDto.getEquipmentTypes().size() == 0) {
            return false;
        }

        Integer compositeFlag = getCompositeFlag(materialSettingDto.getEquipmentTypes());
        if (materialSettingDto.getClassIds() == null
                || materialSettingDto.getClassIds().size() == 0) {
            return false;
        }

        // 选中的材料类别设为可用，其余设为不可用
        List<MaterialClass> materialClasses = materialClassRepository.list();
        for (MaterialClass materialClass : materialClasses) {
            if (materialSettingDto.getClassIds().contains(materialClass.getId())) {
                materialClass.setIsAvailable(true);
            } else {
                materialClass.setIsAvailable(false);
            }
            // Each class is written by its own update call, including classes whose flag did not
            // change, so the write count equals the number of stored classes.
            materialClassRepository.updateById(materialClass);
        }
        addMachineHandleMaterialClasses();
        return true;
    }

    /**
     * 根据设备类型获取复合标志
     * @param equipmentTypes 设备类型的code
     * @return 无设备为-1，仅有C420为0，不含C420为1，含C420且有其他设备为2
     */
    private static int getCompositeFlag(Set<Integer> equipmentTypes) {
        // Only membership of the C420 code and the set size decide the flag. Worked cases: {C420}
        // gives 0, {C420, X} gives 2, {X, Y} gives 1, and an empty set gives -1.
        if (equipmentTypes.size() == 0) {
            return -1;
        }
        int compositedFlag;
        if (equipmentTypes.contains(EquipmentTypeEnum.C420.code)) {
            if (equipmentTypes.size() > 1) {
                // 除C420外还有其他设备
                compositedFlag = 2;
            } else {
                compositedFlag = 0;
            }
        } else {
            compositedFlag = 1;
        }
        return compositedFlag;
    }


    /**
     * 添加完材料的处理逻辑
     */
    @Override
    public Boolean addMachineHandleMaterialClasses() {
        // Types come from every stored mill equipment row and are de-duplicated by the Set. Two
        // mills of the same type therefore count once in getCompositeFlag's size check; one C420
        // and another C420 still give flag 0.
        Set<Integer> equipmentTypes = millEquipmentRepository.list()
                .stream().map(MillEquipment::getEquipmentType).collect(Collectors.toSet());
        // With no equipment stored, returns false and no brand is touched.
        if (CollectionUtils.isEmpty(equipmentTypes)) {
            return false;
        }

        // 按设备类型设置默认品牌为常用
        this.initBrand(equipmentTypes);
        // Reports true once initBrand has run; initBrand itself may change nothing, for example
        // when no round default brand is found.
        return true;
    }

    @Override
    public Map<Long, List<Brand>> getAvailableBrands() {
        // The result maps each available class id to its available brands, built by the brand
        // repository from the id set.
        List<MaterialClass> availableMaterialList = materialClassRepository.getAvailableMaterialList();
        Set<Long> classIds = availableMaterialList.stream().map(MaterialClass::getId).collect(Collectors.toSet());
        // Returns an empty mutable map before the brand query when no class is available, so the
        // repository is never called with an empty id set.
        if (classIds.size() == 0) {
            return new HashMap<>();
        }
        Map<Long, List<Brand>> classIdMap = brandRepository.getAvailableClassIdMap(classIds);
        return classIdMap;
    }


    @Override
    public List<MaterialClass> getAllMaterialClasses() {

        return materialClassRepository.list();
    }

    @Override
    public List<BrandResp> getBrandsByClassesId(Long classId) {

        // BrandResp objects are copies of the class's available brands. The method reference
        // Brand::getId applies to them because BrandResp is a Brand subtype.
        List<Brand> brands = brandRepository.getAvailableBrandByClassId(classId);
        List<BrandResp> result = BeanCopierUtil.copyList(brands, BrandResp.class);

        Set<Long> manufacturerIds = result.stream().map(Brand::getId).collect(Collectors.toSet());
        // One query fetches the specifications of all these brands at once, keyed by brand id,
        // instead of one query per brand.
        Map<Long, List<Specification>> manufacturerIdSpecificationMap = specificationRepository
                .getBrandIdSpecificationMapByBrandIds(manufacturerIds);

        for (BrandResp brandResp : result) {
            List<Specification> specifications = manufacturerIdSpecificationMap.get(brandResp.getId());
            // A brand with no specifications gets an empty list rather than null, so callers can
            // iterate every brand's list without a null check.
            if (specifications == null) {
                brandResp.setSpecificationList(new ArrayList<>());
                continue;
            }
            // Sorts the repository's list in place, using Specification's own natural ordering.
            Collections.sort(specifications);
            brandResp.setSpecificationList(specifications);
        }
        return result;
    }

    @Override
    public Boolean setSingleMaterialClassAvailable(Long classId, Boolean isAvailable){
        // Precondition: classId must name a stored class, because the result is dereferenced
        // directly. isAvailable is stored exactly as passed.
        MaterialClass materialClass = materialClassRepository.getById(classId);
        materialClass.setIsAvailable(isAvailable);
        materialClassRepository.updateById(materialClass);
        return true;
    }

    @Override
    public List<MaterialClass> getAvailableClasses() {

        List<MaterialClass> classes = materialClassRepository.getAvailableMaterialList();

        return classes;
    }

    @Override
    public void addBrand(AddBrandReq addBrandReq) {

        // The class supplies the blank shape type given to the brand and to each specification
        // below. The class must exist, because its fields are read without a check.
        MaterialClass materialClass = materialClassRepository.getById(addBrandReq.getMaterialClassId());
        Brand brand = new Brand();

        brand.setId(addBrandReq.getId());
        brand.setName(addBrandReq.getBrandName());
        brand.setHardness(addBrandReq.getHardness());
        brand.setEnlargeScale(addBrandReq.getEnlargeScale());
        brand.setHasStep(addBrandReq.getHasStep());
        brand.setClassId(addBrandReq.getMaterialClassId());
        brand.setType(materialClass.getEmbryopieceType());
        // Brands added here are user brands: not system, marked common use and existing, stamped
        // with the current time and flagged for sync.
        brand.setIsSystem(false);
        brand.setIsCommonUse(true);
        // heights is the request specifications' heights joined with commas. For example, heights
        // 12 and 14.5 give "12,14.5".
        String heights = addBrandReq.getSpecifications().stream()
                .map(AddSpecificationReq::getHeight).map(String::valueOf)
                .collect(Collectors.joining(","));
        brand.setHeights(heights);
        brand.setIsExist(true);
        brand.setGmtModified(DateUtil.getNowTime());
        brand.setNeedSync(true);
        // The brand is saved before the specification loops, which read brand.getId() after this
        // save as each row's brandId.
        brandRepository.saveOrUpdate(brand);
        // 规格列表
        for (AddSpecificationReq specificationReq : addBrandReq.getSpecifications()) {
            Specification specification = new Specification();
            specification.setId(specificationReq.getId());
            specification.setType(materialClass.getEmbryopieceType());
            specification.setHeight(specificationReq.getHeight());
            specification.setWidth(specificationReq.getWidth());
            specification.setLength(specificationReq.getLength());
            // Block shape: volume is height × width × length, for example 12 × 14 × 18 = 3024, and
            // the text reads W14-L18-H12.
            if (materialClass.getEmbryopieceType() == BlankShapeEnum.CHUNK.type) {
                specification.setVolume(specificationReq.getHeight().multiply(specificationReq.getWidth()).multiply(specificationReq.getLength()));
                specification.setSpecification("W" + specificationReq.getWidth() + "-L" + specificationReq.getLength() + "-H" + specificationReq.getHeight());
            } else if (materialClass.getEmbryopieceType() == BlankShapeEnum.PILLAR.type) {
                specification.setDiameter(specificationReq.getDiam());
                specification.setSpecification("D" + specificationReq.getDiam() + "-Hole:D" + specificationReq.getHoleDiam() + "-H" + specificationReq.getLength());
            } else if (materialClass.getEmbryopieceType() == BlankShapeEnum.ROUND.type) {
                specification.setSpecification("D98" + "-H" + specificationReq.getHeight());
                specification.setDiameter(new BigDecimal(98));
            }
            specification.setBrandId(brand.getId());
            specification.setIsDefault(false);
            // The alias falls back to H plus the height when the request alias is null or empty.
            setAlias(specificationReq, specification);
            specification.setHoleDiameter(specificationReq.getHoleDiam());
            // 自定义的不是系统的
            specification.setIsSystem(false);
            specification.setIsExist(true);
            specificationRepository.saveOrUpdate(specification);
        }

        // 按传入的高度另存圆形规格
        for (Integer height : addBrandReq.getHeights()) {
            Specification specification = new Specification();
            specification.setSpecification("D98"  + "-H" + height + "#");
            specification.setType(BlankShapeEnum.ROUND.type);
            specification.setHeight(new BigDecimal(height));
            specification.setDiameter(new BigDecimal(98));
            specification.setBrandId(brand.getId());
            specification.setIsDefault(false);
            specification.setAlias("H" + height);
            specification.setIsSystem(false);
            specification.setIsExist(true);
            specificationRepository.save(specification);
        }
    }


    private static void setAlias(AddSpecificationReq specificationReq, Specification specification) {
        String alias;
        // Any non-empty request alias wins. Otherwise the alias is H followed by the height for
        // every shape, so height 12 gives H12.
        if (specificationReq.getAlias() != null && !specificationReq.getAlias().equals("")) {
            alias = specificationReq.getAlias();
        } else if (specification.getType().equals(BlankShapeEnum.CHUNK.type)) {
            alias = "H" + specificationReq.getHeight();
        } else {
            alias = "H" + specificationReq.getHeight();
        }
        specification.setAlias(alias);
    }


    @Override
    public List<SysSpecificationDto> getDefaultSpecificationByType(Integer shape) throws JsonProcessingException {
        // An embedded JSON literal maps shape codes, written as string keys, to lists of default
        // specifications. Jackson turns the keys into Integer through the TypeReference below.
        String json = "{\"4\":[{\"configJson\":\"{\\n\\t\\\"diameter\\\": {\\n\\t\\t\\\"key\\\": \\\"diameter\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 10\\t},\\n\\t\\\"enlargeScale\\\": {\\n\\t\\t\\\"key\\\": \\\"enlargeScale\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 1\\n\\t},\\n\\t\\\"holeDiameter\\\": {\\n\\t\\t\\\"key\\\": \\\"holeDiameter\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 3\\n\\t},\\n\\t\\\"thick\\\": 20,\\n\\t\\\"thickness\\\": {\\n\\t\\t\\\"key\\\": \\\"thickness\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 20\\n\\t}\\n}\",\"finishMaterialId\":4,\"holeDiameter\":3,\"specification\":\"D10-Hole:D3-H20#\",\"type\":4,\"isDefault\":false,\"diameter\":10,\"alias\":\"\",\"id\":525,\"height\":20},{\"configJson\":\"{\\n\\t\\\"diameter\\\": {\\n\\t\\t\\\"key\\\": \\\"diameter\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 14\\t},\\n\\t\\\"enlargeScale\\\": {\\n\\t\\t\\\"key\\\": \\\"enlargeScale\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 1\\n\\t},\\n\\t\\\"holeDiameter\\\": {\\n\\t\\t\\\"key\\\": \\\"holeDiameter\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 3\\n\\t},\\n\\t\\\"thick\\\": 20,\\n\\t\\\"thickness\\\": {\\n\\t\\t\\\"key\\\": \\\"thickness\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 20\\n\\t}\\n}\",\"finishMaterialId\":4,\"holeDiameter\":3,\"specification\":\"D14-Hole:D3-H20#\",\"type\":4,\"isDefault\":false,\"diameter\":14,\"alias\":\"\",\"id\":527,\"height\":20},{\"configJson\":\"{\\n\\t\\\"diameter\\\": {\\n\\t\\t\\\"key\\\": \\\"diameter\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 12\\t},\\n\\t\\\"enlargeScale\\\": {\\n\\t\\t\\\"key\\\": \\\"enlargeScale\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 1\\n\\t},\\n\\t\\\"holeDiameter\\\": {\\n\\t\\t\\\"key\\\": \\\"holeDiameter\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 3\\n\\t},\\n\\t\\\"thick\\\": 20,\\n\\t\\\"thickness\\\": {\\n\\t\\t\\\"key\\\": \\\"thickness\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 20\\n\\t}\\n}\",\"finishMaterialId\":4,\"holeDiameter\":3,\"specification\":\"D12-Hole:D3-H20#\",\"type\":4,\"isDefault\":false,\"diameter\":12,\"alias\":\"\",\"id\":526,\"height\":20},{\"configJson\":\"{\\n\\t\\\"diameter\\\": {\\n\\t\\t\\\"key\\\": \\\"diameter\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 16\\t},\\n\\t\\\"enlargeScale\\\": {\\n\\t\\t\\\"key\\\": \\\"enlargeScale\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 1\\n\\t},\\n\\t\\\"holeDiameter\\\": {\\n\\t\\t\\\"key\\\": \\\"holeDiameter\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 3\\n\\t},\\n\\t\\\"thick\\\": 20,\\n\\t\\\"thickness\\\": {\\n\\t\\t\\\"key\\\": \\\"thickness\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 20\\n\\t}\\n}\",\"finishMaterialId\":4,\"holeDiameter\":3,\"specification\":\"D16-Hole:D3-H20#\",\"type\":4,\"isDefault\":false,\"diameter\":16,\"alias\":\"\",\"id\":528,\"height\":20}],\"2\":[{\"configJson\":\"{\\\"enlargeScale\\\":{\\\"key\\\":\\\"enlargeScale\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":1},\\\"holeDiameter\\\":{\\\"key\\\":\\\"holeDiameter\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":0.00},\\\"holePosition\\\":{\\\"key\\\":\\\"holePosition\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":0.00},\\\"isCenterHole\\\":{\\\"key\\\":\\\"isCenterHole\\\",\\\"unit\\\":\\\"Boolean\\\",\\\"value\\\":false},\\\"lngth\\\":{\\\"key\\\":\\\"length\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":18},\\\"thick\\\":12,\\\"thickness\\\":{\\\"key\\\":\\\"thickness\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":12},\\\"width\\\":{\\\"key\\\":\\\"width\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":14}}\",\"finishMaterialId\":267,\"length\":18,\"specification\":\"W14-L18-H12#\",\"type\":2,\"isDefault\":false,\"width\":14,\"alias\":\"C14\",\"id\":122,\"height\":12},{\"configJson\":\"{\\\"enlargeScale\\\":{\\\"key\\\":\\\"enlargeScale\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":1},\\\"holeDiameter\\\":{\\\"key\\\":\\\"holeDiameter\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":0.00},\\\"holePosition\\\":{\\\"key\\\":\\\"holePosition\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":0.00},\\\"isCenterHole\\\":{\\\"key\\\":\\\"isCenterHole\\\",\\\"unit\\\":\\\"Boolean\\\",\\\"value\\\":false},\\\"lngth\\\":{\\\"key\\\":\\\"length\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":37},\\\"thick\\\":15,\\\"thickness\\\":{\\\"key\\\":\\\"thickness\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":15},\\\"width\\\":{\\\"key\\\":\\\"width\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":15}}\",\"finishMaterialId\":253,\"length\":37,\"specification\":\"W15-L37-H15#\",\"type\":2,\"isDefault\":false,\"width\":15,\"alias\":\"B40\",\"id\":88,\"height\":15},{\"configJson\":\"{\\\"enlargeScale\\\":{\\\"key\\\":\\\"enlargeScale\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":1},\\\"holeDiameter\\\":{\\\"key\\\":\\\"holeDiameter\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":0.00},\\\"holePosition\\\":{\\\"key\\\":\\\"holePosition\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":0.00},\\\"isCenterHole\\\":{\\\"key\\\":\\\"isCenterHole\\\",\\\"unit\\\":\\\"Boolean\\\",\\\"value\\\":false},\\\"lngth\\\":{\\\"key\\\":\\\"length\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":18},\\\"thick\\\":13,\\\"thickness\\\":{\\\"key\\\":\\\"thickness\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":12},\\\"width\\\":{\\\"key\\\":\\\"width\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":13}}\",\"finishMaterialId\":257,\"length\":18,\"specification\":\"W13-L18-H12#\",\"type\":2,\"isDefault\":false,\"width\":13,\"alias\":\"GOCHIC\",\"id\":173,\"height\":12},{\"configJson\":\"{\\\"enlargeScale\\\":{\\\"key\\\":\\\"enlargeScale\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":1},\\\"holeDiameter\\\":{\\\"key\\\":\\\"holeDiameter\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":0.00},\\\"holePosition\\\":{\\\"key\\\":\\\"holePosition\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":0.00},\\\"isCenterHole\\\":{\\\"key\\\":\\\"isCenterHole\\\",\\\"unit\\\":\\\"Boolean\\\",\\\"value\\\":false},\\\"lngth\\\":{\\\"key\\\":\\\"length\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":18},\\\"thick\\\":14,\\\"thickness\\\":{\\\"key\\\":\\\"thickness\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":14},\\\"width\\\":{\\\"key\\\":\\\"width\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":14}}\",\"finishMaterialId\":252,\"length\":18,\"specification\":\"W14-L18-H14#\",\"type\":2,\"isDefault\":false,\"width\":14,\"alias\":\"TF14/14\",\"id\":104,\"height\":14},{\"configJson\":\"{\\\"enlargeScale\\\":{\\\"key\\\":\\\"enlargeScale\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":1},\\\"holeDiameter\\\":{\\\"key\\\":\\\"holeDiameter\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":0.00},\\\"holePosition\\\":{\\\"key\\\":\\\"holePosition\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":0.00},\\\"isCenterHole\\\":{\\\"key\\\":\\\"isCenterHole\\\",\\\"unit\\\":\\\"Boolean\\\",\\\"value\\\":false},\\\"lngth\\\":{\\\"key\\\":\\\"length\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":14.5},\\\"thick\\\":14.5,\\\"thickness\\\":{\\\"key\\\":\\\"thickness\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":14.5},\\\"width\\\":{\\\"key\\\":\\\"width\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":18}}\",\"finishMaterialId\":263,\"length\":14.5,\"specification\":\"W18-L14.5-H14.5#\",\"type\":2,\"isDefault\":false,\"width\":18,\"alias\":\"ARTESANO\",\"id\":132,\"height\":14.5},{\"configJson\":\"{\\\"enlargeScale\\\":{\\\"key\\\":\\\"enlargeScale\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":1},\\\"holeDiameter\\\":{\\\"key\\\":\\\"holeDiameter\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":0.00},\\\"holePosition\\\":{\\\"key\\\":\\\"holePosition\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":0.00},\\\"isCenterHole\\\":{\\\"key\\\":\\\"isCenterHole\\\",\\\"unit\\\":\\\"Boolean\\\",\\\"value\\\":false},\\\"lngth\\\":{\\\"key\\\":\\\"length\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":18},\\\"thick\\\":13,\\\"thickness\\\":{\\\"key\\\":\\\"thickness\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":13},\\\"width\\\":{\\\"key\\\":\\\"width\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":15}}\",\"finishMaterialId\":263,\"length\":18,\"specification\":\"W15-L18-H13#\",\"type\":2,\"isDefault\":false,\"width\":15,\"alias\":\"ARTESANO\",\"id\":132,\"height\":13}]}";
        // A new ObjectMapper is built per call. Parse errors propagate as the
        // JsonProcessingException declared on the method.
        ObjectMapper objectMapper = new ObjectMapper();
        Map<Integer, List<SysSpecificationDto>> map = objectMapper.readValue(json, new TypeReference<Map<Integer, List<SysSpecificationDto>>>() {
        });

        List<SysSpecificationDto> round = new ArrayList<>();
        // Round defaults are generated rather than parsed: one D98 entry per height from
        // BlankHeightUtil.getDefaultHeight. For example, height 20 gives D98-H20#.
        for (Integer height : BlankHeightUtil.getDefaultHeight()) {
            SysSpecificationDto sysSpecificationDto = new SysSpecificationDto();
            sysSpecificationDto.setSpecification("D98"  + "-H" + height + "#");
            sysSpecificationDto.setType(BlankShapeEnum.ROUND.type);
            sysSpecificationDto.setHeight(new BigDecimal(height));
            sysSpecificationDto.setDiameter(new BigDecimal(98));
            round.add(sysSpecificationDto);
        }

        // put replaces any round entry the literal held. A shape with no key returns null from
        // get, not an empty list.
        map.put(BlankShapeEnum.ROUND.type ,round);
        return map.get(shape);
    }

    @Override
    public boolean isSupportedSysMaterial(Collection<Long> sysMaterialIds) {
        // True only when every requested id is among the installed system materials. With none
        // installed, the result is false even for an empty request. An empty request against a
        // non-empty install is true, because containsAll of nothing holds.
        List<SysMaterialDto> sysMaterials = installPreferencesRepository.getOwnSysMaterials();
        if (CollectionUtils.isEmpty(sysMaterials)) {
            return false;
        }
        Set<Long> supportedMaterialIds = sysMaterials.stream()
                .map(SysMaterialDto::getId).collect(Collectors.toSet());
        return supportedMaterialIds.containsAll(sysMaterialIds);
    }

    @Override
    public List<ClassTreeResp> getMaterialTree(Integer blankShape) {
        // Builds the class, brand and specification levels with three queries: the shape's
        // available classes, their available brands keyed by class id, then specifications keyed
        // by brand id.
        List<MaterialClass> materialClasses = materialClassRepository.getAvailableByBlankShape(blankShape);
        if (materialClasses.size() == 0) {
            return new ArrayList<>();
        }

        Map<Long, List<Brand>> classIdBrandesMap = brandRepository.getAvailableClassIdMap(
                materialClasses.stream().map(MaterialClass::getId).collect(Collectors.toSet())
        );

        // Brand ids are gathered across all classes first, so the specification query runs only
        // once.
        Set<Long> brandIds = new HashSet<>();
        for (Long classId : classIdBrandesMap.keySet()) {
            brandIds.addAll(classIdBrandesMap.get(classId).stream().map(Brand::getId).collect(Collectors.toSet()));
        }

        Map<Long,List<Specification>> brandIdSpecificationMap = specificationRepository
                .getBrandIdSpecificationMapByBrandIds(brandIds);

        List<ClassTreeResp> result = new ArrayList<>();
        for (MaterialClass materialClass : materialClasses) {
            ClassTreeResp classTreeResp = new ClassTreeResp();
            classTreeResp.setClassId(materialClass.getId());
            classTreeResp.setClassName(materialClass.getMaterialName());
            classTreeResp.setImage(materialClass.getImage());
            // materialClassName holds the converted name; getMaterialTreeV2 matches this value
            // against a jig's material list.
            classTreeResp.setMaterialClassName(autoCamBatchService.convertMaterialName(classTreeResp.getClassName()));
            List<Brand> brands = classIdBrandesMap.get(materialClass.getId());

            // A class with no available brands is left out of the result entirely rather than
            // returned with an empty child list.
            if (brands == null) {
                continue;
            }

            List<BrandTreeResp> brandChildren = new ArrayList<>();
            for (Brand brand : brands) {
                BrandTreeResp brandChild = new BrandTreeResp();
                brandChild.setBrandId(brand.getId());
                brandChild.setBrandName(brand.getName());
                List<Specification> specifications = brandIdSpecificationMap.get(brand.getId());
                // Likewise, a brand without specifications is omitted from its class's children.
                if (specifications == null) {
                    continue;
                }

                List<SpecificationTreeResp> specificationChildren = new ArrayList<>();
                for (Specification specification : specifications) {
                    SpecificationTreeResp specificationChild = new SpecificationTreeResp();
                    specificationChild.setId(specification.getId());
                    // Height must be non-null for every specification. Length and width are read
                    // only for block shapes and diameter only for round ones, so other shapes
                    // carry height alone.
                    specificationChild.setHeight(specification.getHeight().toString());
                    if (specification.getType() == BlankShapeEnum.CHUNK.type) {
                        specificationChild.setLength(specification.getLength().toString());
                        specificationChild.setWidth(specification.getWidth().toString());
                    } else if (specification.getType().equals(BlankShapeEnum.ROUND.type)) {
                        specificationChild.setDiameter(specification.getDiameter().toString());
                    }
                    specificationChild.setSpecification(specification.getSpecification());
                    specificationChild.setAlias(specification.getAlias());
                    specificationChildren.add(specificationChild);
                }
                brandChild.setSpecificationChildren(specificationChildren);
                brandChildren.add(brandChild);
            }
            classTreeResp.setBrandChildren(brandChildren);
            result.add(classTreeResp);
        }
        return result;
    }

    @Override
    public Boolean setBrandUnavailable(Long brandId) {
        // Returns false for an unknown id. Two business checks then throw before anything is
        // written.
        Brand brand = brandRepository.getById(brandId);
        if (brand == null) {
            return false;
        }

        List<Brand> sameClassBrands = brandRepository.getAvailableBrandByClassId(brand.getClassId());

        // 至少要有一个牌子
        if (sameClassBrands.size() <= 1) {
            throw new BusinessRuntimeException(StateCodeEnum.AT_LEASE_CONTAINS_ONE);
        }
        // The change is blocked while any blank of this brand is unused or in use; blanks in other
        // usage statuses do not count.
        List<Blank> blankList = blankRepository
                .listByBrandIdAndUsageStatus(brandId,
                        Arrays.asList(BlankUsageStatusEnum.UNUSED.usageStatus, BlankUsageStatusEnum.USING.usageStatus));
        if (CollectionUtil.isNotEmpty(blankList)) {
            throw new BusinessRuntimeException(StateCodeEnum.MATERIAL_TRAY_IS_IN_USE);
        }
        // Here "unavailable" means no longer common use; the brand row itself stays stored.
        brand.setIsCommonUse(false);
        brand.setGmtModified(DateUtil.getNowTime());
        brandRepository.updateById(brand);
        return true;
    }

    /**
     * 获取历史高度
     *
     * @param shape       形状
     * @param blankId     坯料ID
     * @param brandId     品牌ID
     * @return List
     */
    @Override
    public List<RoundHeightResp> getHistoryBlankHeights(Integer shape, Long blankId, Long brandId) {
        // The blank's own specification, when found, goes first, so it wins the de-duplication
        // below over any entry with the same text.
        List<Specification> specificationList = new ArrayList<>();
        if (blankId != null) {
            Blank blank = blankRepository.getById(blankId);
            if (blank != null && blank.getSpecificationId() != null) {
                Specification specification = specificationRepository.getById(blank.getSpecificationId());
                if (specification != null) {
                    specificationList.add(specification);
                }
            }
        }
        Set<Long> brandIds;
        // shape is consulted only when brandId is null; a given brand id skips the class and brand
        // lookups.
        if (brandId != null) {
            // 品牌不为空，查询规格列表
            brandIds = Collections.singleton(brandId);
        } else {
            // 按形状查询可用品牌
            List<MaterialClass> materialClasses = materialClassRepository.getMaterialListByType(shape);
            Set<Long> classIds = materialClasses.stream().map(MaterialClass::getId).collect(Collectors.toSet());
            // Brands are taken from every class of the given shape type, as returned by the class
            // repository.
            brandIds = brandRepository.getAvailableBrandByClassIds(classIds)
                    .stream()
                    .map(Brand::getId).collect(Collectors.toSet());
        }

        List<Specification> specifications = specificationRepository.listByBrandIds(brandIds);
        // Sorts by descending id with null ids last, so among repeated texts the entry with the
        // highest id is kept.
        specifications.sort(Comparator.comparing(Specification::getId, Comparator.nullsLast(Comparator.reverseOrder())));
        specificationList.addAll(specifications);
        // Entries are keyed by specification text; the merge keeps the first one seen, and
        // LinkedHashMap keeps insertion order. Null entries and entries without text are dropped.
        // Example: blank spec id 5 "D98-H20#", then ids 9 "D98-H20#" and 7 "D98-H25#", gives ids 5
        // and 7.
        return new ArrayList<>(specificationList.stream().filter(Objects::nonNull).filter(e -> e.getSpecification() != null)
                .collect(Collectors.toMap(
                        Specification::getSpecification,
                        this::convertRoundHeightResp,
                        (first, second) -> first,
                        LinkedHashMap::new
                )).values());
    }

    private RoundHeightResp convertRoundHeightResp(Specification specification) {
        RoundHeightResp response = new RoundHeightResp();
        response.setId(specification.getId());
        // The height becomes text, and a null height stays null instead of failing.
        response.setHeight(specification.getHeight() == null ? null : specification.getHeight().toString());
        response.setAlias(specification.getAlias());
        response.setSpecification(specification.getSpecification());
        return response;
    }

    @Override
    public void initPMMAHeight() {
        // Looks up the round class named PMMA, which must exist because its id is read directly.
        // Brands and specifications are loaded including rows flagged as not existing.
        MaterialClass pmma = materialClassRepository.getMaterialByNameAndShape("PMMA", BlankShapeEnum.ROUND.type);
        List<Brand> brands = brandRepository.getByClassIdIgnoreExist(pmma.getId());
        List<Specification> specifications = specificationRepository.listByBrandIdsIgnoreExist(brands.stream().map(Brand::getId).collect(Collectors.toSet()));
        // Only existing specifications are grouped by brand. A brand whose specifications are all
        // non-existing is absent from this map and never receives a height-30 row.
        Map<Long, List<Specification>> brandIdSpecificationsMap = specifications.stream()
                .filter(Specification::getIsExist)
                .collect(Collectors.groupingBy(Specification::getBrandId));
        // A brand needs the row when none of its existing specifications has height exactly 30.
        // compareTo is used so that 30 and 30.00 both match, where BigDecimal.equals would treat
        // them as different.
        List<Long> notMatchedBrandIds = brandIdSpecificationsMap.entrySet().stream()
                .filter(entry -> entry.getValue().stream().noneMatch(spec -> spec.getHeight() != null && spec.getHeight().compareTo(new BigDecimal("30")) == 0))
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());
        boolean allMatched = notMatchedBrandIds.isEmpty();
        Long[] notMatchedBrandIdArray = notMatchedBrandIds.toArray(new Long[0]);
        // 存在缺少高度30规格的品牌时补充该规格
        if (!allMatched) {
            List<Specification> initList = new ArrayList<>();
            BigDecimal height = new BigDecimal("30");
            // Each such brand gets a system default D98-H30 round row. Its heights text is
            // rewritten from its existing heights plus 30, so 20,25 becomes 20,25,30.
            for (Long brandId : notMatchedBrandIdArray) {
                Specification init = new Specification();
                init.setSpecification("D98"  + "-H" + height);
                init.setType(BlankShapeEnum.ROUND.type);
                init.setHeight(height);
                init.setDiameter(new BigDecimal("98"));
                init.setBrandId(brandId);
                init.setIsDefault(true);
                init.setAlias("H30");
                init.setIsSystem(true);
                init.setIsExist(true);
                initList.add(init);
                // get cannot return null here, because every id in the array came from this map's
                // own keys.
                List<BigDecimal> heights = brandIdSpecificationsMap.get(brandId).stream().map(Specification::getHeight).collect(Collectors.toList());
                heights.add(height);
                // The brand is found in the list loaded above; if absent, only its specification
                // row is added.
                Optional<Brand> brandOptional = brands.stream().filter(e -> e.getId().equals(brandId)).findFirst();
                if (brandOptional.isPresent()) {
                    Brand brand = brandOptional.get();
                    brand.setHeights(heights.stream().map(BigDecimal::toPlainString).collect(Collectors.joining(",")));
                    brandRepository.updateById(brand);
                }
            }
            // All new rows are saved in one batch after the brand updates.
            specificationRepository.saveBatch(initList);
        }
    }

    @Override
    public List<ClassTreeResp> getMaterialTreeV2(Integer blankShape, Integer jigId) {
        // Starts from the full tree for the shape and keeps only the classes whose converted name
        // appears in the jig's material list for that shape.
        List<ClassTreeResp> result = getMaterialTree(blankShape);
        // jigId must name a stored jig with a non-null shape-material list, because both are
        // dereferenced directly.
        MillEquipmentJig jig = millEquipmentJigRepository.getById(jigId);
        List<ShapeMaterialDto> shapeMaterials = jig.getShapeMaterialDtos();
        // Shape entries hold the shape as text, so the Integer is compared through toString. Only
        // the first matching entry's materials are used.
        List<ShapeMaterialDto> filter = shapeMaterials.stream().filter(o -> o.getShape()
                .equals(blankShape.toString())).collect(Collectors.toList());
        // With no entry for the shape, the list is empty, and so is the returned tree.
        List<String> materials = CollectionUtil.isNotEmpty(filter) ? filter.get(0).getMaterials() : new ArrayList<>();
        return result.stream().filter(e -> materials.contains(e.getMaterialClassName())).collect(Collectors.toList());
    }

    private void initBrand(Set<Integer> equipmentTypes) {
        // Flag 0 marks the block default common, 1 the round default, and 2 both; -1 changes
        // nothing.
        int compositeFlag = getCompositeFlag(equipmentTypes);
        if (compositeFlag != -1) {
            if (compositeFlag == 0) {
                // 仅有C420时，块状默认品牌设为常用
                Brand chunk = brandRepository.getDefaultCompositeByType(BlankShapeEnum.CHUNK.type);
                chunk.setIsCommonUse(true);
                brandRepository.updateById(chunk);
            } else if (compositeFlag == 1){
                Brand round = brandRepository.getDefaultCompositeByType(BlankShapeEnum.ROUND.type);
                // A missing round default ends the method with nothing changed.
                if (Objects.isNull(round)) {
                    return;
                }
                round.setIsCommonUse(true);
                brandRepository.updateById(round);
            } else {
                // In the mixed case, a missing round default is skipped, while the block default
                // is still expected to exist and is updated.
                Brand round = brandRepository.getDefaultCompositeByType(BlankShapeEnum.ROUND.type);
                // 变成可用的
                if (Objects.nonNull(round)) {
                    round.setIsCommonUse(true);
                    brandRepository.updateById(round);
                }
                // 变成可用的
                Brand chunk = brandRepository.getDefaultCompositeByType(BlankShapeEnum.CHUNK.type);
                chunk.setIsCommonUse(true);
                brandRepository.updateById(chunk);
            }
        }
    }
}
