package com.prinono.updentalpro.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.JobTestBase;
import com.prinono.updentalpro.pojo.entity.CooperateMessage;
import com.prinono.updentalpro.repository.CooperatesMessageRepository;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.http.MediaType;

/**
 * 合作客户管理, 合作工厂与合作留言
 */
class PartnerJobsTest extends JobTestBase {

    @Autowired
    private CooperatesMessageRepository cooperatesMessageRepository;
    @Autowired
    private ConfigurableEnvironment env;

    @Test
    void partnerCustomers() throws Exception {
        login(randomPhone("136"), 1);
        long partner = 900_000 + ThreadLocalRandom.current().nextInt(100_000);

        // 客户列表: 云端没有合作客户, 空页
        JSONObject page = postJson("/localNet/customer/getCustomerPage",
                Map.of("pageNum", 1, "pageSize", 10, "customerTypes", List.of("1", "2")));
        assertEquals(200, page.getIntValue("code"));
        assertTrue(page.getJSONArray("data").isEmpty());
        assertEquals(0, page.getIntValue("total"));
        // 云端有三个客户, 两个合作中: 先筛合作状态再分页, 总数是筛后的全部
        try (FakeCloud cloud = new FakeCloud(env)) {
            cloud.ok("/chairSaas/customer/getCustomerPage", List.of(Map.of("customerId", 1, "partnershipStatus", 2),
                    Map.of("customerId", 2, "partnershipStatus", 1), Map.of("customerId", 3, "partnershipStatus", 2)));
            JSONObject second = postJson("/localNet/customer/getCustomerPage", Map.of("pageNum", 2, "pageSize", 1));
            assertEquals(List.of(3L), second.getJSONArray("data").stream().map(o -> ((JSONObject) o).getLong("customerId")).collect(Collectors.toList()));
            assertEquals(2, second.getIntValue("total"));
        }
        assertTrue(postJson("/localNet/customer/searchPartnerList", Map.of("companyinfoName", "Lab"))
                .getJSONArray("data").isEmpty());

        // 添加、移除、再次申请、改客户代码, 均转给云端
        assertTrue(postJson("/localNet/customer/insertCustomer", Map.of("companyId2", partner, "memo", "m"))
                .getBooleanValue("data"));
        assertTrue(postJson("/localNet/customer/removeCustomer", Map.of("companyId2", partner)).getBooleanValue("data"));
        assertTrue(postJson("/localNet/customer/reapplyCustomer", Map.of("companyId2", partner)).getBooleanValue("data"));
        assertTrue(postJson("/localNet/customer/updateCustomerCode",
                Map.of("customerId", partner, "customerCode", "C-" + partner)).getBooleanValue("data"));

        // 移除时缺少客户公司 id: 校验不通过 400
        mockMvc.perform(post("/localNet/customer/removeCustomer").contentType(MediaType.APPLICATION_JSON).content("{}"))
                .andExpect(status().isBadRequest());
    }

    @Test
    void factoriesAndPartnerNotes() throws Exception {
        login(randomPhone("136"), 1);
        // 合作工厂: 云端保存/删除, 列表为空时给空列表
        assertTrue(postJson("/cooperativeFactory/saveCooperativeFactory", Map.of("factoryName", "F", "factoryEmail",
                "f@test.example", "contactName", "C", "phone", "1", "companyType", 1)).getBooleanValue("data"));
        JSONObject factories = getJson("/cooperativeFactory/getCooperativeFactoryList");
        assertEquals(200, factories.getIntValue("code"));
        assertTrue(factories.getJSONArray("data").isEmpty());
        assertTrue(getJson("/cooperativeFactory/deleteCooperativeFactory?cooperativeFactoryId=5").getBooleanValue("data"));

        // 合作留言: 同一邮箱只记一次
        String first = "p" + System.nanoTime() + "@test.example";
        String second = "q" + System.nanoTime() + "@test.example";
        for (String email : List.of(first, second, first)) {
            assertEquals(200, postJson("/localNet/cooperate/saveCooperate", Map.of("email", email)).getIntValue("code"));
        }
        JSONArray list = getJson("/localNet/cooperate/getCooperateList").getJSONArray("data");
        Map<String, List<JSONObject>> byEmail = list.stream().map(o -> (JSONObject) o)
                .filter(o -> List.of(first, second).contains(o.getString("email")))
                .collect(Collectors.groupingBy(o -> o.getString("email")));
        assertEquals(1, byEmail.get(first).size());
        assertEquals(1, byEmail.get(second).size());
        assertNotNull(byEmail.get(first).get(0).getInteger("gmtCreate"));

        // 按 id 删除
        Long id = byEmail.get(first).get(0).getLong("id");
        assertEquals(200, call(post("/localNet/cooperate/removeCooperateById").param("id", String.valueOf(id))).getIntValue("code"));
        assertEquals(null, cooperatesMessageRepository.getOneByEmail(first));
        CooperateMessage kept = cooperatesMessageRepository.getOneByEmail(second);
        assertNotNull(kept);
        assertTrue(getJson("/localNet/cooperate/getCooperateList").getJSONArray("data").stream()
                .noneMatch(o -> first.equals(((JSONObject) o).getString("email"))));
    }
}
