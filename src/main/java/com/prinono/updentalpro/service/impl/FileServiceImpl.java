/*
 * Records an order's uploaded files (scans, design models, margin lines, DS files and gingival
 * drainage files) as File rows with optional FileExt rows. It turns those rows into grouped
 * preview responses and packages them for sharing, email sending and export or import. Write paths
 * usually clear or re-flag the order's older files first, then save new rows, then update the
 * Order, its teeth and its finish times. Read paths query files by order and type, sort them into
 * GroupTypeEnum buckets through groupFile, and add public URLs, local Windows-style paths,
 * pictures and occlusal matrices to each ModelDto. Packaging paths build ZIP archives in memory,
 * on disk or straight into the HTTP response. transferModelToRemote then registers the order and
 * models with the remote service before queueing object-storage uploads. Several steps run on
 * CompletableFuture without being joined, so their failures never reach the caller.
 */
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
import com.prinono.updentalpro.enums.OrderTypeEnum;
import com.prinono.updentalpro.pojo.dto.DesignModelDto;
import com.prinono.updentalpro.pojo.entity.BlankHistory;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Optional;
import org.jetbrains.annotations.NotNull;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.prinono.updentalpro.frame.oss.OssClient;
import com.prinono.updentalpro.pojo.dto.ScanResultDto;
import com.prinono.updentalpro.pojo.dto.http.UploadOssStreamDto;
import com.prinono.updentalpro.pojo.dto.http.UploadStreamResp;
import com.prinono.updentalpro.pojo.entity.UploadOssStreamQueue;
import fr.opensagres.poi.xwpf.converter.pdf.PdfConverter;
import fr.opensagres.poi.xwpf.converter.pdf.PdfOptions;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.zip.ZipOutputStream;
import lombok.extern.slf4j.Slf4j;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prinono.chair.saas.uplink.cncServer.serviceImpl.BaseAbstractCncEquipment;
import com.prinono.updentalpro.enums.ModelToothEnum;
import com.prinono.updentalpro.enums.StyleTypeEnum;
import com.prinono.updentalpro.enums.software.FileSoftWare;
import com.prinono.updentalpro.pojo.dto.BaseFileDto;
import com.prinono.updentalpro.pojo.dto.Ini;
import com.prinono.updentalpro.pojo.dto.searchdto.SerachToothDto;
import com.prinono.updentalpro.pojo.entity.ScanFileDir;
import com.prinono.updentalpro.pojo.response.ScanInit;
import com.prinono.updentalpro.pojo.response.ScanInitResp;
import com.prinono.updentalpro.util.BeanCopierUtil;
import com.prinono.updentalpro.util.FileUtil;
import java.util.LinkedHashMap;
import java.util.zip.ZipEntry;
import org.apache.commons.lang3.StringUtils;
import com.prinono.chair.saas.uplink.cncServer.utils.DateUtils;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.frame.interceptor.TokenContextHolder;
import com.prinono.updentalpro.pojo.dto.http.TransferModelDto;
import com.prinono.updentalpro.pojo.entity.Patient;
import com.prinono.updentalpro.pojo.response.LocalNetOrderResp;
import com.prinono.updentalpro.util.PathUtil;
import java.text.SimpleDateFormat;
import java.util.Date;
import com.prinono.updentalpro.enums.WebSocketForWebTypeEnum;
import com.prinono.updentalpro.frame.workflow.WorkFlowContextHolder;
import com.prinono.updentalpro.pojo.dto.QueueUploadDto;
import com.prinono.updentalpro.pojo.dto.http.CooperativeFactoryDto;
import com.prinono.updentalpro.pojo.dto.http.IntraShareGroupReq;
import com.prinono.updentalpro.pojo.dto.http.LocalPatientReq;
import com.prinono.updentalpro.pojo.dto.http.OrderShare;
import com.prinono.updentalpro.pojo.entity.IntraoralMake;
import com.prinono.updentalpro.pojo.entity.LocalDhSentOrders;
import com.prinono.updentalpro.pojo.entity.Token;
import com.prinono.updentalpro.pojo.request.DirectShareReq;
import com.prinono.updentalpro.pojo.request.SendDataToEmailReq;
import com.prinono.updentalpro.pojo.request.UpdateModelSpecificationReq;
import com.prinono.updentalpro.pojo.response.DirectShareResp;
import com.prinono.updentalpro.pojo.response.OralModelResp;
import com.prinono.updentalpro.pojo.response.PatientResp;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.prinono.updentalpro.enums.OrderStatusEnum;
import com.prinono.updentalpro.enums.software.sonresult.CadResult;
import com.prinono.updentalpro.enums.software.sonresult.ScanResult;
import com.prinono.updentalpro.pojo.entity.WorkFlow;
import com.prinono.updentalpro.pojo.request.UploadDesignModelReq;
import java.util.stream.Stream;
import cn.hutool.core.util.ObjectUtil;
import com.prinono.updentalpro.pojo.request.ReplaceMinioPathDto;
import com.prinono.updentalpro.pojo.response.DentureScanInitResp;
import com.prinono.updentalpro.pojo.response.UploadingModel;
import cn.hutool.core.bean.BeanUtil;
import com.prinono.updentalpro.enums.AttachmentTypeEnum;
import com.prinono.updentalpro.pojo.dto.ExportSorealFileDTO;
import com.prinono.updentalpro.pojo.entity.Attachment;
import com.prinono.updentalpro.pojo.response.ColorResponse;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.servlet.http.HttpServletResponse;
import cn.hutool.core.util.IdUtil;
import com.prinono.updentalpro.pojo.request.PatientReq;
import com.prinono.updentalpro.pojo.response.InstallConfigResp;
import com.prinono.updentalpro.pojo.response.OcclusalRelationshipListResp;
import com.prinono.updentalpro.pojo.response.OtherOccRelationsResp;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.AbstractMap;
import java.util.IdentityHashMap;
import java.util.zip.ZipInputStream;
import org.springframework.web.multipart.MultipartFile;
import com.prinono.updentalpro.enums.software.CadSoftWare;
import com.prinono.updentalpro.enums.software.SoftWare;
import com.prinono.updentalpro.frame.helper.EncryptConvertUtil;
import com.prinono.updentalpro.frame.helper.TransPlyDto;
import com.prinono.updentalpro.util.MatrixUtil;
import com.prinono.updentalpro.util.RegistryPath;
import com.prinono.updentalpro.util.RegistryUtil2;
import io.minio.GetObjectArgs;
import io.minio.MinioClient;
import java.io.OutputStream;

/**
 * The bean keeps no mutable state of its own, since no injected field is reassigned after startup.
 * Concurrent calls therefore share state only through the database, MinIO and object storage, the
 * upload queue and the remote service.
 */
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

    /**
     * Spring injects a proxy bound to the current request. The uploadPatientZip methods read the
     * Accept-Language header from it on the calling thread, before any asynchronous work starts.
     */
    @Autowired
    private HttpServletRequest httpServletRequest;

    @Autowired
    private FileOpreation fileOpreation;

    /**
     * This is the bean's own interface, injected so that calls such as uploadPatientZip,
     * deleteForDesign and transferModelToRemote go through the Spring proxy and not a plain
     * this-call. Any proxy-based advice on those methods then still applies.
     */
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

    /**
     * This is the same repository type as uploadOssStreamQueueRepository.
     * sendOralModelToCooperateEmail reads the whole upload queue through it to count pending
     * uploads per order.
     */
    @Autowired
    private UploadOssStreamQueueRepository uploadOssStreamRepository;

    @Autowired
    private OrderFinishRepository orderFinishRepository;

    /**
     * upload() picks the client factory by the queue entry's isPrivate flag: the private factory
     * for private entries, this public one otherwise. When the entry's useAcc is explicitly false,
     * getObject2 replaces getObject on whichever factory was chosen.
     */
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

    /**
     * Only decryptUnitMatrix passes this executor. The other CompletableFuture calls in this class
     * give no executor, so they run on the common fork-join pool.
     */
    @Autowired
    private ThreadPoolExecutor threadPoolExecutor;


    private static final int BUFFER_SIZE = 8192;

    /**
     * Replaces the order's scan set. It clears old scan, design, gingival-drainage and margin-line
     * data first, then saves each requested file as a FILE-resource row marked for design. It then
     * resets tooth and order state and stores the scan directions together with the ids of the new
     * upper and lower models.
     */
    @Override
    @EnableWorkFlow(type = FlowRecordTypeEnum.SCAN_FILE, flow = EnableWorkFlow.FlowEnum.full)
    public Boolean scanFileUpload(ScanFileUploadReq scanFileUploadReq) {
        // Passes the requested types on to deleteScan. deleteScan uses them only when the order
        // has no earlier upper, lower, mark or scanning-rod scan; otherwise it clears every scan
        // type. CAD design rows are removed in both cases.
        deleteScan(scanFileUploadReq.getOrderId(), scanFileUploadReq.getScanFile().stream().map(ScanFileUploadReq.ScanFile::getType).collect(Collectors.toList()));
        // Calls through the proxy. Earlier MODEL_REPAIR and MODEL_EDITOR outputs go back to
        // process 0, so the new scan becomes the design input.
        fileService.deleteForDesign(scanFileUploadReq.getOrderId());
        // 先删除牙龈排溢模型
        deleteGingivalDrainageModels(scanFileUploadReq.getOrderId());
        // 批量保存
        Set<Long> fileIds = new HashSet<>();
        // Each type is validated only when its turn comes. An unknown type throws
        // BusinessRuntimeException part-way through, after the deletions above and after any rows
        // from earlier iterations were already issued in this call.
        for (ScanFileUploadReq.ScanFile scanFile : scanFileUploadReq.getScanFile()) {
            if (!SoftWareType.SCANNER.codes().contains(scanFile.getType())) {
                log.info("失败参数：{}", JSONObject.toJSON(scanFile));
                throw new BusinessRuntimeException("unknown scanType");
            }
            // Every new row is a FILE-resource, for_design, existing, non-external file. Size is
            // stored as text, so a null size becomes the string "null".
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
            // Only the ids of upper and lower models are collected. insertScanFileDir stores them
            // with the direction vectors, and getNewestDirs returns them later at position 4.
            if (file.getType().intValue() == ScanResultEnum.LOW_MODEL.code || file.getType().intValue() == ScanResultEnum.UP_MODEL.code) {
                fileIds.add(file.getId());
            }
        }

        startAppService.deleteMarginLineModel(scanFileUploadReq.getOrderId());
        // isForDesign is true as soon as the request holds at least one UP_MODEL or LOW_MODEL
        // file.
        installConfigService.updateOrderByIntraoral(scanFileUploadReq.getOrderId(), isForDesign(scanFileUploadReq.getScanFile()));
        // 如果是仅口扫模式，则将牙齿状态设置为SCANNED，否则设置为WAIT_DESIGN
        toothRepository.updateToothStatusByOrderId(scanFileUploadReq.getOrderId(), installPreferencesRepository.isOnlyOral() ? ToothStatusEnum.SCANNED : ToothStatusEnum.WAIT_DESIGN);
        scanReportService.deleteByOrderId(scanFileUploadReq.getOrderId());
        // The order is loaded after the file rows are written. Its backup status is set to 2 on
        // every scan upload, and its CPU id is cleared in a separate repository call.
        Order order = orderRepository.getById(scanFileUploadReq.getOrderId());
        order.setBackupStatus(2);
        orderRepository.updateById(order);
        orderRepository.clearCpuId(scanFileUploadReq.getOrderId());

        for (ScanFileUploadReq.ScanFile scanFile : scanFileUploadReq.getScanFile()) {
            log.info("订单id：{}，上传{}文件", scanFileUploadReq.getOrderId(), scanFile);
        }

        // Saves the occlusal, occlusal-center, buccal and labial directions, together with the
        // file ids, as the newest scan directions of this order.
        scanFileDirRepository.insertScanFileDir(scanFileUploadReq.getOrderId(), scanFileUploadReq.getOccDir(), scanFileUploadReq.getOccCenter(), scanFileUploadReq.getBuccalDir(), scanFileUploadReq.getLabialDir(), fileIds);

        // Stamps the scan-finished time on the order finish record. This is the last write of the
        // upload.
        orderFinishRepository.updateByOrderId(new UpdateOrderFinishReq().setOrderId(order.getId()).setScanTime(DateUtil.getNowTime()));

        return true;
    }

    /**
     * Reads the newest directions of the order as a list of lists in fixed positions: 0 occDir, 1
     * occCenter, 2 buccalDir, 3 labialDir, 4 file ids. A missing trailing position becomes an
     * empty list. A null order id or no stored directions returns null, not an empty response.
     */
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
        // The stored ids arrive as BigDecimal and are turned into Long through their text. For
        // example, 1234 becomes "1234" and then 1234L. A value printed with a fraction, such as
        // 12.0, would make Long.valueOf throw NumberFormatException.
        scanFileDirsResp.setFileIds(dirsFromOrderId.size() < 5 ? new ArrayList<>() : dirsFromOrderId.get(4).stream().map(e->Long.valueOf(String.valueOf(e))).collect(Collectors.toList()));
        return scanFileDirsResp;
    }

    /**
     * 删除牙龈排溢模型
     * @param scanFileUploadReq
     */
    private void deleteGingivalDrainageModels(Long scanFileUploadReq) {
        // The parameter holds an order id despite its name. Every GingivalDrainage-resource file
        // of that order is set isExist=false and updated one row at a time; no row is deleted
        // here.
        List<File> gingivalDrainageModels = fileRepository.listByCondition(new SearchFileDto().setOrderId(scanFileUploadReq).setInResource(Sets.newHashSet(SoftWareType.GingivalDrainage.getCode())));
        for(File gingivalDrainageModel : gingivalDrainageModels) {
            gingivalDrainageModel.setIsExist(false);
            fileRepository.updateById(gingivalDrainageModel);
        }
    }

    /**
     * Files with a null type are skipped. For example, a request carrying only OCCLUSAL and
     * picture types returns false, while one UP_MODEL file alone returns true.
     */
    private Boolean isForDesign(final List<ScanFileUploadReq.ScanFile> scanFile) {
        // 含上颌或下颌模型时即可用于设计
        boolean upModel = scanFile.stream()
                .map(ScanFileUploadReq.ScanFile::getType).filter(Objects::nonNull).anyMatch(t -> t.equals(ScanResultEnum.UP_MODEL.code));
        boolean lowModel = scanFile.stream()
                .map(ScanFileUploadReq.ScanFile::getType).filter(Objects::nonNull).anyMatch(t -> t.equals(ScanResultEnum.LOW_MODEL.code));

        return upModel || lowModel;
    }

    /**
     * Builds the preview groups for an order. It loads every previewable type, regroups
     * margin-line resources, groups by groupFile and orders the groups. It then resolves design
     * models to upper or lower jaw, trims EXO_CAD scans to match the design source, and adds
     * pictures, preview flags, occlusal handling and tooth numbers, in that order.
     */
    @Override
    public List<PreviewableModelResp> getPreviewableModels(final OrderFilesReq orderFilesReq) {
        List<File> files;
        // 批量查询所需模型类型
        if (CollectionUtils.isEmpty(files = fileRepository.listByOrderIdAndTypes(orderFilesReq.getOrderId(), needPreviewFileTypes()))) {
            return Collections.emptyList();
        }

        // A MARGIN_LINE-resource file whose type is not MARGIN_LINE is relabelled GingivalDrainage
        // in memory only, so groupFile places it in the GingivalDrainage group. True margin-line
        // files keep their resource, which groupFile does not list, so they land in UNKNOWN.
        files.stream().filter(t -> t.getResource().equals(SoftWareType.MARGIN_LINE.getCode()))
                .forEach(t -> {
                    if (!t.getType().equals(ScanResultEnum.MARGIN_LINE.code)) {
                        t.setResource(SoftWareType.GingivalDrainage.getCode());
                    }
                });

        // Throws ORDER_NOT_EXIST before any grouping if the order is gone. Every model's local
        // path below is built from this directory.
        String secDirectory = getSecDirectory(orderFilesReq.getOrderId());
        // 将模型按照二级目录分组
        List<PreviewableModelResp> resps = files.stream().sorted(Comparator.comparing(File::getType))
                .collect(Collectors.groupingBy(this::groupFile)).entrySet().stream()
                .map(e -> structurePreviewableModel(e, secDirectory, orderFilesReq.getRootPath())).flatMap(Collection::stream)
                // 未识别的分组排在最后，其余按最大创建时间排序
                .sorted(new Comparator<PreviewableModelResp>() {
                    // Two UNKNOWN groups, or two known groups, fall through to an ascending
                    // comparison of their max create times. Long.compare then decides, with older
                    // groups first.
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
            // Maps each design file to its tooth. Collectors.toMap rejects a second FileExt row
            // for the same file and a null tooth id, so each design model needs at most one
            // FileExt row with a tooth.
            Map<Long, Long> fileIdToothMap = fileExtRepository.listByFileIds(designModelList.stream().map(PreviewableModelResp.ModelDto::getId).collect(Collectors.toSet())).stream().collect(Collectors.toMap(FileExt::getFileId, FileExt::getToothId));

            Map<Long, String> toothNumberMap = toothRepository.getByIds(fileIdToothMap.values()).stream().collect(Collectors.toMap(Tooth::getId, Tooth::getNumber));

            for (PreviewableModelResp.ModelDto designModel : designModelList) {
                String toothNumber;
                // A design model with no FileExt, no tooth or an empty tooth number keeps the
                // generic DESIGN_MODEL type.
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

            // The first design model decides. If it came from EXO_CAD and the scan group has any
            // EXO_CAD scan, only EXO_CAD scans remain. If the scan group has none, all scans
            // remain. A design from any other source drops EXO_CAD scans instead.
            if (designPreviewableModelResp.getModels().get(0).getResource().equals(SoftWareType.EXO_CAD.getCode())) {
                if (scanPreviewableModelResp.getModels().stream().anyMatch(e -> e.getResource().equals(SoftWareType.EXO_CAD.getCode()))) {
                    scanPreviewableModelResp.setModels(scanPreviewableModelResp.getModels().stream().filter(modelDto -> modelDto.getResource().equals(SoftWareType.EXO_CAD.getCode())).collect(Collectors.toList()));
                }
            } else {
                scanPreviewableModelResp.setModels(scanPreviewableModelResp.getModels().stream().filter(modelDto -> !modelDto.getResource().equals(SoftWareType.EXO_CAD.getCode())).collect(Collectors.toList()));
            }
        } else {
            // With no design group, or an empty one, EXO_CAD scans are always removed from the
            // scan group.
            if (!ObjectUtils.isEmpty(scanPreviewableModelResp)) {
                scanPreviewableModelResp.setModels(scanPreviewableModelResp.getModels().stream().filter(modelDto -> !modelDto.getResource().equals(SoftWareType.EXO_CAD.getCode())).collect(Collectors.toList()));
            }
        }

        // Attaches thumbnails before the preview flags are set; the flags never change pictures.
        handleScanPicture(orderFilesReq.getOrderId(), resps);
        // 判断是否有指定预览是否存在
        handleIsPreview(resps, orderFilesReq.getOrderId());

        // The order is read again here only to compare its current occlusal relationship with the
        // one in the request.
        Order order = orderRepository.getById(orderFilesReq.getOrderId());

        // This runs after handleIsPreview, so it overrides the true flags set there. DS_FILE
        // groups and all their models are never previewable in this response.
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
            // Any group holding a MARGIN_LINE model is marked not previewable as a whole, not only
            // the margin-line model itself.
            resps.forEach(t -> {
                t.getModels().forEach(e -> {
                    if (e.getType().intValue() == ScanResultEnum.MARGIN_LINE.code) {
                        t.setIsPreview(false);
                        e.setIsPreview(false);
                    }
                });
            });
        }

        // Runs last because it removes unselected occlusal scans, renumbers occlusal types and may
        // save a default relationship name on the order. The earlier steps still see the original
        // OCCLUSAL type.
        handleToothNumber(resps, orderFilesReq);

        return resps;
    }

    /**
     * Returns the order's stored character set unchanged. encryptAndTransferFile passes the same
     * value to the usmg conversion.
     */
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
        // Reloads the order so it can compare the requested relationship name with the current one
        // and store a default when none is set.
        Order order = orderRepository.getById(orderFilesReq.getOrderId());
        List<Tooth> toothList = toothRepository.listByOrderId(orderFilesReq.getOrderId());
        // Only teeth linked to a model contribute. Collectors.toMap throws if two teeth share one
        // model id, and models without a tooth receive a null tooth number.
        Map<Long, String> toothNumberMap = toothList.stream().filter(o -> o.getModelId() != null).collect(Collectors.toMap(Tooth::getModelId, Tooth::getNumber));
        resps.forEach(o -> o.getModels().forEach(m -> m.setToothNumber(toothNumberMap.get(m.getId()))));

        // 根据历史咬合关系 设置预览上下颌牙
        String occlusalRelationshipName = orderFilesReq.getOcclusalRelationship();
        // The default name is looked up even when the request names a relationship. It is used
        // only when that name is blank.
        String defaultName = occlusalRelationshipRepository.getDefault(orderFilesReq.getOrderId());
        occlusalRelationshipName = StrUtil.isNotBlank(occlusalRelationshipName) ? occlusalRelationshipName : defaultName;
        OcclusalRelationship occlusalRelationship = occlusalRelationshipRepository.selectByOrderIdAndName(orderFilesReq.getOrderId(), occlusalRelationshipName);
        // Without a stored relationship, or with an empty one, models keep their original OCCLUSAL
        // types and get no matrices.
        if (occlusalRelationship != null && !CollectionUtil.isEmpty(occlusalRelationship.getOcclusalRelationshipList())) {
            Map<Long, List<BigDecimal>> occlusalRelationshipMap = occlusalRelationship.getOcclusalRelationshipList().stream().collect(Collectors.toMap(OcclusalRelationship.OcclusalRelationshipDTO::getFileId, OcclusalRelationship.OcclusalRelationshipDTO::getMatrices));
            List<Long> fileIds = occlusalRelationship.getOcclusalRelationshipList().stream().map(OcclusalRelationship.OcclusalRelationshipDTO::getFileId).collect(Collectors.toList());
            resps.forEach(o -> {
                // A new counter per group renumbers that group's occlusal models from OCCLUSAL_1
                // upward in list order. For example, two kept OCCLUSAL scans become OCCLUSAL_1 and
                // OCCLUSAL_1 + 1.
                AtomicInteger i = new AtomicInteger(ScanResultEnum.OCCLUSAL_1.code);
                List<PreviewableModelResp.ModelDto> models = o.getModels();
                // Bite scans that are not part of the chosen relationship are removed from the
                // group before renumbering, so the numbering has no gaps.
                models.removeAll(models.stream().filter(f -> f.getType().intValue() == ScanResultEnum.OCCLUSAL.code && !fileIds.contains(f.getId())).collect(Collectors.toList()));
                models.forEach(m -> {
                    // usmg models always receive their matrix. All other models receive one only
                    // when the request names a relationship different from the order's current
                    // one. A model missing from the relationship gets a null matrix.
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
            // On first viewing, when the order has no relationship name yet, the resolved name is
            // saved on the order. Later calls then treat it as the current one.
            if (StrUtil.isBlank(order.getOcclusalRelationship())) {
                order.setOcclusalRelationship(occlusalRelationshipName);
                orderRepository.updateById(order);
            }
        }
    }


    /**
     * Fills pictures only for SCAN groups. Each model type maps to its picture type: PRE_UP_MODEL
     * to PRE_UP_MODEL_PIC, UP_MARK to UP_MARK_PIC, and so on. Other types keep no picture, and a
     * missing picture passes null to httpsPathSplicing.
     */
    private void handleScanPicture(Long orderId, List<PreviewableModelResp> resps) {
        if (CollectionUtils.isEmpty(resps)) {
            return;
        }
        List<PreviewableModelResp> scanPreviewableModelResps = resps.stream().filter(e -> e.getGroupType().equals(GroupTypeEnum.SCAN.code)).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(scanPreviewableModelResps)) {
            return;
        }
        List<PreviewableModelResp.ModelDto> scanModels = scanPreviewableModelResps.stream().map(PreviewableModelResp::getModels).flatMap(Collection::stream).collect(Collectors.toList());
        // Sorting by id descending before grouping puts the highest-id picture first in each type
        // list, and get(0) below takes it. For example, UP_MODEL_PIC rows with ids 7 and 12 give
        // the picture of row 12.
        Map<Integer, List<File>> picGroup = fileRepository.listByOrderIdAndTypes(orderId, Arrays.asList(ScanResultEnum.PRE_UP_MODEL_PIC.code, ScanResultEnum.PRE_LOW_MODEL_PIC.code,
                        ScanResultEnum.UP_MARK_PIC.code, ScanResultEnum.LOW_MARK_PIC.code,
                        ScanResultEnum.UP_MODEL_PIC.code, ScanResultEnum.LOW_MODEL_PIC.code)).stream()
                .sorted(Comparator.comparingLong(File::getId).reversed())
                .collect(Collectors.groupingBy(File::getType));
        for (PreviewableModelResp.ModelDto scanModel : scanModels) {
            // usmg models are skipped. decryptUnitMatrix produces their pictures separately and
            // stores them as the same picture types.
            if (scanModel.getName().endsWith("usmg")) {
                continue;
            }
            if (scanModel.getType().equals(ScanResultEnum.PRE_UP_MODEL.code)) {
                scanModel.setPicture(fileOpreation.httpsPathSplicing(Optional.ofNullable(picGroup.get(ScanResultEnum.PRE_UP_MODEL_PIC.code)).map(e -> e.get(0)).map(File::getCloudUrl).orElse(null)));
            }
            if (scanModel.getType().equals(ScanResultEnum.PRE_LOW_MODEL.code)) {
                scanModel.setPicture(fileOpreation.httpsPathSplicing(Optional.ofNullable(picGroup.get(ScanResultEnum.PRE_LOW_MODEL_PIC.code)).map(e -> e.get(0)).map(File::getCloudUrl).orElse(null)));
            }
            if (scanModel.getType().equals(ScanResultEnum.UP_MODEL.code)) {
                scanModel.setPicture(fileOpreation.httpsPathSplicing(Optional.ofNullable(picGroup.get(ScanResultEnum.UP_MODEL_PIC.code)).map(e -> e.get(0)).map(File::getCloudUrl).orElse(null)));
            }
            if (scanModel.getType().equals(ScanResultEnum.LOW_MODEL.code)) {
                scanModel.setPicture(fileOpreation.httpsPathSplicing(Optional.ofNullable(picGroup.get(ScanResultEnum.LOW_MODEL_PIC.code)).map(e -> e.get(0)).map(File::getCloudUrl).orElse(null)));
            }
            if (scanModel.getType().equals(ScanResultEnum.UP_MARK.code)) {
                scanModel.setPicture(fileOpreation.httpsPathSplicing(Optional.ofNullable(picGroup.get(ScanResultEnum.UP_MARK_PIC.code)).map(e -> e.get(0)).map(File::getCloudUrl).orElse(null)));
            }
            if (scanModel.getType().equals(ScanResultEnum.LOW_MARK.code)) {
                scanModel.setPicture(fileOpreation.httpsPathSplicing(Optional.ofNullable(picGroup.get(ScanResultEnum.LOW_MARK_PIC.code)).map(e -> e.get(0)).map(File::getCloudUrl).orElse(null)));
            }
        }
    }

    /**
     * 获取订单所有 有缓存或者 在设计阶段可预览的模型文件
     */
    private List<File> getAllFilesExcludeNcsForOrderId(Long orderId) {
        // The production fallback is used only when the order has no previewable file at all. In
        // that case it returns the NC files referenced by the order's blank history, or an empty
        // list when there are none.
        List<File> cadFiles = fileRepository.listByOrderIdAndTypes(orderId, needPreviewFileTypes());
        if (CollectionUtils.isEmpty(cadFiles)) {
            // 如果没有chaired的 设计文件，则获取生产的nc
            List<BlankHistory> blankHistories = blankHistoryRepository.listByOrderId(orderId);
            Set<Long> ncIds = blankHistories.stream().map(BlankHistory::getNcId).filter(Objects::nonNull).collect(Collectors.toSet());
            if (!CollectionUtils.isEmpty(ncIds)) {
                List<File> ncFiles = fileRepository.listByIds(ncIds);
                if (CollectionUtils.isEmpty(ncFiles)) {
                    return Collections.emptyList();
                }
                return ncFiles;
            } else {
                return Collections.emptyList();
            }
        }
        return cadFiles;
    }

    /**
     * Returns the SCAN group alone. Occlusal scans are hidden and given types 81, 82 and so on by
     * position; everything else is shown. When an upper or lower model exists, only UP_MODEL,
     * LOW_MODEL and MARGIN_LINE stay previewable. Returns null when there is no scan group.
     */
    @Override
    public PreviewableModelResp getScanModels(OrderFilesReq orderFilesReq) {

        List<PreviewableModelResp> previewableModels = this.getPreviewableModels(orderFilesReq);
        PreviewableModelResp previewableModelResp = previewableModels.stream()
                .filter(p -> p.getGroupType().equals(GroupTypeEnum.SCAN.code))
                .findFirst().orElse(null);


        if (ObjectUtils.isEmpty(previewableModelResp)) {
            return previewableModelResp;
        }


        List<PreviewableModelResp.ModelDto> occlusalList = new ArrayList<>();

        // OCCLUSAL_1 and OCCLUSAL_2 are matched too, because handleToothNumber may already have
        // renumbered occlusal scans inside getPreviewableModels.
        previewableModelResp.getModels().forEach(model -> {

            if(model.getType().equals(ScanResultEnum.OCCLUSAL.code)
                    ||model.getType().equals(ScanResultEnum.OCCLUSAL_1.code)
                    ||model.getType().equals(ScanResultEnum.OCCLUSAL_2.code)){
                occlusalList.add(model);
                model.setIsPreview(false);
                return;
            }
            model.setIsPreview(true);

        });

        //有上下牙模型
        List<Integer> modelTypes = previewableModelResp.getModels().stream().map(PreviewableModelResp.ModelDto::getType)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        // The check runs on types after occlusal renumbering, so a renumbered bite scan cannot
        // trigger it.
        if (modelTypes.stream().anyMatch(t -> t.equals(ScanResultEnum.UP_MODEL.code) || t.equals(ScanResultEnum.LOW_MODEL.code))) {

            previewableModelResp.getModels().stream().filter(model -> !model.getType().equals(ScanResultEnum.UP_MODEL.code)
                    && !model.getType().equals(ScanResultEnum.LOW_MODEL.code)
                    && !model.getType().equals(ScanResultEnum.MARGIN_LINE.code)
            ).forEach(e-> e.setIsPreview(false));


        }

        // This overwrites whatever numbering handleToothNumber assigned. The first collected
        // occlusal model gets 81, the next 82, in the order they appear in the group.
        for (int i = 0; i < occlusalList.size(); i++) {

            occlusalList.get(i).setType(81 + i);
        }

        previewableModelResp.setIsPreview(true);
        return previewableModelResp;
    }

    /**
     * Like getScanModels, but prefers the DS_FILE group and falls back to the SCAN group only when
     * no DS_FILE group exists. The preview flags set here override the false flags that
     * getPreviewableModels forced on DS_FILE groups.
     */
    @Override
    public PreviewableModelResp getMEScanModel(OrderFilesReq orderFilesReq) {

        List<PreviewableModelResp> previewableModels = this.getPreviewableModels(orderFilesReq);

        PreviewableModelResp previewableModelResp = previewableModels.stream()
                .filter(p -> p.getGroupType().equals(GroupTypeEnum.DS_FILE.code))
                .findFirst().orElse(null);

        if (ObjectUtils.isEmpty(previewableModelResp)){
             previewableModelResp = previewableModels.stream()
                     .filter(p -> p.getGroupType().equals(GroupTypeEnum.SCAN.code))
                     .findFirst().orElse(null);
        }

        if (ObjectUtils.isEmpty(previewableModelResp)) {
            return previewableModelResp;
        }

        List<PreviewableModelResp.ModelDto> occlusalList = new ArrayList<>();

        previewableModelResp.getModels().forEach(model -> {

            if(model.getType().equals(ScanResultEnum.OCCLUSAL.code)
                    ||model.getType().equals(ScanResultEnum.OCCLUSAL_1.code)
                    ||model.getType().equals(ScanResultEnum.OCCLUSAL_2.code)){
                occlusalList.add(model);
                model.setIsPreview(false);
                return;
            }
            model.setIsPreview(true);

        });

        //有上下牙模型
        List<Integer> modelTypes = previewableModelResp.getModels().stream().map(PreviewableModelResp.ModelDto::getType)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        // When any upper or lower model is present, only UP_MODEL, UP_BASE and LOW_BASE models
        // keep isPreview true. Every other model in the group is hidden, including occlusal ones.
        if (modelTypes.stream().anyMatch(t -> t.equals(ScanResultEnum.UP_MODEL.code) || t.equals(ScanResultEnum.LOW_MODEL.code))) {

            previewableModelResp.getModels().stream().filter(model -> !model.getType().equals(ScanResultEnum.UP_MODEL.code)
                    &&!model.getType().equals(ScanResultEnum.UP_BASE.code)
                    && !model.getType().equals(ScanResultEnum.LOW_BASE.code)
            ).forEach(e-> e.setIsPreview(false));


        }

        for (int i = 0; i < occlusalList.size(); i++) {

            occlusalList.get(i).setType(81 + i);
        }
        previewableModelResp.setIsPreview(true);
        return previewableModelResp;
    }

    /**
     * Combines the scan group, trimmed to upper, lower and margin-line models, with every DESIGN
     * and UP_CAD group. The scan group comes first, then the design groups in their sorted order,
     * and every group and model is forced to be previewable.
     */
    @Override
    public List<PreviewableModelResp> getScanAndDesignModels(OrderFilesReq orderFilesReq) {

        List<PreviewableModelResp> previewableModels = this.getPreviewableModels(orderFilesReq);
        if (CollectionUtils.isEmpty(previewableModels)) {
            return new ArrayList<>();
        }
        PreviewableModelResp scan = previewableModels.stream()
                .filter(p -> p.getGroupType().equals(GroupTypeEnum.SCAN.code))
                .findFirst().orElse(null);


        // Margin-line files from INTRAORAL_ORDER fall into the UNKNOWN group in groupFile, so only
        // margin-line models that reached the SCAN group survive this filter.
        if (scan != null) scan.setModels(scan.getModels().stream().filter(model ->
                        Arrays.asList(ScanResultEnum.UP_MODEL.code, ScanResultEnum.LOW_MODEL.code, ScanResultEnum.MARGIN_LINE.code)
                                .contains(model.getType()))
                .collect(Collectors.toList()));

        List<PreviewableModelResp> design = previewableModels.stream()
                .filter(p -> Arrays.asList(GroupTypeEnum.DESIGN.code, GroupTypeEnum.UP_CAD.code).contains(p.getGroupType()))
                .collect(Collectors.toList());

        List<PreviewableModelResp> resp = new ArrayList<>();
        if (scan != null) resp.add(scan);
        resp.addAll(design);

        //把消息体的预览属性修改

        resp.forEach(e-> {
            e.setIsPreview(true);
            e.getModels().forEach(
            modelDto -> {
                modelDto.setIsPreview(true);
            });
        });

        return resp;
    }

    /**
     * Lists the order's design models for production. Full-mouth orders use the DentureCAD query
     * instead. Every other model type gets its tooth, brand, material, color and blank-history
     * data, and models whose tooth is in milling or finished are sorted after the others.
     */
    @Override
    public List<DesignModelDto> getDesignModel(Long orderId, String rootPath) {
        Order order = orderRepository.getById(orderId);
        // Only the FullMouth order type is routed elsewhere; all other types share the query
        // below.
        if(order.getType().equals(OrderTypeEnum.FullMouth.code)){
            return getDesignModelDentrueCad(orderId, rootPath, order);
        }
        SearchFileDto searchFileDto = new SearchFileDto();
        searchFileDto.setOrderId(orderId);
        Set<Integer> inResource = new HashSet<>();
        inResource.add(SoftWareType.CADCAM.getCode());
        inResource.add(SoftWareType.DESIGNER.getCode());
        inResource.add(SoftWareType.CROWN_GENERATOR.getCode());
        inResource.add(SoftWareType.AI_CROWN.getCode());
        inResource.add(SoftWareType.FILE.getCode());
        inResource.add(SoftWareType.EXO_CAD.getCode());
        inResource.add(SoftWareType.THREE_SHAPE.getCode());
        searchFileDto.setInResource(inResource);
        // Only the design-model type is read from each listed resource. Design INI files and NC
        // files are not included.
        searchFileDto.setType(SoftWareType.DESIGNER.CAD.designModel().code);
        List<File> files = fileRepository.listByCondition(searchFileDto);
        if (CollectionUtils.isEmpty(files)) {
            return new ArrayList<>();
        }
        List<Long> fileIds = files.stream().map(File::getId).collect(Collectors.toList());
        Map<Long, FileExt> fileExtMap = fileExtRepository.mapByFileIds(fileIds);
        List<DesignModelDto> list = new ArrayList<>();
        for (File file : files) {
            DesignModelDto designModelDto = new DesignModelDto();
            designModelDto.setId(file.getId());
            designModelDto.setPatientName(order.getPatientName());
            designModelDto.setCloudUrl(minIoService.httpsPathSplicing(file.getCloudUrl()));
            designModelDto.setName(file.getName());
            // Source path example: rootPath "D:\data" gives "D:\data\<patientLocalName>\<UP_CAM
            // local name>\UP_SourceFile\". The same path is used for every model of the order.
            String sourcePath = rootPath + "\\" + orderService.patientLocalName(orderId) + "\\" + SoftWareType.UP_CAM.getLocalName() + "\\UP_SourceFile\\";
            designModelDto.setSourcePath(sourcePath);
            designModelDto.setGmtCreate(file.getCreateTime());
            designModelDto.setProcess(file.getProcess());
            designModelDto.setType(file.getType());
            FileExt fileExt = fileExtMap.get(file.getId());
            // A design model without FileExt is returned with file-level fields only: no height,
            // tooth, brand or material.
            if (Objects.isNull(fileExt)) {
                list.add(designModelDto);
                continue;
            }
            // The height goes through its text before rounding to four places with HALF_UP. For
            // example, 5.12345 becomes "5.1235", and a Double 0.1 stays "0.1" instead of its
            // binary expansion. A null height becomes "".
            designModelDto.setHeight(Objects.isNull(fileExt.getHeightSpecification()) ? "" : new BigDecimal(String.valueOf(fileExt.getHeightSpecification())).setScale(4, RoundingMode.HALF_UP).toString());
            designModelDto.setDesignImage(minIoService.httpsPathSplicing(fileExt.getImg()));
            // Tooth, color name, brand and material are fetched one query each per model. A tooth
            // without a brand or material row would fail on the null entity.
            Tooth tooth = toothRepository.getById(fileExt.getToothId());
            designModelDto.setColorId(tooth.getColorId());
            designModelDto.setColorName(colorMapper.getSingleColorNameById(tooth.getColorId()));
            designModelDto.setRepairType(tooth.getRepairType());
            designModelDto.setNumber(tooth.getNumber());
            designModelDto.setIfGenre(order.getIfGenre());
            // Status is 2 when the tooth is WAIT_MILLING, IN_MILLING or FINISH, otherwise 1. The
            // final sort uses this value.
            designModelDto.setStatus(Arrays.asList(ToothStatusEnum.WAIT_MILLING.code, ToothStatusEnum.IN_MILLING.code, ToothStatusEnum.FINISH.code).contains(tooth.getStatus()) ? 2 : 1);
            designModelDto.setBrandId(tooth.getBrandId());
            Brand brand = brandRepository.getById(tooth.getBrandId());
            designModelDto.setBrandName(brand.getName());
            designModelDto.setDefaultEmbType(brand.getType());
            designModelDto.setEnlargeScale(brand.getEnlargeScale());
            designModelDto.setMaterialId(tooth.getMaterialId());
            MaterialClass materialClass = materialClassRepository.getById(tooth.getMaterialId());
            designModelDto.setMaterialName(materialClass.getMaterialName());
            designModelDto.setEmbryopieceType(materialClass.getEmbryopieceType());
            // Takes the text after the last dot of the public URL. For example, ".../upper.stl"
            // gives "stl"; a URL without a dot yields the whole URL, because lastIndexOf returns
            // -1 and the substring starts at 0.
            designModelDto.setExtension(Optional.ofNullable(designModelDto.getCloudUrl()).map(e -> e.substring(e.lastIndexOf(".") + 1)).orElse(null));
            // The silo is copied only when a blank-history row references this model id.
            BlankHistory blankHistory = blankHistoryRepository.oneByModelId(file.getId());
            if (Objects.nonNull(blankHistory)) {
                designModelDto.setSilo(blankHistory.getSilo());
            }
            list.add(designModelDto);
        }
        // The stable sort puts status 1 models before status 2 ones and keeps repository order
        // within each status.
        list = list.stream().sorted(Comparator.comparingInt(DesignModelDto::getStatus)).collect(Collectors.toList());
        return list;
    }

    @NotNull
    private List<DesignModelDto> getDesignModelDentrueCad(Long orderId, String rootPath, Order order) {

        // Reads every DentureCAD file of the order except maxillary expansion data, NC files and
        // the mounting, tooth and root-resection guides for either jaw.
        List<File>files = this.fileRepository.listByCondition(new SearchFileDto()
                .setResource(SoftWareType.DentureCAD.getCode())
                .setNotInType(Sets.newHashSet(
                        ScanResultEnum.maxillary_expansion_data.code,
                        ScanResultEnum.NC.code,
                        ScanResultEnum.mounting_guide_up_up.code,
                        ScanResultEnum.mounting_guide_up_low.code,
                        ScanResultEnum.mounting_guide_low_up.code,
                        ScanResultEnum.mounting_guide_low_low.code,
                        ScanResultEnum.tooth_guide_up.code,
                        ScanResultEnum.tooth_guide_low.code,
                        ScanResultEnum.root_resection_guide_up.code,
                        ScanResultEnum.root_resection_guide_low.code
                ))
                .setOrderId(orderId));
        List<DesignModelDto> list = new ArrayList<>();
        for (File file : files) {
            DesignModelDto designModelDto = new DesignModelDto();
            designModelDto.setId(file.getId());
            designModelDto.setPatientName(order.getPatientName());
            designModelDto.setCloudUrl(minIoService.httpsPathSplicing(file.getCloudUrl()));
            designModelDto.setName(file.getName());
            String sourcePath = rootPath + "\\" + orderService.patientLocalName(orderId) + "\\"
                    + SoftWareType.UP_CAM.getLocalName() + "\\UP_SourceFile\\";
            designModelDto.setSourcePath(sourcePath);
            designModelDto.setGmtCreate(file.getCreateTime());
            designModelDto.setProcess(file.getProcess());
            designModelDto.setType(file.getType());
            // Denture models are always status 1 and carry no tooth, brand or material data.
            // FileExt is looked up per file, not in one batch.
            designModelDto.setStatus(1);
            designModelDto.setExtension(Optional.ofNullable(designModelDto.getCloudUrl()).map(e -> e.substring(e.lastIndexOf(".") + 1)).orElse(null));

            FileExt fileExt = fileExtRepository.oneByFileId(file.getId());
            if (Objects.nonNull(fileExt)) {
                designModelDto.setHeight(Objects.isNull(fileExt.getHeightSpecification()) ? ""
                        : new BigDecimal(String.valueOf(fileExt.getHeightSpecification()))
                        .setScale(4, RoundingMode.HALF_UP).toString());
                designModelDto.setDesignImage(minIoService.httpsPathSplicing(fileExt.getImg()));
            }

            list.add(designModelDto);
        }

        return list;
    }

    /**
     * Collects the order's for-design scan files, renames them for the archive and saves a zip
     * File row with size "0". It returns that row's id at once. The archive is built, uploaded and
     * followed by a model transfer on a background thread, so the row may exist before its object
     * does.
     */
    @Override
    public Long uploadPatientZip(Long orderId) {
        Order order = orderRepository.getById(orderId);
        // 查询打包内容
        SearchFileDto searchFileDto = new SearchFileDto();
        searchFileDto.setOrderId(orderId);
        Set<Integer> inResource = new HashSet<>();
        inResource.add(SoftWareType.FILE.getCode());
        inResource.add(SoftWareType.SCANNER.getCode());
        inResource.add(SoftWareType.INTRAORAL_ORDER.getCode());
        inResource.add(SoftWareType.MODEL_REPAIR.getCode());
        inResource.add(SoftWareType.MODEL_EDITOR.getCode());
        inResource.add(SoftWareType.EXO_CAD.getCode());
        inResource.add(SoftWareType.THREE_SHAPE.getCode());
        inResource.add(SoftWareType.GingivalDrainage.getCode());
        searchFileDto.setInResource(inResource);
        // Only scan source types marked for design from the listed resources are packed. Design
        // files and NC files are not included.
        searchFileDto.setInType(new HashSet<>(SoftWareType.INTRAORAL_ORDER.SCAN.sourceValues()));
        searchFileDto.setProcess(ProcessEnum.for_design.code);

        List<File> files = fileRepository.listByCondition(searchFileDto);
        // Without any scan file no zip row is created and the caller gets null.
        if (CollectionUtils.isEmpty(files)) {
            return null;
        }

        /**
         *  修改重名文件名称
         */
        Map<String, List<File>> groupName = files.stream().collect(Collectors.groupingBy(File::getName));
        // Duplicates are detected on the original names, before the jaw renaming below, and are
        // keyed by file id.
        Map<Long, File> sameNameMap = groupName.values().stream().filter(item -> item.size() > 1).flatMap(Collection::stream).collect(Collectors.toMap(File::getId, item -> item));
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            // Upper and lower models are renamed from the patient name and the text after the
            // first dot. For example, patient "Pat" with "scan.stl" becomes "Pat-UpperJaw.stl". A
            // name with no dot would make split(...)[1] throw.
            if(file.getType().equals(ScanResultEnum.UP_MODEL.code)){
                file.setName(order.getPatientName() + "-UpperJaw." + file.getName().split("\\.")[1]);
            }else if(file.getType().equals(ScanResultEnum.LOW_MODEL.code)) {
                file.setName(order.getPatientName() + "-LowerJaw." + file.getName().split("\\.")[1]);
            }
            // A duplicate name gets its list index inserted before the first dot. For example,
            // "bite.stl" at index 3 becomes "bite(3).stl", and a renamed upper model becomes
            // "Pat-UpperJaw(3).stl". The names change in memory only and feed both the zip entries
            // and the JSON files.
            File sameFile = sameNameMap.get(file.getId());
            if (!Objects.isNull(sameFile)) {
                String[] split = file.getName().split("\\.");
                String newName = split[0] + "(" + i + ")." + split[1];
                file.setName(newName);
            }
        }

        String name = order.getPatientName() + ".zip";
        // The object key is updental/<orderId>/<random UUID>/<patient>.zip. The UUID keeps
        // repeated exports of one order from overwriting each other.
        String path = "updental/" + orderId + "/" + UUID.randomUUID() + "/" + name;
        
        // 获取语言类型
        String acceptLanguage = httpServletRequest.getHeader("Accept-Language");
        final String zhCn = "zh-cn";
        String language = zhCn.equals(acceptLanguage) ? zhCn : "en";

        // The row is saved before the archive exists so its id can be returned immediately. Its
        // size stays "0" here.
        File file = buildZipModel(orderId, name, "0", path);
        fileRepository.save(file);

        // The XYZ margin files are queried on the calling thread and captured by the task.
        List<File> xyzfiles = fileRepository.listByOrderIdAndTypes(orderId, Arrays.asList(ScanResultEnum.XYZ.code));
        // The returned future is discarded. An exception inside the task is logged where caught
        // and wrapped, but never reaches the caller.
        CompletableFuture.supplyAsync(() -> {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Entry order is docx, pdf, ScanResult.json, ScanFileDir.json, OccDir.json, scan
            // files, margin line, then XYZ files. ZipOutputStream rejects a second entry with an
            // existing name, which is why duplicate scan names were made unique above.
            try (ZipOutputStream zipOut = new ZipOutputStream(bos)) {
                // 患者信息文档
                byte[] wordBytes = patientService.getPatientWordByte(orderId, language);
                addToZip(order.getPatientName() + ".docx", wordBytes, zipOut);
                log.info("患者word压缩成功");
                // word转pdf并添加到ZIP
                byte[] pdfBytes = docxToPdfBytes(wordBytes);
                addToZip(order.getPatientName() + ".pdf", pdfBytes, zipOut);
                log.info("患者pdf压缩成功");
                // 添加目录结构的json
                addScanResult(files, zipOut);
                addScanFileDirJson(orderId, zipOut);
                addOccDirJson(orderId, files, zipOut);
                // 扫描的文件
                files.forEach(f -> addToZip(f.getName(), ossService.getByte(f.getCloudUrl()), zipOut));
                log.info("扫描文件压缩成功");
                // 添加颈缘线json
                addMarginJson(orderId, order.getPatientName(), zipOut);
                xyzfiles.forEach(f -> addToZip(f.getName(), ossService.getByte(f.getCloudUrl()), zipOut));
            } catch (Exception e) {
                log.error("处理压缩包失败", e);
                throw new RuntimeException(e);
            }

            // The upload runs after the try-with-resources has closed the ZipOutputStream, which
            // writes the central directory. Reading bos any earlier would give an incomplete
            // archive.
            try {
                ByteArrayInputStream inputStream = new ByteArrayInputStream(bos.toByteArray());
                ossService.upload(inputStream, path);
                log.info("上传zip成功");
                inputStream.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            // 真正处理数据
            List<File> models = fileRepository.listByOrderId(order.getId()).stream().filter(f -> ObjectUtils.isEmpty(f.getPublicModelId())).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(models)) {
                fileService.transferModelToRemote(models);
            }

            return String.valueOf(bos.size());
        });
        return file.getId();
    }

    /**
     * 将docx字节数组转换为pdf字节数组
     */
    private byte[] docxToPdfBytes(byte[] docxBytes) {
        // Loads the docx with POI's XWPFDocument and renders it through PdfConverter into memory.
        // Any failure is logged and rethrown as a RuntimeException, which in the async zip task
        // aborts the whole archive.
        try (ByteArrayInputStream docxInputStream = new ByteArrayInputStream(docxBytes);
             ByteArrayOutputStream pdfOutputStream = new ByteArrayOutputStream()) {
            
            XWPFDocument document = new XWPFDocument(docxInputStream);
            PdfOptions options = PdfOptions.create();
            PdfConverter.getInstance().convert(document, pdfOutputStream, options);
            
            return pdfOutputStream.toByteArray();
        } catch (Exception e) {
            log.error("docx转PDF失败", e);
            throw new RuntimeException("文档转换PDF异常", e);
        }
    }

    /**
     * A synchronous variant that omits the PDF entry. The archive is uploaded on the calling
     * thread, so failures reach the caller. The zip row is saved only after the upload, with its
     * real byte size, and is then pushed straight to private object storage instead of through
     * transferModelToRemote.
     */
    @Override
    public Long uploadPatientZip(Long orderId, Boolean isPrivate) {
        Order order = orderRepository.getById(orderId);

        // 查询打包内容
        SearchFileDto searchFileDto = new SearchFileDto();
        searchFileDto.setOrderId(orderId);
        Set<Integer> inResource = new HashSet<>();
        inResource.add(SoftWareType.FILE.getCode());
        inResource.add(SoftWareType.SCANNER.getCode());
        inResource.add(SoftWareType.INTRAORAL_ORDER.getCode());
        inResource.add(SoftWareType.MODEL_REPAIR.getCode());
        inResource.add(SoftWareType.MODEL_EDITOR.getCode());
        inResource.add(SoftWareType.EXO_CAD.getCode());
        inResource.add(SoftWareType.THREE_SHAPE.getCode());
        inResource.add(SoftWareType.GingivalDrainage.getCode());
        searchFileDto.setInResource(inResource);
        searchFileDto.setInType(new HashSet<>(SoftWareType.INTRAORAL_ORDER.SCAN.sourceValues()));
        searchFileDto.setProcess(ProcessEnum.for_design.code);

        List<File> files = fileRepository.listByCondition(searchFileDto);
        if (CollectionUtils.isEmpty(files)) {
            return null;
        }

        /**
         *  修改重名文件名称
         */
        Map<String, List<File>> groupName = files.stream().collect(Collectors.groupingBy(File::getName));
        Map<Long, File> sameNameMap = groupName.values().stream().filter(item -> item.size() > 1).flatMap(Collection::stream).collect(Collectors.toMap(File::getId, item -> item));
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            if(file.getType().equals(ScanResultEnum.UP_MODEL.code)){
                file.setName(order.getPatientName() + "-UpperJaw." + file.getName().split("\\.")[1]);
            }else if(file.getType().equals(ScanResultEnum.LOW_MODEL.code)) {
                file.setName(order.getPatientName() + "-LowerJaw." + file.getName().split("\\.")[1]);
            }
            File sameFile = sameNameMap.get(file.getId());
            if (!Objects.isNull(sameFile)) {
                String[] split = file.getName().split("\\.");
                String newName = split[0] + "(" + i + ")." + split[1];
                file.setName(newName);
            }
        }

        String name = order.getPatientName() + ".zip";
        String path = "updental/" + orderId + "/" + UUID.randomUUID() + "/" + name;

        // 获取语言类型
        String acceptLanguage = httpServletRequest.getHeader("Accept-Language");
        final String zhCn = "zh-cn";
        String language = zhCn.equals(acceptLanguage) ? zhCn : "en";

        // File selection and renaming above are the same as in the asynchronous variant, so the
        // two archives name their scan entries alike.
        List<File> xyzfiles = fileRepository.listByOrderIdAndTypes(orderId,Arrays.asList(ScanResultEnum.XYZ.code));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zipOut = new ZipOutputStream(bos)) {
            // 患者信息文档
            byte[] wordBytes = patientService.getPatientWordByte(orderId, language);
            addToZip(order.getPatientName() + ".docx", wordBytes, zipOut);
            log.info("患者word压缩成功");

            // 添加目录结构的json
            addScanResult(files, zipOut);
            addScanFileDirJson(orderId, zipOut);
            addOccDirJson(orderId, files, zipOut);

            // 扫描的文件
            files.forEach(f -> addToZip(f.getName(), ossService.getByte(f.getCloudUrl()), zipOut));
            log.info("扫描文件压缩成功");
            // 添加颈缘线json
            addMarginJson(orderId, order.getPatientName(), zipOut);
            xyzfiles.forEach(f -> addToZip(f.getName(), ossService.getByte(f.getCloudUrl()),zipOut));
        } catch (Exception e) {
            log.error("处理压缩包失败", e);
            throw new RuntimeException(e);
        }
        // bos is read only after the zip stream was closed at the end of the try block, so the
        // archive is complete.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bos.toByteArray());
        ossService.upload(inputStream, path);

        // The recorded size is the archive length in bytes, for example "204800" for a 200 KiB
        // archive.
        File file = buildZipModel(orderId, name, String.valueOf(bos.size()), path);
        fileRepository.save(file);
        log.info("患者zip上传到minio 成功{}", file.getId());

        // 真正处理数据
        File model = fileRepository.getById(file.getId());

        // The row is read back by id to build a queue entry with key "0", because it has no public
        // model id. upload() is then called directly, so the entry is never saved to the upload
        // queue.
        upload(ModelConvertUploadOssStreamPrivate(fileRepository.getById(file.getId()))); // 私有化上传方法

        return file.getId();
    }

    /**
     * Uploads one queue entry from MinIO to object storage. It checks first that MinIO yields the
     * object and returns false otherwise. It uploads with the chosen client, always closes the
     * stream and reports the result to the remote service, and on success stores the
     * object-storage path on the File row.
     */
    protected boolean upload(UploadOssStreamQueue uploadOssStreamQueue) {
        log.info("向公网oss上传模型,key:{}", uploadOssStreamQueue.getKey());
        UploadOssStreamDto copy = new UploadOssStreamDto();
        copy.setKey(uploadOssStreamQueue.getKey());
        copy.setUrl(uploadOssStreamQueue.getUrl());
        copy.setIsPrivate(uploadOssStreamQueue.getIsPrivate());
        copy.setFile(uploadOssStreamQueue.getFile());
        copy.setIsZip(uploadOssStreamQueue.getIsZip());
        // 检查minio
        try {
            // This lookup with the LAN path runs before any client is chosen. Any exception here
            // is logged and turns into a false result, with no status reported to the remote
            // service.
            copy.getInputStream(uploadOssStreamQueue.getOssLanPath());
        } catch (Exception e) {
            log.info("minio里获取数据过程报错，key:{}, lanUrl:{}, exception:{}", uploadOssStreamQueue.getKey(), uploadOssStreamQueue.getOssLanPath(), e.getMessage());
            return false;
        }
        log.info("从Minio获取模型成功，开始oss上传, key:{}, ossUrl:{}, lanUrl:{}",
                uploadOssStreamQueue.getKey(), uploadOssStreamQueue.getUrl(), uploadOssStreamQueue.getOssLanPath());
        // 上传
        OssClient ossClient = copy.getIsPrivate() ? privateOssClientFactory.getObject() : publicOssClientFactory.getObject();
        // 如果配置了不使用加速
        if (Objects.nonNull(uploadOssStreamQueue.getUseAcc()) && !uploadOssStreamQueue.getUseAcc()) {
            // A null useAcc keeps the client from getObject; only an explicit false switches to
            // getObject2.
            ossClient = copy.getIsPrivate() ? privateOssClientFactory.getObject2() : publicOssClientFactory.getObject2();
        }

        UploadStreamResp uploadStreamResp = new UploadStreamResp();
        uploadStreamResp.setKey(copy.getKey());
        uploadStreamResp.setIsZip(copy.getIsZip());
        InputStream inputStream = copy.getInputStream();
        try {
            ossClient.uploadFile(copy.getUrl(), inputStream);
            uploadStreamResp.setIsSuccess(true);
        } catch (Exception e) {
            uploadStreamResp.setIsSuccess(false);
            log.error("oss上传出现异常, key:{}, ossUrl:{}, lanUrl:{}, exception:{}",
                    uploadOssStreamQueue.getKey(), uploadOssStreamQueue.getUrl(), uploadOssStreamQueue.getOssLanPath(), e.getMessage());
            // The failure is marked on the response and rethrown. The finally block still closes
            // the stream and reports the false status before the exception leaves the method.
            throw e;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            // The status is reported whether the upload succeeded or failed. If closing the stream
            // throws, a RuntimeException replaces any exception already in flight.
            httpRemoteUrlService.updateUploadStatus(uploadStreamResp);
        }
        // Reached only after a successful upload. A missing File row is ignored, and true is still
        // returned.
        File file = fileRepository.getById(uploadOssStreamQueue.getFileId());
        if (file != null) {
            file.setOssPath(copy.getUrl());
            fileRepository.updateById(file);
        }
        return true;
    }

    /**
     * Adds the order's margin-line file, from the MARGIN_LINE or ONLINE_MARGIN_LINE resource,
     * under its stored name. It then reads the same object again and formats each tooth's points
     * as text; a failure inside one tooth is logged and skipped.
     */
    private void addMarginJson(Long orderId, String patientName, ZipOutputStream zipOut) {
        SearchFileDto searchFileDto = new SearchFileDto();
        searchFileDto.setOrderId(orderId);
        searchFileDto.setInResource(Sets.newHashSet(SoftWareType.MARGIN_LINE.getCode(), SoftWareType.ONLINE_MARGIN_LINE.getCode()));
        searchFileDto.setType(SoftWareType.MARGIN_LINE.MarginLine.marginLine().code);
        File file = fileRepository.oneByCondition(searchFileDto);
        if (Objects.isNull(file)) {
            return;
        }
        addToZip(file.getName(), ossService.getByte(file.getCloudUrl()), zipOut);

        // 切颈缘线
        byte[] marginLine = ossService.getByte(file.getCloudUrl());
        // Parsing the whole JSON happens outside the per-tooth try. An invalid file, or one
        // without "teethId", throws and aborts the surrounding zip build.
        JSONObject marginLineJson = JSON.parseObject(new String(marginLine));
        JSONArray teethIDs = marginLineJson.getJSONArray("teethId");
        for (Object teethID : teethIDs) {
            JSONArray points = marginLineJson.getJSONArray(String.valueOf(teethID));
            try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                // 将text转换为字节数组
                StringBuilder sb = new StringBuilder();
                sb.append(teethID).append("\n");

                for (Object xyz : points) {
                    JSONArray point = JSON.parseArray(String.valueOf(xyz));
                    BigDecimal x = point.getBigDecimal(0);
                    BigDecimal y = point.getBigDecimal(1);
                    BigDecimal z = point.getBigDecimal(2);
                    // RoundingMode.UP rounds away from zero at four places. For example, 1.23451
                    // gives 1.2346 and -1.23451 gives -1.2346.
                    sb.append(x.setScale(4, RoundingMode.UP)).append(" ");
                    sb.append(y.setScale(4, RoundingMode.UP)).append(" ");
                    sb.append(z.setScale(4, RoundingMode.UP)).append("\n");
                }
                byte[] textBytes = sb.toString().getBytes(StandardCharsets.UTF_8);
                // 写入字节数组
                out.write(textBytes);
                log.info("颈缘文件压缩成功");
            } catch (Exception ignored) {
                log.info("颈缘文件压缩失败");
            }

        }

    }

    /**
     * 将数组数据转换为模型DTO
     *
     * @return ScanResultDto
     */
    @Override
    public ScanResultDto buildScanResultDto(List<File> files) {
        // Fills a ScanResultDto by reflection. Each scan file's type enum name is converted from
        // underscores to camel case and used as the field name. A collection field collects every
        // matching file name, while a plain field keeps the last file of that type.
        ScanResultDto scanResultDto = new ScanResultDto();
        // 添加是否转换
        scanResultDto.setTransformType(files.stream().anyMatch(item -> item.getResource().equals(SoftWareType.FILE.getCode())) ? "noTransform" : "");
        Class<? extends ScanResultDto> scanResultDtoClass = scanResultDto.getClass();
        List<Integer> scanResultType = SoftWareType.INTRAORAL_ORDER.SCAN.sourceValues();
        // Reassigns the parameter to a filtered copy, so the caller's list is not changed. Types
        // outside the scan source values are dropped before reflection.
        files = files.stream().filter(item -> scanResultType.contains(item.getType())).collect(Collectors.toList());
        for (File model : files) {
            ScanResultEnum scanResultEnum = ScanResultEnum.getByCode(model.getType());
            String underscoreToCamelCase = ScanResultEnum.convertUnderscoreToCamelCase(scanResultEnum.name);
            Field field = null;
            try {
                // An enum name with no matching declared field throws NoSuchFieldException, which
                // is wrapped in a RuntimeException and ends the whole build.
                field = scanResultDtoClass.getDeclaredField(underscoreToCamelCase);
                // 暴力解析该属性
                field.setAccessible(Boolean.TRUE);

                // 如果是数组就加入
                if (field.getGenericType() instanceof ParameterizedType) {
                    // An existing non-empty collection is appended to in place. A null or empty
                    // one is replaced by a new ArrayList, so the field's type must accept an
                    // ArrayList.
                    Collection<String> list = CollectionUtils.isEmpty((Collection<String>) field.get(scanResultDto)) ? new ArrayList<>() : (Collection<String>) field.get(scanResultDto);
                    list.add(model.getName());
                    field.set(scanResultDto, list);
                } else {
                    field.set(scanResultDto, model.getName());
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return scanResultDto;
    }

    @Override
    public ScanInitResp getScannerInit(Long orderId,Integer softwareType) {
        // Builds the scanner's required-scan flags from the order's teeth, its type and the
        // launching software, and then from its pre-scan items. Later steps can only turn flags
        // on, never off.
        ScanInitResp result = new ScanInitResp();
        Order order = orderRepository.getById(orderId);
        // External teeth are excluded, so they never make a jaw required.
        List<Tooth> toothList = toothRepository.listByCondition(new SerachToothDto().setOrderId(orderId).setIsExternal(false));
        putStyleType(toothList,result,order);
        putUpAndDown(softwareType,result,order);
        putReference(order,result);
        return result;
    }

    /**
     * No pre-scan items means the two pre-operation fields stay unset. Otherwise both are set:
     * item 1 makes the upper one required and item 2 the lower one; for example, [2] gives upper
     * false and lower true.
     */
    private void putReference(Order order, ScanInitResp result) {
        if (CollectionUtils.isEmpty(order.getPreScanItem())){
            return;
        }
        result.setUpPreOperation(new ScanInit().setRequired(order.getPreScanItem()
                .stream().anyMatch(t->t.equals(1))));
        result.setLowPreOperation(new ScanInit().setRequired(order.getPreScanItem()
                .stream().anyMatch(t->t.equals(2))));
    }

    private void putUpAndDown(Integer softwareType,ScanInitResp scanInitResp,Order order) {
        // Orthodontic orders always require both jaws, whatever their teeth are.
        if (order.getType().equals(OrderTypeEnum.Orthodontics.code)){
            scanInitResp.setUp(new ScanInit().setRequired(true));
            scanInitResp.setLow(new ScanInit().setRequired(true));
        }
        if (order.getType().equals(OrderTypeEnum.FullMouth.code)){
        }
        // The three listed software types also require both jaws. A null software type leaves the
        // flags from the teeth unchanged.
        if (Objects.nonNull(softwareType)
                && (softwareType.equals(SoftWareType.INVISIBLEORTHODONTICS.getCode())||
                softwareType.equals(SoftWareType.UP3D_GRINDGUARD.getCode())||
                softwareType.equals(SoftWareType.UP3D_ORTHO_SIMULATOR.getCode()))){
            scanInitResp.setUp(new ScanInit().setRequired(true));
            scanInitResp.setLow(new ScanInit().setRequired(true));
        }
    }

    /**
     * Turns each tooth into jaw flags plus wax-up and abutment flags. Numbers below 30 count as
     * upper and above 30 as lower, and exactly 30 sets nothing.
     */
    private void putStyleType(List<Tooth> toothList,ScanInitResp result,Order order) {
        for (Tooth tooth : toothList) {
            // A null dentition type is set to 0 on the in-memory order, which makes the
            // subtraction below zero.
            if (order != null && order.getDentitionType() == null) {
                order.setDentitionType(0);
            }
            // Only the last number of a bridge counts, and 40 is subtracted when the dentition
            // type is 1. For example, "11,12,13" uses 13; "55" with dentition type 1 becomes 15
            // and marks the upper jaw.
            String[] temp = tooth.getNumber().split(",");
            int toothNumber = Integer.parseInt(temp[temp.length - 1]) - (order.getDentitionType() == 1 ? 40 : 0);
            if (toothNumber > 30) {
                result.setLow(new ScanInit().setRequired(true));
            }
            if (toothNumber < 30) {
                result.setUp(new ScanInit().setRequired(true));
            }
            // Teeth without a repair type still set the jaw flags above but can add no wax-up or
            // abutment flag.
            if (Objects.isNull(tooth.getRepairType())) continue;
            long styleType = tooth.getRepairType();
            if (toothNumber > 30) {
                result.setLow(new ScanInit().setRequired(true));
                // Wax full crown and wax bridge repair types require the wax-up scan of the
                // tooth's jaw.
                if (styleType == StyleTypeEnum.TOOTH_WAX_FULLCROWN_TYPE.code
                        || styleType == StyleTypeEnum.TOOTH_WAX_BRIDGE_TYPE.code)
                    result.setLowWaxStyle(new ScanInit().setRequired(true));
                // Personalized abutment and screw-retained types require the abutment scan of the
                // tooth's jaw.
                if (styleType == StyleTypeEnum.TOOTH_PERSONALIZE_ABUTMENT_TYPE.code || styleType == StyleTypeEnum.TOOTH_SCREWRETAINED_TYPE.code) {
                    result.setLowAbutment(new ScanInit().setRequired(true));
                }
            }

            if (toothNumber < 30) {
                result.setUp(new ScanInit().setRequired(true));
                if (styleType == StyleTypeEnum.TOOTH_WAX_FULLCROWN_TYPE.code
                        || styleType == StyleTypeEnum.TOOTH_WAX_BRIDGE_TYPE.code)
                    result.setUpWaxStyle(new ScanInit().setRequired(true));
                if (styleType == StyleTypeEnum.TOOTH_PERSONALIZE_ABUTMENT_TYPE.code || styleType == StyleTypeEnum.TOOTH_SCREWRETAINED_TYPE.code) {
                    result.setUpAbutment(new ScanInit().setRequired(true));
                }
            }
        }
    }

    /**
     * Builds, but does not save, the row describing a generated patient zip. Its type is the
     * dhSentZip code and its process is 0. The cloud URL prefixes the object key with the fixed
     * local bucket name.
     */
    private File buildZipModel(Long orderId, String zipName, String size, String minioPath) {
        File zipModel = new File();
        zipModel.setOrderId(orderId);
        zipModel.setName(zipName);
        FileSoftWare fileSoftWare = SoftWareType.FILE;
        zipModel.setResource(fileSoftWare.getCode());
        zipModel.setType(fileSoftWare.DhSent.dhSentZip().code);
        zipModel.setCloudUrl("up3d-local-bucket/" + minioPath);
        zipModel.setCreateTime(DateUtil.getNowTime());
        zipModel.setSize(size);
        zipModel.setProcess(0);
        zipModel.setIsExist(true);
        zipModel.setIsExternal(false);
        return zipModel;
    }

    /**
     * Serializes the order's occlusal relationships as OccDir.json. A Jackson failure is logged
     * and rethrown, which aborts the archive.
     */
    private void addOccDirJson(Long orderId, List<File> files, ZipOutputStream zipOut) {
        Map<String, List<OcclusalRelationship.OcclusalRelationshipDTO>> occDirJson = buildOccDirJson(orderId, files);
        try {
            addToZip("OccDir.json", new ObjectMapper().writeValueAsBytes(occDirJson), zipOut);
            log.info("OccDir.json压缩成功, orderId={}", orderId);
        } catch (JsonProcessingException e) {
            log.info("OccDir.json压缩失败, orderId={}", orderId, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Maps each relationship name, in repository order, to its entries. Entries whose file is
     * packed in this archive get that file's possibly renamed name, so the JSON matches the zip
     * entries. Two relationships with the same name keep only the later one.
     */
    private Map<String, List<OcclusalRelationship.OcclusalRelationshipDTO>> buildOccDirJson(Long orderId, List<File> files) {
        List<OcclusalRelationship> occlusalRelationshipList = occlusalRelationshipRepository.listByOrderId(orderId);
        Map<Long, File> fileMap = files.stream().collect(Collectors.toMap(File::getId, e -> e));
        Map<String, List<OcclusalRelationship.OcclusalRelationshipDTO>> result = new LinkedHashMap<>();
        // With no relationships the result is an empty map, written as {}.
        if (CollectionUtil.isNotEmpty(occlusalRelationshipList)) {
            for (OcclusalRelationship occlusalRelationship : occlusalRelationshipList) {
                List<OcclusalRelationship.OcclusalRelationshipDTO> occlusalList = occlusalRelationship.getOcclusalRelationshipList();
                occlusalList.forEach(o -> {
                    if (fileMap.get(o.getFileId()) != null) {
                        o.setFileName(fileMap.get(o.getFileId()).getName());
                    }
                });
                result.put(occlusalRelationship.getOcclusalRelationshipName(), occlusalRelationship.getOcclusalRelationshipList());
            }
        }
        return result;
    }

    /**
     * Writes the newest scan directions as ScanFileDir.json, with the four keys always present.
     */
    private void addScanFileDirJson(Long orderId, ZipOutputStream zipOut) {
        Map<String, List<BigDecimal>> scanFileDirJson = buildScanFileDirJson(orderId);
        try {
            addToZip("ScanFileDir.json", new ObjectMapper().writeValueAsBytes(scanFileDirJson), zipOut);
            log.info("ScanFileDir.json压缩成功, orderId={}", orderId);
        } catch (JsonProcessingException e) {
            log.info("ScanFileDir.json压缩失败, orderId={}", orderId, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Each direction falls back to a fixed default triple when there is no stored row or the
     * stored value is unusable: buccalDir (1,0,1), occCenter (0,0,0), occDir (0,1,0) and labialDir
     * (0,0,1).
     */
    private Map<String, List<BigDecimal>> buildScanFileDirJson(Long orderId) {
        ScanFileDir scanFileDir = scanFileDirRepository.getNewestByOrderId(orderId);
        Map<String, List<BigDecimal>> result = new LinkedHashMap<>();
        result.put("buccalDir", parseScanFileDirValue(Objects.isNull(scanFileDir) ? null : scanFileDir.getBuccalDir(), defaultScanFileDirValue("1", "0", "1")));
        result.put("occCenter", parseScanFileDirValue(Objects.isNull(scanFileDir) ? null : scanFileDir.getOccCenter(), defaultScanFileDirValue("0", "0", "0")));
        result.put("occDir", parseScanFileDirValue(Objects.isNull(scanFileDir) ? null : scanFileDir.getOccDir(), defaultScanFileDirValue("0", "1", "0")));
        result.put("labialDir", parseScanFileDirValue(Objects.isNull(scanFileDir) ? null : scanFileDir.getLabialDir(), defaultScanFileDirValue("0", "0", "1")));
        return result;
    }

    /**
     * Parses "x,y,z" text into three decimals. Blank segments are dropped, so "1,,2,3" gives
     * [1,2,3], while "1,2" has only two parts and returns the default. Non-numeric text such as
     * "a,b,c" is logged and also returns the default.
     */
    private List<BigDecimal> parseScanFileDirValue(String value, List<BigDecimal> defaultValue) {
        if (StringUtils.isBlank(value)) {
            return defaultValue;
        }
        try {
            List<BigDecimal> result = Arrays.stream(value.split(","))
                    .map(String::trim)
                    .filter(StringUtils::isNotBlank)
                    .map(BigDecimal::new)
                    .collect(Collectors.toList());
            return result.size() == 3 ? result : defaultValue;
        } catch (Exception e) {
            log.warn("parse ScanFileDir value failed, value={}", value, e);
            return defaultValue;
        }
    }

    /**
     * Builds a fresh list on each call, so the default triples are never shared between keys.
     */
    private List<BigDecimal> defaultScanFileDirValue(String x, String y, String z) {
        return Arrays.asList(new BigDecimal(x), new BigDecimal(y), new BigDecimal(z));
    }

    /**
     * Serializes the reflected ScanResultDto as ScanResult.json. A serialization failure aborts
     * the archive.
     */
    private void addScanResult(List<File> files, ZipOutputStream zipOut) {
        ScanResultDto scanResultDto = buildScanResultDto(files);
        try {
            addToZip("ScanResult.json", new ObjectMapper().writeValueAsString(scanResultDto).getBytes(), zipOut);
            log.info("scanresult压缩成功");
        } catch (JsonProcessingException e) {
            log.info("scanresult压缩失败");
            throw new RuntimeException(e);
        }

    }

    /**
     * Writes one complete entry and closes it before the next can start. A duplicate entry name
     * raises a ZipException, an IOException, which is rethrown as a RuntimeException.
     */
    private void addToZip(String fileName, byte[] fileContent, ZipOutputStream zipOut) {
        ZipEntry zipEntry = new ZipEntry(fileName);
        try {
            zipOut.putNextEntry(zipEntry);
            zipOut.write(fileContent);
            zipOut.closeEntry();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Orthodontic groups go through their own builder. Every other group becomes exactly one
     * response.
     */
    private List<PreviewableModelResp> structurePreviewableModel(Map.Entry<GroupTypeEnum, List<File>> entry, String secDirectory, String rootPath) {
        if (GroupTypeEnum.ORTH.equals(entry.getKey())) {
            return orthPreviewableModelResp(entry, secDirectory, rootPath);
        }
        return Collections.singletonList(commonPreviewableModelResp(entry, secDirectory, rootPath));
    }

    /**
     * Keeps only the upper and lower target-bit-fusion models of the orthodontic group. Every
     * other orthodontic file is left out. The new group's isPreview is not set here.
     */
    private List<PreviewableModelResp> orthPreviewableModelResp(Map.Entry<GroupTypeEnum, List<File>> entry, String secDirectory, String rootPath) {
        PreviewableModelResp previewableModelResp = commonPreviewableModelResp(entry, secDirectory, rootPath);
        List<PreviewableModelResp.ModelDto> upPreviewableGums = previewableModelResp.getModels().stream()
                .filter(model -> Objects.nonNull(model.getType()) && (model.getType().equals(ScanResultEnum.UP_MODEL_TARGET_BIT_FUSION.code) || model.getType().equals(ScanResultEnum.LOW_MODEL_TARGET_BIT_FUSION.code)))
                .collect(Collectors.toList());
        PreviewableModelResp previewableModelResps = new PreviewableModelResp();
        previewableModelResps.setGroupType(GroupTypeEnum.ORTH.code);
        previewableModelResps.setUploadStatus(2);
        previewableModelResps.setModels(upPreviewableGums);

        return Collections.singletonList(previewableModelResps);
    }

    /**
     * 处理矫正的模型 包括上颌和下颌
     *
     * @param toothMatrixList        模型列表
     * @param previewableModelResps  结果列表
     * @param entry                  分组及其文件
     * @param previewableModelResp   原始数据
     * @param matrix                 牙颌类型
     */
    private static void handleOrthoModels(List<PreviewableModelResp.ModelDto> toothMatrixList, List<PreviewableModelResp> previewableModelResps, Map.Entry<GroupTypeEnum, List<File>> entry, PreviewableModelResp previewableModelResp, ModelToothEnum matrix) {
        // An empty list adds no group. Otherwise the group is added to the result first and then
        // filled, with the jaw type and isPreview false on the group and every model.
        if (CollectionUtils.isEmpty(toothMatrixList)) {
            return;
        }
        PreviewableModelResp toothMatrixPreviewableModelResp = new PreviewableModelResp();
        previewableModelResps.add(toothMatrixPreviewableModelResp);
        //分组信息
        toothMatrixPreviewableModelResp.setGroupType(entry.getKey().code);
        toothMatrixPreviewableModelResp.setUploadStatus(previewableModelResp.getUploadStatus());
        toothMatrixPreviewableModelResp.setModels(toothMatrixList);

        //模型类型：上颌、下颌、
        toothMatrixPreviewableModelResp.setTeethType(matrix.type);
        toothMatrixPreviewableModelResp.setIsPreview(false);
        toothMatrixList.forEach(e -> e.setIsPreview(false));
    }

    @NotNull
    private PreviewableModelResp commonPreviewableModelResp(Map.Entry<GroupTypeEnum, List<File>> entry, String secDirectory, String rootPath) {
        PreviewableModelResp previewableModelResp = new PreviewableModelResp();
        previewableModelResp.setGroupType(entry.getKey().code);
        previewableModelResp.setUploadStatus(2);
        String localUrlPrefix = rootPath + "\\updentalOrder\\" + secDirectory + "\\";
        previewableModelResp.setModels(batchConvertModelDtos(entry.getValue(), localUrlPrefix, entry.getKey()));
        return previewableModelResp;
    }

    /**
     * Converts one group's files into ModelDtos. Files hidden after conversion are skipped. NC
     * names are cleaned, and INI and extension files are copied with public URLs. Cloud URLs are
     * made public, local paths are built, and a picture name and extension are added.
     */
    private List<PreviewableModelResp.ModelDto> batchConvertModelDtos(List<File> files, String localUrlPrefix, GroupTypeEnum groupTypeEnum) {
        if (CollectionUtils.isEmpty(files)) {
            return Collections.emptyList();
        }
        List<PreviewableModelResp.ModelDto> results = new ArrayList<>(files.size());
        Set<Long> fileIds = files.stream().map(File::getId).collect(Collectors.toSet());
        // Collectors.toMap throws if one file has two FileExt rows. Files without a FileExt row
        // get empty Optionals below.
        Map<Long, FileExt> fileExtMap = fileExtRepository.listByFileIds(fileIds).stream().collect(Collectors.toMap(FileExt::getFileId, e -> e));
        for (File file : files) {
            PreviewableModelResp.ModelDto modelDto = new PreviewableModelResp.ModelDto();
            Optional<FileExt> fileExtOptional = Optional.ofNullable(fileExtMap.get(file.getId()));

            //转换完的被删除
            if (fileExtOptional.map(FileExt::getScanAfterConversion).map(e -> e.equals(1)).orElse(false)) {
                continue;
            }

            // The DTO is added before it is filled; the later setters mutate the object already in
            // the list.
            results.add(modelDto);
            modelDto.setId(file.getId());
            // NC files show the FileExt NC file name with its random part removed by
            // BaseAbstractCncEquipment.removeRandom. Without that name they fall back to the
            // stored name.
            modelDto.setName(file.getType() != null && file.getType().equals(Integer.valueOf(ScanResultEnum.NC.code)) ? fileExtOptional.map(FileExt::getNcFileName).map(BaseAbstractCncEquipment::removeRandom).orElse(file.getName()) : file.getName());
            modelDto.setType(file.getType());
            modelDto.setResource(file.getResource());
            modelDto.setCloudUrl(file.getCloudUrl());
            modelDto.setCreateTime(file.getCreateTime());
            modelDto.setSize(file.getSize());
            // The file's own INI is used only when its cloud URL is non-blank. It is copied so
            // that rewriting the URL does not touch the FileExt.
            modelDto.setIni(fileExtOptional.map(FileExt::getIni).filter(e -> StringUtils.isNotBlank(e.getCloudUrl())).map(e -> {
                Ini ini = BeanCopierUtil.copy(e, Ini.class);
                ini.setCloudUrl(fileOpreation.httpsPathSplicing(ini.getCloudUrl()));
                return ini;
            }).orElseGet(() -> {
                // Margin files never inherit an INI from a sibling.
                if (file.getName().contains("margin")) {
                    return null;
                }
                // Looks in the same group for an abutment sibling. For example, "crown.usmg" looks
                // for "crown_Abutment.usmg"; that sibling's INI is then reused with its URL made
                // public.
                Optional<File> fileOptional = files.stream().filter(t -> {
                    // e.g. name.usmg -> name_Abutment.usmg
                    String[] split = file.getName().split("\\.");
                    return t.getName().equals(split[0] + "_Abutment." + split[1]);
                }).findFirst();
                if (fileOptional.isPresent()) {
                    Ini ini = fileExtMap.get(fileOptional.get().getId()).getIni();
                    ini.setCloudUrl(fileOpreation.httpsPathSplicing(ini.getCloudUrl()));
                    return ini;
                }
                return null;
            }));
            // The extension file is taken only when its cloud URL is non-blank, and its copy
            // receives a public URL. Otherwise the field is null.
            modelDto.setExtensionFile(fileExtOptional.map(FileExt::getExtension).filter(e -> StringUtils.isNotBlank(e.getCloudUrl())).map(e -> {
                BaseFileDto extension = BeanCopierUtil.copy(e, BaseFileDto.class);
                extension.setCloudUrl(fileOpreation.httpsPathSplicing(extension.getCloudUrl()));
                return extension;
            }).orElse(null));
            modelDto.setStep(fileExtOptional.map(FileExt::getStep).orElse(null));
            // The raw cloud URL copied earlier is replaced here by its public form. The extension
            // below is taken from this public form.
            modelDto.setCloudUrl(minIoService.httpsPathSplicing(modelDto.getCloudUrl()));
            // The local folder comes from the software resolved by resource and type.
            // INTRAORAL_ORDER files live under its UP_SourceFile folder and MARGIN_LINE files
            // under UP_OutputFile.
            String localName = getSoftWareByCodeV2(file.getResource(), file.getType()).getLocalName();
            if (SoftWareType.INTRAORAL_ORDER.getCode().equals(file.getResource())) {
                localName += "\\UP_SourceFile";
            }
            if (SoftWareType.MARGIN_LINE.getCode().equals(file.getResource())) {
                localName += "\\UP_OutputFile";
            }
            modelDto.setLocalUrl(localUrlPrefix + localName + "\\" + file.getName());
            // For INTRAORAL_ORDER files other than usmg, both the local file name and the
            // displayed name come from FileUtil.getFileNameByPath applied to the public URL,
            // instead of the stored name.
            if (modelDto.getResource().equals(SoftWareType.INTRAORAL_ORDER.getCode()) && !modelDto.getCloudUrl().endsWith("usmg")) {
                modelDto.setLocalUrl(localUrlPrefix + localName + "\\" + FileUtil.getFileNameByPath(modelDto.getCloudUrl()));
                modelDto.setName(FileUtil.getFileNameByPath(modelDto.getCloudUrl()));
            }

            //获取当前的左右颌、下颌、
            modelDto.setPicName(groupHandlePicName(groupTypeEnum, file));
            // Same rule as elsewhere: the text after the last dot of the public URL, or null when
            // there is no URL.
            modelDto.setExtension(Optional.ofNullable(modelDto.getCloudUrl()).map(e -> e.substring(e.lastIndexOf(".") + 1)).orElse(null));
            modelDto.setOuterStartIndex(fileExtOptional.map(FileExt::getOuterStartIndex).orElse(null));
        }
        return results;
    }

    /**
     * Sorts a file into a group; checks run top to bottom and the first match wins. FILE-resource
     * files are tried as CAD, then NC, then scan types. EXO_CAD files with scan types become SCAN
     * before the later EXO_CAD rule can make them DESIGN.
     */
    private GroupTypeEnum groupFile(File file) {
        if (file.getResource().equals(SoftWareType.DESIGNER.getCode()) || (file.getResource().equals(SoftWareType.FILE.getCode()) && SoftWareType.FILE.CAD.values().contains(ScanResultEnum.getByCode(file.getType())))) {
            // An external designer or FILE CAD file goes to EXT instead of DESIGN.
            if (file.getIsExternal())
                return GroupTypeEnum.EXT;
            return GroupTypeEnum.DESIGN;
        }

        // A CADCAM file whose type is neither CAD nor NC matches nothing below and ends up
        // UNKNOWN.
        if (file.getResource().equals(SoftWareType.CADCAM.getCode())) {
            if (SoftWareType.CADCAM.CAD.values().contains(ScanResultEnum.getByCode(file.getType())))
                return GroupTypeEnum.DESIGN;
            if (SoftWareType.CADCAM.NC.values().contains(ScanResultEnum.getByCode(file.getType())))
                return GroupTypeEnum.NC;
        }

        if (file.getResource().equals(SoftWareType.MODEL_REPAIR.getCode()))
            return GroupTypeEnum.ME;

        if (file.getResource().equals(SoftWareType.UP3D_ORTHO_SIMULATOR.getCode()))
            return GroupTypeEnum.ORTH;

        if (file.getResource().equals(SoftWareType.MODEL_EDITOR.getCode()))
            return GroupTypeEnum.DS;
        if (file.getResource().equals(SoftWareType.CROWN_GENERATOR.getCode()))
            return GroupTypeEnum.DESIGN;
        if (file.getResource().equals(SoftWareType.UP3D_GRINDGUARD.getCode()))
            return GroupTypeEnum.GRIND;

        // UP_CAM files of any type, and FILE-resource NC types, form the NC group.
        if (file.getResource().equals(SoftWareType.UP_CAM.getCode())
                || (file.getResource().equals(SoftWareType.FILE.getCode())
                && SoftWareType.FILE.NC.values().stream().map(e -> e.code).anyMatch(e -> e.equals(file.getType()))))
            return GroupTypeEnum.NC;

        // Scanner files of any type, and FILE or EXO_CAD files whose type is a FILE scan type,
        // form the SCAN group.
        if (file.getResource().equals(SoftWareType.SCANNER.getCode())
                || ((file.getResource().equals(SoftWareType.FILE.getCode()) || file.getResource().equals(SoftWareType.EXO_CAD.getCode()))
                && SoftWareType.FILE.SCAN.values().stream().map(e -> e.code).anyMatch(e -> e.equals(file.getType()))))
            return GroupTypeEnum.SCAN;

        // INTRAORAL_ORDER margin-line files are UNKNOWN, so they sort last in
        // getPreviewableModels. Every other INTRAORAL_ORDER type is SCAN.
        if (file.getResource().equals(SoftWareType.INTRAORAL_ORDER.getCode())) {
            if (file.getType().equals(ScanResultEnum.MARGIN_LINE.code))
                return GroupTypeEnum.UNKNOWN;
            return GroupTypeEnum.SCAN;
        }

        if (file.getResource().equals(SoftWareType.AI_CROWN.getCode())) {
            return GroupTypeEnum.DESIGN;
        }

        if (file.getResource().equals(SoftWareType.EXO_CAD.getCode())) {
            return GroupTypeEnum.DESIGN;
        }

        if (file.getResource().equals(SoftWareType.DS_FILE.getCode())) {
            return GroupTypeEnum.DS_FILE;
        }

        if (file.getResource().equals(SoftWareType.DentureCAD.getCode())) {
            return GroupTypeEnum.DENTURE_CAD;
        }

        if (file.getResource().equals(SoftWareType.GingivalDrainage.getCode())) {
            return GroupTypeEnum.GingivalDrainage;
        }

        if (file.getResource().equals(SoftWareType.DepressedGums.getCode())) {
            return GroupTypeEnum.DepressedGums;
        }

        // MARGIN_LINE-resource files with a margin-line type also end here, since no earlier rule
        // names that resource.
        return GroupTypeEnum.UNKNOWN;
    }

    // 判断实际是否可以预览
    private void handleIsPreview(List<PreviewableModelResp> modelinfoList, Long orderId) {
        // Sets group and model preview flags in two passes. Groups not matched in the first pass
        // keep whatever isPreview they had, which is null for freshly built groups.
        if (CollectionUtils.isEmpty(modelinfoList)) {
            return;
        }

        // The order type is read once for both passes.
        Integer type = orderRepository.getById(orderId).getType();
        modelinfoList.forEach(e -> {
            // DESIGN and SCAN groups are always previewable at this point; later steps in
            // getPreviewableModels may still turn them off.
            if (e.getGroupType().equals(GroupTypeEnum.DESIGN.code) || e.getGroupType().equals(GroupTypeEnum.SCAN.code)) {
                e.setIsPreview(true);
            }

            // A group whose models are all MARGIN_LINE is previewable. An empty model list also
            // passes, because allMatch is true on an empty stream.
            if (e.getModels().stream().allMatch(t -> null != t.getType() && t.getType().equals(ScanResultEnum.MARGIN_LINE.code))) {
                e.setIsPreview(true);
            }

            // Full-mouth orders never preview the SCAN group as a whole.
            if (type.equals(OrderTypeEnum.FullMouth.code)) {
                if (e.getGroupType().equals(GroupTypeEnum.SCAN.code)) {
                    e.setIsPreview(false);
                }
            }
        });

        // Computed once across all groups. It only matters for full-mouth orders below.
        boolean dentureGroup = modelinfoList.stream().anyMatch(e -> e.getGroupType().equals(GroupTypeEnum.DENTURE_CAD.code));
        for (PreviewableModelResp normalModelResp : modelinfoList) {
            List<PreviewableModelResp.ModelDto> modelList;
            if (CollectionUtils.isEmpty(modelList = normalModelResp.getModels())) {
                continue;
            }
            // Every typed model except OCCLUSAL is previewable. Scan models of a full-mouth order
            // with a DENTURE_CAD group are hidden again. OCCLUSAL and null-type models keep their
            // existing flag.
            modelList.stream().filter(e -> null != e.getType() && !e.getType().equals(ScanResultEnum.OCCLUSAL.code)).forEach(e -> {
                e.setIsPreview(true);
                if (type.equals(OrderTypeEnum.FullMouth.code) && dentureGroup) {
                    if (normalModelResp.getGroupType().equals(GroupTypeEnum.SCAN.code)) {
                        e.setIsPreview(false);
                    }
                }
            });
        }
    }

    /**
     * 拿到二级目录（该目录由 患者名 和 订单创建时间 组成）
     */
    private String getSecDirectory(Long orderId) {
        // Builds "pri_<patient name>_<yyyyMMddHHmmss>" from the order's creation time. The time is
        // stored in seconds, multiplied by 1000 and formatted in the JVM's default time zone.
        Order order = orderRepository.getById(orderId);
        if (ObjectUtils.isEmpty(order)) {
            throw new BusinessRuntimeException(StateCodeEnum.ORDER_NOT_EXIST);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeDate = sdf.format(new Date(order.getCreateTime() * 1000L));

        Patient patient = patientRepository.getById(order.getPatientId());

        // A patient row without a name gives "unknownPatient". Unlike getExportPath, the name is
        // used as stored.
        String patientName = (Objects.isNull(patient.getName())) ? "unknownPatient" : patient.getName();

        return "pri" + "_" + patientName + "_" + timeDate;
    }

    /**
     * 处理对应分组的图片命名
     */
    private String groupHandlePicName(GroupTypeEnum groupTypeEnum, File file) {
        // DESIGN, UP_CAD, CROWN and EXT groups always use "milky-white". ORTH groups use "red" for
        // gum step models and "white" for everything else.
        if (GroupTypeEnum.DESIGN.equals(groupTypeEnum)) {
            return "milky-white";
        } else if (GroupTypeEnum.UP_CAD.equals(groupTypeEnum)) {
            return "milky-white";
        } else if (GroupTypeEnum.CROWN.equals(groupTypeEnum)) {
            return "milky-white";
        } else if (GroupTypeEnum.ORTH.equals(groupTypeEnum)) {
            if (file.getType().equals(ScanResultEnum.UP_GUMS_STEP.code) || file.getType().equals(ScanResultEnum.LOW_GUMS_STEP.code)) {
                return "red";
            }
            return "white";
        } else if (GroupTypeEnum.EXT.equals(groupTypeEnum)) {
            return "milky-white";
        }

        // 上下颌首模，使用金属色
        if (null != file.getType() && (file.getType().equals(ScanResultEnum.UP_MARK.code) || file.getType().equals(ScanResultEnum.LOW_MARK.code))) {
            // In all remaining groups, upper and lower mark scans use "metal". DS_FILE-resource
            // files use "yellow", and anything else gets "".
            return "metal";
        }

        if (null != file.getResource() && file.getResource().equals(SoftWareType.DS_FILE.getCode())) {
            return "yellow";
        }
        return "";
    }

    // 需要预览的文件类型
    private List<Integer> needPreviewFileTypes() {
        // The fixed set of types loaded for preview. Picture types are not in it;
        // handleScanPicture queries those separately.
        return Arrays.asList(ScanResultEnum.UP_MODEL.code, ScanResultEnum.UP_MARK.code,
                ScanResultEnum.LOW_MODEL.code, ScanResultEnum.LOW_MARK.code, ScanResultEnum.LOW_WAX.code,
                ScanResultEnum.UP_WAX.code, ScanResultEnum.UP_GRIND_GUARD.code, ScanResultEnum.LOW_GRIND_GUARD.code,
                ScanResultEnum.THREE_D.code, ScanResultEnum.DESIGN_MODEL.code, ScanResultEnum.DESIGN_INI.code,
                ScanResultEnum.OCCLUSAL.code, ScanResultEnum.PRE_UP_MODEL.code, ScanResultEnum.PRE_LOW_MODEL.code,
                ScanResultEnum.UP_GINGIVA.code, ScanResultEnum.LOW_GINGIVA.code, ScanResultEnum.TOOTH_MATRIX.code,
                ScanResultEnum.UP_TOOTH_MODEL.code, ScanResultEnum.LOW_TOOTH_MODEL.code,
                ScanResultEnum.UP_MODEL_STEP.code, ScanResultEnum.LOW_MODEL_STEP.code, ScanResultEnum.UP_GUMS_STEP.code,
                ScanResultEnum.LOW_GUMS_STEP.code, ScanResultEnum.MARGIN_LINE.code,
                ScanResultEnum.LOW_MODEL_TARGET_BIT_FUSION.code, ScanResultEnum.UP_MODEL_TARGET_BIT_FUSION.code,
                ScanResultEnum.UP_BASE.code, ScanResultEnum.LOW_BASE.code, ScanResultEnum.WAX_EMBANKMENT.code,
                ScanResultEnum.UP_BRACKET.code, ScanResultEnum.DOWN_BRACKET.code, ScanResultEnum.UP_REFERENCE.code,
                ScanResultEnum.DOWN_REFERENCE.code, ScanResultEnum.one_piece_maxillary_dental_arch.code,
                ScanResultEnum.one_piece_mandibular_dental_arch.code, ScanResultEnum.split_type_maxillary_gingiva.code,
                ScanResultEnum.split_type_mandibular_gingiva.code, ScanResultEnum.split_type_single_tooth.code,
                ScanResultEnum.split_type_maxillary_teeth_fusion_model.code,
                ScanResultEnum.split_type_mandibular_teeth_fusion_model.code,
                ScanResultEnum.split_type_maxillary_segmented_teeth_fusion_model.code,
                ScanResultEnum.split_type_mandibular_segmented_teeth_fusion_model.code,
                ScanResultEnum.mounting_guide_up_up.code, ScanResultEnum.mounting_guide_up_low.code,
                ScanResultEnum.mounting_guide_low_up.code, ScanResultEnum.mounting_guide_low_low.code,
                ScanResultEnum.tooth_guide_up.code, ScanResultEnum.tooth_guide_low.code,
                ScanResultEnum.root_resection_guide_up.code, ScanResultEnum.root_resection_guide_low.code,
                ScanResultEnum.trial_wear_model.code, ScanResultEnum.STANDARD_SCANNING_ROD_UP.code,
                ScanResultEnum.STANDARD_SCANNING_ROD_low.code);
    }

    /**
     * 上传到远端
     */
    @Override
    public void transferModelToRemote(List<File> models) {
        // Registers models with the remote service and queues their object-storage upload. Missing
        // remote orders are created first. Zip models and ordinary models go through separate
        // remote calls, and their returned ids are saved as publicModelId. All rows are then
        // re-read and queued, including rows the remote service gave no id.
        if (CollectionUtils.isEmpty(models)) {
            return;
        }

        // 1.过滤出有类型且尚未上传到远端的模型
        models = models.stream().filter(e -> !ObjectUtils.isEmpty(e.getType()) && ObjectUtils.isEmpty(e.getPublicModelId())).collect(Collectors.toList());

        // 2.查出模型对应的 FileExt
        List<Long> modelIds = models.stream().map(File::getId).filter(Objects::nonNull).collect(Collectors.toList());
        // The FileExt map is keyed by file id and shared by both transfer batches below.
        Map<Long, FileExt> fileExtMap = fileExtRepository.listByFileIds(modelIds).stream().collect(Collectors.toMap(FileExt::getFileId, e -> e));

        // 3. 获取所有的订单
        Set<Long> orderIds = models.stream().map(File::getOrderId).filter(Objects::nonNull).collect(Collectors.toSet());
        // Each order must have a public order id before its models are sent, because the DTOs'
        // tradeId is replaced by that id below.
        for (Long orderId : orderIds) {
            // 4.获取销售订单未存在时进行插入销售订单
            Order order = orderRepository.getById(orderId);
            if (Objects.isNull(order.getPublicOrderId())) {
                // The chair-order request uses the token from TokenContextHolder; the response's
                // chair order id becomes the order's publicOrderId and its tooth ids are applied
                // through updatePublicToothId.
                LocalNetOrderResp localNetOrderResp = httpRemoteUrlService.saveChairOrder(orderService.buildAddChairOrder(order), TokenContextHolder.getToken());
                order.setPublicOrderId(localNetOrderResp.getChairOrderId());
                orderService.updatePublicToothId(localNetOrderResp);
                orderRepository.updateById(order);
            }
        }


        // 5.获取更新过后的订单数据
        Map<Long, Order> orderChairMap = orderRepository.getByIds(orderIds).stream().collect(Collectors.toMap(Order::getId, e -> e));

        // 6.判断哪些是压缩包模型
        List<File> zipModels = models.stream().filter(e -> isZipModel(e.getType())).collect(Collectors.toList());

        // 7.调用接口上传压缩包模型
        if (!CollectionUtils.isEmpty(zipModels)) {
            // At this point tradeId still holds the local order id, which is used to find the
            // order's intraoral CPU id.
            List<TransferModelDto> transferModelDtos = modelsConvertTransferModelDto(zipModels, fileExtMap);
            transferModelDtos.forEach(e -> e.setCpuId(orderChairMap.get(e.getTradeId()).getIntraoralCpuId()));
            // The chained setters run in order, so setOssPath still sees the local order id before
            // setTradeId replaces it with the public one. The object path is therefore built from
            // local ids.
            transferModelDtos.forEach(e -> e.setOssPath(PathUtil.getUploadOssPath(e.getTradeId(), e.getId(), e.getName(), e.getGmtCreate()))
                    .setTradeId(orderChairMap.get(e.getTradeId()).getPublicOrderId())
                    .setType(convertPublicZipType(e.getType(), e.getSoftWareType()))
            );

            // 返回为 模型id 到远端模型id 的映射
            Map<String, Integer> transferForZipModels = httpRemoteUrlService.transferForZipModels(transferModelDtos);

            // 8 根据 传过去的多个压缩包返回id 设置到对应的压缩包对象中
            zipModels.forEach(zipModel -> {
                // The remote response must contain every zip model's id as a string key. A missing
                // key makes longValue() fail on null.
                zipModel.setPublicModelId(transferForZipModels.get(String.valueOf(zipModel.getId())).longValue());
            });

            // 9.修改 完压缩包远端返回 id 后批量更新
            fileRepository.updateBatchByIds(zipModels);
        }

        // 10 去除压缩包模型，只留下其它模型
        models.removeAll(zipModels);

        // 11.调用公有云上传
        if (!CollectionUtils.isEmpty(models)) {
            // The same steps as for zip models, except that the type is not converted and each
            // INI's LAN path is built from the local order id, model id and INI name.
            List<TransferModelDto> transferModelDtos = modelsConvertTransferModelDto(models, fileExtMap);
            transferModelDtos.stream().filter(e -> !ObjectUtils.isEmpty(e.getIni())).forEach(e -> e.getIni().setOssLanlPath(PathUtil.getUploadOssPath(e.getTradeId(), e.getId(), e.getIni().getIniName(), e.getGmtCreate())));
            transferModelDtos.forEach(e -> e.setOssPath(PathUtil.getUploadOssPath(e.getTradeId(), e.getId(), e.getName(), e.getGmtCreate())).setTradeId(orderChairMap.get(e.getTradeId()).getPublicOrderId()));

            Map<String, Integer> transferForModels = httpRemoteUrlService.transferForModels(transferModelDtos);

            for (File model : models) {
                // Ordinary models that the remote service returned no id for keep a null
                // publicModelId, but they are still queued below.
                if (Objects.isNull(transferForModels.get(String.valueOf(model.getId())))) continue;
                model.setPublicModelId(transferForModels.get(String.valueOf(model.getId())).longValue());
            }

            // 12.批量修改远端公有云上传回来的模型
            fileRepository.updateBatchByIds(models);
        }

        // 13.上传模型到 oss
        modelUploadOssQueue.saveBatchAndPublish(fileRepository.listByIds(modelIds).stream().map(this::ModelConvertUploadOssStream).filter(Objects::nonNull).collect(Collectors.toList()));
    }

    /**
     * Maps zip-like types to the remote type codes, which are passed on as they stand.
     * UP_SOURCEFILE gives 2 when the reported software is INTRAORAL_ORDER and 1 otherwise. NC
     * gives 4, STL_ZIP 3 and DH_SENT_ZIP 1. Any other type, including UP_ENDOSCOPE, gives -1.
     */
    private Integer convertPublicZipType(Integer type, Integer softWareType) {

        if (type == ScanResultEnum.UP_SOURCEFILE.code)
            return Objects.equals(SoftWareType.INTRAORAL_ORDER.getCode(), softWareType) ? 2 : 1;
        if (type == ScanResultEnum.NC.code)
            return 4;
        if (type == ScanResultEnum.STL_ZIP.code)
            return 3;
        if (type == ScanResultEnum.DH_SENT_ZIP.code)
            return 1;
        return -1;
    }

    /**
     * Builds a queue entry whose key is the public model id. String.valueOf turns a null id into
     * the text "null". Source files, endoscope archives and DH-sent zips are private and zipped;
     * everything else is public and not zipped.
     */
    private UploadOssStreamQueue ModelConvertUploadOssStream(File model) {
        if (null == model) {
            return null;
        }
        UploadOssStreamQueue uploadOssStreamQueue = new UploadOssStreamQueue();
        // The key is the public id, while the object path below uses the local order id, model id,
        // name and creation time.
        uploadOssStreamQueue.setKey(String.valueOf(model.getPublicModelId()));
        uploadOssStreamQueue.setUrl(PathUtil.getUploadOssPath(model.getOrderId(), model.getId(), model.getName(), model.getCreateTime()));
        uploadOssStreamQueue.setOssLanPath(model.getCloudUrl());
        uploadOssStreamQueue.setIsPrivate(model.getType().equals(ScanResultEnum.UP_SOURCEFILE.code) || model.getType().equals(ScanResultEnum.UP_ENDOSCOPE.code) || model.getType().equals(ScanResultEnum.DH_SENT_ZIP.code));
        uploadOssStreamQueue.setIsZip(uploadOssStreamQueue.getIsPrivate());
        uploadOssStreamQueue.setGmtCreate(DateUtils.nowByStamp());
        uploadOssStreamQueue.setFileId(model.getId());
        uploadOssStreamQueue.setOrderId(model.getOrderId());
        // 默认为上传中
        uploadOssStreamQueue.setStatus(1);
        uploadOssStreamQueue.setUseAcc(model.getUseAcc());
        return uploadOssStreamQueue;
    }

    /**
     * Same as ModelConvertUploadOssStream, but always private and zipped. A missing public id
     * becomes the key "0" instead of "null".
     */
    private UploadOssStreamQueue ModelConvertUploadOssStreamPrivate(File model) {
        if (null == model) {
            return null;
        }
        UploadOssStreamQueue uploadOssStreamQueue = new UploadOssStreamQueue();
        // 防止 key为空  给个默认值0
        if (model.getPublicModelId() == null) uploadOssStreamQueue.setKey("0");
        else uploadOssStreamQueue.setKey(String.valueOf(model.getPublicModelId()));
        uploadOssStreamQueue.setUrl(PathUtil.getUploadOssPath(model.getOrderId(), model.getId(), model.getName(), model.getCreateTime()));
        uploadOssStreamQueue.setOssLanPath(model.getCloudUrl());
        uploadOssStreamQueue.setIsPrivate(true);
        uploadOssStreamQueue.setIsZip(true);
        uploadOssStreamQueue.setGmtCreate(DateUtils.nowByStamp());
        uploadOssStreamQueue.setFileId(model.getId());
        uploadOssStreamQueue.setOrderId(model.getOrderId());
        // 默认为上传中
        uploadOssStreamQueue.setStatus(1);
        uploadOssStreamQueue.setUseAcc(model.getUseAcc());
        return uploadOssStreamQueue;
    }

    /**
     * 判断是否为压缩包模型
     */
    private boolean isZipModel(Integer type) {
        // Five types count as archives and take the zip transfer path in transferModelToRemote:
        // UP_SOURCEFILE, UP_ENDOSCOPE, NC, STL_ZIP and DH_SENT_ZIP.
        if (type == ScanResultEnum.UP_SOURCEFILE.code || type == ScanResultEnum.UP_ENDOSCOPE.code || type == ScanResultEnum.NC.code || type == ScanResultEnum.STL_ZIP.code || type == ScanResultEnum.DH_SENT_ZIP.code) {
            return true;
        }
        return false;
    }

    // 模型转化给远程服务模型
    private List<TransferModelDto> modelsConvertTransferModelDto(List<File> models, Map<Long, FileExt> fileExtMap) {
        // Builds one remote DTO per model in input order, with the local order id as tradeId;
        // callers replace it. FileExt data is added only when a row exists.
        if (CollectionUtils.isEmpty(models)) {
            return Collections.emptyList();
        }
        List<TransferModelDto> transferModelDtos = new ArrayList<>(models.size());

        for (File model : models) {
            TransferModelDto transferModelDto = new TransferModelDto();
            transferModelDtos.add(transferModelDto);
            transferModelDto.setId(model.getId());
            transferModelDto.setTradeId(model.getOrderId());
            transferModelDto.setName(model.getName());
            transferModelDto.setTime(model.getCreateTime());
            transferModelDto.setSize(model.getSize());
            // 是否是设计中 (是否进行加工)
            transferModelDto.setForDesign((model.getProcess() != null && model.getProcess() == 1) ? 1 : 0);
            transferModelDto.setType(model.getType());
            transferModelDto.setSoftWareType(transferPublicSoftWareType(model));
            transferModelDto.setLocalPath(model.getLocalUrl());
            transferModelDto.setOssPath(model.getCloudUrl());
            // 是否是功能
            transferModelDto.setIsFunction(model.getProcess());
            // 是否是外部文件
            transferModelDto.setIsExtFile(model.getIsExternal() != null && model.getIsExternal() ? 1 : 0);
            transferModelDto.setGmtCreate(model.getCreateTime());

            FileExt fileExt;
            // Models without FileExt keep null height, image and INI.
            if (ObjectUtils.isEmpty(fileExt = fileExtMap.get(model.getId()))) continue;
            transferModelDto.setHeight(String.valueOf(fileExt.getHeight()));
            transferModelDto.setImage(fileExt.getImg());
            if (null != fileExt.getIni()) {
                transferModelDto.setIni(iniConvertIniDto(fileExt.getIni()));
            }
        }
        return transferModelDtos;
    }

    /**
     * FILE-resource files are reported as SCANNER when their type is a scanner scan type and as
     * CADCAM when it is a designer CAD type. Every other file reports its own resource unchanged.
     */
    private Integer transferPublicSoftWareType(File model) {
        if (SoftWareType.FILE.getCode().equals(model.getResource())) {
            if (SoftWareType.SCANNER.SCAN.codes().contains(model.getType())) {
                return SoftWareType.SCANNER.getCode();
            }
            if (SoftWareType.DESIGNER.CAD.codes().contains(model.getType())) {
                return SoftWareType.CADCAM.getCode();
            }
        }
        return model.getResource();
    }

    /**
     * Copies the INI's size, name, local path, cloud path and tooth number into the remote DTO's
     * ini shape; a null or empty INI gives null.
     */
    private TransferModelDto.iniDto iniConvertIniDto(Ini ini) {
        if (ObjectUtils.isEmpty(ini)) {
            return null;
        }
        TransferModelDto.iniDto iniDto = new TransferModelDto.iniDto();
        iniDto.setFileSize(ini.getFileSize());
        iniDto.setIniName(ini.getName());
        iniDto.setIniPath(ini.getLocalUrl());
        iniDto.setOssLanlPath(ini.getCloudUrl());
        iniDto.setTooth(ini.getToothNumber());
        return iniDto;
    }

    //---------------------------------------------------------------------------------

    @Override
    @EnableWorkFlow(type = FlowRecordTypeEnum.SEND_EMAIL, flow = EnableWorkFlow.FlowEnum.full)
    public Boolean sendOralModelToCooperateEmail(SendDataToEmailReq sendDataToEmailReq) {
        //查找口内单
        Order order = orderRepository.getById(sendDataToEmailReq.getOrderId());
        //保存订单类型到放方那，注意不要替换publicOrderId
        sendDataToEmailReq.setType(OrderTypeEnum.transformOrderType(order.getType()));
        // Send flow, step by step. It records the local send and the address, starts the
        // asynchronous patient zip and makes sure a remote order exists. It marks the order as
        // sent, matching a cooperative factory by address, and switches the request to the public
        // order id. It fills patient and operator details and transfers EXO_CAD and THREE_SHAPE
        // models. It then sends the email and pushes the whole upload queue's per-order counts to
        // the web client.
        sendDataToEmailReq.setOemMark(oemService.oemMark());
        intraoralMakeRepository.oneByOrderId(sendDataToEmailReq.getOrderId());
        //保存口内单到放方的记录
        saveLocalIntraoralMake(sendDataToEmailReq);
        //多记录一份收集活跃度
        cooperateMessageService.save(sendDataToEmailReq.getEmail());
        //打包会产生病人
        fileService.uploadPatientZip(sendDataToEmailReq.getOrderId());
        //保存订单
        //病人也在这
        Long publicOrderId = orderService.saveChairOrder(sendDataToEmailReq.getOrderId());
        // The send flag, contract lab fields and email are set in memory and saved together in one
        // update further down.
        order.setSendFactoryFlag(true);
        //通过邮箱查询合作工厂
        CooperativeFactoryDto cooperativeFactoryDto = httpRemoteUrlService.getCooperativeFactoryByEmail(sendDataToEmailReq.getEmail());

        // A known factory address also records a LocalDhSentOrders row with status 0 and puts the
        // factory name into WorkFlowContextHolder under receiveCompanyName.
        if (Objects.nonNull(cooperativeFactoryDto)) {
            order.setContractLabName(cooperativeFactoryDto.getFactoryName());
            order.setContractLabTime(DateUtil.getNowTime());
            LocalDhSentOrders localDhSentOrders = new LocalDhSentOrders();
            localDhSentOrders.setOrderId(sendDataToEmailReq.getOrderId());
            // The request's sendCompanyId is read here, before the token-based value replaces it
            // further down.
            localDhSentOrders.setReceiveCompanyId(sendDataToEmailReq.getSendCompanyId());
            localDhSentOrders.setReceiveCompanyName(cooperativeFactoryDto.getContactName());
            localDhSentOrders.setStatus(0);
            localDhSentOrders.setRecordTime(DateUtil.getNowTime());
            localDhSentOrdersRepository.save(localDhSentOrders);
            WorkFlowContextHolder.put(WorkFlowContextHolder.WorkFlowKey.receiveCompanyName, cooperativeFactoryDto.getFactoryName());
        }
        order.setSendEmail(sendDataToEmailReq.getEmail());
        // Saves the send flag, email and any contract lab fields in one update.
        orderRepository.updateById(order);
        //放方那记录必须使用publicOrderId
        sendDataToEmailReq.setOrderId(publicOrderId);
        // From here on the request carries the public order id. saveLocalIntraoralMake already ran
        // with the local one.
        PatientResp patientDetail = patientService.getPatientDetail(order.getPatientId());
        if (!ObjectUtils.isEmpty(patientDetail)) {
            sendDataToEmailReq.setPatientReq(BeanCopierUtil.copy(patientDetail, LocalPatientReq.class));
            sendDataToEmailReq.getPatientReq().setHardWareCode(order.getIntraoralCpuId());
            sendDataToEmailReq.getPatientReq().setDoctorName(patientDetail.getDoctorName());
            // A non-blank remark in the request wins over the order's own remark.
            sendDataToEmailReq.getPatientReq().setRemark(StringUtils.isBlank(sendDataToEmailReq.getRemarks()) ? order.getRemark() : sendDataToEmailReq.getRemarks());
        }

        Token token = tokenService.getTokenEntity();
        // Without a token both the operator and the sending company become null.
        sendDataToEmailReq.setOperationUserId(token == null ? null : token.getPersonalInformationDto().getUserId());
        sendDataToEmailReq.setSendCompanyId(token == null ? null : (token.getCompanyInformationDto() == null ? null : token.getCompanyInformationDto().getCompanyId()));
        //传模型
        fileService.transferModelToRemote(fileRepository.listByCondition(new SearchFileDto().setOrderId(order.getId()).setInResource(Sets.newHashSet(SoftWareType.EXO_CAD.getCode(), SoftWareType.THREE_SHAPE.getCode()))));
        log.info("发送往合作工厂-请求（携带邮件和手机号）:{}", JSONObject.toJSON(sendDataToEmailReq));
        sendDataToEmailReq.setProductionProcess(order.getProductionProcess());
        sendDataToEmailReq.setProcessingMethod(order.getProcessingMethod());
        sendDataToEmailReq.setDesignMethod(order.getDesignMethod());
        sendDataToEmailReq.setOcclusalMode(order.getOcclusalMode());

        // The email request is sent after the model transfer above has already asked the remote
        // service for model ids.
        httpRemoteUrlService.sendOralModelToCooperateEmailHtml(sendDataToEmailReq);

        // The factory list is fetched after sending and is used only for the return value.
        List<CooperativeFactoryDto> cooperativeFactoryList = httpRemoteUrlService.getCooperativeFactoryList();
        //获取要上传的队列
        List<UploadOssStreamQueue> list = uploadOssStreamRepository.list();
        //制作Map  <订单id ：数据个数>
        Map<Long, Long> collect = list.stream().collect(Collectors.groupingBy(UploadOssStreamQueue::getOrderId, Collectors.counting()));
        //给订单推送信息
        List<QueueUploadDto> msg = collect.entrySet().stream().map(entry -> new QueueUploadDto(entry.getKey(), entry.getValue())).collect(Collectors.toList());
        // The pushed counts cover every order in the upload queue, not just this one.
        sockPushForWebService.pushWeb(WebSocketForWebTypeEnum.QUEUE_UPLOAD_START.type, msg);

        // Returns true only when the address equals a cooperative factory's email exactly, with
        // case counting.
        return cooperativeFactoryList.stream().anyMatch(t -> t.getFactoryEmail().equals(sendDataToEmailReq.getEmail()));
    }

    /**
     * 记录口内单发送合作工厂
     *
     * @param sendDataToEmailReq 发送请求
     */
    private void saveLocalIntraoralMake(SendDataToEmailReq sendDataToEmailReq) {
        // Recorded with the local order id, since this runs before the request's order id is
        // switched to the public one.
        IntraoralMake intraoralMake = new IntraoralMake();
        intraoralMake.setOrderId(sendDataToEmailReq.getOrderId());
        intraoralMake.setSendTime(DateUtil.getNowTime());
        intraoralMake.setEmail(sendDataToEmailReq.getEmail());
        intraoralMake.setIsExisted(true);
        intraoralMakeRepository.save(intraoralMake);
    }

    @Override
    public DirectShareResp directShare(DirectShareReq directShareReq) {
        // Builds the patient zip first; that call returns at once and the archive is finished in
        // the background.
        fileService.uploadPatientZip(directShareReq.getOrderId());
        //获取分享信息
        OrderShare orderShare = getSharinginfoByOrderId(directShareReq.getOrderId());
        //获取选择分享目录中id
        List<Long> groupIds = orderShare.getModelGroup().stream().map(OrderShare.ShareInfo::getGroupId).collect(Collectors.toList());
        //创建分享信息
        if (!CollectionUtils.isEmpty(groupIds)) {
            // A share is created, and EXO_CAD and THREE_SHAPE models are transferred, only when
            // the current share info lists at least one model group.
            saveOrderShareByGroup(buildIntraShareGroupReq(directShareReq, groupIds));
            fileService.transferModelToRemote(fileRepository.listByCondition(new SearchFileDto()
                    .setOrderId(directShareReq.getOrderId())
                    .setInResource(Sets.newHashSet(SoftWareType.EXO_CAD.getCode(), SoftWareType.THREE_SHAPE.getCode()))));
        }
        //获取最新分享信息
        orderShare = getSharinginfoByOrderId(directShareReq.getOrderId());
        // The share info is fetched again so the response shows the state after any share created
        // above.
        return new DirectShareResp().setOrderId(orderShare.getOrderId()).setGmtCreated(orderShare.getGmtCreated()).setPatientName(orderShare.getPatientName()).setIsSharing(orderShare.getIsSharing()).setUrl(orderShare.getUrl());
    }

    @NotNull
    private IntraShareGroupReq buildIntraShareGroupReq(DirectShareReq directShareReq, List<Long> groupIds) {
        // Fills the share request from the order's patient. Oral habit codes are converted through
        // the dictionaryJson entries and joined with commas, and then the habit remark is appended
        // after one more comma.
        IntraShareGroupReq intraShareGroupReq = new IntraShareGroupReq();
        Order order = orderRepository.getById(directShareReq.getOrderId());
        Patient patient = patientRepository.getById(order.getPatientId());
        if (!CollectionUtils.isEmpty(patient.getOralHabits())) {
            //口腔习惯解析
            Set<String> oralHabitSet = patient.getOralHabits().stream().map(String::valueOf).collect(Collectors.toSet());
            Map<String, String> oralHabitsMap = international.getBatchConvert("dictionaryJson", oralHabitSet);
            String oralHabits = oralHabitsMap.values().stream().collect(Collectors.joining(","));
            intraShareGroupReq.setOralHabits(oralHabits + "," + patient.getOralHabitsRemark());
        }
        //参数填充
        intraShareGroupReq.setOrderId(directShareReq.getOrderId());
        intraShareGroupReq.setGroupIds(groupIds);
        intraShareGroupReq.setRemarks(directShareReq.getRemarks());
        intraShareGroupReq.setPregnant(patient.getPregnant());
        intraShareGroupReq.setGender(patient.getGender());
        intraShareGroupReq.setBirthday(patient.getBirthday());
        intraShareGroupReq.setPatientName(patient.getName());
        return intraShareGroupReq;
    }

    public OrderShare getSharinginfoByOrderId(Long orderId) {
        // Makes sure a remote order exists before reading share info by its public id.
        orderService.saveChairOrder(orderId);
        Order order = orderRepository.getById(orderId);
        return httpRemoteUrlService.getSharinginfoByOrderId(order.getPublicOrderId());
    }

    public Boolean saveOrderShareByGroup(IntraShareGroupReq intraShareGroupReq) {
        // The request's order id is replaced by the public order id before the remote call.
        orderService.saveChairOrder(intraShareGroupReq.getOrderId());
        Order order = orderRepository.getById(intraShareGroupReq.getOrderId());
        intraShareGroupReq.setOrderId(order.getPublicOrderId());
        // replace removes every occurrence of "chair" in the configured client URL, not only the
        // first.
        return httpRemoteUrlService.saveOrderShareByGroup(intraShareGroupReq, envService.configuration().getClientUrl().replace("chair", ""));
    }

    @Override
    public void updateModelSpecification(List<UpdateModelSpecificationReq> reqs) {
        // Issues one update per model; an empty list does nothing.
        reqs.forEach(e -> {
            fileExtRepository.updateSpecification(e.getHeightSpecification(), e.getLengthSpecification(), e.getWidthSpecification(), e.getModelId());
        });
    }

    @Override
    public String getExportPath(Long orderId, String rootPath) {
        // Builds the export folder
        // "<root><sep>updentalOrder<sep>pri_<name>_<yyyyMMddHHmmss><sep>IntraoralOrder". A missing
        // patient row is treated as a patient without a name.
        Order order = orderRepository.getById(orderId);
        Patient patient = patientRepository.getById(order.getPatientId());
        if (patient == null) {
            patient = new Patient();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeDate = sdf.format(new Date(order.getCreateTime() * 1000L));
        // Whitespace and the characters \ / : * ? " < > | become "_". For example, "Pat Lee?"
        // becomes "Pat_Lee_", and a missing name becomes "unknowPatient".
        Pattern pattern = Pattern.compile("[\\s\\\\/:\\*\\?\\\"<>\\|]");
        Matcher matcher = pattern.matcher(patient.getName() == null ? "unknowPatient" : patient.getName());
        String patientName = "pri_" + matcher.replaceAll("_") + "_" + timeDate;
        return getWorkSpaceScanOutputPathChair(rootPath, patientName, 1);
    }

    private void deleteScan(ScanFileUploadReq scanFileUploadReq) {
        // Removes every for-design file of the requested types from the intraoral, scanner and
        // FILE resources, one deleteModelById call per row.
        SearchFileDto scanSearch = new SearchFileDto();
        scanSearch.setOrderId(scanFileUploadReq.getOrderId());
        scanSearch.setInResource(Sets.newHashSet(SoftWareType.INTRAORAL_ORDER.getCode(), SoftWareType.SCANNER.getCode(), SoftWareType.FILE.getCode()));
        Set<Integer> inTypes = scanFileUploadReq.getScanFile().stream().map(ScanFileUploadReq.ScanFile::getType).collect(Collectors.toSet());
        scanSearch.setInType(inTypes);
        scanSearch.setProcess(ProcessEnum.for_design.code);
//        查询数据库中的数据
        List<File> delete = fileRepository.listByCondition(scanSearch);
//        删除查到的数据

        delete.forEach(t -> {
            fileRepository.deleteModelById(t.getId());
        });
    }

    public static String getWorkSpaceScanOutputPathChair(String rootPath, String secDirectory, Integer type) {
        String symbol = getSymbol(rootPath);
        rootPath = rootPath + symbol + "updentalOrder" + symbol + secDirectory + symbol;
        if (type.equals(1)) {
            return rootPath + "IntraoralOrder";
        } else if (type.equals(0)) {
            return rootPath + "Scanner";
        }
        return rootPath + "Scanner";
    }

    private static String getSymbol(String rootPath) {
        // A null root gives "/". Otherwise a backslash wins over a forward slash when both split
        // the root into more than one part.
        String symbol = "";
        if (Objects.isNull(rootPath)) {
            return "/";
        }
        // A root with no separator, or only a trailing one such as "D:\", splits into one part.
        // The separator is then "", and the path parts are joined without one.
        String[] split = rootPath.split("/");
        if (split.length > 1)
            symbol = "/";
        split = rootPath.split("\\\\");
        if (split.length > 1)
            symbol = "\\";
        return symbol;
    }

    @Override
    public List<OralModelResp> getOralModel(Long orderId, String rootPath) {
        // Lists the for-design upper and lower models and margin-line files. Each gets a public
        // URL, a picture and, when rootPath is given, a local path. Picture files themselves are
        // only used to fill the picture map.
        List<File> original = fileRepository.listByOrderIdAndResources(orderId, Arrays.asList(SoftWareType.FILE.getCode(), SoftWareType.INTRAORAL_ORDER.getCode(), SoftWareType.SCANNER.getCode(), SoftWareType.MARGIN_LINE.getCode(), SoftWareType.GingivalDrainage.getCode(), SoftWareType.MODEL_REPAIR.getCode()));
        List<File> files = original.stream().filter(t -> t.getProcess().equals(ProcessEnum.for_design.code)).
                filter(file1 ->
                        Arrays.asList(ScanResultEnum.UP_MODEL.code,
                                ScanResultEnum.LOW_MODEL.code,
                                ScanResultEnum.UP_MODEL_PIC.code,
                                ScanResultEnum.LOW_MODEL_PIC.code,
                                ScanResultEnum.MARGIN_LINE.code).contains(file1.getType())).
                collect(Collectors.toList());
        // For each picture type the later file in the list wins, through the merge function that
        // keeps e2.
        Map<Integer, String> pictureMap = files.stream().filter(t -> Arrays.asList(ScanResultEnum.UP_MODEL_PIC.code, ScanResultEnum.LOW_MODEL_PIC.code).contains(t.getType())).collect(Collectors.toMap(File::getType, File::getCloudUrl, (e1, e2) -> e2));
        //只拿最新开始盘点
        List<File> fileList = getOralModelJawNewst(files);
        // Throws when the order does not exist, even if rootPath is empty and no local path is
        // needed.
        String secDirectory = getSecDirectory(orderId);
        List<OralModelResp> resps = new ArrayList<>(files.size());
        for (File file : fileList) {
            OralModelResp oralModelResp = new OralModelResp();
            resps.add(oralModelResp);
            oralModelResp.setId(file.getId());
            oralModelResp.setName(file.getName());
            // matchPictureType maps any non-jaw type to UP_MODEL_PIC, so margin-line entries
            // receive the upper model's picture. A missing picture passes "" to httpsPathSplicing.
            oralModelResp.setPicture(fileOpreation.httpsPathSplicing(pictureMap.getOrDefault(matchPictureType(file.getType()), "")));
            //云端路径
            oralModelResp.setCloudPath(fileOpreation.httpsPathSplicing(file.getCloudUrl()));
            oralModelResp.setCloudUrl(fileOpreation.httpsPathSplicing(file.getCloudUrl()));
            oralModelResp.setScanType(file.getType());
            oralModelResp.setType(file.getType());
            oralModelResp.setResource(file.getResource());
            oralModelResp.setExtension(Optional.ofNullable(oralModelResp.getCloudPath())
                    .map(e -> e.substring(oralModelResp.getCloudPath().lastIndexOf(".") + 1)).orElse(null));
            // Local paths are set only for a non-empty rootPath; MARGIN_LINE files get the
            // UP_OutputFile folder and INTRAORAL_ORDER files UP_SourceFile.
            if (!StringUtils.isEmpty(rootPath)) {
//                设置本地路径
                String localName = getSoftWareByCodeV2(file.getResource(), file.getType()).getLocalName();
                if (SoftWareType.INTRAORAL_ORDER.getCode().equals(file.getResource())) {
                    localName = localName + "\\UP_SourceFile";
                }
                if (SoftWareType.MARGIN_LINE.getCode().equals(file.getResource())) {
                    localName = localName + "\\UP_OutputFile";
                }
                oralModelResp.setLocalUrl(rootPath + "\\updentalOrder\\" + secDirectory + "\\" + localName + "\\" + file.getName());
            }
        }
        String defaultName = occlusalRelationshipRepository.getDefault(orderId);
        OcclusalRelationship occlusalRelationship = occlusalRelationshipRepository.selectByOrderIdAndName(orderId, defaultName);
        if (occlusalRelationship != null && !CollectionUtil.isEmpty(occlusalRelationship.getOcclusalRelationshipList())) {
            return resps;
        }
        return resps;
    }

    @Override
    public  List<PreviewableModelResp>  getOralUpAndLow(Long orderId, String rootPath) {
        //1.从软件中获取
        List<File> fileList = fileRepository.listByOrderIdAndResources(orderId, Arrays.asList(
                        SoftWareType.FILE.getCode(),
                        SoftWareType.INTRAORAL_ORDER.getCode(),
                        SoftWareType.SCANNER.getCode()))
                .stream()
                .filter(file -> Arrays.asList(ScanResultEnum.UP_MODEL.code,
                        ScanResultEnum.LOW_MODEL.code,
                        ScanResultEnum.UP_MODEL_PIC.code,ScanResultEnum.LOW_MODEL_PIC.code)
                        .contains(file.getType()))
                .collect(Collectors.toList());
        // Picture URLs by type; when several pictures share a type, the later one in the list
        // wins.
        Map<Integer,String> map = fileList.stream().filter(t->Arrays.asList(ScanResultEnum.UP_MODEL_PIC.code,ScanResultEnum.LOW_MODEL_PIC.code).contains(t.getType())).collect(Collectors.toMap(File::getType,File::getCloudUrl,(e1,e2)->e2));
        // There is no process filter here, so every stored upper and lower model is returned,
        // whatever stage it belongs to.
        List<File> fileList1 = getOralModelJawNewst(fileList);
        String secDirectory = getSecDirectory(orderId);
        List<PreviewableModelResp> resps = new ArrayList<>(fileList.size());
        // Always returns exactly one previewable SCAN group, whose model list may be empty.
        PreviewableModelResp resp = new PreviewableModelResp();
        resp.setGroupType(GroupTypeEnum.SCAN.code);
        resp.setUploadStatus(2);
        resp.setIsPreview(true);
        List<PreviewableModelResp.ModelDto> models = new ArrayList<>();
        for (File file : fileList1) {
            PreviewableModelResp.ModelDto model = new PreviewableModelResp.ModelDto();
            model.setId(file.getId());
            model.setName(file.getName());

            model.setType(file.getType());
            model.setResource(file.getResource());
            model.setCloudUrl(fileOpreation.httpsPathSplicing(file.getCloudUrl()));
            model.setCreateTime(file.getCreateTime());
            model.setSize(file.getSize());
            // No MARGIN_LINE resource is queried here, so only the UP_SourceFile suffix can apply.
            if (!StringUtils.isEmpty(rootPath)) {
                String localName = getSoftWareByCodeV2(file.getResource(),file.getType()).getLocalName();
                if (SoftWareType.INTRAORAL_ORDER.getCode().equals(file.getResource())) {
                    localName = localName + "\\UP_SourceFile";
                }
                if (SoftWareType.MARGIN_LINE.getCode().equals(file.getResource())) {
                    localName = localName + "\\UP_OutputFile";
                }
                model.setLocalUrl(rootPath + "\\updentalOrder\\" + secDirectory + "\\" + localName + "\\" + file.getName());
            }
            model.setIsPreview(true);
            model.setExtension(Optional.ofNullable(model.getCloudUrl()).map(e->e.substring(model.getCloudUrl().lastIndexOf(".") + 1)).orElse(null));
            // Upper and lower models each receive their own jaw picture.
            model.setPicture(fileOpreation.httpsPathSplicing(map.getOrDefault(matchPictureType(file.getType()),"")));
            models.add(model);
        }
        resp.setModels(models);
        resps.add(resp);
        return resps;
    }

    @Override
    public void deleteScan(Long orderId,List<Integer> scanType) {
        //获取软件删除软件
        SearchFileDto dto1 = new SearchFileDto()
                .setOrderId(orderId)
                .setInResource(Sets.newHashSet(SoftWareType.INTRAORAL_ORDER.getCode(), SoftWareType.SCANNER.getCode(),SoftWareType.FILE.getCode()))
                .setInType(Sets.newHashSet(ScanResultEnum.UP_MODEL.code, ScanResultEnum.LOW_MODEL.code, ScanResultEnum.UP_MARK.code, ScanResultEnum.LOW_MARK.code,ScanResultEnum.STANDARD_SCANNING_ROD_UP.code,ScanResultEnum.STANDARD_SCANNING_ROD_low.code));

        // Checks whether the order already has upper, lower, mark or scanning-rod scans from the
        // intraoral, scanner or FILE resources.
        List<File> oldFiles = fileRepository.listByCondition(dto1);


        // The deletion covers these eight resources. With no earlier scan it removes the requested
        // scan types plus every CAD type; otherwise it removes every scan type plus every CAD
        // type. CadResult and ScanResult are instantiated as empty anonymous classes only to call
        // codes().
        List<Integer> resources = new ArrayList<>();
        resources.add(SoftWareType.FILE.getCode());
        resources.add(SoftWareType.DESIGNER.getCode());
        resources.add(SoftWareType.CADCAM.getCode());
        resources.add(SoftWareType.SCANNER.getCode());
        resources.add(SoftWareType.INTRAORAL_ORDER.getCode());
        resources.add(SoftWareType.EXO_CAD.getCode());
        resources.add(SoftWareType.THREE_SHAPE.getCode());
        resources.add(SoftWareType.AI_CROWN.getCode());
        //删除
        fileRepository.deleteModelByTypesAndResource(orderId, CollectionUtils.isEmpty(oldFiles)?
                Stream.concat(scanType.stream(), new CadResult() {
                }.codes().stream()).collect(Collectors.toList()):
                Stream.concat(new ScanResult() {
                }.codes().stream(), new CadResult() {
                }.codes().stream()).collect(Collectors.toList()),resources);
    }

    @Override
    public List<File> getOrthoAnimation(Long orderId) {
        // Returns the files of the order whose type is one of the fixed codes 9, 10, 11, 12, 23,
        // 24 or 25, passed as they stand.
        return fileRepository.listByOrderIdAndTypes(orderId,new ArrayList<>(Arrays.asList(9, 10, 11, 12, 23, 24, 25)));
    }

    @Override
    public List<File> selectRepeatNc(String url) {
        // Finds every file sharing the given cloud URL. An empty result returns an empty list
        // without a FileExt query.
        List<File> fileList = fileRepository.selectByCloudUrl(url);
        Set<Long> ncIds = fileList.stream().map(File::getId).collect(Collectors.toSet());
        if(CollectionUtils.isEmpty(ncIds)){
            return Collections.emptyList();
        }
        List<File> resultList = new ArrayList<>();
        Map<Long,File> fileMap = fileList.stream().collect(Collectors.toMap(File::getId,e->e));
        List<FileExt> fileExtList = fileExtRepository.listByFileIds(ncIds);
        // Only files whose FileExt mill status is 0, 1 or 3 are kept; files without a FileExt row
        // are dropped.
        Set<Long> ncExtIds = fileExtList.stream().filter(fileExt -> Arrays.asList(0,
                1,
                3).contains(fileExt.getMillStatus()))
                .map(FileExt::getFileId).collect(Collectors.toSet());
        // The result follows the iteration order of a HashSet, so it is not sorted by id or time.
        for(Long ncExtId:ncExtIds){
            resultList.add(fileMap.get(ncExtId));
        }
        return resultList;
    }

    /**
     * 是否上传扫描数据
     * @param orderId 订单id
     * @return 0 未上传，1上传错误,2上传成功
     */
    @Override
    public Integer isHaveScanModel(Long orderId) {
        // No resource or process filter is applied, so scans from any source and stage count.
        SearchFileDto searchFileDto = new SearchFileDto();
        searchFileDto.setOrderId(orderId);
        searchFileDto.setInType(new HashSet<>(SoftWareType.INTRAORAL_ORDER.SCAN.sourceValues()));
        List<File> files = fileRepository.listByCondition(searchFileDto);
        // No scan-type rows gives 0. Rows with neither UP_MODEL nor LOW_MODEL give 1, for example
        // only occlusal scans. At least one jaw model gives 2.
        return CollectionUtils.isEmpty(files) ? 0 : files.stream().map(File::getType).filter(Objects::nonNull).noneMatch(t -> t.equals(ScanResultEnum.UP_MODEL.code) || t.equals(ScanResultEnum.LOW_MODEL.code)) ? 1 : 2;
    }

    @Override
    public Boolean isHaveDesignModel(Long orderId) {
        // Counts design models and design INIs from the listed resources. For full-mouth orders
        // that result is replaced by any DentureCAD file other than maxillary expansion data.
        Order order = orderRepository.getById(orderId);
        SearchFileDto searchFileDto = new SearchFileDto();
        searchFileDto.setOrderId(orderId);
        searchFileDto.setInResource(Sets.newHashSet(SoftWareType.FILE.getCode(), SoftWareType.CADCAM.getCode(), SoftWareType.DESIGNER.getCode(), SoftWareType.AI_CROWN.getCode(), SoftWareType.CROWN_GENERATOR.getCode(),SoftWareType.EXO_CAD.getCode(),SoftWareType.THREE_SHAPE.getCode()));
        searchFileDto.setInType(Sets.newHashSet(SoftWareType.CADCAM.CAD.designModel().code, SoftWareType.CADCAM.CAD.designIni().code));
        List<File> files = fileRepository.listByCondition(searchFileDto);
        if (order.getType().equals(OrderTypeEnum.FullMouth.code)) {
            files = fileRepository.listByCondition(new SearchFileDto()
                    .setResource(SoftWareType.DentureCAD.getCode())
                    .setNotInType(Sets.newHashSet(ScanResultEnum.maxillary_expansion_data.code))
                    .setOrderId( orderId));
        }
        return !CollectionUtils.isEmpty(files);
    }

    /**
     * 获取文件上传的主机名
     */
    @Override
    public String getHostName(Long orderId, Integer softWareType) {
        // Returns the host recorded on one file of the given order and resource, or null when
        // there is none.
        File file = fileRepository.oneByCondition(new SearchFileDto().setOrderId(orderId).setResource(softWareType));
        if(Objects.isNull(file)){
            return null;
        }
        return file.getHost();
    }

    @Override
    public Boolean saveDsModel(ScanFileUploadReq scanFileUploadReq) {
        //如果已经数据存在
        fileRepository.deleteModelByResource(scanFileUploadReq.getOrderId(), SoftWareType.DS_FILE.getCode());
        // The order's earlier DS files were deleted just above. An empty request still deletes
        // them and still records the workflow entry.
        for (ScanFileUploadReq.ScanFile fileReq : scanFileUploadReq.getScanFile()) {
            File file = new File();
            file.setOrderId(scanFileUploadReq.getOrderId());
            file.setName(fileReq.getName());
            file.setResource(SoftWareType.DS_FILE.getCode());
            // A missing type defaults to the DS threeD code. The row's process is "no", so it
            // never counts as a design input.
            file.setType(fileReq.getType() == null ? SoftWareType.DS_FILE.DS.threeD().code : fileReq.getType());
            file.setLocalUrl(fileReq.getLocalUrl());
            file.setCloudUrl(fileReq.getCloudUrl());
            file.setCreateTime(DateUtil.getNowTime());
            file.setSize(String.valueOf(fileReq.getSize()));
            file.setProcess(ProcessEnum.no.code);
            file.setIsExist(true);
            file.setIsExternal(false);
            //数据跳回地址
            file.setLocalUrl(fileReq.getLocalUrl());
            fileRepository.save(file);
        }
        //添加工作流
        WorkFlow workFlow = new WorkFlow();
        // Records an INTELLECT_DS workflow entry whose start and end are both the current time.
        workFlow.setOrderId(scanFileUploadReq.getOrderId());
        workFlow.setStartTime(DateUtil.getNowTime());
        workFlow.setEndTime(DateUtil.getNowTime());
        workFlow.setType(FlowRecordTypeEnum.INTELLECT_DS.code);
        workFlowRepository.save(workFlow);
        return Boolean.TRUE;
    }

    @Override
    @EnableWorkFlow(type = FlowRecordTypeEnum.UPLOCAL_DESIGN, flow = EnableWorkFlow.FlowEnum.full)
    public Boolean uploadDesignModel(UploadDesignModelReq uploadDesignModelReq) {
        // Replaces the order's design models with uploaded ones. It refuses dispatched orders. For
        // each model it saves a for_cam FILE row, a FileExt with zero height and the given
        // specifications, and links the tooth at WAIT_NEST. It then moves the order to
        // WAIT_PROCESSING and stamps the design time.
        Order order = orderRepository.getById(uploadDesignModelReq.getOrderId());
        if (order.getExpatriateFlag()){
            throw new BusinessRuntimeException(StateCodeEnum.The_current_order_is_being_dispatched_for_production);
        }
        // Every CAD-type row of the order is deleted, whatever its resource, before the new ones
        // are saved.
        fileRepository.deleteModelByTypes(uploadDesignModelReq.getOrderId(), new CadResult() {
        }.codes());
        for (UploadDesignModelReq.DesignModelDto designModel : uploadDesignModelReq.getDesignModels()) {
            File file = new File();
            file.setOrderId(uploadDesignModelReq.getOrderId());
            file.setName(designModel.getName());
            file.setResource(SoftWareType.FILE.getCode());
            file.setType(SoftWareType.FILE.CAD.designModel().code);
            file.setLocalUrl(designModel.getLocalUrl());
            file.setCloudUrl(designModel.getCloudUrl());
            file.setSize(String.valueOf(designModel.getSize()));
            file.setProcess(ProcessEnum.for_cam.code);
            file.setCreateTime(DateUtil.getNowTime());
            file.setIsExist(true);
            file.setIsExternal(false);
            file.setHost(uploadDesignModelReq.getHost());
            fileRepository.save(file);

            // The FileExt needs the id that save assigned to the file row above. Height starts at
            // 0, and the three specifications are stored as given.
            FileExt fileExt = new FileExt();
            fileExt.setFileId(file.getId());
            fileExt.setToothId(designModel.getToothId());
            fileExt.setHeight(new BigDecimal("0"));
            fileExt.setHeightSpecification(designModel.getHeightSpecification());
            fileExt.setLengthSpecification(designModel.getLengthSpecification());
            fileExt.setWidthSpecification(designModel.getWidthSpecification());
            fileExt.setDesignModelArea(designModel.getDesignModelArea());
            fileExt.setDesignModelPerimeter(designModel.getDesignModelPerimeter());
            fileExtRepository.save(fileExt);

            // The tooth is read and updated one model at a time, so the last model uploaded for
            // the same tooth becomes its linked model.
            Tooth tooth = toothRepository.getById(designModel.getToothId());
            tooth.setStatus(ToothStatusEnum.WAIT_NEST.code);
            tooth.setModelId(file.getId());
            toothRepository.updateById(tooth);
        }
        // The order status changes only after every model and tooth has been written.
        order.setStatus(OrderStatusEnum.WAIT_PROCESSING.code);
        orderRepository.updateById(order);
        //记录设计完成时间
        orderFinishRepository.updateByOrderId(new UpdateOrderFinishReq()
                .setOrderId(order.getId())
                .setDesignTime(DateUtil.getNowTime()));
        return true;
    }

    @Override
    public Boolean uploadExoScanModel(ScanFileUploadReq scanFileUploadReq) {
        // Saves the files with the EXO_CAD resource and nothing else: no earlier rows are deleted
        // and no order state changes.
        saveScanFile(scanFileUploadReq,SoftWareType.EXO_CAD);
        return true;
    }

    @Override
    public Boolean upload3shapeScanModel(ScanFileUploadReq scanFileUploadReq) {
        // Saves the files with the THREE_SHAPE resource, with the same behaviour as the EXO_CAD
        // upload.
        saveScanFile(scanFileUploadReq,SoftWareType.THREE_SHAPE);
        return true;
    }

    @Override
    public Boolean uploadMarginLineModel(ScanFileUploadReq scanFileUploadReq) {
        // Clears earlier margin lines twice: rows of the MARGIN_LINE resource, then rows of the
        // margin-line type under any resource, such as those saved by saveXyzFile.
        fileRepository.deleteModelByResource(scanFileUploadReq.getOrderId(), SoftWareType.MARGIN_LINE.getCode());
        // The previous XYZ files are not removed here.
        fileRepository.deleteByOrderIdAndType(scanFileUploadReq.getOrderId(), SoftWareType.MARGIN_LINE.MarginLine.marginLine().code);
        Order order = orderRepository.getById(scanFileUploadReq.getOrderId());
        for (ScanFileUploadReq.ScanFile fileReq : scanFileUploadReq.getScanFile()) {
            File file = new File();
            file.setOrderId(scanFileUploadReq.getOrderId());
            file.setName(fileReq.getName());
            file.setResource(SoftWareType.MARGIN_LINE.getCode());
            file.setType(SoftWareType.MARGIN_LINE.MarginLine.marginLine().code);
            file.setLocalUrl(fileReq.getLocalUrl());
            file.setCloudUrl(fileReq.getCloudUrl());
            file.setCreateTime(DateUtil.getNowTime());
            file.setSize(String.valueOf(fileReq.getSize()));
            file.setProcess(ProcessEnum.no.code);
            file.setIsExist(true);
            file.setIsExternal(false);
            fileRepository.save(file);
            //异步生成XYZ文件
            CompletableFuture.runAsync(()->{
                // Runs on the common pool and is never joined. A download or parse failure is
                // lost, and the upload call has already returned true.
                byte[] marginLine = ossService.getByte(file.getCloudUrl());
                JSONObject marginLineJson = JSON.parseObject(new String(marginLine));
                JSONArray teethIDs = marginLineJson.getJSONArray("teethId");
                for (Object teethID : teethIDs) {
                    JSONArray points = marginLineJson.getJSONArray(String.valueOf(teethID));
                    StringBuilder sb = new StringBuilder();
                    sb.append(teethID).append("\n");
                    for (Object xyz : points) {
                        JSONArray point = JSON.parseArray(String.valueOf(xyz));
                        BigDecimal x = point.getBigDecimal(0);
                        BigDecimal y = point.getBigDecimal(1);
                        BigDecimal z = point.getBigDecimal(2);
                        // RoundingMode.UP rounds away from zero to four places. For example,
                        // 2.00001 gives 2.0001 and -2.00001 gives -2.0001.
                        sb.append(x.setScale(4, RoundingMode.UP)).append(" ").append(y.setScale(4, RoundingMode.UP)).append(" ").append(z.setScale(4, RoundingMode.UP)).append("\n");
                    }
                    byte[] bytes = sb.toString().getBytes(StandardCharsets.UTF_8);
                    // Names each file "<patient>-<tooth>-margin.xyz", for example
                    // "Pat-11-margin.xyz", under a fresh UUID folder of the order.
                    String fileName = order.getPatientName() + "-" + teethID + "-margin.xyz";
                    String ossPath = "updental/" + order.getId() + "/" + UUID.randomUUID() + "/" + fileName;
                    ossService.upload(new ByteArrayInputStream(bytes), ossPath);
                    File xyzFile = new File();
                    xyzFile.setOrderId(order.getId());
                    xyzFile.setName(fileName);
                    xyzFile.setResource(SoftWareType.INTRAORAL_ORDER.getCode());
                    xyzFile.setType(ScanResultEnum.XYZ.code);
                    // The cloud URL joins the configured bucket and the object key, and the row is
                    // stored as an INTRAORAL_ORDER file of XYZ type.
                    xyzFile.setCloudUrl(minIOConfig.getBucket() + "/" + ossPath);
                    xyzFile.setCreateTime(DateUtil.getNowTime());
                    xyzFile.setSize(bytes.length + "");
                    xyzFile.setProcess(0);
                    xyzFile.setIsExist(true);
                    xyzFile.setIsExternal(false);
                    fileRepository.save(xyzFile);
                }
            });

        }
        return true;
    }

    @Override
    public List<PreviewableModelResp.ModelDto> getOriginalScanModel(OrderFilesReq orderFilesReq) {
        // Returns upper and lower models that did not come from EXO_CAD or THREE_SHAPE.
        List<File> files = fileRepository.listByOrderIdAndTypes(orderFilesReq.getOrderId(), Arrays.asList(ScanResultEnum.UP_MODEL.code,
                ScanResultEnum.LOW_MODEL.code))
                .stream()
                .filter(file -> !Arrays.asList(SoftWareType.EXO_CAD.getCode(), SoftWareType.THREE_SHAPE.getCode()).contains(file.getResource()))
                .collect(Collectors.toList());

        // An order without such models gets an empty, modifiable list.
        if (CollectionUtils.isEmpty(files)) {
            return new ArrayList<>();
        }

        List<PreviewableModelResp.ModelDto> results = new ArrayList<>(files.size());

        Set<Long> fileIds = files.stream().map(File::getId).collect(Collectors.toSet());

        Map<Long, FileExt> fileExtMap = fileExtRepository.listByFileIds(fileIds)
                .stream()
                .collect(Collectors.toMap(FileExt::getFileId, e -> e));

        String secDirectory = this.getSecDirectory(orderFilesReq.getOrderId());

        for (File file : files) {
            PreviewableModelResp.ModelDto modelDto = new PreviewableModelResp.ModelDto();
            results.add(modelDto);

            Optional<FileExt> fileExtOptional = Optional.ofNullable(fileExtMap.get(file.getId()));

            modelDto.setId(file.getId());
            //nc 文件使用去除随机部分后的 nc 文件名
            modelDto.setName(file.getType() != null && file.getType().equals(ScanResultEnum.NC.code) ?
                    fileExtOptional.map(FileExt::getNcFileName)
                    .map(BaseAbstractCncEquipment::removeRandom)
                    .orElse(file.getName())
                    : file.getName());

            modelDto.setType(file.getType());
            modelDto.setResource(file.getResource());
            modelDto.setCloudUrl(file.getCloudUrl());
            modelDto.setCreateTime(file.getCreateTime());
            modelDto.setSize(file.getSize());
            // Unlike batchConvertModelDtos, there is no abutment-sibling INI fallback and no
            // skipping of converted scans.
            modelDto.setIni(fileExtOptional.map(FileExt::getIni)
                    .filter(e -> StringUtils.isNotBlank(e.getCloudUrl()))
                    .map(e -> {
                        Ini ini = BeanCopierUtil.copy(e, Ini.class);

                        ini.setCloudUrl(this.fileOpreation.httpsPathSplicing(ini.getCloudUrl()));

                        return ini;
                    })
                    .orElse(null));

            modelDto.setStep(fileExtOptional.map(FileExt::getStep).orElse(null));
            modelDto.setCloudUrl(this.minIoService.httpsPathSplicing(modelDto.getCloudUrl()));

            // Only the INTRAORAL_ORDER UP_SourceFile suffix is applied. The local path always uses
            // the stored name, even for intraoral files.
            String localName = this.getSoftWareByCodeV2(file.getResource(), file.getType()).getLocalName();

            if (SoftWareType.INTRAORAL_ORDER.getCode().equals(file.getResource())) {
                localName = localName + "\\UP_SourceFile";
            }

            modelDto.setLocalUrl(orderFilesReq.getRootPath() + "\\updentalOrder\\" + secDirectory + "\\" + localName + "\\"
                    + file.getName());

            modelDto.setExtension(Optional.ofNullable(modelDto.getCloudUrl())
                    .map(e -> e.substring(e.lastIndexOf(".") + 1))
                    .orElse(null));
        }

        return results;
    }

    @Override
    public void deleteForDesign(Long orderId) {
        // Moves for-design MODEL_REPAIR and MODEL_EDITOR files back to process 0 instead of
        // deleting them, one update per row.
        List<File> forDesignFiles = this.fileRepository.listByCondition(new SearchFileDto().setOrderId(orderId)
                .setInResource(Sets.newHashSet(SoftWareType.MODEL_REPAIR.getCode(), SoftWareType.MODEL_EDITOR.getCode()))
                .setProcess(ProcessEnum.for_design.code));

        for (File forDesignFile : forDesignFiles) {
            forDesignFile.setProcess(0);
            this.fileRepository.updateById(forDesignFile);
        }
    }

    @Override
    public String marginLineModelString(Long orderId) {
        // Returns the public URL of one margin-line file from MARGIN_LINE or ONLINE_MARGIN_LINE,
        // or null when there is none.
        SearchFileDto searchFileDto = new SearchFileDto();
        searchFileDto.setOrderId(orderId);
        searchFileDto.setInResource(Sets.newHashSet(SoftWareType.MARGIN_LINE.getCode(),
                SoftWareType.ONLINE_MARGIN_LINE.getCode()));
        searchFileDto.setType(SoftWareType.MARGIN_LINE.MarginLine.marginLine().code);
        File file = fileRepository.oneByCondition(searchFileDto);

        if (ObjectUtil.isEmpty(file)) {
            return null;
        }

      return this.minIoService.httpsPathSplicing(file.getCloudUrl());
    }

    @Override
    public JSONObject marginLineModelStringV2(Long orderId) {
        // Also searches INTRAORAL_ORDER, so margin lines saved by saveXyzFile are found here but
        // not by marginLineModelString.
        SearchFileDto searchFileDto = new SearchFileDto();
        searchFileDto.setOrderId(orderId);
        searchFileDto.setInResource(Sets.newHashSet(SoftWareType.MARGIN_LINE.getCode(),
                SoftWareType.ONLINE_MARGIN_LINE.getCode(), SoftWareType.INTRAORAL_ORDER.getCode()));
        searchFileDto.setType(SoftWareType.MARGIN_LINE.MarginLine.marginLine().code);
        File file = fileRepository.oneByCondition(searchFileDto);

        if (ObjectUtil.isEmpty(file)) {
            return null;
        }
        // Removes the bucket name, treated as a regular expression, wherever it appears, then any
        // leading slashes. For example, "<bucket>/updental/1/x/marginLine.json" becomes
        // "updental/1/x/marginLine.json".
        return  minioFileReader.readJsonFromMinioUrl(StringUtils.stripStart(file.getCloudUrl().replaceAll(minIOConfig.getBucket(), ""), "/"));
    }

    @Override
    public List<UploadingModel> getUploadingModel() {
        // Summarizes the upload queue per order: patient name, tooth numbers, a failure flag and
        // one entry per queued model.
        List<UploadingModel> result = new ArrayList<>();

        List<UploadOssStreamQueue> uploadOssStreamQueues = this.uploadOssStreamQueueRepository.list();

        if (CollectionUtils.isEmpty(uploadOssStreamQueues)) {
            return result;
        }

        // All queued files and orders are fetched in two batch queries. Teeth are still queried
        // once per order in the loop.
        Set<Long> fileIds = uploadOssStreamQueues.stream().map(UploadOssStreamQueue::getFileId).collect(Collectors.toSet());

        List<File> files = this.fileRepository.listByIds(fileIds);
        Map<Long, File> fileMap = files.stream().collect(Collectors.toMap(File::getId, e -> e));

        Set<Long> orderIds = uploadOssStreamQueues.stream().map(UploadOssStreamQueue::getOrderId).collect(Collectors.toSet());
        Map<Long, Order> orderMap = orderRepository.getIdMap(orderIds);

        Map<Long, List<UploadOssStreamQueue>> map = uploadOssStreamQueues.stream().collect(Collectors.groupingBy(UploadOssStreamQueue::getOrderId));

        for (Map.Entry<Long, List<UploadOssStreamQueue>> entry : map.entrySet()) {
            UploadingModel uploadingModel = new UploadingModel();
            uploadingModel.setOrderId(entry.getKey());
            // Collects every tooth number of the order, bridge strings included, in repository
            // order.
            uploadingModel.setTooth(toothRepository.listByOrderId(entry.getKey()).stream().map(Tooth::getNumber).collect(Collectors.toList()));
            uploadingModel.setPatientName(orderMap.get(entry.getKey()).getPatientName());
            // An order counts as failed as soon as any of its queue rows has status 3.
            uploadingModel.setFail(entry.getValue().stream().anyMatch(t -> t.getStatus() == 3));
            // A queue row whose file no longer exists produces an empty entry; see
            // uploadModelConvert.
            uploadingModel.setUploadingModels(entry.getValue().stream().map(t -> uploadModelConvert(t, fileMap)).collect(Collectors.toList()));

            result.add(uploadingModel);
        }

        return result;
    }

    @Override
    public Boolean cancelUpload(Long orderId) {
        // Clears the send flag, sets every queue row of the order to status 5 one by one, then
        // pushes the queue's current message to web clients.
        Order order = this.orderRepository.getById(orderId);
        order.setSendFactoryFlag(false);
        this.orderRepository.updateById(order);

        List<UploadOssStreamQueue> uploadOssStreamQueues = this.uploadOssStreamQueueRepository.listByOrderId(orderId);

        for (UploadOssStreamQueue uploadOssStreamQueue : uploadOssStreamQueues) {
            uploadOssStreamQueue.setStatus(5);
            this.uploadOssStreamQueueRepository.updateById(uploadOssStreamQueue);
        }


        this.sockPushForWebService.pushWeb(WebSocketForWebTypeEnum.QUEUE_UPLOAD_CANCEL.type, this.modelUploadOssQueue.getMsg());

        return true;
    }

    @Override
    public Boolean retryUpload(Long orderId) {


        // Restores the send flag, puts every queue row of the order back to status 1, which the
        // queue code calls uploading, and hands them to the queue for another attempt.
        Order order = this.orderRepository.getById(orderId);
        order.setSendFactoryFlag(true);
        this.orderRepository.updateById(order);

        List<UploadOssStreamQueue> uploadOssStreamQueues = this.uploadOssStreamQueueRepository.listByOrderId(orderId);

        for (UploadOssStreamQueue uploadOssStreamQueue : uploadOssStreamQueues) {
            uploadOssStreamQueue.setStatus(1);
            this.uploadOssStreamQueueRepository.updateById(uploadOssStreamQueue);
        }

        // The rows passed on already carry status 1 in memory, the same value just written to the
        // database.
        this.modelUploadOssQueue.retryUpload(uploadOssStreamQueues);


        return true;
    }

    @Override
    public String getNewestCollision(Long orderId) {
        // Looks up one AI_CROWN collision file of the order.
        SearchFileDto searchFileDto = new SearchFileDto();
        searchFileDto.setOrderId(orderId);
        searchFileDto.setResource(SoftWareType.AI_CROWN.getCode());
        searchFileDto.setType(ScanResultEnum.collision.code);

        // 获取最新的碰撞
        File file = fileRepository.oneByCondition(searchFileDto);

        // Returns "" rather than null when there is no collision file.
        return Objects.isNull(file) ? "" :this.fileOpreation.httpsPathSplicing(file.getCloudUrl());
    }

    @Override
    public DentureScanInitResp getScannerInitDenture(Long orderId) {
        // Denture scans depend only on the order's ortho item. For example, 3 requires both jaws,
        // 1 only the upper, 2 only the lower, and null neither. The wax embankment entry is always
        // present with default values.
        Order order = this.orderRepository.getById(orderId);
        DentureScanInitResp resp = new DentureScanInitResp();


        resp.setUp(new ScanInit().setRequired(Arrays.asList(1, 3).contains(order.getOrthoItem())));
        resp.setLow(new ScanInit().setRequired(Arrays.asList(2, 3).contains(order.getOrthoItem())));
        resp.setWaxEmbankment(new ScanInit());

        return resp;
    }

    @Override
    public String convertToJson(String marginLine) {
      // Downloads the object at the given path and hands its text to FileUtil.convertToJson.
      return   FileUtil.convertToJson(new String(ossService.getByte(marginLine)));
    }

    @Override
    public Boolean replaceMinioPath(ReplaceMinioPathDto replaceMinioPathDto) {
        // Changes only the object-storage path field, not the cloud URL used for MinIO reads.
        File file = this.fileRepository.getById(replaceMinioPathDto.getId());
        file.setOssPath(replaceMinioPathDto.getMinioPath());
        fileRepository.updateById(file);
        return true;
    }

    @Override
    public Boolean gingivalDrainageFileUpload(ScanFileUploadReq scanFileUploadReq) {

        // Makes the drainage files the order's only design input. Every for-design intraoral,
        // scanner, FILE, model-repair and model-editor file is first moved to process 0.
        List<File> forDesignFiles = this.fileRepository.listByCondition(new SearchFileDto().setOrderId(scanFileUploadReq.getOrderId())
                .setInResource(Sets.newHashSet(SoftWareType.INTRAORAL_ORDER.getCode(),
                        SoftWareType.SCANNER.getCode(),
                        SoftWareType.FILE.getCode(),
                        SoftWareType.MODEL_REPAIR.getCode(),
                        SoftWareType.MODEL_REPAIR.getCode(),
                        SoftWareType.MODEL_EDITOR.getCode()))
                .setProcess(ProcessEnum.for_design.code));

        for (File forDesignFile : forDesignFiles) {
            forDesignFile.setProcess(0);
            this.fileRepository.updateById(forDesignFile);
        }

        // Each new drainage file is saved as for_design with the GingivalDrainage resource. A null
        // size is stored as "0".
        for (ScanFileUploadReq.ScanFile scanFile : scanFileUploadReq.getScanFile()) {
            File file = new File();
            file.setOrderId(scanFileUploadReq.getOrderId());
            file.setName(scanFile.getName());
            file.setResource(SoftWareType.GingivalDrainage.getCode());
            file.setType(scanFile.getType());
            file.setLocalUrl(scanFile.getLocalUrl());
            file.setCloudUrl(scanFile.getCloudUrl());
            file.setCreateTime(DateUtil.getNowTime());
            file.setSize(Objects.isNull(scanFile.getSize()) ? "0" : String.valueOf(scanFile.getSize()));
            file.setProcess(ProcessEnum.for_design.code);
            file.setIsExist(true);
            file.setIsExternal(false);
            file.setLocalUrl(scanFile.getLocalUrl());
            // New objects have no id, so saveOrUpdate inserts them.
            fileRepository.saveOrUpdate(file);
        }

        Order order = this.orderRepository.getById(scanFileUploadReq.getOrderId());
        // Sets the same backup status 2 as a scan upload.
        order.setBackupStatus(2);
        this.orderRepository.updateById(order);

        return true;
    }

    @Override
    public Boolean gingivalDrainageFileDelete(Long orderId) {
        // The drainage rows are only marked as not existing.
        this.deleteGingivalDrainageModels(orderId);

        // Every file of the listed resources is moved back to for_design, with no filter on its
        // current process, so files demoted for other reasons are promoted as well.
        List<File> forDesignFiles = this.fileRepository.listByCondition(new SearchFileDto().setOrderId(orderId)
                .setInResource(Sets.newHashSet(SoftWareType.INTRAORAL_ORDER.getCode(),
                        SoftWareType.SCANNER.getCode(),
                        SoftWareType.FILE.getCode(),
                        SoftWareType.MODEL_REPAIR.getCode(),
                        SoftWareType.MODEL_REPAIR.getCode(),
                        SoftWareType.MODEL_EDITOR.getCode())));

        for (File forDesignFile : forDesignFiles) {
            forDesignFile.setProcess(ProcessEnum.for_design.code);
            this.fileRepository.updateById(forDesignFile);
        }
return  null;
    }

    /**
     * 读取边缘线文件，若为 json 则按牙位生成 xyz 文件上传并入库，同时补充缺少的牙位
     */
    @Override
    public void saveXyzOrJson(File file, Order order) {
        // 如果不是边缘线 直接return
        if (!file.getType().equals(ScanResultEnum.MARGIN_LINE.code)) {
            return;
        }
        // Handles only MARGIN_LINE-type files. A ".json" file, with exactly lowercase "json" after
        // the last dot, is split into one XYZ file per tooth. Its tooth list is stored in a
        // FileExt, and teeth missing from the order are added. Other extensions are read but
        // otherwise ignored.
        byte[] marginLine = this.ossService.getByte(file.getCloudUrl());
        String substring = file.getCloudUrl().substring(file.getCloudUrl().lastIndexOf(".") + 1);
         String marginLineString= new String(marginLine);
        // 边缘线 json
        if (substring.equals("json")) {
            JSONObject marginLineJson = JSON.parseObject(marginLineString);
            JSONArray teethID = marginLineJson.getJSONArray("teethId");
            //边缘线涉及到的牙位入库
            FileExt fileExt = new FileExt();
            // The FileExt records which teeth the margin line covers, as integers.
            fileExt.setFileId(file.getId());
            fileExt.setMarginLineTooth(teethID.toJavaList(Integer.class));
            this.fileExtRepository.save(fileExt);
            // 边缘线里包含几颗牙 生成几个xyz
            for (Object object : teethID) {
                JSONArray toothModel = marginLineJson.getJSONArray(String.valueOf(object));
                StringBuilder sb = new StringBuilder().append(object).append("\n");
                for (Object o : toothModel) {
                    JSONArray array = JSON.parseArray(String.valueOf(o));
                    // Values are written exactly as parsed, through their text, without the
                    // four-place rounding used in uploadMarginLineModel.
                    BigDecimal x = new BigDecimal(String.valueOf(array.get(0)));
                    BigDecimal y = new BigDecimal(String.valueOf(array.get(1)));
                    BigDecimal z = new BigDecimal(String.valueOf(array.get(2)));
                    sb.append(x).append(" ").append(y).append(" ").append(z).append("\n");
                }
                byte[] bytes = sb.toString().getBytes(StandardCharsets.UTF_8);
                // Names each file "<patient>-<tooth>-margin.xyz" under a fresh UUID folder of the
                // order.
                String fileName = order.getPatientName() + "-" + object + "-margin.xyz";
                String ossPath = "updental/" + order.getId() + "/" + UUID.randomUUID() + "/" + fileName;
                // 上传文件
                this.ossService.upload(new ByteArrayInputStream(bytes), ossPath);
                // 文件入库
                File xyzFile = new File();
                xyzFile.setOrderId(order.getId());
                xyzFile.setName(fileName);
                xyzFile.setResource(SoftWareType.INTRAORAL_ORDER.getCode());
                xyzFile.setType(ScanResultEnum.XYZ.code);
                xyzFile.setCloudUrl(this.minIOConfig.getBucket() + "/" + ossPath);
                xyzFile.setCreateTime(DateUtil.getNowTime());
                xyzFile.setSize(bytes.length + "");
                xyzFile.setProcess(0);
                xyzFile.setIsExist(true);
                xyzFile.setIsExternal(false);
                this.fileRepository.save(xyzFile);
            }
            //边缘线涉及到但订单中还没有的牙位 入库
            List<Tooth> teeth = toothRepository.listByOrderId(order.getId());
            for (Object object : teethID) {
                // Matching is exact string equality on the tooth number. A bridge tooth "11,12"
                // does not match "11", so a separate tooth 11 is added.
                Tooth t = teeth.stream().filter(x -> x.getNumber().equals(String.valueOf(object))).findFirst().orElse(null);
                if (Objects.nonNull(t)) {
                    continue;
                }
                t = new Tooth();
                t.setOrderId(order.getId());
                t.setNumber(String.valueOf(object));
                t.setStatus(ToothStatusEnum.WAIT_DESIGN.code);
                t.setIsExist(true);
                this.toothRepository.save(t);
            }
        }
    }

    @Override
    public void saveXyzFile(List<String> xyz, Order order) {
        // A null or empty list returns at once and stores nothing.
        if (CollectionUtils.isEmpty(xyz)) return;
        // 边缘线点集转成 json 文件
        String json = FileUtil.convertToJson(xyz);
        // The point text becomes JSON through FileUtil.convertToJson and is stored as
        // marginLine.json, UTF-8 encoded.
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        String fileName = "marginLine.json";
        String ossPath = "updental/" + order.getId() + "/" + UUID.randomUUID() + "/" + fileName;
        // 上传文件
        ossService.upload(new ByteArrayInputStream(bytes), ossPath);
        // 文件入库
        File xyzFile = new File();
        xyzFile.setOrderId(order.getId());
        xyzFile.setName(fileName);
        xyzFile.setResource(SoftWareType.INTRAORAL_ORDER.getCode());
        // Saved as an INTRAORAL_ORDER file of MARGIN_LINE type. marginLineModelStringV2 searches
        // that resource, so it finds this row.
        xyzFile.setType(ScanResultEnum.MARGIN_LINE.code);
        xyzFile.setCloudUrl(this.minIOConfig.getBucket() + "/" + ossPath);
        xyzFile.setCreateTime(DateUtil.getNowTime());
        xyzFile.setSize(bytes.length + "");
        xyzFile.setProcess(0);
        xyzFile.setIsExist(true);
        xyzFile.setIsExternal(false);
        this.fileRepository.save(xyzFile);
    }

    @Override
    public void exportSorealOrder(Long orderId, HttpServletResponse response) {
        // Streams a .soreal ZIP straight into the response. It holds order.json, the chosen files
        // under files/ and attachments under attachments/, with temporary files used for the
        // downloads. Any failure is rethrown as a RuntimeException, possibly after part of the
        // response was written.
        log.info("开始导出soreal订单 orderId：{}", orderId);
        try {
            Order order = orderRepository.getById(orderId);
            if (Objects.isNull(order)) {
                throw new RuntimeException("订单不存在");
            }
            // The exported order always has expatriateFlag false and backupStatus 1, whatever the
            // source order had.
            ExportSorealFileDTO exportDTO = BeanUtil.toBean(order,ExportSorealFileDTO.class);
            exportDTO.setExpatriateFlag(false);
            exportDTO.setBackupStatus(1);
            // 查询牙齿信息
            List<Tooth> teeth = toothRepository.listByOrderId(orderId);
            if (CollectionUtil.isNotEmpty(teeth)) {
                List<ExportSorealFileDTO.ToothInfo> toothList = new ArrayList<>();
                // 批量查询品牌
                Map<Long, Brand> brandMap = brandRepository.getIdMapByIds(teeth.stream().map(Tooth::getBrandId).collect(Collectors.toSet()));
                // 批量查询颜色
                Map<Long, ColorResponse> colorMap = colorMapper.getSysColorResMapV2(teeth.stream().map(Tooth::getColorId).collect(Collectors.toSet()));

                // Brand and color ids are exported together with their names; importSorealOrder
                // maps them back by name.
                for (Tooth tooth : teeth) {
                    ExportSorealFileDTO.ToothInfo bean = BeanUtil.toBean(tooth, ExportSorealFileDTO.ToothInfo.class);
                    bean.setBrandName(Optional.ofNullable(brandMap.get(bean.getBrandId())).map(Brand::getName).orElse(""));
                    bean.setColorName(Optional.ofNullable(colorMap.get(bean.getColorId())).map(ColorResponse::getName).orElse(""));
                    toothList.add(bean);
                }
                exportDTO.setTooth(toothList);
            }
            // 查询订单所有文件（按类型和资源分组）
            List<Integer> types = new ArrayList<>(Arrays.asList(
                    ScanResultEnum.UP_MODEL.code,
                    ScanResultEnum.UP_GINGIVA.code,
                    ScanResultEnum.UP_MARK.code,
                    ScanResultEnum.UP_WAX.code,
                    ScanResultEnum.LOW_MODEL.code,
                    ScanResultEnum.LOW_GINGIVA.code,
                    ScanResultEnum.LOW_MARK.code,
                    ScanResultEnum.LOW_WAX.code,
                    ScanResultEnum.SCHEME_DESCRIPTION.code,
                    ScanResultEnum.UP_MODEL_PIC.code,
                    ScanResultEnum.LOW_MODEL_PIC.code,
                    ScanResultEnum.PRE_UP_MODEL.code,
                    ScanResultEnum.PRE_LOW_MODEL.code,
                    ScanResultEnum.UP_ENDOSCOPE.code,
                    ScanResultEnum.SCAN_RESULT_JSON.code,
                    ScanResultEnum.MARGIN_LINE.code,
                    ScanResultEnum.PRE_UP_MODEL_PIC.code,
                    ScanResultEnum.PRE_LOW_MODEL_PIC.code,
                    ScanResultEnum.UP_MARK_PIC.code,
                    ScanResultEnum.LOW_MARK_PIC.code,
                    ScanResultEnum.XYZ.code,
                    ScanResultEnum.WAX_EMBANKMENT.code,
                    ScanResultEnum.UP_BRACKET.code,
                    ScanResultEnum.DOWN_BRACKET.code,
                    ScanResultEnum.UP_REFERENCE.code,
                    ScanResultEnum.DOWN_REFERENCE.code,
                    ScanResultEnum.STANDARD_SCANNING_ROD_UP.code,
                    ScanResultEnum.STANDARD_SCANNING_ROD_low.code,
                    ScanResultEnum.THUMBNAIL.code,
                    ScanResultEnum.OCCLUSAL.code
            ));
            // Only these types are exported. Design models, NC files and most generated files are
            // not included.
            List<File> originalFiles = fileRepository.listByOrderIdAndTypes(orderId, types);
            // Patient photographs, oral images, X-rays and CBCT attachments are exported.
            List<Attachment> attachmentList = attachmentRepository.getAttachmentListByType(Arrays.asList(AttachmentTypeEnum.PATIENT_PHOTOGRAPH, AttachmentTypeEnum.ORAL_IMAGING, AttachmentTypeEnum.X_RAY, AttachmentTypeEnum.CBCT), order.getId());
            // Keys decide what survives. Jaw, mark, pre-op and XYZ files are keyed by type,
            // resource and name, so every distinct file stays. Other types are keyed by type alone
            // and keep one file.
            Map<String, File> latestFileMap = new HashMap<>();
            List<File> occlusalFiles = new ArrayList<>();
            if (CollectionUtil.isNotEmpty(originalFiles)) {
                for (File file : originalFiles) {
                    // Every bite scan is collected here, and only the two newest are exported
                    // below.
                    if (Objects.equals(file.getType(), ScanResultEnum.OCCLUSAL.code)) {
                        occlusalFiles.add(file);
                    } else if (Objects.equals(file.getType(), ScanResultEnum.UP_MODEL.code)
                            || Objects.equals(file.getType(), ScanResultEnum.UP_MARK.code)
                            || Objects.equals(file.getType(), ScanResultEnum.PRE_UP_MODEL.code)
                            || Objects.equals(file.getType(), ScanResultEnum.LOW_MODEL.code)
                            || Objects.equals(file.getType(), ScanResultEnum.LOW_MARK.code)
                            || Objects.equals(file.getType(), ScanResultEnum.PRE_LOW_MODEL.code)
                            || Objects.equals(file.getType(), ScanResultEnum.XYZ.code)) {
                        // A file with the same type, resource and name as one already collected
                        // replaces it.
                        latestFileMap.put(file.getType() + "_" + file.getResource() + "_" + file.getName(), file);
                    } else {
                        // The newest creation time wins; on an equal time the file already stored
                        // is kept.
                        latestFileMap.compute(file.getType().toString(),
                                (k, existing) -> (existing == null || file.getCreateTime() > existing.getCreateTime())
                                        ? file
                                        : existing);
                    }
                }
            }
            log.info("soreal订单构建完成 orderId：{}", orderId);
            // 准备临时文件下载
            List<Map.Entry<String, java.io.File>> tempFiles = new CopyOnWriteArrayList<>();
            List<Map.Entry<String, java.io.File>> tempAttachments = new CopyOnWriteArrayList<>();

            // The collected files come out in hash-map order, followed by the two newest bite
            // scans.
            List<File> latestFiles = new ArrayList<>(latestFileMap.values());
            // Sorted by creation time descending; at most two are kept, for example 3 bite scans
            // give 2 entries.
            occlusalFiles.stream().sorted((o1, o2) -> Long.compare(o2.getCreateTime(), o1.getCreateTime())).limit(2).forEach(latestFiles::add);
            // 并发下载文件
            if (CollectionUtil.isNotEmpty(latestFiles)) {
                // Downloads run on the common pool and the results go into a thread-safe list.
                // join waits for all of them, and any failure surfaces as a CompletionException
                // caught at the end of the method.
                CompletableFuture.allOf(
                        latestFiles.stream()
                                .map(file -> CompletableFuture.runAsync(() -> downloadFileToTemp(file, tempFiles)))
                                .toArray(CompletableFuture[]::new)
                ).join();
            }
            // 并发下载附件
            if (CollectionUtil.isNotEmpty(attachmentList)) {
                CompletableFuture.allOf(
                        attachmentList.stream()
                                .map(attachment -> CompletableFuture.runAsync(() -> downloadAttachmentToTemp(attachment, tempAttachments)))
                                .toArray(CompletableFuture[]::new)
                ).join();
            }
            // 设置响应头
            String encodeFileName = URLEncoder.encode(order.getPatientName(), StandardCharsets.UTF_8.name()).replace("+", "%20");
            // URLEncoder turns spaces into "+", so "+" becomes "%20" for the filename* header. For
            // example, "Pat Lee" becomes "Pat%20Lee.soreal".
            String fileName = encodeFileName + ".soreal";
            response.setContentType("application/zip");
            response.setCharacterEncoding("UTF-8");
            // The filename*=UTF-8'' form carries the percent-encoded non-ASCII patient name.
            response.setHeader("Content-Disposition", "attachment;filename*=UTF-8''" + fileName);

            // 写入ZIP
            try (ZipOutputStream zos = new ZipOutputStream(response.getOutputStream())) {
                // 写入订单JSON
                zos.putNextEntry(new ZipEntry("order.json"));
                // order.json is written first; importSorealOrder reads it wherever it appears in
                // the archive.
                byte[] jsonBytes = JSONObject.toJSONString(exportDTO).getBytes(StandardCharsets.UTF_8);
                zos.write(jsonBytes);
                zos.closeEntry();

                // 写入文件
                for (Map.Entry<String, java.io.File> entry : tempFiles) {
                    java.io.File tempFile = entry.getValue();
                    // The entry name is "files/<type>_<resource>_<process>_<temp name>", and the
                    // temp name is "soreal<digits>_<original name>". For example,
                    // "files/3_0_1_soreal123_upper.stl"; importSorealOrder splits this back into
                    // parts.
                    zos.putNextEntry(new ZipEntry("files/" + entry.getKey() + "_" + tempFile.getName()));
                    try (FileInputStream fis = new FileInputStream(tempFile)) {
                        copyStream(fis, zos);
                    }
                    zos.closeEntry();
                }
                // 写入附件
                for (Map.Entry<String, java.io.File> entry : tempAttachments) {
                    java.io.File tempFile = entry.getValue();
                    // The entry name is "attachments/<type>_sorealAttachment<digits>_<original
                    // name>"; import takes the type from the first part and the name after the
                    // second underscore.
                    zos.putNextEntry(new ZipEntry("attachments/" + entry.getKey() + "_" + tempFile.getName()));
                    try (FileInputStream fis = new FileInputStream(tempFile)) {
                        copyStream(fis, zos);
                    }
                    zos.closeEntry();
                }
            } finally {
                // 清理临时文件
                tempFiles.stream().map(Map.Entry::getValue).forEach(f -> {
                    // The temporary files are removed even when writing the ZIP fails.
                    if (f.exists()) f.delete();
                });
                tempAttachments.stream().map(Map.Entry::getValue).forEach(f -> {
                    if (f.exists()) f.delete();
                });
            }
        } catch (Exception e) {
            // Every failure, including download errors unwrapped from join, becomes one
            // RuntimeException.
            throw new RuntimeException("导出失败", e);
        }
        log.info("soreal订单导出完成 orderId：{}", orderId);
    }

    @Override
    public void importSorealOrder(MultipartFile file) {
        log.info("开始导入soreal订单");
        // Imports a .soreal archive. It unpacks order.json, files and attachments into temporary
        // files, creates a patient, an order and teeth, uploads files and attachments
        // concurrently, saves their rows and margin-line tooth lists, and records create and
        // import workflow entries. Records saved before a failure are kept.
        if (file.isEmpty()) {
            throw new RuntimeException("上传文件不能为空");
        }
        // One timestamp is shared by every imported row and by the import workflow entry.
        Long time = DateUtil.getNowTime();
        ExportSorealFileDTO dto = null;
        List<Map.Entry<File, java.io.File>> fileTempList = new ArrayList<>();
        List<Map.Entry<Attachment, java.io.File>> attachmentTempList = new ArrayList<>();
        // 边缘线文件对应的牙位，按实体引用区分
        Map<File, List<Integer>> marginLineToothMap = new IdentityHashMap<>();
        // Entries are processed in archive order; entries outside order.json, files/ and
        // attachments/ are ignored. The margin-line map keys by object identity, so it still finds
        // each entity after uploadToMinio and saveBatch change its fields.
        try (ZipInputStream zipIn = new ZipInputStream(file.getInputStream(), StandardCharsets.UTF_8)) {
            ZipEntry entry;
            while ((entry = zipIn.getNextEntry()) != null) {
                String entryName = entry.getName();
                // order.json is read until the end of its own entry only. ZipInputStream returns
                // -1 at each entry's end, so the loop does not run into the next entry.
                if ("order.json".equals(entryName)) {
                    // 读取订单 JSON 内容
                    ByteArrayOutputStream jsonBytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = zipIn.read(buffer)) != -1) {
                        jsonBytes.write(buffer, 0, len);
                    }

                    // A second order.json entry would replace the first.
                    dto = JSONObject.parseObject(new String(jsonBytes.toByteArray(), StandardCharsets.UTF_8), ExportSorealFileDTO.class);
                }
                if (entryName.startsWith("files/") && !entry.isDirectory()) {
                    // files 目录下的文件都导入
                    java.io.File tempFile = Files.createTempFile("import_", IdUtil.simpleUUID()).toFile();
                    // copyStream leaves zipIn open, so the loop can go on to the next entry.
                    try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                        copyStream(zipIn, fos);
                    }
                    // 解析文件名
                    String fileName = entryName.substring(6);
                    // Strips "files/" and splits into at most five parts, so the original name
                    // keeps any underscores. For example, "3_0_1_soreal123_my_scan.stl" gives type
                    // 3, resource 0, process 1 and name "my_scan.stl".
                    String[] nameArr = fileName.split("_", 5);
                    Integer fileType = Integer.valueOf(nameArr[0]);
                    Integer resource = SoftWareType.FILE.getCode();
                    Integer process = ProcessEnum.for_design.code;
                    // The third part counts as a process only when there are five parts and it is
                    // an integer. Otherwise the name is split again into at most four parts.
                    Integer parsedProcess = (nameArr.length >= 5) ? parseIntegerOrNull(nameArr[2]) : null;
                    String originalName;
                    if (Objects.nonNull(parsedProcess)){
                        resource = Integer.valueOf(nameArr[1]);
                        process = parsedProcess;
                        originalName = nameArr[4];
                    }else {
                        // With four parts, for example "3_0_abc_x.stl", the resource is 0 and the
                        // name "x.stl", and the process stays for_design.
                        nameArr = fileName.split("_", 4);
                        if (nameArr.length >= 4) {
                            resource = Integer.valueOf(nameArr[1]);
                            originalName = nameArr[3];
                        }else {
                            // With three parts, for example "3_a_b.stl", the resource stays FILE
                            // and the name is "b.stl". Fewer parts make nameArr[2] throw and abort
                            // the import.
                            originalName = nameArr[2];
                        }
                    }
                    File fileEntity = new File();
                    fileEntity.setType(fileType);
                    fileEntity.setResource(resource);
                    fileEntity.setProcess(process);
                    fileEntity.setName(originalName);
                    fileEntity.setSize(String.valueOf(tempFile.length()));
                    fileEntity.setCreateTime(time);
                    fileEntity.setIsExist(true);
                    fileEntity.setIsExternal(false);
                    // 解析边缘线文件，保存牙位信息
                    if (Objects.equals(fileType, ScanResultEnum.MARGIN_LINE.code)) {
                        // Margin lines are parsed while their temporary file is fresh. A parse
                        // error aborts the whole import through the catch below.
                        List<Integer> marginLineTooth = parseMarginLineTooth(tempFile);
                        if (CollectionUtil.isNotEmpty(marginLineTooth)) {
                            marginLineToothMap.put(fileEntity, marginLineTooth);
                        }
                    }
                    // The entity gets its order id and cloud URL only after upload. For now it is
                    // paired with its temporary file.
                    fileTempList.add(new AbstractMap.SimpleEntry<>(fileEntity, tempFile));
                }
                if (entryName.startsWith("attachments/") && !entry.isDirectory()) {
                    // 导入附件
                    java.io.File tempFile = Files.createTempFile("import_attachment_", IdUtil.simpleUUID()).toFile();
                    try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                        copyStream(zipIn, fos);
                    }
                    // 解析文件名：第一个"_"之前是type，第二个"_"之后是文件原名；只有一个"_"时取其后部分
                    String attachmentName = entryName.substring(12);
                    // Strips "attachments/" and splits into at most three parts. For example,
                    // "5_sorealAttachment9_photo_1.jpg" gives type 5 and name "photo_1.jpg".
                    String[] nameArr = attachmentName.split("_", 3);
                    Integer attachmentType = Integer.valueOf(nameArr[0]);
                    // With only two parts the name is the part after the single underscore.
                    String originalName = nameArr.length >= 3 ? nameArr[2] : nameArr[1];

                    Attachment attachment = new Attachment();
                    attachment.setType(attachmentType);
                    attachment.setName(originalName);
                    attachment.setSize(String.valueOf(tempFile.length()));
                    attachment.setCreateTime(time);
                    attachment.setIsExist(true);
                    attachmentTempList.add(new AbstractMap.SimpleEntry<>(attachment, tempFile));
                }
                // Temporary files already written are deleted when parsing fails, and the error is
                // rethrown.
                zipIn.closeEntry();
            }
            log.info("soreal订单文件解析完成");
        } catch (Exception e) {
            // 异常时删除临时文件
            fileTempList.stream().map(Map.Entry::getValue).forEach(f -> {
                if (f.exists()) {
                    f.delete();
                }
            });
            attachmentTempList.stream().map(Map.Entry::getValue).forEach(f -> {
                if (f.exists()) {
                    f.delete();
                }
            });
            throw new RuntimeException("解压解析.soreal文件失败", e);
        }
        // Checked only after the whole archive has been read, so a missing order.json still costs
        // a full unpack.
        if (dto == null) {
            throw new RuntimeException("文件格式错误，未找到order.json");
        }
        // 保存患者信息
        PatientReq patientReq = new PatientReq();
        patientReq.setName(dto.getPatientName());
        // A new patient is created with only the exported name; the archive carries no other
        // patient data.
        Patient patient = patientService.savePatient(patientReq);
        // 保存订单信息
        InstallConfigResp installConfigResp = installConfigService.getInstallConfig();
        Order order = BeanUtil.toBean(dto, Order.class);
        // Orthodontic orders keep the exported status. Other orders become SCANNED when the
        // install config says only-oral (isOnlyOral 1), and WAIT_DESIGN otherwise.
        order.setStatus(order.getType() == OrderTypeEnum.Orthodontics.code ? order.getStatus() : ((installConfigResp != null
                && installConfigResp.getIsOnlyOral() == 1) ? OrderStatusEnum.SCANNED.code :
                OrderStatusEnum.WAIT_DESIGN.code));
        order.setPatientId(patient.getId());
        order.setModifyTime(time);
        order.setIsExist(true);
        // Teeth, files, attachments and workflow entries below all use order.getId(), so they rely
        // on this save filling it in.
        orderRepository.save(order);
        // 保存牙位信息
        if (CollectionUtil.isNotEmpty(dto.getTooth())) {
            // Brands and colors are matched by exported name. An unknown name leaves the id null
            // instead of failing.
            Map<String, Brand> brandMap = brandRepository.getMapByNames(dto.getTooth().stream().map(ExportSorealFileDTO.ToothInfo::getBrandName).collect(Collectors.toSet()));
            Map<String, ColorResponse> colorMap = colorMapper.getColorMapByNames(dto.getTooth().stream().map(ExportSorealFileDTO.ToothInfo::getColorName).collect(Collectors.toSet()));
            List<Tooth> teeth = new ArrayList<>();
            dto.getTooth().forEach(toothInfo -> {
                Tooth tooth = BeanUtil.toBean(toothInfo, Tooth.class);
                tooth.setOrderId(order.getId());
                tooth.setBrandId(Optional.ofNullable(brandMap.get(toothInfo.getBrandName())).map(Brand::getId).orElse(null));
                tooth.setColorId(Optional.ofNullable(colorMap.get(toothInfo.getColorName())).map(ColorResponse::getId).orElse(null));
                teeth.add(tooth);
            });
            toothRepository.saveBatch(teeth);
        }
        // 导入文件
        List<File> fileList = new CopyOnWriteArrayList<>();
        if (CollectionUtil.isNotEmpty(fileTempList)) {
            // Uploads run concurrently. Each call deletes its temporary file in its own finally
            // block, even on failure. A failure here leaves the order and teeth already saved.
            CompletableFuture.allOf(fileTempList.stream().map(entry -> CompletableFuture.runAsync(() -> uploadToMinio(entry.getKey(), entry.getValue(), fileList, order.getId()))).toArray(CompletableFuture[]::new)).join();
        }
        if (CollectionUtil.isNotEmpty(fileList)) {
            // 保存文件信息
            fileList.forEach(importedFile -> importedFile.setOrderId(order.getId()));
            // saveBatch runs before saveMarginLineFileExt, because the FileExt rows need the
            // generated file ids.
            fileRepository.saveBatch(fileList);
            // 保存边缘线文件的牙位信息
            saveMarginLineFileExt(fileList, marginLineToothMap);
        }
        // 导入附件
        List<Attachment> importAttachmentList = new CopyOnWriteArrayList<>();
        if (CollectionUtil.isNotEmpty(attachmentTempList)) {
            // uploadAttachmentToMinio already sets the order id, so the later setOrderId call only
            // repeats it.
            CompletableFuture.allOf(attachmentTempList.stream().map(entry -> CompletableFuture.runAsync(() -> uploadAttachmentToMinio(entry.getKey(), entry.getValue(), importAttachmentList, order.getId()))).toArray(CompletableFuture[]::new)).join();
        }
        if (CollectionUtil.isNotEmpty(importAttachmentList)) {
            // 保存附件信息
            importAttachmentList.forEach(importedAttachment -> importedAttachment.setOrderId(order.getId()));
            attachmentRepository.saveBatch(importAttachmentList);
        }
        // 创建流转记录
        WorkFlow createWorkFlow = new WorkFlow();
        createWorkFlow.setOrderId(order.getId());
        // The creation entry keeps the exported creation time, so the history shows when the order
        // was first created.
        createWorkFlow.setStartTime(dto.getCreateTime());
        createWorkFlow.setEndTime(dto.getCreateTime());
        createWorkFlow.setType(FlowRecordTypeEnum.CREATE_ORDER.code);
        createWorkFlow.setReceiveCompanyName(order.getExpatriateCompany());
        workFlowRepository.save(createWorkFlow);
        // 导入流转记录
        WorkFlow importWorkFlow = new WorkFlow();
        importWorkFlow.setOrderId(order.getId());
        // The import entry uses the shared import timestamp.
        importWorkFlow.setStartTime(time);
        importWorkFlow.setEndTime(time);
        importWorkFlow.setType(FlowRecordTypeEnum.IMPORT_ORDER.code);
        importWorkFlow.setReceiveCompanyName(order.getExpatriateCompany());
        workFlowRepository.save(importWorkFlow);
        log.info("soreal订单导入完成");
    }

    @Override
    public OcclusalRelationshipListResp getOcclusalRelationships(Long orderId) {
        OcclusalRelationshipListResp occlusalRelationshipListResp = new OcclusalRelationshipListResp();
        Order order = orderRepository.getById(orderId);
        List<OcclusalRelationship> list = occlusalRelationshipRepository.listByOrderId(orderId);
        List<String> occlusalRelationshipList = list.stream()
                .map(OcclusalRelationship::getOcclusalRelationshipName)
                .collect(Collectors.toList());
        // The current relationship is the order's own when set. Otherwise it is the first listed
        // name, or null when there are none.
        occlusalRelationshipListResp.setOcclusalRelationshipList(occlusalRelationshipList);
        // 默认当前选中项为第一项
        occlusalRelationshipListResp.setCurrent(
                Optional.ofNullable(order.getOcclusalRelationship()).orElse(
                        CollectionUtil.isNotEmpty(occlusalRelationshipList) ? occlusalRelationshipList.get(0) : null
                )
        );
        return occlusalRelationshipListResp;
    }

    @Override
    public List<OtherOccRelationsResp> getOtherOccRelations(Long orderId, String rootPath) {
        // Lists the order's relationships other than the current one, each with its files,
        // matrices, local paths and pictures.
        List<OtherOccRelationsResp> result = new ArrayList<>();
        Order order = orderRepository.getById(orderId);
        List<OcclusalRelationship> list = occlusalRelationshipRepository.listByOrderId(orderId);
        // No current name, or fewer than two relationships, means there is nothing else to show.
        if(StringUtils.isBlank(order.getOcclusalRelationship()) || list.size() == 0 || list.size() == 1){
            return result;
        }
        List<File> files = fileRepository.listByOrderId(orderId);
        Map<Integer, List<File>> picGroup = fileRepository.listByOrderIdAndTypes(orderId,
                        Arrays.asList(ScanResultEnum.PRE_UP_MODEL_PIC.code, ScanResultEnum.PRE_LOW_MODEL_PIC.code,
                                ScanResultEnum.UP_MARK_PIC.code, ScanResultEnum.LOW_MARK_PIC.code,
                                ScanResultEnum.UP_MODEL_PIC.code, ScanResultEnum.LOW_MODEL_PIC.code))
                .stream()
                .sorted(Comparator.comparingLong(File::getId).reversed()).collect(Collectors.groupingBy(File::getType));
        // getSecDirectory is called once per kept file inside this loop, which means one order and
        // one patient query per file.
        for (OcclusalRelationship occlusalRelationship : list) {
            if(occlusalRelationship.getOcclusalRelationshipName().equals(order.getOcclusalRelationship())){
                continue;
            }
            OtherOccRelationsResp otherOccRelationsResp = new OtherOccRelationsResp();
            otherOccRelationsResp.setOcclusalRelationshipName(occlusalRelationship.getOcclusalRelationshipName());

            List<Long> fileIds = occlusalRelationship.getOcclusalRelationshipList().stream()
                    .map(OcclusalRelationship.OcclusalRelationshipDTO::getFileId).collect(Collectors.toList());
            List<File> fileList = files.stream().filter(e -> fileIds.contains(e.getId())).collect(Collectors.toList());
            // Collectors.toMap throws if a relationship lists the same file id twice.
            Map<Long, List<BigDecimal>> fileIdMatrixMap = occlusalRelationship.getOcclusalRelationshipList().stream()
                    .collect(Collectors.toMap(OcclusalRelationship.OcclusalRelationshipDTO::getFileId,
                            OcclusalRelationship.OcclusalRelationshipDTO::getMatrices));

            List<OtherOccRelationsResp.OccRelationFiles> relationFiles = new ArrayList<>();
            for (File file : fileList) {
                // Files of these types are skipped: UP_MODEL, PRE_LOW_MODEL, PRE_UP_MODEL,
                // UP_MARK, LOW_MARK and the two scanning-rod types. Everything else in the
                // relationship, such as LOW_MODEL and bite scans, is listed.
                if(file.getType() != ScanResultEnum.UP_MODEL.code && file.getType() != ScanResultEnum.PRE_LOW_MODEL.code
                        && file.getType() != ScanResultEnum.PRE_UP_MODEL.code && file.getType() != ScanResultEnum.UP_MARK.code &&
                        file.getType() != ScanResultEnum.LOW_MARK.code && file.getType() != ScanResultEnum.STANDARD_SCANNING_ROD_UP.code &&
                        file.getType() != ScanResultEnum.STANDARD_SCANNING_ROD_low.code){
                    OtherOccRelationsResp.OccRelationFiles occFile = new OtherOccRelationsResp.OccRelationFiles();
                    occFile.setId(file.getId());
                    occFile.setName(file.getName());
                    occFile.setType(file.getType());
                    occFile.setResource(file.getResource());
                    occFile.setCloudUrl(minIoService.httpsPathSplicing(file.getCloudUrl()));
                    occFile.setCreateTime(file.getCreateTime());
                    occFile.setSize(file.getSize());
                    // No UP_SourceFile or UP_OutputFile suffix is added here, unlike the preview
                    // paths.
                    String secDirectory = getSecDirectory(orderId);
                    String localName = getSoftWareByCodeV2(file.getResource(), file.getType()).getLocalName();
                    occFile.setLocalUrl(rootPath+"\\updentalOrder\\"+secDirectory+"\\"+localName+"\\"+file.getName());
                    occFile.setIsPreview(true);
                    occFile.setExtension(Optional.ofNullable(occFile.getCloudUrl()).map(e -> e.substring(e.lastIndexOf(".") + 1)).orElse(null));
                    // 矩阵
                    occFile.setMatrices(fileIdMatrixMap.get(file.getId()));
                    // 图片设置
                    if(occFile.getType().equals(ScanResultEnum.PRE_UP_MODEL.code)){
                        occFile.setPicture(fileOpreation.httpsPathSplicing(Optional.ofNullable(picGroup.get(ScanResultEnum.PRE_UP_MODEL_PIC.code)).map(e -> e.get(0)).map(File::getCloudUrl).orElse(null)));
                    }
                    if(occFile.getType().equals(ScanResultEnum.PRE_LOW_MODEL.code)){
                        occFile.setPicture(fileOpreation.httpsPathSplicing(Optional.ofNullable(picGroup.get(ScanResultEnum.PRE_LOW_MODEL_PIC.code)).map(e -> e.get(0)).map(File::getCloudUrl).orElse(null)));
                    }
                    if(occFile.getType().equals(ScanResultEnum.UP_MODEL.code)){
                        occFile.setPicture(fileOpreation.httpsPathSplicing(Optional.ofNullable(picGroup.get(ScanResultEnum.UP_MODEL_PIC.code)).map(e -> e.get(0)).map(File::getCloudUrl).orElse(null)));
                    }
                    if(occFile.getType().equals(ScanResultEnum.LOW_MODEL.code)){
                        occFile.setPicture(fileOpreation.httpsPathSplicing(Optional.ofNullable(picGroup.get(ScanResultEnum.LOW_MODEL_PIC.code)).map(e -> e.get(0)).map(File::getCloudUrl).orElse(null)));
                    }
                    if(occFile.getType().equals(ScanResultEnum.UP_MARK.code)){
                        occFile.setPicture(fileOpreation.httpsPathSplicing(Optional.ofNullable(picGroup.get(ScanResultEnum.UP_MARK_PIC.code)).map(e -> e.get(0)).map(File::getCloudUrl).orElse(null)));
                    }
                    if(occFile.getType().equals(ScanResultEnum.LOW_MARK.code)){
                        occFile.setPicture(fileOpreation.httpsPathSplicing(Optional.ofNullable(picGroup.get(ScanResultEnum.LOW_MARK_PIC.code)).map(e -> e.get(0)).map(File::getCloudUrl).orElse(null)));
                    }
                    relationFiles.add(occFile);
                }
            }

            otherOccRelationsResp.setRelationFiles(relationFiles);
            result.add(otherOccRelationsResp);
        }
        return result;
    }

    @Override
    public List<File> decryptUnitMatrix(Long orderId) {
        // Makes sure every usmg file of an intraoral order has a unit-matrix PLY file. Without a
        // scanner CPU id the files are returned unchanged. Otherwise usmg files lacking a PLY path
        // are converted in parallel on the shared executor, and the files are then re-queried.
        Order order = orderRepository.getById(orderId);
        SearchFileDto searchFileDto = new SearchFileDto();
        searchFileDto.setOrderId(orderId);
        searchFileDto.setResource(SoftWareType.INTRAORAL_ORDER.getCode());
        List<File> files = fileRepository.listByCondition(searchFileDto);
        //查询是否存在口扫设备id
        if (StringUtils.isEmpty(order.getIntraoralCpuId())) {
            // The order must carry a CPU id; without one no conversion is tried.
            return files;
        }
        //是否存在未解析的文件
        List<File> needDecryptMatrixFiles = files.stream().filter(f -> f.getUnitMatrixPlyPath() == null).collect(Collectors.toList());
        // Counted over all intraoral files before the usmg filter, so a non-usmg file without a
        // PLY path starts the steps below even if no task is created.
        if (needDecryptMatrixFiles.size() == 0) {
            log.info("当前{}为口扫订单，全部模型均已解析", orderId);
            return files;
        }
        log.info("当前{}为口扫订单，存在单位模型未解析，需要解析{}", orderId, needDecryptMatrixFiles);

        //解密文件
        //根据orderId查询各类图片文件，按id倒序后按照类型分组
        Map<Integer, List<File>> picGroup = fileRepository.listByOrderIdAndTypes(order.getId(), Arrays.asList(
                ScanResultEnum.PRE_UP_MODEL_PIC.code,
                ScanResultEnum.PRE_LOW_MODEL_PIC.code,
                ScanResultEnum.UP_MARK_PIC.code,
                ScanResultEnum.LOW_MARK_PIC.code,
                ScanResultEnum.UP_MODEL_PIC.code,
                ScanResultEnum.LOW_MODEL_PIC.code)).stream().sorted(Comparator.comparingLong(File::getId).reversed()).collect(Collectors.groupingBy(File::getType));
        // 收集所有异步任务
        List<CompletableFuture<Void>> futureList = files.stream()
                .filter(t -> t.getName().split("\\.")[1].equals("usmg") && t.getUnitMatrixPlyPath() == null)
                .map(file -> CompletableFuture.runAsync(
                        () -> encryptAndTransferFile(order, file, picGroup),
                        threadPoolExecutor
                ))
                .collect(Collectors.toList());

        // join waits for every task. The first failure surfaces wrapped and is rethrown, and
        // conversions that succeeded stay saved.
        try {
            // 等待所有任务完成
            CompletableFuture.allOf(futureList.toArray(new CompletableFuture[0])).join();
            log.info("usmg单位解密成功，订单ID：{}，共处理{}个文件", order.getId(), futureList.size());
        } catch (Exception e) {
            log.error("多线程处理usmg文件失败，订单ID：{}", order.getId(), e);
            throw new RuntimeException("文件处理失败", e);
        }
        // The files are re-queried so the caller sees the PLY paths and updates written by the
        // tasks.
        return fileRepository.listByCondition(searchFileDto);
    }

    private void encryptAndTransferFile(Order order, File file, Map<Integer, List<File>> picGroup) {
        // Converts one usmg model. It downloads the model, finds the local install folder from the
        // registry entry named after the upper-cased OEM mark and converts there with the order's
        // character set and the transposed unit matrix. It then uploads the resulting PLY and
        // image and saves their paths.
        byte[] modelBytes = ossService.getByte(file.getCloudUrl());
        try {
            RegistryPath registryPath = RegistryPath.getByName(oemService.oemMark().toUpperCase());
            String path = RegistryUtil2.readKey(registryPath.getPath(), registryPath.getKey());

            // 拼接DLL所在目录
            String dllPath = path + "\\resources\\app\\public\\webToolkit\\bin";
            // The converter binaries are expected under the install path at
            // \resources\app\public\webToolkit\bin.
            log.info("dllPath：{}", dllPath);
            occlusalRelationshipRepository.listByOrderId(order.getId());
            TransPlyDto transPlyDto = EncryptConvertUtil.encryptAndTransferV2(modelBytes, file.getName(), dllPath,
                    order.getCharacterSet(), MatrixUtil.toPrimitiveTranspose(MatrixUtil.getUnitMatrix()));
            if (transPlyDto == null) {
                log.error("文件解密失败{}", file);
            }
            //更新file的单位模型ply文件
            if (StringUtils.isNotBlank(transPlyDto.getPlyLocalPath())) {
                java.io.File plyFile = new java.io.File(transPlyDto.getPlyLocalPath());
                // The PLY keeps the model's base name and takes the extension from the text after
                // the first dot of the output path. For example, "upper.usmg" with "C:\tmp\x.ply"
                // becomes "upper.ply".
                String plyFileName = file.getName().split("\\.")[0] + "." + transPlyDto.getPlyLocalPath().split("\\.")[1];
                String plyKey = "updental/" + order.getId() + "/" + UUID.randomUUID() + "/" + plyFileName;
                ossService.uploadFile(plyFile, plyKey);
                // The PLY path is the fixed local bucket name joined with the object key, like
                // other rows written by this class.
                file.setUnitMatrixPlyPath("up3d-local-bucket" + "/" + plyKey);
                fileRepository.updateById(file);
            }
            // 更新file的单位模型图片
            if (StringUtils.isNotBlank(transPlyDto.getImgLocalPath())) {
                java.io.File imgFile = new java.io.File(transPlyDto.getImgLocalPath());
                String imgFileName = file.getName().split("\\.")[0] + "." + transPlyDto.getImgLocalPath().split("\\.")[1];
                String imgKey = "updental/" + order.getId() + "/" + UUID.randomUUID() + "/" + imgFileName;
                ossService.uploadFile(imgFile, imgKey);
                // Uses the newest picture of the matching picture type from the map built before
                // the tasks started. The map is only read here, so the threads do not change it.
                File filePicture = Optional.ofNullable(picGroup.get(converType(file.getType()))).map(pictures -> pictures.get(0)).orElse(null);
                if (Objects.isNull(filePicture)) {
                    filePicture = new File();
                    filePicture.setOrderId(order.getId());
                    filePicture.setName(imgFileName);
                    filePicture.setResource(file.getResource());
                    filePicture.setType(converType(file.getType()));
                    filePicture.setCloudUrl("up3d-local-bucket" + "/" + imgKey);
                    filePicture.setCreateTime(DateUtil.getNowTime());
                    filePicture.setSize(String.valueOf(imgFile.length()));
                    filePicture.setProcess(file.getProcess());
                    filePicture.setIsExist(true);
                    fileRepository.save(filePicture);
                } else {
                    // An existing picture row is repointed to the new image instead of being
                    // duplicated.
                    filePicture.setCloudUrl("up3d-local-bucket" + "/" + imgKey);
                    fileRepository.updateById(filePicture);
                }
            }
        } catch (Exception e) {
            log.error("解密usmg文件失败，订单ID：{}，文件ID：{}", order.getId(), file.getId(), e);
            throw new RuntimeException("口扫文件解密失败", e);
        }

    }

    /**
     * Maps a scan model type to its picture type, for example UP_MODEL to UP_MODEL_PIC. Any other
     * type is returned unchanged.
     */
    private Integer converType(Integer type) {
        if (type.equals(ScanResultEnum.PRE_UP_MODEL.code)) {
            return ScanResultEnum.PRE_UP_MODEL_PIC.code;
        }
        if (type.equals(ScanResultEnum.PRE_LOW_MODEL.code)) {
            return ScanResultEnum.PRE_LOW_MODEL_PIC.code;
        }
        if (type.equals(ScanResultEnum.UP_MODEL.code)) {
            return ScanResultEnum.UP_MODEL_PIC.code;
        }
        if (type.equals(ScanResultEnum.LOW_MODEL.code)) {
            return ScanResultEnum.LOW_MODEL_PIC.code;
        }
        if (type.equals(ScanResultEnum.UP_MARK.code)) {
            return ScanResultEnum.UP_MARK_PIC.code;
        }
        if (type.equals(ScanResultEnum.LOW_MARK.code)) {
            return ScanResultEnum.LOW_MARK_PIC.code;
        }
        return type;
    }

    /**
     * Reads a margin-line JSON file as UTF-8 and returns its teethId entries as integers, skipping
     * nulls. An unparsable file throws.
     */
    private List<Integer> parseMarginLineTooth(java.io.File marginLineFile) {
        try {
            String json = new String(
                    java.nio.file.Files.readAllBytes(marginLineFile.toPath()),
                    java.nio.charset.StandardCharsets.UTF_8
            );
            JSONObject marginLineJson = JSONObject.parseObject(json);
            if (Objects.isNull(marginLineJson)) {
                return Collections.emptyList();
            }
            JSONArray teethIds = marginLineJson.getJSONArray("teethId");
            // A missing or empty teethId array gives an empty list, so no FileExt is saved for
            // that file.
            if (CollectionUtil.isEmpty(teethIds)) {
                return Collections.emptyList();
            }
            List<Integer> marginLineTooth = new ArrayList<>();
            for (int i = 0; i < teethIds.size(); i++) {
                // getInteger also converts numeric strings, so "11" and 11 both become 11.
                Integer tooth = teethIds.getInteger(i);
                if (Objects.nonNull(tooth)) {
                    marginLineTooth.add(tooth);
                }
            }
            return marginLineTooth;
        } catch (Exception e) {
            throw new RuntimeException("解析颈缘线牙位失败", e);
        }
    }

    /**
     * Returns null for anything Integer.valueOf rejects. For example, "1" gives 1, while
     * "soreal123" and null give null.
     */
    private Integer parseIntegerOrNull(String value) {
        try {
            return Integer.valueOf(value);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds one FileExt per saved margin-line file that has a tooth list and saves them in a
     * single batch; other files are ignored.
     */
    private void saveMarginLineFileExt(List<File> fileList, Map<File, List<Integer>> marginLineToothMap) {
        if (CollectionUtil.isEmpty(fileList) || marginLineToothMap.isEmpty()) {
            return;
        }
        List<FileExt> fileExtList = new ArrayList<>();
        for (File file : fileList) {
            // The identity map finds the same entity object that was registered while reading the
            // archive.
            List<Integer> marginLineTooth = marginLineToothMap.get(file);
            if (CollectionUtil.isEmpty(marginLineTooth)) {
                continue;
            }
            FileExt fileExt = new FileExt();
            fileExt.setFileId(file.getId());
            fileExt.setMarginLineTooth(marginLineTooth);
            fileExtList.add(fileExt);
        }
        if (CollectionUtil.isNotEmpty(fileExtList)) {
            fileExtRepository.saveBatch(fileExtList);
        }
    }

    /**
     * Copies in 8 KiB chunks until end of stream. It never closes either stream, so callers can
     * keep using a ZipInputStream or ZipOutputStream for later entries.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    // 辅助方法：上传到MinIO
    private void uploadToMinio(File fileEntity, java.io.File tempFile, List<File> fileList, Long orderId) {
        // Uploads one imported file under updental/<orderId>/<uuid>/<name> and records its cloud
        // URL and size. The result list must be thread-safe because several tasks add to it at
        // once.
        try {
            String ossPath = "updental/" + orderId + "/" + UUID.randomUUID() + "/" + fileEntity.getName();
            try (InputStream is = new FileInputStream(tempFile)) {
                ossService.upload(is, ossPath);
            }
            fileEntity.setCloudUrl("up3d-local-bucket" + "/" + ossPath);
            fileEntity.setSize(String.valueOf(tempFile.length()));
            fileList.add(fileEntity);
        } catch (Exception e) {
            throw new RuntimeException("文件上传MinIO失败，类型：" + fileEntity.getType(), e);
        } finally {
            // The temporary file is deleted whether or not the upload succeeded.
            if (tempFile.exists()) {
                tempFile.delete(); // 清理临时文件
            }
        }
    }

    // 上传附件到MinIO
    private void uploadAttachmentToMinio(Attachment attachment, java.io.File tempFile, List<Attachment> attachmentList, Long orderId) {
        // Same as uploadToMinio for attachments, but the order id is set here as well.
        try {
            String ossPath = "updental/" + orderId + "/" + UUID.randomUUID() + "/" + attachment.getName();
            try (InputStream is = new FileInputStream(tempFile)) {
                ossService.upload(is, ossPath);
            }
            attachment.setOrderId(orderId);
            attachment.setCloudUrl("up3d-local-bucket" + "/" + ossPath);
            attachment.setSize(String.valueOf(tempFile.length()));
            attachmentList.add(attachment);
        } catch (Exception e) {
            throw new RuntimeException("附件上传MinIO失败，类型：" + attachment.getType(), e);
        } finally {
            if (tempFile.exists()) {
                tempFile.delete(); // 清理临时文件
            }
        }
    }

    // 辅助方法：下载文件到临时目录
    private void downloadFileToTemp(File fileInfo, List<Map.Entry<String, java.io.File>> tempFiles) {
        // Downloads one file into a temporary file named "soreal<digits>_<name>". It records the
        // entry key "<type>_<resource>_<process>", where a null process counts as for_design.
        try {
            java.io.File tempFile = java.nio.file.Files.createTempFile("soreal", "_" + fileInfo.getName()).toFile();
            // The cloud URL must look like "<bucket>/<object key>". Splitting at the first slash
            // gives the bucket and the object key, for example "b/updental/1/x.stl" gives "b" and
            // "updental/1/x.stl".
            String[] minioPath = fileInfo.getCloudUrl().split("/", 2);
            // A new MinIO client is built on each call from the configured endpoint and keys.
            MinioClient minioClient = MinioClient.builder()
                    .endpoint(minIOConfig.getEndpoint())
                    .credentials(minIOConfig.getAccessKey(), minIOConfig.getSecretKey())
                    .build();
            try (InputStream minioIs = minioClient.getObject(GetObjectArgs.builder()
                    .bucket(minioPath[0])
                    .object(minioPath[1])
                    .build())) {
                try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                    copyStream(minioIs, fos);
                }
            }
            Integer process = Objects.isNull(fileInfo.getProcess()) ? ProcessEnum.for_design.code : fileInfo.getProcess();
            tempFiles.add(new AbstractMap.SimpleEntry<>(fileInfo.getType() + "_" + fileInfo.getResource() + "_" + process, tempFile));
        } catch (Exception e) {
            throw new RuntimeException("文件下载失败，类型：" + fileInfo.getType(), e);
        }
    }

    // 辅助方法：下载对应类型的附件到临时目录
    private void downloadAttachmentToTemp(Attachment attachment, List<Map.Entry<String, java.io.File>> tempAttachments) {
        // Same as downloadFileToTemp for attachments. The entry key is only the attachment type,
        // for example "5".
        try {
            java.io.File tempFile = java.nio.file.Files.createTempFile("sorealAttachment", "_" + attachment.getName()).toFile();
            String[] minioPath = attachment.getCloudUrl().split("/", 2);
            MinioClient minioClient = MinioClient.builder()
                    .endpoint(minIOConfig.getEndpoint())
                    .credentials(minIOConfig.getAccessKey(), minIOConfig.getSecretKey())
                    .build();
            try (InputStream minioIs = minioClient.getObject(GetObjectArgs.builder()
                    .bucket(minioPath[0])
                    .object(minioPath[1])
                    .build())) {
                try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                    copyStream(minioIs, fos);
                }
            }
            tempAttachments.add(new AbstractMap.SimpleEntry<>(String.valueOf(attachment.getType()), tempFile));
        } catch (Exception e) {
            throw new RuntimeException("附件下载失败，类型：" + attachment.getType(), e);
        }
    }

    @NotNull
    private UploadingModel.OrderUploadingModel uploadModelConvert(UploadOssStreamQueue t, Map<Long, File> fileMap) {
        // Copies queue and file fields only when the file exists. For a missing file, every field,
        // even the queue id and status, stays unset.
        UploadingModel.OrderUploadingModel s = new UploadingModel.OrderUploadingModel();
        File file = fileMap.get(t.getFileId());
        if (file != null) {
            s.setId(t.getId());
            s.setFileId(t.getFileId());
            s.setStatus(t.getStatus());
            s.setName(file.getName());
            s.setType(file.getType());
        }
        return s;
    }

    /**
     * 保存扫描的文件及其扩展信息
     */
    private void saveScanFile(ScanFileUploadReq scanFileUploadReq, CadSoftWare cadSoftWare) {
        // Saves each file with the given resource, process 0 and the request's host, plus a
        // FileExt. That FileExt records scanAfterConversion, where null becomes 0; a value of 1
        // hides the file in batchConvertModelDtos.
        for (ScanFileUploadReq.ScanFile scanFile : scanFileUploadReq.getScanFile()) {
            File file = new File();
            file.setOrderId(scanFileUploadReq.getOrderId());
            file.setName(scanFile.getName());
            file.setResource(cadSoftWare.getCode());
            file.setType(scanFile.getType());
            file.setLocalUrl(scanFile.getLocalUrl());
            file.setCloudUrl(scanFile.getCloudUrl());
            file.setCreateTime(DateUtil.getNowTime());
            file.setSize(String.valueOf(scanFile.getSize()));
            file.setProcess(0);
            file.setIsExist(true);
            file.setIsExternal(false);
            file.setHost(scanFileUploadReq.getHost());
            fileRepository.save(file);

            FileExt fileExt = new FileExt();
            fileExt.setFileId(file.getId());
            fileExt.setScanAfterConversion(Objects.isNull(scanFile.getScanAfterConversion()) ? 0 : scanFile.getScanAfterConversion());
            fileExtRepository.save(fileExt);
        }
    }

    /**
     * UP_MODEL maps to UP_MODEL_PIC and LOW_MODEL to LOW_MODEL_PIC. Every other type, margin lines
     * included, maps to UP_MODEL_PIC.
     */
    private Integer matchPictureType(Integer modelType) {
        if (modelType.equals(ScanResultEnum.UP_MODEL.code)) {
            return ScanResultEnum.UP_MODEL_PIC.code;
        }
        if (modelType.equals(ScanResultEnum.LOW_MODEL.code)) {
            return ScanResultEnum.LOW_MODEL_PIC.code;
        }
        return ScanResultEnum.UP_MODEL_PIC.code;
    }

    /**
     * Keeps every file whose type is not a model picture, OCCLUSAL, THUMBNAIL or OTAHER. It does
     * not sort or remove duplicates by time, so repeated uploads of one jaw all remain.
     */
    private List<File> getOralModelJawNewst(List<File> files) {
        // 过滤掉模型图片、咬合、缩略图及其他类型的文件
        return files.stream().filter(t -> !t.getType().equals(ScanResultEnum.UP_MODEL_PIC.code))
                .filter(t -> !t.getType().equals(ScanResultEnum.LOW_MODEL_PIC.code))
                .filter(t -> !t.getType().equals(ScanResultEnum.OCCLUSAL.code))
                .filter(t -> !t.getType().equals(ScanResultEnum.THUMBNAIL.code))
                .filter(t -> !t.getType().equals(ScanResultEnum.OTAHER.code))
                .collect(Collectors.toList());
    }

    private SoftWare getSoftWareByCodeV2(Integer code, Integer type) {
        SoftWare ware = SoftWareType.getByCode(code);
        // 软件编码为0时，再依据file type 获取软件
        if (ware.getCode() == 0) {
            // Only software code 0 is refined by type, and each later matching check overwrites
            // the earlier one. A DESIGNER type therefore wins over a scanner scan type, which wins
            // over an UP_CAM NC type.
            if (SoftWareType.UP_CAM.NC.values().contains(ScanResultEnum.getByCode(type))) {
                ware = SoftWareType.UP_CAM;
            }
            if (SoftWareType.SCANNER.SCAN.values().contains(ScanResultEnum.getByCode(type))) {
                ware = SoftWareType.SCANNER;
            }
            if (SoftWareType.DESIGNER.values().contains(ScanResultEnum.getByCode(type))) {
                ware = SoftWareType.DESIGNER;
            }
        }
        return ware;
    }
}
