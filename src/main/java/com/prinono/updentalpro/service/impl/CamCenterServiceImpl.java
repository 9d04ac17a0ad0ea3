/*
 * Creates CAM jobs for milling dental models and builds the startup payload for an external CAM
 * program. The add*CamOrder methods persist a Cam, the Blank (stock) it is cut from and one
 * BlankHistory row per model file, and return the cam id. getUpCamJson later loads that cam, picks
 * a payload builder by the cam's shape code from UpCamJsonMap, and in the same call updates blank
 * nesting flags, tooth statuses, history rows, the cam name and the order status. The remaining
 * methods list reusable blanks with equipment and order details, register external model files,
 * move teeth and orders to waiting-for-milling, and choose which screen an order should open.
 */
package com.prinono.updentalpro.service.impl;

import com.google.common.collect.Sets;
import com.prinono.updentalpro.dao.ColorMapper;
import com.prinono.updentalpro.enums.AutoCamBatchStatusEnum;
import com.prinono.updentalpro.enums.BlankResourceEnum;
import com.prinono.updentalpro.enums.BlankShapeEnum;
import com.prinono.updentalpro.enums.BlankUsageStatusEnum;
import com.prinono.updentalpro.enums.CamStyleTypeEnum;
import com.prinono.updentalpro.enums.EquipmentType;
import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.enums.OrderStatusEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.TaskType;
import com.prinono.updentalpro.enums.ToothStatusEnum;
import com.prinono.updentalpro.frame.PageQuery;
import com.prinono.updentalpro.frame.PageResult;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.frame.workflow.EnableWorkFlow;
import com.prinono.updentalpro.pojo.dto.AppDataDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchBlankDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchTempDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SerachToothDto;
import com.prinono.updentalpro.pojo.entity.AutoCam;
import com.prinono.updentalpro.pojo.entity.AutoCamBatch;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.BlankHistory;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.Cam;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.pojo.entity.MillEquipmentJig;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Patient;
import com.prinono.updentalpro.pojo.entity.Specification;
import com.prinono.updentalpro.pojo.entity.StrategyMachine;
import com.prinono.updentalpro.pojo.entity.Temp;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.request.AddExternalModelReq;
import com.prinono.updentalpro.pojo.request.AddGlassCamOrderReq;
import com.prinono.updentalpro.pojo.request.AddRoundCamOrderReq;
import com.prinono.updentalpro.pojo.request.AddTiCamOrderReq;
import com.prinono.updentalpro.pojo.request.BlankReq;
import com.prinono.updentalpro.pojo.request.CamModelDataReq;
import com.prinono.updentalpro.pojo.request.ContinueCamReq;
import com.prinono.updentalpro.pojo.request.UpCamJsonReq;
import com.prinono.updentalpro.pojo.response.AutoCamBatchDetailInfoResp;
import com.prinono.updentalpro.pojo.response.BlankResp;
import com.prinono.updentalpro.pojo.response.CamTempFileDto;
import com.prinono.updentalpro.pojo.response.ColorResponse;
import com.prinono.updentalpro.pojo.response.cam.BlankData;
import com.prinono.updentalpro.pojo.response.cam.BlankInfoListResp;
import com.prinono.updentalpro.pojo.response.cam.CamEquipment;
import com.prinono.updentalpro.pojo.response.cam.GlassUpCamJsonDto;
import com.prinono.updentalpro.pojo.response.cam.RoundUpCamJsonDto;
import com.prinono.updentalpro.pojo.response.cam.StartCamModel;
import com.prinono.updentalpro.pojo.response.cam.UpCamJsonDto;
import com.prinono.updentalpro.repository.AutoCamBatchRepository;
import com.prinono.updentalpro.repository.AutoCamRepository;
import com.prinono.updentalpro.repository.BlankHistoryRepository;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.BrandRepository;
import com.prinono.updentalpro.repository.CamRepository;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.MillEquipmentJigRepository;
import com.prinono.updentalpro.repository.MillEquipmentRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.PatientRepository;
import com.prinono.updentalpro.repository.SpecificationRepository;
import com.prinono.updentalpro.repository.StrategyMachineRepository;
import com.prinono.updentalpro.repository.TempRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.AutoCamBatchService;
import com.prinono.updentalpro.service.CamCenterService;
import com.prinono.updentalpro.service.MinIoService;
import com.prinono.updentalpro.service.OrderService;
import com.prinono.updentalpro.service.WorkFlowService;
import com.prinono.updentalpro.util.BeanCopierUtil;
import com.prinono.updentalpro.util.DateUtil;
import com.prinono.updentalpro.util.TransLanguageUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * The only instance state besides injected beans is UpCamJsonMap, which is filled once at startup;
 * all other data passes through the repositories, so each call sees whatever earlier calls saved.
 */
@Service
public class CamCenterServiceImpl implements CamCenterService {
    /**
     * Maps a blank shape code to the method that builds the shape-specific startup payload. It is
     * filled in initUpCamJsonMap and afterwards only read by getUpCamJson, which throws "unknown
     * type" for any shape without an entry.
     */
    private final Map<Integer, BiFunction<UpCamJsonReq, Cam, UpCamJsonDto>> UpCamJsonMap = new HashMap<>();

    @Autowired
    private FileRepository fileRepository;
    @Autowired
    private OrderRepository orderRepository;
    @Autowired
    private PatientRepository patientRepository;
    @Autowired
    private CamRepository camRepository;
    @Autowired
    private SpecificationRepository specificationRepository;
    @Autowired
    private BlankRepository blankRepository;
    @Autowired
    private BlankHistoryRepository blankHistoryRepository;
    @Autowired
    private ToothRepository toothRepository;
    /**
     * Read in buildBaseUpCamJsonDto for the Accept-Language header and the request URL, so payload
     * building only works while an HTTP request is being handled.
     */
    @Autowired
    private HttpServletRequest httpServletRequest;
    @Autowired
    private FileExtRepository fileExtRepository;
    @Autowired
    private MillEquipmentRepository millEquipmentRepository;
    @Autowired
    private MaterialClassRepository materialClassRepository;
    @Autowired
    private ColorMapper colorMapper;
    @Autowired
    private OrderService orderService;
    @Autowired
    private BrandRepository brandRepository;
    @Autowired
    private TempRepository tempRepository;
    @Autowired
    private MinIoService minIoService;
    @Autowired
    private WorkFlowService workFlowService;
    @Autowired
    private AutoCamBatchService autoCamBatchService;
    @Autowired
    private AutoCamBatchRepository autoCamBatchRepository;
    @Autowired
    private AutoCamRepository autoCamRepository;
    @Autowired
    private StrategyMachineRepository strategyMachineRepository;
    @Autowired
    private MillEquipmentJigRepository millEquipmentJigRepository;

    /**
     * Runs once after injection and before any request is served. CHUNK and PILLAR share
     * glassUpCamJson, ROUND uses roundUpCamJson, and no other shape code gets a builder.
     */
    @PostConstruct
    public void initUpCamJsonMap() {
        UpCamJsonMap.put(BlankShapeEnum.ROUND.type, this::roundUpCamJson);
        UpCamJsonMap.put(BlankShapeEnum.CHUNK.type, this::glassUpCamJson);
        UpCamJsonMap.put(BlankShapeEnum.PILLAR.type, this::glassUpCamJson);
    }

    /**
     * Builds one ROUND cam, one Blank shared by all requested models and one history row per
     * model, then returns the cam id. The cam name is the names of the models' patients joined by
     * " | ": models from orders of patients A and B give "A | B". Several models of one order give
     * a single name, because order ids and patient ids are collected into sets.
     */
    @Override
    public Long addRoundCamOrder(AddRoundCamOrderReq req) {
        //1. 建立cam , 关联file表和order表和tooth表查询出name
        Cam cam = new Cam();
        // Model ids are file ids. Each file's order id is collected into a set, so repeated orders
        // are looked up only once.
        Set<Long> tradeIds = fileRepository.getByIds(req.getModelIds()).stream().map(File::getOrderId).collect(Collectors.toSet());
        Set<Long> patinetIds = orderRepository.getByIds(tradeIds).stream().map(Order::getPatientId).collect(Collectors.toSet());
        String camName = patientRepository.getByIds(patinetIds).stream().map(Patient::getName).collect(Collectors.joining(" | "));
        cam.setType(BlankShapeEnum.ROUND.type);//写死
        cam.setName(camName);
        // The cam must be saved first, because the blank and every history row store its generated
        // id.
        camRepository.save(cam);

        //2. 建立Blank信息
        Blank blank = new Blank();
        blank.setCamId(cam.getId());
        blank.setColorId(req.getColorId());
        blank.setBrandId(req.getBrandId());
        blank.setMaterialId(req.getMaterialId());
        blank.setMachineId(req.getEquipmentId());
        blank.setSpecificationId(req.getSpecificationId());
        // The specification is dereferenced without a null check, so the requested specification
        // id must exist.
        Specification specification = specificationRepository.getById(req.getSpecificationId());
        blank.setSpecification(specification.getSpecification());
        blank.setShape(BlankShapeEnum.ROUND.type);
        blank.setModifyTime(DateUtil.getNowTime());
        blank.setIsExist(true);
        blank.setSilo(req.getSiloCode());
        blank.setEnlargeScale(req.getEnlargeScale());
        blank.setIsExhausted(false);
        // A new blank starts as created here, not exhausted and unused. Those are the values the
        // history-blank queries filter on, so it shows up there until updateIsExhausted runs.
        blank.setResource(BlankResourceEnum.CREATE.resource);
        blank.setBatch(req.getBatch());
        blank.setUsageStatus(BlankUsageStatusEnum.UNUSED.usageStatus);
        blankRepository.save(blank);

        //3. 接口入参的多个modelId进行循环
        for (Long modelId : req.getModelIds()) {
            //3.1 根据Id查询blankHistory表是否有当前信息
            BlankHistory blankHistory = blankHistoryRepository.oneByModelId(modelId);
            if (Objects.isNull(blankHistory)) {
                blankHistory = new BlankHistory();
            }

            //3.2 BlankHistory建立数据
            blankHistory.setCamId(cam.getId());
            blankHistory.setBlankId(blank.getId());
            blankHistory.setModelId(modelId);
            // Each model triggers its own file lookup to fill in the order id.
            blankHistory.setOrderId(fileRepository.getById(modelId).getOrderId());
            blankHistory.setMachineId(req.getEquipmentId());
            blankHistory.setSilo(req.getSiloCode());
            blankHistory.setIsExist(true);

            blankHistoryRepository.saveOrUpdate(blankHistory);
        }
        //4. 返回创建的data_cam_information
        return cam.getId();
    }

    /**
     * Creates one CHUNK cam and, unlike the round flow, a separate blank and history row for every
     * model entry. The order is taken from the first file returned, so the model list must not be
     * empty and every model is treated as belonging to that order. The cam name is "<patient> -
     * <teeth>", for example "A - 11 | 12".
     */
    @Override
    public Long addGlassCamOrder(AddGlassCamOrderReq req) {

        //0. 通过model_ID查询到订单
        Cam cam = new Cam();
        Set<Long> modelIds = req.getCamModelDataReqList().stream().map(CamModelDataReq::getModelId).collect(Collectors.toSet());
        List<File> models = fileRepository.getByIds(modelIds);
        // get(0) throws when no file matches the requested model ids.
        Order order = orderRepository.getById(models.get(0).getOrderId());
        // Teeth are filtered by both the order and the model ids. They are then loaded again by id
        // and formatted with convertTooth, using the order's getIfGenre value, before being joined
        // with " | ".
        List<Tooth> teeth = toothRepository.listByCondition(new SerachToothDto().setOrderId(order.getId()).setInModelId(modelIds));
        Set<Long> toothIds = teeth.stream().map(Tooth::getId).collect(Collectors.toSet());
        String tooth = toothRepository.getByIds(toothIds).stream().map(t -> t.convertTooth(t.getNumber(), order.getIfGenre())).collect(Collectors.joining(" | "));
        String patientName = patientRepository.getById(order.getPatientId()).getName();
        cam.setType(BlankShapeEnum.CHUNK.type);
        cam.setName(patientName + " - " + tooth);
        camRepository.save(cam);

        for (CamModelDataReq camModelDataReq : req.getCamModelDataReqList()) {
            //1. 建立Blank表信息
            Blank blank = new Blank();
            blank.setCamId(cam.getId());
            blank.setColorId(camModelDataReq.getColorId());
            blank.setBrandId(camModelDataReq.getBrandId());
            blank.setMaterialId(camModelDataReq.getMaterialId());
            blank.setMachineId(req.getEquipmentId());
            blank.setSpecificationId(camModelDataReq.getSpecificationId());
            blank.setJig(camModelDataReq.getChuck());
            // The request's area becomes the blank's remaining amount; a missing area is stored as
            // zero.
            blank.setRemain(Objects.nonNull(camModelDataReq.getArea()) ? new BigDecimal(camModelDataReq.getArea()) : new BigDecimal(0));
            blank.setIsExist(true);
            blank.setSpecification(specificationRepository.getById(camModelDataReq.getSpecificationId()).getSpecification());
            blank.setModifyTime(DateUtil.getNowTime());
            // Chunk blanks always get an enlarge scale of 1.0000, whatever the request contains.
            blank.setEnlargeScale(new BigDecimal("1.0000"));
            blank.setShape(BlankShapeEnum.CHUNK.type);
            blank.setIsExhausted(false);
            blank.setResource(BlankResourceEnum.CREATE.resource);
            blank.setBatch(camModelDataReq.getBatch());
            blank.setUsageStatus(BlankUsageStatusEnum.UNUSED.usageStatus);
            blankRepository.save(blank);

            //2. 创建blankHistory表信息
            BlankHistory blankHistory = blankHistoryRepository.oneByModelId(camModelDataReq.getModelId());
            if (Objects.isNull(blankHistory)) {
                blankHistory = new BlankHistory();
            }
            blankHistory.setCamId(cam.getId());
            blankHistory.setBlankId(blank.getId());
            blankHistory.setModelId(camModelDataReq.getModelId());
            blankHistory.setOrderId(order.getId());
            blankHistory.setMachineId(req.getEquipmentId());
            blankHistory.setJig(camModelDataReq.getChuck());
            blankHistory.setIsExist(true);
            blankHistoryRepository.saveOrUpdate(blankHistory);
        }
        return cam.getId();
    }

    /**
     * Creates one PILLAR cam and one blank shared by all models, then records the chuck on the
     * blank and on each history row; no silo is set. Unlike the round flow, the cam name comes
     * from the patient name stored on each order rather than from the patient table.
     */
    @Override
    public Long addTiCamOrder(AddTiCamOrderReq req) {

        //1. 建立cam , 关联file表和order表和tooth表查询出name
        Cam cam = new Cam();
        Set<Long> tradeIds = fileRepository.getByIds(req.getModelIds()).stream().map(File::getOrderId).collect(Collectors.toSet());
        // Joins the patient names of the distinct orders, for example "A | B" for two orders.
        String camName = orderRepository.getByIds(tradeIds).stream().map(Order::getPatientName).collect(Collectors.joining(" | "));
        cam.setName(camName);
        cam.setType(BlankShapeEnum.PILLAR.type);
        camRepository.save(cam);

        //2. 建立Blank表信息
        Blank blank = new Blank();
        blank.setCamId(cam.getId());
        blank.setColorId(req.getColorId());
        blank.setBrandId(req.getBrandId());
        blank.setMaterialId(req.getMaterialId());
        blank.setMachineId(req.getEquipmentId());
        blank.setSpecificationId(req.getSpecificationId());
        blank.setJig(req.getChuck());
        blank.setIsExist(true);
        Specification specification = specificationRepository.getById(req.getSpecificationId());
        blank.setSpecification(specification.getSpecification());
        blank.setModifyTime(DateUtil.getNowTime());
        blank.setEnlargeScale(new BigDecimal("1.0000"));
        blank.setShape(BlankShapeEnum.PILLAR.type);
        blank.setIsExhausted(false);
        blank.setResource(BlankResourceEnum.CREATE.resource);
        blank.setBatch(req.getBatch());
        blank.setUsageStatus(BlankUsageStatusEnum.UNUSED.usageStatus);
        blankRepository.save(blank);

        //3. 接口入参的多个modelId进行循环
        for (Long modelId : req.getModelIds()) {
            //3.1 根据Id查询blankHistory表是否有当前信息
            BlankHistory blankHistory = blankHistoryRepository.oneByModelId(modelId);
            if (Objects.isNull(blankHistory)) {
                blankHistory = new BlankHistory();
            }

            //3.2 BlankHistory建立数据
            blankHistory.setCamId(cam.getId());
            blankHistory.setBlankId(blank.getId());
            blankHistory.setModelId(modelId);
            blankHistory.setOrderId(fileRepository.getById(modelId).getOrderId());
            blankHistory.setMachineId(req.getEquipmentId());
            blankHistory.setJig(req.getChuck());
            blankHistory.setIsExist(true);
            blankHistoryRepository.saveOrUpdate(blankHistory);
        }
        return cam.getId();
    }

    /**
     * Splits requests into rounds in which each chuck value 1, 2 or 3 occurs at most once and
     * every request is used only once. For example, chucks a1, b1, c2, d3, e2 give [[a, c, d], [b,
     * e]]. The flags of the input items are changed in place, and every flag must be non-null. The
     * result list passed in is filled and also returned.
     */
    @Override
    public List<List<CamModelDataReq>> handleChuck(List<CamModelDataReq> camModelDataReqList, List<List<CamModelDataReq>> result) {
        // Only these chuck values are ever put into a round. A request with any other chuck is
        // never flagged, so once only such requests remain, the next call finds an empty list and
        // stops.
        List<Integer> chucks = Arrays.asList(1, 2, 3);
        //1. 加工好去重的夹头
        List<Integer> require = new ArrayList<>();
        List<CamModelDataReq> list = new ArrayList<>();
        for (CamModelDataReq camModelDataReq : camModelDataReqList) {
            //2. 遍历参数夹头可以通过过滤判断
            if (chucks.contains(camModelDataReq.getChuck()) && !require.contains(camModelDataReq.getChuck()) && camModelDataReq.getFlag().equals(false)) {
                //3. 按顺序插入require并设置为已跑过
                require.add(camModelDataReq.getChuck());
                list.add(camModelDataReq);
                // Setting the flag marks the request as used, so later passes skip it and the
                // recursion ends once no unflagged request can be placed.
                camModelDataReq.setFlag(true);
            }
        }

        // An empty pass means nothing else can be placed; the rounds collected so far are returned
        // unchanged.
        if (list.isEmpty()) {
            return result;
        }
        //4. 将list再次加入到listlist里面
        result.add(list);
        //5. 递归判断是否有False的数据，有则再次循环，没有则返回
        if (camModelDataReqList.stream().anyMatch(a -> a.getFlag().equals(false))) {
            // Recurses on the same list and the same accumulator; each call adds one round.
            handleChuck(camModelDataReqList, result);
        }
        return result;
    }

    @Override
    @EnableWorkFlow(type = FlowRecordTypeEnum.PROCESSING_UPCAM, flow = EnableWorkFlow.FlowEnum.start)
    public AppDataDto getUpCamJson(UpCamJsonReq req) {
        Cam cam = camRepository.getById(req.getCamId());
        // When the request carries no cam id, a new cam is built from the chosen blank and used
        // instead.
        if (Objects.isNull(req.getCamId())) {
            cam = ifNotSaveCam(req);
        }
        // The cam's shape code picks the payload builder; a shape that was not registered in
        // initUpCamJsonMap is rejected.
        BiFunction<UpCamJsonReq, Cam, UpCamJsonDto> biFunction = UpCamJsonMap.get(cam.getType());
        if (Objects.isNull(biFunction)) {
            throw new BusinessRuntimeException("unknown type");
        }
        AppDataDto appDataDto = new AppDataDto();
        // Applying the builder also writes data: it renames the cam and, for round blanks, sets
        // the nesting flag, tooth statuses, model count and history rows.
        appDataDto.setData(biFunction.apply(req, cam));
        // The payload file goes under the program's folder, for example
        // "<softPath>\UPlinkStartUp\<now>.json".
        appDataDto.setPath(req.getSoftPath() + "\\UPlinkStartUp\\" + DateUtil.getNowTime() + ".json");
        cam.setIsAutoCam(false);
        cam.setIsAutoCam(false);
        cam.setMillingConfirm(false);
        // Saves the same Cam instance that updateCamName renamed during payload building, together
        // with the cleared auto-CAM and milling-confirm flags.
        camRepository.updateById(cam);
        Order order = orderRepository.getById(req.getOrderId());
        // Status codes are compared as numbers. An order below IN_PROCESSING is raised to it, and
        // an order at or past it keeps its status.
        if (order.getStatus() < OrderStatusEnum.IN_PROCESSING.code) {
            order.setStatus(OrderStatusEnum.IN_PROCESSING.code);
        }
        orderRepository.updateById(order);
        return appDataDto;
    }

    /**
     * Creates a cam named after the patients of the request's models and typed with the blank's
     * shape. It then points the blank at that cam, so the later lookup by cam id in roundUpCamJson
     * finds it. The blank id must exist.
     */
    private Cam ifNotSaveCam(UpCamJsonReq req) {
        Cam cam = new Cam();
        Blank blank = blankRepository.getById(req.getBlankId());
        List<Long> modelIds = req.getModels().stream().map(UpCamJsonReq.StartCamModel::getModelId).collect(Collectors.toList());
        Set<Long> tradeIds = fileRepository.getByIds(modelIds).stream().map(File::getOrderId).collect(Collectors.toSet());
        Set<Long> patinetIds = orderRepository.getByIds(tradeIds).stream().map(Order::getPatientId).collect(Collectors.toSet());
        String camName = patientRepository.getByIds(patinetIds).stream().map(Patient::getName).collect(Collectors.joining(" | "));
        cam.setName(camName);
        cam.setType(blank.getShape());
        camRepository.save(cam);
        blank.setCamId(cam.getId());
        blankRepository.updateById(blank);
        return cam;
    }

    /**
     * Builds a Windows-style folder path "root\<patient local name>\<CAM program local
     * name>\UP_OutputFile_<version>\", for example "D:\ws\<name>\<dir>\UP_OutputFile_3\". The
     * trailing backslash matters, because roundUpCamJson appends "Orders\" directly to it.
     */
    @Override
    public String getUpCamOutPut(String rootPath, Long orderId, Integer startVersion) {
        return rootPath + "\\" + orderService.patientLocalName(orderId) + "\\" + SoftWareType.UP_CAM.getLocalName() + "\\" + "UP_OutputFile_" + startVersion + "\\";
    }

    /**
     * Returns one page of blanks that can be reused. Blanks from four resource kinds are excluded,
     * as are exhausted and USED blanks and blanks not taller than the requested height. Each
     * result is enriched with brand, color, specification, equipment, image and, where reachable,
     * order and tooth details. Blanks of the requested order are moved to the front of the page.
     */
    @Override
    public PageResult<BlankResp> getHistoryBlank(PageQuery<BlankReq> pageQuery) {
        // filter is the converted query's own filter object, so the setters below change the query
        // that pageByCondition runs.
        PageQuery<SearchBlankDto> pageBlankQuery = pageQuery.pageQueryToModel(SearchBlankDto.class);
        SearchBlankDto filter = pageBlankQuery.getFilter();
        filter.setMaterialId(pageQuery.getFilter().getClassId());
        filter.setNotInResource(Sets.newHashSet(
                BlankResourceEnum.NEWMILLING.resource,
                BlankResourceEnum.EXPATRIATE.resource,
                BlankResourceEnum.AUTONEST_VIRTUALLY.resource,
                BlankResourceEnum.AUTONEST_TEMP.resource
        ));
        filter.setIsExhausted(false);
        filter.setGtHeight(pageQuery.getFilter().getHeight());
        filter.setNeUsageStatus(BlankUsageStatusEnum.USED.usageStatus);
        // For round blanks with a specification selected, the exact-specification filter is
        // dropped and that specification's height becomes the height lower bound. Blanks of other
        // specifications that are taller then also match.
        if ((pageQuery.getFilter().getShape() == BlankShapeEnum.ROUND.type) && pageBlankQuery.getFilter().getSpecificationId() != null) {
            Specification specification = specificationRepository.getById(pageBlankQuery.getFilter().getSpecificationId());
            filter.setGtHeight(specification.getHeight());
            filter.setSpecificationId(null);
        }

        PageResult<Blank> pageResult = blankRepository.pageByCondition(pageBlankQuery);
        List<Blank> blanks = pageResult.getRecords();
        // For chunk blanks, rows in USING status are removed after paging unless they are nesting.
        // The returned total still counts them, so a page can hold fewer rows than the total
        // suggests.
        if (filter.getShape().equals(BlankShapeEnum.CHUNK.type)) {
            blanks = blanks.stream().filter(t -> !t.getUsageStatus().equals(BlankUsageStatusEnum.USING.usageStatus) || t.getIsNesting()).collect(Collectors.toList());
        }

        if (CollectionUtils.isEmpty(blanks)) {
            return PageResult.of();
        }

        // Only machines actually referenced by the listed blanks are loaded; blanks without a
        // machine id are skipped.
        Set<Long> equipmentIds = blanks.stream().map(Blank::getMachineId).filter(Objects::nonNull).collect(Collectors.toSet());
        List<MillEquipment> equipmentList = Optional.ofNullable(millEquipmentRepository.ListByIds(equipmentIds)).orElse(new ArrayList<>());

        // 按设备子型号前两段汇总 modeCode，每个 modeCode 取 id 最大的有效策略
        Set<String> modeCodes = equipmentList.stream()
                .map(MillEquipment::getSubModel)
                .filter(Objects::nonNull)
                .map(s -> {
                    // The mode code is the first two dash-separated parts of the sub-model, so
                    // "X1-Y2-Z3" gives "X1-Y2". Sub-models with fewer than two parts are ignored.
                    String[] arr = s.split("-");
                    return arr.length >= 2 ? arr[0] + "-" + arr[1] : null;
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
        // Keeps only strategies flagged as existing and, for each mode code, the one with the
        // highest id.
        Map<String, StrategyMachine> strategyMap = Optional.ofNullable(strategyMachineRepository.getByModeCodes(modeCodes))
                .orElse(new ArrayList<>())
                .stream()
                .filter(StrategyMachine::getIsExisted)
                .collect(Collectors.groupingBy(StrategyMachine::getModeCode,
                        Collectors.collectingAndThen(
                                Collectors.maxBy(Comparator.comparingLong(StrategyMachine::getId)),
                                opt -> opt.orElse(null)
                        )));

        // 按设备ID标记料仓容量是否大于1
        Map<Long, Boolean> blankVolumeMap = equipmentList.stream()
                .collect(Collectors.toMap(MillEquipment::getId, eq -> {
                    String subModel = eq.getSubModel();
                    if (subModel == null) {
                        return false;
                    }
                    String[] arr = subModel.split("-");
                    if (arr.length < 2) {
                        return false;
                    }
                    StrategyMachine sm = strategyMap.get(arr[0] + "-" + arr[1]);
                    return sm != null && sm.getBlankVolume() != null && sm.getBlankVolume() > 1;
                }));

        List<BlankResp> result = new ArrayList<>();

        for (Blank blank : blanks) {
            BlankResp blankResp = new BlankResp();
            blankResp.setId(blank.getId());
            blankResp.setCamId(blank.getCamId());
            blankResp.setBrandId(blank.getBrandId());
            // Brand, color, specification, equipment and history are looked up separately for each
            // blank. The brand is dereferenced directly, so every blank's brand id must exist.
            blankResp.setBrandName(brandRepository.getById(blank.getBrandId()).getName());
            blankResp.setColorId(blank.getColorId());
            blankResp.setColorName(colorMapper.getSingleColorNameById(blank.getColorId()));
            blankResp.setBatch(blank.getBatch());
            if (blank.getEnlargeScale() != null) {
                blankResp.setEnlargeScale(blank.getEnlargeScale().toString());
            }
            blankResp.setType(blank.getShape());
            // The remaining amount is rounded half-up to four decimals, for example 12.34565
            // becomes 12.3457; null stays null.
            blankResp.setRemain(Objects.isNull(blank.getRemain()) ? null : blank.getRemain().setScale(4, RoundingMode.HALF_UP));
            // The silo is shown only for machines with a blank volume greater than 1; otherwise it
            // is left null.
            blankResp.setSilo(Boolean.TRUE.equals(blankVolumeMap.get(blank.getMachineId())) ? blank.getSilo() : null);
            blankResp.setGmtModified(blank.getModifyTime());
            blankResp.setToothNum(blank.getModelNumber());
            blankResp.setEquipmentId(blank.getMachineId());
            blankResp.setInventory(0);
            blankResp.setIsNesting(blank.getIsNesting());
            blankResp.setMaterialId(blank.getMaterialId());

            // 源头：blank → data_cam → cam → order（订单属性统一从任务单取）
            if (Objects.nonNull(blank.getCamId())) {
                // Follows blank to cam to auto-CAM batch to order. The cam is dereferenced
                // directly, so any cam id stored on a blank must exist.
                AutoCamBatch autoCamBatch = autoCamBatchRepository.getById(camRepository.getById(blank.getCamId()).getAutoCamBatchId());
                if (Objects.nonNull(autoCamBatch) && Objects.nonNull(autoCamBatch.getOrderId())) {
                    blankResp.setOrderId(autoCamBatch.getOrderId());
                    Order order = orderRepository.getById(autoCamBatch.getOrderId());
                    if (Objects.nonNull(order)) {
                        blankResp.setPatientName(order.getPatientName());
                    }
                    // 订单补充信息：实时当前牙位 + 组别（优先按 task_single+order 精准命中）+ 夹头（newest data_cam）
                    if (blankResp.getType().equals(BlankShapeEnum.ROUND.type)) {
                        AutoCam autoCam = autoCamRepository.getOneOrderAutoCam(autoCamBatch.getOrderId(), autoCamBatch.getId(), blank.getCamId());
                        if (Objects.nonNull(autoCam)) {
                            List<Tooth> currentTeeth = toothRepository.listByModelIds(autoCam.getModelIds());
                            List<File> files = fileRepository.getByIds(autoCam.getModelIds());
                            List<String> toothNumbers = currentTeeth.stream().map(Tooth::getNumber).collect(Collectors.toList());
                            blankResp.setToothNumbers(toothNumbers);
                            blankResp.setFullType(files.stream().map(File::getType).collect(Collectors.toList()));
                        }
                        AutoCam newestCamAutoCam = autoCamRepository.getNewestByCamId(blank.getCamId());
                        if (Objects.nonNull(newestCamAutoCam)) {
                            MillEquipmentJig jig = millEquipmentJigRepository.getById(newestCamAutoCam.getJigId());
                            blankResp.setJigId(newestCamAutoCam.getJigId());
                            blankResp.setJigName(Optional.ofNullable(jig).map(MillEquipmentJig::getJigName).orElse(""));
                        }
                    }
                }
            }

            Specification specification = specificationRepository.getById(blank.getSpecificationId());
            if (Objects.nonNull(specification)) {
                blankResp.setSpecificationId(specification.getId());
                blankResp.setSpecification(specification.getSpecification());
                blankResp.setHeight(specification.getHeight());
                blankResp.setAlias(specification.getAlias());
            }

            MillEquipment equipment = millEquipmentRepository.oneById(blank.getMachineId());
            if (Objects.nonNull(equipment)) {
                blankResp.setEquipmentName(equipment.getName());
                blankResp.setEquipmentType(equipment.getEquipmentType());
                // A negative equipment id marks a system machine.
                blankResp.setIsSysEquipment(equipment.getId() < 0);
            }

            BlankHistory blankHistory = blankHistoryRepository.oneByCamIdAndBlankId(blank.getCamId(), blank.getId());
            if (Objects.nonNull(blankHistory)) {
                blankResp.setImage(blankHistory.getAfterPicture());
                // Chunk blanks hold one model each, so their tooth number and file type come from
                // the single model in the history row.
                if (blank.getShape() == BlankShapeEnum.CHUNK.type) {
                    Long modelId = blankHistory.getModelId();
                    File file = fileRepository.getById(modelId);
                    Tooth tooth = toothRepository.oneByCondition(new SerachToothDto().setModelId(modelId).setOrderId(blankHistory.getOrderId()));
                    if (Objects.nonNull(tooth)) {
                        blankResp.setToothNumbers(Collections.singletonList(tooth.getNumber()));
                        blankResp.setFullType(Collections.singletonList(file.getType()));
                    }
                }
            }

            result.add(blankResp);
        }

        // Moves blanks whose order id equals the requested one to the front. Other blanks compare
        // as equal, so the stable sort keeps their order. The sort covers only the current page.
        List<BlankResp> collect = result.stream().sorted((o1, o2) -> {
            if (Objects.nonNull(o1.getOrderId()) && o1.getOrderId().equals(pageQuery.getFilter().getOrderId())) {
                return -1;
            } else if (Objects.nonNull(o2.getOrderId()) && o2.getOrderId().equals(pageQuery.getFilter().getOrderId())) {
                return 1;
            } else {
                return 0;
            }
        }).collect(Collectors.toList());
        return PageResult.of(collect, pageResult.getTotal());

    }

    /**
     * Unpaged list of ROUND blanks. It excludes three resource kinds instead of four
     * (AUTONEST_TEMP stays in) and does not filter on usage status. The silo is always shown, and
     * no order or tooth details are added.
     */
    @Override
    public List<BlankResp> getHistoryBlankV2(BlankReq blankReq) {
        List<BlankResp> resps = new ArrayList<>();
        SearchBlankDto searchBlankDto = BeanCopierUtil.copy(blankReq, SearchBlankDto.class);
        searchBlankDto.setMaterialId(blankReq.getClassId());
        searchBlankDto.setShape(BlankShapeEnum.ROUND.type);
        searchBlankDto.setNotInResource(Sets.newHashSet(
                BlankResourceEnum.NEWMILLING.resource,
                BlankResourceEnum.EXPATRIATE.resource,
                BlankResourceEnum.AUTONEST_VIRTUALLY.resource
        ));

        searchBlankDto.setIsExhausted(false);
        // Only blanks above the requested height are returned.
        searchBlankDto.setGtHeight(blankReq.getHeight());

        List<Blank> blanks = blankRepository.listByCondition(searchBlankDto);
        if (CollectionUtils.isEmpty(blanks)) {
            return resps;
        }
        for (Blank blank : blanks) {
            BlankResp blankResp = new BlankResp();
            blankResp.setId(blank.getId());
            blankResp.setCamId(blank.getCamId());
            blankResp.setBrandId(blank.getBrandId());
            blankResp.setBrandName(brandRepository.getById(blank.getBrandId()).getName());
            blankResp.setColorId(blank.getColorId());
            blankResp.setColorName(colorMapper.getSingleColorNameById(blank.getColorId()));
            blankResp.setBatch(blank.getBatch());
            if (blank.getEnlargeScale() != null) {
                blankResp.setEnlargeScale(blank.getEnlargeScale().toString());
            }
            blankResp.setType(blank.getShape());
            blankResp.setRemain(Objects.isNull(blank.getRemain()) ? null : blank.getRemain().setScale(4, RoundingMode.HALF_UP));
            blankResp.setSilo(blank.getSilo());
            blankResp.setGmtModified(blank.getModifyTime());
            blankResp.setToothNum(blank.getModelNumber());
            blankResp.setEquipmentId(blank.getMachineId());
            blankResp.setInventory(0);
            blankResp.setIsNesting(blank.getIsNesting());

            Specification specification = specificationRepository.getById(blank.getSpecificationId());
            if (Objects.nonNull(specification)) {
                blankResp.setSpecificationId(specification.getId());
                blankResp.setSpecification(specification.getSpecification());
                blankResp.setHeight(specification.getHeight());
            }

            MillEquipment equipment = millEquipmentRepository.oneById(blank.getMachineId());
            if (Objects.nonNull(equipment)) {
                blankResp.setEquipmentName(equipment.getName());
                blankResp.setEquipmentType(equipment.getEquipmentType());
                blankResp.setIsSysEquipment(equipment.getId() < 0);
            }

            BlankHistory blankHistory = blankHistoryRepository.oneByCamIdAndBlankId(blank.getCamId(), blank.getId());
            if (Objects.nonNull(blankHistory)) {
                blankResp.setImage(blankHistory.getAfterPicture());
            }
            resps.add(blankResp);
        }
        return resps;
    }

    /**
     * Marks the blank exhausted and USED, which removes it from both history-blank queries.
     */
    @Override
    public void updateIsExhausted(Long blankId) {
        Blank blank = blankRepository.getById(blankId);
        blank.setIsExhausted(true);
        blank.setUsageStatus(BlankUsageStatusEnum.USED.usageStatus);
        blankRepository.updateById(blank);
    }

    /**
     * For each external model, saves a File, then a Tooth waiting to be nested, then a FileExt
     * linking the two, and returns the new file ids in input order. The order of saves matters,
     * because the tooth needs the file id and the FileExt needs both ids. bulidModelInfoList later
     * reads this FileExt-to-tooth link.
     */
    @Override
    public List<Long> addExternalModel(AddExternalModelReq addExternalModelReq) {
        List<Long> list = new ArrayList<>();
        for (AddExternalModelReq.ExternalModel externalModel : addExternalModelReq.getExternalModel()) {
            File file = new File();
            file.setOrderId(addExternalModelReq.getOrderId());
            file.setName(externalModel.getName());
            file.setResource(SoftWareType.FILE.getCode());
            file.setType(SoftWareType.FILE.CAD.designModel().code);
            file.setLocalUrl(externalModel.getLocalUrl());
            file.setCloudUrl(externalModel.getCloudUrl());
            file.setCreateTime(DateUtil.getNowTime());
            file.setSize(externalModel.getSize());
            file.setProcess(0);
            file.setIsExist(true);
            file.setIsExternal(true);
            fileRepository.save(file);

            Tooth tooth = new Tooth();
            tooth.setOrderId(addExternalModelReq.getOrderId());
            tooth.setModelId(file.getId());
            tooth.setBrandId(externalModel.getBrandId());
            tooth.setMaterialId(externalModel.getMaterialId());
            tooth.setColorId(externalModel.getColorId());
            tooth.setNumber(externalModel.getToothNumber());
            tooth.setRepairType(externalModel.getRepairType());
            tooth.setStatus(ToothStatusEnum.WAIT_NEST.code);
            tooth.setIsExist(true);
            tooth.setIsExternal(true);
            toothRepository.save(tooth);

            FileExt fileExt = new FileExt();
            fileExt.setFileId(file.getId());
            fileExt.setHeight(externalModel.getHeight());
            fileExt.setToothId(tooth.getId());
            fileExt.setHeightSpecification(externalModel.getHeightSpecification());
            fileExt.setWidthSpecification(externalModel.getWidthSpecification());
            fileExt.setLengthSpecification(externalModel.getLengthSpecification());
            fileExtRepository.save(fileExt);
            list.add(file.getId());
        }
        return list;
    }

    /**
     * Returns null when the cam has no saved temp record. Otherwise it returns the cloud url, the
     * version as context, the download folder under the workspace, and a marker-file path inside
     * the unzipped folder.
     */
    @Override
    public CamTempFileDto getCamTempFile(ContinueCamReq continueCamReq) {
        CamTempFileDto camTempFileDto = new CamTempFileDto();
        Temp temp = tempRepository.oneByCondition(new SearchTempDto().setCamId(continueCamReq.getCamId()));
        if (Objects.isNull(temp)) {
            return null;
        }
        // Removes ".zip" from the local url and appends the marker file name, so "C:\t\abc.zip"
        // gives "C:\t\abc\CacheUuid.txt".
        camTempFileDto.setJudgeFilePath(temp.getLocalUrl().replaceAll(".zip", "") + "\\CacheUuid.txt");
        camTempFileDto.setDownLoadPath(continueCamReq.getWorkSpace() + "/Orders/");
        camTempFileDto.setCloudUrl(temp.getCloudUrl());
        camTempFileDto.setContext(temp.getVersion());
        return camTempFileDto;
    }

    /**
     * Maps model ids to teeth through FileExt and sets each tooth to WAIT_MILLING. It moves the
     * order to WAIT_MILLING once every one of its teeth is there, and records a workflow entry
     * listing the tooth numbers. It returns without writing anything when no FileExt links a
     * tooth.
     */
    @Override
    public void updateToNested(Set<Long> modelId) {
        List<FileExt> fileExts = fileExtRepository.listByFileIds(modelId);
        List<Long> toothIds = fileExts.stream().map(FileExt::getToothId).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(toothIds)) {
            return;
        }
        // Takes the order id of the last tooth processed, so all given models are treated as one
        // order. The starting 0 is always overwritten, because the list is non-empty here.
        Long orderId = 0L;
        List<String> toothList = new ArrayList<>();
        for (Long toothId : toothIds) {
            Tooth tooth = toothRepository.getById(toothId);
            tooth.setStatus(ToothStatusEnum.WAIT_MILLING.code);
            toothRepository.updateById(tooth);
            orderId = tooth.getOrderId();
            toothList.add(tooth.getNumber());
        }
        // Reloads every tooth of the order, so teeth not in this call also count. A single tooth
        // in any other status keeps the order status unchanged.
        if (CollectionUtils.isEmpty(toothRepository.innerListByOrderId(orderId).stream().filter(tooth -> !ToothStatusEnum.WAIT_MILLING.code.equals(tooth.getStatus())).collect(Collectors.toList()))) {
            orderRepository.updateOrderStatusById(orderId, OrderStatusEnum.WAIT_MILLING);
        }
        workFlowService.addToothWorkFlow(orderId, toothList, FlowRecordTypeEnum.TOOTH_POSITION_MANUAL);


    }

    /**
     * Returns -1 when the order is missing, 1 for the CAM flow, 2 for confirming auto-CAM, and 3
     * for the milling flow. Checks run in that order, so an IN_MILLING order whose batch is
     * IN_PROGRESS returns 2, not 3.
     */
    @Override
    public Integer judgeCamOrderJump(Long orderId, String version) {
        Order order = orderRepository.getById(orderId);
        if (ObjectUtils.isEmpty(order)) {
            return -1;
        }
        if (OrderStatusEnum.WAIT_PROCESSING.code.equals(order.getStatus())) {
            return 1;  // 待加工 -> CAM流程
        }

        AutoCamBatchDetailInfoResp autoCamBatchDetailInfoResp = autoCamBatchService.getOrderAutoCamsByOrderId(orderId);
        if (!ObjectUtils.isEmpty(autoCamBatchDetailInfoResp) && Arrays.asList(
                AutoCamBatchStatusEnum.TO_BE_CONFIRMED.code,
                AutoCamBatchStatusEnum.IN_PROGRESS.code
        ).contains(autoCamBatchDetailInfoResp.getStatus())) {
            return 2;  // 智能CAM待确认或进行中 -> 智能cam确认
        }

        // Any status other than waiting-for-milling, in-milling or finished falls back to the CAM
        // flow.
        if (!OrderStatusEnum.WAIT_MILLING.code.equals(order.getStatus()) &&
                !OrderStatusEnum.IN_MILLING.code.equals(order.getStatus()) &&
                !OrderStatusEnum.ORDER_FINISHED.code.equals(order.getStatus())) {
            return 1;  // 待加工 -> CAM流程
        }
        return 3;  // 待加工以外的其他订单 -> 铣切流程
    }


    //转盘start
    private UpCamJsonDto roundUpCamJson(UpCamJsonReq req, Cam cam) {
        RoundUpCamJsonDto roundUpCamJsonDto = buildBaseUpCamJsonDto(RoundUpCamJsonDto.class, req, cam);
        Blank blank = blankRepository.oneByCamId(cam.getId());
        blank.setIsNesting(true);
        blankRepository.updateById(blank);
        roundUpCamJsonDto.setSilo(blank.getSilo());
        roundUpCamJsonDto.setEnlargeScale(blank.getEnlargeScale());
        roundUpCamJsonDto.setBlankData(putBlankData(blank));
        roundUpCamJsonDto.setCamEquipmentList(bulidCamEquipmentList(req.getEquipmentId()));
        // The workspace already ends with a backslash, so the cache path looks like
        // "...\UP_OutputFile_3\Orders\42".
        roundUpCamJsonDto.setLocalCachePath(roundUpCamJsonDto.getWorkSpace() + "Orders\\" + cam.getId());
        updateModelNum(blank, req);
        saveBlankHistory(req, cam, blank);
        return roundUpCamJsonDto;
    }

    /**
     * Keys history rows by model and cam together, unlike the add*CamOrder methods, which key by
     * model alone. Starting the same cam again updates its rows, while starting a model under
     * another cam adds a row.
     */
    private void saveBlankHistory(UpCamJsonReq req, Cam cam, Blank blank) {
        // 构建blankHistory
        for (UpCamJsonReq.StartCamModel model : req.getModels()) {
            // 按 modelId 和 camId 检查是否存在历史记录
            BlankHistory blankHistory = blankHistoryRepository.oneByModelIdAndCamId(model.getModelId(), cam.getId());

            if (Objects.isNull(blankHistory)) {
                // 不存在，创建新记录
                blankHistory = new BlankHistory();
            }
            //3.2 BlankHistory建立数据
            blankHistory.setCamId(cam.getId());
            blankHistory.setBlankId(blank.getId());
            blankHistory.setModelId(model.getModelId());
            blankHistory.setOrderId(req.getOrderId());
            blankHistory.setMachineId(req.getEquipmentId());
            blankHistory.setSilo(req.getSiloCode());
            blankHistory.setIsExist(true);
            blankHistoryRepository.saveOrUpdate(blankHistory);
        }
    }

    //凿盘start
    private UpCamJsonDto glassUpCamJson(UpCamJsonReq req, Cam cam) {
        GlassUpCamJsonDto glassUpCamJsonDto = buildBaseUpCamJsonDto(GlassUpCamJsonDto.class, req, cam);
        glassUpCamJsonDto.setBlankInfoList(putBlankInfoList(cam));
        glassUpCamJsonDto.setCamEquipmentList(bulidCamEquipmentList(req.getEquipmentId(), cam.getType()));
        return glassUpCamJsonDto;
    }

    /**
     * Creates the requested payload subtype through its no-argument constructor and fills the
     * fields shared by all shapes. The payload's orderId holds the cam id, and the strategy gets a
     * trailing backslash.
     */
    private <T extends UpCamJsonDto> T buildBaseUpCamJsonDto(Class<T> clazz, UpCamJsonReq req, Cam cam) {
        UpCamJsonDto upCamJsonDto = null;
        try {
            upCamJsonDto = clazz.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        upCamJsonDto.setTaskType(TaskType.SYS_MODEL_DOWNLOAD.code);
        upCamJsonDto.setNcCallBackType(TaskType.CAM_UPLOAD.code);
        upCamJsonDto.setCloseCallBackType(TaskType.CAM_UPLOAD.code);
        // The language comes from the request's Accept-Language header.
        upCamJsonDto.setLanguage(TransLanguageUtil.languageTrans(httpServletRequest.getHeader("Accept-Language")));
        upCamJsonDto.setStrategy(req.getStrategy() + "\\");
        upCamJsonDto.setWorkSpace(getUpCamOutPut(req.getRootPath(), req.getOrderId(), req.getStartVersion()));
        upCamJsonDto.setOrderId(cam.getId());
        // Also saves the merged name to the cam.
        String camName = updateCamName(cam, req.getModels());
        upCamJsonDto.setOrderName(camName);
        upCamJsonDto.setIsInteract(1);
        upCamJsonDto.setIsModify(true);
        String ip = httpServletRequest.getRequestURL().toString().replaceAll(httpServletRequest.getRequestURI().substring(1), "");
        upCamJsonDto.setRequestAddress(ip);
        upCamJsonDto.setModelInfoList(bulidModelInfoList(req));
        // Startup type 0 is used when the request had no cam id, even though getUpCamJson created
        // one for it.
        upCamJsonDto.setStartupType(Objects.isNull(req.getCamId()) ? 0 : req.getStartupType());
        upCamJsonDto.setCamEquipmentId(req.getEquipmentId());
        return (T) upCamJsonDto;
    }

    /**
     * Flags every blank of the cam as nesting, then builds one info entry per blank. Materials and
     * specifications are loaded in bulk, and both must exist for each blank because they are
     * dereferenced. Missing specification sizes become 0, thickness takes the height, and several
     * fields get fixed constants.
     */
    private List<BlankInfoListResp> putBlankInfoList(Cam cam) {
        List<BlankInfoListResp> blankInfoList = new ArrayList<>();
        List<Blank> blanks = blankRepository.listByCamId(cam.getId());
        for (Blank blank : blanks) {
            blank.setIsNesting(true);
            blankRepository.updateById(blank);
        }
        // 一次性加载所有材料类型
        Map<Long, MaterialClass> materialMap = materialClassRepository.map();
        // 一次性加载所有规格
        Set<Long> specificationIds = blanks.stream()
                .map(Blank::getSpecificationId)
                .collect(Collectors.toSet());
        Map<Long, Specification> specificationMap = specificationRepository.mapByIds(specificationIds);
        for (Blank blank : blanks) {
            BlankInfoListResp blankInfoListResp = new BlankInfoListResp();
            blankInfoListResp.setSpecification(blank.getSpecification());
            blankInfoListResp.setType(blank.getShape());
            blankInfoListResp.setProvideCompanyName("up3d");
            blankInfoListResp.setSysMaterialName(materialMap.get(blank.getMaterialId()).getMaterialName());
            blankInfoListResp.setColletId(blank.getJig());
            blankInfoListResp.setBatch("1");
            blankInfoListResp.setHoleDiameter(new BigDecimal("0"));
            Specification specification = specificationMap.get(blank.getSpecificationId());
            blankInfoListResp.setDiameter(Objects.isNull(specification.getDiameter()) ? new BigDecimal("0") : specification.getDiameter());
            blankInfoListResp.setHeight(Objects.isNull(specification.getHeight()) ? new BigDecimal("0") : specification.getHeight());
            blankInfoListResp.setThickness(Objects.isNull(specification.getHeight()) ? new BigDecimal("0") : specification.getHeight());
            blankInfoListResp.setWidth(Objects.isNull(specification.getWidth()) ? new BigDecimal("0") : specification.getWidth());
            blankInfoListResp.setHoleDiameter(Objects.isNull(specification.getHoleDiameter()) ? new BigDecimal("0") : specification.getHoleDiameter());
            blankInfoListResp.setIsCenterHole(false);
            blankInfoListResp.setHolePosition(new BigDecimal("0"));
            blankInfoListResp.setEnlargeScale(new BigDecimal("1"));
            blankInfoListResp.setHardness(new BigDecimal("5600"));
            blankInfoListResp.setColorName(colorMapper.getSingleColorNameById(blank.getColorId()));
            // Chunk length comes from the specification's length. Pillar length comes from its
            // height, and pillar entries also get a fixed material name and collet 1.
            if (blank.getShape().equals(BlankShapeEnum.CHUNK.type)) {
                blankInfoListResp.setLngth(Objects.isNull(specification.getLength()) ? new BigDecimal("0") : specification.getLength());
            } else if (blank.getShape().equals(BlankShapeEnum.PILLAR.type)) {
                blankInfoListResp.setLngth(Objects.isNull(specification.getHeight()) ? new BigDecimal("0") : specification.getHeight());
                blankInfoListResp.setSysMaterialName("Premill");
                blankInfoListResp.setColletId(1);
            }
            blankInfoList.add(blankInfoListResp);
        }
        return blankInfoList;
    }

    /**
     * Marks the request's teeth IN_NEST and adds their count to the blank's model number, treating
     * a null count as 0. If any tooth number lists several positions, distinct positions are
     * counted; otherwise distinct models are counted. Models with "11,12" and "21" add 3, while
     * "11" and "21" add 2.
     */
    private void updateModelNum(Blank blank, UpCamJsonReq req) {
        Set<Long> modelIds = req.getModels().stream().map(UpCamJsonReq.StartCamModel::getModelId).collect(Collectors.toSet());
        List<Tooth> teeth = toothRepository.listByCondition(new SerachToothDto().setOrderId(req.getOrderId()).setInModelId(modelIds));
        Set<Long> toothIds = teeth.stream().map(Tooth::getId).collect(Collectors.toSet());
        toothRepository.updateToothStatusByIds(toothIds, ToothStatusEnum.IN_NEST);
        if (Objects.isNull(blank.getModelNumber())) {
            blank.setModelNumber(0);
        }
        boolean bridge = teeth.stream().filter(t -> Objects.nonNull(t.getNumber())).anyMatch(t -> t.getNumber().contains(","));
        String toothString = teeth.stream().map(Tooth::getNumber).collect(Collectors.joining(","));
        Set<String> toothSet = Arrays.stream(toothString.split(",")).collect(Collectors.toSet());
        Integer num;
        if (bridge) {
            num = blank.getModelNumber() + toothSet.size();
        } else {
            num = blank.getModelNumber() + modelIds.size();
        }
        blank.setModelNumber(num);
        blankRepository.updateById(blank);
    }

    /**
     * Merges the patient names of the request's models with the existing cam name, split on " | ",
     * into a hash set. Duplicates disappear and the order is not kept: "A | B" plus patients B and
     * C gives A, B and C in set order. The result is saved to the cam and returned. The cam name
     * must be non-null.
     */
    private String updateCamName(Cam cam, List<UpCamJsonReq.StartCamModel> models) {
        Set<Long> modelIds = models.stream().map(UpCamJsonReq.StartCamModel::getModelId).collect(Collectors.toSet());
        Set<Long> tradeIds = fileRepository.getByIds(modelIds).stream().map(File::getOrderId).collect(Collectors.toSet());
        List<Patient> patient = patientRepository.getByIds(orderRepository.getByIds(tradeIds).stream().map(Order::getPatientId).collect(Collectors.toSet()));
        Set<String> patientNameSet = patient.stream().map(Patient::getName).collect(Collectors.toSet());
        String[] split = cam.getName().split(" [|] ");
        Collections.addAll(patientNameSet, split);
        String patientName = String.join(" | ", patientNameSet);
        cam.setName(patientName);
        camRepository.updateById(cam);
        return patientName;
    }

    /**
     * Builds round blank data from the blank, its specification, material and color; thickness
     * repeats the height. The specification and material must exist, and a missing color gives the
     * name "none".
     */
    private BlankData putBlankData(Blank blank) {
        BlankData blankData = new BlankData();
        blankData.setSpecification(blank.getSpecification());
        blankData.setType(1);
        blankData.setProvideCompanyName("up3d");
        Specification specification = specificationRepository.getById(blank.getSpecificationId());
        blankData.setHeight(specification.getHeight());
        blankData.setDiameter(specification.getDiameter());
        blankData.setThickness(specification.getHeight());
        MaterialClass materialClass = materialClassRepository.getById(blank.getMaterialId());
        blankData.setSysMaterialName(materialClass.getMaterialName());
        blankData.setEnlargeScale(blank.getEnlargeScale());
        blankData.setBatch(blank.getBatch());
        blankData.setHasSteps(true);
        ColorResponse color = colorMapper.getSingleColorById(blank.getColorId());
        blankData.setColorName(color == null ? "none" : color.getName());
        return blankData;
    }

    /**
     * Used for chunk and pillar cams. The machine is dereferenced directly, so it must exist. The
     * model id and version both come from the system id, with 0 and "0" when it is null.
     */
    private List<CamEquipment> bulidCamEquipmentList(Long equipmentId, Integer shape) {
        MillEquipment equipment = millEquipmentRepository.oneById(equipmentId);
        CamEquipment camEquipment = new CamEquipment();
        camEquipment.setEquipmentId(equipment.getId());
        camEquipment.setEquipmentName(equipment.getName());
        camEquipment.setEquipmentModel(EquipmentType.getTypeByCode(equipment.getEquipmentType()));
        camEquipment.setEquipmentModelId(Objects.isNull(equipment.getSysId()) ? 0L : Long.valueOf(equipment.getSysId()));
        camEquipment.setVersion(Objects.isNull(equipment.getSysId()) ? "0" : String.valueOf(equipment.getSysId()));
        // The serial depends only on the cam's shape, not on the machine.
        camEquipment.setSerial(putGlassSerial(shape));
        camEquipment.setIsUpdate(true);
        List<CamEquipment> list = new ArrayList<>();
        list.add(camEquipment);
        return list;
    }

    /**
     * Used for round cams. When the machine is missing, this returns an empty list instead of
     * failing.
     */
    private List<CamEquipment> bulidCamEquipmentList(Long equipmentId) {
        MillEquipment equipment = millEquipmentRepository.oneById(equipmentId);
        if (Objects.isNull(equipment)) {
            //设备不存在时返回空列表，不报错
            return new ArrayList<>();
        }
        CamEquipment camEquipment = new CamEquipment();
        camEquipment.setEquipmentId(equipment.getId());
        camEquipment.setEquipmentName(equipment.getName());
        camEquipment.setEquipmentModel(EquipmentType.getTypeByCode(equipment.getEquipmentType()));
        camEquipment.setEquipmentModelId(Objects.isNull(equipment.getSysId()) ? 0L : Long.valueOf(equipment.getSysId()));
        camEquipment.setVersion(Objects.isNull(equipment.getSysId()) ? "0" : String.valueOf(equipment.getSysId()));
        // Round serials depend on the machine type.
        camEquipment.setSerial(putRoundSerial(equipment));
        camEquipment.setIsUpdate(true);
        List<CamEquipment> list = new ArrayList<>();
        list.add(camEquipment);
        return list;
    }

    /**
     * Keeps the machine's stored serial except for the two types listed, which get fixed strings.
     */
    private String putRoundSerial(MillEquipment equipment) {
        String serial = equipment.getSerial();
        if (equipment.getEquipmentType().equals(EquipmentType.P53.type)) {
            serial = "P53-X";
        } else if (equipment.getEquipmentType().equals(EquipmentType.P53DC.type)) {
            serial = "P53-DC-X";
        }
        return serial;
    }

    /**
     * PILLAR gets its own fixed serial, and SQUARE and every other shape share one serial. The
     * shape must be non-null.
     */
    private String putGlassSerial(Integer shape) {
        String serial = "";
        if (shape.equals(BlankShapeEnum.SQUARE.type)) {
            serial = "C420-G";
        } else if (shape.equals(BlankShapeEnum.PILLAR.type)) {
            serial = "C420-P";
        } else {
            serial = "C420-G";
        }
        return serial;
    }

    /**
     * For each requested model, loads its FileExt by file id, then the linked tooth, and reports
     * the repair type converted to a CAM style name, the height from FileExt and the path from the
     * request. Both rows must exist, and models saved by addExternalModel have them.
     */
    private List<StartCamModel> bulidModelInfoList(UpCamJsonReq req) {
        List<StartCamModel> modelInfoList = new ArrayList<>();
        for (UpCamJsonReq.StartCamModel model : req.getModels()) {
            FileExt fileExt = fileExtRepository.oneByFileId(model.getModelId());
            StartCamModel startCamModel = new StartCamModel();
            startCamModel.setModelId(model.getModelId());
            Tooth tooth = toothRepository.getById(fileExt.getToothId());
            startCamModel.setModelType(CamStyleTypeEnum.converCamStyleType(tooth.getRepairType()).name);
            startCamModel.setModelHeight(fileExt.getHeight());
            startCamModel.setModelPath(model.getModelPath());
            modelInfoList.add(startCamModel);
        }
        return modelInfoList;
    }


}
