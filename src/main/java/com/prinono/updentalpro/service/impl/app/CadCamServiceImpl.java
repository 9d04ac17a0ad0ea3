/*
 * Runs the CAD/CAM software mode of the dental app service on top of CadCamAbstractAppService: it
 * checks tooth materials before source data is built, builds the chair launch parameters and opens
 * design workflow records. It also handles the C420 upload callback. In that callback, saveNc
 * first stores each returned NC file and writes the new file id back onto the callback's NC
 * entries. c42AddCamQueue then reads those ids while it groups models into chunk cams, binds or
 * creates blanks, queues each cam on the equipment and fills blank-history pictures. Only after
 * all of that does callBack close the processing flow and raise any deferred duplicate-task error.
 */
package com.prinono.updentalpro.service.impl.app;

import com.alibaba.fastjson.JSON;
import com.prinono.chair.saas.uplink.cncServer.constants.CncMsgPushEnum;
import com.prinono.chair.saas.uplink.cncServer.constants.CncOperationTypeEnum;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncServerOperation;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.UpdateCncQueueReq;
import com.prinono.chair.saas.uplink.cncServer.service.EquipmentCommonOperationService;
import com.prinono.updentalpro.enums.BlankResourceEnum;
import com.prinono.updentalpro.enums.BlankShapeEnum;
import com.prinono.updentalpro.enums.BlankUsageStatusEnum;
import com.prinono.updentalpro.enums.CamQueueStatusEnum;
import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.enums.NCStatusEnum;
import com.prinono.updentalpro.enums.OrderStatusEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.enums.TaskType;
import com.prinono.updentalpro.enums.ToothStatusEnum;
import com.prinono.updentalpro.enums.software.SoftWare;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.pojo.dto.AppDataDto;
import com.prinono.updentalpro.pojo.dto.CallBack;
import com.prinono.updentalpro.pojo.dto.CallbackDtoV2;
import com.prinono.updentalpro.pojo.dto.CamQueueDto;
import com.prinono.updentalpro.pojo.dto.ModelFileDto;
import com.prinono.updentalpro.pojo.dto.SourceDataDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchBlankDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchFileDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SerachToothDto;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.BlankHistory;
import com.prinono.updentalpro.pojo.entity.Cam;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Patient;
import com.prinono.updentalpro.pojo.entity.Specification;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.request.AddGlassCamOrderReq;
import com.prinono.updentalpro.pojo.request.CamModelDataReq;
import com.prinono.updentalpro.pojo.response.design.UPLinkChair;
import com.prinono.updentalpro.repository.BlankHistoryRepository;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.CamRepository;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.PatientRepository;
import com.prinono.updentalpro.repository.SpecificationRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.BlankService;
import com.prinono.updentalpro.service.CamCenterService;
import com.prinono.updentalpro.service.CamQueueService;
import com.prinono.updentalpro.service.SockPushForWebService;
import com.prinono.updentalpro.service.WorkFlowService;
import com.prinono.updentalpro.util.DateUtil;
import com.prinono.updentalpro.util.RandomUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * @description: cadcam 服务模式
 */
@Service
public class CadCamServiceImpl extends CadCamAbstractAppService {
    @Autowired
    private OrderRepository orderRepository;
    @Autowired
    private WorkFlowService workFlowService;
    @Autowired
    private ToothRepository toothRepository;
    @Autowired
    private FileRepository fileRepository;
    @Autowired
    private FileExtRepository fileExtRepository;
    @Autowired
    private CamRepository camRepository;
    @Autowired
    private CamQueueService camQueueService;
    @Autowired
    private SockPushForWebService sockPushForWebService;
    /**
     * Told that an equipment's state has changed once per queued cam in c42AddCamQueue, after the
     * web push for that equipment.
     */
    @Resource
    private CncServerOperation cncServerOperation;
    @Autowired
    private BlankHistoryRepository blankHistoryRepository;
    @Autowired
    private CamCenterService camCenterService;
    @Autowired
    private PatientRepository patientRepository;
    @Autowired
    private BlankRepository blankRepository;
    @Autowired
    private SpecificationRepository specificationRepository;
    @Autowired
    private BlankService blankService;
    /**
     * Optional bean, so it stays null when the context has none; saveNc calls it to remove an
     * order's earlier NC files from each file's equipment CNC queue.
     */
    @Autowired(required = false)
    private EquipmentCommonOperationService equipmentCommonOperateService;

    /**
     * Rejects the whole order if any tooth has a material id outside the listed ones; teeth with
     * no material id are skipped rather than rejected, and only after the check does the
     * superclass build the data.
     */
    @Override
    public List<AppDataDto> sourceData(SourceDataDto sourceDataDto) {
        // 支持的材料id
        List<Long> materialTypeList = Arrays.asList(6L, 11L,16L);
        List<Tooth> toothList = toothRepository.listByOrderId(sourceDataDto.getOrderId());
        for (Tooth tooth : toothList) {
            if (tooth.getMaterialId() == null) {
                continue;
            }
            if (!materialTypeList.contains(tooth.getMaterialId())) {
                throw new BusinessRuntimeException(StateCodeEnum.MATERIAL_NOT_SUPPORTED);
            }
        }
        return super.sourceData(sourceDataDto);
    }

    /**
     * Fixed launch flags plus a step chosen from the order status; the design workflow record is
     * opened as a side effect, so calling this twice for a design-stage order calls startSoftWare
     * twice.
     */
    @Override
    public UPLinkChair buildUpLinkChair(Long orderId, Integer processFile) {
        UPLinkChair upLinkChair = new UPLinkChair();
        Order order = orderRepository.getById(orderId);
        upLinkChair.setFirstStart("1");
        upLinkChair.setStartType("1");
        upLinkChair.setProcessFile(processFile);
        upLinkChair.setProcessCloudFile(1);
        // Design statuses give step "1" and processing statuses give step "2"; any other status,
        // including null, leaves the step unset.
        if (Arrays.asList(OrderStatusEnum.WAIT_DESIGN.code, OrderStatusEnum.IN_DESIGN.code).contains(order.getStatus())) {
            upLinkChair.setStep("1");
        } else if (Arrays.asList(OrderStatusEnum.WAIT_PROCESSING.code, OrderStatusEnum.IN_PROCESSING.code).contains(order.getStatus())) {
            upLinkChair.setStep("2");
        }
        // Opens the DESIGN_CADCAM record only for design-stage orders; insertWorkFlow returns
        // early on a null status.
        insertWorkFlow(order);
        return upLinkChair;
    }

    /**
     * Handles only CAM_C420_UPLOAD callbacks here and passes every other task type unchanged to
     * the superclass.
     */
    @Override
    public Boolean callBack(String callBackJson) {
        CallbackDtoV2 callBackDto = JSON.parseObject(callBackJson, CallbackDtoV2.class);
        if (!callBackDto.getCallBack().getTaskType().equals(TaskType.CAM_C420_UPLOAD.code)) {
            return super.callBack(callBackJson);
        }
        // Collects design-unit uuids, which are tooth ids, from every upload group, file and model
        // entry, skipping files or groups with empty lists; c42AddCamQueue later reads only the
        // first upload group.
        Set<Long> toothIds = callBackDto.getCallBack().getUploadFiles().stream().map(CallBack.UploadFiles::getFiles).filter(t -> !CollectionUtils.isEmpty(t)).flatMap(Collection::stream).map(CallBack.Files::getModelInfoList).filter(t -> !CollectionUtils.isEmpty(t)).flatMap(Collection::stream).map(CallBack.ModelInfoList::getDesginUnitUuid).collect(Collectors.toSet());
        toothRepository.updateToothStatusByIds(toothIds, ToothStatusEnum.WAIT_MILLING);
        // saveNc must run before c42AddCamQueue, because it stores each new NC file id on the
        // callback entries that c42AddCamQueue reads with getNcId.
        Boolean throwException = saveNc(callBackDto);
        c42AddCamQueue(callBackDto);
        // The order moves to WAIT_MILLING and the CAD/CAM processing record is closed only when
        // the repository reports every tooth of the order as CAM-finished.
        if (toothRepository.isToothCamFinish(callBackDto.getOrderId())) {
            workFlowService.endSoftWare(callBackDto.getOrderId(), FlowRecordTypeEnum.PROCESSING_CADCAM);
            Order order = orderRepository.getById(callBackDto.getOrderId());
            order.setStatus(OrderStatusEnum.WAIT_MILLING.code);
            orderRepository.updateById(order);
        }
        // The repeated-task error is thrown only after the new NC files, queue entries and
        // statuses have been written in this method.
        if (Boolean.TRUE.equals(throwException)) {
            throw new BusinessRuntimeException(StateCodeEnum.THE_PROCESSING_TASK_IS_GENERATED_REPEATEDLY);
        }
        return true;
    }

    /**
     * Switches the workflow from design to processing, but only for orders still in a design
     * status; other statuses leave the flow records untouched.
     */
    @Override
    protected void endWorkFlow(Order order) {
        if (order.getStatus().equals(OrderStatusEnum.WAIT_DESIGN.code) || order.getStatus().equals(OrderStatusEnum.IN_DESIGN.code)) {
            workFlowService.endSoftWare(order.getId(), FlowRecordTypeEnum.DESIGN_CADCAM);
            workFlowService.startSoftWare(order.getId(), FlowRecordTypeEnum.PROCESSING_CADCAM);
        }
    }

    /**
     * C42 回调 加入队列中
     */
    private void c42AddCamQueue(CallbackDtoV2 callBackDto) {
        //获取回调中的所有模具数据
        List<CallBack.Files> ncFiles = callBackDto.getCallBack()
                .getUploadFiles()
                .get(0)
                .getFiles()
                .stream()
                .filter(e -> e.getFileType() == 0)
                .collect(Collectors.toList());

        // 获取所有分配的designId
        Set<Long> toothIds = ncFiles.stream().map(CallBack.Files::getModelInfoList).flatMap(Collection::stream).map(CallBack.ModelInfoList::getDesginUnitUuid).collect(Collectors.toSet());
        // Keyed by design-unit uuid; Collectors.toMap throws IllegalStateException if the same
        // uuid appears in two model entries.
        Map<Long, CallBack.ModelInfoList> designIdModelMap = ncFiles.stream().map(CallBack.Files::getModelInfoList).flatMap(Collection::stream).collect(Collectors.toMap(CallBack.ModelInfoList::getDesginUnitUuid, e -> e));
        // Each NC file is indexed only by the uuid of its first model entry, so a file with
        // several teeth is found through its first tooth alone; an empty model list fails on
        // get(0) and a shared first uuid fails on the duplicate key.
        Map<Long, CallBack.Files> designIdFileMap = ncFiles.stream().collect(Collectors.toMap(t -> t.getModelInfoList().get(0).getDesginUnitUuid(), e -> e));
        // Because the ids are the keys of designIdModelMap, each request built here has its area,
        // specification and chuck filled from the callback.
        List<CamModelDataReq> camModelDataReqList = buildCamModelDataReqList(toothIds, designIdModelMap);
        List<Long> camIds = new ArrayList<>();
        // Each group returned by handleChuck becomes one cam, so the number of cams equals the
        // number of groups.
        List<List<CamModelDataReq>> lists = camCenterService.handleChuck(camModelDataReqList, new ArrayList<>());
        for (List<CamModelDataReq> list : lists) {
            AddGlassCamOrderReq addGlassCamOrder = new AddGlassCamOrderReq();
            addGlassCamOrder.setEquipmentId(callBackDto.getCallBack().getEquipmentId());
            addGlassCamOrder.setCamModelDataReqList(list);
            // Creates and saves the cam, then binds blanks and blank-history rows to it; the
            // returned id drives both loops below.
            Long camId = addGlassCamOrder(addGlassCamOrder);
            camIds.add(camId);
        }
        // 查询订单信息
        Order order = orderRepository.getById(callBackDto.getOrderId());
        // 根据camId获取nc文件
        Map<Long, List<CallBack.Files>> camIdNcFilesMap = new HashMap<>();
        // Traces cam to blank-history models, then to this order's teeth, then to NC files; teeth
        // that are not the first design unit of any NC file find no entry and are dropped by the
        // nonNull filter.
        for (Long camId : camIds) {
            List<BlankHistory> blankHistories = blankHistoryRepository.getByCamId(camId);
            Set<Long> modelIds = blankHistories.stream().map(BlankHistory::getModelId).collect(Collectors.toSet());
            List<Tooth> teeth = toothRepository.listByCondition(new SerachToothDto().setOrderId(callBackDto.getOrderId()).setInModelId(modelIds));
            List<CallBack.Files> files = teeth.stream().map(t -> designIdFileMap.get(t.getId())).filter(Objects::nonNull).collect(Collectors.toList());
            camIdNcFilesMap.put(camId, files);
        }
        // 加入队列
        for (Long camId : camIds) {
            // A cam with no matching NC file gets no queue entry, no renamed files and no web
            // push.
            if (CollectionUtils.isEmpty(camIdNcFilesMap.get(camId))) {
                continue;
            }
            Cam cam = camRepository.getById(camId);
            CamQueueDto camQueueDto = new CamQueueDto();
            camQueueDto.setEquipmentId(callBackDto.getCallBack().getEquipmentId());
            camQueueDto.setCamId(camId);
            // Every new queue entry starts as UNFILLED in silo code 1.
            camQueueDto.setStatus(CamQueueStatusEnum.UNFILLED.code);
            camQueueDto.setSiloCode(1);
            camQueueDto.setCamName(cam.getName());
            camQueueDto.setGmtCreate(DateUtil.getNowTime());
            camQueueService.addCamQueue(camQueueDto);
            for (CallBack.Files ncfile : camIdNcFilesMap.get(camId)) {
                // 查询toothId
                Set<Long> toothId = ncfile.getModelInfoList().stream().map(CallBack.ModelInfoList::getDesginUnitUuid).collect(Collectors.toSet());
                List<Tooth> teeth = toothRepository.getByIds(toothId);
                Set<Long> modelIds = teeth.stream().map(Tooth::getModelId).collect(Collectors.toSet());
                //更改ncfile名称
                FileExt fileExt = fileExtRepository.oneByFileId(ncfile.getNcId());
                // Overwrites the name saveNc gave this NC file with "patient name - teeth joined
                // by ' | ' (random four)"; the patient name here comes from the order itself, not
                // from the patient record.
                fileExt.setNcFileName(order.getPatientName() + " - " + String.join(" | ", getTeethSet(teeth, order)) + "(" + RandomUtil.getRandomFour() + ")");
                fileExtRepository.updateById(fileExt);
                // Model ids come from the teeth in this NC file, so only the blank-history rows of
                // those models under this cam get the NC id and pictures.
                updateNcIdInBlankHistory(modelIds, camId, ncfile.getNcId(), callBackDto, ncfile.getDesginUnitUuids());
            }
            //推送web待铣削队列
            sockPushForWebService.webPushWithEquipment(CncMsgPushEnum.ONLINE_PROCESS_STATUS_CHANGE, callBackDto.getCallBack().getEquipmentId());
            // The push and the change notice go out once per queued cam, so an equipment with
            // three cams is notified three times.
            cncServerOperation.hasChanged(callBackDto.getCallBack().getEquipmentId());
        }
    }

    /**
     * 生成玻璃盘cam文件
     */
    private Long addGlassCamOrder(AddGlassCamOrderReq req) {
        // Creates one chunk-shaped cam named "patient - teeth", then binds one blank and one
        // blank-history row to it for each model request.
        Cam cam = new Cam();
        //获取模型id
        Set<Long> modelIds = req.getCamModelDataReqList().stream().map(CamModelDataReq::getModelId).collect(Collectors.toSet());
        //使用修复预处理文件id查询订单
        List<File> models = fileRepository.getByIds(modelIds);
        // The order comes from the first model file only, so every model in the request is assumed
        // to belong to that order, and an empty list fails here.
        Order order = orderRepository.getById(models.get(0).getOrderId());
        List<Tooth> teeth = toothRepository.listByCondition(new SerachToothDto().setOrderId(order.getId()).setInModelId(modelIds));
        Set<Long> toothIds = teeth.stream().map(Tooth::getId).collect(Collectors.toSet());
        // Teeth are loaded a second time by id only to render their numbers through convertTooth
        // with the order's ifGenre flag.
        String tooth = toothRepository.getByIds(toothIds).stream().map(t -> t.convertTooth(t.getNumber(), order.getIfGenre())).collect(Collectors.joining(" | "));
        String patientName = patientRepository.getById(order.getPatientId()).getName();
        cam.setType(BlankShapeEnum.CHUNK.type);
        cam.setName(patientName + " - " + tooth);
        //生成cam 文件
        camRepository.save(cam);
        for (CamModelDataReq camModelDataReq : req.getCamModelDataReqList()) {
            SearchBlankDto searchBlankDto = new SearchBlankDto();
            searchBlankDto.setColorId(camModelDataReq.getColorId());
            searchBlankDto.setBrandId(camModelDataReq.getBrandId());
            searchBlankDto.setSpecificationId(camModelDataReq.getSpecificationId());
            searchBlankDto.setUsageStatus(BlankUsageStatusEnum.UNUSED.usageStatus);
            // Reuses an UNUSED blank with the same colour, brand and specification if one exists
            // and marks it USING; otherwise a new blank is made from the request.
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
                // The area string, already divided by 100 in buildCamModelDataReqList, becomes the
                // remaining amount; for example "12.35" gives 12.35, and a null area gives 0.
                blank.setRemain(Objects.nonNull(camModelDataReq.getArea()) ? new BigDecimal(camModelDataReq.getArea()) : new BigDecimal(0));
                blank.setIsExist(true);
                blank.setSpecification(specificationRepository.getById(camModelDataReq.getSpecificationId()).getSpecification());
                blank.setModifyTime(DateUtil.getNowTime());
                blank.setEnlargeScale(new BigDecimal("1.0000"));
                blank.setShape(BlankShapeEnum.CHUNK.type);
                // A generated blank is created already exhausted and in use, tagged
                // CADCAM_GENERATE, with a scale of 1.0000.
                blank.setIsExhausted(true);
                blank.setResource(BlankResourceEnum.CADCAM_GENERATE.resource);
                blank.setBatch(camModelDataReq.getBatch());
                blank.setUsageStatus(BlankUsageStatusEnum.USING.usageStatus);
                blankRepository.save(blank);
            }
            // One history row per model id: an existing row is reused and rebound to this cam and
            // blank, so a model re-milled later keeps one row rather than gaining a second.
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
     * 构建cam生成请求参数
     *
     * @param toothIds       分配id
     * @param designIdModelMap 所有模型信息
     * @return CamModelDataReq
     */
    private List<CamModelDataReq> buildCamModelDataReqList(Set<Long> toothIds, Map<Long, CallBack.ModelInfoList> designIdModelMap) {
        // Builds one request per tooth id, taking area, specification and chuck from the callback
        // model and brand, colour, material and model from the stored tooth.
        List<CamModelDataReq> camModelDataReqList = new ArrayList<>();
        for (Long toothId : toothIds) {
            CamModelDataReq camModelDataReq = new CamModelDataReq();
            CallBack.ModelInfoList callBackModel = designIdModelMap.get(toothId);
            Specification specification = null;
            if (callBackModel != null) {
                // Area is divided by 100 and rounded up to two decimals; for example 1234.5 gives
                // 12.345, which rounds up to 12.35, and 1234 gives exactly 12.34.
                camModelDataReq.setArea(String.valueOf(new BigDecimal(callBackModel.getArea()).divide(BigDecimal.valueOf(100),2,RoundingMode.UP)));
                camModelDataReq.setSpecificationId(callBackModel.getSpecificationId());
                camModelDataReq.setChuck(callBackModel.getColletId());
                specification = specificationRepository.getById(callBackModel.getSpecificationId());
            }
            Tooth tooth = toothRepository.getById(toothId);
            camModelDataReq.setModelId(tooth.getModelId());
            camModelDataReq.setBrandId(tooth.getBrandId());
            camModelDataReq.setColorId(tooth.getColorId());
            camModelDataReq.setMaterialId(tooth.getMaterialId());
            // The batch is built from brand, a null argument, the specification text and colour;
            // an empty string stands in for the text when no specification was found.
            String batch = blankService.buildBatch(tooth.getBrandId(), null, Objects.isNull(specification) ? "" : specification.getSpecification(), tooth.getColorId());
            camModelDataReq.setBatch(batch);
            camModelDataReqList.add(camModelDataReq);
        }
        return camModelDataReqList;
    }

    /**
     * Keeps the teeth's order and duplicates despite the name, since it fills a list with one
     * converted number per tooth.
     */
    private List<String> getTeethSet(List<Tooth> teeth, Order order) {
        List<String> teethSet = new ArrayList<>();
        teeth.forEach(t -> teethSet.add(t.convertTooth(t.getNumber(), order.getIfGenre())));
        return teethSet;
    }

    /**
     * 更新blankHistory 记录
     */
    private void updateNcIdInBlankHistory(Set<Long> modelIds, Long camId, Long ncId, CallbackDtoV2 callBackDto, List<Long> desginUnitUuids) {
        //修改blankHistory 中的infos nc和预览图
        Map<String, ModelFileDto> fileNameAndModelMap = callBackDto.getModelList().stream().collect(Collectors.toMap(ModelFileDto::getName, e -> e));
        //更新截图
        String prePicture = getPicture(callBackDto, 2, fileNameAndModelMap, desginUnitUuids);
        // Type 3 and type 4 pictures are both fetched up front; the loop below picks between them
        // per blank shape.
        String afterRoundPicture = getPicture(callBackDto, 3, fileNameAndModelMap, desginUnitUuids);
        String afterGlassPicture = getPicture(callBackDto, 4, fileNameAndModelMap, desginUnitUuids);
        // Only rows matching both this cam and one of the given models are updated, so rows of
        // other cams holding the same models keep their NC id.
        List<BlankHistory> blankHistories = blankHistoryRepository.listByCamIdAndModelIds(camId, modelIds);
        for (BlankHistory blankHistory : blankHistories) {
            blankHistory.setNcId(ncId);
            Blank blank = blankRepository.getById(blankHistory.getBlankId());
            // Chunk-shaped blanks take the glass picture when it is non-blank and fall back to the
            // round picture; every other shape always gets the round picture, even if it is empty.
            String afterPicture = blank.getShape().equals(BlankShapeEnum.CHUNK.type) && StringUtils.isNotBlank(afterGlassPicture) ? afterGlassPicture : afterRoundPicture;
            blankHistory.setAfterPicture(afterPicture);
            blankHistory.setPrePicture(prePicture);
            blankHistoryRepository.updateById(blankHistory);
        }
    }

    /**
     * Finds the first upload group's files of the given type whose design-unit uuid list equals
     * the NC file's list, and returns the cloud URL of the matching model file.
     */
    private String getPicture(CallbackDtoV2 callBackDto, Integer fileType, Map<String, ModelFileDto> fileNameAndModelMap, List<Long> desginUnitUuids) {
        List<CallBack.Files> afterPictures = callBackDto.getCallBack()
                .getUploadFiles()
                .get(0)
                .getFiles()
                .stream()
                .filter(e -> fileType.equals(e.getFileType()))
                .filter(e -> e.getDesginUnitUuids().equals(desginUnitUuids))
                .collect(Collectors.toList());
        // Empty string is the result when no file of that type matches or none of the matches has
        // a model file entry.
        String picture = "";
        // List.equals is order-sensitive, so the same teeth listed in another order do not match;
        // when several files match, the last one with a model file wins.
        for (CallBack.Files ncFile : afterPictures) {
            ModelFileDto modelFileDto = fileNameAndModelMap.get(ncFile.getFileName());
            if (Objects.nonNull(modelFileDto)) {
                picture = modelFileDto.getCloudUrl();
            }
        }
        return picture;
    }

    /**
     * 存储Nc文件
     */
    private Boolean saveNc(CallbackDtoV2 callBackDto) {
        // Reports, rather than throws, whether an earlier NC of this order is still milling or
        // paused, so the caller can finish its writes first.
        Boolean throwException = false;
        // 检查当前订单中的nc是否正在加工
        List<File> files = fileRepository.listByCondition(new SearchFileDto().setOrderId(callBackDto.getOrderId()));
        // Earlier NC files are found by file type across the whole order, not only the teeth in
        // this callback.
        List<Long> oldNcIds = files.stream().filter(t -> t.getType().equals(ScanResultEnum.NC.code)).map(File::getId).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(oldNcIds)) {
            List<FileExt> fileExts = fileExtRepository.listByFileIds(oldNcIds);
            // 当前订单中的nc存在加工中或者暂停的nc 抛出异常
            throwException = fileExts.stream().anyMatch(t -> Arrays.asList(NCStatusEnum.IN_PROGRESS.code, NCStatusEnum.PAUSED.code).contains(t.getMillStatus()));
            // Only when no earlier NC is in progress or paused is each earlier NC file removed
            // from its equipment's CNC queue; the earlier file rows themselves are not changed
            // here.
            if (fileExts.stream().noneMatch(t -> Arrays.asList(NCStatusEnum.IN_PROGRESS.code, NCStatusEnum.PAUSED.code).contains(t.getMillStatus()))) {
                // 在这里删除nc
                fileExts.forEach(fileExt1 -> {
                    UpdateCncQueueReq updateCncQueueReq = new UpdateCncQueueReq();
                    updateCncQueueReq.setNcQueueIds(Collections.singletonList(fileExt1.getFileId()));
                    updateCncQueueReq.setType(CncOperationTypeEnum.REMOVE.getCode());
                    updateCncQueueReq.setEquipmentId(fileExt1.getEquipmentId());
                    equipmentCommonOperateService.updateCncQueue(updateCncQueueReq);
                });
            }
        }
        // Indexes returned model files by name, which is how each NC entry finds its URLs and
        // size; duplicate names make toMap throw IllegalStateException.
        Map<String, ModelFileDto> fileNameAndModelMap = callBackDto.getModelList().stream().collect(Collectors.toMap(ModelFileDto::getName, e -> e));
        // 获取当前回调中的nc文件
        List<CallBack.Files> ncFiles = callBackDto.getCallBack()
                .getUploadFiles()
                .get(0)
                .getFiles()
                .stream()
                .filter(e -> e.getFileType() == 0)
                .collect(Collectors.toList());
        // 查询患者
        Order order = orderRepository.getById(callBackDto.getOrderId());
        // Falls back to "unKnownPatient" only when the patient record has no name; otherwise the
        // name shown is the order's patient name field.
        String patientName = patientRepository.getById(order.getPatientId()).getName() == null ? "unKnownPatient" : order.getPatientName();
        // Maps each NC file name to its set of design-unit uuids for naming; two NC files with the
        // same name make toMap throw.
        Map<String, Set<Long>> ncNameToothIdMap = callBackDto.getCallBack()
                .getUploadFiles()
                .get(0)
                .getFiles()
                .stream()
                .filter(t -> t.getFileType().equals(0))
                .collect(Collectors.toMap(CallBack.Files::getFileName, t -> new HashSet<>(t.getDesginUnitUuids())));
        // Each NC entry needs a model file of the same name, because the looked-up ModelFileDto is
        // dereferenced without a null check.
        for (CallBack.Files ncFile : ncFiles) {
            // 获取当前的nc文件 进行保存
            ModelFileDto modelFileDto = fileNameAndModelMap.get(ncFile.getFileName());
            File file = new File();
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

            // 保存file_ext
            FileExt fileExt = new FileExt();
            fileExt.setFileId(file.getId());
            fileExt.setEquipmentId(callBackDto.getCallBack().getEquipmentId());
            fileExt.setNcFileName(getNcName(ncFile, ncNameToothIdMap, order, patientName));
            // New NC files start at mill status 0, which is none of the in-progress or paused
            // codes checked above.
            fileExt.setMillStatus(0);
            fileExtRepository.save(fileExt);
            // Writes the saved file id back onto the callback entry, which is how c42AddCamQueue
            // later knows which file to rename and store in blank history.
            ncFile.setNcId(file.getId());
        }
        return throwException;
    }

    /**
     * Names an NC file "patient - teeth joined by ' | ' (random four)", using the tooth ids
     * recorded for that file name.
     */
    @NotNull
    private String getNcName(CallBack.Files ncFile, Map<String, Set<Long>> ncNameToothIdMap, Order order, String patientName) {
        List<String> teethSet = new ArrayList<>();
        List<Tooth> toothList = toothRepository.getByIds(ncNameToothIdMap.get(ncFile.getFileName()));
        toothList.forEach(t -> teethSet.add(t.convertTooth(t.getNumber(), order.getIfGenre())));
        return patientName + " - " + String.join(" | ", teethSet) + "(" + RandomUtil.getRandomFour() + ")";
    }

    /**
     * 插入流程记录
     */
    private void insertWorkFlow(Order order) {
        // A null status skips workflow recording, so no DESIGN_CADCAM record is started.
        if (Objects.isNull(order.getStatus())) {
            return;
        }
        if (order.getStatus().equals(OrderStatusEnum.WAIT_DESIGN.code) || order.getStatus().equals(OrderStatusEnum.IN_DESIGN.code)) {
            workFlowService.startSoftWare(order.getId(), FlowRecordTypeEnum.DESIGN_CADCAM);
        }
    }

    /**
     * 所属软件
     *
     * @return 返回枚举
     */
    @Override
    public SoftWare type() {
        // Tells callers which software this implementation serves; here that is the CADCAM mode.
        return SoftWareType.CADCAM;
    }
}
