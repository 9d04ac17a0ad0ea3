/*
 * Builds the launch files for a desktop dental app and processes the JSON callback it sends back
 * when a task ends. sourceData returns three AppDataDto entries: UPDental.json holding the order
 * path, PathLocator.json holding the temp, input and output paths, and UPDentalInfo.json holding
 * order and patient details. callBack parses an OrthoCallBack and then runs these steps in order:
 * it replaces the order's result File rows, records a Temp, links both to the SoftWareTempFile,
 * stores insertion directions on teeth for margin-line tasks, copies the scheme description text
 * onto the order, and ends the workflow step. Each saved result file is then post-processed off
 * the calling thread. Margin lines are converted between JSON and xyz form, and orthodontic or
 * full-mouth files are pushed to the remote service along with the upper and lower scans.
 * Subclasses implement saveFileExt, and type() supplies the resource code that tags every record
 * written here.
 */
package com.prinono.updentalpro.service.impl.app;

import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Sets;
import com.prinono.updentalpro.config.MinIOConfig;
import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.TaskType;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.pojo.dto.AppDataDto;
import com.prinono.updentalpro.pojo.dto.ModelFileDto;
import com.prinono.updentalpro.pojo.dto.SourceDataDto;
import com.prinono.updentalpro.pojo.dto.callback.BaseCallBack;
import com.prinono.updentalpro.pojo.dto.callback.OrthoCallBack;
import com.prinono.updentalpro.pojo.dto.http.SaveOrthodonticsFileReq;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchFileDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SerachToothDto;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Patient;
import com.prinono.updentalpro.pojo.entity.SoftWareTempFile;
import com.prinono.updentalpro.pojo.entity.Temp;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.response.UPDentalOrthoSimulatorInfoResp;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.PatientRepository;
import com.prinono.updentalpro.repository.SoftWareTempFileRepository;
import com.prinono.updentalpro.repository.TempRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.FileService;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.OSSService;
import com.prinono.updentalpro.service.OrderService;
import com.prinono.updentalpro.service.WorkFlowService;
import com.prinono.updentalpro.util.DateUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.ObjectUtils;

/**
 * Shared base for the orthodontic app services; the repositories and services below are injected
 * by Spring and used from both the request thread and the async post-processing tasks.
 */
public abstract class OrthoAbstractAppService extends BaseAbstractAppService {

    private static final Logger log = LoggerFactory.getLogger(OrthoAbstractAppService.class);


    /**
     * File name appended to the order's source directory to give the path of the info file built
     * by orthoSimulatorJson.
     */
    private static final String UPDentalInfo_json = "UPDentalInfo.json";

    /**
     * Single Jackson mapper reused for every tooth; it is only used to write direction collections
     * as JSON text.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    @Autowired
    private OrderRepository orderRepository;

    @Autowired
    private PatientRepository patientRepository;

    @Autowired
    private FileRepository fileRepository;

    @Autowired
    private WorkFlowService workFlowService;

    @Autowired
    private TempRepository tempRepository;

    @Autowired
    private SoftWareTempFileRepository softWareTempFileRepository;

    @Autowired
    private OSSService ossService;

    @Autowired
    private MinIOConfig minIOConfig;

    @Autowired
    private FileService fileService;

    @Autowired
    private ToothRepository toothRepository;

    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;

    @Resource
    private OrderService orderService;

    @Override
    public List<AppDataDto> sourceData(SourceDataDto sourceDataDto) {
        // Entries are added in a fixed order: app config first, then the path locator, then the
        // patient info file.
        List<AppDataDto> appDataDtos = new ArrayList<>();
        appDataDtos.add(upDentalJson(sourceDataDto.getSoftPath(), sourceDataDto.getRootPath(), sourceDataDto.getOrderId()));
        appDataDtos.add(pathLocator(sourceDataDto.getRootPath(), sourceDataDto.getOrderId()));
        appDataDtos.add(orthoSimulatorJson(sourceDataDto.getRootPath(), sourceDataDto.getOrderId(), sourceDataDto.getStartType()));
        return appDataDtos;
    }


    @Override
    public Boolean callBack(String callBackJson) {
        // The steps depend on each other: saveResultFile must run before updateSoftWareTempFile
        // because it produces the new file ids, and saveTemp supplies the temp id. An exception in
        // any step stops the later ones, so the workflow is then not ended.
        OrthoCallBack orthoCallBack = JSON.parseObject(callBackJson, OrthoCallBack.class);
        List<Long> outputModelIds = saveResultFile(orthoCallBack);
        Long tempId = saveTemp(orthoCallBack);
        updateSoftWareTempFile(orthoCallBack, tempId, outputModelIds);
        //保存穿插方向
        if (orthoCallBack.getCallBack().getTaskType().equalsIgnoreCase(TaskType.MARGIN_LINE.code)) {
            // Only for margin-line tasks, compared case-insensitively against the task code; a
            // null task type would throw before this point.
            saveInsertDir(orthoCallBack.getCallBack());
        }
        saveSchemeDescription(orthoCallBack);
        // Runs last so the workflow step is only closed once every earlier save has returned; the
        // record type is looked up from this service's software type code.
        workFlowService.endSoftWare(orthoCallBack.getOrderId(), FlowRecordTypeEnum.getBySoftWareType(this.type().getCode()));
        return true;
    }


    /**
     * Only the first model entry of type SCHEME_DESCRIPTION is used. Its localUrl must be a path
     * readable on this server's filesystem, because the text is read from disk rather than from
     * cloud storage.
     */
    private void saveSchemeDescription(OrthoCallBack orthoCallBack) {
        if (CollectionUtil.isNotEmpty(orthoCallBack.getModelList())) {
            List<ModelFileDto> filter = orthoCallBack.getModelList()
                    .stream()
                    .filter(o -> ScanResultEnum.SCHEME_DESCRIPTION.code == o.getType())
                    .collect(Collectors.toList());
            if (CollectionUtil.isNotEmpty(filter)) {
                ModelFileDto modelFileDto = filter.get(0);
                try {
                    // Lines are rejoined with the platform separator, so a trailing newline is
                    // dropped: the lines "a", "b" become "a" + separator + "b".
                    String fileContent = Files.lines(Paths.get(modelFileDto.getLocalUrl()), StandardCharsets.UTF_8).collect(Collectors.joining(System.lineSeparator()));
                    orderRepository.updateSchemeDescriptionById(orthoCallBack.getOrderId(), fileContent);
                } catch (IOException e) {
                    // On a read failure the order's existing description is left as it was and the
                    // callback continues.
                    log.error("文件读取失败，方案描述未保存");
                }
            }

        }
    }


    /**
     * Loads the order's non-external teeth once, then walks every uploaded file entry and writes
     * the insertion direction of each matched tooth into that tooth's dirJson.
     */
    private void saveInsertDir(OrthoCallBack.SoftWareCallBack callBack) {
        if (callBack == null) {
            return;
        }
        List<Tooth> teeth = toothRepository.listByCondition(new SerachToothDto()
                .setOrderId(callBack.getOrderId()).setIsExternal(false));
        List<OrthoCallBack.UploadFiles> uploadFiles = callBack.getUploadFiles();

        if (CollectionUtil.isNotEmpty(uploadFiles)) {
            for (OrthoCallBack.UploadFiles uploadFile : uploadFiles) {
                for (OrthoCallBack.Files file : uploadFile.getFiles()) {
                    // Only entries with file type 0 carry insertion directions; every other file
                    // type is skipped.
                    if (file.getFileType() != 0) {
                        continue;
                    }
                    List<OrthoCallBack.InsertDTO> insertDirList = file.getInsertDir();
                    // With no teeth on record no match is possible, so the file entry is skipped
                    // without looking at its directions.
                    if (CollectionUtil.isEmpty(insertDirList) || CollectionUtil.isEmpty(teeth)) {
                        continue;
                    }
                    if (CollectionUtil.isNotEmpty(insertDirList)) {
                        for (OrthoCallBack.InsertDTO insertDTO : insertDirList) {
                            // 使用通用方法查找匹配的牙齿
                            OrthoCallBack.InsertDTO matchDto = matchToothByFdi(insertDTO, teeth);
                            if (matchDto != null && CollectionUtil.isNotEmpty(matchDto.getDirection())) {
                                try {
                                    // The direction collection is stored as its JSON array text,
                                    // replacing any earlier dirJson on that tooth.
                                    String directionJson = OBJECT_MAPPER.writeValueAsString(matchDto.getDirection());
                                    matchDto.getMatchTooth().setDirJson(directionJson);
                                    toothRepository.updateById(matchDto.getMatchTooth());
                                } catch (JsonProcessingException e) {
                                    // A serialization failure skips only this tooth; the remaining
                                    // entries are still processed.
                                    log.error("序列化direction失败：" + e.getMessage());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 根据FDI编号匹配牙齿
     */
    private OrthoCallBack.InsertDTO matchToothByFdi(OrthoCallBack.InsertDTO dto, List<Tooth> teeth) {
        // 处理空指针
        if (dto == null || dto.getFdi() == null) {
            return null;
        }

        // 统一转成字符串处理
        String fdiStr = convertFdiToString(dto.getFdi());
        if (fdiStr == null) {
            return null;
        }

        // 忽略空格比较牙位编号
        Optional<Tooth> matchTooth = teeth.stream()
                .filter(tooth -> tooth.getNumber() != null
                        && tooth.getNumber().replace(" ", "").equals(fdiStr.replace(" ", ""))
                ).findFirst();

        // Spaces are removed on both sides before comparing. The fdi value [11, null, 12] becomes
        // "11,12" and matches a tooth numbered "11, 12", while 21 matches "21". The first match in
        // repository order wins, and the same dto is returned with that tooth attached.
        if (matchTooth.isPresent()) {
            dto.setMatchTooth(matchTooth.get());
            return dto;
        }
        return null;
    }

    /**
     * FDI格式转换并自动过滤空值
     */
    private String convertFdiToString(Object fdi) {
        // A list fdi is joined with commas after dropping null elements; an empty list yields an
        // empty string.
        if (fdi instanceof List) {
            List<?> fdiList = (List<?>) fdi;
            return fdiList.stream()
                    .filter(java.util.Objects::nonNull)
                    .map(Object::toString)
                    .collect(Collectors.joining(","));
        }
        // Any other fdi value is converted with toString and trimmed.
        return fdi.toString().trim();
    }


    private void updateSoftWareTempFile(OrthoCallBack orthoCallBack, Long tempId, List<Long> outputModelIds) {
        SoftWareTempFile softWareTempFile = softWareTempFileRepository.getById(orthoCallBack.getSoftWareTempFileId());
        // If the temp-file record is missing, the new temp and output ids are not linked anywhere
        // and no error is raised.
        if (Objects.isNull(softWareTempFile)) {
            return;
        }
        softWareTempFile.setTempId(tempId);
        softWareTempFile.setOutputModelIds(outputModelIds);
        softWareTempFileRepository.updateById(softWareTempFile);
    }

    @Override
    public List<Long> saveResultFile(BaseCallBack baseCallBack) {
        // Entries with a null type and cache files are neither stored nor returned; every other
        // entry becomes a File row.
        List<ModelFileDto> outPutResult = baseCallBack
                .getModelList()
                .stream()
                .filter(t -> Objects.nonNull(t.getType()))
                .filter(t -> !t.getType().equals(ScanResultEnum.CACHE_FILE.code))
                .collect(Collectors.toList());

        //清除旧数据
        fileRepository.deleteModelByResource(baseCallBack.getOrderId(), this.type().getCode());
        fileRepository.deleteByOrderIdAndType(baseCallBack.getOrderId(),
                SoftWareType.MARGIN_LINE.MarginLine.marginLine().code);

        // The xyz rows produced by earlier async conversions are removed here; new ones are only
        // created later when saveAsync runs again.
        fileRepository.deleteByOrderIdAndType(baseCallBack.getOrderId(),
                ScanResultEnum.XYZ.code);

        Order order = orderRepository.getById(baseCallBack.getOrderId());

        //专业版没有 publicId 需要创建
        if (ObjectUtils.isEmpty(order.getPublicOrderId()) && baseCallBack.getSoftWareType().equals(SoftWareType.UP3D_ORTHO_SIMULATOR.getCode())) {
            Long publicOrderId = orderService.getPublicOrderId(order.getId());
            order.setPublicOrderId(publicOrderId);
        }

        // Saving first gives the File its id, which is copied back onto the dto. The returned list
        // therefore holds the new ids in the same order as the filtered entries.
        for (ModelFileDto modelFileDto : outPutResult) {
            File file = buildFile(baseCallBack, modelFileDto);
            fileRepository.save(file);
            modelFileDto.setId(file.getId());
            saveFileExt(file.getId(), modelFileDto);
            // 边线文件、正畸文件异步处理
            CompletableFuture.runAsync(() -> saveAsync(file, order)).exceptionally(e -> {
                log.error("异步处理文件失败，orderId：{}，fileId：{}", order.getId(), file.getId(), e);
                return null;
            });
        }
        return outPutResult.stream().map(ModelFileDto::getId).collect(Collectors.toList());
    }


    private void saveAsync(File file, Order order) {
        // Only margin-line files and orthodontic or full-mouth files get post-processing; every
        // other type is left as saved.
        if (file.getType().equals(ScanResultEnum.MARGIN_LINE.code)) {
            byte[] marginLine = ossService.getByte(file.getCloudUrl());
            // The format is taken from the text after the last dot of the cloud URL, and only
            // "json" and "xyz" are handled.
            String substring = file.getCloudUrl().substring(file.getCloudUrl().lastIndexOf(".") + 1);
            // The bytes are decoded with the platform default charset.
            String marginLineString = new String(marginLine);
            if (substring.equals("json")) {
                // 保存xyz文件
                JSONObject marginLineJson = JSON.parseObject(marginLineString);
                JSONArray teethIDs = marginLineJson.getJSONArray("teethId");
                // Each id listed under "teethId" must also be a key holding that tooth's point
                // array. For example, {"teethId":[11],"11":[[1.5,2,3]]} produces the text "11\n1.5
                // 2 3\n".
                for (Object teethID : teethIDs) {
                    JSONArray points = marginLineJson.getJSONArray(String.valueOf(teethID));
                    StringBuilder sb = new StringBuilder(teethID + "\n");
                    for (Object xyz : points) {
                        JSONArray point = JSON.parseArray(String.valueOf(xyz));
                        // Coordinates go through BigDecimal built from their string form, so each
                        // number is written as it appeared in the JSON.
                        BigDecimal x = new BigDecimal(String.valueOf(point.get(0)));
                        BigDecimal y = new BigDecimal(String.valueOf(point.get(1)));
                        BigDecimal z = new BigDecimal(String.valueOf(point.get(2)));
                        sb.append(x).append(" ").append(y).append(" ").append(z).append("\n");
                    }
                    byte[] bytes = sb.toString().getBytes(StandardCharsets.UTF_8);
                    // One xyz file is written per tooth, named patient-tooth-margin.xyz under a
                    // fresh UUID folder, so repeated runs never overwrite each other's objects.
                    String fileName = order.getPatientName() + "-" + teethID + "-margin.xyz";
                    String ossPath = "updental/" + order.getId() + "/" + UUID.randomUUID() + "/" + fileName;
                    ossService.upload(new ByteArrayInputStream(bytes), ossPath);
                    File xyzFile = new File();
                    xyzFile.setOrderId(order.getId());
                    xyzFile.setName(fileName);
                    // Derived files are tagged with the intraoral resource code rather than this
                    // service's type, so the resource-based delete in saveResultFile does not
                    // remove them.
                    xyzFile.setResource(SoftWareType.INTRAORAL_ORDER.getCode());
                    xyzFile.setType(ScanResultEnum.XYZ.code);
                    xyzFile.setCloudUrl(minIOConfig.getBucket() + "/" + ossPath);
                    xyzFile.setCreateTime(DateUtil.getNowTime());
                    xyzFile.setSize(bytes.length + "");
                    xyzFile.setProcess(0);
                    xyzFile.setIsExist(true);
                    xyzFile.setIsExternal(false);
                    fileRepository.save(xyzFile);
                }
            }
            if (substring.equals("xyz")) {
                // The reverse direction: an xyz margin line is converted to JSON by FileService
                // and stored as a new margin-line file named marginLine.json.
                String json = fileService.convertToJson(marginLineString);
                byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
                String ossPath = "updental/" + order.getId() + "/" + UUID.randomUUID() + "/marginLine.json";
                ossService.upload(new ByteArrayInputStream(bytes), ossPath);
                File xyzFile = new File();
                xyzFile.setOrderId(order.getId());
                xyzFile.setName("marginLine.json");
                xyzFile.setResource(SoftWareType.INTRAORAL_ORDER.getCode());
                xyzFile.setType(ScanResultEnum.MARGIN_LINE.code);
                xyzFile.setCloudUrl(minIOConfig.getBucket() + "/" + ossPath);
                xyzFile.setCreateTime(DateUtil.getNowTime());
                xyzFile.setSize(bytes.length + "");
                xyzFile.setProcess(0);
                xyzFile.setIsExist(true);
                xyzFile.setIsExternal(false);
                fileRepository.save(xyzFile);
            }
        } else if (file.getType().equals(ScanResultEnum.UP3D_ORTHODONTICS.code) || file.getType().equals(ScanResultEnum.UP3D_FULL_MOUTH.code)) {
            // 正畸、全口文件连同上下颌扫描文件同步到远程
            saveOrthodonticFile(file, order);
            // After the main file, every upper and lower scan model of the order is sent too, so
            // the remote side receives the scans with the plan.
            SearchFileDto searchFileDto = new SearchFileDto();
            searchFileDto.setOrderId(order.getId());
            searchFileDto.setInType(Sets.newHashSet(ScanResultEnum.UP_MODEL.code, ScanResultEnum.LOW_MODEL.code));
            List<File> scanFiles = fileRepository.listByCondition(searchFileDto);
            if (CollectionUtil.isNotEmpty(scanFiles)) {
                scanFiles.forEach((o) -> {
                    saveOrthodonticFile(o, order);
                });
            }
        }
    }




    /**
     * Downloads the file from storage, uploads it again under an up3dlink/localnet key, and then
     * registers it with the remote service using the order's public id. The stored size must be a
     * decimal string, otherwise Long.valueOf throws and ends the async task.
     */
    private void saveOrthodonticFile(File file, Order order) {
        byte[] fileByte = ossService.getByte(file.getCloudUrl());
        String ossPath = "up3dlink/localnet/" + order.getId() + "/" + UUID.randomUUID() + "/" + file.getName();
        ossService.uploadOss(ossPath, new ByteArrayInputStream(fileByte), false);
        log.info("uploadOss 完成 ， orderId：{}，fileId：{}", order.getId(), file.getId());
        httpRemoteUrlService.saveOrthodonticFile(new SaveOrthodonticsFileReq(order.getPublicOrderId(),
                ossPath, file.getLocalUrl(), file.getName(), Long.valueOf(file.getSize()), file.getType()));
        log.info("saveOrthodonticFile 完成 ， orderId：{}，fileId：{}", order.getId(), file.getId());
    }

    /**
     * Every result row starts with process 0, exists set to true and external set to false, and is
     * tagged with this service's type code as its resource.
     */
    @NotNull
    private File buildFile(BaseCallBack baseCallBack, ModelFileDto modelFileDto) {
        File file = new File();
        file.setOrderId(baseCallBack.getOrderId());
        file.setHost(baseCallBack.getHost());
        file.setName(modelFileDto.getName());
        file.setResource(type().getCode());
        file.setType(modelFileDto.getType());
        file.setLocalUrl(modelFileDto.getLocalUrl());
        file.setCloudUrl(modelFileDto.getCloudUrl());
        file.setCreateTime(DateUtil.getNowTime());
        file.setSize(modelFileDto.getSize());
        file.setProcess(0);
        file.setIsExist(true);
        file.setIsExternal(false);
        return file;
    }

    /**
     * 参数拓展
     *
     * @param fileId
     * @param modelFileDto
     * @return
     */
    protected abstract Long saveFileExt(Long fileId, ModelFileDto modelFileDto);

    /**
     * 文件记录
     *
     * @param orthoCallBack
     * @return
     */
    private Long saveTemp(OrthoCallBack orthoCallBack) {
        // One Temp row is written per callback; the id returned is the one the repository assigned
        // to the entity during save.
        Temp temp = new Temp();
        temp.setOrderId(orthoCallBack.getOrderId());
        temp.setHost(orthoCallBack.getHost());
        temp.setResource(type().getCode());
        temp.setCreateTime(DateUtil.getNowTime());
        temp.setIsExist(true);
        tempRepository.save(temp);
        return temp.getId();
    }

    protected final AppDataDto upDentalJson(String softPath, String rootPath, Long orderId) {
        AppDataDto appDataDto = new AppDataDto();
        // The path is joined with a backslash, a Windows-style path for the desktop app; orderPath
        // holds the order's absolute directory.
        appDataDto.setPath(softPath + "\\" + "UPDental.json");
        Map<String, Object> map = new HashMap<>();
        map.put("orderPath", absolutePath(orderId, rootPath));
        appDataDto.setData(map);

        return appDataDto;
    }

    protected final AppDataDto pathLocator(String rootPath, Long orderId) {
        AppDataDto appDataDto = new AppDataDto();
        // The file name is appended directly to the order's absolute path, with no separator added
        // here.
        appDataDto.setPath(absolutePath(orderId, rootPath) + "PathLocator.json");
        Map<String, String> map = new HashMap<>();
        map.put("tempPath", tempAbsolutePath(orderId, rootPath));
        map.put("inputPath", sourceAbsolutePath(orderId, rootPath));
        map.put("outputPath", outputAbsolutePath(orderId, rootPath));
        appDataDto.setData(map);
        return appDataDto;
    }

    protected final AppDataDto orthoSimulatorJson(String rootPath, Long orderId, Integer startType) {
        AppDataDto appDataDto = new AppDataDto();
        // The info file is written into the order's source directory, which the path locator also
        // names as the input path.
        appDataDto.setPath(sourceAbsolutePath(orderId, rootPath) + UPDentalInfo_json);
        appDataDto.setData(buildOrthoSimulatorJson(rootPath, orderId, startType));
        return appDataDto;
    }

    private UPDentalOrthoSimulatorInfoResp buildOrthoSimulatorJson(String rootPath, Long orderId, Integer startType) {
        UPDentalOrthoSimulatorInfoResp resp = new UPDentalOrthoSimulatorInfoResp();
        // The order and its patient must both exist; a missing row would raise a null pointer
        // exception here.
        Order order = orderRepository.getById(orderId);
        Patient patient = patientRepository.getById(order.getPatientId());
        resp.setOrderId(orderId);
        // A null startType defaults to 2.
        resp.setStartType(Objects.isNull(startType) ? 2 : startType);
        resp.setPatientName(order.getPatientName());
        resp.setOrderNum(order.getId().toString());
        resp.setDoctorName(order.getDoctorName());
        if (Objects.nonNull(patient.getGender())) {
            // Gender 1 maps to patientSex true and any other non-null value to false; when gender
            // or birthday is null, the matching field is left unset.
            resp.setPatientSex(patient.getGender().equals(1));
        }
        if (Objects.nonNull(patient.getBirthday())) {
            resp.setPatientAge(DateUtil.getAgeByBirthInt(patient.getBirthday()));
        }
        resp.setSchemeDescription(order.getSchemeDescription());
        resp.setPatientLawsuit(order.getPatientLawsuit());
        // The four attachment folders are subfolders of the source directory, each ending in a
        // backslash.
        resp.setPatientPhoto(sourceAbsolutePath(orderId, rootPath) + "patientPhoto" + "\\");
        resp.setPatientX(sourceAbsolutePath(orderId, rootPath) + "patientX" + "\\");
        resp.setOralImaging(sourceAbsolutePath(orderId, rootPath) + "oralImaging" + "\\");
        resp.setCBCTFile(sourceAbsolutePath(orderId, rootPath) + "cBCTFile" + "\\");
        return resp;
    }
}
