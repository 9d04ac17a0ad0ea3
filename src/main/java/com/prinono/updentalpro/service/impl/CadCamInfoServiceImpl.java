/*
 * Builds configuration data for a CAD/CAM client and records progress that an outside process
 * pushes in. The read methods gather block-shaped finished materials with their specifications,
 * the C42/P42Plus milling machines, and strategy and jig records with both remote and local file
 * paths, all from repositories and mappers that Spring injects. The two push methods forward a
 * status or error code to web clients through the socket push service, then update the unfinished
 * status row for the order, or create one. Besides these injected collaborators the class keeps no
 * mutable state, so its methods need no particular call order.
 */
package com.prinono.updentalpro.service.impl;

import com.prinono.updentalpro.dao.ColorMapper;
import com.prinono.updentalpro.dao.SysEquipmentMapper;
import com.prinono.updentalpro.enums.BlankShapeEnum;
import com.prinono.updentalpro.enums.EquipmentType;
import com.prinono.updentalpro.enums.WebSocketForWebTypeEnum;
import com.prinono.updentalpro.pojo.dto.UpCamJig;
import com.prinono.updentalpro.pojo.dto.UpCamStrategyMachines;
import com.prinono.updentalpro.pojo.entity.AiCrownStatus;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.Jig;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.pojo.entity.NcBatch;
import com.prinono.updentalpro.pojo.entity.Specification;
import com.prinono.updentalpro.pojo.entity.StrategyMachine;
import com.prinono.updentalpro.pojo.entity.SysEquipment;
import com.prinono.updentalpro.pojo.response.CadCamEmbResp;
import com.prinono.updentalpro.pojo.response.CadCamFinishResp;
import com.prinono.updentalpro.pojo.response.CadCamSpecificationsResp;
import com.prinono.updentalpro.pojo.response.SysStandardRes;
import com.prinono.updentalpro.pojo.response.design.EquipmentsForCadCamRes;
import com.prinono.updentalpro.repository.AiCrownStatusRepository;
import com.prinono.updentalpro.repository.BrandRepository;
import com.prinono.updentalpro.repository.JigRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.MillEquipmentRepository;
import com.prinono.updentalpro.repository.NcBatchRepository;
import com.prinono.updentalpro.repository.SpecificationRepository;
import com.prinono.updentalpro.repository.StrategyMachineRepository;
import com.prinono.updentalpro.service.CadCamService;
import com.prinono.updentalpro.service.CamService;
import com.prinono.updentalpro.service.MillEquipmentService;
import com.prinono.updentalpro.service.MinIoService;
import com.prinono.updentalpro.service.SockPushForWebService;
import com.prinono.updentalpro.util.DateUtil;
import com.prinono.updentalpro.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description:生成相关信息用于 漏牙系统
 **/
@Service
public class CadCamInfoServiceImpl implements CadCamService {
    private static final Logger log = LoggerFactory.getLogger(CadCamInfoServiceImpl.class);
    @Autowired
    private MillEquipmentService millEquipmentService;


    @Autowired
    private ColorMapper colorMapper;

    /**
     * Holds material classes; step 1 of getSpecificationsByGroupId reads every available one from
     * it.
     */
    @Autowired
    private MaterialClassRepository sysMaterialRepository;

    @Autowired
    private BrandRepository brandRepository;
    @Autowired
    private SpecificationRepository specificationRepository;

    @Autowired
    private SockPushForWebService sockPushForWebService;

    @Autowired
    private AiCrownStatusRepository aiCrownStatusRepository;

    @Autowired
    private MinIoService minIoService;

    @Autowired
    private MillEquipmentRepository millEquipmentRepository;
    @Autowired
    private StrategyMachineRepository strategyMachineRepository;
    @Autowired
    private JigRepository jigRepository;

    @Autowired
    private SysEquipmentMapper sysEquipmentMapper;
    @Autowired
    private NcBatchRepository ncBatchRepository;

    @Autowired
    private CamService camService;


    /**
     * Names are matched exactly and case-sensitively against MaterialClass.getMaterialName in step
     * 2, so a name like "CompositedPMMA-chunk" or "pmma" does not match.
     */
    private static final Set<String> TARGET_MATERIAL_NAMES = new HashSet<>(Arrays.asList("Glass", "PMMA", "CompositedPMMA"));

    /**
     * @description: 获取漏牙的相关配置信息，包括
     * 材料（玻璃 合成与非合成） 块类型 的成品材料
     * 规格信息
     * @return: CadCamEmbResp
     **/
    @Override
    public CadCamEmbResp getSpecificationsByGroupId() {
        // The response is filled in two passes over the same finished-material ids: products
        // first, then specifications. The second pass depends on the spec-to-product map built in
        // the first.
        CadCamEmbResp result = new CadCamEmbResp();
        //1. 可用的材料 全部
        List<MaterialClass> glasses = sysMaterialRepository.getAvailableMaterialList();
        // Indexes material classes by id for the lookups below. On a duplicate id the first entry
        // wins, so toMap never throws for duplicates here.
        Map<Long, MaterialClass> materialClassMap = glasses.stream().collect(Collectors.toMap(MaterialClass::getId, e -> e, (e1, e2) -> e1));
        //2. 筛选目标材料中 块状 的材料
        Set<Long> targetGlassIds = glasses.stream().
                filter(glass -> materialClassMap.containsKey(glass.getId())).
                filter(glass -> {
                    MaterialClass materialClass = materialClassMap.get(glass.getId());
                    return TARGET_MATERIAL_NAMES.contains(materialClass.getMaterialName())
                            &&
                            BlankShapeEnum.CHUNK.type == materialClass.getEmbryopieceType();
                }).map(glass -> glass.getId()).collect(Collectors.toSet());

        //3.该材料下的 成品材料
        List<Brand> finishMaterials = brandRepository.getAllFinishMaterialBySysIdIgnoreDel(targetGlassIds);
        // The ids of the finished materials drive both specification queries below. If no material
        // passes the filter, this set is empty.
        Set<Long> finishIds = finishMaterials.stream().map(Brand::getId).collect(Collectors.toSet());

        //4.成品材料下的规格
        Map<Long, List<Specification>> finishIdSpecificationMap = specificationRepository.getfinishMaterialIdMapByFinishMaterialIds(finishIds);

        // Maps each specification id to the finished material that owns it. It is filled while
        // products are built and read again at the end of the specification loop.
        Map<Long, Brand> specificationMaterialMap = new HashMap<>();
        //产品信息
        List<CadCamFinishResp> producats = new ArrayList<>();
        for (Brand finishMaterial : finishMaterials) {
            // A finished material with no specifications gets null here. It is still added as a
            // product but adds nothing to specificationMaterialMap.
            List<Specification> tempSpec = finishIdSpecificationMap.get(finishMaterial.getId());
            CadCamFinishResp cadCamFinishResp = new CadCamFinishResp();

            cadCamFinishResp.setFinishMaterialId(finishMaterial.getId());
            cadCamFinishResp.setFinishMaterialName(finishMaterial.getName());
            cadCamFinishResp.setSysMaterialId(finishMaterial.getClassId());

            // The brand's class id must be a key of materialClassMap. An absent one makes get
            // return null and throws NullPointerException. The class name "CompositedPMMA-chunk"
            // is reported as "CompositedPMMA".
            if (materialClassMap.get(finishMaterial.getClassId()).getMaterialName().equals("CompositedPMMA-chunk")) {
                cadCamFinishResp.setSysMaterialName("CompositedPMMA");
            } else {
                cadCamFinishResp.setSysMaterialName(materialClassMap.get(finishMaterial.getClassId()).getMaterialName());
            }
            cadCamFinishResp.setAlias(new HashSet<>());
            //成品和规格建立关系
            if (tempSpec != null) {
                tempSpec.forEach(e -> specificationMaterialMap.put(e.getId(), finishMaterial));
            }
            producats.add(cadCamFinishResp);
        }
        result.setProducats(producats);

        //设置规格信息
        List<CadCamSpecificationsResp> specifications = new ArrayList<>();
        List<Specification> sysSpecifications = specificationRepository.getListByFinishMaterialIds(finishIds);
        for (Specification specification : sysSpecifications) {
            CadCamSpecificationsResp cadCamSpecificationsResp = new CadCamSpecificationsResp();
            cadCamSpecificationsResp.setId(specification.getId());
            cadCamSpecificationsResp.setSpecification(specification.getSpecification());
            cadCamSpecificationsResp.setType(specification.getType());
            cadCamSpecificationsResp.setConfigJson(specification.getConfigJson());
            cadCamSpecificationsResp.setIsDelete(true);

            cadCamSpecificationsResp.setHeight(specification.getHeight());
            cadCamSpecificationsResp.setWidth(specification.getWidth());
            cadCamSpecificationsResp.setLength(specification.getLength());
            cadCamSpecificationsResp.setDiameter(specification.getDiameter());

            cadCamSpecificationsResp.setFinishMaterialId(specification.getBrandId());

            if (specification.getAlias() == null || specification.getAlias().isEmpty()) {
                cadCamSpecificationsResp.setAlias(null);
            } else {
                cadCamSpecificationsResp.setAlias(null);
            }
            // Every specification starts with a count of 0.
            cadCamSpecificationsResp.setCount(0);
            // The system material id comes from the owning finished material's class id, not from
            // the specification itself.
            cadCamSpecificationsResp.setSysMaterialId(specificationMaterialMap.get(specification.getId()).getClassId());
            specifications.add(cadCamSpecificationsResp);
        }
        result.setSpecifications(specifications);
        return result;
    }


    /**
     * 查询所有的可用设备，就是可以制造出来
     */
    @Override
    public List<EquipmentsForCadCamRes> searchCamEquipment() {
        List<MillEquipment> equipmentList = millEquipmentService.list();
        // Keeps only C42 and P42Plus machines; any other equipment type is left out of the result.
        List<MillEquipment> collect = equipmentList.stream()
                .filter(
                        e -> e.getEquipmentType() == EquipmentType.C42.type || e.getEquipmentType() == EquipmentType.P42Plus.type
                ).
                collect(Collectors.toList());
        List<EquipmentsForCadCamRes> result = new ArrayList<>();

        // With no matching machine, two fixed entries with negative ids (-2 and -8) are returned,
        // one per supported model, so the caller never gets an empty list.
        if (collect.size() == 0) {
            EquipmentsForCadCamRes c42 = new EquipmentsForCadCamRes();
            c42.setId(-2L);
            c42.setEquipmentId(-2L);
            c42.setEquipmentName("C420");
            c42.setSysEquipmentModelId(12L);
            c42.setEquipmentModel("UPMILL C420");
            c42.setSubModel("1-9");
            c42.setPath("https://assets.example/machine/c420.png");
            c42.setSerial("12_3");
            result.add(c42);

            EquipmentsForCadCamRes c42Plus = new EquipmentsForCadCamRes();
            c42Plus.setId(-8L);
            c42Plus.setEquipmentId(-8L);
            c42Plus.setSubModel("1-18");
            c42Plus.setEquipmentName("P420Plus");
            c42Plus.setSysEquipmentModelId(21L);
            c42Plus.setEquipmentModel("UPMILL P420Plus");
            c42Plus.setPath("https://assets.example/machine/p420plus.png");
            c42Plus.setSerial("12_3");
            result.add(c42Plus);

            return result;
        }

        for (MillEquipment processorResp : collect) {
            EquipmentsForCadCamRes equipmentsForCadCamRes = new EquipmentsForCadCamRes();
            equipmentsForCadCamRes.setId(processorResp.getId());
            equipmentsForCadCamRes.setEquipmentId(processorResp.getId());
            equipmentsForCadCamRes.setEquipmentName(processorResp.getName());
            // A blank or null sub-model falls back to "1-9".
            equipmentsForCadCamRes.setSubModel(StringUtils.isBlank(processorResp.getSubModel()) ? "1-9" : processorResp.getSubModel());
            // Anything that is not C42 gets the P42Plus model fields. That holds because the
            // filter above admits only these two types.
            if (processorResp.getEquipmentType().equals(EquipmentType.C42.type)) {
                equipmentsForCadCamRes.setSysEquipmentModelId(12L);
                equipmentsForCadCamRes.setEquipmentModel("UPMILL C420");
                equipmentsForCadCamRes.setPath("https://assets.example/machine/c420.png");
            } else {
                equipmentsForCadCamRes.setSysEquipmentModelId(21L);
                equipmentsForCadCamRes.setEquipmentModel("UPMILL P420Plus");
                equipmentsForCadCamRes.setPath("https://assets.example/machine/p420plus.png");
            }

            equipmentsForCadCamRes.setSerial("12_3");
            result.add(equipmentsForCadCamRes);
        }
        return result;
    }


    /**
     * 构建策略信息
     */
    private List<UpCamStrategyMachines> buildStrategyMachines(String workspace) {
        // Builds one entry per C42/P42Plus strategy whose jigs mention PMMA. Each entry pairs the
        // path produced by httpsPathSplicing with a local path under the workspace's parent
        // folder.
        List<UpCamStrategyMachines> upCamStrategyMachines = new ArrayList<>();
        //机器eq
        List<MillEquipment> equipmentList = millEquipmentRepository.list().stream().filter(t -> t.getIsExisted().equals(true)).collect(Collectors.toList());
        // Keys are type codes from EquipmentType.getTypeByCode and values are machine ids. When
        // two machines share a type, the later one wins. Only machines whose isExisted is true are
        // included.
        Map<String, Long> map = equipmentList.stream().collect(Collectors.toMap(t -> EquipmentType.getTypeByCode(t.getEquipmentType()), MillEquipment::getId, (v1, v2) -> v2));
        //策略
        List<StrategyMachine> c42 = strategyMachineRepository.all().stream().
                filter(t -> t.getModeCode().equals(EquipmentType.C42.mark) || t.getModeCode().equals(EquipmentType.P42Plus.mark)).
                collect(Collectors.toList());

        //取workspace的上级目录
        int i = workspace.lastIndexOf("\\");
        // The workspace must contain a backslash. Otherwise lastIndexOf returns -1 and substring
        // throws. For example, "D:\w\app" becomes PathUtil.getPath("D:\w").
        workspace = PathUtil.getPath(workspace.substring(0, i));
        for (StrategyMachine strategyMachine : c42) {
            List<Jig> jigs = jigRepository.listByStrategyMachineId(strategyMachine.getId());
            //只保留含 pmma 的策略
            if (!jigs.stream().map(Jig::getShapeMaterialDtos).flatMap(Collection::stream).noneMatch(t -> t.getMaterials().stream().map(String::toLowerCase).collect(Collectors.toList()).contains("pmma"))) {
                if (!Arrays.asList(EquipmentType.P53DC.mark).contains(strategyMachine.getModeCode())) {

                    UpCamStrategyMachines upCamStrategyMachine = new UpCamStrategyMachines();
                    // Looks up the local machine by mode code. When none is found, the id comes
                    // from the system equipment of the matching type, or 0 if that is also absent.
                    Long localServerMachineId = map.get(strategyMachine.getModeCode());
                    //避免没有对应的机器
                    if (Objects.isNull(localServerMachineId)) {
                        SysEquipment sysEquipment = sysEquipmentMapper.getOneByType(
                                EquipmentType.getTypeByMark(strategyMachine.getModeCode())
                        );
                        localServerMachineId = Objects.isNull(sysEquipment) ? 0L : sysEquipment.getId();
                    }
                    upCamStrategyMachine.setLocalServerMachineId(localServerMachineId);
                    upCamStrategyMachine.setModeCode(strategyMachine.getModeCode());
                    upCamStrategyMachine.setMachineId(strategyMachine.getMachineId());
                    upCamStrategyMachine.setMachineName(strategyMachine.getMachineName());

                    //拼接策略路径
                    String localPath = workspace + "/strategy" + "/" + strategyMachine.getModeCode() + "/" + strategyMachine.getVersion() + "/";

                    upCamStrategyMachine.setMinioStrategyPath(minIoService.httpsPathSplicing(strategyMachine.getStrategyPath()));
                    // Takes the text after the last "/". A path with no slash gives lastIndexOf
                    // -1, so the whole string is used. The strategy, machine and picture paths are
                    // used without a blank check, so a null here throws.
                    String strategyPathName = strategyMachine.getStrategyPath().substring(strategyMachine.getStrategyPath().lastIndexOf("/") + 1);
                    upCamStrategyMachine.setStrategyPath(localPath + strategyPathName);

                    upCamStrategyMachine.setMinioMachinePath(minIoService.httpsPathSplicing(strategyMachine.getMachinePath()));
                    String machinePathName = strategyMachine.getMachinePath().substring(strategyMachine.getMachinePath().lastIndexOf("/") + 1);
                    upCamStrategyMachine.setMachinePath(localPath + machinePathName);

                    upCamStrategyMachine.setMinioMachinePicPath(minIoService.httpsPathSplicing(strategyMachine.getMachinePicPath()));
                    String minioMachinePicPathName = strategyMachine.getMachinePicPath().substring(strategyMachine.getMachinePicPath().lastIndexOf("/") + 1);
                    upCamStrategyMachine.setMachinePicPath(localPath + minioMachinePicPathName);

                    //组装刀座
                    List<UpCamJig> upCamJigs = new ArrayList<>();
                    // Every jig of the strategy is copied, not only the ones that mention PMMA.
                    for (Jig jig : jigs) {
                        UpCamJig upCamJig = new UpCamJig();
                        upCamJig.setId(jig.getId());
                        upCamJig.setLocalServerJigId(jig.getId());
                        upCamJig.setJigId(jig.getJigId());
                        upCamJig.setJigName(jig.getJigName());

                        upCamJig.setMinioJigStlPath(minIoService.httpsPathSplicing(jig.getJigPath()));
                        upCamJig.setMinioJigPicPath(minIoService.httpsPathSplicing(jig.getJigPicPath()));

                        // Jig paths are optional. A blank one leaves the local path unset, while
                        // the remote path above has already been set from httpsPathSplicing.
                        if (StringUtils.isNotBlank(jig.getJigPath())) {
                            String jigPathName = jig.getJigPath().substring(jig.getJigPath().lastIndexOf("/") + 1);
                            upCamJig.setJigStlPath(localPath + "jig/" + jigPathName);
                        }
                        if (StringUtils.isNotBlank(jig.getJigPicPath())) {
                            String jigPicPathName = jig.getJigPicPath().substring(jig.getJigPicPath().lastIndexOf("/") + 1);
                            upCamJig.setJigPicPath(localPath + "jig/" + jigPicPathName);
                        }

                        upCamJig.setShapeMaterialDtos(jig.getShapeMaterialDtos());


                        upCamJig.setMaterialAnRepairRelationDtos(jig.getMaterialAnRepairRelationDtos());
                        upCamJigs.add(upCamJig);
                    }
                    upCamStrategyMachine.setJigs(upCamJigs);
                    upCamStrategyMachines.add(upCamStrategyMachine);
                }
            }
        }
        return upCamStrategyMachines;
    }

    @Override
    public List<SysStandardRes> getcolor() {
        return colorMapper.getChairColors();
    }


    @Override
    public Integer pushAiCrownStatus(Long orderId, Integer status) {
        log.info("接收到状态推送：{}", status);
        sockPushForWebService.pushWeb(WebSocketForWebTypeEnum.AI_CROWN_PROGRESS.type, status);
        // Reuses the order's unfinished status row or starts a new one. isFinish is set back to 0
        // either way, and the modify time is refreshed.
        AiCrownStatus aiCrownStatus = aiCrownStatusRepository.oneNoFinishByOrderId(orderId);
        if (Objects.isNull(aiCrownStatus)) {
            aiCrownStatus = new AiCrownStatus();
        }
        aiCrownStatus.setOrderId(orderId);
        aiCrownStatus.setStatus(status);
        aiCrownStatus.setIsFinish(0);
        aiCrownStatus.setModifyTime(DateUtil.getNowTime());
        aiCrownStatusRepository.saveOrUpdate(aiCrownStatus);
        // Returns the received status unchanged.
        return status;
    }

    @Override
    public Integer pushErrorMsg(Long orderId, Integer status) {
        log.info("接收到错误推送：{}", status);
        // Codes below 100000 return at once with no push and no save. For example, 99999 returns
        // immediately, while 100000 is pushed and stored.
        if (status < 100000) {
            return status;
        }
        sockPushForWebService.pushWeb(WebSocketForWebTypeEnum.AI_CROWN_ERROR.type, status);
        // Uses the same unfinished-row lookup as pushAiCrownStatus but writes to the error field,
        // leaving the stored status as it was.
        AiCrownStatus aiCrownStatus = aiCrownStatusRepository.oneNoFinishByOrderId(orderId);
        if (Objects.isNull(aiCrownStatus)) {
            aiCrownStatus = new AiCrownStatus();
        }
        aiCrownStatus.setOrderId(orderId);
        aiCrownStatus.setError(status);
        aiCrownStatus.setIsFinish(0);
        aiCrownStatusRepository.saveOrUpdate(aiCrownStatus);
        return status;
    }


    /**
     * 查询所有的可用设备，就是可以制造出来
     */
    @Override
    public List<UpCamStrategyMachines> searchCamEquipmentV2() {
        List<MillEquipment> equipmentList = millEquipmentService.list();
        List<MillEquipment> collect = equipmentList.stream()
                .filter(
                        e -> e.getEquipmentType() == EquipmentType.C42.type || e.getEquipmentType() == EquipmentType.P42Plus.type
                ).
                collect(Collectors.toList());
        List<EquipmentsForCadCamRes> result = new ArrayList<>();

        // 当前工作目录
        File jar = new File(System.getProperty("user.dir"));
        // 上级目录
        File updentalWorkPath = new File(jar.getParent());
        // rootPath is two folders above the working directory, plus a backslash. For example,
        // "D:\a\b\c" gives "D:\a\". With too few folder levels, getParent returns null and new
        // File(null) throws NullPointerException.
        String rootPath = updentalWorkPath.getParent() + "\\";

        // Passes the ids of the matching machines. An empty list is still passed through, with no
        // placeholder entries added.
        return camService.buildStrategyMachines(null, collect.stream().map(MillEquipment::getId).collect(Collectors.toList()), rootPath, 0L);
    }

    @Override
    public Long getNcBatchId() {
        // Saves an empty batch so that the repository assigns an id. The id is read from the same
        // object after save, so it is filled only if save writes the generated key back into the
        // entity.
        NcBatch ncBatch = new NcBatch();
        ncBatchRepository.save(ncBatch);
        return ncBatch.getId();
    }
}
