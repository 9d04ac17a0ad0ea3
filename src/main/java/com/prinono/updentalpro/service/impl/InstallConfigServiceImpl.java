/*
 * Stores the install preferences (language, server role, intraoral-only mode, guide step, owned
 * equipment) and builds the install configuration that callers read. That configuration is gated:
 * without a stored token, or when the online auth info lacks the "sr.soreal" key, a fixed default
 * is returned in which intraoral-only is 1. Other methods read the configuration to choose the
 * software list, order status changes and the home page setting. The file also creates the
 * BicolorPMMA material and keeps flags in the colour config record. Most reads of the
 * configuration go through the injected installConfigService bean rather than this.
 */
package com.prinono.updentalpro.service.impl;

import com.google.common.collect.Lists;
import com.prinono.updentalpro.dao.RegistryMapper;
import com.prinono.updentalpro.enums.BlankShapeEnum;
import com.prinono.updentalpro.enums.InstallStepEnum;
import com.prinono.updentalpro.enums.OperateProcessEnum;
import com.prinono.updentalpro.enums.OrderStatusEnum;
import com.prinono.updentalpro.enums.OrderTypeEnum;
import com.prinono.updentalpro.frame.PageQuery;
import com.prinono.updentalpro.frame.cache.LocalCacheUtil;
import com.prinono.updentalpro.frame.lock.GlobalLock;
import com.prinono.updentalpro.frame.serverfinder.ServerFinderService;
import com.prinono.updentalpro.pojo.dto.SoftWareDto;
import com.prinono.updentalpro.dataSync.entity.SysMaterialDto;
import com.prinono.updentalpro.pojo.dto.TimePeriodDto;
import com.prinono.updentalpro.pojo.dto.http.SorealSoftwareDto;
import com.prinono.updentalpro.pojo.entity.ColorConfig;
import com.prinono.updentalpro.pojo.entity.InstallPreferences;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Token;
import com.prinono.updentalpro.pojo.request.InstallConfigReq;
import com.prinono.updentalpro.pojo.response.InstallConfigResp;
import com.prinono.updentalpro.pojo.response.SysEquipmentResp;
import com.prinono.updentalpro.repository.ColorConfigRepository;
import com.prinono.updentalpro.repository.InstallPreferencesRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.TokenRepository;
import com.prinono.updentalpro.service.ApiHttpRemoteUrlService;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.InstallConfigService;
import com.prinono.updentalpro.service.MaterialService;
import com.prinono.updentalpro.service.MillEquipmentService;
import com.prinono.updentalpro.service.OnlineAuthService;
import com.prinono.updentalpro.service.StartAppService;
import com.prinono.updentalpro.service.StrategyService;
import com.prinono.updentalpro.util.BeanCopierUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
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

@Service
public class InstallConfigServiceImpl implements InstallConfigService {

    private static final Logger log = LoggerFactory.getLogger(InstallConfigServiceImpl.class);
    @Autowired
    private InstallPreferencesRepository installPreferencesRepository;
    @Autowired
    private MaterialService materialService;
    @Autowired
    private MillEquipmentService millEquipmentService;
    @Resource
    private ApiHttpRemoteUrlService apiHttpRemoteUrlService;

    @Autowired
    private OrderRepository orderRepository;
    @Autowired
    private ServerFinderService serverFinderService;

    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;
    @Autowired
    private RegistryMapper registryMapper;
    @Autowired
    private LocalCacheUtil localCacheUtil;
    @Autowired
    private MaterialClassRepository materialClassRepository;

    @Autowired
    private StrategyService strategyService;

    @Autowired
    private StartAppService startAppService;

    @Autowired
    private TokenRepository tokenRepository;

    @Autowired
    private OnlineAuthService onlineAuthService;

    /**
     * This is a reference to this service's own bean, so calls made through it pass through the
     * Spring bean; updateOrderByIntraoral instead calls getInstallConfig on this directly.
     */
    @Autowired
    private InstallConfigService installConfigService;
    
    @Autowired
    private ColorConfigRepository colorConfigRepository;
    
    /**
     * Partial update of the latest preferences record, or a new one: only non-blank language and
     * non-null flags or step replace stored values.
     */
    @Override
    public void saveInstallConfig(InstallConfigReq installConfigReq) {
        InstallPreferences installPreferences = installPreferencesRepository.getOneLast();
        installPreferences = null == installPreferences ? new InstallPreferences() : installPreferences;
        if (StringUtils.isNotBlank(installConfigReq.getLanguageCode())) {
            installPreferences.setLanguageCode(installConfigReq.getLanguageCode());
        }
        if (null != installConfigReq.getIsServer()) {
            installPreferences.setIsServer(installConfigReq.getIsServer());
        }
        if (null != installConfigReq.getIsOnlyOral()) {
            installPreferences.setIsOnlyOral(installConfigReq.getIsOnlyOral());
        }
        if (null != installConfigReq.getCurrentStep()) {
            installPreferences.setCurrentStep(installConfigReq.getCurrentStep());
        }
        // An empty or null equipment list leaves the stored equipment unchanged, so this method
        // cannot clear it.
        if (!CollectionUtils.isEmpty(installConfigReq.getOwnedSysEquipments())) {
            installPreferences.setOwnedEquipments(installConfigReq.getOwnedSysEquipments());
            Set<Integer> equipmentTypes = installConfigReq.getOwnedSysEquipments().stream().map(SysEquipmentResp::getEquipmentType).collect(Collectors.toSet());
            Set materialIds = installConfigReq.getOwnedSysEquipments().stream().map(SysEquipmentResp::getAvailableMaterials).flatMap(Collection::stream).map(SysMaterialDto::getId).collect(Collectors.toSet());
        }
        installPreferencesRepository.saveOrUpdate(installPreferences);
    }

    @Override
    public InstallConfigResp getInstallConfig() {
        // Built first because three of the early exits below return it.
        InstallConfigResp defaultResp = defaultResp();

        Token token = tokenRepository.getOne();
        if (Objects.isNull(token))  return defaultResp;

        Map<String, TimePeriodDto> productOnlineAuthInfo = new HashMap<>();
        // The global auth read lock is held only while fetching the auth info and is always
        // released in the finally block.
        ReadWriteLock lock = GlobalLock.getAuthLock();
        lock.readLock().lock();
        try {
            productOnlineAuthInfo = onlineAuthService.getProductOnlineAuthInfo(191L);
        } finally {
            lock.readLock().unlock();
        }

        if (!productOnlineAuthInfo.containsKey("sr.soreal")) return defaultResp;

        Optional<InstallPreferences> installPreferencesOptional = installPreferencesRepository.list().stream().findFirst();
        // Token and auth present but no preferences stored: the default is returned with Soreal
        // open and guide on.
        if (!installPreferencesOptional.isPresent()) {
            return defaultResp.setIsGuide(true).setOpenSoreal(true);
        }

        // The response copies the first stored preferences row; a missing step becomes 1.
        InstallConfigResp result = BeanCopierUtil.copy(installPreferencesOptional.get(), InstallConfigResp.class);
        result.setCurrentStep(result.getCurrentStep() == null ? 1 : result.getCurrentStep());
        InstallPreferences installPreferences = installPreferencesOptional.get();
        if (null != installPreferences.getIsOnlyOral() && installPreferences.getIsOnlyOral() == 1) {
            // 仅口扫模式时无需引导
            result.setIsGuide(false);
        } else if (result.getCurrentStep() >= InstallStepEnum.getLastStepEnum().code || !CollectionUtils.isEmpty(installPreferences.getOwnedEquipments())) {
            // 如果完成了所有步骤或者已设置拥有的设备，无需引导
            result.setIsGuide(false);
        }
        result.setOwnedSysEquipments(installPreferences.getOwnedEquipments());

        // Soreal is marked open and isGuide is set false on the returned object.
        return result.setOpenSoreal(true).setIsGuide(false);
    }

    @NotNull
    private InstallConfigResp defaultResp() {
        InstallConfigResp defaultResp = new InstallConfigResp();
        defaultResp.setIsGuide(false);
        defaultResp.setCurrentStep(7);
        defaultResp.setLanguageCode("");
        defaultResp.setIsServer(true);
        defaultResp.setIsOnlyOral(1);
        defaultResp.setOwnedSysEquipments(Lists.newArrayList());
        defaultResp.setEnableFullMouth(0);
        defaultResp.setOpenSoreal(false);
        return defaultResp;
    }

    @Override
    public boolean isServer() {
        // Returns false when the configuration or its isServer value is null.
        return Optional.ofNullable(installConfigService.getInstallConfig()).map(InstallConfigResp::getIsServer).orElse(false);
    }

    /**
     * 获取首页功能配置
     */
    @Override
    public Integer getHomePageFunctionConfig() {
        // Returns 1 when Soreal is not open, null when no preferences are stored, and otherwise
        // the stored intraoral-only value.
        InstallConfigResp installConfig = installConfigService.getInstallConfig();
        if (!installConfig.getOpenSoreal()) return 1;

        InstallPreferences oneLast = installPreferencesRepository.getOneLast();
        if (ObjectUtils.isEmpty(oneLast)) return null;
        return oneLast.getIsOnlyOral();
    }

    /**
     * 获取推荐的软件列表
     */
    @Override
    public List<SorealSoftwareDto> getRecommendedSoftwareList(String version) {
        List<SorealSoftwareDto> resultList = new ArrayList<>();
        // Requests one page of at most 20 software entries with no product category filter.
        PageQuery<SoftWareDto> pageQuery = new PageQuery<>();
        pageQuery.setSize(20);
        pageQuery.setFilter(new SoftWareDto().setProductCategory(null));
        List<SorealSoftwareDto> sorealSoftWareList = apiHttpRemoteUrlService.getAppBoxSoftWareListV2(pageQuery);

        // Copies each entry's id into productId and versionName into latestVersionNumber.
        sorealSoftWareList.forEach(s -> {
            s.setProductId(s.getId());
            s.setLatestVersionNumber(s.getVersionName());
        });
    
        // In equipment-only mode the result is just the entry with id 3; get() throws
        // NoSuchElementException if the remote list lacks it.
        if (installPreferencesRepository.isOnlyEquipment()) {
            resultList.add(sorealSoftWareList.stream().filter(e -> e.getId().equals(3L)).findFirst().get());
            return resultList;
        }
        
        // A null version or "1.0" removes every entry with id 3.
        if (version == null || version.equals("1.0")) {
            sorealSoftWareList.removeAll(sorealSoftWareList.stream().filter(e -> e.getId().equals(3l)).collect(Collectors.toSet()));
        }


        InstallPreferences installPreferences = installPreferencesRepository.getOneLast();
        // With intraoral-only value 1 the result is the single entry named "Intraoral2025".
        // Collecting by name throws IllegalStateException if two entries share a name.
        if (installPreferences.getIsOnlyOral() == 1) {
            resultList.add(sorealSoftWareList.stream().collect(Collectors.toMap(SorealSoftwareDto::getName, s -> s))
                    .get("Intraoral2025"));
            return resultList;
        }
        // Otherwise every entry flagged as recommended is returned, in list order.
        resultList.addAll(sorealSoftWareList.stream().filter(e -> e.getIsRecommend()).collect(Collectors.toList()));
        return resultList;
    }

    @Override
    public void updateOrderByOperate(Long orderId, OperateProcessEnum operateProcessEnum) {
        Order order = orderRepository.getById(orderId);
        InstallConfigResp installConfigResp = installConfigService.getInstallConfig();
        order.setStatus(notChangeStatus(order, installConfigResp) ? order.getStatus() : OrderStatusEnum.EXPATRIATED.code);
        if (operateProcessEnum.equals(OperateProcessEnum.saveIntraoralMake)) {
            order.setSendFactoryFlag(true);
        } else if (operateProcessEnum.equals(OperateProcessEnum.expatriateOrder)) {
            order.setExpatriateFlag(true);
        }
        orderRepository.updateById(order);
    }

    /**
     * True only for Repair orders when intraoral-only is not 1; e.g. a Repair order with value 0
     * keeps its status.
     */
    private boolean notChangeStatus(Order order, InstallConfigResp installConfigResp) {
        return order.getType().equals(OrderTypeEnum.Repair.code) && installConfigResp.getIsOnlyOral() != 1;
    }

    /**
     * 口扫结束后，根据设置，更新订单
     *
     * @param orderId
     * @param next
     */
    @Override
    public void updateOrderByIntraoral(Long orderId, Boolean next) {
        InstallPreferences lastOne = installPreferencesRepository.getOneLast();
        Order order = orderRepository.getById(orderId);
        Integer isOnlyOral = getInstallConfig().getIsOnlyOral();
        // Example: intraoral-only 0 on a non-orthodontic order with next true gives WAIT_DESIGN.
        // Intraoral-only mode or an orthodontic order with next true gives SCANNED. next false
        // gives IN_SCAN_MODEL in both branches.
        if (isOnlyOral != 1 && !OrderTypeEnum.Orthodontics.code.equals(order.getType())) {
            log.info("将订单状态修改为{}", next ? OrderStatusEnum.WAIT_DESIGN.code : OrderStatusEnum.IN_SCAN_MODEL.code);
            order.setStatus(next ? OrderStatusEnum.WAIT_DESIGN.code : OrderStatusEnum.IN_SCAN_MODEL.code);
        } else {
            log.info("将订单状态修改为{}", next ? OrderStatusEnum.SCANNED.code : OrderStatusEnum.IN_SCAN_MODEL.code);
            order.setStatus(next ? OrderStatusEnum.SCANNED.code : OrderStatusEnum.IN_SCAN_MODEL.code);
        }
        orderRepository.updateById(order);
    }

    /**
     * synchronized on this bean, so two calls cannot both find BicolorPMMA missing and both insert
     * it. A missing material is created with fixed values (id 17, not available); an existing one
     * only has its image and sort reset.
     */
    @Override
    public synchronized void enableFullMouth(Integer fullMouth) {
        MaterialClass bicolorPMMA = materialClassRepository.getMaterialByName("BicolorPMMA");
        if (bicolorPMMA == null) {
            bicolorPMMA = new MaterialClass();
            bicolorPMMA.setId(17L);
            bicolorPMMA.setMaterialName("BicolorPMMA");
            bicolorPMMA.setDrop(2);
            bicolorPMMA.setMinThickness(new BigDecimal("0.6"));
            bicolorPMMA.setMinConnectorarea(new BigDecimal("9.0"));
            bicolorPMMA.setMinConnectorstrength(new BigDecimal("0.0"));
            bicolorPMMA.setImage("BicolorPMMA.svg");
            bicolorPMMA.setEmbryopieceType(BlankShapeEnum.ROUND.type);
            bicolorPMMA.setEnlargeScale("0");
            bicolorPMMA.setSort(15);
            bicolorPMMA.setIsAvailable(false);
            materialClassRepository.save(bicolorPMMA);
        } else {
            bicolorPMMA.setImage("BicolorPMMA.svg");
            bicolorPMMA.setSort(15);
            materialClassRepository.updateById(bicolorPMMA);
        }
        // Runs on a new thread so the caller does not wait for the strategy check or download;
        // exceptions there never reach the caller.
        new Thread(() -> {
            Boolean haveMillBiColorPmmaMachine = startAppService.judgeDentureStrategy();
            if (haveMillBiColorPmmaMachine) strategyService.downloadStrategy();
        }).start();
    }

    /**
     * Creates or updates the single colour config, sets the dual-colour tray flag and marks the
     * record as existing, then calls initPMMAHeight after the save.
     */
    @Override
    public void enableDualColorTray(Integer enable) {
        ColorConfig colorConfig = colorConfigRepository.queryColorConfig();
        ColorConfig saveUpdate = colorConfig == null ? new ColorConfig() : colorConfig;
        saveUpdate.setEnableDualColorTray(enable);
        saveUpdate.setIsExist(1);
        colorConfigRepository.saveOrUpdate(saveUpdate);
        materialService.initPMMAHeight();
    }
    
    @Override
    public Boolean queryDualColorTray() {
        // True only when a record exists and its flag is exactly 1; a null record or null flag
        // gives false.
        ColorConfig colorConfig = colorConfigRepository.queryColorConfig();
        return colorConfig != null && colorConfig.getEnableDualColorTray() != null
                && colorConfig.getEnableDualColorTray() == 1;
    }
    
    @Override
    public void initColor(Integer init) {
        // Same create-or-update pattern as enableDualColorTray, for the init-colour flag, with no
        // follow-up call.
        ColorConfig colorConfig = colorConfigRepository.queryColorConfig();
        ColorConfig saveUpdate = colorConfig == null ? new ColorConfig() : colorConfig;
        saveUpdate.setIsInitColor(init);
        saveUpdate.setIsExist(1);
        colorConfigRepository.saveOrUpdate(saveUpdate);
	}
    
    @Override
    public Boolean queryInitColor() {
        // True only when the stored init-colour flag is exactly 1.
        ColorConfig colorConfig = colorConfigRepository.queryColorConfig();
        return colorConfig != null && colorConfig.getIsInitColor() != null
                && colorConfig.getIsInitColor() == 1;
	}
}
