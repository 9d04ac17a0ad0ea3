/*
 * Processes the JSON callback that the UP_CAM software sends when a CAM job ends, and turns it
 * into stored files plus tooth, order, blank, blank-history and machine-queue updates. callBack
 * runs a fixed series of steps: remove duplicate entries from the payload, load the Cam onto the
 * DTO, drop unlocked models, save Temp and File records, notify the auto-CAM service, and then
 * build a ProcessDataDto. When NC output was generated, the blank shape selects a round or chunk
 * handler. Each handler moves teeth and possibly the order forward, fills blank history and queues
 * the cam for a machine; otherwise only blank-history pictures are refreshed. The steps share
 * state through the UpCamCallBack object: earlier steps write its Cam and the ids of its
 * ModelFileDto entries, and later steps read them.
 */
package com.prinono.updentalpro.service.impl.app;

import com.alibaba.fastjson.JSON;
import com.prinono.updentalpro.enums.AutoCamStatusEnum;
import com.prinono.updentalpro.enums.BlankShapeEnum;
import com.prinono.updentalpro.enums.BlankUsageStatusEnum;
import com.prinono.updentalpro.enums.CamQueueStatusEnum;
import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.enums.OrderStatusEnum;
import com.prinono.updentalpro.enums.OrderTypeEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.StyleTypeEnum;
import com.prinono.updentalpro.enums.TaskType;
import com.prinono.updentalpro.enums.ToothStatusEnum;
import com.prinono.updentalpro.enums.WebSocketForWebTypeEnum;
import com.prinono.updentalpro.enums.software.SoftWare;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.pojo.dto.AppDataDto;
import com.prinono.updentalpro.pojo.dto.AutoCamBatchFinishPushDto;
import com.prinono.updentalpro.pojo.dto.CamQueueDto;
import com.prinono.updentalpro.pojo.dto.ModelFileDto;
import com.prinono.updentalpro.pojo.dto.ProcessDataDto;
import com.prinono.updentalpro.pojo.dto.SourceDataDto;
import com.prinono.updentalpro.pojo.dto.callback.UpCamCallBack;
import com.prinono.updentalpro.pojo.dto.searchdto.SerachToothDto;
import com.prinono.updentalpro.pojo.entity.AutoCam;
import com.prinono.updentalpro.pojo.entity.AutoCamBatch;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.BlankExt;
import com.prinono.updentalpro.pojo.entity.BlankHistory;
import com.prinono.updentalpro.pojo.entity.Cam;
import com.prinono.updentalpro.pojo.entity.CamUnlockDeleteModel;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Temp;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.request.UpdateOrderFinishReq;
import com.prinono.updentalpro.repository.AutoCamBatchRepository;
import com.prinono.updentalpro.repository.AutoCamRepository;
import com.prinono.updentalpro.repository.BlankExtRepository;
import com.prinono.updentalpro.repository.BlankHistoryRepository;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.CamRepository;
import com.prinono.updentalpro.repository.CamUnlockDeleteModelRepository;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.MillEquipmentExtRepository;
import com.prinono.updentalpro.repository.OrderFinishRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.TempRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.AutoCamBatchService;
import com.prinono.updentalpro.service.AutoCamService;
import com.prinono.updentalpro.service.BlankExtService;
import com.prinono.updentalpro.service.CamQueueService;
import com.prinono.updentalpro.service.MillEquipmentService;
import com.prinono.updentalpro.service.SockPushForWebService;
import com.prinono.updentalpro.service.WorkFlowService;
import com.prinono.updentalpro.util.DateUtil;
import com.prinono.updentalpro.util.RandomUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * Spring service bean for the UP_CAM software; every collaborator is field-injected, and the
 * callback payload is the only state passed between its private steps.
 */
@Service
public class UpCamServiceImpl extends BaseAbstractAppService {

    private static final Logger log = LoggerFactory.getLogger(UpCamServiceImpl.class);

    @Autowired
    private CamRepository camRepository;

    @Autowired
    private BlankRepository blankRepository;

    @Autowired
    private TempRepository tempRepository;

    @Autowired
    private AutoCamService autoCamService;

    @Autowired
    private  FileRepository fileRepository;

    @Autowired
    private FileExtRepository fileExtRepository;

    @Autowired
    private  ToothRepository toothRepository;

    @Autowired
    private OrderRepository orderRepository;

     @Autowired
    private WorkFlowService workFlowService;

    @Autowired
    private BlankHistoryRepository blankHistoryRepository;


    @Autowired
    private CamQueueService camQueueService;

    @Autowired
    private AutoCamBatchRepository autoCamBatchRepository;

    @Autowired
    private AutoCamRepository autoCamRepository;

    @Autowired
    private MillEquipmentExtRepository millEquipmentExtRepository;

    @Autowired
    private BlankExtService blankExtService;

    @Autowired
    private MillEquipmentService millEquipmentService;

    @Autowired
    private BlankExtRepository blankExtRepository;

    @Autowired
    private OrderFinishRepository orderFinishRepository;


    @Autowired
    private AutoCamBatchService autoCamBatchService;

    @Autowired
    private SockPushForWebService sockPushForWebService;

    @Autowired
    private CamUnlockDeleteModelRepository camUnlockDeleteModelRepository;

    /**
     * Gives no source data for this software and always returns null.
     */
    @Override
    public List<AppDataDto> sourceData(SourceDataDto sourceDataDto) {
        return null;
    }

    @Override
    public Boolean callBack(String callBackJson) {
        // The whole callback is parsed into one mutable DTO; later steps add the Cam, file ids and
        // NC ids to this object rather than returning them.
        UpCamCallBack callBackDto = JSON.parseObject(callBackJson, UpCamCallBack.class);
        // Must run before saveFiles and getProcessData, because getProcessData builds maps keyed
        // by localUrl with Collectors.toMap, which throws IllegalStateException when two entries
        // share a key.
        fixDuplicateFile(callBackDto);
        // step0. 从callback数据中提取出cam对象
        extractedCallBackCam(callBackDto);
        //  删除camUnlockDeleteModel
        deleteCamUnlockModels(callBackDto);

        // step1. 保存结果文件
        saveFiles(callBackDto);

        // step1.1 autoCam 更新
        autoCamCallBack(callBackDto);

        // An auto-CAM cam whose callback has no orderAutoCamId stops here, after files are saved,
        // and the caller receives null instead of true.
        if (callBackDto.getCam().getIsAutoCam() != null && callBackDto.getCam().getIsAutoCam()
                && callBackDto.getCallBack().getOrderAutoCamId() == null) {
            return null;
        }
        // step2. send到下位机
        // step2.1 解析结果文件
        ProcessDataDto processData = getProcessData(callBackDto);
        // Blanks are loaded once and reused: siloMatch changes and saves them, and their ids feed
        // the resource and nesting updates below.
        List<Blank> blanks = blankRepository.listByCamId(processData.getUpCamCallBack().getCamOrderId());
        // chunk类型会生成多个blank，指定材料的blank匹配占用最少的筒仓
        siloMatch(blanks,processData.getUpCamCallBack().getEquipmentId());



        // The NC branch advances the workflow; without NC only blank-history pictures are
        // refreshed in the else branch.
        if (callBackDto.getCallBack().getIsGenerateNC()) {

            // Runs on every blank of this cam before the shape-specific handler reads them again
            // from the repository.
            blankRepository.updateResourceIfIsTempBlank(blanks.stream().map(Blank::getId).collect(Collectors.toSet()));

            // 更新blank有效性
            AutoCam autoCam = autoCamRepository.getById(callBackDto.getCallBack().getOrderAutoCamId());
            // Blank nesting is cleared only when the auto-CAM entry exists and has already reached
            // COMPLETED.
            if (autoCam != null && autoCam.getStatus() == AutoCamStatusEnum.COMPLETED.code){
                Set<Long> blankIds = blanks.stream().map(Blank::getId).collect(Collectors.toSet());
                blankRepository.updateNesting(blankIds, false);
            }

            // ROUND and CHUNK each have a handler; PILLAR and any other shape produce no tooth,
            // order or queue changes.
            if (processData.getCam().getType() == BlankShapeEnum.ROUND.type) {
                handleCamRoundCallback(processData);
            } else if (processData.getCam().getType() == BlankShapeEnum.CHUNK.type) {
                handleCamChunkCallback(processData);
            } else if (processData.getCam().getType() == BlankShapeEnum.PILLAR.type) {
                // 暂不处理
            }

            // 是否修改成完成
            AutoCam currentAutoCam = autoCamRepository.getById(processData.getUpCamCallBack().getOrderAutoCamId());
            // Callbacks without an auto-CAM record finish here, so the batch-finished push never
            // happens for them.
            if (currentAutoCam == null) {
                return true;
            }
            // Entries flagged finishRedo are left out, so auto-CAM entries already marked obsolete
            // by deleteCamUnlockModels do not block batch completion.
            List<AutoCam> autoCams = autoCamRepository.listByBatchId(currentAutoCam.getAutoCamBatchId())
                    .stream()
                    .filter(ac -> ObjectUtils.isEmpty(ac.getFinishRedo()) || !ac.getFinishRedo())
                    .collect(Collectors.toList());
            Set<Integer> autoCamStatus = autoCams.stream().map(AutoCam::getStatus).collect(Collectors.toSet());
            // Becomes true when every remaining entry is COMPLETED, which also holds for an empty
            // list.
            Boolean judgeModelSize = judgeModelSize(currentAutoCam, autoCams);
            // The web push for a finished batch goes out once per callback that finds the whole
            // batch complete, so it can repeat if later callbacks see the same state.
            if (judgeModelSize && !autoCamStatus.contains(AutoCamStatusEnum.IN_PROGRESS.code)
                    && !autoCamStatus.contains(AutoCamStatusEnum.TO_BE_CONFIRMED.code)
                    && !autoCamStatus.contains(AutoCamStatusEnum.CAM_FAIL.code)) {
                AutoCamBatchFinishPushDto autoCamBatchFinishPushDto = getAutoCamBatchFinishPushDto(currentAutoCam);
                sockPushForWebService.pushWeb(WebSocketForWebTypeEnum.AUTO_CAM_BATCH_FINISH.type, autoCamBatchFinishPushDto);
            }
        } else {
            // 更新blank history
            List<BlankHistory> blankHistories =
                    blankHistoryRepository.listByOrderIdAndCamId(callBackDto.getCallBack().getOrderId(), callBackDto.getCallBack().getCamOrderId());
            // afterPicture is always overwritten, even with an empty string, while prePicture
            // changes only when a non-blank before-image was found.
            for (BlankHistory blankHistory : blankHistories) {
                blankHistory.setAfterPicture(processData.getAfterPath());
                if (StringUtils.isNotBlank(processData.getBeforePath())) {
                    blankHistory.setPrePicture(processData.getBeforePath());
                }
                blankHistoryRepository.updateById(blankHistory);
            }
        }
        return true;
    }

    /**
     * Marks every auto-CAM entry linked to the deleted models as OBSOLETE and finishRedo. When its
     * batch then has no entries left in listByBatchIdV2, the order goes back to WAIT_PROCESSING
     * and all its teeth go back to WAIT_NEST.
     */
    private void deleteCamUnlockModels(UpCamCallBack callBackDto) {
        UpCamCallBack.SoftWareCallBack callBack = callBackDto.getCallBack();
        // No deleted models means nothing to unlock and no rows to remove.
        if (CollectionUtils.isEmpty(callBack.getDeleteModelList())) {
            return;
        }
        List<CamUnlockDeleteModel> listByCamIdAndModelsIds = camUnlockDeleteModelRepository.getListByCamIdAndModelsIds(
                callBack.getCamOrderId(), callBack.getDeleteModelList());
        // distinct() keeps an auto-CAM entry that is linked to several deleted models from being
        // handled more than once.
        List<Long> autoCamIds = listByCamIdAndModelsIds.stream().map(CamUnlockDeleteModel::getAutoCamId).distinct().collect(Collectors.toList());
        List<AutoCam> autoCams = autoCamRepository.getByIds(autoCamIds);
        for (AutoCam autoCam : autoCams) {
            autoCam.setStatus(AutoCamStatusEnum.OBSOLETE.code);
            autoCam.setFinishRedo(true);
            autoCamRepository.updateById(autoCam);
            AutoCamBatch autoCamBatch = autoCamBatchRepository.getById(autoCam.getAutoCamBatchId());
            // The auto-CAM entry is saved first, so this query already reflects its new OBSOLETE
            // status.
            List<AutoCam> judgeIfOnlyOne = autoCamRepository.listByBatchIdV2(autoCam.getAutoCamBatchId());
            // The rollback only happens when the query returns no entries. The order is saved
            // after its teeth, and both come from the batch's orderId.
            if (judgeIfOnlyOne.size() == 0){
                Order order = orderRepository.getById(autoCamBatch.getOrderId());
                order.setStatus(OrderStatusEnum.WAIT_PROCESSING.code);
                List<Tooth> teeth = toothRepository.listByOrderId(order.getId());
                for (Tooth tooth : teeth) {
                    tooth.setStatus(ToothStatusEnum.WAIT_NEST.code);
                    toothRepository.updateById(tooth);
                }
                orderRepository.updateById(order);
            }
        }
        // The link rows are removed only after every affected auto-CAM entry has been processed.
        camUnlockDeleteModelRepository.deleteByCamIdAndModelIds(callBack.getCamOrderId(), callBack.getDeleteModelList());
    }

    // 生成chunk时，对应的同一个blank只去匹配最空的那个筒仓
    private void siloMatch(List<Blank> blanks, Long equipmentId) {
        // Only CHUNK blanks with material id 11 or 15 are reassigned; every other blank keeps its
        // current silo.
        for (Blank blank : blanks) {
            if (blank.getShape().equals(BlankShapeEnum.CHUNK.type)
                    && Arrays.asList(11L, 15L).contains(blank.getMaterialId())
                ) {
                // Equipment silo values are fetched again for each matching blank, so each blank
                // is compared against current data.
                LinkedHashMap<Integer, Long> hashMap = millEquipmentService.allSiloMap(equipmentId);
                Map<Integer, Long> preSiloMap = blankExtService.allPreSiloMap(blank.getCamId());
                // Values for the same silo code from the cam's pre-silo map replace the equipment
                // values, for example equipment {1:3, 2:5} plus pre {2:1} gives {1:3, 2:1}.
                hashMap.putAll(preSiloMap);
                // The silo with the smallest value wins; in the example above that is silo 2.
                Optional<Integer> min = hashMap.entrySet().stream().min(Map.Entry.comparingByValue())
                        .map(Map.Entry::getKey);
                // An empty merged map falls back to silo 1.
                blank.setSilo(min.orElse(1));
                blankRepository.updateById(blank);
            }
        }
    }

    /**
     * Removes entries that repeat a file path inside each upload group, and entries that repeat a
     * localUrl in modelList. The last duplicate wins, and the rebuilt list follows HashMap order
     * rather than the original order.
     */
    private void fixDuplicateFile(UpCamCallBack callBackDto) {
        if (!CollectionUtils.isEmpty(callBackDto.getCallBack().getUploadFiles())) {
            for (UpCamCallBack.UploadFiles uploadFile : callBackDto.getCallBack().getUploadFiles()) {
                // A new map is built for each upload group, so the same path in two different
                // groups is kept.
                Map<String, UpCamCallBack.Files> map = new HashMap<>();
                for (UpCamCallBack.Files file : uploadFile.getFiles()) {
                    map.put(file.getFilePath(), file);
                }
                // A size mismatch is the only sign of duplicates; the list is replaced and logged
                // only in that case.
                if (uploadFile.getFiles().size() != map.size()) {
                    log.warn("发现重复callback文件：{}", uploadFile.getFiles());
                    uploadFile.setFiles(new ArrayList<>(map.values()));
                    log.warn("发现重复callback文件修复后：{}", uploadFile.getFiles());
                }
            }
        }
        // Unique localUrl values are needed later, where getProcessData uses them as map keys.
        if (!CollectionUtils.isEmpty(callBackDto.getModelList())) {
            Map<String, ModelFileDto> map = new HashMap<>();
            for (ModelFileDto modelFileDto : callBackDto.getModelList()) {
                map.put(modelFileDto.getLocalUrl(), modelFileDto);
            }
            if (callBackDto.getModelList().size() != map.size()) {
                log.warn("发现重复callback modelList文件：{}", callBackDto.getModelList());
                callBackDto.setModelList(new ArrayList<>(map.values()));
                log.warn("发现重复callback modelList文件修复后：{}", callBackDto.getModelList());
            }

        }


    }

    /**
     * Handles NC output for chunk blanks. Teeth are advanced, the order may be completed, blank
     * history gets NC, machine, picture and silo data, blank modify times are refreshed, and the
     * cam is queued with a silo taken from its blanks.
     */
    private void handleCamChunkCallback(ProcessDataDto processData) {
        // Must come before the status check below, which reads the statuses this call has just
        // saved.
        updateToothStatusByModelIds(processData.getModelIds());    // 更新模型到已进坯阶段
        // The order moves to WAIT_MILLING, ends the PROCESSING_UPCAM flow and records its nest
        // time only when every tooth of the order is in the set that
        // ToothStatusEnum.afterFlows(IN_NEST) returns.
        List<Tooth> teeth = toothRepository.listByOrderId(processData.getUpCamCallBack().getOrderId());
        // 所有模型支架都进坯阶段,才算完成
        if (teeth.stream().allMatch(e ->
                ToothStatusEnum.afterFlows(ToothStatusEnum.IN_NEST).contains(e.getStatus()))) {
            Order order = orderRepository.getById(processData.getUpCamCallBack().getOrderId());
            order.setStatus(OrderStatusEnum.WAIT_MILLING.code);
            orderRepository.updateById(order);
            workFlowService.endSoftWare(order.getId(), FlowRecordTypeEnum.PROCESSING_UPCAM);
            // 更新时间
            orderFinishRepository.updateByOrderId(new UpdateOrderFinishReq().setOrderId(processData.getUpCamCallBack().getOrderId())
                    .setNestTime(DateUtil.getNowTime()));

        }
        // Only history rows for this cam and for models named in the callback are touched.
        List<BlankHistory> blankHistories = blankHistoryRepository.listByCamIdAndModelIds(processData.getUpCamCallBack().getCamOrderId(),
                processData.getModelIds());
        for (BlankHistory blankHistory : blankHistories) {
            Long ncId = processData.getModelIdNcIdMap().get(blankHistory.getModelId());
            // Models with no NC file in the callback are stored with ncId 0 rather than null.
            blankHistory.setNcId(ncId == null ? 0L : ncId);
            blankHistory.setMachineId(processData.getUpCamCallBack().getEquipmentId());
            blankHistory.setAfterPicture(processData.getAfterPath());
            blankHistory.setPrePicture(processData.getBeforePath());
            // The silo comes from the blank row, which picks up any value siloMatch saved earlier
            // in this callback.
            blankHistory.setSilo(
                    blankRepository.getById(blankHistory.getBlankId()).getSilo()
            );
            blankHistoryRepository.updateById(blankHistory);
        }

        // Must run before addCamToMachine, which reads the same blanks again for their silo.
        updateChunkBlanksStatus(processData);

        // The chunk variant takes its silo from the first blank, and it sets status UNFILLED.
        addCamToMachine(processData);

    }

    /**
     * Saves each blank of the cam with only a new modify time; no other field changes here.
     */
    private void updateChunkBlanksStatus(ProcessDataDto processData) {
        List<Blank> blanks = blankRepository.listByCamId(processData.getUpCamCallBack().getCamOrderId());
        for (Blank blank : blanks) {
            blank.setModifyTime(DateUtil.getNowTime());
            blankRepository.updateById(blank);
        }
    }

    /**
     * Adds the cam to the equipment queue and then marks each blank's BlankExt as no longer
     * existing; blanks without a BlankExt are skipped.
     */
    private void addCamToMachine(ProcessDataDto processData)  {
        // A negative equipment id skips both the queue entry and the BlankExt updates, for example
        // equipmentId -1 queues nothing.
        if (processData.getUpCamCallBack().getEquipmentId() < 0) {
            return;
        }
        CamQueueDto camQueueDto = new CamQueueDto();
        camQueueDto.setEquipmentId(processData.getUpCamCallBack().getEquipmentId());
        camQueueDto.setCamId(processData.getUpCamCallBack().getCamOrderId());
        camQueueDto.setStatus(CamQueueStatusEnum.UNFILLED.code);
        // blank 转 silo
        List<Blank> blanks = blankRepository.listByCamId(processData.getUpCamCallBack().getCamOrderId());

        // Silo 1 is the default when the cam has no blanks or the first blank has no silo; only
        // the first blank is looked at.
        camQueueDto.setSiloCode(1);
        if (!CollectionUtils.isEmpty(blanks) && Objects.nonNull(blanks.get(0).getSilo())) {
            camQueueDto.setSiloCode(blanks.get(0).getSilo());
        }

        camQueueDto.setCamName(processData.getCam().getName());
        camQueueDto.setGmtCreate(DateUtil.getNowTime());
        // 新增到camQueue表中，等待用户点击下发
        camQueueService.addCamQueue(camQueueDto);
        // 修改isExist
        for (Blank blank : blanks) {
            // This runs after the queue entry is added, so a failure here leaves the entry in
            // place.
            BlankExt blankExt = blankExtRepository.oneByBlankId(blank.getId());
            if (Objects.nonNull(blankExt)){
                blankExt.setIsExist(false);
                blankExtRepository.updateById(blankExt);
            }
        }

    }

    /**
     * Round variant: silo and batch come from the single round blank, and no queue status is set
     * here.
     */
    private void addCamToMachine(ProcessDataDto processData, Blank blank)  {
        if (processData.getUpCamCallBack().getEquipmentId() < 0) {
            return;
        }
        CamQueueDto camQueueDto = new CamQueueDto();
        camQueueDto.setEquipmentId(processData.getUpCamCallBack().getEquipmentId());
        camQueueDto.setCamId(processData.getUpCamCallBack().getCamOrderId());

        camQueueDto.setCamName(processData.getCam().getName());
        camQueueDto.setGmtCreate(DateUtil.getNowTime());
        // The blank's silo is copied as it is, null included, since this variant has no default.
        camQueueDto.setSiloCode(blank.getSilo());
        camQueueDto.setBatch(blank.getBatch());
        // 新增到camQueue表中，等待用户点击下发
        camQueueService.addCamQueue(camQueueDto);
    }

    /**
     * 更新牙齿状态
     *
     * @param modelIds
     */
    private void updateToothStatusByModelIds(Set<Long> modelIds) {
        // Every tooth linked to the given models moves to WAIT_MILLING, and for bridges so do the
        // other tooth positions of the order.
        List<Tooth> teeth = toothRepository.listByModelIds(modelIds);
        for (Tooth tooth : teeth) {
            tooth.setStatus(ToothStatusEnum.WAIT_MILLING.code);
            toothRepository.updateById(tooth);
            // 桥类型的 需要把对应model的其他牙位也更改状态
            if (tooth.getRepairType().equals(StyleTypeEnum.TOOTH_BRIDGE_TYPE.code)) {
                // A bridge number such as "11,12,13" gives three lookups by order id and number,
                // and each tooth found is saved with WAIT_MILLING.
                List<String> numbers = Arrays.stream(tooth.getNumber().split(",")).collect(Collectors.toList());
                for (String number : numbers) {
                    Tooth tooth1 = toothRepository.oneByCondition(
                            new SerachToothDto().setOrderId(tooth.getOrderId()).setNumber(number)
                    );
                    tooth1.setStatus(ToothStatusEnum.WAIT_MILLING.code);
                    toothRepository.updateById(tooth1);
                }
            }
        }
    }

    /**
     * 处理圆形坯料的回调
     *
     * @param processData
     */
    private void handleCamRoundCallback(ProcessDataDto processData) {
        // Round handler: teeth and order are advanced as in the chunk handler, history rows get
        // NC, machine and pictures but no silo, and then the one existing round blank is marked
        // USING. After that its model count grows and it is queued.
        updateToothStatusByModelIds(processData.getModelIds());    // 更新模型到已进坯阶段
        List<Tooth> teeth = toothRepository.listByOrderId(processData.getUpCamCallBack().getOrderId());
        // 所有模型支架都进坯阶段,才算完成
        if (teeth.stream().allMatch(e ->
                ToothStatusEnum.afterFlows(ToothStatusEnum.IN_NEST).contains(e.getStatus()))) {
            Order order = orderRepository.getById(processData.getUpCamCallBack().getOrderId());
            order.setStatus(OrderStatusEnum.WAIT_MILLING.code);
            orderRepository.updateById(order);
            workFlowService.endSoftWare(order.getId(), FlowRecordTypeEnum.PROCESSING_UPCAM);
            // 更新时间
            orderFinishRepository.updateByOrderId(new UpdateOrderFinishReq().setOrderId(processData.getUpCamCallBack().getOrderId())
                    .setNestTime(DateUtil.getNowTime()));
        }
        // 更新blank history
        List<BlankHistory> blankHistories = blankHistoryRepository.listByCamIdAndModelIds(processData.getUpCamCallBack().getCamOrderId(),
                processData.getModelIds());
        for (BlankHistory blankHistory : blankHistories) {
            Long ncId = processData.getModelIdNcIdMap().get(blankHistory.getModelId());
            blankHistory.setNcId(ncId == null ? 0L : ncId);
            blankHistory.setMachineId(processData.getUpCamCallBack().getEquipmentId());
            blankHistory.setAfterPicture(processData.getAfterPath());
            blankHistory.setPrePicture(processData.getBeforePath());
            blankHistoryRepository.updateById(blankHistory);
        }
        // 匹配成功后，状态则是使用中
        Blank blank = updateBlankStatus(processData);
        // Runs after updateToothStatusByModelIds, so the matching teeth end up IN_NEST rather than
        // WAIT_MILLING.
        updateModelNum(blank, processData.getModelIds(), processData.getUpCamCallBack().getOrderId());
        addCamToMachine(processData, blank);
    }

    /**
     * The first argument is not read; the result depends only on the list, and an empty list gives
     * true.
     */
    private Boolean judgeModelSize (AutoCam autoCam, List<AutoCam> autoCams){
        // 进度匹配
        return autoCams.stream().allMatch(e -> e.getStatus() == AutoCamStatusEnum.COMPLETED.code);
    }

    @NotNull
    private AutoCamBatchFinishPushDto getAutoCamBatchFinishPushDto(AutoCam autoCam) {
        List<Blank> blanks = blankRepository.listByCamId(autoCam.getCamId());
        // Only blanks that have a positive machine id count as being on a real machine.
        List<Blank> blankList = blanks.stream().filter(e -> e.getMachineId() != null && e.getMachineId() > 0).collect(Collectors.toList());
        AutoCamBatchFinishPushDto autoCamBatchFinishPushDto = new AutoCamBatchFinishPushDto();
        autoCamBatchFinishPushDto.setOrderId(autoCam.getOrderId());
        // isRealMachine is true when at least one such blank exists, for example machine ids
        // [null, 0, 7] gives true.
        autoCamBatchFinishPushDto.setIsRealMachine(blankList.size() == 0 ? Boolean.FALSE : Boolean.TRUE);
        return autoCamBatchFinishPushDto;
    }


    /**
     * Expects an existing round blank for the cam, then saves it as USING with a new modify time.
     */
    private Blank updateBlankStatus(ProcessDataDto processData) {
        Blank blank = blankRepository.getExistRoundByCamId(processData.getUpCamCallBack().getCamOrderId());
        blank.setUsageStatus(BlankUsageStatusEnum.USING.usageStatus);
        blank.setModifyTime(DateUtil.getNowTime());
        blankRepository.updateById(blank);
        return blank;
    }

    /**
     * 处理回调数据
     *
     * @param callBackDto
     * @return
     */
    private ProcessDataDto getProcessData(UpCamCallBack callBackDto) {
        // The ids of the entries in modelList were set by saveFiles, so this must run after
        // saving; it maps each file path to a saved record id.
        Cam cam = camRepository.getById(callBackDto.getCallBack().getCamOrderId());
        List<ModelFileDto> webModelList = callBackDto.getModelList();
        // id modelFile局部
        Map<Long, ModelFileDto> fileIdFileMap =
                webModelList.stream().collect(Collectors.toMap(ModelFileDto::getId, e -> e));
        // localPath 和modelId的关系
        Map<String, Long> localPathModelIdMap =
                webModelList.stream().collect(Collectors.toMap(ModelFileDto::getLocalUrl, ModelFileDto::getId));

        // Model ids are collected from every uploaded file of any type, not only NC files.
        Set<Long> modelIds = new HashSet<>();
        UpCamCallBack.SoftWareCallBack callBack = callBackDto.getCallBack();

        Map<Long, Long> modelIdNcIdMap = new HashMap<>();
        String afterPath = "";
        String beforePath = "";
        //  FileType 0 nc文件 1 图片S 2 加工图 3 未加工图
        for (UpCamCallBack.UploadFiles uploadFile : callBack.getUploadFiles()) {
            List<UpCamCallBack.Files> files = uploadFile.getFiles();
            for (UpCamCallBack.Files file : files) {
                List<UpCamCallBack.ModelInfoList> callbackModelList = file.getModelInfoList();
                // Every file must carry a non-null modelInfoList, because it is streamed without a
                // null check.
                modelIds.addAll(callbackModelList.stream().map(UpCamCallBack.ModelInfoList::getModelId).collect(Collectors.toSet()));
                // File types are 0 NC, 2 processed image and 3 unprocessed image; type 1 and any
                // other type only add model ids.
                if (file.getFileType() == 0) {
                    // 更新ncID
                    file.setNcId(localPathModelIdMap.get(file.getFilePath())); // 是nc 映射上去
                    // modelId ncId 关系映射
                    for (UpCamCallBack.ModelInfoList modelInfoList : callbackModelList) {
                        // Each model in an NC file points to that file's ncId; a model listed in
                        // two NC files keeps the later one.
                        modelIdNcIdMap.put(modelInfoList.getModelId(), file.getNcId());
                    }
                } else if (file.getFileType() == 2) {
                    // The processed-image path is replaced for each matching type-2 file, so the
                    // last match wins; an unmatched file keeps the earlier value.
                    afterPath = handleSnapPath(fileIdFileMap, localPathModelIdMap, afterPath, file);

                } else if (file.getFileType() == 3) {
                    // Same rule for type 3. The warning fires when no type-3 file so far has
                    // matched any saved record.
                    beforePath = handleSnapPath(fileIdFileMap, localPathModelIdMap, beforePath, file);
                    if (StringUtils.isEmpty(beforePath)) {
                        log.warn("处理cam截图出错，fileIdFileMap:{}, localPathModelIdMap:{}, path:{}, file:{}",
                                fileIdFileMap, localPathModelIdMap,
                                beforePath,file);
                    }
                }
            }
        }
        return new ProcessDataDto(modelIds, callBack, modelIdNcIdMap, afterPath, beforePath, cam);

    }

    /**
     * Resolves a file path to its saved record id and then to that record's cloud URL; if either
     * lookup misses, the incoming path is returned unchanged.
     */
    private static String handleSnapPath(Map<Long, ModelFileDto> fileIdFileMap, Map<String, Long> localPathModelIdMap, String path, UpCamCallBack.Files file) {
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
     * 从callBackDto中提取出cam
     *
     * @param callBackDto
     */
    private void extractedCallBackCam(UpCamCallBack callBackDto) {
        // Must run before saveFiles and autoCamCallBack, because judgeAutoCamCallBack reads the
        // Cam that is attached here.
        Long camId = callBackDto.getCallBack().getCamOrderId();
        Cam cam = camRepository.getById(camId);
        // 更新cam下对应的原材料的剩余量
        blankRepository.updateRemainByCamId(callBackDto.getCallBack().getArea(), camId);
        // Later steps read the Cam from the DTO instead of loading it again.
        callBackDto.setCam(cam);
    }

    /**
     * Forwards the callback to the auto-CAM service only for auto-CAM or fine-tuning cams.
     */
    private void autoCamCallBack(UpCamCallBack callBackDto) {
        if (judgeAutoCamCallBack(callBackDto)) {
            autoCamService.autoCamCallBack(callBackDto);
        }
    }

    /**
     * 保存文件的方法
     *
     * @param callBackDto
     */
    private void saveFiles(UpCamCallBack callBackDto) {
        // Saves cache files as Temp rows and every other file as File rows. Each new id is written
        // back onto its ModelFileDto so that getProcessData can map paths to ids, and the auto-CAM
        // service is told about each saved row.
        List<ModelFileDto> modelList = callBackDto.getModelList();
        // 先处理temp文件
        List<ModelFileDto> tempFiles = modelList.stream()
                .filter(e -> e.getType() == ScanResultEnum.CACHE_FILE.code).collect(Collectors.toList());
        for (ModelFileDto tempFile : tempFiles) {
            // A new UUID version is made for each temp file, so unrelated temp files never share a
            // version.
            String verison = UUID.randomUUID().toString();

            // CAM_UPLOAD tasks use the first non-null folder's camCacheUuid for the version, so
            // all temp files of one upload share it; a new UUID is used when no folder has one.
            if (callBackDto.getCallBack().getTaskType().equals(TaskType.CAM_UPLOAD.code)) {
                Optional<String> camCacheUuid = callBackDto.getCallBack().getUploadFiles().stream()
                        .map(UpCamCallBack.UploadFiles::getFolder).filter(Objects::nonNull)
                        .map(UpCamCallBack.Folder::getCamCacheUuid).findFirst();
                verison = camCacheUuid.orElse(UUID.randomUUID().toString());
            }
            Temp temp = new Temp();
            temp.setOrderId(callBackDto.getOrderId());
            temp.setCamId(callBackDto.getCallBack().getCamOrderId());
            temp.setHost(callBackDto.getHost());
            temp.setName(tempFile.getName());
            temp.setSize(tempFile.getSize());
            temp.setLocalUrl(tempFile.getLocalUrl());
            temp.setCloudUrl(tempFile.getCloudUrl());
            // 枚举类型来的
            temp.setResource(Objects.requireNonNull(TaskType.getByCode(callBackDto.getCallBack().getTaskType()))
                    .softWareType.getCode());
            temp.setVersion(verison);
            temp.setCreateTime(DateUtil.getNowTime());
            temp.setIsExist(true);
            tempRepository.save(temp);
            // 这种是一个temp对应多个model
            tempFile.setId(temp.getId());
            // 用于自动模式下的更新
            if (callBackDto.getCam() != null && judgeAutoCamCallBack(callBackDto)) {
                // Auto-CAM entries are told about each Temp row right after it is saved.
                autoCamService.autoCamUpdateTempFile(callBackDto.getCallBack().getOrderAutoCamId(), temp);
            }
        }
        // 经过一遍临时文件的处理，在保存结果文件
        List<ModelFileDto> resultFiles = modelList.stream()
                .filter(e -> e.getType() != ScanResultEnum.CACHE_FILE.code).collect(Collectors.toList());
        // NC names are read only from the first upload group. The map goes from NC file name to
        // its model ids, an empty upload list throws, and two NC files with the same name make
        // toMap throw.
        Map<String, Set<Long>> ncNameModelListMap = callBackDto.getCallBack().getUploadFiles().get(0).getFiles().stream()
                .filter(t -> t.getFileType().equals(0))
                .collect(Collectors.toMap(UpCamCallBack.Files::getFileName, t -> new HashSet<>(t.getModelId())));
        // The order is loaded once and decides the NC naming rule for every NC file in this
        // callback.
        Order order = orderRepository.getById(callBackDto.getOrderId());
        for (ModelFileDto resultFile : resultFiles) {

            File file = new File();
            file.setOrderId(callBackDto.getOrderId());
            file.setName(resultFile.getName());
            file.setResource(Objects.requireNonNull(TaskType.getByCode(callBackDto.getCallBack().getTaskType()))
                    .softWareType.getCode());
            file.setType(resultFile.getType());
            file.setLocalUrl(resultFile.getLocalUrl());
            file.setHost(callBackDto.getHost());
            file.setCloudUrl(resultFile.getCloudUrl());
            file.setCreateTime(DateUtil.getNowTime());
            file.setSize(resultFile.getSize());
            // 表示参与设计后的file
            file.setProcess(3);
            file.setIsExist(true);
            file.setIsExternal(false);
            fileRepository.save(file);
            // model文件id关系放置
            resultFile.setId(file.getId());
            // Only NC files get a FileExt, which holds the equipment, NC name, mill status 0,
            // auto-milling confirmation and NC batch id.
            if (file.getType() == ScanResultEnum.NC.code) {
                FileExt fileExt = new FileExt();
                fileExt.setFileId(file.getId());
                fileExt.setEquipmentId(callBackDto.getCallBack().getEquipmentId());
                // FullMouth and Nest orders keep the uploaded file name. All other orders get a
                // generated name, using models found by matching this file's name against the NC
                // file names above.
                if (!order.getType().equals(OrderTypeEnum.FullMouth.code) && !order.getType().equals(OrderTypeEnum.Nest.code)) {
                    fileExt.setNcFileName(getNcName(callBackDto, ncNameModelListMap.get(resultFile.getName())));
                } else {
                    fileExt.setNcFileName(resultFile.getName());
                }
                fileExt.setMillStatus(0);
                fileExt.setAutoMillingConfirm(Boolean.TRUE);
                fileExt.setNcBatchId(resultFile.getNcBatchId());
                fileExtRepository.save(fileExt);
            }

            //更新autocam状态
            if (callBackDto.getCam() != null && judgeAutoCamCallBack(callBackDto)) {
                autoCamService.autoCamUpdateFile(callBackDto.getCallBack().getOrderAutoCamId(), file, callBackDto.getCam(),
                        resultFile.getModelId());
            }
        }
    }

    /**
     * Builds an NC name from the patient names of every model in the callback and the tooth labels
     * of the given models, for example "NameA - 11 | 12(x)" where x is RandomUtil.getRandomFour().
     */
    @NotNull
    private String getNcName(UpCamCallBack callBackDto, Set<Long> models) {
        // Model ids from all upload groups are used as File ids to find the orders whose patient
        // names go into the name.
        Set<Long> stlIds = callBackDto.getCallBack().getUploadFiles().stream().map(UpCamCallBack.UploadFiles::getFiles)
                .filter(t -> !CollectionUtils.isEmpty(t)).flatMap(Collection::stream)
                .map(UpCamCallBack.Files::getModelInfoList).filter(t -> !CollectionUtils.isEmpty(t))
                .flatMap(Collection::stream).map(UpCamCallBack.ModelInfoList::getModelId).collect(Collectors.toSet());
        // Several orders give comma-joined patient names; no names or only blank names give
        // "unKnownPatient".
        List<File> stls = fileRepository.getByIds(stlIds);
        Set<Long> tradeIds = stls.stream().map(File::getOrderId).collect(Collectors.toSet());
        String patientName = orderRepository.getByIds(tradeIds).stream().map(Order::getPatientName)
                .collect(Collectors.joining(","));
        // 多个患者名用逗号隔开
        String patientNameString = StringUtils.isBlank(patientName) ? "unKnownPatient" : patientName;
        List<String> teethSet = new ArrayList<>();
        // Each model id is treated as a file id whose FileExt names the tooth. The label comes
        // from convertTooth with the tooth's order's ifGenre, and the label order follows the
        // set's iteration order.
        for (Long model : models) {
            FileExt fileExt = fileExtRepository.getOneByFileId(model);
            Tooth tooth = toothRepository.getById(fileExt.getToothId());
            Order order = orderRepository.getById(tooth.getOrderId());
            teethSet.add(tooth.convertTooth(tooth.getNumber(),order.getIfGenre()));
        }
        // Labels are joined with " | " and placed after the patient part and " - ".
        String ncName = patientNameString + " - " + String.join(" | ", teethSet) + "(" + RandomUtil.getRandomFour() + ")";
        return ncName;
    }

    /**
     * True when the callback names an auto-CAM entry for a cam flagged isAutoCam, or when the cam
     * is flagged fineTuning. It needs a Cam already set on the DTO.
     */
    private static boolean judgeAutoCamCallBack(UpCamCallBack callBackDto) {
        return ((callBackDto.getCallBack().getOrderAutoCamId() != null && Boolean.TRUE.equals(callBackDto.getCam().getIsAutoCam())) ||
                (callBackDto.getCam().getFineTuning() != null && callBackDto.getCam().getFineTuning()));
    }

    /**
     * 根据条件更新modelNumber
     *
     * @param blank
     * @param ids
     * @param orderId
     */
    private void updateModelNum(Blank blank, Set<Long> ids, Long orderId) {
        // Marks every tooth of the order that belongs to the given models as IN_NEST, then adds to
        // the blank's model count.
        List<Tooth> teeth = toothRepository.listByCondition(new SerachToothDto().setOrderId(orderId).setInModelId(ids));
        Set<Long> toothIds = teeth.stream().map(Tooth::getId).collect(Collectors.toSet());
        toothRepository.updateToothStatusByIds(toothIds, ToothStatusEnum.IN_NEST);
        // A missing count is treated as 0 before adding.
        if (Objects.isNull(blank.getModelNumber())) {
            blank.setModelNumber(0);
        }
        // 桥类型按牙位数计数
        boolean bridge = teeth.stream().filter(t -> Objects.nonNull(t.getNumber()))
                .anyMatch(t -> t .getNumber().contains(","));
        // If any tooth number has a comma (a bridge), distinct tooth positions are counted;
        // otherwise model ids are counted.
        Integer num;
        // For example teeth "11,12,13" and "21" join to "11,12,13,21", which gives 4 distinct
        // positions, so a count of 2 becomes 6.
        String toothString = teeth.stream().map(Tooth::getNumber).collect(Collectors.joining(","));
        Set<String> toothSet = Arrays.stream(toothString.split(",")).collect(Collectors.toSet());

        // Without a bridge, models {5, 6} add 2, so a count of 2 becomes 4.
        if (bridge){
            num = blank.getModelNumber() + toothSet.size();
        }else {
            num = blank.getModelNumber() + ids.size();
        }
        blank.setModelNumber(num);
        blankRepository.updateById(blank);
    }

    /**
     * Identifies this service's software as SoftWareType.UP_CAM.
     */
    @Override
    protected SoftWare type() {
        return SoftWareType.UP_CAM;
    }
}
