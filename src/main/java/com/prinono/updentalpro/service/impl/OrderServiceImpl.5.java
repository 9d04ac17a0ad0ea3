package com.prinono.updentalpro.service.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;
import com.google.common.collect.Sets;
import com.prinono.updentalpro.enums.BusinessTypeEnum;
import com.prinono.updentalpro.enums.ExportStatusEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.TaskStatusEnum;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.frame.helper.EncryptConvertUtil;
import com.prinono.updentalpro.frame.helper.TransPlyDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchFileDto;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.Intraoral;
import com.prinono.updentalpro.pojo.entity.OcclusalRelationship;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.SyncTask;
import com.prinono.updentalpro.pojo.response.DeviceAuthInfoResp;
import com.prinono.updentalpro.pojo.response.ExportAuthResp;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.IntraoralRepository;
import com.prinono.updentalpro.repository.OcclusalRelationshipRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.SyncTaskRepository;
import com.prinono.updentalpro.service.IntraoralHardWareService;
import com.prinono.updentalpro.service.OSSService;
import com.prinono.updentalpro.service.OemService;
import com.prinono.updentalpro.service.OrderService;
import com.prinono.updentalpro.util.DateUtil;
import com.prinono.updentalpro.util.MatrixUtil;
import com.prinono.updentalpro.util.RegistryPath;
import com.prinono.updentalpro.util.RegistryUtil2;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrderServiceImpl implements OrderService {

    private static final Logger log = LoggerFactory.getLogger(OrderServiceImpl.class);

    private static final int SECONDS_16_DAYS = 16 * 24 * 60 * 60;

    @Autowired
    private OrderRepository orderRepository;

    @Autowired
    private FileRepository fileRepository;

    @Autowired
    private IntraoralHardWareService intraoralHardWareService;

    @Autowired
    private IntraoralRepository intraoralRepository;

    @Autowired
    private OSSService ossService;

    @Autowired
    private OemService oemService;

    @Autowired
    private SyncTaskRepository syncTaskRepository;

    @Autowired
    private ThreadPoolExecutor threadPoolExecutor;

    @Autowired
    private OcclusalRelationshipRepository occlusalRelationshipRepository;

    /**
     * 获取导出权限
     *
     * @param orderId 订单ID
     * @return 导出权限信息
     */
    @Override
    public ExportAuthResp getExportAuth(Long orderId) {
        // 获取订单信息
        Order order = orderRepository.getById(orderId);
        // 返回体
        ExportAuthResp exportAuthResp = new ExportAuthResp();
        // 是否有口扫仪
        if (order.getIntraoralCpuId() == null || order.getIntraoralCpuId().equals("")) {
            exportAuthResp.setExportStatus(ExportStatusEnum.PERMIT.getStatus());
            exportAuthResp.setIsContract(false);
            return exportAuthResp;
        }
        // 获取设备授权信息
        DeviceAuthInfoResp authInfo = null;
        try {
            authInfo = intraoralHardWareService.getAuthInfo(order.getIntraoralCpuId());
        } catch (Exception e) {
            log.info("getAuthInfo异常 expireDate给十天时间authStatus给1");
            authInfo = new DeviceAuthInfoResp();
            authInfo.setAuthStatus(1);
            //给16天
            authInfo.setExpireDate((int) DateUtil.getNowTime() + SECONDS_16_DAYS);
        }
        // 状态1按状态2处理
        if (Objects.equals(Integer.valueOf(1), authInfo.getStatus())) {
            authInfo.setStatus(2);
        }
        exportAuthResp.setReason(authInfo.getReason());
        exportAuthResp.setAuthStatus(authInfo.getAuthStatus());
        exportAuthResp.setRestrictionNote(authInfo.getRestrictionNote());
        exportAuthResp.setIsContract(authInfo.getIsContract());
        exportAuthResp.setIsUsed(authInfo.getIsUsed());
        exportAuthResp.setIsBeRestricted(authInfo.getIsBeRestricted());
        exportAuthResp.setIntraoralCpuId(order.getIntraoralCpuId());
        // 计算导出状态，未使用过的设备为首次使用
        if (!authInfo.getIsUsed()) {
            exportAuthResp.setExportStatus(ExportStatusEnum.FIRST_TIME_USE.getStatus());
            exportAuthResp.setIsUsed(false);
        } else {
            // 计算剩余时间，设置状态
            Long expireDate;
            try {
                expireDate = (long) authInfo.getExpireDate();
            } catch (Exception e) {
                log.info("时间解析失败{}", authInfo);
                expireDate = DateUtil.getNowTime() + SECONDS_16_DAYS;
            }
            exportAuthResp.setExpireDate(expireDate);
            exportAuthResp.setSN(authInfo.getSN());
            exportAuthResp.setExportStatus(
                    Objects.isNull(authInfo.getStatus()) ? ExportStatusEnum.PERMIT.getStatus() : authInfo.getStatus());
            if (authInfo.getStatus() == ExportStatusEnum.PERMIT.getStatus()
                    || authInfo.getStatus() == ExportStatusEnum.APPROACH.getStatus()) {
                // 剩余时间大于10天为可用，0到10天之间为临近到期，已过期为长时间未联网
                Long expireTime = exportAuthResp.getExpireDate() - DateUtil.getNowTime();
                // 相差大于10天，设置状态为可用
                if (expireTime > 60 * 60 * 24 * 10 || expireTime <= 0) {
                    // 已过期
                    if (expireTime <= 0) {
                        exportAuthResp.setExportStatus(ExportStatusEnum.LONG_TIME_NO_NET.getStatus());
                    } else {
                        exportAuthResp.setExportStatus(ExportStatusEnum.PERMIT.getStatus());
                    }
                } else {
                    // 剩余时间不足10天
                    exportAuthResp.setExportStatus(ExportStatusEnum.APPROACH.getStatus());
                    Intraoral intraoral = intraoralRepository.getIntraoralByCpuId(order.getIntraoralCpuId().toLowerCase(Locale.ROOT));
                    exportAuthResp.setIsContract(intraoral.getIsContract());
                    exportAuthResp.setReason(intraoral.getReason());
                }
            }

        }
        // 如果是可以使用的
        if (Arrays.asList(ExportStatusEnum.PERMIT.getStatus(), ExportStatusEnum.APPROACH.getStatus()).contains(exportAuthResp.getExportStatus())) {
            // 查询订单口扫文件
            SearchFileDto searchFileDto = new SearchFileDto();
            searchFileDto.setOrderId(orderId);
            searchFileDto.setInType(new HashSet<>(SoftWareType.INTRAORAL_ORDER.SCAN.sourceValues()));
            searchFileDto.setInResource(Sets.newHashSet(SoftWareType.FILE.getCode(), SoftWareType.SCANNER.getCode(), SoftWareType.INTRAORAL_ORDER.getCode()));
            List<File> files = fileRepository.listByCondition(searchFileDto);
            Map<Integer, List<File>> picGroup = fileRepository.listByOrderIdAndTypes(order.getId(), Arrays.asList(ScanResultEnum.PRE_UP_MODEL_PIC.code, ScanResultEnum.PRE_LOW_MODEL_PIC.code, ScanResultEnum.UP_MARK_PIC.code, ScanResultEnum.LOW_MARK_PIC.code, ScanResultEnum.UP_MODEL_PIC.code, ScanResultEnum.LOW_MODEL_PIC.code)).stream().sorted(Comparator.comparingLong(File::getId).reversed()).collect(Collectors.groupingBy(File::getType));
            transferFile(files, order, picGroup);
        }
        return exportAuthResp;
    }

    /**
     * 源数据转换
     */
    private void transferFile(List<File> files, Order order, Map<Integer, List<File>> picGroup) {
        // 收集所有处理后的解密文件（用于后续压缩）
        List<java.io.File> allDecryptFiles = new CopyOnWriteArrayList<>();

        // 多线程执行加密
        List<CompletableFuture<Void>> futureList = files.stream().filter(t -> t.getName().split("\\.")[1].equals("usmg")).map(file -> CompletableFuture.runAsync(() -> encryptAndTransferFile(order, file, picGroup, allDecryptFiles), threadPoolExecutor)).collect(Collectors.toList());
        // 等待所有加密任务完成
        try {
            CompletableFuture.allOf(futureList.toArray(new CompletableFuture[0])).join();
            log.info("所有usmg文件加密传输任务已完成，订单ID：{}，共处理{}个文件", order.getId(), futureList.size());
        } catch (Exception e) {
            log.error("多线程处理usmg文件失败，订单ID：{}", order.getId(), e);
            throw new RuntimeException("文件处理失败", e);
        }

        if (!allDecryptFiles.isEmpty()) {
            List<java.io.File> filesToZip = new ArrayList<>(allDecryptFiles);
            // 异步生成压缩包，仅记录结果，不阻塞主流程
            CompletableFuture<Void> zipFuture = generateTotalZipFile(order, files.get(0), filesToZip);
            zipFuture.whenComplete((result, throwable) -> {
                if (throwable != null) {
                    log.error("异步生成压缩包失败，订单ID：{}", order.getId(), throwable);
                } else {
                    log.info("异步生成压缩包成功，订单ID：{}", order.getId());
                }
            });
        }
    }

    /**
     * 单个usmg文件转换并上传
     */
    private void encryptAndTransferFile(Order order, File file, Map<Integer, List<File>> picGroup, List<java.io.File> allDecryptFiles) {
        byte[] modelBytes = ossService.getByte(file.getCloudUrl());
        try {
            // 从注册表读取安装路径，定位转换工具目录
            RegistryPath registryPath = RegistryPath.getByName(oemService.oemMark().toUpperCase());
            String path = RegistryUtil2.readKey(registryPath.getPath(), registryPath.getKey());
            String dllPath = path + "\\resources\\app\\public\\webToolkit\\bin";
            log.info("dllPath：{}", dllPath);

            List<OcclusalRelationship> occlusalRelationships = occlusalRelationshipRepository.listByOrderId(order.getId());
            TransPlyDto transPlyDto;
            // 无咬合关系时直接转换，否则带上对应文件的变换矩阵
            if (occlusalRelationships.size() == 0) {
                transPlyDto = EncryptConvertUtil.encryptAndTransfer(modelBytes, file.getName(), dllPath, order.getCharacterSet());
            } else {
                OcclusalRelationship current = occlusalRelationshipRepository.selectByOrderIdAndName(order.getId(), order.getOcclusalRelationship());
                OcclusalRelationship.OcclusalRelationshipDTO occlusalRelationshipDTO = current.getOcclusalRelationshipList().stream().filter(e -> e.getFileId().equals(file.getId())).findFirst().orElse(null);
                double[] matrix;
                if (occlusalRelationshipDTO == null) {
                    matrix = MatrixUtil.toPrimitiveTranspose(MatrixUtil.getUnitMatrix());
                } else {
                    matrix = MatrixUtil.toPrimitiveTranspose(MatrixUtil.toDoubleList(occlusalRelationshipDTO.getMatrices()));
                }
                transPlyDto = EncryptConvertUtil.encryptAndTransferV2(modelBytes, file.getName(), dllPath, order.getCharacterSet(), matrix);
            }

            // 上传模型文件到OSS
            if (StringUtils.isNotBlank(transPlyDto.getPlyLocalPath())) {
                java.io.File plyFile = new java.io.File(transPlyDto.getPlyLocalPath());
                String plyFileName = file.getName().split("\\.")[0] + "." + transPlyDto.getPlyLocalPath().split("\\.")[1];
                String plyKey = "updental/" + order.getId() + "/" + UUID.randomUUID() + "/" + plyFileName;
                ossService.uploadFile(plyFile, plyKey);
                file.setName(plyFileName);
                file.setCloudUrl("up3d-local-bucket/" + plyKey);
                fileRepository.updateById(file);
                allDecryptFiles.add(plyFile);
            }
            // 上传模型图片到OSS
            if (StringUtils.isNotBlank(transPlyDto.getImgLocalPath())) {
                java.io.File imgFile = new java.io.File(transPlyDto.getImgLocalPath());
                String imgFileName = file.getName().split("\\.")[0] + "." + transPlyDto.getImgLocalPath().split("\\.")[1];
                String imgKey = "updental/" + order.getId() + "/" + UUID.randomUUID() + "/" + imgFileName;
                ossService.uploadFile(imgFile, imgKey);
                File filePicture = Optional.ofNullable(picGroup.get(converType(file.getType()))).map(e -> e.get(0)).orElse(null);
                if (Objects.isNull(filePicture)) {
                    filePicture = new File();
                    filePicture.setOrderId(order.getId());
                    filePicture.setName(imgFileName);
                    filePicture.setResource(file.getResource());
                    filePicture.setType(converType(file.getType()));
                    filePicture.setCloudUrl("up3d-local-bucket/" + imgKey);
                    filePicture.setCreateTime(DateUtil.getNowTime());
                    filePicture.setSize(String.valueOf(imgFile.length()));
                    filePicture.setProcess(file.getProcess());
                    filePicture.setIsExist(true);
                    fileRepository.save(filePicture);
                } else {
                    filePicture.setCloudUrl("up3d-local-bucket/" + imgKey);
                    fileRepository.updateById(filePicture);
                }
                allDecryptFiles.add(imgFile);
            }
        } catch (Exception e) {
            log.error("解密usmg文件失败，订单ID：{}，文件ID：{}", order.getId(), file.getId(), e);
            throw new RuntimeException("口扫文件解密失败", e);
        }
    }

    /**
     * 异步生成订单级总压缩包，并清理本地临时文件
     */
    private CompletableFuture<Void> generateTotalZipFile(Order order, File referenceFile, List<java.io.File> allDecryptFiles) {

        // 若外部未传文件列表，初始化空列表（避免空指针）
        List<java.io.File> decryptFiles = allDecryptFiles == null ? Collections.emptyList() : new ArrayList<>(allDecryptFiles); // 防止外部集合后续被修改

        return CompletableFuture.runAsync(() -> {
            java.io.File zipTempFile = null; // 压缩包临时文件
            try {
                // ========== 第一步：生成总压缩包（解密转换后的文件） ==========
                String zipFileName = order.getId() + "_口扫解密文件_" + System.currentTimeMillis() + ".zip";
                zipTempFile = Files.createTempFile("total_decrypt_", ".zip").toFile();

                // 压缩所有解密转换后的文件到总压缩包（遍历新集合）
                zipFilesAvoidDuplicateEntry(zipTempFile, decryptFiles);

                // 上传总压缩包到OSS
                String zipKey = "updental/" + order.getId() + "/" + UUID.randomUUID() + "/" + zipFileName;
                String zipFileUrl = "up3d-local-bucket/" + zipKey;
                ossService.upload(zipTempFile, zipKey);

                // 构建总压缩包File记录，存入数据库
                fileRepository.deleteByOrderIdAndType(order.getId(), ScanResultEnum.UP_SOURCEFILE_DECRYPT.code);
                File zipFileRecord = new File();
                zipFileRecord.setOrderId(order.getId());
                zipFileRecord.setName(zipFileName);
                zipFileRecord.setResource(referenceFile.getResource());
                zipFileRecord.setType(ScanResultEnum.UP_SOURCEFILE_DECRYPT.code);
                zipFileRecord.setCloudUrl(zipFileUrl);
                zipFileRecord.setCreateTime(DateUtil.getNowTime());
                zipFileRecord.setSize(String.valueOf(zipTempFile.length()));
                zipFileRecord.setProcess(referenceFile.getProcess());
                zipFileRecord.setIsExist(true);
                fileRepository.save(zipFileRecord);

                // ========== 第二步：保存同步任务（使用总压缩包URL） ==========
                // 判断是否是受限口扫
                Intraoral intraoral = intraoralRepository.getIntraoralByCpuId(order.getIntraoralCpuId());
                if (Objects.isNull(intraoral) || !intraoral.getIsContract() || !intraoral.getIsBeRestricted()) {
                    // 非受限机器，保存压缩包同步任务
                    SyncTask syncTask = new SyncTask();
                    syncTask.setId(UUID.randomUUID().toString());
                    syncTask.setOrderId(order.getId());
                    syncTask.setZipFileUrl(zipFileUrl); // 总压缩包URL
                    syncTask.setZipFileName(zipFileName); // 总压缩包名称
                    syncTask.setTaskStatus(TaskStatusEnum.PENDING.getMsgType());
                    syncTask.setBusinessType(BusinessTypeEnum.INTRAORAL_FILE_SYNC.getMsgType());
                    syncTask.setGmtCreate(DateUtil.getNowTime());
                    syncTaskRepository.save(syncTask);
                }

                log.info("订单级口扫解密总压缩包生成成功，订单ID：{}，压缩包名称：{}，包含文件数：{}，存储路径：{}",
                        order.getId(), zipFileName, decryptFiles.size(), zipKey);

            } catch (Exception e) {
                log.error("生成订单级口扫解密总压缩包失败，订单ID：{}", order.getId(), e);
                throw new RuntimeException("总压缩包生成上传失败", e);
            } finally {
                // 清理压缩包临时文件
                deleteFileQuietly(zipTempFile, "订单级口扫解密总压缩包临时文件");
                // 清理解密转换后的本地文件
                deleteFilesQuietly(decryptFiles);
            }
            // 指定自定义线程池，避免占用公共线程池
        }, threadPoolExecutor);
    }

    private void zipFilesAvoidDuplicateEntry(java.io.File zipFile, List<java.io.File> sourceFiles) {
        if (CollectionUtil.isEmpty(sourceFiles)) {
            return;
        }
        Set<String> usedEntryNames = new HashSet<>();
        try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(zipFile.toPath())))) {
            for (java.io.File sourceFile : sourceFiles) {
                if (sourceFile == null || !sourceFile.exists() || !sourceFile.isFile()) {
                    log.warn("跳过无效的解密文件，文件：{}", sourceFile == null ? null : sourceFile.getAbsolutePath());
                    continue;
                }
                String entryName = buildUniqueZipEntryName(sourceFile.getName(), usedEntryNames);
                ZipEntry zipEntry = new ZipEntry(entryName);
                zipEntry.setTime(sourceFile.lastModified());
                boolean entryOpened = false;
                try {
                    zos.putNextEntry(zipEntry);
                    entryOpened = true;
                    Files.copy(sourceFile.toPath(), zos);
                } finally {
                    if (entryOpened) {
                        zos.closeEntry();
                    }
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("压缩解密文件失败", e);
        }
    }

    private String buildUniqueZipEntryName(String originalFileName, Set<String> usedEntryNames) {
        String fileName = StrUtil.blankToDefault(originalFileName, "unknown_file");
        if (usedEntryNames.add(fileName)) {
            return fileName;
        }

        String mainName = FileUtil.mainName(fileName);
        String extName = FileUtil.extName(fileName);
        int index = 1;
        String candidateName;
        while (true) {
            if (StrUtil.isBlank(extName)) {
                candidateName = mainName + "_" + index;
            } else {
                candidateName = mainName + "_" + index + "." + extName;
            }
            if (usedEntryNames.add(candidateName)) {
                return candidateName;
            }
            index++;
        }
    }

    private void deleteFilesQuietly(List<java.io.File> files) {
        if (CollectionUtil.isEmpty(files)) {
            return;
        }
        Set<java.io.File> fileSet = new LinkedHashSet<>(files);
        for (java.io.File file : fileSet) {
            deleteFileQuietly(file, "解密源文件");
        }
    }

    private void deleteFileQuietly(java.io.File file, String desc) {
        if (file == null || !file.exists()) {
            return;
        }
        try {
            FileUtil.del(file);
        } catch (Exception e) {
            log.warn("清理{}失败，文件路径：{}", desc, file.getAbsolutePath(), e);
        }
    }

}
