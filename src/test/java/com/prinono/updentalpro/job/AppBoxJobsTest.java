package com.prinono.updentalpro.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.JobTestBase;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.OrderRepository;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 软件盒子: 软件目录、推荐、广告、发行包
 */
class AppBoxJobsTest extends JobTestBase {

    @Autowired
    private OrderRepository orderRepository;
    @Autowired
    private FileRepository fileRepository;

    private Order newOrder(int type) {
        Order order = new Order();
        order.setPatientName("盒子患者-" + UUID.randomUUID());
        order.setType(type);
        order.setIsExist(true);
        orderRepository.save(order);
        return order;
    }

    private List<Integer> softwareTypes(String url, JSONObject body) throws Exception {
        JSONObject r = postJson(url, body);
        assertEquals(200, r.getIntValue("code"));
        return r.getJSONArray("data").stream().map(o -> ((JSONObject) o).getInteger("softwareType")).collect(Collectors.toList());
    }

    @Test
    void appBoxJob() throws Exception {
        // 产品组注册表信息来自 config/registry.json
        JSONObject registry = getJson("/localNet/appBox/getRegistryByProductType/1").getJSONObject("data");
        assertEquals("UPCAD", registry.getString("productName"));
        assertEquals("UPCAD.exe", registry.getString("processName"));
        JSONObject key = registry.getJSONArray("sysRegistrys").getJSONObject(0);
        assertEquals("HKEY_LOCAL_MACHINE", key.getString("root"));
        assertEquals("SOFTWARE\\UP3D\\UPCAD", key.getString("path"));
        assertEquals("Path", key.getString("key"));

        // 订单下可用软件: 按订单类型和版本筛选, 带国际化标题
        String orders = "/localNet/appBox/getOrderAppBoxSoftWares";
        assertEquals(List.of(6, 50), softwareTypes(orders, new JSONObject().fluentPut("orderType", 0)));
        assertEquals(List.of(7, 5, 16, 6, 50).stream().sorted().collect(Collectors.toList()),
                softwareTypes(orders, new JSONObject().fluentPut("orderType", 0).fluentPut("version", "2.0"))
                        .stream().sorted().collect(Collectors.toList()));
        assertEquals(List.of(6, 50), softwareTypes(orders, new JSONObject().fluentPut("orderType", 2)));
        assertEquals(List.of(6, 5, 50), softwareTypes(orders, new JSONObject().fluentPut("orderType", 3)));
        assertEquals(List.of(), softwareTypes(orders, new JSONObject().fluentPut("orderType", 5)));
        JSONArray found = postJson(orders, new JSONObject().fluentPut("orderType", 0).fluentPut("version", "2.0")
                .fluentPut("keyWord", "singlecad")).getJSONArray("data");
        assertEquals(1, found.size());
        assertEquals("SingleCAD", found.getJSONObject(0).getString("title"));
        assertEquals(List.of(99, 17, 100), softwareTypes("/localNet/appBox/getOrderAppBoxSoftWaresAi", new JSONObject()));

        // 全口订单只推荐 DentureCAD
        Order fullMouth = newOrder(5);
        JSONArray recommend = getJson("/localNet/appBox/getRecommendSoftWare?orderId={id}", fullMouth.getId()).getJSONArray("data");
        assertEquals(1, recommend.size());
        assertEquals("dentureCad", recommend.getJSONObject(0).getString("productType"));
        assertEquals(151L, recommend.getJSONObject(0).getLongValue("registryId"));
        assertEquals("SOFTWARE\\UP3D\\DentureCAD", recommend.getJSONObject(0).getJSONArray("sysRegistrys").getJSONObject(0).getString("path"));

        // 云端目录、广告、发行包, 临时 STS
        assertEquals(0, getJson("/localNet/appBox/getAdvertisingList").getJSONArray("data").size());
        // 目录中 DentureCAD(151) 不在应用盒里列出
        JSONArray catalogue = postJson("/localNet/appBox/getAppBoxSoftWareList", new JSONObject().fluentPut("current", 1)
                .fluentPut("size", 10).fluentPut("filter", new JSONObject())).getJSONArray("data");
        assertEquals(List.of(191, 3, 2, 10), catalogue.stream().map(o -> ((JSONObject) o).getInteger("productId")).collect(Collectors.toList()));
        JSONArray releases = getJson("/localNet/appBox/getProductReleaseList?productId=3").getJSONArray("data");
        assertEquals(1, releases.size());
        assertEquals("3.2.0", releases.getJSONObject(0).getString("versionName"));
        JSONObject sts = getJson("/localNet/appBox/oss/tempSts?expireTime=600").getJSONObject("data");
        assertEquals("STS.standin", sts.getString("accessKeyId"));

        // 不存在的订单
        JSONObject missing = getJson("/localNet/appBox/getRecommendSoftWare?orderId={id}", -7L);
        assertEquals(5200006, missing.getIntValue("code"));
    }

    @Test
    void designBodySoftwareFollowsNewestDesignModel() throws Exception {
        Order order = newOrder(0);
        assertNull(getJson("/localNet/appBox/getDesignBodySoftWare?orderId={id}", order.getId()).get("data"));
        // 设计模型(27): 先 Designer(1) 后 CADCAM(3), 取最新的那个; 非设计模型不算
        fileRepository.save(new File().setOrderId(order.getId()).setType(27).setResource(1).setIsExist(true));
        assertEquals(6, getJson("/localNet/appBox/getDesignBodySoftWare?orderId={id}", order.getId()).getIntValue("data"));
        fileRepository.save(new File().setOrderId(order.getId()).setType(27).setResource(3).setIsExist(true));
        fileRepository.save(new File().setOrderId(order.getId()).setType(1).setResource(17).setIsExist(true));
        assertEquals(5, getJson("/localNet/appBox/getDesignBodySoftWare?orderId={id}", order.getId()).getIntValue("data"));
        fileRepository.save(new File().setOrderId(order.getId()).setType(27).setResource(17).setIsExist(true));
        assertEquals(2, getJson("/localNet/appBox/getDesignBodySoftWare?orderId={id}", order.getId()).getIntValue("data"));
    }
}
