package com.prinono.updentalpro.service.impl;
import com.prinono.updentalpro.enums.BlankShapeEnum;
import com.prinono.updentalpro.enums.BlankUsageStatusEnum;
import com.prinono.updentalpro.enums.EquipmentType;
import com.prinono.updentalpro.enums.OrderTypeEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.enums.ToothStatusEnum;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.pojo.dto.AddCamBlankDto;
import com.prinono.updentalpro.pojo.dto.CamToothBlankBindDto;
import com.prinono.updentalpro.pojo.dto.MissingBlankDto;
import com.prinono.updentalpro.pojo.dto.OrderAutoCamDto;
import com.prinono.updentalpro.pojo.dto.PreAutoCamBlankDto;
import com.prinono.updentalpro.pojo.dto.PreAutoCamInfoDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchBlankDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchFileDto;
import com.prinono.updentalpro.pojo.entity.AutoCam;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.BlankExt;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.pojo.entity.MillEquipmentJig;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.request.AddCamReq;
import com.prinono.updentalpro.pojo.request.StartAutoCamV3Req;
import com.prinono.updentalpro.pojo.request.StartCamReq;
import com.prinono.updentalpro.pojo.response.MissingBlankInfoRes;
import com.prinono.updentalpro.pojo.response.MissingBlankInfoV2Res;
import com.prinono.updentalpro.pojo.response.cam.StartCamRes;
import com.prinono.updentalpro.repository.AutoCamRepository;
import com.prinono.updentalpro.repository.BlankExtRepository;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.BrandRepository;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.MillEquipmentJigRepository;
import com.prinono.updentalpro.repository.MillEquipmentRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.AutoCamServiceV2;
import com.prinono.updentalpro.service.CamService;
import com.prinono.updentalpro.service.InstallConfigService;
import com.prinono.updentalpro.service.MillEquipmentService;
import com.prinono.updentalpro.util.BeanCopierUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class AutoCamxServiceV2Impl implements AutoCamServiceV2 {
    @Autowired
    private ToothRepository toothRepository;
    @Autowired
    private BrandRepository brandRepository;
    @Autowired
    private FileExtRepository fileExtRepository;
    @Autowired
    private BlankRepository blankRepository;
    @Autowired
    private MaterialClassRepository materialClassRepository;
    @Autowired
    private CamService camService;
    @Autowired
    private AutoCamRepository autoCamRepository;
    @Autowired
    private MillEquipmentService millEquipmentService;
    @Autowired
    private OrderRepository orderRepository;
    @Autowired
    private MillEquipmentRepository millEquipmentRepository;
    @Autowired
    private BlankExtRepository blankExtRepository;
    @Autowired
    private FileRepository fileRepository;
    @Autowired
    private MillEquipmentJigRepository millEquipmentJigRepository;
    @Resource
    private InstallConfigService installConfigService;

    private List<StartCamRes> chunkAppointStartCam(Map<Long, Blank> blankMap, Map<String, Tooth> numberToothMap,
                                                   Map<Long, FileExt> modelMap, StartAutoCamV3Req req, Long autoCamBatchId, List<CamToothBlankBindDto> infoList) {
        //找到所有的需要自动编程的坯
        List<AddCamBlankDto> list = new ArrayList<>();
        //第一步:判断坯的形态 找到块状坯并记录对应的模型id
        List<CamToothBlankBindDto> teethBlankInfo = req.getTeethBlankInfo();
        List<CamToothBlankBindDto> chunkTeethBlankInfos = new ArrayList<>();
        for (CamToothBlankBindDto camToothBlankBindDto : teethBlankInfo) {
            Long blankId = camToothBlankBindDto.getBlankId();
            Blank blank = blankRepository.getById(blankId);
            if (blank.getShape().equals(BlankShapeEnum.CHUNK.type)) {
                List<Long> fileIds = new ArrayList<>();
                for (String toothNumber : camToothBlankBindDto.getToothNumberList()) {
                    fileIds.add(numberToothMap.get(toothNumber).getModelId());
                }
                camToothBlankBindDto.setFileIds(fileIds);
                chunkTeethBlankInfos.add(camToothBlankBindDto);
            }
        }
        //获取需要使用的夹具
        Set<Long> jigIds = new HashSet<>();//夹具id
        if (req.getJudgeIllegal()) {
            AutoCam autoCam = autoCamRepository.getById(req.getAutoCamId());
            jigIds.add(autoCam.getJigId());//只需要处理需要重新编程的牙
        } else {
            jigIds.addAll(infoList.stream().map(CamToothBlankBindDto::getJigId).filter(Objects::nonNull).collect(Collectors.toSet()));
        }
        List<MillEquipmentJig> jigs = millEquipmentJigRepository.listByIds(jigIds);
        Map<Long, Integer> jigHeaderCountMap = jigs.stream().collect(Collectors.toMap(MillEquipmentJig::getId, MillEquipmentJig::getCount));

        for (CamToothBlankBindDto info : infoList) {
            Tooth tooth = numberToothMap.get(info.getToothNumberList().get(0));
            if (Objects.isNull(tooth)) {
                continue;
            }
            FileExt model = modelMap.get(tooth.getModelId());
            Blank blank = blankMap.get(info.getBlankId());
            AddCamBlankDto dto = BeanCopierUtil.copy(blank, AddCamBlankDto.class);
            dto.setModelId(model.getFileId());
            list.add(dto);
        }
        MillEquipment equipment = millEquipmentRepository.getById(infoList.get(0).getMachineId());
        List<StartCamRes> result = new ArrayList<>();
        Long machineId = infoList.get(0).getMachineId();
        int start = 0;
        int end = list.size() - 1;
        for (Long jigId : jigHeaderCountMap.keySet()) {
            Integer step = jigHeaderCountMap.get(jigId);
            for (int i = start; i <= end; i += step) {
                final int to = Math.min(i + step, end + 1);
                //夹具对应的坯
                List<AddCamBlankDto> addCamBlanks = list.subList(i, to);
                // 当前任务的所有牙模id
                List<Long> modelIds = addCamBlanks.stream().map(AddCamBlankDto::getModelId).collect(Collectors.toList());
                Long camId;
                Long autoCamId;
                AddCamReq camReq = buildChunkAddCamReq(addCamBlanks, req.getOrderId(), modelIds, machineId, req.getJudgeIllegal());
                camReq.setAutoCamBatchId(autoCamBatchId);
                if (!req.getJudgeIllegal()) {
                    camId = camService.addCam(camReq);
                    autoCamId = saveAutoCam(req.getOrderId(), camId, modelIds, autoCamBatchId, Boolean.TRUE, equipment.getId());
                } else {
                    camId = req.getCamId();
                    autoCamId = req.getAutoCamId();
                }
                StartCamReq startCamReq = getStartCamReq(req, modelIds, camId);
                startCamReq.setAutoCamId(autoCamId);
                startCamReq.setAddCamBlanks(addCamBlanks);
                startCamReq.setJudgeIllegal(req.getJudgeIllegal());
                //根据当前模型找到对应块状坯绑定的夹具
                Optional<CamToothBlankBindDto> first = chunkTeethBlankInfos.stream().filter(e -> modelIds.containsAll(e.getFileIds())).findFirst();
                if (first.isPresent()) {
                    startCamReq.setJigId(first.get().getJigId());
                } else {
                    startCamReq.setJigId(chunkTeethBlankInfos.get(i).getJigId());
                }
                final StartCamRes startCamRes = camService.startCam(startCamReq);
                startCamRes.setCamId(camId);
                result.add(startCamRes);
            }
        }
        //存储异形坯分配的料仓
        Map<Long, Integer> blankSiloMap = blankSiloMap(blankMap, infoList, equipment);
        //存储blankext信息
        for (CamToothBlankBindDto info : infoList) {
            BlankExt blankExt = new BlankExt();
            Blank blank = blankRepository.getById(info.getBlankId());
            blankExt.setBlankId(blank.getId());
            blankExt.setCamId((blank.getCamId()));
            blankExt.setPreSilo(blankSiloMap.get(info.getBlankId()));
            blankExt.setIsExist(Boolean.TRUE);
            blankExtRepository.save(blankExt);
        }
        return result;
    }

    @Override
    public Map<Long, Integer> blankSiloMap(Map<Long, Blank> blankMap, List<CamToothBlankBindDto> infoList, MillEquipment equipment) {
        //存储异形坯分配的料仓
        Map<Long, Integer> blankSiloMap = new HashMap<>();
        LinkedHashMap<Integer, Long> siloMap = millEquipmentService.allSiloMap(equipment.getId());
        List<List<CamToothBlankBindDto>> lists;
        //C42每三个为一组，其他设备每六个为一组给出料仓信息
        if (equipment.getEquipmentType().equals(EquipmentType.C42.type)) {
            lists = groupListEvery(infoList, 3);
        } else {
            lists = groupListEvery(infoList, 6);
        }
        for (int i = 0; i < lists.size(); i++) {
            Integer silo = 1;
            for (int j = 0; j < lists.get(i).size(); j++) {
                Blank blank = blankMap.get(lists.get(i).get(j).getBlankId());
                if (blank.getShape().equals(BlankShapeEnum.CHUNK.type) && Arrays.asList(11L, 15L).contains(blank.getMaterialId())) {
                    Optional<Integer> min = siloMap.entrySet().stream().min(Map.Entry.comparingByValue()).map(Map.Entry::getKey);
                    blankSiloMap.put(blank.getId(), min.orElse(1));
                    silo = min.orElse(1);
                }
            }
            for (Map.Entry<Integer, Long> entry : siloMap.entrySet()) {
                if (entry.getKey().equals(silo)) {
                    entry.setValue(entry.getValue() + 1);
                }
            }
        }
        return blankSiloMap;
    }

    @Override
    public MissingBlankInfoRes checkMissingBlankDentureCad(Long orderId) {
        return null;
    }

    @Override
    public MissingBlankInfoRes checkMissingBlankDentureCadV2(Long orderId) {
        List<File> files = fileRepository.listByCondition(new SearchFileDto().setOrderId(orderId).setResource(SoftWareType.DentureCAD.getCode()));
        MissingBlankInfoRes resp = new MissingBlankInfoRes();
        List<MissingBlankDto> list = new ArrayList<>();
        int ownBlanks = 0;
        Set<Long> ownBlankSet = new HashSet<>();
        //找到所有未使用的pmma圆坯
        List<Blank> blanks = blankRepository.listByCondition(new SearchBlankDto().setType(BlankShapeEnum.ROUND.type).setMaterialId(materialClassRepository.getMaterialByName("PMMA").getId()).setUsageStatus(BlankUsageStatusEnum.UNUSED.usageStatus));
        List<File> group1 = files.stream().filter(t -> Arrays.asList(ScanResultEnum.split_type_maxillary_teeth_fusion_model.code, ScanResultEnum.split_type_mandibular_teeth_fusion_model.code).contains(t.getType())).collect(Collectors.toList());
        if (group1.size() != 0) {
            //找到file_ext最高的file实体
            File maxHightFile = Collections.max(group1, (o1, o2) -> {
                FileExt o1FileExt = fileExtRepository.getOneByFileId(o1.getId());
                FileExt o2FileExt = fileExtRepository.getOneByFileId(o2.getId());
                return o1FileExt.getHeightSpecification().compareTo(o2FileExt.getHeightSpecification());
            });
            ownBlanks = findNoUseBlank(blanks, list, maxHightFile, ownBlanks, ownBlankSet);
        }
        List<File> group2 = files.stream().filter(t -> Arrays.asList(ScanResultEnum.split_type_maxillary_gingiva.code, ScanResultEnum.split_type_mandibular_gingiva.code, ScanResultEnum.one_piece_maxillary_dental_arch.code, ScanResultEnum.one_piece_mandibular_dental_arch.code).contains(t.getType())).collect(Collectors.toList());
        for (File file : group2) {
            //牙龈和整体牙弓每一个文件分别查找坯
            ownBlanks = findNoUseBlank(blanks, list, file, ownBlanks, ownBlankSet);
        }
        resp.setTotalBlanks(ownBlanks + list.size());
        resp.setMissingBLankList(list);
        return resp;
    }

    @Override
    public MissingBlankInfoV2Res checkMissingBlankV2(Long orderId) {
        //查询这个订单的所有的牙 ,先将可以进行自动编程的牙查询出来
        List<Tooth> teeth = toothRepository.listByOrderIdAndToothStatus(orderId, ToothStatusEnum.autoCamToothStatus());
        if(CollectionUtils.isEmpty(teeth)){
            throw new BusinessRuntimeException(StateCodeEnum.CAD_MODEL_NOT_EXIST_2);
        }
        //查询牙对应的品牌
        Set<Long> brandIds = teeth.stream().map(Tooth::getBrandId).collect(Collectors.toSet());
        Map<Long, Brand> brandMap = brandRepository.getIdMapByIds(brandIds);
        Set<Long> modelIds = teeth.stream().map(Tooth::getModelId).collect(Collectors.toSet());
        Map<Long, FileExt> modelMap = fileExtRepository.mapByFileIds(modelIds);
        //圆坯
        List<Tooth> roundTooth = teeth.stream().filter(t -> {
            Brand brand = brandMap.get(t.getBrandId());
            return brand != null && brand.getType().intValue() == BlankShapeEnum.ROUND.type;
        }).collect(Collectors.toList());
        //块状坯
        List<Tooth> chunkTooth = teeth.stream().filter(t -> {
            Brand brand = brandMap.get(t.getBrandId());
            return brand != null && brand.getType().intValue() == BlankShapeEnum.CHUNK.type;
        }).collect(Collectors.toList());

        //存放预分配的坯和缺少的坯
        List<PreAutoCamBlankDto> missingBlank = new ArrayList<>();
        List<PreAutoCamBlankDto> preBlank = new ArrayList<>();
        checkMissMatchRoundV3(missingBlank, preBlank, roundTooth, modelMap, brandMap);
        checkMissMatchChunkV2(missingBlank, preBlank, chunkTooth, modelMap, brandMap);
        MissingBlankInfoV2Res resp = new MissingBlankInfoV2Res();
        //合并缺少的坯
        if (!CollectionUtils.isEmpty(missingBlank)) {
            missingBlank.forEach(t -> t.setIsMissing(Boolean.TRUE));
            preBlank.addAll(missingBlank);
        }
        resp.setPreBlank(preBlank);
        List<PreAutoCamInfoDto> list1 = resp.getPreBlank().stream().map(this::convertPreAutoCamInfoDto).collect(Collectors.toList());
        setEquipmentInfo(list1,teeth);
        List<PreAutoCamBlankDto> preBlankResp = list1.stream().map(this::convertPreAutoCamBlankDto).collect(Collectors.toList());
        Order order = orderRepository.getById(orderId);
        //统一赋值ifGenre
        preBlankResp.forEach(o->{o.setIfGenre(order.getIfGenre());});
        //判断是否是全口订单
        if (Objects.equals(order.getType(), OrderTypeEnum.FullMouth.code)) {
            //全口订单使用模型获取方式
            setFullMouthModels(preBlankResp);
        } else {
            //按牙号设置模型列表
            setModels(preBlankResp, teeth);
        }
        resp.setPreBlank(preBlankResp);
        return resp;
    }

    @Override
    public MissingBlankInfoV2Res checkMissingBlankDentureCadV3(Long orderId) {
        List<File> files = fileRepository.listByCondition(new SearchFileDto().setOrderId(orderId).setResource(SoftWareType.DentureCAD.getCode()));
        List<PreAutoCamBlankDto> list = new ArrayList<>();
        Set<Long> ownBlankSet = new HashSet<>();
        //找到所有未使用的pmma圆坯
        List<Blank> blanks = blankRepository.listByCondition(new SearchBlankDto().setType(BlankShapeEnum.ROUND.type).setMaterialId(materialClassRepository.getMaterialByName("PMMA").getId()).setUsageStatus(BlankUsageStatusEnum.UNUSED.usageStatus));
        List<File> group1 = files.stream().filter(t -> Arrays.asList(ScanResultEnum.split_type_maxillary_teeth_fusion_model.code, ScanResultEnum.split_type_mandibular_teeth_fusion_model.code).contains(t.getType())).collect(Collectors.toList());
        if (group1.size() != 0) {
            List<FileExt> groupFileExts = group1.stream().map(t -> fileExtRepository.getOneByFileId(t.getId())).collect(Collectors.toList());
            //找到file_ext最高的file实体
            File maxHightFile = Collections.max(group1, (o1, o2) -> {
                FileExt o1FileExt = fileExtRepository.getOneByFileId(o1.getId());
                FileExt o2FileExt = fileExtRepository.getOneByFileId(o2.getId());
                return o1FileExt.getHeightSpecification().compareTo(o2FileExt.getHeightSpecification());
            });
            //牙列的所有文件都绑定到找到的坯上
            Set<Long> ids = group1.stream().map(File::getId).collect(Collectors.toSet());
            List<PreAutoCamBlankDto> noUseBlankV2 = findNoUseBlankV2(blanks, list, maxHightFile, ownBlankSet, calcDentureCadNeedArea(groupFileExts));
            noUseBlankV2.forEach(t->{t.setFileIds(ids);});
        }
        List<File> group2 = files.stream().filter(t -> Arrays.asList(ScanResultEnum.split_type_maxillary_gingiva.code, ScanResultEnum.split_type_mandibular_gingiva.code, ScanResultEnum.one_piece_maxillary_dental_arch.code, ScanResultEnum.one_piece_mandibular_dental_arch.code).contains(t.getType())).collect(Collectors.toList());
        Boolean dualColorTray = installConfigService.queryDualColorTray();
        if (dualColorTray) {//如果支持双色模式则按照牙弓分配坯块
            findMatchBlank(group2, list, blanks, ownBlankSet);
        } else {//不支持双色模式按照每个文件去找对应当前最适合的坯
            for (File file : group2) {
                FileExt fileExt = fileExtRepository.getOneByFileId(file.getId());
                findNoUseBlankV2(blanks, list, file, ownBlankSet, calcDentureCadNeedArea(Collections.singletonList(fileExt)));
            }
        }
        List<PreAutoCamInfoDto> collect = list.stream().map(this::convertPreAutoCamInfoDto).collect(Collectors.toList());
        setEquipmentInfo(collect,new ArrayList<>());
        List<PreAutoCamBlankDto> preBlankResp = collect.stream().map(this::convertPreAutoCamBlankDto).collect(Collectors.toList());
        MissingBlankInfoV2Res resp = new MissingBlankInfoV2Res();
        Order order = orderRepository.getById(orderId);
        preBlankResp.forEach(o->{o.setIfGenre(order.getIfGenre());});
        List<Tooth> teeth = toothRepository.listByOrderIdAndToothStatus(orderId, ToothStatusEnum.autoCamToothStatus());
        //判断是否是全口订单
        if (Objects.equals(order.getType(), OrderTypeEnum.FullMouth.code)) {
            //全口订单使用模型获取方式
            setFullMouthModels(preBlankResp);
        } else {
            //按牙号设置模型列表
            setModels(preBlankResp, teeth);
        }
        resp.setPreBlank(preBlankResp);
        return resp;
    }

    private void setModels(List<PreAutoCamBlankDto> preBlankResp, List<Tooth> teeth) {
        if (CollectionUtils.isEmpty(preBlankResp) || CollectionUtils.isEmpty(teeth)) {
            return;
        }
        Map<String, List<Tooth>> toothNumberMap = teeth.stream()
            .filter(tooth -> Objects.nonNull(tooth.getNumber()))
            .collect(Collectors.groupingBy(Tooth::getNumber));

        // 一次性查询全部模型相关信息
        Set<Long> modelIds = teeth.stream().map(Tooth::getModelId).filter(Objects::nonNull).collect(Collectors.toSet());
        if (CollectionUtils.isEmpty(modelIds)) {
            return;
        }
        Map<Long, File> fileMap = fileRepository.listByIds(modelIds).stream()
                .collect(Collectors.toMap(File::getId, e -> e, (oldValue, newValue) -> oldValue));
        Map<Long, FileExt> fileExtMap = fileExtRepository.mapByFileIds(modelIds);
        Set<Long> materialIds = teeth.stream().map(Tooth::getMaterialId).filter(Objects::nonNull).collect(Collectors.toSet());
        Map<Long, MaterialClass> materialClassMap = CollectionUtils.isEmpty(materialIds)
                ? Collections.emptyMap()
                : materialClassRepository.getByIds(materialIds).stream()
                .collect(Collectors.toMap(MaterialClass::getId, e -> e, (oldValue, newValue) -> oldValue));

        preBlankResp.forEach(preBlank -> {
            if (CollectionUtils.isEmpty(preBlank.getToothNumberList())) {
                return;
            }
            List<OrderAutoCamDto.StlModel> models = preBlank.getToothNumberList().stream()
                .map(toothNumberMap::get)
                .filter(toothList -> !CollectionUtils.isEmpty(toothList))
                .flatMap(Collection::stream)
                .map(tooth -> buildStlModel(tooth, fileMap, fileExtMap, materialClassMap))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
            preBlank.setModels(models);
        });
    }
}
