package com.prinono.updentalpro.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.JobTestBase;
import com.prinono.updentalpro.frame.interceptor.TokenContextHolder;
import com.prinono.updentalpro.pojo.dto.http.TokenReqDto;
import com.prinono.updentalpro.pojo.entity.Token;
import com.prinono.updentalpro.repository.ProductPermissionPointsRepository;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.TokenService;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * 云端登录与共享会话, 注册与找回密码, 公司与个人资料
 */
class AccountJobsTest extends JobTestBase {

    private static final long THIRTY_DAYS = 30L * 24 * 3600;

    @Autowired
    private ProductPermissionPointsRepository productPermissionPointsRepository;
    @Autowired
    private TokenService tokenService;
    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;
    @Value("${local.server.port}")
    private int port;

    private static String uniqueEmail() {
        return "u" + System.nanoTime() + "@test.example";
    }

    /** 以本机 ip 连上 web 推送通道, 收集推送文本 */
    private WebSocket openWebSocket(List<String> received) {
        return HttpClient.newHttpClient().newWebSocketBuilder()
                .buildAsync(URI.create("ws://127.0.0.1:" + port + "/websocket/ws/web/127.0.0.1"), new WebSocket.Listener() {
                    @Override
                    public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
                        received.add(data.toString());
                        webSocket.request(1);
                        return null;
                    }
                }).join();
    }

    private static boolean waitFor(List<String> received, String text) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            if (received.stream().anyMatch(m -> m.contains(text))) {
                return true;
            }
            TimeUnit.MILLISECONDS.sleep(100);
        }
        return false;
    }

    @Test
    void loginStoresSharedTokenAndLogoutClearsIt() throws Exception {
        List<String> received = new CopyOnWriteArrayList<>();
        WebSocket ws = openWebSocket(received);
        try {
            String phone = randomPhone("139");
            String jwt = login(phone, 1);

            // 只保存一份登录信息, 来自云端的用户/员工/公司
            List<Token> tokens = tokenRepository.list();
            assertEquals(1, tokens.size());
            Token token = tokens.get(0);
            assertEquals(jwt, token.getToken());
            assertEquals(1, token.getAccountType());
            assertEquals(phone, token.getPersonalInformationDto().getPhone());
            assertNotNull(token.getPersonalInformationDto().getStaffId());
            Long companyId = token.getCompanyInformationDto().getCompanyId();
            assertEquals("Company " + companyId, token.getCompanyInformationDto().getCompanyName());
            assertEquals(THIRTY_DAYS, token.getExpireTime() - token.getRequestTime());
            // 共享给后续云端调用
            assertEquals(jwt, TokenContextHolder.getToken());
            assertEquals(companyId, TokenContextHolder.getCompanyId());
            assertEquals(token.getPersonalInformationDto().getStaffId(), TokenContextHolder.getStaffId());

            JSONObject message = getJson("/localNet/net/getTokenMessage");
            assertEquals(jwt, message.getJSONObject("data").getString("token"));
            assertEquals(phone, message.getJSONObject("data").getJSONObject("personalInformationDto").getString("phone"));

            // 登录后的许可刷新: 云端未授权, 所有功能关闭
            for (long productId : new long[]{191, 12, 11, 3}) {
                assertNull(productPermissionPointsRepository.getByProductId(productId));
            }
            assertTrue(getJson("/onlineAuth/updentalProAuthInfo").getJSONObject("data").isEmpty());
            assertEquals(2, getJson("/onlineAuth/hasAuth?authType=4").getJSONObject("data").getIntValue("authStatus"));
            assertFalse(getJson("/onlineAuth/checkHotspotAuth").getBooleanValue("data"));
            assertFalse(getJson("/localNet/install/getInstallConfig").getJSONObject("data").getBooleanValue("openSoreal"));

            // 登出: 清除登录, 推送 user_login_out
            assertEquals(200, logout().getIntValue("code"));
            assertEquals(0, tokenRepository.count());
            assertNull(TokenContextHolder.getToken());
            assertTrue(waitFor(received, "user_login_out"), received.toString());

            // 无登录时取 token: 业务错误 5200004
            JSONObject none = getJson("/localNet/net/getTokenMessage");
            assertEquals(5200004, none.getIntValue("code"));
            assertNull(none.get("data"));
        } finally {
            ws.sendClose(WebSocket.NORMAL_CLOSURE, "done").join();
        }
    }

    @Test
    void tokenRoutesReplaceTheSingleLogin() throws Exception {
        List<String> received = new CopyOnWriteArrayList<>();
        WebSocket ws = openWebSocket(received);
        try {
            String phoneJwt = login(randomPhone("139"), 1);
            // 另一账号 (邮箱) 在别处登录得到的 token
            String email = uniqueEmail();
            String emailJwt = httpRemoteUrlService.token(new TokenReqDto().setUsername(email).setPassword("p")).getAccessToken();

            // 静默登录: 换成该 token 的账号, 无手机号即邮箱账号
            assertEquals(200, getJson("/localNet/token/refreshToken?token={t}", emailJwt).getIntValue("code"));
            List<Token> tokens = tokenRepository.list();
            assertEquals(1, tokens.size());
            assertEquals(emailJwt, tokens.get(0).getToken());
            assertEquals(2, tokens.get(0).getAccountType());
            assertEquals(email, tokens.get(0).getPersonalInformationDto().getEmail());
            assertEquals(emailJwt, TokenContextHolder.getToken());

            // getTokenV2: 再换回手机账号并推送给界面
            received.clear();
            assertEquals(phoneJwt, getJson("/localNet/net/getTokenV2?token={t}", phoneJwt).getString("data"));
            assertEquals(1, tokenRepository.count());
            assertEquals(phoneJwt, tokenRepository.getOne().getToken());
            assertTrue(waitFor(received, "user_login_for_token"), received.toString());

            // 下线所有终端: 无 token 头直接成功, 有则转给云端
            assertTrue(getJson("/localNet/net/logOutAllAgent").getBooleanValue("data"));
            assertTrue(call(get("/localNet/net/logOutAllAgent").header("token", phoneJwt)).getBooleanValue("data"));

            // 空账号: 云端拒绝 (401), 当前登录不变
            JSONObject refused = postJson("/localNet/net/token", Map.of("account", "", "password", "p", "accountType", 1));
            assertEquals(401, refused.getIntValue("code"));
            assertEquals(phoneJwt, tokenRepository.getOne().getToken());
            assertEquals(phoneJwt, TokenContextHolder.getToken());
        } finally {
            ws.sendClose(WebSocket.NORMAL_CLOSURE, "done").join();
        }
    }

    @Test
    void registerThenVerificationAndPasswordReset() throws Exception {
        String email = uniqueEmail();
        // 注册: 云端注册 -> 签隐私协议 -> 初始化公司与员工
        JSONObject registered = postJson("/localNet/login/v3/register", Map.of("account", email, "accountType", 2,
                "password", "x", "companyName", "C-" + email, "userName", "U"));
        assertEquals(200, registered.getIntValue("code"), registered.toJSONString());
        Long staffId = registered.getJSONObject("data").getLong("staffId");
        Long companyId = registered.getJSONObject("data").getLong("companyId");
        assertNotNull(staffId);
        assertNotNull(companyId);

        // 新账号可登录, 登录信息与注册初始化的一致
        login(email, 2);
        Token token = tokenRepository.getOne();
        assertEquals(staffId, token.getPersonalInformationDto().getStaffId());
        assertEquals(companyId, token.getCompanyInformationDto().getCompanyId());
        assertEquals(email, token.getPersonalInformationDto().getEmail());

        // 验证码与找回密码, 由云端处理
        assertTrue(postJson("/localNet/login/sendPhoneVerificationCodeV2", Map.of("phone", randomPhone("139"), "areaCode", "86"))
                .getBooleanValue("data"));
        assertTrue(getJson("/localNet/login/sendEmailSms/{email}", email).getBooleanValue("data"));
        assertTrue(postJson("/localNet/login/checkVerificationCode", Map.of("account", email, "accountType", 2, "code", "1234"))
                .getBooleanValue("data"));
        assertTrue(postJson("/localNet/login/updatePasswordByVerificationCode",
                Map.of("account", email, "accountType", 2, "code", "1234", "password", "y")).getBooleanValue("data"));
        JSONObject areaCodes = getJson("/localNet/login/getCountriesAreaCode");
        assertEquals(200, areaCodes.getIntValue("code"));
        assertNotNull(areaCodes.getJSONArray("data"));
        assertNotNull(getJson("/localNet/login/getAllAreaCode").getJSONArray("data"));
    }

    @Test
    void companyAndStaffProfile() throws Exception {
        String phone = randomPhone("139");
        login(phone, 1);
        Long staffId = TokenContextHolder.getStaffId();

        // 修改公司与个人: 写入云端后按云端数据刷新本地登录信息
        Token stale = tokenRepository.getOne();
        stale.getCompanyInformationDto().setCompanyName("stale");
        tokenService.updateToken(stale);
        JSONObject updated = postJson("/localNet/publicCompany/update",
                Map.of("companyName", "Lab", "userName", "N", "email", "n@test.example", "areaCode", "86", "phone", phone));
        assertTrue(updated.getBooleanValue("data"), updated.toJSONString());
        Token token = tokenRepository.getOne();
        assertEquals("Company " + TokenContextHolder.getCompanyId(), token.getCompanyInformationDto().getCompanyName());
        assertEquals(staffId, token.getPersonalInformationDto().getStaffId());
        assertEquals(1, tokenRepository.count());

        assertEquals(200, postJson("/localNet/publicCompany/updateStaffInfo",
                Map.of("name", "N", "phone", phone, "email", "n@test.example")).getIntValue("code"));

        // 头像: 写入云端并保存在本地登录信息
        String avatar = "http://127.0.0.1/avatar-" + System.nanoTime() + ".png";
        assertEquals(200, postJson("/localNet/publicCompany/updateAvatar", Map.of("avatar", avatar)).getIntValue("code"));
        assertEquals(avatar, tokenRepository.getOne().getPersonalInformationDto().getAvatar());
        assertEquals(200, getJson("/localNet/publicCompany/getAvatar").getIntValue("code"));

        // 绑定邮箱 (与登录类型不同): 本地登录信息记下邮箱
        String email = uniqueEmail();
        assertTrue(postJson("/localNet/publicCompany/accountBingding", Map.of("account", email, "accountType", 2, "code", "1"))
                .getBooleanValue("data"));
        assertEquals(email, tokenRepository.getOne().getPersonalInformationDto().getEmail());
        // 绑定另一手机号 (与登录类型相同): 只通知重新登录, 本地不改
        assertTrue(postJson("/localNet/publicCompany/accountBingding", Map.of("account", randomPhone("139"), "accountType", 1, "code", "1"))
                .getBooleanValue("data"));
        assertEquals(phone, tokenRepository.getOne().getPersonalInformationDto().getPhone());
    }
}
