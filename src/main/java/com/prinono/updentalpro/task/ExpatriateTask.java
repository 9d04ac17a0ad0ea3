/*
 * Moves orders that are handed to an outside party between this local system and a remote order
 * service, in both directions. expatriateModel pushes qualifying scan files out for orders flagged
 * for sending. expatriateFile → saveExpatriateFile imports delivered files for flagged orders,
 * rebuilds teeth, and records a workflow entry; when equipment of type 2 exists, it also groups
 * the delivered NC files into CAM jobs and queues them on one chosen machine. The scheduled
 * receiveExpatriateResult polls remote order status; on FINISH it imports design zips, binds them
 * to teeth, then runs nestCallBack → addToMachine to create NC files, blanks, blank histories and
 * queue entries. Steps pass data through mutable DTO fields (local order id, saved file id, local
 * NC/STL maps, tooth model id, sorealId), so their call order matters.
 */
package com.prinono.updentalpro.task;

import com.prinono.chair.saas.uplink.cncServer.constants.CncMsgPushEnum;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncServerOperation;
import com.prinono.chair.saas.uplink.cncServer.service.CncEquipment;
import com.prinono.updentalpro.enums.BlankResourceEnum;
import com.prinono.updentalpro.enums.BlankShapeEnum;
import com.prinono.updentalpro.enums.BlankUsageStatusEnum;
import com.prinono.updentalpro.enums.CamQueueStatusEnum;
import com.prinono.updentalpro.enums.ExpatriateStatus;
import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.enums.NCStatusEnum;
import com.prinono.updentalpro.enums.OrderStatusEnum;
import com.prinono.updentalpro.enums.ProcessEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.ToothStatusEnum;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.pojo.dto.BaseFileDto;
import com.prinono.updentalpro.pojo.dto.CallBackNcFileDto;
import com.prinono.updentalpro.pojo.dto.CamDetailSpecificationDto;
import com.prinono.updentalpro.pojo.dto.CamQueueDto;
import com.prinono.updentalpro.pojo.dto.Ini;
import com.prinono.updentalpro.pojo.dto.StyleUnitCompareDTO;
import com.prinono.updentalpro.pojo.dto.ThirdCamDto;
import com.prinono.updentalpro.pojo.dto.TradeStyleUnit;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchBlankDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchFileDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SerachToothDto;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.BlankHistory;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.Cam;
import com.prinono.updentalpro.pojo.entity.CamQueue;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Patient;
import com.prinono.updentalpro.pojo.entity.Specification;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.entity.WorkFlow;
import com.prinono.updentalpro.pojo.request.AddGlassCamOrderReq;
import com.prinono.updentalpro.pojo.request.CamModelDataReq;
import com.prinono.updentalpro.pojo.request.UpdateOrderFinishReq;
import com.prinono.updentalpro.pojo.response.ExpatriateFile;
import com.prinono.updentalpro.pojo.response.ExpatriateOrder;
import com.prinono.updentalpro.pojo.response.ExpatriateTeeth;
import com.prinono.updentalpro.pojo.response.InstallConfigResp;
import com.prinono.updentalpro.pojo.response.LocalNetExpatriateFileResp;
import com.prinono.updentalpro.repository.AutoCamRepository;
import com.prinono.updentalpro.repository.BlankHistoryRepository;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.BrandRepository;
import com.prinono.updentalpro.repository.CamRepository;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.MillEquipmentRepository;
import com.prinono.updentalpro.repository.OrderFinishRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.PatientRepository;
import com.prinono.updentalpro.repository.SpecificationRepository;
import com.prinono.updentalpro.repository.StrategyMachineRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.repository.WorkFlowRepository;
import com.prinono.updentalpro.service.BlankService;
import com.prinono.updentalpro.service.CamCenterService;
import com.prinono.updentalpro.service.CamQueueService;
import com.prinono.updentalpro.service.FileService;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.InstallConfigService;
import com.prinono.updentalpro.service.OSSService;
import com.prinono.updentalpro.service.OrderService;
import com.prinono.updentalpro.service.SockPushForWebService;
import com.prinono.updentalpro.util.BeanCopierUtil;
import com.prinono.updentalpro.util.DateUtil;
import com.prinono.updentalpro.util.FileUtil;
import com.prinono.updentalpro.util.RandomUtil;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Keeps no mutable state of its own; every field is an injected collaborator. Runs therefore share
 * only database rows, stored objects and remote state.
 */
@Component
public class ExpatriateTask {

    private static final Logger log = LoggerFactory.getLogger(ExpatriateTask.class);

    @Autowired
    private OrderRepository orderRepository;

    /**
     * Client for the remote order service, used for every remote call here: delivered file lists,
     * the newest tooth units, order status lists and model-change notices.
     */
    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;

    @Autowired
    private FileRepository fileRepository;

    @Autowired
    private ToothRepository toothRepository;

    @Autowired
    private OSSService ossService;

    @Autowired
    private OrderService orderService;

    @Autowired
    private MillEquipmentRepository millEquipmentRepository;

    @Autowired
    private CamCenterService camCenterService;

    @Autowired
    private BlankHistoryRepository blankHistoryRepository;

    @Autowired
    private CamRepository camRepository;

    @Autowired
    private CamQueueService camQueueService;

    @Autowired
    private FileExtRepository fileExtRepository;

    @Autowired
    private FileService fileService;

    @Autowired
    private SockPushForWebService sockPushForWebService;

    /**
     * Given the equipment id through hasChanged after each queue insertion made in this class,
     * right after the matching web push.
     */
    @Resource
    private CncServerOperation cncServerOperation;

    @Autowired
    private WorkFlowRepository workFlowRepository;

    /**
     * Used only to total the teeth covered by a set of NC file ids when saveExpatriateFile picks a
     * machine.
     */
    @Resource
    private CncEquipment cncEquipment;

    /**
     * Read once per scheduled poll; its isOnlyOral value decides whether receiveExpatriateResult
     * does anything.
     */
    @Autowired
    private InstallConfigService installConfigService;

    @Autowired
    private OrderFinishRepository orderFinishRepository;

    @Autowired
    private StrategyMachineRepository strategyMachineRepository;

    @Autowired
    private PatientRepository patientRepository;

    @Autowired
    private SpecificationRepository specificationRepository;

    @Autowired
    private BlankRepository blankRepository;

    @Autowired
    private BlankService blankService;

    @Autowired
    private BrandRepository brandRepository;

    @Autowired
    private AutoCamRepository autoCamRepository;

    /**
     * Inbound import entry point: selects every order whose expatriate flag is true and passes
     * their ids on. updateOrder clears the flag only for orders the remote side returned files
     * for, so all other flagged orders are queried again on the next call.
     */
    public void expatriateFile() {
        List<Order> list = orderRepository.lambdaQuery().eq(Order::getExpatriateFlag, true).list();
        saveExpatriateFile(list.stream().map(Order::getId).collect(Collectors.toList()));
    }

    /**
     * Outbound push: for each order with sendFactoryFlag 1 that has matching scan files, uploads
     * the patient zip, transfers those files, then notifies the remote side under the public order
     * id.
     */
    public void expatriateModel() {

        List<Order> list = orderRepository.lambdaQuery().eq(Order::getSendFactoryFlag, 1).list();
        HashMap<Order, List<File>> needSynModel = getNeedSynModel(list);
        for (Entry<Order, List<File>> entry : needSynModel.entrySet()) {
            fileService.uploadPatientZip(entry.getKey().getId());
            fileService.transferModelToRemote(entry.getValue());
            // The notice goes out only after both uploads for the order have returned, so the
            // remote side is told of a change once the files are already there.
            httpRemoteUrlService.updateModelChange(entry.getKey().getPublicOrderId());
        }
    }

    /**
     * Builds order → files for the outbound push. An order appears in the result only if at least
     * one file matches all the filters below; an empty input list gives an empty map.
     */
    private HashMap<Order, List<File>> getNeedSynModel(List<Order> list) {
        HashMap<Order, List<File>> synModelMap = new HashMap<>();
        for (Order order : list) {
            SearchFileDto searchFileDto = new SearchFileDto();
            searchFileDto.setOrderId(order.getId());
            // Resource filter: a file from any of these software sources qualifies.
            Set<Integer> inResource = new HashSet<>();
            inResource.add(SoftWareType.FILE.getCode());
            inResource.add(SoftWareType.INTRAORAL_ORDER.getCode());
            inResource.add(SoftWareType.SCANNER.getCode());
            inResource.add(SoftWareType.MODEL_REPAIR.getCode());
            inResource.add(SoftWareType.MODEL_EDITOR.getCode());
            searchFileDto.setInResource(inResource);
            // The type must be one of the scanner's codes and the process must be for_design;
            // listByCondition applies the order id, resource set, type set and process together.
            searchFileDto.setInType(new HashSet<>(SoftWareType.SCANNER.codes()));
            searchFileDto.setProcess(ProcessEnum.for_design.code);
            List<File> files = fileRepository.listByCondition(searchFileDto);
            if (CollectionUtils.isEmpty(files)) {
                continue;
            }
            synModelMap.put(order, files);
        }
        return synModelMap;
    }

    /**
     * Runs in two phases. First, each delivered order is imported: order status, teeth, files,
     * tooth status and a workflow record. Second, only if equipment of type 2 exists, the NC files
     * are turned into CAM orders and queue entries on one chosen machine, and each order may move
     * on to WAIT_MILLING.
     */
    private void saveExpatriateFile(List<Long> orderIds) {
        List<Order> orders = orderRepository.getByIds(orderIds);
        // Maps the remote (public) order id back to the local id. Orders without a public id are
        // left out, and Collectors.toMap throws IllegalStateException if two orders share one
        // public id.
        Map<Long, Long> idMap =
            orders.stream().filter(t -> Objects.nonNull(t.getPublicOrderId())).collect(Collectors.toMap(Order::getPublicOrderId, Order::getId));
        // Only non-null public ids are sent, so orders never linked to the remote side cannot come
        // back in the response.
        List<Long> chairOrderIds = orders.stream().map(Order::getPublicOrderId).filter(Objects::nonNull).collect(Collectors.toList());
        List<LocalNetExpatriateFileResp> localNetExpatriateFile =
            httpRemoteUrlService.getLocalNetExpatriateFile(chairOrderIds);
        // An empty or null reply means nothing to import. The method ends before touching
        // equipment, so no CAM work is created.
        if (CollectionUtils.isEmpty(localNetExpatriateFile)) {
            return;
        }

        for (LocalNetExpatriateFileResp expatriateFile : localNetExpatriateFile) {
            // Every later step in this loop reads getLocalNetOrderId, so this lookup must come
            // first. For example, a response for remote order 9001 gets local id 17 when idMap
            // holds 9001→17.
            expatriateFile.setLocalNetOrderId(idMap.get(expatriateFile.getOrderId()));
            // Clears the expatriate flag and sets the order status from content before the teeth
            // and files are written.
            updateOrder(expatriateFile);
            // Must run before the files are saved: saveExpatriateModel looks teeth up by public
            // tooth id to attach its file, and those teeth may be recreated here.
            ifUpdateInsertTooth(expatriateFile);
            // Each saved file's new local id is written back into its ExpatriateFile. modelEmbMap
            // below is keyed on those ids.
            expatriateFile.getFiles()
                .forEach(t -> saveExpatriateModel(expatriateFile.getLocalNetOrderId(), t));
            // Content 1 puts every tooth of the order in WAIT_NEST; any other content puts them in
            // WAIT_MILLING. This matches the statuses updateOrder and ifUpdateInsertTooth chose.
            toothRepository.updateToothStatusByOrderId(expatriateFile.getLocalNetOrderId(),
                expatriateFile.getContent() .equals(1) ? ToothStatusEnum.WAIT_NEST
                    : ToothStatusEnum.WAIT_MILLING);
            // One workflow record per imported order, written even if no type-2 equipment exists
            // and the method returns below.
            workFlowRepository.save(buildWorkFlow(expatriateFile));
        }

        // The CAM phase needs at least one machine with equipmentType 2. Without one, the imported
        // NC files stay without CAM jobs.
        List<MillEquipment> equipmentList = millEquipmentRepository.list();
        if (CollectionUtils.isEmpty(equipmentList)) {
            return;
        }
        List<MillEquipment> c42EquipmentList =
            equipmentList.stream().filter(t -> t.getEquipmentType().equals(2)).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(c42EquipmentList)) {
            return;
        }
        // Has to follow the import loop, because it finds local files by the publicModelId that
        // saveExpatriateModel just stored.
        putLocalNetNcStlMap(localNetExpatriateFile);
        // Local NC file id → its delivery blank pieces, taken from every response's NC-type files.
        // The keys match those of each localNetNcStlMap, since both use the local ids assigned
        // during import.
        Map<Long, List<LocalNetExpatriateFileResp.DeliveryEmbryopiece>> modelEmbMap =
            localNetExpatriateFile.stream().map(LocalNetExpatriateFileResp::getFiles).flatMap(Collection::stream)
                .filter(t -> t.getType().equals(ScanResultEnum.NC.code))
                .collect(Collectors.toMap(LocalNetExpatriateFileResp.ExpatriateFile::getId,
                    LocalNetExpatriateFileResp.ExpatriateFile::getDeliveryEmbryopiece));

        for (LocalNetExpatriateFileResp expatriateFile : localNetExpatriateFile) {
            // Only responses that carried an NC→STL map get a local map from putLocalNetNcStlMap;
            // the others create no CAM work.
            Map<Long, List<Long>> localNetNcStlMap = expatriateFile.getLocalNetNcStlMap();
            if (localNetNcStlMap == null) {
                continue;
            }

            // Pick the equipment whose queued NC files hold the most teeth; defaults to the first one
            Integer max = 0;
            // The check is a strict greater-than, so on a tie the earlier machine in the list is
            // kept. If every sum is 0, the first machine is used. For example, sums 0, 5, 5 pick
            // the second machine.
            Long equipmentId = c42EquipmentList.get(0).getId();
            for (MillEquipment equipmentResp : c42EquipmentList) {
                CamQueue camQueue = new CamQueue();
                camQueue.setEquipmentId(equipmentResp.getId());
                // The teeth load per machine is found through its queue entries: queued CAM ids →
                // their blank histories → the distinct NC ids → the teeth total from cncEquipment.
                List<CamQueue> camQueues = camQueueService.listByCondition(camQueue);

                List<Long> camIds = camQueues.stream().map(CamQueue::getCamId).collect(Collectors.toList());
                List<BlankHistory> blankHistories = blankHistoryRepository.listByCamIds(camIds);
                Set<Long> ncIds = blankHistories.stream().map(BlankHistory::getNcId).collect(Collectors.toSet());
                Integer teethSum = cncEquipment.getNcTeethSum(ncIds);
                if (teethSum > max) {
                    max = teethSum;
                    equipmentId = equipmentResp.getId();
                }
            }

            // Pairs each local STL id under an NC file with the blank piece at the same index,
            // stopping at the shorter list. Three pieces and two STL ids give two requests, and
            // the third piece is ignored.
            List<CamModelDataReq> camModelDataReqList = new ArrayList<>();
            for (Entry<Long, List<Long>> entry : localNetNcStlMap.entrySet()) {
                List<LocalNetExpatriateFileResp.DeliveryEmbryopiece> embryopieces = modelEmbMap.get(entry.getKey());
                for (int i = 0; i < embryopieces.size() && i < entry.getValue().size(); i++) {
                    LocalNetExpatriateFileResp.DeliveryEmbryopiece deliveryEmbryopiece = embryopieces.get(i);
                    CamModelDataReq camModelDataReq = new CamModelDataReq();
                    camModelDataReq.setModelId(entry.getValue().get(i));
                    camModelDataReq.setBrandId(deliveryEmbryopiece.getFinishMaterialId());
                    camModelDataReq.setColorId(deliveryEmbryopiece.getColorId());
                    camModelDataReq.setSpecificationId(deliveryEmbryopiece.getSpecificationId());
                    camModelDataReq.setChuck(deliveryEmbryopiece.getColletId());
                    camModelDataReq.setMaterialId(deliveryEmbryopiece.getSysMaterialId());
                    camModelDataReqList.add(camModelDataReq);
                }
            }

            List<Long> camIds = new ArrayList<>();
            // handleChuck splits the requests into lists, with the second argument starting empty.
            // Each list becomes one glass CAM order on the chosen machine, and the returned CAM
            // ids are collected in order.
            List<List<CamModelDataReq>> lists = camCenterService.handleChuck(camModelDataReqList, new ArrayList<>());
            for (List<CamModelDataReq> list : lists) {
                AddGlassCamOrderReq addGlassCamOrder = new AddGlassCamOrderReq();
                addGlassCamOrder.setEquipmentId(equipmentId);
                addGlassCamOrder.setCamModelDataReqList(list);
                Long camId = camCenterService.addGlassCamOrder(addGlassCamOrder);
                camIds.add(camId);
            }

            // For each new CAM, finds which NC files it covers. The CAM's blank histories give
            // distinct STL model ids, and each is mapped back through localNetStlNcMap, so an NC
            // id appears once per model it covers.
            Map<Long, List<Long>> camNcMap = new HashMap<>();
            for (Long camId : camIds) {
                List<Long> ncIds = new ArrayList<>();
                List<BlankHistory> blankHistories = blankHistoryRepository.getByCamId(camId);
                Set<Long> modelIds = blankHistories.stream().map(BlankHistory::getModelId).collect(Collectors.toSet());
                for (Long stlModelId : modelIds) {
                    Long ncId = expatriateFile.getLocalNetStlNcMap().get(stlModelId);
                    ncIds.add(ncId);
                }
                camNcMap.put(camId, ncIds);
            }
            // Loaded once, after the imports, to supply the patient name and tooth notation for
            // the NC file names.
            Order order = orderRepository.getById(expatriateFile.getLocalNetOrderId());
            for (Long camId : camIds) {
                // A CAM with no mapped NC ids gets no queue entry and no notification.
                if (CollectionUtils.isEmpty(camNcMap.get(camId))) {
                    continue;
                }
                Cam cam = camRepository.getById(camId);
                CamQueueDto camQueueDto = new CamQueueDto();
                camQueueDto.setEquipmentId(equipmentId);
                camQueueDto.setCamId(camId);
                camQueueDto.setStatus(CamQueueStatusEnum.UNFILLED.code);
                // Silo code is fixed at 1 for these queue entries; addToMachine instead uses the
                // remote silo when present.
                camQueueDto.setSiloCode(1);
                camQueueDto.setCamName(cam.getName());
                camQueueDto.setGmtCreate(DateUtil.getNowTime());
                camQueueService.addCamQueue(camQueueDto);

                for (Long ncId : camNcMap.get(camId)) {
                    // Local STL ids under this NC file, used both for the tooth labels in the name
                    // and to select which blank histories get the NC id.
                    Set<Long> modelIds = new HashSet<>(expatriateFile.getLocalNetNcStlMap().get(ncId));
                    FileExt fileExt = fileExtRepository.oneByFileId(ncId);
                    // Name format is patient name, " - ", the tooth labels joined by " | ", then
                    // four random characters in parentheses. Teeth labelled A and B for patient P
                    // give "P - A | B(xxxx)".
                    fileExt.setNcFileName(order.getPatientName() + " - " + String.join(" | ", getTeethSet(modelIds, order)) + "(" + RandomUtil.getRandomFour()
                        + ")");
                    fileExtRepository.updateById(fileExt);
                    // Records on the blank histories of this CAM and these models which NC file
                    // mills them.
                    updateNcIdInBlankHistory(modelIds, camId, ncId);
                }
                // The web push and equipment notice go out once per queued CAM, after its NC files
                // are named.
                sockPushForWebService.webPushWithEquipment(CncMsgPushEnum.ONLINE_PROCESS_STATUS_CHANGE, equipmentId);
                cncServerOperation.hasChanged(equipmentId);
            }
            // Runs once per response after all its CAMs are queued, so the status check sees the
            // teeth as they stand after import.
            makeOrderNextFlow(order.getId());
        }
    }

    /**
     * Start and end times are both now. The type follows content (1 → DELIVERY_DESIGN, otherwise
     * DELIVERY_DESIGN_PROCESSING), and cause and return process are empty strings.
     */
    @NotNull
    private WorkFlow buildWorkFlow(LocalNetExpatriateFileResp expatriateFile) {
        WorkFlow workFlow = new WorkFlow();
        workFlow.setOrderId(expatriateFile.getLocalNetOrderId());
        workFlow.setStartTime(DateUtil.getNowTime());
        workFlow.setEndTime(DateUtil.getNowTime());
        workFlow.setType(expatriateFile.getContent().equals(1) ? FlowRecordTypeEnum.DELIVERY_DESIGN.code : FlowRecordTypeEnum.DELIVERY_DESIGN_PROCESSING.code);
        workFlow.setReceiveCompanyId(expatriateFile.getExpatriateCompanyId());
        workFlow.setCause("");
        workFlow.setReturnProcess("");
        return workFlow;
    }

    /**
     * Moves the order to WAIT_MILLING only when none of its non-external teeth has a status code
     * above IN_NEST; otherwise the order is left as it is. An order with no such teeth at all also
     * moves to WAIT_MILLING, since the count is 0.
     */
    private void makeOrderNextFlow(Long orderId) {
        Order order = orderRepository.getById(orderId);
        List<Tooth> teeth =
            toothRepository.listByCondition(new SerachToothDto().setOrderId(orderId).setIsExternal(false));
        int size =
            teeth.stream().filter(t -> t.getStatus() > ToothStatusEnum.IN_NEST.code).collect(Collectors.toSet()).size();
        if (size == 0) {
            order.setStatus(OrderStatusEnum.WAIT_MILLING.code);
            orderRepository.updateById(order);
        }
    }

    /**
     * Returns a list, not a set: one converted label per tooth of the order whose model id is in
     * modelIds, in the order listByCondition returns them, formatted by the order's genre setting.
     */
    private List<String> getTeethSet(Set<Long> modelIds, Order order) {
        List<String> teethSet = new ArrayList<>();
        List<Tooth> teeth =
            toothRepository.listByCondition(new SerachToothDto().setOrderId(order.getId()).setInModelId(modelIds));
        teeth.forEach(t -> teethSet.add(t.convertTooth(t.getNumber(), order.getIfGenre())));
        return teethSet;
    }

    /**
     * Sets ncId on each blank history matching both the CAM and any of the model ids, with one
     * update call per row.
     */
    private void updateNcIdInBlankHistory(Set<Long> modelIds, Long camId, Long ncId) {
        List<BlankHistory> blankHistories = blankHistoryRepository.listByCamIdAndModelIds(camId, modelIds);
        for (BlankHistory blankHistory : blankHistories) {
            blankHistory.setNcId(ncId);
            blankHistoryRepository.updateById(blankHistory);
        }
    }

    // Translates the remote NC -> STL model id mapping into local file ids
    private void putLocalNetNcStlMap(List<LocalNetExpatriateFileResp> localNetExpatriateFile) {
        // Lookups are by publicModelId scoped to the response's local order. STL ids with no local
        // file are dropped. For example, remote {500:[601,602]} with local files 31, 32, 33 gives
        // ncStl {31:[32,33]} and stlNc {32:31, 33:31}.
        for (LocalNetExpatriateFileResp resp : localNetExpatriateFile) {
            if (resp.getNcStlMap() == null) {
                continue;
            }
            Map<Long, List<Long>> ncStlMap = new HashMap<>();
            Map<Long, Long> stlNcMap = new HashMap<>();
            // One search object is reused for every lookup. Its order id stays fixed, and
            // setPublicModelId overwrites only the model id before each oneByCondition call.
            SearchFileDto searchFileDto = new SearchFileDto().setOrderId(resp.getLocalNetOrderId());
            for (Entry<Long, List<Long>> entry : resp.getNcStlMap().entrySet()) {
                List<Long> stls = new ArrayList<>();
                File ncModel = fileRepository.oneByCondition(searchFileDto.setPublicModelId(entry.getKey()));
                for (Long stl : entry.getValue()) {
                    File stlModel = fileRepository.oneByCondition(searchFileDto.setPublicModelId(stl));
                    if (Objects.nonNull(stlModel)) {
                        stls.add(stlModel.getId());
                        stlNcMap.put(stlModel.getId(), ncModel.getId());
                    }
                }
                ncStlMap.put(ncModel.getId(), stls);
            }
            resp.setLocalNetNcStlMap(ncStlMap);
            resp.setLocalNetStlNcMap(stlNcMap);
        }
    }

    /**
     * Same result shape as putLocalNetNcStlMap, but it treats the map's keys and values as local
     * file ids and loads them with getById, with no order scoping.
     */
    private void putLocalNetNcStlMapV2(List<LocalNetExpatriateFileResp> localNetExpatriateFile) {
        for (LocalNetExpatriateFileResp resp : localNetExpatriateFile) {
            if (resp.getNcStlMap() == null) {
                continue;
            }
            Map<Long, List<Long>> ncStlMap = new HashMap<>();
            Map<Long, Long> stlNcMap = new HashMap<>();
            for (Entry<Long, List<Long>> entry : resp.getNcStlMap().entrySet()) {
                List<Long> stls = new ArrayList<>();
                File ncModel = fileRepository.getById(entry.getKey());
                for (Long stl : entry.getValue()) {
                    File stlModel = fileRepository.getById(stl);
                    if (Objects.nonNull(stlModel)) {
                        stls.add(stlModel.getId());
                        stlNcMap.put(stlModel.getId(), ncModel.getId());
                    }
                }
                ncStlMap.put(ncModel.getId(), stls);
            }
            resp.setLocalNetNcStlMap(ncStlMap);
            resp.setLocalNetStlNcMap(stlNcMap);
        }
    }

    /**
     * orderService compares the order's current non-external teeth, copied to StyleUnitCompareDTO,
     * against the remote state. When it reports a change, all teeth of the order are deleted and
     * recreated from the remote order's newest tooth units.
     */
    private void ifUpdateInsertTooth(LocalNetExpatriateFileResp expatriateFile) {

        boolean isUpdate =
            orderService.compareStyleTypeIsUpdate(expatriateFile.getLocalNetOrderId(),
                BeanCopierUtil.copyList(toothRepository.listByCondition(new SerachToothDto().setOrderId(expatriateFile.getLocalNetOrderId()).setIsExternal(false)), StyleUnitCompareDTO.class));

        if (isUpdate) {
            // Deletes by order id alone, so it does not apply the non-external condition used in
            // the comparison above.
            toothRepository.deleteByOrderId(expatriateFile.getLocalNetOrderId());
            List<TradeStyleUnit> newestTooths = httpRemoteUrlService.getNewestTooths(expatriateFile.getOrderId());
            for (TradeStyleUnit newestTooth : newestTooths) {
                Tooth tooth = new Tooth();
                tooth.setPublicToothId(newestTooth.getId());
                tooth.setOrderId(expatriateFile.getLocalNetOrderId());
                // The model id stays 0 until saveExpatriateModel finds this tooth by its public
                // tooth id and sets the saved file id.
                tooth.setModelId(0L);
                tooth.setBrandId(newestTooth.getFinishMaterialId());
                tooth.setMaterialId(newestTooth.getSysMaterialId());
                tooth.setColorId(newestTooth.getColorId());
                tooth.setNumber(newestTooth.getTooth());
                tooth.setRepairType(newestTooth.getStyleType().intValue());
                // Uses the same content rule as updateOrder: content 1 gives WAIT_NEST, anything
                // else WAIT_MILLING.
                tooth.setStatus(expatriateFile.getContent().equals(1) ? ToothStatusEnum.WAIT_NEST.code : ToothStatusEnum.WAIT_MILLING.code);
                tooth.setIsExist(true);
                toothRepository.save(tooth);
            }
        }
    }

    /**
     * Clearing the flag stops expatriateFile from selecting this order again. The status becomes
     * WAIT_PROCESSING for content 1 and WAIT_MILLING otherwise.
     */
    private void updateOrder(LocalNetExpatriateFileResp expatriateFile) {
        Order order = orderRepository.getById(expatriateFile.getLocalNetOrderId());
        order.setExpatriateFlag(false);
        order.setStatus(expatriateFile.getContent().equals(1) ? OrderStatusEnum.WAIT_PROCESSING.code : OrderStatusEnum.WAIT_MILLING.code);
        orderRepository.updateById(order);
    }

    /**
     * Copies one delivered file, plus its optional ini and preview image, from the remote store
     * into local storage. It then saves File and FileExt rows, links the owning tooth, and writes
     * the new local file id back into the DTO for saveExpatriateFile.
     */
    private void saveExpatriateModel(Long localNetOrderId, LocalNetExpatriateFileResp.ExpatriateFile expatriateFile) {

        File file = new File();
        // NC files go under the UPCam folder and every other type under Designer. The same folder
        // is used for the file, its ini and its image.
        String softWare = "/Designer/";
        if (expatriateFile.getType().equals(ScanResultEnum.NC.code)) {
            softWare = "/UPCam/";
        }
        // For example, local order 17 and NC file a.nc give "updentarl/17/UPCam/<random
        // uuid>/a.nc". The random UUID keeps repeated names from colliding.
        final String minioPath = "updentarl/" + localNetOrderId + softWare + UUID.randomUUID() + "/" + expatriateFile.getName();
        if (expatriateFile.getType() .equals(ScanResultEnum.STL_ZIP.code)) {
            // The last argument is true only for the STL_ZIP type; all other copies in this class
            // pass false.
            ossService.transferAliossToMinio(expatriateFile.getOssPath(), minioPath, true);
        } else {
            ossService.transferAliossToMinio(expatriateFile.getOssPath(), minioPath, false);
        }
        file.setResource(expatriateFile.getSoftWareType());
        file.setOrderId(localNetOrderId);
        file.setName(expatriateFile.getName());
        // The stored cloud URL is the bucket prefix plus the copy path; readers of File use this,
        // not the remote path.
        file.setCloudUrl("up3d-local-bucket/" + minioPath);
        file.setType(expatriateFile.getType());
        file.setCreateTime(DateUtil.getNowTime());
        file.setSize(expatriateFile.getSize());
        file.setProcess(expatriateFile.getIsFunction());
        file.setIsExist(true);
        // putLocalNetNcStlMap later finds this row by the remote model id stored here.
        file.setPublicModelId(expatriateFile.getDigitalModelId());
        file.setIsExternal(false);
        // Everything below uses file.getId(), so this relies on save filling the generated id.
        fileRepository.save(file);

        FileExt fileExt = new FileExt();
        fileExt.setFileId(file.getId());
        fileExt.setHeight(expatriateFile.getCadModelHeight());
        if (Objects.nonNull(expatriateFile.getIni())) {
            // The ini gets its own random folder under the same order and software folder as its
            // model.
            final String iniPath = "updentarl/" + localNetOrderId + softWare + UUID.randomUUID() + "/" + expatriateFile.getIni().getIniName();
            ossService.transferAliossToMinio(expatriateFile.getIni().getIniPath(), iniPath, false);

            Ini ini = new Ini();
            ini.setFileSize(expatriateFile.getIni().getFileSize());
            ini.setName(expatriateFile.getIni().getIniName());
            // The local URL keeps the remote ini path, while the cloud URL points at the local
            // copy.
            ini.setLocalUrl(expatriateFile.getIni().getIniPath());
            ini.setCloudUrl("up3d-local-bucket/" + iniPath);
            ini.setToothNumber(expatriateFile.getIni().getTooth());
            fileExt.setIni(ini);
        }
        if (StringUtils.isNotBlank(expatriateFile.getImage())) {
            // The image name is the last "/" segment, and the source path is the substring
            // starting at "up3dlink". For example, ".../x/up3dlink/p/q.png" copies
            // "up3dlink/p/q.png" to a folder ending in "/q.png".
            String[] names = expatriateFile.getImage().split("/");
            String name = names[names.length - 1];
            String imageMinioPath = "updentarl/" + localNetOrderId + softWare + UUID.randomUUID() + "/" + name;
            int i = expatriateFile.getImage().indexOf("up3dlink");
            String ossImagePath = expatriateFile.getImage().substring(i);
            ossService.transferAliossToMinio(ossImagePath, imageMinioPath, false);
            fileExt.setImg("up3d-local-bucket/" + imageMinioPath);
        }
        fileExtRepository.save(fileExt);
        if (Objects.nonNull(expatriateFile.getToothId())) {
            // Found by the remote tooth id within the local order; this is how a tooth created in
            // ifUpdateInsertTooth gets its model id.
            Tooth tooth = toothRepository.oneByCondition(new SerachToothDto().setOrderId(localNetOrderId).setPublicToothId(expatriateFile.getToothId()));
            tooth.setModelId(file.getId());
            toothRepository.updateById(tooth);
        }
        // saveExpatriateFile needs this local id for modelEmbMap and the NC/STL id translation.
        expatriateFile.setId(file.getId());
    }


    /**
     * First run 10 seconds after startup, then 180 seconds after each previous run finishes, so
     * runs never overlap.
     */
    @Scheduled(initialDelay = 10000, fixedDelay = 180000)
    public void receiveExpatriateResult() {
        InstallConfigResp installConfig = installConfigService.getInstallConfig();
        Integer isOnlyOral = installConfig.getIsOnlyOral();
        // Polling applies only to installations whose isOnlyOral value is 3; any other value
        // returns at once.
        if (isOnlyOral != 3) {
            return;
        }
        List<Order> allNonFinishOrders = orderRepository.getAllNonFinishOrders();
        Set<String> customNums = allNonFinishOrders.stream().map(Order::getUuid).collect(Collectors.toSet());
        // Collectors.toMap throws IllegalStateException if two unfinished orders share a uuid,
        // which aborts this poll.
        Map<String, Order> uuidOrderMap = allNonFinishOrders.stream().collect(Collectors.toMap(Order::getUuid, e -> e));
        // The local uuids are sent as the remote custom numbers, and customNo in each reply is
        // used to find the local order.
        List<ExpatriateOrder> expatriateOrders = httpRemoteUrlService.orderInfoList(customNums);
        for (ExpatriateOrder expatriateOrder : expatriateOrders) {
            // Replies without an id are skipped before any local write.
            if (Objects.isNull(expatriateOrder.getId())) {
                continue;
            }
            Order order = uuidOrderMap.get(expatriateOrder.getCustomNo());
            // The rejection reason is stored on every poll, even when the status has not changed.
            order.setExpatriateRefusalReason(expatriateOrder.getRejectReason());
            orderRepository.updateById(order);
            // A status equal to the one already stored means this delivery was handled before, so
            // nothing else happens.
            if (Objects.equals(expatriateOrder.getStatus(), order.getExpatriateDeliveryStatus())) {
                continue;
            }
            if (Objects.equals(expatriateOrder.getStatus(), ExpatriateStatus.FINISH.getStatus())) {
                log.info("订单{}开始处理外派回调{}", order.getId());
                try {
                    // Remote style unit id → its tooth DTO. The lambdas below set modelId on these
                    // DTOs, and nestCallBack reads it to find which local file belongs to each
                    // style unit.
                    Map<Long, ExpatriateTeeth> idStyleUnitMap = expatriateOrder.getStyleUnits().stream().collect(Collectors.toMap(ExpatriateTeeth::getId, e -> e));
                    for (ExpatriateFile cadModel : expatriateOrder.getCadModels()) {
                        // Re-read for each CAD model so that status and model links written for an
                        // earlier model are visible.
                        List<Tooth> teeth = toothRepository.listByOrderId(order.getId());
                        try {
                            java.io.File tempFile = Files.createTempFile("temp", ".zip").toFile();
                            java.io.File tempDir = Files.createTempDirectory("unpacked-").toFile();
                            // Each CAD model is a zip, downloaded to a temp file and unpacked into
                            // its own temp directory.
                            ossService.downloadOss(cadModel.getUrl(), tempFile, true);
                            FileUtil.unzipFile(tempFile, tempDir);

                            // Files.list reads only the top level of the unpacked directory. The
                            // first name ending in .stl, case-insensitive, becomes the design
                            // model; other STL files are ignored.
                            List<java.io.File> files = Files.list(Paths.get(tempDir.getAbsolutePath())).map(Path::toFile).collect(Collectors.toList());
                            Optional<java.io.File> stlFile = files.stream().filter(t -> t.getName().toLowerCase().endsWith(".stl")).findFirst();
                            stlFile.ifPresent(t -> {
                                String stlPath = "updental/" + order.getId() + UUID.randomUUID() + "/" + t.getName();
                                ossService.upload(t, stlPath);
                                File file = new File();
                                file.setOrderId(order.getId());
                                file.setName(t.getName());
                                // The size is stored as the decimal string of the byte length.
                                file.setSize(String.valueOf(t.length()));
                                file.setResource(SoftWareType.FILE.getCode());
                                file.setType(ScanResultEnum.DESIGN_MODEL.code);
                                file.setCloudUrl("up3d-local-bucket/" + stlPath);
                                file.setCreateTime(DateUtil.getNowTime());
                                file.setIsExist(true);
                                file.setProcess(0);
                                file.setIsExternal(false);
                                file.setUuid(UUID.randomUUID().toString());
                                fileRepository.save(file);

                                FileExt fileExt = new FileExt();
                                fileExt.setFileId(file.getId());
                                fileExt.setLengthSpecification(new BigDecimal(cadModel.getLength()));
                                fileExt.setWidthSpecification(new BigDecimal(cadModel.getWidth()));
                                fileExt.setHeightSpecification(new BigDecimal(cadModel.getHeight()));

                                ExpatriateTeeth expatriateTeeth = idStyleUnitMap.get(cadModel.getStyleUnitId());
                                // The tooth must match the style unit's tooth number and style
                                // type as repair type; only the first match is used. If none
                                // matches, the file is saved but linked to no tooth, and the DTO's
                                // modelId stays unset.
                                Optional<Tooth> first = teeth.stream().filter(a -> a.getNumber().equals(expatriateTeeth.getTooth()) && a.getRepairType().equals(expatriateTeeth.getStyleType())).findFirst();
                                first.ifPresent(b -> {
                                    fileExt.setTooth(b.getNumber());
                                    fileExt.setToothId(b.getId());
                                    // A linked tooth moves to WAIT_NEST and its model id points to
                                    // the new file.
                                    b.setStatus(ToothStatusEnum.WAIT_NEST.code);
                                    b.setModelId(file.getId());
                                    toothRepository.updateById(b);
                                    expatriateTeeth.setModelId(file.getId());
                                });
                                fileExt.setDesignModelArea(cadModel.getArea());
                                fileExt.setDesignModelPerimeter(cadModel.getPerimeter());

                                // The first .ini and the first .up3dextension entry, each matched
                                // case-insensitively, are uploaded and attached to the FileExt.
                                // The ini takes its tooth number from the matched tooth, if any.
                                Optional<java.io.File> iniFile = files.stream().filter(e -> e.getName().toLowerCase().endsWith(".ini")).findFirst();
                                iniFile.ifPresent(e -> {
                                    String iniPath = "updental/" + order.getId() + UUID.randomUUID() + "/" + e.getName();
                                    ossService.upload(e, iniPath);
                                    Ini ini = new Ini();
                                    ini.setFileSize(String.valueOf(e.length()));
                                    ini.setName(e.getName());
                                    ini.setCloudUrl("up3d-local-bucket/" + iniPath);
                                    first.ifPresent(b -> ini.setToothNumber(b.getNumber()));
                                    fileExt.setIni(ini);
                                });
                                Optional<java.io.File> extensionFile = files.stream().filter(e -> e.getName().toLowerCase().endsWith(".up3dextension")).findFirst();
                                extensionFile.ifPresent(e -> {
                                    String minioPath = "updental/" + order.getId() + UUID.randomUUID() + "/" + e.getName();
                                    ossService.upload(e, minioPath);
                                    BaseFileDto baseFileDto = new BaseFileDto();
                                    baseFileDto.setFileSize(String.valueOf(e.length()));
                                    baseFileDto.setName(e.getName());
                                    baseFileDto.setCloudUrl("up3d-local-bucket/" + minioPath);
                                    fileExt.setExtension(baseFileDto);
                                });

                                // Same preview rule as saveExpatriateModel: the name is the last
                                // "/" segment, and the copy starts at the "up3dlink" marker.
                                if (StringUtils.isNotBlank(cadModel.getPic())) {
                                    String[] names = cadModel.getPic().split("/");
                                    String name = names[names.length - 1];
                                    String imageMinioPath = "updental/" + order.getId() + UUID.randomUUID() + "/" + name;
                                    int i = cadModel.getPic().indexOf("up3dlink");
                                    String ossImagePath = cadModel.getPic().substring(i);
                                    ossService.transferAliossToMinio(ossImagePath, imageMinioPath, false);
                                    fileExt.setImg("up3d-local-bucket/" + imageMinioPath);
                                }
                                fileExtRepository.save(fileExt);
                            });
                            // These updates run after every CAD model, even one whose zip held no
                            // STL: design time is stamped, the order goes to WAIT_PROCESSING, and
                            // FALSE is passed to updateExpatriateStatusById.
                            orderFinishRepository.updateByOrderId(new UpdateOrderFinishReq().setOrderId(order.getId()).setDesignTime(DateUtil.getNowTime()));
                            orderRepository.updateOrderStatusById(order.getId(), OrderStatusEnum.WAIT_PROCESSING);
                            orderRepository.updateExpatriateStatusById(order.getId(), Boolean.FALSE);
                            log.info("订单{}因外派交付更新流程到{}", order.getId(), OrderStatusEnum.WAIT_PROCESSING);
                            // Only the downloaded zip is deleted; the unpacked directory is left
                            // in place.
                            FileUtil.deleteSneakyThrow(tempFile);
                        } catch (Exception e) {
                            log.info("订单转换异常{},本地制作要求{}", expatriateOrder, teeth);
                            throw new RuntimeException(e);
                        }
                    }
                    // Runs only after every CAD model was imported, because it relies on the model
                    // ids set on the ExpatriateTeeth DTOs above.
                    nestCallBack(order, expatriateOrder);
                    // The stored status becomes SUCCESS, and a DELIVERY_DESIGN workflow entry
                    // naming the order's company is written after it.
                    updateOrderSyncStatus(order.getId(), ExpatriateStatus.SUCCESS);
                    WorkFlow workFlow = new WorkFlow();
                    workFlow.setOrderId(order.getId());
                    workFlow.setStartTime(DateUtil.getNowTime());
                    workFlow.setEndTime(DateUtil.getNowTime());
                    workFlow.setType(FlowRecordTypeEnum.DELIVERY_DESIGN.code);
                    workFlow.setReceiveCompanyName(order.getExpatriateCompany());
                    workFlowRepository.save(workFlow);
                } catch (Exception e) {
                    log.info("外派订单交付失败了");
                    updateOrderSyncStatus(order.getId(), ExpatriateStatus.FAILED);
                }
            } else {
                // For any other new remote status, the order is re-read and only its delivery
                // status is replaced with the remote value.
                Order syncOrder = orderRepository.getById(order.getId());
                log.info("外派交付将订单{}状态更新为{}", order.getId(), expatriateOrder.getStatus());
                syncOrder.setExpatriateDeliveryStatus(expatriateOrder.getStatus());
                orderRepository.updateById(syncOrder);
            }
        }
    }

    /**
     * Loads the order, sets its delivery status to the given enum's status value and saves it;
     * used for both the SUCCESS and FAILED outcomes.
     */
    public void updateOrderSyncStatus(Long orderId, ExpatriateStatus expatriateStatus) {
        Order syncOrder = orderRepository.getById(orderId);
        syncOrder.setExpatriateDeliveryStatus(expatriateStatus.getStatus());
        log.info("外派交付将订单{}状态更新为{}", orderId, expatriateStatus.getStatus());
        orderRepository.updateById(syncOrder);
    }

    /**
     * Imports remote nesting results. Each NC file of each remote CAM is copied locally, saved as
     * a File plus a FileExt in NOT_STARTED state, and handed to addToMachine. The order then gets
     * a nest time and WAIT_MILLING. With no CAM list, it returns without changing the order.
     */
    private void nestCallBack(Order order, ExpatriateOrder expatriateOrder) {
        if (CollectionUtils.isEmpty(expatriateOrder.getCamList())) {
            return;
        }
        log.info("订单:{}开始排版", order.getId());
        // Built with collect rather than Collectors.toMap because toMap rejects null values, and
        // modelId is null for style units no design file was linked to.
        Map<Long, Long> toothModelIdMap = expatriateOrder.getStyleUnits().stream().collect(HashMap::new, (m, e) -> m.put(e.getId(), e.getModelId()), HashMap::putAll);
        for (ThirdCamDto thirdCamDto : expatriateOrder.getCamList()) {
            // All NC files of one remote CAM go to the machine found by its strategy machine model
            // code.
            MillEquipment millEquipment = millEquipmentRepository.selectBySubModel(thirdCamDto.getStrategyMachineModelCode());
            for (CallBackNcFileDto t : thirdCamDto.getNcFiles()) {
                int i = t.getUrl().indexOf("up3dlink");
                String osspath = t.getUrl().substring(i);
                String minioPath = "updental/" + order.getId() + UUID.randomUUID() + "/" + t.getName();
                ossService.transferAliossToMinio(osspath, minioPath, false);
                File file = new File();
                file.setOrderId(order.getId());
                file.setName(t.getName());
                file.setResource(SoftWareType.FILE.getCode());
                file.setType(ScanResultEnum.NC.code);
                file.setCloudUrl("up3d-local-bucket/" + minioPath);
                file.setCreateTime(DateUtil.getNowTime());
                file.setIsExist(true);
                file.setProcess(0);
                file.setIsExternal(false);
                file.setUuid(UUID.randomUUID().toString());
                fileRepository.save(file);
                // Positions follow the order of styleUnitIds and may hold null. addToMachine's
                // chunk branch reads this list by index alongside the specifications.
                List<Long> modelIds = t.getStyleUnitIds().stream().map(toothModelIdMap::get).collect(Collectors.toList());
                FileExt fileExt = new FileExt();
                fileExt.setFileId(file.getId());
                fileExt.setMillStatus(NCStatusEnum.NOT_STARTED.code);
                // Nulls are dropped before the tooth lookup, so unlinked style units add no label
                // to the name.
                fileExt.setNcFileName(order.getPatientName() + " - " + String.join(" | ", getTeethSet(modelIds.stream().filter(Objects::nonNull).collect(Collectors.toSet()), order)) + "(" + RandomUtil.getRandomFour() + ")");
                fileExtRepository.save(fileExt);
                // The remote DTO now carries the local NC file id, which addToMachine writes into
                // each blank history as ncId.
                t.setSorealId(file.getId());
                addToMachine(order, thirdCamDto, t, modelIds, t.getSpecifications(), millEquipment);
            }
        }
        orderFinishRepository.updateByOrderId(new UpdateOrderFinishReq().setOrderId(order.getId()).setNestTime(DateUtil.getNowTime()));
        orderRepository.updateOrderStatusById(order.getId(), OrderStatusEnum.WAIT_MILLING);
        log.info("订单:{}结束排版,订单状态:{}", order.getId(), OrderStatusEnum.WAIT_MILLING.code);
    }

    /**
     * Creates a local Cam for one remote NC file and queues it on the machine. Type 2 uses chunk
     * blanks and writes one blank history per specification. Type 1 uses a single round blank and
     * writes one history per non-null model id. Existing blanks are reused by remote CAM id, and
     * existing histories by model id.
     */
    private void addToMachine(
        Order order,
        ThirdCamDto thirdCamDto,
        CallBackNcFileDto ncFileDto,
        List<Long> modelIds,
        List<CamDetailSpecificationDto> specifications,
        MillEquipment millEquipment) {
        Cam cam = new Cam();
        if (thirdCamDto.getType().equals(2)) {
            // The chunk CAM is named after the order's patient and every tooth of the order joined
            // by " | ", not just the teeth in this NC file.
            String tooth = toothRepository.listByOrderId(order.getId()).stream().map(t -> t.convertTooth(t.getNumber(), order.getIfGenre())).collect(Collectors.joining(" | "));
            String patientName = patientRepository.getById(order.getPatientId()).getName();
            cam.setType(BlankShapeEnum.CHUNK.type);
            cam.setName(patientName+ " - "+tooth);
            camRepository.save(cam);
            // Specification i is paired with modelIds.get(i), so modelIds must have at least as
            // many entries as specifications.
            for (int i = 0; i < specifications.size(); i++) {
                CamDetailSpecificationDto camModelDataReq = specifications.get(i);
                // Looked up by remote CAM id on every iteration. The first iteration creates the
                // blank and later ones find it, so with three specifications all three histories
                // share one blank.
                Blank blank = blankRepository.oneByCondition(new SearchBlankDto().setCuspyCamId(thirdCamDto.getId()));
                if (Objects.isNull(blank)) {
                    blank = new Blank();
                    blank.setCuspyCamId(thirdCamDto.getId());
                    blank.setCamId(cam.getId());
                    blank.setColorId(camModelDataReq.getColorId());
                    Brand brand = brandRepository.getById(camModelDataReq.getUserMaterialId());
                    blank.setMaterialId(brand.getClassId());
                    blank.setMachineId(millEquipment.getId());
                    blank.setSpecificationId(camModelDataReq.getSpecificationId());
                    Specification specification = specificationRepository.getById(camModelDataReq.getSpecificationId());
                    blank.setJig(camModelDataReq.getColletId());
                    blank.setBrandId(camModelDataReq.getUserMaterialId());
                    // The chunk batch is built from brand, specification text and color, with a
                    // null height; the round branch passes height instead.
                    blank.setBatch(blankService.buildBatch(camModelDataReq.getUserMaterialId(), null, specification.getSpecification(), blank.getColorId()));
                    // A new chunk blank starts with remain 1 and scale 1.0000, and is marked as
                    // coming from an outside delivery and unused.
                    blank.setRemain(new BigDecimal(1));
                    blank.setIsExist(true);
                    blank.setSpecification(specificationRepository.getById(camModelDataReq.getSpecificationId()).getSpecification());
                    blank.setModifyTime(DateUtil.getNowTime());
                    blank.setEnlargeScale(new BigDecimal("1.0000"));
                    blank.setShape(BlankShapeEnum.CHUNK.type);
                    blank.setIsExhausted(false);
                    blank.setResource(BlankResourceEnum.EXPATRIATE.resource);
                    blank.setUsageStatus(BlankUsageStatusEnum.UNUSED.usageStatus);
                    blank.setCuspyCamId(thirdCamDto.getId());
                    blankRepository.save(blank);
                }

                // The existing history is found by the specification's own model id, but the model
                // id written below comes from modelIds at the same index.
                BlankHistory blankHistory = blankHistoryRepository.oneByModelId(camModelDataReq.getModelId());
                if (Objects.isNull(blankHistory)) {
                    blankHistory = new BlankHistory();
                }
                blankHistory.setCamId(cam.getId());
                blankHistory.setBlankId(blank.getId());
                blankHistory.setModelId(modelIds.get(i));
                blankHistory.setOrderId(order.getId());
                blankHistory.setMachineId(millEquipment.getId());
                blankHistory.setJig(camModelDataReq.getColletId());
                blankHistory.setIsExist(true);
                blankHistory.setNcId(ncFileDto.getSorealId());
                // Each iteration makes a separate local copy of the CAM image under a new random
                // folder, used for both the before and after pictures.
                if (StringUtils.isNotBlank(thirdCamDto.getImage())) {
                    String[] names = thirdCamDto.getImage().split("/");
                    String name = names[names.length - 1];
                    String imageMinioPath = "updental/" + order.getId() + UUID.randomUUID() + "/" + name;
                    int j = thirdCamDto.getImage().indexOf("up3dlink");
                    String ossImagePath = thirdCamDto.getImage().substring(j);
                    ossService.transferAliossToMinio(ossImagePath, imageMinioPath, false);
                    blankHistory.setPrePicture("up3d-local-bucket/" + imageMinioPath);
                    blankHistory.setAfterPicture("up3d-local-bucket/" + imageMinioPath);
                }
                blankHistoryRepository.saveOrUpdate(blankHistory);
            }
        }
        // Stays null for chunk CAMs, so their queue entry gets no batch.
        Blank blank = null;
        if (thirdCamDto.getType().equals(1)) {
            // A round blank may hold models of several orders: the model files lead to their
            // orders, then to the distinct patients, whose names are joined by " | " as the CAM
            // name.
            Set<Long> tradeIds = fileRepository.getByIds(modelIds).stream().map(File::getOrderId).collect(Collectors.toSet());
            Set<Long> patinetIds = orderRepository.getByIds(tradeIds).stream().map(Order::getPatientId).collect(Collectors.toSet());
            String camName = patientRepository.getByIds(patinetIds).stream().map(Patient::getName).collect(Collectors.joining(" | "));
            cam.setType(BlankShapeEnum.ROUND.type);
            cam.setName(camName);
            camRepository.save(cam);
            blank = blankRepository.oneByCondition(new SearchBlankDto().setCuspyCamId(thirdCamDto.getId()));
            if (Objects.isNull(blank)) {
                blank = new Blank();
                blank.setCamId(cam.getId());
                // A new round blank takes color, brand, material class and specification from the
                // first specification only.
                CamDetailSpecificationDto camDetailSpecificationDto = specifications.get(0);
                blank.setColorId(camDetailSpecificationDto.getColorId());
                blank.setBrandId(camDetailSpecificationDto.getUserMaterialId());
                Brand brand = brandRepository.getById(camDetailSpecificationDto.getUserMaterialId());
                blank.setMaterialId(brand.getClassId());
                blank.setMachineId(millEquipment.getId());
                blank.setSpecificationId(camDetailSpecificationDto.getSpecificationId());
                Specification specification = specificationRepository.getById(camDetailSpecificationDto.getSpecificationId());
                blank.setSpecification(specification.getSpecification());
                blank.setShape(BlankShapeEnum.ROUND.type);
                blank.setModifyTime(DateUtil.getNowTime());
                blank.setIsExist(true);
                blank.setEnlargeScale(camDetailSpecificationDto.getEnlargeScale());
                blank.setIsExhausted(false);
                blank.setResource(BlankResourceEnum.CREATE.resource);
                blank.setBatch(blankService.buildBatch(camDetailSpecificationDto.getUserMaterialId(), specification.getHeight(), null, blank.getColorId()));
                blank.setUsageStatus(BlankUsageStatusEnum.UNUSED.usageStatus);
                // Overrides the CREATE value set a few lines above, so a new round blank ends up
                // with the EXPATRIATE resource.
                blank.setResource(BlankResourceEnum.EXPATRIATE.resource);
                blank.setCuspyCamId(thirdCamDto.getId());
                blank.setSilo(thirdCamDto.getSilo());
                blankRepository.save(blank);
            }
            // Nulls are dropped; each remaining model gets or updates its history on the shared
            // round blank.
            for (Long modelId : modelIds.stream().filter(Objects::nonNull).collect(Collectors.toList())) {
                BlankHistory blankHistory = blankHistoryRepository.oneByModelId(modelId);
                if (Objects.isNull(blankHistory)) {
                    blankHistory = new BlankHistory();
                }
                blankHistory.setCamId(cam.getId());
                blankHistory.setBlankId(blank.getId());
                blankHistory.setModelId(modelId);
                // Each history takes the order of its own model file, which can differ from the
                // order passed in.
                blankHistory.setOrderId(fileRepository.getById(modelId).getOrderId());
                blankHistory.setMachineId(millEquipment.getId());
                blankHistory.setSilo(thirdCamDto.getSilo());
                blankHistory.setIsExist(true);
                blankHistory.setNcId(ncFileDto.getSorealId());
                // The raw remote image is stored first and replaced by the local copy only when
                // the image string is not blank.
                blankHistory.setPrePicture(thirdCamDto.getImage());
                blankHistory.setAfterPicture(thirdCamDto.getImage());
                if (StringUtils.isNotBlank(thirdCamDto.getImage())) {
                    String[] names = thirdCamDto.getImage().split("/");
                    String name = names[names.length - 1];
                    String imageMinioPath = "updental/" + order.getId() + UUID.randomUUID() + "/" + name;
                    int j = thirdCamDto.getImage().indexOf("up3dlink");
                    String ossImagePath = thirdCamDto.getImage().substring(j);
                    ossService.transferAliossToMinio(ossImagePath, imageMinioPath, false);
                    blankHistory.setPrePicture("up3d-local-bucket/" + imageMinioPath);
                    blankHistory.setAfterPicture("up3d-local-bucket/" + imageMinioPath);
                }
                blankHistoryRepository.saveOrUpdate(blankHistory);
            }
        }

        CamQueueDto camQueueDto = new CamQueueDto();
        camQueueDto.setEquipmentId(millEquipment.getId());
        camQueueDto.setCamId(cam.getId());
        camQueueDto.setStatus(CamQueueStatusEnum.UNFILLED.code);
        // Uses the remote silo when set and 1 otherwise. The batch is filled only when the round
        // branch made or found a blank.
        camQueueDto.setSiloCode(Objects.isNull(thirdCamDto.getSilo()) ? 1 : thirdCamDto.getSilo());
        camQueueDto.setCamName(cam.getName());
        camQueueDto.setGmtCreate(DateUtil.getNowTime());
        camQueueDto.setBatch(Objects.isNull(blank) ? null : blank.getBatch());
        camQueueService.addCamQueue(camQueueDto);
        // After queueing, the web clients are pushed a process-status change for this machine and
        // the machine is told through hasChanged.
        sockPushForWebService.webPushWithEquipment(CncMsgPushEnum.ONLINE_PROCESS_STATUS_CHANGE, millEquipment.getId());
        cncServerOperation.hasChanged(millEquipment.getId());
    }
}
