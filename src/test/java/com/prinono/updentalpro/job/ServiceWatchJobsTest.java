package com.prinono.updentalpro.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.JobTestBase;
import com.prinono.updentalpro.enums.EquipmentStatusEnum;
import com.prinono.updentalpro.enums.NCStatusEnum;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.BlankHistory;
import com.prinono.updentalpro.pojo.entity.CamQueue;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.repository.BlankHistoryRepository;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.CamQueueRepository;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.task.EquipmentTask;
import com.prinono.updentalpro.watchDog.enums.HealthType;
import com.prinono.updentalpro.watchDog.properties.ServiceWatchdogProperties;
import com.prinono.updentalpro.watchDog.properties.ServiceWatchdogProperties.WatchServiceConfig;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import javax.servlet.ServletException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * 服务看门狗, 失联加工机置离线
 */
class ServiceWatchJobsTest extends JobTestBase {

    @Autowired
    private ServiceWatchdogProperties watchdogProperties;
    @Autowired
    private ConfigurableEnvironment env;
    @Autowired
    private EquipmentTask equipmentTask;
    @Autowired
    private CamQueueRepository camQueueRepository;
    @Autowired
    private BlankRepository blankRepository;
    @Autowired
    private BlankHistoryRepository blankHistoryRepository;
    @Autowired
    private FileRepository fileRepository;
    @Autowired
    private FileExtRepository fileExtRepository;

    private final String tag = UUID.randomUUID().toString().substring(0, 8);
    private final String downKey = "jt-down-" + tag;

    /** 测试临时加的服务, 测完去掉 */
    @AfterEach
    void removeWatchedServices() {
        watchdogProperties.getServices().remove(downKey);
        // 测试造的设备不留给其它作业
        millEquipmentRepository.lambdaQuery().like(MillEquipment::getHardwareCode, tag).list()
                .forEach(mill -> millEquipmentRepository.removeById(mill.getId()));
    }

    // ---------- 看门狗 ----------

    @Test
    void watchdogWatchesTheDatabaseAndMinio() throws Exception {
        // 配置里开着, 监视 MongoDB 与 MinIO 两个 Windows 服务; 定时检查自己跑起来
        assertTrue(watchdogProperties.isEnabled());
        await(() -> {
            try {
                JSONObject status = getJson("/internal/watchdog/status");
                return "UP".equals(status.getJSONObject("db").getString("healthStatus"))
                        && "UP".equals(status.getJSONObject("minio").getString("healthStatus"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 15, "看门狗定时检查 db 与 minio");

        // 立即检查: MongoDB ping 与 MinIO 存储桶
        JSONObject db = getJson("/internal/watchdog/check/db");
        assertEquals("UP", db.getString("status"));
        assertEquals("mongo-ping", db.getString("checkType"));
        assertEquals("soreal-db-server", db.getString("serviceName"));
        JSONObject minio = getJson("/internal/watchdog/check/minio");
        assertEquals("UP", minio.getString("status"));
        assertEquals("soreal-minio-server", minio.getString("serviceName"));
        assertEquals("http code: 200", minio.getString("message"));

        JSONObject dbState = getJson("/internal/watchdog/status").getJSONObject("db");
        assertEquals(0, dbState.getIntValue("failureCount"));
        assertEquals("ping ok", dbState.getString("lastMessage"));
        // 这里没有 Windows 服务(sc), 状态未知
        assertEquals("UNKNOWN", dbState.getString("windowsServiceStatus"));

        // 手动恢复: 查不到 Windows 服务状态, 不动服务
        JSONObject recover = call(post("/internal/watchdog/recover/db"));
        assertEquals("db", recover.getString("serviceKey"));
        assertFalse(recover.getBooleanValue("success"));
        assertEquals("recover failed", recover.getString("message"));
        assertEquals("SKIP", getJson("/internal/watchdog/status").getJSONObject("db").getString("lastRecoveryAction"));

        // 不认识的服务
        ServletException unknown = assertThrows(ServletException.class, () -> getJson("/internal/watchdog/check/jt-none-" + tag));
        assertEquals("unknown serviceKey: jt-none-" + tag, unknown.getCause().getMessage());
    }

    @Test
    void watchdogCountsFailuresAndResetsOnSuccess() throws Exception {
        int closed;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        WatchServiceConfig config = watch(downKey, HealthType.HTTP, "http://127.0.0.1:" + closed + "/health");
        // 只由本测试检查, 定时检查跳过它
        config.setEnabled(false);
        for (int i = 1; i <= 3; i++) {
            assertEquals("DOWN", getJson("/internal/watchdog/check/" + downKey).getString("status"));
            assertEquals(i, getJson("/internal/watchdog/status").getJSONObject(downKey).getIntValue("failureCount"));
        }
        // 健康地址为空也算失败
        config.setHealthUrl(" ");
        JSONObject empty = getJson("/internal/watchdog/check/" + downKey);
        assertEquals("DOWN", empty.getString("status"));
        assertEquals("healthUrl is empty", empty.getString("message"));
        // 非 2xx 也算失败
        String port = env.getProperty("local.server.port", env.getProperty("server.port", "10300"));
        config.setHttpMethod("GET");
        config.setHealthUrl("http://127.0.0.1:" + port + "/jt-no-such-page-" + tag);
        assertEquals("DOWN", getJson("/internal/watchdog/check/" + downKey).getString("status"));
        assertEquals(5, getJson("/internal/watchdog/status").getJSONObject(downKey).getIntValue("failureCount"));

        // 恢复健康后计数清零
        config.setHealthUrl("http://127.0.0.1:" + port + "/localNet/net/ping");
        assertEquals("UP", getJson("/internal/watchdog/check/" + downKey).getString("status"));
        assertEquals(0, getJson("/internal/watchdog/status").getJSONObject(downKey).getIntValue("failureCount"));
    }

    // ---------- 失联加工机置离线 ----------

    @Test
    void silentMillsAreMarkedOfflineAndTheirQueueReset() {
        long now = System.currentTimeMillis();
        MillEquipment silent = mill("silent", EquipmentStatusEnum.FREE.code, now - 11 * 60 * 1000L);
        MillEquipment busy = mill("busy", EquipmentStatusEnum.PROCESSING.code, now - 30 * 60 * 1000L);
        MillEquipment fresh = mill("fresh", EquipmentStatusEnum.FREE.code, now - 60 * 1000L);

        // 失联机床的队列: 一个排队中(含 NC 加工中), 一个已下料
        long camId = ThreadLocalRandom.current().nextLong(1L << 40, 1L << 50);
        File nc = new File();
        nc.setName("jt-" + tag + ".nc");
        nc.setType(ScanResultEnum.NC.code);
        nc.setIsExist(true);
        nc.setSize("10");
        nc.setCreateTime(now / 1000);
        fileRepository.save(nc);
        FileExt ncExt = new FileExt().setFileId(nc.getId()).setMillStatus(NCStatusEnum.IN_PROGRESS.code).setNcFileName(nc.getName());
        fileExtRepository.save(ncExt);
        Blank blank = new Blank();
        blank.setCamId(camId);
        blank.setIsExist(true);
        blankRepository.save(blank);
        blankHistoryRepository.save(new BlankHistory().setCamId(camId).setBlankId(blank.getId()).setNcId(nc.getId())
                .setMachineId(silent.getId()).setIsExist(true));
        CamQueue queued = new CamQueue().setCamId(camId).setEquipmentId(silent.getId()).setCamQueueStatus(0).setSort(1);
        CamQueue unloaded = new CamQueue().setCamId(camId + 1).setEquipmentId(silent.getId()).setCamQueueStatus(3).setSort(2);
        camQueueRepository.save(queued);
        camQueueRepository.save(unloaded);

        equipmentTask.checkEquipmentStatus();

        assertEquals(EquipmentStatusEnum.OFFLINE.code, status(silent));
        assertEquals(EquipmentStatusEnum.OFFLINE.code, status(busy));
        assertEquals(EquipmentStatusEnum.FREE.code, status(fresh));
        assertEquals(1, camQueueRepository.getById(queued.getId()).getCamQueueStatus());
        assertEquals(3, camQueueRepository.getById(unloaded.getId()).getCamQueueStatus());
        assertEquals(NCStatusEnum.NOT_STARTED.code, fileExtRepository.getOneByFileId(nc.getId()).getMillStatus());
    }

    @Test
    void offlineRuleSkipsRemovedMillsAndTreatsMissingTimeAsSilent() {
        long now = System.currentTimeMillis();
        MillEquipment noTime = mill("no-time", EquipmentStatusEnum.FREE.code, null);
        MillEquipment removed = mill("removed", EquipmentStatusEnum.FREE.code, now - 60 * 60 * 1000L);
        removed.setIsExisted(false);
        millEquipmentRepository.updateById(removed);
        MillEquipment justInside = mill("inside", EquipmentStatusEnum.CALIBRATION.code, now - 9 * 60 * 1000L);

        equipmentTask.checkEquipmentStatus();

        assertEquals(EquipmentStatusEnum.OFFLINE.code, status(noTime));
        assertEquals(EquipmentStatusEnum.FREE.code, status(removed));
        assertEquals(EquipmentStatusEnum.CALIBRATION.code, status(justInside));
        assertTrue(millEquipmentRepository.getById(noTime.getId()).getIsExisted());
    }

    // ---------- 工具 ----------

    private WatchServiceConfig watch(String key, HealthType type, String url) {
        WatchServiceConfig config = new WatchServiceConfig();
        config.setServiceName("jt-http-" + tag);
        config.setDescription("jt " + key);
        config.setHealthType(type);
        config.setHealthUrl(url);
        watchdogProperties.getServices().put(key, config);
        return config;
    }

    private MillEquipment mill(String name, int status, Long modifyTime) {
        MillEquipment mill = new MillEquipment().setName("jt-mill-" + name + "-" + tag).setHardwareCode("jt-" + name + "-" + tag)
                .setEquipmentType(1).setEquipmentStatus(status).setModifyTime(modifyTime).setIsExisted(true);
        millEquipmentRepository.save(mill);
        return mill;
    }

    private Integer status(MillEquipment mill) {
        return millEquipmentRepository.getById(mill.getId()).getEquipmentStatus();
    }
}
