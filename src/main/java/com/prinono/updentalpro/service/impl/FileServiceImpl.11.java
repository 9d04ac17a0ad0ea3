package com.prinono.updentalpro.service.impl;

import cn.hutool.core.collection.CollectionUtil;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.config.MinIOConfig;
import com.prinono.updentalpro.enums.ProcessEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.software.CadSoftWare;
import com.prinono.updentalpro.enums.software.SoftWare;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.frame.helper.EncryptConvertUtil;
import com.prinono.updentalpro.frame.helper.TransPlyDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchFileDto;
import com.prinono.updentalpro.pojo.entity.Attachment;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.UploadOssStreamQueue;
import com.prinono.updentalpro.pojo.request.ScanFileUploadReq;
import com.prinono.updentalpro.pojo.response.UploadingModel;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.OcclusalRelationshipRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.service.FileService;
import com.prinono.updentalpro.service.OSSService;
import com.prinono.updentalpro.service.OemService;
import com.prinono.updentalpro.util.DateUtil;
import com.prinono.updentalpro.util.MatrixUtil;
import com.prinono.updentalpro.util.RegistryPath;
import com.prinono.updentalpro.util.RegistryUtil2;

import io.minio.GetObjectArgs;
import io.minio.MinioClient;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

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
    private OSSService ossService;
    @Autowired
    private OemService oemService;
    @Autowired
    private MinIOConfig minIOConfig;
    @Autowired
    private OcclusalRelationshipRepository occlusalRelationshipRepository;

    @Autowired
    private ThreadPoolExecutor threadPoolExecutor;

    @Override
    public List<File> decryptUnitMatrix(Long orderId) {
        Order order = orderRepository.getById(orderId);
        SearchFileDto searchFileDto = new SearchFileDto();
        searchFileDto.setOrderId(orderId);
        searchFileDto.setResource(SoftWareType.INTRAORAL_ORDER.getCode());
        List<File> files = fileRepository.listByCondition(searchFileDto);
        //查询是否存在口扫设备id
        if (StringUtils.isEmpty(order.getIntraoralCpuId())) {
            return files;
        }
        //是否存在未解析的文件
        List<File> needDecryptMatrixFiles = files.stream().filter(f -> f.getUnitMatrixPlyPath() == null).collect(Collectors.toList());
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

        try {
            // 等待所有任务完成
            CompletableFuture.allOf(futureList.toArray(new CompletableFuture[0])).join();
            log.info("usmg单位解密成功，订单ID：{}，共处理{}个文件", order.getId(), futureList.size());
        } catch (Exception e) {
            log.error("多线程处理usmg文件失败，订单ID：{}", order.getId(), e);
            throw new RuntimeException("文件处理失败", e);
        }
        List<File> afterCrypt = fileRepository.listByCondition(searchFileDto);
        return afterCrypt;
    }

    private void encryptAndTransferFile(Order order, File file, Map<Integer, List<File>> picGroup) {
        byte[] modelBytes = ossService.getByte(file.getCloudUrl());
        try {
            RegistryPath registryPath = RegistryPath.getByName(oemService.oemMark().toUpperCase());
            String path = RegistryUtil2.readKey(registryPath.getPath(), registryPath.getKey());

            // 拼接DLL所在目录
            String dllPath = path + "\\resources\\app\\public\\webToolkit\\bin";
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
                String plyFileName = file.getName().split("\\.")[0] + "." + transPlyDto.getPlyLocalPath().split("\\.")[1];
                String plyKey = "updental/" + order.getId() + "/" + UUID.randomUUID() + "/" + plyFileName;
                ossService.uploadFile(plyFile, plyKey);
                file.setUnitMatrixPlyPath("up3d-local-bucket" + "/" + plyKey);
                fileRepository.updateById(file);
            }
            // 更新file的单位模型图片
            if (StringUtils.isNotBlank(transPlyDto.getImgLocalPath())) {
                java.io.File imgFile = new java.io.File(transPlyDto.getImgLocalPath());
                String imgFileName = file.getName().split("\\.")[0] + "." + transPlyDto.getImgLocalPath().split("\\.")[1];
                String imgKey = "updental/" + order.getId() + "/" + UUID.randomUUID() + "/" + imgFileName;
                ossService.uploadFile(imgFile, imgKey);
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
                    filePicture.setCloudUrl("up3d-local-bucket" + "/" + imgKey);
                    fileRepository.updateById(filePicture);
                }
            }
        } catch (Exception e) {
            log.error("解密usmg文件失败，订单ID：{}，文件ID：{}", order.getId(), file.getId(), e);
            throw new RuntimeException("口扫文件解密失败", e);
        }

    }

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
            if (CollectionUtil.isEmpty(teethIds)) {
                return Collections.emptyList();
            }
            List<Integer> marginLineTooth = new ArrayList<>();
            for (int i = 0; i < teethIds.size(); i++) {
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

    private Integer parseIntegerOrNull(String value) {
        try {
            return Integer.valueOf(value);
        } catch (Exception e) {
            return null;
        }
    }

    private void saveMarginLineFileExt(List<File> fileList, Map<File, List<Integer>> marginLineToothMap) {
        if (CollectionUtil.isEmpty(fileList) || marginLineToothMap.isEmpty()) {
            return;
        }
        List<FileExt> fileExtList = new ArrayList<>();
        for (File file : fileList) {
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

    private void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    // 辅助方法：上传到MinIO
    private void uploadToMinio(File fileEntity, java.io.File tempFile, List<File> fileList, Long orderId) {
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
            if (tempFile.exists()) {
                tempFile.delete(); // 清理临时文件
            }
        }
    }

    // 上传附件到MinIO
    private void uploadAttachmentToMinio(Attachment attachment, java.io.File tempFile, List<Attachment> attachmentList, Long orderId) {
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
        try {
            java.io.File tempFile = java.nio.file.Files.createTempFile("soreal", "_" + fileInfo.getName()).toFile();
            String[] minioPath = fileInfo.getCloudUrl().split("/", 2);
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

    private Integer matchPictureType(Integer modelType) {
        if (modelType.equals(ScanResultEnum.UP_MODEL.code)) {
            return ScanResultEnum.UP_MODEL_PIC.code;
        }
        if (modelType.equals(ScanResultEnum.LOW_MODEL.code)) {
            return ScanResultEnum.LOW_MODEL_PIC.code;
        }
        return ScanResultEnum.UP_MODEL_PIC.code;
    }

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
