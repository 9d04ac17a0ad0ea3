/*
 * Fills and migrates a local catalogue of three linked record kinds: material classes, brands that
 * point to a class through classId, and specifications that point to a brand through brandId.
 * materialSync seeds an empty catalogue from JSON embedded in the code. materialSyncV2 copies a
 * material → brand → specification tree read through materialMapper. When rows already exist, it
 * first rewrites the old classes and flags the old system brands and specifications before
 * inserting. Every path saves parents before children, because each child takes its parent's id.
 * The class keeps no mutable state of its own; it coordinates only the injected repositories and
 * the runner record.
 */
package com.prinono.updentalpro.dataSync.impl;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prinono.updentalpro.dao.MaterialMapper;
import com.prinono.updentalpro.dataSync.entity.BrandDto;
import com.prinono.updentalpro.dataSync.entity.FinishMaterial;
import com.prinono.updentalpro.dataSync.entity.Material;
import com.prinono.updentalpro.dataSync.entity.SpecificationDto;
import com.prinono.updentalpro.dataSync.entity.SysMaterialDto;
import com.prinono.updentalpro.dataSync.entity.SysSpecification;
import com.prinono.updentalpro.dataSync.entity.SysSpecificationDto;
import com.prinono.updentalpro.dataSync.repository.FinishMaterialRepository;
import com.prinono.updentalpro.dataSync.repository.SysMaterialRepository;
import com.prinono.updentalpro.dataSync.repository.SysSpecificationRepository;
import com.prinono.updentalpro.dataSync.service.MaterialSyncService;
import com.prinono.updentalpro.enums.BlankShapeEnum;
import com.prinono.updentalpro.enums.RunnerStatus;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.entity.Runner;
import com.prinono.updentalpro.pojo.entity.Specification;
import com.prinono.updentalpro.repository.BrandRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.RunnerRepository;
import com.prinono.updentalpro.repository.SpecificationRepository;
import com.prinono.updentalpro.util.BeanCopierUtil;
import com.prinono.updentalpro.util.BlankHeightUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring singleton service. Its only fields are injected collaborators and constants, so
 * concurrent calls share nothing in memory. Any coordination between calls goes through the runner
 * record used by materialSyncV2.
 */
@Service
public class MaterialSyncServiceImpl implements MaterialSyncService {

    private static final Logger log = LoggerFactory.getLogger(MaterialSyncServiceImpl.class);

    @Autowired
    private FinishMaterialRepository finishMaterialRepository;

    @Autowired
    private SysSpecificationRepository sysSpecificationRepository;

    @Autowired
    private SysMaterialRepository sysMaterialRepository;

    @Autowired
    private BrandRepository brandRepository;

    @Autowired
    private MaterialClassRepository materialClassRepository;

    @Autowired
    private SpecificationRepository specificationRepository;

    /**
     * Key of the runner row that records whether materialSyncV2 has already succeeded. With a new
     * value, queryByKey would find no row, so the whole V2 migration would run again on the next
     * call.
     */
    private static final String materialSyncKey = "material_v1";

    /**
     * Stores running, failed and success states per key, letting materialSyncV2 skip work that
     * already completed.
     */
    @Autowired
    private RunnerRepository runnerRepository;

    /**
     * Supplies the full material tree (materials with nested brand and specification DTOs) that
     * materialSyncV2 copies into the repositories.
     */
    @Autowired
    private MaterialMapper materialMapper;

    @Override
    public Integer materialSync() {
        // An empty class table is the only signal used to tell a new installation from an existing
        // one.
        List<MaterialClass> materialClasses = materialClassRepository.list();
        if (materialClasses.size() == 0) {
            try {
                // Runs only on an empty catalogue; a non-empty class table skips all seeding.
                initNewCustomer();
                // Returns 1 when seeding finished, -1 when anything thrown during seeding was
                // caught, and 0 when classes already existed and nothing was done.
                return 1;
            } catch (Throwable throwable) {
                // Every Throwable, including JSON parsing and repository failures, is swallowed
                // here and reported only through the -1 result. Rows saved before the failure are
                // not removed by this method.
                return -1;
            }
        }
        return 0;
    }


    /**
     * 初始化系统的一些数据  异常规格
     */
    private void checkNoneSpecifications() throws JsonProcessingException {
        // Brand lookup by id, used for each brand id returned by the specification query.
        // Collectors.toMap throws IllegalStateException if two brands share an id.
        List<Brand> brands = brandRepository.list();
        Map<Long, Brand> brandIdBrandMap = brands.stream().collect(Collectors.toMap(Brand::getId, brand -> brand));

        Set<Long> brandIds = brands.stream().map(Brand::getId).collect(Collectors.toSet());
        // Only brand ids that appear as keys in this map are examined below. A brand can be filled
        // only if the repository returns it with a null or empty list.
        Map<Long, List<Specification>> brandIdSpecificationMap = specificationRepository.getBrandIdSpecificationMapByBrandIds(brandIds);
        // Templates for specifications, grouped under numeric keys that are matched against a
        // brand's type.
        String json = "{\"4\":[{\"configJson\":\"{\\n\\t\\\"diameter\\\": {\\n\\t\\t\\\"key\\\": \\\"diameter\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 10\\t},\\n\\t\\\"enlargeScale\\\": {\\n\\t\\t\\\"key\\\": \\\"enlargeScale\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 1\\n\\t},\\n\\t\\\"holeDiameter\\\": {\\n\\t\\t\\\"key\\\": \\\"holeDiameter\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 3\\n\\t},\\n\\t\\\"thick\\\": 20,\\n\\t\\\"thickness\\\": {\\n\\t\\t\\\"key\\\": \\\"thickness\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 20\\n\\t}\\n}\",\"finishMaterialId\":4,\"holeDiameter\":3.0,\"specification\":\"D10-Hole:D3-H20#\",\"type\":4,\"isDefault\":false,\"diameter\":10.0,\"alias\":\"\",\"id\":525,\"height\":20.0},{\"configJson\":\"{\\n\\t\\\"diameter\\\": {\\n\\t\\t\\\"key\\\": \\\"diameter\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 14\\t},\\n\\t\\\"enlargeScale\\\": {\\n\\t\\t\\\"key\\\": \\\"enlargeScale\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 1\\n\\t},\\n\\t\\\"holeDiameter\\\": {\\n\\t\\t\\\"key\\\": \\\"holeDiameter\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 3\\n\\t},\\n\\t\\\"thick\\\": 20,\\n\\t\\\"thickness\\\": {\\n\\t\\t\\\"key\\\": \\\"thickness\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 20\\n\\t}\\n}\",\"finishMaterialId\":4,\"holeDiameter\":3.0,\"specification\":\"D14-Hole:D3-H20#\",\"type\":4,\"isDefault\":false,\"diameter\":14.0,\"alias\":\"\",\"id\":527,\"height\":20.0},{\"configJson\":\"{\\n\\t\\\"diameter\\\": {\\n\\t\\t\\\"key\\\": \\\"diameter\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 12\\t},\\n\\t\\\"enlargeScale\\\": {\\n\\t\\t\\\"key\\\": \\\"enlargeScale\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 1\\n\\t},\\n\\t\\\"holeDiameter\\\": {\\n\\t\\t\\\"key\\\": \\\"holeDiameter\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 3\\n\\t},\\n\\t\\\"thick\\\": 20,\\n\\t\\\"thickness\\\": {\\n\\t\\t\\\"key\\\": \\\"thickness\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 20\\n\\t}\\n}\",\"finishMaterialId\":4,\"holeDiameter\":3.0,\"specification\":\"D12-Hole:D3-H20#\",\"type\":4,\"isDefault\":false,\"diameter\":12.0,\"alias\":\"\",\"id\":526,\"height\":20.0},{\"configJson\":\"{\\n\\t\\\"diameter\\\": {\\n\\t\\t\\\"key\\\": \\\"diameter\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 16\\t},\\n\\t\\\"enlargeScale\\\": {\\n\\t\\t\\\"key\\\": \\\"enlargeScale\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 1\\n\\t},\\n\\t\\\"holeDiameter\\\": {\\n\\t\\t\\\"key\\\": \\\"holeDiameter\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 3\\n\\t},\\n\\t\\\"thick\\\": 20,\\n\\t\\\"thickness\\\": {\\n\\t\\t\\\"key\\\": \\\"thickness\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 20\\n\\t}\\n}\",\"finishMaterialId\":4,\"holeDiameter\":3.0,\"specification\":\"D16-Hole:D3-H20#\",\"type\":4,\"isDefault\":false,\"diameter\":16.0,\"alias\":\"\",\"id\":528,\"height\":20.0}],\"2\":[{\"configJson\":\"{\\\"enlargeScale\\\":{\\\"key\\\":\\\"enlargeScale\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":1},\\\"holeDiameter\\\":{\\\"key\\\":\\\"holeDiameter\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":0.00},\\\"holePosition\\\":{\\\"key\\\":\\\"holePosition\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":0.00},\\\"isCenterHole\\\":{\\\"key\\\":\\\"isCenterHole\\\",\\\"unit\\\":\\\"Boolean\\\",\\\"value\\\":false},\\\"lngth\\\":{\\\"key\\\":\\\"length\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":18},\\\"thick\\\":12,\\\"thickness\\\":{\\\"key\\\":\\\"thickness\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":12},\\\"width\\\":{\\\"key\\\":\\\"width\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":14}}\",\"finishMaterialId\":267,\"length\":18.0,\"specification\":\"W14-L18-H12#\",\"type\":2,\"isDefault\":false,\"width\":14.0,\"alias\":\"C14\",\"id\":122,\"height\":12.0},{\"configJson\":\"{\\\"enlargeScale\\\":{\\\"key\\\":\\\"enlargeScale\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":1},\\\"holeDiameter\\\":{\\\"key\\\":\\\"holeDiameter\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":0.00},\\\"holePosition\\\":{\\\"key\\\":\\\"holePosition\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":0.00},\\\"isCenterHole\\\":{\\\"key\\\":\\\"isCenterHole\\\",\\\"unit\\\":\\\"Boolean\\\",\\\"value\\\":false},\\\"lngth\\\":{\\\"key\\\":\\\"length\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":37},\\\"thick\\\":15,\\\"thickness\\\":{\\\"key\\\":\\\"thickness\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":15},\\\"width\\\":{\\\"key\\\":\\\"width\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":15}}\",\"finishMaterialId\":253,\"length\":37.0,\"specification\":\"W15-L37-H15#\",\"type\":2,\"isDefault\":false,\"width\":15.0,\"alias\":\"B40\",\"id\":88,\"height\":15.0},{\"configJson\":\"{\\\"enlargeScale\\\":{\\\"key\\\":\\\"enlargeScale\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":1},\\\"holeDiameter\\\":{\\\"key\\\":\\\"holeDiameter\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":0.00},\\\"holePosition\\\":{\\\"key\\\":\\\"holePosition\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":0.00},\\\"isCenterHole\\\":{\\\"key\\\":\\\"isCenterHole\\\",\\\"unit\\\":\\\"Boolean\\\",\\\"value\\\":false},\\\"lngth\\\":{\\\"key\\\":\\\"length\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":18},\\\"thick\\\":13,\\\"thickness\\\":{\\\"key\\\":\\\"thickness\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":12},\\\"width\\\":{\\\"key\\\":\\\"width\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":13}}\",\"finishMaterialId\":257,\"length\":18.0,\"specification\":\"W13-L18-H12#\",\"type\":2,\"isDefault\":false,\"width\":13.0,\"alias\":\"GOCHIC\",\"id\":173,\"height\":12.0},{\"configJson\":\"{\\\"enlargeScale\\\":{\\\"key\\\":\\\"enlargeScale\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":1},\\\"holeDiameter\\\":{\\\"key\\\":\\\"holeDiameter\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":0.00},\\\"holePosition\\\":{\\\"key\\\":\\\"holePosition\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":0.00},\\\"isCenterHole\\\":{\\\"key\\\":\\\"isCenterHole\\\",\\\"unit\\\":\\\"Boolean\\\",\\\"value\\\":false},\\\"lngth\\\":{\\\"key\\\":\\\"length\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":18},\\\"thick\\\":14,\\\"thickness\\\":{\\\"key\\\":\\\"thickness\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":14},\\\"width\\\":{\\\"key\\\":\\\"width\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":14}}\",\"finishMaterialId\":252,\"length\":18.0,\"specification\":\"W14-L18-H14#\",\"type\":2,\"isDefault\":false,\"width\":14.0,\"alias\":\"TF14/14\",\"id\":104,\"height\":14.0},{\"configJson\":\"{\\\"enlargeScale\\\":{\\\"key\\\":\\\"enlargeScale\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":1},\\\"holeDiameter\\\":{\\\"key\\\":\\\"holeDiameter\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":0.00},\\\"holePosition\\\":{\\\"key\\\":\\\"holePosition\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":0.00},\\\"isCenterHole\\\":{\\\"key\\\":\\\"isCenterHole\\\",\\\"unit\\\":\\\"Boolean\\\",\\\"value\\\":false},\\\"lngth\\\":{\\\"key\\\":\\\"length\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":14.5},\\\"thick\\\":14.5,\\\"thickness\\\":{\\\"key\\\":\\\"thickness\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":14.5},\\\"width\\\":{\\\"key\\\":\\\"width\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":18}}\",\"finishMaterialId\":263,\"length\":14.5,\"specification\":\"W18-L14.5-H14.5#\",\"type\":2,\"isDefault\":false,\"width\":18.0,\"alias\":\"ARTESANO\",\"id\":132,\"height\":14.5}]}";
        ObjectMapper objectMapper = new ObjectMapper();
        // The Jackson TypeReference turns the JSON object's string keys into Integer keys, so
        // map.get(type) works with an integer brand type.
        Map<Integer, List<SysSpecificationDto>> map = objectMapper.readValue(json, new TypeReference<Map<Integer, List<SysSpecificationDto>>>() {
        });
        // Alias counter shared across every brand in this pass rather than reset per brand. If two
        // brands each receive four templates, the first gets default1 to default4 and the second
        // gets default5 to default8.
        int defaultNum = 1;
        List<Specification> specifications = new ArrayList<>();
        for (Long brandId : brandIdSpecificationMap.keySet()) {
            // A brand is treated as lacking specifications when its entry is null or has size 0.
            // Brands that already have specifications are left alone.
            if (brandIdSpecificationMap.get(brandId) == null || brandIdSpecificationMap.get(brandId).size() == 0) {
                if (brandIdBrandMap.get(brandId).getType() == BlankShapeEnum.ROUND.type) {
                    // Round brands get the generated D98 height series, saved row by row right
                    // away instead of going into the batch below.
                    initRoundDefaultHeight(brandIdBrandMap.get(brandId));
                } else if (brandIdBrandMap.get(brandId).getType() == BlankShapeEnum.CHUNK.type || brandIdBrandMap.get(brandId).getType() == BlankShapeEnum.PILLAR.type) {
                    // Chunk and pillar brands copy the template list stored under their own type.
                    // A type with no template list is skipped by the continue that follows.
                    List<SysSpecificationDto> sysSpecificationDtos = map.get(brandIdBrandMap.get(brandId).getType());
                    if (sysSpecificationDtos == null) {
                        continue;
                    }
                    for (SysSpecificationDto sysSpecificationDto : sysSpecificationDtos) {
                        Specification specification = new Specification();
                        specification.setSpecification(sysSpecificationDto.getSpecification());
                        specification.setType(sysSpecificationDto.getType());
                        specification.setConfigJson(sysSpecificationDto.getConfigJson());
                        specification.setHeight(sysSpecificationDto.getHeight());
                        specification.setWidth(sysSpecificationDto.getWidth());
                        specification.setLength(sysSpecificationDto.getLength());
                        specification.setDiameter(sysSpecificationDto.getDiameter());
                        // Each copied template is rebound to the brand being filled. The
                        // template's own finishMaterialId and id are not copied.
                        specification.setBrandId(brandIdBrandMap.get(brandId).getId());
                        specification.setIsDefault(false);
                        specification.setAlias("default" + defaultNum);
                        specification.setHoleDiameter(sysSpecificationDto.getHoleDiameter());
                        specification.setIsSystem(true);
                        specification.setIsExist(true);
                        // Volume is the product length × height × width, and only CHUNK
                        // specifications get it. For the W14-L18-H12 template, 18 × 12 × 14 =
                        // 3024. The template must carry all three dimensions for the multiply to
                        // work.
                        if (specification.getType() == BlankShapeEnum.CHUNK.type) {
                            specification.setVolume(specification.getLength().multiply(specification.getHeight()).multiply(specification.getWidth()));
                        }
                        defaultNum = defaultNum + 1;
                        specifications.add(specification);
                    }
                }
            }
        }
        // Chunk and pillar specifications collected across all brands are written in a single
        // batch. saveBatch is skipped when nothing was collected.
        if (specifications.size() > 0) {
            specificationRepository.saveBatch(specifications);
        }
    }

    /**
     * Both source lists are read before any write. Classes are then written first, brands next and
     * specifications last, so each child can reference its parent's id.
     */
    private void syncOldCustomerData() {
        List<FinishMaterial> finishMaterials = finishMaterialRepository.getList();
        List<SysSpecification> sysSpecifications = sysSpecificationRepository.getList();

        syncClasses();
        syncBrands(finishMaterials);
        syncSpecification(sysSpecifications);
    }

    /**
     * Writes the embedded class list with its explicit ids. syncBrands relies on those ids when it
     * copies each brand's class id.
     */
    private void syncClasses() {
        String json = "[{\"createUserId\":1,\"drop\":2,\"gmtCreate\":1618810466,\"gmtModified\":1620358669,\"id\":1,\"image\":\"Ziconia.svg\",\"isDelete\":true,\"materialName\":\"Zirconia\",\"minConnectorarea\":7.0,\"minConnectorstrength\":0.0,\"minThickness\":0.43,\"modifiedUserId\":1,\"embryopieceType\":\"1\",\"enlargeScale\":\"1.2500\"},{\"createUserId\":1,\"drop\":3,\"gmtCreate\":1618810466,\"gmtModified\":1618810466,\"id\":3,\"image\":\"WAX.svg\",\"isDelete\":true,\"materialName\":\"Wax\",\"minConnectorarea\":7.0,\"minConnectorstrength\":0.0,\"minThickness\":0.48,\"modifiedUserId\":1,\"embryopieceType\":\"1\",\"enlargeScale\":\"1.0000\"},{\"createUserId\":1,\"drop\":2,\"gmtCreate\":1618810466,\"gmtModified\":1618810466,\"id\":4,\"image\":\"PMMA.svg\",\"isDelete\":true,\"materialName\":\"PMMA\",\"minConnectorarea\":9.0,\"minConnectorstrength\":0.0,\"minThickness\":0.6,\"modifiedUserId\":1,\"embryopieceType\":\"1\",\"enlargeScale\":\"1.0000\"},{\"createUserId\":1,\"drop\":2,\"gmtCreate\":1618810466,\"gmtModified\":1618810466,\"id\":5,\"image\":\"PEEK.svg\",\"isDelete\":true,\"materialName\":\"PEEK\",\"minConnectorarea\":9.0,\"minConnectorstrength\":0.0,\"minThickness\":0.6,\"modifiedUserId\":1,\"embryopieceType\":\"1\",\"enlargeScale\":\"1.0000\"},{\"createUserId\":1,\"drop\":2,\"gmtCreate\":1618810466,\"gmtModified\":1618810466,\"id\":6,\"image\":\"GLASS.svg\",\"isDelete\":true,\"materialName\":\"Glass\",\"minConnectorarea\":9.0,\"minConnectorstrength\":0.0,\"minThickness\":0.6,\"modifiedUserId\":1,\"embryopieceType\":\"2\",\"enlargeScale\":\"1.0000\"},{\"createUserId\":3,\"drop\":2,\"gmtCreate\":1651836302,\"gmtModified\":1651836302,\"id\":9,\"image\":\"TI.svg\",\"isDelete\":true,\"materialName\":\"Ti\",\"minConnectorarea\":0.0,\"minConnectorstrength\":9.0,\"minThickness\":0.48,\"modifiedUserId\":3,\"embryopieceType\":\"4\",\"enlargeScale\":\"1.0000\"},{\"createUserId\":1,\"drop\":2,\"gmtCreate\":1651836334,\"gmtModified\":1651836334,\"id\":11,\"image\":\"CompositedPMMA.svg\",\"isDelete\":true,\"materialName\":\"CompositedPMMA\",\"minConnectorarea\":9.0,\"minConnectorstrength\":0.0,\"minThickness\":0.6,\"modifiedUserId\":1,\"embryopieceType\":\"2\",\"enlargeScale\":\"1.0000\"},{\"createUserId\":1,\"drop\":2,\"gmtCreate\":1651836334,\"gmtModified\":1651836334,\"id\":12,\"image\":\"SinteringMetal.svg\",\"isDelete\":true,\"materialName\":\"SinteringMetal\",\"minConnectorarea\":0.0,\"minConnectorstrength\":9.0,\"minThickness\":0.6,\"modifiedUserId\":1,\"embryopieceType\":\"1\",\"enlargeScale\":\"1.0000\"},{\"createUserId\":1,\"drop\":2,\"gmtCreate\":1651836334,\"gmtModified\":1651836334,\"id\":14,\"image\":\"PMMA.svg\",\"isDelete\":true,\"materialName\":\"CompositedPMMA\",\"minConnectorarea\":9.0,\"minConnectorstrength\":0.0,\"minThickness\":0.6,\"modifiedUserId\":1,\"embryopieceType\":\"1\",\"enlargeScale\":\"1.0000\"}]";

        // Parsed with fastjson into SysMaterialDto. Fields in the JSON that have no matching DTO
        // property are not carried into MaterialClass.
        List<SysMaterialDto> sysMaterialDtos = JSON.parseArray(json, SysMaterialDto.class);
        for (SysMaterialDto sysMaterialDto : sysMaterialDtos) {
            MaterialClass materialClass = new MaterialClass();
            // The id is copied rather than generated, so brand rows can refer to these classes by
            // the same numbers.
            materialClass.setId(sysMaterialDto.getId());
            materialClass.setMaterialName(sysMaterialDto.getMaterialName());
            materialClass.setDrop(sysMaterialDto.getDrop());
            materialClass.setMinThickness(sysMaterialDto.getMinThickness());
            materialClass.setMinConnectorarea(sysMaterialDto.getMinConnectorarea());
            materialClass.setMinConnectorstrength(sysMaterialDto.getMinConnectorstrength());
            materialClass.setImage(sysMaterialDto.getImage());
            materialClass.setEmbryopieceType(sysMaterialDto.getEmbryopieceType());
            materialClass.setEnlargeScale(sysMaterialDto.getEnlargeScale());
            // Every seeded class starts out available. deleteOldBrandsAndSpecifications may later
            // switch some of them off.
            materialClass.setIsAvailable(true);
            materialClassRepository.save(materialClass);
        }
    }

    /**
     * Copies each source specification into a Specification and saves it one at a time. No
     * batching is used, so rows already saved stay in place if a later save throws.
     */
    private void syncSpecification(List<SysSpecification> sysSpecifications) {
        for (SysSpecification sysSpecification : sysSpecifications) {
            Specification specification = new Specification();
            specification.setSpecification(sysSpecification.getSpecification());
            specification.setType(sysSpecification.getType());
            specification.setConfigJson(sysSpecification.getConfigJson());
            specification.setHeight(sysSpecification.getHeight());
            specification.setWidth(sysSpecification.getWidth());
            specification.setLength(sysSpecification.getLength());
            specification.setDiameter(sysSpecification.getHoleDiameter());
            // The brand link reuses finishMaterialId. This matches because syncBrands gives each
            // brand the id of its source finish material.
            specification.setBrandId(sysSpecification.getFinishMaterialId());
            specification.setIsDefault(sysSpecification.getIsDefault());
            specification.setAlias(sysSpecification.getAlias());
            specification.setHoleDiameter(sysSpecification.getHoleDiameter());
            specification.setIsSystem(sysSpecification.getIsSystem());
            specification.setCloudId(sysSpecification.getCloudId());
            specification.setIsExist(sysSpecification.getIsDelete());
            // Volume is computed for every type. If any of length, height or width is missing, the
            // exception is swallowed and the specification is saved with no volume.
            try {
                specification.setVolume(sysSpecification.getLength().multiply(sysSpecification.getHeight()).multiply(sysSpecification.getWidth()));
            } catch (Throwable throwable) {
            }
            specificationRepository.save(specification);
        }
    }

    /**
     * Copies only the finish materials flagged common-use into brands, keeping their ids so that
     * syncSpecification can link specifications to them.
     */
    private void syncBrands(List<FinishMaterial> finishMaterials) {
        for (FinishMaterial finishMaterial : finishMaterials) {
            // getIsCommonUse is unboxed here, so the filter expects a non-null flag on every
            // finish material.
            if (finishMaterial.getIsCommonUse()) {
                Brand brand = new Brand();
                // The brand keeps the source id instead of receiving a new one. Specifications
                // saved by initRoundDefaultHeight below can therefore use it before this brand
                // itself is saved.
                brand.setId(finishMaterial.getId());
                brand.setName(finishMaterial.getName());
                brand.setHardness(finishMaterial.getHardness());
                brand.setEnlargeScale(finishMaterial.getEnlargeScale());
                brand.setHasStep(finishMaterial.getHasStep());
                //材料分类11按形状区分
                if (finishMaterial.getSysMaterialId().equals(11L)) {
                    //圆柱对应分类14
                    if (finishMaterial.getType().equals(BlankShapeEnum.ROUND.type)) {
                        // Under source class 11, a round shape moves the brand to class 14 and a
                        // chunk shape keeps class 11. Any other shape leaves classId unset.
                        brand.setClassId(14L);
                    } else if (finishMaterial.getType().equals(BlankShapeEnum.CHUNK.type)) {
                        //块体是COMPOSITED_PMMA
                        brand.setClassId(11L);
                    }
                } else {
                    // Brands from every other source class keep that class id unchanged.
                    brand.setClassId(finishMaterial.getSysMaterialId());
                }
                brand.setIsSystem(finishMaterial.getIsSystem());
                brand.setType(finishMaterial.getType());
                // Round brands receive both the default height string and one generated
                // specification per default height.
                if (brand.getType() == BlankShapeEnum.ROUND.type) {
                    brand.setHeights(BlankHeightUtil.defaultHeightStr());
                    // This call runs before brandRepository.save. The specifications reference the
                    // id copied from the finish material, not an id produced by the save.
                    initRoundDefaultHeight(brand);
                }
                brand.setIsCommonUse(finishMaterial.getIsCommonUse());
                brand.setIsExist(finishMaterial.getIsDelete());
                brand.setGmtModified(finishMaterial.getGmtModified());
                brand.setNeedSync(finishMaterial.getNeedSync());
                brand.setCloudId(finishMaterial.getCloudId());
                brandRepository.save(brand);
            }
        }
    }

    /**
     * Creates one round specification with diameter 98 for each height in
     * BlankHeightUtil.getDefaultHeight(), bound to the given brand. The brand must already carry
     * its id, because it is copied into every row.
     */
    private void initRoundDefaultHeight(Brand brand) {
        //D=98
        for (Integer height : BlankHeightUtil.getDefaultHeight()) {
            Specification specification = new Specification();
            // Name pattern is D98-H<height>#. A height of 20 becomes "D98-H20#".
            specification.setSpecification("D" + 98 + "-H" + height + "#");
            specification.setType(brand.getType());
            specification.setHeight(new BigDecimal(height));
            specification.setDiameter(new BigDecimal(98));
            specification.setBrandId(brand.getId());
            specification.setIsDefault(false);
            // A random UUID alias keeps these generated rows from sharing an alias with each other
            // or with the "defaultN" aliases used for templates.
            specification.setAlias(UUID.randomUUID().toString());
            specification.setIsSystem(true);
            specification.setIsExist(true);
            // Each row is saved on its own as it is built, not batched.
            specificationRepository.save(specification);
        }
    }


    /**
     * Seeds a brand-new catalogue in three stages: classes are saved one by one, then one
     * generated brand per class is batch-saved, and finally the round height series and the
     * templated specifications are added.
     */
    private void initNewCustomer() throws JsonProcessingException {
        List<Specification> specifications = new ArrayList<>();
        // Class list for new installations. It has more entries than the list in syncClasses,
        // including separate chunk entries for Zirconia and PMMA.
        String materials = "[{\"createUserId\":1,\"drop\":2,\"gmtCreate\":1618810466,\"gmtModified\":1620358669,\"id\":1,\"image\":\"Ziconia.svg\",\"isDelete\":true,\"materialName\":\"Zirconia\",\"minConnectorarea\":7.0,\"minConnectorstrength\":0.0,\"minThickness\":0.43,\"modifiedUserId\":1,\"embryopieceType\":\"1\",\"enlargeScale\":\"1.2500\"},{\"createUserId\":1,\"drop\":3,\"gmtCreate\":1618810466,\"gmtModified\":1618810466,\"id\":3,\"image\":\"WAX.svg\",\"isDelete\":true,\"materialName\":\"Wax\",\"minConnectorarea\":7.0,\"minConnectorstrength\":0.0,\"minThickness\":0.48,\"modifiedUserId\":1,\"embryopieceType\":\"1\",\"enlargeScale\":\"1.0000\"},{\"createUserId\":1,\"drop\":2,\"gmtCreate\":1618810466,\"gmtModified\":1618810466,\"id\":4,\"image\":\"PMMA.svg\",\"isDelete\":true,\"materialName\":\"PMMA\",\"minConnectorarea\":9.0,\"minConnectorstrength\":0.0,\"minThickness\":0.6,\"modifiedUserId\":1,\"embryopieceType\":\"1\",\"enlargeScale\":\"1.0000\"},{\"createUserId\":1,\"drop\":2,\"gmtCreate\":1618810466,\"gmtModified\":1618810466,\"id\":5,\"image\":\"PEEK.svg\",\"isDelete\":true,\"materialName\":\"PEEK\",\"minConnectorarea\":9.0,\"minConnectorstrength\":0.0,\"minThickness\":0.6,\"modifiedUserId\":1,\"embryopieceType\":\"1\",\"enlargeScale\":\"1.0000\"},{\"createUserId\":1,\"drop\":2,\"gmtCreate\":1618810466,\"gmtModified\":1618810466,\"id\":6,\"image\":\"GLASS.svg\",\"isDelete\":true,\"materialName\":\"Glass\",\"minConnectorarea\":9.0,\"minConnectorstrength\":0.0,\"minThickness\":0.6,\"modifiedUserId\":1,\"embryopieceType\":\"2\",\"enlargeScale\":\"1.0000\"},{\"createUserId\":3,\"drop\":2,\"gmtCreate\":1651836302,\"gmtModified\":1651836302,\"id\":9,\"image\":\"TI.svg\",\"isDelete\":true,\"materialName\":\"Ti\",\"minConnectorarea\":0.0,\"minConnectorstrength\":9.0,\"minThickness\":0.48,\"modifiedUserId\":3,\"embryopieceType\":\"4\",\"enlargeScale\":\"1.0000\"},{\"createUserId\":1,\"drop\":2,\"gmtCreate\":1651836334,\"gmtModified\":1651836334,\"id\":11,\"image\":\"CompositedPMMA.svg\",\"isDelete\":true,\"materialName\":\"CompositedPMMA\",\"minConnectorarea\":9.0,\"minConnectorstrength\":0.0,\"minThickness\":0.6,\"modifiedUserId\":1,\"embryopieceType\":\"2\",\"enlargeScale\":\"1.0000\"},{\"createUserId\":1,\"drop\":2,\"gmtCreate\":1651836334,\"gmtModified\":1651836334,\"id\":12,\"image\":\"SinteringMetal.svg\",\"isDelete\":true,\"materialName\":\"SinteringMetal\",\"minConnectorarea\":0.0,\"minConnectorstrength\":9.0,\"minThickness\":0.6,\"modifiedUserId\":1,\"embryopieceType\":\"1\",\"enlargeScale\":\"1.0000\"},{\"createUserId\":1,\"drop\":2,\"gmtCreate\":1651836334,\"gmtModified\":1651836334,\"id\":14,\"image\":\"CompositedPMMA-round.svg\",\"isDelete\":true,\"materialName\":\"CompositedPMMA\",\"minConnectorarea\":9.0,\"minConnectorstrength\":0.0,\"minThickness\":0.6,\"modifiedUserId\":1,\"embryopieceType\":\"1\",\"enlargeScale\":\"1.0000\"},{\"createUserId\":1,\"drop\":2,\"gmtCreate\":1618810466,\"gmtModified\":1620358669,\"id\":15,\"image\":\"Zirconia_block.svg\",\"isDelete\":true,\"materialName\":\"Zirconia\",\"minConnectorarea\":7.0,\"minConnectorstrength\":0.0,\"minThickness\":0.43,\"modifiedUserId\":1,\"embryopieceType\":\"2\",\"enlargeScale\":\"1.2500\"},{\"createUserId\":1,\"drop\":2,\"gmtCreate\":1618810466,\"gmtModified\":1618810466,\"id\":16,\"image\":\"PMMA-chunk.svg\",\"isDelete\":true,\"materialName\":\"PMMA\",\"minConnectorarea\":9.0,\"minConnectorstrength\":0.0,\"minThickness\":0.6,\"modifiedUserId\":1,\"embryopieceType\":\"2\",\"enlargeScale\":\"1.0000\"}]";
        List<SysMaterialDto> sysMaterialDtos = JSON.parseArray(materials, SysMaterialDto.class);
        List<Brand> brands = new ArrayList<>();
        for (SysMaterialDto sysMaterialDto : sysMaterialDtos) {
            MaterialClass materialClass = new MaterialClass();
            materialClass.setId(sysMaterialDto.getId());
            materialClass.setMaterialName(sysMaterialDto.getMaterialName());
            materialClass.setDrop(sysMaterialDto.getDrop());
            materialClass.setMinThickness(sysMaterialDto.getMinThickness());
            materialClass.setMinConnectorarea(sysMaterialDto.getMinConnectorarea());
            materialClass.setMinConnectorstrength(sysMaterialDto.getMinConnectorstrength());
            materialClass.setImage(sysMaterialDto.getImage());
            materialClass.setEmbryopieceType(sysMaterialDto.getEmbryopieceType());
            materialClass.setEnlargeScale(sysMaterialDto.getEnlargeScale());
            materialClass.setIsAvailable(true);
            // Saved immediately so that the brand built next can take this class's id.
            materialClassRepository.save(materialClass);

            // Exactly one brand is created per class. The flags set here are shared defaults that
            // the branches below may override.
            Brand brand = new Brand();
            brand.setClassId(materialClass.getId());
            brand.setIsSystem(true);
            brand.setIsCommonUse(true);
            // gmtModified is stored in whole seconds. For example, 5,000 ms becomes 5.
            brand.setGmtModified(System.currentTimeMillis() / 1000);
            brand.setNeedSync(true);
            brand.setIsExist(true);
            // Default hardness for every branch. The Glass branch lowers it to 5600.
            brand.setHardness(5700);
            // Matches on the class name only, so every class named Zirconia, of any blank type,
            // gets the step flag, the class enlarge scale and the default height string.
            if (materialClass.getMaterialName().equals("Zirconia")) {
                brand.setName("normal-" + materialClass.getMaterialName());
                brand.setHasStep(true);
                brand.setEnlargeScale(materialClass.getEnlargeScale());
                brand.setType(materialClass.getEmbryopieceType());
                brand.setHeights(BlankHeightUtil.defaultHeightStr());
                brands.add(brand);
            } else if (materialClass.getMaterialName().equals("Glass")) {
                brand.setHasStep(true);
                brand.setHardness(5600);
                brand.setName("normal-" + materialClass.getMaterialName());
                brand.setType(materialClass.getEmbryopieceType());
                brands.add(brand);
            } else if (materialClass.getMaterialName().equals("CompositedPMMA") && materialClass.getEmbryopieceType()==BlankShapeEnum.CHUNK.type) {
                //HasStep=true Hardness=5700
                brand.setHasStep(true);
                // CompositedPMMA and PMMA get their own branches only when the class type is
                // CHUNK. Entries with those names and any other type fall through to the final
                // else.
                brand.setHardness(5700);
                brand.setName("normal-" + materialClass.getMaterialName());
                brand.setType(materialClass.getEmbryopieceType());
                brands.add(brand);
            } else if (materialClass.getMaterialName().equals("Ti")) {
                // Ti is the only named branch that turns the step flag off.
                brand.setHasStep(false);
                brand.setName("normal-" + materialClass.getMaterialName());
                brand.setType(materialClass.getEmbryopieceType());
                brands.add(brand);
            } else if (materialClass.getMaterialName().equals("PMMA") && materialClass.getEmbryopieceType()==BlankShapeEnum.CHUNK.type) {
                //HasStep=true Hardness=5700
                brand.setHasStep(true);
                brand.setHardness(5700);
                brand.setName("normal-" + materialClass.getMaterialName());
                brand.setType(materialClass.getEmbryopieceType());
                brands.add(brand);
            } else {
                // Classes not matched above, such as Wax or PEEK, land here. Only round ones get
                // the step flag and the default height string.
                if (materialClass.getEmbryopieceType() == BlankShapeEnum.ROUND.type) {
                    //其余圆柱
                    brand.setHasStep(true);
                    brand.setHeights(BlankHeightUtil.defaultHeightStr());
                }
                // In this fallback the enlarge scale comes from the class. Glass, Ti and the chunk
                // PMMA branches leave it unset.
                brand.setEnlargeScale(materialClass.getEnlargeScale());
                brand.setType(materialClass.getEmbryopieceType());
                brand.setName("normal-" + materialClass.getMaterialName());
                brands.add(brand);
            }
        }
        // All generated brands are written in one batch after every class row exists.
        brandRepository.saveBatch(brands);

        // Round brands are read back from the repository so that each one carries a stored id
        // before initRoundDefaultHeight copies it into specifications. This query returns every
        // round brand in the table, not only the ones created here.
        List<Brand> brandsByType = brandRepository.getBrandsByType(BlankShapeEnum.ROUND.type);

        for (Brand brand : brandsByType) {
            initRoundDefaultHeight(brand);
        }

        // Specification templates keyed by brand type. Compared with the map in
        // checkNoneSpecifications, this one has an extra template in its second group.
        String json = "{\"4\":[{\"configJson\":\"{\\n\\t\\\"diameter\\\": {\\n\\t\\t\\\"key\\\": \\\"diameter\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 10\\t},\\n\\t\\\"enlargeScale\\\": {\\n\\t\\t\\\"key\\\": \\\"enlargeScale\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 1\\n\\t},\\n\\t\\\"holeDiameter\\\": {\\n\\t\\t\\\"key\\\": \\\"holeDiameter\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 3\\n\\t},\\n\\t\\\"thick\\\": 20,\\n\\t\\\"thickness\\\": {\\n\\t\\t\\\"key\\\": \\\"thickness\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 20\\n\\t}\\n}\",\"finishMaterialId\":4,\"holeDiameter\":3,\"specification\":\"D10-Hole:D3-H20#\",\"type\":4,\"isDefault\":false,\"diameter\":10,\"alias\":\"\",\"id\":525,\"height\":20},{\"configJson\":\"{\\n\\t\\\"diameter\\\": {\\n\\t\\t\\\"key\\\": \\\"diameter\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 14\\t},\\n\\t\\\"enlargeScale\\\": {\\n\\t\\t\\\"key\\\": \\\"enlargeScale\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 1\\n\\t},\\n\\t\\\"holeDiameter\\\": {\\n\\t\\t\\\"key\\\": \\\"holeDiameter\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 3\\n\\t},\\n\\t\\\"thick\\\": 20,\\n\\t\\\"thickness\\\": {\\n\\t\\t\\\"key\\\": \\\"thickness\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 20\\n\\t}\\n}\",\"finishMaterialId\":4,\"holeDiameter\":3,\"specification\":\"D14-Hole:D3-H20#\",\"type\":4,\"isDefault\":false,\"diameter\":14,\"alias\":\"\",\"id\":527,\"height\":20},{\"configJson\":\"{\\n\\t\\\"diameter\\\": {\\n\\t\\t\\\"key\\\": \\\"diameter\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 12\\t},\\n\\t\\\"enlargeScale\\\": {\\n\\t\\t\\\"key\\\": \\\"enlargeScale\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 1\\n\\t},\\n\\t\\\"holeDiameter\\\": {\\n\\t\\t\\\"key\\\": \\\"holeDiameter\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 3\\n\\t},\\n\\t\\\"thick\\\": 20,\\n\\t\\\"thickness\\\": {\\n\\t\\t\\\"key\\\": \\\"thickness\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 20\\n\\t}\\n}\",\"finishMaterialId\":4,\"holeDiameter\":3,\"specification\":\"D12-Hole:D3-H20#\",\"type\":4,\"isDefault\":false,\"diameter\":12,\"alias\":\"\",\"id\":526,\"height\":20},{\"configJson\":\"{\\n\\t\\\"diameter\\\": {\\n\\t\\t\\\"key\\\": \\\"diameter\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 16\\t},\\n\\t\\\"enlargeScale\\\": {\\n\\t\\t\\\"key\\\": \\\"enlargeScale\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 1\\n\\t},\\n\\t\\\"holeDiameter\\\": {\\n\\t\\t\\\"key\\\": \\\"holeDiameter\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 3\\n\\t},\\n\\t\\\"thick\\\": 20,\\n\\t\\\"thickness\\\": {\\n\\t\\t\\\"key\\\": \\\"thickness\\\",\\n\\t\\t\\\"unit\\\": \\\"mm\\\",\\n\\t\\t\\\"value\\\": 20\\n\\t}\\n}\",\"finishMaterialId\":4,\"holeDiameter\":3,\"specification\":\"D16-Hole:D3-H20#\",\"type\":4,\"isDefault\":false,\"diameter\":16,\"alias\":\"\",\"id\":528,\"height\":20}],\"2\":[{\"configJson\":\"{\\\"enlargeScale\\\":{\\\"key\\\":\\\"enlargeScale\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":1},\\\"holeDiameter\\\":{\\\"key\\\":\\\"holeDiameter\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":0.00},\\\"holePosition\\\":{\\\"key\\\":\\\"holePosition\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":0.00},\\\"isCenterHole\\\":{\\\"key\\\":\\\"isCenterHole\\\",\\\"unit\\\":\\\"Boolean\\\",\\\"value\\\":false},\\\"lngth\\\":{\\\"key\\\":\\\"length\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":18},\\\"thick\\\":12,\\\"thickness\\\":{\\\"key\\\":\\\"thickness\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":12},\\\"width\\\":{\\\"key\\\":\\\"width\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":14}}\",\"finishMaterialId\":267,\"length\":18,\"specification\":\"W14-L18-H12#\",\"type\":2,\"isDefault\":false,\"width\":14,\"alias\":\"C14\",\"id\":122,\"height\":12},{\"configJson\":\"{\\\"enlargeScale\\\":{\\\"key\\\":\\\"enlargeScale\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":1},\\\"holeDiameter\\\":{\\\"key\\\":\\\"holeDiameter\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":0.00},\\\"holePosition\\\":{\\\"key\\\":\\\"holePosition\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":0.00},\\\"isCenterHole\\\":{\\\"key\\\":\\\"isCenterHole\\\",\\\"unit\\\":\\\"Boolean\\\",\\\"value\\\":false},\\\"lngth\\\":{\\\"key\\\":\\\"length\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":37},\\\"thick\\\":15,\\\"thickness\\\":{\\\"key\\\":\\\"thickness\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":15},\\\"width\\\":{\\\"key\\\":\\\"width\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":15}}\",\"finishMaterialId\":253,\"length\":37,\"specification\":\"W15-L37-H15#\",\"type\":2,\"isDefault\":false,\"width\":15,\"alias\":\"B40\",\"id\":88,\"height\":15},{\"configJson\":\"{\\\"enlargeScale\\\":{\\\"key\\\":\\\"enlargeScale\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":1},\\\"holeDiameter\\\":{\\\"key\\\":\\\"holeDiameter\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":0.00},\\\"holePosition\\\":{\\\"key\\\":\\\"holePosition\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":0.00},\\\"isCenterHole\\\":{\\\"key\\\":\\\"isCenterHole\\\",\\\"unit\\\":\\\"Boolean\\\",\\\"value\\\":false},\\\"lngth\\\":{\\\"key\\\":\\\"length\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":18},\\\"thick\\\":13,\\\"thickness\\\":{\\\"key\\\":\\\"thickness\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":12},\\\"width\\\":{\\\"key\\\":\\\"width\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":13}}\",\"finishMaterialId\":257,\"length\":18,\"specification\":\"W13-L18-H12#\",\"type\":2,\"isDefault\":false,\"width\":13,\"alias\":\"GOCHIC\",\"id\":173,\"height\":12},{\"configJson\":\"{\\\"enlargeScale\\\":{\\\"key\\\":\\\"enlargeScale\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":1},\\\"holeDiameter\\\":{\\\"key\\\":\\\"holeDiameter\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":0.00},\\\"holePosition\\\":{\\\"key\\\":\\\"holePosition\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":0.00},\\\"isCenterHole\\\":{\\\"key\\\":\\\"isCenterHole\\\",\\\"unit\\\":\\\"Boolean\\\",\\\"value\\\":false},\\\"lngth\\\":{\\\"key\\\":\\\"length\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":18},\\\"thick\\\":14,\\\"thickness\\\":{\\\"key\\\":\\\"thickness\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":14},\\\"width\\\":{\\\"key\\\":\\\"width\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":14}}\",\"finishMaterialId\":252,\"length\":18,\"specification\":\"W14-L18-H14#\",\"type\":2,\"isDefault\":false,\"width\":14,\"alias\":\"TF14/14\",\"id\":104,\"height\":14},{\"configJson\":\"{\\\"enlargeScale\\\":{\\\"key\\\":\\\"enlargeScale\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":1},\\\"holeDiameter\\\":{\\\"key\\\":\\\"holeDiameter\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":0.00},\\\"holePosition\\\":{\\\"key\\\":\\\"holePosition\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":0.00},\\\"isCenterHole\\\":{\\\"key\\\":\\\"isCenterHole\\\",\\\"unit\\\":\\\"Boolean\\\",\\\"value\\\":false},\\\"lngth\\\":{\\\"key\\\":\\\"length\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":14.5},\\\"thick\\\":14.5,\\\"thickness\\\":{\\\"key\\\":\\\"thickness\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":14.5},\\\"width\\\":{\\\"key\\\":\\\"width\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":18}}\",\"finishMaterialId\":263,\"length\":14.5,\"specification\":\"W18-L14.5-H14.5#\",\"type\":2,\"isDefault\":false,\"width\":18,\"alias\":\"ARTESANO\",\"id\":132,\"height\":14.5},{\"configJson\":\"{\\\"enlargeScale\\\":{\\\"key\\\":\\\"enlargeScale\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":1},\\\"holeDiameter\\\":{\\\"key\\\":\\\"holeDiameter\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":0.00},\\\"holePosition\\\":{\\\"key\\\":\\\"holePosition\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":0.00},\\\"isCenterHole\\\":{\\\"key\\\":\\\"isCenterHole\\\",\\\"unit\\\":\\\"Boolean\\\",\\\"value\\\":false},\\\"lngth\\\":{\\\"key\\\":\\\"length\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":18},\\\"thick\\\":13,\\\"thickness\\\":{\\\"key\\\":\\\"thickness\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":13},\\\"width\\\":{\\\"key\\\":\\\"width\\\",\\\"unit\\\":\\\"mm\\\",\\\"value\\\":15}}\",\"finishMaterialId\":263,\"length\":18,\"specification\":\"W15-L18-H13#\",\"type\":2,\"isDefault\":false,\"width\":15,\"alias\":\"ARTESANO\",\"id\":132,\"height\":13}]}";
        ObjectMapper objectMapper = new ObjectMapper();
        Map<Integer, List<SysSpecificationDto>> map = objectMapper.readValue(json, new TypeReference<Map<Integer, List<SysSpecificationDto>>>() {
        });
        // One alias counter runs across all brands in the list, so aliases stay unique within this
        // seeding pass: default1, default2 and so on.
        int defaultNum = 1;
        // Walks the in-memory brand list, so brand.getId() below reflects whatever saveBatch left
        // on these objects.
        for (Brand brand : brands) {
            // A brand whose type has no template group gets no templated specifications. A round
            // brand still has the D98 series added above.
            List<SysSpecificationDto> sysSpecificationDtos = map.get(brand.getType());
            if (sysSpecificationDtos ==null){
                continue;
            }
            for (SysSpecificationDto sysSpecificationDto : sysSpecificationDtos){
                Specification specification = new Specification();
                specification.setSpecification(sysSpecificationDto.getSpecification());
                specification.setType(sysSpecificationDto.getType());
                specification.setConfigJson(sysSpecificationDto.getConfigJson());
                specification.setHeight(sysSpecificationDto.getHeight());
                specification.setWidth(sysSpecificationDto.getWidth());
                specification.setLength(sysSpecificationDto.getLength());
                specification.setDiameter(sysSpecificationDto.getDiameter());
                specification.setBrandId(brand.getId());
                specification.setIsDefault(false);
                specification.setAlias("default" + defaultNum);
                specification.setHoleDiameter(sysSpecificationDto.getHoleDiameter());
                specification.setIsSystem(true);
                specification.setIsExist(true);
                // Volume is set only for CHUNK, as length × height × width. The W15-L18-H13
                // template gives 18 × 13 × 15 = 3510.
                if (specification.getType() == BlankShapeEnum.CHUNK.type) {
                    specification.setVolume(specification.getLength().multiply(specification.getHeight()).multiply(specification.getWidth()));
                }
                defaultNum = defaultNum + 1;
                specifications.add(specification);
            }
        }
        // All templated specifications are written in one batch, after the round series was saved
        // row by row.
        specificationRepository.saveBatch(specifications);
    }

    /**
     * Runs the V2 catalogue migration at most once successfully. The runner row keyed by
     * materialSyncKey records whether it is running, failed or succeeded.
     */
    @Override
    public void materialSyncV2() {
        Runner runner = runnerRepository.queryByKey(materialSyncKey);
        // Only a SUCCESS status stops the run. A missing row, a failed attempt or a row left in
        // the running state all let the migration run again.
        if (runner != null && runner.getStatus() == RunnerStatus.SUCCESS.status) {
            log.info("key={}数据已更新过,不需要重复刷新", materialSyncKey);
            return;
        }
        log.info("检测到需要刷数据,key={}", materialSyncKey);
        // The running state is recorded before any data is touched.
        runnerRepository.runnerRunning(materialSyncKey);

        try {
            // Existing classes decide the branch: none means plain insertion, some means old rows
            // are rewritten first.
            List<MaterialClass> list = materialClassRepository.list();
            List<Material> needInit = materialMapper.getAll();
            // Sort order per material id, used to set sort on existing classes. Collectors.toMap
            // throws on a duplicate id or a null sort. That exception falls into the catch below
            // and marks the run failed.
            Map<Long, Integer> materialIdSortMap = needInit.stream().collect(Collectors.toMap(Material::getId, Material::getSort));
            if (list == null || list.size() == 0) {
                //新客户 直接初始化
                for (Material material : needInit) {
                    // On a new installation each material is saved as a class, and its brands take
                    // that class's id.
                    MaterialClass materialClass = BeanCopierUtil.copy(material, MaterialClass.class);
                    materialClassRepository.save(materialClass);

                    // Null brand or specification lists would throw inside the try, ending the run
                    // as failed with any rows already saved left in place.
                    for (BrandDto brandDto : material.getBrandDtos()) {
                        Brand brand = BeanCopierUtil.copy(brandDto, Brand.class);
                        // The class id comes from the copied object, so it is either the
                        // material's id or an id filled in by save.
                        brand.setClassId(materialClass.getId());
                        brandRepository.save(brand);

                        // Each specification is saved after its brand, because it needs the
                        // brand's id.
                        for (SpecificationDto specificationDto : brandDto.getSpecificationDtos()) {
                            Specification specification = BeanCopierUtil.copy(specificationDto, Specification.class);
                            specification.setBrandId(brand.getId());
                            specificationRepository.save(specification);
                        }
                    }
                }
            } else {
                //老客户 先清除原来的品牌和规格
                deleteOldBrandsAndSpecifications(materialIdSortMap);
                // On an existing installation classes are not inserted again. The earlier pass
                // updated them in place, and brands are attached to the id copied from each
                // material.
                for (Material material : needInit) {
                    // The copied class is used only to supply the class id for the brands and is
                    // never saved.
                    MaterialClass materialClass = BeanCopierUtil.copy(material, MaterialClass.class);

                    for (BrandDto brandDto : material.getBrandDtos()) {
                        Brand brand = BeanCopierUtil.copy(brandDto, Brand.class);
                        // Brands rely on the material id matching an existing class id, because no
                        // class row is created in this branch.
                        brand.setClassId(materialClass.getId());
                        brandRepository.save(brand);

                        for (SpecificationDto specificationDto : brandDto.getSpecificationDtos()) {
                            Specification specification = BeanCopierUtil.copy(specificationDto, Specification.class);
                            specification.setBrandId(brand.getId());
                            specificationRepository.save(specification);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures are logged at info level with the exception message only.
            log.info("数据刷新失败,下次重试{}",e.getMessage());
            // Marking the run failed leaves the key retryable, because only SUCCESS causes an
            // early return.
            runnerRepository.failedRunner(materialSyncKey);
            return;
        }

        // Reached only when every save succeeded. From then on, calls return right after reading
        // the runner row.
        runnerRepository.successRunner(materialSyncKey);
    }

    /**
     * Prepares existing data for the V2 catalogue. It rewrites availability, minimum thickness and
     * sort on every class, then marks all system brands and system specifications as not existing.
     * Rows are updated, never deleted.
     */
    public void deleteOldBrandsAndSpecifications(Map<Long, Integer> materialIdSortMap) {

        // Reads the current classes before V2 inserts anything, so only rows present beforehand
        // are rewritten.
        List<MaterialClass> materialClassList = materialClassRepository.list();
        for (MaterialClass materialClass : materialClassList) {
            // Availability rules: round classes stay available only for Zirconia and
            // CompositedPMMA, chunk classes only for Glass and CompositedPMMA. Classes of every
            // other shape become unavailable.
            if (materialClass.getEmbryopieceType() == BlankShapeEnum.ROUND.type) {
                //圆柱
                if (materialClass.getMaterialName().equals("Zirconia")) {
                    materialClass.setIsAvailable(true);
                } else if (materialClass.getMaterialName().equals("CompositedPMMA")) {
                    materialClass.setIsAvailable(true);
                } else {
                    materialClass.setIsAvailable(false);
                }
            } else if (materialClass.getEmbryopieceType() == BlankShapeEnum.CHUNK.type) {
                //块体
                if (materialClass.getMaterialName().equals("Glass")) {
                    materialClass.setIsAvailable(true);
                } else if (materialClass.getMaterialName().equals("CompositedPMMA")) {
                    materialClass.setIsAvailable(true);
                } else {
                    materialClass.setIsAvailable(false);
                }
            } else {
                materialClass.setIsAvailable(false);
            }

            //最小厚度变化0.6
            if (Arrays.asList("Zirconia", "Wax").contains(materialClass.getMaterialName())) {
                // Applied by name regardless of shape. Every class named Zirconia or Wax gets a
                // minimum thickness of 0.6.
                materialClass.setMinThickness(new BigDecimal("0.6"));
            }
            // A class whose id has no entry in the map gets a null sort.
            materialClass.setSort(materialIdSortMap.get(materialClass.getId()));
            // Each class is written back individually with updateById.
            materialClassRepository.updateById(materialClass);
        }

        // Because this runs before the V2 inserts, getSysBrands returns only the system brands
        // that existed beforehand.
        List<Brand> sysBrands = brandRepository.getSysBrands();
        for (Brand sysBrand : sysBrands) {
            // Old system brands are hidden by clearing both the common-use flag and the exists
            // flag, while the rows themselves stay.
            sysBrand.setIsCommonUse(false);
            sysBrand.setIsExist(false);
            brandRepository.updateById(sysBrand);
        }

        // System specifications get the same treatment, which hides them while keeping their rows.
        List<Specification> specifications = specificationRepository.querySysSpecifications();
        for (Specification specification : specifications) {
            // Only isExist changes. The brand link and dimensions stay as they were.
            specification.setIsExist(false);
            specificationRepository.updateById(specification);
        }
    }
}
