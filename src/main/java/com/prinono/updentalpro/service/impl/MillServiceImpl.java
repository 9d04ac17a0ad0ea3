/*
 * Manages milling machines and their jobs. It lists catalog models with their materials, counts
 * installed mills, reads uploaded NC file headers, and turns processing requests into CAM,
 * CAM-queue, NC file, blank and blank-history records. It also clones jobs for rework, builds
 * per-order milling views, updates a CAM's queue when an NC is removed, and saves or removes mills
 * with their jig bindings. All data moves through repositories, a MongoDB helper and push
 * services; the object keeps no state of its own. In createProcessing, parameterValidation must
 * run first, because the grouping choice and the record builders read the silo, jig and material
 * values it fills.
 */
package com.prinono.updentalpro.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.prinono.chair.saas.uplink.cncServer.config.CncServerRuntimeException;
import com.prinono.chair.saas.uplink.cncServer.constants.CncCamQueueStatusEnum;
import com.prinono.chair.saas.uplink.cncServer.constants.CncMsgPushEnum;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncMsgPushService;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncQueueRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncServerOperation;
import com.prinono.chair.saas.uplink.cncServer.interfaces.FileOpreation;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncNcFileDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncOnlineQueueDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.UpdateCncQueueReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.EquipmentResp;
import com.prinono.chair.saas.uplink.cncServer.service.CncEquipment;
import com.prinono.chair.saas.uplink.cncServer.service.CncOperationService;
import com.prinono.chair.saas.uplink.cncServer.service.EquipmentCommonOperationService;
import com.prinono.cnc.networkhandler.handler.EquipmentHandler;
import com.prinono.cnc.networkhandler.model.request.SaveEquipmentInfoReq;
import com.prinono.updentalpro.dao.ColorMapper;
import com.prinono.updentalpro.dao.SysEquipmentMapper;
import com.prinono.updentalpro.dataSync.entity.AutoSkipUnconfirm;
import com.prinono.updentalpro.enums.BlankResourceEnum;
import com.prinono.updentalpro.enums.BlankShapeEnum;
import com.prinono.updentalpro.enums.BlankUsageStatusEnum;
import com.prinono.updentalpro.enums.CamQueueStatusEnum;
import com.prinono.updentalpro.enums.EquipmentStatusEnum;
import com.prinono.updentalpro.enums.EquipmentType;
import com.prinono.updentalpro.enums.EquipmentTypeEnum;
import com.prinono.updentalpro.enums.NCStatusEnum;
import com.prinono.updentalpro.enums.OrderTypeEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.frame.helper.MongoHelper;
import com.prinono.updentalpro.pojo.dto.NcInfo;
import com.prinono.updentalpro.pojo.dto.OrderAutoCamDto;
import com.prinono.updentalpro.dataSync.entity.SysMaterialDto;
import com.prinono.updentalpro.pojo.dto.UpCamJig;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchBlankDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchFileDto;
import com.prinono.updentalpro.pojo.entity.AutoCam;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.BlankHistory;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.Cam;
import com.prinono.updentalpro.pojo.entity.CamQueue;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.Jig;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.pojo.entity.MillEquipmentJig;
import com.prinono.updentalpro.pojo.entity.MillEquipmentKnife;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Specification;
import com.prinono.updentalpro.pojo.entity.StrategyMachine;
import com.prinono.updentalpro.pojo.entity.SysEquipment;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.request.CreateProcessingReq;
import com.prinono.updentalpro.pojo.request.NcBlankReq;
import com.prinono.updentalpro.pojo.request.NcFileReq;
import com.prinono.updentalpro.pojo.request.ReworkReq;
import com.prinono.updentalpro.pojo.request.SaveEquipmentReq;
import com.prinono.updentalpro.pojo.request.SaveInstallEquipmentReq;
import com.prinono.updentalpro.pojo.request.SaveJigReq;
import com.prinono.updentalpro.pojo.request.SaveStrategyMachineReq;
import com.prinono.updentalpro.pojo.request.UpdateAndReturnReq;
import com.prinono.updentalpro.pojo.response.ColorResponse;
import com.prinono.updentalpro.pojo.response.ConvertNCHeadResp;
import com.prinono.updentalpro.pojo.response.EquipmentNumResp;
import com.prinono.updentalpro.pojo.response.InstallConfigResp;
import com.prinono.updentalpro.pojo.response.NcBlankResp;
import com.prinono.updentalpro.pojo.response.NcMillBlankResp;
import com.prinono.updentalpro.pojo.response.NcMillDataResp;
import com.prinono.updentalpro.pojo.response.NcSortNumResp;
import com.prinono.updentalpro.pojo.response.SearchEquipmentResp;
import com.prinono.updentalpro.pojo.response.SysEquipmentResp;
import com.prinono.updentalpro.pojo.response.library.MaterialAnRepairRelationDto;
import com.prinono.updentalpro.pojo.response.library.ShapeMaterialDto;
import com.prinono.updentalpro.repository.AutoCamRepository;
import com.prinono.updentalpro.repository.BlankHistoryRepository;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.BrandRepository;
import com.prinono.updentalpro.repository.CamQueueRepository;
import com.prinono.updentalpro.repository.CamRepository;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.JigRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.MillEquipmentJigRepository;
import com.prinono.updentalpro.repository.MillEquipmentKnifeRepository;
import com.prinono.updentalpro.repository.MillEquipmentRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.SpecificationRepository;
import com.prinono.updentalpro.repository.StrategyMachineRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.BlankHistoryService;
import com.prinono.updentalpro.service.CamQueueService;
import com.prinono.updentalpro.service.CamService;
import com.prinono.updentalpro.service.CncUdpOperateService;
import com.prinono.updentalpro.service.FileService;
import com.prinono.updentalpro.service.InstallConfigService;
import com.prinono.updentalpro.service.MillEquipmentJigService;
import com.prinono.updentalpro.service.MillService;
import com.prinono.updentalpro.service.MinIoService;
import com.prinono.updentalpro.service.OSSService;
import com.prinono.updentalpro.service.SockPushForWebService;
import com.prinono.updentalpro.util.BeanCopierUtil;
import com.prinono.updentalpro.util.DateUtil;

import io.minio.MinioClient;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.web.multipart.MultipartFile;

@Service
public class MillServiceImpl implements MillService {
    private static final Logger log = LoggerFactory.getLogger(MillServiceImpl.class);
    @Autowired
    private SysEquipmentMapper sysEquipmentMapper;
    @Autowired
    private MillEquipmentRepository millEquipmentRepository;
    @Autowired
    private MaterialClassRepository materialClassRepository;
    @Autowired
    private CamService camService;
    @Autowired
    private BlankRepository blankRepository;
    @Autowired
    private BlankHistoryRepository blankHistoryRepository;
    @Autowired
    private FileRepository fileRepository;
    /**
     * Used to tell web clients that the online processing status of one equipment changed, after
     * createProcessing and rework.
     */
    @Autowired
    private SockPushForWebService sockPushForWebService;
    @Autowired
    private CamQueueRepository camQueueRepository;
    @Autowired
    private ColorMapper colorMapper;
    @Autowired
    private BrandRepository brandRepository;
    @Autowired
    private MinioClient minioClient;
    @Autowired
    private OSSService ossService;
    @Autowired
    private CamQueueService camQueueService;
    /**
     * Its hasChanged is called with the equipment id once createProcessing or rework has written
     * new queue records.
     */
    @Resource
    private CncServerOperation cncServerOperation;
    @Resource
    private EquipmentCommonOperationService equipmentCommonOperationService;
    @Autowired
    private FileExtRepository fileExtRepository;
    @Autowired
    private FileService fileService;
    @Autowired
    private CamRepository camRepository;
    @Autowired
    private BlankHistoryService blankHistoryService;
    @Autowired
    private ToothRepository toothRepository;
    @Autowired
    private OrderRepository orderRepository;
    @Autowired
    private MinIoService minIoService;
    /**
     * Gives a per-equipment operation object; getEquipmentOnlineQueues reads the live online queue
     * through it, and treats any failure as an empty queue.
     */
    @Resource
    private CncEquipment cncEquipment;
    @Autowired
    private InstallConfigService installConfigService;
    @Autowired
    private MillEquipmentKnifeRepository millEquipmentKnifeRepository;
    @Resource
    private CncOperationService cncOperationService;
    /**
     * Source of the online queue in removeEquipment, which then asks cncOperationService to remove
     * every NC id it finds there.
     */
    @Autowired
    private CncQueueRepository cncQueueRepository;
    @Resource
    private EquipmentHandler equipmentHandler;
    @Autowired
    private CncUdpOperateService cncUdpOperateService;

    @Autowired
    private AutoCamRepository autoCamRepository;

    @Autowired
    private StrategyMachineRepository strategyMachineRepository;
    @Autowired
    private JigRepository jigRepository;
    @Autowired
    private MillEquipmentJigService millEquipmentJigService;
    @Autowired
    private MillEquipmentJigRepository millEquipmentJigRepository;
    @Autowired
    private FileOpreation fileOpreation;
    @Autowired
    private CncMsgPushService cncMsgPushService;

    /**
     * Clears named fields on stored blank documents by id; used when a mill is removed or a
     * material is no longer bound to it.
     */
    @Autowired
    private MongoHelper mongoHelper;
    @Autowired
    private SpecificationRepository specificationRepository;

    @Override
    public List<SysEquipmentResp> getSysMillEquipments(String currentVersion) {
        List<SysEquipment> sysEquipments = sysEquipmentMapper.getAll();
        // A blank or "1.0" client version sees only catalog rows of type C420. Any other version
        // string sees the full catalog.
        if (StringUtils.isBlank(currentVersion)||currentVersion.equals("1.0")){
            sysEquipments=sysEquipments.stream().filter(t->t.getEquipmentType().equals(EquipmentTypeEnum.C420.code)).collect(Collectors.toList());
        }
        List<SysEquipmentResp> sysEquipmentResps = new ArrayList<>(sysEquipments.size());
        for (SysEquipment sysEquipment : sysEquipments) {
            SysEquipmentResp sysEquipmentResp = new SysEquipmentResp();
            // The response is added before it is filled; this is fine because the list holds the
            // same object that the copy and setter then fill.
            sysEquipmentResps.add(sysEquipmentResp);
            BeanCopierUtil.copy(sysEquipment, sysEquipmentResp);
            sysEquipmentResp.setAvailableMaterials(
                    this.getEquipmentAvailableMaterials(Collections.singleton(sysEquipment.getEquipmentType())));
        }
        return sysEquipmentResps;
    }

    @Override
    public List<EquipmentNumResp> getOwnEquipmentNum() {
        InstallConfigResp installConfig = installConfigService.getInstallConfig();
        // With no install configuration, or an empty owned list, nothing is counted and an empty
        // list comes back.
        if (ObjectUtils.isEmpty(installConfig) || CollectionUtils.isEmpty(installConfig.getOwnedSysEquipments())) {
            return Collections.emptyList();
        }
        // Null types are dropped so that the set only holds real type codes to match against
        // catalog rows.
        Set<Integer> ownEquipmentTypes = installConfig.getOwnedSysEquipments().stream()
                                                      .map(SysEquipmentResp::getEquipmentType).filter(
                        Objects::nonNull)
                                                      .collect(Collectors.toSet());
        List<SysEquipment> sysEquipments = sysEquipmentMapper.getAll().stream()
                                                             .filter(e -> ownEquipmentTypes.contains(
                                                                     e.getEquipmentType()))
                                                             .collect(Collectors.toList());
        // Groups all installed mills by type once, so the loop below reads counts from the map
        // instead of querying per model.
        Map<Integer, List<MillEquipment>> equipmentGroup = millEquipmentRepository.list()
                                                                                  .stream()
                                                                                  .collect(
                                                                                          Collectors.groupingBy(
                                                                                                  MillEquipment::getEquipmentType));
        List<EquipmentNumResp> equipmentNumResps = new ArrayList<>(sysEquipments.size());
        for (SysEquipment sysEquipment : sysEquipments) {
            EquipmentNumResp equipmentNumResp = new EquipmentNumResp();
            equipmentNumResps.add(equipmentNumResp);
            equipmentNumResp.setMillEquipmentType(sysEquipment.getEquipmentType());
            equipmentNumResp.setSysMillEquipmentName(sysEquipment.getName());
            // A model with no installed mill has no group in the map, so the Optional falls back
            // to 0.
            equipmentNumResp.setNum(Optional.ofNullable(equipmentGroup.get(sysEquipment.getEquipmentType()))
                                            .map(List::size).orElse(0));
        }
        return equipmentNumResps;
    }

    @Override
    public List<SysMaterialDto> getEquipmentAvailableMaterials(Set<Integer> types) {
        // An empty or null type set returns at once, without any query.
        if (CollectionUtils.isEmpty(types)) {
            return Collections.emptyList();
        }
        Set<Long> materialIds = sysEquipmentMapper.listByTypes(types)
                                                  .stream()
                                                  .map(SysEquipment::getAvailableMaterialIds)
                                                  .flatMap(Collection::stream)
                                                  .map(Long::valueOf)
                                                  .collect(Collectors.toSet());
        // When the matching rows list no materials, listByIds is not called and an empty list is
        // returned.
        if (CollectionUtils.isEmpty(materialIds)) {
            return Collections.emptyList();
        }
        return BeanCopierUtil.copyList(materialClassRepository.listByIds(materialIds),
                SysMaterialDto.class);
    }

    @Override
    public Boolean millingTaskSkip(Long millMachineId) {
        if (millMachineId == null) {
            throw new BusinessRuntimeException(StateCodeEnum.NO_MACHINE_ID);
        }
        MillEquipment millEquipment = millEquipmentRepository.getById(millMachineId);
        if (millEquipment == null) {
            throw new BusinessRuntimeException(StateCodeEnum.MACHINE_ID_NOT_EXIST);
        }
        if (!millEquipment.getIsExisted()) {
            throw new BusinessRuntimeException(StateCodeEnum.MACHINE_IS_EXISTED);
        }
        return millEquipment.getIsSkip();
    }

    @Override
    public List<SearchEquipmentResp> searchEquipment() {
        List<EquipmentResp> equipmentList = equipmentCommonOperationService.getEquipmentList();
        List<SearchEquipmentResp> searchEquipmentResps =
                CollectionUtils.isEmpty(equipmentList) ? new ArrayList<>() :
                        BeanCopierUtil.copyList(equipmentList, SearchEquipmentResp.class);

        // Types are read from the original list; a present type hides the matching catalog model
        // from the appended placeholders.
        Set<Integer> ownedTypes = equipmentList.stream().map(EquipmentResp::getEquipmentType)
                                               .collect(Collectors.toSet());
        List<SysEquipment> sysEquipments = sysEquipmentMapper.getAll().stream()
                                                             .filter(e -> !ownedTypes.contains(
                                                                     e.getEquipmentType()))
                                                             .collect(Collectors.toList());
        searchEquipmentResps.addAll(
                sysEquipments.stream().map(this::sysEquipmentConvertSearchEquipmentResp)
                             .collect(Collectors.toList()));
        return searchEquipmentResps;
    }

    @Override
    public Integer createProcessing(CreateProcessingReq createProcessingReq) {
        Integer resultType = 0;
        MillEquipment equipmentInfo = millEquipmentRepository.getById(createProcessingReq.getEquipmentId());
        // Fills defaults in the request in place: a silo code of 1, a default blank, and a brand,
        // material and jig per blank. The branches below rely on these filled values.
        this.parameterValidation(createProcessingReq, equipmentInfo);
        if (equipmentInfo.getEquipmentType().equals(EquipmentType.C42.getType()) || equipmentInfo.getEquipmentType().equals(EquipmentType.D500.getType()) || equipmentInfo.getEquipmentType().equals(
                EquipmentType.P42Plus.getType())) {
            // Takes jigs from every blank of every NC file. A repeated jig means two blanks share
            // a holder, which rules out one shared CAM. Example: jigs [1, 2, 3] give one CAM,
            // while jigs [1, 1] give one CAM per NC file and result 1.
            List<Integer> jigList = createProcessingReq.getNcList().stream().map(NcFileReq::getBlankList)
                                                       .flatMap(Collection::stream)
                                                       .map(i -> {
                                                           return i.getJig();
                                                       })
                                                       .collect(Collectors.toList());
            HashSet<Integer> jigSet = new HashSet<>(jigList);
            if (jigSet.size() == jigList.size()) {
                //进行独立加工
                this.createSingleCamProcess(createProcessingReq, equipmentInfo);
            } else {
                //进行合并加工
                resultType = 1;
                this.createMultipleCamProcess(createProcessingReq, equipmentInfo);
            }
        } else if (equipmentInfo.getEquipmentType().equals(EquipmentType.P53.getType()) || equipmentInfo.getEquipmentType().equals(
                EquipmentType.P53DC.getType()) || equipmentInfo.getEquipmentType().equals(
                EquipmentType.P55D.getType())) {
            // One CAM is used only if all blanks share a specification and all NC files share a
            // silo. Example: specs {"-"} and silos {1} give one CAM; silos {1, 2} give one CAM per
            // NC file and result 2.
            HashSet<String> specificationSet =
                    new HashSet<String>(createProcessingReq.getNcList().stream()
                                                           .map(NcFileReq::getBlankList)
                                                           .flatMap(Collection::stream)
                                                           .map(NcBlankReq::getSpecification)
                                                           .collect(Collectors.toList())
                    );
            HashSet<Integer> siloCodeSet = new HashSet<Integer>(createProcessingReq.getNcList().stream()
                                                                                   .map(NcFileReq::getSiloCode)
                                                                                   .collect(Collectors.toList()));
            if (specificationSet.size() <= 1 && siloCodeSet.size() <= 1) {
                this.createSingleCamProcess(createProcessingReq, equipmentInfo);
            } else {
                //进行合并加工
                resultType = 2;
                this.createMultipleCamProcess(createProcessingReq, equipmentInfo);
            }
        }
        // The push and the change flag come after all records are saved, so listeners read the new
        // queue state.
        sockPushForWebService.webPushWithEquipment(CncMsgPushEnum.ONLINE_PROCESS_STATUS_CHANGE, equipmentInfo.getId());
        cncServerOperation.hasChanged(equipmentInfo.getId());
        return resultType;
    }

    @Override
    public ConvertNCHeadResp convertNCHead(MultipartFile file) {
        String filename = file.getOriginalFilename();
        String fileExtension = filename.substring(filename.lastIndexOf("."));
        if (!".NC".equalsIgnoreCase(fileExtension)) {
            throw new RuntimeException("文件异常");
        }
        ConvertNCHeadResp result = new ConvertNCHeadResp();
        // readNcImage yields null or "" when no image line is found; both become "" in
        // convertBase64StrToImage, so the screenshot path is then empty rather than missing.
        String s = this.convertBase64StrToImage(this.readNcImage(file));
        result.setEmbryopieceScreenshot(s);
        NcInfo ncInfo = getNcInfo(file);
        List<NcBlankResp> ncBlankRespList = new ArrayList<>();
        // Without a header line or a machine value, the response carries only the screenshot and
        // no blank list.
        if (ObjectUtils.isEmpty(ncInfo) || ObjectUtils.isEmpty(ncInfo.getMachine())) {
            return result;
        }
        if (ncInfo.getSubModel().equals(9)) {
            result.setEquipmentType(EquipmentType.C42.getType());
            this.addC420BlankList(ncInfo, ncBlankRespList);
            result.setSiloCode(1);
        } else if (ncInfo.getSubModel().equals(4) || ncInfo.getSubModel().equals(7)) {
            // The helper sets the type itself for sub models 4 and 7, and for 7 it also reads the
            // silo from the program body.
            this.addP53AndDcBlankIndo(file, ncInfo, result, ncBlankRespList);
        } else if (ncInfo.getSubModel().equals(14)) {
            // For sub model 14 the type is set here, because the helper only sets types for 4 and
            // 7; no silo is read for this model.
            result.setEquipmentType(EquipmentType.P55D.getType());
            this.addP53AndDcBlankIndo(file, ncInfo, result, ncBlankRespList);

        } else if (ncInfo.getSubModel().equals(18)) {
            result.setEquipmentType(EquipmentType.P42Plus.getType());
            this.addC420BlankList(ncInfo, ncBlankRespList);
            result.setSiloCode(1);
        }
        // Sub models not handled above leave the list empty and the equipment type unset.
        result.setNcBlankList(ncBlankRespList);
        return result;
    }

    /**
     * Builds one blank from the header. The color id is looked up by name and stays null if no
     * color matches. The material is looked up by name, with "Zirconia" used when the header has
     * no material or the name is unknown. Only sub model 7 reads a silo code from the file body.
     */
    private void addP53AndDcBlankIndo(MultipartFile file, NcInfo ncInfo, ConvertNCHeadResp result, List<NcBlankResp> ncBlankRespList) {
        NcBlankResp ncBlankResp = new NcBlankResp();
        ncInfo.setSpecification(ncInfo.getSpecification());
        if (ncInfo.getSubModel().equals(4)) {
            result.setEquipmentType(EquipmentType.P53.type);
        }
        if (ncInfo.getSubModel().equals(7)) {
            result.setEquipmentType(EquipmentType.P53DC.type);
            // readSoil reopens the upload and scans it from the start for the first M100 line; the
            // silo is null when none is found.
            result.setSiloCode(this.readSoil(file));
        }
        ncBlankResp.setSpecification(ncInfo.getSpecification());
        ncBlankResp.setColorId(Optional.ofNullable(colorMapper.getColorByName(ncInfo.getColor()))
                                       .map(ColorResponse::getId).orElse(null));
        MaterialClass material;
        if (ncInfo.getMaterial() != null) {
            material = materialClassRepository.getMaterialByName(ncInfo.getMaterial());
            if (material == null) {
                material = materialClassRepository.getMaterialByName("Zirconia");
            }
        } else {
            material = materialClassRepository.getMaterialByName("Zirconia");
        }
        ncBlankResp.setMaterialId(material.getId());
        ncBlankResp.setMaterialName(material.getMaterialName());
        ncBlankResp.setSpecification(ncInfo.getSpecification());
        ncBlankRespList.add(ncBlankResp);
    }

    private void addC420BlankList(NcInfo ncInfo, List<NcBlankResp> ncBlankRespList) {
        // The header packs up to three slots, one per jig, joined by underscores. The appended
        // space keeps a trailing empty slot as a one-space element, because split drops trailing
        // empty strings. Example: "Glass_Zirconia_" becomes ["Glass", "Zirconia", " "], so blanks
        // are built for jigs 1 and 2 while slot 3 is skipped after trimming.
        String[] materials = (ncInfo.getMaterial() + " ").split("_");
        String[] specifications = (ncInfo.getSpecification() + " ").split("_");
        String[] colors = (ncInfo.getColor() + " ").split("_");
        // With no color in the header the array is dropped, so the blanks get no color id at all.
        if (ncInfo.getColor() == null) {
            colors = null;
        }
        for (int i = 0; i < 3; i++) {
            // Slots whose trimmed material is empty make no blank, which keeps jig numbering tied
            // to slot position.
            if (!org.springframework.util.StringUtils.isEmpty(materials[i].trim())) {
                NcBlankResp ncBlankResp = new NcBlankResp();
                ncBlankResp.setSpecification(specifications[i]);
                try {
                    if (colors != null) {
                        ncBlankResp.setColorId(colorMapper.getColorByName(colors[i]).getId());
                    }
                } catch (Exception ignore) {
                    ncBlankResp.setColorId(17L);
                }
                MaterialClass material =
                        materialClassRepository.getMaterialByName(materials[i].trim());
                // The blank takes the first brand that the repository lists as available for the
                // material.
                Brand brand = brandRepository.getAvailableBrandByClassId(material.getId()).get(0);
                ncBlankResp.setMaterialId(material.getId());
                ncBlankResp.setMaterialName(material.getMaterialName());
                // Slot index 0, 1, 2 maps to jig 1, 2, 3.
                ncBlankResp.setJig(i + 1);
                ncBlankResp.setShape(material.getEmbryopieceType());
                ncBlankResp.setBrandId(brand.getId());
                ncBlankRespList.add(ncBlankResp);
            }
        }
    }

    /**
     * Turns the Head3 payload into NcInfo. Tokens are split on spaces, and each token that splits
     * on "=" into exactly two parts becomes a property. fastjson then binds the keys to NcInfo and
     * converts the string values. Tokens like "a=" or "a=b=c" are ignored.
     */
    private static NcInfo getNcInfo(MultipartFile file) {
        String ncInfoStr = readNcInfo(file);
        if (ObjectUtils.isEmpty(ncInfoStr)) {
            return null;
        }
        String[] ncInfos = ncInfoStr.split(" ");
        JSONObject jsonObject = new JSONObject();
        for (String info : ncInfos) {
            String[] split = info.split("=");
            if (split.length == 2) {
                jsonObject.put(split[0], split[1]);
            }
        }
        return jsonObject.toJavaObject(NcInfo.class);
    }

    /**
     * Reads the whole file line by line and returns the integer after the first six characters of
     * the first line whose first four characters are "M100". Lines shorter than five characters
     * are skipped. It returns null if no such line exists or reading fails; a non-numeric value
     * makes parseInt throw.
     */
    private Integer readSoil(MultipartFile file) {
        BufferedReader bufferedReader;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(file.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (line.length() < 5) {
                    //防止过短的行截取时报错
                    continue;
                }
                String substring = line.substring(0, 4);
                if (substring.equals("M100")) {
                    return Integer.parseInt(line.substring(6, line.length()));

                }
            }
            bufferedReader.close();
        } catch (IOException e) {
            log.error("文件读取失败", e);
        }
        return null;
    }

    /**
     * Decodes the Base64 preview and uploads it under a fresh random folder, so each call gets its
     * own path, which is returned. Empty input gives "" with no upload. Any decode or upload
     * failure is logged and yields null. The byte stream is closed in finally either way.
     */
    public String convertBase64StrToImage(String base64String) {
        if (ObjectUtils.isEmpty(base64String)) {
            return "";
        }
        ByteArrayInputStream bais = null;
        try {
            byte[] bytes = Base64.getDecoder().decode(base64String);
            bais = new ByteArrayInputStream(bytes);
            String path = "chairNcImage/" + UUID.randomUUID() + "/image.jpg";
            ossService.upload(bais, path);
            return path;
        } catch (Exception e) {
            log.error("base64转图片异常", e);
        } finally {
            try {
                if (bais != null) {
                    bais.close();
                }
            } catch (IOException e) {
                log.error("关闭流失败", e);
            }
        }
        return null;
    }

    /**
     * Looks at no more than the first ten lines. The first empty line or the end of the file stops
     * the search with null. A line whose characters 1 to 5 read "Head5" returns the text from
     * index 13 up to but not including its last character. If ten lines pass without a match, the
     * initial "" is returned.
     */
    private String readNcImage(MultipartFile file) {
        BufferedReader bufferedReader;
        String ncString = "";
        try {
            //得到将NC文件的每一行读取出来
            bufferedReader = new BufferedReader(new InputStreamReader(file.getInputStream()));
            for (int i = 1; i <= 10; i++) {
                String line = bufferedReader.readLine();
                if (ObjectUtils.isEmpty(line)) {
                    return null;
                }
                if (line.length() >= 6) {
                    String substring = line.substring(1, 6);
                    if (substring.equals("Head5")) {
                        return line.substring(13, line.length() - 1);
                    }
                }
            }
            bufferedReader.close();
        } catch (IOException e) {
            log.error("文件读取图片失败", e);
        }
        return ncString;
    }

    /**
     * Same scan as readNcImage, but it looks for "Head3" and returns the text from index 7, again
     * without the last character. Being static, it can serve the static getNcInfo.
     */
    private static String readNcInfo(MultipartFile file) {
        BufferedReader bufferedReader;
        String ncString = "";
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(file.getInputStream()));
            for (int i = 1; i <= 10; i++) {
                String line = bufferedReader.readLine();
                if (ObjectUtils.isEmpty(line)) {
                    return null;
                }
                if (line.length() >= 6) {
                    String substring = line.substring(1, 6);
                    if (substring.equals("Head3")) {
                        return line.substring(7, line.length() - 1);
                    }
                }
            }
            bufferedReader.close();
        } catch (IOException e) {
            log.error("文件读取失败", e);
        }
        return ncString;
    }

    private void parameterValidation(CreateProcessingReq createProcessingReq,
                                     MillEquipment equipmentInfo) {
        NcBlankReq baseNcBlank;
        if (equipmentInfo.getEquipmentType().equals(EquipmentType.C42.getType())) {
            baseNcBlank = this.getBaseNcBlank("Glass");
        } else {
            baseNcBlank = this.getBaseNcBlank("Zirconia");
        }
        for (NcFileReq ncFileReq : createProcessingReq.getNcList()) {
            // A missing silo code becomes 1, so the silo grouping in createProcessing never sees
            // null here.
            if (ObjectUtils.isEmpty(ncFileReq.getSiloCode())) {
                ncFileReq.setSiloCode(1);
            }
            if (CollectionUtils.isEmpty(ncFileReq.getBlankList())) {
                NcBlankReq ncBlankReq = new NcBlankReq();
                ncBlankReq.setColorId(colorMapper.getNoneColor().getId());
                ncBlankReq.setBrandId(baseNcBlank.getBrandId());
                ncBlankReq.setMaterialId(baseNcBlank.getMaterialId());
                ncBlankReq.setMaterialName(baseNcBlank.getMaterialName());
                ncBlankReq.setShape(baseNcBlank.getShape());
                ncBlankReq.setJig(baseNcBlank.getJig());
                ncBlankReq.setSpecification("-");
                ncFileReq.setBlankList(Arrays.asList(ncBlankReq));
            } else {
                for (NcBlankReq ncBlankReq : ncFileReq.getBlankList()) {
                    // By default, missing fields come from the equipment's base material. If the
                    // blank names a material, defaults come from that material, and the name is
                    // replaced by the stored spelling.
                    NcBlankReq ncBlank = baseNcBlank;
                    if (!org.springframework.util.StringUtils.isEmpty(ncBlankReq.getMaterialName())) {
                        ncBlank = this.getBaseNcBlank(ncBlankReq.getMaterialName());
                        ncBlankReq.setMaterialName(ncBlank.getMaterialName());
                    }
                    if (ObjectUtils.isEmpty(ncBlankReq.getColorId())) {
                        // Each missing color costs one call to getNoneColor, since the none color
                        // id is not cached here.
                        ncBlankReq.setColorId(colorMapper.getNoneColor().getId());
                    }
                    if (ObjectUtils.isEmpty(ncBlankReq.getBrandId())) {
                        ncBlankReq.setBrandId(ncBlank.getBrandId());
                    }
                    if (ObjectUtils.isEmpty(ncBlankReq.getMaterialId())) {
                        ncBlankReq.setMaterialId(ncBlank.getMaterialId());
                    }
                    if (ObjectUtils.isEmpty(ncBlankReq.getSpecification())) {
                        ncBlankReq.setSpecification("-");
                    }
                    if (ObjectUtils.isEmpty(ncBlankReq.getShape())) {
                        ncBlankReq.setShape(ncBlank.getShape());
                    }
                    if (ObjectUtils.isEmpty(ncBlankReq.getJig())) {
                        ncBlankReq.setJig(ncBlank.getJig());
                    }
                }
            }
        }
    }

    /**
     * Builds a template blank from a material name: its id, stored name and shape, plus the first
     * available brand. Jig 1 is set only when the material's shape is CHUNK; other shapes leave
     * the jig null, and parameterValidation then copies that null.
     */
    private NcBlankReq getBaseNcBlank(String materialName) {
        NcBlankReq ncBlankReq = new NcBlankReq();
        MaterialClass material = materialClassRepository.getMaterialByName(materialName);
        ncBlankReq.setMaterialId(material.getId());
        ncBlankReq.setMaterialName(material.getMaterialName());
        Brand brand = brandRepository.getAvailableBrandByClassId(ncBlankReq.getMaterialId()).get(0);
        ncBlankReq.setBrandId(brand.getId());
        ncBlankReq.setShape(material.getEmbryopieceType());
        if (ncBlankReq.getShape().equals(BlankShapeEnum.CHUNK.type)) {
            ncBlankReq.setJig(1);
        }
        return ncBlankReq;
    }


    /**
     * Makes one CAM and one queue entry per NC file, each using that file's own silo code. Then it
     * saves the NC file and, for each of its blanks, a blank record and a history linking CAM, NC
     * and blank.
     */
    private void createMultipleCamProcess(CreateProcessingReq createProcessingReq, MillEquipment equipmentInfo) {
        for (NcFileReq ncFileReq : createProcessingReq.getNcList()) {
            // Only the first blank decides the CAM's material name and shape for this NC file.
            NcBlankReq ncBlankReq = ncFileReq.getBlankList().get(0);
            String materialName;
            Integer blankType;
            if (Objects.isNull(ncBlankReq)) {
                // When that blank is null, the material and shape come from the strategy machine
                // whose mode code matches the mill's type. The first shape entry of its first jig
                // is used, and if mode codes repeat, the later entry wins in the map.
                Map<String, StrategyMachine> strategyMachineMap =
                        strategyMachineRepository.all().stream()
                                                 .collect(Collectors.toMap(
                                                         StrategyMachine::getModeCode,
                                                         e -> e, (e1, e2) -> e2));
                StrategyMachine strategyMachine =
                        strategyMachineMap.get(EquipmentType.getTypeByCode(equipmentInfo.getEquipmentType()));
                List<Jig> jigs = jigRepository.listByStrategyMachineId(strategyMachine.getId());
                ShapeMaterialDto shapeMaterialDto = jigs.get(0).getShapeMaterialDtos().get(0);
                materialName = shapeMaterialDto.getMaterials().get(0);
                blankType = Integer.valueOf(shapeMaterialDto.getShape());
            } else {
                materialName = ncBlankReq.getMaterialName();
                blankType = ncBlankReq.getShape();
            }
            // The CAM is created before the queue entry and blanks, so its id can be stored on all
            // of them.
            Long camId = camService.addCamNewMilling(materialName, blankType);
            this.createCamQueue(ncFileReq.getSiloCode(), equipmentInfo, camId);
            Long ncId = this.saveNc(ncFileReq, equipmentInfo.getId());
            for (NcBlankReq blankReq : ncFileReq.getBlankList()) {
                Long blankId = this.saveBlank(blankReq, camId, equipmentInfo, ncFileReq.getSiloCode());
                this.saveBlankHistory(ncFileReq.getEmbryopieceScreenshot(), blankReq, camId, blankId, ncId,
                        equipmentInfo, ncFileReq.getSiloCode());
            }
        }

    }

    /**
     * Makes a single CAM and queue entry for the whole request. The material and shape come from
     * the first blank of the first NC file, and the silo from that first file. Every NC file and
     * blank is then attached to this one CAM, with each history keeping its own file's silo code.
     */
    private void createSingleCamProcess(CreateProcessingReq createProcessingReq, MillEquipment equipmentInfo) {
        // An empty request creates no CAM at all.
        if (CollectionUtils.isEmpty(createProcessingReq.getNcList())) {
            return;
        }
        NcBlankReq ncBlankReq = createProcessingReq.getNcList().get(0).getBlankList().get(0);
        String name;
        Integer blankType;
        if (Objects.isNull(ncBlankReq)) {
            Map<String, StrategyMachine> strategyMachineMap =
                    strategyMachineRepository.all().stream()
                                             .collect(Collectors.toMap(StrategyMachine::getModeCode,
                                                     e -> e, (e1, e2) -> e2));
            StrategyMachine strategyMachine =
                    strategyMachineMap.get(EquipmentType.getTypeByCode(equipmentInfo.getEquipmentType()));
            List<Jig> jigs = jigRepository.listByStrategyMachineId(strategyMachine.getId());
            ShapeMaterialDto shapeMaterialDto = jigs.get(0).getShapeMaterialDtos().get(0);
            name = shapeMaterialDto.getMaterials().get(0);
            blankType = Integer.valueOf(shapeMaterialDto.getShape());
        } else {
            name = ncBlankReq.getMaterialName();
            blankType = ncBlankReq.getShape();
        }
        Long camId = camService.addCamNewMilling(name, blankType);
        this.createCamQueue(createProcessingReq.getNcList().get(0).getSiloCode(), equipmentInfo, camId);
        for (NcFileReq ncFileReq : createProcessingReq.getNcList()) {
            Long ncId = this.saveNc(ncFileReq, equipmentInfo.getId());
            for (NcBlankReq blankReq : ncFileReq.getBlankList()) {
                Long blankId = this.saveBlank(blankReq, camId, equipmentInfo, ncFileReq.getSiloCode());
                this.saveBlankHistory(ncFileReq.getEmbryopieceScreenshot(), blankReq, camId, blankId, ncId,
                        equipmentInfo, ncFileReq.getSiloCode());
            }
        }
    }

    private void createCamQueue(Integer siloCode,
                                MillEquipment equipmentInfo, Long camId) {
        CamQueue camQueue = new CamQueue();
        camQueue.setCamId(camId);
        camQueue.setEquipmentId(equipmentInfo.getId());
        camQueue.setSiloCode(siloCode);
        camQueue.setCamQueueStatus(CncCamQueueStatusEnum.WAITINGFILL.getStatus());
        camQueue.setSort(camQueueService.getMaxCamSort(equipmentInfo.getId()).intValue());
        camQueueRepository.save(camQueue);
    }

    private void saveBlankHistory(String embryopieceScreenshot, NcBlankReq blankReq,
                                  Long camId, Long blankId, Long ncId, MillEquipment equipmentInfo, Integer silo) {
        BlankHistory blankHistory = new BlankHistory();
        blankHistory.setCamId(camId);
        blankHistory.setBlankId(blankId);
        blankHistory.setNcId(ncId);
        blankHistory.setMachineId(equipmentInfo.getId());
        blankHistory.setJig(blankReq.getJig());
        blankHistory.setSilo(silo);
        blankHistory.setAfterPicture(embryopieceScreenshot);
        blankHistory.setPrePicture(embryopieceScreenshot);
        blankHistory.setIsExist(true);
        blankHistoryRepository.save(blankHistory);
    }

    @NotNull
    private Long saveBlank(NcBlankReq blankReq, Long camId, MillEquipment equipmentInfo, Integer silo) {
        Blank blank = new Blank();
        blank.setCamId(camId);
        blank.setBrandId(blankReq.getBrandId());
        blank.setMaterialId(blankReq.getMaterialId());
        blank.setMachineId(equipmentInfo.getId());
        blank.setSpecification(blankReq.getSpecification());
        blank.setEnlargeScale(blankReq.getMaterialName().equals("Zirconia") ?
                new BigDecimal("1.2500") : new BigDecimal("1.0000"));
        blank.setShape(blankReq.getShape());
        blank.setIsExhausted(false);
        blank.setModelNumber(1);
        blank.setJig(blankReq.getJig());
        blank.setSilo(silo);
        blank.setRemain(new BigDecimal("0.0000"));
        blank.setResource(BlankResourceEnum.NEWMILLING.resource);
        blank.setUsageStatus(BlankUsageStatusEnum.USING.usageStatus);
        blank.setModifyTime(DateUtil.getNowTime());
        blank.setColorId(blankReq.getColorId());
        blank.setIsExist(true);
        blankRepository.save(blank);
        return blank.getId();
    }

    private Long saveNc(NcFileReq ncFileReq, Long equipmentId) {
        // Saves the NC as an external file record, then saves its extension record keyed by the
        // new file id with mill status NOT_STARTED and download status 0. The file must be saved
        // first so that its id exists for the extension.
        File file = new File();
        file.setName(ncFileReq.getName());
        file.setResource(SoftWareType.FILE.getCode());
        file.setType(ScanResultEnum.NC.code);
        file.setCloudUrl(ncFileReq.getPath());
        file.setCreateTime(DateUtil.getNowTime());
        file.setSize(ncFileReq.getSize());
        file.setProcess(0);
        file.setIsExist(true);
        file.setIsExternal(true);
        fileRepository.save(file);
        Long ncId = file.getId();
        FileExt fileExt = new FileExt();
        fileExt.setFileId(ncId);
        fileExt.setNcFileName(ncFileReq.getName());
        fileExt.setMillStatus(NCStatusEnum.NOT_STARTED.code);
        fileExt.setDownloadStatus(0);
        fileExt.setEquipmentId(equipmentId);
        fileExtRepository.save(fileExt);
        return ncId;
    }


    /**
     * Represents a catalog model with no live device: an empty serial, online status 0 and the
     * isSys flag, so callers can tell it apart from real equipment.
     */
    private SearchEquipmentResp sysEquipmentConvertSearchEquipmentResp(SysEquipment sysEquipment) {
        SearchEquipmentResp equipmentResp = new SearchEquipmentResp();
        equipmentResp.setId(sysEquipment.getId());
        equipmentResp.setEquipmentSerial("");
        equipmentResp.setEquipmentName(sysEquipment.getName());
        equipmentResp.setEquipmentType(sysEquipment.getEquipmentType());
        equipmentResp.setOnlineStatus(0);
        equipmentResp.setIsSys(true);
        return equipmentResp;
    }

    @Override
    public Boolean updateAndReturn(UpdateAndReturnReq updateAndReturnReq) {
        MillEquipment equipment = millEquipmentRepository.getById(updateAndReturnReq.getEquipmentId());
        equipment.setIsSkip(updateAndReturnReq.getKeepMemory());
        millEquipmentRepository.updateById(equipment);
        return equipment.getIsSkip();

    }

    @Override
    public AutoSkipUnconfirm queryAutoSkip(Long equipmentId) {
        MillEquipment equipment = millEquipmentRepository.getById(equipmentId);
        AutoSkipUnconfirm autoSkipUnconfirm = new AutoSkipUnconfirm();
        if (equipment != null) {
            autoSkipUnconfirm.setKeepMemory(equipment.getIsSkip());
            autoSkipUnconfirm.setEquipmentId(equipment.getId());
            return autoSkipUnconfirm;
        }
        return new AutoSkipUnconfirm().setEquipmentId(equipmentId);
    }

    @Override
    public Boolean rework(ReworkReq reworkReq) {
        MillEquipment equipmentInfo = millEquipmentRepository.getById(reworkReq.getEquipmentId());
        List<File> ncFiles = fileRepository.getByIds(reworkReq.getNcId());
        List<FileExt> ncFileExtList = fileExtRepository.listByFileIds(reworkReq.getNcId());
        // Only the first requested NC's cloud URL is checked for a duplicate in the queue.
        List<File> repeatNcFiles = fileService.selectRepeatNc(ncFiles.get(0).getCloudUrl());
        if (!ObjectUtils.isEmpty(repeatNcFiles)) {
            throw new CncServerRuntimeException(StateCodeEnum.NC_IN_PROCESSING_QUEUE.getCode(),
                    StateCodeEnum.NC_IN_PROCESSING_QUEUE.getMsg());
        }
        List<BlankHistory> blankHistories =
                blankHistoryService.listNewestByNcIdsV2(ncFiles.stream().map(File::getId).collect(Collectors.toList()));
        List<Blank> oldBlanks =
                blankRepository.getByIds(blankHistories.stream().map(BlankHistory::getBlankId).collect(Collectors.toList()));
        // Maps blank id to its newest history; on duplicate blank ids the later history wins.
        Map<Long, BlankHistory> oldBlankHistoryMap =
                blankHistories.stream().collect(Collectors.toMap(BlankHistory::getBlankId, b -> b, (e1, e2) -> e2));
        Map<Long, File> oldFileMap = ncFiles.stream().collect(Collectors.toMap(File::getId, n -> n));
        Map<Long, FileExt> oldFileExtMap =
                ncFileExtList.stream().collect(Collectors.toMap(FileExt::getFileId, n -> n));
        Cam cam = camService.getById(blankHistories.get(0).getCamId());
        // Clearing the id makes save insert a new CAM instead of updating the old one; the new id
        // is read back right after.
        cam.setId(null);
        // The suffix is added only once. Example: "Case1" becomes "Case1redo", "Case1redo" stays
        // as it is, and an empty name is left untouched.
        if (!ObjectUtils.isEmpty(cam.getName()) && !cam.getName().contains("redo")) {
            cam.setName(cam.getName() + "redo");
        }
        camRepository.save(cam);
        Long newCamId = cam.getId();
        // The clones need the saved CAM's new id, so they are made after camRepository.save and
        // before the queue entry.
        this.createBlankAndNc(reworkReq, oldBlanks, oldBlankHistoryMap, oldFileMap, oldFileExtMap, equipmentInfo, cam);
        this.createCamQueue(reworkReq.getSiloCode(), equipmentInfo, newCamId);
        cncServerOperation.hasChanged(equipmentInfo.getId());
        sockPushForWebService.webPushWithEquipment(CncMsgPushEnum.ONLINE_PROCESS_STATUS_CHANGE,
                equipmentInfo.getId());
        return true;
    }

    @Override
    public List<NcMillDataResp> getNcMillData(Long orderId) {
        Order order = orderRepository.getById(orderId);
        if (order.getType().equals(OrderTypeEnum.FullMouth.code)) {
            return getNcMillDataDenTrueCad(orderId);
        }
        List<BlankHistory> blankHistories = blankHistoryRepository.listByOrderId(orderId);
        Map<Long, FileExt> fileExtMap =
                fileExtRepository.mapByFileIds(blankHistories.stream().map(BlankHistory::getNcId).collect(Collectors.toList()));
        List<File> ncList =
                fileRepository.getByIds(blankHistories.stream().map(BlankHistory::getNcId).collect(Collectors.toList()));
        // Histories whose NC file is flagged as not existing are dropped; histories without an NC
        // id are kept at this point.
        List<Long> exitNcIds =
                ncList.stream().filter(File::getIsExist).map(File::getId).collect(Collectors.toList());
        blankHistories =
                blankHistories.stream().filter(blankHistory -> ObjectUtils.isEmpty(blankHistory.getNcId()) || exitNcIds.contains(blankHistory.getNcId())).collect(Collectors.toList());

        Map<Long, String> ncPathMap =
                ncList.stream().collect(Collectors.toMap(File::getId, File::getCloudUrl));
        Map<Long, File> ncIdFileMap = ncList.stream().collect(Collectors.toMap(File::getId, e -> e));
        List<Long> modelIds =
                blankHistories.stream().map(BlankHistory::getModelId).collect(Collectors.toList());
        modelIds.remove(null);
        Map<Long, Tooth> toothMap =
                toothRepository.listByModelIds(modelIds).stream().collect(Collectors.toMap(Tooth::getModelId,
                        t -> t));

        // Only histories with both an NC and a model are grouped, so a tooth model without such
        // histories is skipped in the loop.
        Map<Long, List<BlankHistory>> modelBlankHistoryMap =
                blankHistories.stream().filter(b -> !ObjectUtils.isEmpty(b.getNcId()) && !ObjectUtils.isEmpty(b.getModelId())).collect(Collectors.groupingBy(BlankHistory::getModelId));
        Map<Long, MillEquipment> equipmentMap =
                millEquipmentRepository.getByIds(blankHistories.stream().map(BlankHistory::getMachineId).collect(Collectors.toList())).stream().collect(Collectors.toMap(MillEquipment::getId, m -> m));
        Map<Long, Blank> blankMap =
                blankRepository.getByIds(blankHistories.stream().map(BlankHistory::getBlankId).collect(Collectors.toList())).stream().collect(Collectors.toMap(Blank::getId, b -> b));
        Map<Long, Brand> brandMap =
                brandRepository.getByIds(blankMap.values().stream().map(Blank::getBrandId).collect(Collectors.toList())).stream().collect(Collectors.toMap(Brand::getId,
                        b -> b));
        Integer ifGenre = order.getIfGenre();
        String patientName = order.getPatientName();
        List<NcMillDataResp> resultList = new ArrayList<>();
        // Output order follows the iteration of the map built by toMap, not tooth or NC order.
        for (Map.Entry<Long, Tooth> modelIdToothEntry : toothMap.entrySet()) {
            Long modelId = modelIdToothEntry.getKey();
            List<BlankHistory> blankHistorieList =
                    modelBlankHistoryMap.get(modelId);
            if (ObjectUtils.isEmpty(blankHistorieList)) {
                continue;
            }
            BlankHistory blankHistory =
                    blankHistorieList.stream().sorted(Comparator.comparing(BlankHistory::getId).reversed()).collect(Collectors.toList()).get(0);
            // The NC-id map is rebuilt from the current results on every pass, to find an entry
            // already made for this NC.
            NcMillDataResp ncMillDataResp =
                    resultList.stream().collect(Collectors.toMap(NcMillDataResp::getNcId
                            , n -> n)).get(blankHistory.getNcId());
            if (!ObjectUtils.isEmpty(ncMillDataResp)) {
                // Nest orders never attach teeth; for other orders each extra model on the same NC
                // adds its tooth.
                if (!order.getType().equals(OrderTypeEnum.Nest.code)) {
                    Tooth value = modelIdToothEntry.getValue();
                    ncMillDataResp.getToothList().add(value);
                }

                NcMillBlankResp ncMillBlankResp =
                        this.createNcMillBlankResp(blankMap.get(blankHistory.getBlankId()), brandMap);
                // A blank already listed for the NC is not added twice.
                if (!ncMillDataResp.getNcMillBlankList().stream().map(NcMillBlankResp::getBlankId).collect(Collectors.toList()).contains(ncMillBlankResp.getBlankId())) {
                    ncMillDataResp.getNcMillBlankList().add(ncMillBlankResp);
                }
                continue;
            }
            ncMillDataResp = new NcMillDataResp();
            ArrayList<Tooth> teeth = new ArrayList<>();
            if (!order.getType().equals(OrderTypeEnum.Nest.code)) {
                teeth.add(modelIdToothEntry.getValue());
            }
            ncMillDataResp.setToothList(teeth);
            // Negative machine ids are resolved through the catalog mapper, which gives no
            // hardware code. Other ids use the prefetched installed-mill map, which also supplies
            // the hardware code.
            if (blankHistory.getMachineId() < 0) {
                SysEquipment sysEquipment =
                        sysEquipmentMapper.getById(blankHistory.getMachineId());
                ncMillDataResp.setEquipmentName(sysEquipment.getName());
                ncMillDataResp.setEquipmentType(sysEquipment.getEquipmentType());
                ncMillDataResp.setEquipmentId(sysEquipment.getId());
            } else {
                MillEquipment millEquipment =
                        equipmentMap.get(blankHistory.getMachineId());
                ncMillDataResp.setEquipmentName(millEquipment.getName());
                ncMillDataResp.setEquipmentType(millEquipment.getEquipmentType());
                ncMillDataResp.setEquipmentId(millEquipment.getId());
                ncMillDataResp.setHardwareCode(millEquipment.getHardwareCode());
            }
            List<NcMillBlankResp> ncMillBlankResps = new ArrayList<>();
            Blank blank = blankMap.get(blankHistory.getBlankId());
            NcMillBlankResp ncMillBlankResp = this.createNcMillBlankResp(blank, brandMap);
            ncMillBlankResps.add(ncMillBlankResp);
            // Orders blanks by getPriority on their jig: jig 2 first, then 3, then 1, then any
            // other.
            List<NcMillBlankResp> sortNcMillBlankResps = ncMillBlankResps.stream().sorted((o1, o2) ->
                    Integer.compare(this.getPriority(o1.getJig()), this.getPriority(o2.getJig()))).collect(Collectors.toList());
            ncMillDataResp.setNcMillBlankList(sortNcMillBlankResps);
            ncMillDataResp.setNcId(blankHistory.getNcId());
            ncMillDataResp.setNcCloudPath(minIoService.httpsPathSplicing(ncPathMap.get(blankHistory.getNcId())));
            ncMillDataResp.setNcStatus(fileExtMap.get(blankHistory.getNcId()).getMillStatus());
            ncMillDataResp.setPrePicture(blankHistory.getPrePicture());
            ncMillDataResp.setSilo(blankHistory.getSilo());
            // The patient label is the order's patient for normal orders. For Nest orders it is
            // the NC file's own name instead.
            if (!order.getType().equals(OrderTypeEnum.Nest.code)) {
                ncMillDataResp.setPatientName(patientName);
            } else {
                ncMillDataResp.setPatientName(ncIdFileMap.get(blankHistory.getNcId()).getName());
            }
            ncMillDataResp.setIfGenre(ifGenre);
            // Example: an order whose expatriate item is 2 gets mode 3 whatever the CAM has.
            // Otherwise a CAM with an auto-CAM record gets 1, and one without gets 2.
            ncMillDataResp.setNestMode(order.getExpatriateItem() == 2 ? 3 : Objects.nonNull(autoCamRepository.oneByCamId(blank.getCamId())) ? 1 : 2);//坐席模式：1-全自动坐席、2-进阶坐席、3-出国坐席
            // The newest auto-CAM record points to a mill-jig binding; that binding's jig id is
            // then used to fetch the jig name.
            AutoCam autoCam = autoCamRepository.getNewestByCamId(blank.getCamId());
            if (autoCam != null) {
                MillEquipmentJig millEquipmentJig =
                        millEquipmentJigRepository.getById(autoCam.getJigId());
                ncMillDataResp.setJigId(millEquipmentJig.getJigId());
                // 查询夹具
                Jig jig = jigRepository.getByJigId(millEquipmentJig.getJigId());
                ncMillDataResp.setJigName(jig.getJigName());
            }
            resultList.add(ncMillDataResp);
        }
        return resultList;
    }

    /**
     * Full-mouth variant of getNcMillData. It walks the order's DentureCAD files that are not NC
     * files and uses each file id as the model key into the grouped histories. Entries carry no
     * teeth, always use the order's patient name, and list that one CAD file with its tooth text,
     * or "" when it has no extension record.
     */
    private List<NcMillDataResp> getNcMillDataDenTrueCad(Long orderId) {
        List<BlankHistory> blankHistories = blankHistoryRepository.listByOrderId(orderId);
        Map<Long, FileExt> fileExtMap =
                fileExtRepository.mapByFileIds(blankHistories.stream().map(BlankHistory::getNcId).collect(Collectors.toList()));
        List<File> ncList =
                fileRepository.getByIds(blankHistories.stream().map(BlankHistory::getNcId).collect(Collectors.toList()));
        List<Long> exitNcIds =
                ncList.stream().filter(File::getIsExist).map(File::getId).collect(Collectors.toList());
        blankHistories =
                blankHistories.stream().filter(blankHistory -> ObjectUtils.isEmpty(blankHistory.getNcId()) || exitNcIds.contains(blankHistory.getNcId())).collect(Collectors.toList());

        Map<Long, String> ncPathMap =
                ncList.stream().collect(Collectors.toMap(File::getId, File::getCloudUrl));
        List<Long> modelIds =
                blankHistories.stream().map(BlankHistory::getModelId).collect(Collectors.toList());
        Map<Long, List<BlankHistory>> modelBlankHistoryMap =
                blankHistories.stream().filter(b -> !ObjectUtils.isEmpty(b.getNcId()) && !ObjectUtils.isEmpty(b.getModelId())).collect(Collectors.groupingBy(BlankHistory::getModelId));
        Map<Long, MillEquipment> equipmentMap =
                millEquipmentRepository.getByIds(blankHistories.stream().map(BlankHistory::getMachineId).collect(Collectors.toList())).stream().collect(Collectors.toMap(MillEquipment::getId, m -> m));
        Map<Long, Blank> blankMap =
                blankRepository.getByIds(blankHistories.stream().map(BlankHistory::getBlankId).collect(Collectors.toList())).stream().collect(Collectors.toMap(Blank::getId, b -> b));
        Map<Long, Brand> brandMap =
                brandRepository.getByIds(blankMap.values().stream().map(Blank::getBrandId).collect(Collectors.toList())).stream().collect(Collectors.toMap(Brand::getId,
                        b -> b));
        Order order = orderRepository.getById(orderId);
        Integer ifGenre = order.getIfGenre();
        String patientName = order.getPatientName();
        List<NcMillDataResp> resultList = new ArrayList<>();

        List<File> stls = fileRepository.listByCondition(new SearchFileDto()
                .setOrderId(orderId)
                .setResource(SoftWareType.DentureCAD.getCode())
                .setNotInType(Collections.singleton(ScanResultEnum.NC.code)));
        // A CAD file whose id matches no grouped history produces no entry.
        for (File file : stls) {
            Long aLong = file.getId();
            List<BlankHistory> blankHistorieList =
                    modelBlankHistoryMap.get(aLong);
            if (ObjectUtils.isEmpty(blankHistorieList)) {
                continue;
            }
            BlankHistory blankHistory =
                    blankHistorieList.stream().sorted(Comparator.comparing(BlankHistory::getId).reversed()).collect(Collectors.toList()).get(0);
            NcMillDataResp ncMillDataResp =
                    resultList.stream().collect(Collectors.toMap(NcMillDataResp::getNcId
                            , n -> n)).get(blankHistory.getNcId());
            // A second CAD file on the same NC only adds its blank if not yet listed; its own
            // model is not added to the entry's model list.
            if (!ObjectUtils.isEmpty(ncMillDataResp)) {
                NcMillBlankResp ncMillBlankResp =
                        this.createNcMillBlankResp(blankMap.get(blankHistory.getBlankId()), brandMap);
                if (!ncMillDataResp.getNcMillBlankList().stream().map(NcMillBlankResp::getBlankId).collect(Collectors.toList()).contains(ncMillBlankResp.getBlankId())) {
                    ncMillDataResp.getNcMillBlankList().add(ncMillBlankResp);
                }
                continue;
            }
            ncMillDataResp = new NcMillDataResp();
            ArrayList<Tooth> teeth = new ArrayList<>();
            ncMillDataResp.setToothList(teeth);
            if (blankHistory.getMachineId() < 0) {
                SysEquipment sysEquipment =
                        sysEquipmentMapper.getById(blankHistory.getMachineId());
                ncMillDataResp.setEquipmentName(sysEquipment.getName());
                ncMillDataResp.setEquipmentType(sysEquipment.getEquipmentType());
                ncMillDataResp.setEquipmentId(sysEquipment.getId());
            } else {
                MillEquipment millEquipment =
                        equipmentMap.get(blankHistory.getMachineId());
                ncMillDataResp.setEquipmentName(millEquipment.getName());
                ncMillDataResp.setEquipmentType(millEquipment.getEquipmentType());
                ncMillDataResp.setEquipmentId(millEquipment.getId());
                ncMillDataResp.setHardwareCode(millEquipment.getHardwareCode());
            }
            List<NcMillBlankResp> ncMillBlankResps = new ArrayList<>();
            Blank blank = blankMap.get(blankHistory.getBlankId());
            NcMillBlankResp ncMillBlankResp = this.createNcMillBlankResp(blank, brandMap);
            ncMillBlankResps.add(ncMillBlankResp);
            List<NcMillBlankResp> sortNcMillBlankResps = ncMillBlankResps.stream().sorted((o1, o2) ->
                    Integer.compare(this.getPriority(o1.getJig()), this.getPriority(o2.getJig()))).collect(Collectors.toList());
            ncMillDataResp.setNcMillBlankList(sortNcMillBlankResps);
            ncMillDataResp.setNcId(blankHistory.getNcId());
            ncMillDataResp.setNcCloudPath(minIoService.httpsPathSplicing(ncPathMap.get(blankHistory.getNcId())));
            ncMillDataResp.setNcStatus(fileExtMap.get(blankHistory.getNcId()).getMillStatus());
            ncMillDataResp.setPrePicture(blankHistory.getPrePicture());
            ncMillDataResp.setSilo(blankHistory.getSilo());
            ncMillDataResp.setPatientName(patientName);
            ncMillDataResp.setIfGenre(ifGenre);
            ncMillDataResp.setNestMode(order.getExpatriateItem() == 2 ? 3 : Objects.nonNull(autoCamRepository.oneByCamId(blank.getCamId())) ? 1 : 2);//坐席模式：1-全自动坐席、2-进阶坐席、3-出国坐席
            ArrayList<OrderAutoCamDto.StlModel> list = new ArrayList<>();
            FileExt fileExt = fileExtRepository.getOneByFileId(file.getId());
            // The model entry uses the CAD file id, the file type and the tooth from its
            // extension.
            list.add(new OrderAutoCamDto.StlModel().setId(aLong)
                    .setType(file.getType())
                    .setTooth(Objects.isNull(fileExt) ? "" : fileExt.getTooth()));
            ncMillDataResp.setModels(list);
            resultList.add(ncMillDataResp);
        }
        return resultList;

    }

    /**
     * Sort key for jig numbers, compared in ascending order, so a smaller key puts the jig
     * earlier.
     */
    private int getPriority(int jig) {
        // 数字 1 排第三
        if (jig == 1) {
            return 3;
        }
        // 数字 2 排最前
        if (jig == 2) {
            return 1;
        }
        // 数字 3 排第二
        if (jig == 3) {
            return 2;
        }
        // 其他数字排在最后
        return 4;
    }

    /**
     * Copies a blank into its view row. The material name is "" when the material record is gone.
     * The brand name comes from the prefetched brand map, and the color name and specification
     * alias are looked up per blank. Each call makes its own material, color and specification
     * lookups.
     */
    private NcMillBlankResp createNcMillBlankResp(Blank blank, Map<Long, Brand> brandMap) {
        NcMillBlankResp ncMillBlankResp = new NcMillBlankResp();
        ncMillBlankResp.setBlankId(blank.getId());
        ncMillBlankResp.setBrandId(blank.getBrandId());
        ncMillBlankResp.setMaterialId(blank.getMaterialId());
        MaterialClass materialClass =
                materialClassRepository.getById(blank.getMaterialId());
        ncMillBlankResp.setMaterialName(Objects.isNull(materialClass) ? "" :
                materialClass.getMaterialName());
        ncMillBlankResp.setBrandName(brandMap.get(blank.getBrandId()).getName());
        ncMillBlankResp.setSpecification(blank.getSpecification());
        ncMillBlankResp.setJig(blank.getJig());
        ncMillBlankResp.setShape(blank.getShape());
        ncMillBlankResp.setColorId(blank.getColorId());
        ncMillBlankResp.setColorName(colorMapper.getColorName_v2(blank.getColorId()));
        ncMillBlankResp.setBatch(blank.getBatch());
        Specification specification = specificationRepository.getById(blank.getSpecificationId());
        ncMillBlankResp.setAlias(specification.getAlias());
        return ncMillBlankResp;
    }

    /**
     * For each old blank whose history's NC is among the requested files, it saves copies of the
     * NC file, its extension, the blank and the history. The shared old objects are mutated and
     * re-saved with null ids, so each save inserts. The copies point to the new CAM, the new NC
     * id, the request's silo and this mill.
     */
    private void createBlankAndNc(ReworkReq reworkReq, List<Blank> oldBlanks,
                                  Map<Long, BlankHistory> oldBlankHistoryMap,
                                  Map<Long, File> oldFileMap,
                                  Map<Long, FileExt> oldFileExtMap,
                                  MillEquipment equipmentInfo,
                                  Cam cam) {
        for (Blank blank : oldBlanks) {
            BlankHistory blankHistory = oldBlankHistoryMap.get(blank.getId());
            File ncFile = oldFileMap.get(blankHistory.getNcId());
            // Blanks whose history points to an NC outside the request are left out of the rework.
            if (Objects.isNull(ncFile)) {
                continue;
            }
            ncFile.setId(null);
            ncFile.setCreateTime(DateUtil.getNowTime());
            fileRepository.save(ncFile);
            Long newNcId = ncFile.getId();
            FileExt ncFileExt = oldFileExtMap.get(blankHistory.getNcId());
            ncFileExt.setId(null);
            ncFileExt.setFileId(newNcId);
            // The cloned extension restarts at NOT_STARTED and is moved to the mill chosen for the
            // rework.
            ncFileExt.setMillStatus(NCStatusEnum.NOT_STARTED.code);
            ncFileExt.setEquipmentId(equipmentInfo.getId());
            fileExtRepository.save(ncFileExt);
            blank.setId(null);
            blank.setCamId(cam.getId());
            blank.setModifyTime(DateUtil.getNowTime());
            blank.setSilo(reworkReq.getSiloCode());
            blankRepository.save(blank);
            Long newBlankId = blank.getId();
            blankHistory.setId(null);
            blankHistory.setCamId(cam.getId());
            blankHistory.setBlankId(newBlankId);
            blankHistory.setNcId(newNcId);
            blankHistory.setMachineId(equipmentInfo.getId());
            blankHistory.setSilo(reworkReq.getSiloCode());
            blankHistoryRepository.save(blankHistory);

        }

    }

    @Override
    public List<NcSortNumResp> getBeforeNcNums(List<Long> ncIds) {
        if (CollectionUtils.isEmpty(ncIds)) {
            return Collections.emptyList();
        }
        List<NcSortNumResp> resps =
                ncIds.stream().map(ncId -> new NcSortNumResp().setNcId(ncId))
                     .collect(Collectors.toList());
        List<BlankHistory> blankHistories = blankHistoryService.listNewestByNcIds(ncIds);
        if (CollectionUtils.isEmpty(blankHistories)) {
            return resps;
        }
        Map<Long, NcSortNumResp> respMap =
                resps.stream().collect(Collectors.toMap(NcSortNumResp::getNcId,
                        e -> e));

        // Histories are grouped by mill so that each mill's live queue is read once; histories
        // without a mill are ignored.
        Map<Long, List<BlankHistory>> fileEquipmentGroup =
                blankHistories.stream().filter(e -> !ObjectUtils.isEmpty(e.getMachineId()))
                              .collect(Collectors.groupingBy(BlankHistory::getMachineId));
        fileEquipmentGroup.entrySet().stream().forEach(entry -> {
            List<BlankHistory> blankHistorieyList = entry.getValue();
            if (CollectionUtils.isEmpty(blankHistorieyList)) {
                return;
            }
            List<Long> ncIDs = this.getEquipmentOnlineQueues(entry.getKey());
            for (BlankHistory blankHistory : blankHistorieyList) {
                NcSortNumResp ncSortNumResp;
                if (ObjectUtils.isEmpty(ncSortNumResp = respMap.get(blankHistory.getNcId()))) {
                    continue;
                }
                ncSortNumResp.setBeforeSortNum(ncIDs.indexOf(blankHistory.getNcId()));
            }
        });
        return resps;
    }

    /**
     * Flattens one mill's live online queue into NC ids. Each group's NC DTOs are first sorted in
     * place by their natural order, and groups keep their given order. An empty queue or any
     * exception while reading it gives an empty list.
     */
    private List<Long> getEquipmentOnlineQueues(Long equipmentId) {
        List<CncOnlineQueueDto> onlineQueueDtos;
        try {
            if (CollectionUtils.isEmpty(onlineQueueDtos = this.cncEquipment.operate(equipmentId).getOnlineQueue(equipmentId))) {
                return Collections.emptyList();
            }
        } catch (Exception e) {
            return Collections.emptyList();
        }
        onlineQueueDtos.forEach(e1 -> Collections.sort(e1.getNcFileDtos()));
        return onlineQueueDtos.stream()
                              .map(CncOnlineQueueDto::getNcFileDtos)
                              .flatMap(Collection::stream)
                              .map(CncNcFileDto::getId)
                              .collect(Collectors.toList());
    }

    @Override
    public void handleCamQueueByNcId(Long ncId) {
        // The newest history is read first to learn which CAM the NC belongs to.
        Optional<BlankHistory> blankHistoryOptional =
                blankHistoryService.listNewestByNcIds(Collections.singletonList(ncId)).stream().findFirst();
        fileRepository.deleteModelById(ncId);
        List<BlankHistory> blankHistories;
        if (!blankHistoryOptional.isPresent() || CollectionUtils.isEmpty(blankHistories =
                blankHistoryService.listNewestNcByCamId(blankHistoryOptional.get().getCamId()))) {
            return;
        }
        if (blankHistories.size() == 1 && blankHistories.get(0).getNcId().equals(ncId)) {
            camQueueRepository.removeBatchByCamIds(Collections.singletonList(blankHistoryOptional.get().getCamId()));
            return;
        }
        Set<Long> ncIDs = blankHistories.stream()
                                        .map(BlankHistory::getNcId)
                                        .filter(Objects::nonNull)
                                        .collect(Collectors.toSet());
        // A missing mill status counts as 0, and NCs without an extension also default to 0 below,
        // so they block completion unless 0 equals the COMPLETED code.
        Map<Long, Integer> millStatusMap =
                fileExtRepository.listByFileIds(ncIDs).stream()
                                 .collect(Collectors.toMap(FileExt::getFileId,
                        e -> (e.getMillStatus() ==
                                null ? 0 : e.getMillStatus())));
        // Example: a CAM with NCs 5 (being removed), 6 (completed) and 7 (not started) stays as it
        // is; once 7 is completed, the queue is marked COMPLETED.
        if (blankHistories.stream()
                          .filter(e -> e.getNcId() != null && !e.getNcId().equals(ncId))
                          .allMatch(e -> millStatusMap.getOrDefault(e.getNcId(),
                                  0) == NCStatusEnum.COMPLETED.code)) {
            camQueueRepository.updateStatusByCamId(blankHistoryOptional.get().getCamId(),
                    CamQueueStatusEnum.COMPLETED.code);
        }
    }

    @Override
    public void handleCamQueueByNcIdV2(Long ncId) {
        Optional<BlankHistory> blankHistoryOptional =
                blankHistoryService.listNewestByNcIds(Collections.singletonList(ncId)).stream().findFirst();

        List<BlankHistory> blankHistories;
        if (!blankHistoryOptional.isPresent() || CollectionUtils.isEmpty(blankHistories =
                blankHistoryService.listNewestNcByCamId(blankHistoryOptional.get().getCamId()))) {
            return;
        }
        FileExt ncExt = fileExtRepository.getOneByFileId(ncId);
        //如果之前没有加工过进行删除相应数据并且对模型张数进行修改
        if (ncExt.getHasMilled() == null || !ncExt.getHasMilled()) {
            fileRepository.deleteModelById(ncId);
            this.deleteBlankModel(ncId, blankHistoryOptional);
        }

        Set<Long> ncIDs = blankHistories.stream()
                                        .map(BlankHistory::getNcId)
                                        .filter(Objects::nonNull)
                                        .collect(Collectors.toSet());
        Map<Long, FileExt> extMap =
                fileExtRepository.listByFileIds(ncIDs).stream()
                                 .collect(Collectors.toMap(FileExt::getFileId,
                        e -> e));
        // When the CAM has no other NC, the filtered stream is empty and allMatch returns true, so
        // both this removal and the status update below run.
        if (blankHistories.stream()
                          .filter(e -> e.getNcId() != null && !e.getNcId().equals(ncId))
                          .allMatch(e -> (extMap.get(e.getNcId()).getHasMilled() != null) &&
                                  extMap.get(e.getNcId()).getHasMilled())) {
            camQueueRepository.removeBatchByCamIds(Collections.singletonList(blankHistoryOptional.get().getCamId()));
        }

        Map<Long, Integer> millStatusMap =
                fileExtRepository.listByFileIds(ncIDs).stream()
                                 .collect(Collectors.toMap(FileExt::getFileId,
                        e -> (e.getMillStatus() ==
                                null ? 0 : e.getMillStatus())));

        if (blankHistories.stream()
                          .filter(e -> e.getNcId() != null && !e.getNcId().equals(ncId))
                          .allMatch(e -> millStatusMap.getOrDefault(e.getNcId(),
                                  0) == NCStatusEnum.COMPLETED.code)) {
            camQueueRepository.updateStatusByCamId(blankHistoryOptional.get().getCamId(),
                    CamQueueStatusEnum.COMPLETED.code);
        }
    }

    /**
     * Lowers the model count of the blank from the given newest history by the number of that NC's
     * histories that carry a model id. Example: a count of 5 with histories having model ids [10,
     * 11, null, 12] becomes 2. A blank with a null count is saved unchanged, and an NC with no
     * histories returns before any update.
     */
    private void deleteBlankModel(Long ncId, Optional<BlankHistory> blankHistoryOptional) {
        Long blankId = blankHistoryOptional.get().getBlankId();
        List<BlankHistory> ncBlankHistory = blankHistoryRepository.listByNcId(ncId);
        if (CollectionUtils.isEmpty(ncBlankHistory)) {
            return;
        }
        long count =
                ncBlankHistory.stream().map(BlankHistory::getModelId).filter(Objects::nonNull).count();
        Blank blank = blankRepository.getById(blankId);
        //减少模型张数
        if (Objects.nonNull(blank.getModelNumber())) {
            blank.setModelNumber(blank.getModelNumber() - Long.valueOf(count).intValue());
        }
        blankRepository.updateById(blank);
    }


    @Override
    public List<MillEquipmentKnife> getMillEquipmentKnife(Long equipmentId) {
        return millEquipmentKnifeRepository.listByEquipmentId(equipmentId);
    }

    @Override
    public void removeEquipment(Long equipmentId) {
        List<CncOnlineQueueDto> onlineQueue = cncQueueRepository.getOnlineQueue(equipmentId);
        UpdateCncQueueReq updateCncQueueReq = new UpdateCncQueueReq();
        // Queue groups with no NC files are skipped, so only real NC ids are sent for removal.
        updateCncQueueReq.setNcQueueIds(onlineQueue.stream()
                                                   .map(CncOnlineQueueDto::getNcFileDtos)
                                                   .filter(t -> !CollectionUtils.isEmpty(t))
                                                   .flatMap(Collection::stream)
                                                   .map(CncNcFileDto::getId)
                                                   .collect(Collectors.toList()));
        updateCncQueueReq.setEquipmentId(equipmentId);
        // The mill is read and copied before removeEquipment below, because the CNC-side removal
        // needs its data.
        MillEquipment equipment = millEquipmentRepository.getById(equipmentId);
        EquipmentDto equipmentDto = BeanCopierUtil.copy(equipment, EquipmentDto.class);
        cncOperationService.removeCncQueue(updateCncQueueReq, equipmentDto);
        millEquipmentRepository.removeEquipment(equipmentId);
        millEquipmentJigRepository.deleteList(equipmentId);
        cncUdpOperateService.disConnectCnc(equipmentId);
        List<Blank> blanks =
                blankRepository.listByCondition(new SearchBlankDto().setMachineId(equipmentId));
        for (Blank blank : blanks) {
            blank.setMachineId(null);
            blank.setJig(null);
            // The fields are cleared in storage through the helper; the setter calls above only
            // change the loaded objects.
            mongoHelper.clearFieldsByEntityId(blank.getId(), Blank.class,
                    new String[]{"jig", "machineId", "silo"});
        }
        millEquipmentJigRepository.deleteList(equipmentId);
        // Failures while removing CAM queue entries are ignored, so the earlier removal steps
        // stand even if this last step fails.
        try {
            List<CamQueue> camQueues = camQueueRepository.listByEquipmentId(equipmentId);
            camQueueRepository.removeBatchByCamIds(camQueues.stream()
                                                            .map(CamQueue::getCamId)
                                                            .collect(Collectors.toSet()));
        } catch (Exception ignore) {
        }
    }

    @Override
    public void saveEquipment(List<SaveEquipmentInfoReq> reqs) {
        equipmentHandler.saveEquipmentInfo(reqs);

    }

    @Override
    public void saveEquipmentAndJig(SaveEquipmentReq req) {
        List<SaveStrategyMachineReq> list = new ArrayList<>();
        SaveStrategyMachineReq copy = BeanCopierUtil.copy(req, SaveStrategyMachineReq.class);
        List<SaveJigReq> saveJigReqList = new ArrayList<>();
        for (UpCamJig jig : req.getJigs()) {
            saveJigReqList.add(BeanCopierUtil.copy(jig, SaveJigReq.class));
        }
        copy.setJigs(saveJigReqList);
        list.add(copy);
        camService.saveStrategyMachine(list);
        MillEquipment millEquipment = new MillEquipment();
        millEquipment.setId(req.getId());
        millEquipment.setName(req.getMachineName());
        // A new mill gets a random hardware code and starts offline and virtual. For an existing
        // id, these are replaced below by the stored values.
        millEquipment.setHardwareCode(UUID.randomUUID().toString());
        millEquipment.setEquipmentType(EquipmentType.getTypeByMark(req.getModeCode()));
        millEquipment.setEquipmentStatus(EquipmentStatusEnum.OFFLINE.code);
        // The catalog id of the matching type is narrowed with Math.toIntExact, which throws if it
        // does not fit in an int; it is null when no catalog row matches.
        millEquipment.setSysId(Optional
                .ofNullable(sysEquipmentMapper.getOneByType(millEquipment.getEquipmentType()))
                .map(SysEquipment::getId)
                .map(Math::toIntExact)
                .orElse(null));
        millEquipment.setSubModel(req.getModeCode());
        // The request's argument value is stored both as spindle value and as milling silo.
        millEquipment.setSpindleValue(req.getArgument());
        millEquipment.setIsRefueling(req.getBlankAuto());
        millEquipment.setGmtCreate(Long.valueOf(DateUtil.getNowTime()).intValue());
        millEquipment.setIsExisted(true);
        millEquipment.setModifyTime(DateUtil.getNowTime());
        millEquipment.setMillingSilo(req.getArgument());
        millEquipment.setCalibrationSilo(req.getBlankVolume());
        millEquipment.setVirtual(1);
        // Updates keep the stored CNC mark, virtual flag, status and hardware code, so saving from
        // this form does not change a mill's identity or online state.
        if (Objects.nonNull(req.getId())) {
            MillEquipment storedEquipment = millEquipmentRepository.getById(req.getId());
            millEquipment.setCncMark(storedEquipment.getCncMark());
            millEquipment.setVirtual(storedEquipment.getVirtual());
            millEquipment.setEquipmentStatus(storedEquipment.getEquipmentStatus());
            millEquipment.setHardwareCode(storedEquipment.getHardwareCode());
        }
        millEquipmentRepository.saveOrUpdate(millEquipment);
        // Bindings are read after saveOrUpdate, so a newly inserted mill already has an id to look
        // them up by.
        List<MillEquipmentJig> millEquipmentJigs =
                millEquipmentJigRepository.listByMillEquipmentId(millEquipment.getId());
        List<Long> ids =
                millEquipmentJigs.stream().map(MillEquipmentJig::getId).collect(Collectors.toList());
        millEquipmentJigRepository.deleteIds(ids);
        for (UpCamJig jig : req.getJigs()) {
            MillEquipmentJig millEquipmentJig = new MillEquipmentJig();
            millEquipmentJig.setJigId(jig.getJigId());
            millEquipmentJig.setMillEquipmentId(millEquipment.getId());
            millEquipmentJig.setJigName(jig.getJigName());
            millEquipmentJig.setJigPath(fileOpreation.httpPathSubString(jig.getJigPath()));
            millEquipmentJig.setJigPicPath(fileOpreation.httpPathSubString(jig.getJigPicPath()));
            millEquipmentJig.setIsExisted(true);
            millEquipmentJig.setShapeMaterialDtos(jig.getShapeMaterialDtos());
            millEquipmentJig.setMaterialAnRepairRelationDtos(jig.getMaterialAnRepairRelationDtos());
            millEquipmentJig.setCount(jig.getJigHeadCount());
            millEquipmentJigRepository.save(millEquipmentJig);
        }

        List<String> deleteMaterials = new ArrayList<>();
        List<MaterialClass> materialClasses = materialClassRepository.list();
        // Starts from every available material name, then removes each name that any request jig
        // relates to. Example: available [Glass, Zirconia, PMMA] with jig relations [Zirconia]
        // leaves Glass and PMMA to unbind.
        List<String> allMaterial =
                materialClasses.stream().filter(MaterialClass::getIsAvailable).map(MaterialClass::getMaterialName).collect(Collectors.toList());
        List<String> newMaterials =
                req.getJigs().stream().map(UpCamJig::getMaterialAnRepairRelationDtos).filter(t -> !CollectionUtils.isEmpty(t)).flatMap(Collection::stream).map(MaterialAnRepairRelationDto::getMaterialType).collect(Collectors.toList());
        allMaterial.removeAll(newMaterials);
        List<Long> deleteMaterialIds = new ArrayList<>();
        for (String deleteMaterial : allMaterial) {
            // Names are resolved back to ids one by one; a name with no record is skipped.
            MaterialClass materialByName =
                    materialClassRepository.getMaterialByName(deleteMaterial);
            if (materialByName != null) {
                deleteMaterialIds.add(materialByName.getId());
            }
        }
        log.info("需要解绑的材料IDS{}", deleteMaterialIds);
        List<Blank> blanks =
                blankRepository.listByCondition(new SearchBlankDto().setMachineId(millEquipment.getId()).setMaterialIds(deleteMaterialIds));
        List<String> camQueueIds = new ArrayList<>();
        for (Blank blank : blanks) {
            // Only the machineId field is cleared, so these blanks keep their jig and silo values.
            mongoHelper.clearFieldsByEntityId(blank.getId(), Blank.class,
                    new String[]{"machineId"});
            // The CAM queue entry of the blank's CAM is removed and its id logged; blanks whose
            // CAM has no entry are just unbound.
            CamQueue camQueue = camQueueRepository.getOneByCamId(blank.getCamId());
            if (Objects.nonNull(camQueue)) {
                camQueueIds.add(camQueue.getId());
                camQueueRepository.removeById(camQueue.getId());
            }
        }
        log.info("需要解绑的料盘IDS{}", blanks.stream()
                                              .map(Blank::getId)
                                              .collect(Collectors.toList()));
        log.info("需要解绑的camQueueIDS{}", camQueueIds);
        cncMsgPushService.equipment_list_change(millEquipment.getId());
    }

    @Override
    public void saveEquipmentAndJigList(List<SaveInstallEquipmentReq> req) {
        for (SaveInstallEquipmentReq equipmentReq : req) {
            MillEquipment millEquipment =
                    millEquipmentRepository.selectBySerial(equipmentReq.getSerial());
            if (Objects.isNull(millEquipment)) {
                continue;
            }
            // All bindings of the mill are deleted before the new ones are saved, so the stored
            // set matches the request exactly.
            millEquipmentJigRepository.deleteList(millEquipment.getId());
            for (UpCamJig jig : equipmentReq.getJigs()) {
                MillEquipmentJig millEquipmentJig = new MillEquipmentJig();
                millEquipmentJig.setJigId(jig.getJigId());
                millEquipmentJig.setMillEquipmentId(millEquipment.getId());
                millEquipmentJig.setJigName(jig.getJigName());
                millEquipmentJig.setJigPath(fileOpreation.httpPathSubString(jig.getMinioJigStlPath()));
                millEquipmentJig.setJigPicPath(fileOpreation.httpPathSubString(jig.getMinioJigPicPath()));
                millEquipmentJig.setIsExisted(true);
                millEquipmentJig.setShapeMaterialDtos(jig.getShapeMaterialDtos());
                millEquipmentJig.setMaterialAnRepairRelationDtos(jig.getMaterialAnRepairRelationDtos());
                millEquipmentJigRepository.save(millEquipmentJig);
            }
            cncMsgPushService.equipment_list_change(millEquipment.getId());
        }
    }
}
