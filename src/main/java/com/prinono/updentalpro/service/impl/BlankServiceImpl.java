/*
 * Manages the stock of milling blanks kept in MongoDB: paged store listings, filter options,
 * creating blanks by hand or for automatic CAM runs, editing, soft deletion, usage-status changes,
 * and finding candidate blanks that can hold a job. Most reads join a blank to its brand,
 * specification, material class and color by collecting ids from a result page and fetching each
 * kind once as a map. Listing and filter queries all drop soft-deleted blanks (isExist false) and
 * blanks whose resource is in BlankResourceEnum.getPageNinResources(). Batch labels for
 * automatically created blanks come from buildBatch, which ends with the id getMaxId predicts for
 * the next blank. The chunk and round finder queries return only unused or in-progress,
 * non-exhausted, non-nesting blanks, ordered so the tightest fit comes first.
 */
package com.prinono.updentalpro.service.impl;

import com.anwen.mongo.model.PageResult;
import com.anwen.mongo.toolkit.StringUtils;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentDto;
import com.prinono.updentalpro.dao.ColorMapper;
import com.prinono.updentalpro.dao.SysEquipmentMapper;
import com.prinono.updentalpro.enums.AutoCamStatusEnum;
import com.prinono.updentalpro.enums.BlankResourceEnum;
import com.prinono.updentalpro.enums.BlankShapeEnum;
import com.prinono.updentalpro.enums.BlankUsageStatusEnum;
import com.prinono.updentalpro.frame.PageQuery;
import com.prinono.updentalpro.frame.SortModel;
import com.prinono.updentalpro.frame.helper.MongoHelper;
import com.prinono.updentalpro.frame.international.International;
import com.prinono.updentalpro.pojo.entity.AutoCam;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.BlankHistory;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.Cam;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.pojo.entity.Specification;
import com.prinono.updentalpro.pojo.entity.SysEquipment;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.request.AddBlankForAutoCamVo;
import com.prinono.updentalpro.pojo.request.AddBlankReq;
import com.prinono.updentalpro.pojo.request.BlankStoreReq;
import com.prinono.updentalpro.pojo.request.EditorBlankReq;
import com.prinono.updentalpro.pojo.request.HistoryBlankConditionReq;
import com.prinono.updentalpro.pojo.request.PageBlankConditionReq;
import com.prinono.updentalpro.pojo.request.UpdateBlankJigReq;
import com.prinono.updentalpro.pojo.response.BlankDetailResp;
import com.prinono.updentalpro.pojo.response.BlankStoreResp;
import com.prinono.updentalpro.pojo.response.BrandTreeResp;
import com.prinono.updentalpro.pojo.response.ClassTreeResp;
import com.prinono.updentalpro.pojo.response.ColorResponse;
import com.prinono.updentalpro.pojo.response.HistoryBlankConditionResp;
import com.prinono.updentalpro.pojo.response.MachineResp;
import com.prinono.updentalpro.pojo.response.PageBlankBrandResp;
import com.prinono.updentalpro.pojo.response.PageBlankConditionResp;
import com.prinono.updentalpro.pojo.response.PageBlankMaterialResp;
import com.prinono.updentalpro.pojo.response.SpecificationTreeResp;
import com.prinono.updentalpro.pojo.response.SysColorRes;
import com.prinono.updentalpro.repository.AutoCamRepository;
import com.prinono.updentalpro.repository.BlankHistoryRepository;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.BrandRepository;
import com.prinono.updentalpro.repository.CamUnlockDeleteModelRepository;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.MillEquipmentRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.PatientRepository;
import com.prinono.updentalpro.repository.SpecificationRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.AutoCamBatchService;
import com.prinono.updentalpro.service.BlankService;
import com.prinono.updentalpro.service.CamService;
import com.prinono.updentalpro.service.ColorService;
import com.prinono.updentalpro.service.MinIoService;
import com.prinono.updentalpro.util.BeanCopierUtil;
import com.prinono.updentalpro.util.DateUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Spring service bean. The injected repositories and mappers are its only state, so calls do not
 * depend on each other except through what they write to the database.
 */
@Service
public class BlankServiceImpl implements BlankService {
    private static final Logger log = LoggerFactory.getLogger(BlankServiceImpl.class);

    @Autowired
    private BlankRepository blankRepository;

    /**
     * Used only by pageBlankStore for its paged query, which returns both the page content and the
     * total count.
     */
    @Autowired
    private MongoHelper mongoHelper;

    @Autowired
    private SpecificationRepository specificationRepository;

    @Autowired
    private BrandRepository brandRepository;

    @Autowired
    private OrderRepository orderRepository;

    /**
     * Used for the unpaged Criteria finds in getShapeForPage and getConditionForHistoryBlank,
     * which load every matching blank.
     */
    @Autowired
    private MongoTemplate mongoTemplate;

    @Autowired
    private MaterialClassRepository materialClassRepository;

    /**
     * Supplies color names and color-by-name lookups for listings, auto-CAM blank creation and
     * batch labels.
     */
    @Autowired
    private ColorMapper colorMapper;

    @Autowired
    private MillEquipmentRepository millEquipmentRepository;

    @Autowired
    private BlankHistoryRepository blankHistoryRepository;

    @Autowired
    private MinIoService minIoService;

    @Autowired
    private CamService camService;

    @Autowired
    private FileExtRepository fileExtRepository;

    @Autowired
    private ToothRepository toothRepository;

    @Autowired
    private PatientRepository patientRepository;

    /**
     * Used by buildBatch to translate a brand name under the "FinishMaterial" key.
     */
    @Autowired
    private International international;

    /**
     * Resolves an equipment type to its system equipment row in removeBlank.
     */
    @Autowired
    private SysEquipmentMapper sysEquipmentMapper;
    @Autowired
    private FileRepository fileRepository;

    @Autowired
    private ColorService colorService;

    @Autowired
    private AutoCamRepository autoCamRepository;

    @Autowired
    private AutoCamBatchService autoCamBatchService;

    /**
     * Records the cam and model ids released when completeAutoCamByBlankId finishes an auto-CAM
     * run.
     */
    @Autowired
    private CamUnlockDeleteModelRepository camUnlockDeleteModelRepository;

    /**
     * Returns one page of stock blanks for the store view. Each filter field is applied only when
     * it is non-null, so an empty filter lists every visible blank. Brands and specifications for
     * the whole page are fetched once as id maps before rows are built, and each row's cam name
     * and image come from handleCamNamePic, which runs its own lookups per blank.
     */
    @Override
    public PageResult<BlankStoreResp> pageBlankStore(PageQuery<BlankStoreReq> pageQuery) {
        Query query = new Query();
        Criteria criteria = new Criteria();
        if (pageQuery.getFilter().getUsageStatus() != null) {
            criteria.and("usageStatus").is(pageQuery.getFilter().getUsageStatus());

        }
        if (pageQuery.getFilter().getShape() != null) {
            criteria.and("shape").is(pageQuery.getFilter().getShape());
        }
        if (pageQuery.getFilter().getClassId() != null) {
            criteria.and("materialId").is(pageQuery.getFilter().getClassId());
        }
        if (pageQuery.getFilter().getBrandId() != null) {
            criteria.and("brandId").is(pageQuery.getFilter().getBrandId());
        }
        // The filter's specification value is matched against the blank's stored specification
        // text, not its specification id.
        if (pageQuery.getFilter().getSpecification() != null) {
            criteria.and("specification").is(pageQuery.getFilter().getSpecification());
        }
        // ne(false) rather than is(true) also keeps documents where isExist is missing or null;
        // only explicitly soft-deleted blanks are hidden.
        criteria.and("isExist").ne(false);
        criteria.and("resource").nin(BlankResourceEnum.getPageNinResources());
        List<SortModel> sortModels = new ArrayList<>();
        sortModels.add(new SortModel("modifyTime", false));
        query.addCriteria(criteria);
        PageResult<BlankStoreResp> result = new PageResult<>();
        // The page size and current page come straight from the PageQuery; the returned PageResult
        // carries both this page's blanks and the total matching count.
        PageResult<Blank> blankPage = mongoHelper.pageQuery(query, sortModels, Blank.class, pageQuery.size, pageQuery.current);
        // An empty page returns at once with total 0 and an empty list, so the id-map lookups
        // below never run with empty id sets.
        if (blankPage.getContentData().size() == 0) {
            result.setTotalSize(0L);
            result.setContentData(new ArrayList<>());
            return result;
        }
        // 根据库存信息, 得出品牌id和规格id
        Set<Long> brandIds = blankPage.getContentData().stream().map(Blank::getBrandId).collect(Collectors.toSet());
        Map<Long, Brand> idBrandMap = brandRepository.getIdMapByIds(brandIds);
        Map<Long, Specification> idSpecifications = specificationRepository.mapByIds(blankPage.getContentData().stream().map(Blank::getSpecificationId).collect(Collectors.toSet()));
        // The color map is fetched with an empty id set, and any color id it has no entry for is
        // shown as "none" below.
        Map<Long, ColorResponse> idColorMapByIds = colorMapper.getIdColorMapByIds(new HashSet<>());
        List<BlankStoreResp> blankStoreResps = new ArrayList<>();
        for (Blank blank : blankPage.getContentData()) {
            BlankStoreResp blankStoreResp = new BlankStoreResp();
            // A blank whose brand no longer exists still gets its brandId, but brand name and
            // class id stay unset.
            Brand brand = idBrandMap.get(blank.getBrandId());
            blankStoreResp.setBrandId(blank.getBrandId());
            if (brand != null) {
                blankStoreResp.setBrandName(brand.getName());
                blankStoreResp.setClassId(brand.getClassId());
            }
            blankStoreResp.setId(blank.getId());
            blankStoreResp.setBatch(blank.getBatch());
            blankStoreResp.setShape(blank.getShape());
            blankStoreResp.setUsageStatus(blank.getUsageStatus());
            //camPicUrl需要直接查询blankHistory的afterPicture字段即可
            this.handleCamNamePic(blank, blankStoreResp);
            // A missing remain defaults to 1 on the in-memory blank only; nothing here saves the
            // blank back.
            if (blank.getRemain() == null) {
                blank.setRemain(new BigDecimal(1));
            }
            // Remain is rounded up to two decimals, so 0.3341 is shown as 0.34 and 0.3300 stays
            // 0.33.
            blankStoreResp.setRemain(blank.getRemain().setScale(2, RoundingMode.UP));
            if (blank.getEnlargeScale() != null) {
                blankStoreResp.setEnlargeScale(blank.getEnlargeScale().toString());
            } else {
                // A blank with no enlarge scale is shown with the fixed text "1.0000", the same
                // form the auto-CAM path stores.
                blankStoreResp.setEnlargeScale("1.0000");
            }
            ColorResponse sysColorRes = idColorMapByIds.get(blank.getColorId());
            String colorName = sysColorRes == null ? "none" : sysColorRes.getName();
            blankStoreResp.setColorName(colorName);
            blankStoreResp.setSpecification(blank.getSpecification());
            Specification specification = idSpecifications.get(blank.getSpecificationId());
            if (specification != null) {
                blankStoreResp.setAlias(specification.getAlias());
            }
            // Last-edit, last-CAM and exhausted times all take the blank's single modifyTime
            // value.
            blankStoreResp.setLastEditTime(blank.getModifyTime());
            blankStoreResp.setLastCamTime(blank.getModifyTime());
            blankStoreResp.setExhaustedTime(blank.getModifyTime());
            blankStoreResps.add(blankStoreResp);
        }
        result.setContentData(blankStoreResps);
        result.setTotalSize(blankPage.getTotalSize());
        return result;
    }

    /**
     * Fills the cam name and preview image of one store row from the history entry that links the
     * blank to its current cam. With no history entry the row is left untouched. If the history's
     * model file exists, a chunk blank whose model has a tooth gets "patientName - toothNumber"
     * (for example "patientName - 11"), a round blank gets the cam's name, and the image is the
     * history's afterPicture turned into a full https path. If the model file is gone or flagged
     * as not existing, only the cam name is set.
     */
    private void handleCamNamePic(Blank blank, BlankStoreResp blankStoreResp) {
        BlankHistory blankHistory = blankHistoryRepository.oneByCamIdAndBlankId(blank.getCamId(), blank.getId());
        if (Objects.nonNull(blankHistory)) {
            Long modelId = blankHistory.getModelId();
            File file = fileRepository.getById(modelId);
            // getIsExist is unboxed here, so a file whose flag is null is not treated as existing.
            if (file != null && file.getIsExist()) {
                FileExt fileExt = fileExtRepository.getOneByFileId(modelId);
                Long toothId = fileExt.getToothId();
                if (toothId != null) {
                    Tooth tooth = toothRepository.getById(toothId);
                    // The patient is reached through tooth, then order, then patient, costing
                    // three extra queries per chunk row.
                    Long patientId = orderRepository.getById(tooth.getOrderId()).getPatientId();
                    String patientName = patientRepository.getById(patientId).getName();
                    if (blank.getShape().intValue() == BlankShapeEnum.CHUNK.type) {
                        String camName = patientName + " - " + tooth.getNumber();
                        blankStoreResp.setCamName(camName);
                    }
                }
                // Round blanks take their name from the cam whether or not the model has a tooth.
                if (blank.getShape().intValue() == BlankShapeEnum.ROUND.type) {
                    Cam cam = camService.getById(blank.getCamId());
                    String camName = cam.getName();
                    blankStoreResp.setCamName(camName);
                }
                blankStoreResp.setImg(minIoService.httpsPathSplicing(blankHistory.getAfterPicture()));
            } else {
                Cam cam = camService.getById(blank.getCamId());
                String camName = cam.getName();
                blankStoreResp.setCamName(camName);
            }
        }
    }

    /**
     * Creates getNumber() identical blanks from one request and saves each one separately; a
     * number of zero or less creates nothing and returns an empty list. Dimensions and
     * specification text are copied from the chosen specification, which is read once before the
     * loop.
     */
    @Override
    public List<Blank> addBatchBlank(AddBlankReq addBlankReq) {
        Specification specification = specificationRepository.getById(addBlankReq.getSpecificationId());
        List<Blank> blanks = new ArrayList<>();
        for (int integer = 0; integer < addBlankReq.getNumber(); integer++) {
            Blank blank = new Blank();
            blank.setColorId(addBlankReq.getColorId());
            blank.setBrandId(addBlankReq.getBrandId());
            blank.setMaterialId(addBlankReq.getMaterialClassId());
            blank.setSpecificationId(addBlankReq.getSpecificationId());
            blank.setSpecification(specification.getSpecification());
            blank.setShape(addBlankReq.getBlankShape());
            blank.setLength(specification.getLength());
            blank.setWidth(specification.getWidth());
            blank.setHeight(specification.getHeight());
            if (addBlankReq.getBlankShape().intValue() == BlankShapeEnum.CHUNK.type) {
                // Volume is set only for chunks, as length times height times width; a 98 by 40 by
                // 20 chunk gets volume 78400. Round blanks keep no volume.
                blank.setVolume(blank.getLength().multiply(blank.getHeight().multiply(blank.getWidth())));
            }
            blank.setIsExhausted(false);
            blank.setModelNumber(0);
            // A new blank starts whole: remain 1, no models, not exhausted, not nesting, UNUSED,
            // and with CREATE as its resource.
            blank.setRemain(new BigDecimal("1"));
            blank.setResource(BlankResourceEnum.CREATE.resource);
            blank.setIsNesting(false);
            blank.setBatch(addBlankReq.getBatch());
            blank.setUsageStatus(BlankUsageStatusEnum.UNUSED.usageStatus);
            blank.setIsExist(true);
            blank.setModifyTime(DateUtil.getNowTime());
            // A blank or missing enlarge scale text becomes 1; any other text must parse as a
            // decimal or the BigDecimal constructor throws.
            blank.setEnlargeScale(StringUtils.isBlank(addBlankReq.getEnlargeScale()) ? new BigDecimal("1") : new BigDecimal(addBlankReq.getEnlargeScale()));
            ColorResponse colorResponse = colorService.getColorById(addBlankReq.getColorId());
            // A color with more than one entry in its color list marks the blank as a dual-color
            // tray.
            blank.setIsDualColorTray(colorResponse.getColors().size() > 1);
            if (blank.getIsDualColorTray()) {
                // Zone1 is the height share of the first color: the percentage is divided by 100
                // at four decimals with half-up rounding, then multiplied by height. For height 20
                // and a first color of 60 percent, 60/100 gives 0.6000 and zone1 is 12.0000; zone2
                // is the rest, 8.0000.
                blank.setZone1(specification.getHeight().multiply(BigDecimal.valueOf(colorResponse.getColors().get(0).getPercentage().doubleValue()).divide(BigDecimal.valueOf(100), 4, RoundingMode.HALF_UP)));
                blank.setZone2(specification.getHeight().subtract(blank.getZone1()));
            }
            blankRepository.save(blank);
            blanks.add(blank);
        }
        return blanks;
    }


    /**
     * Creates one blank per auto-CAM request item and returns them in request order; a null or
     * empty list returns an empty list without touching the database. For each item the brand's
     * type decides the shape, a specification text is built from the item's dimensions, and that
     * specification is reused for the brand if it already exists or created otherwise. The blank
     * then gets a batch label from buildBatch and a resource that defaults to CREATE when none is
     * given.
     */
    @Override
    public List<Blank> addBlanksForAutoCam(List<AddBlankForAutoCamVo> addBlankForAutoCamVos, Integer resource) {
        if (addBlankForAutoCamVos == null || addBlankForAutoCamVos.isEmpty()) {
            return new ArrayList<>();
        }
        List<Blank> result = new ArrayList<>();
        for (AddBlankForAutoCamVo addBlankForAutoCamVo : addBlankForAutoCamVos) {
            Brand brand = brandRepository.getById(addBlankForAutoCamVo.getBrandId());
            String specificationStr = "";
            if (brand.getType().intValue() == BlankShapeEnum.CHUNK.type) {
                // Chunk specification text has the form W-width, L-length, H-height ending in "#";
                // width 98, length 40 and height 20 give "W98-L40-H20#".
                specificationStr = "W" + addBlankForAutoCamVo.getWidth() + "-L" + addBlankForAutoCamVo.getLength() + "-H" + addBlankForAutoCamVo.getHeight() + "#";
            }
            if (brand.getType().intValue() == BlankShapeEnum.ROUND.type) {
                // Round blanks always use a fixed 98 diameter, so height 20 gives "D98-H20#".
                specificationStr = "D98-H" + addBlankForAutoCamVo.getHeight() + "#";
            }
            //查询该品牌下, 这个规格有没有创建过
            Specification specification = specificationRepository.getByBrandIdAndSpecification(addBlankForAutoCamVo.getBrandId(), specificationStr);
            // A specification created on this path has alias "init", is not a default or system
            // entry, and is saved with isExist false.
            if (specification == null) {
                specification = new Specification();
                specification.setSpecification(specificationStr);
                specification.setType(brand.getType());
                if (brand.getType().intValue() == BlankShapeEnum.CHUNK.type) {
                    specification.setHeight(new BigDecimal(addBlankForAutoCamVo.getHeight()));
                    specification.setWidth(new BigDecimal(addBlankForAutoCamVo.getWidth()));
                    specification.setLength(new BigDecimal(addBlankForAutoCamVo.getLength()));
                    // If the dimensions cannot be multiplied, the exception is swallowed and the
                    // specification is saved without a volume.
                    try {
                        specification.setVolume(specification.getHeight().multiply(specification.getWidth()).multiply(specification.getLength()));
                    } catch (Exception ignored) {
                    }
                }
                if (brand.getType().intValue() == BlankShapeEnum.ROUND.type) {
                    specification.setHeight(new BigDecimal(addBlankForAutoCamVo.getHeight()));
                    specification.setDiameter(new BigDecimal(98));
                }
                specification.setBrandId(addBlankForAutoCamVo.getBrandId());
                specification.setIsDefault(false);
                specification.setAlias("init");
                specification.setIsSystem(false);
                specification.setIsExist(false);
                specificationRepository.save(specification);
            }
            Blank blank = new Blank();
            blank.setCamId(null);
            // The color is found by its name from the request; the blank stores only that color's
            // id.
            blank.setColorId(colorMapper.getColorByName(addBlankForAutoCamVo.getColor()).getId());
            blank.setBrandId(addBlankForAutoCamVo.getBrandId());
            blank.setMaterialId(addBlankForAutoCamVo.getClassId());
            blank.setSpecificationId(specification.getId());
            blank.setSpecification(specificationStr);
            // Length, width and height come from the specification (existing or just created), not
            // directly from the request item.
            blank.setLength(specification.getLength());
            blank.setWidth(specification.getWidth());
            blank.setHeight(specification.getHeight());
            if (brand.getType().intValue() == BlankShapeEnum.CHUNK.type) {
                blank.setVolume(blank.getLength().multiply(blank.getHeight().multiply(blank.getWidth())));
            }
            if (brand.getType().intValue() == BlankShapeEnum.ROUND.type) {
                // Round batches include the specification height, while chunk batches include the
                // specification text instead, as buildBatch accepts either.
                blank.setBatch(buildBatch(brand.getId(), specification.getHeight(), null, blank.getColorId()));
            } else if (brand.getType().intValue() == BlankShapeEnum.CHUNK.type) {
                blank.setBatch(buildBatch(brand.getId(), null, specificationStr, blank.getColorId()));
            }
            // Brand enlarge scale text is parsed as a decimal, with "1.0000" used when the brand
            // has none.
            blank.setEnlargeScale(new BigDecimal(brand.getEnlargeScale() == null ? "1.0000" : brand.getEnlargeScale()));
            blank.setShape(brand.getType());
            blank.setIsExhausted(false);
            blank.setModelNumber(0);
            blank.setRemain(new BigDecimal(1));
            blank.setResource(resource == null ? BlankResourceEnum.CREATE.resource : resource);
            blank.setUsageStatus(BlankUsageStatusEnum.UNUSED.usageStatus);
            blank.setIsNesting(false);
            blank.setModifyTime(DateUtil.getNowTime());
            blank.setIsExist(true);
            blankRepository.save(blank);
            result.add(blank);
        }
        return result;
    }

    /**
     * Builds a batch label by joining the available parts with "-": material name, height,
     * specification text, color name and finally the next-id value from getMaxId. Each null or
     * empty argument drops its part. For material "Zirconia", height 20.000, no specification
     * text, color "A1" and a highest blank id of 57, the label is "Zirconia-20-A1-58".
     */
    @Override
    public String buildBatch(Long brandId, BigDecimal height, String specificationStr, Long colorId) {
        List<String> list = new ArrayList<>();
        if (brandId != null) {
            Brand brand = brandRepository.getById(brandId);
            String material = brand.getName();
            try {
                // The brand name is the starting value; if the translation call throws, the
                // untranslated name is kept and only an info line is logged.
                material = international.getSingleConvert("FinishMaterial", brand.getName(), brand.getName());
            } catch (Exception e) {
                log.info("国际化是不存在");
            }
            list.add(material);
        }
        if (height != null) {
            // Trailing zeros are stripped and plain notation is used, so 20.000 becomes "20"
            // rather than "2E+1".
            list.add(height.stripTrailingZeros().toPlainString());
        }
        if (StringUtils.hasText(specificationStr)) {
            list.add(specificationStr);
        }
        if (colorId != null) {
            String colorName = colorMapper.getSingleColorNameById(colorId);
            list.add(colorName);
        }
        // The suffix is the id getMaxId predicts at this moment; it is read, not reserved.
        Long maxId = this.getMaxId();
        list.add(maxId.toString());
        return String.join("-", list);
    }

    /**
     * Sets each listed blank's jig from its request and saves it one by one; an empty list changes
     * nothing. The result is true whenever the loop finishes.
     */
    @Override
    public Boolean updateBlankJig(List<UpdateBlankJigReq> updateBlankJigReqs) {
        for (UpdateBlankJigReq updateBlankJigReq : updateBlankJigReqs) {
            Blank blank = blankRepository.getById(updateBlankJigReq.getBlankId());
            blank.setJig(updateBlankJigReq.getJig());
            blankRepository.updateById(blank);
        }
        return true;
    }

    /**
     * Finishes the newest auto-CAM run of the cam the blank is on. It returns false without
     * writing anything if the blank is missing, has no cam, or the cam has no auto-CAM record.
     * Otherwise it records the run's model ids against the cam and run, clears the blank's nesting
     * flag so the finder queries can pick it again, and then marks the run COMPLETED.
     */
    @Override
    public Boolean completeAutoCamByBlankId(Long blankId) {
        Blank blank = blankRepository.getById(blankId);
        if (blank == null || blank.getCamId() == null) {
            return false;
        }
        AutoCam autoCam = autoCamRepository.getNewestByCamId(blank.getCamId());
        if (autoCam == null) {
            return false;
        }
        camUnlockDeleteModelRepository.saveByCamIdAndModelIds(blank.getCamId(), autoCam.getId(), autoCam.getModelIds());
        blank.setIsNesting(false);
        blankRepository.updateById(blank);
        autoCamRepository.updateStatus(autoCam.getId(), AutoCamStatusEnum.COMPLETED.code);
        return true;
    }

    /**
     * Overwrites shape, brand, material class, batch, specification id and color with the request
     * values, including nulls. Enlarge scale changes only when the request carries one, and must
     * then parse as a decimal. Specification text and stored dimensions are left as they were.
     */
    @Override
    public Blank editSingleBlank(EditorBlankReq editorBlankReq) {
        //edit blank by id
        Blank blank = blankRepository.getById(editorBlankReq.getBlankId());
        blank.setShape(editorBlankReq.getBlankShape());
        blank.setBrandId(editorBlankReq.getBrandId());
        blank.setMaterialId(editorBlankReq.getMaterialClassId());
        blank.setBatch(editorBlankReq.getBatch());
        blank.setSpecificationId(editorBlankReq.getSpecificationId());
        blank.setColorId(editorBlankReq.getColorId());
        if (editorBlankReq.getEnlargeScale() != null) {
            blank.setEnlargeScale(new BigDecimal(editorBlankReq.getEnlargeScale()));
        }
        blank.setModifyTime(DateUtil.getNowTime());
        blankRepository.updateById(blank);
        return blank;
    }

    /**
     * Copies the blank's matching properties into the detail response and adds the brand's hasStep
     * flag, which the blank itself does not carry.
     */
    @Override
    public BlankDetailResp blankDetail(Long blankId) {
        Blank blank = blankRepository.getById(blankId);
        Brand brand = brandRepository.getById(blank.getBrandId());
        BlankDetailResp blankResp = BeanCopierUtil.copy(blank, BlankDetailResp.class);
        blankResp.setHasStep(brand.getHasStep());
        return blankResp;
    }

    /**
     * Soft delete: the blank stays stored with isExist false, which every listing, filter and
     * finder query here excludes.
     */
    @Override
    public void deleteById(Long blankId) {
        Blank byId = blankRepository.getById(blankId);
        byId.setIsExist(false);
        blankRepository.updateById(byId);
    }

    /**
     * Sets any usage status and the modify time; only USED also marks the blank exhausted, and
     * other statuses leave isExhausted as it was.
     */
    @Override
    public void setBlankStatus(Long blankId, Integer usageStatus) {
        Blank blank = blankRepository.getById(blankId);
        blank.setUsageStatus(usageStatus);
        blank.setModifyTime(DateUtil.getNowTime());
        if (Objects.equals(usageStatus, BlankUsageStatusEnum.USED.usageStatus)) {
            blank.setIsExhausted(true);
        }
        blankRepository.updateById(blank);
    }

    /**
     * Builds the filter options for the store page from every blank matching the request, with no
     * paging. It returns the distinct shapes, the distinct specification texts, and a
     * material-class list whose entries each hold the brands of that class that appear among the
     * blanks.
     */
    @Override
    public PageBlankConditionResp getShapeForPage(PageBlankConditionReq pageBlankConditionReq) {
        Query query = new Query();
        Criteria criteria = new Criteria();
        if (pageBlankConditionReq.getBrandId() != null) {
            criteria.and("brandId").is(pageBlankConditionReq.getBrandId());
        }
        if (pageBlankConditionReq.getSpecification() != null) {
            criteria.and("specification").is(pageBlankConditionReq.getSpecification());
        }
        if (pageBlankConditionReq.getShape() != null) {
            criteria.and("shape").is(pageBlankConditionReq.getShape());
        }
        if (pageBlankConditionReq.getMaterialClassId() != null) {
            criteria.and("materialId").is(pageBlankConditionReq.getMaterialClassId());
        }
        if (pageBlankConditionReq.getUsageStatus() != null) {
            criteria.and("usageStatus").is(pageBlankConditionReq.getUsageStatus());
        }
        criteria.and("resource").nin(BlankResourceEnum.getPageNinResources());
        criteria.and("isExist").ne(false);
        query.addCriteria(criteria);
        // All matching blanks are loaded at once, so the cost grows with the size of the stock.
        List<Blank> blanks = mongoTemplate.find(query, Blank.class);
        PageBlankConditionResp result = new PageBlankConditionResp();
        Set<Long> brandIds = blanks.stream().map(Blank::getBrandId).collect(Collectors.toSet());
        List<Brand> brands = brandRepository.getByIds(brandIds);
        List<MaterialClass> list = materialClassRepository.list();
        // Every material class is loaded to look up names; a class with no entry here gets a null
        // name.
        Map<Long, String> idMaterialClassMap = list.stream().collect(Collectors.toMap(MaterialClass::getId, MaterialClass::getMaterialName));
        // Grouping is by the brand's class id, so the material tree follows the brand's class
        // rather than the blank's own materialId.
        Map<Long, List<Brand>> classIdBrandsMap = brands.stream().collect(Collectors.groupingBy(Brand::getClassId));
        Set<PageBlankMaterialResp> materialClasses = new HashSet<>();
        for (Long classId : classIdBrandsMap.keySet()) {
            PageBlankMaterialResp pageBlankMaterialResp = new PageBlankMaterialResp();
            pageBlankMaterialResp.setMaterialClassId(classId);
            pageBlankMaterialResp.setMaterialClassName(idMaterialClassMap.get(classId));
            List<Brand> brandList = classIdBrandsMap.get(classId);
            Map<Long, String> brandIdNameMap = brandList.stream().collect(Collectors.toMap(Brand::getId, Brand::getName));
            Set<PageBlankBrandResp> pageBlankBrandResps = new HashSet<>();
            for (Long brandId : brandIdNameMap.keySet()) {
                PageBlankBrandResp pageBlankBrandResp = new PageBlankBrandResp();
                pageBlankBrandResp.setBrandId(brandId);
                pageBlankBrandResp.setBrandName(brandIdNameMap.get(brandId));
                pageBlankBrandResps.add(pageBlankBrandResp);
            }
            pageBlankMaterialResp.setBrands(new ArrayList<>(pageBlankBrandResps));
            materialClasses.add(pageBlankMaterialResp);
        }
        // Shapes and specifications keep the order of first appearance in the query result.
        result.setShapes(blanks.stream().map(Blank::getShape).distinct().collect(Collectors.toList()));
        result.setMaterials(new ArrayList<>(materialClasses));
        result.setSpecifications(blanks.stream().map(Blank::getSpecification).distinct().collect(Collectors.toList()));
        return result;
    }

    @Override
    public List<SysColorRes> getColorForNewBlank() {
        return colorMapper.getAllColors();
    }

    @Override
    public List<Specification> getDefaultSpecificationByBrandId(Long brandId) {
        return specificationRepository.listByBrandId(brandId);
    }

    @Override
    public List<Blank> listByIds(Collection<Long> blankIds) {
        return blankRepository.getByIds(blankIds);
    }

    /**
     * Builds the filter options for the history blank view: the list of all mill machines plus a
     * tree of material class, brand and specification drawn from the matching blanks. Shape is
     * required, since it is unboxed and always added as a filter. When no blank matches, the tree
     * is built from the request's own ids by dealDefaultResult instead.
     */
    @Override
    public HistoryBlankConditionResp getConditionForHistoryBlank(HistoryBlankConditionReq historyBlankConditionReq) {
        Query query = new Query();
        Criteria criteria = new Criteria();
        if (historyBlankConditionReq.getBatch() != null && !historyBlankConditionReq.getBatch().equals("")) {
            // Pattern.quote makes the batch a literal substring match, so "A.1" matches only the
            // text "A.1" and not "AB1".
            criteria.and("batch").regex(Pattern.quote(historyBlankConditionReq.getBatch()));
        }
        if (historyBlankConditionReq.getClassId() != null) {
            criteria.and("materialId").is(historyBlankConditionReq.getClassId());
        }
        if (historyBlankConditionReq.getMachineId() != null) {
            criteria.and("machineId").is(historyBlankConditionReq.getMachineId());
        }
        if (historyBlankConditionReq.getBrandId() != null) {
            criteria.and("brandId").is(historyBlankConditionReq.getBrandId());
        }
        // For either known shape, blanks in USED status are excluded; other shapes get no status
        // filter beyond the exhausted check below.
        if (historyBlankConditionReq.getShape().intValue() == BlankShapeEnum.ROUND.type) {
            criteria.and("usageStatus").ne(BlankUsageStatusEnum.USED.usageStatus);
        } else if (historyBlankConditionReq.getShape().intValue() == BlankShapeEnum.CHUNK.type) {
            criteria.and("usageStatus").ne(BlankUsageStatusEnum.USED.usageStatus);
        }
        criteria.and("resource").nin(BlankResourceEnum.getPageNinResources());
        criteria.and("shape").is(historyBlankConditionReq.getShape());
        criteria.and("isExhausted").is(false);
        criteria.and("isExist").ne(false);
        query.addCriteria(criteria);
        List<Blank> blanks = mongoTemplate.find(query, Blank.class);
        List<MachineResp> machineList = new ArrayList<>();
        // Machines are listed from all mill equipment, independent of which blanks matched.
        List<MillEquipment> machines = millEquipmentRepository.getEquipmentList();
        for (MillEquipment machine : machines) {
            MachineResp machineResp = new MachineResp();
            machineResp.setMachineId(machine.getId());
            machineResp.setPrefix(machine.getName());
            machineList.add(machineResp);
        }
        HistoryBlankConditionResp result = new HistoryBlankConditionResp();
        result.setMachineList(machineList);

        // blanks为空的时候处理
        if (blanks.size() == 0) {
            dealDefaultResult(historyBlankConditionReq, machineList, result);
            return result;
        }

        Set<Long> classIds = blanks.stream().map(Blank::getMaterialId).collect(Collectors.toSet());
        Set<Long> machineIds = blanks.stream().map(Blank::getMachineId).collect(Collectors.toSet());
        List<MaterialClass> materialClasses = materialClassRepository.listByIds(classIds);
        // All brands of the matched classes are loaded, not just the brands the blanks use; brands
        // with no matched specification are then skipped in the loop.
        List<Brand> brands = brandRepository.getAllBrandsByClassIds(classIds);
        Map<Long, List<Brand>> classIdBrandsMap = brands.stream().collect(Collectors.groupingBy(Brand::getClassId));
        Set<Long> specificationIds = blanks.stream().map(Blank::getSpecificationId).collect(Collectors.toSet());
        List<Specification> specifications = specificationRepository.getByIds(specificationIds);
        // Specifications are grouped under their own brand id, so a brand node only gets
        // specifications used by at least one matched blank.
        Map<Long, List<Specification>> brandIdSpecificationsMap = specifications.stream().collect(Collectors.groupingBy(Specification::getBrandId));
        List<ClassTreeResp> materialTree = new ArrayList<>();
        for (MaterialClass materialClass : materialClasses) {
            ClassTreeResp classTreeResp = new ClassTreeResp();
            classTreeResp.setClassId(materialClass.getId());
            classTreeResp.setClassName(materialClass.getMaterialName());
            List<BrandTreeResp> brandChildren = new ArrayList<>();
            List<Brand> brandTempList = classIdBrandsMap.get(materialClass.getId());
            // A class with no brands at all is left out of the tree.
            if (brandTempList == null) continue;
            for (Brand brand : brandTempList) {
                BrandTreeResp brandTreeResp = new BrandTreeResp();
                brandTreeResp.setBrandId(brand.getId());
                brandTreeResp.setBrandName(brand.getName());
                List<Specification> specificationTempList = brandIdSpecificationsMap.get(brand.getId());
                // A brand with no matched specification is left out, but its class is still added,
                // possibly with an empty brand list.
                if (specificationTempList == null) continue;
                List<SpecificationTreeResp> specificationChildren = new ArrayList<>();
                for (Specification specification : specificationTempList) {
                    SpecificationTreeResp specificationTreeResp = new SpecificationTreeResp();
                    specificationTreeResp.setId(specification.getId());
                    specificationTreeResp.setHeight(specification.getHeight().toString());
                    specificationTreeResp.setSpecification(specification.getSpecification());
                    specificationChildren.add(specificationTreeResp);
                }
                brandTreeResp.setSpecificationChildren(specificationChildren);
                brandChildren.add(brandTreeResp);
            }
            classTreeResp.setBrandChildren(brandChildren);
            materialTree.add(classTreeResp);
        }
        result.setMaterialTree(materialTree);
        return result;
    }

    /**
     * Builds a single-branch tree from the request alone. The specification is attached to the
     * brand node, which is added only when a brand id is given, and the class node holding that
     * brand list is added only when a class id is given; without a class id the tree stays empty.
     */
    private void dealDefaultResult(HistoryBlankConditionReq historyBlankConditionReq, List<MachineResp> machineList, HistoryBlankConditionResp result) {
        // 历史坯料为空的时候按请求中的条件返回坯料信息
        List<ClassTreeResp> materialTree = new ArrayList<>();
        List<BrandTreeResp> brandChildren = new ArrayList<>();
        BrandTreeResp brandTreeResp = new BrandTreeResp();
        if (historyBlankConditionReq.getSpecificationId() != null) {
            Specification specification = specificationRepository.getById(historyBlankConditionReq.getSpecificationId());
            SpecificationTreeResp specificationTreeResp = new SpecificationTreeResp();
            specificationTreeResp.setId(specification.getId());
            specificationTreeResp.setHeight(specification.getHeight().toString());
            specificationTreeResp.setSpecification(specification.getSpecification());
            brandTreeResp.getSpecificationChildren().add(specificationTreeResp);
        }
        if (historyBlankConditionReq.getBrandId() != null) {
            Brand brand = brandRepository.getById(historyBlankConditionReq.getBrandId());
            brandTreeResp.setBrandId(brand.getId());
            brandTreeResp.setBrandName(brand.getName());
            brandChildren.add(brandTreeResp);
        }
        if (historyBlankConditionReq.getClassId() != null) {
            MaterialClass materialClass = materialClassRepository.getById(historyBlankConditionReq.getClassId());
            ClassTreeResp classTreeResp = new ClassTreeResp();
            classTreeResp.setClassId(materialClass.getId());
            classTreeResp.setClassName(materialClass.getMaterialName());
            classTreeResp.setBrandChildren(brandChildren);
            materialTree.add(classTreeResp);
        }
        result.setMachineList(machineList);
        result.setMaterialTree(materialTree);
    }


    /**
     * Marks the blank exhausted and USED and stamps the modify time. A missing blank is ignored
     * and the result is still true.
     */
    @Override
    public Boolean setBlankExhausted(Long blankId) {
        Blank blank = blankRepository.getById(blankId);
        if (blank != null) {
            blank.setIsExhausted(true);
            blank.setUsageStatus(BlankUsageStatusEnum.USED.usageStatus);
            blank.setModifyTime(DateUtil.getNowTime());
            blankRepository.updateById(blank);
        }
        return true;
    }

    /**
     * Undoes exhaustion by setting the blank back to USING and not exhausted; the modify time is
     * not changed. A missing blank is ignored and true is returned.
     */
    @Override
    public Boolean reStartBlank(Long blankId) {
        Blank blank = blankRepository.getById(blankId);
        if (blank != null) {
            blank.setIsExhausted(false);
            blank.setUsageStatus(BlankUsageStatusEnum.USING.usageStatus);
            blankRepository.updateById(blank);
        }
        return true;
    }

    /**
     * Returns the highest stored blank id plus one, or 1 when there are no blanks; with a highest
     * id of 57 it returns 58.
     */
    @Override
    public Long getMaxId() {
        Blank blank = blankRepository.getMaxIdBlank();
        return blank == null? 1:blank.getId()+1;
    }

    /**
     * Collects the distinct blank ids from every history entry of the NC program and gives all of
     * them the new usage status in one repository call.
     */
    @Override
    public void updateChunkBlankUsableStatusByNcId(Long ncId, BlankUsageStatusEnum usageStatus) {
        List<BlankHistory> list = blankHistoryRepository.listByNcId(ncId);
        Set<Long> blankIds = list.stream().map(BlankHistory::getBlankId).collect(Collectors.toSet());
        blankRepository.updateChunkBlankUsageStatus(blankIds, usageStatus);
    }

    /**
     * Finds chunk blanks that can hold a part of the given size: same brand and color, each of
     * length, width and height at least the requested value, resource in the auto-CAM set, not
     * deleted, exhausted or nesting, and still UNUSED. Ids in filterIds are excluded, and
     * filterIds must not be null since isEmpty is called on it. Results are ordered by ascending
     * volume, so for a 40 by 20 by 15 part a 50 by 30 by 20 blank comes before a 98 by 40 by 20
     * one.
     */
    @Override
    public List<Blank> findChunkBlank(Long brandId, Long colorId, BigDecimal l, BigDecimal w, BigDecimal h, Collection<Long> filterIds) {
        return blankRepository.lambdaQuery()
                .eq(Blank::getShape, BlankShapeEnum.CHUNK.type)
                .eq(Blank::getBrandId, brandId)
                .eq(Blank::getColorId, colorId)
                .gte(Blank::getLength, l)
                .gte(Blank::getWidth, w)
                .gte(Blank::getHeight, h)
                .nin(!filterIds.isEmpty(), Blank::getId, filterIds)
                .in(Blank::getResource, BlankResourceEnum.getAutoCamResource())
                .eq(Blank::getIsExist, true)
                .eq(Blank::getIsExhausted, false)
                .eq(Blank::getIsNesting, false)
                .eq(Blank::getUsageStatus, BlankUsageStatusEnum.UNUSED.usageStatus)
                .orderByAsc(Blank::getVolume)
                .list();
    }

    /**
     * Same chunk search as findChunkBlank, except the resource must be in the pre-auto-CAM set.
     */
    @Override
    public List<Blank> preFindChunkBlank(Long brandId, Long colorId, BigDecimal l, BigDecimal w, BigDecimal h, Collection<Long> filterIds) {
        return blankRepository.lambdaQuery()
                .eq(Blank::getShape, BlankShapeEnum.CHUNK.type)
                .eq(Blank::getBrandId, brandId)
                .eq(Blank::getColorId, colorId)
                .gte(Blank::getLength, l)
                .gte(Blank::getWidth, w)
                .gte(Blank::getHeight, h)
                .nin(!filterIds.isEmpty(), Blank::getId, filterIds)
                .in(Blank::getResource, BlankResourceEnum.getPreAutoCamResource())
                .eq(Blank::getIsExist, true)
                .eq(Blank::getIsExhausted, false)
                .eq(Blank::getIsNesting, false)
                .eq(Blank::getUsageStatus, BlankUsageStatusEnum.UNUSED.usageStatus)
                .orderByAsc(Blank::getVolume)
                .list();
    }

    /**
     * Finds round blanks with enough remaining capacity: same brand and color, remain at least
     * needArea, resource in the auto-CAM set, not deleted, exhausted or nesting, and any status
     * but USED, so partly used blanks qualify. The height must equal matchHeight only when
     * matchHeight is given. Ordering by ascending remain puts the blank with the least room that
     * still fits first; with needArea 0.3, remains 0.35 and 0.9 are returned in that order.
     */
    @Override
    public List<Blank> findRoundBlank(Long brandId, Long colorId, BigDecimal matchHeight, BigDecimal needArea, List<Long> filterIds) {
        return blankRepository.lambdaQuery()
                .eq(Blank::getShape, BlankShapeEnum.ROUND.type)
                .eq(Blank::getBrandId, brandId)
                .eq(Blank::getColorId, colorId)
                .eq(matchHeight != null, Blank::getHeight, matchHeight)
                .gte(Blank::getRemain, needArea)
                .nin(!filterIds.isEmpty(), Blank::getId, filterIds)
                .in(Blank::getResource, BlankResourceEnum.getAutoCamResource())
                .eq(Blank::getIsExist, true)
                .eq(Blank::getIsExhausted, false)
                .eq(Blank::getIsNesting, false)
                .ne(Blank::getUsageStatus, BlankUsageStatusEnum.USED.usageStatus)
                .orderByAsc(Blank::getRemain)
                .list();
    }

    /**
     * Same round search as findRoundBlank, except the resource must be in the pre-auto-CAM set and
     * the height condition is always applied.
     */
    @Override
    public List<Blank> preFindRoundBlank(Long brandId, Long colorId, BigDecimal matchHeight, BigDecimal needArea, List<Long> filterIds) {
        return blankRepository.lambdaQuery()
                .eq(Blank::getShape, BlankShapeEnum.ROUND.type)
                .eq(Blank::getBrandId, brandId)
                .eq(Blank::getColorId, colorId)
                .eq(Blank::getHeight, matchHeight)
                .gte(Blank::getRemain, needArea)
                .nin(!filterIds.isEmpty(), Blank::getId, filterIds)
                .in(Blank::getResource, BlankResourceEnum.getPreAutoCamResource())
                .eq(Blank::getIsExist, true)
                .eq(Blank::getIsExhausted, false)
                .eq(Blank::getIsNesting, false)
                .ne(Blank::getUsageStatus, BlankUsageStatusEnum.USED.usageStatus)
                .orderByAsc(Blank::getRemain)
                .list();
    }

    /**
     * Assigns every blank on the given cams to the system equipment matching the device's type,
     * saving them in one batch update. The equipment is looked up before the blanks, and an empty
     * blank list returns without writing.
     */
    @Override
    public void removeBlank(Collection<Long> camIds, EquipmentDto equipment) {
        SysEquipment sysEquipment = sysEquipmentMapper.getOneByType(equipment.getEquipmentType());
        List<Blank> blanks = blankRepository.listByCamIds(camIds);
        if (CollectionUtils.isEmpty(blanks)) return;
        blanks.forEach(t -> t.setMachineId(sysEquipment.getId()));
        blankRepository.updateBatchByIds(blanks);
    }

}
