package com.prinono.updentalpro.job;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.frame.queue.ModelUploadOssQueue;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.UploadOssStreamQueue;
import com.prinono.updentalpro.repository.IntraoralMakeRepository;
import com.prinono.updentalpro.repository.UploadOssStreamQueueRepository;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

/**
 * 模型后台上传 MinIO → 云端 OSS, 模型分享给协作方(邮件发送/直接分享)
 */
class ModelUploadShareJobsTest extends OrderTestSupport {

    private static final String OSS_BUCKET_URL = "http://127.0.0.1:9100/up3d-oss-bucket/";

    @Autowired
    private ModelUploadOssQueue modelUploadOssQueue;
    @Autowired
    private UploadOssStreamQueueRepository queueRepository;
    @Autowired
    private IntraoralMakeRepository intraoralMakeRepository;

    private final HttpClient http = HttpClient.newHttpClient();

    private UploadOssStreamQueue queueItem(File file, int status) {
        UploadOssStreamQueue q = new UploadOssStreamQueue();
        q.setKey("upload-" + UUID.randomUUID());
        q.setUrl("up3dlink/localnet/" + file.getOrderId() + "/" + file.getId() + "/" + UUID.randomUUID() + "/" + file.getName());
        q.setOssLanPath(file.getCloudUrl());
        q.setIsPrivate(false);
        q.setIsZip(false);
        q.setFileId(file.getId());
        q.setOrderId(file.getOrderId());
        q.setStatus(status);
        q.setGmtCreate((int) (System.currentTimeMillis() / 1000));
        return q;
    }

    private byte[] ossObject(String key) throws Exception {
        HttpResponse<byte[]> resp = http.send(HttpRequest.newBuilder(URI.create(OSS_BUCKET_URL + key)).GET().build(),
                HttpResponse.BodyHandlers.ofByteArray());
        return resp.statusCode() == 200 ? resp.body() : null;
    }

    @Test
    void queuedModelsReachOssAndLeaveTheQueue() throws Exception {
        Long orderId = createOrder("上传-" + UUID.randomUUID(), "11", "46");
        byte[] upBytes = ("solid up " + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8);
        byte[] lowBytes = ("solid low " + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8);
        File up = saveFile(orderId, 1, 0, "up.stl", putMinio(orderId, "up.stl", upBytes));
        File low = saveFile(orderId, 5, 0, "low.stl", putMinio(orderId, "low.stl", lowBytes));
        List<UploadOssStreamQueue> items = Arrays.asList(queueItem(up, 1), queueItem(low, 1));

        modelUploadOssQueue.saveBatchAndPublish(items);

        await(() -> queueRepository.listByOrderId(orderId).isEmpty(), 120, "上传队列清空");
        assertArrayEquals(upBytes, ossObject(items.get(0).getUrl()));
        assertArrayEquals(lowBytes, ossObject(items.get(1).getUrl()));
        assertEquals(items.get(0).getUrl(), fileRepository.getById(up.getId()).getOssPath());
        assertEquals(items.get(1).getUrl(), fileRepository.getById(low.getId()).getOssPath());
        JSONArray uploading = getJson("/localNet/file/getUploadingModel").getJSONArray("data");
        assertTrue(uploading.stream().map(o -> (JSONObject) o).noneMatch(m -> orderId.equals(m.getLong("orderId"))));
    }

    @Test
    void uploadingListCancelAndRetryOfFailedUploads() throws Exception {
        String patient = "重传-" + UUID.randomUUID();
        Long orderId = createOrder(patient, "11", "46");
        byte[] content = ("solid retry " + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8);
        File up = saveFile(orderId, 1, 0, "retry_up.stl", putMinio(orderId, "retry_up.stl", content));
        File low = saveFile(orderId, 5, 0, "retry_low.stl", putMinio(orderId, "retry_low.stl", content));
        // 一个失败(3)一个排队中(1), 未发布到队列
        UploadOssStreamQueue failed = queueItem(up, 3);
        UploadOssStreamQueue waiting = queueItem(low, 1);
        queueRepository.saveQueueBatch(Arrays.asList(failed, waiting));

        JSONObject mine = getJson("/localNet/file/getUploadingModel").getJSONArray("data").stream()
                .map(o -> (JSONObject) o).filter(m -> orderId.equals(m.getLong("orderId"))).findFirst().orElse(null);
        assertNotNull(mine);
        assertEquals(patient, mine.getString("patientName"));
        assertTrue(mine.getBooleanValue("fail"));
        assertEquals(new HashSet<>(Arrays.asList("11", "46")), new HashSet<>(mine.getJSONArray("tooth").toJavaList(String.class)));
        Set<String> names = mine.getJSONArray("uploadingModels").stream().map(o -> ((JSONObject) o).getString("name"))
                .collect(Collectors.toSet());
        assertEquals(new HashSet<>(Arrays.asList("retry_up.stl", "retry_low.stl")), names);

        assertTrue(getJson("/localNet/file/cancelUpload?orderId={id}", orderId).getBooleanValue("data"));
        assertTrue(queueRepository.listByOrderId(orderId).stream().allMatch(q -> q.getStatus() == 5));
        assertFalse(orderRepository.getById(orderId).getSendFactoryFlag());

        // 重试: 状态回到排队并重新发布, 上传完成后出队
        assertTrue(getJson("/localNet/file/retryUpload?orderId={id}", orderId).getBooleanValue("data"));
        assertTrue(orderRepository.getById(orderId).getSendFactoryFlag());
        await(() -> queueRepository.listByOrderId(orderId).isEmpty(), 120, "重试后队列清空");
        assertArrayEquals(content, ossObject(failed.getUrl()));
        assertArrayEquals(content, ossObject(waiting.getUrl()));
    }

    @Test
    void sendToCooperateEmailPacksPatientZipAndUploadsModels() throws Exception {
        login("share@example.com", 2);
        String patient = "协作-" + UUID.randomUUID();
        Long orderId = createOrder(patient, "11", "46");
        byte[] upBytes = ("solid share up " + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8);
        byte[] lowBytes = ("solid share low " + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8);
        Map<String, Object> scan = new HashMap<>();
        scan.put("orderId", orderId);
        scan.put("scanFile", Arrays.asList(
                Map.of("name", "up.stl", "type", 1, "size", upBytes.length, "cloudUrl", putMinio(orderId, "up.stl", upBytes)),
                Map.of("name", "low.stl", "type", 5, "size", lowBytes.length, "cloudUrl", putMinio(orderId, "low.stl", lowBytes))));
        assertEquals(200, postJson("/localNet/file/scanFileUpload", scan).getIntValue("code"));

        String email = "lab-" + UUID.randomUUID() + "@example.com";
        JSONObject r = postJson("/localNet/file/sendOralModelToCooperateEmail", Map.of("orderId", orderId, "email", email, "remarks", "请加工"));
        assertEquals(200, r.getIntValue("code"), r.toJSONString());
        // 邮箱不是合作工厂
        assertFalse(r.getBooleanValue("data"));

        Order order = orderRepository.getById(orderId);
        assertEquals(email, order.getSendEmail());
        assertTrue(order.getSendFactoryFlag());
        assertNotNull(order.getPublicOrderId());
        assertEquals(email, intraoralMakeRepository.oneByOrderId(orderId).getEmail());

        // 病例压缩包: 患者 word/pdf + 按患者名命名的上下颌
        File zip = fileRepository.listByOrderIdAndTypes(orderId, Arrays.asList(39)).get(0);
        assertEquals(patient + ".zip", zip.getName());
        List<String> entries = new ArrayList<>();
        await(() -> {
            try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(ossService.getByte(zip.getCloudUrl())))) {
                entries.clear();
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    entries.add(e.getName());
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }, 60, "压缩包上传到 MinIO");
        assertTrue(entries.containsAll(Arrays.asList(patient + ".docx", patient + ".pdf",
                patient + "-UpperJaw.stl", patient + "-LowerJaw.stl")), entries.toString());

        // 扫描模型与压缩包都拿到云端模型 id, 并经队列传到 OSS
        List<Long> ids = fileRepository.listByOrderId(orderId).stream().map(File::getId).collect(Collectors.toList());
        await(() -> ids.stream().map(fileRepository::getById).allMatch(f -> f.getOssPath() != null), 120, "模型到达 OSS");
        File upFile = fileRepository.listByOrderIdAndTypes(orderId, Arrays.asList(1)).get(0);
        assertNotNull(upFile.getPublicModelId());
        assertArrayEquals(upBytes, ossObject(upFile.getOssPath()));
        assertNotNull(ossObject(fileRepository.getById(zip.getId()).getOssPath()));

        // 邮箱格式不对时被校验拒绝
        mockMvc.perform(post("/localNet/file/sendOralModelToCooperateEmail").contentType(MediaType.APPLICATION_JSON)
                .content(JSONObject.toJSONString(Map.of("orderId", orderId, "email", "not-an-email"))))
                .andExpect(status().isBadRequest());
    }

    @Test
    void exoCadModelsOfTheOrderAreSharedWithTheLab() throws Exception {
        login("share@example.com", 2);
        Long orderId = createOrder("exo分享-" + UUID.randomUUID(), "11", "46");
        byte[] exoBytes = ("solid exo " + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8);
        Map<String, Object> exo = new HashMap<>();
        exo.put("orderId", orderId);
        exo.put("host", "EXO-PC");
        exo.put("scanFile", Arrays.asList(
                Map.of("name", "exo_up.stl", "type", 1, "size", exoBytes.length, "cloudUrl", putMinio(orderId, "exo_up.stl", exoBytes)),
                Map.of("name", "exo_low.stl", "type", 5, "size", exoBytes.length, "cloudUrl", putMinio(orderId, "exo_low.stl", exoBytes))));
        assertEquals(200, postJson("/localNet/file/uploadExoScanModel", exo).getIntValue("code"));
        List<File> exoFiles = fileRepository.listByOrderId(orderId);
        assertEquals(2, exoFiles.size());
        assertTrue(exoFiles.stream().allMatch(f -> f.getResource() == 18 && "EXO-PC".equals(f.getHost())));

        String email = "exo-" + UUID.randomUUID() + "@example.com";
        assertEquals(200, postJson("/localNet/file/sendOralModelToCooperateEmail", Map.of("orderId", orderId, "email", email)).getIntValue("code"));
        // 本单的 exoCad 模型交给云端并上传
        await(() -> exoFiles.stream().map(f -> fileRepository.getById(f.getId())).allMatch(f -> f.getOssPath() != null), 120, "exoCad 模型到达 OSS");
        for (File f : exoFiles) {
            File now = fileRepository.getById(f.getId());
            assertNotNull(now.getPublicModelId());
            assertArrayEquals(exoBytes, ossObject(now.getOssPath()));
        }
    }

    @Test
    void directShareWithoutSharedGroupsReportsNotSharing() throws Exception {
        login("share@example.com", 2);
        String patient = "直享-" + UUID.randomUUID();
        Long orderId = createOrder(patient, "11", "46");
        JSONObject r = postJson("/localNet/file/directShare", Map.of("orderId", orderId, "remarks", "看看"));
        assertEquals(200, r.getIntValue("code"), r.toJSONString());
        Long publicOrderId = orderRepository.getById(orderId).getPublicOrderId();
        assertNotNull(publicOrderId);
        assertEquals(publicOrderId, r.getJSONObject("data").getLong("orderId"));
        assertFalse(r.getJSONObject("data").getBooleanValue("isSharing"));
    }
}
