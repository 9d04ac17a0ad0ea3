/*
 * Builds the launch files for a model-editing desktop app and stores what that app sends back when
 * it finishes. Before launch, sourceData collects three JSON payloads: software settings at the
 * install path, editor info with bridge and single-crown lists in the order's source folder, and a
 * path map in the order folder. Subclasses supply modelType and their own path overrides. When the
 * app finishes, callBack parses the returned JSON, decides whether the outputs are for design and
 * picks the software type. It then clears old models, saves the new files, records a Temp row,
 * links both to the SoftWareTempFile row and ends the workflow step. The MeCallBack object is
 * filtered in place along the way, so each later step sees the reduced model list.
 */
package com.prinono.updentalpro.service.impl.app;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Sets;
import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.enums.ProcessEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.TaskType;
import com.prinono.updentalpro.enums.software.SoftWare;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.pojo.dto.AppDataDto;
import com.prinono.updentalpro.pojo.dto.ModelFileDto;
import com.prinono.updentalpro.pojo.dto.SourceDataDto;
import com.prinono.updentalpro.pojo.dto.callback.MeCallBack;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchFileDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SerachToothDto;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.SoftWareTempFile;
import com.prinono.updentalpro.pojo.entity.Temp;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.response.ModelEditorBridge;
import com.prinono.updentalpro.pojo.response.UPDentalModelEditorInfoResp;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.SoftWareTempFileRepository;
import com.prinono.updentalpro.repository.TempRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.StartAppService;
import com.prinono.updentalpro.service.WorkFlowService;
import com.prinono.updentalpro.util.DateUtil;
import com.prinono.updentalpro.util.ParamConversion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

public abstract class ModelEditorAbstractService extends BaseAbstractAppService {

    /**
     * File name of the editor-info payload, which modelEditorJson places directly under the
     * order's source folder.
     */
    private final static String UPDentalModelEditorInfo = "UPDentalModelEditorInfo.json";

    @Autowired
    private ToothRepository toothRepository;
    @Autowired
    private OrderRepository orderRepository;
    @Autowired
    private FileRepository fileRepository;
    @Autowired
    private WorkFlowService workFlowService;
    @Autowired
    private TempRepository tempRepository;
    @Autowired
    private SoftWareTempFileRepository softWareTempFileRepository;
    @Autowired
    private StartAppService startAppService;
    @Autowired
    private FileExtRepository fileExtRepository;

    @Override
    public final List<AppDataDto> sourceData(SourceDataDto sourceDataDto) {
        List<AppDataDto> list = new ArrayList<>();
        // UPDental.json
        list.add(upDentalJson(sourceDataDto.getSoftPath(), sourceDataDto.getRootPath(), sourceDataDto.getOrderId()));
        // modelEditorJson
        list.add(modelEditorJson(sourceDataDto.getRootPath(), sourceDataDto.getOrderId(), sourceDataDto.getProcessFile()));
        // PathLocator.json
        list.add(pathLocator(sourceDataDto.getRootPath(), sourceDataDto.getOrderId()));
        return list;
    }

    @Override
    public Boolean callBack(String callBackJson) {
        // 解析json
        MeCallBack meCallBack = JSON.parseObject(callBackJson, MeCallBack.class);
        // When the top-level flag is absent it is derived from the nested integer flag, so 0 means
        // not for design and any other value means for design; every later getForDesign() check
        // relies on it being non-null from here on.
        if (Objects.isNull(meCallBack.getForDesign())) {
            meCallBack.setForDesign(!meCallBack.getCallBack().getForDesign().equals(0));
        }
        // Outputs not meant for design drop their upper and lower model entries, both from the
        // model list and from every upload-file group, so they are neither saved nor typed later.
        if (!meCallBack.getForDesign()) {
            meCallBack.getModelList().removeAll(meCallBack.getModelList().stream().filter(e -> Arrays.asList(ScanResultEnum.UP_MODEL.code, ScanResultEnum.LOW_MODEL.code).contains(e.getType())).collect(Collectors.toList()));
            meCallBack.getCallBack().getUploadFiles().forEach(e -> {
                List<MeCallBack.Files> deleteCallbackFiles = e.getFiles().stream().filter(file ->
                        Arrays.asList(ScanResultEnum.UP_MODEL.code, ScanResultEnum.LOW_MODEL.code).contains(file.getModelType())
                ).collect(Collectors.toList());
                e.getFiles().removeAll(deleteCallbackFiles);
            });
        }

        // A recognised task type decides the software; only when the task code maps to nothing
        // does the raw softWareType code on the callback decide.
        TaskType byCode = TaskType.getByCode(meCallBack.getCallBack().getTaskType());
        SoftWare softWareType;
        if (Objects.isNull(byCode)) {
            softWareType = SoftWareType.getByCode(meCallBack.getSoftWareType());
        } else {
            softWareType = byCode.softWareType;
        }

        // Files are saved before the Temp row so their generated ids exist for
        // updateSoftWareTempFile; the workflow step is closed only after both records are written.
        List<Long> outPutResultIds = saveOutPutResult(meCallBack, softWareType);
        Long tempId = saveTemp(meCallBack, softWareType);
        updateSoftWareTempFile(meCallBack, tempId, outPutResultIds);
        workFlowService.endSoftWare(meCallBack.getOrderId(), FlowRecordTypeEnum.getBySoftWareType(softWareType.getCode()));
        return true;
    }

    /**
     * Links the new Temp id and saved model ids to the callback's SoftWareTempFile row; if that
     * row is not found the link is skipped silently.
     */
    private void updateSoftWareTempFile(MeCallBack meCallBack, Long tempId, List<Long> outPutResultIds) {
        SoftWareTempFile softWareTempFile = softWareTempFileRepository.getById(meCallBack.getSoftWareTempFileId());
        if (Objects.isNull(softWareTempFile)) {
            return;
        }
        softWareTempFile.setTempId(tempId);
        softWareTempFile.setOutputModelIds(outPutResultIds);
        softWareTempFileRepository.updateById(softWareTempFile);
    }

    /**
     * save file
     */
    @NotNull
    private List<Long> saveOutPutResult(MeCallBack meCallBack, SoftWare softWareType) {
        // 清除模型数据
        deleteModel(meCallBack, softWareType);
        // deleteModel has already replaced the model list with only .stl/.ply entries, and cache
        // files are dropped here as well.
        List<ModelFileDto> outPutResult = meCallBack.getModelList().stream()
                .filter(t -> !t.getType().equals(ScanResultEnum.CACHE_FILE.code))
                .collect(Collectors.toList());
        // Maps each uploaded file name to its model type; groups with no files are skipped, and
        // when a name repeats the later entry wins, e.g. "a.stl"→1 then "a.stl"→2 leaves 2.
        Map<String, Integer> fileTypeMap = meCallBack.getCallBack()
                .getUploadFiles()
                .stream()
                .map(MeCallBack.UploadFiles::getFiles)
                .filter(t -> !CollectionUtils.isEmpty(t))
                .flatMap(Collection::stream)
                .collect(Collectors.toMap(MeCallBack.Files::getFileName, MeCallBack.Files::getModelType, (e1, e2) -> e2));
        // Each save fills the entity id, which is copied back onto the DTO so the returned id list
        // follows the model list order.
        for (ModelFileDto modelFileDto : outPutResult) {
            File file = buildFile(meCallBack, modelFileDto, fileTypeMap);
            fileRepository.save(file);
            modelFileDto.setId(file.getId());
        }
        return outPutResult.stream().map(ModelFileDto::getId).collect(Collectors.toList());
    }

    /**
     * Removes stored models that the new callback replaces, then narrows the callback's model list
     * to .stl/.ply files.
     */
    private void deleteModel(MeCallBack meCallBack, SoftWare softWareType) {
        // Model-editor runs always clear the order's earlier model-editor outputs, whatever the
        // design flag.
        if (softWareType.equals(SoftWareType.MODEL_EDITOR)) {
            fileRepository.deleteModelByResource(meCallBack.getOrderId(), SoftWareType.MODEL_EDITOR.getCode());
        }

        // For design outputs, model-repair files are removed and every remaining file of the order
        // loses its for-design mark, so only the files saved next carry it.
        if (meCallBack.getForDesign().equals(Boolean.TRUE)) {
            fileRepository.deleteModelByResource(meCallBack.getOrderId(), SoftWareType.MODEL_REPAIR.getCode());
            // 清除该工单所有待设计模型的流程标记
            List<File> files = fileRepository.listByCondition(new SearchFileDto().setOrderId(meCallBack.getOrderId()).setProcess(ProcessEnum.for_design.code));
            fileRepository.updateModelNoProcess(files);
        }

        // For non-design outputs, this software's old files are deleted only when none of them is
        // marked for design; otherwise they are kept so the design set stays intact.
        if (meCallBack.getForDesign().equals(Boolean.FALSE)) {
            SearchFileDto searchFileDto = new SearchFileDto();
            searchFileDto.setOrderId(meCallBack.getOrderId());
            searchFileDto.setResource(softWareType.getCode());
            searchFileDto.setProcess(ProcessEnum.for_design.code);
            List<File> files = fileRepository.listByCondition(searchFileDto);
            if (CollectionUtils.isEmpty(files)) {
                fileRepository.deleteModelByResource(meCallBack.getOrderId(), softWareType.getCode());
            }
        }

        List<ModelFileDto> newList = filterModelListByCloudUrlSuffix(meCallBack.getModelList());
        meCallBack.setModelList(newList);
    }

    /**
     * 过滤只保留 cloudUrl 以 .stl / .ply 结尾的模型（不区分大小写）
     *
     * @param modelList 原始集合
     * @return 过滤后的集合（新 List），原始集合为 null 时返回 null
     */
    public static List<ModelFileDto> filterModelListByCloudUrlSuffix(List<ModelFileDto> modelList) {
        // Unlike the other paths, null input gives back null rather than an empty list.
        if (modelList == null) {
            return modelList;
        }
        // Null entries are dropped as well as entries whose URL has another extension.
        return modelList.stream()
                .filter(Objects::nonNull)
                .filter(model -> hasValidCloudUrlSuffix(model.getCloudUrl()))
                .collect(Collectors.toList());
    }

    /**
     * 判断 URL 是否以 .stl 或 .ply 结尾（不区分大小写）
     */
    private static boolean hasValidCloudUrlSuffix(String cloudUrl) {
        if (cloudUrl == null || cloudUrl.trim().isEmpty()) {
            return false;
        }
        // Trimming and lower-casing make the check lenient, e.g. " Crown.STL " becomes "crown.stl"
        // and passes.
        String url = cloudUrl.trim().toLowerCase(Locale.ROOT);
        return url.endsWith(".stl") || url.endsWith(".ply");
    }

    /**
     * Maps one output model to a File entity for the order, taking host from the callback and
     * type, URLs and size from the DTO.
     */
    @NotNull
    private File buildFile(MeCallBack meCallBack, ModelFileDto modelFileDto, Map<String, Integer> fileTypeMap) {
        File file = new File();
        file.setOrderId(meCallBack.getOrderId());
        file.setName(modelFileDto.getName());
        file.setHost(meCallBack.getHost());
        // An upload model type of 2 marks the file as a model-editor output; any other type marks
        // it as model repair.
        file.setResource(fileTypeMap.get(modelFileDto.getName()).equals(2) ? SoftWareType.MODEL_EDITOR.getCode() : SoftWareType.MODEL_REPAIR.getCode());
        // For the DepressedGums software, a trial-wear model overrides that resource with
        // DepressedGums.
        if (meCallBack.getSoftWareType().equals(SoftWareType.DepressedGums.getCode()) && modelFileDto.getType().equals(ScanResultEnum.trial_wear_model.code)) {
            file.setResource(SoftWareType.DepressedGums.getCode());
        }
        file.setType(modelFileDto.getType());
        file.setLocalUrl(modelFileDto.getLocalUrl());
        file.setCloudUrl(modelFileDto.getCloudUrl());
        file.setCreateTime(DateUtil.getNowTime());
        file.setSize(modelFileDto.getSize());

        // 是否用于设计
        file.setProcess(meCallBack.getForDesign() ? ProcessEnum.for_design.code : ProcessEnum.no.code);
        // New files are recorded as present and internal to the system.
        file.setIsExist(true);
        file.setIsExternal(false);
        return file;
    }

    private void deleteIfForDesign(MeCallBack meCallBack, SoftWare softWareType) {
        if (!meCallBack.getForDesign()) {
            return;
        }
        SearchFileDto search = new SearchFileDto();
        search.setOrderId(meCallBack.getOrderId());
        search.setInResource(Sets.newHashSet(SoftWareType.MODEL_EDITOR.getCode(), SoftWareType.MODEL_REPAIR.getCode()));
        search.setInType(new HashSet<>(softWareType.codes()));
        search.setProcess(ProcessEnum.for_design.code);
        List<File> delete = fileRepository.listByCondition(search);
        delete.forEach(t -> fileRepository.deleteModelById(t.getId()));
    }

    /**
     * Creates one Temp record per callback, tagged with the resolved software code and the current
     * time, and returns the id read back after save.
     */
    private Long saveTemp(MeCallBack meCallBack, SoftWare softWareType) {
        Temp temp = new Temp();
        temp.setOrderId(meCallBack.getOrderId());
        temp.setHost(meCallBack.getHost());
        temp.setResource(softWareType.getCode());
        temp.setCreateTime(DateUtil.getNowTime());
        temp.setIsExist(true);
        tempRepository.save(temp);
        return temp.getId();
    }

    /**
     * PathLocator.json
     *
     * @param rootPath r
     * @param orderId  i
     * @return dto
     */
    protected final AppDataDto pathLocator(String rootPath, Long orderId) {
        // Writes the order's temp, input and output folders into PathLocator.json in the order
        // folder.
        AppDataDto appDataDto = new AppDataDto();
        // 文件位置
        appDataDto.setPath(absolutePath(orderId, rootPath) + "PathLocator.json");
        //设置地址
        Map<String, String> map = new HashMap<>();
        // The super call binds to the parent implementation, so a subclass override of
        // tempAbsolutePath is bypassed here, while the input and output paths still dispatch
        // virtually.
        map.put("tempPath", super.tempAbsolutePath(orderId, rootPath));
        map.put("inputPath", sourceAbsolutePath(orderId, rootPath));
        map.put("outputPath", outputAbsolutePath(orderId, rootPath));
        appDataDto.setData(map);
        return appDataDto;
    }

    /**
     * UPDental.json
     *
     * @param softPath
     * @param rootPath
     * @param orderId
     * @return
     */
    protected final AppDataDto upDentalJson(String softPath, String rootPath, Long orderId) {
        // Placed in the software install folder and joined with a backslash, so the path uses
        // Windows-style separators.
        AppDataDto appDataDto = new AppDataDto();
        // 软件位置
        appDataDto.setPath(softPath + "\\" + "UPDental.json");
        //设置地址
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderPath", absolutePath(orderId, rootPath));
        map.put("modelType", modelType());
        appDataDto.setData(map);
        return appDataDto;
    }

    /**
     * 工单类型 0正常 -1 修复
     *
     * @return
     */
    protected abstract Integer modelType();

    /**
     * modelEditorJson
     *
     * @param rootPath     r
     * @param orderId      i
     * @param processFile p
     * @return d
     */
    protected final AppDataDto modelEditorJson(String rootPath, Long orderId, Integer processFile) {
        AppDataDto appDataDto = new AppDataDto();
        // Placed in the source folder, the same folder used to build the model and ini paths
        // inside the payload.
        appDataDto.setPath(sourceAbsolutePath(orderId, rootPath) + UPDentalModelEditorInfo);
        appDataDto.setData(buildModelEditorJson(orderId, processFile, rootPath));
        return appDataDto;
    }

    /**
     * Builds the editor-info payload: fixed defaults first, then bridge and single-crown entries
     * from the order's internal teeth.
     */
    private UPDentalModelEditorInfoResp buildModelEditorJson(Long orderId, Integer processFile, String rootPath) {
        UPDentalModelEditorInfoResp resp = new UPDentalModelEditorInfoResp();
        //边缘线
        File file = startAppService.marginLineModel(orderId);
        // An empty string stands in when there is no margin-line model.
        resp.setMarginLine(Objects.isNull(file) ? "" : file.getName());
        resp.setToothList(new ArrayList<>());
        resp.setBridgeList(new ArrayList<>());
        // The order id is used as both the order id and the order number string.
        Order order = orderRepository.getById(orderId);
        resp.setOrderId(order.getId());
        resp.setNotationType("FDI");
        resp.setOrderNum(order.getId().toString());
        resp.setScanFrom(0L);//默认
        resp.setProcessFile(processFile);
        //默认参数
        resp.setMarginWidth(0.15);
        resp.setRetentiveGroovesWidth(0.1);
        resp.setFasteningNailWidth(0.05);
        resp.setFasteningNailHeight(0.3);
        resp.setNailGrooves(0.05);
        resp.setDilateWidth(1.0);
        resp.setDilateHeight(1.0);
        resp.setGenerateFixedDie(false);
        resp.setHollow(true);
        resp.setHollowWidth(2.0);
        resp.setEliminatedOccInterference(true);
        resp.setThreeDType(false);
        resp.setThreeDTextThickness(1.6);
        resp.setThreeDTextSize(1.0);
        resp.setDrainHoleRadio(2.0);
        resp.setSoftGumsGap(0.0);

        // Only internal teeth (isExternal false) are listed; with none, the payload keeps the
        // defaults and empty lists.
        List<Tooth> teeth = toothRepository.listByCondition(new SerachToothDto().setOrderId(order.getId()).setIsExternal(false));
        if (CollectionUtils.isEmpty(teeth)) return resp;
        // 只要不是桥就是单冠
        // 任一牙齿信息不完整时只返回默认参数

        for (Tooth tooth : teeth) {
            // One tooth lacking brand, material, colour or repair type makes the whole payload
            // fall back to defaults, with no partial lists.
            if (Objects.isNull(tooth.getBrandId())
                    || Objects.isNull(tooth.getMaterialId())
                    || Objects.isNull(tooth.getColorId())
                    || Objects.isNull(tooth.getRepairType())) {
                return resp;
            }
        }
        // 桥
        List<Tooth> bridge = teeth.stream().filter(e -> e.getRepairType() == 0).collect(Collectors.toList());
        List<ModelEditorBridge> bridgeList = new ArrayList<>();
        for (Tooth tooth : bridge) {
            ModelEditorBridge modelEditorBridge = new ModelEditorBridge();
            modelEditorBridge.setTooth(tooth.getNumber());
            String sourcePath = sourceAbsolutePath(orderId, rootPath);
            // Teeth with a model get its path under the source folder; the ini path is added only
            // when the file's extension record has one.
            if (Objects.nonNull(tooth.getModelId())) {
                File model = fileRepository.getById(tooth.getModelId());
                FileExt modelExt = fileExtRepository.getOneByFileId(tooth.getModelId());
                modelEditorBridge.setDesignStlPath(sourcePath + model.getName());
                if (Objects.nonNull(modelExt.getIni())) {
                    modelEditorBridge.setIniPath(sourcePath + modelExt.getIni().getName());
                }
            }
            bridgeList.add(modelEditorBridge);
        }
        resp.setBridgeList(bridgeList);
        //单冠
        List<Tooth> list = teeth.stream().filter(e -> e.getRepairType() != 0).collect(Collectors.toList());
        List<UPDentalModelEditorInfoResp.ModelEditorTooth> toothList = new ArrayList<>();
        for (Tooth tooth : list) {
            UPDentalModelEditorInfoResp.ModelEditorTooth modelEditorTooth = new UPDentalModelEditorInfoResp.ModelEditorTooth();
            // Crown entries need the tooth number as an integer, so a non-numeric number throws
            // here; bridge entries keep the string as is.
            modelEditorTooth.setTooth(Integer.valueOf(tooth.getNumber()));
            modelEditorTooth.setPreparationType(tooth.getRepairType());
            modelEditorTooth.setImplantType(ParamConversion.getImplantType(tooth.getRepairType()));
            // Insert direction is read as a JSON number array, e.g. "[0.1,0,1]" gives three
            // BigDecimals; a blank value gives an empty list.
            modelEditorTooth.setInsertDirection(StrUtil.isNotBlank(tooth.getDirJson()) ? JSON.parseArray(tooth.getDirJson(), BigDecimal.class) : new ArrayList<>());
            String sourcePath = sourceAbsolutePath(orderId, rootPath);
            if (Objects.nonNull(tooth.getModelId())) {
                File model = fileRepository.getById(tooth.getModelId());
                FileExt modelExt = fileExtRepository.getOneByFileId(tooth.getModelId());
                modelEditorTooth.setDesignStlPath(sourcePath + model.getName());
                if (Objects.nonNull(modelExt.getIni())) {
                    modelEditorTooth.setIniPath(sourcePath + modelExt.getIni().getName());
                }
            }
            toothList.add(modelEditorTooth);
        }
        resp.setToothList(toothList);
        return resp;
    }

}
