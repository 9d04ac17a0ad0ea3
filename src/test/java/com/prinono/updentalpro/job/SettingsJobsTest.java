package com.prinono.updentalpro.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.JobTestBase;
import com.prinono.updentalpro.pojo.entity.ColorConfig;
import com.prinono.updentalpro.pojo.entity.InstallPreferences;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.repository.ColorConfigRepository;
import com.prinono.updentalpro.repository.InstallPreferencesRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.UpdateMessageRepository;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 安装偏好/引导, 字典、环境、OEM、更新说明
 */
class SettingsJobsTest extends JobTestBase {

    @Autowired
    private InstallPreferencesRepository installPreferencesRepository;
    @Autowired
    private ColorConfigRepository colorConfigRepository;
    @Autowired
    private MaterialClassRepository materialClassRepository;
    @Autowired
    private UpdateMessageRepository updateMessageRepository;

    @Test
    void installPreferencesJob() throws Exception {
        InstallPreferences before = installPreferencesRepository.getOneLast();
        boolean dualBefore = getJson("/localNet/install/queryDualColorTray").getBooleanValue("data");
        try {
            JSONObject saved = postJson("/localNet/install/saveInstallConfig", new JSONObject().fluentPut("languageCode", "en")
                    .fluentPut("isServer", true).fluentPut("isOnlyOral", 3).fluentPut("currentStep", 4));
            assertEquals(200, saved.getIntValue("code"));
            InstallPreferences stored = installPreferencesRepository.getOneLast();
            assertEquals("en", stored.getLanguageCode());
            assertTrue(stored.getIsServer());
            assertEquals(3, stored.getIsOnlyOral());
            assertEquals(4, stored.getCurrentStep());

            // 未授权 sr.soreal(云端替身拒绝授权): 返回默认的仅口扫配置, 不读已存偏好
            JSONObject config = getJson("/localNet/install/getInstallConfig").getJSONObject("data");
            assertEquals(1, config.getIntValue("isOnlyOral"));
            assertFalse(config.getBooleanValue("openSoreal"));
            assertEquals(7, config.getIntValue("currentStep"));
            assertEquals("", config.getString("languageCode"));
            assertEquals(1, getJson("/localNet/install/getHomePageFunctionConfig").getIntValue("data"));

            // 推荐软件取自云端软件目录: 全部安装时为推荐的软件 (1.0 版不含 3 号产品), 仅口扫为 Intraoral2025, 仅设备为 3 号产品
            assertEquals(List.of("Intraoral2025", "UPCAM", "UPCAD"), recommendedSoftware("2.0"));
            assertEquals(List.of("Intraoral2025", "UPCAD"), recommendedSoftware("1.0"));
            postJson("/localNet/install/saveInstallConfig", new JSONObject().fluentPut("isOnlyOral", 1));
            assertEquals(List.of("Intraoral2025"), recommendedSoftware("2.0"));
            postJson("/localNet/install/saveInstallConfig", new JSONObject().fluentPut("isOnlyOral", 2));
            JSONArray equipmentOnly = getJson("/localNet/install/getRecommendedSoftwareList").getJSONArray("data");
            assertEquals(1, equipmentOnly.size());
            assertEquals(3, equipmentOnly.getJSONObject(0).getIntValue("productId"));
            assertEquals("3.2.0", equipmentOnly.getJSONObject(0).getString("latestVersionNumber"));

            // 双色料盘开关
            assertEquals(200, getJson("/localNet/install/enableDualColorTray?enable=1").getIntValue("code"));
            assertTrue(getJson("/localNet/install/queryDualColorTray").getBooleanValue("data"));
            ColorConfig colorConfig = colorConfigRepository.queryColorConfig();
            assertEquals(1, colorConfig.getEnableDualColorTray());
            getJson("/localNet/install/enableDualColorTray?enable=0");
            assertFalse(getJson("/localNet/install/queryDualColorTray").getBooleanValue("data"));

            // 颜色已初始化标记
            assertEquals(200, getJson("/localNet/install/initColor?init=1").getIntValue("code"));
            assertEquals(1, colorConfigRepository.queryColorConfig().getIsInitColor());

            // 全口模式: 补上双色 PMMA 材料
            assertEquals(200, getJson("/localNet/install/enableFullMouth?fullMouth=1").getIntValue("code"));
            MaterialClass bicolor = materialClassRepository.getMaterialByName("BicolorPMMA");
            assertEquals("BicolorPMMA.svg", bicolor.getImage());
            assertEquals(15, bicolor.getSort());

            // 缺少必填参数
            assertEquals(400, mockMvc.perform(get("/localNet/install/enableDualColorTray")).andReturn().getResponse().getStatus());
        } finally {
            getJson("/localNet/install/enableDualColorTray?enable=" + (dualBefore ? 1 : 0));
            if (before == null) {
                installPreferencesRepository.removeById(installPreferencesRepository.getOneLast().getId());
            } else {
                installPreferencesRepository.updateById(before);
            }
        }
    }

    private List<String> recommendedSoftware(String version) throws Exception {
        return getJson("/localNet/install/getRecommendedSoftwareList?version={v}", version).getJSONArray("data").stream()
                .map(o -> ((JSONObject) o).getString("name")).collect(Collectors.toList());
    }

    @Test
    void lookupsJob() throws Exception {
        // 字典取自随包的 config/dictionary.json
        JSONArray habits = getJson("/localNet/base/getBaseDictionaryList?type=2").getJSONArray("data");
        assertEquals(List.of(5L, 6L, 7L, 8L), habits.stream().map(o -> ((JSONObject) o).getLong("id")).collect(Collectors.toList()));
        assertEquals("夜磨牙", habits.getJSONObject(0).getString("name"));
        JSONArray diseases = getJson("/localNet/base/getBaseDictionaryList?type=1").getJSONArray("data");
        assertEquals(4, diseases.size());
        assertEquals("高血压", diseases.getJSONObject(0).getString("name"));
        assertEquals(0, getJson("/localNet/base/getBaseDictionaryList?type=99").getJSONArray("data").size());

        // config.network 是本机 http 地址 → 开发环境, 不带链接
        assertEquals("dev", getJson("/localNet/env/current").getString("data"));
        JSONObject env = getJson("/localNet/env/configuration").getJSONObject("data");
        assertEquals("dev", env.getString("env"));
        assertNull(env.getString("serverUrl"));

        // 未开 OEM: 默认品牌, 联系文案随请求语言
        JSONObject oem = getJson("/localNet/oem/getOemDetail").getJSONObject("data");
        assertFalse(oem.getBooleanValue("enabled"));
        assertEquals("soreal", oem.getJSONObject("oem").getString("mark"));
        assertEquals("Example Software", oem.getJSONObject("oem").getString("contactContext"));
        JSONObject zhOem = call(get("/localNet/oem/getOemDetail").header("Accept-Language", "zh-cn")).getJSONObject("data");
        assertEquals("示例软件公司", zhOem.getJSONObject("oem").getString("contactContext"));

        // 更新说明: 启动时写入当前版本, 读过后标记已读
        JSONObject message = getJson("/localNet/update/queryCurrentMessage").getJSONObject("data");
        assertEquals("202607162043", message.getString("key"));
        assertTrue(message.getString("content").startsWith("版本更新内容"));
        assertEquals(200, getJson("/localNet/update/read").getIntValue("code"));
        assertTrue(updateMessageRepository.queryByKey("202607162043").getHasRead());
        assertNotNull(getJson("/localNet/update/queryCurrentMessage").getJSONObject("data"));

        // 缺少字典类型
        assertEquals(400, mockMvc.perform(get("/localNet/base/getBaseDictionaryList")).andReturn().getResponse().getStatus());
    }
}
