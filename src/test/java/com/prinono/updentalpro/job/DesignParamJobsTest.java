package com.prinono.updentalpro.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.JobTestBase;
import com.prinono.updentalpro.pojo.entity.SaasCompanyDesignParam;
import com.prinono.updentalpro.pojo.entity.SaasCompanyDesignParamDetail;
import com.prinono.updentalpro.repository.SaasCompanyDesignParamDetailRepository;
import com.prinono.updentalpro.repository.SaasCompanyDesignParamRepository;

import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 设计参数预设
 */
class DesignParamJobsTest extends JobTestBase {

    @Autowired
    private SaasCompanyDesignParamRepository paramRepository;
    @Autowired
    private SaasCompanyDesignParamDetailRepository detailRepository;

    private JSONArray page() throws Exception {
        JSONObject r = postJson("/localNet/saasCompanyDesignParam/page", new JSONObject().fluentPut("current", 1).fluentPut("size", 1000));
        assertEquals(200, r.getIntValue("code"));
        return r.getJSONArray("data");
    }

    private JSONObject byName(JSONArray list, String name) {
        return list.stream().map(o -> (JSONObject) o).filter(o -> name.equals(o.getString("designParamName"))).findFirst().orElse(null);
    }

    private JSONObject param(Long id, String name, String frontTooth, String gap) {
        return new JSONObject().fluentPut("id", id).fluentPut("designParamName", name).fluentPut("designSoftware", 1)
                .fluentPut("sysMaterialIds", "1,6").fluentPut("frontTooth", new BigDecimal(frontTooth)).fluentPut("backTooth", new BigDecimal("0.4"))
                .fluentPut("saasCompanyDesignParamDetails", new JSONObject().fluentPut("gap", new BigDecimal(gap))
                        .fluentPut("extraGapXaxis", new BigDecimal("0.01")).fluentPut("verticalEdgeAngle", new BigDecimal("60")));
    }

    @Test
    void designParamJob() throws Exception {
        // 启动时写入的三个默认参数
        JSONArray seeded = page();
        for (String name : List.of("默认参数1", "默认参数2", "默认参数3")) {
            assertTrue(byName(seeded, name) != null, name);
        }

        String name = "参数-" + UUID.randomUUID();
        assertEquals(200, postJson("/localNet/saasCompanyDesignParam/save", param(null, name, "0.3", "0.05")).getIntValue("code"));
        JSONObject listed = byName(page(), name);
        Long id = listed.getLong("id");
        assertEquals(0, new BigDecimal("0.3").compareTo(listed.getBigDecimal("frontTooth")));
        SaasCompanyDesignParam stored = paramRepository.getById(id);
        assertEquals(1, stored.getIsDelete());
        assertEquals("1,6", stored.getSysMaterialIds());

        JSONObject detail = getJson("/localNet/saasCompanyDesignParam/detail?id={id}", id).getJSONObject("data");
        assertEquals(name, detail.getString("designParamName"));
        JSONArray details = detail.getJSONArray("saasCompanyDesignParamDetails");
        assertEquals(1, details.size());
        assertEquals(0, new BigDecimal("0.05").compareTo(details.getJSONObject(0).getBigDecimal("gap")));
        assertEquals(id, details.getJSONObject(0).getLong("saasCompanyDesignParamId"));

        // 修改: 旧明细作废, 只留新明细
        assertEquals(200, postJson("/localNet/saasCompanyDesignParam/save", param(id, name, "0.35", "0.08")).getIntValue("code"));
        assertEquals(0, new BigDecimal("0.35").compareTo(paramRepository.getById(id).getFrontTooth()));
        details = getJson("/localNet/saasCompanyDesignParam/detail?id={id}", id).getJSONObject("data").getJSONArray("saasCompanyDesignParamDetails");
        assertEquals(1, details.size());
        assertEquals(0, new BigDecimal("0.08").compareTo(details.getJSONObject(0).getBigDecimal("gap")));
        List<SaasCompanyDesignParamDetail> all = detailRepository.lambdaQuery()
                .eq(SaasCompanyDesignParamDetail::getSaasCompanyDesignParamId, id).list();
        assertEquals(2, all.size());
        assertEquals(1, all.stream().filter(d -> d.getIsDelete() == 0).count());

        // 删除是软删除, 列表不再出现
        assertEquals(200, getJson("/localNet/saasCompanyDesignParam/delete?id={id}", id).getIntValue("code"));
        assertEquals(0, paramRepository.getById(id).getIsDelete());
        assertNull(byName(page(), name));

        // 缺少 id
        assertEquals(400, mockMvc.perform(get("/localNet/saasCompanyDesignParam/detail")).andReturn().getResponse().getStatus());
    }
}
