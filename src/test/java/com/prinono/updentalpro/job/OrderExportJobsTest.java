package com.prinono.updentalpro.job;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.pojo.entity.Attachment;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.repository.AttachmentRepository;
import com.prinono.updentalpro.repository.IntraoralRepository;
import com.prinono.updentalpro.repository.WorkFlowRepository;
import com.prinono.updentalpro.util.DateUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.mock.web.MockMultipartFile;

/**
 * 导出授权 (口扫设备授权, 未授权分支) 与 .soreal 订单包导出/导入
 */
class OrderExportJobsTest extends OrderTestSupport {

    @Autowired
    private AttachmentRepository attachmentRepository;
    @Autowired
    private WorkFlowRepository workFlowRepository;
    @Autowired
    private IntraoralRepository intraoralRepository;

    private void setCpu(Long orderId, String cpu) {
        Order order = order(orderId);
        order.setIntraoralCpuId(cpu);
        orderRepository.updateById(order);
    }

    @Test
    void exportAuthFollowsScannerAuthorisation() throws Exception {
        Brand zr = brand(1L);
        String key = unique("ea");
        Long noScanner = createRepairOrder(key + "n", tooth("11", 2, zr));
        Long unlicensed = createRepairOrder(key + "u", tooth("21", 2, zr));
        Long builtIn = createRepairOrder(key + "b", tooth("36", 2, zr));
        String cpu = "cpu" + key;
        setCpu(unlicensed, cpu);
        setCpu(builtIn, "000000000000000000000000");

        // 无口扫设备的订单直接允许导出
        JSONObject permit = getJson("/localNet/order/getExportAuth?orderId={id}", noScanner).getJSONObject("data");
        assertEquals(2, permit.getIntValue("exportStatus"));
        assertFalse(permit.getBooleanValue("isContract"));

        // 云端拒绝设备授权 (507): 视为首次使用, 不缓存设备
        JSONObject refused = getJson("/localNet/order/getExportAuth?orderId={id}", unlicensed).getJSONObject("data");
        assertEquals(0, refused.getIntValue("exportStatus"));
        assertFalse(refused.getBooleanValue("isUsed"));
        assertEquals(cpu, refused.getString("intraoralCpuId"));
        assertEquals(null, intraoralRepository.getIntraoralByCpuId(cpu));

        // 内置的全零设备号给满权限 (30 天)
        JSONObject full = getJson("/localNet/order/getExportAuth?orderId={id}", builtIn).getJSONObject("data");
        assertEquals(2, full.getIntValue("exportStatus"));
        assertTrue(full.getLongValue("expireDate") > DateUtil.getNowTime() + 20L * 24 * 3600);

        // 源文件导出目录按有无口扫设备区分
        JSONObject pathReq = new JSONObject();
        pathReq.put("orderId", noScanner);
        pathReq.put("rootPath", "D:");
        String scannerPath = postJson("/localNet/order/getExportPath", pathReq).getJSONObject("data").getString("exportPath");
        assertTrue(scannerPath.startsWith("D:\\updentalOrder\\pri_" + key + "n_"));
        assertTrue(scannerPath.endsWith("\\Scanner\\UP_SourceFile"));
        pathReq.put("orderId", unlicensed);
        assertTrue(postJson("/localNet/order/getExportPath", pathReq).getJSONObject("data").getString("exportPath")
                .endsWith("\\IntraoralOrder\\UP_SourceFile"));

        // 未知订单
        pathReq.put("orderId", Long.MAX_VALUE - 11);
        assertEquals(5200006, postJson("/localNet/order/getExportPath", pathReq).getIntValue("code"));
    }

    @Test
    void exportedPackageImportsAsNewOrder() throws Exception {
        Brand zr = brand(1L);
        String name = unique("ep");
        byte[] up = ("solid up " + name).getBytes(StandardCharsets.UTF_8);
        byte[] low = ("solid low " + name).getBytes(StandardCharsets.UTF_8);
        byte[] photo = ("photo " + name).getBytes(StandardCharsets.UTF_8);
        JSONObject body = orderBody(0, 2, name, tooth("11", 2, zr), tooth("21", 7, zr));
        JSONObject att = new JSONObject();
        att.put("name", "face.jpg");
        att.put("cloudUrl", "up3d-local-bucket/updental/test/" + name + "/face.jpg");
        att.put("size", String.valueOf(photo.length));
        body.getJSONObject("patient").put("patientPhoto", Arrays.asList(att));
        Long source = createOrder(body);
        ossService.upload(new ByteArrayInputStream(up), "updental/test/" + name + "/up.stl");
        ossService.upload(new ByteArrayInputStream(low), "updental/test/" + name + "/low.stl");
        ossService.upload(new ByteArrayInputStream(photo), "updental/test/" + name + "/face.jpg");
        saveFile(source, 1, 0, "up.stl", "up3d-local-bucket/updental/test/" + name + "/up.stl");
        saveFile(source, 5, 0, "low.stl", "up3d-local-bucket/updental/test/" + name + "/low.stl");

        byte[] zip = mockMvc.perform(get("/localNet/file/exportSorealOrder?orderId={id}", source))
                .andReturn().getResponse().getContentAsByteArray();
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                entries.put(e.getName(), out.toByteArray());
            }
        }
        JSONObject orderJson = JSONObject.parseObject(new String(entries.get("order.json"), StandardCharsets.UTF_8));
        assertEquals(name, orderJson.getString("patientName"));
        JSONArray toothJson = orderJson.getJSONArray("tooth");
        assertEquals(2, toothJson.size());
        assertEquals(zr.getName(), toothJson.getJSONObject(0).getString("brandName"));
        assertEquals(2, entries.keySet().stream().filter(k -> k.startsWith("files/")).count());
        assertEquals(1, entries.keySet().stream().filter(k -> k.startsWith("attachments/")).count());

        // 导入: 新患者/新订单, 牙位按品牌名找回, 模型与附件重新入 MinIO, 记录建单与导入流程
        String text = mockMvc.perform(multipart("/localNet/file/importSorealOrder")
                .file(new MockMultipartFile("file", name + ".soreal", "application/zip", zip)))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        assertEquals(200, JSONObject.parseObject(text).getIntValue("code"), text);
        Order imported = mongoTemplate.findOne(new Query(Criteria.where("patientName").is(name).and("_id").ne(source)), Order.class, "order");
        assertNotNull(imported);
        assertEquals(15, imported.getStatus());
        assertTrue(!imported.getPatientId().equals(order(source).getPatientId()));
        List<Tooth> teeth = teeth(imported.getId());
        assertEquals(new HashSet<>(Arrays.asList("11", "21")), teeth.stream().map(Tooth::getNumber).collect(Collectors.toSet()));
        teeth.forEach(t -> assertEquals(zr.getId(), t.getBrandId()));
        List<File> files = fileRepository.listByOrderId(imported.getId());
        assertEquals(2, files.size());
        File importedUp = files.stream().filter(f -> f.getType() == 1).findFirst().get();
        assertEquals("up.stl", importedUp.getName());
        assertEquals(0, importedUp.getResource());
        assertArrayEquals(up, ossService.getByte(importedUp.getCloudUrl()));
        List<Attachment> attachments = attachmentRepository.getAttachmentListByType2(Arrays.asList(1), imported.getId());
        assertEquals(1, attachments.size());
        assertEquals("face.jpg", attachments.get(0).getName());
        assertArrayEquals(photo, ossService.getByte(attachments.get(0).getCloudUrl()));
        List<Integer> flows = workFlowRepository.listByOrderId(imported.getId()).stream().map(w -> w.getType()).collect(Collectors.toList());
        assertTrue(flows.containsAll(Arrays.asList(FlowRecordTypeEnum.CREATE_ORDER.code, FlowRecordTypeEnum.IMPORT_ORDER.code)));
    }
}
