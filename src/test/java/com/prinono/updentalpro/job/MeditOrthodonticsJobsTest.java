package com.prinono.updentalpro.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.JobTestBase;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.MeditTemporaryOrder;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.MeditTemporaryOrderRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.OSSService;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Medit Link 对接, 隐形正畸动画
 */
class MeditOrthodonticsJobsTest extends JobTestBase {

    @Autowired
    private MeditTemporaryOrderRepository meditTemporaryOrderRepository;
    @Autowired
    private OrderRepository orderRepository;
    @Autowired
    private ToothRepository toothRepository;
    @Autowired
    private FileRepository fileRepository;
    @Autowired
    private FileExtRepository fileExtRepository;
    @Autowired
    private OSSService ossService;

    private JSONObject meditOrder(String patient, long createTime, String note) {
        JSONArray teeth = new JSONArray();
        teeth.add(new JSONObject().fluentPut("toothNumber", "11").fluentPut("repairType", "CROWN")
                .fluentPut("material", "ZIRCONIA").fluentPut("color", "A1"));
        teeth.add(new JSONObject().fluentPut("toothNumber", "12").fluentPut("repairType", "INLAY")
                .fluentPut("material", "GLASS_CERAMIC"));
        return new JSONObject().fluentPut("patientName", patient).fluentPut("createTime", createTime)
                .fluentPut("note", note).fluentPut("teeth", teeth);
    }

    private List<MeditTemporaryOrder> temporaryOrders(String patient) {
        return meditTemporaryOrderRepository.lambdaQuery().eq(MeditTemporaryOrder::getPatientName, patient).list();
    }

    @Test
    void meditJob() throws Exception {
        String patient = "Medit患者-" + UUID.randomUUID();
        long createTime = System.currentTimeMillis() / 1000;

        // 先登记临时单, 同一时间同一患者再发一次只更新内容
        assertTrue(postJson("/localNet/medit/createMeditTemporaryOrder", meditOrder(patient, createTime, "初稿")).getBooleanValue("data"));
        assertTrue(postJson("/localNet/medit/createMeditTemporaryOrder", meditOrder(patient, createTime, "终稿")).getBooleanValue("data"));
        List<MeditTemporaryOrder> temps = temporaryOrders(patient);
        assertEquals(1, temps.size());
        assertFalse(temps.get(0).getIsCreateOrder());
        assertEquals("终稿", temps.get(0).getMeditOrderDto().getNote());

        // 扫描数据到达: 建本地订单(修复单, 牙位来自临时单), 文件传到 MinIO 并按文件名分上下颌
        Path dir = Files.createTempDirectory("medit");
        Path up = Files.writeString(dir.resolve("Maxillary_scan.stl"), "solid up");
        Path low = Files.writeString(dir.resolve("Mandibular_scan.stl"), "solid low");
        JSONObject upload = postJson("/localNet/medit/uploadMeditScanFile", new JSONObject().fluentPut("patientName", patient)
                .fluentPut("createTime", createTime).fluentPut("filePathList", List.of(up.toString(), low.toString())));
        assertTrue(upload.getBooleanValue("data"));

        MeditTemporaryOrder temp = temporaryOrders(patient).get(0);
        assertTrue(temp.getIsCreateOrder());
        Order order = orderRepository.getById(temp.getOrderId());
        assertTrue(order.getFromMedit());
        assertEquals(0, order.getType());
        assertEquals(patient, order.getPatientName());
        assertEquals("终稿", order.getRemark());

        List<Tooth> teeth = toothRepository.listByOrderId(order.getId());
        assertEquals(2, teeth.size());
        assertEquals(Set.of(1L, 6L), teeth.stream().map(Tooth::getMaterialId).collect(Collectors.toSet()));

        Map<Integer, File> files = fileRepository.listByOrderId(order.getId()).stream()
                .collect(Collectors.toMap(File::getType, f -> f));
        assertEquals(Set.of(1, 5), files.keySet());
        assertEquals(up.toString(), files.get(1).getLocalUrl());
        assertTrue(files.get(5).getCloudUrl().startsWith("up3d-local-bucket/updentarl/meditScanFile/"));
        try (InputStream in = ossService.getInputStream(files.get(5).getCloudUrl())) {
            assertEquals("solid low", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        // 已建单后 Medit 再发同一临时单: 更新该订单, 牙位删掉重建而不是追加
        assertTrue(postJson("/localNet/medit/createMeditTemporaryOrder", meditOrder(patient, createTime, "再改")).getBooleanValue("data"));
        assertEquals("再改", orderRepository.getById(order.getId()).getRemark());
        assertEquals(2, toothRepository.listByOrderId(order.getId()).size());
        assertEquals(1, orderRepository.lambdaQuery().eq(Order::getPatientName, patient).list().size());

        // 没有临时单, 文件也不存在: 按患者名建空单, 上传失败只记日志, 不登记文件
        String lost = "Medit丢件-" + UUID.randomUUID();
        assertTrue(postJson("/localNet/medit/uploadMeditScanFile", new JSONObject().fluentPut("patientName", lost)
                .fluentPut("filePathList", List.of(dir.resolve("missing_up.stl").toString()))).getBooleanValue("data"));
        Order lostOrder = orderRepository.getMeditOrder(lost);
        assertTrue(fileRepository.listByOrderId(lostOrder.getId()).isEmpty());

        // Medit 目录取自 Windows 注册表, 本机没有 wmic: 调用方自己的报错
        assertThrows(Exception.class, () -> mockMvc.perform(get("/localNet/registry/getDirectoryPath")));
    }

    private File animationFile(Long orderId, int type, String name, Integer step) {
        File file = new File().setOrderId(orderId).setType(type).setName(name).setResource(14)
                .setCloudUrl("up3d-local-bucket/ortho/" + orderId + "/" + name).setIsExist(true);
        fileRepository.save(file);
        if (step != null) {
            fileExtRepository.save(new FileExt().setFileId(file.getId()).setStep(step));
        }
        return file;
    }

    @Test
    void orthodonticAnimationJob() throws Exception {
        Order order = new Order();
        order.setPatientName("正畸患者-" + UUID.randomUUID());
        order.setType(2);
        order.setIsExist(true);
        orderRepository.save(order);
        animationFile(order.getId(), 23, "up_gums_step1.stl", 1);
        animationFile(order.getId(), 25, "matrix_step2.ply", 2);
        animationFile(order.getId(), 1, "up_model.stl", null);

        // 只取分步动画类文件, 带工序步数与扩展名
        JSONArray models = getJson("/localNet/orthodontics/getInvisibleOrthodonticAnimation?orderId={id}", order.getId()).getJSONArray("data");
        assertEquals(2, models.size());
        Map<Integer, JSONObject> byType = models.stream().map(o -> (JSONObject) o)
                .collect(Collectors.toMap(o -> o.getInteger("scanType"), o -> o));
        assertEquals(1, byType.get(23).getIntValue("step"));
        assertEquals("up_gums_step1.stl", byType.get(23).getString("name"));
        assertTrue(byType.get(23).getString("cloudPath").endsWith("/up3d-local-bucket/ortho/" + order.getId() + "/up_gums_step1.stl"));
        assertEquals("stl", byType.get(23).getString("extension"));
        assertEquals("ply", byType.get(25).getString("extension"));
        assertEquals(2, byType.get(25).getIntValue("step"));

        // 没有动画文件的订单返回空列表
        assertEquals(0, getJson("/localNet/orthodontics/getInvisibleOrthodonticAnimation?orderId={id}", -1L).getJSONArray("data").size());
    }
}
