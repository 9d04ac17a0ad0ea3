package com.prinono.updentalpro.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.repository.FileExtRepository;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 扫描/设计模型入库, 模型预览与查询: 分组、取最新版本、预览选择
 */
class ModelFileJobsTest extends OrderTestSupport {

    @Autowired
    private FileExtRepository fileExtRepository;

    /** 订单目录下的文件记录 */
    private File saveFile(Long orderId, int type, int resource, String name) {
        return saveFile(orderId, type, resource, name, "up3d-local-bucket/updental/" + orderId + "/" + name);
    }

    private static Map<String, Object> scanFile(String name, int type) {
        Map<String, Object> f = new HashMap<>();
        f.put("name", name);
        f.put("type", type);
        f.put("size", 100);
        f.put("localUrl", "C:\\scan\\" + name);
        f.put("cloudUrl", "up3d-local-bucket/updental/scan/" + name);
        return f;
    }

    private static JSONObject group(JSONArray groups, int groupType) {
        return groups.stream().map(o -> (JSONObject) o).filter(g -> g.getIntValue("groupType") == groupType)
                .findFirst().orElse(null);
    }

    private static JSONObject model(JSONObject group, long id) {
        return group.getJSONArray("models").stream().map(o -> (JSONObject) o).filter(m -> m.getLongValue("id") == id)
                .findFirst().orElse(null);
    }

    @Test
    void scanFileUploadStoresModelsDirsAndRefusesUnknownType() throws Exception {
        Long orderId = createOrder("扫描入库-" + UUID.randomUUID(), "11", "36");
        Map<String, Object> req = new HashMap<>();
        req.put("orderId", orderId);
        req.put("host", "PC-1");
        req.put("scanFile", Arrays.asList(scanFile("up.stl", 1), scanFile("low.stl", 5), scanFile("bite.stl", 29)));
        req.put("occDir", Arrays.asList(0, 0, 1));
        req.put("occCenter", Arrays.asList(1.5, 2, 3));
        req.put("buccalDir", Arrays.asList(1, 0, 0));
        req.put("labialDir", Arrays.asList(0, 1, 0));
        JSONObject r = postJson("/localNet/file/scanFileUpload", req);
        assertEquals(200, r.getIntValue("code"), r.toJSONString());
        assertTrue(r.getBooleanValue("data"));

        List<File> files = fileRepository.listByOrderId(orderId);
        assertEquals(3, files.size());
        assertTrue(files.stream().allMatch(f -> f.getResource() == 0 && f.getProcess() == 1 && "100".equals(f.getSize())));
        Map<Integer, Long> idByType = files.stream().collect(Collectors.toMap(File::getType, File::getId));
        Order order = orderRepository.getById(orderId);
        assertEquals(2, order.getBackupStatus());
        // 牙位状态离开"待扫描"
        assertTrue(toothRepository.listByOrderId(orderId).stream().map(Tooth::getStatus).noneMatch(s -> s == 1));

        // 最新方向数据, 只记录上下颌模型 id
        JSONObject dirs = getJson("/localNet/file/getNewestDirs?orderId={id}", orderId).getJSONObject("data");
        assertEquals(Arrays.asList(0, 0, 1), dirs.getJSONArray("occDir").toJavaList(Integer.class));
        assertEquals(1.5, dirs.getJSONArray("occCenter").getDoubleValue(0));
        List<Long> fileIds = dirs.getJSONArray("fileIds").toJavaList(Long.class);
        assertTrue(fileIds.containsAll(Arrays.asList(idByType.get(1), idByType.get(5))));
        assertFalse(fileIds.contains(idByType.get(29)));
        assertEquals(2, getJson("/localNet/file/isHaveScanModel?orderId={id}", orderId).getIntValue("data"));

        // 非扫描类型(设计模型 27)被拒绝, 不入库
        req.put("scanFile", Arrays.asList(scanFile("crown.stl", 27)));
        JSONObject bad = postJson("/localNet/file/scanFileUpload", req);
        assertNotEquals(200, bad.getIntValue("code"));
        assertEquals("unknown scanType", bad.getString("msg"));
        assertTrue(fileRepository.listByOrderId(orderId).stream().noneMatch(f -> f.getType() == 27));
    }

    @Test
    void reUploadReplacesWholeScanSetAndNewestDirsWin() throws Exception {
        Long orderId = createOrder("重扫-" + UUID.randomUUID(), "11", "36");
        Map<String, Object> req = new HashMap<>();
        req.put("orderId", orderId);
        req.put("scanFile", Arrays.asList(scanFile("up.stl", 1), scanFile("low.stl", 5)));
        req.put("occDir", Arrays.asList(0, 0, 1));
        assertEquals(200, postJson("/localNet/file/scanFileUpload", req).getIntValue("code"));
        List<Long> first = fileRepository.listByOrderId(orderId).stream().map(File::getId).collect(Collectors.toList());

        // 只重扫上颌: 旧的整套扫描(含下颌)失效, 方向数据取新一条
        req.put("scanFile", Arrays.asList(scanFile("up2.stl", 1)));
        req.put("occDir", Arrays.asList(9, 9, 9));
        assertEquals(200, postJson("/localNet/file/scanFileUpload", req).getIntValue("code"));
        List<File> now = fileRepository.listByOrderId(orderId);
        assertEquals(1, now.size());
        assertEquals("up2.stl", now.get(0).getName());
        assertTrue(first.stream().map(fileRepository::getById).noneMatch(File::getIsExist));
        JSONObject dirs = getJson("/localNet/file/getNewestDirs?orderId={id}", orderId).getJSONObject("data");
        assertEquals(Arrays.asList(9, 9, 9), dirs.getJSONArray("occDir").toJavaList(Integer.class));
        assertEquals(Arrays.asList(now.get(0).getId()), dirs.getJSONArray("fileIds").toJavaList(Long.class));
        assertEquals(1, getJson("/localNet/startApp/checkScanFile?orderId={id}", orderId).getIntValue("data"));
    }

    @Test
    void marginLineUploadReplacesOldAndSplitsPointsPerTooth() throws Exception {
        String patient = "颈缘-" + UUID.randomUUID();
        Long orderId = createOrder(patient, "11", "36");
        File old = saveFile(orderId, 42, 16, "old_margin.json");
        String json = "{\"teethId\":[11,36],\"11\":[[1.5,2.5,3.5]],\"36\":[[4.5,5.5,6.5],[7.25,8.5,9.5]]}";
        String path = "updental/" + orderId + "/" + UUID.randomUUID() + "/margin.json";
        ossService.upload(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), path);
        Map<String, Object> req = Map.of("orderId", orderId, "scanFile",
                Arrays.asList(Map.of("name", "margin.json", "size", json.length(), "cloudUrl", "up3d-local-bucket/" + path)));
        assertTrue(postJson("/localNet/file/uploadMarginLineModel", req).getBooleanValue("data"));

        assertFalse(fileRepository.getById(old.getId()).getIsExist());
        List<File> margins = fileRepository.listByOrderIdAndTypes(orderId, Arrays.asList(42));
        assertEquals(1, margins.size());
        assertEquals(16, margins.get(0).getResource());
        assertEquals(0, margins.get(0).getProcess());
        // 异步按牙位拆成 xyz 点文件
        List<File> xyz = new ArrayList<>();
        for (int i = 0; i < 40 && xyz.size() < 2; i++) {
            Thread.sleep(250);
            xyz = fileRepository.listByOrderIdAndTypes(orderId, Arrays.asList(101));
        }
        Map<String, String> byName = xyz.stream().collect(Collectors.toMap(File::getName,
                f -> new String(ossService.getByte(f.getCloudUrl()), StandardCharsets.UTF_8)));
        assertEquals("11\n1.5000 2.5000 3.5000\n", byName.get(patient + "-11-margin.xyz"));
        assertEquals("36\n4.5000 5.5000 6.5000\n7.2500 8.5000 9.5000\n", byName.get(patient + "-36-margin.xyz"));
        assertTrue(getJson("/localNet/file/marginLineModel?orderId={id}", orderId).getString("data").endsWith(path));
        // V2 直接给出颈缘线内容
        JSONObject lines = getJson("/localNet/file/marginLineModelV2?orderId={id}", orderId).getJSONObject("data");
        assertEquals(Arrays.asList(11, 36), lines.getJSONArray("teethId").toJavaList(Integer.class));
        assertEquals(2, lines.getJSONArray("36").size());
    }

    @Test
    void designUploadLinksCrownsToTeethAndReplacesOldDesign() throws Exception {
        Long orderId = createOrder("设计入库-" + UUID.randomUUID(), "11", "36");
        File oldDesign = saveFile(orderId, 27, 1, "old_crown.stl");
        Map<Long, String> teeth = toothRepository.listByOrderId(orderId).stream().collect(Collectors.toMap(Tooth::getId, Tooth::getNumber));
        List<Map<String, Object>> designs = new ArrayList<>();
        teeth.forEach((toothId, number) -> designs.add(Map.of("toothId", toothId, "name", "crown" + number + ".stl", "size", 5,
                "cloudUrl", "up3d-local-bucket/updental/" + orderId + "/crown" + number + ".stl", "heightSpecification", 7.5)));
        JSONObject r = postJson("/localNet/file/uploadDesignModel", Map.of("orderId", orderId, "host", "CAD-PC", "designModels", designs));
        assertTrue(r.getBooleanValue("data"), r.toJSONString());

        assertFalse(fileRepository.getById(oldDesign.getId()).getIsExist());
        List<File> crowns = fileRepository.listByOrderIdAndTypes(orderId, Arrays.asList(27));
        assertEquals(2, crowns.size());
        assertTrue(crowns.stream().allMatch(f -> f.getResource() == 0 && f.getProcess() == 2 && "CAD-PC".equals(f.getHost())));
        // 每颗牙指向自己的设计体, 进入待排版
        for (Tooth tooth : toothRepository.listByOrderId(orderId)) {
            File crown = fileRepository.getById(tooth.getModelId());
            assertEquals("crown" + tooth.getNumber() + ".stl", crown.getName());
            assertEquals(5, tooth.getStatus());
            assertEquals(tooth.getId(), fileExtRepository.getOneByFileId(crown.getId()).getToothId());
        }
        assertEquals(5, orderRepository.getById(orderId).getStatus());

        // 修改规格只改指定模型
        File first = crowns.get(0);
        postJson("/localNet/file/updateModelSpecification", Arrays.asList(Map.of("modelId", first.getId(),
                "heightSpecification", 9, "lengthSpecification", 8, "widthSpecification", 7)));
        assertEquals(0, new BigDecimal("9").compareTo(fileExtRepository.getOneByFileId(first.getId()).getHeightSpecification()));
        assertEquals(0, new BigDecimal("7.5").compareTo(fileExtRepository.getOneByFileId(crowns.get(1).getId()).getHeightSpecification()));

        // 外派中的订单不收设计
        Order order = orderRepository.getById(orderId);
        order.setExpatriateFlag(true);
        orderRepository.updateById(order);
        assertEquals(5300034, postJson("/localNet/file/uploadDesignModel", Map.of("orderId", orderId, "designModels", designs)).getIntValue("code"));
    }

    @Test
    void gingivalDrainageModelsTakeOverDesignInputUntilDeleted() throws Exception {
        Long orderId = createOrder("引流-" + UUID.randomUUID(), "11", "36");
        Map<String, Object> req = new HashMap<>();
        req.put("orderId", orderId);
        req.put("scanFile", Arrays.asList(scanFile("up.stl", 1), scanFile("low.stl", 5)));
        assertEquals(200, postJson("/localNet/file/scanFileUpload", req).getIntValue("code"));
        List<Long> scans = fileRepository.listByOrderId(orderId).stream().map(File::getId).collect(Collectors.toList());

        req.put("scanFile", Arrays.asList(scanFile("drain_up.stl", 1), scanFile("drain_low.stl", 5)));
        assertTrue(postJson("/localNet/file/gingivalDrainageFileUpload", req).getBooleanValue("data"));
        List<File> drains = fileRepository.listByOrderIdAndResources(orderId, Arrays.asList(23));
        assertEquals(2, drains.size());
        assertTrue(drains.stream().allMatch(f -> f.getProcess() == 1));
        assertTrue(scans.stream().map(fileRepository::getById).allMatch(f -> f.getProcess() == 0));

        assertEquals(200, getJson("/localNet/file/gingivalDrainageFileDelete?orderId={id}", orderId).getIntValue("code"));
        assertTrue(fileRepository.listByOrderIdAndResources(orderId, Arrays.asList(23)).isEmpty());
        assertTrue(scans.stream().map(fileRepository::getById).allMatch(f -> f.getProcess() == 1));
    }

    @Test
    void previewableModelsAreGroupedWithPathsAndJawOfDesign() throws Exception {
        String patient = "预览-" + UUID.randomUUID();
        Long orderId = createOrder(patient, "11", "36");
        File up = saveFile(orderId, 1, 0, "up.stl");
        File low = saveFile(orderId, 5, 0, "low.stl");
        File mark = saveFile(orderId, 3, 12, "upmark.stl");
        File bite = saveFile(orderId, 29, 0, "bite.stl");
        File crown = saveFile(orderId, 27, 1, "crown36.stl");
        Long tooth36 = toothRepository.listByOrderId(orderId).stream().filter(t -> "36".equals(t.getNumber()))
                .findFirst().get().getId();
        FileExt ext = new FileExt();
        ext.setFileId(crown.getId());
        ext.setToothId(tooth36);
        fileExtRepository.save(ext);

        JSONObject body = new JSONObject();
        body.put("orderId", orderId);
        body.put("rootPath", "D:\\work");
        JSONArray groups = postJson("/localNet/file/getPreviewableModels", body).getJSONArray("data");
        assertEquals(2, groups.size());
        JSONObject scan = group(groups, 1);
        JSONObject design = group(groups, 2);
        assertEquals(4, scan.getJSONArray("models").size());
        assertTrue(scan.getBooleanValue("isPreview") && design.getBooleanValue("isPreview"));
        // 设计体按牙位 36 归为下颌设计模型(72), 乳白色
        JSONObject crownDto = model(design, crown.getId());
        assertEquals(72, crownDto.getIntValue("type"));
        assertEquals("milky-white", crownDto.getString("picName"));
        // 本地路径: rootPath\\updentalOrder\\pri_<患者>_<下单时间>\\<软件目录>\\<文件名>
        String upLocal = model(scan, up.getId()).getString("localUrl");
        assertTrue(upLocal.startsWith("D:\\work\\updentalOrder\\pri_" + patient + "_"), upLocal);
        assertTrue(upLocal.endsWith("\\Scanner\\up.stl"), upLocal);
        assertTrue(model(scan, mark.getId()).getString("localUrl").endsWith("\\Scanner\\upmark.stl"));
        assertEquals("metal", model(scan, mark.getId()).getString("picName"));
        assertTrue(model(scan, low.getId()).getString("cloudUrl").endsWith(":9000/up3d-local-bucket/updental/" + orderId + "/low.stl"));

        // 扫描模型: 有上下颌时只预览上下颌, 咬合改为 81 起编号且不预览
        JSONObject scanOnly = postJson("/localNet/file/getScanModels", body).getJSONObject("data");
        assertTrue(model(scanOnly, up.getId()).getBooleanValue("isPreview"));
        assertTrue(model(scanOnly, low.getId()).getBooleanValue("isPreview"));
        assertFalse(model(scanOnly, mark.getId()).getBooleanValue("isPreview"));
        assertEquals(81, model(scanOnly, bite.getId()).getIntValue("type"));
        assertFalse(model(scanOnly, bite.getId()).getBooleanValue("isPreview"));

        // 扫描+设计: 扫描组只剩上下颌, 全部可预览
        JSONArray both = postJson("/localNet/file/getScanAndDesignModels", body).getJSONArray("data");
        assertEquals(2, both.size());
        assertEquals(2, group(both, 1).getJSONArray("models").size());
        assertTrue(group(both, 2).getJSONArray("models").getJSONObject(0).getBooleanValue("isPreview"));
        assertTrue(getJson("/localNet/file/isHaveDesignModel?orderId={id}", orderId).getBooleanValue("data"));
    }

    @Test
    void groupingRulesForSourcesAndExternalFiles() throws Exception {
        Long orderId = createOrder("分组-" + UUID.randomUUID(), "11", "36");
        File up = saveFile(orderId, 1, 0, "up.stl");
        File me = saveFile(orderId, 5, 4, "me_low.stl");
        File ds = saveFile(orderId, 26, 19, "ds.stl");
        File fileCad = saveFile(orderId, 27, 0, "import_crown.stl");
        File ext = saveFile(orderId, 27, 1, "ext_crown.stl");
        ext.setIsExternal(true);
        fileRepository.updateById(ext);
        File drain = saveFile(orderId, 1, 16, "drain_up.stl");
        File ioMargin = saveFile(orderId, 42, 13, "margin.json");
        // 扫描转换后的源文件不再出现
        File converted = saveFile(orderId, 5, 0, "converted.stl");
        FileExt convertedExt = new FileExt();
        convertedExt.setFileId(converted.getId());
        convertedExt.setScanAfterConversion(1);
        fileExtRepository.save(convertedExt);

        JSONObject body = new JSONObject();
        body.put("orderId", orderId);
        body.put("rootPath", "D:\\w");
        JSONArray groups = postJson("/localNet/file/getPreviewableModels", body).getJSONArray("data");
        Map<Long, Integer> groupOf = new HashMap<>();
        groups.stream().map(o -> (JSONObject) o).forEach(g -> g.getJSONArray("models").stream()
                .map(m -> (JSONObject) m).forEach(m -> groupOf.put(m.getLong("id"), g.getInteger("groupType"))));
        assertEquals(1, groupOf.get(up.getId()));
        assertEquals(3, groupOf.get(me.getId()));
        assertEquals(12, groupOf.get(ds.getId()));
        assertEquals(2, groupOf.get(fileCad.getId()));
        assertEquals(10, groupOf.get(ext.getId()));
        // 边缘线软件产出的非边缘线模型归入牙龈引流
        assertEquals(23, groupOf.get(drain.getId()));
        assertEquals(0, groupOf.get(ioMargin.getId()));
        assertNull(groupOf.get(converted.getId()));
        // 未识别分组排最后; DS 文件组不预览
        assertEquals(0, groups.getJSONObject(groups.size() - 1).getIntValue("groupType"));
        JSONObject dsGroup = group(groups, 12);
        assertFalse(dsGroup.getBooleanValue("isPreview"));
        assertFalse(model(dsGroup, ds.getId()).getBooleanValue("isPreview"));
        assertEquals("yellow", model(dsGroup, ds.getId()).getString("picName"));
    }

    @Test
    void newestVersionIsPickedForPictureMarginLineAndCollision() throws Exception {
        Long orderId = createOrder("最新-" + UUID.randomUUID(), "11", "36");
        File up = saveFile(orderId, 1, 0, "up.stl");
        saveFile(orderId, 19, 0, "up_pic_old.png");
        saveFile(orderId, 19, 0, "up_pic_new.png");
        saveFile(orderId, 42, 16, "margin_old.json");
        File newestMargin = saveFile(orderId, 42, 21, "margin_new.json");
        saveFile(orderId, 102, 17, "collision_old.stl");
        File newestCollision = saveFile(orderId, 102, 17, "collision_new.stl");

        JSONObject body = new JSONObject();
        body.put("orderId", orderId);
        body.put("rootPath", "D:\\w");
        JSONArray groups = postJson("/localNet/file/getPreviewableModels", body).getJSONArray("data");
        String picture = model(group(groups, 1), up.getId()).getString("picture");
        assertTrue(picture.endsWith("/up_pic_new.png"), picture);

        assertTrue(getJson("/localNet/file/marginLineModel?orderId={id}", orderId).getString("data")
                .endsWith(newestMargin.getCloudUrl()));
        assertTrue(getJson("/localNet/file/getNewestCollision?orderId={id}", orderId).getString("data")
                .endsWith("/" + newestCollision.getName()));
        // 无碰撞文件时为空串
        Long other = createOrder("最新-空-" + UUID.randomUUID(), "11", "36");
        assertEquals("", getJson("/localNet/file/getNewestCollision?orderId={id}", other).getString("data"));
        assertTrue(postJson("/localNet/file/getPreviewableModels", Map.of("orderId", other)).getJSONArray("data").isEmpty());
    }

    @Test
    void previewSelectionFollowsDesignSourceAndOrderType() throws Exception {
        // 设计来自 exoCad 时, 扫描组只留 exoCad 自带的扫描
        Long exoOrder = createOrder("exo-" + UUID.randomUUID(), "11", "36");
        File ownScan = saveFile(exoOrder, 1, 0, "own_up.stl");
        File exoScan = saveFile(exoOrder, 1, 18, "exo_up.stl");
        saveFile(exoOrder, 27, 18, "exo_crown.stl");
        JSONArray groups = postJson("/localNet/file/getPreviewableModels", Map.of("orderId", exoOrder, "rootPath", "D:"))
                .getJSONArray("data");
        JSONObject scan = group(groups, 1);
        assertEquals(1, scan.getJSONArray("models").size());
        assertEquals(exoScan.getId(), scan.getJSONArray("models").getJSONObject(0).getLong("id"));

        // 非 exoCad 设计时, exoCad 扫描被去掉
        Long ownOrder = createOrder("own-" + UUID.randomUUID(), "11", "36");
        File ownUp = saveFile(ownOrder, 1, 0, "own_up.stl");
        saveFile(ownOrder, 5, 18, "exo_low.stl");
        saveFile(ownOrder, 27, 1, "crown.stl");
        scan = group(postJson("/localNet/file/getPreviewableModels", Map.of("orderId", ownOrder, "rootPath", "D:"))
                .getJSONArray("data"), 1);
        assertEquals(Arrays.asList(ownUp.getId()), scan.getJSONArray("models").stream()
                .map(m -> ((JSONObject) m).getLong("id")).collect(Collectors.toList()));
        assertNotEquals(ownScan.getId(), ownUp.getId());

        // 全口订单: 扫描组不预览
        Order fullMouth = orderRepository.getById(ownOrder);
        fullMouth.setType(5);
        orderRepository.updateById(fullMouth);
        scan = group(postJson("/localNet/file/getPreviewableModels", Map.of("orderId", ownOrder, "rootPath", "D:"))
                .getJSONArray("data"), 1);
        assertFalse(scan.getBooleanValue("isPreview"));
    }
}
