package com.prinono.updentalpro.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.entity.WorkFlow;
import com.prinono.updentalpro.repository.AiCrownStatusRepository;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.OrderFinishRepository;
import com.prinono.updentalpro.repository.WorkFlowRepository;
import com.prinono.updentalpro.util.DateUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 订单生命周期与订单步骤/能力查询, 以及订单状态流转规则
 */
class OrderJobsTest extends OrderTestSupport {

    @Autowired
    private WorkFlowRepository workFlowRepository;
    @Autowired
    private OrderFinishRepository orderFinishRepository;
    @Autowired
    private FileExtRepository fileExtRepository;
    @Autowired
    private AiCrownStatusRepository aiCrownStatusRepository;

    private JSONObject pageOrder(String keyword) throws Exception {
        JSONObject filter = new JSONObject();
        filter.put("keyword", keyword);
        filter.put("rootPath", "D:");
        JSONObject q = new JSONObject();
        q.put("current", 1);
        q.put("size", 10);
        q.put("filter", filter);
        JSONObject r = postJson("/localNet/order/pageOrder", q);
        assertEquals(200, r.getIntValue("code"), r.toJSONString());
        return r;
    }

    private static Map<Long, JSONObject> byId(JSONArray rows, String idKey) {
        return rows.stream().map(o -> (JSONObject) o).collect(Collectors.toMap(o -> o.getLong(idKey), Function.identity()));
    }

    @Test
    void createListEditAndDeleteOrders() throws Exception {
        JSONObject info = getJson("/localNet/order/getInformationForCreatingOrder?orderType=0").getJSONObject("data");
        assertFalse(info.getJSONArray("commonStyleTypes").isEmpty());
        assertTrue(info.getJSONArray("commonMaterialDtos").stream().map(o -> (JSONObject) o)
                .anyMatch(m -> m.getLongValue("id") == 1L && !m.getJSONArray("skus").isEmpty()));

        Brand zr = brand(1L);
        String key = unique("ol");
        Long a = createRepairOrder(key + "a", tooth("11", 2, zr), tooth("21", 2, zr));
        Long b = createRepairOrder(key + "b", tooth("36", 7, zr));

        // 存库: 新单待扫描, 牙齿待扫描且颜色默认 None, 记录建单流程与完成时间
        Order stored = order(a);
        assertEquals(0, stored.getType());
        assertEquals(1, stored.getStatus());
        assertEquals(key + "a", stored.getPatientName());
        assertEquals(Boolean.TRUE, stored.getIsExist());
        List<Tooth> teeth = teeth(a);
        assertEquals(new HashSet<>(Arrays.asList("11", "21")), teeth.stream().map(Tooth::getNumber).collect(Collectors.toSet()));
        teeth.forEach(t -> {
            assertEquals(1, t.getStatus());
            assertNotNull(t.getColorId());
        });
        assertTrue(workFlowRepository.listByOrderId(a).stream().anyMatch(w -> w.getType() == FlowRecordTypeEnum.SAVE_ORDER.code));
        assertNotNull(orderFinishRepository.getByOrderId(a).getCreatTime());

        JSONObject page = pageOrder(key);
        assertEquals(2L, page.getLongValue("total"));
        Map<Long, JSONObject> rows = byId(page.getJSONArray("data"), "id");
        assertTrue(rows.get(a).getJSONObject("repairAndPlantOrderPageResp").getString("toothByStyleType").startsWith("11-21-"));
        assertTrue(rows.get(a).getString("orderPath").startsWith("D:\\updentalOrder\\pri_" + key + "a_"));

        JSONObject detail = getJson("/localNet/order/getOrderDetail?orderId={id}&rootPath=D:", a).getJSONObject("data");
        JSONArray detailTeeth = detail.getJSONObject("repairAndPlantOrder").getJSONArray("toothList");
        assertEquals(2, detailTeeth.size());
        assertEquals(zr.getName(), detailTeeth.getJSONObject(0).getString("brandName"));
        assertEquals("None", detailTeeth.getJSONObject(0).getString("colorName"));
        assertEquals(key + "a", detail.getJSONObject("patient").getString("name"));

        JSONObject echo = getJson("/localNet/order/getOrderEcho?orderId={id}", a).getJSONObject("data");
        assertEquals(key + "a", echo.getJSONObject("patient").getString("name"));
        assertEquals(2, echo.getJSONObject("repairAndPlantOrder").getJSONArray("toothList").size());

        assertEquals(key + "b", getJson("/localNet/order/getPatientByOrderId?orderId={id}", b).getJSONObject("data").getString("patientName"));

        // 编辑: 11 改为嵌体, 牙位变更标记 hasChanged
        JSONObject edit = orderBody(0, 2, key + "a");
        edit.put("orderId", a);
        edit.getJSONObject("patient").put("id", stored.getPatientId());
        edit.getJSONObject("patient").put("doctorId", stored.getDoctorId());
        JSONArray editTeeth = new JSONArray();
        for (Tooth t : teeth) {
            JSONObject et = tooth(t.getNumber(), "11".equals(t.getNumber()) ? 7 : 2, zr);
            et.put("id", t.getId());
            et.put("tradeId", a);
            editTeeth.add(et);
        }
        edit.getJSONObject("repairAndPlantOrder").put("toothList", editTeeth);
        assertEquals(a, createOrder(edit));
        Order edited = order(a);
        assertEquals(Boolean.TRUE, edited.getHasChanged());
        assertEquals(1, edited.getStatus());
        assertEquals(7, teeth(a).stream().filter(t -> "11".equals(t.getNumber())).findFirst().get().getRepairType());

        assertTrue(getJson("/localNet/order/deleteOrder?orderId={id}", b).getBooleanValue("data"));
        assertEquals(Boolean.FALSE, order(b).getIsExist());
        assertEquals(1L, pageOrder(key).getLongValue("total"));

        // 未知订单
        JSONObject unknown = getJson("/localNet/order/getOrderType?orderId={id}", Long.MAX_VALUE - 7);
        assertEquals(5200006, unknown.getIntValue("code"));
    }

    @Test
    void dispatchedOrderCannotBeEdited() throws Exception {
        Brand zr = brand(1L);
        String name = unique("od");
        Long id = createRepairOrder(name, tooth("11", 2, zr));
        Order order = order(id);
        order.setExpatriateFlag(true);
        orderRepository.updateById(order);

        JSONObject edit = orderBody(0, 2, name, tooth("11", 7, zr));
        edit.put("orderId", id);
        edit.getJSONObject("patient").put("id", order.getPatientId());
        JSONObject r = postJson("/localNet/order/saveOrder", edit);
        assertEquals(5300030, r.getIntValue("code"));
        assertEquals(2, teeth(id).get(0).getRepairType());
    }

    @Test
    void editingMaterialClearsMismatchedBrand() throws Exception {
        Brand zr = brand(1L);
        String name = unique("oe");
        Long id = createRepairOrder(name, tooth("11", 2, zr), tooth("21", 2, zr));
        Order order = order(id);
        JSONObject edit = orderBody(0, 2, name);
        edit.put("orderId", id);
        edit.getJSONObject("patient").put("id", order.getPatientId());
        edit.getJSONObject("patient").put("doctorId", order.getDoctorId());
        JSONArray list = new JSONArray();
        for (Tooth t : teeth(id)) {
            JSONObject et = tooth(t.getNumber(), 2, zr);
            et.put("id", t.getId());
            if ("21".equals(t.getNumber())) {
                // 材料改为玻璃陶瓷, 品牌仍是氧化锆的
                et.put("sysMaterialId", 6L);
            }
            list.add(et);
        }
        edit.getJSONObject("repairAndPlantOrder").put("toothList", list);
        createOrder(edit);
        Map<String, Tooth> stored = teeth(id).stream().collect(Collectors.toMap(Tooth::getNumber, Function.identity()));
        assertEquals(zr.getId(), stored.get("11").getBrandId());
        assertEquals(6L, stored.get("21").getMaterialId());
        assertNull(stored.get("21").getBrandId());
        // 牙位与修复类型未变: 不算改动
        assertEquals(Boolean.FALSE, order(id).getHasChanged());
    }

    @Test
    void pageOrderFilters() throws Exception {
        Brand zr = brand(1L);
        String key = unique("of");
        Long scan = createRepairOrder(key, tooth("11", 2, zr));
        Long design = createRepairOrder(key, tooth("21", 2, zr));
        Long sent = createRepairOrder(key, tooth("36", 2, zr));
        JSONObject plantBody = orderBody(3, 2, key, tooth("46", 13, zr));
        Long plant = createOrder(plantBody);
        setStatus(design, 4);
        Order s = order(sent);
        s.setSendFactoryFlag(true);
        orderRepository.updateById(s);

        Function<JSONObject, Set<Long>> ids = extra -> {
            try {
                JSONObject filter = new JSONObject();
                filter.put("keyword", key);
                filter.put("rootPath", "D:");
                filter.putAll(extra);
                JSONObject q = new JSONObject();
                q.put("current", 1);
                q.put("size", 10);
                q.put("filter", filter);
                return byId(postJson("/localNet/order/pageOrder", q).getJSONArray("data"), "id").keySet();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
        assertEquals(new HashSet<>(Arrays.asList(scan, design, sent, plant)), ids.apply(new JSONObject()));
        JSONObject chair = new JSONObject();
        chair.put("chairOrderStatus", 2);
        assertEquals(new HashSet<>(Arrays.asList(design)), ids.apply(chair));
        JSONObject type = new JSONObject();
        type.put("orderType", 3);
        assertEquals(new HashSet<>(Arrays.asList(plant)), ids.apply(type));
        JSONObject hasSent = new JSONObject();
        hasSent.put("hasSent", true);
        assertEquals(new HashSet<>(Arrays.asList(sent)), ids.apply(hasSent));
        hasSent.put("hasSent", false);
        assertEquals(new HashSet<>(Arrays.asList(scan, design, plant)), ids.apply(hasSent));
        JSONObject today = new JSONObject();
        today.put("recentDays", 1);
        assertEquals(4, ids.apply(today).size());
        JSONObject past = new JSONObject();
        past.put("endTime", 1000);
        assertTrue(ids.apply(past).isEmpty());
    }

    @Test
    void returnOrderMovesStatusBackAndDropsLaterResults() throws Exception {
        Brand zr = brand(1L);
        String key = unique("or");
        Long id = createRepairOrder(key, tooth("11", 2, zr), tooth("12", 2, zr));
        Long other = createRepairOrder(key + "z", tooth("36", 2, zr));
        setStatus(id, 7);
        for (Tooth t : teeth(id)) {
            t.setStatus(7);
            toothRepository.updateById(t);
        }
        saveFile(id, 1, 0, "up.stl", "up3d-local-bucket/x/up.stl");
        saveFile(id, 27, 1, "crown.stl", "up3d-local-bucket/x/crown.stl");

        assertEquals(0, getJson("/localNet/order/isNeedProcess?orderId={id}", id).getIntValue("data"));
        assertEquals(Arrays.asList(1, 3, 5), getJson("/localNet/order/getOrderReturnList?orderId={id}", id).getJSONArray("data").toJavaList(Integer.class));

        JSONObject req = new JSONObject();
        req.put("keyword", key);
        Set<Integer> chairStatus = new HashSet<>(postJson("/localNet/order/getAllOrderStatus", req).getJSONArray("data").toJavaList(Integer.class));
        assertEquals(new HashSet<>(Arrays.asList(1, 4)), chairStatus);

        // AI 冠生成中 (云端推送了进度) 不能退回, 设计结果不动; 生成结束后可以
        getJson("/cloudServer/cloud/cadcam/pushAiCrownStatus?orderId={id}&status=3", id);
        JSONObject being = getJson("/localNet/aiCrownStatus/isBeingAiCrown?orderId={id}", id).getJSONObject("data");
        assertTrue(being.getBooleanValue("isBeingAiCrown"));
        assertEquals(3, being.getIntValue("aiCrownStatus"));
        assertEquals(5110059, getJson("/localNet/order/returnOrder?orderId={id}&returnType=3", id).getIntValue("code"));
        assertEquals(7, order(id).getStatus());
        assertEquals(1, fileRepository.listByOrderIdAndType(id, 27).size());
        aiCrownStatusRepository.updateFinish(id);
        assertFalse(getJson("/localNet/aiCrownStatus/isBeingAiCrown?orderId={id}", id).getJSONObject("data").getBooleanValue("isBeingAiCrown"));

        // 退回待设计: 订单与牙齿回到 3, 设计结果作废, 扫描模型保留, 记录退回流程
        assertTrue(getJson("/localNet/order/returnOrder?orderId={id}&returnType=3", id).getBooleanValue("data"));
        assertEquals(3, order(id).getStatus());
        teeth(id).forEach(t -> assertEquals(3, t.getStatus()));
        assertTrue(fileRepository.listByOrderIdAndType(id, 27).isEmpty());
        assertEquals(1, fileRepository.listByOrderIdAndType(id, 1).size());
        WorkFlow back = workFlowRepository.listByOrderId(id).stream()
                .filter(w -> w.getType() == FlowRecordTypeEnum.RETURN_PROCESS.code).findFirst().orElse(null);
        assertNotNull(back);
        assertEquals("3", back.getReturnProcess());
        assertEquals(1, getJson("/localNet/order/isNeedProcess?orderId={id}", id).getIntValue("data"));
        assertEquals(Arrays.asList(1), getJson("/localNet/order/getOrderReturnList?orderId={id}", id).getJSONArray("data").toJavaList(Integer.class));

        // 退回待扫描: 扫描模型也作废
        getJson("/localNet/order/returnOrder?orderId={id}&returnType=1", id);
        assertEquals(1, order(id).getStatus());
        assertTrue(fileRepository.listByOrderIdAndType(id, 1).isEmpty());
        teeth(id).forEach(t -> assertEquals(1, t.getStatus()));

        // 仅扫描完成的订单只能退回待扫描
        setStatus(other, 15);
        assertEquals(Arrays.asList(1), getJson("/localNet/order/getOrderReturnList?orderId={id}", other).getJSONArray("data").toJavaList(Integer.class));
    }

    @Test
    void unlicensedServerRunsScanOnlyProcess() throws Exception {
        Brand zr = brand(1L);
        String key = unique("os");
        Long id = createRepairOrder(key, tooth("11", 2, zr));
        Long designed = createRepairOrder(key + "d", tooth("21", 2, zr));
        setStatus(designed, 3);

        // 无 sr.soreal 授权: 每种订单都只有 建单/扫描 两步
        for (int type : new int[]{0, 2, 6}) {
            JSONArray process = getJson("/localNet/order/getCreateOrderProcess?orderType={t}", type).getJSONArray("data");
            assertEquals(Arrays.asList(1, 2), process.stream().map(o -> ((JSONObject) o).getInteger("id")).collect(Collectors.toList()));
        }
        assertEquals(2, getJson("/localNet/order/getCreateOrderProcessByOrderId?orderId={id}", id).getJSONArray("data").size());

        // 扫描后的状态一律显示为已扫描
        JSONObject status = getJson("/localNet/order/getStatusByOrderId?orderId={id}", designed).getJSONObject("data");
        assertEquals(15, status.getIntValue("status"));
        assertEquals(5, status.getJSONArray("time").size());
        assertNotNull(status.getJSONArray("time").getJSONObject(0).getLong("creatTime"));
        Map<Long, JSONObject> rows = byId(pageOrder(key).getJSONArray("data"), "id");
        assertEquals(15, rows.get(designed).getIntValue("orderStatus"));
        assertEquals(1, rows.get(id).getIntValue("orderStatus"));
        assertTrue(rows.get(id).getBooleanValue("isOnlyOral"));
        Map<Long, JSONObject> today = byId(getJson("/localNet/order/getTodaySimpleOrderList").getJSONArray("data"), "orderId");
        assertEquals(15, today.get(designed).getIntValue("status"));
        assertEquals(key, today.get(id).getString("patientName"));

        assertEquals(1, getJson("/localNet/order/getPageFromDetail?orderId={id}", id).getIntValue("data"));
        assertEquals(-1, getJson("/localNet/order/getPageFromDetail?orderId={id}", designed).getIntValue("data"));

        assertEquals(1, getJson("/localNet/order/incStartVersion?orderId={id}", id).getIntValue("data"));
        assertEquals(2, getJson("/localNet/order/incStartVersion?orderId={id}", id).getIntValue("data"));
        assertEquals(2, order(id).getStartVersion());
        assertEquals(1, getJson("/localNet/order/isSupportAutoProcess?orderId={id}", id).getIntValue("data"));
        assertEquals(0, getJson("/localNet/order/getOrderType?orderId={id}", id).getIntValue("data"));
    }

    @Test
    void marginLineReminderFollowsTeethAndNewScans() throws Exception {
        Brand zr = brand(1L);
        Long id = createRepairOrder(unique("om"), tooth("11", 2, zr), tooth("21", 2, zr));
        String url = "/localNet/order/isNeckEdgeLineAble?orderId={id}";
        assertFalse(getJson(url, id).getJSONObject("data").getBooleanValue("isHave"));

        // 颈缘线覆盖了全部牙位
        File margin = saveFile(id, 42, 16, "margin.json", "up3d-local-bucket/x/margin.json");
        margin.setCreateTime(DateUtil.getNowTime() - 100);
        fileRepository.updateById(margin);
        FileExt ext = new FileExt().setFileId(margin.getId()).setMarginLineTooth(Arrays.asList(11, 21, 22));
        fileExtRepository.save(ext);
        JSONObject resp = getJson(url, id).getJSONObject("data");
        assertTrue(resp.getBooleanValue("isHave"));
        assertFalse(resp.getBooleanValue("modelModified"));
        assertFalse(resp.getBooleanValue("toothModified"));

        // 之后又有新的扫描模型: 提示模型已改
        saveFile(id, 1, 0, "up.stl", "up3d-local-bucket/x/up.stl");
        assertTrue(getJson(url, id).getJSONObject("data").getBooleanValue("modelModified"));

        // 颈缘线缺少某颗牙
        ext.setMarginLineTooth(Arrays.asList(11));
        fileExtRepository.updateById(ext);
        assertFalse(getJson(url, id).getJSONObject("data").getBooleanValue("isHave"));
    }

    @Test
    void autoDesignNeedsBothJawsAndSeparatedCrowns() throws Exception {
        Brand zr = brand(1L);
        String key = unique("oa");
        Long adjacent = createRepairOrder(key, tooth("11", 2, zr), tooth("21", 2, zr));
        Long single = createRepairOrder(key, tooth("36", 2, zr));
        Long molar = createRepairOrder(key, tooth("17", 2, zr));
        Long opposite = createRepairOrder(key, tooth("16", 2, zr), tooth("46", 2, zr));
        Long bridge = createRepairOrder(key, tooth("44,45,46", 0, zr));
        String url = "/localNet/order/isSupportAutoDesign?orderId={id}";

        assertEquals(1, getJson(url, adjacent).getIntValue("data"));
        for (Long id : Arrays.asList(adjacent, single, molar, opposite, bridge)) {
            saveFile(id, 1, 0, "up.stl", "up3d-local-bucket/x/up.stl");
            saveFile(id, 5, 0, "low.stl", "up3d-local-bucket/x/low.stl");
        }
        assertEquals(7, getJson(url, adjacent).getIntValue("data"));
        assertEquals(0, getJson(url, single).getIntValue("data"));
        assertEquals(4, getJson(url, molar).getIntValue("data"));
        assertEquals(5, getJson(url, opposite).getIntValue("data"));
        assertEquals(3, getJson(url, bridge).getIntValue("data"));
    }
}
