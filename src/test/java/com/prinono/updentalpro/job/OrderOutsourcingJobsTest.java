package com.prinono.updentalpro.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.entity.WorkFlow;
import com.prinono.updentalpro.repository.MillEquipmentJigRepository;
import com.prinono.updentalpro.repository.WorkFlowRepository;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * 外派/远程下单: 公共订单号、外派能力查询、外派下单及其拒绝
 */
class OrderOutsourcingJobsTest extends OrderTestSupport {

    @Autowired
    private WorkFlowRepository workFlowRepository;
    @Autowired
    private ConfigurableEnvironment env;
    @Autowired
    private MillEquipmentJigRepository millEquipmentJigRepository;

    @Test
    void publicOrderIdAndOutsourcingQueries() throws Exception {
        // 先退出登录, 得到确定的未登录状态
        assertEquals(200, logout().getIntValue("code"));
        Brand zr = brand(1L);
        String key = unique("ox");
        Long a = createRepairOrder(key + "a", tooth("11", 2, zr), tooth("21", 2, zr));
        Long b = createRepairOrder(key + "b", tooth("36", 2, zr));

        // 公共订单号由云端分配, 同时记下每颗牙的公共牙位 id; 再次获取不会重建
        Long publicId = getJson("/localNet/order/getPublicOrderId?orderId={id}", a).getLong("data");
        assertNotNull(publicId);
        assertEquals(publicId, order(a).getPublicOrderId());
        for (Tooth t : teeth(a)) {
            assertNotNull(t.getPublicToothId());
        }
        assertEquals(publicId, getJson("/localNet/order/getPublicOrderId?orderId={id}", a).getLong("data"));

        // 外派能力: 无扫描模型 1, 有上颌模型且未外派 3
        assertEquals(1, getJson("/localNet/order/isSupportExpatriate?orderId={id}", a).getIntValue("data"));
        saveFile(a, 1, 0, "up.stl", "up3d-local-bucket/x/up.stl");
        assertEquals(3, getJson("/localNet/order/isSupportExpatriate?orderId={id}", a).getIntValue("data"));
        assertFalse(getJson("/localNet/order/isExpatriate?orderId={id}", a).getBooleanValue("data"));

        // 未登录时外派被拒绝, 订单不变
        JSONObject req = new JSONObject();
        req.put("tradeinfoId", a);
        req.put("expatriateCompany", 99L);
        req.put("content", 1);
        JSONObject refused = postJson("/localNet/order/expatriateOrder", req);
        assertEquals(5110048, refused.getIntValue("code"));
        assertEquals(Boolean.FALSE, order(a).getExpatriateFlag());

        // 发往 UP3D Link: 先关联公共订单, 无登录 token 时报错
        JSONObject make = new JSONObject();
        make.put("orderId", b);
        make.put("companyId", 7L);
        make.put("companyName", "Lab7");
        JSONObject noToken = postJson("/localNet/order/saveIntraoralMake", make);
        assertEquals(5200004, noToken.getIntValue("code"));
        assertNotNull(order(b).getPublicOrderId());

        // 已发送合作工厂的订单返回工厂与时间
        Order sent = order(b);
        sent.setSendFactoryFlag(true);
        sent.setContractLabName("Lab-" + key);
        sent.setContractLabTime(1700000000L);
        orderRepository.updateById(sent);
        JSONObject lab = getJson("/localNet/order/isSendContractLab?id={id}", b).getJSONObject("data");
        assertEquals("Lab-" + key, lab.getString("contractLabName"));
        assertEquals(1700000000L, lab.getLongValue("contractLabTime"));
        assertNull(getJson("/localNet/order/isSendContractLab?id={id}", a).getJSONObject("data").get("contractLabName"));

        // 云端列表与 cuspy 公司
        assertTrue(getJson("/localNet/order/getSorealMessageList").getJSONArray("data").isEmpty());
        assertEquals(200, getJson("/localNet/order/getCuspyCompany").getIntValue("code"));
    }

    @Test
    void loggedInExpatriateSendsTheOrderToTheLab() throws Exception {
        Brand zr = brand(1L);
        String key = unique("oe");
        Long id = createRepairOrder(key, tooth("11", 2, zr));
        saveFile(id, 1, 0, "up.stl", putMinio(id, "up.stl", "solid up".getBytes(StandardCharsets.UTF_8)));
        saveFile(id, 5, 0, "low.stl", putMinio(id, "low.stl", "solid low".getBytes(StandardCharsets.UTF_8)));
        setStatus(id, 3);
        JSONObject req = new JSONObject();
        req.put("tradeinfoId", id);
        req.put("expatriateCompany", 99L);
        req.put("content", 1);
        login(key + "@lab.test", 2);
        try {
            // 接收公司没有邮箱时拒绝, 订单不变
            try (FakeCloud cloud = new FakeCloud(env).ok("/account/remoteCompanyService/company/getCompany", Map.of("id", 99, "name", "Lab99"))) {
                assertEquals(5200002, postJson("/localNet/order/expatriateOrder", req).getIntValue("code"));
            }
            assertEquals(Boolean.FALSE, order(id).getExpatriateFlag());

            // 有加工机未配过夹具时拒绝, 列出这些机台
            MillEquipment bare = new MillEquipment().setName("jt-bare-" + key).setHardwareCode("HW-" + key).setSubModel("2-4-4")
                    .setEquipmentType(1).setIsExisted(true);
            millEquipmentRepository.save(bare);
            JSONObject noJig = postJson("/localNet/order/expatriateOrder", req);
            assertEquals(53000023, noJig.getIntValue("code"));
            assertTrue(noJig.getJSONArray("data").stream().anyMatch(m -> ("HW-" + key).equals(((JSONObject) m).getString("serial"))));
            assertEquals(Boolean.FALSE, order(id).getExpatriateFlag());

            // 未配夹具的机台先移出, 测完放回
            List<MillEquipment> withoutJigs = millEquipmentRepository.getEquipmentList().stream()
                    .filter(m -> millEquipmentJigRepository.listByMillEquipmentId(m.getId()).isEmpty()).collect(Collectors.toList());
            withoutJigs.forEach(m -> millEquipmentRepository.updateById(m.setIsExisted(false)));
            try {
                // 外派设计: 患者压缩包与模型发往云端下单, 订单记下接收公司与状态, 记录外派流程
                JSONObject sent = postJson("/localNet/order/expatriateOrder", req);
                assertEquals(200, sent.getIntValue("code"), sent.toJSONString());
                Order order = order(id);
                assertEquals(Boolean.TRUE, order.getExpatriateFlag());
                assertEquals("Company 99", order.getExpatriateCompany());
                assertEquals(1, order.getExpatriateItem());
                assertNotNull(order.getPublicOrderId());
                // 仅口扫模式下状态变为已外派
                assertEquals(16, order.getStatus());
                WorkFlow flow = workFlowRepository.listByOrderId(id).stream()
                        .filter(w -> w.getType() == FlowRecordTypeEnum.EXPATRIATE_DESIGN.code).findFirst().orElse(null);
                assertNotNull(flow);
                assertEquals(99L, flow.getReceiveCompanyId());
                // 已外派的订单不能再外派
                assertEquals(StateCodeEnum.The_order_has_been_dispatched.code, postJson("/localNet/order/expatriateOrder", req).getIntValue("code"));
            } finally {
                withoutJigs.forEach(m -> millEquipmentRepository.updateById(m.setIsExisted(true)));
                millEquipmentRepository.removeById(bare.getId());
            }
        } finally {
            logout();
        }
    }

    @Test
    void loggedInSendToLab() throws Exception {
        Brand zr = brand(1L);
        String key = unique("oy");
        Long id = createRepairOrder(key, tooth("11", 2, zr), tooth("12", 2, zr));
        login(key + "@lab.test", 2);
        try {
            // 发往 UP3D Link: 关联公共订单, 订单标记已发送; 仅口扫模式下状态变为已外派; 记录发送流程及接收方
            JSONObject make = new JSONObject();
            make.put("orderId", id);
            make.put("companyId", 7L);
            make.put("companyName", "Lab7-" + key);
            make.put("remarks", "r");
            assertEquals(200, postJson("/localNet/order/saveIntraoralMake", make).getIntValue("code"));
            Order order = order(id);
            assertNotNull(order.getPublicOrderId());
            assertEquals(Boolean.TRUE, order.getSendFactoryFlag());
            assertEquals(16, order.getStatus());
            WorkFlow sent = workFlowRepository.listByOrderId(id).stream()
                    .filter(w -> w.getType() == FlowRecordTypeEnum.SEND_UP3DLINK.code).findFirst().orElse(null);
            assertNotNull(sent);
            assertEquals(7L, sent.getReceiveCompanyId());
            assertEquals("Lab7-" + key, sent.getReceiveCompanyName());
        } finally {
            logout();
        }
    }
}
