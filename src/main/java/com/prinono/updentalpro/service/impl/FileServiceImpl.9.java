package com.prinono.updentalpro.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;
import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.dao.ColorMapper;
import com.prinono.updentalpro.enums.AttachmentTypeEnum;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.pojo.dto.ExportSorealFileDTO;
import com.prinono.updentalpro.pojo.entity.Attachment;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.response.ColorResponse;
import com.prinono.updentalpro.repository.AttachmentRepository;
import com.prinono.updentalpro.repository.BrandRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.FileService;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.servlet.http.HttpServletResponse;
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
    private OrderRepository orderRepository;

    @Autowired
    private ToothRepository toothRepository;

    @Autowired
    private ColorMapper colorMapper;

    @Autowired
    private BrandRepository brandRepository;

    @Autowired
    private AttachmentRepository attachmentRepository;

    @Override
    public void exportSorealOrder(Long orderId, HttpServletResponse response) {
        log.info("开始导出soreal订单 orderId：{}", orderId);
        try {
            Order order = orderRepository.getById(orderId);
            if (Objects.isNull(order)) {
                throw new RuntimeException("订单不存在");
            }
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
            List<File> originalFiles = fileRepository.listByOrderIdAndTypes(orderId, types);
            List<Attachment> attachmentList = attachmentRepository.getAttachmentListByType(Arrays.asList(AttachmentTypeEnum.PATIENT_PHOTOGRAPH, AttachmentTypeEnum.ORAL_IMAGING, AttachmentTypeEnum.X_RAY, AttachmentTypeEnum.CBCT), order.getId());
            Map<String, File> latestFileMap = new HashMap<>();
            List<File> occlusalFiles = new ArrayList<>();
            if (CollectionUtil.isNotEmpty(originalFiles)) {
                for (File file : originalFiles) {
                    if (Objects.equals(file.getType(), ScanResultEnum.OCCLUSAL.code)) {
                        occlusalFiles.add(file);
                    } else if (Objects.equals(file.getType(), ScanResultEnum.UP_MODEL.code)
                            || Objects.equals(file.getType(), ScanResultEnum.UP_MARK.code)
                            || Objects.equals(file.getType(), ScanResultEnum.PRE_UP_MODEL.code)
                            || Objects.equals(file.getType(), ScanResultEnum.LOW_MODEL.code)
                            || Objects.equals(file.getType(), ScanResultEnum.LOW_MARK.code)
                            || Objects.equals(file.getType(), ScanResultEnum.PRE_LOW_MODEL.code)
                            || Objects.equals(file.getType(), ScanResultEnum.XYZ.code)) {
                        latestFileMap.put(file.getType() + "_" + file.getResource() + "_" + file.getName(), file);
                    } else {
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

            List<File> latestFiles = new ArrayList<>(latestFileMap.values());
            occlusalFiles.stream().sorted((o1, o2) -> Long.compare(o2.getCreateTime(), o1.getCreateTime())).limit(2).forEach(latestFiles::add);
            // 并发下载文件
            if (CollectionUtil.isNotEmpty(latestFiles)) {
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
            String fileName = encodeFileName + ".soreal";
            response.setContentType("application/zip");
            response.setCharacterEncoding("UTF-8");
            response.setHeader("Content-Disposition", "attachment;filename*=UTF-8''" + fileName);

            // 写入ZIP
            try (ZipOutputStream zos = new ZipOutputStream(response.getOutputStream())) {
                // 写入订单JSON
                zos.putNextEntry(new ZipEntry("order.json"));
                byte[] jsonBytes = JSONObject.toJSONString(exportDTO).getBytes(StandardCharsets.UTF_8);
                zos.write(jsonBytes);
                zos.closeEntry();

                // 写入文件
                for (Map.Entry<String, java.io.File> entry : tempFiles) {
                    java.io.File tempFile = entry.getValue();
                    zos.putNextEntry(new ZipEntry("files/" + entry.getKey() + "_" + tempFile.getName()));
                    try (FileInputStream fis = new FileInputStream(tempFile)) {
                        copyStream(fis, zos);
                    }
                    zos.closeEntry();
                }
                // 写入附件
                for (Map.Entry<String, java.io.File> entry : tempAttachments) {
                    java.io.File tempFile = entry.getValue();
                    zos.putNextEntry(new ZipEntry("attachments/" + entry.getKey() + "_" + tempFile.getName()));
                    try (FileInputStream fis = new FileInputStream(tempFile)) {
                        copyStream(fis, zos);
                    }
                    zos.closeEntry();
                }
            } finally {
                // 清理临时文件
                tempFiles.stream().map(Map.Entry::getValue).forEach(f -> {
                    if (f.exists()) f.delete();
                });
                tempAttachments.stream().map(Map.Entry::getValue).forEach(f -> {
                    if (f.exists()) f.delete();
                });
            }
        } catch (Exception e) {
            throw new RuntimeException("导出失败", e);
        }
        log.info("soreal订单导出完成 orderId：{}", orderId);
    }

}
