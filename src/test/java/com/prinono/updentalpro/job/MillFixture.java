package com.prinono.updentalpro.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.BlankHistory;
import com.prinono.updentalpro.pojo.entity.Cam;
import com.prinono.updentalpro.pojo.entity.CamQueue;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.repository.BlankHistoryRepository;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.CamQueueRepository;
import com.prinono.updentalpro.repository.CamRepository;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.MillEquipmentRepository;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.context.ApplicationContext;

/**
 * 加工机作业测试的数据与客户端: 自建加工机和加工队列, 加工机的加密信封, 真实 websocket 客户端
 */
class MillFixture {

    /** 与加工机约定的 AES 密钥 */
    static final String AES_KEY = "PLACEHOLDER_KEY_";

    private final ApplicationContext ctx;

    MillFixture(ApplicationContext ctx) {
        this.ctx = ctx;
    }

    static String tag() {
        return UUID.randomUUID().toString().substring(0, 8);
    }

    static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** 新建一台 P53 加工机 (subModel 2-4-4) */
    MillEquipment mill(String tag, int status) {
        MillEquipment m = new MillEquipment().setName("mill-" + tag).setHardwareCode("HW-" + tag).setCncMark("MK-" + tag)
                .setModel("UPMILL P5").setSubModel("2-4-4").setEquipmentType(1).setEquipmentStatus(status).setIsExisted(true)
                .setRunTimeTotal(0L).setGmtCreate(now()).setModifyTime(System.currentTimeMillis()).setVirtual(0);
        ctx.getBean(MillEquipmentRepository.class).save(m);
        return m;
    }

    MillEquipment reload(MillEquipment m) {
        return ctx.getBean(MillEquipmentRepository.class).getById(m.getId());
    }

    /** 一个排在加工机上的 cam: 队列记录 + 每个 NC 的文件/扩展/坯料记录 */
    record Queued(Long camId, String queueId, List<Long> ncIds) {
    }

    /**
     * @param ncStatuses 每个 NC 的加工状态
     */
    Queued queue(MillEquipment mill, int sort, int camQueueStatus, int... ncStatuses) {
        return queueInSilo(mill, 1, sort, camQueueStatus, ncStatuses);
    }

    Queued queueInSilo(MillEquipment mill, int silo, int sort, int camQueueStatus, int... ncStatuses) {
        String tag = tag();
        Cam cam = new Cam();
        cam.setName("cam-" + tag);
        cam.setType(1);
        ctx.getBean(CamRepository.class).save(cam);
        Blank blank = new Blank();
        blank.setCamId(cam.getId());
        blank.setMachineId(mill.getId());
        blank.setMaterialId(1L);
        blank.setBrandId(1L);
        blank.setColorId(1L);
        blank.setSpecificationId(-1L);
        blank.setJig(1);
        blank.setSilo(silo);
        blank.setShape(1);
        blank.setBatch("B-" + tag);
        blank.setIsExist(true);
        ctx.getBean(BlankRepository.class).save(blank);
        List<Long> ncIds = new ArrayList<>();
        for (int i = 0; i < ncStatuses.length; i++) {
            File file = new File().setName("nc-" + tag + "-" + i + ".nc").setType(36).setCloudUrl("nc/" + tag + "-" + i + ".nc")
                    .setCreateTime((long) now() + i).setIsExternal(false).setIsExist(true);
            ctx.getBean(FileRepository.class).save(file);
            ctx.getBean(FileExtRepository.class).save(new FileExt().setFileId(file.getId()).setNcFileName("NC-" + tag + "-" + i)
                    .setMillStatus(ncStatuses[i]).setDownloadStatus(2).setEquipmentId(mill.getId()).setHasMilled(false));
            ctx.getBean(BlankHistoryRepository.class).save(new BlankHistory().setCamId(cam.getId()).setBlankId(blank.getId())
                    .setNcId(file.getId()).setMachineId(mill.getId()).setSilo(silo).setIsExist(true));
            ncIds.add(file.getId());
        }
        CamQueue camQueue = new CamQueue();
        camQueue.setCamId(cam.getId());
        camQueue.setEquipmentId(mill.getId());
        camQueue.setSiloCode(silo);
        camQueue.setBatch("B-" + tag);
        camQueue.setCamQueueStatus(camQueueStatus);
        camQueue.setSort(sort);
        ctx.getBean(CamQueueRepository.class).save(camQueue);
        return new Queued(cam.getId(), camQueue.getId(), ncIds);
    }

    /** 把 cam 队列从加工机上撤掉, 并多建一个 cam, 使两者的自增 id 错开 */
    void dropAndShift(Queued q) {
        ctx.getBean(CamQueueRepository.class).removeById(q.queueId());
        Cam spare = new Cam();
        spare.setName("spare-" + tag());
        ctx.getBean(CamRepository.class).save(spare);
    }

    CamQueue camQueue(Queued q) {
        return ctx.getBean(CamQueueRepository.class).getById(q.queueId());
    }

    FileExt fileExt(Long ncId) {
        return ctx.getBean(FileExtRepository.class).listByFileIds(List.of(ncId)).get(0);
    }

    static String aes(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 加工机请求的信封 {eData, sig, t} */
    static JSONObject envelope(Object payload) {
        long t = now();
        String eData = aes(JSON.toJSONString(payload));
        JSONObject body = new JSONObject();
        body.put("eData", eData);
        body.put("sig", md5("t:" + t + "eData:" + eData));
        body.put("t", t);
        return body;
    }

    /** 加工机 websocket 的 token: Base64(AES({eT})) */
    static String wsToken(long expireAt) {
        String encrypted = aes("{\"eT\":" + expireAt + "}");
        return Base64.getEncoder().encodeToString(encrypted.getBytes(StandardCharsets.UTF_8));
    }

    /** 真实 websocket 客户端, 收到的文本进队列 */
    static class WsClient implements WebSocket.Listener {
        final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        final CompletableFuture<Integer> closed = new CompletableFuture<>();
        private final StringBuilder text = new StringBuilder();
        WebSocket ws;

        static WsClient connect(String url) {
            WsClient client = new WsClient();
            client.ws = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create(url), client)
                    .orTimeout(10, TimeUnit.SECONDS).join();
            return client;
        }

        @Override
        public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
            text.append(data);
            if (last) {
                messages.add(text.toString());
                text.setLength(0);
            }
            webSocket.request(1);
            return null;
        }

        @Override
        public CompletionStage<?> onClose(WebSocket webSocket, int statusCode, String reason) {
            closed.complete(statusCode);
            return null;
        }

        @Override
        public void onError(WebSocket webSocket, Throwable error) {
            closed.completeExceptionally(error);
        }

        void send(String msg) {
            ws.sendText(msg, true).orTimeout(5, TimeUnit.SECONDS).join();
        }

        /** 等下一条满足条件的消息, 其它消息丢弃 */
        JSONObject next(java.util.function.Predicate<JSONObject> match) throws InterruptedException {
            long deadline = System.currentTimeMillis() + 10_000;
            while (System.currentTimeMillis() < deadline) {
                String msg = messages.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                if (msg == null) {
                    break;
                }
                if (msg.startsWith("{")) {
                    JSONObject json = JSON.parseObject(msg);
                    if (match.test(json)) {
                        return json;
                    }
                }
            }
            throw new AssertionError("no matching websocket message");
        }

        /** 等下一条指定 cmd 的加工机指令 */
        JSONObject command(String cmd) throws InterruptedException {
            return next(j -> cmd.equals(j.getString("cmd")));
        }

        void close() {
            if (!ws.isOutputClosed()) {
                ws.sendClose(WebSocket.NORMAL_CLOSURE, "bye").orTimeout(5, TimeUnit.SECONDS).join();
            }
        }
    }
}
