/*
 * Manages intraoral scanner authorisation and AI oral reports for dental orders. getAuthInfo
 * prefers cloud data when NetService reports connectivity, mirrors it into the local Intraoral row
 * via initDateOnline, and falls back to that row when offline; the contract checks read only the
 * local row. genreAiOralReport zips and uploads a scan directory, registers the report remotely
 * and starts oralReportResult, which polls for the AI output and stores it as OralReportFile rows.
 * updateOralReport republishes edited files and jaw models and stores the share link that
 * forwardingReport emails. Order, OralReport and OralReportFile rows keyed by order id are the
 * state these steps share.
 */
package com.prinono.updentalpro.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinono.chair.saas.uplink.cncServer.interfaces.FileOpreation;
import com.prinono.updentalpro.dao.ColorMapper;
import com.prinono.updentalpro.enums.AiReportEnum;
import com.prinono.updentalpro.enums.AuthEnum;
import com.prinono.updentalpro.enums.IntraoralStatusEnum;
import com.prinono.updentalpro.enums.OrderTypeEnum;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.frame.interceptor.TokenContextHolder;
import com.prinono.updentalpro.frame.international.International;
import com.prinono.updentalpro.pojo.dto.PublicCompanyDto;
import com.prinono.updentalpro.pojo.dto.http.ContractIntraoralDto;
import com.prinono.updentalpro.pojo.dto.http.CooperativeFactoryDto;
import com.prinono.updentalpro.pojo.dto.http.SaveCooperativeFactoryDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SerachToothDto;
import com.prinono.updentalpro.pojo.entity.Intraoral;
import com.prinono.updentalpro.pojo.entity.OcclusalRelationship;
import com.prinono.updentalpro.pojo.entity.OralReport;
import com.prinono.updentalpro.pojo.entity.OralReportFile;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.ProductPermissionPoints;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.request.ForwardingReportReq;
import com.prinono.updentalpro.pojo.request.GenreAiOralReportReq;
import com.prinono.updentalpro.pojo.request.OralReportReq;
import com.prinono.updentalpro.pojo.request.SaveOralReportReq;
import com.prinono.updentalpro.pojo.request.SaveSorealImage;
import com.prinono.updentalpro.pojo.request.SendMsgReq;
import com.prinono.updentalpro.pojo.request.UpdateOralReportReq;
import com.prinono.updentalpro.pojo.response.ColorResponse;
import com.prinono.updentalpro.pojo.response.CustomerResp;
import com.prinono.updentalpro.pojo.response.DeviceAuthInfoResp;
import com.prinono.updentalpro.pojo.response.OralReportCallBack;
import com.prinono.updentalpro.pojo.response.OralReportPatientResp;
import com.prinono.updentalpro.pojo.response.OralReportResp;
import com.prinono.updentalpro.pojo.response.OralReportStatusResp;
import com.prinono.updentalpro.pojo.response.PatientResp;
import com.prinono.updentalpro.pojo.response.PreviewableModelResp;
import com.prinono.updentalpro.pojo.response.TreatyResp;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.IntraoralRepository;
import com.prinono.updentalpro.repository.OcclusalRelationshipRepository;
import com.prinono.updentalpro.repository.OralReportFileRepository;
import com.prinono.updentalpro.repository.OralReportRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.ProductPermissionPointsRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.EnvService;
import com.prinono.updentalpro.service.FileService;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.IntraoralHardWareService;
import com.prinono.updentalpro.service.NetService;
import com.prinono.updentalpro.service.OSSService;
import com.prinono.updentalpro.service.PatientService;
import com.prinono.updentalpro.service.TokenService;
import com.prinono.updentalpro.util.AesUtil;
import com.prinono.updentalpro.util.BeanCopierUtil;
import com.prinono.updentalpro.util.DateUtil;
import com.prinono.updentalpro.util.FileUtil;
import com.prinono.updentalpro.util.MatrixUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Service
public class IntraoralHardWareServiceImpl implements IntraoralHardWareService {
    private static final Logger log = LoggerFactory.getLogger(IntraoralHardWareServiceImpl.class);
    @Autowired
    private IntraoralRepository intraoralRepository;
    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;
    @Autowired
    private OrderRepository orderRepository;
    @Autowired
    private ToothRepository toothRepository;
    @Autowired
    private PatientService patientService;
    @Autowired
    private ColorMapper colorMapper;
    @Autowired
    private International international;
    @Autowired
    private NetService netService;
    @Autowired
    private TokenService tokenService;
    /**
     * Bound from the oral-report-version property, which Spring splits on commas into this array;
     * genreAiOralReport rejects any request whose version is not one of these entries.
     */
    @Value("${oral-report-version}")
    private String[] version;

    @Autowired
    private OSSService ossService;
    @Autowired
    private FileOpreation fileOpreation;
    @Autowired
    private OralReportFileRepository oralReportFileRepository;
    @Autowired
    private OralReportRepository oralReportRepository;
    @Autowired
    private FileRepository fileRepository;
    @Autowired
    private OcclusalRelationshipRepository occlusalRelationshipRepository;
    @Value("${config.network}")
    private String network;
    @Autowired
    private FileService fileService;
    @Autowired
    private HttpServletRequest httpServletRequest;
    @Resource
    private EnvService envService;
    @Resource
    private ProductPermissionPointsRepository productPermissionPointsRepository;
    /**
     * Synchronized on this singleton bean, so it also waits for any running getAuthInfo call. It
     * only updates an existing row: an unknown cpuId is logged and answered with a blank, unsaved
     * Intraoral, so a device first has to be stored by initDateOnline or saveIntraoralDevice.
     */
    @Override
    public synchronized Intraoral saveIntraoral(String cpuId, Boolean isContract) {
        Intraoral judge = intraoralRepository.getIntraoralByCpuId(cpuId);
        if (judge == null) {
            log.info("{}口扫设备在数据库中未查到,首次使用不予处理", cpuId);
            return new Intraoral();
        }
        //重复请求，根据IsContract判断是否更新合约机器数据
        judge.setIsContract(isContract);
        intraoralRepository.updateById(judge);
        log.info("{}设备已经存在记录,更新合约机器{}",cpuId, isContract);
        return judge;
    }

    /**
     * Reads only the local row and never calls the cloud. A device with no row gives STATUS_0, a
     * contract machine that is also restricted gives STATUS_2, and anything else gives STATUS_3;
     * for example, isContract true with isBeRestricted false gives STATUS_3. isTreaty and
     * getTreatyRespMap count only STATUS_2 as a contract.
     */
    @Override
    public Integer getIntraoralStatus(String cpuId) {
        Intraoral judge = intraoralRepository.getIntraoralByCpuId(cpuId);
        //判断该设备未授权
        if (judge == null) {
            return IntraoralStatusEnum.STATUS_0.getStatus();
        }
        // A null isContract counts as not contracted, and isBeRestricted is only read once
        // isContract is known to be true.
        if (null != judge.getIsContract() && judge.getIsContract() && judge.getIsBeRestricted()) {
            return IntraoralStatusEnum.STATUS_2.getStatus();
        }
        return IntraoralStatusEnum.STATUS_3.getStatus();
    }

    /**
     * Resolves a device's authorisation and prefers fresh cloud data. The steps run in this order:
     * the fixed-code shortcut, the local lookup, the connectivity probe, and then either a cloud
     * refresh that rewrites the local row or a reply built from the cached row. Because the method
     * is synchronized, refreshes for all devices handled by this bean run one at a time.
     */
    @Override
    public synchronized DeviceAuthInfoResp getAuthInfo(String hardWardCode) {
        // For this one fixed hardware code the reply comes at once: full use, status 2 and
        // expireDate equal to DateUtil.getNowTime() plus 2592000. Neither the database nor the
        // network is touched.
        if (hardWardCode.equals("000000000000000000000000")) {
            log.info("设备序列号不合法,给于满权限");
            return new DeviceAuthInfoResp()
                    .setIsContract(false)
                    .setIsUsed(true)
                    .setStatus(2)
                    .setExpireDate((int) DateUtil.getNowTime() + 2592000);
        }
        try {
            Intraoral judge = intraoralRepository.getIntraoralByCpuId(hardWardCode);
            // When there is no local row, an online device gets the cloud answer, which
            // initDateOnline saves. An offline device gets isUsed false and isContract null, which
            // means the state is unknown and should not be read as non-contract.
            if (judge == null) {
                //在线则按照在线策略获取
                Boolean isOnline = netService.judgeInternet();
                if (isOnline != null && isOnline) {
                    log.info("当前网络通畅,从云端获取{}权限", hardWardCode);
                    DeviceAuthInfoResp deviceAuthInfoResp = httpRemoteUrlService.getAuthInfo(hardWardCode);
                    ContractIntraoralDto contractInfo = httpRemoteUrlService.getContractInfo(hardWardCode);
                    // The contract and restriction flags in the reply come from the contract
                    // lookup as it was saved, not from the auth response.
                    Intraoral intraoral = initDateOnline(hardWardCode, deviceAuthInfoResp, contractInfo);
                    return deviceAuthInfoResp.setIsContract(intraoral.getIsContract())
                            .setIsUsed(true).setIsBeRestricted(intraoral.getIsBeRestricted());
                }
                log.info("数据库中不存在记录且未联网,无法获取权限");
                return new DeviceAuthInfoResp().setIsUsed(false)
                        .setIsContract(null);//null 代表请求不到,不能直接修改
            }

            // The timing is only logged, to show how long the connectivity probe took.
            long nowTime = DateUtil.getNowTime();
            Boolean isOnline = netService.judgeInternet();
            log.info("判断是否有网络云端响应时间{}", DateUtil.getNowTime() - nowTime);
            // Even when a local row exists, an online device is refreshed from the cloud. The row
            // is rewritten with the fresh values, and the cached values are not used in the reply.
            if (isOnline != null && isOnline) {
                DeviceAuthInfoResp deviceAuthInfoResp = httpRemoteUrlService.getAuthInfo(hardWardCode);
                ContractIntraoralDto contractInfo = httpRemoteUrlService.getContractInfo(hardWardCode);
                Intraoral intraoral = initDateOnline(hardWardCode, deviceAuthInfoResp, contractInfo);
                return deviceAuthInfoResp.setIsContract(intraoral.getIsContract())
                        .setIsUsed(true)
                        .setIsBeRestricted(intraoral.getIsBeRestricted());
            }

            // Offline with a local row, the reply uses the cached contract flag, auth status,
            // status, expiry and SN.
            log.info("数据库中存在记录,但是网络不佳,先返回{}", hardWardCode);
            return new DeviceAuthInfoResp().setIsContract(judge.getIsContract())
                    .setIsUsed(true)
                    .setAuthStatus(judge.getAuthStatus())
                    .setStatus(judge.getStatus())
                    .setExpireDate(judge.getExpireDate())
                    .setSN(judge.getSN());
        } catch (BusinessRuntimeException e) {
            //网络不可用,使用本地记录
            if (StateCodeEnum.THERE_IS_CURRENTLY_NO_INTERNET_CONNECTION.getCode() == e.getCode() || e.getCode() == 508) {
                // Network failures thrown by the cloud calls land here when the code is the
                // no-internet one or 508. The lookup lower-cases the code because initDateOnline
                // stores hardware codes in lower case.
                Intraoral intraoral = intraoralRepository.getIntraoralByCpuId(hardWardCode.toLowerCase(Locale.ROOT));
                if (intraoral != null) {
                    return new DeviceAuthInfoResp().setIsContract(intraoral.getIsContract())
                            .setIsUsed(true)
                            .setAuthStatus(intraoral.getAuthStatus())
                            .setExpireDate(intraoral.getExpireDate())
                            .setSN(intraoral.getSN())
                            .setIsBeRestricted(intraoral.getIsBeRestricted());
                }
                //null 代表请求不到,不能直接修改
                return new DeviceAuthInfoResp().setIsContract(null).setIsUsed(false);
            }
            //未授权,禁用
            if (e.getCode() == 507 || e.getCode() == 509 || e.getCode() == 510) {
                // Codes 507, 509 and 510 disable the device, and any other code reaches the same
                // disabled reply below; isContract null again means unknown.
                return new DeviceAuthInfoResp().setIsContract(null).setIsUsed(false);
            }
            //无法识别返回,禁用
            return new DeviceAuthInfoResp().setIsContract(null).setIsUsed(false);
        }
    }

    /**
     * Builds a full Intraoral from the cloud auth and contract responses and upserts it by
     * hardware code. For contract machines it then makes sure the contracted company exists as a
     * cooperative factory. needSyncCount is reset to 0 on every refresh. The returned entity is
     * the one built here, and on the update path it carries the existing row id.
     */
    @NotNull
    private Intraoral initDateOnline(String hardWardCode, DeviceAuthInfoResp deviceAuthInfoResp, ContractIntraoralDto contractInfo) {
        Intraoral intraoral = new Intraoral();
        // Stored in lower case so that the offline fallback in getAuthInfo, which lower-cases the
        // code before its lookup, finds this row.
        intraoral.setHardwareCode(hardWardCode.toLowerCase(Locale.ROOT));
        intraoral.setIsContract(contractInfo.getIsContractMachine());
        intraoral.setFactoryName(contractInfo.getCompanyName());
        intraoral.setFactoryId(contractInfo.getRestrictedCompanyId());
        intraoral.setNeedSyncCount(0);
        intraoral.setIsBeRestricted(contractInfo.getIsBeRestricted());
        intraoral.setSN(deviceAuthInfoResp.getSN());
        intraoral.setStatus(deviceAuthInfoResp.getStatus());
        intraoral.setExpireDate(deviceAuthInfoResp.getExpireDate());
        intraoral.setReason(deviceAuthInfoResp.getReason());
        intraoral.setAuthStatus(deviceAuthInfoResp.getAuthStatus());
        intraoral.setBindApplyStatus(deviceAuthInfoResp.getBindApplyStatus());
        intraoral.setEmail(contractInfo.getEmail());
        intraoral.setPhone(contractInfo.getPhone());
        intraoral.setBindReason(deviceAuthInfoResp.getBindReason());
        intraoral.setRestrictionNote(deviceAuthInfoResp.getRestrictionNote());
        // Insert or update is decided by a lookup with the code exactly as passed in.
        Intraoral judge = intraoralRepository.getIntraoralByCpuId(hardWardCode);
        if (judge == null) {
            log.info("{}口扫设备在数据库中未查到,插入口扫数据", hardWardCode);
            intraoralRepository.save(intraoral);
        } else {
            intraoral.setId(judge.getId());
            // The update writes a copy of the freshly built entity under the existing id, so every
            // field taken from the cloud replaces the stored value.
            judge = BeanCopierUtil.copy(intraoral, Intraoral.class);
            intraoralRepository.updateById(judge);
            log.info("{}设备已经存在记录,更新合约机器{}", hardWardCode, contractInfo.getIsContractMachine());
        }
        // The factory sync is best-effort: any Throwable is printed and swallowed, so the
        // authorisation result is still returned.
        try {
            //合约机器 合作工厂,协作厂商同步接口
            if (intraoral.getIsContract()) {
                CooperativeFactoryDto cooperativeFactoryByEmail = httpRemoteUrlService.getCooperativeFactoryByEmail(contractInfo.getEmail());
                // A factory is created only when none is found for the contract email; the company
                // name fills both the factory name and the contact name.
                if (cooperativeFactoryByEmail == null) {
                    SaveCooperativeFactoryDto saveCooperativeFactoryDto = new SaveCooperativeFactoryDto();
                    saveCooperativeFactoryDto.setFactoryName(contractInfo.getCompanyName());
                    saveCooperativeFactoryDto.setFactoryEmail(contractInfo.getEmail());
                    saveCooperativeFactoryDto.setContactName(contractInfo.getCompanyName());
                    saveCooperativeFactoryDto.setPhone(contractInfo.getPhone());
                    httpRemoteUrlService.saveCooperativeFactory(saveCooperativeFactoryDto);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return intraoral;
    }

    /**
     * Refreshes an existing row in place from the cloud, addressed by judge's id. Unlike
     * initDateOnline, the entity it writes has no hardware code, SN or needSyncCount set.
     */
    private void syncCloudIntraoral(String hardWardCode, Intraoral judge) {
        DeviceAuthInfoResp deviceAuthInfoResp = httpRemoteUrlService.getAuthInfo(hardWardCode);
        ContractIntraoralDto contractInfo = httpRemoteUrlService.getContractInfo(hardWardCode);
        Intraoral intraoral = new Intraoral();
        intraoral.setId(judge.getId());
        intraoral.setAuthStatus(deviceAuthInfoResp.getAuthStatus());
        intraoral.setStatus(deviceAuthInfoResp.getStatus());
        intraoral.setReason(deviceAuthInfoResp.getReason());
        intraoral.setBindReason(deviceAuthInfoResp.getBindReason());
        intraoral.setExpireDate(deviceAuthInfoResp.getExpireDate());
        intraoral.setIsBeRestricted(contractInfo.getIsBeRestricted());
        intraoral.setIsContract(contractInfo.getIsContractMachine());
        intraoral.setBindApplyStatus(deviceAuthInfoResp.getBindApplyStatus());
        intraoral.setFactoryId(contractInfo.getRestrictedCompanyId());
        intraoral.setEmail(contractInfo.getEmail());
        intraoral.setPhone(contractInfo.getPhone());
        intraoral.setFactoryName(contractInfo.getCompanyName());
        intraoral.setRestrictionNote(deviceAuthInfoResp.getRestrictionNote());
        intraoralRepository.updateById(intraoral);
        log.info("{}权限同步完成", hardWardCode);
    }

    /**
     * 初始化口扫是否为合约机器
     */
    public void saveIntraoralDevice(Intraoral intraoral) {
        // Upsert keyed by hardware code. An existing row only has its contract flag, factory id
        // and factory name replaced, while a new device is saved as given.
        Intraoral judge = intraoralRepository.getIntraoralByCpuId(intraoral.getHardwareCode());
        if (judge != null) {
            judge.setIsContract(intraoral.getIsContract());
            judge.setFactoryId(intraoral.getFactoryId());
            judge.setFactoryName(intraoral.getFactoryName());
            intraoralRepository.updateById(judge);
        } else {
            intraoralRepository.save(intraoral);
        }
    }

    @Override
    public Boolean updateEntity(Intraoral intraoral) {
        // Returns the repository's update result; the entity passed in has to carry its id.
        return intraoralRepository.updateById(intraoral);
    }

    /**
     * Builds a plain-text description of a repair order's internal (non-external) teeth, one line
     * per tooth; other order types give an empty string. Labels, repair types and materials are
     * translated in three batch calls, while each colour name is fetched with its own query. For
     * tooth 21 a line reads '<tooth label>(FDI):21;<type label>:<type>;<material
     * label>:<material>;<colour label>:<colour>;' followed by a newline, and a null attribute
     * drops its segment.
     */
    @Override
    public String getDefaultDesc(Long orderId) {
        Order order = orderRepository.getById(orderId);
        if (!Objects.equals(order.getType(), OrderTypeEnum.Repair.code)) return "";
        Map<String, String> batchConvert = international.getBatchConvert("dictionary"
                , CollectionUtil.newArrayList("牙位号", "修复类型", "材料", "色号"));
        StringBuffer sb = new StringBuffer();
        List<Tooth> teeth = toothRepository.listByCondition(new SerachToothDto().setOrderId(orderId).setIsExternal(false));
        // The keys are String.valueOf of each code, so the lookups below must use the same string
        // form; a null repair type is converted as 'null' but never looked up.
        Map<String, String> batchConvertToothValue = international.getBatchConvert("styleType"
                , teeth.stream().map(Tooth::getRepairType).map(String::valueOf).collect(Collectors.toList()));
        Map<String, String> batchConvertBrandValue = international.getBatchConvert("SysMaterial"
                , teeth.stream().map(Tooth::getMaterialId).map(String::valueOf).collect(Collectors.toList()));
        teeth.forEach(e -> {
            sb.append(batchConvert.get("牙位号")).append("(FDI)").append(":").append(e.getNumber());
            if (Objects.nonNull(e.getRepairType()))
                sb.append(";").append(batchConvert.get("修复类型")).append(":").append(batchConvertToothValue.get(e.getRepairType() + ""));
            if (Objects.nonNull(e.getMaterialId()))
                sb.append(";").append(batchConvert.get("材料"))
                        .append(":").append(batchConvertBrandValue.get(e.getMaterialId().toString()));
            if (Objects.nonNull(e.getColorId()))
                sb.append(";").append(batchConvert.get("色号"))
                        .append(":").append(Optional.ofNullable(colorMapper.getColorById(e.getColorId())).map(ColorResponse::getName).orElse(""));
            sb.append(";").append("\n");
        });
        return sb.toString();
    }

    /**
     * Reports whether the order's scanner is a contract machine, reading the local device row
     * while a background thread refreshes that row from the cloud. The answer can therefore show
     * the row as it was before the refresh ends. A missing order or cpu id gives isTreaty false.
     * STATUS_2 gives true plus factory name, id and email. Any other status gives an empty
     * TreatyResp.
     */
    @Override
    public TreatyResp isTreaty(Long orderId) {
        Order order = orderRepository.getById(orderId);
        //  处理session数据
        ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        // Re-registers the current request attributes as inheritable, so the thread started below,
        // which runs getAuthInfo, sees this request's context.
        RequestContextHolder.setRequestAttributes(servletRequestAttributes, true);
        TreatyResp result = new TreatyResp();
        if (order == null || StringUtils.isBlank(order.getIntraoralCpuId())) {
            result.setIsTreaty(false);
            return result;
        }
        // Fire-and-forget: the thread is not joined and its reply is discarded. It only updates
        // the local row for later calls.
        Thread thread = new Thread(() -> {
            getAuthInfo(order.getIntraoralCpuId());
        });
        thread.start();
        Integer intraoralStatus = getIntraoralStatus(order.getIntraoralCpuId());
        if (Objects.equals(intraoralStatus, IntraoralStatusEnum.STATUS_2.getStatus())) {
            Optional<Intraoral> intraoral = Optional.ofNullable(intraoralRepository.getIntraoralByCpuId(order.getIntraoralCpuId()));
            result.setIsTreaty(true);
            result.setFactoryName(intraoral.map(Intraoral::getFactoryName).orElse(null));
            result.setFactoryId(intraoral.map(Intraoral::getFactoryId).orElse(null));
            result.setEmail(intraoral.map(Intraoral::getEmail).orElse(null));
            return result;
        }
        return new TreatyResp();
    }

    @Override
    public Map<Long, TreatyResp> getTreatyRespMap(List<Long> orderIds) {
        List<Order> orderList = orderRepository.getByIds(orderIds);
        Map<Long, Order> orderMap = orderList.stream().collect(Collectors.toMap(Order::getId, order1 -> order1));
        HashMap<Long, TreatyResp> treatyRespHashMap = new HashMap<>();
        // Device rows are loaded in one query keyed by cpu id, but getIntraoralStatus below still
        // queries once per order.
        Map<String, Intraoral> intraoralMap = intraoralRepository.getIntraoralByCpuIds(orderList.stream().map(Order::getIntraoralCpuId).filter(Objects::nonNull).collect(Collectors.toList()));
        TreatyResp treaty;
        for (Long orderId : orderIds) {
            treaty = new TreatyResp();
            Order order = orderMap.get(orderId);
            if (ObjectUtils.isEmpty(order) || ObjectUtils.isEmpty(order.getIntraoralCpuId())) {
                treaty.setIsTreaty(false);
                treatyRespHashMap.put(orderId, treaty);
            } else {
                Integer intraoralStatus = getIntraoralStatus(order.getIntraoralCpuId());
                if (Objects.equals(intraoralStatus, IntraoralStatusEnum.STATUS_2.getStatus())) {
                    Intraoral intraoral = intraoralMap.get(order.getIntraoralCpuId());
                    if (ObjectUtils.isEmpty(intraoral)) {
                        treaty.setIsTreaty(false);
                    } else {
                        treaty.setIsTreaty(true);
                        treaty.setFactoryName(intraoral.getFactoryName());
                        treaty.setFactoryId(intraoral.getFactoryId());
                    }
                } else {
                    treaty.setIsTreaty(false);
                }
                treatyRespHashMap.put(orderId, treaty);
            }
        }
        return treatyRespHashMap;
    }

    /**
     * Maps isTreaty onto the contract DTO, so it also starts the background refresh. The contract
     * flag and the restricted flag both copy the same isTreaty value.
     */
    @Override
    public ContractIntraoralDto getContractMachine(Long tradeId) {
        ContractIntraoralDto resp = new ContractIntraoralDto();
        Order order = orderRepository.getById(tradeId);
        TreatyResp treaty = isTreaty(tradeId);
        resp.setHardWareCode(order.getIntraoralCpuId());
        resp.setIsContractMachine(treaty.getIsTreaty());
        resp.setIsBeRestricted(treaty.getIsTreaty());
        resp.setRestrictedCompanyId(treaty.getFactoryId());
        resp.setCompanyName(treaty.getFactoryName());
        return resp;
    }

    /**
     * Requires a logged-in token before forwarding the permission request to the cloud; nothing is
     * stored locally.
     */
    @Override
    public void applyForPermission(String hardWardCode, Integer type) {
        if (StringUtils.isBlank(TokenContextHolder.getToken())) {
            throw new BusinessRuntimeException(StateCodeEnum.PLEASE_LOGIN);
        }
        httpRemoteUrlService.applyForPermission(hardWardCode, type);
    }

    /**
     * Starts AI report generation for an order's scan. First it records the scan type on the order
     * and checks that the cloud is reachable and a token exists. It returns silently for
     * non-intraoral scans or when the report permission is off, and it rejects unsupported
     * versions and a missing or empty directory. Then it saves a local OralReport with status 1,
     * zips and uploads the directory, registers the report remotely, asks the AI service to
     * process it, and polls for the result on a new thread.
     */
    @Override
    public void genreAiOralReport(GenreAiOralReportReq genreAiOralReportReq) {
        log.info("口扫请求genreAiOralReport接口,请求体信息{}", JSONObject.toJSONString(genreAiOralReportReq));
        Order order = orderRepository.getById(genreAiOralReportReq.getTaskMsg().getOrderId());
        // The order is updated before any check, so the scan type and isOralScan persist even when
        // generation is refused later. isOralScan is true when the type starts with '0', so '01'
        // gives true and '10' gives false.
        order.setOralScanType(genreAiOralReportReq.getTaskMsg().getOralScanType());
        order.setIsOralScan(StringUtils.startsWith(genreAiOralReportReq.getTaskMsg().getOralScanType(), "0"));
        orderRepository.updateById(order);
        try {
            // 判断云端是否正常提供服务
            httpRemoteUrlService.isOnline();
        } catch (Exception e) {
            // Any failure of the online probe is reported as no internet connection.
            throw new BusinessRuntimeException(StateCodeEnum.THERE_IS_CURRENTLY_NO_INTERNET_CONNECTION);
        }
        if (StringUtils.isBlank(TokenContextHolder.getToken())) {
            throw new BusinessRuntimeException(StateCodeEnum.PLEASE_LOGIN);
        }
        // 不是口内不生成
        try {
            // A null scan type throws here and is caught, so it is handled as a non-intraoral scan
            // and the method returns without error.
            if (!genreAiOralReportReq.getTaskMsg().getOralScanType().startsWith("0")) {
                log.info("非口内,不生成口腔报告");
                return;
            }
        } catch (Exception ignore) {
            log.info("非口内,不生成口腔报告");
            return;
        }
        try {
            // 权限判断
            ProductPermissionPoints productPermissionPoints = productPermissionPointsRepository.getByProductId(191L);
            boolean hasPermission = JSON.parseArray(productPermissionPoints.getProductAuth())
                    .getJSONObject(0).getJSONArray("functionDtoList").stream()
                    .map(obj -> (JSONObject) obj)
                    .anyMatch(obj -> AuthEnum.SCAN_REPORT.keyName.equals(obj.getString("key")) && obj.getBoolean("enable"));
            if (!hasPermission) {
                log.info("没有权限,不生成口腔报告");
                return;
            }
        } catch (Exception ignore) {
            log.info("没有权限,不生成口腔报告");
            return;
        }
        // The version must match one of the configured entries exactly, as a string.
        if (!Arrays.asList(version).contains(genreAiOralReportReq.getVersion())) {
            throw new BusinessRuntimeException(StateCodeEnum.oral_report_version_not_support);
        }
        File binFilePath = new File(genreAiOralReportReq.getTaskMsg().getDir());
        // listFiles returns null for a missing path or a non-directory, and the check below covers
        // that case as well.
        File[] subFiles = binFilePath.listFiles();
        if (!binFilePath.exists() || !binFilePath.isDirectory() || subFiles == null || subFiles.length == 0) {
            throw new BusinessRuntimeException(StateCodeEnum.FILE_DOESNT_EXIST);
        }
        // Saved before the upload, so the report shows status 1 while the work runs; a later
        // failure leaves it at that status.
        OralReport oralReport = buildOralReport(genreAiOralReportReq, order);
        oralReportRepository.save(oralReport);
        // The random UUID segment keeps repeated generations for one order from overwriting each
        // other, for example up3dlink/localnet/42/<uuid>/oralreport.zip.
        String ossPath = "up3dlink/localnet/" + genreAiOralReportReq.getTaskMsg().getOrderId() + "/" + UUID.randomUUID() + "/oralreport.zip";
        // The zip is written next to the directory as '<dir>.zip'. The future yields the zip's
        // size in bytes as a string, and that value is sent as the size in the AI request.
        CompletableFuture<String> future = CompletableFuture.supplyAsync(() -> {
            // 压缩文件路径
            String zipDirectory = FileUtil.zipDirectory(genreAiOralReportReq.getTaskMsg().getDir(), genreAiOralReportReq.getTaskMsg().getDir() + ".zip");
            // 上传oss
            InputStream inputStream = null;
            File file = new File(zipDirectory);
            try {
                inputStream = Files.newInputStream(file.toPath());
                ossService.uploadOss(ossPath, inputStream, false);
            } catch (IOException e1) {
                throw new RuntimeException(e1);
            }
            return String.valueOf(file.length());
        });
        // join blocks until zipping and upload finish, so the upload is in effect synchronous. An
        // IOException from the upload comes out here wrapped in a CompletionException.
        future.join();
        try {
            // 保存口扫报告信息到开放平台库
            Long oralReportId = httpRemoteUrlService.saveOralReport(buildSaveOralReportReq(oralReport));
            oralReport.setOpenOralReportId(oralReportId);
            oralReportRepository.updateById(oralReport);
            // 请求ai
            httpRemoteUrlService.genreAiOralReportV1(buildOralReportReq(genreAiOralReportReq, ossPath, oralReportId, future.get()));
        } catch (InterruptedException | ExecutionException e) {
            throw new RuntimeException(e);
        }
        // 获取ai处理结果
        new Thread(() -> oralReportResult(oralReport, order)).start();
    }

    /**
     * Copies the patient's name, doctor and birthday and the current company's name into a new
     * report with local status 1; orderId and dir come from the request.
     */
    @NotNull
    private OralReport buildOralReport(GenreAiOralReportReq genreAiOralReportReq, Order order) {
        PatientResp patientDetail = patientService.getPatientDetail(order.getPatientId());
        PublicCompanyDto company = httpRemoteUrlService.getCompany(TokenContextHolder.getCompanyId());
        OralReport oralReport = new OralReport();
        oralReport.setOrderId(genreAiOralReportReq.getTaskMsg().getOrderId());
        oralReport.setOralReportStatus(1);
        oralReport.setDir(genreAiOralReportReq.getTaskMsg().getDir());
        oralReport.setPatientName(patientDetail.getName());
        oralReport.setDoctorName(patientDetail.getDoctorName());
        oralReport.setBirthday(patientDetail.getBirthday());
        oralReport.setCompanyName(company.getName());
        return oralReport;
    }

    /**
     * The file name is fixed as oralreport.zip, matching the last segment of ossPath.
     */
    @NotNull
    private OralReportReq buildOralReportReq(GenreAiOralReportReq genreAiOralReportReq, String ossPath, Long oralReportId, String size) {
        OralReportReq oralReportReq = new OralReportReq();
        oralReportReq.setZipTarget(ossPath);
        oralReportReq.setOralReportId(oralReportId);
        oralReportReq.setName("oralreport.zip");
        oralReportReq.setSize(size);
        oralReportReq.setVersion(genreAiOralReportReq.getVersion());
        return oralReportReq;
    }

    /**
     * Only the patient, doctor and company fields are sent to the open platform; the id it returns
     * links the two records.
     */
    @NotNull
    private SaveOralReportReq buildSaveOralReportReq(OralReport oralReport) {
        SaveOralReportReq saveOralReportReq = new SaveOralReportReq();
        saveOralReportReq.setPatientName(oralReport.getPatientName());
        saveOralReportReq.setDoctorName(oralReport.getDoctorName());
        saveOralReportReq.setBirthday(oralReport.getBirthday());
        saveOralReportReq.setCompanyName(oralReport.getCompanyName());
        return saveOralReportReq;
    }

    /**
     * Polls the open platform every 5 seconds, at most 72 times (about 360 seconds of sleep),
     * until the report status is 4 or 5. Status 5 sets the local report to 3. Status 4 replaces
     * the order's report files with the AI output and sets the local report to 2. If neither
     * status arrives in time, the local report keeps its status.
     */
    private void oralReportResult(OralReport oralReport, Order order) {
        OralReportCallBack lastCallBack = null;
        Integer status = 0;
        // 定义最大尝试次数
        int maxAttempts = 72;
        int attempt = 0;
        // 当 status 不是 4、5 时持续轮询
        while (!Arrays.asList(4, 5).contains(status) && attempt < maxAttempts) {
            try {
                // 调用 getOralReport 方法
                lastCallBack = httpRemoteUrlService.getOralReport(oralReport.getOpenOralReportId());
                status = lastCallBack.getStatus();
                // attempt only grows after a sleep, so a final 4 or 5 leaves the loop without
                // sleeping.
                if (!Arrays.asList(4, 5).contains(status)) {
                    // 每次轮询后休眠5秒
                    Thread.sleep(5000);
                    attempt++;
                }
            } catch (InterruptedException e) {
                log.error("oralReportResult InterruptedException error：", e);
            }
        }
        if (lastCallBack.getStatus().equals(5)) {
            oralReport.setOralReportStatus(3);
            oralReportRepository.updateById(oralReport);
            return;
        }
        if (lastCallBack.getStatus().equals(4)) {
            // Existing files are flagged isExist false rather than deleted, so earlier rows stay
            // in the table but are marked as not present.
            List<OralReportFile> oralReportFiles = oralReportFileRepository.getByOrderId(order.getId());
            //  重置掉原先的存在标识
            oralReportFiles.forEach(t -> {
                t.setIsExist(false);
                oralReportFileRepository.updateById(t);
            });
            // 处理ai结束后的事情
            try {
                // A temporary zip and an extraction directory; they are deleted at the end only
                // when nothing throws before that point.
                File tempFile = Files.createTempFile("temp", ".zip").toFile();
                File tempDir = Files.createTempDirectory("unpacked-").toFile();
                // 下载文件
                ossService.downloadOss(lastCallBack.getFile().getPath(), tempFile, false);
                FileUtil.unzipFile(tempFile, tempDir);
                // 读取文件内容
                try {
                    // AiResult.json must sit at the root of the unpacked archive. Its fileInfos
                    // array lists each output file by fileName, with a label, a pred_score and
                    // optional point and jawType values.
                    byte[] bytes = Files.readAllBytes(new File(tempDir + "\\AiResult.json").toPath());
                    JSONObject aiResult = JSON.parseObject(new String(bytes));
                    JSONArray fileInfos = aiResult.getJSONArray("fileInfos");
                    for (Object o : fileInfos) {
                        JSONObject jsonObject =  (JSONObject) o;
                        String fileName = (String) jsonObject.get("fileName");
                        // Each output file is uploaded again under
                        // updental/<orderId>/<uuid>/<fileName>, and oralReportList later turns
                        // this path into an https link.
                        String minioPath = "updental/" + order.getId() + "/" + UUID.randomUUID() + "/" + fileName;
                        File file = new File(tempDir + "\\" + fileName);
                        ossService.upload(file, minioPath);
                        String label = jsonObject.get("label").toString();
                        BigDecimal predScore = jsonObject.getBigDecimal("pred_score");
                        OralReportFile oralReportFile = new OralReportFile();
                        oralReportFile.setOrderId(order.getId());
                        oralReportFile.setPath(minioPath);
                        oralReportFile.setName(fileName);
                        oralReportFile.setSize(String.valueOf(file.length()));
                        oralReportFile.setLabel(label);
                        // Remark and des are stored as keys built from the label, so label 3 gives
                        // '3-remark' and '3-des'.
                        oralReportFile.setRemark(label + "-remark");
                        oralReportFile.setDes(label + "-des");
                        oralReportFile.setPredScore(predScore);
                        // point is parsed as a JSON array of BigDecimal. A missing point or
                        // jawType leaves that field null.
                        oralReportFile.setPoint(Optional.ofNullable(jsonObject.get("point"))
                                .map(t -> JSON.parseArray(t.toString(), BigDecimal.class)).orElse(null));
                        oralReportFile.setJawType(Optional.ofNullable(jsonObject.get("jawType")).map(t -> Integer.valueOf(t.toString())).orElse(null));
                        oralReportFile.setIsExist(true);
                        oralReportFileRepository.save(oralReportFile);
                    }
                } catch (IOException e) {
                    // A missing or unreadable result JSON is only logged, and the report is still
                    // set to 2 below.
                    log.info("读取文件时出错: " + e.getMessage());
                }

                FileUtil.deleteSneakyThrow(tempFile, tempDir);
            } catch (Exception e) {
                log.error("oralReportResult Exception error：", e);
            }
            // Reached even when download or parsing failed, because the catch above swallows the
            // exception.
            oralReport.setOralReportStatus(2);
            oralReportRepository.updateById(oralReport);
        }
    }

    @Override
    public List<OralReportResp> oralReportList(Long orderId) {
        List<OralReportFile> oralReports = oralReportFileRepository.getByOrderId(orderId);
        // The matrices are resolved once per call and then attached to each file by jaw type.
        Map<Integer, List<BigDecimal>> matricesMap = getOralReportMatricesMap(orderId);
        // 按照 label 分组
        Map<String, List<OralReportFile>> group = oralReports.stream()
                .filter(o -> !Objects.equals(o.getLabel(), AiReportEnum.normal.getType().toString()) && !o.getLabel().equals(AiReportEnum.restoration.getType().toString()))
                .collect(Collectors.groupingBy(OralReportFile::getLabel));
        List<OralReportResp> list = new ArrayList<>();
        for (Map.Entry<String, List<OralReportFile>> entry : group.entrySet()) {
            OralReportResp resp = new OralReportResp();
            list.add(resp);
            resp.setLabel(entry.getKey());

            try {
                Integer value = Integer.valueOf(entry.getKey());
                resp.setLabelInternational(AiReportEnum.getByCode(value).getPrefix());
                resp.setLabelKey(AiReportEnum.getByCode(value).getPrefix());
            } catch (NumberFormatException e) { // 捕获解析错误

            }
            resp.setRemark(entry.getValue().get(0).getRemark());
            resp.setDes(entry.getValue().get(0).getDes());
            List<OralReportResp.OralReportFileResp> oralReportFiles = new ArrayList<>();
            for (OralReportFile oralReportFile : entry.getValue()) {
                // A file without a path is dropped, but its group stays in the list, possibly with
                // an empty file list.
                if (StringUtils.isBlank(oralReportFile.getPath())) continue;
                OralReportResp.OralReportFileResp copy = BeanCopierUtil.copy(oralReportFile, OralReportResp.OralReportFileResp.class);
                // Stored object paths are turned into https URLs by fileOpreation.
                copy.setPath(fileOpreation.httpsPathSplicing(copy.getPath()));
                copy.setMatrices(getMatricesByJawType(matricesMap, copy.getJawType()));
                oralReportFiles.add(copy);
            }
            resp.setOralReportFiles(oralReportFiles);
        }
        return list;
    }

    @Override
    public OralReportStatusResp getIntraoralStatus(Long orderId) {
        Order order = orderRepository.getById(orderId);
        OralReport oralReport = oralReportRepository.getByOrderId(orderId);
        if (StringUtils.isNotBlank(order.getIntraoralCpuId()) && Objects.isNull(oralReport)) {
            // 非口扫
            return new OralReportStatusResp(4, 0);
        }
        if (StringUtils.isBlank(order.getIntraoralCpuId()) || Objects.isNull(oralReport) || order.getIsOralScan() == null || !order.getIsOralScan()) {
            return new OralReportStatusResp(-1, 0);
        }
        OralReportStatusResp resp = BeanCopierUtil.copy(oralReport, OralReportStatusResp.class);
        resp.setOralReportStatus(StringUtils.isBlank(order.getIntraoralCpuId()) ? -1 : oralReport.getOralReportStatus());
        return resp;
    }

    @Override
    public String updateOralReport(UpdateOralReportReq updateOralReportReq) {
        List<OralReportFile> oralReportFiles = oralReportFileRepository.getByOrderId(updateOralReportReq.getOrderId());
        //  重置掉原先的存在标识
        oralReportFiles.forEach(t -> {
            t.setIsExist(false);
            oralReportFileRepository.updateById(t);
        });
        OralReport oralReport = oralReportRepository.getByOrderId(updateOralReportReq.getOrderId());
        // Without an environment configuration the link is relative, for example
        // '/#/intraoralReport?<token>', where the token is the AES-encrypted open-platform report
        // id.
        String clientUrl = envService.configuration() != null ? envService.configuration().getClientUrl() : "";
        String encrypt = AesUtil.encrypt(String.valueOf(oralReport.getOpenOralReportId()));
        oralReport.setPublishLink(clientUrl + "/#/intraoralReport?" + encrypt);
        oralReportRepository.updateById(oralReport);
        SaveSorealImage saveSorealImage = new SaveSorealImage();
        saveSorealImage.setOralReportId(oralReport.getOpenOralReportId());
        List<SaveSorealImage.SaveSorealImageFile> callBackFiles = new ArrayList<>();
        Map<Integer, List<BigDecimal>> matricesMap = getOralReportMatricesMap(updateOralReportReq.getOrderId());
        for (UpdateOralReportReq.OralReportGroupFile groupFile : updateOralReportReq.getGroupFiles()) {
            // A group without files is stored and sent as a single entry of type 3, with its
            // fields copied from the group by property name.
            if (CollectionUtils.isEmpty(groupFile.getOralReportFiles())) {
                OralReportFile oralReportFile = (OralReportFile) BeanUtil.toBean(groupFile, OralReportFile.class);
                oralReportFile.setOrderId(updateOralReportReq.getOrderId());
                oralReportFile.setIsExist(true);
                oralReportFileRepository.save(oralReportFile);
                SaveSorealImage.SaveSorealImageFile saveSorealImageFile = (SaveSorealImage.SaveSorealImageFile) BeanUtil.toBean(groupFile, SaveSorealImage.SaveSorealImageFile.class);
                saveSorealImageFile.setType(3);
                saveSorealImageFile.setMatrices(getMatricesByJawType(matricesMap, null));
                callBackFiles.add(saveSorealImageFile);
                continue;
            }
            for (UpdateOralReportReq.OralReportFile file : groupFile.getOralReportFiles()) {
                String prefix = "/up3d-local-bucket/";
                // Keeps only the part after the bucket prefix, so
                // '.../up3d-local-bucket/updental/42/x/a.png' becomes 'updental/42/x/a.png'. That
                // object key is used for both the new row and the transfer.
                int startIndex = file.getPath().indexOf(prefix) + prefix.length();
                String path = file.getPath().substring(startIndex);
                OralReportFile oralReportFile = (OralReportFile) BeanUtil.toBean(file, OralReportFile.class);
                oralReportFile.setOrderId(updateOralReportReq.getOrderId());
                oralReportFile.setPath(path);
                oralReportFile.setLabel(groupFile.getLabel());
                //  传递平台国际化标识
                oralReportFile.setRemark(groupFile.getRemark());
                oralReportFile.setDes(groupFile.getDes());
                oralReportFile.setIsExist(true);
                oralReportFileRepository.save(oralReportFile);
                // A fresh UUID segment for each file keeps files with the same name apart in the
                // remote bucket. The remote entry gets this new path, while the local row keeps
                // the local key.
                String ossPath = "up3dlink/localnet/" + updateOralReportReq.getOrderId() + "/" + UUID.randomUUID() + "/" + file.getName();
                ossService.transferMinioToAliOss(ossPath, path, false);
                SaveSorealImage.SaveSorealImageFile saveSorealImageFile = BeanCopierUtil.copy(file, SaveSorealImage.SaveSorealImageFile.class);
                saveSorealImageFile.setPredScore(file.getPredScore());
                saveSorealImageFile.setName(file.getName());
                saveSorealImageFile.setSize(file.getSize());
                saveSorealImageFile.setLabel(groupFile.getLabel());
                saveSorealImageFile.setLabelInternational(groupFile.getLabelInternational());
                saveSorealImageFile.setRemark(groupFile.getRemark());
                saveSorealImageFile.setDes(groupFile.getDes());
                saveSorealImageFile.setPath(ossPath);
                saveSorealImageFile.setType(3);
                saveSorealImageFile.setMatrices(getMatricesByJawType(matricesMap, file.getJawType()));
                callBackFiles.add(saveSorealImageFile);
            }
        }
        // Only the first element returned by getOralUpAndLow is used, and each of its models is
        // transferred in the same way as the report files.
        List<PreviewableModelResp> oralUpAndLow = fileService.getOralUpAndLow(updateOralReportReq.getOrderId(), "");
        for (PreviewableModelResp.ModelDto model : oralUpAndLow.get(0).getModels()) {
            String prefix = "/up3d-local-bucket/";
            int startIndex = model.getCloudUrl().indexOf(prefix) + prefix.length();
            String modelPath = model.getCloudUrl().substring(startIndex);
            String ossPath = "up3dlink/localnet/" + updateOralReportReq.getOrderId() + "/" + UUID.randomUUID() + "/" + model.getName();
            ossService.transferMinioToAliOss(ossPath, modelPath, false);
            String ossPicturePath = "";
            if (Objects.nonNull(model.getPicture())) {
                int startIndex2 = model.getPicture().indexOf(prefix) + prefix.length();
                String picturePath = model.getPicture().substring(startIndex2);
                // The picture is stored under the model's name in its own UUID folder. Without a
                // picture, the entry's oralPicture stays an empty string.
                ossPicturePath = "up3dlink/localnet/" + updateOralReportReq.getOrderId() + "/" + UUID.randomUUID() + "/" + model.getName();
                ossService.transferMinioToAliOss(ossPicturePath, picturePath, false);
            }
            SaveSorealImage.SaveSorealImageFile saveSorealImageFile = new SaveSorealImage.SaveSorealImageFile();
            // Model type 5 is sent as type 5 with jawType 1, and every other type is sent as type
            // 4 with jawType 0.
            saveSorealImageFile.setType(model.getType().equals(5) ? 5 : 4);
            saveSorealImageFile.setSize(model.getSize());
            saveSorealImageFile.setName(model.getName());
            saveSorealImageFile.setPath(ossPath);
            saveSorealImageFile.setOralPicture(ossPicturePath);
            Integer jawType = Objects.equals(model.getType(), 5) ? 1 : 0;
            saveSorealImageFile.setJawType(jawType);
            saveSorealImageFile.setMatrices(getMatricesByJawType(matricesMap, jawType));
            callBackFiles.add(saveSorealImageFile);
        }
        saveSorealImage.setFile(callBackFiles);
        // 保存口扫报告信息到开放平台库
        httpRemoteUrlService.saveSorealImage(saveSorealImage);
        return oralReport.getPublishLink();
    }

    /**
     * Builds a map from jaw type to matrix. Jaw 0 gets the matrix of the newest type-1 file, and
     * jaw 1 that of the newest type-5 file, among files that have a matrix in the order's current
     * occlusal relationship. A null order id, no relationship or an empty relationship list gives
     * an empty map, and a jaw without a matching file is left out. For example, type-1 files with
     * ids 7 and 9 that both have matrices give jaw 0 the matrix of file 9.
     */
    private Map<Integer, List<BigDecimal>> getOralReportMatricesMap(Long orderId) {
        Map<Integer, List<BigDecimal>> result = new HashMap<>();
        if (Objects.isNull(orderId)) {
            return result;
        }
        OcclusalRelationship occlusalRelationship = getCurrentOcclusalRelationship(orderId);
        if (Objects.isNull(occlusalRelationship) || CollectionUtils.isEmpty(occlusalRelationship.getOcclusalRelationshipList())) {
            return result;
        }
        Map<Long, List<BigDecimal>> fileMatricesMap = new HashMap<>();
        for (OcclusalRelationship.OcclusalRelationshipDTO relationshipDTO : occlusalRelationship.getOcclusalRelationshipList()) {
            if (Objects.nonNull(relationshipDTO.getFileId()) && Objects.nonNull(relationshipDTO.getMatrices())) {
                // A later entry with the same file id replaces the earlier one.
                fileMatricesMap.put(relationshipDTO.getFileId(), relationshipDTO.getMatrices());
            }
        }
        putMatricesByJawType(result, fileMatricesMap, orderId, 0, 1);
        putMatricesByJawType(result, fileMatricesMap, orderId, 1, 5);
        return result;
    }

    /**
     * Prefers the relationship whose name matches the order's occlusalRelationship field. If that
     * field is blank or no such row exists, it falls back to the first row listed for the order,
     * or to null when there are none.
     */
    private OcclusalRelationship getCurrentOcclusalRelationship(Long orderId) {
        Order order = orderRepository.getById(orderId);
        if (Objects.nonNull(order) && StringUtils.isNotBlank(order.getOcclusalRelationship())) {
            OcclusalRelationship current = occlusalRelationshipRepository.selectByOrderIdAndName(orderId, order.getOcclusalRelationship());
            if (Objects.nonNull(current)) {
                return current;
            }
        }
        List<OcclusalRelationship> occlusalRelationships = occlusalRelationshipRepository.listByOrderId(orderId);
        return CollectionUtils.isEmpty(occlusalRelationships) ? null : occlusalRelationships.get(0);
    }

    private void putMatricesByJawType(Map<Integer, List<BigDecimal>> result, Map<Long, List<BigDecimal>> fileMatricesMap, Long orderId, Integer jawType, Integer fileType) {
        // Files without an id, or without a matrix in fileMatricesMap, are ignored, and the
        // highest remaining id wins.
        Optional<com.prinono.updentalpro.pojo.entity.File> fileOptional = fileRepository.listByOrderIdAndType(orderId, fileType).stream()
                .filter(file -> Objects.nonNull(file.getId()))
                .filter(file -> Objects.nonNull(fileMatricesMap.get(file.getId())))
                .max(Comparator.comparing(com.prinono.updentalpro.pojo.entity.File::getId));
        if (!fileOptional.isPresent()) {
            return;
        }
        result.put(jawType, fileMatricesMap.get(fileOptional.get().getId()));
    }

    private List<BigDecimal> getMatricesByJawType(Map<Integer, List<BigDecimal>> matricesMap, Integer jawType) {
        // Converts the values of MatrixUtil's unit matrix to BigDecimal, keeping their order.
        return MatrixUtil.getUnitMatrix().stream()
                .map(BigDecimal::valueOf)
                .collect(Collectors.toList());
    }

    @Override
    public OralReportPatientResp getOralReportPatient(Long orderId) {
        Order order = orderRepository.getById(orderId);
        OralReport oralReport = oralReportRepository.getByOrderId(orderId);
        OralReportPatientResp resp = BeanCopierUtil.copy(oralReport, OralReportPatientResp.class);
        resp.setEndoscopeDir(order.getEndoscopeDir());
        return resp;
    }

    @Override
    public Boolean forwardingReport(ForwardingReportReq forwardingReportReq) {
        OralReport oralReport = oralReportRepository.getByOrderId(forwardingReportReq.getOrderId());
        SendMsgReq sendMsgReq = new SendMsgReq();
        sendMsgReq.setEmail(forwardingReportReq.getEmail());
        sendMsgReq.setLink(oralReport.getPublishLink());
        return httpRemoteUrlService.forwardingReport(sendMsgReq);
    }

    @Override
    public Set<CustomerResp> getCustomersByOrderId(Long orderId) {
        return Collections.emptySet();
    }

}
