package com.prinono.updentalpro.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;
import com.prinono.chair.saas.uplink.cncServer.interfaces.FileOpreation;
import com.prinono.updentalpro.config.MinIOConfig;
import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.enums.GroupTypeEnum;
import com.prinono.updentalpro.enums.OrderStatusEnum;
import com.prinono.updentalpro.enums.OrderTypeEnum;
import com.prinono.updentalpro.enums.ProcessEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.enums.ToothStatusEnum;
import com.prinono.updentalpro.enums.software.sonresult.CadResult;
import com.prinono.updentalpro.enums.software.sonresult.ScanResult;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.frame.workflow.EnableWorkFlow;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchFileDto;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.entity.WorkFlow;
import com.prinono.updentalpro.pojo.request.ScanFileUploadReq;
import com.prinono.updentalpro.pojo.request.UpdateOrderFinishReq;
import com.prinono.updentalpro.pojo.request.UploadDesignModelReq;
import com.prinono.updentalpro.pojo.response.PreviewableModelResp;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.OrderFinishRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.repository.WorkFlowRepository;
import com.prinono.updentalpro.service.FileService;
import com.prinono.updentalpro.service.OSSService;
import com.prinono.updentalpro.util.DateUtil;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class FileServiceImpl implements FileService {

    @Autowired
    private FileRepository fileRepository;

    @Autowired
    private FileExtRepository fileExtRepository;

    @Autowired
    private OrderRepository orderRepository;

    @Autowired
    private ToothRepository toothRepository;

    @Autowired
    private OSSService ossService;
    @Autowired
    private FileOpreation fileOpreation;

    @Autowired
    private WorkFlowRepository workFlowRepository;

    @Autowired
    private MinIOConfig minIOConfig;

    @Autowired
    private OrderFinishRepository orderFinishRepository;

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
        Map<Integer,String> map = fileList.stream().filter(t->Arrays.asList(ScanResultEnum.UP_MODEL_PIC.code,ScanResultEnum.LOW_MODEL_PIC.code).contains(t.getType())).collect(Collectors.toMap(File::getType,File::getCloudUrl,(e1,e2)->e2));
        List<File> fileList1 = getOralModelJawNewst(fileList);
        String secDirectory = getSecDirectory(orderId);
        List<PreviewableModelResp> resps = new ArrayList<>(fileList.size());
        PreviewableModelResp resp = new PreviewableModelResp();
        resp.setGroupType(GroupTypeEnum.SCAN.code);
        resp.setUploadStatus(2);
        resp.setIsPreview(true);
        List<PreviewableModelResp.ModelDto> modelskk = new ArrayList<>();
        for (File file : fileList1) {
            PreviewableModelResp.ModelDto model = new PreviewableModelResp.ModelDto();
            model.setId(file.getId());
            model.setName(file.getName());

            model.setType(file.getType());
            model.setResource(file.getResource());
            model.setCloudUrl(fileOpreation.httpsPathSplicing(file.getCloudUrl()));
            model.setCreateTime(file.getCreateTime());
            model.setSize(file.getSize());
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
            model.setPicture(fileOpreation.httpsPathSplicing(map.getOrDefault(matchPictureType(file.getType()),"")));
            modelskk.add(model);
        }
        resp.setModels(modelskk);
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

        List<File> oldFiles = fileRepository.listByCondition(dto1);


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
        return fileRepository.listByOrderIdAndTypes(orderId,new ArrayList<>(Arrays.asList(9, 10, 11, 12, 23, 24, 25)));
    }

    @Override
    public List<File> selectRepeatNc(String url) {
        List<File> fileList = fileRepository.selectByCloudUrl(url);
        Set<Long> ncIds = fileList.stream().map(File::getId).collect(Collectors.toSet());
        if(CollectionUtils.isEmpty(ncIds)){
            return Collections.emptyList();
        }
        List<File> resultList = new ArrayList<>();
        Map<Long,File> fileMap = fileList.stream().collect(Collectors.toMap(File::getId,e->e));
        List<FileExt> fileExtList = fileExtRepository.getByIds(ncIds);
        Set<Long> ncExtIds = fileExtList.stream().filter(fileExt -> Arrays.asList(0,
                1,
                3).contains(fileExt.getMillStatus()))
                .map(FileExt::getId).collect(Collectors.toSet());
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
        SearchFileDto searchFileDto = new SearchFileDto();
        searchFileDto.setOrderId(orderId);
        searchFileDto.setInType(new HashSet<>(SoftWareType.INTRAORAL_ORDER.SCAN.sourceValues()));
        List<File> files = fileRepository.listByCondition(searchFileDto);
        return CollectionUtils.isEmpty(files) ? 0 : files.stream().map(File::getType).filter(Objects::nonNull).noneMatch(t -> t.equals(ScanResultEnum.UP_MODEL.code) || t.equals(ScanResultEnum.LOW_MODEL.code)) ? 1 : 2;
    }

    @Override
    public Boolean isHaveDesignModel(Long orderId) {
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
        for (ScanFileUploadReq.ScanFile fileReq : scanFileUploadReq.getScanFile()) {
            File file = new File();
            file.setOrderId(scanFileUploadReq.getOrderId());
            file.setName(fileReq.getName());
            file.setResource(SoftWareType.DS_FILE.getCode());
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
        Order order = orderRepository.getById(uploadDesignModelReq.getOrderId());
        if (order.getExpatriateFlag()){
            throw new BusinessRuntimeException(StateCodeEnum.The_current_order_is_being_dispatched_for_production);
        }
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

            Tooth tooth = toothRepository.getById(designModel.getToothId());
            tooth.setStatus(ToothStatusEnum.WAIT_NEST.code);
            tooth.setModelId(file.getId());
            toothRepository.updateById(tooth);
        }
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
        saveScanFile(scanFileUploadReq,SoftWareType.EXO_CAD);
        return true;
    }

    @Override
    public Boolean upload3shapeScanModel(ScanFileUploadReq scanFileUploadReq) {
        saveScanFile(scanFileUploadReq,SoftWareType.THREE_SHAPE);
        return true;
    }

    @Override
    public Boolean uploadMarginLineModel(ScanFileUploadReq scanFileUploadReq) {
        fileRepository.deleteModelByResource(scanFileUploadReq.getOrderId(), SoftWareType.MARGIN_LINE.getCode());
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
                byte[] marginLine = ossService.getByte(file.getCloudUrl());
                JSONObject marginLineJson = JSON.parseObject(new String(marginLine));
                JSONArray teethIDs = marginLineJson.getJSONArray("teethId");
                for (Object teethID : teethIDs) {
                    JSONArray points = marginLineJson.getJSONArray(String.valueOf(teethID));
                    StringBuilder sb = new StringBuilder();
                    sb.append(teethID).append("\n");
                    for (Object xyz : points) {
                        JSONArray point = JSON.parseArray(String.valueOf(xyz));
                        BigDecimal x = (BigDecimal) point.get(0);
                        BigDecimal y = (BigDecimal) point.get(1);
                        BigDecimal z = (BigDecimal) point.get(2);
                        sb.append(x.setScale(4, RoundingMode.UP)).append(" ").append(y.setScale(4, RoundingMode.UP)).append(" ").append(z.setScale(4, RoundingMode.UP)).append("\n");
                    }
                    byte[] bytes = sb.toString().getBytes(StandardCharsets.UTF_8);
                    String fileName = order.getPatientName() + "-" + teethID + "-margin.xyz";
                    String ossPath = "updental/" + order.getId() + "/" + UUID.randomUUID() + "/" + fileName;
                    ossService.upload(new ByteArrayInputStream(bytes), ossPath);
                    File xyzFile = new File();
                    xyzFile.setOrderId(order.getId());
                    xyzFile.setName(fileName);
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
            });

        }
        return true;
    }

}
