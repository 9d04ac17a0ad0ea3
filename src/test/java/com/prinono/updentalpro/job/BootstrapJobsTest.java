package com.prinono.updentalpro.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinono.chair.saas.uplink.cncServer.controller.CncServerController;
import com.prinono.cnc.networkhandler.utils.NetUtil;
import com.prinono.updentalpro.JobTestBase;
import com.prinono.updentalpro.UpdentalProServerApplication;
import com.prinono.updentalpro.dao.MaterialMapper;
import com.prinono.updentalpro.dataSync.entity.Material;
import com.prinono.updentalpro.enums.RunnerStatus;
import com.prinono.updentalpro.frame.persistcache.PersistCache;
import com.prinono.updentalpro.frame.persistcache.PersistKey;
import com.prinono.updentalpro.pojo.entity.ConnectedHotSpot;
import com.prinono.updentalpro.pojo.entity.InstallPreferences;
import com.prinono.updentalpro.repository.BrandRepository;
import com.prinono.updentalpro.repository.ColorInfoRepository;
import com.prinono.updentalpro.repository.ColorRepository;
import com.prinono.updentalpro.repository.ConnectedHotSpotRepository;
import com.prinono.updentalpro.repository.InstallPreferencesRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.RunnerRepository;
import com.prinono.updentalpro.repository.SaasCompanyDesignParamDetailRepository;
import com.prinono.updentalpro.repository.SaasCompanyDesignParamRepository;
import com.prinono.updentalpro.repository.SpecificationRepository;
import com.prinono.updentalpro.runner.AutoCamRunner;
import com.prinono.updentalpro.runner.ColorInitRunner;
import com.prinono.updentalpro.runner.DesignParamRunner;
import com.prinono.updentalpro.runner.HotSpotRunner;
import com.prinono.updentalpro.runner.InetAddressInitRunner;
import com.prinono.updentalpro.runner.OemRunner;
import com.prinono.updentalpro.runner.ServerIdRunner;
import com.prinono.updentalpro.runner.SorealPathCondition;
import com.prinono.updentalpro.runner.SyncDataRunner;
import com.prinono.updentalpro.service.AutoCamConfigService;
import com.prinono.updentalpro.service.CncUdpOperateService;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.remote.OpenHttpRemoteUrlService;
import com.prinono.updentalpro.task.TokenTask;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.LongSupplier;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.scheduling.config.ScheduledTaskHolder;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * 启动准备, 启动时写入基础数据, 主机标识与环境初始化
 */
class BootstrapJobsTest extends JobTestBase {

    @Autowired
    private ApplicationContext context;
    @Autowired
    private MaterialMapper materialMapper;
    @Autowired
    private MaterialClassRepository materialClassRepository;
    @Autowired
    private BrandRepository brandRepository;
    @Autowired
    private SpecificationRepository specificationRepository;
    @Autowired
    private SaasCompanyDesignParamRepository designParamRepository;
    @Autowired
    private SaasCompanyDesignParamDetailRepository designParamDetailRepository;
    @Autowired
    private ColorRepository colorRepository;
    @Autowired
    private ColorInfoRepository colorInfoRepository;
    @Autowired
    private AutoCamConfigService autoCamConfigService;
    @Autowired
    private RunnerRepository runnerRepository;
    @Autowired
    private SyncDataRunner syncDataRunner;
    @Autowired
    private AutoCamRunner autoCamRunner;
    @Autowired
    private DesignParamRunner designParamRunner;
    @Autowired
    private ColorInitRunner colorInitRunner;
    @Autowired
    private PersistCache persistCache;
    @Autowired
    private ServerIdRunner serverIdRunner;
    @Autowired
    private SorealPathCondition sorealPathCondition;
    @Autowired
    private InetAddressInitRunner inetAddressInitRunner;
    @Autowired
    private CncUdpOperateService cncUdpOperateService;
    @Autowired
    private HotSpotRunner hotSpotRunner;
    @Autowired
    private ConnectedHotSpotRepository connectedHotSpotRepository;
    @Autowired
    private OemRunner oemRunner;
    @Autowired
    private InstallPreferencesRepository installPreferencesRepository;

    @Test
    void hostPreparationFailsQuietlyAndContextIsWired() throws Exception {
        // main() 的准备: 本机没有 cmd/sc, 结束进程与启动服务失败只记日志; Mongo 与 MinIO 在线时等待立即返回
        Method prepare = UpdentalProServerApplication.class.getDeclaredMethod("prepareEnvirement");
        prepare.setAccessible(true);
        String headless = System.getProperty("java.awt.headless");
        try {
            assertTimeoutPreemptively(Duration.ofSeconds(60), () -> prepare.invoke(null));
        } finally {
            if (headless == null) {
                System.clearProperty("java.awt.headless");
            } else {
                System.setProperty("java.awt.headless", headless);
            }
        }
        // 本进程仍在服务
        assertTrue(getJson("/localNet/net/ping").getBooleanValue("data"));

        // @EnableHttpRemoteUrl / @EnableOpenHttpRemoteUrl 注册的远程接口代理
        assertTrue(Proxy.isProxyClass(AopTestUtils.getUltimateTargetObject(context.getBean(HttpRemoteUrlService.class)).getClass()));
        assertTrue(Proxy.isProxyClass(AopTestUtils.getUltimateTargetObject(context.getBean(OpenHttpRemoteUrlService.class)).getClass()));
        // 代理真正请求到云端替身
        assertTrue(getJson("/localNet/net/isOnline").getBooleanValue("data"));
        // @EnableCncServer 扫描进来的 cncServer 包
        assertTrue(context.getBean("cncServerController") instanceof CncServerController);
        // @EnableScheduling: 定时任务已登记
        Set<String> scheduled = context.getBeansOfType(ScheduledTaskHolder.class).values().stream()
                .flatMap(h -> h.getScheduledTasks().stream()).map(t -> t.getTask().toString()).collect(Collectors.toSet());
        assertTrue(scheduled.stream().anyMatch(t -> t.contains(TokenTask.class.getName() + ".updateToken")), scheduled.toString());
    }

    @Test
    void referenceDataSeededOnceAndRestartAddsNothing() throws Exception {
        // 材料: 按 config/material.json 写入, Runner 记录成功
        List<Material> materials = materialMapper.getAll();
        JSONArray classes = getJson("/localNet/material/getMaterialClasses").getJSONArray("data");
        Map<Long, String> nameById = classes.stream().map(o -> (JSONObject) o)
                .collect(Collectors.toMap(o -> o.getLong("id"), o -> o.getString("materialName")));
        for (Material material : materials) {
            assertEquals(material.getMaterialName(), nameById.get(material.getId()));
        }
        assertEquals(RunnerStatus.SUCCESS.getStatus(), runnerRepository.queryByKey("material_v1").getStatus());
        assertTrue(brandRepository.count() > 0);
        assertTrue(specificationRepository.count() > 0);

        // 三套默认设计参数, 每套一条明细
        JSONObject page = postJson("/localNet/saasCompanyDesignParam/page", Map.of("current", 1, "size", 500));
        assertEquals(200, page.getIntValue("code"));
        for (String name : List.of("默认参数1", "默认参数2", "默认参数3")) {
            List<JSONObject> found = page.getJSONArray("data").stream().map(o -> (JSONObject) o)
                    .filter(o -> name.equals(o.getString("designParamName"))).collect(Collectors.toList());
            assertEquals(1, found.size(), name);
            assertEquals(1, designParamDetailRepository.getByParamId(found.get(0).getLong("id")).size(), name);
        }
        // 自动排版配置只有一份; 颜色: 标准色卡写入
        assertEquals(1, autoCamConfigService.count());
        assertNotNull(getJson("/autoCam/getAutoCamConfig").getJSONObject("data").getJSONArray("misfits"));
        assertTrue(colorInfoRepository.count() > 0);
        assertTrue(colorRepository.count() > 0);

        // 重启: 再跑一遍启动任务, 不重复写入
        List<LongSupplier> counters = List.of(materialClassRepository::count, brandRepository::count,
                specificationRepository::count, designParamRepository::count, designParamDetailRepository::count,
                autoCamConfigService::count, colorRepository::count, colorInfoRepository::count);
        List<Long> before = counters.stream().map(LongSupplier::getAsLong).collect(Collectors.toList());
        syncDataRunner.run(null);
        autoCamRunner.run(null);
        designParamRunner.run(null);
        colorInitRunner.initColor();
        assertEquals(before, counters.stream().map(LongSupplier::getAsLong).collect(Collectors.toList()));
    }

    @Test
    void hostIdentityAndEnvironment() throws Exception {
        // 服务器唯一 id 已生成, 重启不变且只有一条
        String serverId = persistCache.get(PersistKey.SERVER_ID);
        assertNotNull(serverId);
        assertTrue(serverId.matches("[0-9a-f]{32}"), serverId);
        serverIdRunner.run(null);
        assertEquals(serverId, persistCache.get(PersistKey.SERVER_ID));
        assertEquals(1, mongoTemplate.count(Query.query(Criteria.where("k").is(PersistKey.SERVER_ID.key)), "persist_cache"));

        // 注册表读不到 (非 Windows), 不影响启动, 也不记录路径
        sorealPathCondition.run(null);
        Map<?, ?> paths = (Map<?, ?>) ReflectionTestUtils.getField(
                com.prinono.updentalpro.frame.context.RegistryPathContextHolder.class, "PATHS");
        assertTrue(paths.isEmpty());

        // 本机网卡地址交给 UDP 扫描
        inetAddressInitRunner.run(null);
        @SuppressWarnings("unchecked")
        AtomicReference<List<InetAddress>> localIps = (AtomicReference<List<InetAddress>>) ReflectionTestUtils.getField(
                (Object) AopTestUtils.getUltimateTargetObject(cncUdpOperateService), "localIpsReference");
        assertEquals(NetUtil.getAllInterface(), localIps.get());

        // 启动时清空上次的已连接热点
        String clientIp = "10.1." + (System.nanoTime() % 200) + ".9";
        connectedHotSpotRepository.save(new ConnectedHotSpot().setClientIp(clientIp).setIsConnect(true));
        hotSpotRunner.run(null);
        assertEquals(0, connectedHotSpotRepository.count());

        // 默认 OEM (soreal) 不改安装偏好
        InstallPreferences before = installPreferencesRepository.getOneLast();
        oemRunner.run(null);
        assertEquals(JSON.toJSONString(before), JSON.toJSONString(installPreferencesRepository.getOneLast()));

        // 没有 sr.soreal 许可: 安装配置取默认值 (仅口扫, 未开通, 本机是服务器)
        JSONObject config = getJson("/localNet/install/getInstallConfig").getJSONObject("data");
        assertFalse(config.getBooleanValue("openSoreal"));
        assertEquals(1, config.getIntValue("isOnlyOral"));
        assertTrue(config.getBooleanValue("isServer"));
        assertFalse(config.getBooleanValue("isGuide"));

        // 缺少必填参数: 400
        mockMvc.perform(get("/localNet/material/getBrandsByClassId")).andExpect(status().isBadRequest());
    }
}
