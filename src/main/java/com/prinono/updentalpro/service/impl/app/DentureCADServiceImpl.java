/*
 * Connects the DentureCAD application to orders. It gives the app a PathLocator.json entry that
 * points to the order's temp, input and output directories, and later processes the JSON callback
 * the app sends when design ends. callBack first calls saveOutPutResult, which replaces this
 * software's file records for the order, saves extension data and re-uploads full-mouth and
 * upper/lower model files. It then calls addCamQueue for each NC program file, which finds or
 * creates a PMMA brand and specification, creates a blank and a CAM record, links them to the
 * matching model and queues the CAM job. addCamQueue reads the file ids that saveOutPutResult
 * writes back into the model list, so saving must come first.
 */
package com.prinono.updentalpro.service.impl.app;

import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;
import com.prinono.updentalpro.dao.ColorMapper;
import com.prinono.updentalpro.enums.BlankResourceEnum;
import com.prinono.updentalpro.enums.BlankShapeEnum;
import com.prinono.updentalpro.enums.BlankUsageStatusEnum;
import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.enums.OrderStatusEnum;
import com.prinono.updentalpro.enums.ProcessEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.software.SoftWare;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.pojo.dto.AppDataDto;
import com.prinono.updentalpro.pojo.dto.CamQueueDto;
import com.prinono.updentalpro.pojo.dto.ModelFileDto;
import com.prinono.updentalpro.pojo.dto.SourceDataDto;
import com.prinono.updentalpro.pojo.dto.callback.DentureCadCallBack;
import com.prinono.updentalpro.pojo.dto.http.SaveOrthodonticsFileReq;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchFileDto;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.BlankHistory;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.Cam;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Specification;
import com.prinono.updentalpro.pojo.request.UpdateOrderFinishReq;
import com.prinono.updentalpro.repository.BlankHistoryRepository;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.BrandRepository;
import com.prinono.updentalpro.repository.CamRepository;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.OrderFinishRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.PatientRepository;
import com.prinono.updentalpro.repository.SpecificationRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.CamQueueService;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.OSSService;
import com.prinono.updentalpro.service.OrderService;
import com.prinono.updentalpro.service.WorkFlowService;
import com.prinono.updentalpro.util.DateUtil;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
public class DentureCADServiceImpl extends BaseAbstractAppService {

    private static final Logger log = LoggerFactory.getLogger(DentureCADServiceImpl.class);
    @Autowired
    private FileRepository fileRepository;

    @Autowired
    private FileExtRepository fileExtRepository;

    @Autowired
    private ToothRepository toothRepository;

    @Autowired
    private OrderRepository orderRepository;

    @Autowired
    private MaterialClassRepository materialClassRepository;

    @Autowired
    private BrandRepository brandRepository;

    @Autowired
    private SpecificationRepository specificationRepository;

    @Autowired
    private ColorMapper colorMapper;

    @Autowired
    private BlankRepository blankRepository;

    @Autowired
    private CamQueueService camQueueService;
    @Autowired
    private CamRepository camRepository;
    @Autowired
    private PatientRepository patientRepository;
    @Autowired
    private BlankHistoryRepository blankHistoryRepository;
    @Autowired
    private WorkFlowService workflowService;

    @Autowired
    private OSSService ossService;

    @Autowired
    private  OrderFinishRepository orderFinishRepository;

    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;

    @Resource
    private OrderService orderService;

    /**
     * Always returns a single-element list holding the PathLocator.json entry for the order under
     * the given root path.
     */
    @Override
    public List<AppDataDto> sourceData(SourceDataDto sourceDataDto) {
        List<AppDataDto> list = new ArrayList<>();

        list.add(pathLocator(sourceDataDto.getRootPath(), sourceDataDto.getOrderId()));

        return list;
    }



    /**
     * The path is the order's absolute directory with "PathLocator.json" appended. The data map
     * sends tempPath, inputPath and outputPath as the base class's per-order directories.
     */
    protected final AppDataDto pathLocator(String rootPath, Long orderId) {
        AppDataDto appDataDto = new AppDataDto();
        appDataDto.setPath(this.absolutePath(orderId, rootPath) + "PathLocator.json");
        Map<String, String> map = new HashMap<>();
        map.put("tempPath", this.tempAbsolutePath(orderId, rootPath));
        map.put("inputPath", this.sourceAbsolutePath(orderId, rootPath));
        map.put("outputPath", this.outputAbsolutePath(orderId, rootPath));
        appDataDto.setData(map);
        return appDataDto;
    }

    /**
     * Returns true whenever no step throws. With no NC program files the order waits for
     * processing; otherwise it waits for milling and each NC file is queued.
     */
    @Override
    public Boolean callBack(String callBackJson) {
        DentureCadCallBack dentureCadCallBack = JSON.parseObject(callBackJson, DentureCadCallBack.class);

        //查询订单信息
        Order order = orderRepository.getById(dentureCadCallBack.getOrderId());

        //保存输出文件
        List<ModelFileDto> allFiles = saveOutPutResult(dentureCadCallBack);

        orderRepository.updateById(order);

        //程序单数据为空时不加入cam队列
        List<ModelFileDto> ncs = allFiles.stream().filter(t -> t.getType().equals(0)).collect(Collectors.toList());
        // Type here is the raw callback type, where 0 marks an NC program file; only the stored
        // File record gets the converted NC code.
        if (CollectionUtils.isEmpty(ncs)) {
            order.setStatus(OrderStatusEnum.WAIT_PROCESSING.code);
            // fullMouthStartCam becomes 1 when productionProcess is 2 and 2 otherwise; equals is
            // called on productionProcess, so it must be non-null.
            order.setFullMouthStartCam(order.getProductionProcess().equals(2) ? 1 : 2);
        } else {
            order.setStatus(OrderStatusEnum.WAIT_MILLING.code);
            // Each NC file gets its own brand/specification lookup, blank, CAM record and queue
            // entry; allFiles is passed so the matching model can be found by type.
            ncs.forEach(t -> addCamQueue(t, dentureCadCallBack, order, allFiles));
        }
        // This write persists the new status and, on the empty branch, fullMouthStartCam.
        orderRepository.updateById(order);
        workflowService.endSoftWare(order.getId(), FlowRecordTypeEnum.DENTURE_CAD);
        // The finish record's design time is the time this callback is handled.
        orderFinishRepository.updateByOrderId(new UpdateOrderFinishReq().setOrderId(order.getId()).setDesignTime(DateUtil.getNowTime()));

        return true;
    }

    /**
     * Deleting first makes a repeated callback for the same order replace this software's model
     * records instead of adding to them. The returned list is the callback's own model list with
     * each entry's id set to its new File id.
     */
    @NotNull
    private List<ModelFileDto> saveOutPutResult(DentureCadCallBack dentureCadCallBack) {
        //清空旧数据
        fileRepository.deleteModelByResource(dentureCadCallBack.getOrderId(), type().getCode());
        //牙冠高度
        HashMap<String, JSONObject> extendtionMap = parseFileHeightMap(dentureCadCallBack);
        // Only the first upload entry is read here, keyed by fileType, and a later file of the
        // same type wins. saveFileExt gets the entry whose fileType equals the model's raw type.
        Map<Integer, DentureCadCallBack.Files> filesMap = dentureCadCallBack.getCallBack().getUploadFiles().get(0)
                .getFiles().stream().collect(Collectors.toMap(DentureCadCallBack.Files::getFileType, e -> e, (e1, e2) -> e2));
        // This order copy is loaded so saveFullMouthFile can send a public order id; a missing id
        // is fetched and set in memory only, not saved here.
        Order order = orderRepository.getById(dentureCadCallBack.getOrderId());
        if (ObjectUtils.isEmpty(order.getPublicOrderId())) {
            Long publicOrderId = orderService.getPublicOrderId(order.getId());
            order.setPublicOrderId(publicOrderId);
        }
        for (ModelFileDto modelFileDto : dentureCadCallBack.getModelList()) {
            File file = new File();
            file.setOrderId(dentureCadCallBack.getOrderId());
            file.setName(modelFileDto.getName());
            file.setHost(dentureCadCallBack.getHost());
            file.setResource(type().getCode());
            // The stored type is converted, e.g. raw 3 becomes 111 and raw 0 becomes the NC code.
            file.setType(typeConversion(modelFileDto.getType()));
            file.setLocalUrl(modelFileDto.getLocalUrl());
            file.setCloudUrl(modelFileDto.getCloudUrl());
            file.setCreateTime(DateUtil.getNowTime());
            file.setSize(modelFileDto.getSize());
            file.setProcess(ProcessEnum.for_cam.code);
            file.setIsExist(true);
            file.setIsExternal(false);
            // Saving first gives the file its generated id, which the extension row, the returned
            // dto and the CAM/blank-history links depend on.
            fileRepository.save(file);
            saveFileExt(file, dentureCadCallBack, extendtionMap, modelFileDto, filesMap.get(modelFileDto.getType()));
            modelFileDto.setId(file.getId());
            // Each full-mouth model triggers upload, which also re-sends every upper and lower
            // model file of the order each time.
            if (modelFileDto.getType().intValue() == ScanResultEnum.UP3D_FULL_MOUTH.code) {
                // 全口模型
                this.upload(file, order);

            }
        }
        return dentureCadCallBack.getModelList();
    }

    private void upload(File file, Order order) {
        // 全口模型文件
        saveFullMouthFile(file, order);
        //上下颌模型
        SearchFileDto searchFileDto = new SearchFileDto();
        // Looks up every stored file of the order whose type is the upper or lower model code; an
        // empty result uploads nothing more.
        searchFileDto.setOrderId(order.getId());
        searchFileDto.setInType(Sets.newHashSet(ScanResultEnum.UP_MODEL.code, ScanResultEnum.LOW_MODEL.code));
        List<File> scanFiles = fileRepository.listByCondition(searchFileDto);
        if (CollectionUtil.isNotEmpty(scanFiles)) {
            scanFiles.forEach(o -> saveFullMouthFile(o, order));
        }
    }

    // 保存全口模型
    private void saveFullMouthFile(File file, Order order) {
        // 先下载文件，再上传到OSS
        byte[] fileByte = ossService.getByte(file.getCloudUrl());
        // The random UUID folder keeps two uploads of the same file name for one order from
        // sharing an OSS key.
        String ossPath = "up3dlink/localnet/" + order.getId() + "/" + UUID.randomUUID() +"/" + file.getName();
        ossService.uploadOss(ossPath, new ByteArrayInputStream(fileByte), false);
        // After the upload, the OSS path is registered under the public order id; a null local URL
        // is sent as an empty string and the size is converted to Long.
        log.info("uploadOss 完成 ， orderId：{}，fileId：{}", order.getId(), file.getId());
        // 保存下载地址
        httpRemoteUrlService.saveOrthodonticFile(new SaveOrthodonticsFileReq(order.getPublicOrderId(), ossPath, Optional.ofNullable(file.getLocalUrl()).orElse(""), file.getName(), Long.valueOf(file.getSize()), file.getType()));
        log.info("saveFullMouthFile 完成 ， orderId：{}，fileId：{}", order.getId(), file.getId());
    }

    /**
     * Downloads the first model whose raw type is 10 and maps each "modelExtensionList" entry by
     * its "stlFileName". With no such model the map is empty, and a repeated name keeps the later
     * entry.
     */
    @NotNull
    private HashMap<String, JSONObject> parseFileHeightMap(DentureCadCallBack dentureCadCallBack) {

        HashMap<String, JSONObject> fileHeightMap = new HashMap<>();
        //解析模型扩展信息 关于牙齿高度
        Optional<ModelFileDto> dentureExpansionOptional = dentureCadCallBack.getModelList().stream().filter(t -> t.getType().equals(10)).findFirst();
        if (dentureExpansionOptional.isPresent()) {
            byte[] dentureExpansionByte = ossService.getByte(dentureExpansionOptional.get().getCloudUrl());
            // Without a charset argument the bytes are decoded with the platform default charset.
            String dentureExpansion = new String(dentureExpansionByte);
            JSONObject dentureExpansionJson = JSON.parseObject(dentureExpansion);
            JSONArray dentureInfos = dentureExpansionJson.getJSONArray("modelExtensionList");
            for (Object dentureInfo : dentureInfos) {
                JSONObject jsonObject = JSON.parseObject(String.valueOf(dentureInfo));
                fileHeightMap.put((String) jsonObject.get("stlFileName"), jsonObject);
            }
        }
        return fileHeightMap;
    }

    private void addCamQueue(ModelFileDto nc, DentureCadCallBack dentureCadCallBack, Order order, List<ModelFileDto> allFiles) {
        //添加cam队列
        Map<String, DentureCadCallBack.Files> filesMap = dentureCadCallBack.getCallBack().getUploadFiles().stream().map(DentureCadCallBack.UploadFiles::getFiles)
                .flatMap(Collection::stream).filter(t -> t.getFileType().equals(0)).collect(Collectors.toMap(DentureCadCallBack.Files::getFileName, t -> t));
        // The lookup covers NC entries (fileType 0) in every upload entry, keyed by file name.
        // toMap without a merge function throws IllegalStateException on a repeated name, and nc's
        // name must be present or reading blankInfo throws.
        DentureCadCallBack.BlankInfo blankInfo = filesMap.get(nc.getName()).getBlankInfo();
        MaterialClass pmma = materialClassRepository.getMaterialByName("PMMA");
        // The brand is looked up by name under the PMMA class. An existing brand reuses or creates
        // the specification of that height, and a missing brand is created with a new
        // specification.
        Brand brand = brandRepository.oneByClassIdAndName(pmma.getId(), blankInfo.getBrandName());
        Specification specification;
        if (Objects.nonNull(brand)) {
            specification = specificationRepository.getByBrandIdAndHeight(brand.getId(), new BigDecimal(blankInfo.getBlankHight()));
            if (Objects.isNull(specification)) {
                specification = saveSpecification(blankInfo, brand);
            }
        } else {
            brand = saveBrand(blankInfo, pmma);
            specification = saveSpecification(blankInfo, brand);
        }

        // A new blank is created on every call, even when the brand and specification already
        // exist.
        Blank blank = saveBlank(brand, specification, dentureCadCallBack.getCallBack().getMachineId());
        Cam cam = new Cam();
        cam.setType(BlankShapeEnum.ROUND.type);
        cam.setName(order.getPatientName());
        camRepository.save(cam);
        // The model for an NC file has raw type ncFileType + 1, e.g. ncFileType 1 matches the
        // type-2 model. With no match, no blank history is written but the CAM job is still
        // queued.
        Optional<ModelFileDto> modelOptional = allFiles.stream().filter(t -> nc.getNcFileType().intValue() + 1 == t.getType().intValue()).findFirst();
        modelOptional.ifPresent(t -> {
            ModelFileDto model = modelOptional.get();
            // An existing history for the model is updated rather than duplicated, so a re-run
            // links it to the new CAM, blank and NC ids.
            BlankHistory blankHistory = blankHistoryRepository.oneByModelId(model.getId());
            if (Objects.isNull(blankHistory)) {
                blankHistory = new BlankHistory();
            }
            blankHistory.setModelId(model.getId());
            blankHistory.setCamId(cam.getId());
            blankHistory.setBlankId(blank.getId());
            blankHistory.setOrderId(fileRepository.getById(model.getId()).getOrderId());
            blankHistory.setMachineId((dentureCadCallBack.getCallBack().getMachineId()));
            blankHistory.setNcId(nc.getId());
            blankHistory.setIsExist(true);
            blankHistoryRepository.saveOrUpdate(blankHistory);
        });
        // The queue entry points to the new CAM record, named after the patient, on the machine
        // given in the callback.
        CamQueueDto camQueueDto = new CamQueueDto();
        camQueueDto.setEquipmentId(dentureCadCallBack.getCallBack().getMachineId());
        camQueueDto.setCamId(cam.getId());
        camQueueDto.setCamName(cam.getName());
        camQueueDto.setGmtCreate(DateUtil.getNowTime());
        camQueueService.addCamQueue(camQueueDto);
    }

    /**
     * Builds an in-use, non-nested full-mouth blank with remain 0 and model number 1. Height and
     * specification text come from the specification, and the "None" color must exist because its
     * id is read directly.
     */
    private Blank saveBlank(Brand brand, Specification specification, Long machineId) {

        Blank blank = new Blank();
        blank.setColorId(colorMapper.getColorByName("None").getId());
        blank.setBrandId(brand.getId());
        blank.setMaterialId(brand.getClassId());
        blank.setSpecificationId(specification.getId());
        blank.setMachineId(machineId);
        blank.setHeight(specification.getHeight());
        blank.setSpecification(specification.getSpecification());
        // An empty enlarge scale, as saveBrand stores, gives 1.0000; otherwise the brand's string
        // is parsed and must be numeric.
        blank.setEnlargeScale(ObjectUtils.isEmpty(brand.getEnlargeScale()) ? new BigDecimal("1.0000") : new BigDecimal(brand.getEnlargeScale()));
        blank.setShape(brand.getType());
        blank.setIsExhausted(false);
        blank.setModelNumber(1);
        blank.setRemain(new BigDecimal("0"));
        blank.setResource(BlankResourceEnum.FULL_MOUTH.resource);
        blank.setUsageStatus(BlankUsageStatusEnum.USING.usageStatus);
        blank.setIsNesting(false);
        blank.setModifyTime(DateUtil.getNowTime());
        blank.setIsExist(true);
        blankRepository.save(blank);
        return blank;
    }

    /**
     * The specification text is "D98-H" + height + "#", so height "20" gives "D98-H20#". Diameter
     * is fixed at 98, and a blankHight that does not parse as a BigDecimal throws
     * NumberFormatException.
     */
    private Specification saveSpecification(DentureCadCallBack.BlankInfo blankInfo, Brand brand) {

        Specification specification = new Specification();
        specification.setSpecification("D98-H" + blankInfo.getBlankHight() + "#");
        specification.setType(brand.getType());
        specification.setBrandId(brand.getId());
        specification.setHeight(new BigDecimal(blankInfo.getBlankHight()));
        specification.setDiameter(new BigDecimal("98"));
        specification.setIsDefault(false);
        specification.setAlias(brand.getName());
        specification.setIsSystem(true);
        specification.setIsExist(true);
        specificationRepository.save(specification);
        return specification;
    }

    /**
     * The new brand is a round, system, commonly used PMMA brand flagged for sync, with hardness
     * 5700 and empty enlarge scale and heights.
     */
    @NotNull
    private Brand saveBrand(DentureCadCallBack.BlankInfo blankInfo, MaterialClass pmma) {
        Brand brand = new Brand();
        brand.setName(blankInfo.getBrandName());
        brand.setClassId(pmma.getId());
        brand.setHardness(5700);
        brand.setEnlargeScale("");
        brand.setHasStep(true);
        brand.setType(BlankShapeEnum.ROUND.type);
        brand.setIsSystem(true);
        brand.setIsCommonUse(true);
        brand.setHeights("");
        brand.setIsExist(true);
        brand.setGmtModified(DateUtil.getNowTime());
        brand.setNeedSync(true);
        brandRepository.save(brand);
        return brand;
    }

    private FileExt saveFileExt(File file, DentureCadCallBack dentureCadCallBack, HashMap<String, JSONObject> extendtionMap, ModelFileDto modelFileDto, DentureCadCallBack.Files files) {
        // This map spans all upload entries by file name, keeping the later entry on duplicates;
        // tooth and seg stay null when no entry matches.
        Map<String, DentureCadCallBack.Files> filesMap = dentureCadCallBack.getCallBack().getUploadFiles().stream().map(DentureCadCallBack.UploadFiles::getFiles)
                .flatMap(Collection::stream).collect(Collectors.toMap(DentureCadCallBack.Files::getFileName, t -> t, (a, b) -> b));
        FileExt fileExt = new FileExt();
        fileExt.setFileId(file.getId());
        String number = Optional.ofNullable(filesMap.get(file.getName())).map(DentureCadCallBack.Files::getTooth).orElse(null);
        fileExt.setImg(modelFileDto.getImage());
        fileExt.setTooth(number);
        fileExt.setSeg(Optional.ofNullable(filesMap.get(file.getName())).map(DentureCadCallBack.Files::getSeg).orElse(null));

        // Extension values come from parseFileHeightMap by file name. Numbers are rounded up to 2
        // places (12.341 becomes 12.35), and a missing area or perimeter is stored as an empty
        // string.
        JSONObject jsonObject = extendtionMap.get(file.getName());
        if (Objects.nonNull(jsonObject)) {
            BigDecimal height = jsonObject.getBigDecimal("height");
            BigDecimal contourArea = jsonObject.getBigDecimal("contourArea");
            BigDecimal contourPerimeter = jsonObject.getBigDecimal("contourPerimeter");
            // A missing height falls back to a default chosen from the converted stored type, not
            // the raw type.
            fileExt.setHeightSpecification(Objects.isNull(height) ? converHeightSpecification(file.getType()) : height.setScale(2, RoundingMode.UP));
            fileExt.setDesignModelArea(Objects.isNull(contourArea) ? "" : contourArea.setScale(2, RoundingMode.UP).toString());
            fileExt.setDesignModelPerimeter(Objects.isNull(contourPerimeter) ? "" : contourPerimeter.setScale(2, RoundingMode.UP).toString());
        }
        // Tooth and gingival heights are set only for raw types 1 and 2 when the first upload
        // entry has a file of that type; a null value is stored as 0.
        if (Objects.nonNull(files) && (modelFileDto.getType().intValue() == 1 || modelFileDto.getType().intValue() == 2)) {
            fileExt.setToothHeight(new BigDecimal(Optional.ofNullable(files.getToothHeight()).orElse("0")));
            fileExt.setGingivalHeight(new BigDecimal(Optional.ofNullable(files.getGingivalHeight()).orElse("0")));
        }
        fileExtRepository.save(fileExt);
        return fileExt;
    }

    /**
     * Default heights are 40 for one-piece maxillary or mandibular arches, 30 for split-type
     * gingiva and 25 for every other type.
     */
    private BigDecimal converHeightSpecification(Integer type) {
        if (Arrays.asList(ScanResultEnum.one_piece_maxillary_dental_arch.code, ScanResultEnum.one_piece_mandibular_dental_arch.code).contains(type)) {
            return new BigDecimal("40");
        } else if (Arrays.asList(ScanResultEnum.split_type_maxillary_gingiva.code, ScanResultEnum.split_type_mandibular_gingiva.code).contains(type)) {
            return new BigDecimal("30");
        }
        return new BigDecimal("25");
    }

    /**
     * Raw types 1 to 18 are shifted by 108 (5 becomes 113), and types above 1000 are kept.
     * Anything else, including 0 and negatives, becomes the NC code, and a null type throws on
     * unboxing.
     */
    private Integer typeConversion(Integer type) {
        if (type < 1 || type > 18) {
            return type > 1000 ? type : ScanResultEnum.NC.code;
        }
        return type + 108;

    }

    private List<Integer> typeConversion(List<Integer> type) {
        List<Integer> resp = new ArrayList<>();
        for (Integer i : type) {
            if (i >= 1 && i <= 11) {
                resp.add(i + 108);
            }
            resp.add(ScanResultEnum.NC.code);
        }
        return resp;

    }

    /**
     * Its code is the resource code used to delete and save this service's file records.
     */
    @Override
    protected SoftWare type() {
        return SoftWareType.DentureCAD;
    }


}
