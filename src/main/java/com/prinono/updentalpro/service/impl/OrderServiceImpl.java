/*
 * Implements the order service behind the chairside order screens. It offers the choices for
 * creating an order, saves and edits repair, plant, orthodontic and full-mouth orders together
 * with their patient, doctor, teeth and attachments, and builds list, echo and detail views. It
 * also creates nest orders from design-model files, converts and packages intraoral scan files for
 * export, and pushes orders to a remote public order service or to another company. Nearly every
 * method loads an Order through orderRepository, enriches it from the file, fileExt, tooth and
 * auto-CAM repositories, and writes changes back with updateById. Times are stored as epoch
 * seconds and multiplied by 1000 before formatting, and multi-tooth units keep their numbers as
 * one comma-joined string.
 */
package com.prinono.updentalpro.service.impl;
import com.prinono.chair.saas.uplink.cncServer.interfaces.FileOpreation;
import com.prinono.chair.saas.uplink.cncServer.service.EquipmentCommonOperationService;
import com.prinono.updentalpro.dao.ColorMapper;
import com.prinono.updentalpro.dao.CreateOrderProcessMapper;
import com.prinono.updentalpro.dataSync.repository.EquipmentRepository;
import com.prinono.updentalpro.enums.ColorInfoTypeEnum;
import com.prinono.updentalpro.enums.OrderTypeEnum;
import com.prinono.updentalpro.enums.StyleTypeEnum;
import com.prinono.updentalpro.frame.helper.MongoHelper;
import com.prinono.updentalpro.frame.international.International;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.ColorInfo;
import com.prinono.updentalpro.pojo.entity.InstallPreferences;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.ProcessDetail;
import com.prinono.updentalpro.pojo.response.ColorResponse;
import com.prinono.updentalpro.pojo.response.CreateOrderBrandResp;
import com.prinono.updentalpro.pojo.response.CreateOrderInformation;
import com.prinono.updentalpro.pojo.response.CreateOrderMaterialClassResp;
import com.prinono.updentalpro.pojo.response.CreateOrderStyleTypeResp;
import com.prinono.updentalpro.pojo.response.InstallConfigResp;
import com.prinono.updentalpro.pojo.response.SysStandardRes;
import com.prinono.updentalpro.repository.AutoCamBatchRepository;
import com.prinono.updentalpro.repository.AutoCamRepository;
import com.prinono.updentalpro.repository.BlankHistoryRepository;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.BrandRepository;
import com.prinono.updentalpro.repository.CamRepository;
import com.prinono.updentalpro.repository.ColorInfoRepository;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.InstallPreferencesRepository;
import com.prinono.updentalpro.repository.IntraoralRepository;
import com.prinono.updentalpro.repository.LocalDhSentOrdersRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.MillEquipmentJigRepository;
import com.prinono.updentalpro.repository.MillEquipmentRepository;
import com.prinono.updentalpro.repository.OcclusalRelationshipRepository;
import com.prinono.updentalpro.repository.OrderFinishRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.PatientRepository;
import com.prinono.updentalpro.repository.SpecificationRepository;
import com.prinono.updentalpro.repository.StrategyMachineRepository;
import com.prinono.updentalpro.repository.SyncTaskRepository;
import com.prinono.updentalpro.repository.TempRepository;
import com.prinono.updentalpro.repository.TokenRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.repository.UploadOssStreamQueueRepository;
import com.prinono.updentalpro.repository.WorkFlowRepository;
import com.prinono.updentalpro.service.AiCrownStatusService;
import com.prinono.updentalpro.service.AttachmentService;
import com.prinono.updentalpro.service.AutoCamBatchService;
import com.prinono.updentalpro.service.ColorService;
import com.prinono.updentalpro.service.DoctorService;
import com.prinono.updentalpro.service.FileService;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.InstallConfigService;
import com.prinono.updentalpro.service.IntraoralHardWareService;
import com.prinono.updentalpro.service.MillEquipmentJigService;
import com.prinono.updentalpro.service.MillService;
import com.prinono.updentalpro.service.OSSService;
import com.prinono.updentalpro.service.OemService;
import com.prinono.updentalpro.service.OnlineAuthService;
import com.prinono.updentalpro.service.OrderService;
import com.prinono.updentalpro.service.PatientService;
import com.prinono.updentalpro.service.SockPushForWebService;
import com.prinono.updentalpro.service.StartAppService;
import com.prinono.updentalpro.service.TokenService;
import com.prinono.updentalpro.service.ToothService;
import com.prinono.updentalpro.service.WorkFlowService;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.enums.AttachmentTypeEnum;
import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.enums.WebSocketForWebTypeEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.pojo.dto.PublicTooth;
import com.prinono.updentalpro.pojo.dto.StyleUnitCompareDTO;
import com.prinono.updentalpro.pojo.dto.ToothConversionOldDto;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.entity.WorkFlow;
import com.prinono.updentalpro.pojo.request.SaveOrderReq;
import com.prinono.updentalpro.pojo.request.SaveRepairAndPlantOrderReq;
import com.prinono.updentalpro.pojo.request.UpdateOrderFinishReq;
import com.prinono.updentalpro.pojo.request.UpdateToothReq;
import com.prinono.updentalpro.util.BeanCopierUtil;
import com.prinono.updentalpro.util.DateUtil;
import com.prinono.updentalpro.util.NetUtil;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import org.apache.commons.lang3.StringUtils;
import org.springframework.util.ObjectUtils;
import com.anwen.mongo.model.PageResult;
import com.prinono.updentalpro.enums.CamStyleTypeEnum;
import com.prinono.updentalpro.enums.ExpatriateStatus;
import com.prinono.updentalpro.enums.OrderStatusEnum;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.frame.PageQuery;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchFileDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SerachToothDto;
import com.prinono.updentalpro.pojo.entity.AutoCam;
import com.prinono.updentalpro.pojo.entity.AutoCamBatch;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.LocalDhSentOrders;
import com.prinono.updentalpro.pojo.request.OrderPageReq;
import com.prinono.updentalpro.pojo.response.NestOrderEchoResp;
import com.prinono.updentalpro.pojo.response.NestOrderPageResp;
import com.prinono.updentalpro.pojo.response.OrderEchoResp;
import com.prinono.updentalpro.pojo.response.OrderPageResp;
import com.prinono.updentalpro.pojo.response.OrthodonticOrderEchoResp;
import com.prinono.updentalpro.pojo.response.OrthodonticOrderPageResp;
import com.prinono.updentalpro.pojo.response.PatientEchoResp;
import com.prinono.updentalpro.pojo.response.RepairAndPlantOrderEchoResp;
import com.prinono.updentalpro.pojo.response.RepairAndPlantOrderPageResp;
import com.prinono.updentalpro.pojo.response.TreatyResp;
import java.text.SimpleDateFormat;
import java.util.Date;
import com.google.common.collect.Sets;
import com.prinono.updentalpro.dataSync.entity.Equipment;
import com.prinono.updentalpro.enums.ProcessEnum;
import com.prinono.updentalpro.frame.interceptor.TokenContextHolder;
import com.prinono.updentalpro.pojo.response.LocalNetOrderResp;
import com.prinono.updentalpro.pojo.response.NeckEdgeLineAbleResp;
import com.prinono.updentalpro.pojo.response.OrderDetailResp;
import com.prinono.updentalpro.pojo.response.OrderNcResp;
import com.prinono.updentalpro.pojo.response.OrthodonticOrderDetailResp;
import com.prinono.updentalpro.pojo.response.PatientResp;
import com.prinono.updentalpro.pojo.response.RepairAndPlantOrderDetailResp;
import com.prinono.updentalpro.pojo.response.ToothResp;
import java.util.Locale;
import org.jetbrains.annotations.NotNull;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;
import com.prinono.updentalpro.enums.BusinessTypeEnum;
import com.prinono.updentalpro.enums.ExportStatusEnum;
import com.prinono.updentalpro.enums.TaskStatusEnum;
import com.prinono.updentalpro.frame.helper.EncryptConvertUtil;
import com.prinono.updentalpro.frame.helper.TransPlyDto;
import com.prinono.updentalpro.pojo.entity.Intraoral;
import com.prinono.updentalpro.pojo.entity.OcclusalRelationship;
import com.prinono.updentalpro.pojo.entity.SyncTask;
import com.prinono.updentalpro.pojo.response.DeviceAuthInfoResp;
import com.prinono.updentalpro.pojo.response.ExportAuthResp;
import com.prinono.updentalpro.util.MatrixUtil;
import com.prinono.updentalpro.util.RegistryPath;
import com.prinono.updentalpro.util.RegistryUtil2;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import com.prinono.updentalpro.enums.GenreEnum;
import com.prinono.updentalpro.enums.ToothStatusEnum;
import com.prinono.updentalpro.pojo.dto.AppModelDto;
import com.prinono.updentalpro.pojo.dto.BaseFileDto;
import com.prinono.updentalpro.pojo.entity.Patient;
import com.prinono.updentalpro.pojo.request.ExportPathReq;
import com.prinono.updentalpro.pojo.request.ReprocessingReq;
import com.prinono.updentalpro.pojo.request.SaveNestOrderReq;
import com.prinono.updentalpro.pojo.response.ExportPathResp;
import com.prinono.updentalpro.pojo.response.PatientInfo;
import java.math.BigDecimal;
import java.util.HashMap;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.UpdateCncQueueReq;
import com.prinono.updentalpro.enums.OperateProcessEnum;
import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.dto.PublicCompanyDto;
import com.prinono.updentalpro.pojo.entity.BlankHistory;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.pojo.entity.Token;
import com.prinono.updentalpro.pojo.request.ActiveDeviceReq;
import com.prinono.updentalpro.pojo.request.AddChairOrder;
import com.prinono.updentalpro.pojo.request.BaseOrderSendReq;
import com.prinono.updentalpro.pojo.request.ColorMap;
import com.prinono.updentalpro.pojo.request.ThirdOrderCreateReq;
import com.prinono.updentalpro.pojo.response.NcMillDataResp;
import com.prinono.updentalpro.pojo.response.ReprocessingResp;
import com.prinono.updentalpro.pojo.response.SubModelAndSerialResp;
import com.prinono.updentalpro.pojo.response.SysColorRes;
import com.google.common.collect.Lists;
import com.prinono.updentalpro.enums.ReasonForFailureEnum;
import com.prinono.updentalpro.frame.workflow.EnableWorkFlow;
import com.prinono.updentalpro.pojo.dto.QueueUploadDto;
import com.prinono.updentalpro.pojo.dto.third.ThirdBaseOrderDto;
import com.prinono.updentalpro.pojo.dto.third.ThirdJigDto;
import com.prinono.updentalpro.pojo.dto.third.ThirdMachineDto;
import com.prinono.updentalpro.pojo.dto.third.ThirdMaterialDto;
import com.prinono.updentalpro.pojo.dto.third.ThirdModelFileDto;
import com.prinono.updentalpro.pojo.dto.third.ThirdStyleUnitDto;
import com.prinono.updentalpro.pojo.entity.MillEquipmentJig;
import com.prinono.updentalpro.pojo.entity.Specification;
import com.prinono.updentalpro.pojo.entity.StrategyMachine;
import com.prinono.updentalpro.pojo.entity.UploadOssStreamQueue;
import com.prinono.updentalpro.pojo.request.AddIntraoralMakeReq;
import com.prinono.updentalpro.util.StrUtils;
import com.prinono.updentalpro.enums.AutoCamBatchStatusEnum;
import com.prinono.updentalpro.enums.software.sonresult.CadResult;
import com.prinono.updentalpro.enums.software.sonresult.ScanResult;
import com.prinono.updentalpro.frame.workflow.WorkFlowParameter;
import com.prinono.updentalpro.pojo.dto.SorealMessageDto;
import com.prinono.updentalpro.pojo.entity.Doctor;
import com.prinono.updentalpro.pojo.entity.OrderFinish;
import com.prinono.updentalpro.pojo.request.SaveOrthodonticOrderReq;
import com.prinono.updentalpro.pojo.response.AutoCamBatchDetailInfoResp;
import com.prinono.updentalpro.pojo.response.SendContractLabResp;
import com.prinono.updentalpro.pojo.response.SimpleOrderInfo;
import com.prinono.updentalpro.pojo.response.StatusResp;
import com.prinono.updentalpro.util.IdentityTrans;

/**
 * Spring singleton whose collaborators are all field-injected. Spring resolves the
 * HttpServletRequest field to the request being served, so the methods that read the remote
 * address or the Accept-Language header only work inside a web request.
 */
@Service
public class OrderServiceImpl implements OrderService {

    private static final Logger log = LoggerFactory.getLogger(OrderServiceImpl.class);
    @Autowired
    private CreateOrderProcessMapper createOrderProcessMapper;

    @Autowired
    private InstallPreferencesRepository installPreferencesRepository;

    @Autowired
    private OrderRepository orderRepository;

    @Autowired
    private ToothService toothService;

    @Autowired
    private PatientService patientService;

    @Autowired
    private AttachmentService attachmentService;

    @Autowired
    private DoctorService doctorService;

    @Autowired
    private MaterialClassRepository materialClassRepository;

    @Autowired
    private BrandRepository brandRepository;

    @Autowired
    private ToothRepository toothRepository;

    @Autowired
    private FileService fileService;

    @Autowired
    private PatientRepository patientRepository;

    @Autowired
    private WorkFlowService workFlowService;

    @Autowired
    private ColorMapper colorMapper;

    @Autowired
    private FileRepository fileRepository;

    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;

    @Autowired
    private FileExtRepository fileExtRepository;

    @Autowired
    private InstallConfigService installConfigService;

    @Autowired
    private WorkFlowRepository workFlowRepository;

    @Autowired
    private FileOpreation fileOpreation;

    @Autowired
    private IntraoralHardWareService intraoralHardWareService;

    @Autowired
    private TempRepository tempRepository;

    @Autowired
    private AutoCamBatchService autoCamBatchService;

    @Autowired
    private AutoCamBatchRepository autoCamBatchRepository;

    @Autowired
    private AiCrownStatusService aiCrownStatusService;

    @Autowired
    private International international;

    @Autowired
    private TokenService tokenService;

    @Autowired
    private SockPushForWebService sockPushForWebService;

    /**
     * Supplies the caller's remote address to saveOrder and the Accept-Language header elsewhere.
     * Only the exact header value zh-cn switches placeholder names to Chinese in pageOrder,
     * saveNestOrder and getTodaySimpleOrderList.
     */
    @Autowired
    private HttpServletRequest httpServletRequest;

    @Autowired
    private LocalDhSentOrdersRepository localDhSentOrdersRepository;

    @Autowired
    private StartAppService startAppService;

    @Autowired
    private UploadOssStreamQueueRepository uploadOssStreamRepository;

    @Autowired
    private IntraoralRepository intraoralRepository;

    @Autowired
    private OSSService ossService;

    @Autowired
    private OemService oemService;

    @Autowired
    private AutoCamRepository autoCamRepository;

    @Autowired
    private CamRepository camRepository;

    @Autowired
    private BlankRepository blankRepository;

    @Autowired
    private EquipmentRepository equipmentRepository;

    @Autowired
    private EquipmentCommonOperationService equipmentCommonOperationService;

    @Autowired
    private MillService millService;

    @Autowired
    private TokenRepository tokenRepository;

    @Autowired
    private OnlineAuthService onlineAuthService;

    @Autowired
    private OrderFinishRepository orderFinishRepository;

    @Autowired
    private MillEquipmentRepository millEquipmentRepository;

    @Autowired
    private StrategyMachineRepository strategyMachineRepository;

    @Autowired
    private MillEquipmentJigRepository millEquipmentJigRepository;

    @Autowired
    private SpecificationRepository specificationRepository;

    @Autowired
    private MillEquipmentJigService millEquipmentJigService;

    @Autowired
    private MongoHelper mongoHelper;

    @Autowired
    private SyncTaskRepository syncTaskRepository;

    /**
     * One shared pool runs two kinds of work. transferFile uses it for the per-file scan
     * conversions and waits for them, while generateTotalZipFile uses it for the background zip
     * task and does not wait.
     */
    @Autowired
    private ThreadPoolExecutor threadPoolExecutor;

    @Autowired
    private ColorInfoRepository colorInfoRepository;

    @Autowired
    private ColorService colorService;

    @Autowired
    private OcclusalRelationshipRepository occlusalRelationshipRepository;

    @Autowired
    private BlankHistoryRepository blankHistoryRepository;

    /**
     * Assembles the create-order form data. It returns the common and uncommon style types for the
     * order type, plus two material lists in which each material carries its available brands as
     * skus.
     */
    @Override
    public CreateOrderInformation getInformationForCreatingOrder(Integer orderType) {
        CreateOrderInformation createOrderInformation = new CreateOrderInformation();
        // Common style types
        List<StyleTypeEnum> commStyleTypes = StyleTypeEnum.getCommonStylesByOrderType(orderType);
        // Uncommon style types
        List<StyleTypeEnum> unCommStyleTypes = StyleTypeEnum.getUnCommonStylesByOrderType(orderType);
        // Both style lists are mapped field for field. The enum code fills both id and styleType,
        // so the client can use either one.
        List<CreateOrderStyleTypeResp> commonStyleTypes = new ArrayList<>();
        List<CreateOrderStyleTypeResp> unCommonStyleTypes = new ArrayList<>();
        for (StyleTypeEnum commStyleType : commStyleTypes) {
            CreateOrderStyleTypeResp createOrderStyleTypeResp = new CreateOrderStyleTypeResp();
            createOrderStyleTypeResp.setId(commStyleType.code);
            createOrderStyleTypeResp.setName(commStyleType.name);
            createOrderStyleTypeResp.setType(commStyleType.type);
            createOrderStyleTypeResp.setStyleType(commStyleType.code);
            commonStyleTypes.add(createOrderStyleTypeResp);
        }
        for (StyleTypeEnum unCommStyleType : unCommStyleTypes) {
            CreateOrderStyleTypeResp createOrderStyleTypeResp = new CreateOrderStyleTypeResp();
            createOrderStyleTypeResp.setId(unCommStyleType.code);
            createOrderStyleTypeResp.setName(unCommStyleType.name);
            createOrderStyleTypeResp.setType(unCommStyleType.type);
            createOrderStyleTypeResp.setStyleType(unCommStyleType.code);
            unCommonStyleTypes.add(createOrderStyleTypeResp);
        }
        // Available materials are ordered by ascending sort value. Their brands are fetched in a
        // single query keyed by material class id rather than once per class.
        List<MaterialClass> materialClasses = materialClassRepository.getAvailableMaterialList();
        materialClasses = materialClasses.stream().sorted(Comparator.comparingInt(MaterialClass::getSort)).collect(Collectors.toList());
        Set<Long> classIds = materialClasses.stream().map(MaterialClass::getId).collect(Collectors.toSet());
        Map<Long, List<Brand>> availableClassIdMap = brandRepository.getAvailableClassIdMap(classIds);
        // Common materials with their SKUs, in sort order
        List<CreateOrderMaterialClassResp> createOrderMaterialClassResps = new ArrayList<>();
        for (MaterialClass materialClass : materialClasses) {
            // A class with no available brand gets null from the map, so it ends up with an empty
            // sku list rather than a missing one.
            List<Brand> brands = availableClassIdMap.get(materialClass.getId());
            CreateOrderMaterialClassResp createOrderMaterialClassResp = new CreateOrderMaterialClassResp();
            createOrderMaterialClassResp.setId(materialClass.getId());
            createOrderMaterialClassResp.setMaterialName(materialClass.getMaterialName());
            createOrderMaterialClassResp.setImage(materialClass.getImage());
            List<CreateOrderBrandResp> skus = new ArrayList<>();
            if (!CollectionUtils.isEmpty(brands)) {
                for (Brand brand : brands) {
                    CreateOrderBrandResp sku = new CreateOrderBrandResp();
                    sku.setId(brand.getId());
                    sku.setName(brand.getName());
                    sku.setSysMaterialId(brand.getClassId());
                    // Skus have no image of their own; each one reuses the image of its material
                    // class.
                    sku.setImage(materialClass.getImage());
                    skus.add(sku);
                }
            }
            createOrderMaterialClassResp.setSkus(skus);
            createOrderMaterialClassResps.add(createOrderMaterialClassResp);
        }

        // 非常用型
        List<MaterialClass> unCommonMaterials = materialClassRepository.list();
        // The uncommon list starts from every material class, not just the available ones, and is
        // sorted the same way. Brands are still limited to available ones by
        // getAvailableClassIdMap.
        unCommonMaterials = unCommonMaterials.stream().sorted(Comparator.comparingInt(MaterialClass::getSort)).collect(Collectors.toList());
        Set<Long> unCommonClassIds = unCommonMaterials.stream().map(MaterialClass::getId).collect(Collectors.toSet());
        Map<Long, List<Brand>> unCommonClassIdMap = brandRepository.getAvailableClassIdMap(unCommonClassIds);

        List<CreateOrderMaterialClassResp> createOrderUnCommonMaterialClassResps = new ArrayList<>();
        for (MaterialClass materialClass : unCommonMaterials) {
            List<Brand> brands = unCommonClassIdMap.get(materialClass.getId());
            CreateOrderMaterialClassResp createOrderMaterialClassResp = new CreateOrderMaterialClassResp();
            createOrderMaterialClassResp.setId(materialClass.getId());
            createOrderMaterialClassResp.setMaterialName(materialClass.getMaterialName());
            createOrderMaterialClassResp.setImage(materialClass.getImage());
            List<CreateOrderBrandResp> skus = new ArrayList<>();
            if (!CollectionUtils.isEmpty(brands)) {
                for (Brand brand : brands) {
                    CreateOrderBrandResp sku = new CreateOrderBrandResp();
                    sku.setId(brand.getId());
                    sku.setName(brand.getName());
                    sku.setSysMaterialId(brand.getClassId());
                    sku.setImage(materialClass.getImage());
                    skus.add(sku);
                }
            }
            createOrderMaterialClassResp.setSkus(skus);
            createOrderUnCommonMaterialClassResps.add(createOrderMaterialClassResp);
        }
        createOrderInformation.setCommonStyleTypes(commonStyleTypes);
        createOrderInformation.setUnCommonStyleTypes(unCommonStyleTypes);
        createOrderInformation.setCommonMaterialDtos(createOrderMaterialClassResps);
        // The same uncommon list object is handed to both umCommonMaterialDtos and
        // sysMaterialDtos, so the two fields always hold identical content.
        createOrderInformation.setUmCommonMaterialDtos(createOrderUnCommonMaterialClassResps);
        createOrderInformation.setSysMaterialDtos(createOrderUnCommonMaterialClassResps);

        // Move style type 13 to the front of the common style types
        buildCommonStyleTypesSort(createOrderInformation.getCommonStyleTypes());
        return createOrderInformation;
    }

    /**
     * Moves every entry whose styleType is 13 to the head of the list, in place, keeping the rest
     * in their original order. For example, styles [5, 13, 7] become [13, 5, 7]. An empty or null
     * list is left untouched.
     */
    private void buildCommonStyleTypesSort(List<CreateOrderStyleTypeResp> commonStyleTypes) {
        if (CollectionUtils.isEmpty(commonStyleTypes)) {
            return;
        }
        List<CreateOrderStyleTypeResp> matchingItems = commonStyleTypes.stream()
                .filter(createOrderStyleTypeResp -> createOrderStyleTypeResp.getStyleType().equals(13))
                .collect(Collectors.toList());
        // removeAll followed by addAll at index 0 also keeps the matching entries in their
        // original relative order.
        commonStyleTypes.removeAll(matchingItems);
        commonStyleTypes.addAll(0, matchingItems);
    }

    /**
     * Returns custom colors expanded by ColorService, one group per color type. Groups appear in
     * the iteration order of the HashMap that groupingBy builds, not in any declared sort.
     */
    @Override
    public List<SysStandardRes> getChairColors() {
        // custom colors, grouped by color type
        List<SysStandardRes> result = new ArrayList<>();
        // Passing null as the first argument, with only the CUSTOMIZE type in the list, restricts
        // the query to customized colors.
        List<ColorInfo> colorInfoList = colorInfoRepository.getColorByType(null, Collections.singletonList(ColorInfoTypeEnum.CUSTOMIZE.type));
        Map<Integer, List<ColorInfo>> map = colorInfoList.stream().collect(Collectors.groupingBy(ColorInfo::getColorType));
        map.forEach((k, y) -> {
            result.addAll(colorService.getSysStandardRes(k, y));
        });
        return result;
    }


    /**
     * Query the corresponding {@link ColorResponse} list based on the color ID.
     *
     * @param colorIds color IDs
     * @return matching colors
     */
    public List<ColorResponse> getColorByIds(Collection<Long> colorIds) {
        // Loads every color and filters in memory. Callers pass a Set, so each contains check is
        // constant time, and ids with no matching color simply drop out.
        return colorService.getAllColors().stream()
                .filter(color -> colorIds.contains(color.getId()))
                .collect(Collectors.toList());
    }

    /**
     * Getting information about the creation of an order
     *
     * @param orderType order type
     * @return A collection of ProcessDetail
     */
    @Override
    public List<ProcessDetail> getCreateOrderProcess(Integer orderType) {
        // Picks the creation steps by trade type. With the openSoreal switch off, the answer is
        // always trade type 1. Otherwise the installation preference gives 1 for only-oral and 0
        // otherwise, and later checks override it in order: orthodontics forces 1, a plant order
        // with 1 and home page config 0 drops to 0, full mouth forces 0, and nest forces 2.
        // Example: switch on, preference 1, plant type and home config 0 give trade type 0.
        InstallPreferences oneLast = installPreferencesRepository.getOneLast();
        InstallConfigResp installConfig = installConfigService.getInstallConfig();
        // getOpenSoreal() is unboxed here, so the install config must carry a non-null value.
        if (!installConfig.getOpenSoreal()) {
            return createOrderProcessMapper.processByTradeType(1);
        } else {
            Integer isOnlyOral = oneLast.getIsOnlyOral() == 1 ? 1 : 0;
            // Orthodontic classification, using oral tradecode
            if (OrderTypeEnum.Orthodontics.code.equals(orderType)) {
                isOnlyOral = 1;
            }
            // Plant orders use trade type 0 when the home page function config is 0
            if (OrderTypeEnum.Plant.code.equals(orderType) && isOnlyOral.equals(1) && installConfigService.getHomePageFunctionConfig().equals(0)) {
                isOnlyOral = 0;
            }
            // Full set of dental mode, using full set of dental ids
            if (OrderTypeEnum.FullMouth.code.equals(orderType)) {
                isOnlyOral = 0;
            }
            // The Nest, using the Nest tradecode
            if (OrderTypeEnum.Nest.code.equals(orderType)) {
                isOnlyOral = 2;
            }
            return createOrderProcessMapper.processByTradeType(isOnlyOral);
        }
    }

    /**
     * Get the creating process information according to the order number
     *
     * @param orderId The order number
     * @return A collection of ProcessDetail
     */
    @Override
    public List<ProcessDetail> getCreateOrderProcessByOrderId(Long orderId) {
        // Applies the same trade type rules as getCreateOrderProcess, but reads the order type
        // from the stored order. getStatusByOrderId relies on the number of steps returned here.
        Order order = orderRepository.getById(orderId);
        InstallPreferences oneLast = installPreferencesRepository.getOneLast();
        InstallConfigResp installConfig = installConfigService.getInstallConfig();
        if (!installConfig.getOpenSoreal()) {
            return createOrderProcessMapper.processByTradeType(1);
        } else {
            Integer orderType = order.getType();
            Integer isOnlyOral = oneLast.getIsOnlyOral() == 1 ? 1 : 0;
            // Orthodontic classification, using oral tradecode
            if (OrderTypeEnum.Orthodontics.code.equals(orderType)) {
                isOnlyOral = 1;
            }
            // Plant orders use trade type 0 when the home page function config is 0
            if (OrderTypeEnum.Plant.code.equals(orderType) && isOnlyOral.equals(1) && installConfigService.getHomePageFunctionConfig().equals(0)) {
                isOnlyOral = 0;
            }
            // Full set of dental mode, using full set of dental ids
            if (OrderTypeEnum.FullMouth.code.equals(orderType)) {
                isOnlyOral = 0;
            }
            // The Nest, using the Nest tradecode
            if (OrderTypeEnum.Nest.code.equals(orderType)) {
                isOnlyOral = 2;
            }
            return createOrderProcessMapper.processByTradeType(isOnlyOral);
        }
    }

    /**
     * Builds a random string of the given length from the 62 letters and digits, drawing each
     * character with SecureRandom; a length of 0 gives an empty string. saveOrder stores a
     * 100-character value as the order's characterSet, which the scan conversion later passes to
     * EncryptConvertUtil.
     */
    public static String generate(int length) {
        String CHAR_SET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        return IntStream.range(0, length)
                .map(i -> random.nextInt(CHAR_SET.length()))
                .mapToObj(randomIndex -> String.valueOf(CHAR_SET.charAt(randomIndex)))
                .collect(Collectors.joining());
    }


    @Override
    public Long saveOrder(SaveOrderReq saveOrderReq) {
        // Creates or edits an order. A missing orderId means creation: defaults, patient and
        // doctor sync, first save, a web push, a SAVE_ORDER workflow record and the order-finish
        // creation time. An existing id means an edit, which is rejected for dispatched orders.
        // Both paths then store teeth and attachments for repair or plant orders, attachments for
        // orthodontic or full-mouth orders, and return the order id.
        Order order = BeanCopierUtil.copy(saveOrderReq, Order.class);
        List<File> scanModelList = new ArrayList<>();
        if (ObjectUtils.isEmpty(saveOrderReq.getOrderId())) {
            // characterSet, backupStatus and uuid are set only here, on creation; edits never
            // replace them.
            order.setCharacterSet(generate(100));
            order.setBackupStatus(1);
            order.setUuid(UUID.randomUUID().toString());
            this.synchronizeOrderPatientAndDoctor(saveOrderReq, order);
            // setGeneralOrderInfo must run before setRepairAndPlantOrderInfo. It sets ifGenre to
            // FDI, and the repair or plant step then overrides that with the requested notation.
            setGeneralOrderInfo(saveOrderReq, order);
            setRepairAndPlantOrderInfo(saveOrderReq, order);
            setOrthodonticOrderInfo(saveOrderReq, order);

            // The save assigns the order id, which the workflow record, the finish record and the
            // teeth below all depend on.
            orderRepository.save(order);

            Integer webSocketType = saveOrderReq.getType();
            // getFromMedit() is unboxed here. It cannot be null because
            // synchronizeOrderPatientAndDoctor has just defaulted it to false.
            if(saveOrderReq.getFromMedit()){
                //ws推送到web medit订单
                webSocketType = OrderTypeEnum.Medit.code;
                sockPushForWebService.pushWeb(WebSocketForWebTypeEnum.NEW_ORDER.type,webSocketType);
            }else{
                //web 新订单推送 web订单页面
                //计算 需要排除掉的ip 排除掉当前ip 防止推送网页端 发送同样推送
                Set<String> excludeSids = new HashSet<>();
                if(httpServletRequest.getRemoteAddr().equals("127.0.0.1")){
                    //本机调用 排除本机所有ip
                    excludeSids =  NetUtil.getLocalIp4Addresses();
                }else{
                    excludeSids.add(httpServletRequest.getRemoteAddr());
                }
                excludeSids.add("127.0.0.1");
                sockPushForWebService.pushWebExcludeSids(WebSocketForWebTypeEnum.NEW_ORDER.type, excludeSids,webSocketType);
            }

            //新增工作流程
            WorkFlow workFlow = new WorkFlow();
            // The SAVE_ORDER record covers a single instant, with start and end both set to the
            // current time.
            workFlow.setOrderId(order.getId());
            workFlow.setStartTime(DateUtil.getNowTime());
            workFlow.setEndTime(DateUtil.getNowTime());
            workFlow.setType(FlowRecordTypeEnum.SAVE_ORDER.code);
            workFlowRepository.save(workFlow);

            // 创建订单完成信息
            orderFinishRepository.updateByOrderId(new UpdateOrderFinishReq().setOrderId(order.getId()).setCreatTime(DateUtil.getNowTime()));
        } else {
            // An order already sent out through expatriateOrder can no longer be edited.
            if (Boolean.TRUE.equals(orderRepository.getById(saveOrderReq.getOrderId()).getExpatriateFlag())) {
                throw new BusinessRuntimeException(StateCodeEnum.The_order_has_been_dispatched);
            }
            this.synchronizeOrderPatientAndDoctor(saveOrderReq, order);
            // On edits the id comes from the request's orderId. setGeneralOrderInfo is not called
            // here, so type, status, the notation default and createTime are not set again.
            order.setId(saveOrderReq.getOrderId());
            order.setModifyTime(DateUtil.getNowTime());
            order.setBackupStatus(1);
            setRepairAndPlantOrderInfo(saveOrderReq, order);
            setOrthodonticOrderInfo(saveOrderReq, order);
            orderRepository.updateById(order);


            //取已上传的扫描模型文件
            scanModelList = fileRepository.listByOrderIdAndResources(order.getId(),
                    Arrays.asList(SoftWareType.FILE.getCode(), SoftWareType.SCANNER.getCode(), SoftWareType.INTRAORAL_ORDER.getCode()));



        }
        // For repair and plant orders, the dentition type is written with a second update.
        // scanModelList is non-empty only for edits of an order that already holds scan files from
        // the FILE, SCANNER or INTRAORAL_ORDER sources.
        if (OrderTypeEnum.Repair.code.equals(saveOrderReq.getType()) || OrderTypeEnum.Plant.code.equals(saveOrderReq.getType())) {
            //牙列类型
            order.setDentitionType(saveOrderReq.getRepairAndPlantOrder().getDentitionType());
            orderRepository.updateById(order);

            SaveRepairAndPlantOrderReq repairAndPlantOrderReq = saveOrderReq.getRepairAndPlantOrder();
            // judgeToothHasChanged compares the request against the teeth still stored, so it has
            // to run before saveToothList writes the new ones.
            repairAndPlantOrderReq.getToothList().forEach(tooth -> tooth.setOrderId(order.getId()));
            //判断牙位是否变化，变化则 hasChanged 置为 true
            this.judgeToothHasChanged(saveOrderReq, order);


            //medit订单直接删掉重建牙齿
            if( order.getFromMedit()) {
                // Teeth of orders flagged by getFromMedit are deleted and recreated from the
                // request instead of being merged.
                toothRepository.deleteByOrderId(order.getId());
            }

            // The second argument tells saveToothList whether scan models were already uploaded
            // for this order.
            toothService.saveToothList(BeanCopierUtil.copyList(repairAndPlantOrderReq.getToothList(), Tooth.class), !CollectionUtils.isEmpty(scanModelList));
            // 材料与品牌不符时 清除品牌id
            for (ToothConversionOldDto toothConversionOldDto : repairAndPlantOrderReq.getToothList()) {
                // Only teeth that arrived with both a material id and a record id are checked, so
                // brand-new teeth are skipped. When the stored brand belongs to a different
                // material class, only the brandId field is cleared. For example, a brand with
                // classId 3 on a tooth now set to material 5 loses its brand.
                if (!Objects.isNull(toothConversionOldDto.getMaterialId()) && !Objects.isNull(toothConversionOldDto.getId())) {
                    Tooth tooth = toothRepository.getById(toothConversionOldDto.getId());
                    if (Objects.nonNull(tooth.getBrandId())) {
                        Brand brand = brandRepository.getById(tooth.getBrandId());
                        if (!brand.getClassId().equals(toothConversionOldDto.getMaterialId())) {
                            mongoHelper.clearFieldsByEntityId(tooth.getId(), Tooth.class, new String[]{"brandId"});
                        }
                    }
                }
            }
            //保存附件
            attachmentService.saveAttachmentList(saveOrderReq.getPatient().getCbct(), AttachmentTypeEnum.CBCT, order.getId());
            // The four attachment kinds come from the patient part of the request and are saved
            // against the order id. This happens for both repair/plant and orthodontic/full-mouth
            // orders.
            attachmentService.saveAttachmentList(saveOrderReq.getPatient().getXRay(), AttachmentTypeEnum.X_RAY, order.getId());
            attachmentService.saveAttachmentList(saveOrderReq.getPatient().getOralImaging(), AttachmentTypeEnum.ORAL_IMAGING, order.getId());
            attachmentService.saveAttachmentList(saveOrderReq.getPatient().getPatientPhoto(), AttachmentTypeEnum.PATIENT_PHOTOGRAPH, order.getId());
        }
        if (OrderTypeEnum.Orthodontics.code.equals(saveOrderReq.getType()) || OrderTypeEnum.FullMouth.code.equals(saveOrderReq.getType())) {
            saveOrderReq.getOrthodonticOrder();

            //保存附件
            attachmentService.saveAttachmentList(saveOrderReq.getPatient().getCbct(), AttachmentTypeEnum.CBCT, order.getId());
            attachmentService.saveAttachmentList(saveOrderReq.getPatient().getXRay(), AttachmentTypeEnum.X_RAY, order.getId());
            attachmentService.saveAttachmentList(saveOrderReq.getPatient().getOralImaging(), AttachmentTypeEnum.ORAL_IMAGING, order.getId());
            attachmentService.saveAttachmentList(saveOrderReq.getPatient().getPatientPhoto(), AttachmentTypeEnum.PATIENT_PHOTOGRAPH, order.getId());
        }

        return order.getId();
    }

    /**
     * Flags the order as changed when the existing teeth differ from the stored ones. It then
     * pushes the new teeth to the linked public order and removes the margin-line model when its
     * teeth no longer match. New orders are skipped because there is nothing stored to compare
     * against.
     */
    private void judgeToothHasChanged(SaveOrderReq saveOrderReq, Order order) {
        //新订单 不判断
        if (Objects.isNull(saveOrderReq.getOrderId())) {
            return;
        }

        //目前所有的牙位list
        List<ToothConversionOldDto> toothList = saveOrderReq.getRepairAndPlantOrder().getToothList();

        List<StyleUnitCompareDTO> list = new ArrayList<>();
        for (ToothConversionOldDto styleUnit : toothList) {
            // 判断 isExist 是否为true
            if (styleUnit.getIsExist()) {
                StyleUnitCompareDTO styleUnitCompareDTO = new StyleUnitCompareDTO();
                styleUnitCompareDTO.setNumber(styleUnit.getNumber());
                // The repair type becomes a Long, the same form that compareStyleTypeIsUpdate
                // builds from stored teeth, so equal values compare as equal.
                styleUnitCompareDTO.setRepairType(ObjectUtils.isEmpty(styleUnit.getRepairType()) ? null : Long.valueOf(styleUnit.getRepairType()));
                styleUnitCompareDTO.setBrandId(styleUnit.getBrandId());
                list.add(styleUnitCompareDTO);
            }
        }

        boolean isUpdate = this.compareStyleTypeIsUpdate(order.getId(), list);

        if (!isUpdate) {
            return;
        }
        // hasChanged is set on the in-memory order and written by the update at the end of this
        // method. isNeckEdgeLineAble reads it later.
        order.setHasChanged(true);
        //修改公共订单牙位
        updatePublicTooth(order.getId(), toothList);
        if (!isMarginLineToothMatched(saveOrderReq.getOrderId(), toothList)) {
            startAppService.deleteMarginLineModel(saveOrderReq.getOrderId());
        }
        orderRepository.updateById(order);
    }

    /**
     * Returns true when there is no margin-line model, since nothing then needs deleting, or when
     * its tooth set equals the existing teeth of the request. Any download or parse failure counts
     * as a mismatch, so the caller deletes the model. Example: margin-line teeth {11, 12} against
     * current teeth {11, 12, 13} is a mismatch.
     */
    private boolean isMarginLineToothMatched(Long orderId, List<ToothConversionOldDto> toothList) {
        File marginLineFile = startAppService.marginLineModel(orderId);
        if (Objects.isNull(marginLineFile)) {
            return true;
        }

        try {
            Set<String> marginLineToothNumbers = getMarginLineToothNumbers(marginLineFile);
            Set<String> currentToothNumbers = getCurrentToothNumbers(toothList);
            boolean matched = marginLineToothNumbers.equals(currentToothNumbers);
            if (!matched) {
                log.info("订单牙位与颈缘线牙位不一致，删除颈缘线，orderId:{}, marginLineToothNumbers:{}, currentToothNumbers:{}",
                        orderId, marginLineToothNumbers, currentToothNumbers);
            }
            return matched;
        } catch (Exception e) {
            log.error("解析颈缘线牙位失败，删除颈缘线，orderId:{}", orderId, e);
            return false;
        }
    }

    /**
     * Downloads the margin-line JSON from OSS and decodes it as UTF-8. Tooth numbers are collected
     * as trimmed strings from both the teethId and teethID arrays, so numeric and text entries
     * compare alike. Only when neither array yields a number are the all-digit top-level keys used
     * instead; for example, {"11": {...}, "21": {...}} gives {"11", "21"}.
     */
    private Set<String> getMarginLineToothNumbers(File marginLineFile) {
        String marginLineJson = new String(ossService.getByte(marginLineFile.getCloudUrl()), StandardCharsets.UTF_8);
        JSONObject marginLine = JSON.parseObject(marginLineJson);

        Set<String> toothNumbers = new HashSet<>();
        // teethId 字段
        addMarginLineToothNumbers(toothNumbers, marginLine.getJSONArray("teethId"));
        // 兼容 teethID 字段
        addMarginLineToothNumbers(toothNumbers, marginLine.getJSONArray("teethID"));

        if (!CollectionUtils.isEmpty(toothNumbers)) {
            return toothNumbers;
        }

        // 兜底：以数字键作为牙位
        for (String key : marginLine.keySet()) {
            if (StringUtils.isNotBlank(key) && key.matches("\\d+")) {
                toothNumbers.add(key.trim());
            }
        }
        return toothNumbers;
    }

    /**
     * A missing array adds nothing, and null or blank entries are skipped.
     */
    private void addMarginLineToothNumbers(Set<String> toothNumbers, JSONArray teeth) {
        if (Objects.isNull(teeth)) {
            return;
        }
        for (Object tooth : teeth) {
            if (Objects.nonNull(tooth) && StringUtils.isNotBlank(String.valueOf(tooth))) {
                toothNumbers.add(String.valueOf(tooth).trim());
            }
        }
    }

    /**
     * Splits comma-joined numbers into single teeth, so a bridge "11,12" plus a crown "21" gives
     * {"11", "12", "21"}. Boolean.TRUE.equals treats a null isExist as not existing.
     */
    private Set<String> getCurrentToothNumbers(List<ToothConversionOldDto> toothList) {
        Set<String> toothNumbers = new HashSet<>();
        if (CollectionUtils.isEmpty(toothList)) {
            return toothNumbers;
        }

        for (ToothConversionOldDto tooth : toothList) {
            if (Boolean.TRUE.equals(tooth.getIsExist()) && !StringUtils.isBlank(tooth.getNumber())) {
                toothNumbers.addAll(Arrays.stream(tooth.getNumber().split(","))
                        .map(String::trim)
                        .filter(StringUtils::isNotBlank)
                        .collect(Collectors.toSet()));
            }
        }
        return toothNumbers;
    }

    /**
     * Sends the order's teeth to the linked public order through httpRemoteUrlService.updateTooth;
     * orders without a publicOrderId are skipped. Brand and material names are looked up once per
     * tooth, and a missing record leaves the name null. A null repair type is sent as style type
     * 0.
     */
    private void updatePublicTooth(Long orderId, List<ToothConversionOldDto> toothList) {
        //更新公共订单牙位
        Order order = orderRepository.getById(orderId);
        if (Objects.isNull(order.getPublicOrderId())) {
            return;
        }
        UpdateToothReq updateToothReq = new UpdateToothReq();
        updateToothReq.setOrderId(order.getPublicOrderId());
        List<PublicTooth> toothList2 = toothList.stream().map(t -> {
            PublicTooth publicTooth = new PublicTooth();
            publicTooth.setId(t.getId());
            publicTooth.setTooth(t.getNumber());
            publicTooth.setFinishMaterialId(t.getBrandId());
            publicTooth.setFinishMaterialName(Optional.ofNullable(brandRepository.getById(t.getBrandId())).map(Brand::getName).orElse(null));
            //物料id
            publicTooth.setSysMaterialId(t.getMaterialId());
            publicTooth.setSysMaterialName(Optional.ofNullable(materialClassRepository.getById(t.getMaterialId())).map(MaterialClass::getMaterialName).orElse(null));
            publicTooth.setColorId(t.getColorId());
            publicTooth.setStyleType(Optional.ofNullable(t.getRepairType()).map(Long::valueOf).orElse(0L));
            return publicTooth;
        }).collect(Collectors.toList());
        updateToothReq.setToothList(toothList2);
        httpRemoteUrlService.updateTooth(updateToothReq);
    }

    /**
     * Delegates to the repository and always reports true.
     */
    @Override
    public Boolean deleteOrder(Long orderId) {
        orderRepository.deleteOrderById(orderId);
        return true;
    }

    /**
     * Pages orders and decorates each row. Previews, install flags, treaty data and local send
     * records are gathered for the whole page up front. Type-specific blocks are then added for
     * orthodontic and full-mouth rows, repair and plant rows, and nest rows. Nest rows still query
     * teeth, auto-CAM batches and blanks one order at a time.
     */
    @Override
    public PageResult<OrderPageResp> pageOrder(PageQuery<OrderPageReq> pageQuery) {

        PageResult<Order> orderPageResult = orderRepository.pageOrder(pageQuery.getFilter(),pageQuery.getSize(),
                pageQuery.getCurrent(),pageQuery.getOrders());
        // Keyed by id. toMap throws IllegalStateException if the page ever holds the same id
        // twice.
        Map<Long, Order> orderMap = orderPageResult.getContentData().stream().collect(Collectors.toMap(Order::getId, order -> order));
        List<OrderPageResp> resultList = BeanCopierUtil.copyList(orderPageResult.getContentData(), OrderPageResp.class);

        // For each order, the thumbnail with the highest file id wins. Files are sorted by id
        // descending before grouping, so the first of each group is the newest. Example:
        // thumbnails 5 and 9 for one order give file 9.
        Map<Long, File> previewMap = fileRepository.listByOrderIdsAndType(resultList.stream().map(OrderPageResp::getId).collect(Collectors.toList()), ScanResultEnum.THUMBNAIL.code).stream().sorted(Comparator.comparing(File::getId).reversed()).collect(Collectors.groupingBy(File::getOrderId)).entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().get(0)));
        Boolean onlyOral = installConfigService.getInstallConfig().getIsOnlyOral()==1;
        List<Long> orderIds = resultList.stream().map(OrderPageResp::getId).collect(Collectors.toList());
        Map<Long, TreatyResp> treatyRespMap = this.intraoralHardWareService.getTreatyRespMap(orderIds);
        Map<Long, LocalDhSentOrders> localDhSentOrdersMap = this.localDhSentOrdersRepository.getLocalDhSentOrdersMapByOrderIds(orderIds);

        resultList.forEach(orderPageResp -> {
            orderPageResp.setPreview(fileOpreation.httpsPathSplicing(ObjectUtils.isEmpty(previewMap.get(orderPageResp.getId())) ? null : previewMap.get(orderPageResp.getId()).getCloudUrl()));
            orderPageResp.setIsOnlyOral(onlyOral);
            if(onlyOral){
                // In only-oral installations, every status after scanning is shown as SCANNED.
                if(OrderStatusEnum.getProcessAfterScan().contains(orderPageResp.getStatus())){
                    orderPageResp.setStatus(OrderStatusEnum.SCANNED.code);
                }
            }
            orderPageResp.setTreatyResp(treatyRespMap.get(orderPageResp.getId()));
            orderPageResp.setOrderPath(pageQuery.getFilter().getRootPath()+"\\updentalOrder\\pri_"+orderPageResp.getPatientName()+"_"+new SimpleDateFormat("yyyyMMddHHmmss").format(Long.valueOf(orderPageResp.getCreateTime().longValue()*1000L))+"\\");
            LocalDhSentOrders localDhSentOrders = localDhSentOrdersMap.get(orderPageResp.getId());
            // A local send record marks the row as sent to a factory and copies that record's
            // status and refusal reason.
            if(!ObjectUtils.isEmpty(localDhSentOrders)){
                orderPageResp.setSendFactoryFlag(true);
                orderPageResp.setSendStatus(localDhSentOrders.getStatus());
                orderPageResp.setRefuseReason(localDhSentOrders.getRefuseReason());
            }

            Order order = orderMap.get(orderPageResp.getId());
            orderPageResp.setExpatriateFlag(order.getExpatriateFlag());
            // The raw delivery status is folded into the small code set produced by
            // expatriateStatus.
            orderPageResp.setExpatriateStatus(expatriateStatus(order.getExpatriateDeliveryStatus(),onlyOral));
            orderPageResp.setExpatriateRefusalReason(order.getExpatriateRefusalReason());
            orderPageResp.setExpatriateCompany(order.getExpatriateCompany());
        });
        List<OrderPageResp> orthodonticOrderPageList = resultList.stream().filter(item -> Arrays.asList(OrderTypeEnum.Orthodontics.code, OrderTypeEnum.FullMouth.code).contains(item.getType())).collect(
                Collectors.toList());
        orthodonticOrderPageList.forEach(orderPageResp -> {
            Order order = orderMap.get(orderPageResp.getId());
            OrthodonticOrderPageResp orthodonticOrderPageResp = new OrthodonticOrderPageResp();
            orthodonticOrderPageResp.setOrthoItem(order.getOrthoItem());
            orthodonticOrderPageResp.setDesignMethod(order.getDesignMethod());
            orthodonticOrderPageResp.setOcclusalMode(order.getOcclusalMode());
            orthodonticOrderPageResp.setProcessingMethod(order.getProcessingMethod());
            orthodonticOrderPageResp.setProductionProcess(order.getProductionProcess());
            orderPageResp.setOrthodonticOrderPageResp(orthodonticOrderPageResp);

        });

        List<OrderPageResp> repairAndPlantOrderPageList = resultList.stream().filter(item -> Arrays.asList(OrderTypeEnum.Repair.code, OrderTypeEnum.Plant.code).contains(item.getType())).collect(
                Collectors.toList());
        Map<Long,List<Tooth>> toothOrderMap = toothRepository.mapByOrderIds(repairAndPlantOrderPageList.stream().map(OrderPageResp::getId).collect(Collectors.toList()));
        repairAndPlantOrderPageList.forEach(orderPageResp -> {
            RepairAndPlantOrderPageResp repairAndPlantOrderPageResp = new RepairAndPlantOrderPageResp();
            // getToothByStyleType receives null for an order with no teeth and then returns an
            // empty string.
            repairAndPlantOrderPageResp.setToothByStyleType(this.getToothByStyleType(toothOrderMap.get(orderPageResp.getId()),orderMap.get(orderPageResp.getId()).getIfGenre()));
            repairAndPlantOrderPageResp.setDentitionType(orderMap.get(orderPageResp.getId()).getDentitionType());
            orderPageResp.setRepairAndPlantOrderPageResp(repairAndPlantOrderPageResp);
        });
        List<OrderPageResp> nestOrderPageList = resultList.stream().filter(item -> Arrays.asList(OrderTypeEnum.Nest.code).contains(item.getType())).collect(Collectors.toList());
        for(OrderPageResp orderPageResp:nestOrderPageList){
            NestOrderPageResp nestOrderPageResp = new NestOrderPageResp();
            Order order = orderMap.get(orderPageResp.getId());
            nestOrderPageResp.setStatus(order.getStatus());
            nestOrderPageResp.setType(order.getType());

            // The placeholder name follows the Accept-Language header and is Chinese only when the
            // header is exactly zh-cn.
            nestOrderPageResp.setName("zh-cn".equals(this.httpServletRequest.getHeader("Accept-Language"))?"未知":"Unknown");
            List<Tooth> teeth = toothRepository.listByOrderId(order.getId());
            nestOrderPageResp.setModelCount((long) teeth.size());
            nestOrderPageResp.setNestTime(orderPageResp.getCreateTime());

            // The auto-CAM with the highest id is taken as the latest. Its blank batch becomes the
            // name (exhausted blanks included), its image becomes the preview and its completion
            // time becomes the nest time. nestCount counts distinct cam ids, so cams [4, 4, 7]
            // give 2.
            AutoCamBatch autoCamBatch = this.autoCamBatchRepository.getByOrderId(order.getId());
            if(Objects.nonNull(autoCamBatch)){
                List<AutoCam> autoCams = autoCamRepository.listByBatchId(autoCamBatch.getId());
                if(!CollectionUtils.isEmpty(autoCams)){
                     Collections.sort(autoCams,Comparator.comparing(AutoCam::getId).reversed());
                     AutoCam autoCam = autoCams.get(0);
                    Blank blank = blankRepository.oneByCamIdContainExhausted(autoCam.getCamId());
                    if(Objects.nonNull(blank)){
                        nestOrderPageResp.setName(blank.getBatch());
                    }
                    nestOrderPageResp.setImage(autoCam.getImage());
                     nestOrderPageResp.setNestTime(autoCam.getCompleteTime());
                     nestOrderPageResp.setNestCount((int)  autoCams.stream().map(AutoCam::getCamId).distinct().count());
                }
            }

            // For nest rows, the preview computed earlier is replaced by the nest image. When no
            // auto-CAM exists, it gets whatever httpsPathSplicing returns for null.
            orderPageResp.setPreview(fileOpreation.httpsPathSplicing(nestOrderPageResp.getImage()));
            orderPageResp.setNestOrderPageResp(nestOrderPageResp);
        }
        // Page number, size and totals come straight from the repository page; only the content
        // list is replaced by the decorated rows.
        return new PageResult<>(orderPageResult.getPageNum(),orderPageResult.getPageSize(),
                orderPageResult.getTotalSize(),orderPageResult.getTotalPages(),resultList);


    }

    /**
     * Folds the delivery status into UI codes: 6 for any only-oral installation, -1 for null or
     * unknown, 0 for not received, 1 for received, making or finished, 2 for refused, 3 for
     * revoked, 4 for success and 5 for failed. The only-oral check comes first, so it wins even
     * when a status exists.
     */
    private Integer expatriateStatus(Integer status, boolean onlyOral) {
        if (onlyOral) {
            return 6;

        }
        if (Objects.isNull(status)) {
            return -1;
        }
        if (status.equals(ExpatriateStatus.NOT_RECEIVE.getStatus())) {
            return 0;
        }
        if (Arrays.asList(ExpatriateStatus.RECEIVED.getStatus(), ExpatriateStatus.MAKING.getStatus(), ExpatriateStatus.FINISH.getStatus()).contains(status)) {
            return 1;
        }
        if (status.equals(ExpatriateStatus.REFUSED.getStatus())) {
            return 2;
        }
        if (status.equals(ExpatriateStatus.REVOKE.getStatus())) {
            return 3;
        }
        if (status.equals(ExpatriateStatus.SUCCESS.getStatus())) {
            return 4;
        }
        if (status.equals(ExpatriateStatus.FAILED.getStatus())) {
            return 5;
        }

        return -1;
    }

    /**
     * Builds the local folder name pri_<patient name>_<yyyyMMddHHmmss>, using unknownPatient when
     * the order stores no patient name. createTime is in seconds, so it is multiplied by 1000
     * before formatting.
     */
    @Override
    public String patientLocalName(Long orderId) {

        Order order = orderRepository.getById(orderId);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeDate = sdf.format(new Date(order.getCreateTime().longValue() * 1000L));
        String patientName = "unknownPatient";
        if (!Objects.isNull(order.getPatientName())) {
            patientName = order.getPatientName();
        }

        return "pri_" + patientName + "_" + timeDate;
    }

    /**
     * Rebuilds the editing form: patient data with attachments, then the block that matches the
     * order type. Repair and plant orders get pre-op flags and teeth with their temporary repair
     * type. Nest orders get one entry per design-model file, with its tooth and size data.
     */
    @Override
    public OrderEchoResp getOrderEcho(Long orderId) {

        OrderEchoResp result = new OrderEchoResp();
        Order order = orderRepository.getById(orderId);
        List<File> files = fileRepository.listByOrderId(orderId);

        result.setOrderId(order.getId());
        result.setType(order.getType());
        result.setFromMedit(order.getFromMedit());
        result.setOcclusalRelationship(order.getOcclusalRelationship());
        // The patient record is copied into the echo, then given the order's lawsuit text and its
        // four attachment lists.
        PatientEchoResp patientEchoResp = BeanCopierUtil.copy(patientRepository.getById(order.getPatientId()),PatientEchoResp.class);
        patientEchoResp.setPatientLawsuit(order.getPatientLawsuit());
        patientEchoResp.setCbct(attachmentService.getAttachmentListByType(AttachmentTypeEnum.CBCT, orderId));
        patientEchoResp.setPatientPhoto(attachmentService.getAttachmentListByType(AttachmentTypeEnum.PATIENT_PHOTOGRAPH, orderId));
        patientEchoResp.setXRay(attachmentService.getAttachmentListByType(AttachmentTypeEnum.X_RAY, orderId));
        patientEchoResp.setOralImaging(attachmentService.getAttachmentListByType(AttachmentTypeEnum.ORAL_IMAGING, orderId));
        patientEchoResp.setPatientLawsuit(order.getPatientLawsuit());
        result.setCreateTime(order.getCreateTime());
        
        result.setPatient(patientEchoResp);

        if (OrderTypeEnum.Orthodontics.code.equals(order.getType()) || OrderTypeEnum.FullMouth.code.equals(order.getType())) {
            OrthodonticOrderEchoResp orthodonticOrderEchoResp = new OrthodonticOrderEchoResp();
            orthodonticOrderEchoResp.setProductionProcess(order.getProductionProcess());
            orthodonticOrderEchoResp.setProcessingMethod(order.getProcessingMethod());
            orthodonticOrderEchoResp.setDesignMethod(order.getDesignMethod());
            orthodonticOrderEchoResp.setOcclusalMode(order.getOcclusalMode());
            orthodonticOrderEchoResp.setOrthoItem(order.getOrthoItem());
            orthodonticOrderEchoResp.setSchemeDescription(order.getSchemeDescription());
            result.setOrthodonticOrder(orthodonticOrderEchoResp);
        }

        if (OrderTypeEnum.Repair.code.equals(order.getType()) || OrderTypeEnum.Plant.code.equals(order.getType())) {
            RepairAndPlantOrderEchoResp repairAndPlantOrderEchoResp = new RepairAndPlantOrderEchoResp();
            repairAndPlantOrderEchoResp.setRemark(order.getRemark());
            repairAndPlantOrderEchoResp.setIfGenre(order.getIfGenre());
            repairAndPlantOrderEchoResp.setPreScanItem(order.getPreScanItem());
            // A missing dentition type is echoed as 0.
            repairAndPlantOrderEchoResp.setDentitionType(order.getDentitionType()==null?0:order.getDentitionType());

            // Uses the order's file list loaded once at the top rather than querying again.
            setPreInfo(files, repairAndPlantOrderEchoResp);
            repairAndPlantOrderEchoResp.setToothList(BeanCopierUtil.copyList(toothService.getToothList(orderId),ToothConversionOldDto.class));
            if(repairAndPlantOrderEchoResp.getToothList()!=null){
                for(ToothConversionOldDto toothConversionOldDto:repairAndPlantOrderEchoResp.getToothList()){
                    // Each tooth also carries the temporary repair type that StyleTypeEnum derives
                    // from its repair type.
                    toothConversionOldDto.setTempRepairType(StyleTypeEnum.getTempRepairType(toothConversionOldDto.getRepairType()));
                }
            }
            result.setRepairAndPlantOrder(repairAndPlantOrderEchoResp);
        }
        if (OrderTypeEnum.Nest.code.equals(order.getType())) {
            NestOrderEchoResp nestOrderEchoResp = new NestOrderEchoResp();
            List<NestOrderEchoResp.Stl> list = new ArrayList<>();
            // Each design-model file is expected to have a tooth with the same model id and a
            // fileExt record, since both are read directly. Sizes come from the specification
            // fields.
            List<File> files1 = fileRepository.listByCondition(new SearchFileDto().setOrderId(orderId).setType(ScanResultEnum.DESIGN_MODEL.code));
            for (File file :files1){
                NestOrderEchoResp.Stl stl = new NestOrderEchoResp.Stl();
                stl.setId(file.getId());
                stl.setName(file.getName());
                stl.setCloudUrl(fileOpreation.httpsPathSplicing(file.getCloudUrl()));
                Tooth tooth = toothRepository.oneByCondition(new SerachToothDto().setOrderId(orderId).setModelId(file.getId()));
                stl.setCamRepairType(CamStyleTypeEnum.converCamStyleType(tooth.getRepairType()).code);
                stl.setBrandId(tooth.getBrandId());
                stl.setMaterialId(tooth.getMaterialId());
                stl.setColorId(tooth.getColorId());
                stl.setColorName(this.colorMapper.getColorName_v2(tooth.getColorId()));
                FileExt fileExt = fileExtRepository.getOneByFileId(file.getId());
                stl.setLength(fileExt.getLengthSpecification());
                stl.setWidth(fileExt.getWidthSpecification());
                stl.setHeight(fileExt.getHeightSpecification());
                stl.setDesignModelArea(fileExt.getDesignModelArea());
                stl.setDesignModelPerimeter(fileExt.getDesignModelPerimeter());
                list.add(stl);
            }
            nestOrderEchoResp.setStlList(list);
            result.setNestOrder(nestOrderEchoResp);
        }

        return result;
    }

    /**
     * Decides which model uploads the form still offers. postoperativeModel starts true when an
     * upper or lower model exists, and both pre-op update flags start true. If any pre-op model
     * exists, a post-op model turns postoperativeModel off; otherwise pre-scan item 1 clears the
     * upper flag and item 2 clears the lower one. Example: only PRE_UP_MODEL with preScanItem [1]
     * gives postoperativeModel false, upper false and lower true. preScanItem must be set whenever
     * that last branch runs.
     */
    private static void setPreInfo(List<File> files, RepairAndPlantOrderEchoResp repairAndPlantOrderEchoResp) {
        List<Integer> typeList = files.stream().map(File::getType).collect(Collectors.toList());
        repairAndPlantOrderEchoResp.setPostoperativeModel(typeList.contains(ScanResultEnum.UP_MODEL.code) || typeList.contains(ScanResultEnum.LOW_MODEL.code));
        repairAndPlantOrderEchoResp.setPreoperativeUpUpdate(true);
        repairAndPlantOrderEchoResp.setPreoperativeDownUpdate(true);
        if (typeList.contains(ScanResultEnum.PRE_UP_MODEL.code) || typeList.contains(ScanResultEnum.PRE_LOW_MODEL.code)) {
            if (repairAndPlantOrderEchoResp.getPostoperativeModel()) {
                repairAndPlantOrderEchoResp.setPostoperativeModel(false);
            } else {
                if(repairAndPlantOrderEchoResp.getPreScanItem().contains(1)){
                    repairAndPlantOrderEchoResp.setPreoperativeUpUpdate(false);
                }
                if(repairAndPlantOrderEchoResp.getPreScanItem().contains(2)){
                    repairAndPlantOrderEchoResp.setPreoperativeDownUpdate(false);
                }
            }
        }
    }

    /**
     * Builds the detail page: paths, patient data and one block per order type. Repair and plant
     * orders get NC files, and nest orders get the latest auto-CAM data. The dentition block and
     * treaty info are added for every type.
     */
    @Override
    public OrderDetailResp getOrderDetail(Long orderId, String rootPath) {
        Boolean isOnlyOral = installConfigService.getInstallConfig().getIsOnlyOral() == 1 ? true : false;
        Order order = orderRepository.getById(orderId);
        OrderDetailResp orderDetailResp = new OrderDetailResp();
        orderDetailResp.setOrderId(order.getId());
        orderDetailResp.setType(order.getType());
        orderDetailResp.setStatus(order.getStatus());
        orderDetailResp.setHost(order.getHost());
        orderDetailResp.setFromMedit(order.getFromMedit());
        orderDetailResp.setIsOnlyOral(isOnlyOral);
        orderDetailResp.setOcclusalRelationship(order.getOcclusalRelationship());
        // Uses the same folder naming as pageOrder, built from rootPath. The NC folder is the
        // NCFile subfolder beneath it.
        orderDetailResp.setOrderPath(
                rootPath + "\\updentalOrder\\pri_" +
                        order.getPatientName() + "_" +
                        new SimpleDateFormat("yyyyMMddHHmmss").format(order.getCreateTime() * 1000L) + "\\");

        orderDetailResp.setNcFilePath(orderDetailResp.getOrderPath() + "NCFile\\");
        //患者信息
        PatientResp patientResp = patientService.getPatientDetail(order.getPatientId());
        orderDetailResp.setPatient(patientResp);
        if (OrderTypeEnum.Orthodontics.code.equals(order.getType())
                || OrderTypeEnum.FullMouth.code.equals(order.getType())) {
            OrthodonticOrderDetailResp orthodonticOrderDetailResp = new OrthodonticOrderDetailResp();
            orthodonticOrderDetailResp.setProductionProcess(order.getProductionProcess());
            orthodonticOrderDetailResp.setProcessingMethod(order.getProcessingMethod());
            orthodonticOrderDetailResp.setDesignMethod(order.getDesignMethod());
            orthodonticOrderDetailResp.setOcclusalMode(order.getOcclusalMode());
            orthodonticOrderDetailResp.setOrthoItem(order.getOrthoItem());
            orthodonticOrderDetailResp.setSchemeDescription(order.getSchemeDescription());
            orthodonticOrderDetailResp.setPatientLawsuit(order.getPatientLawsuit());
            orthodonticOrderDetailResp.setPatientPhoto(attachmentService.getAttachmentListByType(AttachmentTypeEnum.PATIENT_PHOTOGRAPH, orderId));
            orthodonticOrderDetailResp.setOralImaging(attachmentService.getAttachmentListByType(AttachmentTypeEnum.ORAL_IMAGING, orderId));
            orthodonticOrderDetailResp.setXRay(attachmentService.getAttachmentListByType(AttachmentTypeEnum.X_RAY, orderId));
            orthodonticOrderDetailResp.setCbct(attachmentService.getAttachmentListByType(AttachmentTypeEnum.CBCT, orderId));
            // haveOrthModel is true when at least one of the five step-model types is stored.
            orthodonticOrderDetailResp.setHaveOrthModel(!CollectionUtils.isEmpty(
                    fileRepository.listByOrderIdAndTypes(orderId, Arrays.asList(ScanResultEnum.UP_MODEL_STEP.code, ScanResultEnum.LOW_MODEL_STEP.code,
                            ScanResultEnum.UP_GUMS_STEP.code, ScanResultEnum.LOW_GUMS_STEP.code, ScanResultEnum.TOOTH_MATRIX_STEP.code))));

            orderDetailResp.setOrthodonticOrder(orthodonticOrderDetailResp);
        }
        if (OrderTypeEnum.Repair.code.equals(order.getType())
                || OrderTypeEnum.Plant.code.equals(order.getType())) {
            RepairAndPlantOrderDetailResp repairAndPlantOrderDetailResp = new RepairAndPlantOrderDetailResp();
            repairAndPlantOrderDetailResp.setRemark(order.getRemark());
            repairAndPlantOrderDetailResp.setIfGenre(order.getIfGenre());
            // Brand and color names are resolved in two batch lookups and filled in below. An id
            // without a record leaves its name null.
            List<ToothResp> toothList = BeanCopierUtil.copyList(toothService.getToothList(orderId), ToothResp.class);
            //处理品牌、色差名称
            Map<Long, String> brandMap = brandRepository.getByIds(toothList.stream()
                            .map(ToothResp::getBrandId).collect(Collectors.toSet()))
                    .stream().collect(Collectors.toMap(Brand::getId, Brand::getName));
            Map<Long, String> colorMap = getColorByIds(toothList.stream()
                    .map(ToothResp::getColorId).collect(Collectors.toSet()))
                    .stream().collect(Collectors.toMap(ColorResponse::getId, ColorResponse::getName));
            toothList.forEach(e -> {
                e.setBrandName(brandMap.get(e.getBrandId()));
                e.setColorName(colorMap.get(e.getColorId()));
            });
            repairAndPlantOrderDetailResp.setToothList(toothList);
            repairAndPlantOrderDetailResp.setRepairAndPlantAttachmentList(attachmentService.
                    getAttachmentListByType(AttachmentTypeEnum.REPAIR_AND_PLANT_ATTACHMENT, orderId));
            List<OrderNcResp> orderNcResps = createOrderNcResp(orderId, orderDetailResp);
            repairAndPlantOrderDetailResp.setOrderNcRespList(orderNcResps);
            orderDetailResp.setRepairAndPlantOrder(repairAndPlantOrderDetailResp);
        }
        // Unlike pageOrder, the blank is found with oneByCamId, and a missing blank shows as
        // unknown. The machine name comes from the equipment of the latest auto-CAM and is blank
        // when no equipment is found.
        if (OrderTypeEnum.Nest.code.equals(order.getType())) {
            NestOrderPageResp nestOrderPageResp = new NestOrderPageResp();
            nestOrderPageResp.setStatus(order.getStatus());
            nestOrderPageResp.setType(order.getType());
            List<Tooth> teeth = toothRepository.listByOrderId(order.getId());
            nestOrderPageResp.setModelCount((long) teeth.size());
            AutoCamBatch autoCamBatch = autoCamBatchRepository.getByOrderId(order.getId());
            if (Objects.nonNull(autoCamBatch)) {
                List<AutoCam> autoCams = autoCamRepository.listByBatchId(autoCamBatch.getId());
                if (!CollectionUtils.isEmpty(autoCams)) {
                    Collections.sort(autoCams, Comparator.comparing(AutoCam::getId).reversed());
                    AutoCam autoCam = autoCams.get(0);
                    Blank blank = blankRepository.oneByCamId(autoCam.getCamId());
                    nestOrderPageResp.setName(blank == null ? "unknown" : blank.getBatch());
                    nestOrderPageResp.setImage(autoCam.getImage());
                    nestOrderPageResp.setNestTime(autoCam.getCompleteTime());
                    nestOrderPageResp.setNestCount((int) autoCams.stream().map(AutoCam::getCamId).distinct().count());
                    Equipment equipment = equipmentRepository.getById(autoCam.getMillEquipmentId());
                    nestOrderPageResp.setMachineName(Objects.isNull(equipment) ? "" : equipment.getName());
                }
            }
            orderDetailResp.setNestOrderPageResp(nestOrderPageResp);
        }
        // The dentition block is attached for every order type, with whatever dentition type the
        // order stores.
        RepairAndPlantOrderPageResp repairAndPlantOrderPageResp = new RepairAndPlantOrderPageResp();
        repairAndPlantOrderPageResp.setDentitionType(order.getDentitionType());
        orderDetailResp.setRepairAndPlantOrderPageResp(repairAndPlantOrderPageResp);
        orderDetailResp.setTreatyResp(intraoralHardWareService.isTreaty(orderId));
        return orderDetailResp;
    }

    /**
     * Lists the order's NC files with their cloud URL and the local path they will have under the
     * order's NCFile folder. A name already ending in .nc, in any letter case, is kept as is; any
     * other name gets .NC appended. So part1 becomes part1.NC and a.NC stays a.NC.
     */
    @NotNull
    private List<OrderNcResp> createOrderNcResp(Long orderId, OrderDetailResp orderDetailResp) {
        List<OrderNcResp> orderNcResps = new ArrayList<>();
        List<File> ncFiles = fileRepository.listByOrderIdAndType(orderId, ScanResultEnum.NC.code);

        // 查询额外信息
        fileExtRepository.mapByFileIds(
                ncFiles.stream().map(File::getId).collect(Collectors.toSet()));

        for (File ncFile : ncFiles) {
            OrderNcResp orderNcResp = new OrderNcResp();
            orderNcResp.setNcId(ncFile.getId());
            orderNcResp.setCloudUrl(ncFile.getCloudUrl());
            if (ncFile.getName().toLowerCase(Locale.ROOT).endsWith(".nc")) {
                orderNcResp.setLocalUrl(orderDetailResp.getOrderPath() + "NCFile\\" + ncFile.getName());
            } else {
                orderNcResp.setLocalUrl(orderDetailResp.getOrderPath() + "NCFile\\" + ncFile.getName() + ".NC");
            }
            orderNcResps.add(orderNcResp);
        }
        return orderNcResps;
    }

    /**
     * Increments the start counter, treating a missing value as 0 so the first call stores 1, and
     * returns the stored value.
     */
    @Override
    public Integer incStartVersion(Long orderId) {
        Order order = orderRepository.getById(orderId);
        order.setStartVersion(Objects.isNull(order.getStartVersion()) ? 1 : order.getStartVersion() + 1);
        orderRepository.updateById(order);
        return order.getStartVersion();
    }

    /**
     * Reports three margin-line facts for the order. isHave is true when every non-external tooth
     * number is in the margin-line tooth set; numbers compare as whole strings, so margin teeth
     * {11, 12} against teeth {11} gives true and against teeth {11, 13} gives false. toothModified
     * needs hasChanged plus a modify time later than the margin-line file. modelModified needs any
     * newer design-stage scan file other than the picture types. With no margin-line file or no
     * margin-line teeth, every field keeps its default.
     */
    @Override
    public NeckEdgeLineAbleResp isNeckEdgeLineAble(Long orderId) {
        NeckEdgeLineAbleResp resp = new NeckEdgeLineAbleResp();
        Order order = orderRepository.getById(orderId);
        //判断,如果之前颈缘线修复,判断是否需要提醒重置
        SearchFileDto searchFileDto = new SearchFileDto();
        searchFileDto.setOrderId(orderId);
        searchFileDto.setInResource(Sets.newHashSet(
                SoftWareType.INTRAORAL_ORDER.getCode(),
                SoftWareType.MARGIN_LINE.getCode(),
                SoftWareType.ONLINE_MARGIN_LINE.getCode()));
        searchFileDto.setType(SoftWareType.MARGIN_LINE.MarginLine.marginLine().code);
        File file = fileRepository.oneByCondition(searchFileDto);
        if (Objects.isNull(file)) {
            return resp;
        }
        FileExt fileExt = fileExtRepository.oneByFileId(file.getId());
        if (Objects.isNull(fileExt) || CollectionUtils.isEmpty(fileExt.getMarginLineTooth())) {
            return resp;
        }
        //对比修复之前有标志线的牙齿
        Set<String> marginLineTooth = fileExt.getMarginLineTooth().stream().map(String::valueOf).collect(Collectors.toSet());
        List<Tooth> teeth = toothRepository.listByCondition(new SerachToothDto().setOrderId(orderId).setIsExternal(false));
        Set<String> toothNumber = teeth.stream().map(Tooth::getNumber).collect(Collectors.toSet());
        resp.setIsHave(marginLineTooth.containsAll(toothNumber));
        //判断是否发生产品编辑或模型编辑或模型修复
        SearchFileDto newScanFileSearch = new SearchFileDto();
        newScanFileSearch.setOrderId(orderId);
        newScanFileSearch.setGtCreateTime(file.getCreateTime());
        List<Integer> types = SoftWareType.INTRAORAL_ORDER.SCAN
                .sourceValues()
                .stream()
                .filter(o -> Arrays.asList(ScanResultEnum.UP_MODEL_PIC.code
                        , ScanResultEnum.LOW_MODEL_PIC.code
                        , ScanResultEnum.PRE_UP_MODEL_PIC.code
                        , ScanResultEnum.PRE_LOW_MODEL_PIC.code
                        , ScanResultEnum.UP_MARK_PIC.code
                        , ScanResultEnum.LOW_MARK_PIC.code).contains(o) == false)
                .collect(Collectors.toList());
        newScanFileSearch.setInType(new HashSet<>(types));
        newScanFileSearch.setInResource(Sets.newHashSet(SoftWareType.FILE.getCode(),
                SoftWareType.SCANNER.getCode(),
                SoftWareType.INTRAORAL_ORDER.getCode(),
                SoftWareType.MODEL_EDITOR.getCode(),
                SoftWareType.MODEL_REPAIR.getCode()));
        newScanFileSearch.setProcess(ProcessEnum.for_design.code);
        List<File> newScanFile = fileRepository.listByCondition(newScanFileSearch);
        // getHasChanged() is unboxed, so stored orders must carry the flag. saveOrder and
        // saveNestOrder set it to false on creation.
        resp.setToothModified(order.getHasChanged() && order.getModifyTime() > file.getCreateTime());
        resp.setModelModified(!CollectionUtils.isEmpty(newScanFile));
        return resp;
    }

    /**
     * Returns 0 only while the order waits for milling, and 1 for every other status.
     */
    @Override
    public Integer isNeedProcess(Long orderId) {
        Order order = orderRepository.getById(orderId);
        if (order.getStatus().equals(OrderStatusEnum.WAIT_MILLING.code)) {
            return 0;
        }
        return 1;
    }

    /**
     * Always returns 1, so getPageFromDetail always picks page 6 for orders waiting for or in
     * processing.
     */
    @Override
    public Integer isSupportAutoProcess(Long orderId) {
        return 1;
    }

    /**
     * 关联椅旁订单
     *
     * @param id 老牙医订单id
     */
    @Override
    public Long saveChairOrder(Long id) {
        // Links the order to the remote public order service. The remote order is created only
        // when publicOrderId is empty, and the returned tooth id map is stored on the local teeth
        // before the order is saved. Model files without a public model id are transferred on
        // every call, so calling again sends any models added since.
        Order order = orderRepository.getById(id);
        if (ObjectUtils.isEmpty(order)) {
            throw new BusinessRuntimeException("订单不存在!");
        }
        if (ObjectUtils.isEmpty(order.getPublicOrderId())) {
            LocalNetOrderResp localNetOrderResp = httpRemoteUrlService.saveChairOrder(buildAddChairOrder(order), TokenContextHolder.getToken());
            order.setPublicOrderId(localNetOrderResp.getChairOrderId());
            //记录本地tooth对应的公共tooth
            updatePublicToothId(localNetOrderResp);
            orderRepository.updateById(order);
        }
        //处理单个模型的公共id
        handleOrderModels(order);
        return order.getPublicOrderId();
    }

    /**
     * Only files lacking a publicModelId are sent, which keeps repeated calls from sending the
     * same model twice.
     */
    private void handleOrderModels(Order order) {
        List<File> models = fileRepository.listByOrderId(order.getId())
                .stream().filter(e -> ObjectUtils.isEmpty(e.getPublicModelId()))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(models)) {
            return;
        }
        fileService.transferModelToRemote(models);
    }

    @Override
    public void updatePublicToothId(LocalNetOrderResp localNetOrderResp) {
        // Each map entry pairs a local tooth id with its public tooth id. Each tooth is loaded and
        // updated one at a time.
        Map<Long, Long> toothIdMap = localNetOrderResp.getToothIdMap();
        for (Map.Entry<Long, Long> entry : toothIdMap.entrySet()) {
            Tooth tooth = toothRepository.getById(entry.getKey());
            tooth.setPublicToothId(entry.getValue());
            toothRepository.updateById(tooth);
        }
    }

    /**
     * 16 days in seconds (1,382,400), matching the second-based times from DateUtil.getNowTime().
     */
    private static final int SECONDS_16_DAYS = 16 * 24 * 60 * 60;

    /**
     * 获取导出权限
     *
     * @param orderId 订单ID
     * @return 导出权限信息
     */
    @Override
    public ExportAuthResp getExportAuth(Long orderId) {
        // 获取订单信息
        Order order = orderRepository.getById(orderId);
        // 返回体
        ExportAuthResp exportAuthResp = new ExportAuthResp();
        // 是否有口扫仪
        if (order.getIntraoralCpuId() == null || order.getIntraoralCpuId().equals("")) {
            // An order with no intraoral CPU id is always permitted and marked as not under
            // contract. It skips the scan-file conversion entirely.
            exportAuthResp.setExportStatus(ExportStatusEnum.PERMIT.getStatus());
            exportAuthResp.setIsContract(false);
            return exportAuthResp;
        }
        // 获取设备授权信息
        DeviceAuthInfoResp authInfo = null;
        try {
            // If the device lookup throws, export proceeds with authStatus 1 and an expiry 16 days
            // from now.
            authInfo = intraoralHardWareService.getAuthInfo(order.getIntraoralCpuId());
        } catch (Exception e) {
            log.info("getAuthInfo异常 expireDate给十天时间authStatus给1");
            authInfo = new DeviceAuthInfoResp();
            authInfo.setAuthStatus(1);
            //给16天
            authInfo.setExpireDate((int) DateUtil.getNowTime() + SECONDS_16_DAYS);
        }
        // 状态1按状态2处理
        if (Objects.equals(Integer.valueOf(1), authInfo.getStatus())) {
            // From here on, status 1 is treated exactly like status 2.
            authInfo.setStatus(2);
        }
        exportAuthResp.setReason(authInfo.getReason());
        exportAuthResp.setAuthStatus(authInfo.getAuthStatus());
        exportAuthResp.setRestrictionNote(authInfo.getRestrictionNote());
        exportAuthResp.setIsContract(authInfo.getIsContract());
        exportAuthResp.setIsUsed(authInfo.getIsUsed());
        exportAuthResp.setIsBeRestricted(authInfo.getIsBeRestricted());
        exportAuthResp.setIntraoralCpuId(order.getIntraoralCpuId());
        // 计算导出状态，未使用过的设备为首次使用
        if (!authInfo.getIsUsed()) {
            // A device never used before is reported as first-time use, and no expiry or SN is
            // set.
            exportAuthResp.setExportStatus(ExportStatusEnum.FIRST_TIME_USE.getStatus());
            exportAuthResp.setIsUsed(false);
        } else {
            // 计算剩余时间，设置状态
            Long expireDate;
            try {
                // If the expiry cannot be converted, it likewise falls back to 16 days from now.
                expireDate = (long) authInfo.getExpireDate();
            } catch (Exception e) {
                log.info("时间解析失败{}", authInfo);
                expireDate = DateUtil.getNowTime() + SECONDS_16_DAYS;
            }
            exportAuthResp.setExpireDate(expireDate);
            exportAuthResp.setSN(authInfo.getSN());
            // A null status becomes PERMIT. The time check below only refines PERMIT and APPROACH.
            exportAuthResp.setExportStatus(
                    Objects.isNull(authInfo.getStatus()) ? ExportStatusEnum.PERMIT.getStatus() : authInfo.getStatus());
            // More than 10 days (864,000 s) remaining gives PERMIT, zero or less gives
            // LONG_TIME_NO_NET, and anything in between gives APPROACH. Example: an expiry 432,000
            // s (five days) away is APPROACH.
            if (authInfo.getStatus() == ExportStatusEnum.PERMIT.getStatus()
                    || authInfo.getStatus() == ExportStatusEnum.APPROACH.getStatus()) {
                // 剩余时间大于10天为可用，0到10天之间为临近到期，已过期为长时间未联网
                Long expireTime = exportAuthResp.getExpireDate() - DateUtil.getNowTime();
                // 相差大于10天，设置状态为可用
                if (expireTime > 60 * 60 * 24 * 10 || expireTime <= 0) {
                    // 已过期
                    if (expireTime <= 0) {
                        exportAuthResp.setExportStatus(ExportStatusEnum.LONG_TIME_NO_NET.getStatus());
                    } else {
                        exportAuthResp.setExportStatus(ExportStatusEnum.PERMIT.getStatus());
                    }
                } else {
                    // 剩余时间不足10天
                    exportAuthResp.setExportStatus(ExportStatusEnum.APPROACH.getStatus());
                    // Near expiry, the contract flag and reason come from the local intraoral
                    // record, looked up by the lower-cased CPU id.
                    Intraoral intraoral = intraoralRepository.getIntraoralByCpuId(order.getIntraoralCpuId().toLowerCase(Locale.ROOT));
                    exportAuthResp.setIsContract(intraoral.getIsContract());
                    exportAuthResp.setReason(intraoral.getReason());
                }
            }

        }
        // 如果是可以使用的
        if (Arrays.asList(ExportStatusEnum.PERMIT.getStatus(), ExportStatusEnum.APPROACH.getStatus()).contains(exportAuthResp.getExportStatus())) {
            // 查询订单口扫文件
            SearchFileDto searchFileDto = new SearchFileDto();
            // Only a PERMIT or APPROACH result converts the order's scan files. Scan-type files
            // from the FILE, SCANNER and INTRAORAL_ORDER sources are gathered. The six picture
            // types are grouped newest first, so get(0) in encryptAndTransferFile is the latest
            // picture of each type. The conversion finishes before this method returns; the zip
            // does not.
            searchFileDto.setOrderId(orderId);
            searchFileDto.setInType(new HashSet<>(SoftWareType.INTRAORAL_ORDER.SCAN.sourceValues()));
            searchFileDto.setInResource(Sets.newHashSet(SoftWareType.FILE.getCode(), SoftWareType.SCANNER.getCode(), SoftWareType.INTRAORAL_ORDER.getCode()));
            List<File> files = fileRepository.listByCondition(searchFileDto);
            Map<Integer, List<File>> picGroup = fileRepository.listByOrderIdAndTypes(order.getId(), Arrays.asList(ScanResultEnum.PRE_UP_MODEL_PIC.code, ScanResultEnum.PRE_LOW_MODEL_PIC.code, ScanResultEnum.UP_MARK_PIC.code, ScanResultEnum.LOW_MARK_PIC.code, ScanResultEnum.UP_MODEL_PIC.code, ScanResultEnum.LOW_MODEL_PIC.code)).stream().sorted(Comparator.comparingLong(File::getId).reversed()).collect(Collectors.groupingBy(File::getType));
            transferFile(files, order, picGroup);
        }
        return exportAuthResp;
    }

    /**
     * 源数据转换
     */
    private void transferFile(List<File> files, Order order, Map<Integer, List<File>> picGroup) {
        // 收集所有处理后的解密文件（用于后续压缩）
        List<java.io.File> allDecryptFiles = new CopyOnWriteArrayList<>();

        // 多线程执行加密
        List<CompletableFuture<Void>> futureList = files.stream().filter(t -> t.getName().split("\\.")[1].equals("usmg")).map(file -> CompletableFuture.runAsync(() -> encryptAndTransferFile(order, file, picGroup, allDecryptFiles), threadPoolExecutor)).collect(Collectors.toList());
        // 等待所有加密任务完成
        try {
            // Only files whose name has usmg as its second dot-separated part were submitted, so
            // up.usmg is converted but a.b.usmg is not. join blocks until every conversion ends
            // and throws, wrapping a failure, if any conversion failed. Converted files that were
            // already uploaded stay in place.
            CompletableFuture.allOf(futureList.toArray(new CompletableFuture[0])).join();
            log.info("所有usmg文件加密传输任务已完成，订单ID：{}，共处理{}个文件", order.getId(), futureList.size());
        } catch (Exception e) {
            log.error("多线程处理usmg文件失败，订单ID：{}", order.getId(), e);
            throw new RuntimeException("文件处理失败", e);
        }

        // A zip is built only when at least one output was produced, which also guarantees files
        // is non-empty for files.get(0).
        if (!allDecryptFiles.isEmpty()) {
            // A plain copy is passed so the zip task works on a fixed list.
            List<java.io.File> filesToZip = new ArrayList<>(allDecryptFiles);
            // 异步生成压缩包，仅记录结果，不阻塞主流程
            CompletableFuture<Void> zipFuture = generateTotalZipFile(order, files.get(0), filesToZip);
            // The callback only logs, so failures of the background zip never reach the caller of
            // getExportAuth.
            zipFuture.whenComplete((result, throwable) -> {
                if (throwable != null) {
                    log.error("异步生成压缩包失败，订单ID：{}", order.getId(), throwable);
                } else {
                    log.info("异步生成压缩包成功，订单ID：{}", order.getId());
                }
            });
        }
    }

    /**
     * 单个usmg文件转换并上传
     */
    private void encryptAndTransferFile(Order order, File file, Map<Integer, List<File>> picGroup, List<java.io.File> allDecryptFiles) {
        // Downloads the encrypted model before the try block, so a download failure propagates
        // unwrapped. The install path is read from the registry entry chosen by the upper-cased
        // OEM mark, and the conversion tool lives under resources\app\public\webToolkit\bin there.
        byte[] modelBytes = ossService.getByte(file.getCloudUrl());
        try {
            // 从注册表读取安装路径，定位转换工具目录
            RegistryPath registryPath = RegistryPath.getByName(oemService.oemMark().toUpperCase());
            String path = RegistryUtil2.readKey(registryPath.getPath(), registryPath.getKey());
            String dllPath = path + "\\resources\\app\\public\\webToolkit\\bin";
            log.info("dllPath：{}", dllPath);

            // Without occlusal relationships, the file is converted as is. Otherwise the
            // relationship named by the order's occlusalRelationship is used: it takes the matrix
            // recorded for this file, or the unit matrix when there is none, transposed into a
            // primitive array for encryptAndTransferV2.
            List<OcclusalRelationship> occlusalRelationships = occlusalRelationshipRepository.listByOrderId(order.getId());
            TransPlyDto transPlyDto;
            // 无咬合关系时直接转换，否则带上对应文件的变换矩阵
            if (occlusalRelationships.size() == 0) {
                transPlyDto = EncryptConvertUtil.encryptAndTransfer(modelBytes, file.getName(), dllPath, order.getCharacterSet());
            } else {
                OcclusalRelationship current = occlusalRelationshipRepository.selectByOrderIdAndName(order.getId(), order.getOcclusalRelationship());
                OcclusalRelationship.OcclusalRelationshipDTO occlusalRelationshipDTO = current.getOcclusalRelationshipList().stream().filter(e -> e.getFileId().equals(file.getId())).findFirst().orElse(null);
                double[] matrix;
                if (occlusalRelationshipDTO == null) {
                    matrix = MatrixUtil.toPrimitiveTranspose(MatrixUtil.getUnitMatrix());
                } else {
                    matrix = MatrixUtil.toPrimitiveTranspose(MatrixUtil.toDoubleList(occlusalRelationshipDTO.getMatrices()));
                }
                transPlyDto = EncryptConvertUtil.encryptAndTransferV2(modelBytes, file.getName(), dllPath, order.getCharacterSet(), matrix);
            }

            // 上传模型文件到OSS
            if (StringUtils.isNotBlank(transPlyDto.getPlyLocalPath())) {
                // The converted model is uploaded under updental/<order id>/<random uuid>/, and
                // the existing file record is rewritten to point at it. After that, the original
                // encrypted name and URL are no longer referenced. Example: upper.usmg converted
                // to a .ply path becomes upper.ply.
                java.io.File plyFile = new java.io.File(transPlyDto.getPlyLocalPath());
                String plyFileName = file.getName().split("\\.")[0] + "." + transPlyDto.getPlyLocalPath().split("\\.")[1];
                String plyKey = "updental/" + order.getId() + "/" + UUID.randomUUID() + "/" + plyFileName;
                ossService.uploadFile(plyFile, plyKey);
                file.setName(plyFileName);
                file.setCloudUrl("up3d-local-bucket/" + plyKey);
                fileRepository.updateById(file);
                // Local outputs are collected for the zip and deleted once it is built. The list
                // is a CopyOnWriteArrayList because several conversion threads append to it.
                allDecryptFiles.add(plyFile);
            }
            // 上传模型图片到OSS
            if (StringUtils.isNotBlank(transPlyDto.getImgLocalPath())) {
                java.io.File imgFile = new java.io.File(transPlyDto.getImgLocalPath());
                // file.getName() was already replaced by the model name above, but only the part
                // before the first dot is used. So upper.ply still yields upper plus the picture
                // extension.
                String imgFileName = file.getName().split("\\.")[0] + "." + transPlyDto.getImgLocalPath().split("\\.")[1];
                String imgKey = "updental/" + order.getId() + "/" + UUID.randomUUID() + "/" + imgFileName;
                ossService.uploadFile(imgFile, imgKey);
                // The newest existing picture of the matching type, found through converType, is
                // re-pointed to the upload. When none exists, a new picture record is saved with
                // the source file's resource and process. picGroup is only read here, so threads
                // can share it.
                File filePicture = Optional.ofNullable(picGroup.get(converType(file.getType()))).map(e -> e.get(0)).orElse(null);
                if (Objects.isNull(filePicture)) {
                    filePicture = new File();
                    filePicture.setOrderId(order.getId());
                    filePicture.setName(imgFileName);
                    filePicture.setResource(file.getResource());
                    filePicture.setType(converType(file.getType()));
                    filePicture.setCloudUrl("up3d-local-bucket/" + imgKey);
                    filePicture.setCreateTime(DateUtil.getNowTime());
                    filePicture.setSize(String.valueOf(imgFile.length()));
                    filePicture.setProcess(file.getProcess());
                    filePicture.setIsExist(true);
                    fileRepository.save(filePicture);
                } else {
                    filePicture.setCloudUrl("up3d-local-bucket/" + imgKey);
                    fileRepository.updateById(filePicture);
                }
                allDecryptFiles.add(imgFile);
            }
        } catch (Exception e) {
            // Any failure is logged and rethrown unchecked, which makes the join in transferFile
            // fail.
            log.error("解密usmg文件失败，订单ID：{}，文件ID：{}", order.getId(), file.getId(), e);
            throw new RuntimeException("口扫文件解密失败", e);
        }
    }

    /**
     * 异步生成订单级总压缩包，并清理本地临时文件
     */
    private CompletableFuture<Void> generateTotalZipFile(Order order, File referenceFile, List<java.io.File> allDecryptFiles) {

        // 若外部未传文件列表，初始化空列表（避免空指针）
        List<java.io.File> decryptFiles = allDecryptFiles == null ? Collections.emptyList() : new ArrayList<>(allDecryptFiles); // 防止外部集合后续被修改

        // Runs on threadPoolExecutor. It zips the converted files into a temp file, uploads it,
        // replaces the order's previous decrypted-zip record with a new one, and queues a PENDING
        // sync task unless the intraoral device is both under contract and restricted. The temp
        // zip and every converted file are deleted in the finally block, whether or not the upload
        // worked, and a failure completes the returned future exceptionally. The copied
        // decryptFiles list keeps the task independent of later changes to the caller's list.
        return CompletableFuture.runAsync(() -> {
            java.io.File zipTempFile = null; // 压缩包临时文件
            try {
                // ========== 第一步：生成总压缩包（解密转换后的文件） ==========
                String zipFileName = order.getId() + "_口扫解密文件_" + System.currentTimeMillis() + ".zip";
                // The upload name embeds the order id and the current milliseconds, while the
                // local temp file gets a random name from createTempFile.
                zipTempFile = Files.createTempFile("total_decrypt_", ".zip").toFile();

                // 压缩所有解密转换后的文件到总压缩包（遍历新集合）
                zipFilesAvoidDuplicateEntry(zipTempFile, decryptFiles);

                // 上传总压缩包到OSS
                String zipKey = "updental/" + order.getId() + "/" + UUID.randomUUID() + "/" + zipFileName;
                String zipFileUrl = "up3d-local-bucket/" + zipKey;
                // The zip is uploaded before any database change, so a failed upload leaves the
                // previous decrypted-zip record untouched.
                ossService.upload(zipTempFile, zipKey);

                // 构建总压缩包File记录，存入数据库
                fileRepository.deleteByOrderIdAndType(order.getId(), ScanResultEnum.UP_SOURCEFILE_DECRYPT.code);
                // Earlier decrypted-zip records of the order are deleted first, so each successful
                // run leaves one record behind.
                File zipFileRecord = new File();
                zipFileRecord.setOrderId(order.getId());
                zipFileRecord.setName(zipFileName);
                zipFileRecord.setResource(referenceFile.getResource());
                zipFileRecord.setType(ScanResultEnum.UP_SOURCEFILE_DECRYPT.code);
                zipFileRecord.setCloudUrl(zipFileUrl);
                zipFileRecord.setCreateTime(DateUtil.getNowTime());
                zipFileRecord.setSize(String.valueOf(zipTempFile.length()));
                zipFileRecord.setProcess(referenceFile.getProcess());
                zipFileRecord.setIsExist(true);
                fileRepository.save(zipFileRecord);

                // ========== 第二步：保存同步任务（使用总压缩包URL） ==========
                // 判断是否是受限口扫
                Intraoral intraoral = intraoralRepository.getIntraoralByCpuId(order.getIntraoralCpuId());
                // Example: a device with both contract and restricted true gets no sync task. An
                // unknown device, or one lacking either flag, gets one.
                if (Objects.isNull(intraoral) || !intraoral.getIsContract() || !intraoral.getIsBeRestricted()) {
                    // 非受限机器，保存压缩包同步任务
                    SyncTask syncTask = new SyncTask();
                    syncTask.setId(UUID.randomUUID().toString());
                    syncTask.setOrderId(order.getId());
                    syncTask.setZipFileUrl(zipFileUrl); // 总压缩包URL
                    syncTask.setZipFileName(zipFileName); // 总压缩包名称
                    syncTask.setTaskStatus(TaskStatusEnum.PENDING.getMsgType());
                    syncTask.setBusinessType(BusinessTypeEnum.INTRAORAL_FILE_SYNC.getMsgType());
                    syncTask.setGmtCreate(DateUtil.getNowTime());
                    syncTaskRepository.save(syncTask);
                }

                log.info("订单级口扫解密总压缩包生成成功，订单ID：{}，压缩包名称：{}，包含文件数：{}，存储路径：{}",
                        order.getId(), zipFileName, decryptFiles.size(), zipKey);

            } catch (Exception e) {
                log.error("生成订单级口扫解密总压缩包失败，订单ID：{}", order.getId(), e);
                throw new RuntimeException("总压缩包生成上传失败", e);
            } finally {
                // 清理压缩包临时文件
                deleteFileQuietly(zipTempFile, "订单级口扫解密总压缩包临时文件");
                // 清理解密转换后的本地文件
                deleteFilesQuietly(decryptFiles);
            }
            // 指定自定义线程池，避免占用公共线程池
        }, threadPoolExecutor);
    }

    /**
     * Writes each existing regular file as one zip entry, skipping null, missing or non-file paths
     * with a warning. Entry names are made unique by buildUniqueZipEntryName and carry the source
     * file's modified time. closeEntry runs only after putNextEntry succeeded, and any IOException
     * is rethrown unchecked. An empty list returns at once and writes nothing.
     */
    private void zipFilesAvoidDuplicateEntry(java.io.File zipFile, List<java.io.File> sourceFiles) {
        if (CollectionUtil.isEmpty(sourceFiles)) {
            return;
        }
        Set<String> usedEntryNames = new HashSet<>();
        try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(zipFile.toPath())))) {
            for (java.io.File sourceFile : sourceFiles) {
                if (sourceFile == null || !sourceFile.exists() || !sourceFile.isFile()) {
                    log.warn("跳过无效的解密文件，文件：{}", sourceFile == null ? null : sourceFile.getAbsolutePath());
                    continue;
                }
                String entryName = buildUniqueZipEntryName(sourceFile.getName(), usedEntryNames);
                ZipEntry zipEntry = new ZipEntry(entryName);
                zipEntry.setTime(sourceFile.lastModified());
                boolean entryOpened = false;
                try {
                    zos.putNextEntry(zipEntry);
                    entryOpened = true;
                    Files.copy(sourceFile.toPath(), zos);
                } finally {
                    if (entryOpened) {
                        zos.closeEntry();
                    }
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("压缩解密文件失败", e);
        }
    }

    /**
     * Returns the name itself when it is unused; otherwise it returns the first free name with _1,
     * _2 and so on inserted before the extension. Blank names become unknown_file. Example:
     * upper.ply three times gives upper.ply, upper_1.ply and upper_2.ply, and a name without an
     * extension gets just the suffix. Each result is added to usedEntryNames.
     */
    private String buildUniqueZipEntryName(String originalFileName, Set<String> usedEntryNames) {
        String fileName = StrUtil.blankToDefault(originalFileName, "unknown_file");
        if (usedEntryNames.add(fileName)) {
            return fileName;
        }

        String mainName = FileUtil.mainName(fileName);
        String extName = FileUtil.extName(fileName);
        int index = 1;
        String candidateName;
        while (true) {
            if (StrUtil.isBlank(extName)) {
                candidateName = mainName + "_" + index;
            } else {
                candidateName = mainName + "_" + index + "." + extName;
            }
            if (usedEntryNames.add(candidateName)) {
                return candidateName;
            }
            index++;
        }
    }

    /**
     * The LinkedHashSet drops duplicate File entries, so each path is deleted once, in list order.
     */
    private void deleteFilesQuietly(List<java.io.File> files) {
        if (CollectionUtil.isEmpty(files)) {
            return;
        }
        Set<java.io.File> fileSet = new LinkedHashSet<>(files);
        for (java.io.File file : fileSet) {
            deleteFileQuietly(file, "解密源文件");
        }
    }

    /**
     * Missing files are ignored and deletion errors are only logged, so cleanup never fails the
     * zip task.
     */
    private void deleteFileQuietly(java.io.File file, String desc) {
        if (file == null || !file.exists()) {
            return;
        }
        try {
            FileUtil.del(file);
        } catch (Exception e) {
            log.warn("清理{}失败，文件路径：{}", desc, file.getAbsolutePath(), e);
        }
    }

    /**
     * Maps each of the six model types to its picture type. Any other type is returned unchanged.
     */
    private Integer converType(Integer type) {
        if (type.equals(ScanResultEnum.PRE_UP_MODEL.code)) {
            return ScanResultEnum.PRE_UP_MODEL_PIC.code;
        } else if (type.equals(ScanResultEnum.PRE_LOW_MODEL.code)) {
            return ScanResultEnum.PRE_LOW_MODEL_PIC.code;
        } else if (type.equals(ScanResultEnum.UP_MODEL.code)) {
            return ScanResultEnum.UP_MODEL_PIC.code;
        } else if (type.equals(ScanResultEnum.LOW_MODEL.code)) {
            return ScanResultEnum.LOW_MODEL_PIC.code;
        } else if (type.equals(ScanResultEnum.UP_MARK.code)) {
            return ScanResultEnum.UP_MARK_PIC.code;
        } else if (type.equals(ScanResultEnum.LOW_MARK.code)) {
            return ScanResultEnum.LOW_MARK_PIC.code;
        } else {
            return type;
        }
    }

    /**
     * Builds the same pri_<name>_<yyyyMMddHHmmss> folder name as patientLocalName, but takes the
     * name from the patient record rather than the order. A missing order throws ORDER_NOT_EXIST.
     */
    private String getSecDirectory(Long orderId) {
        Order order = orderRepository.getById(orderId);
        if (ObjectUtils.isEmpty(order)) {
            throw new BusinessRuntimeException(StateCodeEnum.ORDER_NOT_EXIST);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeDate = sdf.format(new Date(order.getCreateTime() * 1000));
        Patient patient = patientRepository.getById(order.getPatientId());
        String patientName = Objects.isNull(patient.getName()) ? "unknownPatient" : patient.getName();
        return "pri_" + patientName + "_" + timeDate;
    }

    /**
     * Builds the export folder, under the intraoral folder when the order has a CPU id and under
     * the scanner folder otherwise, each ending in UP_SourceFile. Only XYZ and margin-line files
     * are listed as models, each with a local path inside that folder. With no such files, the
     * model list stays unset.
     */
    @Override
    public ExportPathResp getExportPath(ExportPathReq exportPathReq) {
        Order order = orderRepository.getById(exportPathReq.getOrderId());
        ExportPathResp exportPathResp = new ExportPathResp();
        List<File> files = fileRepository.listByOrderIdAndTypes(exportPathReq.getOrderId(), Arrays.asList(new Integer[]{ScanResultEnum.XYZ.code, ScanResultEnum.MARGIN_LINE.code}));
        String secDirectory = this.getSecDirectory(exportPathReq.getOrderId());
        String localUrlPrefix = exportPathReq.getRootPath() + "\\updentalOrder\\" + secDirectory + "\\";
        if (order.getIntraoralCpuId() != null && !order.getIntraoralCpuId().equals("")) {
            exportPathResp.setExportPath(localUrlPrefix + SoftWareType.INTRAORAL_ORDER.getLocalName() + "\\UP_SourceFile");
        } else {
            exportPathResp.setExportPath(localUrlPrefix + SoftWareType.SCANNER.getLocalName() + "\\UP_SourceFile");
        }
        if (files != null && files.size() > 0) {
            List<AppModelDto> models = new ArrayList<>();
            for (File file : files) {
                AppModelDto appModelDto = new AppModelDto();
                appModelDto.setId(file.getId());
                appModelDto.setResource(file.getResource());
                appModelDto.setType(file.getType());
                appModelDto.setName(file.getName());
                appModelDto.setLocalUrl(exportPathResp.getExportPath() + "\\" + file.getName());
                appModelDto.setCloudUrl(file.getCloudUrl());
                models.add(appModelDto);
            }
            exportPathResp.setModel(models);
        }
        return exportPathResp;
    }

    @Override
    public PatientInfo getPatientByOrderId(Long orderId) {
        Order order = orderRepository.getById(orderId);
        PatientInfo result = new PatientInfo();
        result.setPatientName(order.getPatientName());
        result.setCreatedTime(order.getCreateTime());
        return result;
    }

    /**
     * Returns null and creates nothing when no model matches. Because no order id is set on the
     * request, saveNestOrder always creates a new nest order.
     */
    @Override
    public Long saveNestOrderByToothNumbers(ReprocessingReq reprocessingReq) {
        List<SaveNestOrderReq.Stl> stlList = buildSaveNestOrderStlList(reprocessingReq);
        if (CollectionUtils.isEmpty(stlList)) {
            return null;
        }

        SaveNestOrderReq saveNestOrderReq = new SaveNestOrderReq();
        saveNestOrderReq.setStlList(stlList);
        return saveNestOrder(saveNestOrderReq);
    }

    /**
     * Works in two modes. Without tooth numbers, the caller's model ids decide. With them, only
     * design models of the order's teeth whose numbers were selected are used, in the order the
     * user picked them. A null request or order id yields an empty list.
     */
    private List<SaveNestOrderReq.Stl> buildSaveNestOrderStlList(ReprocessingReq reprocessingReq) {
        if (Objects.isNull(reprocessingReq) || Objects.isNull(reprocessingReq.getOrderId())) {
            return Collections.emptyList();
        }
        //如果前端没有传递牙号，则通过传递的模型id进行查询牙齿数据
        if (CollectionUtils.isEmpty(reprocessingReq.getToothNumbers())){
            return buildSaveNestOrderStlListByModelIds(reprocessingReq);
        }

        // 前端传递的是用户选择的牙号，后续所有筛选都只保留这些牙号对应的数据。
        Map<String, Integer> toothNumberIndexMap = new HashMap<>();
        // Numbers are trimmed and the first position of each wins, so ["21", " 11", "21"] gives
        // {21: 0, 11: 1}.
        for (int i = 0; i < reprocessingReq.getToothNumbers().size(); i++) {
            String toothNumber = reprocessingReq.getToothNumbers().get(i);
            if (StringUtils.isNotBlank(toothNumber)) {
                toothNumberIndexMap.putIfAbsent(toothNumber.trim(), i);
            }
        }
        if (CollectionUtils.isEmpty(toothNumberIndexMap)) {
            return Collections.emptyList();
        }

        // A multi-tooth unit matches when any of its numbers is selected, and sorts by its
        // earliest selected number. With the selection ["12", "11"], the unit "11,12" gets
        // position 0.
        List<Tooth> toothList = toothRepository.listByOrderId(reprocessingReq.getOrderId()).stream()
                .filter(tooth -> matchToothNumber(tooth.getNumber(), toothNumberIndexMap.keySet()))
                // 按用户选牙顺序输出。
                .sorted(Comparator.comparingInt(tooth -> getSelectedToothNumberIndex(tooth.getNumber(), toothNumberIndexMap)))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(toothList)) {
            return Collections.emptyList();
        }

        // 设计模型可能挂在 file_ext.tooth_id 或 tooth.model_id 上，这里统一收集后反查 file。
        Set<Long> toothIds = toothList.stream()
                .map(Tooth::getId)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
        // Design models can be linked through fileExt.toothId or through tooth.modelId, so file
        // ids from both links are gathered. A repeated toothId keeps the last fileExt.
        List<FileExt> fileExtByToothList = CollectionUtils.isEmpty(toothIds)
                ? Collections.emptyList()
                : fileExtRepository.lambdaQuery().in(FileExt::getToothId, toothIds).list();
        Map<Long, FileExt> fileExtByToothIdMap = fileExtByToothList.stream()
                .filter(fileExt -> Objects.nonNull(fileExt.getToothId()))
                .collect(Collectors.toMap(
                        FileExt::getToothId,
                        fileExt -> fileExt,
                        (oldValue, newValue) -> newValue
                ));
        Set<Long> fileIds = toothList.stream()
                .map(Tooth::getModelId)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
        fileIds.addAll(fileExtByToothList.stream()
                .map(FileExt::getFileId)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet()));
        if (CollectionUtils.isEmpty(fileIds)) {
            return Collections.emptyList();
        }

        // Only design-model files survive; other file types reached through either link are
        // dropped.
        Map<Long, File> fileMap = fileRepository.listByIds(fileIds).stream()
                .filter(file -> Objects.equals(file.getType(), ScanResultEnum.DESIGN_MODEL.code))
                .collect(Collectors.toMap(
                        File::getId,
                        file -> file,
                        (oldValue, newValue) -> newValue
                ));
        if (CollectionUtils.isEmpty(fileMap)) {
            return Collections.emptyList();
        }
        Map<Long, FileExt> fileExtMap = fileExtRepository.mapByFileIds(fileMap.keySet());
        List<SaveNestOrderReq.Stl> stlList = new ArrayList<>();
        // The tooth's own modelId is tried first. When it has no fileExt, the fileExt found by
        // tooth id supplies both the extension and the file id. Teeth still lacking a design file
        // or a fileExt are skipped.
        for (Tooth tooth : toothList) {
            Long fileId = tooth.getModelId();
            FileExt fileExt = Objects.nonNull(fileId) ? fileExtMap.get(fileId) : null;
            if (Objects.isNull(fileExt)) {
                fileExt = fileExtByToothIdMap.get(tooth.getId());
                fileId = Objects.isNull(fileExt) ? fileId : fileExt.getFileId();
            }
            File file = Objects.isNull(fileId) ? null : fileMap.get(fileId);
            if (Objects.isNull(file) || Objects.isNull(fileExt)) {
                continue;
            }

            stlList.add(buildSaveNestOrderStl(file, tooth, fileExt));
        }
        return stlList;
    }

    /**
     * Keeps the caller's order of model ids after removing nulls and duplicates, and drops files
     * that belong to another order. A model with a tooth copies its repair, brand, material and
     * color data. A model without one is still output, with camRepairType 0.
     */
    private List<SaveNestOrderReq.Stl> buildSaveNestOrderStlListByModelIds(ReprocessingReq reprocessingReq) {
        if (CollectionUtils.isEmpty(reprocessingReq.getModelIds())) {
            return Collections.emptyList();
        }
        List<Long> modelIds = reprocessingReq.getModelIds().stream()
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(modelIds)) {
            return Collections.emptyList();
        }

        // 前端显式传 modelIds 时，以调用方选择的数据为准，没有对应牙齿的模型也会输出。
        Map<Long, Integer> modelIdIndexMap = new HashMap<>();
        for (int i = 0; i < modelIds.size(); i++) {
            modelIdIndexMap.putIfAbsent(modelIds.get(i), i);
        }

        List<Tooth> toothList = toothRepository.listByModelIds(modelIds);
        // Teeth are keyed by model id; if two teeth share one, the later one wins.
        Map<Long, Tooth> toothMap = toothList.stream()
                .collect(Collectors.toMap(
                        Tooth::getModelId,
                        tooth -> tooth,
                        (oldValue, newValue) -> newValue
                ));
        Map<Long, File> fileMap = fileRepository.listByIds(modelIds).stream()
                .filter(file -> reprocessingReq.getOrderId().equals(file.getOrderId()))
                .collect(Collectors.toMap(
                        File::getId,
                        file -> file,
                        (oldValue, newValue) -> newValue
                ));
        if (CollectionUtils.isEmpty(fileMap)) {
            return Collections.emptyList();
        }
        Map<Long, FileExt> fileExtMap = fileExtRepository.mapByFileIds(fileMap.keySet());
        List<SaveNestOrderReq.Stl> stlList = new ArrayList<>();
        // The index map holds each id's first position, so the sort keeps the request order. Ids
        // without a file or fileExt are skipped.
        modelIds.stream()
                .filter(fileMap::containsKey)
                .sorted(Comparator.comparingInt(modelId -> modelIdIndexMap.getOrDefault(modelId, Integer.MAX_VALUE)))
                .forEach(modelId -> {
                    File file = fileMap.get(modelId);
                    FileExt fileExt = fileExtMap.get(modelId);
                    Tooth tooth = toothMap.get(modelId);
                    if (Objects.nonNull(file) && Objects.nonNull(fileExt)) {
                        if (Objects.nonNull(tooth)) {
                            stlList.add(buildSaveNestOrderStl(file, tooth, fileExt));
                        } else {
                            stlList.add(buildSaveNestOrderStl(file, fileExt));
                        }
                    }
                });
        return stlList;
    }

    /**
     * True when any comma-separated part of the stored number is selected. Blank numbers never
     * match.
     */
    private boolean matchToothNumber(String toothNumber, Set<String> selectedToothNumbers) {
        if (StringUtils.isBlank(toothNumber)) {
            return false;
        }
        return Arrays.stream(toothNumber.split(","))
                .map(String::trim)
                .anyMatch(selectedToothNumbers::contains);
    }

    /**
     * Returns the smallest selected position among the parts, or Integer.MAX_VALUE so that
     * unmatched or blank numbers sort last.
     */
    private int getSelectedToothNumberIndex(String toothNumber, Map<String, Integer> toothNumberIndexMap) {
        if (StringUtils.isBlank(toothNumber)) {
            return Integer.MAX_VALUE;
        }
        return Arrays.stream(toothNumber.split(","))
                .map(String::trim)
                .map(toothNumberIndexMap::get)
                .filter(Objects::nonNull)
                .min(Integer::compareTo)
                .orElse(Integer.MAX_VALUE);
    }

    /**
     * Copies file, tooth and fileExt data into a nest request entry. camRepairType is converted
     * only when a repair type exists. The extension URL is turned into an https path here, and
     * saveNestOrder turns it back with httpPathSubString when it stores the entry.
     */
    private SaveNestOrderReq.Stl buildSaveNestOrderStl(File file, Tooth tooth, FileExt fileExt) {
        SaveNestOrderReq.Stl stl = new SaveNestOrderReq.Stl();
        stl.setName(file.getName());
        stl.setSize(parseFileSize(file.getSize()));
        stl.setCloudUrl(file.getCloudUrl());
        stl.setLocalUrl(file.getLocalUrl());
        stl.setRepairType(tooth.getRepairType());
        if (Objects.nonNull(tooth.getRepairType())) {
            stl.setCamRepairType(CamStyleTypeEnum.converCamStyleType(tooth.getRepairType()).code);
        }
        stl.setBrandId(tooth.getBrandId());
        stl.setMaterialId(tooth.getMaterialId());
        stl.setColorId(tooth.getColorId());
        stl.setHeight(fileExt.getHeight());
        stl.setLength(fileExt.getLength());
        stl.setWidth(fileExt.getWidth());
        stl.setHeightSpecification(fileExt.getHeightSpecification());
        stl.setLengthSpecification(fileExt.getLengthSpecification());
        stl.setWidthSpecification(fileExt.getWidthSpecification());
        stl.setDesignModelArea(fileExt.getDesignModelArea());
        stl.setDesignModelPerimeter(fileExt.getDesignModelPerimeter());
        stl.setImage(fileExt.getImg());
        stl.setExtensionPath(Optional.ofNullable(fileExt.getExtension())
                .map(BaseFileDto::getCloudUrl)
                .map(fileOpreation::httpsPathSplicing)
                .orElse(null));
        return stl;
    }

    /**
     * Same as the tooth-based variant, but with no tooth data and with camRepairType 0.
     */
    private SaveNestOrderReq.Stl buildSaveNestOrderStl(File file, FileExt fileExt) {
        SaveNestOrderReq.Stl stl = new SaveNestOrderReq.Stl();
        stl.setName(file.getName());
        stl.setSize(parseFileSize(file.getSize()));
        stl.setCloudUrl(file.getCloudUrl());
        stl.setLocalUrl(file.getLocalUrl());
        stl.setCamRepairType(0);
        stl.setHeight(fileExt.getHeight());
        stl.setLength(fileExt.getLength());
        stl.setWidth(fileExt.getWidth());
        stl.setHeightSpecification(fileExt.getHeightSpecification());
        stl.setLengthSpecification(fileExt.getLengthSpecification());
        stl.setWidthSpecification(fileExt.getWidthSpecification());
        stl.setDesignModelArea(fileExt.getDesignModelArea());
        stl.setDesignModelPerimeter(fileExt.getDesignModelPerimeter());
        stl.setImage(fileExt.getImg());
        stl.setExtensionPath(Optional.ofNullable(fileExt.getExtension())
                .map(BaseFileDto::getCloudUrl)
                .map(fileOpreation::httpsPathSplicing)
                .orElse(null));
        return stl;
    }

    /**
     * Parses the stored size text through BigDecimal and truncates it, so "1234.7" becomes 1234.
     * Blank or non-numeric text gives null.
     */
    private Integer parseFileSize(String size) {
        if (StringUtils.isBlank(size)) {
            return null;
        }
        try {
            return new BigDecimal(size).intValue();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Saves a nest order plus one design file, tooth and fileExt per stl. Every call writes an
     * unknown-patient record, named by language and numbered with getUnknowPatientNumberMax. For
     * an existing order, that record keeps the order's patient id, so the existing patient is
     * updated with the new name. New orders start as WAIT_PROCESSING with FDI notation; existing
     * orders are reloaded unchanged.
     */
    @Override
    public Long saveNestOrder(SaveNestOrderReq saveNestOrderReq) {

        Patient patient = new Patient();
        if (Objects.nonNull(saveNestOrderReq.getOrderId())) {
            Order order = orderRepository.getById(saveNestOrderReq.getOrderId());
            patient.setId(order.getPatientId());
        }
        int unknowPatientNumberMax = patientRepository.getUnknowPatientNumberMax();
        if ("zh-cn".equals(httpServletRequest.getHeader("Accept-Language"))) {
            patient.setName("未知患者" + unknowPatientNumberMax);
        } else {
            patient.setName("unknownPatient" + unknowPatientNumberMax);
        }

        patient.setUnknownPatientNumber(unknowPatientNumberMax);
        patient.setIsExist(true);
        patient.setModifyTime(DateUtil.getNowTime());
        patient.setCreateTime(DateUtil.getNowTime());
        patient.setLastOrderTime(DateUtil.getNowTime());
        patientRepository.saveOrUpdate(patient);
        Order order = new Order();
        if (Objects.isNull(saveNestOrderReq.getOrderId())) {
            order.setType(OrderTypeEnum.Nest.code);
            order.setStatus(OrderStatusEnum.WAIT_PROCESSING.code);
            order.setIfGenre(GenreEnum.FDI.code);
            order.setStartVersion(0);
            order.setExpatriateFlag(false);
            order.setSendFactoryFlag(false);
            order.setIsExist(true);
            order.setModifyTime(DateUtil.getNowTime());
            order.setCreateTime(DateUtil.getNowTime());
            order.setHasChanged(false);
            order.setPatientId(patient.getId());
            order.setPatientName(patient.getName());
            order.setMidicalNumber(patient.getMedicalNumber());
            order.setBackupStatus(1);
        } else {
            order = orderRepository.getById(saveNestOrderReq.getOrderId());
        }

        // saveOrUpdate gives a new order its id before files and teeth reference it.
        orderRepository.saveOrUpdate(order);

        // Design files missing from the request are soft-deleted before the new ones are written.
        deleteOldFilesAndTooth(saveNestOrderReq, order);

        for (int i = 0; i < saveNestOrderReq.getStlList().size(); i++) {
            SaveNestOrderReq.Stl stl = saveNestOrderReq.getStlList().get(i);
            File file = new File();
            // A null stl id creates a new file record, and a known id updates that record. The
            // record is marked external, with resource FILE, type DESIGN_MODEL and the for_cam
            // process.
            file.setId(stl.getId());
            file.setOrderId(order.getId());
            file.setOssPath(stl.getCloudUrl());
            file.setName(stl.getName());
            file.setResource(SoftWareType.FILE.getCode());
            file.setType(ScanResultEnum.DESIGN_MODEL.code);
            file.setLocalUrl(stl.getLocalUrl());
            file.setCloudUrl(stl.getCloudUrl());
            file.setCreateTime(DateUtil.getNowTime());
            file.setSize(String.valueOf(stl.getSize()));
            file.setProcess(ProcessEnum.for_cam.code);
            file.setIsExist(true);
            file.setIsExternal(true);

            fileRepository.saveOrUpdate(file);

            Tooth tooth = new Tooth();
            // Existing tooth and fileExt records linked to the file are reused by id, so saving
            // the same stl twice updates rather than duplicates.
            Tooth oldTooth = toothRepository.oneByCondition(new SerachToothDto().setOrderId(order.getId()).setModelId(file.getId()));
            if (oldTooth != null) {
                tooth.setId(oldTooth.getId());
            }
            tooth.setOrderId(order.getId());
            tooth.setModelId(file.getId());
            tooth.setBrandId(stl.getBrandId());
            tooth.setMaterialId(stl.getMaterialId());
            tooth.setColorId(stl.getColorId());
            // Nest teeth get numbers counting up from 100 by list position, so the third stl
            // becomes tooth 102. The CAM repair type is converted back to a design repair type.
            tooth.setNumber(String.valueOf(100 + i));
            tooth.setRepairType(CamStyleTypeEnum.converCadStyleType(stl.getCamRepairType()));
            tooth.setStatus(ToothStatusEnum.WAIT_NEST.orderStatus);
            tooth.setIsExist(true);
            tooth.setIsExternal(false);
            toothRepository.saveOrUpdate(tooth);

            FileExt fileExt = new FileExt();
            FileExt oldFileExt = fileExtRepository.getOneByFileId(file.getId());
            if (oldFileExt != null) {
                fileExt.setId(oldFileExt.getId());
            }
            fileExt.setFileId(file.getId());
            fileExt.setToothId(tooth.getId());
            fileExt.setHeight(stl.getHeight());
            fileExt.setLength(stl.getLength());
            fileExt.setWidth(stl.getWidth());
            fileExt.setHeightSpecification(stl.getHeightSpecification());
            fileExt.setLengthSpecification(stl.getLengthSpecification());
            fileExt.setWidthSpecification(stl.getWidthSpecification());
            fileExt.setDesignModelArea(stl.getDesignModelArea());
            fileExt.setDesignModelPerimeter(stl.getDesignModelPerimeter());
            fileExt.setImg(stl.getImage());
            // The https form produced by buildSaveNestOrderStl is cut back to its stored form by
            // httpPathSubString.
            if (StringUtils.isNotBlank(stl.getExtensionPath())) {
                BaseFileDto extension = new BaseFileDto();
                extension.setCloudUrl(fileOpreation.httpPathSubString(stl.getExtensionPath()));
                fileExt.setExtension(extension);
            }
            fileExtRepository.saveOrUpdate(fileExt);
        }
        // The order-finish record gets the current time as its creation time on every save, edits
        // included.
        orderFinishRepository.updateByOrderId(new UpdateOrderFinishReq().setOrderId(order.getId()).setCreatTime(DateUtil.getNowTime()));
        return order.getId();
    }

    /**
     * Soft-deletes design files of the order whose ids the request no longer lists, together with
     * the tooth linked to each. If the request carries no ids at all, nothing is removed. Example:
     * stored files 1, 2 and 3 with request ids [1, 3] removes file 2 and its tooth.
     */
    private void deleteOldFilesAndTooth(SaveNestOrderReq saveNestOrderReq, Order order) {
        List<Long> ids = saveNestOrderReq.getStlList().stream().map(SaveNestOrderReq.Stl::getId).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }
        List<File> oldFiles = fileRepository.listByOrderIdAndType(order.getId(), ScanResultEnum.DESIGN_MODEL.code);
        List<File> deleteIds = oldFiles.stream().filter(t -> !ids.contains(t.getId())).collect(Collectors.toList());
        for (File deleteId : deleteIds) {
            deleteId.setIsExist(false);
            fileRepository.updateById(deleteId);
            Tooth tooth = toothRepository.oneByCondition(new SerachToothDto()
                    .setOrderId(deleteId.getOrderId()).setModelId(deleteId.getId()));
                tooth.setIsExist(false);
                toothRepository.updateById(tooth);
        }
    }

    /**
     * Collects the distinct statuses of existing orders that match the filter and maps each to its
     * chairOrderStatus, deduplicating again. An unknown status code makes requireNonNull throw.
     */
    @Override
    public List<Integer> getOrderStatus(OrderPageReq orderPageReq) {
        List<Order> list = orderRepository.listOrder(orderPageReq);
        List<Integer> allStatus = list.stream()
                .filter(t -> t.getIsExist().equals(true))
                .map(Order::getStatus)
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());
        return allStatus.stream().map(t -> Objects.requireNonNull(OrderStatusEnum.getByCode(t)).chairOrderStatus).distinct().collect(Collectors.toList());
    }

    /**
     * Sends one queue update per NC entry returned by getNcMillData, each with type 9 and that
     * entry's hardware, equipment and silo.
     */
    @Override
    public void updateOrderMillingFinish(Long orderId){
        List<NcMillDataResp> ncMillData = millService.getNcMillData(orderId);
        for (NcMillDataResp ncMillDatum : ncMillData) {
            UpdateCncQueueReq updateCncQueueReq = new UpdateCncQueueReq();
            updateCncQueueReq.setNcQueueIds(Collections.singletonList(ncMillDatum.getNcId()));
            updateCncQueueReq.setType(9);
            updateCncQueueReq.setHardwareCode(ncMillDatum.getHardwareCode());
            updateCncQueueReq.setEquipmentId(ncMillDatum.getEquipmentId());
            updateCncQueueReq.setSiloCode(ncMillDatum.getSilo());
            equipmentCommonOperationService.updateCncQueue(updateCncQueueReq);
        }
    }

    /**
     * True when any NC file's extension record has hasMilled set to true. No NC files, or only
     * null or false flags, gives false.
     */
    @Override
    public Boolean judgeOrderMilling(Long orderId) {
        List<File> files = fileRepository.listByCondition(new SearchFileDto().setOrderId(orderId).setType(ScanResultEnum.NC.code));
        List<FileExt> ncs = fileExtRepository.listByFileIds(files.stream().map(File::getId).collect(Collectors.toList()));
        return ncs.stream().map(FileExt::getHasMilled).filter(Objects::nonNull).filter(t -> t.equals(true)).findAny().orElse(false);
    }

    /**
     * Returns the stored flag as is, so the caller may receive null.
     */
    @Override
    public Boolean isExpatriate(Long orderId) {
        Order order = orderRepository.getById(orderId);
        return order.getExpatriateFlag();
    }

    /**
     * Works out what a reprocessing request should contain for one NC file. The blank history must
     * name exactly one order and at least one model, and that order must still exist; each failure
     * throws the same code. Full-mouth orders return the models by id and type. Other orders
     * return the tooth numbers of the order's teeth on those models, split, trimmed and
     * deduplicated, so "11,12" and "12" give ["11", "12"].
     */
    @Override
    public ReprocessingResp getReprocessingByNcId(Long ncId) {
        if (ncId == null) {
            log.error("NC ID不能为空");
            throw new BusinessRuntimeException(StateCodeEnum.ORDER_INFORMATION_IS_ABNORMAL_AND_CANNOT_BE_REPROCESSED);
        }
        List<BlankHistory> histories = blankHistoryRepository.listByNcId(ncId);
        if (CollectionUtils.isEmpty(histories)) {
            log.error("未找到NC对应的排版记录");
            throw new BusinessRuntimeException(StateCodeEnum.ORDER_INFORMATION_IS_ABNORMAL_AND_CANNOT_BE_REPROCESSED);
        }
        Set<Long> orderIds = histories.stream().map(BlankHistory::getOrderId).filter(Objects::nonNull).collect(Collectors.toSet());
        if (orderIds.isEmpty()) {
            log.error("未找到NC对应的订单");
            throw new BusinessRuntimeException(StateCodeEnum.ORDER_INFORMATION_IS_ABNORMAL_AND_CANNOT_BE_REPROCESSED);
        }
        if (orderIds.size() > 1) {
            log.error("当前NC包含多个订单，无法生成单个返工请求");
            throw new BusinessRuntimeException(StateCodeEnum.ORDER_INFORMATION_IS_ABNORMAL_AND_CANNOT_BE_REPROCESSED);
        }
        List<Long> modelIds = histories.stream().map(BlankHistory::getModelId).filter(Objects::nonNull).distinct().collect(Collectors.toList());
        if (CollectionUtils.isEmpty(modelIds)) {
            log.error("未找到NC对应的模型");
            throw new BusinessRuntimeException(StateCodeEnum.ORDER_INFORMATION_IS_ABNORMAL_AND_CANNOT_BE_REPROCESSED);
        }
        Long orderId = orderIds.iterator().next();
        Order order = orderRepository.getById(orderId);

        if (Objects.isNull(order) || !Boolean.TRUE.equals(order.getIsExist())) {
            log.error("订单不存在或已被删除，orderId:{}", orderId);
            throw new BusinessRuntimeException(StateCodeEnum.ORDER_INFORMATION_IS_ABNORMAL_AND_CANNOT_BE_REPROCESSED);
        }
        ReprocessingResp result = new ReprocessingResp();
        result.setOrderId(orderId);
        result.setStatus(order.getStatus());
        result.setPatientName(order.getPatientName());
        if (OrderTypeEnum.FullMouth.code.equals(order.getType())) {
            List<File> files = fileRepository.getByIds(modelIds);
            List<ReprocessingResp.ModelDTO> modelList = new ArrayList<>();
            files.forEach(o -> modelList.add(new ReprocessingResp.ModelDTO(o.getId(), o.getType())));
            result.setModelList(modelList);
            return result;
        }
        List<Tooth> teeth = toothRepository.listByModelIds(modelIds);
        List<String> toothNumbers = teeth.stream()
                .filter(tooth -> orderId.equals(tooth.getOrderId()))
                .map(Tooth::getNumber)
                .filter(StringUtils::isNotBlank)
                .flatMap(number -> Arrays.stream(number.split(",")))
                .map(String::trim)
                .filter(StringUtils::isNotBlank)
                .distinct()
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(toothNumbers)) {
            log.error("未找到NC对应的牙位");
            throw new BusinessRuntimeException(StateCodeEnum.ORDER_INFORMATION_IS_ABNORMAL_AND_CANNOT_BE_REPROCESSED);
        }
        result.setToothNumbers(toothNumbers);
        return result;
    }

    /**
     * Builds a device activation request with fixed type and category codes, the current company
     * and the order's CPU id. The token is added only when one is stored.
     */
    @NotNull
    private ActiveDeviceReq buildActiveDeviceReq(Order order) {
        ActiveDeviceReq activeDeviceReq = new ActiveDeviceReq();
        activeDeviceReq.setType(4);
        activeDeviceReq.setCategory(1);
        activeDeviceReq.setDeviceType(4);
        activeDeviceReq.setDeviceCategory(1);
        activeDeviceReq.setIsHardware(1);
        activeDeviceReq.setCustId(TokenContextHolder.getCompanyId());
        activeDeviceReq.setCpuId(order.getIntraoralCpuId());
        Token tokenEntity = tokenService.getTokenEntity();
        if (tokenEntity != null) {
            activeDeviceReq.setToken(tokenEntity.getToken());
        }
        return activeDeviceReq;
    }

	/**
	 * Maps the order, its patient and its non-external teeth to the public order format. Each
	 * tooth's brand and material names are looked up one at a time, and a null repair type is sent
	 * as style 0. A null orthoItem becomes an empty string.
	 */
	@Override
	public AddChairOrder buildAddChairOrder(Order order) {
		AddChairOrder addChairOrder = new AddChairOrder();
		addChairOrder.setOrderType(OrderTypeEnum.transformOrderType(order.getType()));
		addChairOrder.setChairOrderStatus(transformChairOrderStatus(order.getStatus()));
		Patient patient = patientRepository.getById(order.getPatientId());
		addChairOrder.setPatientName(order.getPatientName());
		addChairOrder.setIfGenre(order.getIfGenre());
		addChairOrder.setPatientBirthdate(patient.getBirthday());
		addChairOrder.setPatientSex(patient.getGender());
		addChairOrder.setPregnant(patient.getPregnant());
		addChairOrder.setLabMemo(order.getPatientLawsuit());
		addChairOrder.setDoctorMemo(order.getRemark());
		addChairOrder.setOrthodonticsItem(order.getOrthoItem() != null ? order.getOrthoItem().toString() : "");
		addChairOrder.setDoctorName(order.getDoctorName());
		List<Tooth> teeth = toothRepository.listByCondition(new SerachToothDto().setOrderId(order.getId()).setIsExternal(false));
		List<PublicTooth> toothList = teeth.stream().map(t -> {
			PublicTooth publicTooth = new PublicTooth();
			publicTooth.setId(t.getId());
			publicTooth.setTooth(t.getNumber());
			publicTooth.setFinishMaterialId(t.getBrandId());
			publicTooth.setFinishMaterialName(Optional.ofNullable(brandRepository.getById(t.getBrandId())).map(Brand::getName).orElse(null));
			publicTooth.setSysMaterialId(t.getMaterialId());
			publicTooth.setSysMaterialName(Optional.ofNullable(materialClassRepository.getById(t.getMaterialId())).map(MaterialClass::getMaterialName).orElse(null));
			publicTooth.setColorId(t.getColorId());
			publicTooth.setStyleType(Optional.ofNullable(t.getRepairType()).map(Long::valueOf).orElse(0L));
			return publicTooth;
		}).collect(Collectors.toList());
		addChairOrder.setToothList(toothList);
		return addChairOrder;
	}

	/**
	 * Maps the local status to a stage name. Statuses not listed, such as SCANNED, fall back to
	 * Scan.
	 */
	private String transformChairOrderStatus(Integer tradeStatus) {
		String chairOrderStatus = "Scan";
		if (tradeStatus.equals(OrderStatusEnum.WAIT_SCAN_MODEL.code) || tradeStatus.equals(OrderStatusEnum.IN_SCAN_MODEL.code)) {
			chairOrderStatus = "Scan";
		} else if (tradeStatus.equals(OrderStatusEnum.WAIT_DESIGN.code) || tradeStatus.equals(OrderStatusEnum.IN_DESIGN.code)) {
			chairOrderStatus = "Design";
		} else if (tradeStatus.equals(OrderStatusEnum.WAIT_PROCESSING.code) || tradeStatus.equals(OrderStatusEnum.IN_PROCESSING.code)) {
			chairOrderStatus = "Processing";
		} else if (tradeStatus.equals(OrderStatusEnum.WAIT_MILLING.code) || tradeStatus.equals(OrderStatusEnum.IN_MILLING.code)) {
			chairOrderStatus = "Milling";
		} else if (tradeStatus.equals(OrderStatusEnum.ORDER_FINISHED.code)) {
			chairOrderStatus = "Finish";
		}
		return chairOrderStatus;
	}

	/**
	 * Sends a repair or plant order to another company for design (content 1) or for design plus
	 * processing (content 2). Checks run first: login, the receiving company's email, not yet
	 * dispatched, order type, tooth requirements, status WAIT_DESIGN or SCANNED, and for content 2
	 * at least one mill. A non-empty jig check result is returned to the caller instead of
	 * dispatching. Otherwise the patient zip is uploaded, the public order linked, the status
	 * advanced and a workflow record written before the remote order is created and the local
	 * flags saved.
	 */
	@Override
	public R<List<SubModelAndSerialResp>> expatriateOrder(BaseOrderSendReq req) {
		if (Objects.isNull(TokenContextHolder.getCompanyId())) {
			throw new BusinessRuntimeException(StateCodeEnum.PLEASE_LOGIN.code, StateCodeEnum.PLEASE_LOGIN.getMsg());
		}
		httpRemoteUrlService.getCompany(TokenContextHolder.getCompanyId());
		Token tokenEntity = tokenService.getTokenEntity();
		PublicCompanyDto expatriateCompany = httpRemoteUrlService.getCompany(req.getExpatriateCompany());
		if (StringUtils.isBlank(expatriateCompany.getEmail())) {
			throw new BusinessRuntimeException(StateCodeEnum.THE_COMPANY_HAS_NO_EMAIL.code, StateCodeEnum.THE_COMPANY_HAS_NO_EMAIL.getMsg());
		}
		Order order = orderRepository.getById(req.getTradeinfoId());
		if (order.getExpatriateFlag()) {
			throw new BusinessRuntimeException(StateCodeEnum.The_order_has_been_dispatched);
		}
		if (!Arrays.asList(OrderTypeEnum.Repair.code, OrderTypeEnum.Plant.code).contains(order.getType())) {
			throw new BusinessRuntimeException(StateCodeEnum.only_repair_or_planting_type_assignments_are_supported);
		}
		if (startAppService.checkToothBeforeScanner(order.getId()).equals(2)) {
			throw new BusinessRuntimeException(StateCodeEnum.There_are_no_production_requirements_for_the_current_order);
		}
		if (!Arrays.asList(OrderStatusEnum.WAIT_DESIGN.code,OrderStatusEnum.SCANNED.code).contains(order.getStatus())) {
			throw new BusinessRuntimeException(StateCodeEnum.The_current_order_has_started_production_and_cannot_be_dispatched);
		}
		List<MillEquipment> equipmentList = millEquipmentRepository.getEquipmentList();
		if ((req.getContent().equals(2)) && equipmentList.isEmpty()) {
			throw new BusinessRuntimeException(StateCodeEnum.There_is_no_available_processing_machine);
		}
		// listR carries the models or serials reported by the jig check. Any entry stops the
		// dispatch and is returned as is.
		R<List<SubModelAndSerialResp>> listR = millEquipmentJigService.checkMillEquipmentJig();
		if (!listR.getData().isEmpty()){
			return listR;
		}
		Long fileId = fileService.uploadPatientZip(req.getTradeinfoId(), true);
		this.saveChairOrder(req.getTradeinfoId());
		installConfigService.updateOrderByOperate(req.getTradeinfoId(), OperateProcessEnum.expatriateOrder);
		// updateOrderByOperate changes the stored status, so the in-memory order is refreshed
		// before it is saved again at the end. Without this, the old status would be written back.
		order.setStatus(orderRepository.getById(order.getId()).getStatus());
		workFlowRepository.save(buildExpWorkFlow(req));
		ThirdOrderCreateReq thirdOrderCreateReq = new ThirdOrderCreateReq();
		thirdOrderCreateReq.setBaseOrder(buildThirdBaseOrderDto(order, req));
		thirdOrderCreateReq.setStyleUnits(buildThirdStyleUnitDtos(order));
		thirdOrderCreateReq.setScanFile(buildThirdModelFileDto(fileId));
		// techType is content minus one, so 1 becomes 0 and 2 becomes 1.
		thirdOrderCreateReq.setTechType(req.getContent() - 1);
		thirdOrderCreateReq.setEmail(StringUtils.isBlank(tokenEntity.getPersonalInformationDto().getEmail()) ? "" : tokenEntity.getPersonalInformationDto().getEmail());
		thirdOrderCreateReq.setReceiveCompanyId(req.getExpatriateCompany());
		setColors(thirdOrderCreateReq);
		thirdOrderCreateReq.setMaterials(buildMaterials());
		thirdOrderCreateReq.setMachines(buildMachineDtoList());
		// The machine list is checked again here, using the DTOs built from every mill, after the
		// zip upload and status change above.
		if (req.getContent().equals(2)) {
			if (CollectionUtils.isEmpty(thirdOrderCreateReq.getMachines())){
				throw new BusinessRuntimeException(StateCodeEnum.Please_enter_the_machine_information_first_before_sending_it_to_the_design_center);
			}
		}
		order.setExpatriateItem(req.getContent());
		order.setExpatriateFlag(true);
		order.setExpatriateDeliveryStatus(ExpatriateStatus.RECEIVED.getStatus());
		order.setExpatriateCompany(expatriateCompany.getName());
		// The remote order is created before the local flags are stored, so a remote failure
		// leaves the order unmarked as dispatched.
		httpRemoteUrlService.createOrder(thirdOrderCreateReq);
		orderRepository.updateById(order);
		return R.success();
	}

	/**
	 * Sends every color as an id and name pair.
	 */
	private void setColors(ThirdOrderCreateReq thirdOrderCreateReq) {
		thirdOrderCreateReq.setColors(new ArrayList<>());
		List<SysColorRes> allColors = colorMapper.getAllColors();
		for (SysColorRes allColor : allColors) {
			ColorMap colorMap = new ColorMap();
			colorMap.setId(allColor.getId());
			colorMap.setColor(allColor.getColorName());
			thirdOrderCreateReq.getColors().add(colorMap);
		}
	}

    /**
     * Produces one entry per available brand of an available material class. Each entry carries
     * the class name, shape, hardness, steps, the enlarge scale when present, and the brand's
     * specifications, which stay null for a brand that has none.
     */
    @NotNull
    private List<ThirdMaterialDto> buildMaterials() {
        List<ThirdMaterialDto> materials = new ArrayList<>();
        List<MaterialClass> materialList = materialClassRepository.getAvailableMaterialList();
        Map<Long, String> materialIdNameMap = materialList.stream().collect(Collectors.toMap(MaterialClass::getId, MaterialClass::getMaterialName));
        List<Brand> brands = brandRepository.getAvailableBrandByClassIds(materialList.stream().map(MaterialClass::getId).collect(Collectors.toSet()));
        Map<Long, List<Specification>> brandIdSpecicicationMap = specificationRepository.getfinishMaterialIdMapByFinishMaterialIds(brands.stream().map(Brand::getId).collect(Collectors.toSet()));
        for (Brand brand : brands) {
            ThirdMaterialDto thirdMaterialDto = new ThirdMaterialDto();
            thirdMaterialDto.setId(brand.getId());
            thirdMaterialDto.setUserMaterialName(brand.getName());
            thirdMaterialDto.setShapeType(brand.getType());
            thirdMaterialDto.setMaterialClass(materialIdNameMap.get(brand.getClassId()));
            thirdMaterialDto.setHardness(brand.getHardness());
            thirdMaterialDto.setHasSteps(brand.getHasStep());
            if (Objects.nonNull(brand.getEnlargeScale())) {
                thirdMaterialDto.setEnlargeScale(new BigDecimal(brand.getEnlargeScale()));
            }
            thirdMaterialDto.setSpecifications(brandIdSpecicicationMap.get(brand.getId()));
            materials.add(thirdMaterialDto);
        }
        return materials;
    }

    /**
     * Produces one entry per mill. A subModel made of three dash-separated parts loses its last
     * part, so A-B-C becomes A-B; other codes stay as they are. The code must match a strategy
     * machine, whose id is sent as machineCloudId, and each jig is sent with its cloud id.
     */
    @NotNull
    private List<ThirdMachineDto> buildMachineDtoList() {
        List<MillEquipment> list = millEquipmentRepository.list();
        return list.stream().map(t -> {
            ThirdMachineDto thirdMachineDto = new ThirdMachineDto();
            thirdMachineDto.setMachineType(String.valueOf(t.getEquipmentType()));
            String machineCode = t.getSubModel();
            if (machineCode.split("-").length == 3) {
                int i = machineCode.lastIndexOf("-");
                machineCode = machineCode.substring(0, i);
            }
            thirdMachineDto.setMachineCode(machineCode);
            StrategyMachine byModeCode = strategyMachineRepository.getByModeCode(machineCode);
            thirdMachineDto.setMachineCloudId(byModeCode.getId().intValue());
            thirdMachineDto.setMachineName(t.getName());
            List<MillEquipmentJig> millEquipmentJigs = millEquipmentJigRepository.listByMillEquipmentId(t.getId());
            List<ThirdJigDto> jigs = millEquipmentJigs.stream().map(jig -> {
                ThirdJigDto thirdJigDto = new ThirdJigDto();
                thirdJigDto.setJigName(jig.getJigName());
                thirdJigDto.setJigCloudId(jig.getJigId().intValue());
                return thirdJigDto;
            }).collect(Collectors.toList());
            thirdMachineDto.setJigs(jigs);
            return thirdMachineDto;
        }).collect(Collectors.toList());
    }

    /**
     * The order uuid becomes the custom number and the patient name the custom order number. Memo
     * files are always empty.
     */
    @NotNull
    private ThirdBaseOrderDto buildThirdBaseOrderDto(Order order, BaseOrderSendReq req) {
        ThirdBaseOrderDto thirdBaseOrderDto = new ThirdBaseOrderDto();
        thirdBaseOrderDto.setCustomNo(getUniqueKey(order));
        thirdBaseOrderDto.setCustomOrderNum(order.getPatientName());
        thirdBaseOrderDto.setTurnaroundTime(req.getDeliveryTime());
        thirdBaseOrderDto.setClientMemo(req.getRemarks());
        thirdBaseOrderDto.setMemoFiles(Lists.newArrayList());
        return thirdBaseOrderDto;
    }

    /**
     * An order without a uuid gets one, saved on a freshly loaded copy. The order object passed in
     * keeps its null uuid, but the returned value is the stored one.
     */
    private String getUniqueKey(Order order) {
        if (order.getUuid() == null) {
            Order initUuid = orderRepository.getById(order.getId());
            initUuid.setUuid(UUID.randomUUID().toString());
            orderRepository.updateById(initUuid);
            return initUuid.getUuid();
        } else {
            return order.getUuid();
        }
    }

    /**
     * The file size text must be a whole number, since Long.valueOf rejects decimals.
     */
    @NotNull
    private ThirdModelFileDto buildThirdModelFileDto(Long fileId) {
        File file = fileRepository.getById(fileId);
        ThirdModelFileDto thirdModelFileDto = new ThirdModelFileDto();
        thirdModelFileDto.setName(file.getName());
        thirdModelFileDto.setUrl(file.getOssPath());
        thirdModelFileDto.setSize(Long.valueOf(file.getSize()));
        return thirdModelFileDto;
    }

    /**
     * Uses every tooth of the order, external ones included, unlike buildAddChairOrder.
     */
    @NotNull
    private List<ThirdStyleUnitDto> buildThirdStyleUnitDtos(Order order) {
        List<Tooth> teeth = toothRepository.listByOrderId(order.getId());
        List<ThirdStyleUnitDto> thirdStyleUnitDtos = teeth.stream().map(t -> {
            ThirdStyleUnitDto styleUnit = new ThirdStyleUnitDto();
            styleUnit.setTooth(t.getNumber());
            styleUnit.setStyleType(t.getRepairType());
            styleUnit.setColorId(t.getColorId());
            styleUnit.setUserMaterialId(t.getBrandId());
            return styleUnit;
        }).collect(Collectors.toList());
        return thirdStyleUnitDtos;
    }

    /**
     * Content 1 records EXPATRIATE_DESIGN, and any other value records
     * EXPATRIATE_DESIGN_PROCESSING. If the company lookup fails, a fixed default name is stored
     * instead of failing the dispatch.
     */
    private WorkFlow buildExpWorkFlow(BaseOrderSendReq req) {
        WorkFlow workFlow = new WorkFlow();
        workFlow.setOrderId(req.getTradeinfoId());
        workFlow.setStartTime(DateUtil.getNowTime());
        workFlow.setEndTime(DateUtil.getNowTime());
        workFlow.setType(req.getContent().equals(1) ? FlowRecordTypeEnum.EXPATRIATE_DESIGN.code : FlowRecordTypeEnum.EXPATRIATE_DESIGN_PROCESSING.code);

        workFlow.setReceiveCompanyId(req.getExpatriateCompany());
        String expatriateCompanyName = "";
        try {

            PublicCompanyDto company = httpRemoteUrlService.getCompany(req.getExpatriateCompany());
            expatriateCompanyName = company.getName();
        } catch (Exception e) {
            expatriateCompanyName = "3D CUSPY";
        }
        workFlow.setReceiveCompanyName(expatriateCompanyName);
        return workFlow;
    }

    @Override
    @EnableWorkFlow(type = FlowRecordTypeEnum.SEND_UP3DLINK, flow = EnableWorkFlow.FlowEnum.full)
    public void saveIntraoralMake(AddIntraoralMakeReq request) {
        //zip文件 关联
        fileService.uploadPatientZip(request.getOrderId());
        // Uploads the patient zip, links the public order, and sends the intraoral production
        // request with the public order id, the patient name, and the operating user when a token
        // exists. Files from the EXO_CAD and THREE_SHAPE sources are then transferred and the
        // order status advanced. Finally, web clients are told how many queued uploads each order
        // has; queue rows for orders 5, 5 and 8 give [(5, 2), (8, 1)]. The EnableWorkFlow
        // annotation names the SEND_UP3DLINK type with the full flow.
        Long publicOrderId = saveChairOrder(request.getOrderId());
        AddIntraoralMakeReq intraoralMakeReq = BeanCopierUtil.copy(request, AddIntraoralMakeReq.class);
        intraoralMakeReq.setOrderId(publicOrderId);
        intraoralMakeReq.setPatientName(orderRepository.getById(request.getOrderId()).getPatientName());
        Token token = tokenService.getTokenEntity();
        intraoralMakeReq.setOperationUserId(token == null ? null : token.getPersonalInformationDto().getUserId());
        httpRemoteUrlService.saveIntraoralMake(intraoralMakeReq);
        //模型文件远程传送
        fileService.transferModelToRemote(fileRepository.listByCondition(new SearchFileDto().setOrderId(request.getOrderId()).setInResource(Sets.newHashSet(SoftWareType.EXO_CAD.getCode(), SoftWareType.THREE_SHAPE.getCode()))));
        //订单状态相关
        installConfigService.updateOrderByOperate(request.getOrderId(), OperateProcessEnum.saveIntraoralMake);
        //socket 推送，上传队列开始上传
        List<UploadOssStreamQueue> list = uploadOssStreamRepository.list();
        Map<Long, Long> collect = list.stream().collect(Collectors.groupingBy(UploadOssStreamQueue::getOrderId, Collectors.counting()));
        List<QueueUploadDto> msg = collect.entrySet().stream().map(entry -> new QueueUploadDto(entry.getKey(), entry.getValue())).collect(Collectors.toList());
        sockPushForWebService.pushWeb(WebSocketForWebTypeEnum.QUEUE_UPLOAD_START.type, msg);
    }

    /**
     * Reports whether the requested units differ from the stored non-external teeth. No stored
     * teeth gives false, and a different count gives true. Otherwise the numbers on both sides are
     * normalized by StrUtils.sortString on commas, and every requested unit must equal the stored
     * unit with the same number, where the DTOs hold only number, repair type and brand. setNumber
     * modifies the requested DTOs in place.
     */
    @Override
    public boolean compareStyleTypeIsUpdate(Long tradeinfoId, List<StyleUnitCompareDTO> styleUnitCompareDTOList) {
        List<Tooth> styleUnits = toothRepository.listByCondition(new SerachToothDto().setOrderId(tradeinfoId).setIsExternal(false));
        if (CollectionUtils.isEmpty(styleUnits)) {
            return false;
        }
        if (styleUnits.size() != styleUnitCompareDTOList.size()) {
            return true;
        }

        List<StyleUnitCompareDTO> list = new ArrayList<>();
        for (Tooth styleUnit : styleUnits) {
            StyleUnitCompareDTO styleUnitCompareDTO = new StyleUnitCompareDTO();
            styleUnitCompareDTO.setNumber(styleUnit.getNumber());
            styleUnitCompareDTO.setRepairType(ObjectUtils.isEmpty(styleUnit.getRepairType()) ? null : Long.valueOf(styleUnit.getRepairType()));
            styleUnitCompareDTO.setBrandId(styleUnit.getBrandId());
            list.add(styleUnitCompareDTO);
        }

        //按牙位搞map
        Map<String, StyleUnitCompareDTO> oldStyleUnitMap = list.stream().map(c -> c.setNumber(StrUtils.sortString(c.getNumber(), ","))).collect(Collectors.toMap(StyleUnitCompareDTO::getNumber, e -> e, (e1, e2) -> e2));
        // A repeated stored number keeps the later stored unit, so the count check above is what
        // notices the difference.
        Set<StyleUnitCompareDTO> newStyleUnits = styleUnitCompareDTOList.stream().map(c -> c.setNumber(StrUtils.sortString(c.getNumber(), ","))).collect(Collectors.toSet());

        for (StyleUnitCompareDTO newStyleUnit : newStyleUnits) {
            StyleUnitCompareDTO oldStyleUnit;
            if (!ObjectUtils.isEmpty(oldStyleUnit = oldStyleUnitMap.get(newStyleUnit.getNumber()))) {
                if (newStyleUnit.equals(oldStyleUnit)) {
                    continue;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Checks whether the order suits automatic design. It needs both upper and lower models, at
     * least one tooth, and only full crown, inlay, veneer or high inlay repairs. It also rejects
     * second or third molars, any tooth next to another chosen tooth, and any tooth whose opposite
     * in the other jaw is also chosen. The first rule broken decides the code returned. Each tooth
     * number must be a single integer, because it is parsed with Integer.parseInt.
     */
    @Override
    public Integer isSupportAutoDesign(Long orderId) {
        List<Integer> fileTypeList = fileRepository.listByOrderId(orderId).stream().map(File::getType).collect(Collectors.toList());
        if (fileTypeList.contains(ScanResultEnum.UP_MODEL.code) && fileTypeList.contains(ScanResultEnum.LOW_MODEL.code)) {
            List<Tooth> toothList = toothRepository.listByOrderId(orderId);
            if (CollectionUtils.isEmpty(toothList)) {
                return ReasonForFailureEnum.NO_TOOTH.code;
            }
            for (Tooth tooth : toothList) {
                if (!Arrays.asList(StyleTypeEnum.TOOTH_FULLCROWN_TYPE.code, StyleTypeEnum.TOOTH_INLAY_TYPE.code, StyleTypeEnum.TOOTH_VENEER_TYPE.code, StyleTypeEnum.TOOTH_HIGH_INLAY_TYPE.code).contains(tooth.getRepairType())) {
                    return ReasonForFailureEnum.NOT_SUPPORT_REPAIR_TYPE.code;
                }
                if (Arrays.asList("17", "18", "27", "28", "37", "38", "47", "48").contains(tooth.getNumber())) {
                    return ReasonForFailureEnum.NOT_SUPPORT_TOOTH_TYPE.code;
                }
            }

            Set<String> toothNumberList = toothList.stream().map(Tooth::getNumber).collect(Collectors.toSet());

            List<Integer> numberListA = toothList.stream().map(Tooth::getNumber).map(Integer::parseInt).collect(Collectors.toList());
            Set<Integer> numberListB = toothList.stream().map(Tooth::getNumber).map(Integer::parseInt).collect(Collectors.toSet());
            // Check consecutive numbers and same position in the jaw
            for (Integer t : numberListA) {
                // (5 - t / 10) * 10 + t % 10 gives the tooth in the same position of the opposing
                // quadrant, so 14 maps to 44 and 24 maps to 34. Thus {14, 44} returns
                // NOT_SUPPORT_JAW_REPAIR_TYPE, while {14, 15} returns the adjacent code because 15
                // neighbors 14.
                if (!numberListB.contains(t - 1) && !numberListB.contains(t + 1)) {
                    if (numberListB.contains((5 - t / 10) * 10 + t % 10)) {
                        return ReasonForFailureEnum.NOT_SUPPORT_JAW_REPAIR_TYPE.code;
                    }
                } else {
                    return ReasonForFailureEnum.ADJACENT_NOT_SUPPORT_TEMP_REPAIR_TYPE.code;
                }
            }

            for (String tooth : toothNumberList) {
                if (toothNumberList.contains(String.valueOf(Integer.parseInt(tooth) + 1)) || toothNumberList.contains(String.valueOf(Integer.parseInt(tooth) - 1))) {
                    return ReasonForFailureEnum.ADJACENT_NOT_SUPPORT_TEMP_REPAIR_TYPE.code;
                }
            }
            // 11 and 21, or 31 and 41, are neighbors across the midline but differ by 10, so the
            // numeric neighbor test above cannot catch them.
            if ((toothNumberList.contains("11") && toothNumberList.contains("21")) || (toothNumberList.contains("31") && toothNumberList.contains("41"))) {
                return ReasonForFailureEnum.ADJACENT_NOT_SUPPORT_TEMP_REPAIR_TYPE.code;
            }
            return ReasonForFailureEnum.SUCCESS.code;
        }
        return ReasonForFailureEnum.NOT_THE_JAW.code;
    }

    /**
     * Returns 1 when the order has no upper or lower scan from the FILE, SCANNER or
     * INTRAORAL_ORDER sources. It returns 3 when the expatriate flag is explicitly false, 2 when
     * any tooth uses a material class other than the two named ones, and 4 otherwise. A null flag
     * skips the code 3 check.
     */
    @Override
    public Integer isSupportExpatriate(Long orderId) {
        SearchFileDto searchFileDto = new SearchFileDto().setOrderId(orderId);
        Set<Integer> inResource = new HashSet<>();
        inResource.add(SoftWareType.FILE.getCode());
        inResource.add(SoftWareType.SCANNER.getCode());
        inResource.add(SoftWareType.INTRAORAL_ORDER.getCode());
        searchFileDto.setInResource(inResource);
        Set<Integer> inType = new HashSet<>();
        inType.add(SoftWareType.INTRAORAL_ORDER.SCAN.upModel().code);
        inType.add(SoftWareType.INTRAORAL_ORDER.SCAN.lowModel().code);
        searchFileDto.setInType(inType);
        List<File> scan = fileRepository.listByCondition(searchFileDto);
        if (org.springframework.util.CollectionUtils.isEmpty(scan)) {
            return 1;
        }
        Order order = orderRepository.getById(orderId);
        if (Objects.nonNull(order.getExpatriateFlag()) && order.getExpatriateFlag().equals(false)) {
            return 3;
        }
        List<Tooth> teeth = toothRepository.listByCondition(new SerachToothDto().setOrderId(orderId).setIsExternal(false));
        boolean notSupportsysMaterial = materialClassRepository.listByIds(teeth.stream().map(Tooth::getMaterialId).collect(Collectors.toSet())).stream().anyMatch(t -> !Arrays.asList("CompositedPMMA", "Glass").contains(t.getMaterialName()));
        if (notSupportsysMaterial) {
            return 2;
        }
        return 4;
    }

    /**
     * Chooses the page to open. Scan statuses (waiting or in progress) give 1, even in only-oral
     * installations, and any other status there gives -1. Otherwise design gives 3 or 2 depending
     * on isSupportAutoDesign, processing gives 6 or 5, milling gives 8, and everything else gives
     * 7.
     */
    @Override
    public Integer getPageFromDetail(Long orderId) {
        Order order = orderRepository.getById(orderId);
        Boolean isOnlyOral = installConfigService.getInstallConfig().getIsOnlyOral().intValue() == 1;
        if (order.getStatus().equals(OrderStatusEnum.WAIT_SCAN_MODEL.code) || order.getStatus().equals(OrderStatusEnum.IN_SCAN_MODEL.code)) {
            return 1;
        }
        if (isOnlyOral) {
            return -1;
        }
        if (order.getStatus().equals(OrderStatusEnum.WAIT_DESIGN.code) || order.getStatus().equals(OrderStatusEnum.IN_DESIGN.code)) {
            if (ReasonForFailureEnum.SUCCESS.code.equals(isSupportAutoDesign(orderId))) {
                return 3;
            } else {
                return 2;
            }
        }
        if (order.getStatus().equals(OrderStatusEnum.WAIT_PROCESSING.code) || order.getStatus().equals(OrderStatusEnum.IN_PROCESSING.code)) {
            if (isSupportAutoProcess(orderId).equals(1)) {
                return 6;
            } else {
                return 5;
            }
        }
        if (order.getStatus().equals(OrderStatusEnum.WAIT_MILLING.code) || order.getStatus().equals(OrderStatusEnum.IN_MILLING.code)) {
            return 8;
        }
        return 7;

    }

    /**
     * Returns the status with the recorded step times. A three-step process lists creation, nest
     * and processing times; any other length lists creation, scan, design, nest and processing,
     * with ids numbered from 1. Without an order-finish record the list is empty. Only-oral
     * installations always report SCANNED.
     */
    @Override
    public StatusResp getStatusByOrderId(Long orderId) {
        StatusResp statusResp = new StatusResp();
        Integer status = orderRepository.getById(orderId).getStatus();
        OrderFinish orderFinish = orderFinishRepository.getByOrderId(orderId);
        statusResp.setStatus(status);
        List<StatusResp.Time> list = new ArrayList<>();
        List<ProcessDetail> process = getCreateOrderProcessByOrderId(orderId);
        if (Objects.nonNull(orderFinish)) {
            if (process.size() == 3) {
                list.add(new StatusResp.Time().setId(1L).setCreatTime(orderFinish.getCreatTime()));
                list.add(new StatusResp.Time().setId(2L).setCreatTime(orderFinish.getNestTime()));
                list.add(new StatusResp.Time().setId(3L).setCreatTime(orderFinish.getProcessTime()));

            } else {
                list.add(new StatusResp.Time().setId(1L).setCreatTime(orderFinish.getCreatTime()));
                list.add(new StatusResp.Time().setId(2L).setCreatTime(orderFinish.getScanTime()));
                list.add(new StatusResp.Time().setId(3L).setCreatTime(orderFinish.getDesignTime()));
                list.add(new StatusResp.Time().setId(4L).setCreatTime(orderFinish.getNestTime()));
                list.add(new StatusResp.Time().setId(5L).setCreatTime(orderFinish.getProcessTime()));
            }
        }
        statusResp.setTime(list);
        InstallConfigResp installConfig = installConfigService.getInstallConfig();
        if (installConfig.getIsOnlyOral().equals(1)) {
            statusResp.setStatus(OrderStatusEnum.SCANNED.code);
        }
        return statusResp;
    }

    @Override
    public Long getCuspyCompany() {
        return httpRemoteUrlService.getCuspyCompany();
    }

    /**
     * Lists the codes of the statuses OrderStatusEnum allows returning to from the current one. A
     * missing order gives null, not an empty list.
     */
    @Override
    public List<Integer> getOrderReturnList(Long orderId) {
        Order order = orderRepository.getById(orderId);
        if (ObjectUtils.isEmpty(order)) {
            return null;
        }
        List<Integer> resultList = new ArrayList<>();
        for (OrderStatusEnum orderStatusEnum : OrderStatusEnum.getOrderStatusBeforeList(order.getStatus())) {
            resultList.add(orderStatusEnum.code);
        }
        return resultList;
    }

    /**
     * Moves the order back to returnType. Going back to scan or design is refused while an AI
     * crown is being generated. Teeth get statuses derived from the new order status. Returning to
     * scan deletes CAD and scan result files plus the scan and design temp data; returning to
     * design deletes CAD results and design temp data. Unless the target stage is milling, an
     * auto-CAM batch awaiting confirmation is marked for redo. Returns false only for a missing
     * order.
     */
    @Override
    @EnableWorkFlow(type = FlowRecordTypeEnum.RETURN_PROCESS, flow = EnableWorkFlow.FlowEnum.full)
    public Boolean returnOrder(@WorkFlowParameter(WorkFlowParameter.Parameter.orderId)Long orderId, @WorkFlowParameter(WorkFlowParameter.Parameter.returnProcess)Integer returnType) {
        Order order = orderRepository.getById(orderId);
        if (ObjectUtils.isEmpty(order)) {
            return false;
        }
        Integer chairOrderStatus = Objects.requireNonNull(OrderStatusEnum.getByCode(returnType)).chairOrderStatus;
        if ((chairOrderStatus.equals(OrderStatusEnum.WAIT_SCAN_MODEL.chairOrderStatus) || chairOrderStatus.equals(OrderStatusEnum.WAIT_DESIGN.chairOrderStatus))
                && aiCrownStatusService.isBeingAiCrown(orderId).getIsBeingAiCrown()) {
            throw new BusinessRuntimeException(StateCodeEnum.THE_ORDER_IS_GENERATING_AN_AI_CROWN);
        }
        order.setStatus(returnType);
        orderRepository.updateById(order);
        //修改菌牙
        List<Tooth> toothList = toothService.getToothList(orderId);
        if (!CollectionUtils.isEmpty(toothList)) {
            toothList.forEach(tooth -> tooth.setStatus(ToothStatusEnum.returnCodeByOrderStatus(order.getStatus(), tooth.getStatus())));
            toothRepository.updateBatchByIds(toothList);
        }
        if (chairOrderStatus.equals(OrderStatusEnum.WAIT_SCAN_MODEL.chairOrderStatus)) {
            // The anonymous subclasses are created only to call codes(), and the returned list
            // must accept addAll.
            List<Integer> types = new CadResult() {
            }.codes();
            types.addAll(new ScanResult() {
            }.codes());
            fileRepository.deleteByOrderIdAndTypes(orderId, types);
            tempRepository.deleteByOrderIdAndResources(orderId, Arrays.asList(SoftWareType.AI_CROWN.getCode(), SoftWareType.DESIGNER.getCode(), SoftWareType.CROWN_GENERATOR.getCode(),
                    SoftWareType.CADCAM.getCode(), SoftWareType.SCANNER.getCode(), SoftWareType.INTRAORAL_ORDER.getCode()));
        }
        //如果进入待设计节点，
        if (chairOrderStatus.equals(OrderStatusEnum.WAIT_DESIGN.chairOrderStatus)) {
            fileRepository.deleteByOrderIdAndTypes(orderId, new CadResult() {
            }.codes());
            tempRepository.deleteByOrderIdAndResources(orderId, Arrays.asList(SoftWareType.AI_CROWN.getCode(), SoftWareType.DESIGNER.getCode(), SoftWareType.CROWN_GENERATOR.getCode(),
                    SoftWareType.CADCAM.getCode()));
        }
        if (!Arrays.asList(OrderStatusEnum.WAIT_MILLING.chairOrderStatus).contains(chairOrderStatus)) {
            AutoCamBatchDetailInfoResp autoCamBatchDetailInfoResp = autoCamBatchService.getOrderAutoCamsByOrderId(orderId);
            if (!ObjectUtils.isEmpty(autoCamBatchDetailInfoResp) && autoCamBatchDetailInfoResp.getStatus().equals(AutoCamBatchStatusEnum.TO_BE_CONFIRMED.code)) {
                AutoCamBatch autoCamBatch = autoCamBatchRepository.getByOrderId(orderId);
                if (ObjectUtils.isEmpty(autoCamBatch)) {
                    return true;
                }
                autoCamBatch.setUserRedo(true);
                autoCamBatchRepository.updateById(autoCamBatch);
            }
        }
        return true;
    }

    /**
     * Groups teeth by repair type into text such as n1-n2-<style label>, joining the groups with
     * 、. IdentityTrans converts numbers to the order's notation: for type 0 each comma-separated
     * number is converted separately, while for other types the whole stored string is passed at
     * once. Teeth without a repair type are left out, and group order follows the HashSet of
     * types.
     */
    private String getToothByStyleType(List<Tooth> toothList, Integer ifGenre) {
        if (ObjectUtils.isEmpty(toothList)) {
            return "";
        }
        Set<Integer> styleTypeSet = toothList.stream().filter(tooth -> !ObjectUtils.isEmpty(tooth.getRepairType())).map(Tooth::getRepairType).collect(Collectors.toSet());
        Map<Integer, List<Tooth>> styleTypeMap = toothList.stream().filter(tooth -> !ObjectUtils.isEmpty(tooth.getRepairType())).collect(Collectors.groupingBy(Tooth::getRepairType));
        ArrayList<String> toothByStyleTypeList = new ArrayList<>();
        for (Integer styleType : styleTypeSet) {
            List<String> resultListConver = new ArrayList<>();
            if (styleType.equals(0)) {
                List<Tooth> teeth = styleTypeMap.get(styleType);
                resultListConver = teeth.stream().map(t -> Arrays.stream(t.getNumber().split(",")).map(e -> IdentityTrans.convertTooth(e, ifGenre)).collect(Collectors.toList())).flatMap(Collection::stream).collect(Collectors.toList());

            } else {
                List<String> resultList = styleTypeMap.get(styleType).stream().map(Tooth::getNumber).collect(Collectors.toList());
                resultListConver = resultList.stream().map(t -> IdentityTrans.convertTooth(t, ifGenre)).collect(Collectors.toList());
            }
            toothByStyleTypeList.add(StringUtils.join(resultListConver, "-") + "-" + international.getSingleConvert("styleType", String.valueOf(styleType)));
        }
        return StringUtils.join(toothByStyleTypeList, "、");
    }

    /**
     * Saves a new doctor when the request has no doctor id and writes the new id back into the
     * request. New orders always save the patient with the current last-order time; edits save it
     * only when a name is given and otherwise reuse the order's stored patient. The patient and
     * doctor fields are then copied to the order. A missing fromMedit flag is set to false on both
     * the request and the order, which saveOrder relies on.
     */
    private void synchronizeOrderPatientAndDoctor(SaveOrderReq saveOrderReq, Order order) {

        Doctor saveDoctor = new Doctor();
        if (ObjectUtils.isEmpty(saveOrderReq.getPatient().getDoctorId())) {
            saveDoctor.setId(saveOrderReq.getPatient().getDoctorId());
            saveDoctor.setLastOrderTime(DateUtil.getNowTime());
            saveDoctor.setName(saveOrderReq.getPatient().getDoctorName());
            Doctor doctor = doctorService.saveDoctor(saveDoctor);
            saveOrderReq.getPatient().setDoctorId(doctor.getId());
        }

        Patient patient;
        //修改或者新建
        if (ObjectUtils.isEmpty(saveOrderReq.getOrderId())) {
            saveOrderReq.getPatient().setLastOrderTime(DateUtil.getNowTime());
            patient = patientService.savePatient(saveOrderReq.getPatient());
        } else {
            if (!StringUtils.isBlank(saveOrderReq.getPatient().getName())) {
                patient = patientService.savePatient(saveOrderReq.getPatient());
            } else {
                patient = patientRepository.getById(orderRepository.getById(saveOrderReq.getOrderId()).getPatientId());
            }
        }
        order.setPatientId(patient.getId());
        order.setPatientName(patient.getName());
        order.setMidicalNumber(patient.getMedicalNumber());
        order.setDoctorId(saveOrderReq.getPatient().getDoctorId());
        order.setDoctorName(saveOrderReq.getPatient().getDoctorName());
        if (ObjectUtils.isEmpty(saveOrderReq.getFromMedit())) {
            saveOrderReq.setFromMedit(false);
        }
        order.setFromMedit(saveOrderReq.getFromMedit());
        order.setMeditCreateTime(saveOrderReq.getMeditCreateTime());
    }

    /**
     * Sets the creation defaults: WAIT_SCAN_MODEL, FDI notation, start version 0, not dispatched
     * or sent, existing and unchanged, with creation and modify times set to now.
     */
    private static void setGeneralOrderInfo(SaveOrderReq saveOrderReq, Order order) {
        order.setType(saveOrderReq.getType());
        //初始化
        order.setStatus(OrderStatusEnum.WAIT_SCAN_MODEL.code);
        order.setIfGenre(GenreEnum.FDI.code);
        order.setStartVersion(0);
        order.setExpatriateFlag(false);
        order.setSendFactoryFlag(false);
        order.setIsExist(true);
        order.setModifyTime(DateUtil.getNowTime());
        order.setCreateTime(DateUtil.getNowTime());
        order.setHasChanged(false);
    }

    /**
     * 设置正畸以及全口订单的部分信息
     */
    private static void setOrthodonticOrderInfo(SaveOrderReq saveOrderReq, Order order) {
        // Copies the orthodontic fields only for orthodontic and full-mouth orders. The lawsuit
        // text comes from the patient part of the request.
        if (OrderTypeEnum.Orthodontics.code.equals(saveOrderReq.getType()) || OrderTypeEnum.FullMouth.code.equals(saveOrderReq.getType())) {
            SaveOrthodonticOrderReq orthodonticOrderReq = saveOrderReq.getOrthodonticOrder();
            order.setSchemeDescription(orthodonticOrderReq.getSchemeDescription());
            order.setPatientLawsuit(saveOrderReq.getPatient().getPatientLawsuit());
            order.setOrthoItem(orthodonticOrderReq.getOrthoItem());
            order.setProductionProcess(orthodonticOrderReq.getProductionProcess());
            order.setProcessingMethod(orthodonticOrderReq.getProcessingMethod());
            order.setDesignMethod(orthodonticOrderReq.getDesignMethod());
            order.setOcclusalMode(orthodonticOrderReq.getOcclusalMode());
        }
    }

    /**
     * 设置修复或种植订单的部分信息
     */
    private static void setRepairAndPlantOrderInfo(SaveOrderReq saveOrderReq, Order order) {
        // Copies remark, notation, pre-scan items and lawsuit text for repair and plant orders,
        // overriding the FDI default set earlier on creation.
        if (OrderTypeEnum.Repair.code.equals(saveOrderReq.getType()) || OrderTypeEnum.Plant.code.equals(saveOrderReq.getType())) {
            SaveRepairAndPlantOrderReq repairAndPlantOrderReq = saveOrderReq.getRepairAndPlantOrder();
            order.setRemark(repairAndPlantOrderReq.getRemark());
            order.setIfGenre(repairAndPlantOrderReq.getIfGenre());
            order.setPreScanItem(repairAndPlantOrderReq.getPreScanItem());
            order.setPatientLawsuit(saveOrderReq.getPatient().getPatientLawsuit());
        }
    }

    /**
     * Goes through saveChairOrder, so it may create the remote order and transfer models as a side
     * effect.
     */
    @Override
    public Long getPublicOrderId(Long orderId) {
        return saveChairOrder(orderId);
    }

    @Override
    public Integer getOrderType(Long orderId) {
        Order order = orderRepository.getById(orderId);
        if (ObjectUtils.isEmpty(order)) {
            throw new BusinessRuntimeException(StateCodeEnum.ORDER_NOT_EXIST);
        }
        return order.getType();
    }

    /**
     * A missing order gives an empty result. For repair and plant orders, each tooth number is
     * converted to the order's notation, with a bridge converted part by part, and brand and color
     * names are resolved in batch. The converted numbers live only on the loaded teeth and are
     * never saved.
     */
    @Override
    public SimpleOrderInfo getPatientToothInfo(Long orderId) {
        Order order = orderRepository.getById(orderId);
        SimpleOrderInfo result = new SimpleOrderInfo();
        if (ObjectUtils.isEmpty(order)) {
            return new SimpleOrderInfo();
        }
        result.setStatus(order.getStatus());
        result.setOrderId(orderId);
        result.setType(order.getType());
        result.setPatientName(order.getPatientName());
        if (order.getType().equals(OrderTypeEnum.Repair.code) || order.getType().equals(OrderTypeEnum.Plant.code)) {
            List<Tooth> toothList = toothService.getToothList(orderId);
            toothList.forEach(tooth -> {
                String s = "";
                if (tooth.getNumber().contains(",")) {
                    s = Arrays.stream(tooth.getNumber().split(",")).map(toothNumber -> IdentityTrans.convertTooth(toothNumber, order.getIfGenre())).collect(Collectors.joining(","));
                } else {
                    s = tooth.convertTooth(tooth.getNumber(), order.getIfGenre());
                }
                tooth.setNumber(s);
            });

            List<ToothResp> toothResps = BeanCopierUtil.copyList(toothList, ToothResp.class);
            Map<Long, String> brandMap = brandRepository.getByIds(toothResps.stream().map(ToothResp::getBrandId).collect(Collectors.toSet())).stream().collect(Collectors.toMap(Brand::getId, Brand::getName));
            Map<Long, String> colorMap = getColorByIds(toothResps.stream().map(ToothResp::getColorId).collect(Collectors.toSet())).stream().collect(Collectors.toMap(ColorResponse::getId, ColorResponse::getName));
            toothResps.forEach(toothResp -> {
                toothResp.setBrandName(brandMap.get(toothResp.getBrandId()));
                toothResp.setColorName(colorMap.get(toothResp.getColorId()));
            });
            result.setToothList(toothResps);
        }
        if (order.getType().equals(OrderTypeEnum.Orthodontics.code) || order.getType().equals(OrderTypeEnum.FullMouth.code)) {
            result.setOrthoItem(order.getOrthoItem());
        }
        return result;

    }

    /**
     * Builds a short entry for each of today's orders, loading teeth in one batch. Nest orders
     * take their name from the blank batch of their oldest auto-CAM and get no teeth; other orders
     * use the patient name and their teeth. A blank name becomes a Chinese placeholder for zh-cn
     * and unknown otherwise. Only-oral installations show post-scan statuses as SCANNED.
     */
    @Override
    public List<SimpleOrderInfo> getTodaySimpleOrderList() {
        List<SimpleOrderInfo> resultList = new ArrayList<>();
        List<Order> todayOrderList = orderRepository.getTodayOrderList();
        if (CollectionUtils.isEmpty(todayOrderList)) {
            return resultList;
        }
        List<Long> orderIds = todayOrderList.stream().map(Order::getId).collect(Collectors.toList());
        Map<Long, List<Tooth>> orderToothMap = toothRepository.mapByOrderIds(orderIds);
        Boolean onlyOral = installConfigService.getInstallConfig().getIsOnlyOral() == 1 ? true : false;
        for (Order order : todayOrderList) {
            SimpleOrderInfo simpleOrderInfo = new SimpleOrderInfo();
            simpleOrderInfo.setOrderId(order.getId());
            simpleOrderInfo.setType(order.getType());
            simpleOrderInfo.setStatus(order.getStatus());
            simpleOrderInfo.setOrthoItem(order.getOrthoItem());
            if (onlyOral && OrderStatusEnum.getProcessAfterScan().contains(order.getStatus())) {
                simpleOrderInfo.setStatus(OrderStatusEnum.SCANNED.code);
            }
            if (order.getType().equals(OrderTypeEnum.Nest.code)) {
                AutoCam autoCam = autoCamRepository.getOldestByOrderId(order.getId());
                if (Objects.nonNull(autoCam)) {
                    Blank blank = blankRepository.oneByCamIdContainExhausted(autoCam.getCamId());
                    if (Objects.nonNull(blank)) {
                        simpleOrderInfo.setPatientName(blank.getBatch());
                    }
                }
                simpleOrderInfo.setToothList(new ArrayList<>());
            } else {
                simpleOrderInfo.setPatientName(order.getPatientName());
                simpleOrderInfo.setToothList(BeanCopierUtil.copyList(orderToothMap.get(order.getId()), ToothResp.class));
            }
            simpleOrderInfo.setPatientName(StringUtils.isBlank(simpleOrderInfo.getPatientName()) ? "zh-cn".equals(httpServletRequest.getHeader("Accept-Language")) ? "未知" : "unknown" : simpleOrderInfo.getPatientName());
            resultList.add(simpleOrderInfo);
        }

        return resultList;
    }

    @Override
    public List<SorealMessageDto> getSorealMessageList() {
        return httpRemoteUrlService.getSorealMessageList();
    }

    /**
     * Fills in the lab name and time only when sendFactoryFlag is true; otherwise the response
     * stays empty.
     */
    @Override
    public SendContractLabResp isSendContractLab(Long id) {

        SendContractLabResp resp = new SendContractLabResp();
        Order order = orderRepository.getById(id);
        if (Objects.nonNull(order.getSendFactoryFlag()) && order.getSendFactoryFlag()) {
            resp.setContractLabName(order.getContractLabName());
            resp.setContractLabTime(order.getContractLabTime());
        }
        return resp;
    }
}
