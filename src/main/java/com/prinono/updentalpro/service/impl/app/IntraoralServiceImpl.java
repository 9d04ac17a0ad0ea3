/*
 * Prepares the startup data for an intraoral scanning application and handles the result it sends
 * back for an order. sourceData gathers order, tooth and earlier-scan file details into one
 * StartScanInfoRes, wrapped in an AppDataDto with a relative JSON path. It also moves the order up
 * to the in-scan status and gives it a random encryption key once. callBack parses the scanner's
 * JSON result and replaces the order's scan files, endoscope attachments and occlusal
 * relationships. When an upper or lower model is present, it also updates tooth status and ends
 * the scan workflow step. Source-file upload and device usage reporting go to a shared thread pool
 * partway through the callback, so they may overlap its remaining steps.
 */
package com.prinono.updentalpro.service.impl.app;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;
import com.prinono.updentalpro.config.MinIOConfig;
import com.prinono.updentalpro.enums.AttachmentTypeEnum;
import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.enums.OrderStatusEnum;
import com.prinono.updentalpro.enums.OrderTypeEnum;
import com.prinono.updentalpro.enums.ProcessEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.StyleTypeEnum;
import com.prinono.updentalpro.enums.TaskType;
import com.prinono.updentalpro.enums.ToothStatusEnum;
import com.prinono.updentalpro.enums.software.SoftWare;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.frame.interceptor.TokenContextHolder;
import com.prinono.updentalpro.frame.persistcache.PersistCache;
import com.prinono.updentalpro.frame.persistcache.PersistKey;
import com.prinono.updentalpro.pojo.dto.AppDataDto;
import com.prinono.updentalpro.pojo.dto.CallBackDto;
import com.prinono.updentalpro.pojo.dto.ModelFileDto;
import com.prinono.updentalpro.pojo.dto.SourceDataDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchFileDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SerachToothDto;
import com.prinono.updentalpro.pojo.entity.Attachment;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.Intraoral;
import com.prinono.updentalpro.pojo.entity.OcclusalRelationship;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Token;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.request.ActiveDeviceReq;
import com.prinono.updentalpro.pojo.request.DeviceInfoReq;
import com.prinono.updentalpro.pojo.request.UpdateOrderFinishReq;
import com.prinono.updentalpro.pojo.response.InstallConfigResp;
import com.prinono.updentalpro.pojo.response.scan.StartScanInfoRes;
import com.prinono.updentalpro.pojo.response.scan.StartScanToothInfo;
import com.prinono.updentalpro.pojo.response.scan.StartScanToothRes;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.InstallPreferencesRepository;
import com.prinono.updentalpro.repository.OcclusalRelationshipRepository;
import com.prinono.updentalpro.repository.OrderFinishRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.AttachmentService;
import com.prinono.updentalpro.service.FileService;
import com.prinono.updentalpro.service.HotSpotService;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.InstallConfigService;
import com.prinono.updentalpro.service.IntraoralHardWareService;
import com.prinono.updentalpro.service.OSSService;
import com.prinono.updentalpro.service.ScanReportService;
import com.prinono.updentalpro.service.StartAppService;
import com.prinono.updentalpro.service.TokenService;
import com.prinono.updentalpro.service.WorkFlowService;
import com.prinono.updentalpro.util.DateUtil;
import com.prinono.updentalpro.util.FileUtil;
import com.prinono.updentalpro.util.ParamConversion;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
@Primary
public class IntraoralServiceImpl extends BaseAbstractAppService {

    private final static Logger log = LoggerFactory.getLogger(IntraoralServiceImpl.class);


    /**
     * Folder names appended to the order's absolute path to build the endoscope and image
     * directories given to the scanner.
     */
    private static final String UP_ENDOSCOPE = "UP_Endoscope";

    private static final String UP_ImageFile = "UP_ImageFile";


    @Autowired
    private OrderRepository orderRepository;


    @Autowired
    private ToothRepository toothRepository;


    /**
     * Supplies the bucket name that prefixes every cloud URL stored for uploaded margin-line
     * files.
     */
    @Autowired
    private MinIOConfig minIOConfig;

    @Autowired
    private WorkFlowService workFlowService;

    @Autowired
    private FileRepository fileRepository;

    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;

    @Autowired
    private IntraoralHardWareService intraoralHardWareService;

    @Autowired
    private InstallConfigService installConfigService;

    @Autowired
    private FileService fileService;
    @Autowired
    private InstallPreferencesRepository installPreferencesRepository;
    @Autowired
    private StartAppService startAppService;

    /**
     * Shared executor that runs synchPublic off the callback thread.
     */
    @Autowired
    private ThreadPoolExecutor threadPoolExecutor;

    @Autowired
    private HotSpotService hotSpotService;

    /**
     * Source of the server identifier, which sourceData sends to the scanner as orderNum.
     */
    @Autowired
    private PersistCache persistCache;

    @Autowired
    private ScanReportService scanReportService;

    @Autowired
    private OSSService ossService;

    @Autowired
    private TokenService tokenService;

    @Autowired
    private FileExtRepository fileExtRepository;

    @Autowired
    private OrderFinishRepository orderFinishRepository;

    @Autowired
    private AttachmentService attachmentService;
    @Autowired
    private OcclusalRelationshipRepository occlusalRelationshipRepository;


    /**
     * Builds a single startup entry for the scanner from the order identified in the request,
     * saving the order (and, in the loop, each tooth) as a side effect. The returned list always
     * holds exactly one AppDataDto.
     */
    @Override
    public List<AppDataDto> sourceData(SourceDataDto sourceDataDto) {
        StartScanInfoRes startScanInfoRes = new StartScanInfoRes();
        startScanInfoRes.setStartUpSoftwareVersion(sourceDataDto.getSoftVersion());
        // The directories are built with backslash separators and each ends with one. The
        // endoscope path, for example, is the absolute path followed by UP_Endoscope and a
        // trailing backslash.
        String absolutePath = this.absolutePath(sourceDataDto.getOrderId(), sourceDataDto.getRootPath());
        startScanInfoRes.setEndoscopeDir(absolutePath + UP_ENDOSCOPE + "\\");
        startScanInfoRes.setProjectDir(absolutePath + "UP_SourceFile" + "\\");
        startScanInfoRes.setImageDir(absolutePath + UP_ImageFile + "\\");
        List<AppDataDto> list = new ArrayList<>();
        AppDataDto appDataDto = new AppDataDto();
        Order order = orderRepository.getById(sourceDataDto.getOrderId());
        // A null dentition type is sent as 0.
        startScanInfoRes.setIsDeciduous(order.getDentitionType() == null ? 0 : order.getDentitionType());
        // The status is only ever raised to IN_SCAN_MODEL, never lowered. An order already past
        // that stage keeps its status, and that status is also what is reported as procedure
        // below.
        if (order.getStatus() < OrderStatusEnum.IN_SCAN_MODEL.code) {
            order.setStatus(OrderStatusEnum.IN_SCAN_MODEL.code);
        }
        // The endoscope directory is saved together with any status change in a single update.
        order.setEndoscopeDir(absolutePath + UP_ENDOSCOPE + "\\");
        this.orderRepository.updateById(order);
        startScanInfoRes.setOrderId(String.valueOf(order.getId()));
        startScanInfoRes.setPatientName(order.getPatientName());
        // The key is generated only when the stored value is blank: 100 random characters, saved
        // on the order. Later calls therefore send the same key for the same order.
        if (StringUtils.isBlank(order.getCharacterSet())) {
            order.setCharacterSet(generate(100));
            orderRepository.updateById(order);
        }
        startScanInfoRes.setEncryptionKey(order.getCharacterSet());
        List<StartScanToothRes> scanToothInfos = new ArrayList<>();
        // Only teeth not flagged as external are sent to the scanner.
        List<Tooth> teeth = this.toothRepository.listByCondition(new SerachToothDto().setOrderId(sourceDataDto.getOrderId()).setIsExternal(false));
        for (Tooth tooth : teeth) {
            StartScanToothRes startScanToothRes = new StartScanToothRes();
            StartScanToothInfo startScanToothInfo = new StartScanToothInfo();
            // A null repair type is sent as preparation type "0" and implant type "", which is an
            // empty string, not "0". Otherwise the implant type is "1" only when the matching
            // StyleTypeEnum is marked onlyPlant.
            startScanToothInfo.setPreparationType((Objects.isNull(tooth.getRepairType())) ? "0" : String.valueOf(ParamConversion.getPreparationType(tooth.getRepairType())));
            startScanToothInfo.setNumber(tooth.getNumber());
            startScanToothInfo.setImplantType((Objects.isNull(tooth.getRepairType())) ? "" : (StyleTypeEnum.getByCode(tooth.getRepairType()).onlyPlant ? "1" : "0"));
            startScanToothRes.setTooth(startScanToothInfo);
            scanToothInfos.add(startScanToothRes);
            toothRepository.updateById(tooth);
        }
        // Sets orderType and isPlanting from the order type; see sorealOrderToIntraoralOrder for
        // the mapping.
        sorealOrderToIntraoralOrder(order, startScanInfoRes, teeth);
        startScanInfoRes.setToothList(scanToothInfos);
        // Pre-scan items are sent as strings, and a null or empty list is sent as an empty list.
        startScanInfoRes.setPreScanItem(CollectionUtils.isEmpty(order.getPreScanItem()) ? new ArrayList<>() : order.getPreScanItem().stream().map(String::valueOf).collect(Collectors.toList()));
        SearchFileDto searchFileDto = new SearchFileDto();
        searchFileDto.setOrderId(sourceDataDto.getOrderId());

        ///是否预扫描
        searchFileDto.setInResource(Sets.newHashSet(
                SoftWareType.INTRAORAL_ORDER.getCode(),
                SoftWareType.SCANNER.getCode()
                , SoftWareType.FILE.getCode()
        ));
        // hasPreScaned is "1" when any file of the order is a pre-scan upper or lower model from
        // one of the three listed sources, and "0" otherwise.
        searchFileDto.setInType(Sets.newHashSet(
                ScanResultEnum.PRE_UP_MODEL.code, ScanResultEnum.PRE_LOW_MODEL.code
        ));
        List<File> files = fileRepository.listByCondition(searchFileDto);
        startScanInfoRes.setHasPreScaned(CollectionUtils.isEmpty(files) ? "0" : "1");

        startScanInfoRes.setProcedure(order.getStatus());
        startScanInfoRes.setOrderNum(persistCache.get(PersistKey.SERVER_ID));
        startScanInfoRes.setOrderChanged(order.getHasChanged());
        // Orthodontic orders always report model type "3". Every other type reports the order's
        // orthoItem converted with String.valueOf.
        startScanInfoRes.setModelType(order.getType().equals(OrderTypeEnum.Orthodontics.code) ? "3" : String.valueOf(order.getOrthoItem()));
        //设置预扫xyz边距线集合  手扫才设置
        SearchFileDto xyz = new SearchFileDto();
        // Margin lines are the names of XYZ files that came from the intraoral order source, as
        // produced by saveXyzOrJson. The field is left unset when there are none.
        xyz.setOrderId(order.getId());
        xyz.setResource(SoftWareType.INTRAORAL_ORDER.getCode());
        xyz.setType(ScanResultEnum.XYZ.code);
        List<File> xyzFile = fileRepository.listByCondition(xyz);
        if (!CollectionUtils.isEmpty(xyzFile)){
            List<String> xyaName = xyzFile.stream().map(File::getName).collect(Collectors.toList());
            startScanInfoRes.setMarginLines(xyaName);
        }

        //设置服务器地址url
        startScanInfoRes.setBaseUrl("http://127.0.0.1:10300");
        // Request path that the scanner appends to the base URL set just above.
        startScanInfoRes.setRequirePath("/localNet/intraoral/");
        appDataDto.setData(startScanInfoRes);
        // The output is a relative path under UPlinkStartUp named chair_<orderId>_<current
        // time>.json. isAbsolute is false so the path is resolved against a base location rather
        // than used as is.
        String fileName = "chair_" + sourceDataDto.getOrderId() + "_" + DateUtil.getNowTime();
        appDataDto.setPath("UPlinkStartUp\\" + fileName + ".json");
        appDataDto.setIsAbsolute(false);
        list.add(appDataDto);
        return list;
    }

    /**
     * Builds a string of length characters, each picked independently and uniformly from the 62
     * letters and digits with a new SecureRandom. A length of 0 or less gives an empty string,
     * because IntStream.range yields nothing when its end is not above its start.
     */
    public static String generate(int length) {
        final String CHAR_SET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();

        return IntStream.range(0, length)
                .map(i -> random.nextInt(CHAR_SET.length()))
                .mapToObj(randomIndex -> String.valueOf(CHAR_SET.charAt(randomIndex)))
                .collect(Collectors.joining());
    }

    /**
     * Maps the order type to the scanner's order type code. Plant gives "4" when the order has
     * teeth and "1" when it has none, and also sets isPlanting to "1". Orthodontics gives "2" and
     * Repair gives "3". Any other type leaves orderType unset. A null order type throws a
     * NullPointerException at the first equals call.
     */
    private static void sorealOrderToIntraoralOrder(Order order, StartScanInfoRes startScanInfoRes, List<Tooth> teeth) {
        if (order.getType().equals(OrderTypeEnum.Plant.code)) {
            startScanInfoRes.setOrderType(CollectionUtils.isEmpty(teeth) ? "1" : "4");
            startScanInfoRes.setIsPlanting("1");
        } else if (order.getType().equals(OrderTypeEnum.Orthodontics.code)) {
            startScanInfoRes.setOrderType("2");
        } else if (order.getType().equals(OrderTypeEnum.Repair.code)) {
            startScanInfoRes.setOrderType("3");
        }
    }

    /**
     * Processes the scanner's completion JSON and returns true on both paths; exceptions from the
     * synchronous steps propagate to the caller. The order of steps matters. saveIntraoralModel
     * writes the new file ids back into the model DTOs before the asynchronous task is submitted,
     * and uploadUpSourcefile looks its files up by those ids.
     */
    @Override
    public Boolean callBack(String callBackJson) {
        CallBackDto callBackDto = JSON.parseObject(callBackJson, CallBackDto.class);
        Order order = orderRepository.getById(callBackDto.getOrderId());
        //判断是否设计(上下颌)
        Boolean next = isForDesign(callBackDto.getModelList());
        //保存模型信息
        saveIntraoralModel(order, callBackDto);
        // Records the scanner host and the thumbnail preview on the order loaded above.
        updateOrderPreView(order, callBackDto);
        // The design flag is computed from the full model list before saving. It tells the install
        // configuration whether an upper or lower jaw model arrived.
        installConfigService.updateOrderByIntraoral(order.getId(), next);
        //异步上传源文件并同步设备信息
        threadPoolExecutor.submit(() -> synchPublic(callBackDto));
        // Scan reports for the order are removed on every callback, including those without a jaw
        // model.
        scanReportService.deleteByOrderId(order.getId());
        // Without an upper or lower model, tooth statuses, the workflow step and the scan time are
        // left untouched.
        if (!next) {
            return true;
        }
        //更新牙齿状体
        InstallConfigResp installConfigResp = installConfigService.getInstallConfig();
        // Teeth become SCANNED when the installation is oral-scan only (isOnlyOral equals 1), and
        // WAIT_DESIGN otherwise.
        toothRepository.updateToothStatusByOrderId(callBackDto.getOrderId(), installConfigResp.getIsOnlyOral() == 1 ? ToothStatusEnum.SCANNED : ToothStatusEnum.WAIT_DESIGN);
        // Ends the oral scan step of the workflow and stamps the order's finish record with the
        // current time as the scan time.
        workFlowService.endSoftWare(callBackDto.getOrderId(), FlowRecordTypeEnum.SCAN_ORAL);
        orderFinishRepository.updateByOrderId(new UpdateOrderFinishReq().setOrderId(order.getId()).setScanTime(DateUtil.getNowTime()));
        return true;
    }

    /**
     * Sends the files of UP_SOURCEFILE entries to remote storage. It relies on the ids set into
     * the DTOs by saveIntraoralModel, and returns early when no such entry exists. useAcc is set
     * to false on each loaded file before the transfer.
     */
    private void uploadUpSourcefile(CallBackDto callBackDto) {
        List<ModelFileDto> upSourcefile = callBackDto.getModelList().stream().filter(t -> t.getType().equals(ScanResultEnum.UP_SOURCEFILE.code)).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(upSourcefile)) {
            return;
        }
        List<Long> ids = upSourcefile.stream().map(ModelFileDto::getId).collect(Collectors.toList());
        List<File> models = fileRepository.getByIds(ids);
        models.forEach(t -> t.setUseAcc(false));
        fileService.transferModelToRemote(models);
    }

    /**
     * When several thumbnails are present, only the first one's cloud URL becomes the preview.
     * With none, the existing preview is kept, but the host is still overwritten and the order
     * saved.
     */
    private void updateOrderPreView(Order order, CallBackDto callBackDto) {
        order.setHost(callBackDto.getHost());
        Optional<ModelFileDto> preview = callBackDto.getModelList().stream().filter(t -> t.getType().equals(ScanResultEnum.THUMBNAIL.code)).findFirst();
        preview.ifPresent(t -> order.setPreview(t.getCloudUrl()));
        orderRepository.updateById(order);
    }

    /**
     * Runs on the thread pool. Because callBack discards the Future returned by submit, any
     * exception thrown outside the two try blocks stays in that Future and is not reported. The
     * order is reloaded, and the hardware id is lower-cased with Locale.ROOT so the stored CPU id
     * does not depend on the default locale.
     */
    private void synchPublic(CallBackDto callBackDto) {
        uploadUpSourcefile(callBackDto);
        Order order = orderRepository.getById(callBackDto.getOrderId());
        order.setIntraoralCpuId(callBackDto.getCallBack().getHw().toLowerCase(Locale.ROOT));
        orderRepository.updateById(order);
        //更新库存并统计同步次数
        Intraoral intraoral = intraoralHardWareService.saveIntraoral(callBackDto.getCallBack().getHw().toLowerCase(Locale.ROOT), null);
        // The usage count sent upstream is 1 plus any pending count. For example, a stored
        // needSyncCount of 2 reports 3 uses and resets the stored count to 0.
        Integer addCount = 1;
        try {
            if (Objects.nonNull(intraoral.getNeedSyncCount())) {
                addCount = addCount + intraoral.getNeedSyncCount();
            }
            intraoral.setNeedSyncCount(0);
            intraoralHardWareService.updateEntity(intraoral);
        } catch (Exception e) {
            // If saving the reset fails, the pending count is incremented instead (a null count
            // becomes 1) and saved again. The remote calls below still run with the addCount
            // already computed.
            intraoral.setNeedSyncCount(Objects.isNull(intraoral.getNeedSyncCount()) ? 1 : intraoral.getNeedSyncCount() + 1);
            intraoralHardWareService.updateEntity(intraoral);
            log.error("同步失败:", e);
        }
        // Reports device usage (type 4) and then the activation. A failure in either call is
        // logged and does not change the stored sync count.
        try {
            //同步设备使用数据
            httpRemoteUrlService.deviceInfo(new DeviceInfoReq().setCpuId(intraoral.getHardwareCode().toLowerCase()).setUsedNum(addCount).setType(4));
            //汇报激活
            httpRemoteUrlService.aliveAndActivate(buildActiveDeviceReq(order, callBackDto.getSoftVersion()));
        } catch (Exception e) {
            log.error("张三这边报错了");
            e.printStackTrace();
        }

    }

    /**
     * Fills the activation request with fixed type and category codes, the company id from
     * TokenContextHolder and the order's intraoral CPU id, which synchPublic sets before calling.
     * The token is added only when a token entity exists, and the caller's software version is
     * passed through.
     */
    @NotNull
    private ActiveDeviceReq buildActiveDeviceReq(Order order, String softVersion) {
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
        activeDeviceReq.setSoftVersion(softVersion);
        return activeDeviceReq;
    }

    /**
     * Replaces the order's scan results with those in the callback. TaskType.getByCode must
     * resolve the callback's task type; if it does not, requireNonNull throws before anything is
     * deleted. The deletions then remove earlier scans of the incoming types, design files,
     * margin-line files and XYZ files, so a re-scan does not leave stale records.
     */
    private void saveIntraoralModel(Order order, CallBackDto callBackDto) {
        SoftWare softWareType = Objects.requireNonNull(TaskType.getByCode(callBackDto.getCallBack().getTaskType())).softWareType;
        fileService.deleteScan(callBackDto.getOrderId(), callBackDto.getModelList().stream().map(ModelFileDto::getType).collect(Collectors.toList()));
        fileService.deleteForDesign(callBackDto.getOrderId());
        fileRepository.deleteByOrderIdAndType(callBackDto.getOrderId(), SoftWareType.MARGIN_LINE.MarginLine.marginLine().code);
        fileRepository.deleteByOrderIdAndType(callBackDto.getOrderId(), ScanResultEnum.XYZ.code);
        //保存内窥镜患者图片信息
        Set<ModelFileDto> patientPics = callBackDto.getModelList().stream().filter(e -> e.getType() == ScanResultEnum.UP_ENDOSCOPE.code).collect(Collectors.toSet());
        // Endoscope images replace the order's existing attachments that match the ORAL_ feature
        // and are saved as ORAL_IMAGING attachments. They are then removed from the model list, so
        // they are neither saved as files nor used in the occlusal grouping below.
        if (patientPics.size() > 0) {
            attachmentService.deleteByFeature(callBackDto.getOrderId(), "ORAL_");
            callBackDto.getModelList().removeAll(patientPics);
            List<Attachment> attachments = new ArrayList<>();
            for (ModelFileDto patientPic : patientPics) {
                Attachment attachment = new Attachment();
                attachment.setOrderId(callBackDto.getOrderId());
                attachment.setName(patientPic.getName());
                attachment.setType(AttachmentTypeEnum.ORAL_IMAGING.code);
                attachment.setCloudUrl(patientPic.getCloudUrl());
                attachment.setSize(patientPic.getSize());
                attachment.setCreateTime(DateUtil.getNowTime());
                attachment.setIsExist(true);
                attachments.add(attachment);
            }
            attachmentService.saveAttachmentList(attachments, AttachmentTypeEnum.ORAL_IMAGING, order.getId());
        }
        //建立cloudUrl与文件id的映射关系
        Map<String, Long> fileMap = new HashMap<>();
        //保存模型信息
        for (ModelFileDto modelFileDto : callBackDto.getModelList()) {
            // Each remaining model becomes a File tagged with the task's software type and the
            // for_design process. Its new id is written back into the DTO, which the asynchronous
            // source-file upload needs. The id is also mapped from its cloud URL for the occlusal
            // records; if two entries share a URL, the later id wins.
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
            //保存模型信息
            fileRepository.save(file);
            modelFileDto.setId(file.getId());
            fileMap.put(modelFileDto.getCloudUrl(), file.getId());
            // Margin-line files are parsed in the background. runAsync without an executor uses
            // the common ForkJoinPool, so this work is not tied to the callback's completion.
            CompletableFuture.runAsync(() -> fileService.saveXyzOrJson(file, order));
        }
        //设置本地咬合关系
        //分离正颌关系
        Map<String, List<ModelFileDto>> map = callBackDto.getModelList().stream()
                .filter(o -> o.getFinalAlignMatrices() != null)
                .collect(Collectors.groupingBy(ModelFileDto::getFolderName, LinkedHashMap::new, Collectors.toList()));
        //单颌信息
        Map<String, ModelFileDto> finalMap = callBackDto.getModelList().stream().filter(o ->
                        o.getType() == ScanResultEnum.UP_MODEL.code ||
                                o.getType() == ScanResultEnum.LOW_MODEL.code ||
                                o.getType() == ScanResultEnum.UP_MARK.code ||
                                o.getType() == ScanResultEnum.LOW_MARK.code ||
                                o.getType() == ScanResultEnum.PRE_UP_MODEL.code ||
                                o.getType() == ScanResultEnum.PRE_LOW_MODEL.code ||
                                o.getType() == ScanResultEnum.STANDARD_SCANNING_ROD_UP.code ||
                                o.getType() == ScanResultEnum.STANDARD_SCANNING_ROD_low.code
                ).collect(Collectors.toMap(ModelFileDto::getName, o -> o, (existing, replacement) -> existing,
                        LinkedHashMap::new));
        //先删除
        occlusalRelationshipRepository.delectByOrderId(callBackDto.getOrderId());
        //保存正领关系
        for (Map.Entry<String, List<ModelFileDto>> entry : map.entrySet()) {
            // Existing relationships of the order were deleted just above, so each callback
            // rebuilds them. For every folder whose models carry alignment matrices, in the order
            // first seen, each model's matrix is read from its own matrices under the name before
            // the first dot. For example, upper.stl is read with key upper.
            List<OcclusalRelationship.OcclusalRelationshipDTO> occlusalRelationshipList = new ArrayList<>();
            for (ModelFileDto modelFileDto : entry.getValue()) {
                occlusalRelationshipList.add(new OcclusalRelationship.OcclusalRelationshipDTO(fileMap.get(modelFileDto.getCloudUrl()), modelFileDto.getName(), (List) modelFileDto.getFinalAlignMatrices().get(StrUtil.split(modelFileDto.getName(), ".").get(0))));
            }
            // Every single-jaw model (upper, lower, marks, pre-scans, scanning rods; first one
            // kept when names repeat) is added to each group. Its matrix is read from the first
            // group member's matrices under that model's base name, and a missing key stores a
            // null matrix.
            finalMap.forEach((key, value) -> occlusalRelationshipList.add(new OcclusalRelationship.OcclusalRelationshipDTO(fileMap.get(value.getCloudUrl()), value.getName(), (List) entry.getValue().get(0).getFinalAlignMatrices().get(StrUtil.split(value.getName(), ".").get(0)))));
            //保存正领式子
            OcclusalRelationship occlusalRelationship = new OcclusalRelationship();
            occlusalRelationship.setOrderId(callBackDto.getOrderId());
            occlusalRelationship.setOcclusalRelationshipName(entry.getKey());
            occlusalRelationship.setOcclusalRelationshipList(occlusalRelationshipList);
            occlusalRelationship.setIsExist(true);
            occlusalRelationshipRepository.save(occlusalRelationship);
        }
        // The order's active relationship is the first folder found, or null when no model carried
        // matrices.
        order.setOcclusalRelationship(map.keySet().stream().findFirst().orElse(null));
        orderRepository.updateById(order);
        //保存边距线信息-
        List<String> xyz = callBackDto.getModelList().stream().filter(t -> t.getType().equals(ScanResultEnum.XYZ.code)).map(ModelFileDto::getCloudUrl).collect(Collectors.toList());
        // XYZ cloud URLs are handed to the file service in the background. They are stored again
        // only when the callback contains any, because earlier XYZ records were deleted at the
        // start of this method.
        if (!CollectionUtils.isEmpty(xyz)) {
            CompletableFuture.runAsync(() -> fileService.saveXyzFile(xyz, order));
        }

    }

    /**
     * Collects XYZ cloud URLs into one JSON document and uploads it as marginLine.json under a
     * random UUID folder for the order, so repeated uploads never overwrite each other. It then
     * records the upload as a MARGIN_LINE file whose cloud URL is the bucket name joined to the
     * storage path. A null or empty list does nothing.
     */
    private void saveXyzFile(List<String> xyz, Order order) {
        if (CollectionUtils.isEmpty(xyz)) {
            return;
        }
        String json = FileUtil.convertToJson(xyz);
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        String ossPath = "updental/" + order.getId() + "/" + UUID.randomUUID() + "/" + "marginLine.json";
        ossService.upload(new ByteArrayInputStream(bytes), ossPath);
        File xyzFile = new File();
        xyzFile.setOrderId(order.getId());
        xyzFile.setName("marginLine.json");
        xyzFile.setResource(SoftWareType.INTRAORAL_ORDER.getCode());
        xyzFile.setType(ScanResultEnum.MARGIN_LINE.code);
        xyzFile.setCloudUrl(minIOConfig.getBucket() + "/" + ossPath);
        xyzFile.setCreateTime(DateUtil.getNowTime());
        xyzFile.setSize(new java.io.File(ossPath).length() + "");
        xyzFile.setProcess(0);
        xyzFile.setIsExist(true);
        xyzFile.setIsExternal(false);
        fileRepository.save(xyzFile);
    }

    public static void main(String[] args) {


    }

    /**
     * Handles only MARGIN_LINE files whose URL ends in the lowercase extension json. It expects an
     * object with a teethId array, plus one key per tooth id holding a list of [x, y, z] points.
     * The bytes are decoded with the platform default charset.
     */
    private void saveXyzOrJson(File file, Order order) {
        if (!file.getType().equals(ScanResultEnum.MARGIN_LINE.code)) {
            return;
        }
        byte[] marginLine = ossService.getByte(file.getCloudUrl());
        String substring = file.getCloudUrl().substring(file.getCloudUrl().lastIndexOf(".") + 1);
        //获取连线的牙id
        String marginLineString = new String(marginLine);

        if (substring.equals("json")) {
            JSONObject marginLineJson = JSON.parseObject(marginLineString);
            JSONArray teethIDs = marginLineJson.getJSONArray("teethId");
            //保存文件类型拓展
            FileExt fileExt = new FileExt();
            fileExt.setFileId(file.getId());
            // The tooth list is stored on a FileExt linked to the source file, so the teeth a
            // margin line covers can be looked up without reparsing it.
            fileExt.setMarginLineTooth(teethIDs.toJavaList(Integer.class));
            fileExtRepository.save(fileExt);
            // Each tooth becomes a text file whose first line is the tooth id, followed by one "x
            // y z" line per point. For example, tooth 11 with the single point [1.5,2,3] gives
            // "11\n1.5 2 3\n". BigDecimal is built from the text form so the digits are written as
            // parsed, without float rounding.
            for (Object teethID : teethIDs) {
                JSONArray points = marginLineJson.getJSONArray(String.valueOf(teethID));
                StringBuilder sb = new StringBuilder();
                sb.append(teethID).append("\n");
                for (Object xyz : points) {
                    JSONArray point = JSON.parseArray(String.valueOf(xyz));
                    BigDecimal x = new BigDecimal(String.valueOf(point.get(0)));
                    BigDecimal y = new BigDecimal(String.valueOf(point.get(1)));
                    BigDecimal z = new BigDecimal(String.valueOf(point.get(2)));
                    sb.append(x).append(" ").append(y).append(" ").append(z).append("\n");
                }
                byte[] bytes = sb.toString().getBytes(StandardCharsets.UTF_8);
                // Named <patient name>-<tooth id>-margin.xyz. These XYZ records are the ones
                // sourceData later lists as margin lines.
                String fileName = order.getPatientName() + "-" + teethID + "-margin.xyz";
                String ossPath = "updental/" + order.getId() + "/" + UUID.randomUUID() + "/" + fileName;
                ossService.upload(new ByteArrayInputStream(bytes), ossPath);
                File xyzFile = new File();
                xyzFile.setOrderId(order.getId());
                xyzFile.setName(fileName);
                xyzFile.setResource(SoftWareType.INTRAORAL_ORDER.getCode());
                xyzFile.setType(ScanResultEnum.XYZ.code);
                xyzFile.setCloudUrl(minIOConfig.getBucket() + "/" + ossPath);
                xyzFile.setCreateTime(DateUtil.getNowTime());
                xyzFile.setSize(new java.io.File(ossPath).length() + "");
                xyzFile.setProcess(0);
                xyzFile.setIsExist(true);
                xyzFile.setIsExternal(false);
                fileRepository.save(xyzFile);
            }
            // Any tooth id not already among the order's teeth (compared as strings) gets a new
            // WAIT_DESIGN tooth, and existing teeth are left unchanged. The list is loaded once
            // before the loop.
            List<Tooth> teeth = toothRepository.listByOrderId(order.getId());
            for (Object teethID : teethIDs) {
                Tooth tooth = teeth.stream().filter(t -> t.getNumber().equals(String.valueOf(teethID))).findFirst().orElse(null);
                if (Objects.nonNull(tooth)) {
                    continue;
                }
                tooth = new Tooth();
                tooth.setOrderId(order.getId());
                tooth.setNumber(String.valueOf(teethID));
                tooth.setStatus(ToothStatusEnum.WAIT_DESIGN.code);
                tooth.setIsExist(true);
                toothRepository.save(tooth);

            }
        }
    }

    /**
     * True when any entry has the UP_MODEL or LOW_MODEL type. Entries with a null type are
     * ignored, and an empty list gives false.
     */
    private Boolean isForDesign(List<ModelFileDto> modelList) {
        boolean upModel = modelList.stream().map(ModelFileDto::getType).filter(Objects::nonNull).anyMatch(t -> t.equals(ScanResultEnum.UP_MODEL.code));
        boolean lowModel = modelList.stream().map(ModelFileDto::getType).filter(Objects::nonNull).anyMatch(t -> t.equals(ScanResultEnum.LOW_MODEL.code));
        return upModel || lowModel;
    }


    /**
     * Identifies this implementation as serving the intraoral order software type.
     */
    @Override
    public SoftWare type() {
        return SoftWareType.INTRAORAL_ORDER;
    }
}
