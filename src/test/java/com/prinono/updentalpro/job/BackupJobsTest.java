package com.prinono.updentalpro.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.model.Indexes;
import com.prinono.updentalpro.JobTestBase;
import com.prinono.updentalpro.enums.BusinessTypeEnum;
import com.prinono.updentalpro.enums.TaskStatusEnum;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.frame.persistcache.PersistCache;
import com.prinono.updentalpro.frame.persistcache.PersistKey;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Patient;
import com.prinono.updentalpro.pojo.entity.SyncTask;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.PatientRepository;
import com.prinono.updentalpro.repository.SyncTaskRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.OSSService;
import com.prinono.updentalpro.task.BackupSchedule;

import io.minio.ListObjectsArgs;
import io.minio.MinioClient;
import io.minio.Result;
import io.minio.messages.Item;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletException;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.http.MediaType;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * 备份: 订单备份到云盘, 本地 MongoDB 备份与恢复
 */
class BackupJobsTest extends JobTestBase {

    private static final String CLOUD_BUCKET = "up3d-cloud-bucket";

    @Autowired
    private BackupSchedule backupSchedule;
    @Autowired
    private PersistCache persistCache;
    @Autowired
    private SyncTaskRepository syncTaskRepository;
    @Autowired
    private OrderRepository orderRepository;
    @Autowired
    private PatientRepository patientRepository;
    @Autowired
    private ToothRepository toothRepository;
    @Autowired
    private FileRepository fileRepository;
    @Autowired
    private OSSService ossService;
    @Autowired
    private MinioClient minioClient;
    @Autowired
    private MongoClient mongoClient;
    @Autowired
    private ConfigurableEnvironment env;

    private final String tag = UUID.randomUUID().toString().substring(0, 8);

    // ---------- 订单备份到云盘 ----------

    @Test
    void pendingOrdersAreBackedUpToCloudDrive() throws Exception {
        String switchBefore = persistCache.get(PersistKey.BACKUP_SWITCH);
        List<SyncTask> tasks = new ArrayList<>();
        long start = System.currentTimeMillis() / 1000 - 1;
        try {
            login("backup-" + tag + "@example.com", 2);
            Order first = newOrder("jt-bk-a-" + tag, true);
            Order second = newOrder("jt-bk-b-" + tag, true);
            Order deleted = newOrder("jt-bk-del-" + tag, false);
            tasks.add(newTask(first));
            tasks.add(newTask(second));
            tasks.add(newTask(deleted));

            assertEquals(200, getJson("/backup/backupOn").getIntValue("code"));
            assertEquals("on", persistCache.get(PersistKey.BACKUP_SWITCH));
            runBackup();
            await(() -> tasks.stream().allMatch(t -> !TaskStatusEnum.PENDING.getMsgType().equals(status(t))), 30, "备份任务结束");

            for (Order order : Arrays.asList(first, second)) {
                SyncTask task = syncTaskRepository.getById(tasks.get(order == first ? 0 : 1).getId());
                assertEquals(TaskStatusEnum.SUCCESS.getMsgType(), task.getTaskStatus());
                assertEquals("备份成功", task.getErrorMsg());
                assertNotNull(task.getCompleteTime());
                Order stored = orderRepository.getById(order.getId());
                assertEquals(2, stored.getBackupStatus());
                assertNotNull(stored.getDhOrderId());
                // 模型传到云端 MinIO 的 backup/<订单>/ 下(定时任务同时在跑时可能传两次), 本地 File 补上 uuid
                assertFalse(cloudObjects("backup/" + order.getId() + "/").isEmpty());
                assertNotNull(fileRepository.listByOrderIdAndType(order.getId(), ScanResultEnum.UP_SOURCEFILE_DECRYPT.code).get(0).getUuid());
            }
            // 已删除的订单: 记失败, 不影响其他订单
            SyncTask failed = syncTaskRepository.getById(tasks.get(2).getId());
            assertEquals(TaskStatusEnum.FAIL.getMsgType(), failed.getTaskStatus());
            assertEquals("订单不存在", failed.getErrorMsg());
            assertNull(orderRepository.getById(deleted.getId()).getDhOrderId());
            assertTrue(cloudObjects("backup/" + deleted.getId() + "/").isEmpty());

            JSONObject info = getJson("/backup/backupInfo").getJSONObject("data");
            assertTrue(info.getBooleanValue("backupSwitch"));
            assertTrue(info.getIntValue("lastBackupTime") >= start);
            assertEquals(String.valueOf(10L << 30), info.getString("totalStorage"));
            assertNull(info.getInteger("backupErrorCode"));
        } finally {
            // 失败的任务会被定时任务一直重试: 删掉自己建的
            tasks.forEach(t -> syncTaskRepository.removeById(t.getId()));
            restoreSwitch(switchBefore);
        }
    }

    @Test
    void backupRules() throws Exception {
        String switchBefore = persistCache.get(PersistKey.BACKUP_SWITCH);
        List<SyncTask> tasks = new ArrayList<>();
        try {
            login("backup-" + tag + "@example.com", 2);
            Order order = newOrder("jt-bk-skip-" + tag, true);

            // 开关关着: 不动
            assertEquals(200, getJson("/backup/backupOff").getIntValue("code"));
            tasks.add(newTask(order));
            runBackup();
            assertEquals(TaskStatusEnum.PENDING.getMsgType(), status(tasks.get(0)));
            JSONObject info = getJson("/backup/backupInfo").getJSONObject("data");
            assertFalse(info.getBooleanValue("backupSwitch"));
            assertFalse(info.getBooleanValue("backupRunning"));

            // 云端不可达: 不动, 云盘信息为空
            try (AutoCloseable ignored = FakeCloud.offline(env)) {
                getJson("/backup/backupOn");
                runBackup();
                assertEquals(TaskStatusEnum.PENDING.getMsgType(), status(tasks.get(0)));
                assertNull(getJson("/backup/backupInfo").getJSONObject("data").getString("totalStorage"));
                backupOff();
            }

            // 云端拒绝备份: 记业务错误码, 该任务失败且已传的模型删掉, 本批其余订单跳过(仍待备份)
            Order next = newOrder("jt-bk-next-" + tag, true);
            tasks.add(newTask(next));
            try (FakeCloud cloud = new FakeCloud(env)) {
                cloud.ok("/house/cloudDisk/getUploadedFile", new LinkedHashMap<>())
                        .ok("/house/cloudDisk/capacity", 10L << 30)
                        .ok("/third/minio/privateSts", Map.of("endpoint", "http://127.0.0.1:9000", "bucket", CLOUD_BUCKET,
                                "accessKey", "minioadmin", "secretKey", "minioadmin"))
                        .refuse("/house/cloudDisk/commonSoRealBackup", 3044, "云盘未开通");
                getJson("/backup/backupOn");
                runBackup();
                // 定时任务也在消费, 每轮开始时错误码先清空: 等到失败任务与错误码 3044 同时可见
                await(() -> tasks.stream().anyMatch(t -> TaskStatusEnum.FAIL.getMsgType().equals(status(t)))
                        && backupErrorCode() == 3044, 30, "备份失败");
                backupOff();
                SyncTask failed = tasks.stream().filter(t -> TaskStatusEnum.FAIL.getMsgType().equals(status(t))).findFirst().orElseThrow();
                SyncTask skipped = tasks.get(failed == tasks.get(0) ? 1 : 0);
                assertEquals("备份发生业务异常", syncTaskRepository.getById(failed.getId()).getErrorMsg());
                assertEquals(TaskStatusEnum.PENDING.getMsgType(), status(skipped));
                await(() -> cloudObjects("backup/" + failed.getOrderId() + "/").isEmpty(), 30, "已传模型删除");
                assertNull(orderRepository.getById(failed.getOrderId()).getDhOrderId());
                assertNull(orderRepository.getById(skipped.getOrderId()).getDhOrderId());
            }

            // 意外错误(病人不见了): 订单记备份失败 3, 后面的订单照常备份
            tasks.forEach(t -> syncTaskRepository.removeById(t.getId()));
            tasks.clear();
            Order broken = newOrder("jt-bk-broken-" + tag, true);
            patientRepository.removeById(broken.getPatientId());
            tasks.add(newTask(broken));
            tasks.add(newTask(next));
            getJson("/backup/backupOn");
            runBackup();
            await(() -> TaskStatusEnum.SUCCESS.getMsgType().equals(status(tasks.get(1))), 30, "备份成功");
            assertEquals(TaskStatusEnum.FAIL.getMsgType(), status(tasks.get(0)));
            assertEquals("备份发生意料之外的错误", syncTaskRepository.getById(tasks.get(0).getId()).getErrorMsg());
            assertEquals(3, orderRepository.getById(broken.getId()).getBackupStatus());
            assertEquals(2, orderRepository.getById(next.getId()).getBackupStatus());
        } finally {
            tasks.forEach(t -> syncTaskRepository.removeById(t.getId()));
            restoreSwitch(switchBefore);
        }
    }

    // ---------- MongoDB 备份与恢复 ----------

    @Test
    void mongoBackupRestoresDocumentsAndIndexesIntoAnotherDatabase() throws Exception {
        String source = "bk_src_" + tag, target = "bk_dst_" + tag;
        MongoDatabase src = mongoClient.getDatabase(source);
        Date when = new Date(1_700_000_000_000L);
        List<Document> orders = Arrays.asList(
                new Document("_id", new ObjectId()).append("name", "a-" + tag).append("count", 5_000_000_000L).append("at", when)
                        .append("teeth", Arrays.asList("11", "21")),
                new Document("_id", 7L).append("name", "b-" + tag).append("count", 2).append("price", 12.5));
        src.getCollection("jt_orders").insertMany(orders);
        src.getCollection("jt_orders").createIndex(Indexes.ascending("name"), new IndexOptions().name("name_unique").unique(true));
        src.getCollection("jt_patients").insertOne(new Document("_id", "p-" + tag).append("name", "patient"));

        JSONObject backup = createBackup(source);
        assertEquals(source, backup.getString("databaseName"));
        assertEquals(2, backup.getIntValue("collectionCount"));
        Path zip = Paths.get(backup.getString("backupFile"));
        assertTrue(Files.size(zip) > 0);
        assertEquals(backup.getLongValue("sizeBytes"), Files.size(zip));
        List<String> entries = zipEntries(zip);
        String dir = zip.getFileName().toString().replace(".zip", "");
        assertTrue(entries.containsAll(Arrays.asList(dir + "/collections/jt_orders.jsonl", dir + "/collections/jt_patients.jsonl",
                dir + "/indexes/jt_orders.indexes.json", dir + "/scripts/restore_all.bat", dir + "/scripts/create_indexes.js",
                dir + "/metadata.json")), entries.toString());

        // 目标库里已有的旧数据先被删掉
        MongoDatabase dst = mongoClient.getDatabase(target);
        dst.getCollection("jt_orders").insertOne(new Document("_id", "stale").append("name", "stale"));
        Map<String, Object> request = new LinkedHashMap<>();
        request.put("backupPath", zip.toString());
        request.put("targetDatabaseName", target);
        request.put("dropBeforeRestore", true);
        request.put("backupBeforeRestore", true);
        JSONObject restored = restore(request);
        assertEquals(target, restored.getString("targetDatabaseName"));
        assertEquals(2, restored.getIntValue("collectionCount"));
        assertEquals(3, restored.getLongValue("documentCount"));
        assertTrue(Files.exists(Paths.get(restored.getString("beforeRestoreBackupFile"))));

        // 文档原样回来(类型不变), 唯一索引也回来
        List<Document> back = dst.getCollection("jt_orders").find().into(new ArrayList<>());
        assertEquals(2, back.size());
        Document a = back.stream().filter(d -> ("a-" + tag).equals(d.get("name"))).findFirst().orElseThrow();
        assertEquals(orders.get(0).get("_id"), a.get("_id"));
        assertEquals(5_000_000_000L, a.get("count"));
        assertEquals(when, a.get("at"));
        assertEquals(Arrays.asList("11", "21"), a.get("teeth"));
        Document b = back.stream().filter(d -> ("b-" + tag).equals(d.get("name"))).findFirst().orElseThrow();
        assertEquals(7L, b.get("_id"));
        assertEquals(2, b.get("count"));
        assertEquals(12.5, b.get("price"));
        assertEquals(1, dst.getCollection("jt_patients").countDocuments());
        Document index = dst.getCollection("jt_orders").listIndexes().into(new ArrayList<>()).stream()
                .filter(i -> "name_unique".equals(i.getString("name"))).findFirst().orElseThrow();
        assertEquals(new Document("name", 1), index.get("key", Document.class));
        assertTrue(index.getBoolean("unique"));

        // 少了备份路径
        request.put("backupPath", "");
        ServletException missing = assertThrows(ServletException.class, () -> restore(request));
        assertEquals("backupPath 不能为空", missing.getCause().getMessage());
    }

    @Test
    void mongoRestoreRules() throws Exception {
        String source = "bk_rsrc_" + tag, target = "bk_rdst_" + tag;
        MongoCollection<Document> srcOrders = mongoClient.getDatabase(source).getCollection("jt_orders");
        srcOrders.insertMany(Arrays.asList(new Document("_id", 1).append("n", "x"), new Document("_id", 2).append("n", "y")));
        Path zip = Paths.get(createBackup(source).getString("backupFile"));

        // 解压后的目录也能恢复; 不在备份里的集合不动
        MongoDatabase dst = mongoClient.getDatabase(target);
        dst.getCollection("jt_other").insertOne(new Document("_id", "keep"));
        Path unpacked = Files.createTempDirectory("restore-");
        unzip(zip, unpacked);
        Path dir = unpacked.resolve(zip.getFileName().toString().replace(".zip", ""));
        Map<String, Object> request = new LinkedHashMap<>();
        request.put("backupPath", dir.toString());
        request.put("targetDatabaseName", target);
        request.put("dropBeforeRestore", false);
        request.put("backupBeforeRestore", false);
        JSONObject restored = restore(request);
        assertEquals(2, restored.getLongValue("documentCount"));
        assertNull(restored.getString("beforeRestoreBackupFile"));
        assertEquals(2, dst.getCollection("jt_orders").countDocuments());
        assertEquals(1, dst.getCollection("jt_other").countDocuments());

        // 不先删除再恢复一次: 主键冲突, 恢复失败, 原数据还在
        ServletException duplicate = assertThrows(ServletException.class, () -> restore(request));
        assertTrue(duplicate.getCause().getMessage().startsWith("MongoDB Java 恢复失败"), duplicate.getCause().getMessage());
        assertEquals(2, dst.getCollection("jt_orders").countDocuments());

        // 先删除: 结果与备份一致, 不会翻倍
        request.put("dropBeforeRestore", true);
        assertEquals(2, restore(request).getLongValue("documentCount"));
        assertEquals(2, dst.getCollection("jt_orders").countDocuments());
        assertEquals(1, dst.getCollection("jt_other").countDocuments());

        // 备份文件不存在
        request.put("backupPath", unpacked.resolve("missing.zip").toString());
        ServletException missing = assertThrows(ServletException.class, () -> restore(request));
        assertTrue(missing.getCause().getMessage().contains("备份文件不存在"), missing.getCause().getMessage());
    }

    // ---------- 工具 ----------

    private Order newOrder(String name, boolean exist) {
        Patient patient = new Patient();
        patient.setName(name);
        patient.setGender(1);
        patient.setBirthday(946684800000L);
        patient.setContract("jt@example.com");
        patient.setIsExist(true);
        patientRepository.save(patient);

        Order order = new Order();
        order.setPatientId(patient.getId());
        order.setPatientName(name);
        order.setDoctorName("Dr " + tag);
        order.setType(1);
        order.setIsExist(exist);
        order.setCreateTime(System.currentTimeMillis() / 1000);
        orderRepository.save(order);

        for (String number : Arrays.asList("11", "21")) {
            Tooth tooth = new Tooth();
            tooth.setOrderId(order.getId());
            tooth.setNumber(number);
            tooth.setRepairType(1);
            tooth.setIsExist(true);
            toothRepository.save(tooth);
        }

        byte[] bytes = ("solid " + name + "\nendsolid\n").getBytes(StandardCharsets.UTF_8);
        String key = "updental/" + order.getId() + "/" + tag + "/scan.zip";
        ossService.upload(new ByteArrayInputStream(bytes), key);
        File file = new File();
        file.setOrderId(order.getId());
        file.setName("scan.zip");
        file.setResource(12);
        file.setType(ScanResultEnum.UP_SOURCEFILE_DECRYPT.code);
        file.setCloudUrl("up3d-local-bucket/" + key);
        file.setSize(String.valueOf(bytes.length));
        file.setIsExist(true);
        file.setCreateTime(System.currentTimeMillis() / 1000);
        fileRepository.save(file);
        return order;
    }

    private SyncTask newTask(Order order) {
        SyncTask task = new SyncTask();
        task.setId(UUID.randomUUID().toString());
        task.setOrderId(order.getId());
        task.setTaskStatus(TaskStatusEnum.PENDING.getMsgType());
        task.setBusinessType(BusinessTypeEnum.INTRAORAL_FILE_SYNC.getMsgType());
        task.setGmtCreate(System.currentTimeMillis() / 1000);
        syncTaskRepository.save(task);
        return task;
    }

    /** 定时任务本身(私有方法), 在真实 bean 上调用 */
    private void runBackup() {
        Object target = AopTestUtils.getTargetObject(backupSchedule);
        ReflectionTestUtils.invokeMethod(target, "backup");
    }

    private void backupOff() throws Exception {
        getJson("/backup/backupOff");
    }

    private Integer status(SyncTask task) {
        return syncTaskRepository.getById(task.getId()).getTaskStatus();
    }

    private void restoreSwitch(String before) {
        if (before == null) {
            persistCache.clear(PersistKey.BACKUP_SWITCH);
        } else {
            persistCache.save(PersistKey.BACKUP_SWITCH, before);
        }
    }

    private List<String> cloudObjects(String prefix) {
        List<String> names = new ArrayList<>();
        try {
            for (Result<Item> item : minioClient.listObjects(ListObjectsArgs.builder().bucket(CLOUD_BUCKET).prefix(prefix).recursive(true).build())) {
                names.add(item.get().objectName());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return names;
    }

    /** 备份接口; 另一个备份(如网页 websocket 断开时的自动备份)正在跑时稍后重试 */
    private JSONObject createBackup(String database) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return JSON.parseObject(mockMvc.perform(post("/mongo/backup/create").param("databaseName", database))
                        .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
            } catch (ServletException e) {
                if (i > 60 || !String.valueOf(e.getCause().getMessage()).contains("正在执行中")) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    private JSONObject restore(Map<String, Object> request) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return JSON.parseObject(mockMvc.perform(post("/mongo/backup/restore").contentType(MediaType.APPLICATION_JSON)
                        .content(JSON.toJSONString(request))).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
            } catch (ServletException e) {
                if (i > 60 || !String.valueOf(e.getCause().getMessage()).contains("正在执行中")) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    private static List<String> zipEntries(Path zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                names.add(e.getName());
            }
        }
        return names;
    }

    private static void unzip(Path zip, Path dir) throws Exception {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path target = dir.resolve(e.getName());
                Files.createDirectories(target.getParent());
                Files.copy(in, target);
            }
        }
    }

    private int backupErrorCode() {
        try {
            return getJson("/backup/backupInfo").getJSONObject("data").getIntValue("backupErrorCode");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
