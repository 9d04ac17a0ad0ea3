package com.prinono.updentalpro.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.JobTestBase;
import com.prinono.updentalpro.job.MillFixture.WsClient;
import com.prinono.updentalpro.pojo.entity.ConnectedHotSpot;
import com.prinono.updentalpro.pojo.entity.HotSpot;
import com.prinono.updentalpro.repository.ConnectedHotSpotRepository;
import com.prinono.updentalpro.repository.HotSpotRepository;
import com.prinono.updentalpro.repository.WebSocketDBRepository;
import com.prinono.updentalpro.service.WebSocketService;

import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import javax.websocket.Session;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.server.LocalServerPort;

/**
 * 界面 websocket: 取连接地址、连接、推送与心跳
 */
class WebSocketJobsTest extends JobTestBase {

    @LocalServerPort
    private int port;
    @Autowired
    private WebSocketService webSocketService;
    @Autowired
    private WebSocketDBRepository webSocketDBRepository;
    @Autowired
    private ConnectedHotSpotRepository connectedHotSpotRepository;
    @Autowired
    private HotSpotRepository hotSpotRepository;


    /** 不属于本机的客户端 ip, 每次不同 */
    private static String clientIp() {
        ThreadLocalRandom r = ThreadLocalRandom.current();
        return "10." + r.nextInt(1, 255) + "." + r.nextInt(1, 255) + "." + r.nextInt(1, 255);
    }

    private WsClient connectWeb(String sid, String query) {
        return WsClient.connect("ws://127.0.0.1:" + port + "/websocket/ws/web/" + sid + query);
    }

    @Test
    void webClientConnectsWithIssuedUrlAndReceivesPushes() throws Exception {
        String sid = clientIp();
        JSONObject ans = getJson("/websocket/getWebSocketUrl?sid=" + sid);
        assertEquals(200, ans.getIntValue("code"));
        String url = ans.getJSONObject("data").getString("websocketUrl");
        String prefix = "/websocket/ws/web/" + sid + "?token=";
        assertTrue(url.startsWith("ws://127.0.0.1:") && url.contains(prefix), url);

        WsClient web = connectWeb(sid, url.substring(url.indexOf("?")));
        try {
            await(() -> connectedHotSpotRepository.getOneByClientIp(sid) != null);
            assertEquals(1, webSocketDBRepository.getSingleByIdentify("web:" + sid).getIsAlive());
            // 外来客户端记为已连入热点
            ConnectedHotSpot connected = connectedHotSpotRepository.getOneByClientIp(sid);
            assertTrue(connected.getIsConnect());

            // 推送到所有界面连接
            assertEquals(200, getJson("/localNet/mill/imitateSocket?type=8").getIntValue("code"));
            JSONObject push = web.next(j -> "processing_homepage_data_change".equals(j.getString("type")));
            assertNotNull(push.get("random"));

            // 界面任何消息都刷新心跳时间
            webSocketService.get("web", sid).setLastHeart(0L);
            web.send("pong");
            await(() -> webSocketService.get("web", sid).getLastHeart() > 0);
        } finally {
            web.close();
        }
        // 关闭在 onClose 里异步落库
        await(() -> webSocketService.get("web", sid) == null
                && webSocketDBRepository.getSingleByIdentify("web:" + sid).getIsAlive() == 0
                && !connectedHotSpotRepository.getOneByClientIp(sid).getIsConnect());

        // 缺少 sid: 400
        assertEquals(400, mockMvc.perform(get("/websocket/getWebSocketUrl")).andReturn().getResponse().getStatus());
    }

    @Test
    void reconnectedClientOutlivesTheCloseOfItsOldSocket() throws Exception {
        String sid = clientIp();
        WsClient old = connectWeb(sid, "");
        await(() -> webSocketService.get("web", sid) != null);
        Session oldSession = webSocketService.get("web", sid).getSession();
        WsClient current = connectWeb(sid, "");
        try {
            await(() -> webSocketService.get("web", sid).getSession() != oldSession);
            old.close();
            old.closed.get(10, TimeUnit.SECONDS);
            Thread.sleep(500);
            assertNotNull(webSocketService.get("web", sid));
            assertFalse(current.closed.isDone());
        } finally {
            current.close();
        }
    }

    @Test
    void silentClientIsDroppedOnNextPush() throws Exception {
        String sid = clientIp();
        WsClient web = connectWeb(sid, "");
        await(() -> webSocketService.get("web", sid) != null);
        // 超过 60 秒没有心跳
        webSocketService.get("web", sid).setLastHeart(System.currentTimeMillis() / 1000 - 120);
        getJson("/localNet/mill/imitateSocket?type=8");
        assertEquals(1013, web.closed.get(10, TimeUnit.SECONDS));
        await(() -> webSocketService.get("web", sid) == null);
    }

    @Test
    void closedHotspotRefusesOtherHostsButNotThisOne() throws Exception {
        HotSpot hotSpot = hotSpotRepository.getOne();
        boolean created = hotSpot == null;
        Boolean before = created ? null : hotSpot.getIsConnectable();
        if (created) {
            hotSpot = new HotSpot();
        }
        hotSpot.setIsConnectable(false);
        hotSpotRepository.saveOrUpdate(hotSpot);
        try {
            String sid = clientIp();
            WsClient other = connectWeb(sid, "");
            other.closed.get(10, TimeUnit.SECONDS);
            assertNull(webSocketService.get("web", sid));

            // 本机地址仍可连接
            WsClient local = connectWeb("127.0.0.1", "");
            try {
                await(() -> webSocketService.get("web", "127.0.0.1") != null);
                assertFalse(local.closed.isDone());
            } finally {
                local.close();
            }
        } finally {
            if (created) {
                hotSpotRepository.removeById(hotSpot.getId());
            } else {
                hotSpot.setIsConnectable(before);
                hotSpotRepository.saveOrUpdate(hotSpot);
            }
        }
    }
}
