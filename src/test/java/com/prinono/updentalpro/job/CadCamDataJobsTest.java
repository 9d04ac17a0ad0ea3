package com.prinono.updentalpro.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.JobTestBase;
import com.prinono.updentalpro.enums.EquipmentType;
import com.prinono.updentalpro.pojo.entity.AiCrownStatus;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.repository.AiCrownStatusRepository;
import com.prinono.updentalpro.repository.NcBatchRepository;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * CAD/CAM 程序的数据接口
 */
class CadCamDataJobsTest extends JobTestBase {

    @Autowired
    private NcBatchRepository ncBatchRepository;
    @Autowired
    private AiCrownStatusRepository aiCrownStatusRepository;

    @Test
    void cadCamDataJob() throws Exception {
        // NC 批次号: 每次新建一条, 递增
        long first = getJson("/cloudServer/cloud/cadcam/getNcBatchId").getLongValue("data");
        long second = getJson("/cloudServer/cloud/cadcam/getNcBatchId").getLongValue("data");
        assertTrue(second > first);
        assertNotNull(ncBatchRepository.getById(second));

        // 可加工设备: 只列 C420 / P420Plus; 没有时给两台系统机型
        List<JSONObject> equipments = getJson("/cloudServer/cloud/cadcam/searchCamEquipment?groupId=1").getJSONArray("data").toJavaList(JSONObject.class);
        List<MillEquipment> own = millEquipmentRepository.list().stream()
                .filter(e -> e.getEquipmentType() == EquipmentType.C42.type || e.getEquipmentType() == EquipmentType.P42Plus.type)
                .collect(Collectors.toList());
        if (own.isEmpty()) {
            assertEquals(Set.of(-2L, -8L), equipments.stream().map(e -> e.getLong("id")).collect(Collectors.toSet()));
        } else {
            assertEquals(own.stream().map(MillEquipment::getId).collect(Collectors.toSet()),
                    equipments.stream().map(e -> e.getLong("id")).collect(Collectors.toSet()));
        }

        // 颜色与块料规格
        assertFalse(getJson("/cloudServer/cloud/cadcam/getcolor").getJSONArray("data").isEmpty());
        JSONObject emb = getJson("/cloudServer/cloud/cadcam/getSpecificationCountByGroupId?groupId=1").getJSONObject("data");
        List<String> materials = emb.getJSONArray("producats").toJavaList(JSONObject.class).stream()
                .map(p -> p.getString("sysMaterialName")).collect(Collectors.toList());
        assertTrue(materials.contains("Glass"));
        JSONArray specs = emb.getJSONArray("specifications");
        assertTrue(specs.toJavaList(JSONObject.class).stream().anyMatch(s -> "W14-L18-H12#".equals(s.getString("specification"))));

        // AI 冠状态推送: 同一订单未完成的记录被更新
        long orderId = 700_000_000L + Math.abs(UUID.randomUUID().getMostSignificantBits() % 100_000_000L);
        assertEquals(3, getJson("/cloudServer/cloud/cadcam/pushAiCrownStatus?orderId=" + orderId + "&status=3").getIntValue("data"));
        assertEquals(5, getJson("/cloudServer/cloud/cadcam/pushAiCrownStatus?orderId=" + orderId + "&status=5").getIntValue("data"));
        List<AiCrownStatus> statuses = aiCrownStatusRepository.lambdaQuery().eq(AiCrownStatus::getOrderId, orderId).list();
        assertEquals(1, statuses.size());
        assertEquals(5, statuses.get(0).getStatus());

        // 错误推送: 小于 100000 的不是错误码, 不记录
        assertEquals(500, getJson("/cloudServer/cloud/cadcam/pushErrorMsg?orderId=" + orderId + "&status=500").getIntValue("data"));
        assertNull(aiCrownStatusRepository.oneNoFinishByOrderId(orderId).getError());
        getJson("/cloudServer/cloud/cadcam/pushErrorMsg?orderId=" + orderId + "&status=100123");
        assertEquals(100123, aiCrownStatusRepository.oneNoFinishByOrderId(orderId).getError());
    }

    @Test
    void missingGroupIdIsRefused() throws Exception {
        int status = mockMvc.perform(org.springframework.test.web.servlet.request.MockMvcRequestBuilders
                .get("/cloudServer/cloud/cadcam/searchCamEquipment")).andReturn().getResponse().getStatus();
        assertEquals(400, status);
    }
}
