/*
 * Tracks automatic CAM batches for an order, from creating a batch through counting results,
 * rolling item statuses up to the batch, reporting, and retiring the batch. A batch stores its
 * model ids, an expected count and running find, new and old counters. updateFindCount and
 * updateNoFoundModelIds advance those counters and push progress to web clients; the batch is
 * treated as fully found once findCount equals count. updateStatus turns the statuses of the
 * batch's AutoCam items into a batch status and ends the workflow step on completion.
 * getOrderAutoCamsByOrderId builds a detail view by joining the items with order, tooth, file,
 * blank, jig, equipment and Mongo error records, then sorts failed items first.
 */
package com.prinono.updentalpro.service.impl;

import com.anwen.mongo.conditions.update.LambdaUpdateChainWrapper;
import com.google.common.collect.Sets;
import com.prinono.chair.saas.uplink.cncServer.interfaces.FileOpreation;
import com.prinono.cnc.networkhandler.utils.BeanCopierUtil;
import com.prinono.cnc.networkhandler.utils.DateUtil;
import com.prinono.updentalpro.config.MinIOConfig;
import com.prinono.updentalpro.dao.ColorMapper;
import com.prinono.updentalpro.dao.SysEquipmentMapper;
import com.prinono.updentalpro.enums.AutoCamBatchStatusEnum;
import com.prinono.updentalpro.enums.AutoCamConfigEnum;
import com.prinono.updentalpro.enums.AutoCamStatusEnum;
import com.prinono.updentalpro.enums.BlankResourceEnum;
import com.prinono.updentalpro.enums.BlankShapeEnum;
import com.prinono.updentalpro.enums.CamStyleTypeEnum;
import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.enums.OrderTypeEnum;
import com.prinono.updentalpro.enums.ToothStatusEnum;
import com.prinono.updentalpro.enums.WebSocketForWebTypeEnum;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.frame.international.International;
import com.prinono.updentalpro.pojo.dto.AutoCamBatchCountPushDto;
import com.prinono.updentalpro.pojo.dto.AutoCamBatchFinishPushDto;
import com.prinono.updentalpro.pojo.dto.JigErrorDto;
import com.prinono.updentalpro.pojo.dto.LocalFileDto;
import com.prinono.updentalpro.pojo.dto.OrderAutoCamDto;
import com.prinono.updentalpro.pojo.dto.SpecificationDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SerachToothDto;
import com.prinono.updentalpro.pojo.entity.AutoCam;
import com.prinono.updentalpro.pojo.entity.AutoCamBatch;
import com.prinono.updentalpro.pojo.entity.AutoCamConfig;
import com.prinono.updentalpro.pojo.entity.AutoCamErrorCollet;
import com.prinono.updentalpro.pojo.entity.AutoCamErrorModel;
import com.prinono.updentalpro.pojo.entity.AutoCamErrorNc;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.BlankHistory;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.Cam;
import com.prinono.updentalpro.pojo.entity.CamQueue;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.Jig;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.pojo.entity.MillEquipmentJig;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Specification;
import com.prinono.updentalpro.pojo.entity.Temp;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.request.CamTempDownLoadReq;
import com.prinono.updentalpro.pojo.response.AutoCamBatchDetailInfoResp;
import com.prinono.updentalpro.pojo.response.ColorResponse;
import com.prinono.updentalpro.repository.AutoCamBatchRepository;
import com.prinono.updentalpro.repository.AutoCamModelInfoRepository;
import com.prinono.updentalpro.repository.AutoCamRepository;
import com.prinono.updentalpro.repository.BlankHistoryRepository;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.BrandRepository;
import com.prinono.updentalpro.repository.CamQueueRepository;
import com.prinono.updentalpro.repository.CamRepository;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.JigRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.MillEquipmentJigRepository;
import com.prinono.updentalpro.repository.MillEquipmentRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.SpecificationRepository;
import com.prinono.updentalpro.repository.TempRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.AutoCamBatchService;
import com.prinono.updentalpro.service.AutoCamConfigService;
import com.prinono.updentalpro.service.MillEquipmentExtService;
import com.prinono.updentalpro.service.MillEquipmentJigService;
import com.prinono.updentalpro.service.OrderService;
import com.prinono.updentalpro.service.SockPushForWebService;
import com.prinono.updentalpro.service.WorkFlowService;
import com.prinono.updentalpro.util.NumberUtil;
import com.prinono.updentalpro.util.PathUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * Every collaborator is field-injected; the class keeps no state of its own between calls, so all
 * counters and statuses are read from and written back to the repositories.
 */
@Service
public class AutoCamBatchServiceImpl implements AutoCamBatchService {
    @Autowired
    private AutoCamBatchRepository autoCamBatchRepository;
    @Autowired
    private ToothRepository toothRepository;
    @Autowired
    private AutoCamRepository autoCamRepository;
    @Autowired
    private AutoCamConfigService autoCamConfigService;
    @Autowired
    private WorkFlowService workFlowService;
    @Autowired
    private BlankRepository blankRepository;
    @Autowired
    private FileExtRepository fileExtRepository;
    @Autowired
    private SpecificationRepository specificationRepository;
    @Autowired
    private ColorMapper colorMapper;
    @Autowired
    private BrandRepository brandRepository;
    @Autowired
    private MaterialClassRepository materialClassRepository;
    @Autowired
    private MongoTemplate mongoTemplate;
    @Autowired
    private SockPushForWebService sockPushForWebService;
    @Autowired
    private SysEquipmentMapper sysEquipmentMapper;
    @Autowired
    private MillEquipmentRepository millEquipmentRepository;
    @Autowired
    private TempRepository tempRepository;
    @Autowired
    private OrderService orderService;
    @Autowired
    private MinIOConfig minIOConfig;
    @Autowired
    private AutoCamModelInfoRepository autoCamModelInfoRepository;
    @Autowired
    private OrderRepository orderRepository;
    @Autowired
    private CamQueueRepository camQueueRepository;
    @Autowired
    private CamRepository camRepository;
    @Autowired
    private BlankHistoryRepository blankHistoryRepository;
    @Autowired
    private MillEquipmentExtService millEquipmentExtService;
    @Autowired
    private FileRepository fileRepository;
    /**
     * Spring injects a proxy that resolves to the current request, so the Accept-Language header
     * read in getOrderAutoCamsByOrderId is the one sent by the caller of that request.
     */
    @Autowired
    private HttpServletRequest httpServletRequest;
    /**
     * Translates stored codes into display names; callers pass a key such as "camStyleType" or
     * "styleType" together with the code as a string.
     */
    @Autowired
    private International international;
    @Autowired
    private MillEquipmentJigService millEquipmentJigService;
    @Autowired
    private JigRepository jigRepository;
    /**
     * Used only to turn a stored cloud URL into the path returned to the client through
     * httpsPathSplicing.
     */
    @Autowired
    private FileOpreation fileOpreation;
    @Autowired
    private MillEquipmentJigRepository millEquipmentJigRepository;

    /**
     * Creates a new batch in IN_PROGRESS with lastCamTime and gmtCreate both set to the current
     * stamp, and returns the id read back from the entity after save.
     */
    @Override
    public Long saveAutoCamBatch(Collection<Long> modelIds, Long orderId) {
        AutoCamBatch autoCamBatch = new AutoCamBatch();
        autoCamBatch.setOrderId(orderId);
        // The ids are copied into a new ArrayList, so later removals made by updateModelIds on the
        // stored list never reach the caller's collection.
        autoCamBatch.setModelIds(new ArrayList<>(modelIds));
        autoCamBatch.setLastCamTime(DateUtil.nowByStamp());
        autoCamBatch.setStatus(AutoCamBatchStatusEnum.IN_PROGRESS.code);
        autoCamBatch.setGmtCreate(DateUtil.nowByStamp());
        autoCamBatchRepository.save(autoCamBatch);
        return autoCamBatch.getId();
    }

    @Override
    public void updateCount(Long id, Integer count) {
        autoCamBatchRepository.updateCount(id, count);
    }

    /**
     * Records one more found result for the batch, then refreshes lastCamTime and pushes the new
     * counters to web clients.
     */
    @Override
    public void updateFindCount(Long id, Boolean isNew) {
        // The repository read and the incremented writes form a read-modify-write, so calls for
        // the same batch id are serialised on the interned id string; without it two concurrent
        // results could both read findCount 3 and both write 4. The lock covers only this JVM.
        synchronized (id.toString().intern()) {
            AutoCamBatch autoCamBatch = autoCamBatchRepository.getById(id);
            updateCount(isNew, autoCamBatch);
            autoCamBatchRepository.updateLastCamTime(id);
            messagePushBatchCount(id);
        }
    }

    /**
     * Reloads the batch after any counter update so the pushed values are the stored ones, not the
     * copy read before incrementing.
     */
    @Override
    public void messagePushBatchCount(Long id) {
        AutoCamBatch autoCamBatchNew = autoCamBatchRepository.getById(id);
        AutoCamBatchCountPushDto autoCamBatchCountPushDto = new AutoCamBatchCountPushDto();
        autoCamBatchCountPushDto.setOrderId(autoCamBatchNew.getOrderId());
        autoCamBatchCountPushDto.setAutoCamBatchId(id);
        autoCamBatchCountPushDto.setCount(autoCamBatchNew.getCount());
        autoCamBatchCountPushDto.setFindCount(autoCamBatchNew.getFindCount());
        autoCamBatchCountPushDto.setNewCamCount(autoCamBatchNew.getNewCamCount());
        autoCamBatchCountPushDto.setOldCamCount(autoCamBatchNew.getOldCamCount());
        sockPushForWebService.pushWeb(WebSocketForWebTypeEnum.AUTO_CAM_BATCH_COUNT.type, autoCamBatchCountPushDto);
        // When findCount equals count, for example both 5, a second progress message carrying only
        // the order id is sent; if count was never set and findCount is non-null the two differ
        // and no progress message goes out.
        if (Objects.equals(autoCamBatchNew.getFindCount(), autoCamBatchNew.getCount())) {
            sockPushForWebService.pushWeb(WebSocketForWebTypeEnum.AUTO_CAM_PROGRESS.type, autoCamBatchNew.getOrderId());
        }
    }

    /**
     * Increments findCount, plus exactly one of newCamCount or oldCamCount depending on isNew,
     * treating a null counter as 0; a stored findCount of 3 becomes 4, a null one becomes 1. Each
     * counter is written separately from the values in the passed-in snapshot.
     */
    private void updateCount(Boolean isNew, AutoCamBatch autoCamBatch) {
        if (autoCamBatch.getFindCount() == null) {
            autoCamBatchRepository.updateFindCount(autoCamBatch.getId(), 1);
        } else {
            autoCamBatchRepository.updateFindCount(autoCamBatch.getId(), autoCamBatch.getFindCount() + 1);
        }
        // isNew is unboxed here, so a null Boolean throws NullPointerException after findCount has
        // already been written.
        if (isNew) {
            if (autoCamBatch.getNewCamCount() == null) {
                autoCamBatchRepository.updateNewCamCount(autoCamBatch.getId(), 1);
            } else {
                autoCamBatchRepository.updateNewCamCount(autoCamBatch.getId(), autoCamBatch.getNewCamCount() + 1);
            }
        }
        if (!isNew) {
            if (autoCamBatch.getOldCamCount() == null) {
                autoCamBatchRepository.updateOldCamCount(autoCamBatch.getId(), 1);
            } else {
                autoCamBatchRepository.updateOldCamCount(autoCamBatch.getId(), autoCamBatch.getOldCamCount() + 1);
            }
        }
    }

    /**
     * Tooth status of the models in noFoundModelIds is moved back to WAIT_NEST before anything
     * else, then the ids are merged with those already stored on the batch.
     */
    @Override
    public void updateNoFoundModelIds(Long id, Set<Long> noFoundModelIds) {
        toothRepository.updateToothStatusByModelIds(noFoundModelIds, ToothStatusEnum.WAIT_NEST.code);
        AutoCamBatch autoCamBatch = autoCamBatchRepository.getById(id);
        if (!ObjectUtils.isEmpty(autoCamBatch.getNoFoundModelIds())) {
            // Merging into the Set removes duplicates, so a model reported twice counts once; the
            // passed-in set itself is modified.
            noFoundModelIds.addAll(autoCamBatch.getNoFoundModelIds());
        }
        autoCamBatchRepository.updateNoFoundModelIds(id, noFoundModelIds);
        // The batch fails only when the merged set is as large as the batch's model list: with 4
        // models, 1 stored and 3 new ids give 4 and the status becomes FAIL; 1 stored and 2 new
        // give 3 and nothing changes.
        if (noFoundModelIds.size() == autoCamBatch.getModelIds().size()) {
            autoCamBatchRepository.lambdaUpdate()
                    .set(AutoCamBatch::getStatus, AutoCamBatchStatusEnum.FAIL.code)
                    .eq(AutoCamBatch::getId, id)
                    .update();
            // Clients are told the tooth step has finished for the order, since no model of the
            // batch will produce a result.
            sockPushForWebService.pushWeb(WebSocketForWebTypeEnum.AUTO_CAM_TOOTH_FINISH.type, autoCamBatch.getOrderId());
        }
    }

    /**
     * Takes the id of one AutoCam, not of the batch; it loads every sibling item of the same batch
     * and decides whether the whole batch can move to the requested status.
     */
    @Override
    public void updateStatus(Long id, Integer status) {
        AutoCam autoCam = autoCamRepository.getById(id);
        // Items whose finishRedo is true are left out of the roll-up; a null finishRedo counts as
        // not finished, so those items stay in.
        List<AutoCam> autoCams = autoCamRepository.listByBatchId(autoCam.getAutoCamBatchId()).stream().filter(ac -> ObjectUtils.isEmpty(ac.getFinishRedo()) || !ac.getFinishRedo()).collect(Collectors.toList());
        Set<Integer> autoCamStatus = autoCams.stream().map(AutoCam::getStatus).collect(Collectors.toSet());
        boolean judgeModelSize = judgeModelSize(autoCam, autoCams);
        // The TO_BE_CONFIRMED branch runs only once no sibling is still IN_PROGRESS; the actual
        // batch status is then chosen by updateFailOrConfirmed from the auto-milling config.
        if (judgeModelSize && status == AutoCamBatchStatusEnum.TO_BE_CONFIRMED.code && !autoCamStatus.contains(AutoCamStatusEnum.IN_PROGRESS.code)) {
            updateFailOrConfirmed(autoCam, autoCams);
            sockPushForWebService.pushWeb(WebSocketForWebTypeEnum.AUTO_CAM_TOOTH_FINISH.type, autoCam.getOrderId());
        }
        // Completion needs every remaining item to be out of IN_PROGRESS, TO_BE_CONFIRMED and
        // CAM_FAIL; one failed item keeps the batch from COMPLETED and leaves the workflow step
        // open.
        if (judgeModelSize && status == AutoCamBatchStatusEnum.COMPLETED.code && !autoCamStatus.contains(AutoCamStatusEnum.IN_PROGRESS.code) && !autoCamStatus.contains(AutoCamStatusEnum.TO_BE_CONFIRMED.code) && !autoCamStatus.contains(AutoCamStatusEnum.CAM_FAIL.code)) {
            autoCamBatchRepository.updateStatus(autoCam.getAutoCamBatchId(), AutoCamBatchStatusEnum.COMPLETED.code);
            workFlowService.endSoftWare(autoCam.getOrderId(), FlowRecordTypeEnum.PROCESSING_AUTO_CAM);
        }
    }

    /**
     * Marks the result as a real-machine run when at least one blank of the item's cam has a
     * machineId above 0; blanks with machineId 0 or below count as not placed on a machine.
     */
    @NotNull
    private AutoCamBatchFinishPushDto getAutoCamBatchFinishPushDto(AutoCam autoCam) {
        List<Blank> blanks = blankRepository.listByCamId(autoCam.getCamId());
        List<Blank> blankList = blanks.stream().filter(e -> e.getMachineId() > 0L)
                .collect(Collectors.toList());
        AutoCamBatchFinishPushDto autoCamBatchFinishPushDto = new AutoCamBatchFinishPushDto();
        autoCamBatchFinishPushDto.setOrderId(autoCam.getOrderId());
        autoCamBatchFinishPushDto.setIsRealMachine(blankList.size() == 0 ? Boolean.FALSE : Boolean.TRUE);
        return autoCamBatchFinishPushDto;
    }

    /**
     * True when no item in the list is IN_PROGRESS, so an empty list also yields true.
     */
    private Boolean judgeModelSize(AutoCam autoCam, List<AutoCam> autoCams) {
        return autoCams.stream().allMatch(e -> e.getStatus() != AutoCamStatusEnum.IN_PROGRESS.code);
    }

    /**
     * With the auto-milling config set to confirm, the batch always goes to TO_BE_CONFIRMED;
     * otherwise it is set to FAIL only when every item is CAM_FAIL, and left unchanged in mixed
     * cases.
     */
    private void updateFailOrConfirmed(AutoCam autoCam, List<AutoCam> autoCams) {
        AutoCamConfig autoCamConfig = autoCamConfigService.getAutoCamConfig();
        if (autoCamConfig.getAutoMilling() == AutoCamConfigEnum.AUTO_MILLING_CONFIRM.getStatus()) {
            autoCamBatchRepository.updateStatus(autoCam.getAutoCamBatchId(), AutoCamBatchStatusEnum.TO_BE_CONFIRMED.code);
        } else {
            // Grouping by status lets the fail check compare the size of the CAM_FAIL group with
            // the whole list: 3 of 3 failed marks the batch FAIL, 2 of 3 does not.
            Map<Integer, List<AutoCam>> map = autoCams.stream().collect(Collectors.groupingBy(AutoCam::getStatus));
            List<AutoCam> orderAutoFails = map.get(AutoCamStatusEnum.CAM_FAIL.code);
            if (orderAutoFails != null && orderAutoFails.size() == autoCams.size()) {
                autoCamBatchRepository.updateStatus(autoCam.getAutoCamBatchId(), AutoCamBatchStatusEnum.FAIL.code);
            }
        }
    }

    /**
     * Answers whether every expected result has arrived, using the same findCount == count rule as
     * the progress push; two nulls compare as equal here.
     */
    @Override
    public Boolean judgeFindAll(Long id) {
        AutoCamBatch autoCamBatch = autoCamBatchRepository.getById(id);
        return Objects.equals(autoCamBatch.getFindCount(), autoCamBatch.getCount());
    }

    /**
     * Removes the given ids from the stored model list and writes the list back.
     */
    @Override
    public void updateModelIds(Long id, List<Long> deleteModelIds) {
        AutoCamBatch autoCamBatch = autoCamBatchRepository.getById(id);
        List<Long> newModelIds = autoCamBatch.getModelIds();
        // The argument is a Long, so List.remove(Object) is chosen rather than remove(int index);
        // each call removes only the first matching id.
        deleteModelIds.forEach(newModelIds::remove);
        autoCamBatchRepository.updateModelIds(id, newModelIds);
    }

    @Override
    public AutoCamBatchDetailInfoResp getOrderAutoCamsByOrderId(Long orderId) {
        AutoCamBatch autoCamBatch = autoCamBatchRepository.getByOrderId(orderId);
        if (ObjectUtils.isEmpty(autoCamBatch)) {
            return null;
        }
        List<AutoCam> autoCams = autoCamRepository.listByBatchIdV2(autoCamBatch.getId());
        List<OrderAutoCamDto> autoCamList = BeanCopierUtil.copyList(autoCams, OrderAutoCamDto.class);

        // Orders are loaded once into a map so the second loop can read each item's order without
        // a query per item.
        Set<Long> orderIds = autoCamList.stream().map(OrderAutoCamDto::getOrderId).collect(Collectors.toSet());
        Map<Long, Order> orderMap = orderRepository.getIdMap(orderIds);
        for (OrderAutoCamDto orderAutoCamDto : autoCamList) {
            ArrayList<OrderAutoCamDto.StlModel> list = new ArrayList<>();
            // One file, file extension and tooth lookup per model, so the cost grows with the
            // total number of models across all items.
            for (Long modelId : orderAutoCamDto.getModelIds()) {
                File file = fileRepository.getById(modelId);
                FileExt fileExt = fileExtRepository.getOneByFileId(file.getId());
                Tooth tooth = toothRepository.oneByCondition(new SerachToothDto().setOrderId(orderId).setModelId(file.getId()));
                // The order type is read with the requested orderId, not the item's own order id;
                // a missing order in the map throws NullPointerException here.
                if (Objects.equals(orderMap.get(orderId).getType(), OrderTypeEnum.FullMouth.code)) {
                    OrderAutoCamDto.StlModel stlModel = new OrderAutoCamDto.StlModel();
                    // Full-mouth orders get a bare entry carrying only the scan type, because no
                    // per-tooth data is read for them.
                    stlModel.setType(file.getType());
                    list.add(stlModel);
                } else {
                    if (Objects.isNull(tooth)) {
                        // A model with no tooth for this order is dropped from the list instead of
                        // producing an entry without tooth data.
                        continue;
                    }
                    OrderAutoCamDto.StlModel stlModel = new OrderAutoCamDto.StlModel();
                    stlModel.setId(modelId);
                    stlModel.setType(file.getType()).setTooth(Objects.isNull(fileExt) ? "" : fileExt.getTooth());
                    // The tooth number from the Tooth record replaces the value just taken from
                    // the file extension, so the final tooth field always comes from the Tooth
                    // record.
                    stlModel.setTooth(tooth.getNumber());
                    stlModel.setName(file.getName());
                    stlModel.setCamRepairType(CamStyleTypeEnum.converCamStyleType(tooth.getRepairType()).code);
                    stlModel.setCamRepairTypeNameNoInternational(CamStyleTypeEnum.converCamStyleType(tooth.getRepairType()).name);
                    stlModel.setCamRepairTypeName(international.getSingleConvert("camStyleType", String.valueOf(stlModel.getCamRepairType())));
                    stlModel.setCadRepairType(tooth.getRepairType());
                    stlModel.setCadRepairTypeName(international.getSingleConvert("styleType", String.valueOf(stlModel.getCadRepairType())));
                    stlModel.setBrandId(tooth.getBrandId());
                    stlModel.setMaterialId(tooth.getMaterialId());
                    // A missing material class makes getById return no entity and the chained
                    // getMaterialName throws.
                    stlModel.setMaterialNameNoInternational((materialClassRepository.getById(stlModel.getMaterialId())).getMaterialName());
                    stlModel.setColorId(tooth.getColorId());
                    stlModel.setColorName(colorMapper.getColorName_v2(tooth.getColorId()));
                    stlModel.setCloudPath(fileOpreation.httpsPathSplicing(file.getCloudUrl()));
                    list.add(stlModel);
                }

            }
            orderAutoCamDto.setModels(list);
        }
        // Cam
        Set<Long> camIds = autoCamList.stream().map(OrderAutoCamDto::getCamId).collect(Collectors.toSet());
        // Blanks for all cams are fetched in one query and grouped by cam id, and the brand,
        // specification and color lookups below are built from this same blank list.
        List<Blank> blanks = blankRepository.listByCamIds(camIds);
        Map<Long, List<Blank>> blankCamMap = blanks.stream().collect(Collectors.groupingBy(Blank::getCamId));

        // Color
        Set<Long> colorIds = blanks.stream().map(Blank::getColorId).collect(Collectors.toSet());
        colorMapper.getSysColorResMapV2(colorIds);
        // Brand
        Set<Long> brandIds = blanks.stream().map(Blank::getBrandId).collect(Collectors.toSet());
        Map<Long, Brand> brandMap = brandRepository.getIdMapByIds(brandIds);
        // MaterialClass
        Map<Long, MaterialClass> materialClassMap = materialClassRepository.map();
        // Specification
        Set<Long> specificationIds = blanks.stream().map(Blank::getSpecificationId).collect(Collectors.toSet());
        List<Specification> specifications = specificationRepository.getByIds(specificationIds);
        // Collectors.toMap throws IllegalStateException if two specifications share an id.
        Map<Long, Specification> specificationMap = specifications.stream().collect(Collectors.toMap(Specification::getId, t -> t));

        // NcFileId
        Set<Long> fileIds = autoCamList.stream().map(OrderAutoCamDto::getNcFileId).filter(Objects::nonNull).collect(Collectors.toSet());
        List<FileExt> fileExtList = new ArrayList<>();
        // The file extension query runs only when at least one item has an NC file, so an empty id
        // set never reaches the repository.
        if (fileIds.size() > 0) {
            fileExtList = fileExtRepository.listByFileIds(fileIds);
        }
        // Keyed by file id; a duplicate file id among the extensions would make toMap throw.
        Map<Long, FileExt> fileExtMap = fileExtList.stream().collect(Collectors.toMap(FileExt::getFileId, t -> t));

        // AutoCamErrorModel
        Set<Long> autoCamIds = autoCamList.stream().map(OrderAutoCamDto::getId).collect(Collectors.toSet());
        // One query object, matching autoCamId against all item ids, is reused for the three Mongo
        // error collections, so each collection is read once for the whole batch.
        Query query = new Query();
        query.addCriteria(Criteria.where("autoCamId").in(autoCamIds));
        List<AutoCamErrorModel> camAutoErrorModelList = mongoTemplate.find(query, AutoCamErrorModel.class);
        Map<Long, List<AutoCamErrorModel>> modelErrorMap = camAutoErrorModelList.stream().collect(Collectors.groupingBy(AutoCamErrorModel::getAutoCamId));

        // AutoCamErrorCollet
        List<AutoCamErrorCollet> camAutoErrorColletList = mongoTemplate.find(query, AutoCamErrorCollet.class);
        // Copying the collet id into jig lets collet errors be read under the same jig key that
        // model errors use.
        camAutoErrorColletList.forEach(t -> t.setJig(t.getColletId()));
        Map<Long, List<AutoCamErrorCollet>> colletErrorMap = camAutoErrorColletList.stream().collect(Collectors.groupingBy(AutoCamErrorCollet::getAutoCamId));
        // AutoCamErrorNc
        List<AutoCamErrorNc> camAutoErrorNc = mongoTemplate.find(query, AutoCamErrorNc.class);
        Map<Long, List<AutoCamErrorNc>> ncErrorMap = camAutoErrorNc.stream().collect(Collectors.groupingBy(AutoCamErrorNc::getAutoCamId));


        // Items are enriched in place; each continue below leaves the rest of that item's fields
        // unset, so the response can mix fully and partly filled entries.
        for (OrderAutoCamDto orderAutoCamDto : autoCamList) {
            Order order = orderMap.get(orderAutoCamDto.getOrderId());
            // The item's own order id is used here; if it is absent from orderMap this line throws
            // before the null check further down.
            orderAutoCamDto.setIfGenre(order.getIfGenre());
            MillEquipmentJig millEquipmentJig = millEquipmentJigRepository.getById(orderAutoCamDto.getJigId());
            // Without a matching machine jig record the item keeps only its models and ifGenre.
            if (Objects.isNull(millEquipmentJig)) {
                continue;
            }
            Jig jig = jigRepository.getByJigId(millEquipmentJig.getJigId());
            orderAutoCamDto.setJigName(jig.getJigName());
            orderAutoCamDto.setMaterialAnRepairRelationDtos(jig.getMaterialAnRepairRelationDtos());
            List<Blank> blankList = blankCamMap.get(orderAutoCamDto.getCamId());
            // Items whose cam has no blanks get jig name and material relations but no
            // specifications, machine, errors or NC file name.
            if (CollectionUtils.isEmpty(blankList)) {
                continue;
            }
            orderAutoCamDto.setJigCount(millEquipmentJig.getCount());
            setSpecificationInfo(orderAutoCamDto, blankList, brandMap, materialClassMap, specificationMap);
            // 通过机器id设置机器信息
            MillEquipment equipment = millEquipmentRepository.getById(millEquipmentJig.getMillEquipmentId());
            orderAutoCamDto.setEquipmentId(equipment.getId());
            orderAutoCamDto.setEquipmentName(equipment.getName());
            orderAutoCamDto.setEquipmentType(equipment.getEquipmentType());
            // 以下参数取第一个毛坯
            orderAutoCamDto.setShape(blankList.get(0).getShape());
            orderAutoCamDto.setSilo(blankList.get(0).getSilo());
            orderAutoCamDto.setJig(blankList.get(0).getJig());
            // Counts the blanks whose resource is AUTONEST_TEMP; three such blanks out of five
            // give resourceCount 3.
            long resourceCount = blankList.stream().filter(blank -> blank.getResource().equals(BlankResourceEnum.AUTONEST_TEMP.resource)).count();
            orderAutoCamDto.setResourceCount((int) resourceCount);
            orderAutoCamDto.setAutoCamErrorModelList(modelErrorMap.get(orderAutoCamDto.getId()) == null ? null : modelErrorMap.get(orderAutoCamDto.getId()));
            orderAutoCamDto.setAutoCamErrorNcList(ncErrorMap.get(orderAutoCamDto.getId()) == null ? null : ncErrorMap.get(orderAutoCamDto.getId()));
            orderAutoCamDto.setAutoCamErrorColletList(colletErrorMap.get(orderAutoCamDto.getId()) == null ? null : colletErrorMap.get(orderAutoCamDto.getId()));
            // Errors are derived three ways: NC error codes as a flat list, errors per jig, and a
            // de-duplicated list of every error code.
            List<String> ncErrors = parseNcError(orderAutoCamDto.getAutoCamErrorNcList());
            List<JigErrorDto> jigErrors = parseJigError(orderAutoCamDto.getSpecifications(), orderAutoCamDto.getAutoCamErrorModelList(), orderAutoCamDto.getAutoCamErrorColletList());
            List<String> allErrors = parseAllError(orderAutoCamDto.getAutoCamErrorNcList(), orderAutoCamDto.getAutoCamErrorModelList(), orderAutoCamDto.getAutoCamErrorColletList());
            orderAutoCamDto.setChunkNcErrorList(ncErrors);
            orderAutoCamDto.setChunkJigErrorList(jigErrors);
            orderAutoCamDto.setAllErrorList(allErrors);
            // A non-blank printImage takes precedence over the stored image.
            if (StringUtils.hasText(orderAutoCamDto.getPrintImage())) {
                orderAutoCamDto.setImage(orderAutoCamDto.getPrintImage());
            }
            // Must run before the NC file name is built, because that name joins
            // remainingToothNumbers, which setToothInfo fills.
            setToothInfo(orderAutoCamDto);

            if (order != null) {
                // For a patient named Ann with remaining teeth 11 and 12 the default name is "Ann
                // - 11 | 12".
                String ncFileName = order.getPatientName() + " - " + String.join(" | ", orderAutoCamDto.getRemainingToothNumbers());
                if (order.getType().equals(OrderTypeEnum.FullMouth.code)) {
                    List<File> models = fileRepository.getByIds(orderAutoCamDto.getModelIds());
                    // For full-mouth orders the name lists scan result types of the item's models
                    // instead of tooth numbers, in the order returned by getByIds.
                    List<ScanResultEnum> scanResultEnums = models.stream().map(File::getType).map(ScanResultEnum::getByCode).collect(Collectors.toList());
                    List<String> cn = scanResultEnums.stream().map(t -> t.msg).collect(Collectors.toList());
                    List<String> en = scanResultEnums.stream().map(t -> t.name).collect(Collectors.toList());
                    String language = httpServletRequest.getHeader("Accept-Language");
                    // Only an exact "zh-cn" header selects the msg texts; any other value,
                    // including "zh-CN" or a missing header, selects name.
                    String joinName = String.join(" | ", "zh-cn".equals(language) ? cn : en);
                    ncFileName = order.getPatientName() + " - " + joinName;
                }
                if (order.getType().equals(OrderTypeEnum.Nest.code)) {
                    // Nest orders use the batch field of the first blank as the NC file name,
                    // ignoring the name built above.
                    orderAutoCamDto.setNcFileName(blankList.get(0).getBatch());
                } else {
                    orderAutoCamDto.setNcFileName(ncFileName);
                }
            } else {
                orderAutoCamDto.setNcFileName("unknownPatient");
            }
            // Items without an NC file keep autoMillingConfirm unset.
            if (orderAutoCamDto.getNcFileId() == null) {
                continue;
            }
            FileExt fileExt = fileExtMap.get(orderAutoCamDto.getNcFileId());
            // A null autoMillingConfirm on the file extension is reported as false.
            orderAutoCamDto.setAutoMillingConfirm(fileExt.getAutoMillingConfirm() == null ? Boolean.FALSE : fileExt.getAutoMillingConfirm());

        }
        AutoCamBatchDetailInfoResp autoCamBatchDetailInfoResp = new AutoCamBatchDetailInfoResp();
        autoCamBatchDetailInfoResp.setId(autoCamBatch.getId());
        autoCamBatchDetailInfoResp.setStatus(autoCamBatch.getStatus());
        autoCamBatchDetailInfoResp.setNoFoundModelIds(autoCamBatch.getNoFoundModelIds());
        // 失败的排在前面，其余按id倒序
        List<OrderAutoCamDto> sortAutoCamList = autoCamList.stream().sorted((o1, o2) -> {
            if (compareOrderAutoCamDto(o1, o2)) return -1;
            if (compareOrderAutoCamDto(o2, o1)) return 1;

            return Long.compare(o2.getId(), o1.getId());
        }).collect(Collectors.toList());
        autoCamBatchDetailInfoResp.setAutoCams(sortAutoCamList);
        // The result counts as a real machine when any item's equipment has virtual equal to 0;
        // items without equipment are skipped, and each remaining item loads its equipment again
        // by id.
        boolean isRealMachine = sortAutoCamList.stream().map(OrderAutoCamDto::getEquipmentId).filter(Objects::nonNull).map(equipmentId -> millEquipmentRepository.getById(equipmentId).getVirtual()).anyMatch(virtual -> virtual == 0);
        autoCamBatchDetailInfoResp.setIsRealMachine(isRealMachine);
        return autoCamBatchDetailInfoResp;
    }

    /**
     * True only when o1 is CAM_FAIL and o2 is not, so two failed or two non-failed items fall
     * through to the id comparison.
     */
    private boolean compareOrderAutoCamDto(OrderAutoCamDto o1, OrderAutoCamDto o2) {
        return o1.getStatus() == AutoCamStatusEnum.CAM_FAIL.code && o2.getStatus() != AutoCamStatusEnum.CAM_FAIL.code;
    }

    /**
     * Fills all, finished and remaining model ids and tooth numbers for one item from the tooth
     * records of its models.
     */
    private void setToothInfo(OrderAutoCamDto orderAutoCamDto) {
        List<Tooth> allTeeth = toothRepository.listByModelIds(orderAutoCamDto.getModelIds());
        List<String> allToothNumbers = allTeeth.stream().map(Tooth::getNumber).collect(Collectors.toList());

        Order order = orderRepository.getById(orderAutoCamDto.getOrderId());
        orderAutoCamDto.setToothNumbers(allToothNumbers);

        // Null or empty finishModelIds both mean nothing is finished, so every model and tooth
        // number counts as remaining.
        List<Long> finishModelIds = CollectionUtils.isEmpty(orderAutoCamDto.getFinishModelIds()) ? Collections.emptyList() : orderAutoCamDto.getFinishModelIds();
        if (finishModelIds.isEmpty()) {
            orderAutoCamDto.setFinishModelIds(Collections.emptyList());
            orderAutoCamDto.setFinishToothNumbers(Collections.emptyList());
            orderAutoCamDto.setRemainingModelIds(orderAutoCamDto.getModelIds());
            orderAutoCamDto.setRemainingToothNumbers(orderAutoCamDto.getToothNumbers());
        } else {
            // Remaining teeth are found by number: models 1, 2, 3 with teeth 11, 12, 13 and
            // finished model 2 give remaining models 1 and 3 and remaining teeth 11 and 13. Any
            // tooth sharing a finished number is removed too.
            List<String> finishToothNumbers = toothRepository.listByModelIds(finishModelIds).stream().map(Tooth::getNumber).collect(Collectors.toList());
            List<String> remainingToothNumbers = allToothNumbers.stream().filter(t -> !finishToothNumbers.contains(t)).collect(Collectors.toList());
            List<Long> remainingModelIds = orderAutoCamDto.getModelIds().stream().filter(id -> !finishModelIds.contains(id)).collect(Collectors.toList());
            orderAutoCamDto.setFinishModelIds(finishModelIds);
            orderAutoCamDto.setFinishToothNumbers(finishToothNumbers);
            orderAutoCamDto.setRemainingModelIds(remainingModelIds);
            orderAutoCamDto.setRemainingToothNumbers(remainingToothNumbers);
        }

    }

    /**
     * Builds one SpecificationDto per blank from the preloaded brand, material and specification
     * maps plus per-blank color, queue and model lookups, then stores the list sorted by jig on
     * the item.
     */
    private void setSpecificationInfo(OrderAutoCamDto orderAutoCamDto, List<Blank> blankList, Map<Long, Brand> brandMap, Map<Long, MaterialClass> materialClassMap, Map<Long, Specification> specificationMap) {
        List<SpecificationDto> specificationList = new ArrayList<>();
        for (Blank blank : blankList) {
            SpecificationDto specificationDto = new SpecificationDto();
            specificationDto.setBatch(blank.getBatch());//批次号
            // The enlarge scale goes through NumberUtil.halfUp with 4 as the second argument.
            specificationDto.setEnlargeScale(NumberUtil.halfUp(blank.getEnlargeScale(), 4));
            // Brand, material class and specification are read from the maps built by the caller;
            // a blank whose id is absent from a map throws NullPointerException on the chained
            // getter.
            specificationDto.setHardness(brandMap.get(blank.getBrandId()).getHardness());
            specificationDto.setShape(blank.getShape());
            specificationDto.setHasDepleted(blank.getIsExhausted());
            specificationDto.setHasStep(brandMap.get(blank.getBrandId()).getHasStep());
            specificationDto.setMaterialId(materialClassMap.get(blank.getMaterialId()).getId());
            specificationDto.setMaterialName(materialClassMap.get(blank.getMaterialId()).getMaterialName());// 原材料名
            // The material class name is the stored material name passed through
            // convertMaterialName.
            specificationDto.setMaterialClassName(convertMaterialName(materialClassMap.get(blank.getMaterialId()).getMaterialName()));
            specificationDto.setBrandMaterialId(brandMap.get(blank.getBrandId()).getId());
            specificationDto.setBrandMaterialName(brandMap.get(blank.getBrandId()).getName());// 品牌名
            ColorResponse colorResponse = colorMapper.getColorByIdIgnoreExist(blank.getColorId());
            specificationDto.setColorName(colorResponse.getName());
            specificationDto.setColorInfo(colorResponse);
            Specification specification = specificationMap.get(blank.getSpecificationId());
            specificationDto.setSpecification(specification.getSpecification());
            specificationDto.setHeight(specification.getHeight());
            specificationDto.setWidth(specification.getWidth());
            specificationDto.setLength(specification.getLength());
            specificationDto.setJig(blank.getJig());
            specificationDto.setSilo(blank.getSilo());
            specificationDto.setColorId(blank.getColorId());
            specificationDto.setSpecificationId(blank.getSpecificationId());
            specificationDto.setModelNumber(blank.getModelNumber());
            specificationDto.setBlankId(blank.getId());
            specificationDto.setModifyTime(blank.getModifyTime());
            specificationDto.setAlias(specification.getAlias());
            AutoCamBatch autoCamBatchBlank = autoCamBatchRepository.getById(camRepository.getById(blank.getCamId()).getAutoCamBatchId());
            if (Objects.nonNull(autoCamBatchBlank)) {
            }
            // A blank is placed when a cam queue entry exists for its cam; a blank with no cam is
            // never placed and gets no model list.
            if (blank.getCamId() == null) {
                specificationDto.setIsPlaced(Boolean.FALSE);
            } else {
                CamQueue camQueue = camQueueRepository.getOneByCamId(blank.getCamId());
                specificationDto.setIsPlaced(camQueue != null);
                // 块状毛坯：取该毛坯对应的单个模型
                if (blank.getShape() == BlankShapeEnum.CHUNK.type) {
                    // A chunk blank holds a single model, found through the blank history record
                    // for this order, cam and blank; the entry is filled only when that model has
                    // a tooth for the order.
                    BlankHistory blankHistory = blankHistoryRepository.getByOrderIdCamIdBlankId(orderAutoCamDto.getOrderId(), blank.getCamId(), blank.getId());
                    Long modelId = blankHistory.getModelId();
                    File file = fileRepository.getById(modelId);
                    FileExt fileExt = fileExtRepository.getOneByFileId(modelId);
                    Tooth tooth = toothRepository.oneByCondition(new SerachToothDto()
                            .setModelId(modelId)
                            .setOrderId(orderAutoCamDto.getOrderId()));
                    if (tooth != null) {
                        specificationDto.setChunkModelId(modelId);
                        specificationDto.setChunkToothNumber(tooth.getNumber());
                        // The tooth number list of a chunk holds exactly the one tooth of its
                        // model.
                        specificationDto.setToothNumberList(Sets.newHashSet(specificationDto.getChunkToothNumber()));
                        OrderAutoCamDto.StlModel stlModel = new OrderAutoCamDto.StlModel();
                        stlModel.setId(modelId);
                        stlModel.setType(file.getType()).setTooth(Objects.isNull(fileExt) ? "" : fileExt.getTooth());
                        stlModel.setTooth(tooth.getNumber());
                        stlModel.setName(file.getName());
                        stlModel.setCamRepairType(CamStyleTypeEnum.converCamStyleType(tooth.getRepairType()).code);
                        stlModel.setCamRepairTypeNameNoInternational(CamStyleTypeEnum.converCamStyleType(tooth.getRepairType()).name);
                        stlModel.setCamRepairTypeName(international.getSingleConvert("camStyleType", String.valueOf(stlModel.getCamRepairType())));
                        stlModel.setCadRepairType(tooth.getRepairType());
                        stlModel.setCadRepairTypeName(international.getSingleConvert("styleType", String.valueOf(stlModel.getCadRepairType())));
                        stlModel.setBrandId(tooth.getBrandId());
                        stlModel.setMaterialId(tooth.getMaterialId());
                        stlModel.setMaterialNameNoInternational((materialClassRepository.getById(stlModel.getMaterialId())).getMaterialName());
                        stlModel.setColorId(tooth.getColorId());
                        stlModel.setColorName(colorMapper.getSingleColorNameById(tooth.getColorId()));
                        stlModel.setCloudPath(fileOpreation.httpsPathSplicing(file.getCloudUrl()));
                        specificationDto.setModels(Collections.singletonList(stlModel));
                    }
                }
                // 圆盘毛坯：取该cam的全部模型
                if (blank.getShape() == BlankShapeEnum.ROUND.type) {
                    List<OrderAutoCamDto.StlModel> list = new ArrayList<>();
                    List<FileExt> fileExts = fileExtRepository.listByFileIds(orderAutoCamDto.getModelIds());
                    // Tooth numbers are collected through the tooth ids on the models' file
                    // extensions, while the model list below looks teeth up by model and order, so
                    // the two sources can disagree.
                    List<Tooth> toothList = toothRepository.getByIds(fileExts.stream().map(FileExt::getToothId).collect(Collectors.toSet()));
                    specificationDto.setToothNumberList(toothList.stream().map(Tooth::getNumber).collect(Collectors.toSet()));
                    for (Long modelId : orderAutoCamDto.getModelIds()) {
                        File file = fileRepository.getById(modelId);
                        FileExt fileExt = fileExtRepository.getOneByFileId(modelId);
                        Tooth tooth = toothRepository.oneByCondition(new SerachToothDto()
                                .setModelId(modelId)
                                .setOrderId(orderAutoCamDto.getOrderId())
                        );
                        // Models without a tooth for this order are left out of the list, as in
                        // the main model list.
                        if (Objects.nonNull(tooth)) {
                            OrderAutoCamDto.StlModel stlModel = new OrderAutoCamDto.StlModel();
                            stlModel.setId(modelId);
                            stlModel.setType(file.getType()).setTooth(Objects.isNull(fileExt) ? "" : fileExt.getTooth());
                            stlModel.setTooth(tooth.getNumber());
                            stlModel.setCamRepairType(CamStyleTypeEnum.converCamStyleType(tooth.getRepairType()).code);
                            stlModel.setCamRepairTypeNameNoInternational(CamStyleTypeEnum.converCamStyleType(tooth.getRepairType()).name);
                            stlModel.setCadRepairType(tooth.getRepairType());
                            stlModel.setBrandId(tooth.getBrandId());
                            stlModel.setMaterialId(tooth.getMaterialId());
                            stlModel.setColorId(tooth.getColorId());
                            stlModel.setColorName(colorMapper.getColorName_v2(tooth.getColorId()));
                            stlModel.setName(file.getName());
                            stlModel.setCamRepairTypeName(international.getSingleConvert("camStyleType", String.valueOf(stlModel.getCamRepairType())));
                            stlModel.setCadRepairTypeName(international.getSingleConvert("styleType", String.valueOf(stlModel.getCadRepairType())));
                            stlModel.setMaterialNameNoInternational((materialClassRepository.getById(stlModel.getMaterialId())).getMaterialName());
                            stlModel.setCloudPath(fileOpreation.httpsPathSplicing(file.getCloudUrl()));
                            list.add(stlModel);
                        }
                    }
                    specificationDto.setModels(list);
                }
            }
            specificationList.add(specificationDto);
        }
        // Sorted by jig with null jigs first: jigs 3, null, 1 become null, 1, 3.
        specificationList = specificationList.stream().sorted(Comparator.comparing(SpecificationDto::getJig, Comparator.nullsFirst(Integer::compareTo))).collect(Collectors.toList());
        orderAutoCamDto.setSpecifications(specificationList);
    }

    /**
     * Maps two stored material names to their display forms by exact, case-sensitive match and
     * returns any other name unchanged; a null name throws NullPointerException because equals is
     * called on it.
     */
    @Override
    public String convertMaterialName(String materialName) {
        if (materialName.equals("SinteringMetal")) {
            return "Sintering-Metal";
        } else if (materialName.equals("Wax")) {
            return "WAX";
        } else {
            return materialName;
        }
    }

    /**
     * Collects every code from NC, model and collet errors into a HashSet, so each code appears
     * once and the returned order is not the input order.
     */
    private List<String> parseAllError(List<AutoCamErrorNc> autoCamErrorNcList, List<AutoCamErrorModel> autoCamErrorModelList, List<AutoCamErrorCollet> autoCamErrorColletList) {
        Set<String> list = new HashSet<>();
        if (!CollectionUtils.isEmpty(autoCamErrorNcList)) {
            // Records whose code list is null are filtered out before flattening.
            list.addAll(autoCamErrorNcList.stream().map(AutoCamErrorNc::getErrorCodeList).filter(Objects::nonNull).flatMap(Collection::stream).collect(Collectors.toList()));
        }
        if (!CollectionUtils.isEmpty(autoCamErrorModelList)) {
            list.addAll(autoCamErrorModelList.stream().map(AutoCamErrorModel::getErrorSet).filter(Objects::nonNull).flatMap(Collection::stream).collect(Collectors.toList()));
        }
        if (!CollectionUtils.isEmpty(autoCamErrorColletList)) {
            list.addAll(autoCamErrorColletList.stream().map(AutoCamErrorCollet::getErrorCodeList).filter(Objects::nonNull).flatMap(Collection::stream).collect(Collectors.toList()));
        }
        return new ArrayList<>(list);
    }

    /**
     * Builds the error codes per jig number. Every jig named by a specification gets an entry even
     * with no errors, so clients see jigs 1 and 2 for two blanks with an error only on jig 2.
     */
    private List<JigErrorDto> parseJigError(List<SpecificationDto> specificationList, List<AutoCamErrorModel> autoCamErrorModelList, List<AutoCamErrorCollet> autoCamErrorColletList) {
        Map<Integer, List<String>> map = new HashMap<>();
        if (!CollectionUtils.isEmpty(specificationList)) {
            for (SpecificationDto specificationDto : specificationList) {
                if (specificationDto.getJig() != null) {
                    map.put(specificationDto.getJig(), new ArrayList<>());
                }
            }
        }

        if (!CollectionUtils.isEmpty(autoCamErrorModelList)) {
            for (AutoCamErrorModel autoCamErrorModel : autoCamErrorModelList) {
                // Model errors without a jig cannot be attached to a jig and are dropped.
                if (autoCamErrorModel.getJig() == null) {
                    continue;
                }
                // getOrDefault followed by put appends to an existing jig's list or starts a new
                // one, so model and collet codes for the same jig end up together.
                List<String> list = map.getOrDefault(autoCamErrorModel.getJig(), new ArrayList<>());
                list.addAll(autoCamErrorModel.getErrorSet());
                map.put(autoCamErrorModel.getJig(), list);
            }
        }
        if (!CollectionUtils.isEmpty(autoCamErrorColletList)) {
            for (AutoCamErrorCollet autoCamErrorCollet : autoCamErrorColletList) {
                // Collet errors are keyed by colletId, which is the same value copied into their
                // jig field earlier, and even an entry with no codes creates or keeps that key.
                List<String> list = map.getOrDefault(autoCamErrorCollet.getColletId(), new ArrayList<>());
                if (!CollectionUtils.isEmpty(autoCamErrorCollet.getErrorCodeList())) {
                    list.addAll(autoCamErrorCollet.getErrorCodeList());
                }
                map.put(autoCamErrorCollet.getColletId(), list);
            }
        }
        if (map.isEmpty()) {
            return Collections.emptyList();
        }
        // The result follows HashMap iteration order, not jig order.
        return map.entrySet().stream().map(e -> new JigErrorDto(e.getKey(), e.getValue())).collect(Collectors.toList());

    }

    /**
     * Flattens NC error codes in input order and keeps duplicates, unlike parseAllError.
     */
    private List<String> parseNcError(List<AutoCamErrorNc> autoCamErrorNcList) {
        if (CollectionUtils.isEmpty(autoCamErrorNcList)) {
            return Collections.emptyList();
        }
        return autoCamErrorNcList.stream().map(AutoCamErrorNc::getErrorCodeList).filter(Objects::nonNull).flatMap(Collection::stream).collect(Collectors.toList());
    }

    @Override
    public AutoCamBatch judgeAutoCamBatch(Long orderId) {
        return autoCamBatchRepository.getByOrderId(orderId);
    }

    @Override
    public Set<Long> getCamIdsByAutoCamBatchId(Long autoCamBatchId) {
        List<AutoCam> autoCams = autoCamRepository.listByBatchId(autoCamBatchId);
        return autoCams.stream().filter(e -> e.getStatus() == AutoCamStatusEnum.TO_BE_CONFIRMED.code)
                .map(AutoCam::getCamId).collect(Collectors.toSet());
    }

    @Override
    public List<LocalFileDto> getCamTempDownLoad(CamTempDownLoadReq req) {
        List<AutoCam> autoCams = autoCamRepository.listByBatchId(req.getAutoCamBatchId());
        Set<Long> camIds = autoCams.stream().map(AutoCam::getCamId).collect(Collectors.toSet());
        List<Temp> temps = tempRepository.getByCamIds(camIds);
        // Templates for all cams are fetched in one query and grouped by cam id.
        Map<Long, List<Temp>> tempMap = temps.stream().collect(Collectors.groupingBy(Temp::getCamId));
        String patientLocalName = orderService.patientLocalName(req.getOrderId());
        List<LocalFileDto> localFiles = new ArrayList<>();
        for (AutoCam autoCam : autoCams) {
            List<Temp> tempList = tempMap.get(autoCam.getCamId());
            if (tempList == null || tempList.size() == 0) {
                continue;
            }
            // 取id最大的模板
            Comparator<Temp> comparing = Comparator.comparing(Temp::getId);
            // Sorting by id descending puts the newest template first: ids 4, 9, 6 give 9, so only
            // template 9 is downloaded.
            tempList.sort(comparing.reversed());
            Temp temp = tempList.get(0);
            LocalFileDto localFileDto = new LocalFileDto();
            localFileDto.setOssPath(temp.getCloudUrl());
            // Local zip path and unzip target come from PathUtil using the workspace, the
            // patient's local name and the cam id, so each cam gets its own folder.
            localFileDto.setLocalPath(PathUtil.camTempZip(req.getWorkspace(), patientLocalName, autoCam.getCamId()));
            localFileDto.setZipTarget(PathUtil.camTemp(req.getWorkspace(), patientLocalName, autoCam.getCamId()));
            // The template version is sent as the uuid and needZip is set to 2 for every
            // descriptor built here.
            localFileDto.setUuid(temp.getVersion());
            localFileDto.setNeedZip(2);
            localFileDto.setBucket(minIOConfig.getBucket());
            localFiles.add(localFileDto);
        }
        return localFiles;
    }

    @Override
    public LocalFileDto getCamTempDownLoadByCamId(CamTempDownLoadReq req) {
        String patientLocalName = orderService.patientLocalName(req.getOrderId());
        Temp temp = tempRepository.getByCamId(req.getCamId());
        LocalFileDto localFileDto = new LocalFileDto();
        localFileDto.setOssPath(temp.getCloudUrl());
        localFileDto.setLocalPath(PathUtil.camTempZip(req.getWorkspace(), patientLocalName, req.getCamId()));
        localFileDto.setZipTarget(PathUtil.camTemp(req.getWorkspace(), patientLocalName, req.getCamId()));
        localFileDto.setUuid(temp.getVersion());
        localFileDto.setNeedZip(2);
        localFileDto.setBucket(minIOConfig.getBucket());
        return localFileDto;
    }

    @Override
    public void obsolete(Long autoCamBatchId) {
        autoCamBatchRepository.updateStatus(autoCamBatchId, AutoCamBatchStatusEnum.COMPLETED.code);
        List<AutoCam> autoCams = autoCamRepository.listByBatchId(autoCamBatchId);
        // Items already COMPLETED keep their status; all others, including failed or waiting ones,
        // become OBSOLETE.
        List<AutoCam> autoCamList = autoCams.stream().filter(e -> e.getStatus() != AutoCamStatusEnum.COMPLETED.code)
                .collect(Collectors.toList());
        autoCamList.forEach(e -> e.setStatus(AutoCamStatusEnum.OBSOLETE.code));
        autoCamRepository.updateBatchByIds(autoCamList);
    }
}
