package com.prinono.updentalpro.service.impl;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;
import com.prinono.chair.saas.uplink.cncServer.interfaces.FileOpreation;
import com.prinono.chair.saas.uplink.cncServer.serviceImpl.BaseAbstractCncEquipment;
import com.prinono.updentalpro.config.MinIOConfig;
import com.prinono.updentalpro.enums.ProcessEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.ToothStatusEnum;
import com.prinono.updentalpro.enums.WebSocketForWebTypeEnum;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.frame.queue.ModelUploadOssQueue;
import com.prinono.updentalpro.frame.reader.MinioFileReader;
import com.prinono.updentalpro.pojo.dto.Ini;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchFileDto;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.entity.UploadOssStreamQueue;
import com.prinono.updentalpro.pojo.request.OrderFilesReq;
import com.prinono.updentalpro.pojo.request.ReplaceMinioPathDto;
import com.prinono.updentalpro.pojo.request.ScanFileUploadReq;
import com.prinono.updentalpro.pojo.response.DentureScanInitResp;
import com.prinono.updentalpro.pojo.response.PreviewableModelResp;
import com.prinono.updentalpro.pojo.response.ScanInit;
import com.prinono.updentalpro.pojo.response.UploadingModel;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.repository.UploadOssStreamQueueRepository;
import com.prinono.updentalpro.service.FileService;
import com.prinono.updentalpro.service.MinIoService;
import com.prinono.updentalpro.service.OSSService;
import com.prinono.updentalpro.service.SockPushForWebService;
import com.prinono.updentalpro.util.BeanCopierUtil;
import com.prinono.updentalpro.util.DateUtil;
import com.prinono.updentalpro.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class FileServiceImpl  implements FileService {

    @Autowired
    private FileRepository fileRepository;

    @Autowired
    private FileExtRepository fileExtRepository;

    @Autowired
    private OrderRepository orderRepository;

    @Autowired
    private MinIoService minIoService;

    @Autowired
    private ToothRepository toothRepository;

    @Autowired
    private OSSService ossService;

    @Autowired
    private MinioFileReader minioFileReader;


    @Autowired
    private ModelUploadOssQueue modelUploadOssQueue;

    @Autowired
    private FileOpreation fileOpreation;


    @Autowired
    private UploadOssStreamQueueRepository uploadOssStreamQueueRepository;

    @Autowired
    private SockPushForWebService sockPushForWebService;

    @Autowired
    private MinIOConfig minIOConfig;


    @Override
    public List<PreviewableModelResp.ModelDto> getOriginalScanModel(OrderFilesReq orderFilesReq) {
        List<File> files = fileRepository.listByOrderIdAndTypes(orderFilesReq.getOrderId(), Arrays.asList(ScanResultEnum.UP_MODEL.code,
                ScanResultEnum.LOW_MODEL.code))
                .stream()
                .filter(file -> !Arrays.asList(SoftWareType.EXO_CAD.getCode(), SoftWareType.THREE_SHAPE.getCode()).contains(file.getResource()))
                .collect(Collectors.toList());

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
        SearchFileDto searchFileDto = new SearchFileDto();
        searchFileDto.setOrderId(orderId);
        searchFileDto.setInResource(Sets.newHashSet(SoftWareType.MARGIN_LINE.getCode(),
                SoftWareType.ONLINE_MARGIN_LINE.getCode(), SoftWareType.INTRAORAL_ORDER.getCode()));
        searchFileDto.setType(SoftWareType.MARGIN_LINE.MarginLine.marginLine().code);
        File file = fileRepository.oneByCondition(searchFileDto);

        if (ObjectUtil.isEmpty(file)) {
            return null;
        }
        return  minioFileReader.readJsonFromMinioUrl(file.getCloudUrl().replaceAll(minIOConfig.getBucket(), ""));
    }

    @Override
    public List<UploadingModel> getUploadingModel() {
        List<UploadingModel> result = new ArrayList<>();

        List<UploadOssStreamQueue> uploadOssStreamQueues = this.uploadOssStreamQueueRepository.list();

        if (CollectionUtils.isEmpty(uploadOssStreamQueues)) {
            return result;
        }

        Set<Long> fileIds = uploadOssStreamQueues.stream().map(UploadOssStreamQueue::getFileId).collect(Collectors.toSet());

        List<File> files = this.fileRepository.listByIds(fileIds);
        Map<Long, File> fileMap = files.stream().collect(Collectors.toMap(File::getId, e -> e));

        Set<Long> orderIds = uploadOssStreamQueues.stream().map(UploadOssStreamQueue::getOrderId).collect(Collectors.toSet());
        Map<Long, Order> orderMap = orderRepository.getIdMap(orderIds);

        Map<Long, List<UploadOssStreamQueue>> map = uploadOssStreamQueues.stream().collect(Collectors.groupingBy(UploadOssStreamQueue::getOrderId));

        for (Map.Entry<Long, List<UploadOssStreamQueue>> entry : map.entrySet()) {
            UploadingModel uploadingModel = new UploadingModel();
            uploadingModel.setOrderId(entry.getKey());
            uploadingModel.setTooth(toothRepository.listByOrderId(entry.getKey()).stream().map(Tooth::getNumber).collect(Collectors.toList()));
            uploadingModel.setPatientName(orderMap.get(entry.getKey()).getPatientName());
            uploadingModel.setFail(entry.getValue().stream().anyMatch(t -> t.getStatus() == 3));
            uploadingModel.setUploadingModels(entry.getValue().stream().map(t -> uploadModelConvert(t, fileMap)).collect(Collectors.toList()));

            result.add(uploadingModel);
        }

        return result;
    }

    @Override
    public Boolean cancelUpload(Long orderId) {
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


        Order order = this.orderRepository.getById(orderId);
        order.setSendFactoryFlag(true);
        this.orderRepository.updateById(order);

        List<UploadOssStreamQueue> uploadOssStreamQueues = this.uploadOssStreamQueueRepository.listByOrderId(orderId);

        for (UploadOssStreamQueue uploadOssStreamQueue : uploadOssStreamQueues) {
            uploadOssStreamQueue.setStatus(1);
            this.uploadOssStreamQueueRepository.updateById(uploadOssStreamQueue);
        }

        this.modelUploadOssQueue.retryUpload(uploadOssStreamQueues);


        return true;
    }


    @Override
    public String getNewestCollision(Long orderId) {
        SearchFileDto searchFileDto = new SearchFileDto();
        searchFileDto.setOrderId(orderId);
        searchFileDto.setResource(SoftWareType.AI_CROWN.getCode());
        searchFileDto.setType(ScanResultEnum.collision.code);

        // 获取最新的碰撞
        File file = fileRepository.oneByCondition(searchFileDto);

        return Objects.isNull(file) ? "" :this.fileOpreation.httpsPathSplicing(file.getCloudUrl());
    }

    @Override
    public DentureScanInitResp getScannerInitDenture(Long orderId) {
        Order order = this.orderRepository.getById(orderId);
        DentureScanInitResp resp = new DentureScanInitResp();


        resp.setUp(new ScanInit().setRequired(Arrays.asList(1, 3).contains(order.getOrthoItem())));
        resp.setLow(new ScanInit().setRequired(Arrays.asList(2, 3).contains(order.getOrthoItem())));
        resp.setWaxEmbankment(new ScanInit());

        return resp;
    }


    @Override
    public String convertToJson(String marginLine) {
      return   FileUtil.convertToJson(new String(ossService.getByte(marginLine)));
    }

    @Override
    public Boolean replaceMinioPath(ReplaceMinioPathDto replaceMinioPathDto) {
        File file = this.fileRepository.getById(replaceMinioPathDto.getId());
        file.setOssPath(replaceMinioPathDto.getMinioPath());
        fileRepository.updateById(file);
        return true;
    }



    @Override
    public Boolean gingivalDrainageFileUpload(ScanFileUploadReq scanFileUploadReq) {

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
            fileRepository.saveOrUpdate(file);
        }

        Order order = this.orderRepository.getById(scanFileUploadReq.getOrderId());
        order.setBackupStatus(2);
        this.orderRepository.updateById(order);

        return true;
    }

    @Override
    public Boolean gingivalDrainageFileDelete(Long orderId) {
        this.deleteGingivalDrainageModels(orderId);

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
        byte[] marginLine = this.ossService.getByte(file.getCloudUrl());
        String substring = file.getCloudUrl().substring(file.getCloudUrl().lastIndexOf(".") + 1);
         String marginLineString= new String(marginLine);
        // 边缘线 json
        if (substring.equals("json")) {
            JSONObject marginLineJson = JSON.parseObject(marginLineString);
            JSONArray teethID = marginLineJson.getJSONArray("teethId");
            //边缘线涉及到的牙位入库
            FileExt fileExt = new FileExt();
            fileExt.setFileId(file.getId());
            fileExt.setMarginLineTooth(teethID.toJavaList(Integer.class));
            this.fileExtRepository.save(fileExt);
            // 边缘线里包含几颗牙 生成几个xyz
            for (Object object : teethID) {
                JSONArray toothModel = marginLineJson.getJSONArray(String.valueOf(object));
                StringBuilder sb = new StringBuilder().append(object).append("\n");
                for (Object o : toothModel) {
                    JSONArray array = JSON.parseArray(String.valueOf(o));
                    BigDecimal x = new BigDecimal(String.valueOf(array.get(0)));
                    BigDecimal y = new BigDecimal(String.valueOf(array.get(1)));
                    BigDecimal z = new BigDecimal(String.valueOf(array.get(2)));
                    sb.append(x).append(" ").append(y).append(" ").append(z).append("\n");
                }
                byte[] bytes = sb.toString().getBytes(StandardCharsets.UTF_8);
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
        if (CollectionUtils.isEmpty(xyz)) return;
        // 边缘线点集转成 json 文件
        String json = FileUtil.convertToJson(xyz);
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
        xyzFile.setType(ScanResultEnum.MARGIN_LINE.code);
        xyzFile.setCloudUrl(this.minIOConfig.getBucket() + "/" + ossPath);
        xyzFile.setCreateTime(DateUtil.getNowTime());
        xyzFile.setSize(bytes.length + "");
        xyzFile.setProcess(0);
        xyzFile.setIsExist(true);
        xyzFile.setIsExternal(false);
        this.fileRepository.save(xyzFile);
    }

}
