package com.prinono.updentalpro.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;
import com.prinono.updentalpro.enums.ProcessEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.frame.oss.OssClient;
import com.prinono.updentalpro.frame.oss.OssClientFactory;
import com.prinono.updentalpro.pojo.dto.ScanResultDto;
import com.prinono.updentalpro.pojo.dto.http.UploadOssStreamDto;
import com.prinono.updentalpro.pojo.dto.http.UploadStreamResp;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchFileDto;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.UploadOssStreamQueue;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.service.FileService;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.OSSService;
import com.prinono.updentalpro.service.PatientService;

import fr.opensagres.poi.xwpf.converter.pdf.PdfConverter;
import fr.opensagres.poi.xwpf.converter.pdf.PdfOptions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.zip.ZipOutputStream;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import lombok.extern.slf4j.Slf4j;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Slf4j
@Service
public class FileServiceImpl implements FileService {

    @Autowired
    private FileRepository fileRepository;

    @Autowired
    private OrderRepository orderRepository;

    @Autowired
    private OSSService ossService;

    @Autowired
    private PatientService patientService;

    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;

    @Autowired
    private HttpServletRequest httpServletRequest;

    @Autowired
    private FileService fileService;

    @Autowired
    @Qualifier("publicOssClientFactory")
    private OssClientFactory publicOssClientFactory;

    @Autowired
    @Qualifier("privateOssClientFactory")
    private OssClientFactory privateOssClientFactory;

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

        File file = buildZipModel(orderId, name, "0", path);
        fileRepository.save(file);

        List<File> xyzfiles = fileRepository.listByOrderIdAndTypes(orderId, Arrays.asList(ScanResultEnum.XYZ.code));
        CompletableFuture.supplyAsync(() -> {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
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
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bos.toByteArray());
        ossService.upload(inputStream, path);

        File file = buildZipModel(orderId, name, String.valueOf(bos.size()), path);
        fileRepository.save(file);
        log.info("患者zip上传到minio 成功{}", file.getId());

        // 真正处理数据
        File model = fileRepository.getById(file.getId());

        upload(ModelConvertUploadOssStreamPrivate(fileRepository.getById(file.getId()))); // 私有化上传方法

        return file.getId();
    }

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
            throw e;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            httpRemoteUrlService.updateUploadStatus(uploadStreamResp);
        }
        File file = fileRepository.getById(uploadOssStreamQueue.getFileId());
        if (file != null) {
            file.setOssPath(copy.getUrl());
            fileRepository.updateById(file);
        }
        return true;
    }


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
        ScanResultDto scanResultDto = new ScanResultDto();
        // 添加是否转换
        scanResultDto.setTransformType(files.stream().anyMatch(item -> item.getResource().equals(SoftWareType.FILE.getCode())) ? "noTransform" : "");
        Class<? extends ScanResultDto> scanResultDtoClass = scanResultDto.getClass();
        List<Integer> scanResultType = SoftWareType.INTRAORAL_ORDER.SCAN.sourceValues();
        files = files.stream().filter(item -> scanResultType.contains(item.getType())).collect(Collectors.toList());
        for (File model : files) {
            ScanResultEnum scanResultEnum = ScanResultEnum.getByCode(model.getType());
            String underscoreToCamelCase = ScanResultEnum.convertUnderscoreToCamelCase(scanResultEnum.name);
            Field field = null;
            try {
                field = scanResultDtoClass.getDeclaredField(underscoreToCamelCase);
                // 暴力解析该属性
                field.setAccessible(Boolean.TRUE);

                // 如果是数组就加入
                if (field.getGenericType() instanceof ParameterizedType) {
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

}
