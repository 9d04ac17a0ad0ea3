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

    @Override
    public CreateOrderInformation getInformationForCreatingOrder(Integer orderType) {
        CreateOrderInformation createOrderInformation = new CreateOrderInformation();
        // Common style types
        List<StyleTypeEnum> commStyleTypes = StyleTypeEnum.getCommonStylesByOrderType(orderType);
        // Uncommon style types
        List<StyleTypeEnum> unCommStyleTypes = StyleTypeEnum.getUnCommonStylesByOrderType(orderType);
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
        List<MaterialClass> materialClasses = materialClassRepository.getAvailableMaterialList();
        materialClasses = materialClasses.stream().sorted(Comparator.comparingInt(MaterialClass::getSort)).collect(Collectors.toList());
        Set<Long> classIds = materialClasses.stream().map(MaterialClass::getId).collect(Collectors.toSet());
        Map<Long, List<Brand>> availableClassIdMap = brandRepository.getAvailableClassIdMap(classIds);
        // Common materials with their SKUs, in sort order
        List<CreateOrderMaterialClassResp> createOrderMaterialClassResps = new ArrayList<>();
        for (MaterialClass materialClass : materialClasses) {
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
                    sku.setImage(materialClass.getImage());
                    skus.add(sku);
                }
            }
            createOrderMaterialClassResp.setSkus(skus);
            createOrderMaterialClassResps.add(createOrderMaterialClassResp);
        }

        // 非常用型
        List<MaterialClass> unCommonMaterials = materialClassRepository.list();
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
        createOrderInformation.setUmCommonMaterialDtos(createOrderUnCommonMaterialClassResps);
        createOrderInformation.setSysMaterialDtos(createOrderUnCommonMaterialClassResps);

        // Move style type 13 to the front of the common style types
        buildCommonStyleTypesSort(createOrderInformation.getCommonStyleTypes());
        return createOrderInformation;
    }

    private void buildCommonStyleTypesSort(List<CreateOrderStyleTypeResp> commonStyleTypes) {
        if (CollectionUtils.isEmpty(commonStyleTypes)) {
            return;
        }
        List<CreateOrderStyleTypeResp> matchingItems = commonStyleTypes.stream()
                .filter(createOrderStyleTypeResp -> createOrderStyleTypeResp.getStyleType().equals(13))
                .collect(Collectors.toList());
        commonStyleTypes.removeAll(matchingItems);
        commonStyleTypes.addAll(0, matchingItems);
    }

    @Override
    public List<SysStandardRes> getChairColors() {
        // custom colors, grouped by color type
        List<SysStandardRes> result = new ArrayList<>();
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
        InstallPreferences oneLast = installPreferencesRepository.getOneLast();
        InstallConfigResp installConfig = installConfigService.getInstallConfig();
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

    public static String generate(int length) {
        String CHAR_SET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        return IntStream.range(0, length)
                .map(i -> random.nextInt(CHAR_SET.length()))
                .mapToObj(randomIndex -> String.valueOf(CHAR_SET.charAt(randomIndex)))
                .collect(Collectors.joining());
    }

}
