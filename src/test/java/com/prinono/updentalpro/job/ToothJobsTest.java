package com.prinono.updentalpro.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.enums.CamStyleTypeEnum;
import com.prinono.updentalpro.enums.StyleTypeEnum;
import com.prinono.updentalpro.pojo.entity.Brand;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * 牙位/修复体信息 与订单用到的牙位记录法转换
 */
class ToothJobsTest extends OrderTestSupport {

    private static Map<String, JSONObject> byKey(JSONArray rows, String key) {
        return rows.stream().map(o -> (JSONObject) o).collect(Collectors.toMap(o -> o.getString(key), Function.identity()));
    }

    @Test
    void toothListsAndRestorationTypes() throws Exception {
        Brand zr = brand(1L);
        Brand glass = brand(6L);
        String key = unique("tl");
        Long zrOrder = createRepairOrder(key, tooth("11", 2, zr), tooth("36", 7, zr));
        Long glassOrder = createRepairOrder(key + "g", tooth("21", 9, glass), tooth("22", 8, glass));

        Map<String, JSONObject> list = byKey(getJson("/localNet/tooth/getToothList?orderId={id}", zrOrder).getJSONArray("data"), "number");
        assertEquals(new HashSet<>(Arrays.asList("11", "36")), list.keySet());
        assertEquals(zr.getName(), list.get("11").getString("brandName"));
        assertEquals("None", list.get("11").getString("colorName"));
        assertNotNull(list.get("36").getString("materialName"));
        assertEquals("2.8", list.get("36").getString("cleaningSpace"));

        // 仅 PMMA/玻璃陶瓷类材料可选排版
        JSONObject zrDetail = getJson("/localNet/tooth/getExpTeethDetail?orderId={id}", zrOrder).getJSONObject("data");
        assertEquals(2, zrDetail.getIntValue("toothNum"));
        assertFalse(zrDetail.getBooleanValue("couldChooseNest"));
        JSONObject glassDetail = getJson("/localNet/tooth/getExpTeethDetail?orderId={id}", glassOrder).getJSONObject("data");
        assertTrue(glassDetail.getBooleanValue("couldChooseNest"));
        assertEquals(glass.getName(), glassDetail.getJSONArray("toothList").getJSONObject(0).getString("finishMaterialName"));

        assertEquals(StyleTypeEnum.values().length, getJson("/localNet/tooth/getStyleType").getJSONArray("data").size());
        JSONArray cam = getJson("/localNet/tooth/getCamStyleType").getJSONArray("data");
        assertEquals(CamStyleTypeEnum.camStyleTypeEnums().size(), cam.size());
        assertEquals("Coping", cam.getJSONObject(0).getString("camName"));
    }

    @Test
    void bridgeMembersAndMarginToolRules() throws Exception {
        Brand zr = brand(1L);
        String key = unique("tb");
        Long crowns = createRepairOrder(key, tooth("11", 2, zr), tooth("36", 7, zr), tooth("21", 9, zr));
        Long bridge = createRepairOrder(key + "b", tooth("44,45,46", 0, zr), tooth("44", 2, zr),
                tooth("45", 5, zr), tooth("46", 2, zr), tooth("11", 2, zr));

        // 上传设计模型的牙位: 桥体成员牙并入桥体
        Map<String, JSONObject> upload = byKey(getJson("/localNet/tooth/getUploadDesignModelToothList?orderId={id}", bridge).getJSONArray("data"), "number");
        assertEquals(new HashSet<>(Arrays.asList("44,45,46", "11")), upload.keySet());
        assertEquals(2, upload.get("11").getIntValue("ifGenre"));

        // 在线颈缘线: 只支持全冠/嵌体/贴面/高嵌体
        assertTrue(getJson("/localNet/tooth/onlineMarginIsValid?orderId={id}", crowns).getBooleanValue("data"));
        assertEquals(5300011, getJson("/localNet/tooth/onlineMarginIsValid?orderId={id}", bridge).getIntValue("code"));
        JSONObject noType = tooth("47", 2, zr);
        noType.remove("styleType");
        Long missing = createRepairOrder(key + "m", tooth("46", 2, zr), noType);
        assertEquals(5300010, getJson("/localNet/tooth/onlineMarginIsValid?orderId={id}", missing).getIntValue("code"));
    }

    @Test
    void universalNumberingConvertsOrderTeeth() throws Exception {
        Brand zr = brand(1L);
        String key = unique("tn");
        // ifGenre 3: 通用记录法 (1-32), 桥体逐个牙位转换; 库内仍存 FDI
        Long unn = createOrder(orderBody(0, 3, key, tooth("11", 2, zr), tooth("36", 7, zr), tooth("44,45,46", 0, zr)));
        Long fdi = createRepairOrder(key + "f", tooth("11", 2, zr), tooth("36", 7, zr));

        JSONArray info = getJson("/localNet/order/getPatientToothInfo?orderId={id}", unn).getJSONObject("data").getJSONArray("toothList");
        assertEquals(new HashSet<>(Arrays.asList("8", "19", "28,29,30")),
                info.stream().map(o -> ((JSONObject) o).getString("number")).collect(Collectors.toSet()));
        assertEquals(new HashSet<>(Arrays.asList("11", "36", "44,45,46")),
                teeth(unn).stream().map(t -> t.getNumber()).collect(Collectors.toSet()));
        JSONArray fdiInfo = getJson("/localNet/order/getPatientToothInfo?orderId={id}", fdi).getJSONObject("data").getJSONArray("toothList");
        assertEquals(new HashSet<>(Arrays.asList("11", "36")),
                fdiInfo.stream().map(o -> ((JSONObject) o).getString("number")).collect(Collectors.toSet()));

        Long unnSingles = createOrder(orderBody(0, 3, key + "s", tooth("11", 2, zr), tooth("48", 2, zr)));
        JSONArray exp = getJson("/localNet/tooth/getExpTeethDetail?orderId={id}", unnSingles).getJSONObject("data").getJSONArray("toothList");
        assertEquals(new HashSet<>(Arrays.asList("8", "32")),
                exp.stream().map(o -> ((JSONObject) o).getString("tooth")).collect(Collectors.toSet()));
        exp.forEach(o -> assertEquals(3, ((JSONObject) o).getIntValue("ifGenre")));

        // 订单列表的牙位概要也按记录法显示
        JSONObject filter = new JSONObject();
        filter.put("keyword", key + "s");
        filter.put("rootPath", "D:");
        JSONObject q = new JSONObject();
        q.put("current", 1);
        q.put("size", 10);
        q.put("filter", filter);
        String summary = postJson("/localNet/order/pageOrder", q).getJSONArray("data").getJSONObject(0)
                .getJSONObject("repairAndPlantOrderPageResp").getString("toothByStyleType");
        assertTrue(summary.startsWith("8-32-"), summary);
    }
}
