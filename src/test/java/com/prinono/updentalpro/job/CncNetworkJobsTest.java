package com.prinono.updentalpro.job;

import static com.prinono.updentalpro.job.MillFixture.envelope;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinono.chair.saas.uplink.cncServer.interfaces.FaultRepository;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentFaultLogDto;
import com.prinono.updentalpro.JobTestBase;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.job.MillFixture.WsClient;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.pojo.entity.WebsocketDB;
import com.prinono.updentalpro.repository.WebSocketDBRepository;
import com.prinono.updentalpro.service.WebSocketHeartBeatChecker;
import com.prinono.updentalpro.service.WebSocketService;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * 局域网发现/连接加工机 (UDP), 加工机 → 服务器 HTTP 接口 (加密信封), 加工机 websocket 通道
 */
class CncNetworkJobsTest extends JobTestBase {

    private static final String CNC_API = "/cloudServer/cloud/cnc/";

    @LocalServerPort
    private int port;
    @Autowired
    private ApplicationContext ctx;
    @Autowired
    private FaultRepository faultRepository;
    @Autowired
    private WebSocketService webSocketService;
    @Autowired
    private WebSocketDBRepository webSocketDBRepository;
    @Autowired
    private WebSocketHeartBeatChecker webSocketHeartBeatChecker;

    private MillFixture fx;

    @BeforeEach
    void setUp() {
        fx = new MillFixture(ctx);
    }

    private JSONObject millPost(String method, Object payload) throws Exception {
        return postJson(CNC_API + method, envelope(payload));
    }

    private int status(MillEquipment m) {
        return fx.reload(m).getEquipmentStatus();
    }

    private String wsUrl(String cncMark, String token) {
        return "ws://127.0.0.1:" + port + "/websocket/ws/equipment/" + cncMark + "?token=" + token;
    }

    private WsClient connectMill(String cncMark) {
        return WsClient.connect(wsUrl(cncMark, MillFixture.wsToken(MillFixture.now() + 3600)));
    }

    // ---------- 加工机 → 服务器 HTTP 接口 ----------

    @Test
    void millHttpMessagesChangeTheEquipmentRecord() throws Exception {
        String tag = MillFixture.tag();
        MillEquipment mill = fx.mill(tag, 1);

        JSONObject running = millPost("runningStatus", Map.of("hardwareCode", mill.getHardwareCode(), "cncMark", mill.getCncMark(),
                "runningStatus", 1, "pressure", 1, "cleaner", 0, "saveDoor", 1, "binDoor", 0));
        assertEquals(200, running.getIntValue("code"));
        assertTrue(running.getBooleanValue("data"));
        MillEquipment stored = fx.reload(mill);
        // 离线的加工机上报运行状态即转为空闲, 指示灯状态入库
        assertEquals(2, stored.getEquipmentStatus());
        assertEquals(1, stored.getRunStatus());
        assertEquals(1, stored.getSaveDoor());
        assertEquals(0, stored.getBinDoor());

        int t = MillFixture.now();
        millPost("fault", Map.of("hardwareCode", mill.getHardwareCode(), "errCode", "1023", "errMsg", "nc download", "errTime", t - 60, "sendToUser", true));
        millPost("fault", Map.of("hardwareCode", mill.getHardwareCode(), "errCode", "2001", "errMsg", "spindle", "errTime", t, "sendToUser", false));
        List<EquipmentFaultLogDto> faults = faultRepository.listByEquipmentId(mill.getId());
        faults.sort(Comparator.comparing(EquipmentFaultLogDto::getFaultTime));
        assertEquals(List.of("1023", "2001"), faults.stream().map(EquipmentFaultLogDto::getFaultCode).collect(Collectors.toList()));
        assertEquals("spindle", faults.get(1).getFaultMemo());

        // 签名不符: 400, 记录不变
        JSONObject forged = envelope(Map.of("hardwareCode", mill.getHardwareCode(), "cncMark", mill.getCncMark(), "runningStatus", 0,
                "pressure", 0, "cleaner", 1, "saveDoor", 0, "binDoor", 1));
        forged.put("sig", MillFixture.md5("forged"));
        MockHttpServletResponse refused = mockMvc.perform(post(CNC_API + "runningStatus").contentType(MediaType.APPLICATION_JSON)
                .content(forged.toJSONString())).andReturn().getResponse();
        assertEquals(400, refused.getStatus());
        assertEquals(400, JSON.parseObject(refused.getContentAsString()).getIntValue("code"));
        assertEquals(1, fx.reload(mill).getRunStatus());
        assertEquals(1, fx.reload(mill).getSaveDoor());
    }

    @Test
    void millReportsDriveOnlineAndOfflineStatus() throws Exception {
        String tag = MillFixture.tag();
        MillEquipment a = fx.mill(tag + "a", 2);
        // 同一台 cnc 下的第二台加工机
        MillEquipment b = fx.mill(tag + "b", 2);
        millEquipmentRepository.updateById(new MillEquipment().setId(b.getId()).setCncMark(a.getCncMark()));

        // 非局域网模式 → 离线; 局域网模式 (3) → 空闲
        millPost("currentStatus", Map.of("hardwareCode", a.getHardwareCode(), "cncMark", a.getCncMark(), "model", 1));
        assertEquals(1, status(a));
        millPost("currentStatus", Map.of("hardwareCode", a.getHardwareCode(), "cncMark", a.getCncMark(), "model", 3));
        assertEquals(2, status(a));

        // 单台下线
        millPost("equipmentOffLine", Map.of("hardwareCode", a.getHardwareCode(), "cncMark", a.getCncMark()));
        assertEquals(1, status(a));
        assertEquals(2, status(b));

        // cnc 下线: 其下所有加工机离线
        millPost("runningStatus", Map.of("hardwareCode", a.getHardwareCode(), "cncMark", a.getCncMark(), "runningStatus", 1,
                "pressure", 1, "cleaner", 0, "saveDoor", 0, "binDoor", 0));
        assertEquals(2, status(a));
        millPost("cncOffLine", Map.of("cncMark", a.getCncMark()));
        assertEquals(1, status(a));
        assertEquals(1, status(b));

        // 未登记的加工机上报运行状态: false, 不新建记录
        String unknown = "HW-none-" + tag;
        JSONObject ans = millPost("runningStatus", Map.of("hardwareCode", unknown, "cncMark", "x", "runningStatus", 1,
                "pressure", 1, "cleaner", 0, "saveDoor", 0, "binDoor", 0));
        assertEquals(200, ans.getIntValue("code"));
        assertFalse(ans.getBooleanValue("data"));
        assertNull(millEquipmentRepository.selectByHardwareCodeContainDelete(unknown));
    }

    @Test
    void saveEquipmentInfoRegistersNewMillsOnceLoggedIn() throws Exception {
        String tag = MillFixture.tag();
        List<Map<String, Object>> infos = List.of(
                Map.of("hardwareCode", "HW-" + tag + "-1", "cncMark", "MK-" + tag, "model", "UPMILL P5", "subModel", "2-7-1", "cncVersion", "1.0", "axes", 5),
                Map.of("hardwareCode", "HW-" + tag + "-2", "cncMark", "MK-" + tag, "model", "UPMILL P4", "subModel", "1-9-2", "cncVersion", "1.0", "axes", 4));
        boolean loggedIn = false;
        if (tokenRepository.list().isEmpty()) {
            // 未登录: 拒绝登记
            JSONObject refused = millPost("saveEquipmentInfo", infos);
            assertEquals(StateCodeEnum.THERE_ARE_CURRENTLY_NO_TOKENS_AVAILABLE.getCode(), refused.getIntValue("code"));
            assertNull(millEquipmentRepository.selectByHardwareCodeContainDelete("HW-" + tag + "-1"));
            loggedIn = loginIfNeeded("mill-" + MillFixture.tag(), 1);
        }
        try {
            assertEquals(200, millPost("saveEquipmentInfo", infos).getIntValue("code"));
            MillEquipment first = millEquipmentRepository.selectByHardwareCodeContainDelete("HW-" + tag + "-1");
            MillEquipment second = millEquipmentRepository.selectByHardwareCodeContainDelete("HW-" + tag + "-2");
            assertEquals(2, first.getEquipmentStatus());
            assertEquals("HW-" + tag + "-1", first.getName());
            assertEquals(3, first.getEquipmentType());
            assertEquals(2, second.getEquipmentType());
            assertEquals("127.0.0.1", first.getCncIp());

            // 再次上报同一硬件码: 更新而不新增, 改过的名称保留
            millEquipmentRepository.updateById(new MillEquipment().setId(first.getId()).setName("renamed-" + tag));
            millPost("saveEquipmentInfo", List.of(Map.of("hardwareCode", "HW-" + tag + "-1", "cncMark", "MK-" + tag,
                    "model", "UPMILL P5", "subModel", "2-7-1", "cncVersion", "2.0")));
            long count = millEquipmentRepository.list().stream().filter(e -> ("HW-" + tag + "-1").equals(e.getHardwareCode())).count();
            assertEquals(1, count);
            MillEquipment updated = fx.reload(first);
            assertEquals("2.0", updated.getCncVersion());
            assertEquals("renamed-" + tag, updated.getName());
        } finally {
            logoutIf(loggedIn);
        }
    }

    // ---------- 局域网发现/连接加工机 (UDP) ----------

    /** 本机的加工机应答: 按替身协议回答 scan / switchMode, 切到局域网模式后经 HTTP 登记自己 */
    private class Responder implements AutoCloseable {
        final DatagramSocket socket;
        final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
        final String cncMark;
        final String hardwareCode;
        final Thread thread;

        Responder(String tag) throws SocketException {
            cncMark = "MK-" + tag;
            hardwareCode = "HW-" + tag;
            socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", Integer.getInteger("cnc.udp.port", 10310)));
            thread = new Thread(this::loop);
            thread.setDaemon(true);
            thread.start();
        }

        private void loop() {
            byte[] buf = new byte[65535];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    socket.receive(packet);
                    JSONObject msg = JSON.parseObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                    received.add(msg);
                    JSONObject reply = new JSONObject();
                    reply.put("type", msg.getString("type"));
                    if ("scan".equals(msg.getString("type"))) {
                        JSONObject cnc = new JSONObject();
                        cnc.put("id", "pc-" + cncMark);
                        cnc.put("rid", "");
                        cnc.put("frontId", "");
                        cnc.put("cncMark", cncMark);
                        cnc.put("type", "1");
                        cnc.put("ver", "t");
                        // 第二台状态 5, 扫描结果中应被排除
                        cnc.put("equipments", List.of(
                                Map.of("hardwareCode", hardwareCode, "cncMark", cncMark, "model", "UPMILL P5", "subModel", "2-4-4", "status", "2"),
                                Map.of("hardwareCode", hardwareCode + "-x", "cncMark", cncMark, "model", "UPMILL P5", "subModel", "2-4-4", "status", "5")));
                        reply.put("cnc", cnc);
                    } else {
                        reply.put("code", 0);
                        reply.put("msg", "ok");
                        reply.put("mode", msg.getInteger("mode"));
                        reply.put("cncMark", cncMark);
                    }
                    byte[] bytes = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(bytes, bytes.length, packet.getAddress(), packet.getPort()));
                    if ("switchMode".equals(msg.getString("type")) && msg.getIntValue("mode") == 3) {
                        register(msg.getIntValue("port"));
                    }
                } catch (Exception e) {
                    if (!socket.isClosed()) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /** 像加工机一样经真实 HTTP 登记自己 */
        private void register(int serverPort) throws Exception {
            String body = envelope(List.of(Map.of("hardwareCode", hardwareCode, "cncMark", cncMark, "model", "UPMILL P5",
                    "subModel", "2-4-4", "cncVersion", "t"))).toJSONString();
            HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + serverPort + CNC_API + "saveEquipmentInfo"))
                    .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body)).build();
            HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        }

        JSONObject nextOf(String type) throws InterruptedException {
            long deadline = System.currentTimeMillis() + 10_000;
            JSONObject msg;
            while ((msg = received.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
                if (type.equals(msg.getString("type"))) {
                    return msg;
                }
            }
            throw new AssertionError("no " + type + " datagram");
        }

        @Override
        public void close() {
            socket.close();
        }
    }

    private JSONObject scanned(String cncMark) throws Exception {
        JSONObject scan = getJson("/cncUdpOperate/scanCnc?delay=1500");
        assertEquals(200, scan.getIntValue("code"), scan.toJSONString());
        return scan.getJSONArray("data").stream().map(o -> (JSONObject) o)
                .filter(o -> cncMark.equals(o.getString("cncMark"))).findFirst().orElseThrow(() -> new AssertionError("mill not scanned"));
    }

    @Test
    void scanFindsTheMillAndConnectLetsItRegister() throws Exception {
        String tag = MillFixture.tag();
        boolean loggedIn = loginIfNeeded("mill-" + MillFixture.tag(), 1);
        try (Responder mill = new Responder(tag)) {
            JSONObject found = scanned(mill.cncMark);
            assertEquals("127.0.0.1", found.getString("ip"));
            assertFalse(found.getBooleanValue("isConnectedLocal"));
            JSONArray equipments = found.getJSONArray("equipments");
            assertEquals(1, equipments.size());
            assertEquals(mill.hardwareCode, equipments.getJSONObject(0).getString("hardwareCode"));
            assertEquals(1, equipments.getJSONObject(0).getIntValue("type"));

            JSONObject connect = postJson("/cncUdpOperate/connectCnc", Map.of("ip", "127.0.0.1"));
            assertEquals(200, connect.getIntValue("code"), connect.toJSONString());
            assertEquals(0, connect.getJSONObject("data").getIntValue("code"));
            assertEquals(mill.cncMark, connect.getJSONObject("data").getString("cncMark"));
            JSONObject switchMode = mill.nextOf("switchMode");
            assertEquals(3, switchMode.getIntValue("mode"));
            assertEquals(port, switchMode.getIntValue("port"));
            await(() -> millEquipmentRepository.selectByHardwareCodeContainDelete(mill.hardwareCode) != null);
            MillEquipment registered = millEquipmentRepository.selectByHardwareCodeContainDelete(mill.hardwareCode);
            assertEquals("127.0.0.1", registered.getCncIp());
            assertEquals(mill.cncMark, registered.getCncMark());

            // 加工机打开 websocket 后, 扫描结果标明已被本机连接
            WsClient ws = connectMill(mill.cncMark);
            try {
                await(() -> webSocketService.get("cnc", mill.cncMark) != null);
                assertTrue(scanned(mill.cncMark).getBooleanValue("isConnectedLocal"));
            } finally {
                ws.close();
            }

            // 断开: 向加工机 ip 发送切换到模式 1
            assertEquals(200, getJson("/cncUdpOperate/disConnectCnc?equipmentId=" + registered.getId()).getIntValue("code"));
            assertEquals(1, mill.nextOf("switchMode").getIntValue("mode"));
        } finally {
            logoutIf(loggedIn);
        }
    }

    @Test
    void connectWithoutAnsweringMillTimesOut() throws Exception {
        // 127.0.0.2 上没有加工机应答
        JSONObject ans = postJson("/cncUdpOperate/connectCnc", Map.of("ip", "127.0.0.2"));
        assertEquals(StateCodeEnum.CNC_UDP_CONNECT_TIMEOUT.getCode(), ans.getIntValue("code"));
    }

    // ---------- 加工机 websocket 通道 ----------

    @Test
    void millSocketIsRegisteredPingedAndMarksMillOfflineOnClose() throws Exception {
        MillEquipment mill = fx.mill(MillFixture.tag(), 2);
        WsClient ws = connectMill(mill.getCncMark());
        await(() -> webSocketService.get("cnc", mill.getCncMark()) != null);
        String identifier = "cnc:" + mill.getCncMark();
        await(() -> webSocketDBRepository.getSingleByIdentify(identifier) != null);
        assertEquals(1, webSocketDBRepository.getSingleByIdentify(identifier).getIsAlive());

        // 心跳: 服务器向加工机发 ping; 加工机发 ping 刷新心跳时间
        webSocketHeartBeatChecker.pingPong();
        assertEquals("ping", ws.messages.poll(10, TimeUnit.SECONDS));
        webSocketService.get("cnc", mill.getCncMark()).setLastHeart(0L);
        ws.send("ping");
        await(() -> webSocketService.get("cnc", mill.getCncMark()).getLastHeart() > 0);

        ws.close();
        await(() -> status(mill) == 1);
        await(() -> webSocketService.get("cnc", mill.getCncMark()) == null);
        WebsocketDB record = webSocketDBRepository.getSingleByIdentify(identifier);
        assertEquals(0, record.getIsAlive());
    }

    @Test
    void badOrExpiredTokenClosesTheMillSocket() throws Exception {
        MillEquipment bad = fx.mill(MillFixture.tag(), 2);
        WsClient ws = WsClient.connect(wsUrl(bad.getCncMark(), "not-a-token"));
        assertEquals(1008, ws.closed.get(10, TimeUnit.SECONDS));
        // 关闭即把该 cnc 下的加工机置为离线
        await(() -> status(bad) == 1);

        MillEquipment expired = fx.mill(MillFixture.tag(), 2);
        WsClient old = WsClient.connect(wsUrl(expired.getCncMark(), MillFixture.wsToken(MillFixture.now() - 10)));
        assertEquals(1008, old.closed.get(10, TimeUnit.SECONDS));
        await(() -> status(expired) == 1);
    }
}
