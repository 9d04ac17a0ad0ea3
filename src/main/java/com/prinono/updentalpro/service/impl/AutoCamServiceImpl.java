/*
 * Runs automatic CAM jobs that are stored as AutoCam records and read or updated through
 * autoCamRepository. CAM software reports back through autoCamCallBack, which writes per-record
 * error documents into three Mongo collections. It moves the record between CAM_FAIL,
 * TO_BE_CONFIRMED and COMPLETED, and updateStatus passes each of these on to the batch service.
 * Other entry points check whether an order may use auto CAM, build download descriptors that map
 * cloud files to local workspace paths, and record NC files and finished models. Completion
 * depends on call order: appendNcIdAndFinishModelIds must have recorded the finished model ids
 * before updateStatus with COMPLETED, through autoComplete, can mark the record complete.
 */
package com.prinono.updentalpro.service.impl;

import com.anwen.mongo.toolkit.StringUtils;
import com.prinono.updentalpro.config.MinIOConfig;
import com.prinono.updentalpro.enums.AutoCamBatchStatusEnum;
import com.prinono.updentalpro.enums.AutoCamConfigEnum;
import com.prinono.updentalpro.enums.AutoCamStatusEnum;
import com.prinono.updentalpro.enums.BlankShapeEnum;
import com.prinono.updentalpro.enums.CamStyleTypeEnum;
import com.prinono.updentalpro.enums.OrderTypeEnum;
import com.prinono.updentalpro.enums.ReasonForFailureEnum;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.enums.ToothStatusEnum;
import com.prinono.updentalpro.enums.WebSocketForWebTypeEnum;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.frame.helper.MongoHelper;
import com.prinono.updentalpro.frame.interceptor.TokenContextHolder;
import com.prinono.updentalpro.pojo.dto.AutoCamErrorDto;
import com.prinono.updentalpro.pojo.dto.AutoCamErrorModelDto;
import com.prinono.updentalpro.pojo.dto.LocalFileDto;
import com.prinono.updentalpro.pojo.dto.TimePeriodDto;
import com.prinono.updentalpro.pojo.dto.callback.UpCamCallBack;
import com.prinono.updentalpro.pojo.entity.AutoCam;
import com.prinono.updentalpro.pojo.entity.AutoCamConfig;
import com.prinono.updentalpro.pojo.entity.AutoCamErrorCollet;
import com.prinono.updentalpro.pojo.entity.AutoCamErrorModel;
import com.prinono.updentalpro.pojo.entity.AutoCamErrorNc;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.BlankHistory;
import com.prinono.updentalpro.pojo.entity.Cam;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.pojo.entity.MillEquipmentJig;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.OrderFinish;
import com.prinono.updentalpro.pojo.entity.Temp;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.request.AutoCamNcProgressReq;
import com.prinono.updentalpro.pojo.request.CamModelDownLoadReq;
import com.prinono.updentalpro.pojo.response.CamAuthResp;
import com.prinono.updentalpro.pojo.response.CamModelDownLoadResp;
import com.prinono.updentalpro.pojo.response.CamModelResp;
import com.prinono.updentalpro.pojo.response.JudgeAutoCamResp;
import com.prinono.updentalpro.pojo.response.SubModelAndSerialResp;
import com.prinono.updentalpro.repository.AutoCamRepository;
import com.prinono.updentalpro.repository.BlankHistoryRepository;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.MillEquipmentJigRepository;
import com.prinono.updentalpro.repository.MillEquipmentRepository;
import com.prinono.updentalpro.repository.OrderFinishRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.TokenRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.AutoCamBatchService;
import com.prinono.updentalpro.service.AutoCamConfigService;
import com.prinono.updentalpro.service.AutoCamService;
import com.prinono.updentalpro.service.AutoCamServiceV2;
import com.prinono.updentalpro.service.MillEquipmentExtService;
import com.prinono.updentalpro.service.OnlineAuthService;
import com.prinono.updentalpro.service.OrderService;
import com.prinono.updentalpro.service.SockPushForWebService;
import com.prinono.updentalpro.util.BeanCopierUtil;
import com.prinono.updentalpro.util.ParamConversion;
import com.prinono.updentalpro.util.PathUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * Spring service; every collaborator is field-injected, and the Mongo error documents are read and
 * written directly through mongoTemplate rather than through a repository.
 */
@Service
public class AutoCamServiceImpl implements AutoCamService {


    private static final Logger log = LoggerFactory.getLogger(AutoCamServiceImpl.class);

    @Autowired
    private ToothRepository toothRepository;
    @Autowired
    private FileExtRepository fileExtRepository;
    @Autowired
    private AutoCamConfigService autoCamConfigService;
    @Autowired
    private BlankRepository blankRepository;
    @Autowired
    private AutoCamRepository autoCamRepository;
    @Autowired
    private MongoTemplate mongoTemplate;
    @Autowired
    private AutoCamBatchService autoCamBatchService;
    @Autowired
    private BlankHistoryRepository blankHistoryRepository;
    @Autowired
    private MinIOConfig minIOConfig;
    @Autowired
    private OnlineAuthService onlineAuthService;
    @Autowired
    private OrderRepository orderRepository;
    @Autowired
    private MaterialClassRepository materialClassRepository;
    @Autowired
    private SockPushForWebService sockPushForWebService;
    @Autowired
    private FileRepository fileRepository;
    @Autowired
    private OrderService orderService;
    @Autowired
    private AutoCamServiceV2 autoCamServiceV2;
    @Autowired
    private TokenRepository tokenRepository;
    @Autowired
    private MillEquipmentExtService millEquipmentExtService;
    @Autowired
    private MillEquipmentRepository millEquipmentRepository;
    @Autowired
    private MillEquipmentJigRepository millEquipmentJigRepository;
    @Autowired
    private OrderFinishRepository orderFinishRepository;
    /**
     * Used only to unset the nest and process time fields on an order's OrderFinish when the
     * callback deletes models.
     */
    @Autowired
    private MongoHelper mongoHelper;

    /**
     * Splits the record's model ids by whether an AutoCamErrorModel document exists for this
     * AutoCam id. For example, modelIds [1,2,3] with one error document for model 2 gives
     * {FALSE:[2], TRUE:[1,3]}. The FALSE list is taken straight from the error documents, not from
     * the record's model ids.
     */
    @Override
    public Map<Boolean, List<Long>> getMillingConfirmModelIds(Long id) {
        Map<Boolean, List<Long>> map = new HashMap<>();
        AutoCam autoCam = autoCamRepository.getById(id);
        Query query = new Query();
        query.addCriteria(Criteria.where("autoCamId").is(id));
        List<AutoCamErrorModel> autoCamErrorModelList = mongoTemplate.find(query, AutoCamErrorModel.class);

        // With no error documents the map holds only the TRUE key, so callers reading FALSE get
        // null rather than an empty list.
        if (ObjectUtils.isEmpty(autoCamErrorModelList)) {
            map.put(Boolean.TRUE, autoCam.getModelIds());
            return map;
        }

        List<Long> errorModelIds = autoCamErrorModelList.stream().map(AutoCamErrorModel::getModelId).collect(Collectors.toList());
        map.put(Boolean.FALSE, errorModelIds);

        List<Long> collect = autoCam.getModelIds().stream().filter(e -> !errorModelIds.contains(e))
                .collect(Collectors.toList());
        map.put(Boolean.TRUE, collect);
        return map;
    }

    @Override
    public CamAuthResp getAuthInfo(Long orderId) {
        // A missing token is an error, while every later failure is returned as authResult false.
        String token = TokenContextHolder.getToken();
        if (StringUtils.isEmpty(token)){
            throw new BusinessRuntimeException(StateCodeEnum.THERE_ARE_CURRENTLY_NO_TOKENS_AVAILABLE);
        }
        CamAuthResp camAuth = new CamAuthResp();
        camAuth.setUnsupportedMaterialNames(Collections.emptyList());
        camAuth.setUnsupportedStyleTypes(Collections.emptyList());

        Order order = orderRepository.getById(orderId);
        // A missing or deleted order, or an order with no teeth, returns false with both
        // unsupported lists left empty.
        if (order == null || !order.getIsExist()) {
            camAuth.setAuthResult(Boolean.FALSE);
            log.warn("订单不存在：{}", orderId);
            return camAuth;
        }

        List<Tooth> teeth = toothRepository.listByOrderId(orderId);
        if (CollectionUtils.isEmpty(teeth)) {
            camAuth.setAuthResult(Boolean.FALSE);
            log.warn("订单没有牙位：{}", orderId);
            return camAuth;
        }

        Set<Long> materialIds = teeth.stream().map(Tooth::getMaterialId).collect(Collectors.toSet());
        List<MaterialClass> materials = this.materialClassRepository.getByIds(materialIds);
        // Keys of the authorization map are lowercased once, so the restoration and material keys
        // built below match regardless of case.
        Map<String, TimePeriodDto> authInfo = onlineAuthService.getProductOnlineAuthInfo(3L);
        Set<String> lowKeys = authInfo.keySet().stream().map(String::toLowerCase).collect(Collectors.toSet());

        // Each distinct repair type whose restorationType key is absent is reported once, even
        // when several teeth share it.
        List<Integer> unsupportedStyleTypes = teeth.stream()
                .map(Tooth::getRepairType)
                .filter(repairType -> {
                    String type = "restorationType." + CamStyleTypeEnum.converCamStyleType(repairType).name;
                    type = type.toLowerCase(Locale.ROOT);
                    return !lowKeys.contains(type);
                }).distinct()
                .collect(Collectors.toList());

        List<String> unsupportedMaterialNames = materials.stream()
                .map(MaterialClass::getMaterialName)
                .map(this::remoteMaterialName)
                .filter(mt -> {
                    // Only the text before the first hyphen is checked. For example
                    // "SinteringMetal" is first renamed to "softmetal" and checked as
                    // materialType.softmetal, while "A-B" is checked as materialType.a.
                    mt = "materialType." + mt.split("-")[0];
                    return !lowKeys.contains(mt.toLowerCase(Locale.ROOT));
                })
                .collect(Collectors.toList());

        camAuth.setUnsupportedStyleTypes(unsupportedStyleTypes);
        camAuth.setUnsupportedMaterialNames(unsupportedMaterialNames);
        // Authorized only when both the style list and the material list came out empty.
        camAuth.setAuthResult(unsupportedStyleTypes.isEmpty() && unsupportedMaterialNames.isEmpty());
        return camAuth;
    }

    /**
     * Exact, case-sensitive rename of one material name; any other name passes through unchanged,
     * and a null name throws NullPointerException on equals.
     */
    private String remoteMaterialName(String sorealMaterialName) {
        if (sorealMaterialName.equals("SinteringMetal")) {
            return "softmetal";
        }
        return sorealMaterialName;
    }

    /**
     * Applies one CAM software callback to its AutoCam record and returns at once if that record
     * does not exist. Steps run in this order: per-upload-group status checks, pruning of deleted
     * models, replacement of error documents, status recovery, clearing the button, and release of
     * blanks for an obsolete cam.
     */
    @Override
    public void autoCamCallBack(UpCamCallBack callBackDto) {
        AutoCamConfig autoCamConfig = autoCamConfigService.getAutoCamConfig();
        UpCamCallBack.SoftWareCallBack callBack = callBackDto.getCallBack();
        Cam cam = callBackDto.getCam();
        AutoCam autoCam = autoCamRepository.getById(callBack.getOrderAutoCamId());
        if (autoCam == null) {
            return;
        }
        List<UpCamCallBack.UploadFiles> uploadFiles = callBack.getUploadFiles();
        for (UpCamCallBack.UploadFiles uploadFile : uploadFiles) {
            List<UpCamCallBack.Files> files = uploadFile.getFiles();
            if (ObjectUtils.isEmpty(files)) {
                // An empty upload group goes through the failure check only for auto-CAM cams with
                // a record id. The result of judgeFail is ignored here, so an obsolete record
                // still moves on to the next group.
                if (Boolean.TRUE.equals(cam.getIsAutoCam()) && (!ObjectUtils.isEmpty(callBack.getOrderAutoCamId()))) {
                    judgeFail(callBack, autoCamConfig, autoCam);
                }
                continue;
            }
            // Whether file type 0 is present in the group decides the branch. Without it, an
            // auto-CAM callback goes through judgeFail; with it, the record is asked to complete.
            Set<Integer> types = files.stream().map(UpCamCallBack.Files::getFileType).collect(Collectors.toSet());
            if ((!types.contains(0)) && Boolean.TRUE.equals(cam.getIsAutoCam()) && (!ObjectUtils.isEmpty(callBack.getOrderAutoCamId()))) {
                // Returning here ends the whole callback for an OBSOLETE record, so no deletions,
                // error replacement or blank release happen.
                if (judgeFail(callBack, autoCamConfig, autoCam)) return;
            }
            if (types.contains(0) && (!ObjectUtils.isEmpty(callBack.getOrderAutoCamId()))) {
                // COMPLETED is routed through autoComplete, so the record only changes status once
                // all its models are finished, although the batch is still told COMPLETED.
                updateStatus(callBack.getOrderAutoCamId(), AutoCamStatusEnum.COMPLETED.code);
            }
        }

        if (!ObjectUtils.isEmpty(callBack.getDeleteModelList())) {
            autoCamRepository.updateDeleteFailModelList(callBack.getOrderAutoCamId(), callBack.getDeleteModelList());
            //更新模型状态为待排产
            toothRepository.updateToothStatusByModelIds(callBack.getDeleteModelList(), ToothStatusEnum.WAIT_NEST.code);
            //清除订单的排产时间和加工时间
            OrderFinish orderFinish = orderFinishRepository.getByOrderId(callBack.getOrderId());
            // The OrderFinish must exist for the callback's order, because its id is read without
            // a check.
            mongoHelper.clearFieldsByEntityId(orderFinish.getId(), OrderFinish.class, new String[]{"nestTime", "processTime"});
        }

        // Reloaded because judgeFail and updateStatus above may have changed the stored status,
        // which the CAM_FAIL check below relies on.
        autoCam = autoCamRepository.getById(callBack.getOrderAutoCamId());
        List<Long> newModelIds = autoCam.getModelIds();
        if (!ObjectUtils.isEmpty(callBack.getDeleteModelList())) {
            // remove resolves to remove(Object) for Long, so each listed id removes one
            // occurrence. For example [1,2,2,3] with delete list [2] becomes [1,2,3].
            callBack.getDeleteModelList().forEach(newModelIds::remove);
            // The batch receives the deleted ids, while the record is rewritten with the ids that
            // remain.
            autoCamBatchService.updateModelIds(autoCam.getAutoCamBatchId(), callBack.getDeleteModelList());
            autoCamRepository.updateModelIds(callBack.getOrderAutoCamId(), newModelIds);
        }

        //删除错误信息
        Query query = new Query();
        Criteria criteria = new Criteria();
        criteria.and("autoCamId").is(callBack.getOrderAutoCamId());
        query.addCriteria(criteria);
        mongoTemplate.remove(query, AutoCamErrorCollet.class);
        mongoTemplate.remove(query, AutoCamErrorModel.class);
        mongoTemplate.remove(query, AutoCamErrorNc.class);

        //更新错误信息
        if (callBack.getErrorInfo() != null) {
            // Error info is filtered again against the reloaded, possibly pruned, model ids before
            // the documents are inserted.
            updateAutoCamErrorInfo(callBack, autoCam);
            updateStatus(callBack.getOrderAutoCamId(), AutoCamStatusEnum.CAM_FAIL.code);
        } else {
            // A clean callback lifts a failed record back to TO_BE_CONFIRMED; any other status is
            // left as it is.
            if (autoCam.getStatus() == AutoCamStatusEnum.CAM_FAIL.code) {
                updateStatus(callBack.getOrderAutoCamId(), AutoCamStatusEnum.TO_BE_CONFIRMED.code);
            }
        }

        // The button value is reset to null after every callback that reaches this point.
        autoCamRepository.updateButton(autoCam.getId(), null);

        // For an obsolete CHUNK cam, its blanks are reset and their blank history is deleted. For
        // ROUND, its blanks are marked not nesting and are returned as unused only when the area
        // equals 1.0. Both shapes flag the record with finishRedo.
        if (cam.getIsObsolete() && cam.getType() == BlankShapeEnum.CHUNK.type) {
            blankRepository.reSetByCamId(cam.getId());
            blankHistoryRepository.deleteByCamId(cam.getId());
            autoCamRepository.updateFinishRedo(autoCam.getId(), Boolean.TRUE);
        } else if (cam.getIsObsolete() && cam.getType() == BlankShapeEnum.ROUND.type) {
            List<Blank> blanks = blankRepository.listByCamId(cam.getId());
            Set<Long> blankIds = blanks.stream().map(Blank::getId).collect(Collectors.toSet());
            blankRepository.updateNesting(blankIds, false);
            autoCamRepository.updateFinishRedo(autoCam.getId(), Boolean.TRUE);
            // compareTo ignores scale, so an area of 1.00 also matches, while 0.99 keeps the
            // blanks in use.
            if (callBack.getArea().compareTo(new BigDecimal("1.0")) == 0) {
                blankRepository.returnUnused(blankIds);
            }
        }
    }

    /**
     * Returns true only for an OBSOLETE record, and writes nothing in that case. Otherwise it
     * stores the errors and sets CAM_FAIL, or sets TO_BE_CONFIRMED when there is no error info,
     * and returns false.
     */
    private boolean judgeFail(UpCamCallBack.SoftWareCallBack callBack, AutoCamConfig autoCamConfig, AutoCam autoCam) {
        if (autoCam.getStatus() == AutoCamStatusEnum.OBSOLETE.code) {
            return true;
        }
        AutoCamErrorDto autoError = callBack.getErrorInfo();
        // ObjectUtils.isEmpty treats this DTO as empty only when it is null.
        if (!ObjectUtils.isEmpty(autoError)) {
            updateAutoCamErrorInfo(callBack, autoCam);
            updateStatus(callBack.getOrderAutoCamId(), AutoCamStatusEnum.CAM_FAIL.code);
        } else {
            updateStatus(callBack.getOrderAutoCamId(), AutoCamStatusEnum.TO_BE_CONFIRMED.code);
        }
        return false;
    }

    /**
     * The model list is filtered before anything is written, so error documents are stored only
     * for models that still belong to the record.
     */
    private void updateAutoCamErrorInfo(UpCamCallBack.SoftWareCallBack callBack, AutoCam autoCam) {
        setErrorModelList(callBack, autoCam);
        updateErrorInfo(callBack.getOrderAutoCamId(), callBack.getErrorInfo(), autoCam);
    }

    /**
     * Changes the callback's error info in place. For example, modelIds [10,11] with model errors
     * for 10 and 12 leaves only the error for 10. A null or empty list is left untouched.
     */
    private static void setErrorModelList(UpCamCallBack.SoftWareCallBack callBack, AutoCam autoCam) {
        List<AutoCamErrorModelDto> erroModelList = callBack.getErrorInfo().getModelList();
        if (!ObjectUtils.isEmpty(erroModelList)) {
            List<AutoCamErrorModelDto> newErroModelList = new ArrayList<>();
            List<Long> modelIds = autoCam.getModelIds();
            erroModelList.forEach(e -> {
                if (modelIds.contains(e.getId())) {
                    newErroModelList.add(e);
                }
            });
            callBack.getErrorInfo().setModelList(newErroModelList);
        }
    }

    /**
     * Inserts error documents for collets, models and NC files, each tagged with the AutoCam id.
     * Each section is skipped when its list is empty, and nothing existing is deleted here, so
     * callers clear old documents first.
     */
    @Override
    public void updateErrorInfo(Long id, AutoCamErrorDto autoCamErrorDto, AutoCam autoCam) {
        //夹头
        if (!ObjectUtils.isEmpty(autoCamErrorDto.getColletList())) {
            List<AutoCamErrorCollet> autoCamErrorColletList = new ArrayList<>();
            for (AutoCamErrorModelDto autCamErrorColletDto : autoCamErrorDto.getColletList()) {
                AutoCamErrorCollet camAutoErrorCollet = BeanCopierUtil.copy(autCamErrorColletDto, AutoCamErrorCollet.class);
                camAutoErrorCollet.setAutoCamId(id);
                // The collet id is stored as an int, so intValue narrows the Long id from the DTO.
                camAutoErrorCollet.setColletId(autCamErrorColletDto.getId().intValue());
                camAutoErrorCollet.setErrorCodeList(autCamErrorColletDto.getErrorCodeList());
                autoCamErrorColletList.add(camAutoErrorCollet);
            }
            mongoTemplate.insertAll(autoCamErrorColletList);
        }

        //模型
        if (!ObjectUtils.isEmpty(autoCamErrorDto.getModelList())) {
            List<AutoCamErrorModel> camAutoErrorModelList = new ArrayList<>();
            Set<Long> modelIds = autoCamErrorDto.getModelList().stream().map(AutoCamErrorModelDto::getId).collect(Collectors.toSet());
            List<Tooth> teeth = toothRepository.listByModelIds(modelIds);
            // Each model id must belong to at most one tooth, because toMap throws
            // IllegalStateException on a duplicate key.
            Map<Long, Tooth> toothMap = teeth.stream().collect(Collectors.toMap(Tooth::getModelId, t -> t));
            for (AutoCamErrorModelDto autoCamErrorModelDto : autoCamErrorDto.getModelList()) {
                AutoCamErrorModel autoCamErrorModel = getAutoCamErrorModel(id, toothMap, autoCamErrorModelDto);
                camAutoErrorModelList.add(autoCamErrorModel);
            }
            mongoTemplate.insertAll(camAutoErrorModelList);
        }

        //NC文件
        if (!ObjectUtils.isEmpty(autoCamErrorDto.getNcList())) {
            // NC errors are copied field by field and then given the AutoCam id. Unlike models,
            // they get no further lookups.
            List<AutoCamErrorNc> camAutoErrorNc = BeanCopierUtil.copyList(autoCamErrorDto.getNcList(), AutoCamErrorNc.class);
            camAutoErrorNc.forEach(e -> e.setAutoCamId(id));
            mongoTemplate.insertAll(camAutoErrorNc);
        }
    }

    /**
     * Builds one model error document. The tooth number is set only for orders that are not
     * FullMouth, found through the model's file and its order. The blank and jig come from the
     * blank history for this model and the record's cam. Every error category is also appended to
     * errorSet.
     */
    @NotNull
    private AutoCamErrorModel getAutoCamErrorModel(Long id, Map<Long, Tooth> toothMap, AutoCamErrorModelDto autoCamErrorModelDto) {
        AutoCamErrorModel autoCamErrorModel = new AutoCamErrorModel();
        autoCamErrorModel.setModelId(autoCamErrorModelDto.getId());
        // The model id is used as a file id here, so a model without a stored file or order fails
        // with NullPointerException.
        Order order = orderRepository.getById(fileRepository.getById(autoCamErrorModelDto.getId()).getOrderId());
        if (!order.getType().equals(OrderTypeEnum.FullMouth.code)) {
            autoCamErrorModel.setTooth(toothMap.get(autoCamErrorModelDto.getId()).getNumber());
        }
        autoCamErrorModel.setAutoCamId(id);
        // Loaded again for every model, because only the AutoCam id is passed in.
        AutoCam autoCam = autoCamRepository.getById(id);
        BlankHistory blankHistory = blankHistoryRepository.oneByModelIdAndCamId(autoCamErrorModelDto.getId(), autoCam.getCamId());
        autoCamErrorModel.setBlankId(blankHistory.getBlankId());
        autoCamErrorModel.setJig(blankHistory.getJig());
        List<String> allError = new ArrayList<>();
        // The same list object is stored before it is filled, so the additions below show up in
        // the document. Categories are appended in a fixed order: direction, margin, type, mill,
        // pin, position, steady, strategy, other. For example, direction [a] and mill [b,c] give
        // errorSet [a,b,c].
        autoCamErrorModel.setErrorSet(allError);
        if (!ObjectUtils.isEmpty(autoCamErrorModelDto.getDirection())) {
            autoCamErrorModel.setDirection(autoCamErrorModelDto.getDirection());
            allError.addAll(autoCamErrorModelDto.getDirection());
        }

        if (!ObjectUtils.isEmpty(autoCamErrorModelDto.getMargin())) {
            autoCamErrorModel.setMargin(autoCamErrorModelDto.getMargin());
            allError.addAll(autoCamErrorModelDto.getMargin());
        }

        if (!ObjectUtils.isEmpty(autoCamErrorModelDto.getType())) {
            autoCamErrorModel.setType(autoCamErrorModelDto.getType());
            allError.addAll(autoCamErrorModelDto.getType());
        }

        if (!ObjectUtils.isEmpty(autoCamErrorModelDto.getMill())) {
            autoCamErrorModel.setMill(autoCamErrorModelDto.getMill());
            allError.addAll(autoCamErrorModelDto.getMill());
        }

        if (!ObjectUtils.isEmpty(autoCamErrorModelDto.getPin())) {
            autoCamErrorModel.setPin(autoCamErrorModelDto.getPin());
            allError.addAll(autoCamErrorModelDto.getPin());
        }

        if (!ObjectUtils.isEmpty(autoCamErrorModelDto.getPosition())) {
            autoCamErrorModel.setPosition(autoCamErrorModelDto.getPosition());
            allError.addAll(autoCamErrorModelDto.getPosition());
        }

        if (!ObjectUtils.isEmpty(autoCamErrorModelDto.getSteady())) {
            autoCamErrorModel.setSteady(autoCamErrorModelDto.getSteady());
            allError.addAll(autoCamErrorModelDto.getSteady());
        }

        if (!ObjectUtils.isEmpty(autoCamErrorModelDto.getStrategy())) {
            autoCamErrorModel.setStrategy(autoCamErrorModelDto.getStrategy());
            allError.addAll(autoCamErrorModelDto.getStrategy());
        }

        if (!ObjectUtils.isEmpty(autoCamErrorModelDto.getOther())) {
            autoCamErrorModel.setOther(autoCamErrorModelDto.getOther());
            allError.addAll(autoCamErrorModelDto.getOther());
        }
        return autoCamErrorModel;
    }

    @Override
    public void autoCamUpdateTempFile(Long autoCamId, Temp temp) {
        // Stores the temp file's cloud URL as the record's cam order file.
        autoCamRepository.updateCamOrderFile(autoCamId, temp.getCloudUrl());
    }

    /**
     * Dispatches on file type. NC files set the NC id, are appended with their finished models,
     * and set the milling-confirm flag. Image and print-image files store their URLs. Other types
     * change nothing.
     */
    @Override
    public void autoCamUpdateFile(Long autoCamId, File file, Cam cam, List<Long> modelIds) {
        //更新NC id信息
        if (file.getType() == ScanResultEnum.NC.code) {
            autoCamRepository.updateNcId(autoCamId, file.getId());
            appendNcIdAndFinishModelIds(autoCamId, file.getId(), modelIds);

            //更新是否需要手动确认铣削信息
            AutoCamConfig autoCamConfig = autoCamConfigService.getAutoCamConfig();
            // The config sets the flag to false first, and a cam with millingConfirm true then
            // overwrites it with true. Because the second write wins, these two checks must stay
            // in this order.
            if (autoCamConfig.getAutoMilling() == AutoCamConfigEnum.AUTO_MILLING_CONFIRM.getStatus()) {
                fileExtRepository.updateAutoMillingConfirm(file.getId(), false);
            }

            if (cam.getMillingConfirm() != null && cam.getMillingConfirm()) {
                fileExtRepository.updateAutoMillingConfirm(file.getId(), true);
            }
        }

        if (file.getType() == ScanResultEnum.CAM_IMAGE.code) {
            autoCamRepository.updateImage(autoCamId, file.getCloudUrl());
        }

        if (file.getType() == ScanResultEnum.CAM_PRINT_IMAGE.code) {
            autoCamRepository.updatePrintImage(autoCamId, file.getCloudUrl());
        }
    }

    @Override
    public void updateStatus(Long id, Integer status) {
        // Only COMPLETED goes through autoComplete, which may leave the stored status unchanged;
        // every other status is written directly.
        if (status == AutoCamStatusEnum.COMPLETED.code) {
            autoComplete(id);
        } else {
            autoCamRepository.updateStatus(id, status);
        }

        // The AutoCam id is passed to the batch service. COMPLETED maps to batch COMPLETED, both
        // TO_BE_CONFIRMED and CAM_FAIL map to batch TO_BE_CONFIRMED, and any other status leaves
        // the batch alone.
        if (status == AutoCamStatusEnum.COMPLETED.code) {
            autoCamBatchService.updateStatus(id, AutoCamBatchStatusEnum.COMPLETED.code);
        } else if (status == AutoCamStatusEnum.TO_BE_CONFIRMED.code || status == AutoCamStatusEnum.CAM_FAIL.code) {
            autoCamBatchService.updateStatus(id, AutoCamBatchStatusEnum.TO_BE_CONFIRMED.code);
        }
    }

    @Override
    public void getAutoCamNcProgress(AutoCamNcProgressReq autoCamNcProgressReq) {
        // Push failures are logged and swallowed, so progress reporting never throws to its
        // caller.
        try {
            sockPushForWebService.pushWeb(WebSocketForWebTypeEnum.AUTO_CAM_NC_PROGRESS.type, autoCamNcProgressReq);
        } catch (Exception e) {
            log.error("getAutoCamNcProgress,error:{}", e);
            log.warn("getAutoCamNcProgress, req: {}", autoCamNcProgressReq);
        }
    }

    @Override
    public List<CamModelResp> getCamModel(Long orderId) {
        Order order = orderRepository.getById(orderId);
        List<Tooth> teeth = toothRepository.listByOrderId(orderId);
        List<Tooth> modelTeeth = teeth.stream().filter(e -> e.getModelId() != null).collect(Collectors.toList());
        // Returns null, not an empty list, when no tooth of the order has a model. The material of
        // each model tooth must be present in the material map.
        if (modelTeeth.size() == 0) {
            return null;
        }
        Map<Long, MaterialClass> materialClassMap = materialClassRepository.map();
        List<CamModelResp> camModels = new ArrayList<>();
        for (Tooth tooth : modelTeeth) {
            CamModelResp camModel = new CamModelResp();
            camModel.setId(tooth.getModelId());
            camModel.setMaterialType(materialClassMap.get(tooth.getMaterialId()).getMaterialName());
            camModel.setModelType(ParamConversion.getCamStyleTypeName(tooth.getRepairType(), null));
            camModels.add(camModel);
        }

        return camModels;
    }

    @Override
    public List<CamModelDownLoadResp> camModelDownLoad(CamModelDownLoadReq req) {
        Order order = orderRepository.getById(req.getOrderId());
        // FullMouth orders are built from their files by type rather than from teeth.
        if (order.getType().equals(OrderTypeEnum.FullMouth.code)) {
            return camModelDownLoadDenTrueCad(req);
        }
        List<Tooth> teeth = toothRepository.listByOrderId(req.getOrderId());
        List<Tooth> modelTeeth = teeth.stream().filter(e -> e.getModelId() != null).collect(Collectors.toList());
        if (modelTeeth.size() == 0) {
            // Returns null when no tooth has a model. Each entry always has a model file, while
            // the ini and extension entries are null when the FileExt lacks them.
            return null;
        }
        String patientLocalName = orderService.patientLocalName(req.getOrderId());
        Set<Long> modelIds = modelTeeth.stream().map(Tooth::getModelId).collect(Collectors.toSet());
        Map<Long, FileExt> longFileExtMap = fileExtRepository.mapByFileIds(modelIds);
        List<File> fileList = fileRepository.getByIds(modelIds);
        Map<Long, File> fileMap = fileList.stream().collect(Collectors.toMap(File::getId, t -> t));
        List<CamModelDownLoadResp> list = new ArrayList<>();
        for (Tooth tooth : modelTeeth) {
            CamModelDownLoadResp camModelDownLoadResp = new CamModelDownLoadResp();
            camModelDownLoadResp.setModelId(tooth.getModelId());
            camModelDownLoadResp.setModelFile(getModelLocalFileDto(req.getWorkspace(), patientLocalName, fileMap, tooth.getModelId()));
            camModelDownLoadResp.setIniFile(getiniLocalFileDto(req.getWorkspace(), patientLocalName, longFileExtMap, tooth.getModelId()));
            camModelDownLoadResp.setExtension(getExtensionLocalFileDto(req.getWorkspace(), patientLocalName, longFileExtMap, tooth.getModelId(), fileMap));
            list.add(camModelDownLoadResp);
        }
        return list;
    }

    /**
     * Keeps only the listed arch, gingiva, tooth and fusion-model file types and also reports each
     * file's type. Unlike the tooth path, it returns an empty list when nothing matches.
     */
    private List<CamModelDownLoadResp> camModelDownLoadDenTrueCad(CamModelDownLoadReq req) {
        List<CamModelDownLoadResp> list = new ArrayList<>();
        String patientLocalName = orderService.patientLocalName(req.getOrderId());
        List<File> files = fileRepository.listByOrderId(req.getOrderId());
        files = files.stream()
                .filter(e -> Arrays.asList(
                        ScanResultEnum.one_piece_maxillary_dental_arch.code,
                        ScanResultEnum.one_piece_mandibular_dental_arch.code,
                        ScanResultEnum.split_type_maxillary_gingiva.code,
                        ScanResultEnum.split_type_mandibular_gingiva.code,
                        ScanResultEnum.split_type_single_tooth.code,
                        ScanResultEnum.split_type_maxillary_teeth_fusion_model.code,
                        ScanResultEnum.split_type_mandibular_teeth_fusion_model.code,
                        ScanResultEnum.split_type_maxillary_segmented_teeth_fusion_model.code,
                        ScanResultEnum.split_type_mandibular_segmented_teeth_fusion_model.code,
                        ScanResultEnum.maxillary_expansion_data.code
                ).contains(e.getType()))
                .collect(Collectors.toList());

        Map<Long, File> fileMap = files.stream().collect(Collectors.toMap(File::getId, t -> t));

        List<Long> modelIds = files.stream().map(File::getId).collect(Collectors.toList());
        Map<Long, FileExt> longFileExtMap = fileExtRepository.mapByFileIds(modelIds);

        for (File file : files) {
            CamModelDownLoadResp camModelDownLoadResp = new CamModelDownLoadResp();
            camModelDownLoadResp.setModelId(file.getId());
            camModelDownLoadResp.setType(file.getType());
            camModelDownLoadResp.setModelFile(getModelLocalFileDto(req.getWorkspace(), patientLocalName, fileMap, file.getId()));
            camModelDownLoadResp.setIniFile(getiniLocalFileDto(req.getWorkspace(), patientLocalName, longFileExtMap, file.getId()));
            camModelDownLoadResp.setExtension(getExtensionLocalFileDto(req.getWorkspace(), patientLocalName, longFileExtMap, file.getId(), fileMap));
            list.add(camModelDownLoadResp);
        }
        return list;
    }

    /**
     * Returns null unless the model's FileExt has an extension. The local name comes from the
     * model file's name with its extension text swapped for up3dExtension and every "shape_"
     * removed. For example, "shape_12.stl" becomes "12.up3dExtension".
     */
    private LocalFileDto getExtensionLocalFileDto(String workspace, String patientLocalName, Map<Long, FileExt> longFileExtMap, Long modelId, Map<Long, File> fileMap) {
        FileExt fileExt = longFileExtMap.get(modelId);
        if (fileExt != null && fileExt.getExtension() != null) {
            File file = fileMap.get(modelId);
            LocalFileDto extension = new LocalFileDto();
            extension.setOssPath(fileExt.getExtension().getCloudUrl());
            // String.replace swaps every occurrence of the extension text in the name, not only
            // the suffix.
            String fileName = file.getName().replace(getFileExtend(file.getName()), "up3dExtension");
            extension.setLocalPath(PathUtil.camModel(workspace, patientLocalName, fileExt.getFileId(), fileName.replaceAll("shape_", "")));
            extension.setNeedZip(0);
            extension.setBucket(minIOConfig.getBucket());
            return extension;
        }
        return null;
    }

    /**
     * Returns the text after the last dot, or "txt" for a null or dotless name. For example
     * "a.b.stl" gives "stl", and "name." gives an empty string.
     */
    public String getFileExtend(String fileName) {
        if (fileName != null && fileName.lastIndexOf(".") != -1) {
            return fileName.substring(fileName.lastIndexOf(".") + 1);
        }
        return "txt";
    }

    /**
     * Returns null unless the FileExt has an ini file. The local name is the ini's own name with
     * "shape_" removed, under the model's file id.
     */
    private LocalFileDto getiniLocalFileDto(String workspace, String patientLocalName, Map<Long, FileExt> longFileExtMap, Long modelId) {
        FileExt fileExt = longFileExtMap.get(modelId);
        if (fileExt != null && fileExt.getIni() != null) {
            LocalFileDto iniFile = new LocalFileDto();
            iniFile.setOssPath(fileExt.getIni().getCloudUrl());
            iniFile.setLocalPath(PathUtil.camModel(workspace, patientLocalName, fileExt.getFileId(), fileExt.getIni().getName().replaceAll("shape_", "")));
            iniFile.setNeedZip(0);
            iniFile.setBucket(minIOConfig.getBucket());
            return iniFile;
        }
        return null;
    }

    /**
     * Never null. The model id must be present in fileMap, or reading the file's URL throws
     * NullPointerException.
     */
    @NotNull
    private LocalFileDto getModelLocalFileDto(String workspace, String patientLocalName, Map<Long, File> fileMap, Long modelId) {
        LocalFileDto modelFile = new LocalFileDto();
        File file = fileMap.get(modelId);
        modelFile.setOssPath(file.getCloudUrl());
        modelFile.setLocalPath(PathUtil.camModel(workspace, patientLocalName, file.getId(), file.getName().replaceAll("shape_", "")));
        modelFile.setNeedZip(0);
        modelFile.setBucket(minIOConfig.getBucket());
        return modelFile;
    }

    /**
     * Runs the checks in a fixed order and returns the first failure: logged-in token, a jig on
     * every mill device, material support, then the auto-CAM authorization key. SUCCESS is set
     * only after all of them pass.
     */
    @Override
    public JudgeAutoCamResp judgeAutoCam(Long orderId) {
        JudgeAutoCamResp judgeAutoCamResp = new JudgeAutoCamResp();
        if (Objects.isNull(tokenRepository.getOne())){
            judgeAutoCamResp.setReasonForFailureCode(ReasonForFailureEnum.PLEASE_LOG_IN_AND_USE_THE_AUTO_CAM.code);
            return judgeAutoCamResp;
        }
        //设备是否配置过夹具
        List<SubModelAndSerialResp> missJig = new ArrayList<>();
        List<MillEquipment> equipmentList = millEquipmentRepository.getEquipmentList();
        for (MillEquipment millEquipment : equipmentList) {
            List<MillEquipmentJig> millEquipmentJigs = millEquipmentJigRepository.listByMillEquipmentId(millEquipment.getId());
            if (CollectionUtils.isEmpty(millEquipmentJigs)) {
                // A three-part sub model such as "A-B-C" is reported as "A-B". The change is made
                // on the loaded object only, and nothing here writes it back.
                if (millEquipment.getSubModel() != null && millEquipment.getSubModel().split("-").length == 3){
                    int i = millEquipment.getSubModel().lastIndexOf("-");
                    millEquipment.setSubModel(millEquipment.getSubModel().substring(0, i));
                }
                missJig.add(new SubModelAndSerialResp(millEquipment.getSubModel(), millEquipment.getHardwareCode()));
            }
        }
        // Every device without a jig is collected first, so the response lists all of them, not
        // just the first.
        if (!CollectionUtils.isEmpty(missJig)){
            judgeAutoCamResp.setReasonForFailureCode(ReasonForFailureEnum.There_is_a_device_that_has_never_been_equipped_with_fixtures.code);
            judgeAutoCamResp.setMissJig(missJig);
            return judgeAutoCamResp;
        }

        //材质判断
        if (!ObjectUtils.isEmpty(autoCamServiceV2.checkMaterialSupport(orderId))){
            judgeAutoCamResp.setReasonForFailureCode(ReasonForFailureEnum.NOT_SUPPORT_AUTO_CAM_MATERIAL.code);
            return judgeAutoCamResp;
        }
        //授权
        Map<String, TimePeriodDto> productOnlineAuthInfo = new HashMap<>();
        try {
            productOnlineAuthInfo = onlineAuthService.getProductOnlineAuthInfo(191L);
        }catch (BusinessRuntimeException e){
            // Only code 3044 returns here. Any other BusinessRuntimeException leaves the map
            // empty, so the key check below then reports the same NOT_SUPPORT_AUTO_CAM reason.
            if (e.getCode() == 3044){
                judgeAutoCamResp.setReasonForFailureCode(ReasonForFailureEnum.NOT_SUPPORT_AUTO_CAM.code);
                return judgeAutoCamResp;
            }
        }
        if (!productOnlineAuthInfo.containsKey("sr.autoCam")) {
            judgeAutoCamResp.setReasonForFailureCode(ReasonForFailureEnum.NOT_SUPPORT_AUTO_CAM.code);
            return judgeAutoCamResp;
        }
        judgeAutoCamResp.setReasonForFailureCode(ReasonForFailureEnum.SUCCESS.code);
        return judgeAutoCamResp;
    }

    @Override
    public void appendNcIdAndFinishModelIds(Long autoCamId, Long ncFileId, List<Long> modelIds) {
        AutoCam autoCam = autoCamRepository.getById(autoCamId);
        if (autoCam == null) {
            log.warn("autoCam not exists: {}", autoCamId);
            return;
        }

        // The first NC id is stored as an immutable singletonList. That is why later calls copy
        // the list into an ArrayList before appending, which also keeps the loaded entity's list
        // unchanged.
        List<Long> curNcIds = autoCam.getNcFiledIds();
        if (CollectionUtils.isEmpty(curNcIds)) {
            curNcIds = Collections.singletonList(ncFileId);
        } else {
            curNcIds = new ArrayList<>(curNcIds);
            curNcIds.add(ncFileId);
        }

        List<Long> curFinishModelIds = autoCam.getFinishModelIds();
        if (CollectionUtils.isEmpty(curFinishModelIds)) {
            // The caller's list is stored as given when nothing is finished yet. Duplicates are
            // kept, because autoComplete counts distinct ids.
            curFinishModelIds = modelIds;
        } else {
            curFinishModelIds = new ArrayList<>(curFinishModelIds);
            curFinishModelIds.addAll(modelIds);
        }

        autoCamRepository.updateNcIdsAndFinishModelIds(autoCamId, curNcIds, curFinishModelIds);
    }

    /**
     * Marks the record COMPLETED when its distinct model count equals its distinct finished count.
     * For example, modelIds [1,2,3] with finished [1,2,2,3] gives 3 and 3. A record with no model
     * ids and no finished ids also completes, and in every other case the status is left
     * unchanged.
     */
    @Override
    public void autoComplete(Long id) {
        AutoCam autoCam = autoCamRepository.getById(id);
        int totalCount = CollectionUtils.isEmpty(autoCam.getModelIds()) ? 0 : new HashSet<>(autoCam.getModelIds()).size();
        int finishCount =
                CollectionUtils.isEmpty(autoCam.getFinishModelIds()) ? 0 : new HashSet<>(autoCam.getFinishModelIds()).size();

        if (totalCount == finishCount) {
            autoCamRepository.updateStatus(id, AutoCamStatusEnum.COMPLETED.code);
        }
    }

    /**
     * Returns the models not yet finished, for example [1,3] from modelIds [1,2,3] with finished
     * [2]. When nothing is finished, the stored list itself is returned.
     */
    @Override
    public List<Long> getMIllingModelIds(Long autoCamId) {
        AutoCam autoCam = autoCamRepository.getById(autoCamId);

        List<Long> modelIds = autoCam.getModelIds();
        List<Long> finished = autoCam.getFinishModelIds();
        if (CollectionUtils.isEmpty(finished)) {
            return modelIds;
        }

        return modelIds.stream()
                .filter(id -> !finished.contains(id))
                .collect(Collectors.toList());
    }

    @Override
    public Boolean judgeAutoCamByCamId(Long camId) {
        // True when an AutoCam record exists for the cam.
        AutoCam autoCam = autoCamRepository.oneByCamId(camId);
        return Objects.nonNull(autoCam);
    }

    @Override
    public Long getCamIdByAutoId(Long autoId) {
        // The AutoCam id must exist, because the record is read without a null check.
        AutoCam autoCam = autoCamRepository.getById(autoId);
        return autoCam.getCamId();
    }


}
