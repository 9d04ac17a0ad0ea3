package com.prinono.updentalpro.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.prinono.updentalpro.JobTestBase;
import com.prinono.updentalpro.enums.ExpatriateStatus;
import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.frame.interceptor.TokenContextHolder;
import com.prinono.updentalpro.pojo.entity.LocalDhSentOrders;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Token;
import com.prinono.updentalpro.pojo.entity.WorkFlow;
import com.prinono.updentalpro.pojo.response.RefusedUrlResp;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.LocalDhSentOrdersRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.WorkFlowRepository;
import com.prinono.updentalpro.service.TokenService;
import com.prinono.updentalpro.task.ExpatriateTask;
import com.prinono.updentalpro.task.SysDhSentOrdersTask;
import com.prinono.updentalpro.task.TokenTask;

import io.minio.GetObjectArgs;
import io.minio.MinioClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * 云端同步: 资讯与反馈, 外派结果轮询, DH 发单状态同步, token 刷新/强制退出,
 * 以及远程调用的 R 信封与断网处理
 */
class CloudSyncJobsTest extends JobTestBase {

    private static final long DAY = 24 * 3600;
    private static final String OSS_ENDPOINT = "http://127.0.0.1:9100", OSS_BUCKET = "up3d-oss-bucket";

    @Autowired
    private ConfigurableEnvironment env;
    @Autowired
    private TokenTask tokenTask;
    @Autowired
    private TokenService tokenService;
    @Autowired
    private SysDhSentOrdersTask sysDhSentOrdersTask;
    @Autowired
    private ExpatriateTask expatriateTask;
    @Autowired
    private OrderRepository orderRepository;
    @Autowired
    private WorkFlowRepository workFlowRepository;
    @Autowired
    private LocalDhSentOrdersRepository localDhSentOrdersRepository;
    @Autowired
    private FileRepository fileRepository;
    @Autowired
    private MinioClient minioClient;

    private final String tag = UUID.randomUUID().toString().substring(0, 8);

    // ---------- 资讯与反馈 ----------

    @Test
    void newsAndFeedbackArePassedToCloud() throws Exception {
        // 替身: 没有资讯, 反馈被接受
        JSONObject empty = postJson("/localNet/open/information/getPage", "{\"current\":1,\"size\":10,\"filter\":{}}");
        assertEquals(200, empty.getIntValue("code"));
        assertEquals(0, empty.getJSONArray("data").size());

        try (FakeCloud cloud = new FakeCloud(env)) {
            Map<String, Object> first = news(71L, "jt-news-1-" + tag), second = news(72L, "jt-news-2-" + tag);
            cloud.ok("/open/official/information/getPage", Arrays.asList(first, second))
                    .ok("/open/official/information/getDetail", first)
                    .ok("/open/official/userFeedback/pushFeedBack", true);

            JSONArray page = postJson("/localNet/open/information/getPage", "{\"current\":2,\"size\":5,\"filter\":{\"type\":3}}")
                    .getJSONArray("data");
            assertEquals(Arrays.asList("jt-news-1-" + tag, "jt-news-2-" + tag),
                    page.toJavaList(JSONObject.class).stream().map(e -> e.getString("title")).collect(Collectors.toList()));
            assertEquals(72L, page.getJSONObject(1).getLongValue("id"));
            JSONObject sent = JSON.parseObject(cloud.requestsTo("/open/official/information/getPage").get(0)[2]);
            assertEquals(2, sent.getIntValue("current"));
            assertEquals(5, sent.getIntValue("size"));
            assertEquals(3, sent.getJSONObject("filter").getIntValue("type"));

            JSONObject detail = getJson("/localNet/open/information/getDetail?id=71").getJSONObject("data");
            assertEquals("jt-news-1-" + tag, detail.getString("title"));
            assertEquals("<p>" + tag + "</p>", detail.getString("content"));
            assertEquals("id=71", cloud.requestsTo("/open/official/information/getDetail").get(0)[1]);

            String feedback = "{\"feedback\":\"jt-feedback-" + tag + "\",\"userId\":9,"
                    + "\"sysFiles\":[{\"name\":\"a.png\",\"url\":\"u/a.png\"},{\"name\":\"b.png\",\"url\":\"u/b.png\"}]}";
            assertTrue(postJson("/localNet/open/userFeedback/pushFeedBack", feedback).getBooleanValue("data"));
            JSONObject pushed = JSON.parseObject(cloud.requestsTo("/open/official/userFeedback/pushFeedBack").get(0)[2]);
            assertEquals("jt-feedback-" + tag, pushed.getString("feedback"));
            assertEquals(2, pushed.getJSONArray("sysFiles").size());
        }

        // 少了 id
        assertEquals(400, mockMvc.perform(get("/localNet/open/information/getDetail")).andReturn().getResponse().getStatus());
    }

    @Test
    void remoteCallEnvelopeAndOfflineReachTheClient() throws Exception {
        String feedback = "{\"feedback\":\"jt-" + tag + "\",\"userId\":9}";
        try (FakeCloud cloud = new FakeCloud(env)) {
            // 云端的错误码和消息原样交给客户端
            cloud.refuse("/open/official/userFeedback/pushFeedBack", 3044, "产品未授权");
            JSONObject refused = postJson("/localNet/open/userFeedback/pushFeedBack", feedback);
            assertEquals(3044, refused.getIntValue("code"));
            assertEquals("产品未授权", refused.getString("msg"));
            // 不带 R 信封的回答按原样解析
            cloud.raw("/open/official/information/getPage", "[{\"id\":5,\"title\":\"bare-" + tag + "\"}]");
            assertEquals("bare-" + tag, postJson("/localNet/open/information/getPage", "{}").getJSONArray("data").getJSONObject(0).getString("title"));
        }
        try (AutoCloseable ignored = FakeCloud.offline(env)) {
            JSONObject offline = postJson("/localNet/open/userFeedback/pushFeedBack", feedback);
            assertEquals(5110049, offline.getIntValue("code"));
            assertEquals("请联网再使用此功能！", offline.getString("msg"));
        }
    }

    // ---------- 外派结果轮询 ----------

    @Test
    void outsourcedResultsAreNotPolledWithoutLicence() throws Exception {
        login("exp-" + tag, 2);
        Order order = newOrder(null);
        order.setExpatriateFlag(true);
        order.setExpatriateDeliveryStatus(ExpatriateStatus.MAKING.getStatus());
        order.setUuid("jt-exp-" + tag);
        orderRepository.updateById(order);

        try (FakeCloud cloud = new FakeCloud(env)) {
            Map<String, Object> finished = new LinkedHashMap<>();
            finished.put("id", 99L);
            finished.put("customNo", order.getUuid());
            finished.put("status", ExpatriateStatus.FINISH.getStatus());
            cloud.ok("/cuspy/third/orderInfoList", Arrays.asList(finished));
            expatriateTask.receiveExpatriateResult();
            // 替身不授权 sr.soreal: 只口扫模式, 不去云端取结果
            assertTrue(cloud.requestsTo("/cuspy/third/orderInfoList").isEmpty());
        }
        JSONObject config = getJson("/localNet/install/getInstallConfig").getJSONObject("data");
        assertFalse(config.getBooleanValue("openSoreal"));
        assertEquals(1, config.getIntValue("isOnlyOral"));
        Order stored = orderRepository.getById(order.getId());
        assertEquals(ExpatriateStatus.MAKING.getStatus(), stored.getExpatriateDeliveryStatus());
        assertTrue(fileRepository.listByOrderIdAndType(order.getId(), ScanResultEnum.DESIGN_MODEL.code).isEmpty());
    }

    // ---------- DH 发单状态同步 ----------

    @Test
    void dhSentOrderStatusesBecomeWorkFlowEntries() throws Exception {
        login("dh-" + tag, 2);
        Long companyId = TokenContextHolder.getCompanyId();
        assertNotNull(companyId);
        long base = ThreadLocalRandom.current().nextLong(1L << 40, 1L << 50);
        Order received = newOrder(base + 1), refused = newOrder(base + 2), finished = newOrder(base + 3), waiting = newOrder(base + 4);
        // 拒单附带的两张图片在阿里云 OSS 上
        List<String> images = Arrays.asList("refused/" + tag + "/a.png", "refused/" + tag + "/b.png");
        OSS oss = new OSSClientBuilder().build(OSS_ENDPOINT, "jt", "jt");
        try {
            images.forEach(key -> oss.putObject(OSS_BUCKET, key, new ByteArrayInputStream(key.getBytes(StandardCharsets.UTF_8))));
        } finally {
            oss.shutdown();
        }
        Map<String, Object> refusal = sent(base + 12, base + 2, 2, "牙位不清-" + tag);
        refusal.put("refusedUrl", images);

        try (FakeCloud cloud = new FakeCloud(env)) {
            cloud.ok("/chairSaas/DH/needSysData", Arrays.asList(
                    sent(base + 11, base + 1, 1, null), refusal,
                    sent(base + 13, base + 3, 3, null), sent(base + 14, base + 4, 0, null),
                    sent(base + 15, base + 9, 1, null)), Arrays.asList())
                    .ok("/third/aliyun/oss/tempSts/publicAcc", Map.of("endpoint", OSS_ENDPOINT, "bucket", OSS_BUCKET,
                            "accessKeyId", "jt", "accessKeySecret", "jt", "securityToken", "jt"));
            sysDhSentOrdersTask.localDhSentOrders();

            assertEquals("sentCompanyId=" + companyId, cloud.requestsTo("/chairSaas/DH/needSysData").get(0)[1]);
            // 找到本地订单的四条上报成功; 不认识的 publicOrderId 跳过
            List<String> reported = cloud.requestsTo("/chairSaas/DH/sysSuccess").stream().map(r -> r[1]).collect(Collectors.toList());
            assertEquals(Arrays.asList("id=" + (base + 11), "id=" + (base + 12), "id=" + (base + 13), "id=" + (base + 14)), reported);
        }

        WorkFlow r = onlyFlow(received);
        assertEquals(FlowRecordTypeEnum.RECEIVED.code, r.getType());
        assertEquals("Lab-" + (base + 1), r.getReceiveCompanyName());
        assertEquals(base + 1 + 100, r.getReceiveCompanyId());
        WorkFlow f = onlyFlow(refused);
        assertEquals(FlowRecordTypeEnum.REFUSED.code, f.getType());
        assertEquals("牙位不清-" + tag, f.getRefusedReason());
        // 拒单图片转存到本地 MinIO, 工作流里是本地地址
        assertEquals(2, f.getRefusedUrl().size());
        for (int i = 0; i < 2; i++) {
            String path = f.getRefusedUrl().get(i).getCloudUrl();
            assertTrue(path.startsWith("updental/" + refused.getId() + "refusedUrl"), path);
            assertTrue(path.endsWith(i == 0 ? "/a.png" : "/b.png"), path);
            try (InputStream in = minioClient.getObject(GetObjectArgs.builder().bucket(env.getProperty("minio.bucket")).object(path).build())) {
                assertEquals(images.get(i), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        assertEquals(FlowRecordTypeEnum.ORDER_FINISHED.code, onlyFlow(finished).getType());
        assertTrue(workFlowRepository.listByOrderId(waiting.getId()).isEmpty());

        // 云端记录以本地订单 id 存下
        Map<Long, LocalDhSentOrders> stored = localDhSentOrdersRepository.getLocalDhSentOrdersMapByOrderIds(
                Arrays.asList(received.getId(), refused.getId(), finished.getId(), waiting.getId()));
        assertEquals(4, stored.size());
        assertEquals(0, stored.get(waiting.getId()).getStatus());
        assertEquals("Lab-" + (base + 2), stored.get(refused.getId()).getReceiveCompanyName());
        assertEquals(f.getRefusedUrl().stream().map(RefusedUrlResp::getCloudUrl).collect(Collectors.toList()),
                stored.get(refused.getId()).getRefusedUrl());
    }

    @Test
    void dhSyncNeedsLoginAndNetwork() throws Exception {
        login("dh2-" + tag, 2);
        long base = ThreadLocalRandom.current().nextLong(1L << 40, 1L << 50);
        Order order = newOrder(base + 1);

        // 断网: 远程调用抛"请联网", 什么都不存
        try (AutoCloseable ignored = FakeCloud.offline(env)) {
            BusinessRuntimeException offline = assertThrows(BusinessRuntimeException.class, () -> sysDhSentOrdersTask.localDhSentOrders());
            assertEquals(5110049, offline.getCode());
        }
        // 云端拒绝: 业务码原样抛出
        try (FakeCloud cloud = new FakeCloud(env)) {
            cloud.refuse("/chairSaas/DH/needSysData", 401, "未登录");
            assertEquals(401, assertThrows(BusinessRuntimeException.class, () -> sysDhSentOrdersTask.localDhSentOrders()).getCode());
        }

        // 退出登录后不再同步
        assertEquals(200, logout().getIntValue("code"));
        assertNull(TokenContextHolder.getCompanyId());
        try (FakeCloud cloud = new FakeCloud(env)) {
            cloud.ok("/chairSaas/DH/needSysData", Arrays.asList(sent(base + 11, base + 1, 1, null)));
            sysDhSentOrdersTask.localDhSentOrders();
            assertTrue(cloud.requests.isEmpty());
        }
        assertTrue(workFlowRepository.listByOrderId(order.getId()).isEmpty());
    }

    // ---------- token 刷新 / 强制退出 ----------

    @Test
    void tokenCloseToExpiryIsRefreshed() throws Exception {
        String account = "token-" + tag + "@example.com";
        login(account, 2);
        long now = System.currentTimeMillis() / 1000;
        Token token = tokenRepository.getOne();
        token.setExpireTime(now + DAY);
        token.setRequestTime(now - 60);
        tokenRepository.updateById(token);

        runTokenTask();
        Token refreshed = tokenRepository.getOne();
        assertTrue(refreshed.getExpireTime() > now + 29 * DAY, "没有刷新: " + refreshed.getExpireTime());
        assertEquals(account, claims(refreshed.getToken()).getString("sub"));
        assertEquals(token.getCompanyInformationDto().getCompanyId(), refreshed.getCompanyInformationDto().getCompanyId());
        assertEquals(token.getPersonalInformationDto().getStaffId(), refreshed.getPersonalInformationDto().getStaffId());
        assertEquals(token.getAccountType(), refreshed.getAccountType());

        // 离过期还远: 不动(等到下一秒: 签发时间与当前同一秒时按时钟回拨处理)
        Thread.sleep(1100);
        runTokenTask();
        assertEquals(refreshed.getId(), tokenRepository.getOne().getId());
        assertEquals(refreshed.getExpireTime(), tokenRepository.getOne().getExpireTime());
    }

    @Test
    void tokenRulesRefusedRefreshAndClockSetBack() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // 云端不认这个 token(不是它签发的): 刷新被拒, 错误码抛出, 本地 token 不变
        Token foreign = new Token();
        foreign.setToken("eyJhbGciOiJIUzI1NiJ9.eyJzdWIiOiJqdCJ9.forged-" + tag);
        foreign.setExpireTime(now + DAY);
        foreign.setRequestTime(now - 60);
        foreign.setAccountType(2);
        tokenService.updateToken(foreign);
        BusinessRuntimeException refused = assertThrows(BusinessRuntimeException.class, () -> tokenTask.updateToken());
        assertEquals(401, refused.getCode());
        assertEquals(foreign.getToken(), tokenRepository.getOne().getToken());
        assertEquals(now + DAY, tokenRepository.getOne().getExpireTime());

        // 缺字段的 token 不处理
        foreign.setRequestTime(null);
        tokenService.updateToken(foreign);
        tokenTask.updateToken();
        assertEquals(foreign.getToken(), tokenRepository.getOne().getToken());

        // 签发时间在未来(时钟被调回): 注册表校验不过就强制退出
        login("clock-" + tag + "@example.com", 2);
        Token token = tokenRepository.getOne();
        token.setRequestTime(now + 3600);
        tokenRepository.updateById(token);
        runTokenTask();
        assertNull(tokenRepository.getOne());
        assertNull(TokenContextHolder.getToken());
        JSONObject message = getJson("/localNet/net/getTokenMessage");
        assertEquals(5200004, message.getIntValue("code"));
        assertEquals("暂无token", message.getString("msg"));
    }

    // ---------- 工具 ----------

    /** TokenTask 最后写/删 Windows 注册表(经 wmic 找用户): 这里没有 wmic, 在那一步抛出, 之前的步骤已完成 */
    private void runTokenTask() {
        try {
            tokenTask.updateToken();
        } catch (RuntimeException e) {
            if (!(e.getCause() instanceof IOException) && !"未找到注册信息".equals(e.getMessage())) {
                throw e;
            }
        }
    }

    private Order newOrder(Long publicOrderId) {
        Order order = new Order();
        order.setPublicOrderId(publicOrderId);
        order.setPatientName("jt-sync-" + tag);
        order.setType(1);
        order.setIsExist(true);
        order.setCreateTime(System.currentTimeMillis() / 1000);
        orderRepository.save(order);
        return order;
    }

    private WorkFlow onlyFlow(Order order) {
        List<WorkFlow> flows = workFlowRepository.listByOrderId(order.getId());
        assertEquals(1, flows.size(), flows.toString());
        return flows.get(0);
    }

    private static Map<String, Object> sent(long id, long publicOrderId, int status, String refuseReason) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", id);
        r.put("orderId", publicOrderId);
        r.put("receiveCompanyId", publicOrderId + 100);
        r.put("receiveCompanyName", "Lab-" + publicOrderId);
        r.put("status", status);
        r.put("refuseReason", refuseReason);
        r.put("recordTime", System.currentTimeMillis() / 1000);
        return r;
    }

    private Map<String, Object> news(long id, String title) {
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("id", id);
        n.put("type", 3);
        n.put("title", title);
        n.put("content", "<p>" + tag + "</p>");
        n.put("gmtCreate", 1_700_000_000L);
        return n;
    }

    private static JSONObject claims(String jwt) {
        return JSON.parseObject(new String(Base64.getUrlDecoder().decode(jwt.split("\\.")[1]), StandardCharsets.UTF_8));
    }
}
