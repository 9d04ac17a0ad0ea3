package com.prinono.updentalpro.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.JobTestBase;
import com.prinono.updentalpro.frame.serverfinder.ServerFinderService;
import com.prinono.updentalpro.pojo.entity.ConnectedHotSpot;
import com.prinono.updentalpro.pojo.entity.HotSpot;
import com.prinono.updentalpro.pojo.entity.LocalNetClient;
import com.prinono.updentalpro.pojo.request.HotSpotReq;
import com.prinono.updentalpro.repository.ConnectedHotSpotRepository;
import com.prinono.updentalpro.repository.HotSpotRepository;
import com.prinono.updentalpro.repository.LocalNetClientRepository;
import com.prinono.updentalpro.service.HotSpotService;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

/**
 * 局域网: 热点共享, UDP 寻址应答, 客户端网络工具
 */
class LanJobsTest extends JobTestBase {

    @Autowired
    private HotSpotRepository hotSpotRepository;
    @Autowired
    private ConnectedHotSpotRepository connectedHotSpotRepository;
    @Autowired
    private HotSpotService hotSpotService;
    @Autowired
    private ServerFinderService serverFinderService;
    @Autowired
    private LocalNetClientRepository localNetClientRepository;
    @Autowired
    private ConfigurableEnvironment env;

    private HotSpot original;
    private final String tag = UUID.randomUUID().toString().substring(0, 8);

    @BeforeEach
    void keepHotSpot() {
        original = hotSpotRepository.getOne();
    }

    /** 热点设置是全局的一条: 还原成测试前的样子(原来没有就删掉自己建的那条, 寻址服务回到默认可连) */
    @AfterEach
    void restoreHotSpot() {
        if (original == null) {
            HotSpot mine = hotSpotRepository.getOne();
            if (mine != null) {
                hotSpotRepository.removeById(mine.getId());
            }
            serverFinderService.removeCallbackData();
            serverFinderService.startConnect();
        } else {
            hotSpotService.updateMyHotSpot(new HotSpotReq().setHotSpotName(original.getName()).setPassword(original.getPassword())
                    .setIsNeedPassword(Boolean.TRUE.equals(original.getIsNeedPassword()))
                    .setIsConnectable(!Boolean.FALSE.equals(original.getIsConnectable())));
        }
    }

    // ---------- 热点 ----------

    @Test
    void hotSpotIsSharedClientsConnectAndAreDisconnected() throws Exception {
        String name = "jt-lab-" + tag;
        assertEquals(200, updateHotSpot(name, true, "Ab12", true).getIntValue("code"));
        HotSpot stored = hotSpotRepository.getOne();
        assertEquals(name, stored.getName());
        assertEquals("Ab12", stored.getPassword());
        assertTrue(stored.getIsNeedPassword());
        assertTrue(stored.getIsConnectable());

        JSONObject mine = getJson("/localNet/hotSpot/getMyHotSpot").getJSONObject("data");
        assertEquals(name, mine.getString("hotSpotName"));
        assertEquals("127.0.0.1", mine.getString("ip"));
        assertTrue(mine.getBooleanValue("isNeedPassword"));
        assertTrue(mine.getBooleanValue("isConnectable"));

        // 两台客户端用密码接入(密码不分大小写)
        String ipA = "203.0.113.71", ipB = "203.0.113.72";
        assertEquals(200, connect(ipA, "PC-A-" + tag, "Ab12").getIntValue("code"));
        assertEquals(200, connect(ipB, "PC-B-" + tag, "aB12").getIntValue("code"));
        assertEquals("PC-A-" + tag, connectedHotSpotRepository.getOneByClientIp(ipA).getClientHotSpotName());
        assertFalse(connectedHotSpotRepository.getOneByClientIp(ipB).getIsConnect());
        assertTrue(getJson("/localNet/hotSpot/getHotSpot?clientIp=" + ipA).getJSONObject("data").getBooleanValue("isConnecting"));
        assertFalse(getJson("/localNet/hotSpot/getHotSpot?clientIp=198.51.100.9").getJSONObject("data").getBooleanValue("isConnecting"));

        // 密码错: 拒绝, 不记录
        JSONObject refused = connect("203.0.113.73", "PC-C", "bad");
        assertEquals(5500004, refused.getIntValue("code"));
        assertEquals("热点密码错误", refused.getString("msg"));
        assertNull(connectedHotSpotRepository.getOneByClientIp("203.0.113.73"));

        // 客户端的网页 websocket 连上后才算在线
        List<WebSocket> sockets = new ArrayList<>();
        try {
            sockets.add(openWebSocket(ipA));
            sockets.add(openWebSocket(ipB));
            await(() -> isConnected(ipA) && isConnected(ipB));
            List<String> listed = connectedIps();
            assertTrue(listed.containsAll(Arrays.asList(ipA, ipB)), listed.toString());
            JSONObject a = getJson("/localNet/hotSpot/getConnectedList").getJSONArray("data").toJavaList(JSONObject.class).stream()
                    .filter(e -> ipA.equals(e.getString("ip"))).findFirst().orElseThrow();
            assertEquals("PC-A-" + tag, a.getString("hotSpotName"));

            // 断开 A
            assertEquals(200, getJson("/localNet/hotSpot/disConnect?clientIp=" + ipA + "&type=1").getIntValue("code"));
            assertFalse(connectedHotSpotRepository.getOneByClientIp(ipA).getIsConnect());
            assertFalse(connectedIps().contains(ipA));
            assertTrue(connectedIps().contains(ipB));
        } finally {
            for (WebSocket socket : sockets) {
                socket.sendClose(WebSocket.NORMAL_CLOSURE, "bye").get(5, TimeUnit.SECONDS);
            }
        }
    }

    @Test
    void hotSpotRules() throws Exception {
        String name = "jt-rule-" + tag;
        updateHotSpot(name, true, "1111", true);
        String ip = "203.0.113.81";
        connect(ip, "PC-R-" + tag, "1111");
        List<WebSocket> sockets = new ArrayList<>();
        try {
            sockets.add(openWebSocket(ip));
            await(() -> isConnected(ip));

            // 改密码: 所有已连的客户端掉线
            updateHotSpot(name, true, "2222", true);
            assertFalse(connectedHotSpotRepository.getOneByClientIp(ip).getIsConnect());
            assertEquals(5500004, connect(ip, "PC-R-" + tag, "1111").getIntValue("code"));

            // 不要密码时什么密码都放行
            updateHotSpot(name, false, "2222", true);
            assertEquals(200, connect("203.0.113.82", "PC-S-" + tag, null).getIntValue("code"));
            assertNotNull(connectedHotSpotRepository.getOneByClientIp("203.0.113.82"));

            // 空的 clientIp 当作本机: 成功但不记录
            assertEquals(200, connect("", "PC-EMPTY-" + tag, null).getIntValue("code"));
            assertTrue(connectedHotSpotRepository.list().stream().noneMatch(c -> ("PC-EMPTY-" + tag).equals(c.getClientHotSpotName())));

            // 关闭可连接: 拒绝接入
            updateHotSpot(name, false, null, false);
            JSONObject closed = connect("203.0.113.83", "PC-T", null);
            assertEquals(5500003, closed.getIntValue("code"));
            assertNull(connectedHotSpotRepository.getOneByClientIp("203.0.113.83"));
        } finally {
            for (WebSocket socket : sockets) {
                socket.sendClose(WebSocket.NORMAL_CLOSURE, "bye").get(5, TimeUnit.SECONDS);
            }
        }
    }

    // ---------- UDP 寻址 ----------

    @Test
    void serverFinderAnswersMagicWithServerInfo() throws Exception {
        int port = env.getProperty("config.server-finder.port", Integer.class, 10300);
        String name = "jt-finder-" + tag;
        updateHotSpot(name, false, null, true);

        byte[] answer = probe(port, "UP3D", 2);
        assertNotNull(answer, "寻址服务没有回答");
        JSONObject info = decode(answer, port);
        assertEquals(200, info.getIntValue("code"));
        assertEquals(name, info.getString("terminal"));
        assertFalse(info.getBooleanValue("isNeedPassword"));
        assertEquals(port, info.getIntValue("port"));
        assertEquals("soreal", info.getString("source"));
        Document serverId = mongoTemplate.findOne(Query.query(Criteria.where("k").is("server_id")), Document.class, "persist_cache");
        assertEquals(serverId == null ? null : serverId.getString("v"), info.getString("serverId"));

        // 其他来源(CNC 端)也回答
        assertNotNull(probe(port, "UP3D", 1));
        // magic 不对: 不回答
        assertNull(probe(port, "ABCD", 2));
    }

    @Test
    void serverFinderFollowsHotSpotSettings() throws Exception {
        int port = env.getProperty("config.server-finder.port", Integer.class, 10300);
        updateHotSpot("jt-f1-" + tag, false, null, true);
        assertEquals("jt-f1-" + tag, decode(probe(port, "UP3D", 2), port).getString("terminal"));

        // 改名和改密码要求后, 应答随之更新
        updateHotSpot("jt-f2-" + tag, true, "9", true);
        JSONObject info = decode(probe(port, "UP3D", 2), port);
        assertEquals("jt-f2-" + tag, info.getString("terminal"));
        assertTrue(info.getBooleanValue("isNeedPassword"));

        // 不允许连接: 沉默; 再打开又回答
        updateHotSpot("jt-f2-" + tag, true, "9", false);
        assertNull(probe(port, "UP3D", 2));
        updateHotSpot("jt-f2-" + tag, true, "9", true);
        assertNotNull(probe(port, "UP3D", 2));
    }

    // ---------- 网络工具 ----------

    @Test
    void netUtilitiesAnswerClients() throws Exception {
        JSONObject ping = getJson("/localNet/net/ping");
        assertEquals(200, ping.getIntValue("code"));
        assertTrue(ping.getBooleanValue("data"));

        // 本机 IP: 每个都是本机非回环网卡上的地址
        String localIps = getJson("/localNet/net/getLocalIp").getString("data");
        for (String ip : localIps.isEmpty() ? new String[0] : localIps.split(",")) {
            InetAddress address = InetAddress.getByName(ip);
            assertFalse(address.isLoopbackAddress(), ip);
            assertNotNull(NetworkInterface.getByInetAddress(address), ip);
        }

        // 记录两个服务器 IP: 旧的一条早一天, 新的通过接口保存(两次只出现一次)
        String oldIp = "198.51.100." + (10 + Math.abs(tag.hashCode() % 200));
        String newIp = "198.51.100." + (11 + Math.abs(tag.hashCode() % 200));
        localNetClientRepository.save(new LocalNetClient().setIp(oldIp).setGmtCreate(System.currentTimeMillis() / 1000 - 86400));
        assertEquals(200, call(post("/localNet/net/saveNewestIp").param("ip", newIp)).getIntValue("code"));
        assertEquals(200, call(post("/localNet/net/saveNewestIp").param("ip", newIp)).getIntValue("code"));
        assertEquals(2, localNetClientRepository.list().stream().filter(c -> newIp.equals(c.getIp())).count());

        JSONArray ips = getJson("/localNet/net/getLastTimeAndLocalIp").getJSONArray("data");
        assertEquals("127.0.0.1", ips.getJSONObject(0).getString("address"));
        assertEquals(1, ips.getJSONObject(0).getIntValue("type"));
        assertEquals(newIp, ips.getJSONObject(1).getString("address"));
        assertEquals(2, ips.getJSONObject(1).getIntValue("type"));
        List<JSONObject> rest = ips.toJavaList(JSONObject.class).subList(2, ips.size());
        assertTrue(rest.stream().anyMatch(e -> oldIp.equals(e.getString("address")) && e.getIntValue("type") == 0));
        assertTrue(rest.stream().noneMatch(e -> newIp.equals(e.getString("address"))));

        // 未授权(替身总是拒绝)时按默认配置, 本机就是服务器
        JSONObject seek = postJson("/localNet/net/seekConnection", "{}");
        assertEquals(200, seek.getIntValue("code"));
        assertEquals("Successful Connected! WelCome!", seek.getString("data"));

        assertTrue(postJson("/localNet/net/judgeClientCompatible", Map.of("version", "0.0.1")).getBooleanValue("data"));
        assertTrue(getJson("/localNet/net/isOnline").getBooleanValue("data"));
        assertEquals("127.0.0.1", call(get("/localNet/net/getRemoteIp").with(r -> {
            r.setRemoteAddr("0:0:0:0:0:0:0:1");
            return r;
        })).getString("data"));
        assertEquals("203.0.113.5", call(get("/localNet/net/getRemoteIp").with(r -> {
            r.setRemoteAddr("203.0.113.5");
            return r;
        })).getString("data"));

        // 版本号写错
        JSONObject bad = postJson("/localNet/net/judgeClientCompatible", Map.of("version", "v3.2"));
        assertEquals(500, bad.getIntValue("code"));
        assertEquals("客户端版本号不正确", bad.getString("msg"));
    }

    @Test
    void clientCompatibilityComparesVersionsNumerically() throws Exception {
        String current = env.getProperty("client-version");
        String[] parts = current.split("\\.");
        int major = Integer.parseInt(parts[0]);
        assertTrue(compatible(current));
        assertTrue(compatible(current + ".0"));
        assertFalse(compatible(current + ".1"));
        // 按数字比较: 次版本 +10 更新(字符串比较会判反)
        assertFalse(compatible(major + "." + (parts.length > 1 ? Integer.parseInt(parts[1]) + 10 : 10)));
        assertFalse(compatible((major + 1) + ".0"));
        if (major > 0) {
            assertTrue(compatible((major - 1) + ".99.99"));
        }
        assertEquals(500, postJson("/localNet/net/judgeClientCompatible", "{\"version\":\"\"}").getIntValue("code"));
    }

    @Test
    void isOnlineIsFalseWhenCloudUnreachable() throws Exception {
        try (AutoCloseable ignored = FakeCloud.offline(env)) {
            JSONObject online = getJson("/localNet/net/isOnline");
            assertEquals(200, online.getIntValue("code"));
            assertFalse(online.getBooleanValue("data"));
        }
        assertTrue(getJson("/localNet/net/isOnline").getBooleanValue("data"));
    }

    // ---------- 工具 ----------

    private boolean compatible(String version) throws Exception {
        JSONObject r = postJson("/localNet/net/judgeClientCompatible", Map.of("version", version));
        assertEquals(200, r.getIntValue("code"), version);
        return r.getBooleanValue("data");
    }

    private JSONObject updateHotSpot(String name, boolean needPassword, String password, boolean connectable) throws Exception {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("hotSpotName", name);
        body.put("isNeedPassword", needPassword);
        body.put("password", password);
        body.put("isConnectable", connectable);
        return postJson("/localNet/hotSpot/updateMyHotSpot", body);
    }

    private JSONObject connect(String clientIp, String clientName, String password) throws Exception {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("clientIp", clientIp);
        body.put("clientHotSpotName", clientName);
        body.put("password", password);
        return postJson("/localNet/hotSpot/connect", body);
    }

    private boolean isConnected(String ip) {
        ConnectedHotSpot c = connectedHotSpotRepository.getOneByClientIp(ip);
        return c != null && Boolean.TRUE.equals(c.getIsConnect());
    }

    private List<String> connectedIps() throws Exception {
        JSONArray list = getJson("/localNet/hotSpot/getConnectedList").getJSONArray("data");
        List<String> ips = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ips.add(list.getJSONObject(i).getString("ip"));
        }
        return ips;
    }

    private WebSocket openWebSocket(String sid) throws Exception {
        String port = env.getProperty("local.server.port", env.getProperty("server.port", "10300"));
        return HttpClient.newHttpClient().newWebSocketBuilder()
                .buildAsync(URI.create("ws://127.0.0.1:" + port + "/websocket/ws/web/" + sid), new WebSocket.Listener() {
                })
                .get(10, TimeUnit.SECONDS);
    }

    /** 发一个 8 字节寻址包, 返回应答, 1.5 秒内没有应答返回 null */
    private static byte[] probe(int port, String magic, int source) throws Exception {
        byte[] data = new byte[8];
        System.arraycopy(magic.getBytes(StandardCharsets.US_ASCII), 0, data, 0, 4);
        data[4] = (byte) source;
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            socket.setSoTimeout(1500);
            socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
            byte[] buffer = new byte[4096];
            DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(answer);
            } catch (SocketTimeoutException e) {
                return null;
            }
            return Arrays.copyOf(buffer, answer.getLength());
        }
    }

    /** 应答: magic(4) + 端口(4) + json 长度(4) + json */
    private static JSONObject decode(byte[] answer, int port) {
        assertNotNull(answer, "寻址服务没有回答");
        ByteBuffer buffer = ByteBuffer.wrap(answer);
        assertEquals("UP3D", new String(answer, 0, 4, StandardCharsets.US_ASCII));
        assertEquals(port, buffer.getInt(4));
        int length = buffer.getInt(8);
        assertEquals(answer.length - 12, length);
        return JSON.parseObject(new String(answer, 12, length, StandardCharsets.UTF_8));
    }
}
