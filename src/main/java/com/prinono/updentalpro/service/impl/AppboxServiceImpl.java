/*
 * Builds the data a client needs to pick dental design software for an order. Registry lookups say
 * where installed programs are found. Recommendation cards are switched off by tooth material,
 * repair type, dentition and login state, and one is flagged by the latest design work-flow
 * record. App box lists come from a fixed JSON catalogue filtered by order type. Registry rows
 * from RegistryMapper are expanded into one SysRegistrysDto per comma-separated key name, and
 * remote product data from ApiHttpRemoteUrlService is filtered or mapped before it is returned.
 */
package com.prinono.updentalpro.service.impl;

import com.alibaba.fastjson.JSON;
import com.prinono.updentalpro.dao.RegistryMapper;
import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.enums.OrderTypeEnum;
import com.prinono.updentalpro.enums.ReasonForFailureEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.StyleTypeEnum;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.frame.PageQuery;
import com.prinono.updentalpro.frame.international.International;
import com.prinono.updentalpro.frame.international.annotation.EnableLanguageConvert;
import com.prinono.updentalpro.pojo.dto.AppBoxProductDto;
import com.prinono.updentalpro.pojo.dto.SoftWareDetailDto;
import com.prinono.updentalpro.pojo.dto.SoftWareDto;
import com.prinono.updentalpro.pojo.dto.SysRegistrysDto;
import com.prinono.updentalpro.pojo.dto.http.SorealSoftwareDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchWorkFlowDto;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.ProductPermissionPoints;
import com.prinono.updentalpro.pojo.entity.Registry;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.entity.WorkFlow;
import com.prinono.updentalpro.pojo.request.SearchAppBoxReq;
import com.prinono.updentalpro.pojo.response.AppBoxSoftWareResp;
import com.prinono.updentalpro.pojo.response.OrderEchoResp;
import com.prinono.updentalpro.pojo.response.RecommendSoftWareResp;
import com.prinono.updentalpro.pojo.response.SysRegistryResp;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.ProductPermissionPointsRepository;
import com.prinono.updentalpro.repository.TempRepository;
import com.prinono.updentalpro.repository.TokenRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.repository.WorkFlowRepository;
import com.prinono.updentalpro.service.ApiHttpRemoteUrlService;
import com.prinono.updentalpro.service.AppboxService;
import com.prinono.updentalpro.service.OnlineAuthService;
import com.prinono.updentalpro.service.OrderService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * Spring service bean; every collaborator is field-injected, so the class has to be obtained from
 * the container rather than created with new.
 */
@Service
public class AppboxServiceImpl implements AppboxService {
    private static final Logger log = LogManager.getLogger(AppboxServiceImpl.class);
    @Autowired
    private RegistryMapper registryMapper;
    @Autowired
    private MaterialClassRepository materialClassRepository;
    @Autowired
    private ToothRepository toothRepository;
    @Autowired
    private OrderService orderService;
    @Autowired
    private TempRepository tempRepository;
    @Autowired
    private FileRepository fileRepository;
    @Autowired
    private OnlineAuthService onlineAuthService;
    @Resource
    private ProductPermissionPointsRepository productPermissionPointsRepository;
    @Resource
    private ApiHttpRemoteUrlService apiHttpRemoteUrlService;
    @Autowired
    private TokenRepository tokenRepository;
    @Autowired
    private WorkFlowRepository workFlowRepository;
    @Autowired
    private International international;

    /**
     * 通过产品类型获取注册表、进程名、图标等信息
     *
     * @param type 软件类型
     */
    @Override
    public SysRegistryResp getRegistryByProductType(Integer type) {
        // A registry row must exist for the type, because it is dereferenced directly below
        // without a check.
        Registry registry = registryMapper.getByType(type);
        SysRegistryResp result = new SysRegistryResp();
        List<SysRegistrysDto> sysRegistrys = new ArrayList<>();
        // One stored column holds several key names, e.g. "A,B" yields two DTOs with keys A and B
        // sharing the row's root and path; String.split drops trailing empty strings, so "A,B,"
        // also yields two.
        String[] registryNames = registry.getRegistryName().split(",");
        for (String registryName : registryNames) {
            SysRegistrysDto sysRegistryRes = new SysRegistrysDto();
            sysRegistryRes.setRoot(registry.getRegistryRoot());
            sysRegistryRes.setPath(registry.getRegistryPath());
            sysRegistryRes.setKey(registryName);
            sysRegistrys.add(sysRegistryRes);
        }
        // Process name, icon, product name and software type are copied straight from the single
        // row; only the key names are split.
        result.setProcessName(registry.getProcessName());
        result.setSysRegistrys(sysRegistrys);
        result.setIcon(registry.getIcon());
        result.setProductName(registry.getProductName());
        result.setSoftwareType(registry.getSoftwareType());
        return result;
    }

    /**
     * Full-mouth orders return early with only the denture card. Every other order gets five
     * cards, each starting as suggested. The tooth, dentition and token checks can only turn a
     * card off, and the latest design work-flow record then marks at most one card as recent.
     */
    @Override
    public List<RecommendSoftWareResp> getRecommendSoftWare(Long orderId) {
        List<RecommendSoftWareResp> resultList = new ArrayList<>();
        // 查询订单类型
        Integer orderType = orderService.getOrderType(orderId);
        // 全口设计软件
        if (orderType.equals(OrderTypeEnum.FullMouth.code)) {
            // Tied to registry id 151; its keys are expanded here because this branch returns
            // before the shared registry loop below, and that row must exist since it is not
            // null-checked.
            RecommendSoftWareResp dentureCad = new RecommendSoftWareResp("dentureCad", true, false, 151L);
            resultList.add(dentureCad);
            Registry registry = registryMapper.getById(151L);
            List<SysRegistrysDto> sysRegistrys = new ArrayList<>();
            String[] registryNames = registry.getRegistryName().split(",");
            for (String registryName : registryNames) {
                SysRegistrysDto sysRegistryRes = new SysRegistrysDto();
                sysRegistryRes.setRoot(registry.getRegistryRoot());
                sysRegistryRes.setPath(registry.getRegistryPath());
                sysRegistryRes.setKey(registryName);
                sysRegistrys.add(sysRegistryRes);
            }
            dentureCad.setSysRegistrys(sysRegistrys);
            return resultList;
        }
        // 单冠设计软件
        RecommendSoftWareResp singleCad = new RecommendSoftWareResp("singleCad", true, false, 10L);
        // ai设计软件
        RecommendSoftWareResp aiDesign = new RecommendSoftWareResp("AiDesign", true, false, 0L);
        // upCad
        RecommendSoftWareResp upCad = new RecommendSoftWareResp("upCad", true, false, 2L);
        // 手动上传
        RecommendSoftWareResp manuallyUpload = new RecommendSoftWareResp("manuallyUpload", true, false, 0L);
        // cad-cam
        RecommendSoftWareResp cadCam = new RecommendSoftWareResp("cadcam", true, false, 10L);
        // Insertion order is the order the client receives: singleCad, cadCam, aiDesign, upCad,
        // manuallyUpload.
        resultList.add(singleCad);
        resultList.add(cadCam);
        resultList.add(aiDesign);
        resultList.add(upCad);
        resultList.add(manuallyUpload);
        // 查询牙位，组装资源
        List<Tooth> toothList = toothRepository.listByOrderId(orderId);
        // 支持的修复体类型
        List<Integer> styleTypeList = Arrays.asList(StyleTypeEnum.TOOTH_FULLCROWN_TYPE.code, StyleTypeEnum.TOOTH_INLAY_TYPE.code,
                StyleTypeEnum.TOOTH_VENEER_TYPE.code, StyleTypeEnum.TOOTH_HIGH_INLAY_TYPE.code);
        // 支持的材料类型
        List<Long> materialTypeList = Arrays.asList(6L, 11L, 16L);
        // singleCad and cadCam share registry id 10, so they get identical keys; a card whose id
        // has no registry row is skipped and keeps sysRegistrys unset.
        for (RecommendSoftWareResp recommendSoftWareResp : resultList) {
            Registry registry = registryMapper.getById(recommendSoftWareResp.getRegistryId());
            if (Objects.isNull(registry)) {
                continue;
            }
            List<SysRegistrysDto> sysRegistrys = new ArrayList<>();
            String[] registryNames = registry.getRegistryName().split(",");
            for (String registryName : registryNames) {
                SysRegistrysDto sysRegistryRes = new SysRegistrysDto();
                sysRegistryRes.setRoot(registry.getRegistryRoot());
                sysRegistryRes.setPath(registry.getRegistryPath());
                sysRegistryRes.setKey(registryName);
                sysRegistrys.add(sysRegistryRes);
            }
            recommendSoftWareResp.setSysRegistrys(sysRegistrys);
        }
        // 过滤是否支持修复体类型和修复体材质
        for (Tooth tooth : toothList) {
            // Any single tooth with a material id outside 6, 11 and 16 turns cadCam off; a null
            // material id is not contained in the list either, so it also disables cadCam.
            if (!materialTypeList.contains(tooth.getMaterialId())) {
                // 牙位不支持此材料，cad-cam不推荐展示
                log.warn("cadCam不支持订单{}的材料：{}", orderId, tooth.getMaterialId());
                cadCam.setIsSuggest(false);
                cadCam.setReasonForFailureCode(ReasonForFailureEnum.NOT_SUPPORT_MATERIAL.code);
                // The reason text is the localized label for the enum code, looked up in the
                // reasonForFailure group.
                String singleConvert = international.getSingleConvert("reasonForFailure", String.valueOf(ReasonForFailureEnum.NOT_SUPPORT_MATERIAL.code));
                cadCam.setReasonForFailure(singleConvert);
            }
            // A repair type outside the four supported styles turns off both singleCad and cadCam.
            // Later matches overwrite earlier ones, so cadCam's reason is whichever check failed
            // last. For example, tooth 1 with a bad material followed by tooth 2 with a bad repair
            // type leaves the cad-cam repair-type reason.
            if (!styleTypeList.contains(tooth.getRepairType())) {
                // 牙位不支持此修复类型，singleCad 不推荐
                log.warn("singleCad不支持订单{}的修复类型：{}", orderId, tooth.getRepairType());
                singleCad.setIsSuggest(false);
                singleCad.setReasonForFailureCode(ReasonForFailureEnum.NOT_SUPPORT_SINGLE_CAD_REPAIR_TYPE.code);
                String singleConvert = international.getSingleConvert("reasonForFailure", String.valueOf(ReasonForFailureEnum.NOT_SUPPORT_SINGLE_CAD_REPAIR_TYPE.code));
                singleCad.setReasonForFailure(singleConvert);
                // 牙位不支持此修复类型，cad-cam 不推荐
                log.warn("cadCam不支持订单{}的修复类型：{}", orderId, tooth.getRepairType());
                cadCam.setIsSuggest(false);
                cadCam.setReasonForFailureCode(ReasonForFailureEnum.NOT_SUPPORT_CAD_CAM_REPAIR_TYPE.code);
                cadCam.setReasonForFailure(international.getSingleConvert("reasonForFailure", String.valueOf(ReasonForFailureEnum.NOT_SUPPORT_CAD_CAM_REPAIR_TYPE.code)));


            }
            if (Objects.isNull(tooth.getMaterialId())) {
            }
        }
        // getOrderEcho must return a non-null result; only orders that have a repair-and-plant
        // part are checked, and dentition type 1 turns upCad off.
        OrderEchoResp orderEcho = orderService.getOrderEcho(orderId);
        if (orderEcho.getRepairAndPlantOrder() != null) {
            if (orderEcho.getRepairAndPlantOrder().getDentitionType() == 1) {
                // 乳牙暂不支持
                upCad.setIsSuggest(false);
                upCad.setReasonForFailureCode(ReasonForFailureEnum.DECIDUOUS_TEETH_ARE_TEMPORARILY_UNSUPPORTED.code);
                String singleConvert = international.getSingleConvert("reasonForFailure", String.valueOf(ReasonForFailureEnum.DECIDUOUS_TEETH_ARE_TEMPORARILY_UNSUPPORTED.code));
                upCad.setReasonForFailure(singleConvert);
            }
        }
        // AI 设计软件智能推荐判定
        if (Objects.isNull(tokenRepository.getOne())) {
            aiDesign.setIsSuggest(false);
            aiDesign.setReasonForFailureCode(ReasonForFailureEnum.PLEASE_LOG_IN_AND_USE_THE_AI_CROWN.code);
            aiDesign.setReasonForFailure(international.getSingleConvert("reasonForFailure", String.valueOf(ReasonForFailureEnum.PLEASE_LOG_IN_AND_USE_THE_AI_CROWN.code)));
        }

        // Only work-flow records of these six design types count when finding the latest design
        // action for the order.
        List<Integer> types = Arrays.asList(FlowRecordTypeEnum.CROWN_GENERATOR.code, FlowRecordTypeEnum.UPLOCAL_DESIGN.code, FlowRecordTypeEnum.DESIGN_EXOCAD.code, FlowRecordTypeEnum.AI_CROWN.code,
                FlowRecordTypeEnum.DESIGN_UPCAD.code,FlowRecordTypeEnum.DESIGN_CADCAM.code);
        // With no matching record, the cards are returned with no recent flag set.
        WorkFlow workFlow = workFlowRepository.oneByCondition(new SearchWorkFlowDto().setOrderId(orderId).setInType(types));
        if (ObjectUtils.isEmpty(workFlow)) {
            return resultList;
        }
        // 上次设计软件操作
        if (workFlow.getType().equals(FlowRecordTypeEnum.CROWN_GENERATOR.code)) {
            singleCad.setIsRecent(true);
        }
        if (workFlow.getType().equals(FlowRecordTypeEnum.AI_CROWN.code)) {
            aiDesign.setIsRecent(true);
            // The remaining AI crown count comes from the permission row of product 12;
            // defaultCount turns a missing row, a null count or -1 into 0.
            ProductPermissionPoints productPermissionPoints = productPermissionPointsRepository.getByProductId(12L);

            aiDesign.setAiCrownCount(defaultCount(productPermissionPoints)?0:productPermissionPoints.getAiCrownCount());
        }
        if (workFlow.getType().equals(FlowRecordTypeEnum.UPLOCAL_DESIGN.code)) {
            manuallyUpload.setIsRecent(true);
        }
        if (workFlow.getType().equals(FlowRecordTypeEnum.DESIGN_CADCAM.code)) {
            cadCam.setIsRecent(true);
        }
        if (workFlow.getType().equals(FlowRecordTypeEnum.DESIGN_UPCAD.code)) {
            upCad.setIsRecent(true);
        }

        return resultList;
    }

    /**
     * Joins localized styleType labels with commas, e.g. [1, 2] gives "label1,label2". The final
     * deleteCharAt removes the trailing comma; it is only reached with at least one element, since
     * null or empty lists return early.
     */
    @NotNull
    private String styleType(List<Integer> repairTypes) {
        if (CollectionUtils.isEmpty(repairTypes)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Integer repairType : repairTypes) {
            String singleConvert = international.getSingleConvert("styleType", String.valueOf(repairType));
            sb.append(singleConvert).append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * True when no usable count exists; a null row, a null count and the value -1 are all treated
     * alike.
     */
    private boolean defaultCount(ProductPermissionPoints productPermissionPoints) {
        return Objects.isNull(productPermissionPoints) || Objects.isNull(productPermissionPoints.getAiCrownCount())
                ||productPermissionPoints.getAiCrownCount().equals(-1);
    }

    /**
     * Parses a fixed catalogue of softwareType and icon pairs, then keeps only the types allowed
     * for the request's order type. An order type matching none of the four branches keeps the
     * whole catalogue before the final pass.
     */
    @Override
    @EnableLanguageConvert
    public List<AppBoxSoftWareResp> getOrderAppBoxSoftWares(SearchAppBoxReq searchAppBoxReq) {
        List<AppBoxSoftWareResp> appBoxSoftWareResps =
                JSON.parseArray("[\n" +
                                "{ \"softwareType\": 6, \"icon\": \"ModelRepair_nor\"\n" +
                                "},\n" +
                                "{ \"softwareType\": 1, \"icon\": \"UPCAD_nor\"\n" +
                                "},\n" +
                                "{ \"softwareType\": 14, \"icon\": \"InvisibleOrtho_nor\"\n" +
                                "},\n" +
                                "{ \"softwareType\": 7,\"icon\": \"SingleCAD_nor\"\n" +
                                "},\n" +
                                "{ \"softwareType\": 10, \"icon\": \"UPCAM_nor\"\n" +
                                "},\n" +
                                "{ \"softwareType\": 9, \"icon\": \"UPViewer_nor\"\n" +
                                "},\n" +
                                "{ \"softwareType\": 5, \"icon\": \"OrthoSimulator_nor\"\n" +
                                "},\n" +
                                "{ \"softwareType\": 16, \"icon\": \"MaginLine_nor\"\n" +
                                "},\n" +
                                "{ \"softwareType\": 15, \"icon\": \"Measurement_nor\"\n" +
                                "},\n" +
                                "{ \"softwareType\": 17, \"icon\": \"DentureCAD_nor\"\n" +
                                "}\n" +
                                "{ \"softwareType\": 50, \"icon\": \"Autoscdz_nor\"\n" +
                                "}\n" +
                                "]",
                        AppBoxSoftWareResp.class);
        //修复
        if (OrderTypeEnum.Repair.code.equals(searchAppBoxReq.getOrderType())) {
            List<Integer> repairSoftWareTypes;
            // A version that is present and not exactly "1.0" gets the wider list; a null or empty
            // version, or "1.0", gets the short one. Only catalogue entries whose type is listed
            // survive, so the short list keeps types 6 and 50 at most.
            if (!ObjectUtils.isEmpty(searchAppBoxReq.getVersion()) && !searchAppBoxReq.getVersion().equals("1.0")) {
                repairSoftWareTypes = Arrays.asList(6, 4, 5, 8, 16, 99, 50, 17, 7, 3, 100);
            } else {
                repairSoftWareTypes = Arrays.asList(6, 4, 99, 50);
            }
            // The stream filter keeps the catalogue's order among the surviving entries.
            appBoxSoftWareResps = appBoxSoftWareResps.stream().filter(e -> repairSoftWareTypes.contains(e.getSoftwareType())).collect(Collectors.toList());
        }
        //正畸
        if (OrderTypeEnum.Orthodontics.code.equals(searchAppBoxReq.getOrderType())) {
            // Of these types only 6 and 50 appear in the catalogue, so at most those two remain
            // for orthodontic orders.
            List<Integer> orthoSoftWareTypes = Arrays.asList(99, 6, 50, 8);
            appBoxSoftWareResps = appBoxSoftWareResps.stream().filter(e -> orthoSoftWareTypes.contains(e.getSoftwareType())).collect(Collectors.toList());
        }
        //全口设计
        if (OrderTypeEnum.FullMouth.code.equals(searchAppBoxReq.getOrderType())) {
            List<Integer> orthoSoftWareTypes = Collections.singletonList(6);
            // Full-mouth orders always get an empty list, whatever the catalogue holds.
            appBoxSoftWareResps = new ArrayList<>();
        }
        //种植订单
        if (OrderTypeEnum.Plant.code.equals(searchAppBoxReq.getOrderType())) {
            // Plant orders additionally allow type 5 compared with orthodontic orders.
            List<Integer> orthoSoftWareTypes = Arrays.asList(99, 6, 50, 8, 5);
            appBoxSoftWareResps = appBoxSoftWareResps.stream().filter(e -> orthoSoftWareTypes.contains(e.getSoftwareType())).collect(Collectors.toList());
        }
        // Runs after every branch, so types 17 and 100 never reach the caller, even when the wider
        // repair list allowed 17.
        appBoxSoftWareResps = appBoxSoftWareResps.stream().filter(t -> {
            return !Arrays.asList(17,100).contains(t.getSoftwareType());
        }).collect(Collectors.toList());

        return appBoxSoftWareResps;
    }

    /**
     * Returns a code for the resource of the design-model file with the highest id: DESIGNER 6,
     * CADCAM 5, EXO_CAD 4, FILE 3, AI_CROWN 2, CROWN_GENERATOR 1. It returns null when the order
     * has no such file or the resource matches none of these.
     */
    @Override
    public Integer getDesignBodySoftWare(Long orderId) {
        // Sorting by id in descending order puts the highest id at index 0, which every check
        // below reads.
        List<File> files = fileRepository.listByOrderIdAndTypes(orderId, Arrays.asList(ScanResultEnum.DESIGN_MODEL.code)).stream().sorted(Comparator.comparing(File::getId).reversed()).collect(Collectors.toList());
        if (ObjectUtils.isEmpty(files)) {
            return null;
        }
        if (SoftWareType.DESIGNER.getCode().equals(files.get(0).getResource())) {
            return 6;
        }
        if (SoftWareType.CADCAM.getCode().equals(files.get(0).getResource())) {
            return 5;
        }
        if (SoftWareType.EXO_CAD.getCode().equals(files.get(0).getResource())) {
            return 4;
        }
        if (SoftWareType.FILE.getCode().equals(files.get(0).getResource())) {
            return 3;
        }
        if (SoftWareType.AI_CROWN.getCode().equals(files.get(0).getResource())) {
            return 2;
        }
        if (SoftWareType.CROWN_GENERATOR.getCode().equals(files.get(0).getResource())) {
            return 1;
        }
        return null;
    }

    @Override
    public List<AppBoxProductDto> getAppBoxSoftWareList(PageQuery<SoftWareDto> pageQuery) {
        // Products whose id is 14, 189, 151, 91 or 21 are removed; the remaining products keep the
        // remote order.
        List<AppBoxProductDto> appBoxProductDtoList = apiHttpRemoteUrlService.getAppBoxSoftWareList(pageQuery);
        appBoxProductDtoList = appBoxProductDtoList.stream().filter(
                appBoxProductDto -> {
                    if (Arrays.asList(14, 189, 151, 91, 21).contains(appBoxProductDto.getProductId())) {
                        return false;
                    }
                    return true;
                }
        ).collect(Collectors.toList());
        return appBoxProductDtoList;
    }

    @Override
    public SoftWareDetailDto getSoftwareInfo(Long productionId) {
        PageQuery<SoftWareDto> pageQuery = new PageQuery<>();
        pageQuery.setFilter(new SoftWareDto().setProductCategory(null));
        // Searches the full V2 remote list, with a null category filter, for the first entry with
        // this id; a null productionId matches nothing and goes to the fallback.
        SorealSoftwareDto sorealSoftwareDto = apiHttpRemoteUrlService.getAppBoxSoftWareListV2(pageQuery).stream().filter(s -> s.getId().equals(productionId)).findFirst().orElse(null);
        if (ObjectUtils.isEmpty(sorealSoftwareDto)) {
            // Without a match in the V2 list, the detail call for the same id supplies the result
            // instead.
            return apiHttpRemoteUrlService.getAppBoxSoftWareDetail(productionId);
        }
        SoftWareDetailDto result = new SoftWareDetailDto();
        // Math.toIntExact throws ArithmeticException for an id outside the int range rather than
        // truncating it.
        result.setProductId(Math.toIntExact(sorealSoftwareDto.getId()));
        result.setVersionName(sorealSoftwareDto.getVersionName());
        result.setName(sorealSoftwareDto.getName());
        result.setPackageSize(sorealSoftwareDto.getPackageSize());
        result.setBigLogo(sorealSoftwareDto.getBigLogo());
        // The latest version number is filled from the same versionName field as the version name.
        result.setLatestVersionNumber(sorealSoftwareDto.getVersionName());
        result.setLocalFileRes(sorealSoftwareDto.getLocalFileRes());
        result.setIsForeign(sorealSoftwareDto.getIsForeign());
        return result;
    }

    /**
     * Parses a fixed catalogue of software types and icons and returns it as it is, with no
     * order-type filtering and no removal of types 17 and 100.
     */
    @Override
    public List<AppBoxSoftWareResp> getOrderAppBoxSoftWaresAi(SearchAppBoxReq searchAppBoxReq) {
        List<AppBoxSoftWareResp> appBoxSoftWareResps =
                JSON.parseArray("[\n" +
                                "{ \"softwareType\": 99, \"icon\": \"Oralreport_nor\"\n" +
                                "},\n" +
                                "{ \"softwareType\": 17, \"icon\": \"DentureCAD_nor\"\n" +
                                "}\n" +
                                "{ \"softwareType\": 100, \"icon\": \"MarginOnLine_nor\"\n" +
                                "}\n" +
                                "]",
                        AppBoxSoftWareResp.class);
        return appBoxSoftWareResps;
    }

}
