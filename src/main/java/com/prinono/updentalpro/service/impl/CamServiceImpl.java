/*
 * Creates CAM jobs and their blank records, builds the start parameters for an external CAM
 * executable, and keeps the strategy-machine and jig catalogues up to date. The main path is
 * startCam: it checks the job's machine and blanks, flags the blanks as nesting and in use, and
 * builds the executable command line in getExeStartRes. It then builds the parameter object in
 * getStartCamParams, which adds models, blank specs, strategy machines, pavilion info and the
 * resolved jig. That JSON is stored as a StartAutoCamJson row, and the response carries only a
 * request address and an AES-encrypted row id; getStartCamParam decrypts the id later to return
 * the stored JSON. updateCamOrder and obsolete restarts undo the links between cams, blanks,
 * auto-cam records and teeth. They may also drop the patient from the cam name, which is a list of
 * names joined by " & ". All state lives in repositories, and the request-bound HttpServletRequest
 * supplies the Accept-Language header and the request URL.
 */
package com.prinono.updentalpro.service.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.anwen.mongo.conditions.update.LambdaUpdateChainWrapper;
import com.prinono.chair.saas.uplink.cncServer.interfaces.FileOpreation;
import com.prinono.updentalpro.enums.AutoCamBatchStatusEnum;
import com.prinono.updentalpro.enums.AutoCamConfigEnum;
import com.prinono.updentalpro.enums.BlankResourceEnum;
import com.prinono.updentalpro.enums.BlankShapeEnum;
import com.prinono.updentalpro.enums.BlankUsageStatusEnum;
import com.prinono.updentalpro.enums.CamStyleTypeEnum;
import com.prinono.updentalpro.enums.EquipmentType;
import com.prinono.updentalpro.enums.FileMethodEnum;
import com.prinono.updentalpro.enums.OrderStatusEnum;
import com.prinono.updentalpro.enums.OrderTypeEnum;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.enums.TaskType;
import com.prinono.updentalpro.enums.ToothStatusEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.pojo.dto.AddCamBlankDto;
import com.prinono.updentalpro.pojo.dto.CamEquipmentDto;
import com.prinono.updentalpro.pojo.dto.ExeStartDto;
import com.prinono.updentalpro.pojo.dto.RegistryDto;
import com.prinono.updentalpro.pojo.dto.ResetBatchDto;
import com.prinono.updentalpro.pojo.dto.StartCamParamDto;
import com.prinono.updentalpro.pojo.dto.UpCamJig;
import com.prinono.updentalpro.pojo.dto.UpCamStrategyMachines;
import com.prinono.updentalpro.pojo.dto.WriteFileDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SerachToothDto;
import com.prinono.updentalpro.pojo.entity.AutoCam;
import com.prinono.updentalpro.pojo.entity.AutoCamBatch;
import com.prinono.updentalpro.pojo.entity.AutoCamConfig;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.BlankHistory;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.Cam;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.Jig;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.pojo.entity.MillEquipmentJig;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Specification;
import com.prinono.updentalpro.pojo.entity.StartAutoCamJson;
import com.prinono.updentalpro.pojo.entity.StrategyMachine;
import com.prinono.updentalpro.pojo.entity.Temp;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.request.AddCamReq;
import com.prinono.updentalpro.pojo.request.CheckBatchRepeatReq;
import com.prinono.updentalpro.pojo.request.CloudUpdateCamOrderReq;
import com.prinono.updentalpro.pojo.request.GetStartCamParamReq;
import com.prinono.updentalpro.pojo.request.ReplaceCamTempReq;
import com.prinono.updentalpro.pojo.request.SaveJigReq;
import com.prinono.updentalpro.pojo.request.SaveStrategyMachineReq;
import com.prinono.updentalpro.pojo.request.StartCamReq;
import com.prinono.updentalpro.pojo.request.StrategyMachineReq;
import com.prinono.updentalpro.pojo.request.StrategyPavilionInfoReq;
import com.prinono.updentalpro.pojo.response.cam.StartCamRes;
import com.prinono.updentalpro.repository.AutoCamBatchRepository;
import com.prinono.updentalpro.repository.AutoCamRepository;
import com.prinono.updentalpro.repository.BlankHistoryRepository;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.BrandRepository;
import com.prinono.updentalpro.repository.CamRepository;
import com.prinono.updentalpro.repository.CamUnlockDeleteModelRepository;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.JigRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.MillEquipmentJigRepository;
import com.prinono.updentalpro.repository.MillEquipmentRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.StartAutoCamJsonRepository;
import com.prinono.updentalpro.repository.StrategyMachineRepository;
import com.prinono.updentalpro.repository.TempRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.AutoCamBatchService;
import com.prinono.updentalpro.service.AutoCamConfigService;
import com.prinono.updentalpro.service.AutoCamService;
import com.prinono.updentalpro.service.CamService;
import com.prinono.updentalpro.service.MillEquipmentJigService;
import com.prinono.updentalpro.service.MillEquipmentService;
import com.prinono.updentalpro.service.MillService;
import com.prinono.updentalpro.service.MinIoService;
import com.prinono.updentalpro.service.OrderService;
import com.prinono.updentalpro.service.SpecificationService;
import com.prinono.updentalpro.util.AesUtil;
import com.prinono.updentalpro.util.AssertUtil;
import com.prinono.updentalpro.util.BeanCopierUtil;
import com.prinono.updentalpro.util.DateUtil;
import com.prinono.updentalpro.util.ParamConversion;
import com.prinono.updentalpro.util.PathUtil;
import com.prinono.updentalpro.util.RegistryUtil;
import com.prinono.updentalpro.util.TransLanguageUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * Spring singleton service with all collaborators field-injected; it holds no mutable state of its
 * own beyond these references.
 */
@Service
public class CamServiceImpl implements CamService {

    @Autowired
    private CamRepository camRepository;

    @Autowired
    private BlankRepository blankRepository;

    @Autowired
    private BlankHistoryRepository blankHistoryRepository;

    /**
     * Injected into a singleton, so Spring supplies a proxy that resolves to the current request;
     * the methods that read it (startCam, getNewData) only work on a request-handling thread.
     */
    @Autowired
    private HttpServletRequest httpServletRequest;

    @Autowired
    private AutoCamConfigService autoCamConfigService;

    @Autowired
    private AutoCamRepository autoCamRepository;

    @Autowired
    private AutoCamService autoCamService;

    @Autowired
    private ToothRepository toothRepository;


    @Autowired
    private FileExtRepository fileExtRepository;

    @Autowired
    private BrandRepository brandRepository;

    @Autowired
    private SpecificationService specificationService;

    @Autowired
    private MillEquipmentService millEquipmentService;

    @Autowired
    private OrderService orderService;

    @Autowired
    private AutoCamBatchService autoCamBatchService;

    @Autowired
    private AutoCamBatchRepository autoCamBatchRepository;

    @Autowired
    private MillService millService;

    @Autowired
    private OrderRepository orderRepository;


    @Autowired
    private MillEquipmentRepository millEquipmentRepository;

    @Autowired
    private StrategyMachineRepository strategyMachineRepository;

    @Autowired
    private JigRepository jigRepository;

    @Autowired
    private MinIoService minIoService;

    @Autowired
    private MaterialClassRepository materialClassRepository;

    @Autowired
    private TempRepository tempRepository;

    @Autowired
    private FileRepository fileRepository;

    @Autowired
    private StartAutoCamJsonRepository startAutoCamJsonRepository;

    @Autowired
    private MillEquipmentJigService millEquipmentJigService;

    @Autowired
    private MillEquipmentJigRepository millEquipmentJigRepository;

    /**
     * Used only by saveStrategyMachine, to trim incoming jig and jig-picture paths with
     * httpPathSubString before they are stored on MillEquipmentJig rows.
     */
    @Autowired
    private FileOpreation fileOpreation;

    /**
     * Supplies extra model ids for a cam, which getStartCamParams merges into the delete-model
     * list of every launch.
     */
    @Autowired
    private CamUnlockDeleteModelRepository camUnlockDeleteModelRepository;


    /**
     * Saves a new auto-cam Cam, creates or reassigns its blanks, and writes blank-history rows for
     * round or chunk shapes; returns the new cam id. The name defaults to the patient name. For
     * CHUNK shape it becomes the patient name plus the requested models' tooth numbers joined by
     * "|", e.g. patient "Ann" with teeth 11 and 12 gives "Ann - 11|12". Nest orders use the first
     * blank's stored batch instead when it is non-blank.
     */
    @Override
    public Long addCam(AddCamReq req) {
        Order order = orderRepository.getById(req.getOrderId());
        String camName = order.getPatientName();
        if (BlankShapeEnum.CHUNK.type == req.getShape()) {
            List<Tooth> teeth = toothRepository.listByCondition(new SerachToothDto()
                .setOrderId(order.getId())
                .setInModelId(req.getModelIds()));
            String toothNumbers = teeth.stream().map(Tooth::getNumber).collect(Collectors.joining("|"));
            if (order.getType().equals(OrderTypeEnum.Nest.code)) {

                // This branch reads the first requested blank by id, so Nest chunk requests expect
                // that blank to already exist; a blank batch falls back to the patient-and-teeth
                // name.
                camName = StrUtil.isNotBlank(blankRepository.getById(req.getBlanks().get(0).getId()).getBatch()) ? blankRepository.getById(req.getBlanks().get(0).getId()).getBatch() : order.getPatientName() + " - " + toothNumbers;
            } else {
                camName = order.getPatientName() + " - " + toothNumbers;
            }
        }
        // The cam is saved first so its generated id can be stamped on new blanks and on the
        // history rows written below.
        Cam cam = addAutoCamCam(req.getShape(), req.getAutoCamBatchId(), camName);
        Set<Long> brandIds = req.getBlanks().stream().map(AddCamBlankDto::getBrandId).collect(Collectors.toSet());
        List<Brand> brands = brandRepository.getByIds(brandIds);
        // Brand ids come from a set, so keys are unique; every new blank's brand id must be
        // present here because its enlarge scale is read from this map.
        Map<Long, Brand> brandMap = brands.stream().collect(Collectors.toMap(Brand::getId, t -> t));
        Set<Long> spIds = req.getBlanks().stream().map(AddCamBlankDto::getSpecificationId).collect(Collectors.toSet());
        Map<Long, Specification> spMap = specificationService.getSpecificationIdMap(spIds);
        List<Blank> blanks = new ArrayList<>();
        List<Long> blankIds = new ArrayList<>();
        for (AddCamBlankDto blank : req.getBlanks()) {
            // A DTO carrying an id refers to an existing blank; only its cam and machine are
            // changed, through updateCamInfo below, and its other DTO fields are ignored.
            if (blank.getId() != null) {
                blankIds.add(blank.getId());
                continue;
            }
            Blank newBlank = BeanCopierUtil.copy(blank, Blank.class);
            newBlank.setCamId(cam.getId());
            newBlank.setMachineId(req.getMachineId());
            newBlank.setShape(req.getShape());
            newBlank.setUsageStatus(BlankUsageStatusEnum.UNUSED.usageStatus);
            String enlargeScale = brandMap.get(blank.getBrandId()).getEnlargeScale();
            // A brand without an enlarge scale gives the blank a scale of 1.0000.
            newBlank.setEnlargeScale(new BigDecimal(enlargeScale == null ? "1.0000" : enlargeScale));
            newBlank.setSpecification(Optional.ofNullable(spMap.get(blank.getSpecificationId())).map(Specification::getSpecification).orElse(null));
            // New blanks start whole (remain 1), unused, existing, not exhausted and not nesting;
            // startCam later switches nesting and usage status.
            newBlank.setRemain(new BigDecimal("1"));
            newBlank.setModifyTime(DateUtil.getNowTime());
            newBlank.setIsExhausted(Boolean.FALSE);
            newBlank.setIsExist(Boolean.TRUE);
            newBlank.setIsNesting(Boolean.FALSE);
            blanks.add(newBlank);
        }
        // The size guards keep saveBatch and updateCamInfo from being called with empty lists when
        // a request holds only new or only existing blanks.
        if (blanks.size() > 0) {
            blankRepository.saveBatch(blanks);
        }
        if (blankIds.size() > 0) {
            blankRepository.updateCamInfo(cam.getId(), req.getMachineId(), blankIds);
        }
        // 圆形记录事务
        if (req.getShape() == BlankShapeEnum.ROUND.type) {
            // Round history takes the id and silo of the first newly created blank, so a round
            // request is expected to carry at least one blank without an id.
            addRoundHistoryBlank(cam.getId(), req.getModelIds(), blanks.get(0).getId(), req.getOrderId(), req.getMachineId(), req.getShape(), blanks.get(0).getSilo());
        }

        // 多口记录事务
        if (req.getShape() == BlankShapeEnum.CHUNK.type) {
            // Chunk history runs after the blanks are saved or reassigned, because
            // addChunkHistoryBlank reloads them by cam id to find their ids.
            addChunkHistoryBlank(req, cam.getId());
        }
        return cam.getId();
    }

    @Override
    public Cam addAutoCamCam(Integer shape, Long autoCamBatchId, String camName) {
        Cam cam = new Cam();
        cam.setName(camName);
        cam.setIsAutoCam(Boolean.TRUE);
        cam.setFineTuning(Boolean.FALSE);
        cam.setMillingConfirm(Boolean.FALSE);
        cam.setType(shape);
        cam.setAutoCamBatchId(autoCamBatchId);
        camRepository.save(cam);
        return cam;
    }

    /**
     * Writes one history row per requested blank DTO, linked to the cam's blank on the same jig.
     * The cam's blanks, both new and reassigned, are reloaded and keyed by jig. Collectors.toMap
     * throws IllegalStateException if two blanks of the cam share a jig value, so jigs must be
     * unique per cam.
     */
    private void addChunkHistoryBlank(AddCamReq req, Long camId) {
        List<Blank> blanks = blankRepository.listByCamId(camId);
        Map<Integer, Blank> jigMap = blanks.stream().collect(Collectors.toMap(Blank::getJig, t -> t));
        List<BlankHistory> blankHistories = new ArrayList<>();
        for (AddCamBlankDto blank : req.getBlanks()) {
            Blank blankJig = jigMap.get(blank.getJig());
            BlankHistory blankHistory = new BlankHistory();
            blankHistory.setCamId(camId);
            blankHistory.setBlankId(blankJig.getId());
            blankHistory.setModelId(blank.getModelId());
            blankHistory.setOrderId(req.getOrderId());
            blankHistory.setMachineId(req.getMachineId());
            blankHistory.setJig(blank.getJig());
            blankHistory.setIsExist(Boolean.TRUE);
            blankHistories.add(blankHistory);
        }
        // An empty request list writes nothing.
        if (blankHistories.size() == 0) {
            return;
        }
        blankHistoryRepository.saveBatch(blankHistories);
    }

    @Override
    public void addRoundHistoryBlank(Long camId, List<Long> modelIds, Long blankId, Long orderId, Long machineId, Integer shape, Integer silo) {
        List<BlankHistory> historyList = blankHistoryRepository.getByCamId(camId);
        Map<Long, BlankHistory> blankHistoryMap = historyList.stream().collect(Collectors.toMap(BlankHistory::getModelId, e -> e, (e1, e2) -> e2));
        List<BlankHistory> blankHistories = new ArrayList<>();
        for (Long modelId : modelIds) {
            if (blankHistoryMap.get(modelId) != null) {
                continue;
            }
            BlankHistory blankHistory = new BlankHistory();
            blankHistory.setCamId(camId);
            blankHistory.setBlankId(shape == BlankShapeEnum.ROUND.type ? blankId : null);
            blankHistory.setModelId(modelId);
            blankHistory.setOrderId(orderId);
            blankHistory.setMachineId(machineId);
            blankHistory.setSilo(silo);
            blankHistory.setIsExist(Boolean.TRUE);
            blankHistories.add(blankHistory);
        }
        if (blankHistories.size() == 0) {

            return;
        }
        blankHistoryRepository.saveBatch(blankHistories);
    }

    @Override
    public StartCamRes startCam(StartCamReq startCamReq) {
        StartCamRes startCamRes = new StartCamRes();
        checkEquipment(startCamReq.getAutoCamId());
        List<Blank> blanks;
        if (startCamReq.getIsObsolete()) {
            blanks = blankRepository.listObsoleteByCamId(startCamReq.getId());
        } else {
            checkCamBlank(startCamReq.getId(), startCamReq.getAutoCamId());
            blanks = blankRepository.listByCamId(startCamReq.getId());
        }
        List<Long> blankIds = blanks.stream().map(Blank::getId).collect(Collectors.toList());
        // All blanks used in the launch are flagged nesting and USING before the parameters are
        // built.
        blankRepository.updateNesting(blankIds, true);
        blankRepository.updateUsageStatus(blankIds, BlankUsageStatusEnum.USING.usageStatus);

        updateButton(startCamReq);
        String patientLocalName = orderService.patientLocalName(startCamReq.getOrderId());
        String language = httpServletRequest.getHeader("Accept-Language");
        // The parameter file name is the integer-truncated DateUtil.getNowTime() value, a dash,
        // the cam id and ".json", e.g. "<time>-42.json" for cam 42. The start version is the cam
        // id, an underscore and the epoch milliseconds, e.g. "42_<millis>".
        String name = (int) DateUtil.getNowTime() + "-" + startCamReq.getId() + ".json";
        String startVersion = startCamReq.getId() + "_" + System.currentTimeMillis();
        ExeStartDto exeStartRes = getExeStartRes(startCamReq.getRegistrList(), name, startVersion, language);
        // An illegal-judged launch is forced to startup type 1. getStartCamParams then adds a
        // local cache path, sends an empty model list and asks the executable to reuse the old
        // model.
        if (startCamReq.getJudgeIllegal()) {
            startCamReq.setStartupType(1);
        }
        // Parameters are built from the first blank only (machine, silo, scale, material, shape);
        // the full list is used only by blankInfo below.
        StartCamParamDto startCamParams = getStartCamParams(blanks.get(0), startCamReq, language, patientLocalName);
        Order order = orderRepository.getById(startCamReq.getOrderId());
        // Full-mouth orders set isMillAreaInBlank to false; every other order type sets it to
        // true.
        if (order.getType() == OrderTypeEnum.FullMouth.code) {
            startCamParams.setIsMillAreaInBlank(Boolean.FALSE);
        } else {
            startCamParams.setIsMillAreaInBlank(Boolean.TRUE);
        }
        blankInfo(blanks, startCamParams);
        // The write target is derived from the executable path resolved in getExeStartRes, and the
        // same file name is passed in the command-line parameters.
        WriteFileDto writeFileRes = getWriteFileRes(startCamParams, exeStartRes.getPath(), name);
        startCamRes.setWriteFile(writeFileRes);
        startCamRes.setExeStart(exeStartRes);
        startCamRes.setIsAutoCam(startCamReq.getIsStartAutoCam());
        // The callback path is built from the same startVersion as the executable parameters, so
        // this launch's callback file matches its version string.
        List<String> callbackJsonPath = Collections.singletonList(PathUtil.camCallBackJson(startCamReq.getWorkspace(), patientLocalName, startVersion));
        startCamRes.setCallBackJsonAbsolutePath(callbackJsonPath);
        // Persists the launch flags on the cam by id; orderAutoCamId copies the request's
        // autoCamId, null included.
        Cam cam = new Cam();
        cam.setId(startCamReq.getId());
        cam.setIsAutoCam(startCamReq.getIsStartAutoCam());
        cam.setFineTuning(startCamReq.getFineTuning());
        cam.setIsObsolete(startCamReq.getIsObsolete());
        cam.setMillingConfirm(startCamReq.getMillingConfirm());
        cam.setOrderAutoCamId(startCamReq.getAutoCamId() == null ? null : startCamReq.getAutoCamId());
        camRepository.updateById(cam);
        // Order status and tooth status change only on normal starts; obsolete restarts leave them
        // as they are.
        if (!startCamReq.getIsObsolete()) {
            orderRepository.updateOrderStatusById(startCamReq.getOrderId(), OrderStatusEnum.IN_PROCESSING);
            toothRepository.updateToothStatusByModelIds(startCamReq.getFileModelIds(), ToothStatusEnum.IN_NEST.code);
        }
        //把startCam Json存储，返回数据改为读取地址和加密id
        WriteFileDto writeFile = startCamRes.getWriteFile();
        // The full parameter JSON is kept on the server. The data in the returned write-file DTO
        // is then swapped for a request address and an encrypted row id, which getStartCamParam
        // accepts to return that JSON.
        StartAutoCamJson startAutoCamJson = new StartAutoCamJson();
        startAutoCamJson.setJson(JSONObject.toJSONString(writeFile.getData()));
        startAutoCamJsonRepository.save(startAutoCamJson);
        writeFile.setData(getNewData(startAutoCamJson.getId()));
        return startCamRes;
    }

    /**
     * 获取替换的数据
     *
     * @param id
     * @return
     */
    private HashMap<String, Object> getNewData(Long id) {
        HashMap<String, Object> newData = new HashMap<>();
        String requestAddress = httpServletRequest.getRequestURL().toString().replaceAll(httpServletRequest.getRequestURI().substring(1), "");
        newData.put("requestAddress", requestAddress);
        newData.put("encryption", AesUtil.encrypt(String.valueOf(id)));
        return newData;
    }

    @Override
    public StartCamRes startCam(StartCamReq startCamReq, Boolean updateBlankStatus) {
        List<Blank> blanks = blankRepository.listByCamId(startCamReq.getId());
        if (!(blanks.size() == 0 || startCamReq.getFineTuning())) {
            blankRepository.updateResourceIfIsTempBlank(blanks.stream().map(Blank::getId).collect(Collectors.toSet()));
        }
        startCamReq.setJudgeIllegal(false);
        if (startCamReq.getSilo() != null) {
            // Only blanks and history rows whose silo differs are written. The history row is
            // found by cam id per changed blank, so a cam with blank history is expected here.
            List<Blank> changeSiloBlanks = blankRepository.listByCamId(startCamReq.getId());
            for (Blank blank : changeSiloBlanks) {
                if (!Objects.equals(blank.getSilo(), startCamReq.getSilo())) {
                    blank.setSilo(startCamReq.getSilo());
                    blankRepository.updateById(blank);
                    BlankHistory blankHistory = blankHistoryRepository.oneByCamId(blank.getCamId());
                    if (!Objects.equals(blankHistory.getSilo(), startCamReq.getSilo())) {
                        blankHistory.setSilo(startCamReq.getSilo());
                        blankHistoryRepository.updateById(blankHistory);
                    }

                }
            }
        }
        return startCam(startCamReq);
    }

    /**
     * Sets a CAM serial on each listed machine from its equipment model and the first blank's
     * shape, then stores the list in the parameters. For example, C420 with CHUNK becomes "C420-G"
     * and D500 with ROUND becomes "D500-C-X". Model and shape pairs not listed keep their serial
     * unchanged.
     */
    private void equipmentInfo(List<Blank> blanks, StartCamParamDto startCamParams) {
        List<CamEquipmentDto> camEquipmentList = millEquipmentService.listForCam();
        for (CamEquipmentDto camEquipmentDto : camEquipmentList) {
            if (camEquipmentDto.getEquipmentModel().equals("C420") && blanks.get(0).getShape() == BlankShapeEnum.CHUNK.type) {
                camEquipmentDto.setSerial("C420-G");
            }
            if (camEquipmentDto.getEquipmentModel().equals("C420") && blanks.get(0).getShape() == BlankShapeEnum.PILLAR.type) {
                camEquipmentDto.setSerial("C420-P");
            }
            if (camEquipmentDto.getEquipmentModel().equals("C530") && blanks.get(0).getShape() == BlankShapeEnum.CHUNK.type) {
                camEquipmentDto.setSerial("P53-Multi");
            }
            if (camEquipmentDto.getEquipmentModel().equals("P53DC") && blanks.get(0).getShape() == BlankShapeEnum.CHUNK.type) {
                camEquipmentDto.setSerial("P53-DC-Multi");
            }
            if (camEquipmentDto.getEquipmentModel().equals("C530") && blanks.get(0).getShape() == BlankShapeEnum.ROUND.type) {
                camEquipmentDto.setSerial("P53-X");
            }
            if (camEquipmentDto.getEquipmentModel().equals("P53DC") && blanks.get(0).getShape() == BlankShapeEnum.ROUND.type) {
                camEquipmentDto.setSerial("P53-DC-X");
            }
            if (camEquipmentDto.getEquipmentModel().equals("P55D") && blanks.get(0).getShape() == BlankShapeEnum.ROUND.type) {
                camEquipmentDto.setSerial("P55D");
            }
            if (camEquipmentDto.getEquipmentModel().equals("P55D") && blanks.get(0).getShape() == BlankShapeEnum.CHUNK.type) {
                camEquipmentDto.setSerial("P55D-Multi");
            }
            if (camEquipmentDto.getEquipmentModel().equals("D500") && blanks.get(0).getShape() == BlankShapeEnum.ROUND.type) {
                camEquipmentDto.setSerial("D500-C-X");
            }
            if (camEquipmentDto.getEquipmentModel().equals("D500") && blanks.get(0).getShape() == BlankShapeEnum.CHUNK.type) {
                camEquipmentDto.setSerial("D500-Multi-X");
            }
            if (camEquipmentDto.getEquipmentModel().equals("P54D") && blanks.get(0).getShape() == BlankShapeEnum.CHUNK.type) {
                camEquipmentDto.setSerial("P54D-Multi");
            }
        }
        startCamParams.setCamEquipmentList(camEquipmentList);
    }

    /**
     * Records the pressed action on the auto-cam: 1 for fine-tuning, 2 for obsolete, 3 for milling
     * confirm. updateButton is called once for each true flag, in that order.
     */
    private void updateButton(StartCamReq startCamReq) {
        if (startCamReq.getFineTuning()) {
            autoCamRepository.updateButton(startCamReq.getAutoCamId(), 1);
        }
        if (startCamReq.getIsObsolete()) {
            autoCamRepository.updateButton(startCamReq.getAutoCamId(), 2);
        }
        if (startCamReq.getMillingConfirm()) {
            autoCamRepository.updateButton(startCamReq.getAutoCamId(), 3);
        }
    }

    /**
     * 返回开启CAM参数
     *
     * @param blank
     * @param startCamReq
     * @param language
     * @param patientLocalName
     * @return
     */
    public StartCamParamDto getStartCamParams(Blank blank, StartCamReq startCamReq, String language, String patientLocalName) {
        Order order = orderRepository.getById(startCamReq.getOrderId());
        Cam cam = camRepository.getById(blank.getCamId());
        StartCamParamDto startCamParams = new StartCamParamDto();
        if (startCamReq.getIsStartAutoCam()) {
            // Virtual autonest blanks skip model validation and NC generation.
            boolean virtually = blank.getResource() == BlankResourceEnum.AUTONEST_VIRTUALLY.resource;
            startCamParams.setIsCheckModelValid(virtually ? Boolean.FALSE : Boolean.TRUE);
            startCamParams.setIsGenerateNC(virtually ? Boolean.FALSE : Boolean.TRUE);
            AutoCamConfig autoCamConfig = autoCamConfigService.getAutoCamConfig();
            // The order of these two checks matters: the config's confirm mode turns NC generation
            // off, then a milling-confirm request turns it back on. A virtual blank with
            // millingConfirm true therefore still ends with isGenerateNC true.
            if (autoCamConfig.getAutoMilling().intValue() == AutoCamConfigEnum.AUTO_MILLING_CONFIRM.getStatus()) {
                startCamParams.setIsGenerateNC(Boolean.FALSE);
            }
            if (startCamReq.getMillingConfirm()) {
                startCamParams.setIsGenerateNC(Boolean.TRUE);
            }
            startCamParams.setIsForceGenerateNC(Boolean.FALSE);
        }
        // An obsolete restart asks the executable to delete all of the auto-cam's models.
        if (startCamReq.getIsObsolete()) {
            AutoCam autoCam = autoCamRepository.getById(startCamReq.getAutoCamId());
            startCamParams.setDeleteModelIds(autoCam.getModelIds());
            if (!CollectionUtils.isEmpty(autoCam.getNcFiledIds())) {
                List<ResetBatchDto> resetBatchList = new ArrayList<>();
                for (Long ncFiledId : autoCam.getNcFiledIds()) {
                    FileExt ncFileExt = fileExtRepository.getOneByFileId(ncFiledId);
                    // Only NC files with a batch id that are not marked milled are reset; a null
                    // hasMilled counts as not milled. Each one is also passed to millService and
                    // triggers removeCamName, whose repeat calls make no change once the patient
                    // name has been removed.
                    if (ncFileExt != null && ncFileExt.getNcBatchId() != null && !Boolean.TRUE.equals(ncFileExt.getHasMilled())) {
                        resetBatchList.add(new ResetBatchDto(Long.valueOf(ncFileExt.getNcBatchId().longValue()), true));
                        millService.handleCamQueueByNcIdV2(ncFileExt.getFileId());
                        this.removeCamName(autoCam.getCamId(), order.getPatientName());
                    }
                }
                startCamParams.setNcResetBatchs(resetBatchList);
            } else {
                // With no NC files, the patient's name is still removed from the cam name.
                this.removeCamName(autoCam.getCamId(), order.getPatientName());
            }

        }
        // Milling confirm limits the run to the models returned for milling and clears the delete
        // list set above.
        if (startCamReq.getMillingConfirm()) {
            List<Long> millingModelIds = autoCamService.getMIllingModelIds(startCamReq.getAutoCamId());
            startCamParams.setAppointModelIds(millingModelIds);
            startCamParams.setDeleteModelIds(Collections.emptyList());
        }

        // Unlock-delete models are appended after every earlier rule, so they are sent even on
        // milling-confirm launches. The LinkedHashSet drops duplicates and keeps the order, e.g.
        // [3, 4] plus [4, 7] gives [3, 4, 7].
        List<Long> unlockDeleteModelIds = camUnlockDeleteModelRepository.listModelIdsByCamId(cam.getId());
        if (!CollectionUtils.isEmpty(unlockDeleteModelIds)) {
            Set<Long> deleteModelIds = new LinkedHashSet<>();
            if (!CollectionUtils.isEmpty(startCamParams.getDeleteModelIds())) {
                deleteModelIds.addAll(startCamParams.getDeleteModelIds());
            }
            deleteModelIds.addAll(unlockDeleteModelIds);
            startCamParams.setDeleteModelIds(new ArrayList<>(deleteModelIds));
        }

        startCamParams.setOrderAutoCamId(startCamReq.getAutoCamId() == null ? null : startCamReq.getAutoCamId().toString());
        startCamParams.setIsStartAutoCam(startCamReq.getIsStartAutoCam() ? Boolean.TRUE : Boolean.FALSE);
        startCamParams.setTaskType("camDownload");
        startCamParams.setNcCallBackType(TaskType.CAM_UPLOAD.code);
        startCamParams.setCloseCallBackType(TaskType.CAM_UPLOAD.code);
        startCamParams.setStaffId(-1);
        startCamParams.setStartupType(startCamReq.getStartupType());
        // The parameter's order id and order name carry the cam's id and name, not the dental
        // order's.
        startCamParams.setOrderId(startCamReq.getId());
        startCamParams.setOrderName(cam.getName());
        startCamParams.setLanguage(TransLanguageUtil.languageTrans(language));
        // A blank with no silo is sent as silo 1.
        startCamParams.setSilo(Objects.isNull(blank.getSilo()) ? 1 : blank.getSilo().intValue());
        startCamParams.setStrategy(startCamReq.getStrategy());
        startCamParams.setCamEquipmentId(blank.getMachineId());
        startCamParams.setEnlargeScale(blank.getEnlargeScale());
        if (startCamReq.getStartupType() == 1) {
            startCamParams.setLocalCachePath(getCamLocalPath(startCamReq, patientLocalName));
        }
        if (startCamReq.getIp() != null) {
            startCamParams.setRequestAddress(startCamReq.getIp());
        }
        // Models are listed here, but an illegal-judged launch replaces them with an empty list
        // just below. The tooth query used for pavilion info then runs with no model ids.
        startCamParams.setWorkSpace(PathUtil.camOrderWork(startCamReq.getWorkspace(), patientLocalName));
        List<StartCamParamDto.model> modelInfoList = getModelInfoList(startCamReq, patientLocalName);
        startCamParams.setModelInfoList(modelInfoList);

        if (startCamReq.getJudgeIllegal()) {
            startCamParams.setModelInfoList(new ArrayList<>());
            startCamParams.setIsUseOldModel(true);
        }
        // The jig comes from the request first, then the current auto-cam, then the old auto-cam.
        // For example, request null, current null and old 9 gives jig 9. The result is saved back
        // on the current auto-cam when that record exists. If none of the three has a jig, a
        // BusinessRuntimeException is thrown.
        AutoCam autoCam = autoCamRepository.getById(startCamReq.getAutoCamId());
        AutoCam oldAutoCam = autoCamRepository.getById(startCamReq.getOldAutoCamId());
        Long jigId = Objects.isNull(startCamReq.getJigId()) ? (Objects.isNull(autoCam.getJigId()) ? oldAutoCam.getJigId() : autoCam.getJigId()) : startCamReq.getJigId();
        if (Objects.nonNull(autoCam)) {
            autoCam.setJigId(jigId);
            autoCamRepository.updateById(autoCam);
        }
        if (Objects.isNull(jigId)) {
            throw new BusinessRuntimeException("缺失jigId 调试用 需要传jigId的地方太多了");
        }

        MillEquipmentJig millEquipmentJig = millEquipmentJigRepository.getById(jigId);
        // The blank's machine wins; the jig's mill equipment is used only when the blank has none.
        Long machineId = Objects.nonNull(blank.getMachineId()) ? blank.getMachineId() : millEquipmentJig.getMillEquipmentId();
        startCamParams.setStrategyMachines(buildStrategyMachines(machineId, null, startCamReq.getWorkspace(), jigId));
        Set<Long> modelIds = startCamParams.getModelInfoList().stream().map(StartCamParamDto.model::getModelId).collect(Collectors.toSet());
        List<Tooth> teeth = toothRepository.listByCondition(new SerachToothDto()
            .setOrderId(startCamReq.getOrderId())
            .setInModelId(modelIds));
        startCamParams.setStrategyPavilionInfo(buildStrategyPavilionInfo(startCamReq.getWorkspace(), blank.getShape(), blank.getMaterialId(), machineId, teeth, startCamParams.getStrategyMachines(), jigId));
        return startCamParams;
    }

    @NotNull
    private List<String> getRepairTypes(StartCamParamDto startCamParams, Long orderId) {
        if (CollectionUtils.isEmpty(startCamParams.getModelInfoList())) {
            return new ArrayList<>();
        }
        Set<Long> modelIds = startCamParams.getModelInfoList().stream().map(StartCamParamDto.model::getModelId).collect(Collectors.toSet());
        List<Tooth> teeth = toothRepository.listByCondition(new SerachToothDto()
            .setOrderId(orderId)
            .setInModelId(modelIds));
        return teeth.stream().map(t -> CamStyleTypeEnum.converCamStyleType(t.getRepairType()).name).collect(Collectors.toList());
    }

    /**
     * Picks the strategy machine for the equipment and fills the pavilion info from it and the
     * resolved jig. The first match on the equipment's own id wins; failing that, the first whose
     * mode code equals the equipment type's code. If neither matches, an empty info object is
     * returned. The jig STL path is local: workspace "W", mode "M1", version "2" and jig path
     * "a/b/j.stl" give "W/strategy/M1/2/jig/j.stl".
     */
    private StartCamParamDto.StrategyPavilionInfo buildStrategyPavilionInfo(String workspace, Integer shape, Long materialId, Long camEquipmentId, List<Tooth> teeth, List<UpCamStrategyMachines> strategyMachines, Long jigId) {
        List<String> repairTypes = teeth.stream().filter(t -> t.getMaterialId().equals(materialId)).map(t -> CamStyleTypeEnum.converCamStyleType(t.getRepairType()).name).collect(Collectors.toList());
        StartCamParamDto.StrategyPavilionInfo strategyPavilionInfo = new StartCamParamDto.StrategyPavilionInfo();
        MillEquipment equipment = millEquipmentRepository.oneById(camEquipmentId);
        Optional<UpCamStrategyMachines> optionalUpCamStrategyMachines = strategyMachines.stream().filter(t -> t.getLocalServerMachineId().equals(camEquipmentId)).findFirst();
        if (!optionalUpCamStrategyMachines.isPresent()) {
            optionalUpCamStrategyMachines = strategyMachines.stream().filter(t -> t.getModeCode().equals(EquipmentType.getTypeByCode(equipment.getEquipmentType()))).findFirst();
        }
        if (optionalUpCamStrategyMachines.isPresent()) {
            UpCamStrategyMachines upCamStrategyMachine = optionalUpCamStrategyMachines.get();
            strategyPavilionInfo.setStrategyPath(upCamStrategyMachine.getStrategyPath());
            strategyPavilionInfo.setMachinePath(upCamStrategyMachine.getMachinePath());
            strategyPavilionInfo.setMachineId(upCamStrategyMachine.getMachineId());
            strategyPavilionInfo.setLocalServerMachineId(upCamStrategyMachine.getLocalServerMachineId());
            strategyPavilionInfo.setMachineName(upCamStrategyMachine.getMachineName());
            strategyPavilionInfo.setToolConfig("standard");
            MaterialClass materialClass = materialClassRepository.getById(materialId);
            UpCamJig upCamJig = millEquipmentJigService.getUpCamJig(jigId);
            strategyPavilionInfo.setJigId(upCamJig.getJigId());
            strategyPavilionInfo.setLocalServerJigId(upCamJig.getId());
            strategyPavilionInfo.setJigName(upCamJig.getJigName());
            String localPath = workspace + "/" + "strategy" + "/" + upCamStrategyMachine.getModeCode() + "/" + upCamStrategyMachine.getVersion() + "/";
            upCamJig.setMinioJigStlPath(minIoService.httpsPathSplicing(upCamJig.getJigPath()));
            if (StringUtils.isNotBlank(upCamJig.getJigPath())) {
                String jigPathName = upCamJig.getJigPath().substring(upCamJig.getJigPath().lastIndexOf("/") + 1);
                strategyPavilionInfo.setJigStlPath(localPath + "jig" + "/" + jigPathName);
            }
        }
        return strategyPavilionInfo;
    }

    /**
     * Renames two material names to the spellings shown here and returns any other name unchanged;
     * a null name throws.
     */
    private String convertMaterialName(String materialName) {
        if (materialName.equals("SinteringMetal")) {
            return "Sintering-Metal";
        }
        if (materialName.equals("Wax")) {
            return "WAX";
        }
        return materialName;
    }

    /**
     * 构建开启CAM参数
     *
     * @param blankEquipmentId
     * @param equipmentIdList
     * @param workspace
     * @return
     */
    @Override
    public List<UpCamStrategyMachines> buildStrategyMachines(Long blankEquipmentId, List<Long> equipmentIdList, String workspace, Long jigId) {
        List<MillEquipment> equipmentList = millEquipmentRepository.list().stream().filter(t -> t.getIsExisted().equals(true)).collect(Collectors.toList());
        if (blankEquipmentId != null && equipmentList.stream().noneMatch(t -> t.getId().equals(blankEquipmentId))) {
            // oneById may return null for an unknown id; that entry is dropped by the remove(null)
            // below before the loop dereferences it.
            equipmentList.add(millEquipmentRepository.oneById(blankEquipmentId));
        }
        if (CollectionUtil.isNotEmpty(equipmentIdList)) {
            equipmentList = equipmentList.stream().filter(o -> equipmentIdList.contains(o.getId())).collect(Collectors.toList());
        }
        // When several stored strategy machines share a mode code, the last one read wins.
        Map<String, StrategyMachine> strategyMachineMap = strategyMachineRepository.all().stream().collect(Collectors.toMap(StrategyMachine::getModeCode, e -> e, (e1, e2) -> e2));
        List<UpCamStrategyMachines> upCamStrategyMachines = new ArrayList<>();
        equipmentList.remove(null);
        for (MillEquipment millEquipment : equipmentList) {

            StrategyMachine strategyMachine = strategyMachineMap.get(EquipmentType.getTypeByCode(millEquipment.getEquipmentType()));
            // Equipment whose type has no strategy machine is left out of the result.
            if (Objects.isNull(strategyMachine)) {
                continue;
            }
            UpCamStrategyMachines upCamStrategyMachine = new UpCamStrategyMachines();
            upCamStrategyMachine.setLocalServerMachineId(millEquipment.getId());
            upCamStrategyMachine.setModeCode(strategyMachine.getModeCode());
            upCamStrategyMachine.setMachineId(strategyMachine.getMachineId());
            upCamStrategyMachine.setMachineName(strategyMachine.getMachineName());
            String localPath = workspace + "/" + "strategy" + "/" + strategyMachine.getModeCode() + "/" + strategyMachine.getVersion() + "/";
            upCamStrategyMachine.setMinioStrategyPath(minIoService.httpsPathSplicing(strategyMachine.getStrategyPath()));
            String strategyPathName = strategyMachine.getStrategyPath().substring(strategyMachine.getStrategyPath().lastIndexOf("/") + 1);
            upCamStrategyMachine.setStrategyPath(localPath + strategyPathName);
            upCamStrategyMachine.setMinioMachinePath(minIoService.httpsPathSplicing(strategyMachine.getMachinePath()));
            String machinePathName = strategyMachine.getMachinePath().substring(strategyMachine.getMachinePath().lastIndexOf("/") + 1);
            upCamStrategyMachine.setMachinePath(localPath + machinePathName);
            upCamStrategyMachine.setMinioMachinePicPath(minIoService.httpsPathSplicing(strategyMachine.getMachinePicPath()));
            String minioMachinePicPathName = strategyMachine.getMachinePicPath().substring(strategyMachine.getMachinePicPath().lastIndexOf("/") + 1);
            upCamStrategyMachine.setMachinePicPath(localPath + minioMachinePicPathName);
            upCamStrategyMachine.setVersion(strategyMachine.getVersion());
            List<Jig> jigs = jigRepository.listByStrategyMachineId(strategyMachine.getId());
            List<UpCamJig> upCamJigs = new ArrayList<>();
            for (Jig jig : jigs) {
                UpCamJig upCamJig = new UpCamJig();
                upCamJig.setId(jig.getId());
                upCamJig.setLocalServerJigId(jig.getId());
                upCamJig.setJigId(jig.getJigId());
                upCamJig.setJigName(jig.getJigName());
                upCamJig.setMinioJigStlPath(minIoService.httpsPathSplicing(jig.getJigPath()));
                // Local jig STL and picture paths are set only when the remote path is non-blank;
                // otherwise only the remote object-storage fields are filled.
                if (StringUtils.isNotBlank(jig.getJigPath())) {
                    String jigPathName = jig.getJigPath().substring(jig.getJigPath().lastIndexOf("/") + 1);
                    upCamJig.setJigStlPath(localPath + "jig" + "/" + jigPathName);
                    upCamJig.setMinioJigPicPath(minIoService.httpsPathSplicing(jig.getJigPicPath()));
                }
                if (StringUtils.isNotBlank(jig.getJigPicPath())) {
                    String jigPicPathName = jig.getJigPicPath().substring(jig.getJigPicPath().lastIndexOf("/") + 1);
                    upCamJig.setJigPicPath(localPath + "jig" + "/" + jigPicPathName);
                    upCamJig.setMinioJigPicPath(minIoService.httpsPathSplicing(jig.getJigPicPath()));
                }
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
     * Returns the request's local path, or the cam temp path built from workspace, patient name
     * and cam id, with its last character cut off. For example, "C:/cam/temp/" becomes
     * "C:/cam/temp". The path is therefore expected to end with a separator.
     */
    private String getCamLocalPath(StartCamReq startCamReq, String patientLocalName) {
        if (startCamReq.getLocalPath() != null) {
            return startCamReq.getLocalPath().substring(0, startCamReq.getLocalPath().length() - 1);
        }
        String localPath = PathUtil.camTemp(startCamReq.getWorkspace(), patientLocalName, startCamReq.getId());
        return localPath.substring(0, localPath.length() - 1);
    }

    /**
     * Round cams send a single blank spec taken from the first blank. Other shapes send specs for
     * all blanks, using the first blank's shape.
     */
    public void blankInfo(List<Blank> blanks, StartCamParamDto startCamParams) {
        Blank blank = blanks.get(0);
        boolean round = blank.getShape() == BlankShapeEnum.ROUND.type;
        if (round) {
            startCamParams.setBlankData(specificationService.getSpecification(blank));
            return;
        }
        startCamParams.setBlankInfoList(specificationService.getSpecifications(blanks, blank.getShape()));
    }

    /**
     * Builds one model entry per requested model id, in request order, with its zip path, model
     * type, height and optional collet (the jig of the matching blank DTO). Full-mouth orders take
     * the model type from the model file's type; other orders take it from the tooth's repair
     * type. Every model must have a FileExt row, and for non-full-mouth orders a tooth, because
     * both are dereferenced without checks.
     */
    private List<StartCamParamDto.model> getModelInfoList(StartCamReq startCamReq, String patientLocalName) {
        List<Long> modelIds = startCamReq.getFileModelIds();
        if (ObjectUtils.isEmpty(modelIds)) {
            return new ArrayList<>();
        }
        Map<Long, Integer> modelJigMap = null;
        if (!ObjectUtils.isEmpty(startCamReq.getAddCamBlanks())) {
            // If several blank DTOs name the same model, the last one's jig becomes its collet.
            modelJigMap = startCamReq.getAddCamBlanks().stream().collect(Collectors.toMap(AddCamBlankDto::getModelId, AddCamBlankDto::getJig, (e1, e2) -> e2));
        }
        List<FileExt> fileExts = fileExtRepository.listByFileIds(modelIds);
        // These maps use toMap without a merge function, so two FileExt rows for one file, or two
        // teeth for one model, make the call throw.
        Map<Long, FileExt> fileExtMap = fileExts.stream().collect(Collectors.toMap(FileExt::getFileId, e -> e));
        List<Tooth> teeth = toothRepository.listByModelIds(modelIds);
        Map<Long, Tooth> teethMap = teeth.stream().collect(Collectors.toMap(Tooth::getModelId, t -> t));
        List<StartCamParamDto.model> modelInfoList = new ArrayList<>();
        for (Long modelId : modelIds) {
            Tooth tooth = teethMap.get(modelId);
            StartCamParamDto startCamNewParams = new StartCamParamDto();
            StartCamParamDto.model startCamModel = startCamNewParams.new model();
            startCamModel.setModelId(modelId);
            startCamModel.setModelPath(PathUtil.camModelZip(startCamReq.getWorkspace(), patientLocalName, modelId));
            if (orderRepository.getById(startCamReq.getOrderId()).getType().equals(OrderTypeEnum.FullMouth.code)) {
                File file = fileRepository.getById(modelId);
                startCamModel.setModelType(ParamConversion.getCamStyleTypeNameForDentureCad(file.getType()));
            } else {
                startCamModel.setModelType(ParamConversion.getCamStyleTypeName(tooth.getRepairType(), null));
            }
            startCamModel.setModelHeight(fileExtMap.get(modelId).getHeight());
            if (modelJigMap != null) {
                startCamModel.setColletId(modelJigMap.get(modelId));
            }
            modelInfoList.add(startCamModel);
        }
        return modelInfoList;
    }

    /**
     * Resolves the executable name and folder from the registry entries and builds its argument
     * list. The list is "netcall", the start-up folder plus the parameter file name, the
     * translated language, "startVersion=" plus the version, and "--offline". The file name and
     * version must match those used by startCam for the write target and callback path.
     */
    public ExeStartDto getExeStartRes(List<RegistryDto> registryList, String name, String startVersion, String language) {
        Map<String, String> map = RegistryUtil.getInfo(registryList);
        String softPath = map.get(RegistryUtil.PATH);
        String app = map.get(RegistryUtil.APP);

        ExeStartDto exeStartRes = new ExeStartDto();
        exeStartRes.setName(app);
        exeStartRes.setPath(PathUtil.getPath(softPath));
        List<String> params = new ArrayList<>();
        params.add("netcall");
        params.add("UPlinkStartUp" + "/" + name);
        params.add("uplinkLanguage=" + TransLanguageUtil.languageTrans(language));
        //增加startVersion
        params.add("startVersion=" + startVersion);
        //增加offline
        params.add("--offline");
        exeStartRes.setExtraParamList(params);
        return exeStartRes;
    }

    /**
     * Wraps the parameters in a write instruction that truncates the target file, which sits at
     * PathUtil.camWritePath under the executable's path.
     */
    public WriteFileDto getWriteFileRes(Object startCamParams, String softPath, String name) {
        WriteFileDto writeFileRes = new WriteFileDto();
        writeFileRes.setData(startCamParams);
        writeFileRes.setFilePath(PathUtil.camWritePath(softPath, name));
        writeFileRes.setMethod(FileMethodEnum.TRUNCATE.code);
        return writeFileRes;
    }

    @Override
    public Cam getById(Long camId) {
        return camRepository.getById(camId);
    }

    @Override
    public List<Cam> getByIds(Collection<Long> ids) {
        return camRepository.getByIds(ids);
    }


    @Override
    public Long addCamNewMilling(String name, Integer blankType) {
        Cam cam = new Cam();
        cam.setName(name + DateUtil.getNowTime());
        cam.setType(blankType);
        cam.setIsAutoCam(false);
        cam.setFineTuning(false);
        cam.setMillingConfirm(false);
        camRepository.save(cam);
        return cam.getId();
    }

    /**
     * 微调时从CAM案例中移除模型
     *
     * @param req
     */
    @Override
    public void updateCamOrder(CloudUpdateCamOrderReq req) {
        if (ObjectUtils.isEmpty(req.getFileModelIds())) {
            return;
        }
        if (req.getType() != 2) {
            return;
        }
        Cam cam = camRepository.getById(req.getCamOrderId());
        if (!cam.getFineTuning()) {
            return;
        }
        AutoCam autoCam = autoCamRepository.getById(cam.getOrderAutoCamId());
        List<Long> modelIds = autoCam.getModelIds();
        // List.remove(Object) drops the first occurrence of each id, changing the auto-cam's own
        // list before it is saved.
        req.getFileModelIds().forEach(modelIds::remove);
        autoCam.setModelIds(modelIds);
        autoCamRepository.updateById(autoCam);
        autoCamBatchService.updateModelIds(autoCam.getAutoCamBatchId(), req.getFileModelIds());
        // 重置移除模型所用料块的camId
        for (Long modelId : req.getFileModelIds()) {
            BlankHistory blankHistory = blankHistoryRepository.oneByModelIdAndCamId(modelId, req.getCamOrderId());
            if (Objects.nonNull(blankHistory)) {
                blankRepository.reSetCamIdById(blankHistory.getBlankId());
            }
        }
        toothRepository.updateToothStatusByModelIds(req.getFileModelIds(), ToothStatusEnum.WAIT_NEST.code);
        //判断是否还有案例
        if (modelIds.size() > 0) {
            return;
        }
        //没有案例就移除cam的和所有的文件的关联混料信息
        List<Blank> blanks = blankRepository.listByCamId(cam.getId());
        blanks.forEach(e -> e.setIsNesting(Boolean.FALSE));
        blankRepository.updateBatchByIds(blanks);
        // Round cams keep their blank links and history; other shapes have all their blanks reset
        // and history rows deleted.
        if (cam.getType() != BlankShapeEnum.ROUND.type) {
            blankRepository.reSetByCamId(cam.getId());
            blankHistoryRepository.deleteByCamId(cam.getId());
        }
        autoCamRepository.removeById(autoCam.getId());
        AutoCamBatch autoCamBatch = autoCamBatchRepository.getById(autoCam.getAutoCamBatchId());
        // The batch is marked COMPLETED only when its own model list is already empty.
        if (autoCamBatch.getModelIds().size() == 0) {
            autoCamBatchRepository.updateStatus(autoCamBatch.getId(), AutoCamBatchStatusEnum.COMPLETED.code);
        }
    }

    @Override
    public void batchCheckCamBlank(List<Long> camIds) {
        for (Long camId : camIds) {
            Cam cam = camRepository.getById(camId);
            AssertUtil.isTrue(cam != null, "cam: " + camId);
            checkCamBlank(camId, cam.getOrderAutoCamId());
        }
    }

    @Override
    public void removeCamName(Long id, String patientName) {
        Cam cam = this.getById(id);
        if (cam == null) {
            return;
        }
        String s = this.buildRemoveName(cam.getName(), patientName);
        if (cam.getName() == null || !cam.getName().equals(s)) {
            camRepository.lambdaUpdate()
                .set(Cam::getName, s)
                .eq(Cam::getId, cam.getId())
                .update();
        }
    }

    @Override
    public StartCamParamDto.StrategyPavilionInfo getStrategyPavilionInfo(StrategyPavilionInfoReq req) {
        Cam cam = camRepository.getById(req.getCamId());
        List<Blank> blanks = blankRepository.listObsoleteByCamId(cam.getId());
        if (req.getCamEquipmentId() == null) {
            req.setCamEquipmentId(blanks.get(0).getMachineId());
        }
        List<UpCamStrategyMachines> upCamStrategyMachines = buildStrategyMachines(blanks.get(0).getMachineId(), null, req.getWorkspace(), req.getJigId());
        AutoCamBatch autoCamBatch = autoCamBatchRepository.getById(req.getAutoCamBatchId());
        List<Tooth> teeth = toothRepository.listByCondition(new SerachToothDto()
            .setOrderId(autoCamBatch.getOrderId())
            .setInModelId(autoCamBatch.getModelIds()));
        return buildStrategyPavilionInfo(req.getWorkspace(), cam.getType(), blanks.get(0).getMaterialId(), req.getCamEquipmentId(), teeth, upCamStrategyMachines, req.getJigId());
    }

    @Override
    public Boolean replaceCamTemp(ReplaceCamTempReq req) {
        Temp replace = BeanCopierUtil.copy(req, Temp.class);
        Temp before = tempRepository.getByCamId(req.getCamId());
        replace.setId(before.getId());
        tempRepository.updateById(replace);
        return true;
    }

    @Override
    public void downloadCorrugatedDiscStrategyPavilion() {

    }

    @Override
    public String getStartCamParam(GetStartCamParamReq getStartCamParamReq) {
        String id = AesUtil.decrypt(getStartCamParamReq.getEncryption());
        StartAutoCamJson startAutoCamJson = startAutoCamJsonRepository.getById(Long.valueOf(id));
        return startAutoCamJson.getJson();
    }

    @Override
    public List<UpCamStrategyMachines> getStrategyMachines(StrategyMachineReq req) {
        Blank blank = blankRepository.oneByCamIdContainExhausted(req.getId());
        return buildStrategyMachines(blank.getMachineId(), null, req.getWorkspace(), req.getJigId());
    }

    @Override
    public List<UpCamStrategyMachines> getStrategyMachinesEcho() {
        List<StrategyMachine> list = strategyMachineRepository.list().stream().filter(StrategyMachine::getIsExisted).collect(Collectors.toList());
        List<UpCamStrategyMachines> upCamStrategyMachines = new ArrayList<>();
        for (StrategyMachine strategyMachine : list) {
            UpCamStrategyMachines upCamStrategyMachine = new UpCamStrategyMachines();
            upCamStrategyMachine.setLocalServerMachineId(strategyMachine.getId());
            upCamStrategyMachine.setModeCode(strategyMachine.getModeCode());
            upCamStrategyMachine.setMachineId(strategyMachine.getMachineId());
            upCamStrategyMachine.setMachineName(strategyMachine.getMachineName());
            upCamStrategyMachine.setMinioStrategyPath(minIoService.httpsPathSplicing(strategyMachine.getStrategyPath()));
            upCamStrategyMachine.setMinioMachinePath(minIoService.httpsPathSplicing(strategyMachine.getMachinePath()));
            upCamStrategyMachine.setMinioMachinePicPath(minIoService.httpsPathSplicing(strategyMachine.getMachinePicPath()));
            upCamStrategyMachine.setArgument(strategyMachine.getArgument());
            upCamStrategyMachine.setSupplierName(strategyMachine.getSupplierName());
            upCamStrategyMachine.setBlankVolume(strategyMachine.getBlankVolume());
            upCamStrategyMachine.setBlankAuto(strategyMachine.getBlankAuto());
            List<Jig> jigs = jigRepository.listByStrategyMachineId(strategyMachine.getId());
            List<UpCamJig> upCamJigs = new ArrayList<>();
            for (Jig jig : jigs) {
                UpCamJig upCamJig = new UpCamJig();
                upCamJig.setId(jig.getId());
                upCamJig.setLocalServerJigId(jig.getId());
                upCamJig.setJigId(jig.getJigId());
                upCamJig.setJigName(jig.getJigName());
                upCamJig.setMinioJigStlPath(minIoService.httpsPathSplicing(jig.getJigPath()));
                upCamJig.setMinioJigPicPath(minIoService.httpsPathSplicing(jig.getJigPicPath()));
                upCamJig.setShapeMaterialDtos(jig.getShapeMaterialDtos());
                upCamJig.setMaterialAnRepairRelationDtos(jig.getMaterialAnRepairRelationDtos());
                upCamJigs.add(upCamJig);
            }
            upCamStrategyMachine.setJigs(upCamJigs);
            upCamStrategyMachines.add(upCamStrategyMachine);
        }
        return upCamStrategyMachines;
    }

    @Override
    public void saveStrategyMachine(List<SaveStrategyMachineReq> req) {
        for (SaveStrategyMachineReq strategy : req) {
            StrategyMachine before = strategyMachineRepository.getByModeCode(strategy.getModeCode());
            // 不存在或版本变化时重建策略机器及其支架，否则更新并补充新的支架
            if (Objects.isNull(before) || (Objects.nonNull(before.getVersion()) && !before.getVersion().equals(strategy.getVersion()))) {
                if (Objects.nonNull(before)) {
                    strategyMachineRepository.deleteOne(before.getId());
                    jigRepository.deleteList(before.getId());
                }
                StrategyMachine strategyMachine = BeanCopierUtil.copy(strategy, StrategyMachine.class);
                strategyMachine.setIsExisted(true);
                strategyMachineRepository.save(strategyMachine);
                for (SaveJigReq saveJigReq : strategy.getJigs()) {
                    Jig jig = BeanCopierUtil.copy(saveJigReq, Jig.class);
                    // The id is cleared so save inserts a new row instead of reusing the id copied
                    // from the request.
                    jig.setId(null);
                    jig.setStrategyMachineId(strategyMachine.getId());
                    jig.setIsExisted(true);
                    jigRepository.save(jig);
                }
            } else {
                StrategyMachine copy = BeanCopierUtil.copy(strategy, StrategyMachine.class);
                copy.setId(before.getId());
                strategyMachineRepository.updateById(copy);
                //支架id唯一标识支架
                List<Jig> jigs = jigRepository.listByStrategyMachineId(copy.getId());
                List<Long> jigIds = jigs.stream().map(Jig::getJigId).collect(Collectors.toList());
                for (SaveJigReq save : strategy.getJigs()) {
                    if (jigIds.contains(save.getJigId())) {
                        continue;
                    }
                    Jig saveJigReq = BeanCopierUtil.copy(save, Jig.class);
                    saveJigReq.setId(null);
                    saveJigReq.setStrategyMachineId(copy.getId());
                    saveJigReq.setIsExisted(true);
                    jigRepository.save(saveJigReq);
                }
            }

            // Incoming strategies whose serial matches no mill equipment skip the equipment jig
            // seeding.
            MillEquipment millEquipment = millEquipmentRepository.selectBySerial(strategy.getSerial());
            if (Objects.isNull(millEquipment)) {
                continue;
            }
            List<MillEquipmentJig> millEquipmentJigs = millEquipmentJigRepository.listByMillEquipmentId(millEquipment.getId());
            if (CollectionUtils.isEmpty(millEquipmentJigs)) {
                for (SaveJigReq jig : strategy.getJigs()) {
                    MillEquipmentJig millEquipmentJig = new MillEquipmentJig();
                    millEquipmentJig.setJigId(jig.getJigId());
                    millEquipmentJig.setMillEquipmentId(millEquipment.getId());
                    millEquipmentJig.setJigName(jig.getJigName());
                    millEquipmentJig.setJigPath(fileOpreation.httpPathSubString(jig.getJigPath()));
                    millEquipmentJig.setJigPicPath(fileOpreation.httpPathSubString(jig.getJigPicPath()));
                    millEquipmentJig.setIsExisted(true);
                    millEquipmentJig.setShapeMaterialDtos(jig.getShapeMaterialDtos());
                    millEquipmentJig.setMaterialAnRepairRelationDtos(jig.getMaterialAnRepairRelationDtos());
                    millEquipmentJig.setCount(jig.getJigHeadCount());
                    millEquipmentJigRepository.save(millEquipmentJig);
                }
            }
        }

    }

    @Override
    public String newestStrategyMachineVersion(String modeCode) {
        if (modeCode.split("-").length == 3) {
            int i = modeCode.lastIndexOf("-");
            modeCode = modeCode.substring(0, i);
        }
        StrategyMachine before = strategyMachineRepository.getByModeCode(modeCode);
        if (Objects.isNull(before)) {
            return "";
        }
        return before.getVersion();
    }

    @Override
    public List<String> checkBatchRepeat(CheckBatchRepeatReq checkBatchRepeatReq) {
        List<String> resp = new ArrayList<>();
        List<Blank> list = blankRepository.list();
        List<String> batchs = list.stream().map(Blank::getBatch).distinct().collect(Collectors.toList());
        for (String batch : batchs) {
            if (checkBatchRepeatReq.getBatchs().contains(batch)) {
                resp.add(batch);
            }
        }
        return resp;
    }

    /**
     * Removes the first exact match of the patient name from a " & "-joined name. For example,
     * "Ann & Bob" with "Ann" gives "Bob", and removing the only name gives "". A name without
     * text, or one not containing the patient, is returned unchanged.
     */
    private String buildRemoveName(String oldName, String patientName) {
        if (!org.springframework.util.StringUtils.hasText(oldName)) {
            return oldName;
        }
        List<String> list = Arrays.asList(oldName.split(" & "));
        if (!list.contains(patientName)) {
            return oldName;
        }
        list = new ArrayList<>(list);
        list.remove(patientName);
        return String.join(" & ", list);
    }

    /**
     * Throws BLANK_HAS_EXHAUSTED when the cam has no blanks. Chunk cams must also have exactly one
     * blank per auto-cam model, so 3 models with 2 blanks throws.
     */
    private void checkCamBlank(Long camId, Long autoCamId) {
        List<Blank> blanks = blankRepository.listByCamId(camId);
        if (CollectionUtils.isEmpty(blanks)) {
            throw new BusinessRuntimeException(StateCodeEnum.BLANK_HAS_EXHAUSTED);
        }
        if (blanks.get(0).getShape() == BlankShapeEnum.CHUNK.type) {
            AutoCam autoCam = autoCamRepository.getById(autoCamId);
            if (autoCam.getModelIds().size() != blanks.size()) {
                throw new BusinessRuntimeException(StateCodeEnum.BLANK_HAS_EXHAUSTED);
            }
        }
    }

    /**
     * Throws when the auto-cam's machine is marked deleted; a null isExisted counts as existing.
     */
    private void checkEquipment(Long autoCamId) {
        AutoCam autoCam = autoCamRepository.getById(autoCamId);
        MillEquipment equipment = millEquipmentRepository.oneById(autoCam.getMillEquipmentId());
        if (equipment.getIsExisted() != null && !equipment.getIsExisted()) {
            throw new BusinessRuntimeException(StateCodeEnum.THE_PROCESSING_MACHINE_HAS_BEEN_DELETED);
        }
    }
}
