package com.prinono.updentalpro.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.JobTestBase;
import com.prinono.updentalpro.repository.AiCrownRepository;
import com.prinono.updentalpro.repository.ProductPermissionPointsRepository;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 产品许可查看、AI 冠点数、兑换码 (云端替身一律不授权)
 */
class LicenceJobsTest extends JobTestBase {

    private static final int UNOPEN = 2;

    @Autowired
    private ProductPermissionPointsRepository productPermissionPointsRepository;
    @Autowired
    private AiCrownRepository aiCrownRepository;

    @Test
    void unlicensedViewCreditsAndRedemption() throws Exception {
        login(randomPhone("137"), 1);
        long aiCrownDocs = aiCrownRepository.count();

        // 许可一览: 没有任何已开通功能
        assertTrue(getJson("/onlineAuth/updentalProAuthInfo").getJSONObject("data").isEmpty());
        // 只有一行: AI 冠未开通 (无起止时间, 点数 0)
        JSONArray authList = getJson("/onlineAuth/getAuthInfoList").getJSONArray("data");
        assertEquals(1, authList.size(), authList.toJSONString());
        assertEquals(4, authList.getJSONObject(0).getIntValue("type"));
        assertEquals("platform.aiCrown", authList.getJSONObject(0).getString("name"));
        assertNull(authList.getJSONObject(0).get("startTime"));
        assertEquals(0, authList.getJSONObject(0).getIntValue("aiCrownCount"));
        assertTrue(getJson("/onlineAuth/getAuthInfoListV2").getJSONArray("data").isEmpty());
        assertEquals(0, productPermissionPointsRepository.count());
        // 各功能均未开通 (读产品 12 的记录)
        for (int authType = 1; authType <= 6; authType++) {
            JSONObject has = getJson("/onlineAuth/hasAuth?authType=" + authType).getJSONObject("data");
            assertEquals(authType, has.getIntValue("authType"));
            assertEquals(UNOPEN, has.getIntValue("authStatus"), has.toJSONString());
        }
        assertFalse(getJson("/onlineAuth/checkHotspotAuth").getBooleanValue("data"));

        // AI 冠: 未开通, 不查余额也不记扣减
        JSONObject aiCrown = getJson("/onlineAuth/hasAiCrownAuth").getJSONObject("data");
        assertEquals(4, aiCrown.getIntValue("authType"));
        assertEquals(UNOPEN, aiCrown.getIntValue("authStatus"));
        assertNull(aiCrown.get("remainingNumber"));
        JSONObject deducted = getJson("/onlineAuth/deductAiCrownNumber?deductionQuantity=2");
        assertEquals(200, deducted.getIntValue("code"));
        assertNull(deducted.get("data"));
        assertEquals(aiCrownDocs, aiCrownRepository.count());

        // 试用申请: 未申请; 提交申请云端不批准, 刷新后仍无产品 12
        assertFalse(getJson("/onlineAuth/aiCrownIsApply").getBooleanValue("data"));
        JSONObject applied = postJson("/onlineAuth/applyAiCrown",
                Map.of("name", "N", "phone", "13700000000", "email", "a@test.example", "companyName", "Lab"));
        assertEquals(200, applied.getIntValue("code"));
        assertFalse(applied.getBooleanValue("data"));
        assertNull(productPermissionPointsRepository.getByProductId(12L));

        // 兑换码: 云端拒绝 (3044), 不写入任何许可
        JSONObject exchanged = postJson("/onlineAuth/exchangeFunction", Map.of("key", "KEY-" + System.nanoTime()));
        assertEquals(3044, exchanged.getIntValue("code"));
        assertEquals(0, productPermissionPointsRepository.count());
    }

    @Test
    void unknownAuthTypeHasNoStatus() throws Exception {
        // 未知的许可类型: 原样返回类型, 不给状态
        JSONObject has = getJson("/onlineAuth/hasAuth?authType=99").getJSONObject("data");
        assertEquals(99, has.getIntValue("authType"));
        assertNull(has.get("authStatus"));
    }
}
