/*
 * Receives completion callbacks from external scan, design, editing, orthodontic, analysis and CAM
 * software as JSON strings, and records their results in the order, tooth, file, blank and queue
 * tables. callBack reads only the task type, then hands the original string to the handler that
 * initCallBackFunctionMap registered for it. Each handler parses the string into its own DTO,
 * saves File, FileExt or Temp rows, moves tooth and order statuses forward, and ends or starts a
 * workflow step through WorkFlowService. The CAM handlers also mark blanks, fill blank history and
 * put CAM jobs in a machine queue. The map must be filled before callBack runs, which the
 * PostConstruct hook ensures.
 */
package com.prinono.updentalpro.service.impl;

import com.alibaba.fastjson.JSON;
import com.prinono.chair.saas.uplink.cncServer.constants.CncMsgPushEnum;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncServerOperation;
import com.prinono.updentalpro.enums.BlankResourceEnum;
import com.prinono.updentalpro.enums.BlankShapeEnum;
import com.prinono.updentalpro.enums.BlankUsageStatusEnum;
import com.prinono.updentalpro.enums.CamQueueStatusEnum;
import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.enums.NCStatusEnum;
import com.prinono.updentalpro.enums.OrderStatusEnum;
import com.prinono.updentalpro.enums.ProcessEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.TaskType;
import com.prinono.updentalpro.enums.ToothStatusEnum;
import com.prinono.updentalpro.enums.software.SoftWare;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.pojo.dto.CallBack;
import com.prinono.updentalpro.pojo.dto.CallBackDto;
import com.prinono.updentalpro.pojo.dto.CamQueueDto;
import com.prinono.updentalpro.pojo.dto.MaterialDto;
import com.prinono.updentalpro.pojo.dto.ModelFileDto;
import com.prinono.updentalpro.pojo.dto.NcFileDto;
import com.prinono.updentalpro.pojo.dto.ProcessDataDto;
import com.prinono.updentalpro.pojo.dto.callback.UPAnalyserDto;
import com.prinono.updentalpro.pojo.dto.callback.UpCamCallBack;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchBlankDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchFileDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SerachToothDto;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.BlankHistory;
import com.prinono.updentalpro.pojo.entity.Cam;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.Intraoral;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.SoftWareTempFile;
import com.prinono.updentalpro.pojo.entity.Specification;
import com.prinono.updentalpro.pojo.entity.Temp;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.entity.UpAnalyserJson;
import com.prinono.updentalpro.pojo.request.AddGlassCamOrderReq;
import com.prinono.updentalpro.pojo.request.CamModelDataReq;
import com.prinono.updentalpro.pojo.request.UploadTempReq;
import com.prinono.updentalpro.repository.BlankHistoryRepository;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.BrandRepository;
import com.prinono.updentalpro.repository.CamRepository;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.PatientRepository;
import com.prinono.updentalpro.repository.SoftWareTempFileRepository;
import com.prinono.updentalpro.repository.SpecificationRepository;
import com.prinono.updentalpro.repository.TempRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.repository.UpAnalyserJsonRepository;
import com.prinono.updentalpro.service.AutoCamService;
import com.prinono.updentalpro.service.CallBackService;
import com.prinono.updentalpro.service.CamCenterService;
import com.prinono.updentalpro.service.CamQueueService;
import com.prinono.updentalpro.service.FileService;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.InstallConfigService;
import com.prinono.updentalpro.service.IntraoralHardWareService;
import com.prinono.updentalpro.service.MillEquipmentService;
import com.prinono.updentalpro.service.SockPushForWebService;
import com.prinono.updentalpro.service.WorkFlowService;
import com.prinono.updentalpro.util.BeanCopierUtil;
import com.prinono.updentalpro.util.DateUtil;
import com.prinono.updentalpro.util.RandomUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Spring service bean. All state is injected collaborators plus the dispatch map. Each public call
 * works only on the entities it loads from the repositories.
 */
@Service
public class CallBackServiceImpl implements CallBackService {
    private static final Logger log = LoggerFactory.getLogger(CallBackServiceImpl.class);
    /**
     * Maps a TaskType code to the handler for that software's callback. Each handler takes the raw
     * JSON string and returns the callback result. The map is written only in
     * initCallBackFunctionMap and is only read afterwards.
     */
    private final Map<String, Function<String,Boolean>> callBackFunctionMap = new HashMap<>();
    @Autowired
    private FileRepository fileRepository;
    @Autowired
    private OrderRepository orderRepository;
    @Autowired
    private IntraoralHardWareService intraoralHardWareService;
    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;
    @Autowired
    private ToothRepository toothRepository;
    @Autowired
    private WorkFlowService workFlowService;
    @Autowired
    private FileExtRepository fileExtRepository;
    @Autowired
    private TempRepository tempRepository;
    @Autowired
    private BlankHistoryRepository blankHistoryRepository;
    @Autowired
    private PatientRepository patientRepository;
    @Autowired
    private CamCenterService camCenterService;
    @Autowired
    private CamRepository camRepository;
    @Autowired
    private BlankRepository blankRepository;
    @Autowired
    private BrandRepository brandRepository;
    @Autowired
    private CamQueueService camQueueService;
    @Autowired
    private SpecificationRepository specificationRepository;
    /**
     * MinIO bucket name from configuration, falling back to the literal default when the property
     * is absent.
     */
    @Value("${config.minio.bucket:up3d-local-bucket}")
    private String bucket;
    @Autowired
    private MillEquipmentService millEquipmentService;
    @Autowired
    private AutoCamService autoCamService;
    @Autowired
    private SockPushForWebService sockPushForWebService;
    @Resource
    private CncServerOperation cncServerOperation;
    @Autowired
    private UpAnalyserJsonRepository upAnalyserJsonRepository;
    @Autowired
    private InstallConfigService installConfigService;

    @Autowired
    private FileService fileService;

    @Autowired
    private SoftWareTempFileRepository softWareTempFileRepository;

    /**
     * Several task types share one handler, and that handler looks up the SoftWare type from the
     * task type itself. So the four CAD-style codes all reach cadCallBack, which then branches on
     * the code to choose its workflow step. A task type with no entry here makes callBack throw
     * "unknown callBack".
     */
    @PostConstruct
    public void initCallBackFunctionMap() {
        callBackFunctionMap.put(TaskType.SCAN_INTRAORAL_UPLOAD.code, this::intraoralCallBack);
        //cad 上传
        callBackFunctionMap.put(TaskType.CHAIR_CAD_UPLOAD.code, this::cadCallBack);

        //cad上传 : AI生成桩核
        callBackFunctionMap.put(TaskType.CROWN_GENERATOR.code, this::cadCallBack);

        //cad 上传
        callBackFunctionMap.put(TaskType.CAD_UPLOAD.code, this::cadCallBack);

        //智能软件 AI生成牙冠
        callBackFunctionMap.put(TaskType.AI_CROWN.code,this::cadCallBack);

        //CAM 上传
        callBackFunctionMap.put(TaskType.CAM_C420_UPLOAD.code, this::c42CallBack);

        //CAM 上传
        callBackFunctionMap.put(TaskType.CAM_UPLOAD.code, this::camCallBack);

        //编辑软件 以及 编辑软件.
        callBackFunctionMap.put(TaskType.UP3D_MODEL_EDITOR.code, this::meCallBack);
        // The model editor and die split share meCallBack. Because the handler resolves the
        // software from the task type, each tool's files are stored under that tool's own resource
        // code and checked against its own type codes.
        callBackFunctionMap.put(TaskType.UP3D_DIE_SPLIT.code, this::meCallBack);

        //正畸相关-虚拟排牙
        callBackFunctionMap.put(TaskType.UP3D_ORTHO_SIMULATOR.code, this::orthoCallBack);

        //正畸相关-磨牙器
        callBackFunctionMap.put(TaskType.UP3D_ORTHO_GRINDGUARD.code, this::orthoCallBack);

        //正畸相关- 导板产生
        callBackFunctionMap.put(TaskType.MARGIN_LINE.code, this::marginLineCallBack);

        //分析工具
        callBackFunctionMap.put(TaskType.UP_ANALYSER.code, this::upAnalyserCallBack);

        //隐形正畸
        callBackFunctionMap.put(TaskType.UP3D_INVISIBLE_ORTHO.code, this::orthoCallBack);
    }


    @Override
    public Boolean callBack(String callBackDto) {
        // The string is parsed here only to read callBack.taskType. The original string, not this
        // DTO, goes to the handler so a handler can parse it into a different class, as
        // upAnalyserCallBack does with UPAnalyserDto. A payload without a callBack object fails
        // with a NullPointerException at getTaskType.
        CallBackDto callBackRequest = JSON.parseObject(callBackDto, CallBackDto.class);
        Function<String, Boolean> callBackDtoVoidFunction = callBackFunctionMap.get(callBackRequest.getCallBack().getTaskType());
        if (Objects.isNull(callBackDtoVoidFunction)) {
            throw new BusinessRuntimeException("unknown callBack");
        }
        return callBackDtoVoidFunction.apply(callBackDto);
    }

    /**
     * Saves the uploaded temp record first so it gets an id. It then links that id to the
     * SoftWareTempFile named in the request, when that row exists, and clears the order's
     * hasChanged flag. The order must exist, or setHasChanged throws.
     */
    @Override
    public Boolean uploadTemp(UploadTempReq uploadTempReq) {
        Temp temp = BeanCopierUtil.copy(uploadTempReq, Temp.class);
        temp.setCreateTime(DateUtil.getNowTime());
        temp.setIsExist(true);
        tempRepository.save(temp);
        // temp.getId() is set only after tempRepository.save, so the save must stay before this
        // linking step.
        SoftWareTempFile softWareTempFile = softWareTempFileRepository.getById(uploadTempReq.getSoftWareTempFileId());
        if (Objects.nonNull(softWareTempFile)) {
            softWareTempFile.setTempId(temp.getId());
            softWareTempFileRepository.updateById(softWareTempFile);
        }
        Order order = orderRepository.getById(uploadTempReq.getOrderId());
        order.setHasChanged(false);
        orderRepository.updateById(order);
        return true;
    }


    /**
     * True when the callback belongs to an auto-CAM run (orderAutoCamId present and the cam's
     * isAutoCam is TRUE) or when the cam's fineTuning flag is true. For example, orderAutoCamId=5
     * with isAutoCam=true gives true, and orderAutoCamId=null with fineTuning=true also gives
     * true. A null isAutoCam counts as false.
     */
    private static boolean judgeAutoCamCallBack(UpCamCallBack callBackDto) {
        return (callBackDto.getCallBack().getOrderAutoCamId() != null
                && Boolean.TRUE.equals(callBackDto.getCam().getIsAutoCam()))
                || (callBackDto.getCam().getFineTuning() != null && callBackDto.getCam().getFineTuning());


    }

    /**
     * Stores the whole parsed analyser DTO as one UpAnalyserJson row for the order, then ends the
     * UP_ANALYSER workflow step. No File rows are written for this tool.
     */
    private Boolean upAnalyserCallBack(String callBackDtoString) {
        UPAnalyserDto upAnalyserJsonReq = JSON.parseObject(callBackDtoString, UPAnalyserDto.class);
        UpAnalyserJson upAnalyserJson = new UpAnalyserJson();
        upAnalyserJson.setOrderId(upAnalyserJsonReq.getOrderId());
        upAnalyserJson.setUpAnalyserJson(upAnalyserJsonReq);
        upAnalyserJson.setGmtCreate(DateUtil.getNowTime());
        upAnalyserJson.setIsDelete(true);
        upAnalyserJsonRepository.save(upAnalyserJson);
        this.workFlowService.endSoftWare(upAnalyserJsonReq.getOrderId(), FlowRecordTypeEnum.UP_ANALYSER);
        return true;
    }

    /**
     * Saves each returned model as a File with process 0 and one FileExt per file, then starts,
     * rather than ends, the workflow step for the software. The first model whose type is not
     * among the software's codes throws "unknown marginLineType".
     */
    private Boolean marginLineCallBack(String callBackDtoString) {
        CallBackDto callBackDto = JSON.parseObject(callBackDtoString, CallBackDto.class);
        // TaskType.getByCode returning null makes requireNonNull throw here. In practice the code
        // was already found in the dispatch map.
        SoftWare softWareType = Objects.requireNonNull(TaskType.getByCode(callBackDto.getCallBack().getTaskType())).softWareType;
        for (ModelFileDto modelFileDto : callBackDto.getModelList()) {
            if (!softWareType.codes().contains(modelFileDto.getType())) {
                throw new BusinessRuntimeException("unknown marginLineType");
            }
            File file = new File();
            file.setOrderId(callBackDto.getOrderId());
            file.setName(modelFileDto.getName());
            file.setResource(softWareType.getCode());
            file.setType(modelFileDto.getType());
            file.setLocalUrl(modelFileDto.getLocalUrl());
            file.setCloudUrl(modelFileDto.getCloudUrl());
            file.setCreateTime(DateUtil.getNowTime());
            file.setSize(modelFileDto.getSize());
            file.setProcess(0);
            file.setIsExist(true);
            file.setIsExternal(false);
            fileRepository.save(file);
            FileExt fileExt = new FileExt();
            fileExt.setFileId(file.getId());
            // Every saved file gets the teethID of the first file in the first upload group. Empty
            // upload groups or file lists throw IndexOutOfBoundsException here.
            fileExt.setMarginLineTooth(callBackDto.getCallBack().getUploadFiles().get(0).getFiles().get(0).getTeethID());
            fileExtRepository.save(fileExt);
        }
        this.workFlowService.startSoftWare(callBackDto.getOrderId(), FlowRecordTypeEnum.getBySoftWareType(softWareType.getCode()));
        return true;
    }

    /**
     * Splits the model list in two. The first CACHE_FILE entry becomes a Temp whose version is the
     * callback's cacheUuid. Every other entry becomes a File with a FileExt carrying its step. Any
     * further CACHE_FILE entries are left out of both. The handler finishes by ending the
     * software's workflow step.
     */
    private Boolean orthoCallBack(String callBackDtoString) {
        CallBackDto callBackDto = JSON.parseObject(callBackDtoString, CallBackDto.class);
        SoftWare softWareType = Objects.requireNonNull(TaskType.getByCode(callBackDto.getCallBack().getTaskType())).softWareType;

        // getType() is compared with equals, so an entry with a null type throws a
        // NullPointerException in either filter.
        Optional<ModelFileDto> temp = callBackDto.getModelList().stream()
                .filter(t -> t.getType().equals(ScanResultEnum.CACHE_FILE.code)).findFirst();
        List<ModelFileDto> files = callBackDto.getModelList().stream()
                .filter(t -> !t.getType().equals(ScanResultEnum.CACHE_FILE.code))
                .collect(Collectors.toList());
        for (ModelFileDto modelFileDto : files) {
            // Only the non-cache entries are checked, and a CACHE_FILE type may be missing from
            // the software's codes without failing.
            if (!softWareType.codes().contains(modelFileDto.getType())) {
                throw new BusinessRuntimeException("unknown orthoType");
            }
            File file = new File();
            file.setOrderId(callBackDto.getOrderId());
            file.setName(modelFileDto.getName());
            file.setHost(callBackDto.getHost());
            file.setResource(softWareType.getCode());
            file.setType(modelFileDto.getType());
            file.setLocalUrl(modelFileDto.getLocalUrl());
            file.setCloudUrl(modelFileDto.getCloudUrl());
            file.setCreateTime(DateUtil.getNowTime());
            file.setSize(modelFileDto.getSize());
            file.setProcess(0);
            file.setIsExist(true);
            file.setIsExternal(false);
            fileRepository.save(file);
            FileExt fileExt = new FileExt();
            fileExt.setFileId(file.getId());
            fileExt.setStep(modelFileDto.getStep());
            fileExtRepository.save(fileExt);
        }
        // The cache Temp is saved after all model files, so a type error in the loop above throws
        // before any Temp is written.
        temp.ifPresent(t -> {
            Temp newTemp = new Temp();
            newTemp.setOrderId(callBackDto.getOrderId());
            newTemp.setName(t.getName());
            newTemp.setHost(callBackDto.getHost());
            newTemp.setSize(t.getSize());
            newTemp.setLocalUrl(t.getLocalUrl());
            newTemp.setCloudUrl(t.getCloudUrl());
            newTemp.setResource(softWareType.getCode());
            newTemp.setVersion(callBackDto.getCallBack().getCacheUuid());
            newTemp.setCreateTime(DateUtil.getNowTime());
            newTemp.setIsExist(true);
            tempRepository.save(newTemp);
        });

        this.workFlowService.endSoftWare(callBackDto.getOrderId(), FlowRecordTypeEnum.getBySoftWareType(softWareType.getCode()));
        return true;
    }

    /**
     * Follows the same split as orthoCallBack (one cache Temp, other entries as Files), but writes
     * no FileExt. It also supports forDesign mode, where the upload replaces the order's earlier
     * design models. getForDesign() is unboxed, so the payload must carry that flag.
     */
    private Boolean meCallBack(String callBackDtoString) {
        CallBackDto callBackDto = JSON.parseObject(callBackDtoString, CallBackDto.class);
        SoftWare softWareType = Objects.requireNonNull(TaskType.getByCode(callBackDto.getCallBack().getTaskType())).softWareType;
        // Deletes, before saving the new ones, the order's files whose resource is MODEL_EDITOR or
        // MODEL_REPAIR, whose type is one of this software's codes, and whose process is
        // for_design. A repeated for-design upload therefore replaces the earlier set instead of
        // adding to it.
        if (callBackDto.getForDesign()) {
            //如果 forDesign , 清空原有的模型 , 重新保存 新的模型
            SearchFileDto search = new SearchFileDto();
            search.setOrderId(callBackDto.getOrderId());
            Set<Integer> inResource = new HashSet<>();
            inResource.add(SoftWareType.MODEL_EDITOR.getCode());
            inResource.add(SoftWareType.MODEL_REPAIR.getCode());
            search.setInResource(inResource);
            search.setInType(new HashSet<>(softWareType.codes()));
            search.setProcess(ProcessEnum.for_design.code);
            List<File> delete = fileRepository.listByCondition(search);
            delete.forEach(t -> fileRepository.deleteModelById(t.getId()));

        }
        Optional<ModelFileDto> temp = callBackDto.getModelList().stream()
                .filter(t -> t.getType().equals(ScanResultEnum.CACHE_FILE.code)).findFirst();
        List<ModelFileDto> files = callBackDto.getModelList().stream()
                .filter(t -> !t.getType().equals(ScanResultEnum.CACHE_FILE.code))
                .collect(Collectors.toList());
        for (ModelFileDto modelFileDto : files) {
            if (!softWareType.codes().contains(modelFileDto.getType())) {
                throw new BusinessRuntimeException("unknown meType");
            }
            File file = new File();
            file.setOrderId(callBackDto.getOrderId());
            file.setName(modelFileDto.getName());
            file.setHost(callBackDto.getHost());
            file.setResource(softWareType.getCode());
            file.setType(modelFileDto.getType());
            file.setLocalUrl(modelFileDto.getLocalUrl());
            file.setCloudUrl(modelFileDto.getCloudUrl());
            file.setCreateTime(DateUtil.getNowTime());
            file.setSize(modelFileDto.getSize());
            // Files from a for-design upload get process for_design, so the deletion above finds
            // them next time. Other uploads get process no.
            file.setProcess(callBackDto.getForDesign() ? ProcessEnum.for_design.code : ProcessEnum.no.code);
            file.setIsExist(true);
            file.setIsExternal(false);
            fileRepository.save(file);
        }
        temp.ifPresent(t -> {
            Temp newTemp = new Temp();
            newTemp.setOrderId(callBackDto.getOrderId());
            newTemp.setName(t.getName());
            newTemp.setHost(callBackDto.getHost());
            newTemp.setSize(t.getSize());
            newTemp.setLocalUrl(t.getLocalUrl());
            newTemp.setCloudUrl(t.getCloudUrl());
            newTemp.setResource(softWareType.getCode());
            newTemp.setVersion(callBackDto.getCallBack().getCacheUuid());
            newTemp.setCreateTime(DateUtil.getNowTime());
            newTemp.setIsExist(true);
            tempRepository.save(newTemp);
        });
        this.workFlowService.endSoftWare(callBackDto.getOrderId(), FlowRecordTypeEnum.getBySoftWareType(softWareType.getCode()));
        return true;
    }


    /**
     * Loads the cam and applies the callback's area to the cam's blanks first. Then it returns
     * null for an auto-CAM cam without an orderAutoCamId, and returns true with no status changes
     * when no NC model came back. Only round and chunk cams get tooth, blank, history and queue
     * updates.
     */
    private Boolean camCallBack(String callBackDtoString) {
        CallBackDto callBackDto = JSON.parseObject(callBackDtoString, CallBackDto.class);
        extractedCallBackCam(callBackDto);
        // This check runs after extractedCallBackCam, so the blank remain update has already been
        // written even when the method returns early.
        if (callBackDto.getCam().getIsAutoCam() != null && callBackDto.getCam().getIsAutoCam() && callBackDto.getCallBack().getOrderAutoCamId() == null) {
            return null;
        }
        // A callback carrying only pictures or other non-NC files stops at the next check.
        Set<Integer> modelFIleTypes = callBackDto.getModelList().stream().map(ModelFileDto::getType).collect(Collectors.toSet());
        if (!modelFIleTypes.contains(ScanResultEnum.NC.code)) {
            return true;
        }
        ProcessDataDto processData = getProcessData(callBackDto);
        if (processData.getCam().getType().intValue() == BlankShapeEnum.ROUND.type) {
            handleCamRoundCallback(processData);
        } else if (processData.getCam().getType().intValue() == BlankShapeEnum.CHUNK.type) {
            handleCamChunkCallback(processData);
        } else if (processData.getCam().getType().intValue() == BlankShapeEnum.PILLAR.type) {
        }
        return true;
    }

    /**
     * Reads the cam by the callback's camOrderId, passes the callback area and that cam id to
     * updateRemainByCamId, and stores the cam on the DTO so camCallBack can read its auto-CAM
     * flag.
     */
    private void extractedCallBackCam(CallBackDto callBackDto) {
        Long camId = callBackDto.getCallBack().getCamOrderId();
        Cam cam = camRepository.getById(camId);
        blankRepository.updateRemainByCamId(callBackDto.getCallBack().getArea(), camId);
        callBackDto.setCam(cam);
    }

    @NotNull
    private ProcessDataDto getProcessData(CallBackDto callBackDto) {
        Cam cam = camRepository.getById(callBackDto.getCallBack().getCamOrderId());
        List<ModelFileDto> webModelList = callBackDto.getModelList();
        // Collectors.toMap throws IllegalStateException on a repeated id or local URL in the model
        // list, and a NullPointerException when an entry has no id.
        Map<Long, ModelFileDto> fileIdFileMap = webModelList.stream().collect(Collectors.toMap(ModelFileDto::getId, e -> e));
        Map<String, Long> localPathModelIdMap = webModelList.stream().collect(Collectors.toMap(ModelFileDto::getLocalUrl, ModelFileDto::getId));
        Set<Long> modelIds = new HashSet<>();
        CallBack callBack = callBackDto.getCallBack();
        Map<Long, Long> modelIdNcIdMap = new HashMap<>();
        String afterPath = "";
        String beforePath = "";
        // Example: the model list holds {id 11, localUrl a.nc} and {id 12, localUrl after.png}.
        // One upload has a type 0 file with path a.nc listing models 101 and 102, plus a type 2
        // file with path after.png. The result is modelIds {101,102}, modelIdNcIdMap {101→11,
        // 102→11}, and afterPath set to the cloud URL of entry 12.
        for (CallBack.UploadFiles uploadFile : callBack.getUploadFiles()) {
            List<CallBack.Files> files = uploadFile.getFiles();
            for (CallBack.Files file : files) {
                List<CallBack.ModelInfoList> callbackModelList = file.getModelInfoList();
                // Model ids are gathered before the file type is checked, so models listed under
                // picture entries are included too.
                modelIds.addAll(callbackModelList.stream().map(CallBack.ModelInfoList::getModelId).collect(Collectors.toSet()));
                if (file.getFileType() == 0) {
                    // A path that matches no local URL leaves ncId null. Its models then map to
                    // null, and the chunk and round handlers store 0 for them.
                    file.setNcId(localPathModelIdMap.get(file.getFilePath()));
                    for (CallBack.ModelInfoList modelInfoList : callbackModelList) {
                        modelIdNcIdMap.put(modelInfoList.getModelId(), file.getNcId());
                    }
                    continue;
                }
                if (file.getFileType() == 2) {
                    afterPath = handleSnapPath(fileIdFileMap, localPathModelIdMap, afterPath, file);
                    continue;
                }
                if (file.getFileType() == 3) {
                    beforePath = handleSnapPath(fileIdFileMap, localPathModelIdMap, beforePath, file);
                }
            }
        }
        return new ProcessDataDto(modelIds, callBack, modelIdNcIdMap, afterPath, beforePath, cam);
    }

    /**
     * Moves the callback's teeth to WAIT_MILLING. If every tooth of the order is now in a status
     * from ToothStatusEnum.afterFlows(IN_NEST), it sets the order to WAIT_MILLING and ends
     * PROCESSING_UPCAM. It then fills blank history with NC id, machine and pictures, marks every
     * blank of the cam USED, and queues the cam with silo 1.
     */
    private void handleCamChunkCallback(ProcessDataDto processData) {
        updateToothStatusByModelIds(processData.getModelIds());
        List<Tooth> teeth = toothRepository.listByOrderId(processData.getCallBack().getOrderId());
        // The teeth are read again after the update above, so the new WAIT_MILLING statuses count
        // here. An order with no teeth passes allMatch and is moved forward.
        if (teeth.stream().allMatch(e -> ToothStatusEnum.afterFlows(ToothStatusEnum.IN_NEST).contains(e.getStatus()))) {
            Order order = orderRepository.getById(processData.getCallBack().getOrderId());
            order.setStatus(OrderStatusEnum.WAIT_MILLING.code);
            orderRepository.updateById(order);
            this.workFlowService.endSoftWare(order.getId(), FlowRecordTypeEnum.PROCESSING_UPCAM);
        }
        List<BlankHistory> blankHistories = blankHistoryRepository.listByCamIdAndModelIds(processData.getCallBack().getCamOrderId(), processData.getModelIds());
        for (BlankHistory blankHistory : blankHistories) {
            Long ncId = processData.getModelIdNcIdMap().get(blankHistory.getModelId());
            // Models that no NC file listed get ncId 0 instead of null.
            blankHistory.setNcId(ncId == null ? 0 : ncId);
            blankHistory.setMachineId(processData.getCallBack().getEquipmentId());
            blankHistory.setAfterPicture(processData.getAfterPath());
            blankHistory.setPrePicture(processData.getBeforePath());
            blankHistoryRepository.updateById(blankHistory);
        }
        updateBlanksStatus(processData);
        addCamToMachine(processData);
    }

    /**
     * Returns the cloud URL of the model whose local URL equals the callback file path. If either
     * lookup misses, it returns the previous path unchanged. So a later snapshot of the same type
     * replaces an earlier one, and the result stays "" when nothing matches.
     */
    private static String handleSnapPath(Map<Long, ModelFileDto> fileIdFileMap, Map<String, Long> localPathModelIdMap, String path, CallBack.Files file) {
        Long modelId = localPathModelIdMap.get(file.getFilePath());
        if (modelId != null) {
            ModelFileDto modelFileDto = fileIdFileMap.get(modelId);
            if (modelFileDto != null) {
                path = modelFileDto.getCloudUrl();
            }
        }
        return path;
    }

    /**
     * Same tooth, order and history steps as the chunk path. For a round cam, however, only the
     * cam's single round blank is marked USING, and that blank's silo and batch go into the queue
     * entry.
     */
    private void handleCamRoundCallback(ProcessDataDto processData) {
        updateToothStatusByModelIds(processData.getModelIds());
        List<Tooth> teeth = toothRepository.listByOrderId(processData.getCallBack().getOrderId());
        if (teeth.stream().allMatch(e -> ToothStatusEnum.afterFlows(ToothStatusEnum.IN_NEST).contains(e.getStatus()))) {
            Order order = orderRepository.getById(processData.getCallBack().getOrderId());
            order.setStatus(OrderStatusEnum.WAIT_MILLING.code);
            orderRepository.updateById(order);
            this.workFlowService.endSoftWare(order.getId(), FlowRecordTypeEnum.PROCESSING_UPCAM);
        }
        List<BlankHistory> blankHistories = blankHistoryRepository.listByCamIdAndModelIds(processData.getCallBack().getCamOrderId(), processData.getModelIds());
        for (BlankHistory blankHistory : blankHistories) {
            Long ncId = processData.getModelIdNcIdMap().get(blankHistory.getModelId());
            blankHistory.setNcId(ncId == null ? 0 : ncId);
            blankHistory.setMachineId(processData.getCallBack().getEquipmentId());
            blankHistory.setAfterPicture(processData.getAfterPath());
            blankHistory.setPrePicture(processData.getBeforePath());
            blankHistoryRepository.updateById(blankHistory);
        }
        Blank blank = updateBlankStatus(processData);
        addCamToMachine(processData, blank);
    }

    /**
     * A negative equipment id means no machine was chosen, so nothing is queued. Otherwise the
     * queue entry takes the round blank's silo and batch and no explicit status.
     */
    private void addCamToMachine(ProcessDataDto processData, Blank blank) {
        if (processData.getCallBack().getEquipmentId() < 0) {
            return;
        }
        CamQueueDto camQueueDto = new CamQueueDto();
        camQueueDto.setEquipmentId(processData.getCallBack().getEquipmentId());
        camQueueDto.setCamId(processData.getCallBack().getCamOrderId());
        camQueueDto.setCamName(processData.getCam().getName());
        camQueueDto.setGmtCreate(DateUtil.getNowTime());
        camQueueDto.setSiloCode(blank.getSilo());
        camQueueDto.setBatch(blank.getBatch());
        camQueueService.addCamQueue(camQueueDto);
    }

    /**
     * Chunk variant. It has the same negative-id skip, but the entry always uses silo 1 and the
     * UNFILLED status.
     */
    private void addCamToMachine(ProcessDataDto processData) {
        if (processData.getCallBack().getEquipmentId() < 0) {
            return;
        }
        CamQueueDto camQueueDto = new CamQueueDto();
        camQueueDto.setEquipmentId(processData.getCallBack().getEquipmentId());
        camQueueDto.setCamId(processData.getCallBack().getCamOrderId());
        camQueueDto.setStatus(CamQueueStatusEnum.UNFILLED.code);
        camQueueDto.setSiloCode(1);
        camQueueDto.setCamName(processData.getCam().getName());
        camQueueDto.setGmtCreate(DateUtil.getNowTime());
        camQueueService.addCamQueue(camQueueDto);
    }

    @NotNull
    private Blank updateBlankStatus(ProcessDataDto processData) {
        Blank blank = blankRepository.getExistRoundByCamId(processData.getCallBack().getCamOrderId());
        blank.setUsageStatus(BlankUsageStatusEnum.USING.usageStatus);
        blank.setModifyTime(DateUtil.getNowTime());
        blankRepository.updateById(blank);
        return blank;
    }

    @NotNull
    private List<Blank> updateBlanksStatus(ProcessDataDto processData) {
        List<Blank> blanks = blankRepository.listByCamId(processData.getCallBack().getCamOrderId());
        for (Blank blank : blanks) {
            blank.setUsageStatus(BlankUsageStatusEnum.USED.usageStatus);
            blank.setModifyTime(DateUtil.getNowTime());
            blankRepository.updateById(blank);
        }
        return blanks;
    }

    /**
     * Only teeth in IN_NEST or WAIT_NEST move to WAIT_MILLING. Teeth in any other status are left
     * as they are and are not written.
     */
    private void updateToothStatusByModelIds(Set<Long> modelIds) {
        List<Tooth> teeth = toothRepository.listByModelIds(modelIds);
        for (Tooth tooth : teeth) {
            if (tooth.getStatus() == ToothStatusEnum.IN_NEST.code
                    || tooth.getStatus() == ToothStatusEnum.WAIT_NEST.code) {
                tooth.setStatus(ToothStatusEnum.WAIT_MILLING.code);
                toothRepository.updateById(tooth);
            }
        }
    }

    /**
     * Handles the C420 CAM upload. The tooth ids are the design unit uuids in the model info of
     * every upload group, with empty lists skipped. Those teeth move to WAIT_MILLING. Then NC
     * files are saved, new chunk cams are built and queued, and when isToothCamFinish reports the
     * order done, PROCESSING_CADCAM ends and the order moves to WAIT_MILLING.
     */
    private Boolean c42CallBack(String callBackDtoString) {
        CallBackDto callBackDto = JSON.parseObject(callBackDtoString, CallBackDto.class);
        Set<Long> toothIds = callBackDto.getCallBack().getUploadFiles().stream()
                .map(CallBack.UploadFiles::getFiles)
                .filter(t -> !CollectionUtils.isEmpty(t))
                .flatMap(Collection::stream)
                .map(CallBack.Files::getModelInfoList)
                .filter(t -> !CollectionUtils.isEmpty(t))
                .flatMap(Collection::stream)
                .map(CallBack.ModelInfoList::getDesginUnitUuid)
                .collect(Collectors.toSet());
        toothRepository.updateToothStatusByIds(toothIds, ToothStatusEnum.WAIT_MILLING);

        // saveNc writes each new file id back into the callback's Files objects as ncId.
        // c42AddCamQueue reads those ids from the same objects, so saveNc must run first.
        saveNc(callBackDto);

        c42AddCamQueue(callBackDto);

        if(toothRepository.isToothCamFinish(callBackDto.getOrderId())){
            workFlowService.endSoftWare(callBackDto.getOrderId(), FlowRecordTypeEnum.PROCESSING_CADCAM);

            Order order = orderRepository.getById(callBackDto.getOrderId());
            order.setStatus(OrderStatusEnum.WAIT_MILLING.code);
            orderRepository.updateById(order);
        }
        return true;
    }

    /**
     * Saves one CADCAM NC File and an empty FileExt (blank name, mill status 0) for each type 0
     * file in the first upload group, matching each one by file name to the model list. A name
     * with no match throws at modelFileDto.getName(), and repeated names in the model list make
     * toMap throw.
     */
    private void saveNc(CallBackDto callBackDto) {
        Map<String, ModelFileDto> fileNameAndModelMap = callBackDto.getModelList().stream().collect(Collectors.toMap(ModelFileDto::getName,e ->e));
        List<CallBack.Files> ncFiles = callBackDto.getCallBack().getUploadFiles().get(0).getFiles().stream().filter(e->e.getFileType() == 0).collect(Collectors.toList());
        for (CallBack.Files ncFile : ncFiles) {
            ModelFileDto modelFileDto = fileNameAndModelMap.get(ncFile.getFileName());
            File file = new  File();
            file.setOrderId(callBackDto.getOrderId());
            file.setName(modelFileDto.getName());
            file.setResource(SoftWareType.CADCAM.getCode());
            file.setType(SoftWareType.CADCAM.NC.nc().code);
            file.setLocalUrl(modelFileDto.getLocalUrl());
            file.setCloudUrl(modelFileDto.getCloudUrl());
            file.setCreateTime(DateUtil.getNowTime());
            file.setSize(modelFileDto.getSize());
            file.setIsExist(true);
            file.setIsExternal(false);
            fileRepository.save(file);

            FileExt fileExt = new FileExt();
            fileExt.setFileId(file.getId());
            fileExt.setNcFileName("");
            fileExt.setMillStatus(0);
            fileExtRepository.save(fileExt);

            ncFile.setNcId(file.getId());
        }
    }


    /**
     * Uses the first upload group's NC files. It builds one CamModelDataReq per tooth, lets
     * camCenterService.handleChuck split them into groups, and creates one chunk cam per group.
     * Each cam is tied back to its NC files through blank history, model and tooth. Cams that get
     * NC files are queued, their FileExt names are filled in, their histories are linked, and the
     * machine is notified.
     */
    private void c42AddCamQueue(CallBackDto callBackDto) {
        List<CallBack.Files> ncFiles = callBackDto.getCallBack().getUploadFiles().get(0).getFiles().stream().filter(e -> e.getFileType() == 0).collect(Collectors.toList());
        Set<Long> toothIds = ncFiles.stream().map(CallBack.Files::getModelInfoList)
                .flatMap(Collection::stream)
                .map(CallBack.ModelInfoList::getDesginUnitUuid)
                .collect(Collectors.toSet());
        // Keyed by design unit uuid. A tooth listed under two NC files makes toMap throw
        // IllegalStateException.
        Map<Long, CallBack.ModelInfoList> designIdModelMap = ncFiles.stream().map(CallBack.Files::getModelInfoList)
                .flatMap(Collection::stream)
                .collect(Collectors.toMap(CallBack.ModelInfoList::getDesginUnitUuid, e -> e));
        // Each NC file is keyed only by the first tooth in its model info list. An NC file
        // covering two teeth is therefore found only through the first one, and an empty model
        // info list throws here.
        Map<Long, CallBack.Files> designIdFileMap = ncFiles.stream()
                .collect(Collectors.toMap(ncFileItem -> ncFileItem.getModelInfoList().get(0).getDesginUnitUuid()
                        , e -> e));
        List<CamModelDataReq> camModelDataReqList = buildCamModelDataReqList(toothIds, designIdModelMap);
        List<Long> camIds = new ArrayList<>();
        List<List<CamModelDataReq>> lists = camCenterService.handleChuck(camModelDataReqList, new ArrayList<>());
        for (List<CamModelDataReq> list : lists) {
            AddGlassCamOrderReq addGlassCamOrder = new AddGlassCamOrderReq();
            addGlassCamOrder.setEquipmentId(callBackDto.getCallBack().getEquipmentId());
            addGlassCamOrder.setCamModelDataReqList(list);
            Long camId =addGlassCamOrder(addGlassCamOrder);
            camIds.add(camId);
        }
        // add Cam queue
        Order order = orderRepository.getById(callBackDto.getOrderId());
        Map<Long, List<CallBack.Files>> camIdNcFilesMap = new HashMap<>();
        for (Long camId : camIds) {
            List<BlankHistory> blankHistories = blankHistoryRepository.getByCamId(camId);
            Set<Long> modelIds = blankHistories.stream().map(BlankHistory::getModelId).collect(Collectors.toSet());
            List<Tooth> teeth = toothRepository.listByCondition(new SerachToothDto().setOrderId(callBackDto.getOrderId()).setInModelId(modelIds));
            // Teeth whose id is not a first-tooth key give null here and are filtered out. A cam
            // whose teeth match no NC file ends up with an empty list and is skipped below.
            List<CallBack.Files> files = teeth.stream().map(t -> designIdFileMap.get(t.getId())).filter(Objects::nonNull).collect(Collectors.toList());
            camIdNcFilesMap.put(camId,files);
        }
        for (Long camId : camIds) {
            if(CollectionUtils.isEmpty(camIdNcFilesMap.get(camId))){
                continue;
            }
            Cam cam = camRepository.getById(camId);
            CamQueueDto camQueueDto = new CamQueueDto();
            camQueueDto.setEquipmentId(callBackDto.getCallBack().getEquipmentId());
            camQueueDto.setCamId(camId);
            camQueueDto.setStatus(CamQueueStatusEnum.UNFILLED.code);
            camQueueDto.setSiloCode(1);
            camQueueDto.setCamName(cam.getName());
            camQueueDto.setGmtCreate(DateUtil.getNowTime());
            camQueueService.addCamQueue(camQueueDto);
            List<CallBack.Files> ncfiles = camIdNcFilesMap.get(camId);
            for (CallBack.Files ncfile : ncfiles) {
                Set<Long> toothId = ncfile.getModelInfoList().stream().map(CallBack.ModelInfoList::getDesginUnitUuid).collect(Collectors.toSet());
                List<Tooth> teeth =  toothRepository.getByIds(toothId);
                Set<Long> modelIds = teeth.stream().map(Tooth::getModelId).collect(Collectors.toSet());
                FileExt fileExt = fileExtRepository.oneByFileId(ncfile.getNcId());
                // The NC file's display name is the order's patient name, the converted tooth
                // numbers joined by " | ", and a random four-character suffix in brackets. For
                // example, patient P with teeth converted to T1 and T2 and suffix R gives "P - T1
                // | T2(R)".
                fileExt.setNcFileName(order.getPatientName()+" - "+String.join(" | ", getTeethSet(teeth, order)) + "(" + RandomUtil.getRandomFour() + ")");
                fileExtRepository.updateById(fileExt);
                updateNcIdInBlankHistory(modelIds,camId,ncfile.getNcId(),callBackDto);
            }
            // Runs once per queued cam: it pushes the status change to web clients for the
            // equipment, then flags the equipment as changed on the CNC server.
            sockPushForWebService.webPushWithEquipment(CncMsgPushEnum.ONLINE_PROCESS_STATUS_CHANGE, callBackDto.getCallBack().getEquipmentId());
            cncServerOperation.hasChanged(callBackDto.getCallBack().getEquipmentId());
        }
    }

    /**
     * Creates a chunk cam named "<patient> - <teeth>", with the order taken from the first stored
     * model, so an empty model list throws. For each model request it claims an UNUSED blank
     * matching color, brand and specification, or else creates a USING blank. It then points that
     * model's single blank history row at the cam and blank. It returns the cam id that the save
     * assigned.
     */
    private Long addGlassCamOrder(AddGlassCamOrderReq req) {
        Cam cam = new Cam();
        Set<Long> modelIds = req.getCamModelDataReqList().stream().map(CamModelDataReq::getModelId).collect(Collectors.toSet());
        List<File> models = fileRepository.getByIds(modelIds);
        Order order = orderRepository.getById(models.get(0).getOrderId());
        List<Tooth> teeth = toothRepository.listByCondition(new SerachToothDto().setOrderId(order.getId()).setInModelId(modelIds));
        Set<Long> toothIds = teeth.stream().map(Tooth::getId).collect(Collectors.toSet());
        // The teeth loaded above are fetched again by id, and each one is converted with the
        // order's ifGenre setting before joining.
        String tooth = toothRepository.getByIds(toothIds).stream().map(t -> t.convertTooth(t.getNumber(), order.getIfGenre())).collect(Collectors.joining( " | "));
        String patientName = patientRepository.getById(order.getPatientId()).getName();
        cam.setType(BlankShapeEnum.CHUNK.type);
        cam.setName(patientName+ " - " + tooth);
        camRepository.save(cam);
        for (CamModelDataReq camModelDataReq : req.getCamModelDataReqList()) {
            SearchBlankDto searchBlankDto = new SearchBlankDto();
            searchBlankDto.setColorId(camModelDataReq.getColorId());
            searchBlankDto.setBrandId(camModelDataReq.getBrandId());
            searchBlankDto.setSpecificationId(camModelDataReq.getSpecificationId());
            searchBlankDto.setUsageStatus(BlankUsageStatusEnum.UNUSED.usageStatus);
            Blank blank = blankRepository.oneByCondition(searchBlankDto);
            if (Objects.nonNull(blank)) {
                blank.setUsageStatus(BlankUsageStatusEnum.USING.usageStatus);
                blank.setCamId(cam.getId());
                blankRepository.updateById(blank);
            } else {
                blank = new Blank();
                blank.setCamId(cam.getId());
                blank.setColorId(camModelDataReq.getColorId());
                blank.setBrandId(camModelDataReq.getBrandId());
                blank.setMaterialId(camModelDataReq.getMaterialId());
                blank.setMachineId(req.getEquipmentId());
                blank.setSpecificationId(camModelDataReq.getSpecificationId());
                blank.setJig(camModelDataReq.getChuck());
                // Remain starts at the model's area, or zero when the request has no area.
                blank.setRemain(Objects.nonNull(camModelDataReq.getArea()) ? new BigDecimal(camModelDataReq.getArea()) : new BigDecimal(0));
                blank.setIsExist(true);
                // The specification must exist, or getSpecification throws a NullPointerException
                // while the new blank is built.
                blank.setSpecification(specificationRepository.getById(camModelDataReq.getSpecificationId()).getSpecification());
                blank.setModifyTime(DateUtil.getNowTime());
                blank.setEnlargeScale(new BigDecimal("1.0000"));
                blank.setShape(BlankShapeEnum.CHUNK.type);
                blank.setIsExhausted(true);
                blank.setResource(BlankResourceEnum.CADCAM_GENERATE.resource);
                blank.setBatch(camModelDataReq.getBatch());
                blank.setUsageStatus(BlankUsageStatusEnum.USING.usageStatus);
                blankRepository.save(blank);
            }

            //历史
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
     * Converts each tooth with the order's ifGenre setting, keeping the input order. Repeated
     * entries are kept, since the result is a list.
     */
    private List<String> getTeethSet(List<Tooth> teeth, Order order) {
        List<String> teethSet = new ArrayList<>();
        teeth.forEach(t ->
                teethSet.add(t.convertTooth(t.getNumber(), order.getIfGenre()))
        );
        return teethSet;
    }

    /**
     * Sets the NC id and both pictures on every history row of the cam for the given models. The
     * pictures come from the whole first upload group, not from this NC file, so every NC file of
     * a callback gets the same pair.
     */
    private void updateNcIdInBlankHistory(Set<Long> modelIds,Long camId,Long ncId,CallBackDto callBackDto) {
        Map<String, ModelFileDto> fileNameAndModelMap = callBackDto.getModelList().stream().collect(Collectors.toMap(ModelFileDto::getName,e ->e));
        String afterPicture = getPicture(callBackDto, 2,fileNameAndModelMap);
        String prePicture = getPicture(callBackDto,3,fileNameAndModelMap);
        List<BlankHistory>  blankHistories = blankHistoryRepository.listByCamIdAndModelIds(camId,modelIds);
        for (BlankHistory blankHistory : blankHistories) {
            blankHistory.setNcId(ncId);
            blankHistory.setAfterPicture(afterPicture);
            blankHistory.setPrePicture(prePicture);
            blankHistoryRepository.updateById(blankHistory);
        }
    }

    /**
     * Picks the cloud URL of the first upload group's files of the given type, matched by file
     * name. When several match, the last one wins. When none match, the result is "".
     */
    private String getPicture(CallBackDto callBackDto,Integer fileType,Map<String, ModelFileDto> fileNameAndModelMap) {
        List<CallBack.Files> afterPictures = callBackDto.getCallBack().getUploadFiles().get(0).getFiles().stream().filter(e -> fileType.equals(e.getFileType())).collect(Collectors.toList());
        String picture = "";
        for (CallBack.Files ncFile : afterPictures) {
            ModelFileDto modelFileDto = fileNameAndModelMap.get(ncFile.getFileName());
            if(Objects.nonNull(modelFileDto)){
                picture = modelFileDto.getCloudUrl();
            }
        }
        return picture;
    }

    /**
     * Builds a not-started NC record for the cam, with download status 0. The file's id and URL
     * are looked up by its file name, so a name missing from either map leaves that field null.
     */
    private NcFileDto baseBuildNcFileDto(Map<String, String> cloudPathMap, Map<String, Long> fileNameIdMap, Long camId, CallBack.Files ncfile,CamQueueDto camQueueDto) {
        NcFileDto ncFileDto = new NcFileDto();
        ncFileDto.setCamId(camId);
        ncFileDto.setId(fileNameIdMap.get(ncfile.getFileName()));
        ncFileDto.setNcStatus(NCStatusEnum.NOT_STARTED.code);
        ncFileDto.setSize(ncfile.getFileSize());
        ncFileDto.setGmtCreate(DateUtil.getNowTime());
        ncFileDto.setDownloadStatus(0);
        ncFileDto.setUrl(cloudPathMap.get(ncfile.getFileName()));
        ncFileDto.setEquipmentId(camQueueDto.getEquipmentId());
        return ncFileDto;
    }

    /**
     * Moves the order to WAIT_MILLING only when none of its non-external teeth has a status above
     * WAIT_NEST. For example, if every tooth is WAIT_NEST or lower, the count is 0 and the order
     * is updated. A single tooth beyond WAIT_NEST leaves the order as it is.
     */
    private void makeOrderNextFlow(Long orderId) {
        Order order = orderRepository.getById(orderId);
        List<Tooth> teeth = toothRepository.listByCondition(new SerachToothDto().setOrderId(orderId).setIsExternal(false));
        int size = teeth.stream().filter(t -> t.getStatus() > ToothStatusEnum.WAIT_NEST.code).collect(Collectors.toSet()).size();
        if (size == 0) {
            order.setStatus(OrderStatusEnum.WAIT_MILLING.code);
            orderRepository.updateById(order);
        }
    }

    /**
     * Builds one MaterialDto per model info of an NC file. The blank is found by collet id among
     * the cam's blanks, and when two blanks share a jig the first one is kept. A blank gives brand
     * id and name. A specification gives dimensions and a description, for example width 10,
     * length 12 and height 15 give "W10 - L12 - H15 mm".
     */
    private List<MaterialDto> buildMaterialDtos(List<CallBack.ModelInfoList> modelInfoList, NcFileDto ncFileDto) {
        List<MaterialDto> materialDtos = new ArrayList<>();
        List<Blank> blanks = blankRepository.listByCamId(ncFileDto.getCamId());
        Map<Integer, Blank> jigMap = blanks.stream().collect(Collectors.toMap(Blank::getJig, e -> e, (e1, e2) -> e1));
        modelInfoList.forEach(e -> {
            Blank blank = jigMap.get(e.getColletId());
            Specification specification = specificationRepository.getById(e.getSpecificationId());
            MaterialDto materialDto = new MaterialDto();
            materialDto.setCamId(ncFileDto.getCamId());
            materialDto.setNcFileId(ncFileDto.getId());
            materialDto.setClip(e.getColletId());
            if (blank != null) {
                materialDto.setMaterialId(blank.getBrandId());
                materialDto.setMaterialName(brandRepository.getById(blank.getBrandId()).getName());
            }
            materialDto.setColorName(e.getColorName());
            if (specification != null) {
                materialDto.setHigh(specification.getHeight().toString());
                materialDto.setWidth(specification.getWidth().toString());
                materialDto.setLength(specification.getLength().toString());
                materialDto.setMaterialDescription("W" + materialDto.getWidth() + " - L" + materialDto.getLength() + " - H" + materialDto.getHigh() + " mm");
            }
            materialDtos.add(materialDto);
        });
        return materialDtos;
    }

    /**
     * Area, specification and chuck come from the callback's model info when the tooth has one.
     * Model, brand and color always come from the stored Tooth, so every tooth id must exist, or
     * getModelId throws.
     */
    private List<CamModelDataReq> buildCamModelDataReqList(Set<Long> toothIds, Map<Long, CallBack.ModelInfoList> designIdModelMap) {
        List<CamModelDataReq> camModelDataReqList = new ArrayList<>();
        for (Long toothId : toothIds) {
            CamModelDataReq camModelDataReq = new CamModelDataReq();
            CallBack.ModelInfoList callBackModel = designIdModelMap.get(toothId);
            if(callBackModel!=null){
                camModelDataReq.setArea(callBackModel.getArea());
                camModelDataReq.setSpecificationId(callBackModel.getSpecificationId());
                camModelDataReq.setChuck(callBackModel.getColletId());
            }
            Tooth tooth = toothRepository.getById(toothId);
            camModelDataReq.setModelId(tooth.getModelId());
            camModelDataReq.setBrandId(tooth.getBrandId());
            camModelDataReq.setColorId(tooth.getColorId());
            camModelDataReqList.add(camModelDataReq);
        }
        return camModelDataReqList;
    }

    /**
     * Handles every CAD-style upload. The first file name of each upload group maps to that
     * group's tooth id and height. Non-temp models are saved with a FileExt and linked to their
     * tooth. Temp files go to saveCadTempFile. Teeth are updated only while the order is in
     * design, the workflow step depends on the task type, and the order always ends in
     * WAIT_PROCESSING.
     */
    private Boolean cadCallBack(String callBackDtoString) {
        CallBackDto callBackDto = JSON.parseObject(callBackDtoString, CallBackDto.class);
        SoftWare softWareType = Objects.requireNonNull(TaskType.getByCode(callBackDto.getCallBack().getTaskType())).softWareType;
        Order order = orderRepository.getById(callBackDto.getOrderId());
        Map<String, Long> toothMap = new HashMap<>();
        Map<String, BigDecimal> highMap = new HashMap<>();
        // key toothId value fileId
        Map<Long, Long> toothModelMap = new HashMap<>();
        for (CallBack.UploadFiles uploadFile : callBackDto.getCallBack().getUploadFiles()) {
            // Only the first file of each group is keyed. Two groups with the same first file name
            // leave the later group's tooth and height in the maps.
            toothMap.put(uploadFile.getFiles().get(0).getFileName(), Long.valueOf(uploadFile.getDesginUnitUuid()));
            highMap.put(uploadFile.getFiles().get(0).getFileName(), new BigDecimal(uploadFile.getHeight()));
        }
        List<ModelFileDto> modelFile = callBackDto.getModelList().stream()
                .filter(t -> !SoftWareType.DESIGNER.Temp.codes().contains(t.getType()))
                .collect(Collectors.toList());
        for (ModelFileDto modelFileDto : modelFile) {
            if (!softWareType.codes().contains(modelFileDto.getType())) {
                throw new BusinessRuntimeException("unknown cadType");
            }
            File file = new File();
            file.setOrderId(callBackDto.getOrderId());
            file.setName(modelFileDto.getName());
            file.setHost(callBackDto.getHost());
            file.setResource(softWareType.getCode());
            file.setType(modelFileDto.getType());
            file.setLocalUrl(modelFileDto.getLocalUrl());
            file.setCloudUrl(modelFileDto.getCloudUrl());
            file.setCreateTime(DateUtil.getNowTime());
            file.setSize(modelFileDto.getSize());
            // Files uploaded while the order is WAIT_DESIGN or IN_DESIGN are marked for_cam. Files
            // uploaded later are marked no.
            file.setProcess(Arrays.asList(OrderStatusEnum.WAIT_DESIGN.code, OrderStatusEnum.IN_DESIGN.code).contains(order.getStatus())
                    ? ProcessEnum.for_cam.code : ProcessEnum.no.code);
            file.setIsExist(true);
            file.setIsExternal(false);
            fileRepository.save(file);
            fileExtRepository.save(buildCadFileExt(modelFileDto, file, highMap, toothMap));
            // A saved file whose name was not a group's first file gives a null tooth key, so it
            // cannot later be matched to a tooth in updateTeeth.
            toothModelMap.put(toothMap.get(file.getName()), file.getId());
        }
        saveCadTempFile(callBackDto);
        if (Arrays.asList(OrderStatusEnum.WAIT_DESIGN.code, OrderStatusEnum.IN_DESIGN.code).contains(order.getStatus())) {
            updateTeeth(callBackDto, toothModelMap);
        }
        // 如果是AI生成牙冠 不能开启DesignWorkFlow/DesignUpcadWorkFlow
        if(callBackDto.getCallBack().getTaskType().equals(TaskType.CHAIR_CAD_UPLOAD.code)){
            // The order status checked here is the value loaded at the start of the handler,
            // before the final WAIT_PROCESSING update. A CHAIR_CAD_UPLOAD moves the workflow only
            // when the order was still in design. AI_CROWN matches none of these branches, so its
            // upload changes no workflow step.
            if(order.getStatus().equals(OrderStatusEnum.WAIT_DESIGN.code)||
                order.getStatus().equals(OrderStatusEnum.IN_DESIGN.code)){
                this.workFlowService.endSoftWare(callBackDto.getOrderId(), FlowRecordTypeEnum.DESIGN_CADCAM);
                this.workFlowService.startSoftWare(callBackDto.getOrderId(), FlowRecordTypeEnum.PROCESSING_CADCAM);
            }
        }else if(callBackDto.getCallBack().getTaskType().equals(TaskType.CROWN_GENERATOR.code)){
            this.workFlowService.endSoftWare(callBackDto.getOrderId(), FlowRecordTypeEnum.CROWN_GENERATOR);
        }else if (callBackDto.getCallBack().getTaskType().equals(TaskType.CAD_UPLOAD.code)){
            this.workFlowService.endSoftWare(callBackDto.getOrderId(), FlowRecordTypeEnum.DESIGN_UPCAD);
        }
        // 都需要更新该订单
        order.setStatus(OrderStatusEnum.WAIT_PROCESSING.code);
        // Clears hasChanged together with the status change, the same flag uploadTemp clears.
        order.setHasChanged(false);
        orderRepository.updateById(order);
        return true;
    }

    /**
     * Saves each model whose type is one of DESIGNER.Temp's codes as a Temp, copying its
     * properties and stamping order, host and time. Temps from the AI_CROWN task are stored under
     * the CROWN_GENERATOR resource code instead of AI_CROWN's own code.
     */
    private void saveCadTempFile(CallBackDto callBackDto) {

        List<ModelFileDto> tempFile = callBackDto.getModelList().stream()
            .filter(t -> SoftWareType.DESIGNER.Temp.codes().contains(t.getType()))
            .collect(Collectors.toList());

        for (ModelFileDto modelFileDto : tempFile) {

           Temp temp = BeanCopierUtil.copy(modelFileDto , Temp.class);


           temp.setOrderId(callBackDto.getOrderId());
           SoftWare softWareType = Objects.requireNonNull(TaskType.getByCode(callBackDto.getCallBack().getTaskType())).softWareType;
            temp.setResource(softWareType.getCode());
            if(softWareType.equals(SoftWareType.AI_CROWN)){
                temp.setResource(SoftWareType.CROWN_GENERATOR.getCode());
            }
            temp.setCreateTime(DateUtil.getNowTime());
            temp.setHost(callBackDto.getHost());
            temp.setIsExist(true);
            tempRepository.save(temp);
        }
    }

    /**
     * Moves the uploaded teeth to WAIT_NEST and sets the model file saved for each one. A tooth
     * with no matched file gets a null model id. Teeth already beyond WAIT_NEST are skipped.
     */
    private void updateTeeth(CallBackDto callBackDto, Map<Long, Long> toothModelMap) {
        Set<Long> toothId = callBackDto.getCallBack().getUploadFiles().stream().map(CallBack.UploadFiles::getDesginUnitUuid).map(Long::valueOf).collect(Collectors.toSet());
        List<Tooth> teeth = toothRepository.getByIds(toothId);
        for (Tooth tooth : teeth) {
            // A null status is first set to WAIT_SCAN_MODEL so the comparison below can unbox it.
            // The tooth then goes on to the WAIT_NEST update.
            if(Objects.isNull(tooth.getStatus())){
                tooth.setStatus(ToothStatusEnum.WAIT_SCAN_MODEL.code);
            }
            if(tooth.getStatus() > ToothStatusEnum.WAIT_NEST.code){
                continue;
            }
            tooth.setStatus(ToothStatusEnum.WAIT_NEST.code);
            tooth.setModelId(toothModelMap.get(tooth.getId()));
            toothRepository.updateById(tooth);
        }

    }

    /**
     * The file must already be saved so its id is set. The tooth id and height are looked up by
     * the saved file's name in the maps built in cadCallBack.
     */
    private FileExt buildCadFileExt(ModelFileDto modelFileDto, File file, Map<String, BigDecimal> highMap, Map<String, Long> toothMap) {
        FileExt fileExt = new FileExt();
        fileExt.setImg(modelFileDto.getImage());
        fileExt.setFileId(file.getId());
        fileExt.setToothId(toothMap.get(file.getName()));
        fileExt.setHeight(highMap.get(file.getName()));

        fileExt.setIni(modelFileDto.getIni());
        fileExt.setChromatogram(modelFileDto.getChromatogram());
        fileExt.setExtension(modelFileDto.getExtension());
        fileExt.setLengthSpecification(modelFileDto.getLengthSpecification());
        fileExt.setHeightSpecification(modelFileDto.getHeightSpecification());
        fileExt.setWidthSpecification(modelFileDto.getWidthSpecification());
        return fileExt;
    }

    /**
     * 口内扫描 Callback
     */
    private Boolean intraoralCallBack(String callBackDtoString) {
        CallBackDto callBackDto = JSON.parseObject(callBackDtoString, CallBackDto.class);
        Order order = orderRepository.getById(callBackDto.getOrderId());
        //是否判断能否进入设计
        Boolean next = isForDesign(callBackDto.getModelList());
        saveIntraoralModel(callBackDto);
        synchPublic(callBackDto);
        // The order loaded above is written again here with host and preview, after synchPublic
        // has saved its own freshly loaded copy with the hardware id.
        updateOrderPreView(order, callBackDto);
        log.info("开始修改订单状态");
        installConfigService.updateOrderByIntraoral(order.getId(), next);
        log.info("修改订单状态成功");
        if (!next) {
            return true;
        }
        toothRepository.updateToothStatusByOrderId(callBackDto.getOrderId(), ToothStatusEnum.WAIT_DESIGN);
        this.workFlowService.endSoftWare(callBackDto.getOrderId(), FlowRecordTypeEnum.SCAN_ORAL);
        return true;
    }

    private void updateOrderPreView(Order order, CallBackDto callBackDto) {
        order.setHost(callBackDto.getHost());
        Optional<ModelFileDto> preview = callBackDto.getModelList().stream()
                .filter(t -> t.getType().equals(ScanResultEnum.THUMBNAIL.code)).findFirst();
        preview.ifPresent(t -> order.setPreview(t.getCloudUrl()));
        orderRepository.updateById(order);
    }

    /**
     * Entries with a null type are ignored. For example, types [THUMBNAIL, UP_MODEL] give true,
     * while [THUMBNAIL] alone gives false.
     */
    private Boolean isForDesign(List<ModelFileDto> modelList) {
        //是否判断能否进入设计
        boolean upModel = modelList.stream().map(ModelFileDto::getType).filter(Objects::nonNull).anyMatch(t -> t.equals(ScanResultEnum.UP_MODEL.code));
        boolean lowModel = modelList.stream().map(ModelFileDto::getType).filter(Objects::nonNull).anyMatch(t -> t.equals(ScanResultEnum.LOW_MODEL.code));
        return upModel || lowModel;
    }

    /**
     * Stores the callback's hardware id on the order and registers it through saveIntraoral. It
     * then tries to reset the device's pending sync count to 0. If that reset throws, the count is
     * raised by one instead (a null count becomes 1), and the error is logged rather than passed
     * on, so the callback carries on.
     */
    private void synchPublic(CallBackDto callBackDto) {
        Order order = orderRepository.getById(callBackDto.getOrderId());
        order.setIntraoralCpuId(callBackDto.getCallBack().getHw());
        orderRepository.updateById(order);
        Intraoral intraoral = intraoralHardWareService.saveIntraoral(callBackDto.getCallBack().getHw(), null);
        Integer addCount = 1;
        try {
            if (Objects.nonNull(intraoral.getNeedSyncCount())) {
                addCount = addCount + intraoral.getNeedSyncCount();
            }
            intraoral.setNeedSyncCount(0);
            intraoralHardWareService.updateEntity(intraoral);
        } catch (Exception e) {
            intraoral.setNeedSyncCount(Objects.isNull(intraoral.getNeedSyncCount()) ? 1 : intraoral.getNeedSyncCount() + 1);
            intraoralHardWareService.updateEntity(intraoral);
            log.error("同步失败:", e);
        }
    }

    /**
     * Every returned model becomes a for_design File of the scan software. The type is checked
     * before each save, so an unknown type throws "unknown scanType" after any earlier entries of
     * the same list have been saved.
     */
    private void saveIntraoralModel(CallBackDto callBackDto) {
        SoftWare softWareType = Objects.requireNonNull(TaskType.getByCode(callBackDto.getCallBack().getTaskType())).softWareType;
        for (ModelFileDto modelFileDto : callBackDto.getModelList()) {
            File file = new File();
            file.setOrderId(callBackDto.getOrderId());
            file.setName(modelFileDto.getName());
            file.setResource(softWareType.getCode());
            if (!softWareType.codes().contains(modelFileDto.getType())) {
                throw new BusinessRuntimeException("unknown scanType");
            }
            file.setType(modelFileDto.getType());
            // UpScanCallBack 是云端地址
            file.setCloudUrl(modelFileDto.getCloudUrl());
            file.setCreateTime(DateUtil.getNowTime());
            file.setSize(modelFileDto.getSize());
            file.setProcess(ProcessEnum.for_design.code);
            file.setIsExist(true);
            file.setIsExternal(false);
            fileRepository.save(file);
        }
    }
}
