package com.prinono.updentalpro.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.JobTestBase;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.Color;
import com.prinono.updentalpro.pojo.entity.ColorInfo;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.ColorInfoRepository;
import com.prinono.updentalpro.repository.ColorRepository;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 颜色库
 */
class ColorJobsTest extends JobTestBase {

    @Autowired
    private ColorRepository colorRepository;
    @Autowired
    private ColorInfoRepository colorInfoRepository;
    @Autowired
    private BlankRepository blankRepository;

    static JSONObject customInfo(String name, String rgb) {
        return new JSONObject().fluentPut("colorName", name).fluentPut("colorType", 1).fluentPut("colorRgb", rgb);
    }

    static JSONObject vitaA1() {
        return new JSONObject().fluentPut("id", 2).fluentPut("colorName", "A1").fluentPut("colorType", 2).fluentPut("colorRgb", "#F0E6D2");
    }

    static JSONObject zone(int zone, JSONObject start, JSONObject end, double percentage) {
        return new JSONObject().fluentPut("zone", zone).fluentPut("startColorInfo", start).fluentPut("endColorInfo", end)
                .fluentPut("isGradualChange", !start.equals(end)).fluentPut("percentage", percentage);
    }

    static JSONObject color(String name, JSONObject... zones) {
        return new JSONObject().fluentPut("name", name).fluentPut("colors", List.of(zones));
    }

    private Color stored(String name) {
        return colorRepository.lambdaQuery().eq(Color::getName, name).eq(Color::getIsExist, 1).one();
    }

    private JSONObject find(JSONArray list, String name) {
        return list.stream().map(o -> (JSONObject) o).filter(o -> name.equals(o.getString("name"))).findFirst().orElse(null);
    }

    @Test
    void colorJob() throws Exception {
        String name = "双色-" + UUID.randomUUID();
        JSONObject top = customInfo(name + "-切端", "#112233");
        JSONObject saved = postJson("/localNet/color/saveOrUpdateColor", color(name,
                zone(1, top, customInfo(name + "-过渡", "#445566"), 40), zone(2, vitaA1(), vitaA1(), 60)));
        assertEquals(200, saved.getIntValue("code"));

        // 自定义颜色编号从 1000 起, 自定义色号另存入色卡
        Color color = stored(name);
        assertTrue(color.getId() >= 1000);
        assertEquals(2, color.getColors().size());
        ColorInfo info = colorInfoRepository.getByName(name + "-切端");
        assertTrue(info.getId() >= 1000);
        assertEquals("#112233", info.getColorRgb());
        assertEquals(info.getId(), color.getColors().get(0).getStartColorInfo().getId());

        JSONObject own = find(getJson("/localNet/color/getAllColors").getJSONArray("data"), name);
        assertEquals(color.getId(), own.getLong("id"));
        assertEquals(1, own.getIntValue("colorType"));
        assertEquals(name, getJson("/localNet/color/getColorById?id={id}", color.getId()).getJSONObject("data").getString("name"));
        assertTrue(getJson("/localNet/color/judgeDoubleColorEntered").getBooleanValue("data"));

        // 全部颜色: 自定义在前, 然后 None, 再按编号的系统色
        List<String> total = getJson("/localNet/color/getTotalColors").getJSONArray("data").stream()
                .map(o -> ((JSONObject) o).getString("name")).collect(Collectors.toList());
        assertTrue(total.indexOf(name) < total.indexOf("None"));
        assertEquals(total.indexOf("None") + 1, total.indexOf("A1"));
        // 色系不一致的颜色归入 Customize 组
        JSONArray groups = getJson("/localNet/color/getAllColorGroup").getJSONArray("data");
        assertEquals("CUSTOMIZE", groups.getJSONObject(0).getString("name"));
        assertNotNull(find(groups.getJSONObject(0).getJSONArray("colors"), name));

        // 修改: 改名并只留一段
        JSONObject edit = color(name + "-改", zone(1, vitaA1(), vitaA1(), 100));
        edit.put("id", color.getId());
        assertEquals(200, postJson("/localNet/color/saveOrUpdateColor", edit).getIntValue("code"));
        Color edited = colorRepository.findById(color.getId());
        assertEquals(name + "-改", edited.getName());
        assertEquals(1, edited.getColors().size());

        assertEquals(200, getJson("/localNet/color/deleteColorById?id={id}", color.getId()).getIntValue("code"));
        assertEquals(0, colorRepository.getByIdIgnoreExist(color.getId()).getIsExist());
        assertEquals(5300100, getJson("/localNet/color/getColorById?id={id}", color.getId()).getIntValue("code"));

        // 不存在的颜色
        assertEquals(5300100, getJson("/localNet/color/deleteColorById?id={id}", -3L).getIntValue("code"));
    }

    @Test
    void colorRules() throws Exception {
        String name = "规则色-" + UUID.randomUUID();
        String infoName = name + "-共用";
        assertEquals(200, postJson("/localNet/color/saveOrUpdateColor",
                color(name, zone(1, customInfo(infoName, "#010203"), customInfo(infoName, "#010203"), 100))).getIntValue("code"));
        Color first = stored(name);

        // 同名颜色不可再建; 比例之和须为 100; 区间不能为空
        assertEquals(5300101, postJson("/localNet/color/saveOrUpdateColor", color(name, zone(1, vitaA1(), vitaA1(), 100))).getIntValue("code"));
        String bad = name + "-坏";
        assertEquals(5300103, postJson("/localNet/color/saveOrUpdateColor",
                color(bad, zone(1, vitaA1(), vitaA1(), 50), zone(2, vitaA1(), vitaA1(), 40))).getIntValue("code"));
        assertEquals(5300102, postJson("/localNet/color/saveOrUpdateColor", color(bad)).getIntValue("code"));
        assertNull(stored(bad));

        // 同名自定义色号复用已有色卡, 不重复建; 新颜色编号递增, 自定义列表按编号倒序
        String second = name + "-二";
        postJson("/localNet/color/saveOrUpdateColor", color(second, zone(1, customInfo(infoName, "#010203"), vitaA1(), 100)));
        Color secondColor = stored(second);
        assertTrue(secondColor.getId() > first.getId());
        assertEquals(1, colorInfoRepository.lambdaQuery().eq(ColorInfo::getColorName, infoName).list().size());
        assertEquals(first.getColors().get(0).getStartColorInfo().getId(), secondColor.getColors().get(0).getStartColorInfo().getId());
        List<String> custom = getJson("/localNet/color/getAllColors").getJSONArray("data").stream()
                .map(o -> ((JSONObject) o).getString("name")).collect(Collectors.toList());
        assertTrue(custom.indexOf(second) < custom.indexOf(name));
        assertFalse(custom.contains("A1"));

        // 只用 VITA16 色号的颜色归入 VITA16 组
        String vita = name + "-vita";
        postJson("/localNet/color/saveOrUpdateColor", color(vita, zone(1, vitaA1(), vitaA1(), 100)));
        JSONArray groups = getJson("/localNet/color/getAllColorGroup").getJSONArray("data");
        JSONObject vitaGroup = groups.stream().map(o -> (JSONObject) o).filter(g -> g.getIntValue("id") == 2).findFirst().get();
        assertNotNull(find(vitaGroup.getJSONArray("colors"), vita));

        // 国标色卡: 关闭双色料盘时不含自定义色号, 开启后含
        boolean dual = getJson("/localNet/install/queryDualColorTray").getBooleanValue("data");
        try {
            getJson("/localNet/install/enableDualColorTray?enable=0");
            JSONObject customizeGroup = groupOf(getJson("/localNet/color/getAllColorInfo").getJSONArray("data"), 1);
            assertTrue(customizeGroup == null || customizeGroup.getJSONArray("sysColorRes").stream()
                    .noneMatch(o -> infoName.equals(((JSONObject) o).getString("colorName"))));
            getJson("/localNet/install/enableDualColorTray?enable=1");
            customizeGroup = groupOf(getJson("/localNet/color/getAllColorInfo").getJSONArray("data"), 1);
            assertTrue(customizeGroup.getJSONArray("sysColorRes").stream()
                    .anyMatch(o -> infoName.equals(((JSONObject) o).getString("colorName"))));
        } finally {
            getJson("/localNet/install/enableDualColorTray?enable=" + (dual ? 1 : 0));
        }

        // 有未用完的料盘用这个颜色时不能删; 料盘用完后可删, 删后同名可再建
        Blank blank = new Blank();
        blank.setColorId(first.getId());
        blank.setUsageStatus(0);
        blank.setShape(1);
        blank.setResource(1);
        blank.setIsExhausted(false);
        blank.setIsExist(true);
        blankRepository.save(blank);
        assertEquals(5300038, getJson("/localNet/color/deleteColorById?id={id}", first.getId()).getIntValue("code"));
        assertEquals(1, colorRepository.findById(first.getId()).getIsExist());
        getJson("/localNet/blank/setBlankExhausted?blankId={id}", blank.getId());
        assertEquals(200, getJson("/localNet/color/deleteColorById?id={id}", first.getId()).getIntValue("code"));
        assertEquals(200, postJson("/localNet/color/saveOrUpdateColor", color(name, zone(1, vitaA1(), vitaA1(), 100))).getIntValue("code"));
        assertTrue(stored(name).getId() > stored(vita).getId());
    }

    private static JSONObject groupOf(JSONArray groups, long id) {
        return groups.stream().map(o -> (JSONObject) o).filter(g -> g.getLongValue("id") == id).findFirst().orElse(null);
    }
}
