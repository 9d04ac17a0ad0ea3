package com.prinono.updentalpro.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.OrderScanner;
import com.prinono.updentalpro.pojo.entity.SoftWareTempFile;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.repository.OrderScannerRepository;
import com.prinono.updentalpro.repository.SoftWareTempFileRepository;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 口扫启动与结果回收, 设计/CAD 软件启动前的输入输出准备, 外部软件结果回调
 */
class ScannerAndAppJobsTest extends OrderTestSupport {

    @Autowired
    private OrderScannerRepository orderScannerRepository;
    @Autowired
    private SoftWareTempFileRepository softWareTempFileRepository;

    /** 修复订单, 牙位 11 与 36, 一项预扫; withMaterial 时带品牌与材料 */
    private Long createOrder(String patient, boolean withMaterial) throws Exception {
        JSONObject body = simpleOrderBody(patient, "11", "36");
        JSONObject repair = body.getJSONObject("repairAndPlantOrder");
        repair.put("preScanItem", Arrays.asList(1));
        if (withMaterial) {
            repair.getJSONArray("toothList").forEach(t -> ((JSONObject) t).fluentPut("finishMaterialId", 1).fluentPut("sysMaterialId", 1));
        }
        return createOrder(body);
    }

    private void uploadScan(Long orderId, int... types) throws Exception {
        List<Map<String, Object>> files = new ArrayList<>();
        for (int type : types) {
            files.add(Map.of("name", "scan" + type + ".stl", "type", type, "size", 10,
                    "cloudUrl", "up3d-local-bucket/updental/" + orderId + "/scan" + type + ".stl"));
        }
        assertEquals(200, postJson("/localNet/file/scanFileUpload", Map.of("orderId", orderId, "scanFile", files)).getIntValue("code"));
    }

    private static JSONObject base(Long orderId, int softWareType) {
        JSONObject body = new JSONObject();
        body.put("orderId", orderId);
        body.put("softWareType", softWareType);
        body.put("rootPath", "D:\\orders");
        return body;
    }

    @Test
    void startScannerGivesLaunchPlanAndCallbackStoresScan() throws Exception {
        String patient = "口扫-" + UUID.randomUUID();
        Long orderId = createOrder(patient, false);
        // 桥的牙号是逗号连起来的一串
        Tooth bridge = new Tooth();
        bridge.setOrderId(orderId);
        bridge.setNumber("44,45,46");
        bridge.setRepairType(0);
        bridge.setIsExist(true);
        toothRepository.save(bridge);
        JSONObject req = new JSONObject();
        req.put("orderId", orderId);
        req.put("rootPath", "D:\\orders");
        req.put("startType", 3);
        req.put("registryList", Arrays.asList(Map.of("key", "Path", "value", "C:\\UPScan\\"), Map.of("key", "App", "value", "UPScan.exe")));
        JSONObject data = postJson("/localNet/startApp/startScanner", req).getJSONObject("data");
        // 服务端不启动程序, 只给出程序位置、参数与要写的启动文件
        JSONObject exe = data.getJSONObject("exeStart");
        assertEquals("C:\\UPScan\\", exe.getString("path"));
        assertEquals("UPScan.exe", exe.getString("name"));
        List<String> params = exe.getJSONArray("extraParamList").toJavaList(String.class);
        assertTrue(params.contains("UPLink=" + orderId));
        assertTrue(params.contains("startVersion=1"));
        assertTrue(params.contains("--offline"));
        String startFile = data.getJSONObject("writeFile").getString("filePath");
        assertTrue(startFile.startsWith("C:\\UPScan\\UPlinkStartUp/") && startFile.endsWith(".json"), startFile);
        assertTrue(params.contains("UPLinkOrderPath=" + startFile.substring("C:\\UPScan\\".length())));
        JSONObject startJson = data.getJSONObject("writeFile").getJSONObject("data");
        assertEquals(String.valueOf(orderId), startJson.getString("OrderId"));
        assertEquals(2, startJson.getJSONArray("toothList").size());
        // 牙冠只带预备体类型, 不是种植
        JSONObject crown = startJson.getJSONArray("toothList").getJSONObject(0).getJSONObject("tooth");
        assertEquals("2", crown.getString("PreparationType"));
        assertEquals("0", crown.getString("ImplantType"));
        assertTrue(startJson.getString("ProjectDir").startsWith("D:\\orders\\pri_" + patient + "_"));
        assertTrue(data.getJSONArray("callBackJsonAbsolutePath").getString(0).endsWith("callBack-1.json"));

        OrderScanner scanner = orderScannerRepository.getScannerByOrderId(orderId);
        assertEquals(data.getString("scannerId"), scanner.getId());
        assertEquals(1, scanner.getScanType());
        assertEquals(2, orderRepository.getById(orderId).getStatus());
        JSONObject init = getJson("/localNet/startApp/getScannerInit?orderId={id}", orderId).getJSONObject("data");
        assertEquals(scanner.getId(), init.getJSONObject("orderScanner").getString("id"));
        assertTrue(init.getBooleanValue("isContraJaw"));

        // 扫描软件回调: 模型入库, 缩略图成为订单预览图
        String thumb = "up3d-local-bucket/updental/" + orderId + "/thumb.png";
        JSONObject callback = new JSONObject();
        callback.put("orderId", orderId);
        callback.put("host", "SCAN-PC");
        callback.put("callBack", Map.of("taskType", "scanUpload"));
        callback.put("modelList", Arrays.asList(
                Map.of("name", "up.stl", "type", 1, "size", "10", "cloudUrl", "up3d-local-bucket/updental/" + orderId + "/up.stl"),
                Map.of("name", "low.stl", "type", 5, "size", "10", "cloudUrl", "up3d-local-bucket/updental/" + orderId + "/low.stl"),
                Map.of("name", "thumb.png", "type", 30, "size", "1", "cloudUrl", thumb)));
        assertEquals(200, postJson("/localNet/startApp/callbackScanner", callback.toJSONString()).getIntValue("code"));
        List<File> files = fileRepository.listByOrderId(orderId);
        assertEquals(3, files.size());
        assertTrue(files.stream().allMatch(f -> f.getResource() == 12 && f.getProcess() == 1));
        Order order = orderRepository.getById(orderId);
        assertEquals(thumb, order.getPreview());
        assertEquals("SCAN-PC", order.getHost());
        assertEquals(3, order.getStatus());
        assertTrue(toothRepository.listByOrderId(orderId).stream().map(Tooth::getStatus).allMatch(s -> s == 15 || s == 3));
        assertEquals(3, getJson("/localNet/startApp/checkScanFile?orderId={id}", orderId).getIntValue("data"));

        // 再次启动: 同一扫描记录, 版本递增
        postJson("/localNet/startApp/startScanner", req);
        assertEquals(scanner.getId(), orderScannerRepository.getScannerByOrderId(orderId).getId());
        assertEquals(1, orderScannerRepository.getScannerByOrderId(orderId).getVersion());

        // 没有扫描文件的订单
        Long empty = createOrder("空单-" + UUID.randomUUID(), false);
        JSONObject bad = getJson("/localNet/startApp/checkScanFile?orderId={id}", empty);
        assertEquals(53000017, bad.getIntValue("code"));
    }

    @Test
    void scannerXyzMarginPointsBecomeOneMarginLineJson() throws Exception {
        Long orderId = createOrder("颈缘-" + UUID.randomUUID(), false);
        JSONObject callback = new JSONObject();
        callback.put("orderId", orderId);
        callback.put("callBack", Map.of("taskType", "scanUpload"));
        callback.put("modelList", Arrays.asList(
                Map.of("name", "up.stl", "type", 1, "size", "10", "cloudUrl", "up3d-local-bucket/updental/" + orderId + "/up.stl"),
                Map.of("name", "11.xyz", "type", 101, "size", "20", "cloudUrl", putMinio(orderId, "11.xyz", "11\n1.0 2.0 3.0\n4.0 5.0 6.0\n".getBytes(StandardCharsets.UTF_8))),
                Map.of("name", "36.xyz", "type", 101, "size", "20", "cloudUrl", putMinio(orderId, "36.xyz", "36\n7.0 8.0 9.0\n".getBytes(StandardCharsets.UTF_8)))));
        assertEquals(200, postJson("/localNet/startApp/callbackScanner", callback.toJSONString()).getIntValue("code"));

        File margin = null;
        for (int i = 0; i < 60 && margin == null; i++) {
            Thread.sleep(500);
            margin = fileRepository.listByOrderIdAndTypes(orderId, Arrays.asList(42)).stream().findFirst().orElse(null);
        }
        assertNotNull(margin, "颈缘线 json 未生成");
        assertEquals(13, margin.getResource());
        JSONObject json = JSON.parseObject(new String(ossService.getByte(margin.getCloudUrl()), StandardCharsets.UTF_8));
        assertEquals(Arrays.asList(11, 36), json.getJSONArray("teethId").toJavaList(Integer.class));
        assertEquals(2, json.getJSONArray("11").size());
        // 设计软件取颈缘线时拿到的即这一份
        JSONObject req = base(orderId, 4);
        req.put("modelTypes", Arrays.asList(5));
        JSONArray models = postJson("/localNet/startApp/getSourceModel", req).getJSONObject("data").getJSONArray("model");
        assertEquals(margin.getId(), models.getJSONObject(0).getLong("id"));
    }

    @Test
    void orderIntegrityChecksTeethThenScansThenJaws() throws Exception {
        // 牙位缺品牌/材料
        Long noMaterial = createOrder("完整性1-" + UUID.randomUUID(), false);
        assertEquals(2, getJson("/localNet/startApp/checkOrderIntegrity?orderId={id}", noMaterial).getIntValue("data"));
        assertEquals(1, getJson("/localNet/startApp/checkToothBeforeScanner?orderId={id}", noMaterial).getIntValue("data"));
        // 牙位齐全但没扫描
        Long orderId = createOrder("完整性2-" + UUID.randomUUID(), true);
        assertEquals(3, getJson("/localNet/startApp/checkOrderIntegrity?orderId={id}", orderId).getIntValue("data"));
        // 只扫了上颌, 36 缺下颌
        uploadScan(orderId, 1);
        assertEquals(4, getJson("/localNet/startApp/checkOrderIntegrity?orderId={id}", orderId).getIntValue("data"));
        uploadScan(orderId, 1, 5);
        assertEquals(1, getJson("/localNet/startApp/checkOrderIntegrity?orderId={id}", orderId).getIntValue("data"));
    }

    @Test
    void sourceDataAndModelsArePreparedForModelRepair() throws Exception {
        String patient = "模修-" + UUID.randomUUID();
        Long orderId = createOrder(patient, true);
        uploadScan(orderId, 1, 5);
        String orderDir = "D:\\orders\\" + "pri_" + patient + "_";

        JSONObject req = base(orderId, 4);
        req.put("softPath", "C:\\ModelEditor");
        req.put("processFile", 0);
        JSONArray files = postJson("/localNet/startApp/getSourceData", req).getJSONArray("data");
        assertEquals(3, files.size());
        JSONObject upDental = files.getJSONObject(0);
        assertEquals("C:\\ModelEditor\\UPDental.json", upDental.getString("path"));
        assertEquals(-1, upDental.getJSONObject("data").getIntValue("modelType"));
        assertTrue(upDental.getJSONObject("data").getString("orderPath").startsWith(orderDir));
        JSONObject editorInfo = files.getJSONObject(1);
        assertTrue(editorInfo.getString("path").endsWith("\\ModelRepair\\UP_SourceFile\\UPDentalModelEditorInfo.json"));
        assertEquals(orderId, editorInfo.getJSONObject("data").getLong("orderId"));
        assertEquals(2, editorInfo.getJSONObject("data").getJSONArray("toothList").size());
        JSONObject locator = files.getJSONObject(2).getJSONObject("data");
        assertTrue(locator.getString("outputPath").endsWith("\\ModelRepair\\UP_OutputFile\\"));
        assertTrue(locator.getString("inputPath").endsWith("\\ModelRepair\\UP_SourceFile\\"));

        // 正畸模拟的订单信息: 订单号与医生取自订单
        JSONObject orthoBody = simpleOrderBody("正畸-" + UUID.randomUUID(), "11");
        orthoBody.getJSONObject("patient").put("doctorName", "Dr. Wu");
        Long orthoOrder = createOrder(orthoBody);
        JSONObject orthoInfo = postJson("/localNet/startApp/getSourceData", base(orthoOrder, 5)).getJSONArray("data").getJSONObject(2).getJSONObject("data");
        assertEquals(String.valueOf(orthoOrder), orthoInfo.getString("orderNum"));
        assertEquals("Dr. Wu", orthoInfo.getString("doctorName"));

        String output = postJson("/localNet/startApp/getOutputPath", base(orderId, 4)).getString("data");
        assertEquals(locator.getString("outputPath"), output);

        // 模修的输入模型: 没有模修结果时取扫描模型
        JSONObject modelReq = base(orderId, 4);
        modelReq.put("modelTypes", Arrays.asList(2));
        JSONObject models = postJson("/localNet/startApp/getSourceModel", modelReq).getJSONObject("data");
        JSONArray list = models.getJSONArray("model");
        assertEquals(2, list.size());
        assertTrue(list.getJSONObject(0).getString("sourcePath").endsWith("\\ModelRepair\\UP_SourceFile\\"));
        assertTrue(list.getJSONObject(0).getString("localUrl").startsWith(orderDir));
        SoftWareTempFile temp = softWareTempFileRepository.getById(models.getLong("softWareTempFileId"));
        assertEquals(4, temp.getResource());
        assertEquals(list.stream().map(o -> ((JSONObject) o).getLong("id")).collect(Collectors.toSet()), Set.copyOf(temp.getSourceModelIds()));

        // 未知模型类别 / 未知软件
        modelReq.put("modelTypes", Arrays.asList(99));
        assertEquals("unknown type", postJson("/localNet/startApp/getSourceModel", modelReq).getString("msg"));
        assertEquals("unknown softWareType", postJson("/localNet/startApp/getOutputPath", base(orderId, 99)).getString("msg"));
        // 设计体模型类别, 订单无设计: 报无扫描模型
        modelReq.put("modelTypes", Arrays.asList(3));
        assertEquals(53000017, postJson("/localNet/startApp/getSourceModel", modelReq).getIntValue("code"));
    }

    @Test
    void modelRepairCallbackReplacesDesignInputAndRecordsTemp() throws Exception {
        Long orderId = createOrder("回调-" + UUID.randomUUID(), true);
        uploadScan(orderId, 1, 5);
        List<Long> scanIds = fileRepository.listByOrderId(orderId).stream().map(File::getId).collect(Collectors.toList());
        JSONObject modelReq = base(orderId, 4);
        modelReq.put("modelTypes", Arrays.asList(2));
        Long tempFileId = postJson("/localNet/startApp/getSourceModel", modelReq).getJSONObject("data").getLong("softWareTempFileId");

        JSONObject cb = new JSONObject();
        cb.put("softWareType", 4);
        cb.put("orderId", orderId);
        cb.put("host", "ME-PC");
        cb.put("softWareTempFileId", tempFileId);
        cb.put("modelList", Arrays.asList(
                Map.of("name", "me_up.stl", "type", 1, "size", "11", "cloudUrl", "up3d-local-bucket/updental/" + orderId + "/me_up.stl"),
                Map.of("name", "me_low.ply", "type", 5, "size", "12", "cloudUrl", "up3d-local-bucket/updental/" + orderId + "/me_low.ply"),
                Map.of("name", "cache.bin", "type", 14, "size", "1", "cloudUrl", "up3d-local-bucket/updental/" + orderId + "/cache.bin")));
        cb.put("callBack", Map.of("taskType", "up3dModelEditor", "forDesign", 1, "uploadFiles", Arrays.asList(Map.of("files",
                Arrays.asList(Map.of("fileName", "me_up.stl", "modelType", 1), Map.of("fileName", "me_low.ply", "modelType", 1))))));
        JSONObject r = postJson("/localNet/startApp/callBack", cb.toJSONString());
        assertEquals(200, r.getIntValue("code"), r.toJSONString());
        assertTrue(r.getBooleanValue("data"));

        // 只收 stl/ply, 作为模修结果进入设计流程; 原扫描退出设计流程
        List<File> me = fileRepository.listByOrderIdAndResources(orderId, Arrays.asList(4));
        assertEquals(Set.of("me_up.stl", "me_low.ply"), me.stream().map(File::getName).collect(Collectors.toSet()));
        assertTrue(me.stream().allMatch(f -> f.getProcess() == 1 && "ME-PC".equals(f.getHost())));
        assertTrue(scanIds.stream().map(fileRepository::getById).allMatch(f -> f.getProcess() == 0));
        SoftWareTempFile temp = softWareTempFileRepository.getById(tempFileId);
        assertNotNull(temp.getTempId());
        assertEquals(me.stream().map(File::getId).collect(Collectors.toSet()), Set.copyOf(temp.getOutputModelIds()));
        assertEquals(2, orderRepository.getById(orderId).getBackupStatus());

        JSONObject newest = postJson("/localNet/startApp/getNewestTemp", base(orderId, 4)).getJSONObject("data");
        assertEquals(temp.getTempId(), newest.getLong("id"));
        assertTrue(newest.getString("location").endsWith("\\ModelRepair\\"));
        // 再取模修输入时用模修结果
        JSONArray again = postJson("/localNet/startApp/getSourceModel", modelReq).getJSONObject("data").getJSONArray("model");
        assertEquals(Set.of("me_up.stl", "me_low.ply"), again.stream().map(o -> ((JSONObject) o).getString("name")).collect(Collectors.toSet()));
        // 回调之后没有新扫描: 模型未变; 重新扫描后: 模型已变
        assertFalse(postJson("/localNet/startApp/verifyModelAndToothBeforeStart", base(orderId, 4)).getJSONObject("data").getBooleanValue("modelModified"));
        Thread.sleep(1100);
        uploadScan(orderId, 1);
        assertTrue(postJson("/localNet/startApp/verifyModelAndToothBeforeStart", base(orderId, 4)).getJSONObject("data").getBooleanValue("modelModified"));

        // 未知软件类型的回调被拒
        cb.put("softWareType", 99);
        assertNotEquals(200, postJson("/localNet/startApp/callBack", cb.toJSONString()).getIntValue("code"));
    }
}
