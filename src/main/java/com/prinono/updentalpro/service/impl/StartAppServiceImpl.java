/*
 * Launches external dental programs (scanner, design, denture CAD and others) for an order and
 * handles what they report back. Requests are checked against the order's teeth and scan files,
 * then either handed to the per-software operator from appService.operate or answered here with
 * launch arguments, JSON files for the client to write and the callback file paths to watch. Model
 * files for a launch are gathered through sourceModelMap, a static table from model-type codes to
 * the private loaders, which initUpCamJsonMap fills after injection. Scanner and denture launches
 * bump the order's start version and open a workflow step, and the scanner callback saves the new
 * files, updates order and tooth status and closes that step. The AI crown builders copy design
 * files to OSS through ossService and store the new paths on the file rows.
 */
package com.prinono.updentalpro.service.impl;

import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.prinono.chair.saas.uplink.cncServer.interfaces.FileOpreation;
import com.prinono.updentalpro.dao.ColorMapper;
import com.prinono.updentalpro.enums.AIMsgEnum;
import com.prinono.updentalpro.enums.EquipmentType;
import com.prinono.updentalpro.enums.FileMethodEnum;
import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.enums.OrderStatusEnum;
import com.prinono.updentalpro.enums.OrderTypeEnum;
import com.prinono.updentalpro.enums.ProcessEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.enums.StyleTypeEnum;
import com.prinono.updentalpro.enums.TaskType;
import com.prinono.updentalpro.enums.ToothStatusEnum;
import com.prinono.updentalpro.enums.software.SoftWare;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.frame.persistcache.PersistCache;
import com.prinono.updentalpro.frame.persistcache.PersistKey;
import com.prinono.updentalpro.frame.workflow.EnableWorkFlow;
import com.prinono.updentalpro.pojo.dto.AppDataDto;
import com.prinono.updentalpro.pojo.dto.AppModelDto;
import com.prinono.updentalpro.pojo.dto.BaseStartAppDto;
import com.prinono.updentalpro.pojo.dto.CallBackDto;
import com.prinono.updentalpro.pojo.dto.ExeStartDto;
import com.prinono.updentalpro.pojo.dto.Ini;
import com.prinono.updentalpro.pojo.dto.ModelFileDto;
import com.prinono.updentalpro.pojo.dto.RegistryDto;
import com.prinono.updentalpro.pojo.dto.ScanStyleUnitDto;
import com.prinono.updentalpro.pojo.dto.SourceDataDto;
import com.prinono.updentalpro.pojo.dto.UpCamJig;
import com.prinono.updentalpro.pojo.dto.UpCamStrategyMachines;
import com.prinono.updentalpro.pojo.dto.WriteFileDto;
import com.prinono.updentalpro.pojo.dto.callback.BaseCallBack;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchFileDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchTempDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SerachToothDto;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.Jig;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.OrderScanner;
import com.prinono.updentalpro.pojo.entity.Patient;
import com.prinono.updentalpro.pojo.entity.SoftWareTempFile;
import com.prinono.updentalpro.pojo.entity.StrategyMachine;
import com.prinono.updentalpro.pojo.entity.Temp;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.request.SourceDataReq;
import com.prinono.updentalpro.pojo.request.SourceModelReq;
import com.prinono.updentalpro.pojo.request.StartDentureOrderReq;
import com.prinono.updentalpro.pojo.request.StartScannerReq;
import com.prinono.updentalpro.pojo.request.aicrown.CreateAiCrownReq;
import com.prinono.updentalpro.pojo.request.aicrown.ReplaceDesignModelReq;
import com.prinono.updentalpro.pojo.request.aicrown.TeethReq;
import com.prinono.updentalpro.pojo.response.AppModelResp;
import com.prinono.updentalpro.pojo.response.InstallConfigResp;
import com.prinono.updentalpro.pojo.response.ScanInitRes;
import com.prinono.updentalpro.pojo.response.StartScannerRes;
import com.prinono.updentalpro.pojo.response.TempAvailableResp;
import com.prinono.updentalpro.pojo.response.TempResp;
import com.prinono.updentalpro.pojo.response.design.StartDentureOrderData;
import com.prinono.updentalpro.pojo.response.design.StartDentureOrderRes;
import com.prinono.updentalpro.pojo.response.remote.AiCrownPreviewResp;
import com.prinono.updentalpro.pojo.response.scan.StartScanInfoRes;
import com.prinono.updentalpro.pojo.response.scan.StartScanToothInfo;
import com.prinono.updentalpro.pojo.response.scan.StartScanToothRes;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.InstallPreferencesRepository;
import com.prinono.updentalpro.repository.IntraoralRepository;
import com.prinono.updentalpro.repository.JigRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.MillEquipmentRepository;
import com.prinono.updentalpro.repository.OcclusalRelationshipRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.OrderScannerRepository;
import com.prinono.updentalpro.repository.PatientRepository;
import com.prinono.updentalpro.repository.SoftWareTempFileRepository;
import com.prinono.updentalpro.repository.StrategyMachineRepository;
import com.prinono.updentalpro.repository.TempRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.AppService;
import com.prinono.updentalpro.service.FileService;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.InstallConfigService;
import com.prinono.updentalpro.service.MinIoService;
import com.prinono.updentalpro.service.OSSService;
import com.prinono.updentalpro.service.OfficalAiCrownService;
import com.prinono.updentalpro.service.OrderService;
import com.prinono.updentalpro.service.SoftWareTempFileService;
import com.prinono.updentalpro.service.StartAppService;
import com.prinono.updentalpro.service.WorkFlowService;
import com.prinono.updentalpro.service.remote.OpenHttpRemoteUrlService;
import com.prinono.updentalpro.util.AliFileUtil;
import com.prinono.updentalpro.util.BeanCopierUtil;
import com.prinono.updentalpro.util.DateUtil;
import com.prinono.updentalpro.util.FileUtil;
import com.prinono.updentalpro.util.IdentityTrans;
import com.prinono.updentalpro.util.ParamConversionUtil;
import com.prinono.updentalpro.util.PathUtil;
import com.prinono.updentalpro.util.RegistryUtil;
import com.prinono.updentalpro.util.StyleTypeUtil;
import com.prinono.updentalpro.util.TransLanguageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

@Service
public class StartAppServiceImpl implements StartAppService {

    private static final Logger log = LoggerFactory.getLogger(StartAppServiceImpl.class);

    /**
     * Static, so every instance shares it; keys 2 to 9 are put by initUpCamJsonMap, and
     * sourceModel throws "unknown type" for any other code. Each function gets the whole request,
     * and sourceModel skips a result that is empty or null.
     */
    private static final Map<Integer, Function<SourceModelReq, List<AppModelDto>>> sourceModelMap = new HashMap<>();

    @Autowired
    private ToothRepository toothRepository;
    @Autowired
    private FileRepository fileRepository;
    @Autowired
    private TempRepository tempRepository;
    @Autowired
    private OrderRepository orderRepository;
    @Autowired
    private AppService appService;
    @Autowired
    private FileService fileService;
    @Autowired
    private FileExtRepository fileExtRepository;
    @Autowired
    private SoftWareTempFileRepository softWareTempFileRepository;
    @Autowired
    private OrderService orderService;
    @Autowired
    private SoftWareTempFileService softWareTempFileService;
    @Resource
    private OpenHttpRemoteUrlService openHttpRemoteUrlService;
    @Autowired
    private PersistCache persistCache;
    @Autowired
    private OSSService ossService;
    /**
     * Used only to read the Accept-Language header, which TransLanguageUtil turns into the
     * language argument given to launched programs.
     */
    @Autowired
    private HttpServletRequest httpServletRequest;
    @Autowired
    private PatientRepository patientRepository;
    @Autowired
    private FileOpreation fileOpreation;
    @Autowired
    private StrategyMachineRepository strategyMachineRepository;
    @Autowired
    private MinIoService minIoService;
    @Autowired
    private JigRepository jigRepository;
    @Autowired
    private MillEquipmentRepository millEquipmentRepository;
    @Autowired
    private InstallPreferencesRepository installPreferencesRepository;
    @Autowired
    private InstallConfigService installConfigService;
    @Autowired
    private WorkFlowService workflowService;
    @Autowired
    private OfficalAiCrownService officalAiCrownService;
    @Autowired
    private MaterialClassRepository materialClassRepository;
    @Autowired
    private ColorMapper colorMapper;
    @Autowired
    private OrderScannerRepository orderScannerRepository;
    @Autowired
    private IntraoralRepository intraoralRepository;
    @Autowired
    private HttpRemoteUrlService httpRemoteUrlService;
    @Autowired
    private OcclusalRelationshipRepository occlusalRelationshipRepository;

    /**
     * Registers each model-type code with the loader that serves it; it must run before
     * sourceModel can dispatch. Code 6 reloads the files recorded at the previous launch of the
     * same software, and code 2 falls back to raw scans when no edited models exist.
     */
    @PostConstruct
    public void initUpCamJsonMap() {
        sourceModelMap.put(2, this::meForDesignModel);
        sourceModelMap.put(3, this::designModel);
        sourceModelMap.put(4, this::grindGuardModel);
        sourceModelMap.put(5, this::marginLineModel);
        sourceModelMap.put(6, this::lastScanModel);
        sourceModelMap.put(7, this::xyzModel);
        sourceModelMap.put(8, this::referenceModel);
        sourceModelMap.put(9, this::preOperationModel);
    }

    /**
     * Returns 1 when the order is ready, 2 when it has no own teeth or a tooth (or any member of a
     * bridge) lacks brand, material or repair type, 3 when no intraoral scan file exists, and 4
     * when a jaw that holds a tooth has no model of that jaw. The checks run in that order, so the
     * first failure decides the code. Example: teeth "11,12" and "36" with only an upper model
     * file give upTooth and lowTooth true but lowModel false, so 4.
     */
    @Override
    public Integer checkOrderIntegrity(Long orderId) {

        //检查牙位
        List<Tooth> teeth = toothRepository.listByCondition(new SerachToothDto().setOrderId(orderId).setIsExternal(false));
        // 啥都没有
        if (CollectionUtils.isEmpty(teeth)) {
            return 2;
        }
        for (Tooth tooth : teeth) {
            // Checking repair type for null here also makes the equals call in the bridge filter
            // below work on every tooth.
            if (toothMissKeyInfo(tooth)) {
                return 2;
            }
        }
        List<Tooth> bridgeList = teeth.stream().filter(t -> t.getRepairType().equals(StyleTypeEnum.TOOTH_BRIDGE_TYPE.code)).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(bridgeList)) {
            for (Tooth bridgeTooth : bridgeList) {
                // A bridge row keeps its members as a comma list such as "14,15,16"; each member
                // must also exist as its own tooth row of the order with complete data.
                String[] splitTooth = bridgeTooth.getNumber().split(",");
                for (String s : splitTooth) {
                    Tooth tooth = toothRepository.oneByCondition(new SerachToothDto().setOrderId(orderId).setNumber(s));
                    if (Objects.isNull(tooth) || toothMissKeyInfo(tooth)) {
                        return 2;
                    }
                }
            }
        }
        //检查扫描文件
        SearchFileDto searchFileDto = new SearchFileDto();
        searchFileDto.setOrderId(orderId);
        searchFileDto.setInType(new HashSet<>(SoftWareType.INTRAORAL_ORDER.SCAN.forIntraoralOrderValues()));
        List<File> scanFiles = fileRepository.listByCondition(searchFileDto);
        if (CollectionUtils.isEmpty(scanFiles)) {
            return 3;
        }
        // Joining and splitting again spreads bridge rows into single numbers. Each is mapped
        // through deciduousToothToPermanent with the order; under 30 counts as upper jaw, over 30
        // as lower, and exactly 30 as neither.
        String tooth = teeth.stream().map(Tooth::getNumber).collect(Collectors.joining(","));
        List<String> toothList = Arrays.asList(tooth.split(","));
        Order order = orderRepository.getById(orderId);
        boolean upTooth = toothList.stream().anyMatch(t -> OfficalAiCrownServiceImpl.deciduousToothToPermanent(Integer.parseInt(t), order) < 30);
        boolean lowTooth = toothList.stream().anyMatch(t -> OfficalAiCrownServiceImpl.deciduousToothToPermanent(Integer.parseInt(t), order) > 30);
        // Jaw models are matched by file type code; a missing upper model only matters when an
        // upper tooth exists, and likewise for the lower jaw.
        boolean upModel = scanFiles.stream().anyMatch(t -> SoftWareType.SCANNER.SCAN.upModel().code == t.getType());
        boolean lowModel = scanFiles.stream().anyMatch(t -> SoftWareType.SCANNER.SCAN.lowModel().code == t.getType());
        if (upTooth && !upModel) {
            return 4;
        }
        if (lowTooth && !lowModel) {
            return 4;
        }
        return 1;

    }

    /**
     * True when brand, material or repair type is unset; checkOrderIntegrity uses this, while the
     * scanner check needs only the repair type.
     */
    private boolean toothMissKeyInfo(Tooth tooth) {
        return Objects.isNull(tooth.getBrandId())
                || Objects.isNull(tooth.getMaterialId())
                || Objects.isNull(tooth.getRepairType());
    }

    /**
     * Returns true when the repair type is missing, and checkToothBeforeScanner treats true as a
     * failure.
     */
    private boolean toothExistRepairType(Tooth tooth) {
        return Objects.isNull(tooth.getRepairType());
    }

    /**
     * Returns the temp record found for the order and software, or null. The crown generator
     * shares temps with AI crown, so its search covers both resource codes; location is the
     * software's absolute path under the request's root path.
     */
    @Override
    public TempResp getNewestTemp(BaseStartAppDto startAppReq) {
        SearchTempDto searchTempDto = new SearchTempDto().setOrderId(startAppReq.getOrderId());
        if (startAppReq.getSoftWareType().equals(SoftWareType.CROWN_GENERATOR.getCode())) {
            searchTempDto.setInResource(Arrays.asList(SoftWareType.CROWN_GENERATOR.getCode(), SoftWareType.AI_CROWN.getCode()));
        } else {
            searchTempDto.setResource(startAppReq.getSoftWareType());
        }
        Temp temp = tempRepository.oneByCondition(searchTempDto);
        if (Objects.isNull(temp)) {
            return null;
        }
        TempResp resp = BeanCopierUtil.copy(temp, TempResp.class);
        resp.setLocation(appService.operate(startAppReq.getSoftWareType()).absolutePath(startAppReq.getOrderId(), startAppReq.getRootPath()));
        return resp;
    }

    /**
     * Reports whether the teeth changed, from the order's hasChanged flag, and whether
     * design-process source scans from file, scanner, intraoral, model editor or model repair
     * sources were created after the temp. The id must name an existing temp, whose order id and
     * create time drive the search.
     */
    @Override
    public TempAvailableResp getTempAvailable(Long id) {
        TempAvailableResp resp = new TempAvailableResp();
        Temp temp = tempRepository.getById(id);
        Order order = orderRepository.getById(temp.getOrderId());
        SearchFileDto searchFileDto = new SearchFileDto();
        searchFileDto.setOrderId(temp.getOrderId());
        searchFileDto.setGtCreateTime(temp.getCreateTime());
        searchFileDto.setInType(new HashSet<>(SoftWareType.INTRAORAL_ORDER.SCAN.sourceValues()));
        searchFileDto.setInResource(Sets.newHashSet(SoftWareType.FILE.getCode(), SoftWareType.SCANNER.getCode(), SoftWareType.INTRAORAL_ORDER.getCode(), SoftWareType.MODEL_EDITOR.getCode(), SoftWareType.MODEL_REPAIR.getCode()));
        searchFileDto.setProcess(ProcessEnum.for_design.code);
        List<File> newScanFile = fileRepository.listByCondition(searchFileDto);
        resp.setToothModified(order.getHasChanged());
        resp.setModelModified(!CollectionUtils.isEmpty(newScanFile));
        return resp;
    }

    /**
     * Launch entry, wrapped by the start workflow annotation. Every software except UP_VIEWER is
     * refused with the dispatched-for-production code while the order's expatriate flag is set,
     * unless the request is for export; the request is then copied into a SourceDataDto for the
     * per-software operator.
     */
    @Override
    @EnableWorkFlow(flow = EnableWorkFlow.FlowEnum.start)
    public List<AppDataDto> sourceData(SourceDataReq sourceDataReq) {
        log.info("启动软件,启动类型{}", sourceDataReq);
        Order order = orderRepository.getById(sourceDataReq.getOrderId());
        if (!sourceDataReq.getSoftWareType().equals(SoftWareType.UP_VIEWER.getCode())) {
            if (order.getExpatriateFlag() && !sourceDataReq.getForExport()) {
                throw new BusinessRuntimeException(StateCodeEnum.The_current_order_is_being_dispatched_for_production);
            }
        }
        return appService.operate(sourceDataReq.getSoftWareType()).sourceData(BeanCopierUtil.copy(sourceDataReq, SourceDataDto.class));
    }

    /**
     * Collects model files by type and prepares them for a launch. Export runs every registered
     * loader; otherwise only the requested types run, and an unregistered code throws. Each file
     * then gets the software's source path and an extension taken from its cloud URL, and the ids
     * are passed to saveSoftWareTempFile, whose returned id goes into the response.
     */
    @Override
    public AppModelResp sourceModel(SourceModelReq sourceModelReq) {
        AppModelResp resp = new AppModelResp();
        List<AppModelDto> files = new ArrayList<>();
        if (sourceModelReq.getForExport()) {
            for (Integer integer : sourceModelMap.keySet()) {
                Function<SourceModelReq, List<AppModelDto>> function = sourceModelMap.get(integer);
                if (Objects.isNull(function)) {
                    throw new BusinessRuntimeException("unknown type");
                }
                List<AppModelDto> file = function.apply(sourceModelReq);
                if (CollectionUtils.isEmpty(file)) {
                    continue;
                }
                files.addAll(file);
            }
        } else {
            for (Integer modelType : sourceModelReq.getModelTypes()) {
                Function<SourceModelReq, List<AppModelDto>> function = sourceModelMap.get(modelType);
                if (Objects.isNull(function)) {
                    throw new BusinessRuntimeException("unknown type");
                }
                List<AppModelDto> file = function.apply(sourceModelReq);
                if (CollectionUtils.isEmpty(file)) {
                    continue;
                }
                files.addAll(file);
            }
        }
        // With nothing found outside export, the intraoral order software gets an empty response,
        // and any other software gets NO_SCAN_MODEL.
        if (CollectionUtils.isEmpty(files) && !sourceModelReq.getForExport()) {
            if (!sourceModelReq.getSoftWareType().equals(SoftWareType.INTRAORAL_ORDER.getCode())) {
                throw new BusinessRuntimeException(StateCodeEnum.NO_SCAN_MODEL);
            }
            return resp;
        }

        // An export that found nothing still reaches this point and gets an empty model list, with
        // saveSoftWareTempFile called on an empty id list.
        String sourcePath = appService.operate(sourceModelReq.getSoftWareType()).sourceAbsolutePath(sourceModelReq.getOrderId(), sourceModelReq.getRootPath());
        resp.setScanResult(getScanResult(files, sourcePath));
        List<AppModelDto> list = BeanCopierUtil.copyList(files, AppModelDto.class);
        list.forEach(t -> {
            t.setSourcePath(sourcePath);
            t.setExtension(FileUtil.getFileExtensionByUrl(t.getCloudUrl()));
        });
        resp.setModel(list);
        resp.setSoftWareTempFileId(softWareTempFileService.saveSoftWareTempFile(sourceModelReq.getOrderId(), sourceModelReq.getSoftWareType(), list.stream().map(AppModelDto::getId).collect(Collectors.toList())));
        return resp;
    }

    /**
     * Returns null when no file has an intraoral or margin-line type; otherwise the whole list
     * passed in is turned into File entities for fileService to build the scan result, tagged with
     * the source path.
     */
    private AppDataDto getScanResult(List<AppModelDto> files, String sourcePath) {
        List<AppModelDto> scanFile = filterScan(files);
        if (CollectionUtils.isEmpty(scanFile)) {
            return null;
        }
        List<File> scanResult = BeanCopierUtil.copyList(files, File.class);
        return new AppDataDto()
                .setData(fileService.buildScanResultDto(scanResult))
                .setPath(sourcePath);
    }

    /**
     * Accepts every intraoral order code plus the margin-line code.
     */
    private List<AppModelDto> filterScan(List<AppModelDto> model) {
        List<Integer> scanResultType = new ArrayList<>();
        scanResultType.addAll(SoftWareType.INTRAORAL_ORDER.codes());
        scanResultType.add(ScanResultEnum.MARGIN_LINE.code);
        return model.stream().filter(t -> scanResultType.contains(t.getType())).collect(Collectors.toList());
    }

    /**
     * Base set is the intraoral source scan types; export also brings the upper and lower standard
     * scanning rod files.
     */
    private Set<Integer> selectInType(SourceModelReq sourceModelReq) {
        Set<Integer> set = new HashSet<>(SoftWareType.INTRAORAL_ORDER.SCAN.sourceValues());
        if (sourceModelReq.getForExport()) {
            set.add(SoftWareType.INTRAORAL_ORDER.SCAN.standardScanningRodUp().code);
            set.add(SoftWareType.INTRAORAL_ORDER.SCAN.standardScanningRodLow().code);
        }
        return set;
    }

    private List<AppModelDto> scanModel(SourceModelReq sourceModelReq) {
        SearchFileDto searchFileDto = new SearchFileDto();
        searchFileDto.setOrderId(sourceModelReq.getOrderId());
        searchFileDto.setInType(selectInType(sourceModelReq));
        searchFileDto.setInResource(Sets.newHashSet(SoftWareType.FILE.getCode(), SoftWareType.SCANNER.getCode(), SoftWareType.INTRAORAL_ORDER.getCode()));
        List<File> files = fileRepository.listByCondition(searchFileDto);
        String path = sourceModelReq.getRootPath() + "\\" + orderService.patientLocalName(sourceModelReq.getOrderId()) + "\\";
        files.forEach(t -> {
            String localName = SoftWareType.getByCode(t.getResource()).getLocalName();
            String localUrl = "";
            if (Arrays.asList("FILE", "Scanner").contains(localName)) {
                localUrl = path + "Scanner\\" + t.getName();
            } else {
                localUrl = path + localName + "\\UP_SourceFile\\" + t.getName();
            }
            if (t.getCurrentRelaDecryptPath() != null) {
                t.setCloudUrl(t.getCurrentRelaDecryptPath());
            }
            t.setLocalUrl(localUrl);
        });
        if (CollectionUtils.isEmpty(files)) {
            return new ArrayList<>();
        }
        return BeanCopierUtil.copyList(files, AppModelDto.class);
    }


    /**
     * Reuses the models recorded at the last launch of the same software: its temp, then the temp
     * file entry for that temp, then the files by stored id. An empty list comes back when the
     * software has no temp.
     */
    private List<AppModelDto> lastScanModel(SourceModelReq sourceModelReq) {
        Temp temp = tempRepository.oneByCondition(new SearchTempDto().setOrderId(sourceModelReq.getOrderId()).setResource(sourceModelReq.getSoftWareType()));
        if (temp == null) {
            return new ArrayList<>();
        }
        SoftWareTempFile softWareTempFile = softWareTempFileRepository.oneByTempId(temp.getId());
        List<File> files = fileRepository.getByIds(softWareTempFile.getSourceModelIds());
        return BeanCopierUtil.copyList(files, AppModelDto.class);
    }

    /**
     * Prefers design-process files from the model editor, model repair and gingival drainage
     * sources, and falls back to raw scans through scanModel when none exist. Margin-line files
     * are appended in both cases, so the result can hold edited jaws together with the margin
     * line.
     */
    private List<AppModelDto> meForDesignModel(SourceModelReq sourceModelReq) {
        SearchFileDto searchFileDto = new SearchFileDto();
        searchFileDto.setOrderId(sourceModelReq.getOrderId());
        searchFileDto.setInType(selectInType(sourceModelReq));
        searchFileDto.setInResource(Sets.newHashSet(SoftWareType.MODEL_EDITOR.getCode(), SoftWareType.MODEL_REPAIR.getCode(), SoftWareType.GingivalDrainage.getCode()));
        searchFileDto.setProcess(ProcessEnum.for_design.code);
        List<File> files = fileRepository.listByCondition(searchFileDto);
        Order order = orderRepository.getById(sourceModelReq.getOrderId());
        List<AppModelDto> result = new ArrayList<>();
        result = CollectionUtils.isEmpty(files) ? scanModel(sourceModelReq) : BeanCopierUtil.copyList(files, AppModelDto.class);
        SearchFileDto marginLineFileDto = new SearchFileDto();
        marginLineFileDto.setOrderId(sourceModelReq.getOrderId());
        marginLineFileDto.setInResource(Sets.newHashSet(SoftWareType.MARGIN_LINE.getCode()));
        List<File> marginLineFiles = fileRepository.listByCondition(marginLineFileDto);
        if (CollectionUtil.isNotEmpty(marginLineFiles)) {
            result.addAll(BeanCopierUtil.copyList(marginLineFiles, AppModelDto.class));
        }
        return result;
    }

    /**
     * Wraps the single margin-line file in a list; remove(null) drops the entry when none was
     * found, which leaves an empty list.
     */
    private List<AppModelDto> marginLineModel(SourceModelReq sourceModelReq) {
        List<File> list = new ArrayList<>();
        list.add(marginLineModel(sourceModelReq.getOrderId()));
        list.remove(null);
        if (CollectionUtils.isEmpty(list)) {
            return new ArrayList<>();
        }
        return BeanCopierUtil.copyList(list, AppModelDto.class);
    }

    /**
     * XYZ files come only from the intraoral order source, and each local URL is
     * rootPath\patientLocalName\IntraoralOrder\<name>.
     */
    private List<AppModelDto> xyzModel(SourceModelReq sourceModelReq) {
        SearchFileDto searchFileDto = new SearchFileDto();
        searchFileDto.setOrderId(sourceModelReq.getOrderId());
        searchFileDto.setResource(SoftWareType.INTRAORAL_ORDER.getCode());
        searchFileDto.setType(ScanResultEnum.XYZ.code);
        List<File> files = fileRepository.listByCondition(searchFileDto);
        files.forEach(t -> t.setLocalUrl(sourceModelReq.getRootPath() + "\\" + orderService.patientLocalName(sourceModelReq.getOrderId()) + "\\IntraoralOrder\\" + t.getName()));
        if (CollectionUtils.isEmpty(files)) {
            return new ArrayList<>();
        }
        return BeanCopierUtil.copyList(files, AppModelDto.class);
    }

    /**
     * Same lookup and local URL rule as xyzModel, for the upper and lower reference scans.
     */
    private List<AppModelDto> referenceModel(SourceModelReq sourceModelReq) {
        SearchFileDto searchFileDto = new SearchFileDto();
        searchFileDto.setOrderId(sourceModelReq.getOrderId());
        searchFileDto.setResource(SoftWareType.INTRAORAL_ORDER.getCode());
        searchFileDto.setInType(Sets.newHashSet(ScanResultEnum.UP_REFERENCE.code, ScanResultEnum.DOWN_REFERENCE.code));
        List<File> files = fileRepository.listByCondition(searchFileDto);
        files.forEach(t -> t.setLocalUrl(sourceModelReq.getRootPath() + "\\" + orderService.patientLocalName(sourceModelReq.getOrderId()) + "\\IntraoralOrder\\" + t.getName()));
        if (CollectionUtils.isEmpty(files)) {
            return new ArrayList<>();
        }
        return BeanCopierUtil.copyList(files, AppModelDto.class);
    }

    /**
     * Same lookup and local URL rule as xyzModel, for the upper and lower pre-operation models.
     */
    private List<AppModelDto> preOperationModel(SourceModelReq sourceModelReq) {
        SearchFileDto searchFileDto = new SearchFileDto();
        searchFileDto.setOrderId(sourceModelReq.getOrderId());
        searchFileDto.setResource(SoftWareType.INTRAORAL_ORDER.getCode());
        searchFileDto.setInType(Sets.newHashSet(ScanResultEnum.PRE_UP_MODEL.code, ScanResultEnum.PRE_LOW_MODEL.code));
        List<File> files = fileRepository.listByCondition(searchFileDto);
        files.forEach(t -> t.setLocalUrl(sourceModelReq.getRootPath() + "\\" + orderService.patientLocalName(sourceModelReq.getOrderId()) + "\\IntraoralOrder\\" + t.getName()));
        if (CollectionUtils.isEmpty(files)) {
            return new ArrayList<>();
        }
        return BeanCopierUtil.copyList(files, AppModelDto.class);
    }


    /**
     * Grind guard files from the intraoral source with any UP3D_GRINDGUARD type code; no local URL
     * is set.
     */
    private List<AppModelDto> grindGuardModel(SourceModelReq sourceModelReq) {
        SearchFileDto searchFileDto = new SearchFileDto();
        searchFileDto.setOrderId(sourceModelReq.getOrderId());
        searchFileDto.setInResource(Sets.newHashSet(SoftWareType.INTRAORAL_ORDER.getCode()));
        searchFileDto.setInType(Sets.newHashSet(SoftWareType.UP3D_GRINDGUARD.codes()));
        List<File> files = fileRepository.listByCondition(searchFileDto);
        if (CollectionUtils.isEmpty(files)) {
            return new ArrayList<>();
        }
        return BeanCopierUtil.copyList(files, AppModelDto.class);
    }


    /**
     * Design models and design ini files from design-side sources; for full-mouth orders that
     * result is replaced by the denture CAD outputs. Each returned model gets the ini stored in
     * its FileExt, when one exists.
     */
    private List<AppModelDto> designModel(SourceModelReq sourceModelReq) {
        SearchFileDto searchFileDto = new SearchFileDto();
        searchFileDto.setOrderId(sourceModelReq.getOrderId());
        Order order = orderRepository.getById(sourceModelReq.getOrderId());
        searchFileDto.setInResource(Sets.newHashSet(SoftWareType.FILE.getCode(), SoftWareType.CADCAM.getCode(), SoftWareType.DESIGNER.getCode(), SoftWareType.AI_CROWN.getCode(), SoftWareType.CROWN_GENERATOR.getCode()));
        searchFileDto.setInType(Sets.newHashSet(SoftWareType.CADCAM.CAD.designModel().code, SoftWareType.CADCAM.CAD.designIni().code));
        List<File> files = fileRepository.listByCondition(searchFileDto);
        if (order.getType().equals(OrderTypeEnum.FullMouth.code))
            files = this.designModelDentureCad(sourceModelReq);

        if (CollectionUtils.isEmpty(files)) {
            return new ArrayList<>();
        }

        List<AppModelDto> result = BeanCopierUtil.copyList(files, AppModelDto.class);
        for (AppModelDto modelDto : result) {
            FileExt fileExt = fileExtRepository.getOneByFileId(modelDto.getId());
            if (Objects.nonNull(fileExt)) {
                modelDto.setIni(fileExt.getIni());
            }
        }
        return result;
    }

    /**
     * Searches only the DentureCAD resource, for the nine one-piece and split-type arch, gingiva
     * and tooth model types.
     */
    private List<File> designModelDentureCad(SourceModelReq sourceModelReq) {

        SearchFileDto searchFileDto2 = new SearchFileDto();
        searchFileDto2.setOrderId(sourceModelReq.getOrderId());
        searchFileDto2.setResource(SoftWareType.DentureCAD.getCode());
        searchFileDto2.setInType(
                Sets.newHashSet(
                        ScanResultEnum.one_piece_maxillary_dental_arch.code,
                        ScanResultEnum.one_piece_mandibular_dental_arch.code,
                        ScanResultEnum.split_type_mandibular_gingiva.code,
                        ScanResultEnum.split_type_maxillary_gingiva.code,
                        ScanResultEnum.split_type_single_tooth.code,
                        ScanResultEnum.split_type_maxillary_teeth_fusion_model.code,
                        ScanResultEnum.split_type_mandibular_teeth_fusion_model.code,
                        ScanResultEnum.split_type_maxillary_segmented_teeth_fusion_model.code,
                        ScanResultEnum.split_type_mandibular_segmented_teeth_fusion_model.code
                ));

        return fileRepository.listByCondition(searchFileDto2);
    }


    @Override
    public String getOutputPath(BaseStartAppDto baseStartAppDto) {
        return appService.operate(baseStartAppDto.getSoftWareType()).outputAbsolutePath(baseStartAppDto.getOrderId(), baseStartAppDto.getRootPath());
    }

    /**
     * Returns the order's RESULT_DATA file produced by the given software, or null, with the
     * software's absolute path as its location.
     */
    @Override
    public TempResp getNewestOutPut(BaseStartAppDto startAppReq) {
        File output = fileRepository.oneByCondition(new SearchFileDto().setOrderId(startAppReq.getOrderId()).setResource(startAppReq.getSoftWareType()).setType(ScanResultEnum.RESULT_DATA.code));
        if (Objects.isNull(output)) {
            return null;
        }
        TempResp resp = BeanCopierUtil.copy(output, TempResp.class);
        resp.setLocation(appService.operate(startAppReq.getSoftWareType()).absolutePath(startAppReq.getOrderId(), startAppReq.getRootPath()));
        return resp;
    }

    /**
     * Looks at all files of the order: 3 when both upper and lower models exist, 1 for upper only,
     * 2 for lower only, 0 for neither. An order with no files at all throws NO_SCAN_MODEL instead
     * of returning 0.
     */
    @Override
    public Integer checkScanFile(Long orderId) {
        List<File> scanFiles = fileRepository.listByCondition(new SearchFileDto().setOrderId(orderId));
        if (CollectionUtils.isEmpty(scanFiles)) {
            throw new BusinessRuntimeException(StateCodeEnum.NO_SCAN_MODEL);
        }
        boolean up = scanFiles.stream().anyMatch(t -> t.getType().equals(ScanResultEnum.UP_MODEL.code));
        boolean down = scanFiles.stream().anyMatch(t -> t.getType().equals(ScanResultEnum.LOW_MODEL.code));
        if (up && down) {
            return 3;
        } else if (up) {
            return 1;
        } else if (down) {
            return 2;
        }
        return 0;
    }

    /**
     * Reads the software type and order id from the parsed callback, sorts its model list by type,
     * and hands the raw JSON string to the operator. Backup status 2 is saved on the order after
     * the operator returns, whatever its result; an exception from the operator skips that save.
     */
    @Override
    public Boolean callBack(String callBackJson) {
        BaseCallBack baseCallBack = JSON.parseObject(callBackJson, BaseCallBack.class);
        log.info("软件回调,回调信息{}", callBackJson);
        baseCallBack.setModelList(baseCallBack.getModelList().stream().sorted(Comparator.comparing(ModelFileDto::getType)).collect(Collectors.toList()));
        Boolean b = appService.operate(baseCallBack.getSoftWareType()).callBack(callBackJson);
        Order order = orderRepository.getById(baseCallBack.getOrderId());
        order.setBackupStatus(2);
        orderRepository.updateById(order);
        return b;
    }

    @Override
    public String tempAbsolutePath(BaseStartAppDto startAppReq) {
        return appService.operate(startAppReq.getSoftWareType()).tempAbsolutePath(startAppReq.getOrderId(), startAppReq.getRootPath());
    }

    /**
     * Same check as getTempAvailable, but the reference time is the create time of the
     * SoftWareTempFile found for the order and software. Crown generator requests also match AI
     * crown records, as in getNewestTemp, and with no record both flags stay false.
     */
    @Override
    public TempAvailableResp verifyModelAndToothBeforeStart(BaseStartAppDto startAppReq) {
        TempAvailableResp resp = new TempAvailableResp()
                .setToothModified(false)
                .setModelModified(false);
        SoftWareTempFile softWareTempFile = softWareTempFileRepository.oneByOrderIdAndResources(startAppReq.getOrderId(), startAppReq.getSoftWareType().equals(SoftWareType.CROWN_GENERATOR.getCode()) ? Arrays.asList(SoftWareType.CROWN_GENERATOR.getCode(), SoftWareType.AI_CROWN.getCode()) : Arrays.asList(startAppReq.getSoftWareType()));
        if (Objects.isNull(softWareTempFile)) {
            return resp;
        }
        Order order = orderRepository.getById(startAppReq.getOrderId());
        SearchFileDto searchFileDto = new SearchFileDto();
        searchFileDto.setOrderId(startAppReq.getOrderId());
        searchFileDto.setGtCreateTime(softWareTempFile.getCreateTime());
        searchFileDto.setInType(new HashSet<>(SoftWareType.INTRAORAL_ORDER.SCAN.sourceValues()));
        searchFileDto.setInResource(Sets.newHashSet(SoftWareType.FILE.getCode(), SoftWareType.SCANNER.getCode(), SoftWareType.INTRAORAL_ORDER.getCode(), SoftWareType.MODEL_EDITOR.getCode(), SoftWareType.MODEL_REPAIR.getCode()));
        searchFileDto.setProcess(ProcessEnum.for_design.code);
        List<File> newScanFile = fileRepository.listByCondition(searchFileDto);
        resp.setModelModified(!CollectionUtils.isEmpty(newScanFile));
        resp.setToothModified(order.getHasChanged());
        return resp;
    }

    /**
     * Looks up one margin-line-type file from the margin line, online margin line or intraoral
     * sources; callers treat a null result as no margin line.
     */
    @Override
    public File marginLineModel(Long orderId) {
        SearchFileDto searchFileDto = new SearchFileDto();
        searchFileDto.setOrderId(orderId);
        searchFileDto.setInResource(Sets.newHashSet(SoftWareType.MARGIN_LINE.getCode(), SoftWareType.ONLINE_MARGIN_LINE.getCode(), SoftWareType.INTRAORAL_ORDER.getCode()));
        searchFileDto.setType(SoftWareType.MARGIN_LINE.MarginLine.marginLine().code);
        return fileRepository.oneByCondition(searchFileDto);
    }

    /**
     * Soft delete: the row stays, marked with isExist false.
     */
    @Override
    public void deleteMarginLineModel(Long orderId) {
        File file = marginLineModel(orderId);
        if (Objects.nonNull(file)) {
            file.setIsExist(false);
            fileRepository.updateById(file);
        }
    }

    /**
     * Throws ORDER_NOT_EXIST for an unknown order and returns an empty list when no AI crown order
     * is linked; otherwise the remote service is asked by the AI crown order id.
     */
    @Override
    public List<AiCrownPreviewResp> getScanAndDesignModels(Long orderId) {
        Order order = orderRepository.getById(orderId);
        if (ObjectUtils.isEmpty(order)) {
            throw new BusinessRuntimeException(StateCodeEnum.ORDER_NOT_EXIST);
        }
        if (order.getAiCrownOrderId() == null) {
            return new ArrayList<>();
        }
        return openHttpRemoteUrlService.getScanAndDesignModels(order.getAiCrownOrderId());
    }

    /**
     * Swaps design models for uploaded ones while keeping the old rows. For each request the old
     * file is hidden, copied under a new id with the uploaded URL and a replaceId link back, its
     * FileExt is copied with the new sizes and area, and the tooth using the old model is pointed
     * at the copy. Afterwards the AI crown collision files of the order are hidden. The list must
     * not be empty, since the order comes from the loop, and the order of the last request is the
     * one used.
     */
    @Override
    public Boolean replaceDesignModel(List<ReplaceDesignModelReq> req) {

        Order order = null;
        for (ReplaceDesignModelReq designModelReq : req) {
            File file = fileRepository.getById(designModelReq.getId());
            order = orderRepository.getById(file.getOrderId());
            file.setIsExist(false);
            fileRepository.updateById(file);
            File replace = BeanCopierUtil.copy(file, File.class);
            replace.setId(null);
            // The stored cloud URL is the fixed bucket name followed directly by the request URL;
            // the name comes from that URL through AliFileUtil.
            replace.setCloudUrl("up3d-local-bucket" + designModelReq.getUrl());
            replace.setName(AliFileUtil.getFileNameByPath(designModelReq.getUrl()));
            replace.setReplaceId(file.getId());
            replace.setIsExist(true);
            // Hides every file whose id or replaceId equals the replaced id. This runs before
            // saving the copy, whose replaceId is that same id, so the query cannot reach the new
            // row.
            List<File> byIdOrReplaceId = fileRepository.getByIdOrReplaceId(designModelReq.getId());
            for (File relatedFile : byIdOrReplaceId) {
                relatedFile.setIsExist(false);
                fileRepository.updateById(relatedFile);
            }
            fileRepository.save(replace);
            FileExt fileExt = fileExtRepository.getOneByFileId(file.getId());

            if (Objects.nonNull(fileExt)) {
                FileExt replaceFileExt = BeanCopierUtil.copy(fileExt, FileExt.class);
                replaceFileExt.setId(null);
                replaceFileExt.setFileId(replace.getId());
                replaceFileExt.setWidthSpecification(designModelReq.getWidthSpecification());
                replaceFileExt.setLengthSpecification(designModelReq.getLengthSpecification());
                replaceFileExt.setHeightSpecification(designModelReq.getHeightSpecification());
                replaceFileExt.setDesignModelArea(designModelReq.getDesignModelArea());
                fileExtRepository.save(replaceFileExt);
            }

            // Repoints the tooth found for the old model id, if any, so later lookups by model id
            // reach the copy.
            Tooth tooth = toothRepository.oneByCondition(new SerachToothDto().setModelId(designModelReq.getId()));
            if (tooth != null) {
                tooth.setModelId(replace.getId());
                toothRepository.updateById(tooth);
            }
        }
        SearchFileDto searchFileDto = new SearchFileDto();
        searchFileDto.setOrderId(order.getId());
        searchFileDto.setResource(SoftWareType.AI_CROWN.getCode());
        searchFileDto.setType(ScanResultEnum.collision.code);
        List<File> files = fileRepository.listByCondition(searchFileDto);
        files.forEach(designFile -> {
            designFile.setIsExist(false);
            fileRepository.updateById(designFile);
        });
        return true;
    }

    /**
     * Prepares a denture CAD launch. A timestamp-named JSON is the start file that the launch
     * arguments point to, and three files are returned for writing with truncate: the start data
     * beside the executable, a path locator in the workspace, and CamInfo.json in the source
     * folder holding the strategy machines. The denture CAD workflow step is opened last.
     */
    @Override
    public StartDentureOrderRes startDentureOrder(StartDentureOrderReq req) {

        StartDentureOrderRes resp = new StartDentureOrderRes();
        String name = DateUtil.getNowTime() + ".json";
        Order order = orderRepository.getById(req.getOrderId());

        String language = httpServletRequest.getHeader("Accept-Language");
        String patientLocalName = orderService.patientLocalName(req.getOrderId());
        ExeStartDto exeStartRes = this.getExeStartRes(req.getRegistrList(), name, order.getStartVersion(), language, req.getOrderId());
        List<String> callbackJsonPath = Collections.singletonList(PathUtil.dentureCallBackJson(req.getWorkspace(), patientLocalName, order.getStartVersion()));

        resp.setExeStart(exeStartRes);
        resp.setCallBackJsonAbsolutePath(callbackJsonPath);

        List<WriteFileDto> list = new ArrayList<>();
        StartDentureOrderData startDentureOrderData = this.startDentureOrderDataData(req, patientLocalName);

        list.add(new WriteFileDto().setData(startDentureOrderData).setFilePath(PathUtil.dentureWritePath(exeStartRes.getPath(), name)).setMethod(FileMethodEnum.TRUNCATE.code));
        list.add(new WriteFileDto().setData(this.pathLocator(req.getWorkspace(), patientLocalName)).setFilePath(PathUtil.dentureWritePathLocator(req.getWorkspace(), patientLocalName)).setMethod(FileMethodEnum.TRUNCATE.code));
        list.add(new WriteFileDto().setData(startDentureOrderData.getStrategyMachines()).setFilePath(PathUtil.dentureSourcePath(req.getWorkspace(), patientLocalName) + "CamInfo.json").setMethod(FileMethodEnum.TRUNCATE.code));
        resp.setWriteFile(list);

        // Bumped only after the arguments and the callback path are built, so both carry the
        // version this launch uses.
        orderService.incStartVersion(order.getId());

        workflowService.startSoftWare(order.getId(), FlowRecordTypeEnum.DENTURE_CAD);

        return resp;
    }

    /**
     * True when any jig of any strategy machine has any shape entry whose materials include
     * BicolorPMMA. buildStrategyMachines is stricter: there a jig counts only if every shape entry
     * includes it.
     */
    @Override
    public Boolean judgeDentureStrategy() {
        List<StrategyMachine> all = strategyMachineRepository.all();
        return all.stream()
                .map(t -> jigRepository.listByStrategyMachineId(t.getId()))
                .flatMap(Collection::stream)
                .map(Jig::getShapeMaterialDtos)
                .flatMap(Collection::stream)
                .anyMatch(t -> new ArrayList<>(t.getMaterials()).contains("BicolorPMMA"));
    }

    /**
     * Builds the start info first, because that step bumps and saves the order's start version.
     * Then the info JSON is stored on the order's scanner row, the order is marked IN_SCAN_MODEL,
     * the SCAN_MODEL workflow step opens and the launch response is built. The timestamp names the
     * start file.
     */
    @Override
    public StartScannerRes startScanner(StartScannerReq req) {
        long time = DateUtil.getNowTime();
        String filename = time + ".json";
        StartScanInfoRes scanInfo = getStartScanInfoDto(req, time);
        String scannerId = safeCreateOrUpdateOrderScanner(req, JSON.toJSONString(scanInfo));
        // Read again after getStartScanInfoDto saved the new start version, so this status update
        // works on the row that holds it.
        Order order = orderRepository.getById(req.getOrderId());
        order.setStatus(OrderStatusEnum.IN_SCAN_MODEL.code);
        orderRepository.updateById(order);

        workflowService.startSoftWare(req.getOrderId(), FlowRecordTypeEnum.SCAN_MODEL);
        return buildScannerRes(req.getOrderId(), scannerId, filename, req.getStartType(), scanInfo, req.getRegistryList());
    }

    /**
     * Handles the scanner's result. next is true only when an upper or lower jaw model arrived.
     * Old scan data is replaced by the new files, the host and preview are updated, the install
     * config hears about the intraoral result, and the order becomes WAIT_DESIGN when any model
     * was sent. Tooth status and the workflow end change only when next is true.
     */
    @Override
    public void callbackScanner(String callBackJson) {
        CallBackDto callBackDto = JSON.parseObject(callBackJson, CallBackDto.class);
        Order order = orderRepository.getById(callBackDto.getOrderId());
        Boolean next = isForDesign(callBackDto.getModelList());
        //保存扫描文件
        saveScannerModel(callBackDto);
        //更新订单缩略图
        updateOrderPreView(order, callBackDto);
        installConfigService.updateOrderByIntraoral(order.getId(), next);
        if (CollectionUtil.isNotEmpty(callBackDto.getModelList())) {
            order.setStatus(OrderStatusEnum.WAIT_DESIGN.code);
        }
        // updateOrderPreView already saved this same order object; this save adds the status and
        // backup status.
        order.setBackupStatus(2);
        orderRepository.updateById(order);
        if (!next) {
            return;
        }
        InstallConfigResp installConfigResp = installConfigService.getInstallConfig();
        // Teeth become SCANNED when the install config is oral-only (isOnlyOral 1), otherwise
        // WAIT_DESIGN.
        toothRepository.updateToothStatusByOrderId(callBackDto.getOrderId(), installConfigResp.getIsOnlyOral() == 1 ? ToothStatusEnum.SCANNED : ToothStatusEnum.WAIT_DESIGN);
        workflowService.endSoftWare(callBackDto.getOrderId(), FlowRecordTypeEnum.SCAN_MODEL);
    }

    /**
     * Builds the scan setup data: tooth units with material and color names, the special display
     * flags, ortho item and whether the order is full mouth. When the order has a scanner row of
     * scan type 1, the type generateScanner writes, with saved start JSON, the tooth list is
     * narrowed to the teeth in that JSON with their saved scan flags. If that JSON has no teeth,
     * the full list stays.
     */
    @Override
    public ScanInitRes getScannerInit(Long orderId) {
        Order order = orderRepository.getById(orderId);
        ScanInitRes scanInitRes = new ScanInitRes();
        List<ScanStyleUnitDto> scanStyleUnits = getScanStyleUnits(orderId);
        setShowSpecial(scanInitRes, orderId);
        scanInitRes.setToothList(scanStyleUnits);
        scanInitRes.setOrthoItem(order.getOrthoItem());
        scanInitRes.setJudgeSegmentation(order.getType() == OrderTypeEnum.FullMouth.code);
        scanInitRes.setIsOrthoOrder(false);
        OrderScanner orderScanner = orderScannerRepository.getScannerByOrderId(orderId);
        if (orderScanner != null && orderScanner.getScanType() == 1) {
            scanInitRes.setOrderScanner(orderScanner);
            if (ObjectUtils.isEmpty(orderScanner.getScannerStart())) {
                return scanInitRes;
            }
            List<ScanStyleUnitDto> scanStyleUnitList = setScanParam(scanStyleUnits, orderScanner);
            if (!ObjectUtils.isEmpty(scanStyleUnitList))
                scanInitRes.setToothList(scanStyleUnitList);
        }
        return scanInitRes;
    }


    /**
     * Lighter than checkOrderIntegrity: returns 2 when the order has no own teeth or a tooth, or
     * any bridge member, lacks a repair type; brand and material are not required. Returns 1
     * otherwise.
     */
    @Override
    public Integer checkToothBeforeScanner(Long orderId) {
        //校验牙位
        List<Tooth> teeth = toothRepository.listByCondition(new SerachToothDto().setOrderId(orderId).setIsExternal(false));
        if (CollectionUtils.isEmpty(teeth)) {
            return 2;
        }
        for (Tooth tooth : teeth) {
            if (toothExistRepairType(tooth)) {
                return 2;
            }
        }
        List<Tooth> bridgeList = teeth.stream().filter(t -> t.getRepairType().equals(StyleTypeEnum.TOOTH_BRIDGE_TYPE.code)).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(bridgeList)) {
            for (Tooth bridgeTooth : bridgeList) {
                String[] splitTooth = bridgeTooth.getNumber().split(",");
                for (String s : splitTooth) {
                    Tooth tooth = toothRepository.oneByCondition(new SerachToothDto().setOrderId(orderId).setNumber(s));
                    if (Objects.isNull(tooth) || toothExistRepairType(tooth)) {
                        return 2;
                    }
                }
            }
        }
        return 1;
    }

    /**
     * Writes the order's scanner row inside a block synchronized on the request's order id object.
     * An existing row keeps its id, gets version + 1 and takes all other fields from the new
     * request; otherwise a new row with version 0 is saved. The id is read after the save or
     * update.
     */
    private String safeCreateOrUpdateOrderScanner(StartScannerReq startScannerReq, String startJson) {
        String scannerId;
        synchronized (startScannerReq.getOrderId()) {
            OrderScanner oldScanner = orderScannerRepository.getScannerByOrderId(startScannerReq.getOrderId());
            OrderScanner newScanner = generateScanner(startScannerReq, startJson);
            if (oldScanner != null) {
                newScanner.setId(oldScanner.getId());
                newScanner.setVersion(oldScanner.getVersion() + 1);
                orderScannerRepository.updateById(newScanner);
            } else {
                orderScannerRepository.save(newScanner);
            }
            scannerId = newScanner.getId();
        }

        return scannerId;

    }

    /**
     * Copies the scan options from the request. scanType 1 is the value getScannerInit checks, and
     * startJson is the serialized StartScanInfoRes that setScanParam parses later.
     */
    private OrderScanner generateScanner(StartScannerReq startScannerReq, String startJson) {
        OrderScanner scanner = new OrderScanner();
        scanner.setVersion(0);
        scanner.setOrderId(startScannerReq.getOrderId());
        scanner.setScanType(1);
        scanner.setSource(startScannerReq.getSource());

        scanner.setPortscan(startScannerReq.getPortscan());
        scanner.setDenture(startScannerReq.getDenture());
        scanner.setDentalArch(startScannerReq.getDentalArch());
        scanner.setJaw(startScannerReq.getJaw());
        scanner.setAdjacentTeeth(startScannerReq.getAdjacentTeeth());
        scanner.setPlate(startScannerReq.getPlate());
        scanner.setScanDowelBody(startScannerReq.getScanDowelBody());
        scanner.setScanWaxBottom(startScannerReq.getScanWaxBottom());
        scanner.setJewelrySideScan(startScannerReq.getJewelrySideScan());
        scanner.setScanDowel(startScannerReq.getScanDowel());

        scanner.setScannerStart(startJson);

        return scanner;
    }

    /**
     * Matches saved teeth to current units by tooth string, and updates the matching units in
     * place. Units whose tooth is absent from the saved list are dropped, and saved teeth with no
     * unit are skipped. The saved flags are strings parsed back to integers, so a non-numeric
     * value throws NumberFormatException. Returns null when the saved JSON has no teeth.
     */
    private List<ScanStyleUnitDto> setScanParam(List<ScanStyleUnitDto> scanStyleUnits, OrderScanner orderScanner) {
        StartScanInfoRes startScanInfoRes = JSON.parseObject(orderScanner.getScannerStart(), StartScanInfoRes.class);
        List<StartScanToothRes> toothList = startScanInfoRes.getToothList();
        if (ObjectUtils.isEmpty(toothList))
            return null;
        List<ScanStyleUnitDto> scanStyleUnitsNew = new ArrayList<>();
        Map<String, List<ScanStyleUnitDto>> toothMap = scanStyleUnits.stream().collect(Collectors.groupingBy(ScanStyleUnitDto::getTooth));
        for (StartScanToothRes startScanToothRes : toothList) {
            StartScanToothInfo tooth = startScanToothRes.getTooth();
            List<ScanStyleUnitDto> scanStyleUnitDtoList = toothMap.get(tooth.getNumber());
            if (ObjectUtils.isEmpty(scanStyleUnitDtoList)) {
                continue;
            }
            for (ScanStyleUnitDto scanStyleUnitDto : scanStyleUnitDtoList) {
                scanStyleUnitDto.setGingivalScan(Integer.valueOf(tooth.getGingivalScan()));
                scanStyleUnitDto.setPreToothScan(Integer.valueOf(tooth.getPreToothScan()));
                scanStyleUnitsNew.add(scanStyleUnitDto);
            }
        }
        return scanStyleUnitsNew;
    }

    /**
     * 判断展示内容
     *
     * @param scanInitRes
     * @param orderId
     */
    private void setShowSpecial(ScanInitRes scanInitRes, Long orderId) {
        List<Tooth> teeth = toothRepository.listByOrderId(orderId);
        int hasInlayOrVeneer = 0;
        int hasWax = 0;
        boolean up = false;
        boolean down = false;
        for (Tooth unit : teeth) {
            // Unboxing to int means every tooth of the order must have a repair type here.
            int styleType = unit.getRepairType();
            if (StyleTypeUtil.isInlay(styleType)
                    || StyleTypeUtil.isVeneer(styleType)) {
                hasInlayOrVeneer = 1;
            } else if (StyleTypeUtil.isWax(styleType)) {
                hasWax = 1;
            }

            String[] temp = unit.getNumber().split(",");
            // Over 30 is the lower jaw and under 30 the upper; a last number of exactly 30 sets
            // neither flag.
            if (Integer.parseInt(temp[temp.length - 1]) > 30) {
                down = true;
                if (StyleTypeUtil.isWax(styleType))
                    scanInitRes.setIsDownWaxStyle(true);
                if (styleType == StyleTypeEnum.TOOTH_PERSONALIZE_ABUTMENT_TYPE.code)
                    scanInitRes.setIsDownAbutment(true);
                if (styleType == StyleTypeEnum.TOOTH_SCREWRETAINED_TYPE.code)
                    scanInitRes.setIsDownScrewRetained(true);
            }
            if (Integer.parseInt(temp[temp.length - 1]) < 30) {
                up = true;
                if (StyleTypeUtil.isWax(styleType))
                    scanInitRes.setIsUpWaxStyle(true);
                if (styleType == StyleTypeEnum.TOOTH_PERSONALIZE_ABUTMENT_TYPE.code)
                    scanInitRes.setIsUpAbutment(true);
                if (styleType == StyleTypeEnum.TOOTH_SCREWRETAINED_TYPE.code)
                    scanInitRes.setIsUpScrewRetained(true);
            }
        }
        if (hasInlayOrVeneer == 1 && hasWax == 1) {
            scanInitRes.setShowSpecial(3);
        } else if (hasInlayOrVeneer == 1) {
            scanInitRes.setShowSpecial(2);
        } else if (hasWax == 1) {
            scanInitRes.setShowSpecial(1);
        } else {
            scanInitRes.setShowSpecial(0);
        }

        if (up && down) {
            scanInitRes.setIsContraJaw(true);
        }
    }

    /**
     * 牙位初始化
     *
     * @param orderId
     * @return
     */
    public List<ScanStyleUnitDto> getScanStyleUnits(Long orderId) {
        List<ScanStyleUnitDto> scanStyleUnits = new ArrayList<>();
        List<Tooth> teeth = toothRepository.listByOrderId(orderId);
        Order order = orderRepository.getById(orderId);
        for (Tooth unit : teeth) {
            ScanStyleUnitDto scanStyleUnit = new ScanStyleUnitDto();
            scanStyleUnit.setStyleType(unit.getRepairType());
            scanStyleUnit.setTooth(IdentityTrans.convertTooth(unit.getNumber(), order.getIfGenre()));
            MaterialClass byId = materialClassRepository.getById(unit.getMaterialId());
            scanStyleUnit.setMaterialName(byId == null ? null : byId.getMaterialName());
            scanStyleUnit.setColorName(colorMapper.getSingleColorNameById(unit.getColorId()));
            scanStyleUnit.setPreToothScan(0);
            scanStyleUnit.setGingivalScan(0);
            scanStyleUnit.setPreparationType(unit.getRepairType());
            scanStyleUnit.setNumber(IdentityTrans.convertTooth(unit.getNumber(), order.getIfGenre()));
            if (StyleTypeUtil.isPlant(unit.getRepairType())) {
                scanStyleUnit.setImplantType(unit.getRepairType());
            } else {
                scanStyleUnit.setImplantType(0);
            }
            scanStyleUnits.add(scanStyleUnit);
        }
        return scanStyleUnits;
    }

    /**
     * Maps the callback's task type to a software; an unknown task type throws
     * NullPointerException through requireNonNull. Before saving, it deletes the order's existing
     * scans of each incoming type, its design-process files and its margin line and XYZ files.
     * Each model then becomes a for_design File with the callback's name, type, URL and size.
     */
    private void saveScannerModel(CallBackDto callBackDto) {
        SoftWare softWareType = Objects.requireNonNull(TaskType.getByCode(callBackDto.getCallBack().getTaskType())).softWareType;

        fileService.deleteScan(
                callBackDto.getOrderId(),
                callBackDto.getModelList()
                        .stream()
                        .map(ModelFileDto::getType)
                        .collect(Collectors.toList()));

        fileService.deleteForDesign(callBackDto.getOrderId());
        fileRepository.deleteByOrderIdAndType(callBackDto.getOrderId(), SoftWareType.MARGIN_LINE.MarginLine.marginLine().code);
        fileRepository.deleteByOrderIdAndType(callBackDto.getOrderId(), ScanResultEnum.XYZ.code);

        Order order = orderRepository.getById(callBackDto.getOrderId());

        for (ModelFileDto modelFileDto : callBackDto.getModelList()) {
            File file = new File();
            file.setOrderId(callBackDto.getOrderId());
            file.setName(modelFileDto.getName());
            file.setResource(softWareType.getCode());
            file.setType(modelFileDto.getType());
            file.setCloudUrl(modelFileDto.getCloudUrl());
            file.setCreateTime(DateUtil.getNowTime());
            file.setSize(modelFileDto.getSize());
            file.setProcess(ProcessEnum.for_design.code);
            file.setIsExist(true);
            file.setIsExternal(false);
            modelFileDto.setId(file.getId());
            fileRepository.save(file);
            // Runs on the common pool without waiting; an exception inside the task does not reach
            // the caller.
            CompletableFuture.runAsync(() -> fileService.saveXyzOrJson(file, order));
        }

        // XYZ cloud URLs from this callback go to one more background job, started only when at
        // least one exists.
        List<String> xyz = callBackDto.getModelList().stream().filter(t -> t.getType().equals(ScanResultEnum.XYZ.code)).map(ModelFileDto::getCloudUrl).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(xyz)) {
            CompletableFuture.runAsync(() -> fileService.saveXyzFile(xyz, order));
        }

    }

    /**
     * Sets the host and, when a THUMBNAIL model exists, uses the first one's cloud URL as the
     * order preview; the order is saved at once.
     */
    private void updateOrderPreView(Order order, CallBackDto callBackDto) {
        order.setHost(callBackDto.getHost());
        Optional<ModelFileDto> preview = callBackDto.getModelList().stream().filter(t -> t.getType().equals(ScanResultEnum.THUMBNAIL.code)).findFirst();
        preview.ifPresent(t -> order.setPreview(t.getCloudUrl()));
        orderRepository.updateById(order);
    }


    /**
     * True when at least one model has the UP_MODEL or LOW_MODEL type; models with a null type are
     * ignored, and an empty list gives false.
     */
    private Boolean isForDesign(List<ModelFileDto> modelList) {
        boolean upModel = modelList.stream()
                .map(ModelFileDto::getType)
                .filter(Objects::nonNull)
                .anyMatch(t -> t.equals(ScanResultEnum.UP_MODEL.code));

        boolean lowModel = modelList.stream()
                .map(ModelFileDto::getType)
                .filter(Objects::nonNull)
                .anyMatch(t -> t.equals(ScanResultEnum.LOW_MODEL.code));
        return upModel || lowModel;
    }

    /**
     * 构建扫描启动额外参数
     *
     * @param scannerPath    扫描仪路径
     * @param orderId        订单编号
     * @param filename       文件名
     * @param scanStartType  扫描启动类型
     * @param startVersion   扫描启动版本号
     * @return 额外参数列表
     */
    private List<String> buildScannerStartExtraParam(String scannerPath, Long orderId, String filename, int scanStartType, Integer startVersion) {
        String language = httpServletRequest.getHeader("Accept-Language");
        // Types 4 and 0 get the full argument set: 4 starts the Model scanner through UPLink with
        // the order path prefixed by the scanner path, 0 the Oral scanner through UPDentalStation
        // with a relative path. Example: type 4, path C:\Soft\ and file 123.json give
        // UPLinkOrderPath=C:\Soft\UPlinkStartUp/123.json. Other types get only order, language,
        // path, start version and offline arguments.
        if (scanStartType == 4 || scanStartType == 0) {
            String scannerType = scanStartType == 4 ? "Model" : "Oral";
            String startType = scanStartType == 0 ? "UPDentalStation" : "UPLink";
            String orderPathPrefix = scanStartType == 0 ? "" : scannerPath;

            List<String> params = new ArrayList<>();
            params.add("StartType=" + startType);
            params.add("ScannerType=" + scannerType);
            params.add("OrgName=pro");
            params.add("UPlinkUser=UPlink");
            params.add("uplinkPassword=uplink");
            params.add("UPLink=" + orderId);
            params.add("uplinkLanguage=" + TransLanguageUtil.languageTrans(language));
            params.add("UPLinkOrderPath=" + orderPathPrefix + "UPlinkStartUp/" + filename);
            params.add("startVersion=" + startVersion);
            params.add("--offline");
            return params;
        } else {
            List<String> params = new ArrayList<>();
            params.add("UPLink=" + orderId);
            params.add("uplinkLanguage=" + TransLanguageUtil.languageTrans(language));
            params.add("UPLinkOrderPath=UPlinkStartUp/" + filename);
            params.add("startVersion=" + startVersion);
            params.add("--offline");
            return params;
        }
    }

    /**
     * 构造Scanner可执行启动对象
     *
     * @param orderId 订单编号
     * @param filename 启动配置文件名
     * @param registryList 注册表中的软件信息
     * @param startType 扫描启动类型
     * @param startVersion 扫描启动版本号
     * @return ExeStartDto 可执行启动对象
     */
    private ExeStartDto getScannerExeStart(Long orderId, String filename, List<RegistryDto> registryList, Integer startType, Integer startVersion) {
        ExeStartDto exeStart = new ExeStartDto();
        Map<String, String> map = RegistryUtil.getInfo(registryList);
        String softPath = map.get(RegistryUtil.PATH);
        String miniSoft = map.get(RegistryUtil.MINI_SOFT);
        String app;
        // Type 0 starts the ENTRY2 program relative to the install path, falling back to MINI_SOFT
        // when that remainder is blank; both values must begin with the install path, whose length
        // is cut off. Example: path C:\Soft\ and entry C:\Soft\Scan.exe give Scan.exe. Every other
        // type uses APP.
        if (startType == 0) {
            String entry = map.get(RegistryUtil.ENTRY2);
            app = StringUtils.hasText(entry.substring(softPath.length()))
                    ? entry.substring(softPath.length())
                    : miniSoft.substring(softPath.length());
        } else if (startType == 3) {
            app = map.get(RegistryUtil.APP);
        } else {
            app = map.get(RegistryUtil.APP);
        }
        List<String> params = buildScannerStartExtraParam(softPath, orderId, filename, startType, startVersion);

        exeStart.setPath(softPath);
        exeStart.setName(app);
        exeStart.setExtraParamList(params);

        return exeStart;
    }

    /**
     * 构造Scanner写入文件对象
     *
     * @param scanInfo 启动信息对象
     * @param path 文件路径
     * @param filename 文件名
     */
    private WriteFileDto buildScannerWriteFile(StartScanInfoRes scanInfo, String path, String filename) {
        WriteFileDto writeFileRes = new WriteFileDto();
        writeFileRes.setData(scanInfo);
        // Lands in UPlinkStartUp/ under the executable path, the folder the UPLinkOrderPath
        // argument names.
        writeFileRes.setFilePath(path + "UPlinkStartUp/" + filename);
        writeFileRes.setMethod(FileMethodEnum.TRUNCATE.code);
        return writeFileRes;
    }

    /**
     * 构建启动扫描仪响应对象
     *
     * @param orderId 订单编号
     * @param scannerId 扫描仪编号
     * @param filename 启动配置文件名
     * @param startType 扫描启动类型
     * @param scanInfo 启动信息对象
     * @param registryList 注册表中的软件信息
     * @return 启动扫描仪响应对象
     */
    private StartScannerRes buildScannerRes(Long orderId, String scannerId, String filename, Integer startType,
                                            StartScanInfoRes scanInfo, List<RegistryDto> registryList) {
        Order order = orderRepository.getById(orderId);
        ExeStartDto exeStart = getScannerExeStart(orderId, filename, registryList, startType, Integer.valueOf(scanInfo.getStartVersion()));
        WriteFileDto writeFile = buildScannerWriteFile(scanInfo, exeStart.getPath(), filename);
        String scanInfoPath;
        // Type 0 writes callBack_<version>.json, other types callBack-<version>.json, both in the
        // project (UP_SourceFile) folder. Example: version 6 with type 0 gives
        // ...\UP_SourceFile\callBack_6.json.
        if (startType == 0) {
            scanInfoPath = scanInfo.getProjectDir() + "callBack_" + scanInfo.getStartVersion() + ".json";
        } else {
            scanInfoPath = scanInfo.getProjectDir() + "callBack-" + scanInfo.getStartVersion() + ".json";
        }
        List<String> callbackJsonPath = Collections.singletonList(PathUtil.getPath(scanInfoPath));

        StartScannerRes startScannerRes = new StartScannerRes();
        startScannerRes.setScannerId(scannerId);
        startScannerRes.setExeStart(exeStart);
        startScannerRes.setWriteFile(writeFile);
        startScannerRes.setCallBackJsonAbsolutePath(callbackJsonPath);

        orderRepository.updateById(order);
        return startScannerRes;
    }

    /**
     * 构建扫描仪启动对象
     *
     * @param startScannerReq 扫描仪启动请求
     * @return 扫描仪启动返回对象
     */
    private StartScanInfoRes getStartScanInfoDto(StartScannerReq startScannerReq, long time) {
        Order order = orderRepository.getById(startScannerReq.getOrderId());
        // The launch uses the stored version + 1 (1 when unset), and the order is saved holding
        // one more than that. Example: stored 5 gives startVersion 6 in the info and 7 on the
        // order; unset gives 1 and 2.
        Integer startVersion = Objects.isNull(order.getStartVersion()) ? 1 : order.getStartVersion() + 1;
        order.setStartVersion(startVersion + 1);
        orderRepository.updateById(order);

        StartScanInfoRes startScanInfo = new StartScanInfoRes();
        startScanInfo.setCommand("CMD_ORDERS");
        startScanInfo.setRequestType(OrderTypeEnum.getByCode(order.getType()).scanType);
        startScanInfo.setOrderId(String.valueOf(startScannerReq.getOrderId()));
        // The order number sent to the scanner is the server id from the persistent cache, not an
        // order field.
        startScanInfo.setOrderNum(persistCache.get(PersistKey.SERVER_ID));
        startScanInfo.setStaffId("1");
        startScanInfo.setBusinessType("2");
        startScanInfo.setAppPath("");
        startScanInfo.setOffline(true);
        startScanInfo.setStartVersion(String.valueOf(startVersion));
        // Scanner folders sit under rootPath\patientLocalName\<scanner local name>\;
        // buildScannerRes also expects the callback file in projectDir.
        String absolutePath = startScannerReq.getRootPath() + "\\" + orderService.patientLocalName(startScannerReq.getOrderId()) + "\\" + SoftWareType.SCANNER.getLocalName() + "\\";
        startScanInfo.setEndoscopeDir(absolutePath + "UP_Endoscope\\");
        startScanInfo.setProjectDir(absolutePath + "UP_SourceFile\\");
        startScanInfo.setImageDir(absolutePath + "UP_ImageFile\\");
        startScanInfo.setOrderType(null);
        // Absent source, denture and dental arch options become empty strings, while an absent jaw
        // option becomes "0".
        if (startScannerReq.getSource() != null) {
            String SourceType = String.valueOf(ParamConversionUtil.getSourceType(startScannerReq.getSource()));
            startScanInfo.setSourceType(SourceType);
        } else
            startScanInfo.setSourceType("");
        if (startScannerReq.getDenture() != null) {
            String DentureType = String.valueOf(ParamConversionUtil.getDentureType(startScannerReq.getDenture()));
            startScanInfo.setDentureType(DentureType);
        } else
            startScanInfo.setDentureType("");
        if (startScannerReq.getJaw() != null) {
            String HasOpposite = String.valueOf(ParamConversionUtil.getHasopposite(startScannerReq.getJaw()));
            startScanInfo.setHasOpposite(HasOpposite);
        } else
            startScanInfo.setHasOpposite("0");
        // With jewelry side scan set to 1, an opposite value of 5 becomes 8 and 1 becomes 9; other
        // values stay.
        if ("5".equals(startScanInfo.getHasOpposite()) && "1".equals(String.valueOf(startScannerReq.getJewelrySideScan())))
            startScanInfo.setHasOpposite("8");
        if ("1".equals(startScanInfo.getHasOpposite()) && "1".equals(String.valueOf(startScannerReq.getJewelrySideScan())))
            startScanInfo.setHasOpposite("9");
        // Notation type is "2" unless the request gives one.
        startScanInfo.setNotationType("2");
        if (startScannerReq.getNotationType() != null) {
            startScanInfo.setNotationType(startScannerReq.getNotationType());
        }

        // -1 marks an absent option. MultiDieTray is "1" only when the converted adjacent value is
        // 0; otherwise it takes the plate value, or "0" without one.
        Integer adjacentTeeth = -1;
        if (startScannerReq.getAdjacentTeeth() != null) {
            adjacentTeeth = ParamConversionUtil.getScanAdjacent(startScannerReq.getAdjacentTeeth());
            startScanInfo.setScanAdjacent(String.valueOf(adjacentTeeth));
        } else
            startScanInfo.setScanAdjacent("0");
        if (adjacentTeeth == 0)
            startScanInfo.setMultiDieTray("1");
        else {
            if (startScannerReq.getPlate() != null)
                startScanInfo.setMultiDieTray(String.valueOf(startScannerReq.getPlate()));
            else
                startScanInfo.setMultiDieTray("0");
        }

        if (startScannerReq.getDentalArch() != null) {
            String DentalArch = String.valueOf(ParamConversionUtil.getDentalArch(startScannerReq.getDentalArch()));
            startScanInfo.setDentalArch(DentalArch);
        } else
            startScanInfo.setDentalArch("");
        startScanInfo.setScanWaxBottom(String.valueOf(startScannerReq.getScanWaxBottom()));
        startScanInfo.setJewelrySideScan(String.valueOf(startScannerReq.getJewelrySideScan()));
        startScanInfo.setScanDowel(String.valueOf(startScannerReq.getScanDowel()));
        startScanInfo.setScanDowelBody(String.valueOf(startScannerReq.getScanDowelBody()));
        startScanInfo.setArchPart(String.valueOf(startScannerReq.getArchPart()));
        startScanInfo.setImpressionModelArch(String.valueOf(startScannerReq.getImpressionModelArch()));
        startScanInfo.setOrthoOpposite(String.valueOf(startScannerReq.getOrthoOpposite()));

        List<String> bridgelist = new ArrayList<>();

        // Units are built from raw tooth numbers. preToothScan is 1 when the order's preScanItem
        // holds 1 for an upper tooth or 2 for a lower one, judged by the last number in the list;
        // a last number of exactly 30 leaves it unset.
        List<Tooth> teeth = toothRepository.listByOrderId(startScannerReq.getOrderId());
        List<ScanStyleUnitDto> toothList = new ArrayList<>();
        for (Tooth tooth : teeth) {
            ScanStyleUnitDto scanStyleUnitDto = new ScanStyleUnitDto();
            scanStyleUnitDto.setStyleType(tooth.getRepairType());
            scanStyleUnitDto.setTooth(tooth.getNumber());

            String[] numbers = tooth.getNumber().split(",");
            if (Integer.parseInt(numbers[numbers.length - 1]) < 30) {
                scanStyleUnitDto.setPreToothScan(order.getPreScanItem().contains(1) ? 1 : 0);
            }
            if (Integer.parseInt(numbers[numbers.length - 1]) > 30) {
                scanStyleUnitDto.setPreToothScan(order.getPreScanItem().contains(2) ? 1 : 0);
            }
            scanStyleUnitDto.setGingivalScan(0);
            scanStyleUnitDto.setNumber(tooth.getNumber());
            scanStyleUnitDto.setImplantType(StyleTypeUtil.isPlant(tooth.getRepairType()) ? tooth.getRepairType() : 0);
            scanStyleUnitDto.setPreparationType(tooth.getRepairType());
            toothList.add(scanStyleUnitDto);
        }
        List<StartScanToothRes> scanToothInfos = new ArrayList<>();
        Map<String, StartScanToothRes> toothCache = new HashMap<>();

        for (ScanStyleUnitDto scanStyleUnit : toothList) {
            Integer styleType = scanStyleUnit.getStyleType();
            // Bridge and rod clamp teeth stay out of the tooth list; style type 0 goes to
            // bridgelist instead.
            if (StyleTypeUtil.isBridge(styleType) || Objects.equals(styleType, StyleTypeEnum.TOOTH_ROD_CLAMP_TYPE.code)) {
                continue;
            }
            String number = scanStyleUnit.getTooth();
            Integer preToothScan = scanStyleUnit.getPreToothScan();
            Integer implantType = scanStyleUnit.getImplantType();
            Integer gingivalScan = scanStyleUnit.getGingivalScan();
            if (styleType == 0) {
                bridgelist.add(number);
                continue;
            }
            StartScanToothRes startScanToothRes;
            StartScanToothInfo startScanToothInfo;
            // Rows with the same tooth string share one entry; a later row overwrites number and
            // scan flags and sets its own preparation or implant type, so one entry can carry
            // both.
            if (toothCache.containsKey(number)) {
                startScanToothRes = toothCache.get(number);
                startScanToothInfo = startScanToothRes.getTooth();
            } else {
                startScanToothRes = new StartScanToothRes();
                startScanToothInfo = new StartScanToothInfo();
                startScanToothRes.setTooth(startScanToothInfo);
                scanToothInfos.add(startScanToothRes);
            }
            // Implant teeth send only an implant type and others only a preparation type; the
            // unset one is filled with "0" in the loop below.
            if (implantType == 0) {
                startScanToothInfo.setPreparationType(String.valueOf(ParamConversionUtil.getPreparationType(styleType)));
            } else {
                startScanToothInfo.setImplantType(String.valueOf(ParamConversionUtil.getImplantType(implantType)));
            }
            startScanToothInfo.setNumber(number);
            startScanToothInfo.setGingivalScan(String.valueOf(gingivalScan));
            startScanToothInfo.setPreToothScan(String.valueOf(preToothScan));
            toothCache.put(number, startScanToothRes);
        }
        for (StartScanToothRes scanToothInfo : scanToothInfos) {
            if (scanToothInfo.getTooth().getPreparationType() == null) {
                scanToothInfo.getTooth().setPreparationType("0");
            }
            if (scanToothInfo.getTooth().getImplantType() == null) {
                scanToothInfo.getTooth().setImplantType("0");
            }
        }
        startScanInfo.setToothList(scanToothInfos);
        startScanInfo.setBridgelist(bridgelist);
        return startScanInfo;
    }

    /**
     * Map written as the path locator file: the temp, input (source) and output (order work)
     * folders for the patient under the workspace.
     */
    private Object pathLocator(String workspace, String name) {
        Map<String, String> map = new HashMap<>();
        map.put("tempPath", PathUtil.dentureTempPath(workspace, name));
        map.put("inputPath", PathUtil.dentureSourcePath(workspace, name));
        map.put("outputPath", PathUtil.dentureOrderWork(workspace, name));
        return map;
    }

    @NotNull
    private StartDentureOrderData startDentureOrderDataData(StartDentureOrderReq req, String patientLocalName) {
        StartDentureOrderData data = new StartDentureOrderData();
        Order order = orderRepository.getById(req.getOrderId());
        data.setOrderId(req.getOrderId());
        data.setVersion("1.0");
        data.setResource("PC:CHAIR");
        data.setWorkSpace(PathUtil.dentureWorkSpace(req.getWorkspace(), patientLocalName));
        setBiteRimsProcess(data, order);
        data.setProductionProcess(converProductionProcess(order.getProductionProcess()));
        data.setMillMethod(order.getProcessingMethod().equals(2) ? 0 : 1);
        data.setDesignMethod(order.getDesignMethod() - 1);
        data.setProductionItem(order.getOrthoItem());
        data.setOrderInformation(buildOrderInformation(order));
        data.setPatientPics(Lists.newArrayList());
        data.setExtFiles(Lists.newArrayList());
        data.setStrategyMachines(buildStrategyMachines(req.getWorkspace()));
        data.setOrderRestart(req.getProcessFile());
        return data;
    }

    /**
     * Maps 1 to 0 and 3 to 1 and passes other values through, so 2 stays 2; a null input throws
     * NullPointerException.
     */
    private Integer converProductionProcess(Integer productionProcess) {
        if (productionProcess.equals(1))
            return 0;
        if (productionProcess.equals(3))
            return 1;
        else
            return productionProcess;
    }

    /**
     * Lists strategy machines with their usable jigs for the denture software. Existing mill
     * equipment is mapped from type name to id, with a later duplicate type winning, and looked up
     * by each machine's mode code. The workspace is cut at its last backslash, e.g. D:\ws\order
     * becomes D:\ws before PathUtil.getPath. Remote paths come from httpsPathSplicing, local ones
     * from the rule below.
     */
    private List<UpCamStrategyMachines> buildStrategyMachines(String workspace) {
        List<UpCamStrategyMachines> upCamStrategyMachines = new ArrayList<>();
        List<MillEquipment> equipmentList = millEquipmentRepository.list()
                .stream().filter(t -> t.getIsExisted().equals(true))
                .collect(Collectors.toList());

        Map<String, Long> map = equipmentList.stream()
                .collect(Collectors.toMap(
                        t -> EquipmentType.getTypeByCode(t.getEquipmentType()),
                        MillEquipment::getId, (v1, v2) -> v2));
        List<StrategyMachine> all = strategyMachineRepository.all();
        int i = workspace.lastIndexOf("\\");
        workspace = PathUtil.getPath(workspace.substring(0, i));
        for (StrategyMachine strategyMachine : all) {

            List<Jig> jigs = jigRepository.listByStrategyMachineId(strategyMachine.getId());
            // Keeps a jig only when every shape entry lists BicolorPMMA; a jig with no shape
            // entries passes, since allMatch on an empty stream is true. Machines left without
            // jigs are skipped.
            jigs = jigs.stream()
                    .filter(t -> t.getShapeMaterialDtos()
                            .stream()
                            .allMatch(e -> new ArrayList<>(e.getMaterials()).contains("BicolorPMMA")))
                    .collect(Collectors.toList());
            if (CollectionUtils.isEmpty(jigs)) {
                continue;
            }
            UpCamStrategyMachines upCamStrategyMachine = new UpCamStrategyMachines();
            // Null when no existing equipment has a type name equal to the machine's mode code.
            upCamStrategyMachine.setLocalServerMachineId(map.get(strategyMachine.getModeCode()));
            upCamStrategyMachine.setModeCode(strategyMachine.getModeCode());
            upCamStrategyMachine.setMachineId(strategyMachine.getMachineId());
            upCamStrategyMachine.setMachineName(strategyMachine.getMachineName());
            // Example: workspace D:/ws, mode code M1, version 3 and strategy path a/b/s.zip give
            // D:/ws/strategy/M1/3/s.zip; jig files go under .../3/jig/.
            String localPath = workspace + "/strategy/" + strategyMachine.getModeCode() + "/" + strategyMachine.getVersion() + "/";
            upCamStrategyMachine.setMinioStrategyPath(minIoService.httpsPathSplicing(strategyMachine.getStrategyPath()));
            String strategyPathName = strategyMachine.getStrategyPath().substring(strategyMachine.getStrategyPath().lastIndexOf("/") + 1);
            upCamStrategyMachine.setStrategyPath(localPath + strategyPathName);
            upCamStrategyMachine.setMinioMachinePath(minIoService.httpsPathSplicing(strategyMachine.getMachinePath()));
            String machinePathName = strategyMachine.getMachinePath().substring(strategyMachine.getMachinePath().lastIndexOf("/") + 1);
            upCamStrategyMachine.setMachinePath(localPath + machinePathName);
            upCamStrategyMachine.setMinioMachinePicPath(fileOpreation.httpsPathSplicing(strategyMachine.getMachinePicPath()));
            String minioMachinePicPathName = strategyMachine.getMachinePicPath().substring(strategyMachine.getMachinePicPath().lastIndexOf("/") + 1);
            upCamStrategyMachine.setMachinePicPath(localPath + minioMachinePicPathName);
            List<UpCamJig> upCamJigs = new ArrayList<>();
            for (Jig jig : jigs) {
                UpCamJig upCamJig = new UpCamJig();
                upCamJig.setId(jig.getId());
                upCamJig.setLocalServerJigId(jig.getId());
                upCamJig.setJigId(jig.getJigId());
                upCamJig.setJigName(jig.getJigName());
                upCamJig.setMinioJigStlPath(fileOpreation.httpsPathSplicing(jig.getJigPath()));
                String jigPathName = jig.getJigPath().substring(jig.getJigPath().lastIndexOf("/") + 1);
                upCamJig.setJigStlPath(localPath + "jig/" + jigPathName);
                upCamJig.setMinioJigPicPath(fileOpreation.httpsPathSplicing(jig.getJigPicPath()));
                String jigPicPathName = jig.getJigPicPath().substring(jig.getJigPicPath().lastIndexOf("/") + 1);
                upCamJig.setJigPicPath(localPath + "jig/" + jigPicPathName);
                upCamJig.setShapeMaterialDtos(jig.getShapeMaterialDtos());
                upCamJig.setMaterialAnRepairRelationDtos(jig.getMaterialAnRepairRelationDtos());
                upCamJigs.add(upCamJig);
            }
            upCamStrategyMachine.setJigs(upCamJigs);
            upCamStrategyMachines.add(upCamStrategyMachine);
        }
        return upCamStrategyMachines;
    }

    /**
     * Sets the bite-rim process flag to 0, then collects the order's scan files from file, scanner
     * and intraoral sources and picks the first wax embankment file.
     */
    private void setBiteRimsProcess(StartDentureOrderData data, Order order) {
        data.setBiteRimsProcess(0);
        SearchFileDto searchFileDto = new SearchFileDto();
        searchFileDto.setOrderId(order.getId());
        searchFileDto.setInResource(Sets.newHashSet(SoftWareType.FILE.getCode(), SoftWareType.SCANNER.getCode(), SoftWareType.INTRAORAL_ORDER.getCode()));
        searchFileDto.setInType(new HashSet<>(SoftWareType.SCANNER.codes()));
        List<File> scanFiles = fileRepository.listByCondition(searchFileDto);


        Optional<File> scanFile =
                scanFiles
                        .stream()
                        .filter(t -> t.getType().equals(ScanResultEnum.WAX_EMBANKMENT.code))
                        .findFirst();

    }

    @NotNull
    private StartDentureOrderData.OrderInformation buildOrderInformation(Order order) {
        Patient patient = patientRepository.getById(order.getPatientId());
        StartDentureOrderData.OrderInformation orderInformation = new StartDentureOrderData.OrderInformation();

        orderInformation.setPatientName(patient.getName());
        orderInformation.setDoctor(patient.getDoctorName());
        orderInformation.setMedicalNumber(patient.getMedicalNumber());
        orderInformation.setGender(patient.getGender());
        orderInformation.setBirth(patient.getBirthday());

        orderInformation.setNotes("");
        orderInformation.setChiefComplaint("");
        orderInformation.setSchemeDescription("");
        return orderInformation;
    }

    /**
     * Targets the same place as the start file in startDentureOrder: the denture write path under
     * softPath, written with truncate.
     */
    public WriteFileDto getWriteFileRes(Object data, String softPath, String name) {
        WriteFileDto writeFileRes = new WriteFileDto();
        writeFileRes.setData(data);
        writeFileRes.setFilePath(PathUtil.dentureWritePath(softPath, name));
        writeFileRes.setMethod(FileMethodEnum.TRUNCATE.code);
        return writeFileRes;
    }

    /**
     * The executable is APP from the registry entries, in the PATH folder normalized by
     * PathUtil.getPath. The arguments give the order id, the start JSON under sorealStartUp/, the
     * UPDental source, the translated language and the start version, and run the program offline.
     */
    public ExeStartDto getExeStartRes(List<RegistryDto> registryList, String name, Integer startVersion, String language,
                                      Long orderId) {
        Map<String, String> map = RegistryUtil.getInfo(registryList);
        String softPath = map.get(RegistryUtil.PATH);
        String app = map.get(RegistryUtil.APP);


        ExeStartDto exeStartRes = new ExeStartDto();
        exeStartRes.setName(app);
        exeStartRes.setPath(PathUtil.getPath(softPath));


        List<String> params = new ArrayList<>();
        params.add("orderId=" + orderId);
        params.add("jsonPath=sorealStartUp/" + name);
        params.add("orderSource=UPDental");
        params.add("language=" + TransLanguageUtil.languageTrans(language));
        params.add("startVersion=" + startVersion);
        params.add("--offline");
        exeStartRes.setExtraParamList(params);
        return exeStartRes;
    }

    /**
     * Builds the collision-tool request for AI crown in the region returned by
     * aliOssTempSts(3600L). Every DESIGN_MODEL file is copied into that region under
     * soreal/<server id>/aiCrown/<order id>/<random UUID>/<name>, and the new path is saved on the
     * file; its ini, when present, is copied the same way and saved on the FileExt. A new UUID
     * folder per copy keeps same-named files apart.
     */
    public CreateAiCrownReq buildCreateAiCrownReqV2(Order order) {

        CreateAiCrownReq createAiCrownReq = new CreateAiCrownReq();
        createAiCrownReq.setOrderId(order.getAiCrownOrderId());

        List<File> files = fileRepository.listByCondition(new SearchFileDto().setOrderId(order.getId()));

        List<File> stls = files.stream().filter(t -> t.getType().equals(ScanResultEnum.DESIGN_MODEL.code)).collect(Collectors.toList());
        List<CreateAiCrownReq.Stl> list = new ArrayList<>();
        String region = httpRemoteUrlService.aliOssTempSts(3600L).getRegion();
        for (File file : stls) {
            CreateAiCrownReq.Stl stl = new CreateAiCrownReq.Stl();
            FileExt fileExt = fileExtRepository.getOneByFileId(file.getId());
            stl.setName(file.getName());
            String ossPath = "soreal/" + persistCache.get(PersistKey.SERVER_ID) + "/aiCrown/" + order.getId() + "/" + UUID.randomUUID() + "/" + file.getName();
            ossService.transferMinioToAliOssByRegion(ossPath, file.getCloudUrl(), region);
            file.setOssPath(ossPath);
            fileRepository.updateById(file);
            stl.setCloudPath(file.getOssPath());
            if (Objects.nonNull(fileExt) && Objects.nonNull(fileExt.getIni())) {
                Ini ini = fileExt.getIni();
                String iniPath = "soreal/" + persistCache.get(PersistKey.SERVER_ID) + "/aiCrown/" + order.getId() + "/" + UUID.randomUUID() + "/" + ini.getName();
                ossService.transferMinioToAliOssByRegion(iniPath, ini.getCloudUrl(), region);
                ini.setOssPath(iniPath);
                fileExtRepository.updateById(fileExt);
                stl.setIni(fileExt.getIni().getOssPath());
            }
            list.add(stl);
        }
        createAiCrownReq.setRegion(region);
        createAiCrownReq.setStls(list);
        createAiCrownReq.setMsgType(AIMsgEnum.CREATE_COLLISION_TOOL.getMsgType());
        return createAiCrownReq;
    }


    /**
     * Builds the request without a region. Upper jaw, lower jaw and margin line paths reuse an OSS
     * path already stored on those files, while design models and their ini files are copied again
     * under new UUID folders on each call. Tooth numbers and per-tooth style types are attached as
     * the requirement list.
     */
    @NotNull
    public CreateAiCrownReq buildCreateAiCrownReq(Order order) {

        List<File> files = fileRepository.listByCondition(new SearchFileDto().setOrderId(order.getId()));

        CreateAiCrownReq createAiCrownReq = new CreateAiCrownReq();
        createAiCrownReq.setOrderId(order.getAiCrownOrderId());

        // 上颌、下颌、边缘线
        createAiCrownReq.setUpperJawPath(transferMinioToAliOss(order, files, ScanResultEnum.UP_MODEL));
        createAiCrownReq.setLowerJawPath(transferMinioToAliOss(order, files, ScanResultEnum.LOW_MODEL));
        createAiCrownReq.setMarginPath(transferMinioToAliOss(order, files, ScanResultEnum.MARGIN_LINE));


        // stl
        List<File> stls = files.stream().filter(t -> t.getType().equals(ScanResultEnum.DESIGN_MODEL.code)).collect(Collectors.toList());
        List<CreateAiCrownReq.Stl> list = new ArrayList<>();
        for (File file : stls) {
            CreateAiCrownReq.Stl stl = new CreateAiCrownReq.Stl();
            FileExt fileExt = fileExtRepository.getOneByFileId(file.getId());
            stl.setName(file.getName());
            String ossPath = "soreal/" + persistCache.get(PersistKey.SERVER_ID) + "/aiCrown/" + order.getId() + "/" + UUID.randomUUID() + "/" + file.getName();
            ossService.transferMinioToAliOss(ossPath, file.getCloudUrl(), false);
            file.setOssPath(ossPath);
            fileRepository.updateById(file);
            stl.setCloudPath(file.getOssPath());
            if (Objects.nonNull(fileExt) && Objects.nonNull(fileExt.getIni())) {
                Ini ini = fileExt.getIni();
                String iniPath = "soreal/" + persistCache.get(PersistKey.SERVER_ID) + "/aiCrown/" + order.getId() + "/" + UUID.randomUUID() + "/" + ini.getName();
                ossService.transferMinioToAliOss(iniPath, ini.getCloudUrl(), false);
                ini.setOssPath(iniPath);
                fileExtRepository.updateById(fileExt);
                stl.setIni(fileExt.getIni().getOssPath());
            }
            list.add(stl);
        }
        createAiCrownReq.setStls(list);
        createAiCrownReq.setMsgType(AIMsgEnum.CREATE_COLLISION_TOOL.getMsgType());


        List<Tooth> teeth = toothRepository.listByOrderId(order.getId());
        createAiCrownReq.setTeeth(teeth.stream().map(Tooth::getNumber).collect(Collectors.toList()));

        List<TeethReq> requirement = new ArrayList<>();
        for (Tooth tooth : teeth) {
            TeethReq teethReq = new TeethReq();
            teethReq.setTooth(tooth.getNumber());
            teethReq.setStyleType(tooth.getRepairType());
            requirement.add(teethReq);
        }

        createAiCrownReq.setRequirement(requirement);
        return createAiCrownReq;
    }


    /**
     * Returns "" when the order has no file of that type, and uses only the first match. A blank
     * ossPath triggers one copy and saves the new path, so later calls reuse it without copying.
     */
    private String transferMinioToAliOss(Order order, List<File> files, ScanResultEnum scanResultEnum) {
        Optional<File> fileOptional = files.stream().filter(t -> t.getType().equals(scanResultEnum.code)).findFirst();
        if (!fileOptional.isPresent()) {
            return "";
        }
        File file = fileOptional.get();
        if (org.apache.commons.lang3.StringUtils.isBlank(file.getOssPath())) {
            String ossPath = "soreal/" + persistCache.get(PersistKey.SERVER_ID) + "/aiCrown/" + order.getId() + "/" + UUID.randomUUID() + "/" + file.getName();
            ossService.transferMinioToAliOss(ossPath, file.getCloudUrl(), false);
            file.setOssPath(ossPath);
            fileRepository.updateById(file);
        }
        return file.getOssPath();
    }
}
