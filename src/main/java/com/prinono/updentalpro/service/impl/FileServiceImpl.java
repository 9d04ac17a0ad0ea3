package com.prinono.updentalpro.service.impl;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.StrUtil;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;
import com.prinono.chair.saas.uplink.cncServer.interfaces.FileOpreation;
import com.prinono.updentalpro.config.MinIOConfig;
import com.prinono.updentalpro.dao.ColorMapper;
import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.enums.GroupTypeEnum;
import com.prinono.updentalpro.enums.ProcessEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.ToothStatusEnum;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.frame.international.International;
import com.prinono.updentalpro.frame.oss.OssClientFactory;
import com.prinono.updentalpro.frame.queue.ModelUploadOssQueue;
import com.prinono.updentalpro.frame.reader.MinioFileReader;
import com.prinono.updentalpro.frame.workflow.EnableWorkFlow;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchFileDto;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.OcclusalRelationship;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.request.OrderFilesReq;
import com.prinono.updentalpro.pojo.request.ScanFileUploadReq;
import com.prinono.updentalpro.pojo.request.UpdateOrderFinishReq;
import com.prinono.updentalpro.pojo.response.PreviewableModelResp;
import com.prinono.updentalpro.pojo.response.ScanFileDirsResp;
import com.prinono.updentalpro.repository.AttachmentRepository;
import com.prinono.updentalpro.repository.BlankHistoryRepository;
import com.prinono.updentalpro.repository.BrandRepository;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.InstallPreferencesRepository;
import com.prinono.updentalpro.repository.IntraoralMakeRepository;
import com.prinono.updentalpro.repository.IntraoralRepository;
import com.prinono.updentalpro.repository.LocalDhSentOrdersRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.OcclusalRelationshipRepository;
import com.prinono.updentalpro.repository.OrderFinishRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.PatientRepository;
import com.prinono.updentalpro.repository.ScanFileDirRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.repository.UploadOssStreamQueueRepository;
import com.prinono.updentalpro.repository.WorkFlowRepository;
import com.prinono.updentalpro.service.CooperateMessageService;
import com.prinono.updentalpro.service.EnvService;
import com.prinono.updentalpro.service.FileService;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.InstallConfigService;
import com.prinono.updentalpro.service.MinIoService;
import com.prinono.updentalpro.service.OSSService;
import com.prinono.updentalpro.service.OemService;
import com.prinono.updentalpro.service.OrderService;
import com.prinono.updentalpro.service.PatientService;
import com.prinono.updentalpro.service.ScanReportService;
import com.prinono.updentalpro.service.SockPushForWebService;
import com.prinono.updentalpro.service.StartAppService;
import com.prinono.updentalpro.service.TokenService;
import com.prinono.updentalpro.util.DateUtil;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
public class FileServiceImpl implements FileService {
    private static final Logger log = LoggerFactory.getLogger(FileServiceImpl.class);
    @Autowired
    private FileRepository fileRepository;

    @Autowired
    private FileExtRepository fileExtRepository;

    @Autowired
    private OrderRepository orderRepository;

    @Autowired
    private PatientRepository patientRepository;

    @Autowired
    private MinIoService minIoService;

    @Autowired
    private ToothRepository toothRepository;

    @Autowired
    private ColorMapper colorMapper;

    @Autowired
    private BrandRepository brandRepository;

    @Autowired
    private MaterialClassRepository materialClassRepository;

    @Autowired
    private OSSService ossService;

    @Autowired
    private PatientService patientService;

    @Autowired
    private OrderService orderService;

    @Autowired
    private MinioFileReader minioFileReader;

    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;

    @Autowired
    private CooperateMessageService cooperateMessageService;

    @Autowired
    private ModelUploadOssQueue modelUploadOssQueue;

    @Autowired
    private HttpServletRequest httpServletRequest;

    @Autowired
    private FileOpreation fileOpreation;

    @Autowired
    private FileService fileService;

    @Autowired
    private InstallConfigService installConfigService;

    @Autowired
    private StartAppService startAppService;

    @Autowired
    private BlankHistoryRepository blankHistoryRepository;

    @Autowired
    private International international;

    @Autowired
    private InstallPreferencesRepository installPreferencesRepository;

    @Autowired
    private TokenService tokenService;

    @Autowired
    private IntraoralMakeRepository intraoralMakeRepository;

    @Autowired
    private WorkFlowRepository workFlowRepository;

    @Autowired
    private LocalDhSentOrdersRepository localDhSentOrdersRepository;

    @Autowired
    private UploadOssStreamQueueRepository uploadOssStreamQueueRepository;

    @Autowired
    private OemService oemService;

    @Autowired
    private ScanReportService scanReportService;

    @Autowired
    private SockPushForWebService sockPushForWebService;

    @Autowired
    private MinIOConfig minIOConfig;

    @Autowired
    private UploadOssStreamQueueRepository uploadOssStreamRepository;

    @Autowired
    private OrderFinishRepository orderFinishRepository;

    @Autowired
    @Qualifier("publicOssClientFactory")
    private OssClientFactory publicOssClientFactory;

    @Autowired
    @Qualifier("privateOssClientFactory")
    private OssClientFactory privateOssClientFactory;

    @Autowired
    private ScanFileDirRepository scanFileDirRepository;

    @Autowired
    private EnvService envService;

    @Autowired
    private AttachmentRepository attachmentRepository;

    @Autowired
    private IntraoralRepository intraoralRepository;

    @Autowired
    private OcclusalRelationshipRepository occlusalRelationshipRepository;

    @Autowired
    private ThreadPoolExecutor threadPoolExecutor;


    private static final int BUFFER_SIZE = 8192;

    @Override
    @EnableWorkFlow(type = FlowRecordTypeEnum.SCAN_FILE, flow = EnableWorkFlow.FlowEnum.full)
    public Boolean scanFileUpload(ScanFileUploadReq scanFileUploadReq) {
        deleteScan(scanFileUploadReq.getOrderId(), scanFileUploadReq.getScanFile().stream().map(ScanFileUploadReq.ScanFile::getType).collect(Collectors.toList()));
        fileService.deleteForDesign(scanFileUploadReq.getOrderId());
        // 先删除牙龈排溢模型
        deleteGingivalDrainageModels(scanFileUploadReq.getOrderId());
        // 批量保存
        Set<Long> fileIds = new HashSet<>();
        for (ScanFileUploadReq.ScanFile scanFile : scanFileUploadReq.getScanFile()) {
            if (!SoftWareType.SCANNER.codes().contains(scanFile.getType())) {
                log.info("失败参数：{}", JSONObject.toJSON(scanFile));
                throw new BusinessRuntimeException("unknown scanType");
            }
            File file = new File();
            file.setOrderId(scanFileUploadReq.getOrderId());
            file.setName(scanFile.getName());
            file.setResource(SoftWareType.FILE.getCode());
            file.setType(scanFile.getType());
            file.setLocalUrl(scanFile.getLocalUrl());
            file.setCloudUrl(scanFile.getCloudUrl());
            file.setCreateTime(DateUtil.getNowTime());
            file.setSize(String.valueOf(scanFile.getSize()));
            file.setProcess(ProcessEnum.for_design.code);
            file.setIsExist(true);
            file.setIsExternal(false);
            file.setLocalUrl(scanFile.getLocalUrl());
            fileRepository.save(file);
            if (file.getType().intValue() == ScanResultEnum.LOW_MODEL.code || file.getType().intValue() == ScanResultEnum.UP_MODEL.code) {
                fileIds.add(file.getId());
            }
        }

        startAppService.deleteMarginLineModel(scanFileUploadReq.getOrderId());
        installConfigService.updateOrderByIntraoral(scanFileUploadReq.getOrderId(), isForDesign(scanFileUploadReq.getScanFile()));
        // 如果是仅口扫模式，则将牙齿状态设置为SCANNED，否则设置为WAIT_DESIGN
        toothRepository.updateToothStatusByOrderId(scanFileUploadReq.getOrderId(), installPreferencesRepository.isOnlyOral() ? ToothStatusEnum.SCANNED : ToothStatusEnum.WAIT_DESIGN);
        scanReportService.deleteByOrderId(scanFileUploadReq.getOrderId());
        Order order = orderRepository.getById(scanFileUploadReq.getOrderId());
        order.setBackupStatus(2);
        orderRepository.updateById(order);
        orderRepository.clearCpuId(scanFileUploadReq.getOrderId());

        for (ScanFileUploadReq.ScanFile scanFile : scanFileUploadReq.getScanFile()) {
            log.info("订单id：{}，上传{}文件", scanFileUploadReq.getOrderId(), scanFile);
        }

        scanFileDirRepository.insertScanFileDir(scanFileUploadReq.getOrderId(), scanFileUploadReq.getOccDir(), scanFileUploadReq.getOccCenter(), scanFileUploadReq.getBuccalDir(), scanFileUploadReq.getLabialDir(), fileIds);

        orderFinishRepository.updateByOrderId(new UpdateOrderFinishReq().setOrderId(order.getId()).setScanTime(DateUtil.getNowTime()));

        return true;
    }

    @Override
    public ScanFileDirsResp getNewestDirs(Long orderId) {
        if (orderId == null) {
            return null;
        }
        List<List<BigDecimal>> dirsFromOrderId = scanFileDirRepository.getDirsFromOrderId(orderId);
        if (dirsFromOrderId.isEmpty()) {return null;}
        ScanFileDirsResp scanFileDirsResp = new ScanFileDirsResp();
        scanFileDirsResp.setOccDir(dirsFromOrderId.isEmpty() ? new ArrayList<>() : dirsFromOrderId.get(0));
        scanFileDirsResp.setOccCenter(dirsFromOrderId.size() < 2 ? new ArrayList<>() : dirsFromOrderId.get(1));
        scanFileDirsResp.setBuccalDir(dirsFromOrderId.size() < 3 ? new ArrayList<>() : dirsFromOrderId.get(2));
        scanFileDirsResp.setLabialDir(dirsFromOrderId.size() < 4 ? new ArrayList<>() : dirsFromOrderId.get(3));
        scanFileDirsResp.setFileIds(dirsFromOrderId.size() < 5 ? new ArrayList<>() : dirsFromOrderId.get(4).stream().map(e->Long.valueOf(String.valueOf(e))).collect(Collectors.toList()));
        return scanFileDirsResp;
    }

    /**
     * 删除牙龈排溢模型
     * @param scanFileUploadReq
     */
    private void deleteGingivalDrainageModels(Long scanFileUploadReq) {
        List<File> gingivalDrainageModels = fileRepository.listByCondition(new SearchFileDto().setOrderId(scanFileUploadReq).setInResource(Sets.newHashSet(SoftWareType.GingivalDrainage.getCode())));
        for(File gingivalDrainageModel : gingivalDrainageModels) {
            gingivalDrainageModel.setIsExist(false);
            fileRepository.updateById(gingivalDrainageModel);
        }
    }

    private Boolean isForDesign(final List<ScanFileUploadReq.ScanFile> scanFile) {
        // 含上颌或下颌模型时即可用于设计
        boolean upModel = scanFile.stream()
                .map(ScanFileUploadReq.ScanFile::getType).filter(Objects::nonNull).anyMatch(t -> t.equals(ScanResultEnum.UP_MODEL.code));
        boolean lowModel = scanFile.stream()
                .map(ScanFileUploadReq.ScanFile::getType).filter(Objects::nonNull).anyMatch(t -> t.equals(ScanResultEnum.LOW_MODEL.code));

        return upModel || lowModel;
    }

    @Override
    public List<PreviewableModelResp> getPreviewableModels(final OrderFilesReq orderFilesReq) {
        List<File> files;
        // 批量查询所需模型类型
        if (CollectionUtils.isEmpty(files = fileRepository.listByOrderIdAndTypes(orderFilesReq.getOrderId(), needPreviewFileTypes()))) {
            return Collections.emptyList();
        }

        files.stream().filter(t -> t.getResource().equals(SoftWareType.MARGIN_LINE.getCode()))
                .forEach(t -> {
                    if (!t.getType().equals(ScanResultEnum.MARGIN_LINE.code)) {
                        t.setResource(SoftWareType.GingivalDrainage.getCode());
                    }
                });

        String secDirectory = getSecDirectory(orderFilesReq.getOrderId());
        // 将模型按照二级目录分组
        List<PreviewableModelResp> resps = files.stream().sorted(Comparator.comparing(File::getType))
                .collect(Collectors.groupingBy(this::groupFile)).entrySet().stream()
                .map(e -> structurePreviewableModel(e, secDirectory, orderFilesReq.getRootPath())).flatMap(Collection::stream)
                // 未识别的分组排在最后，其余按最大创建时间排序
                .sorted(new Comparator<PreviewableModelResp>() {
                    @Override
                    public int compare(PreviewableModelResp o1, PreviewableModelResp o2) {
                        if (o1.getGroupType().equals(GroupTypeEnum.UNKNOWN.code) && !o2.getGroupType().equals(GroupTypeEnum.UNKNOWN.code)) {
                            return 1;
                        } else if (!o1.getGroupType().equals(GroupTypeEnum.UNKNOWN.code) && o2.getGroupType().equals(GroupTypeEnum.UNKNOWN.code)) {
                            return -1;
                        } else {
                            return Long.compare(o1.getMaxCreateTime(), o2.getMaxCreateTime());
                        }
                    }
                })
                .collect(Collectors.toList());

        // 根据牙位号 设计模型是（上颌还是下颌）
        List<PreviewableModelResp.ModelDto> designModelList = resps.stream().map(PreviewableModelResp::getModels).flatMap(Collection::stream)
                .filter(model -> model.getType().equals(ScanResultEnum.DESIGN_MODEL.code)).collect(Collectors.toList());

        if (!CollectionUtils.isEmpty(designModelList)) {
            Map<Long, Long> fileIdToothMap = fileExtRepository.listByFileIds(designModelList.stream().map(PreviewableModelResp.ModelDto::getId).collect(Collectors.toSet())).stream().collect(Collectors.toMap(FileExt::getFileId, FileExt::getToothId));

            Map<Long, String> toothNumberMap = toothRepository.getByIds(fileIdToothMap.values()).stream().collect(Collectors.toMap(Tooth::getId, Tooth::getNumber));

            for (PreviewableModelResp.ModelDto designModel : designModelList) {
                String toothNumber;
                if (ObjectUtils.isEmpty((toothNumber = toothNumberMap.get(fileIdToothMap.get(designModel.getId()))))) {
                    continue;
                }
                // 取逗号前的第一个牙位号，小于30为上颌，否则为下颌
                if (Integer.parseInt(toothNumber.split(",")[0]) < 30) {
                    designModel.setType(ScanResultEnum.DESIGN_MODEL_UP.code);
                } else {
                    designModel.setType(ScanResultEnum.DESIGN_MODEL_LOW.code);
                }
            }
        }
        // 获取扫描/设计预览模型/展示模型
        PreviewableModelResp scanPreviewableModelResp = resps.stream().filter(e -> e.getGroupType().equals(GroupTypeEnum.SCAN.code)).findFirst().orElse(null);
        PreviewableModelResp designPreviewableModelResp = resps.stream().filter(e -> e.getGroupType().equals(GroupTypeEnum.DESIGN.code)).findFirst().orElse(null);

        if (!ObjectUtils.isEmpty(scanPreviewableModelResp) &&
                !ObjectUtils.isEmpty(designPreviewableModelResp) && !CollectionUtils.isEmpty(designPreviewableModelResp.getModels())) {

            if (designPreviewableModelResp.getModels().get(0).getResource().equals(SoftWareType.EXO_CAD.getCode())) {
                if (scanPreviewableModelResp.getModels().stream().anyMatch(e -> e.getResource().equals(SoftWareType.EXO_CAD.getCode()))) {
                    scanPreviewableModelResp.setModels(scanPreviewableModelResp.getModels().stream().filter(modelDto -> modelDto.getResource().equals(SoftWareType.EXO_CAD.getCode())).collect(Collectors.toList()));
                }
            } else {
                scanPreviewableModelResp.setModels(scanPreviewableModelResp.getModels().stream().filter(modelDto -> !modelDto.getResource().equals(SoftWareType.EXO_CAD.getCode())).collect(Collectors.toList()));
            }
        } else {
            if (!ObjectUtils.isEmpty(scanPreviewableModelResp)) {
                scanPreviewableModelResp.setModels(scanPreviewableModelResp.getModels().stream().filter(modelDto -> !modelDto.getResource().equals(SoftWareType.EXO_CAD.getCode())).collect(Collectors.toList()));
            }
        }

        handleScanPicture(orderFilesReq.getOrderId(), resps);
        // 判断是否有指定预览是否存在
        handleIsPreview(resps, orderFilesReq.getOrderId());

        Order order = orderRepository.getById(orderFilesReq.getOrderId());

        resps.stream().filter(t -> t.getGroupType().equals(GroupTypeEnum.DS_FILE.code))
                .forEach(t -> {
                    t.setIsPreview(false);
                    t.getModels().forEach(e -> {
                        e.setIsPreview(false);
                    });
                });


        // 咬合关系与订单当前咬合关系不一致时，边缘线模型不预览
        if (orderFilesReq.getOcclusalRelationship() != null
                && !orderFilesReq.getOcclusalRelationship().equals(order.getOcclusalRelationship())) {
            resps.forEach(t -> {
                t.getModels().forEach(e -> {
                    if (e.getType().intValue() == ScanResultEnum.MARGIN_LINE.code) {
                        t.setIsPreview(false);
                        e.setIsPreview(false);
                    }
                });
            });
        }

        handleToothNumber(resps, orderFilesReq);

        return resps;
    }

    @Override
    public String getCharacterByOrderId(Long orderId) {
        Order order = orderRepository.getById(orderId);
        return order.getCharacterSet();
    }

    /**
     * 设置分组模型的牙位号
     * @param resps
     * @param orderFilesReq
     */
    private void handleToothNumber(final List<PreviewableModelResp> resps, OrderFilesReq orderFilesReq) {
        Order order = orderRepository.getById(orderFilesReq.getOrderId());
        List<Tooth> toothList = toothRepository.listByOrderId(orderFilesReq.getOrderId());
        Map<Long, String> toothNumberMap = toothList.stream().filter(o -> o.getModelId() != null).collect(Collectors.toMap(Tooth::getModelId, Tooth::getNumber));
        resps.forEach(o -> o.getModels().forEach(m -> m.setToothNumber(toothNumberMap.get(m.getId()))));

        // 根据历史咬合关系 设置预览上下颌牙
        String occlusalRelationshipName = orderFilesReq.getOcclusalRelationship();
        String defaultName = occlusalRelationshipRepository.getDefault(orderFilesReq.getOrderId());
        occlusalRelationshipName = StrUtil.isNotBlank(occlusalRelationshipName) ? occlusalRelationshipName : defaultName;
        OcclusalRelationship occlusalRelationship = occlusalRelationshipRepository.selectByOrderIdAndName(orderFilesReq.getOrderId(), occlusalRelationshipName);
        if (occlusalRelationship != null && !CollectionUtil.isEmpty(occlusalRelationship.getOcclusalRelationshipList())) {
            Map<Long, List<BigDecimal>> occlusalRelationshipMap = occlusalRelationship.getOcclusalRelationshipList().stream().collect(Collectors.toMap(OcclusalRelationship.OcclusalRelationshipDTO::getFileId, OcclusalRelationship.OcclusalRelationshipDTO::getMatrices));
            List<Long> fileIds = occlusalRelationship.getOcclusalRelationshipList().stream().map(OcclusalRelationship.OcclusalRelationshipDTO::getFileId).collect(Collectors.toList());
            resps.forEach(o -> {
                AtomicInteger i = new AtomicInteger(ScanResultEnum.OCCLUSAL_1.code);
                List<PreviewableModelResp.ModelDto> models = o.getModels();
                models.removeAll(models.stream().filter(f -> f.getType().intValue() == ScanResultEnum.OCCLUSAL.code && !fileIds.contains(f.getId())).collect(Collectors.toList()));
                models.forEach(m -> {
                    if (m.getName().endsWith("usmg")
                            || (orderFilesReq.getOcclusalRelationship() != null && !orderFilesReq.getOcclusalRelationship().equals(order.getOcclusalRelationship()))) {
                        m.setMatrices(occlusalRelationshipMap.get(m.getId()));
                    }
                    if (m.getType().intValue() == ScanResultEnum.OCCLUSAL.code) {
                        m.setType(i.getAndIncrement());
                    }
                });
                o.setModels(models);
            });
            if (StrUtil.isBlank(order.getOcclusalRelationship())) {
                order.setOcclusalRelationship(occlusalRelationshipName);
                orderRepository.updateById(order);
            }
        }
    }

}
