package com.prinono.updentalpro.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.pojo.dto.SimpleEncryptDto;
import com.prinono.updentalpro.pojo.dto.http.CompanyInformationDto;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.ScanReport;
import com.prinono.updentalpro.pojo.entity.Token;
import com.prinono.updentalpro.pojo.entity.WorkFlow;
import com.prinono.updentalpro.repository.ScanReportRepository;
import com.prinono.updentalpro.repository.WorkFlowRepository;
import com.prinono.updentalpro.util.AesUtil;

import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;

/**
 * 口扫报告
 */
class ScanReportJobsTest extends OrderTestSupport {

    @Autowired
    private ScanReportRepository scanReportRepository;
    @Autowired
    private WorkFlowRepository workFlowRepository;

    private static final String OSS_BUCKET_URL = "http://127.0.0.1:9100/up3d-oss-bucket/";
    private final HttpClient http = HttpClient.newHttpClient();

    private Order newOrder() {
        Order order = new Order();
        order.setPatientName("报告患者-" + UUID.randomUUID());
        order.setType(0);
        order.setIsExist(true);
        order.setCreateTime(System.currentTimeMillis() / 1000);
        orderRepository.save(order);
        return order;
    }

    private Map<String, Object> report(Long orderId, Integer type, Integer detail, String memo, String... images) {
        Map<String, Object> body = new HashMap<>();
        body.put("orderId", orderId);
        body.put("questionType", type);
        body.put("questionDetail", detail);
        body.put("reportMemo", memo);
        JSONArray points = new JSONArray();
        for (String image : images) {
            points.add(new JSONObject().fluentPut("image", image).fluentPut("x", 1.5).fluentPut("y", 2.5));
        }
        body.put("points", points);
        return body;
    }

    private List<WorkFlow> scanReportFlows(Long orderId) {
        return workFlowRepository.lambdaQuery().eq(WorkFlow::getOrderId, orderId)
                .eq(WorkFlow::getType, FlowRecordTypeEnum.SCAN_REPORT.code).list();
    }

    @Test
    void scanReportJob() throws Exception {
        Order order = newOrder();
        // 上传标记图片到 MinIO
        String key = "scanReport/" + UUID.randomUUID() + "/p1.png";
        JSONObject upload = call(multipart("/localNet/scanReport/uploadImage")
                .file(new MockMultipartFile("file", "p1.png", "image/png", "png-bytes".getBytes(StandardCharsets.UTF_8)))
                .param("key", key));
        assertEquals(200, upload.getIntValue("code"));
        assertTrue(upload.getString("data").endsWith("/up3d-local-bucket/" + key));
        try (InputStream in = ossService.getInputStream(key)) {
            assertEquals("png-bytes", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        JSONObject first = postJson("/localNet/scanReport/save", report(order.getId(), 1, 1, "邻面缺失", key, "scanReport/p2.png"));
        assertEquals(200, first.getIntValue("code"));
        JSONObject second = postJson("/localNet/scanReport/save", report(order.getId(), 2, 3, "咬合偏移", "scanReport/p3.png"));
        Long secondId = second.getLong("data");

        // 返回的报告带患者名, 标记点图片拼成 MinIO 地址
        JSONArray reports = getJson("/localNet/scanReport/getScanReport?orderId={id}", order.getId()).getJSONArray("data");
        assertEquals(2, reports.size());
        JSONObject firstResp = reports.stream().map(o -> (JSONObject) o)
                .filter(o -> o.getLong("id").equals(first.getLong("data"))).findFirst().get();
        assertEquals(order.getPatientName(), firstResp.getString("patientName"));
        assertEquals("邻面缺失", firstResp.getString("reportMemo"));
        JSONArray points = firstResp.getJSONArray("points");
        assertEquals(2, points.size());
        assertTrue(points.getJSONObject(0).getString("image").startsWith("http://"));
        assertTrue(points.getJSONObject(0).getString("image").endsWith("/up3d-local-bucket/" + key));

        // 库中: 两条报告, 标记点存成 json, 开启了口扫报告流程
        List<ScanReport> stored = scanReportRepository.listByOrderId(order.getId());
        assertEquals(2, stored.size());
        assertEquals(2, JSON.parseArray(stored.stream().filter(r -> r.getQuestionType() == 1).findFirst().get().getPoints()).size());
        List<WorkFlow> flows = scanReportFlows(order.getId());
        assertEquals(1, flows.size());
        assertNull(flows.get(0).getEndTime());

        JSONObject end = getJson("/localNet/scanReport/endScanReport?orderId={id}", order.getId());
        assertEquals(200, end.getIntValue("code"));
        assertNotNull(scanReportFlows(order.getId()).get(0).getEndTime());

        // 问题类型与详情来自 config/QuestionType.json, QuestionDetail.json
        assertEquals(3, getJson("/localNet/scanReport/getQuestionType").getJSONArray("data").size());
        JSONArray details = getJson("/localNet/scanReport/getQuestionDetail?typeId=2").getJSONArray("data");
        assertEquals(List.of(3, 4), details.stream().map(o -> ((JSONObject) o).getInteger("code")).collect(Collectors.toList()));

        // 提取码校验转给云端
        JSONObject check = postJson("/localNet/scanReport/checkExtractedCode",
                new JSONObject().fluentPut("orderId", order.getId()).fluentPut("extractedCode", "1234"));
        assertTrue(check.getBooleanValue("data"));

        assertTrue(getJson("/localNet/scanReport/delete?id={id}", secondId).getBooleanValue("data"));
        assertEquals(1, scanReportRepository.listByOrderId(order.getId()).size());

        // 备注超过 500 字被拒, 不入库
        JSONObject tooLong = postJson("/localNet/scanReport/save", report(order.getId(), 3, 5, StringUtils.repeat("长", 501), "scanReport/p4.png"));
        assertEquals(5200004, tooLong.getIntValue("code"));
        assertEquals(1, scanReportRepository.listByOrderId(order.getId()).size());

        // 不带标记点的报告也能取出
        Map<String, Object> noPoints = report(order.getId(), 3, 5, "无标记");
        noPoints.remove("points");
        assertEquals(200, postJson("/localNet/scanReport/save", noPoints).getIntValue("code"));
        assertEquals(2, getJson("/localNet/scanReport/getScanReport?orderId={id}", order.getId()).getJSONArray("data").size());
    }

    @Test
    void forwardingSyncsNewReportsAndTheirImagesOnce() throws Exception {
        Order order = order(createOrder("转发患者-" + UUID.randomUUID(), "11"));
        String tag = UUID.randomUUID().toString();
        String[] keys = {"scanReport/" + tag + "/a.png", "scanReport/" + tag + "/b.png"};
        for (String key : keys) {
            call(multipart("/localNet/scanReport/uploadImage")
                    .file(new MockMultipartFile("file", "x.png", "image/png", key.getBytes(StandardCharsets.UTF_8))).param("key", key));
        }
        postJson("/localNet/scanReport/save", report(order.getId(), 1, 1, "m", keys[0]));
        postJson("/localNet/scanReport/save", report(order.getId(), 2, 3, "m", keys[1]));

        SimpleEncryptDto link = new SimpleEncryptDto();
        link.setTradeId(order.getId());
        link.setStaffId(1L);
        link.setType(1);
        Map<String, String> send = Map.of("email", "doctor@example.com",
                "link", "http://127.0.0.1/report?" + AesUtil.encrypt(JSON.toJSONString(link)));
        JSONObject forwarded = postJson("/localNet/scanReport/forwardingReport", send);
        assertEquals(200, forwarded.getIntValue("code"), forwarded.toJSONString());

        // 新报告的图片都传到 OSS, 报告都标为已同步
        for (String key : keys) {
            assertEquals(key, new String(ossObject(key), StandardCharsets.UTF_8));
        }
        assertTrue(scanReportRepository.listByOrderId(order.getId()).stream().allMatch(ScanReport::getIsSync));
        assertNotNull(orderRepository.getById(order.getId()).getPublicOrderId());

        // 再转发: 没有要同步的图片
        http.send(HttpRequest.newBuilder(URI.create(OSS_BUCKET_URL + keys[0])).DELETE().build(), HttpResponse.BodyHandlers.discarding());
        assertEquals(200, postJson("/localNet/scanReport/forwardingReport", send).getIntValue("code"));
        assertNull(ossObject(keys[0]));
    }

    private byte[] ossObject(String key) throws Exception {
        HttpResponse<byte[]> resp = http.send(HttpRequest.newBuilder(URI.create(OSS_BUCKET_URL + key)).GET().build(),
                HttpResponse.BodyHandlers.ofByteArray());
        return resp.statusCode() == 200 ? resp.body() : null;
    }

    @Test
    void reportLimitAndCriticalType() throws Exception {
        Order order = newOrder();
        List<Long> ids = new ArrayList<>();
        // 问题类型 1: 一份报告 3 个点; 类型 2: 8 份报告各 1 个点 → 点数最多的是类型 2
        ids.add(postJson("/localNet/scanReport/save", report(order.getId(), 1, 2, "m", "a.png", "b.png", "c.png")).getLong("data"));
        for (int i = 0; i < 8; i++) {
            ids.add(postJson("/localNet/scanReport/save", report(order.getId(), 2, i % 2 == 0 ? 3 : 4, "m", "d" + i + ".png")).getLong("data"));
        }
        assertEquals(9, scanReportRepository.listByOrderId(order.getId()).size());

        // 每个订单最多 9 份报告, 修改已有报告不受限
        JSONObject tenth = postJson("/localNet/scanReport/save", report(order.getId(), 3, 5, "m", "e.png"));
        assertEquals(5200005, tenth.getIntValue("code"));
        Map<String, Object> edit = report(order.getId(), 3, 6, "改过", "e.png");
        edit.put("id", ids.get(8));
        assertEquals(200, postJson("/localNet/scanReport/save", edit).getIntValue("code"));
        assertEquals(9, scanReportRepository.listByOrderId(order.getId()).size());
        assertEquals(3, scanReportRepository.getById(ids.get(8)).getQuestionType());

        // 结果页: 类型 2 现在 7 个点, 仍为最严重类型; 其余类型的问题描述列出
        Token token = tokenRepository.getOne();
        Token added = null;
        if (token == null) {
            added = new Token().setToken("t-" + UUID.randomUUID())
                    .setCompanyInformationDto(new CompanyInformationDto().setCompanyName("报告诊所").setContactPhone("123"));
            tokenRepository.save(added);
        }
        try {
            JSONObject result = getJson("/localNet/scanReport/getScanReportResult?orderId={id}", order.getId()).getJSONObject("data");
            assertEquals(9, result.getIntValue("questionTotalNum"));
            assertEquals(2, result.getIntValue("criticalType"));
            assertEquals(order.getPatientName(), result.getString("patientName"));
            assertEquals(9, result.getJSONArray("points").size());

            JSONObject mobile = getJson("/localNet/scanReport/getScanReportMobile?orderId={id}", order.getId()).getJSONObject("data");
            assertEquals(2, mobile.getIntValue("criticalType"));
            List<String> described = mobile.getJSONArray("questionsDetailDescription").toJavaList(String.class);
            assertTrue(described.contains("Missing occlusal data"));
            assertTrue(described.contains("Margin covered by gingiva"));
            assertEquals(2, described.size());
        } finally {
            if (added != null) {
                tokenRepository.removeById(added.getId());
            }
        }
    }
}
