package com.prinono.updentalpro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.repository.MillEquipmentRepository;
import com.prinono.updentalpro.repository.TokenRepository;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BooleanSupplier;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;

/**
 * 整个程序(真实 bean)在本机替身 (MongoDB 27300, MinIO 9000, 云端 10400, OSS 9100) 上启动, 所有作业测试共用一个上下文
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
@AutoConfigureMockMvc
public abstract class JobTestBase {

    /** 测试建的虚拟机台所用的策略版本 */
    protected static final String STRATEGY_VERSION = "test-mill-1";

    @Autowired
    protected MockMvc mockMvc;

    @Autowired
    protected MongoTemplate mongoTemplate;

    @Autowired
    protected TokenRepository tokenRepository;

    @Autowired
    protected MillEquipmentRepository millEquipmentRepository;

    /** GET, 返回 R 的 json */
    protected JSONObject getJson(String url, Object... uriVars) throws Exception {
        return call(get(url, uriVars));
    }

    /** POST json 请求体, 返回 R 的 json */
    protected JSONObject postJson(String url, Object body) throws Exception {
        return call(post(url).contentType(MediaType.APPLICATION_JSON)
                .content(body instanceof String ? (String) body : JSON.toJSONString(body)));
    }

    protected JSONObject call(RequestBuilder request) throws Exception {
        String text = mockMvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        return JSON.parseObject(text);
    }

    /** 等条件成立, 最多 seconds 秒 */
    protected static void await(BooleanSupplier condition, int seconds, String what) throws InterruptedException {
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline, "等待超时: " + what);
            Thread.sleep(100);
        }
    }

    /** 等条件成立, 最多 10 秒 */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        await(condition, 10, "条件 10 秒内未成立");
    }

    /** 经登录接口登录 (云端替身接受任意账号, 密码 p), 返回 token */
    protected String login(String account, int accountType) throws Exception {
        JSONObject r = postJson("/localNet/net/token", Map.of("account", account, "password", "p", "accountType", accountType));
        assertEquals(200, r.getIntValue("code"), r.toJSONString());
        return r.getString("data");
    }

    /** 本机没有 token 时登录, 返回是否由本测试登录 */
    protected boolean loginIfNeeded(String account, int accountType) throws Exception {
        if (tokenRepository.getOne() != null) {
            return false;
        }
        login(account, accountType);
        return true;
    }

    protected JSONObject logout() throws Exception {
        return postJson("/localNet/login/logout", "{}");
    }

    /** 由本测试登录的才退出 */
    protected void logoutIf(boolean loggedIn) throws Exception {
        if (loggedIn) {
            logout();
        }
    }

    /** 以 prefix 开头的随机 11 位手机号 */
    protected static String randomPhone(String prefix) {
        return prefix + (10_000_000 + ThreadLocalRandom.current().nextInt(89_999_999));
    }

    /** 夹具: 支持某材料/形状与修复类型 */
    protected static JSONObject jig(long jigId, String name, String material, int shape, String... repairTypes) {
        JSONObject jig = new JSONObject();
        jig.put("jigId", jigId);
        jig.put("jigName", name);
        jig.put("jigPath", "up3d-local-bucket/updental/strategy/test/jig/" + name + ".stl");
        jig.put("jigPicPath", "up3d-local-bucket/updental/strategy/test/jig/" + name + ".png");
        jig.put("jigHeadCount", 3);
        jig.put("materialAnRepairRelationDtos", Collections.singletonList(
                new JSONObject().fluentPut("materialType", material).fluentPut("repairTypes", Arrays.asList(repairTypes))));
        jig.put("shapeMaterialDtos", Collections.singletonList(
                new JSONObject().fluentPut("shape", String.valueOf(shape)).fluentPut("materials", Collections.singletonList(material))));
        return jig;
    }

    /** 通过 saveEquipmentAndJig 建一台虚拟机台, 返回库里的机台 */
    protected MillEquipment saveVirtualMill(String name, String modeCode, List<JSONObject> jigs) throws Exception {
        JSONObject req = new JSONObject();
        req.put("machineId", 900L);
        req.put("machineName", name);
        req.put("modeCode", modeCode);
        req.put("version", STRATEGY_VERSION);
        req.put("argument", 5);
        req.put("blankVolume", 1);
        req.put("blankAuto", false);
        req.put("strategyPath", "up3d-local-bucket/updental/strategy/test/strategy.zip");
        req.put("machinePath", "up3d-local-bucket/updental/strategy/test/machine.json");
        req.put("machinePicPath", "up3d-local-bucket/updental/strategy/test/machine.png");
        req.put("jigs", jigs);
        JSONObject r = postJson("/localNet/mill/saveEquipmentAndJig", req);
        assertEquals(200, r.getIntValue("code"), r.toJSONString());
        return millEquipmentRepository.lambdaQuery().eq(MillEquipment::getName, name).one();
    }

    /** 2-4 型虚拟机台, 两个夹具: 氧化锆圆盘 (全冠/基底冠) 与玻璃陶瓷块料 (全冠) */
    protected MillEquipment saveVirtualMill(String name) throws Exception {
        return saveVirtualMill(name, "2-4", Arrays.asList(jig(95001, "ZrJig", "Zirconia", 1, "Crown", "Coping"),
                jig(95002, "GlassJig", "Glass", 2, "Crown")));
    }
}
