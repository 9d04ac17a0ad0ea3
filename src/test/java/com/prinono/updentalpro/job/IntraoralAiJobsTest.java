package com.prinono.updentalpro.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.OralReportFile;
import com.prinono.updentalpro.repository.IntraoralRepository;
import com.prinono.updentalpro.repository.OralReportFileRepository;
import com.prinono.updentalpro.repository.OralReportRepository;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 云端 AI 冠/颈缘线(未授权分支), 口扫设备授权(云端拒绝), AI 口腔诊断报告
 */
class IntraoralAiJobsTest extends OrderTestSupport {

    @Autowired
    private IntraoralRepository intraoralRepository;
    @Autowired
    private OralReportRepository oralReportRepository;
    @Autowired
    private OralReportFileRepository oralReportFileRepository;

    private static String hardwareCode() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase();
    }

    @Test
    void aiCrownIsNotGeneratedWithoutLicence() throws Exception {
        Long orderId = createOrder("AI冠-" + UUID.randomUUID(), "21", "47");
        JSONObject gen = postJson("/localNet/startApp/getAiCrown", Map.of("orderId", orderId, "rootPath", "D:\\o", "startVersion", 1));
        assertEquals(200, gen.getIntValue("code"), gen.toJSONString());
        assertFalse(gen.getBooleanValue("data"));
        // 未建云端 AI 冠订单
        Order order = orderRepository.getById(orderId);
        assertNull(order.getAiCrownOrderId());
        assertNull(order.getSyncAiCrownTime());
        JSONObject status = getJson("/localNet/startApp/judgeAiCrownFinish?orderId={id}&rootPath=D:\\o", orderId).getJSONObject("data");
        assertNull(status.get("status"));
        assertNull(orderRepository.getById(orderId).getAiCrownOrderStatus());
        // 云端从未有过颈缘线时, 删除单颗颈缘线不发往云端
        assertEquals(200, postJson("/localNet/open/deleteMarginSingleTooth", Map.of("orderId", orderId, "tooth", 21)).getIntValue("code"));
        assertNull(orderRepository.getById(orderId).getAiCrownOrderId());
        // AI 冠未开通
        JSONObject aiAuth = getJson("/onlineAuth/hasAiCrownAuth").getJSONObject("data");
        assertEquals(2, aiAuth.getIntValue("authStatus"));
        assertNull(aiAuth.get("remainingNumber"));

        // 不存在的订单
        JSONObject bad = getJson("/localNet/startApp/judgeAiCrownFinish?orderId={id}&rootPath=D:\\o", -orderId);
        assertEquals(5200006, bad.getIntValue("code"));
    }

    @Test
    void cloudAiServicesAnswerTheirRefusal() throws Exception {
        Long orderId = createOrder("AI颈缘-" + UUID.randomUUID(), "21");
        File up = saveFile(orderId, 1, 0, "up.stl", putMinio(orderId, "up.stl", "solid up".getBytes(StandardCharsets.UTF_8)));
        // 云端未授权 AI 服务: 建 AI 冠订单被拒, 回云端的拒绝码, 不记 AI 冠订单
        assertEquals(3044, getJson("/localNet/open/syncDataToWebsite?orderId={id}", orderId).getIntValue("code"));
        assertNull(orderRepository.getById(orderId).getAiCrownOrderId());

        // 已有 AI 冠订单时, 颈缘线、设计体同步与删除也都被拒
        Order order = orderRepository.getById(orderId);
        order.setAiCrownOrderId(4242L);
        orderRepository.updateById(order);
        assertEquals(3044, postJson("/localNet/open/identifyMarginLine", Map.of("orderId", orderId, "tooth", 21)).getIntValue("code"));
        assertEquals(3044, postJson("/localNet/open/modifyMarginLine", Map.of("orderId", orderId, "tooth", 21)).getIntValue("code"));
        assertEquals(3044, postJson("/localNet/open/identifyMarginLineV2",
                Map.of("orderId", orderId, "fileId", up.getId(), "tooth", 21)).getIntValue("code"));
        assertEquals(3044, getJson("/localNet/open/synOssThenDownLoad?orderId={id}", orderId).getIntValue("code"));
        assertEquals(3044, postJson("/localNet/open/deleteMarginSingleTooth", Map.of("orderId", orderId, "tooth", 21)).getIntValue("code"));
        assertTrue(fileRepository.listByOrderIdAndType(orderId, 102).isEmpty());
    }

    @Test
    void scannerDeviceRefusedByCloudIsDisabledAndNotCached() throws Exception {
        String code = hardwareCode();
        JSONObject auth = getJson("/localNet/intraoral/getAuthInfo?hardWardCode={c}", code).getJSONObject("data");
        assertFalse(auth.getBooleanValue("isUsed"));
        assertNull(auth.get("isContract"));
        assertNull(intraoralRepository.getIntraoralByCpuId(code));

        // 全零序列号直接给满权限 30 天
        JSONObject zero = getJson("/localNet/intraoral/getAuthInfo?hardWardCode=000000000000000000000000").getJSONObject("data");
        assertTrue(zero.getBooleanValue("isUsed"));
        assertEquals(2, zero.getIntValue("status"));
        long in30Days = System.currentTimeMillis() / 1000 + 30L * 24 * 3600;
        assertTrue(Math.abs(zero.getLongValue("expireDate") - in30Days) < 120);

        // 未缓存的设备: 保存合约标记不建记录; 申请权限被云端拒绝
        assertNull(getJson("/localNet/intraoral/saveIntraoral?cpuId={c}&isContract=true", code).getJSONObject("data").get("id"));
        assertNull(intraoralRepository.getIntraoralByCpuId(code));
        JSONObject apply = getJson("/localNet/intraoral/applyForPermission?hardWardCode={c}&type=1", code);
        assertEquals(507, apply.getIntValue("code"));

        // 订单的口扫不是合约机
        Long orderId = createOrder("设备-" + UUID.randomUUID(), "21", "47");
        assertFalse(getJson("/localNet/intraoral/isTreaty?orderId={id}", orderId).getJSONObject("data").getBooleanValue("isTreaty"));
        Order order = orderRepository.getById(orderId);
        order.setIntraoralCpuId(code.toLowerCase());
        orderRepository.updateById(order);
        JSONObject contract = getJson("/localNet/intraoral/getHardWareCodeByTradeId?tradeId={id}", orderId).getJSONObject("data");
        assertEquals(code.toLowerCase(), contract.getString("hardWareCode"));
        assertFalse(contract.getBooleanValue("isContractMachine"));
    }

    @Test
    void oralReportNeedsScanReportLicenceAndIntraoralScan() throws Exception {
        login("report@example.com", 2);
        Long orderId = createOrder("报告-" + UUID.randomUUID(), "21", "47");
        Path dir = Files.createTempDirectory("oral-scan");
        Files.writeString(dir.resolve("up.ply"), "ply");

        Map<String, Object> taskMsg = new HashMap<>();
        taskMsg.put("orderId", orderId);
        taskMsg.put("dir", dir.toString());
        taskMsg.put("oralScanType", "01");
        JSONObject r = postJson("/localNet/intraoral/generateAiOralReport", Map.of("version", "1.0.0", "taskMsg", taskMsg));
        assertEquals(200, r.getIntValue("code"), r.toJSONString());
        // 口内扫描记在订单上, 但无 sr.scanReport 授权, 不生成报告
        Order order = orderRepository.getById(orderId);
        assertTrue(order.getIsOralScan());
        assertEquals("01", order.getOralScanType());
        assertNull(oralReportRepository.getByOrderId(orderId));
        assertFalse(Files.exists(Path.of(dir + ".zip")));

        // 非口内(模型扫描)
        taskMsg.put("oralScanType", "10");
        assertEquals(200, postJson("/localNet/intraoral/generateAiOralReport", Map.of("version", "1.0.0", "taskMsg", taskMsg)).getIntValue("code"));
        assertFalse(orderRepository.getById(orderId).getIsOralScan());

        // 报告状态: 无口扫设备 -1; 有口扫设备但无报告 4
        JSONObject st = getJson("/localNet/intraoral/getIntraoralStatus?orderId={id}", orderId).getJSONObject("data");
        assertEquals(-1, st.getIntValue("oralReportStatus"));
        order = orderRepository.getById(orderId);
        order.setIntraoralCpuId(hardwareCode().toLowerCase());
        orderRepository.updateById(order);
        st = getJson("/localNet/intraoral/getIntraoralStatus?orderId={id}", orderId).getJSONObject("data");
        assertEquals(4, st.getIntValue("oralReportStatus"));
        assertEquals(0, st.getIntValue("reviewStatus"));
    }

    @Test
    void oralReportListGroupsFindingsByLabelAndDropsNormalAreas() throws Exception {
        Long orderId = createOrder("报告分组-" + UUID.randomUUID(), "21", "47");
        String[][] rows = {{"1", "c1.png"}, {"1", "c2.png"}, {"3", "s1.png"}, {"5", "n1.png"}, {"9", "r1.png"}, {"3", ""}};
        for (String[] row : rows) {
            OralReportFile f = new OralReportFile();
            f.setOrderId(orderId);
            f.setLabel(row[0]);
            f.setName(row[1]);
            f.setPath(row[1].isEmpty() ? null : "updental/" + orderId + "/" + row[1]);
            f.setRemark(row[0] + "-remark");
            f.setPredScore(new BigDecimal("0.9"));
            f.setIsExist(true);
            oralReportFileRepository.save(f);
        }
        JSONArray groups = getJson("/localNet/intraoral/oralReportList?orderId={id}", orderId).getJSONArray("data");
        Map<String, JSONObject> byLabel = groups.stream().map(o -> (JSONObject) o)
                .collect(Collectors.toMap(g -> g.getString("label"), g -> g));
        // 正常(5)与修复区域(9)不列出
        assertEquals(2, byLabel.size());
        JSONObject caries = byLabel.get("1");
        assertEquals("caries", caries.getString("labelKey"));
        assertEquals("1-remark", caries.getString("remark"));
        assertEquals(2, caries.getJSONArray("oralReportFiles").size());
        JSONObject first = caries.getJSONArray("oralReportFiles").getJSONObject(0);
        assertTrue(first.getString("path").contains(":9000/up3d-local-bucket/updental/" + orderId + "/c"), first.getString("path"));
        assertEquals(16, first.getJSONArray("matrices").size());
        // 无路径的文件不列出
        assertEquals(1, byLabel.get("3").getJSONArray("oralReportFiles").size());
        assertEquals("stone", byLabel.get("3").getString("labelKey"));
    }
}
