/*
 * Builds the launch and input files that a desktop CAD design program reads for one dental order,
 * and takes in that program's callback when the design is finished. sourceData returns four
 * path-plus-data entries: launcher settings, a locator of temp/input/output folders, the
 * design-input entity and a timestamped startup file. Building the design input also records the
 * CAD software on the order and may move it to the in-design status. callBack saves the output
 * models and their extension data, a temp record, the temp-file link and the tooth states, then
 * hands the order to the subclass's endWorkFlow and sets it to wait for processing. Subclasses
 * supply cadType, endWorkFlow and the inherited type() that tags saved records.
 */
package com.prinono.updentalpro.service.impl.app;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.prinono.updentalpro.enums.GenreEnum;
import com.prinono.updentalpro.enums.OrderStatusEnum;
import com.prinono.updentalpro.enums.ProcessEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.enums.StyleTypeEnum;
import com.prinono.updentalpro.enums.TaskType;
import com.prinono.updentalpro.enums.ToothStatusEnum;
import com.prinono.updentalpro.enums.software.SoftWare;
import com.prinono.updentalpro.enums.software.sonresult.CadResult;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.frame.international.International;
import com.prinono.updentalpro.pojo.dto.AppDataDto;
import com.prinono.updentalpro.pojo.dto.CommonDirectionsDTO;
import com.prinono.updentalpro.pojo.dto.ModelFileDto;
import com.prinono.updentalpro.pojo.dto.SourceDataDto;
import com.prinono.updentalpro.pojo.dto.callback.CadCallBack;
import com.prinono.updentalpro.pojo.dto.searchdto.SerachToothDto;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.SoftWareTempFile;
import com.prinono.updentalpro.pojo.entity.Temp;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.request.UpdateOrderFinishReq;
import com.prinono.updentalpro.pojo.response.design.CADBeasEntity;
import com.prinono.updentalpro.pojo.response.design.CadEquipmentEntity;
import com.prinono.updentalpro.pojo.response.design.CadMaterialEntity;
import com.prinono.updentalpro.pojo.response.design.CopingEntity;
import com.prinono.updentalpro.pojo.response.design.CopingStyleEntity;
import com.prinono.updentalpro.pojo.response.design.CrownEntity;
import com.prinono.updentalpro.pojo.response.design.CrownStyleEntity;
import com.prinono.updentalpro.pojo.response.design.ImplantInfo;
import com.prinono.updentalpro.pojo.response.design.InlayEntity;
import com.prinono.updentalpro.pojo.response.design.InlayStyleEntity;
import com.prinono.updentalpro.pojo.response.design.OnlyAbutment;
import com.prinono.updentalpro.pojo.response.design.OnlyAbutmentStyleEntity;
import com.prinono.updentalpro.pojo.response.design.OrderUPCADInputEntity;
import com.prinono.updentalpro.pojo.response.design.ReduceCopingEntity;
import com.prinono.updentalpro.pojo.response.design.ReduceCopingStyleEntity;
import com.prinono.updentalpro.pojo.response.design.ShoulderEntity;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.OrderFinishRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.SoftWareTempFileRepository;
import com.prinono.updentalpro.repository.TempRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.StartAppService;
import com.prinono.updentalpro.util.DateUtil;
import com.prinono.updentalpro.util.IdentityTrans;
import com.prinono.updentalpro.util.ParamConversion;
import com.prinono.updentalpro.util.TransLanguageUtil;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

/**
 * cad设计抽象类
 *
 */
public abstract class BaseCadAbstractAppService extends BaseAbstractAppService {

    /**
     * File name of the design-input JSON, appended directly to the order's source folder path in
     * upLinkDesignInfo.
     */
    private static final String UPLINKDESIGNINFO_JSON = "UPLinkDesignInfo.json";

    @Autowired
    private OrderRepository orderRepository;
    @Autowired
    private HttpServletRequest httpServletRequest;
    @Autowired
    private ToothRepository toothRepository;
    @Autowired
    private MaterialClassRepository materialClassRepository;
    @Autowired
    private FileRepository fileRepository;
    @Autowired
    private FileExtRepository fileExtRepository;
    @Autowired
    private TempRepository tempRepository;
    @Autowired
    private SoftWareTempFileRepository softWareTempFileRepository;
    @Autowired
    private StartAppService startAppService;
    @Autowired
    private International international;

    /**
     * 默认适配冠的牙齿编号
     */
    private final List<String> adaptiveCrown = Arrays.asList("33", "32", "31", "41", "42", "43");

    @Autowired
    private OrderFinishRepository orderFinishRepository;


    /**
     * Entry order is fixed: UPLink launcher file, PathLocator folder map, design-info input, then
     * the timestamped startup file. Building the design-info entry writes to the order row, so
     * calling this has side effects beyond returning data.
     */
    @Override
    public List<AppDataDto> sourceData(SourceDataDto sourceDataDto) {
        // Each AppDataDto pairs a target file path with the object to serialize there; this method
        // only builds them and writes no file itself.
        List<AppDataDto> list = new ArrayList<>();

        list.add(uplink(sourceDataDto.getSoftPath(), sourceDataDto.getRootPath(), sourceDataDto.getOrderId()));
        list.add(pathLocator(sourceDataDto.getRootPath(), sourceDataDto.getOrderId()));
        list.add(upLinkDesignInfo(sourceDataDto));
        list.add(uPlinkStartUp(sourceDataDto.getSoftPath(), sourceDataDto.getRootPath(), sourceDataDto.getOrderId()));

        return list;
    }


    /**
     * Handles the CAD program's completion JSON. Steps run in a fixed order: saveOutPutResult
     * fills toothModelMap and returns the new file ids; saveCadTempFile creates the temp record;
     * both results feed updateSoftWareTempFile; updateTeeth then reads toothModelMap to link each
     * tooth to its model. Moving updateTeeth earlier would leave every tooth's modelId null.
     * Always returns true; failures surface as exceptions.
     */
    @Override
    public Boolean callBack(String callBackJson) {
        CadCallBack cadCallBack = JSON.parseObject(callBackJson, CadCallBack.class);
        // requireNonNull throws a NullPointerException when the callback's task type code matches
        // no TaskType, before anything is written.
        SoftWare softWareType = Objects.requireNonNull(TaskType.getByCode(cadCallBack.getCallBack().getTaskType())).softWareType;

        //查询订单
        Order order = orderRepository.getById(cadCallBack.getOrderId());

        // Filled by saveOutPutResult with tooth id to saved file id, then consumed by updateTeeth.
        Map<Long, Long> toothModelMap = new HashMap<>();
        List<Long> outPutResultIds = saveOutPutResult(cadCallBack, softWareType, toothModelMap);
        Long tempId = saveCadTempFile(cadCallBack);
        updateSoftWareTempFile(cadCallBack, tempId, outPutResultIds);
        updateTeeth(cadCallBack, toothModelMap);

        // Subclass hook runs before the order status is moved on, so it still sees the order in
        // its pre-callback state.
        endWorkFlow(order);
        orderIntoNextStatus(order);
        // Stamps the design completion time on the order's finish record once all other writes are
        // done.
        orderFinishRepository.updateByOrderId(new UpdateOrderFinishReq()
                .setOrderId(order.getId())
                .setDesignTime(DateUtil.getNowTime()));
        return true;
    }

    /**
     * 流程节点处理
     */
    protected abstract void endWorkFlow(Order order);

    /**
     * 订单状态流转
     */
    private void orderIntoNextStatus(Order order) {
        // Resets hasChanged to false, which buildOrderUPCADInputEntity later reads to choose
        // update status 1 instead of 3 when the order is opened again with processFile 1.
        order.setStatus(OrderStatusEnum.WAIT_PROCESSING.code);
        order.setHasChanged(false);
        orderRepository.updateById(order);
    }

    /**
     * 临时文件更新
     */
    private void updateSoftWareTempFile(CadCallBack cadCallBack, Long tempId, List<Long> outPutResultIds) {
        // When no record matches the callback's temp-file id, the update is skipped silently and
        // the callback still succeeds.
        SoftWareTempFile softWareTempFile = softWareTempFileRepository.getById(cadCallBack.getSoftWareTempFileId());
        if (Objects.nonNull(softWareTempFile)) {
            softWareTempFile.setTempId(tempId);
            // Stores the ids returned by saveOutPutResult, in the same order as the saved models.
            softWareTempFile.setOutputModelIds(outPutResultIds);
            softWareTempFileRepository.updateById(softWareTempFile);
        }
    }

    /**
     * 保存cad输出的结果文件
     */
    @NotNull
    private List<Long> saveOutPutResult(CadCallBack cadCallBack, SoftWare softWareType, Map<Long, Long> toothModelMap) {
        // Keeps only models whose type is not among the designer temp codes. The rest are stored
        // as result files for the CAM stage.
        List<ModelFileDto> outPutResult = cadCallBack.getModelList().stream().filter(t -> !SoftWareType.DESIGNER.Temp.codes().contains(t.getType())).collect(Collectors.toList());

        // Clears the order's existing models of the CadResult types before saving, so a repeated
        // callback replaces earlier results instead of adding to them. The empty anonymous
        // subclass is only a way to call codes() on CadResult.
        fileRepository.deleteModelByTypes(cadCallBack.getOrderId(), new CadResult() {}.codes());
        for (ModelFileDto modelFileDto : outPutResult) {
            File file = new File();
            file.setOrderId(cadCallBack.getOrderId());
            file.setName(modelFileDto.getName());
            file.setHost(cadCallBack.getHost());
            // Resource comes from the subclass's type(), not from the callback's task type.
            file.setResource(type().getCode());
            file.setType(modelFileDto.getType());
            file.setLocalUrl(modelFileDto.getLocalUrl());
            file.setCloudUrl(modelFileDto.getCloudUrl());
            file.setCreateTime(DateUtil.getNowTime());
            file.setSize(modelFileDto.getSize());
            file.setProcess(ProcessEnum.for_cam.code);
            file.setIsExist(true);
            file.setIsExternal(false);

            // The generated id is read right after save, both for the extension row and for the
            // returned list.
            fileRepository.save(file);
            FileExt fileExt = saveFileExt(modelFileDto, file, cadCallBack);
            // Keyed by the tooth id parsed from the file's folder; when two output files sit in
            // the same tooth folder, the later one wins.
            toothModelMap.put(fileExt.getToothId(), file.getId());
            // Writing the id back into the DTO lets the final stream collect the new ids without a
            // second query.
            modelFileDto.setId(file.getId());
        }
        // Returns one id per filtered model; an empty model list gives an empty list, and the
        // delete above still runs.
        return outPutResult.stream().map(ModelFileDto::getId).collect(Collectors.toList());
    }

    /**
     * 牙齿更新
     */
    private void updateTeeth(CadCallBack callBackDto, Map<Long, Long> toothModelMap) {
        // 获取具体哪些牙齿
        Set<Long> toothId =
                callBackDto.getCallBack().getUploadFiles()
                        .stream()
                        .map(CadCallBack.UploadFiles::getDesginUnitUuid)
                        .map(Long::valueOf).collect(Collectors.toSet());
        // Only teeth named in the callback are changed; other teeth of the order keep their
        // status.
        List<Tooth> teeth = toothRepository.getByIds(toothId);

        // 未进行嵌套 - 等待嵌套
        for (Tooth tooth : teeth) {
            if (Objects.isNull(tooth.getStatus())) {
                tooth.setStatus(ToothStatusEnum.WAIT_SCAN_MODEL.code);
            }
            // Every listed tooth ends in the wait-for-nesting state.
            tooth.setStatus(ToothStatusEnum.WAIT_NEST.code);
            // Null when no output file was saved in that tooth's folder, which clears any previous
            // model link.
            tooth.setModelId(toothModelMap.get(tooth.getId()));
            toothRepository.updateById(tooth);

            // 同一牙位的种植体一并置为等待嵌套
            Tooth plant = toothRepository.oneByCondition(new SerachToothDto()
                    .setOrderId(callBackDto.getOrderId())
                    .setNumber(tooth.getNumber())
                    .setInRepairType(StyleTypeEnum.getAllOnlyPlant()));
            if (Objects.nonNull(plant)) {
                plant.setStatus(ToothStatusEnum.WAIT_NEST.code);
                toothRepository.updateById(plant);
            }
        }

    }


    /**
     * 保存cad生成的临时文件
     */
    private Long saveCadTempFile(CadCallBack callBackDto) {
        // Resolves the software type from the task type code the same way callBack does; an
        // unknown code throws here too.
        SoftWare softWareType = Objects.requireNonNull(TaskType.getByCode(callBackDto.getCallBack().getTaskType())).softWareType;
        Temp temp = new Temp();
        temp.setOrderId(callBackDto.getOrderId());
        temp.setResource(softWareType.getCode());
        temp.setHost(callBackDto.getHost());
        temp.setCreateTime(DateUtil.getNowTime());
        temp.setIsExist(true);

        // The id read after save is the value linked to the temp-file record.
        tempRepository.save(temp);
        return temp.getId();
    }

    /**
     * 保存文件的扩展信息
     */
    private FileExt saveFileExt(ModelFileDto modelFileDto, File file, CadCallBack cadCallBack) {

        // Height per upload entry, keyed by the name of that entry's first file. get(0) throws
        // when an entry has no files; on duplicate names the later entry's value is kept.
        Map<String, BigDecimal> highMap = cadCallBack.getCallBack().getUploadFiles().stream()
                .collect(Collectors.toMap(
                        uploadFile -> uploadFile.getFiles().get(0).getFileName(),
                        uploadFile -> new BigDecimal(uploadFile.getHeight()),
                        (first, second) -> second
                ));
        // 添加外壳点信息
        Map<String, Integer> outerStartIndexMap = cadCallBack.getCallBack().getUploadFiles().stream()
                .collect(Collectors.toMap(
                        uploadFile -> uploadFile.getFiles().get(0).getFileName(),
                        t -> Objects.isNull(t.getOuterStartIndex()) ? 0 : t.getOuterStartIndex().intValue(),
                        (first, second) -> second
                ));

        // 构建牙齿退缩, 退缩的牙齿 和滑向
        Map<String, List<Integer>> retractToothMap = cadCallBack.getCallBack().getUploadFiles().stream()
                .flatMap(uploadFile -> uploadFile.getFiles().stream())
                .filter(t -> !CollectionUtils.isEmpty(t.getRetractTooth()))
                .collect(Collectors.toMap(CadCallBack.Files::getFileName, CadCallBack.Files::getRetractTooth, (first, second) -> second));


        // 牙齿id取自文件所在目录名
        Path path = Paths.get(file.getLocalUrl());
        // Takes the name of the file's parent folder, e.g. local url /data/out/12345/crown.stl
        // gives folder 12345 and tooth id 12345. A non-numeric folder name throws
        // NumberFormatException, and a path without a parent folder throws NullPointerException.
        String parentDirName = path.getParent().getFileName().toString();

        FileExt fileExt = new FileExt();
        fileExt.setImg(modelFileDto.getImage());
        fileExt.setFileId(file.getId());
        fileExt.setToothId(Long.parseLong(parentDirName));
        // Height, outer start index and retract list are looked up by the saved file's name, so
        // they stay null unless that name equals the upload entry's file name.
        fileExt.setHeight(highMap.get(file.getName()));
        fileExt.setIni(modelFileDto.getIni());
        fileExt.setExtension(modelFileDto.getExtension());
        fileExt.setLengthSpecification(modelFileDto.getLengthSpecification());
        fileExt.setHeightSpecification(modelFileDto.getHeightSpecification());
        fileExt.setWidthSpecification(modelFileDto.getWidthSpecification());
        fileExt.setDesignModelArea(modelFileDto.getDesignModelArea());
        fileExt.setDesignModelPerimeter(modelFileDto.getDesignModelPerimeter());
        fileExt.setOuterStartIndex(outerStartIndexMap.get(file.getName()));
        fileExt.setRetractTooth(retractToothMap.get(file.getName()));
        fileExtRepository.save(fileExt);
        return fileExt;
    }


    /**
     * 获取文件名中第一个点之前的部分
     */
    private String getFileNamePrefix(String fileName) {
        // Null in gives null out.
        if (fileName == null) {
            return null;
        }
        int dotIndex = fileName.indexOf(".");
        // Cuts at the first dot: scan.part.stl gives scan, and a name without a dot is returned
        // whole.
        return dotIndex == -1 ? fileName : fileName.substring(0, dotIndex);
    }

    /**
     * Startup file name is the current stamp, an underscore, then the order id. A stamp of 123
     * with order 42 gives 123_42.json, placed in the UPlinkStartUp subfolder of softPath with
     * backslash separators. Only this entry sets type 1. The data carries the order's design
     * folder, empty CAD file and version fields, and the subclass's cadType.
     */
    final protected AppDataDto uPlinkStartUp(String softPath, String rootPath, Long orderId) {

        int time = com.prinono.cnc.networkhandler.utils.DateUtil.nowByStamp();
        String uPlinkStartUpName = time + "_" + orderId + ".json";
        AppDataDto appDataDto = new AppDataDto();
        appDataDto.setType(1);
        appDataDto.setPath(softPath + "\\" + "UPlinkStartUp\\" + uPlinkStartUpName);

        Map<String, Object> map = new HashMap<>();
        map.put("designPath", absolutePath(orderId, rootPath));
        map.put("cadFilePath", "");
        map.put("cadVersion", "");
        map.put("cadType", cadType());
        appDataDto.setData(map);
        return appDataDto;

    }

    /**
     * Same data as uPlinkStartUp but written to the fixed UPLink.json in softPath, so each call
     * overwrites the previous launcher settings.
     */
    final protected AppDataDto uplink(String softPath, String rootPath, Long orderId) {
        AppDataDto appDataDto = new AppDataDto();
        appDataDto.setPath(softPath + "\\" + "UPLink.json");
        Map<String, Object> map = new HashMap<>();
        map.put("designPath", absolutePath(orderId, rootPath));
        map.put("cadFilePath", "");
        map.put("cadVersion", "");
        map.put("cadType", cadType());
        appDataDto.setData(map);
        return appDataDto;
    }

    /**
     * PathLocator.json is appended directly to absolutePath's result. Its map points to the
     * order's temp, source and output folders under rootPath.
     */
    final protected AppDataDto pathLocator(String rootPath, Long orderId) {
        AppDataDto appDataDto = new AppDataDto();
        appDataDto.setPath(absolutePath(orderId, rootPath) + "PathLocator.json");
        Map<String, String> map = new HashMap<>();
        map.put("cadTempPath", tempAbsolutePath(orderId, rootPath));
        map.put("inputPath", sourceAbsolutePath(orderId, rootPath));
        map.put("outputPath", outputAbsolutePath(orderId, rootPath));

        appDataDto.setData(map);
        return appDataDto;
    }

    /**
     * Value placed under cadType in both launcher files; each subclass decides what it is.
     */
    protected abstract Object cadType();

    /**
     * Building the data also updates the order row through buildOrderUPCADInputEntity.
     */
    final protected AppDataDto upLinkDesignInfo(SourceDataDto sourceDataDto) {
        AppDataDto appDataDto = new AppDataDto();
        appDataDto.setPath(sourceAbsolutePath(sourceDataDto.getOrderId(), sourceDataDto.getRootPath()) + UPLINKDESIGNINFO_JSON);
        appDataDto.setData(buildOrderUPCADInputEntity(sourceDataDto));
        return appDataDto;
    }

    /**
     * 构建cad入参
     */
    protected OrderUPCADInputEntity buildOrderUPCADInputEntity(SourceDataDto sourceDataDto) {

        // Assembles the design input for one order. Order fields and request headers fill the
        // header part; the order's non-external teeth then fill restorations, implant pieces,
        // margin line and common directions.
        Long orderId = sourceDataDto.getOrderId();
        String rootPath = sourceDataDto.getRootPath();
        Integer processFile = sourceDataDto.getProcessFile();

        OrderUPCADInputEntity upcadInput = new OrderUPCADInputEntity();
        Order order = orderRepository.getById(orderId);

        // 更新cad软件
        order.setCadSoftware(type().getCode());
        // Status only moves forward: it becomes IN_DESIGN when the software is not EXO_CAD and the
        // current code is lower, so an order already past design keeps its status.
        if (sourceDataDto.getSoftWareType() != SoftWareType.EXO_CAD.getCode() && order.getStatus() < OrderStatusEnum.IN_DESIGN.code) {
            order.setStatus(OrderStatusEnum.IN_DESIGN.code);
        }
        orderRepository.updateById(order);

        upcadInput.setOrderType(1);
        // Export mode labels the case with the patient name; otherwise the order id as text is the
        // label.
        if (sourceDataDto.getForExport()) {
            upcadInput.setName(order.getPatientName());
        } else {
            upcadInput.setName(String.valueOf(order.getId()));
        }
        upcadInput.setPatientName(order.getPatientName());
        upcadInput.setOrderId(order.getId());
        upcadInput.setPath(outputAbsolutePath(orderId, rootPath));
        // Notation defaults to FDI and is replaced by the upper-cased GenreEnum message when the
        // order has a genre code.
        upcadInput.setNotationType("FDI");
        upcadInput.setDentitionType(order.getDentitionType());
        if (Objects.nonNull(order.getIfGenre())) {
            upcadInput.setNotationType(GenreEnum.getByCode(order.getIfGenre()).msg.toUpperCase(Locale.ROOT));
        }
        upcadInput.setScannerType(1);
        upcadInput.setOrigin(httpServletRequest.getRequestURL().toString().replaceAll(httpServletRequest.getRequestURI().substring(1), "") + "cloudServer/cloud/cadcam/");
        // Update status: with processFile 1 it is 1 for an unchanged order (hasChanged null or
        // false) and 3 for a changed one; otherwise 1 for DESIGNER and 3 for any other software.
        if (processFile.equals(1)) {
            upcadInput.setUpdateStatus(Objects.isNull(order.getHasChanged()) || order.getHasChanged().equals(false) ? 1 : 3);
        } else if (sourceDataDto.getSoftWareType() == SoftWareType.DESIGNER.getCode()) {
            upcadInput.setUpdateStatus(1);
        } else {
            upcadInput.setUpdateStatus(3);
        }
        // Language comes from the Accept-Language header through TransLanguageUtil.
        upcadInput.setLanguage(TransLanguageUtil.languageTrans(httpServletRequest.getHeader("Accept-Language")));

        // External teeth are left out of the CAD input.
        List<Tooth> teeth = toothRepository.listByCondition(new SerachToothDto().setOrderId(orderId).setIsExternal(false));
        // With no teeth, the header-only input is returned, and restorations, implants, margin
        // line and common directions stay unset.
        if (CollectionUtils.isEmpty(teeth)) {
            return upcadInput;
        }

        // Restorations come before implant pieces; setRepair throws when a tooth lacks a repair
        // type or material id, stopping the whole build.
        setRepair(upcadInput, teeth, sourceDataDto, type().getCode());
        setPlant(upcadInput, teeth, order.getId());

        // Margin line is the name of the model returned by marginLineModel, or an empty string
        // when there is none.
        File file = startAppService.marginLineModel(orderId);
        upcadInput.setMarginLine(Objects.isNull(file) ? "" : file.getName());
        upcadInput.setCommonDirections(this.buildCommonDirectionsDTO(teeth));
        return upcadInput;
    }

    //公共方向
    private CommonDirectionsDTO buildCommonDirectionsDTO(List<Tooth> teeth) {
        // Counts only personalized-abutment and screw-retained teeth. Numbers below 30 go to
        // upperJawCount and numbers above 30 to lowerJawCount; 30 counts in neither group. Each
        // flag becomes 1 only when its group holds two or more teeth, e.g. abutments at 14 and 15
        // plus one at 36 give (1, 0).
        List<Tooth> filterPlant = teeth.stream().filter(o -> Objects.equals(o.getRepairType(), StyleTypeEnum.TOOTH_PERSONALIZE_ABUTMENT_TYPE.code)
                || Objects.equals(o.getRepairType(), StyleTypeEnum.TOOTH_SCREWRETAINED_TYPE.code)).collect(Collectors.toList());
        Long upperJawCount = filterPlant.stream().filter(o -> Integer.parseInt(o.getNumber()) < 30).count();
        Integer upperAbutment = upperJawCount > 1L ? 1 : 0;
        Long lowerJawCount = filterPlant.stream().filter(o -> Integer.parseInt(o.getNumber()) > 30).count();
        Integer lowerAbutment = lowerJawCount > 1L ? 1 : 0;
        return new CommonDirectionsDTO(upperAbutment, lowerAbutment);
    }


    /**
     * Label is the translated repair type, an underscore and the tooth number. For bridges and rod
     * clamps the comma-separated numbers become underscores, so 14,15,16 gives label_14_15_16.
     */
    protected String designFileName(Tooth tooth) {
        String toothTypeInternational = international.getSingleConvert("styleType", String.valueOf(tooth.getRepairType()));
        if (tooth.getRepairType().equals(StyleTypeEnum.TOOTH_BRIDGE_TYPE.code) || tooth.getRepairType().equals(StyleTypeEnum.TOOTH_ROD_CLAMP_TYPE.code)) {
            return toothTypeInternational + "_" + tooth.getNumber().replace(",", "_");
        }
        return toothTypeInternational + "_" + tooth.getNumber();
    }

    /**
     * Implant file name is order id, tooth number and enum name joined by underscores, e.g. order
     * 42 tooth 36 gives 42_36_ followed by the style name.
     */
    protected String implantFilename(Tooth plant) {
        return plant.getOrderId() + "_" + plant.getNumber() + "_" + StyleTypeEnum.getByCode(plant.getRepairType()).name;
    }

    /**
     * 设置修复体
     */
    private void setRepair(OrderUPCADInputEntity upcadInput, List<Tooth> teeth, SourceDataDto sourceDataDto, Integer type) {
        // isCadCam is true for any software other than DESIGNER and EXO_CAD. In that case coping,
        // reduced-coping and the bridge variants are skipped, while crowns, inlays, onlays and
        // veneers are still built.
        Boolean isCadCam = !Arrays.asList(SoftWareType.DESIGNER.getCode(), SoftWareType.EXO_CAD.getCode()).contains(type);
        //冠
        List<CrownEntity> crownEntitys = new ArrayList<>();
        //牙核
        List<CopingEntity> copingEntitys = new ArrayList<>();
        //减高
        List<ReduceCopingEntity> reduceCopingEntitys = new ArrayList<>();
        //桥减高
        List<ReduceCopingEntity> reduceCopingBridges = new ArrayList<>();
        //嵌体
        List<InlayEntity> inlayEntitys = new ArrayList<>();
        //高嵌体
        List<InlayEntity> onlay = new ArrayList<>();


        //贴面
        List<InlayEntity> veneers = new ArrayList<>();

        //全冠桥
        List<CADBeasEntity> crownBridges = new ArrayList<>();
        //牙核桥
        List<CADBeasEntity> copingBridges = new ArrayList<>();
        //蜡桥
        List<CADBeasEntity> waxBridges = new ArrayList<>();
        //蜡全冠
        List<CrownEntity> waxCrowns = new ArrayList<>();
        //桥
        List<CADBeasEntity> bridges = new ArrayList<>();

        // One material lookup for all teeth; a missing id falls back to an empty name with fixed
        // minimum thickness 0.43.
        Map<Long, MaterialClass> materialMap = materialClassRepository.map();
        for (Tooth tooth : teeth) {
            // Each tooth must carry both a repair type and a material id, even bridges, which use
            // no material.
            if (tooth.getRepairType() != null && tooth.getMaterialId() != null) {
                Order order = orderRepository.getById(tooth.getOrderId());
                String filename = designFileName(tooth);
                Integer toothType = tooth.getRepairType();
                // Bridges only carry tooth numbers, uuid, file name and insertion direction; the
                // continue skips material, equipment and implant lookup. Each comma-separated
                // number is converted with the order and rejoined, and deleteCharAt drops the
                // trailing comma.
                if (toothType == StyleTypeEnum.TOOTH_BRIDGE_TYPE.code) {
                    CADBeasEntity bridge = new CADBeasEntity();
                    StringBuffer sb = new StringBuffer();
                    for (String s : tooth.getNumber().split(",")) {
                        sb.append(IdentityTrans.fileNumberTrans(Integer.parseInt(s), order)).append(",");
                    }
                    bridge.setTooth(sb.deleteCharAt(sb.length() - 1).toString());
                    bridge.setDesginUnitUuid(String.valueOf(tooth.getId()));
                    bridge.setFilename(filename);
                    // Insertion direction is the tooth's JSON array of decimals, or an empty list
                    // when the JSON is blank; this rule repeats in every branch below.
                    bridge.setInsertDirection(StrUtil.isNotBlank(tooth.getDirJson()) ? JSON.parseArray(tooth.getDirJson(), BigDecimal.class) : new ArrayList<>());
                    bridges.add(bridge);
                    // Setting the same list on every pass is harmless; the entity ends up holding
                    // every bridge, and categories with no teeth are never set.
                    upcadInput.setBridges(bridges);
                    continue;
                }
                MaterialClass sysMaterial = materialMap.get(tooth.getMaterialId());
                if (sysMaterial == null) {
                    sysMaterial = new MaterialClass();
                    sysMaterial.setMaterialName("");
                    sysMaterial.setMinThickness(new BigDecimal("0.43"));
                }
                CadMaterialEntity material = new CadMaterialEntity();
                material.setId(sysMaterial.getId());
                material.setMaterialName(sysMaterial.getMaterialName());
                material.setDrop(sysMaterial.getDrop());
                material.setMinThickness(sysMaterial.getMinThickness());
                material.setMinConnectorArea(sysMaterial.getMinConnectorarea());
                material.setMinConnectorStrength(sysMaterial.getMinConnectorstrength());
                ShoulderEntity shoulderEntity = new ShoulderEntity();
                // Equipment values are fixed and identical for every tooth.
                CadEquipmentEntity equipment = new CadEquipmentEntity();
                equipment.setId(1L);
                equipment.setName("UPMILLP5");
                equipment.setMilling(0);
                equipment.setDrillType(1);
                equipment.setDrillRadius(new BigDecimal("0.45"));
                String implantFilename = "";
                // Finds an implant-only tooth sharing this tooth's number, which adds implant info
                // to copings, reduced copings and crowns.
                Tooth plant = toothRepository.oneByCondition(new SerachToothDto()
                        .setOrderId(sourceDataDto.getOrderId())
                        .setNumber(tooth.getNumber())
                        .setInRepairType(StyleTypeEnum.getAllOnlyPlant()));
                if (Objects.nonNull(plant)) {
                    implantFilename = implantFilename(plant);
                }
                // Expects a single tooth number, converted for the order; a comma-separated number
                // throws NumberFormatException.
                String filemuber = String.valueOf(IdentityTrans.fileNumberTrans(Integer.valueOf(tooth.getNumber()), order));

                if (toothType == StyleTypeEnum.TOOTH_INNERCROWN_TYPE.code && !isCadCam) {
                    CopingStyleEntity coping = new CopingStyleEntity();
                    // NOTE: 牙核默认最小厚度
                    coping.setThickness(sysMaterial.getMinThickness());
                    CopingEntity copingEntity = new CopingEntity();
                    copingEntity.setCopingStyleEntity(coping);
                    copingEntity.setCadMaterial(material);
                    copingEntity.setEquipment(equipment);

                    copingEntity.setDesginUnitUuid(String.valueOf(tooth.getId()));
                    if (Objects.nonNull(plant)) {
                        copingEntity.setImplantInfo(getImplantInfo(plant, implantFilename));
                        if (plant.getRepairType() == StyleTypeEnum.TOOTH_SCREWRETAINED_TYPE.code) {
                            copingEntity.setDesginUnitUuid(String.valueOf(tooth.getId()));
                        }
                    }
                    copingEntity.setTooth(filemuber);
                    copingEntity.setShoulder(shoulderEntity);
                    copingEntity.setFilename(filename);
                    copingEntity.setInsertDirection(StrUtil.isNotBlank(tooth.getDirJson()) ?
                            JSON.parseArray(tooth.getDirJson(), BigDecimal.class) : new ArrayList<>());
                    copingEntitys.add(copingEntity);
                    upcadInput.setCopingStyles(copingEntitys);
                } else if (toothType == StyleTypeEnum.TOOTH_CROWNBACKCUT_TYPE.code && !isCadCam) {
                    ReduceCopingStyleEntity reduceCoping = new ReduceCopingStyleEntity();
                    ReduceCopingEntity reduceCopingEntity = new ReduceCopingEntity();
                    reduceCopingEntity.setCadMaterial(material);
                    reduceCopingEntity.setEquipment(equipment);

                    reduceCopingEntity.setReduceCopingStyle(reduceCoping);
                    reduceCopingEntity.setDesginUnitUuid(String.valueOf(tooth.getId()));
                    if (Objects.nonNull(plant)) {
                        reduceCopingEntity.setImplantInfo(getImplantInfo(plant, implantFilename));
                        if (plant.getRepairType() == StyleTypeEnum.TOOTH_SCREWRETAINED_TYPE.code) {
                            reduceCopingEntity.setDesginUnitUuid(String.valueOf(tooth.getId()));
                        }
                    }
                    reduceCopingEntity.setTooth(filemuber);
                    reduceCopingEntity.setShoulder(shoulderEntity);
                    reduceCopingEntity.setFilename(filename);
                    if (toothType == StyleTypeEnum.TOOTH_CROWNBACKCUT_TYPE.code) {
                        reduceCopingEntity.setInsertDirection(StrUtil.isNotBlank(tooth.getDirJson()) ? JSON.parseArray(tooth.getDirJson(), BigDecimal.class) : new ArrayList<>());
                        reduceCopingEntitys.add(reduceCopingEntity);
                        upcadInput.setReduceCopingStyles(reduceCopingEntitys);
                    }
                } else if (toothType == StyleTypeEnum.TOOTH_CROWNBACKCUT_BRIDGE_TYPE.code && !isCadCam) {
                    ReduceCopingStyleEntity reduceCoping = new ReduceCopingStyleEntity();
                    ReduceCopingEntity reduceCopingEntity = new ReduceCopingEntity();
                    reduceCopingEntity.setCadMaterial(material);
                    reduceCopingEntity.setEquipment(equipment);

                    reduceCopingEntity.setReduceCopingStyle(reduceCoping);
                    reduceCopingEntity.setDesginUnitUuid(String.valueOf(tooth.getId()));
                    reduceCopingEntity.setTooth(filemuber);
                    reduceCopingEntity.setShoulder(shoulderEntity);
                    reduceCopingEntity.setFilename(filename);
                    reduceCopingEntity.setInsertDirection(StrUtil.isNotBlank(tooth.getDirJson()) ? JSON.parseArray(tooth.getDirJson(), BigDecimal.class) : new ArrayList<>());
                    reduceCopingBridges.add(reduceCopingEntity);
                    upcadInput.setReduceCopingBridge(reduceCopingBridges);
                } else if (toothType == StyleTypeEnum.TOOTH_FULLCROWN_TYPE.code || toothType == StyleTypeEnum.TOOTH_WAX_FULLCROWN_TYPE.code) {
                    CrownStyleEntity crown = new CrownStyleEntity();
                    CrownEntity crownEntity = new CrownEntity();
                    crownEntity.setCadMaterial(material);
                    crownEntity.setEquipment(equipment);

                    crownEntity.setCrownStyleEntity(crown);
                    crownEntity.setDesginUnitUuid(String.valueOf(tooth.getId()));
                    // Numbers are matched as exact strings, so only the single tooth numbers in
                    // adaptiveCrown get template type 0.
                    if (adaptiveCrown.contains(tooth.getNumber())) {
                        crownEntity.setTemplateType(0);
                    }
                    if (Objects.nonNull(plant)) {
                        crownEntity.setImplantInfo(getImplantInfo(plant, implantFilename));
                        if (plant.getRepairType() == StyleTypeEnum.TOOTH_SCREWRETAINED_TYPE.code) {
                            crownEntity.setDesginUnitUuid(String.valueOf(tooth.getId()));
                        }
                    }
                    crownEntity.setTooth(filemuber);
                    crownEntity.setShoulder(shoulderEntity);
                    crownEntity.setFilename(filename);
                    // Crowns, inlays and veneers each take their own AI generation parameters from
                    // the request; onlays take none.
                    crownEntity.setAiCrownGenerateParameter(sourceDataDto.getCrown());
                    crownEntity.setInsertDirection(StrUtil.isNotBlank(tooth.getDirJson()) ? JSON.parseArray(tooth.getDirJson(), BigDecimal.class) : new ArrayList<>());

                    if (toothType == StyleTypeEnum.TOOTH_FULLCROWN_TYPE.code) {
                        crownEntitys.add(crownEntity);
                        upcadInput.setCrownStyles(crownEntitys);
                    }
                    if (toothType == StyleTypeEnum.TOOTH_WAX_FULLCROWN_TYPE.code) {
                        waxCrowns.add(crownEntity);
                        upcadInput.setWaxCrown(waxCrowns);
                    }
                } else if (toothType == StyleTypeEnum.TOOTH_INLAY_TYPE.code) {
                    InlayStyleEntity inlay = new InlayStyleEntity();
                    InlayEntity inlayEntity = new InlayEntity();
                    inlayEntity.setCadMaterial(material);
                    inlayEntity.setEquipment(equipment);

                    inlayEntity.setInlayStyleEntity(inlay);
                    inlayEntity.setDesginUnitUuid(String.valueOf(tooth.getId()));


                    inlayEntity.setTooth(filemuber);
                    inlayEntity.setShoulder(shoulderEntity);
                    inlayEntity.setFilename(filename);
                    inlayEntity.setAiCrownGenerateParameter(sourceDataDto.getInlay());
                    inlayEntity.setInsertDirection(StrUtil.isNotBlank(tooth.getDirJson()) ? JSON.parseArray(tooth.getDirJson(), BigDecimal.class) : new ArrayList<>());


                    inlayEntitys.add(inlayEntity);
                    upcadInput.setInlayStyles(inlayEntitys);
                } else if (toothType == StyleTypeEnum.TOOTH_HIGH_INLAY_TYPE.code) {
                    InlayStyleEntity inlay = new InlayStyleEntity();
                    InlayEntity inlayEntity = new InlayEntity();
                    inlayEntity.setCadMaterial(material);
                    inlayEntity.setEquipment(equipment);

                    inlayEntity.setInlayStyleEntity(inlay);
                    inlayEntity.setDesginUnitUuid(String.valueOf(tooth.getId()));


                    inlayEntity.setFilename(filename);
                    inlayEntity.setTooth(filemuber);
                    inlayEntity.setShoulder(shoulderEntity);
                    inlayEntity.setInsertDirection(StrUtil.isNotBlank(tooth.getDirJson()) ? JSON.parseArray(tooth.getDirJson(), BigDecimal.class) : new ArrayList<>());

                    onlay.add(inlayEntity);
                    upcadInput.setOnlay(onlay);
                } else if (toothType == StyleTypeEnum.TOOTH_VENEER_TYPE.code) {
                    InlayStyleEntity inlay = new InlayStyleEntity();
                    InlayEntity inlayEntity = new InlayEntity();
                    inlayEntity.setCadMaterial(material);
                    inlayEntity.setEquipment(equipment);

                    inlayEntity.setDesginUnitUuid(String.valueOf(tooth.getId()));


                    inlayEntity.setTooth(filemuber);
                    inlayEntity.setFilename(filename);
                    inlayEntity.setInlayStyleEntity(inlay);
                    inlayEntity.setAiCrownGenerateParameter(sourceDataDto.getVeneer());
                    inlayEntity.setShoulder(shoulderEntity);
                    inlayEntity.setInsertDirection(StrUtil.isNotBlank(tooth.getDirJson()) ? JSON.parseArray(tooth.getDirJson(), BigDecimal.class) : new ArrayList<>());

                    veneers.add(inlayEntity);
                    upcadInput.setVeneers(veneers);
                } else if (toothType == StyleTypeEnum.TOOTH_INNERCROWN_BRIDGE_TYPE.code && !isCadCam) {

                    CADBeasEntity cadBeasEntity = new CADBeasEntity();
                    cadBeasEntity.setCadMaterial(material);
                    cadBeasEntity.setEquipment(equipment);

                    cadBeasEntity.setDesginUnitUuid(String.valueOf(tooth.getId()));
                    cadBeasEntity.setFilename(filename);
                    cadBeasEntity.setTooth(filemuber);
                    cadBeasEntity.setShoulder(shoulderEntity);
                    cadBeasEntity.setInsertDirection(StrUtil.isNotBlank(tooth.getDirJson()) ? JSON.parseArray(tooth.getDirJson(), BigDecimal.class) : new ArrayList<>());
                    copingBridges.add(cadBeasEntity);
                    upcadInput.setCopingBridge(copingBridges);
                } else if (toothType == StyleTypeEnum.TOOTH_FULLCROWN_BRIDGE_TYPE.code && !isCadCam) {
                    CADBeasEntity cadBeasEntity = new CADBeasEntity();
                    cadBeasEntity.setCadMaterial(material);
                    cadBeasEntity.setEquipment(equipment);

                    cadBeasEntity.setDesginUnitUuid(String.valueOf(tooth.getId()));
                    cadBeasEntity.setFilename(filename);
                    cadBeasEntity.setTooth(filemuber);
                    cadBeasEntity.setShoulder(shoulderEntity);
                    cadBeasEntity.setInsertDirection(StrUtil.isNotBlank(tooth.getDirJson()) ? JSON.parseArray(tooth.getDirJson(), BigDecimal.class) : new ArrayList<>());
                    crownBridges.add(cadBeasEntity);
                    upcadInput.setCrownBridge(crownBridges);
                } else if (toothType == StyleTypeEnum.TOOTH_WAX_BRIDGE_TYPE.code && !isCadCam) {
                    CADBeasEntity cadBeasEntity = new CADBeasEntity();
                    cadBeasEntity.setCadMaterial(material);
                    cadBeasEntity.setEquipment(equipment);

                    cadBeasEntity.setDesginUnitUuid(String.valueOf(tooth.getId()));
                    cadBeasEntity.setFilename(filename);
                    cadBeasEntity.setTooth(filemuber);
                    cadBeasEntity.setShoulder(shoulderEntity);
                    cadBeasEntity.setInsertDirection(StrUtil.isNotBlank(tooth.getDirJson()) ? JSON.parseArray(tooth.getDirJson(), BigDecimal.class) : new ArrayList<>());
                    waxBridges.add(cadBeasEntity);
                    upcadInput.setWaxBridge(waxBridges);
                } else if (toothType == StyleTypeEnum.TOOTH_WAX_FULLCROWN_TYPE.code && !isCadCam) {
                    CADBeasEntity cadBeasEntity = new CADBeasEntity();
                    cadBeasEntity.setCadMaterial(material);
                    cadBeasEntity.setEquipment(equipment);

                    cadBeasEntity.setDesginUnitUuid(String.valueOf(tooth.getId()));
                    cadBeasEntity.setFilename(filename);
                    cadBeasEntity.setTooth(filemuber);
                    cadBeasEntity.setShoulder(shoulderEntity);
                }
            } else {
                // Any tooth lacking repair type or material id aborts the whole input build with
                // lack_of_necessary_information.
                throw new BusinessRuntimeException(StateCodeEnum.lack_of_necessary_information);
            }
        }
    }

    /**
     * 设置种植修复体
     *
     */
    private void setPlant(OrderUPCADInputEntity upcadInput, List<Tooth> teeth, Long orderId) {
        //基台
        List<OnlyAbutment> onlyAbutments = new ArrayList<>();
        // Rod clamps become bars; personalized abutments become standalone abutments only when the
        // order has implant-only teeth exclusively.
        List<CADBeasEntity> bars = new ArrayList<>();
        Map<Long, MaterialClass> sysMaterialMap = materialClassRepository.map();
        // True only when every tooth's repair type is implant-only; a single restoration tooth
        // blocks the standalone abutments below.
        boolean onlyPlant = teeth.stream().allMatch(t -> StyleTypeEnum.getAllOnlyPlant().contains(t.getRepairType()));
        for (Tooth tooth : teeth) {
            String filename = designFileName(tooth);
            Integer toothType = tooth.getRepairType();
            if (toothType == StyleTypeEnum.TOOTH_ROD_CLAMP_TYPE.code) {
                CADBeasEntity bridge = new CADBeasEntity();
                // Rod clamp numbers go through fileNumbersTrans as a whole, without the order,
                // unlike single teeth.
                bridge.setTooth(IdentityTrans.fileNumbersTrans(tooth.getNumber()));
                bridge.setDesginUnitUuid(String.valueOf(tooth.getId()));
                bridge.setFilename(filename);
                bars.add(bridge);
                upcadInput.setBar(bars);
                continue;
            }
            MaterialClass sysMaterial = sysMaterialMap.get(tooth.getMaterialId());
            if (sysMaterial == null) {
                sysMaterial = new MaterialClass();
                sysMaterial.setMaterialName("");
                sysMaterial.setMinThickness(new BigDecimal("0.43"));
            }
            CadMaterialEntity material = new CadMaterialEntity();
            material.setId(sysMaterial.getId());
            material.setMaterialName(sysMaterial.getMaterialName());
            material.setDrop(sysMaterial.getDrop());
            material.setMinThickness(sysMaterial.getMinThickness());
            material.setMinConnectorArea(sysMaterial.getMinConnectorarea());
            material.setMinConnectorStrength(sysMaterial.getMinConnectorstrength());
            CadEquipmentEntity equipment = new CadEquipmentEntity();
            equipment.setId(1L);
            equipment.setName("UPMILLP5");
            equipment.setMilling(0);
            equipment.setDrillType(1);
            equipment.setDrillRadius(new BigDecimal("0.45"));
            // Teeth whose type is not implant-only are skipped after the material and equipment
            // are built.
            Boolean judge = StyleTypeEnum.getByCode(toothType).onlyPlant;
            if (!judge) {
                continue;
            }
            Order order = orderRepository.getById(tooth.getOrderId());
            String implantFilename = implantFilename(tooth);
            if (onlyPlant && toothType == StyleTypeEnum.TOOTH_PERSONALIZE_ABUTMENT_TYPE.code) {
                OnlyAbutment onlyAbutment = new OnlyAbutment();
                onlyAbutment.setOnlyAbutmentStyleEntity(new OnlyAbutmentStyleEntity());
                onlyAbutment.setCadMaterial(material);
                onlyAbutment.setEquipment(equipment);

                onlyAbutment.setDesginUnitUuid(String.valueOf(tooth.getId()));
                onlyAbutment.setImplantInfo(getImplantInfo(tooth, implantFilename));
                String filemuber = String.valueOf(IdentityTrans.fileNumberTrans(Integer.valueOf(tooth.getNumber()), order));

                // The abutment file name is the implant file name, not the design file name used
                // elsewhere.
                onlyAbutment.setFilename(implantFilename);
                onlyAbutment.setTooth(filemuber);
                onlyAbutments.add(onlyAbutment);
                upcadInput.setOnlyAbutment(onlyAbutments);
            }

        }
    }


    /**
     * Implant type comes from the tooth's repair type through ParamConversion, and the implant
     * uuid is the tooth id.
     */
    private ImplantInfo getImplantInfo(Tooth tooth, String implantFilename) {
        ImplantInfo implantInfo = new ImplantInfo();
        implantInfo.setImplantType(ParamConversion.getImplantType(tooth.getRepairType()));
        implantInfo.setImplantUnitUuid(String.valueOf(tooth.getId()));
        implantInfo.setFilename(implantFilename);
        return implantInfo;
    }
}
