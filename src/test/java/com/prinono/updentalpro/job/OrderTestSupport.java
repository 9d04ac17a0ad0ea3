package com.prinono.updentalpro.job;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.JobTestBase;
import com.prinono.updentalpro.enums.OrderStatusEnum;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Patient;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.repository.BrandRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.PatientRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.OSSService;
import com.prinono.updentalpro.util.DateUtil;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

/**
 * 订单类作业测试共用的建单与造数方法
 */
abstract class OrderTestSupport extends JobTestBase {

    @Autowired
    protected OrderRepository orderRepository;
    @Autowired
    protected ToothRepository toothRepository;
    @Autowired
    protected FileRepository fileRepository;
    @Autowired
    protected PatientRepository patientRepository;
    @Autowired
    protected BrandRepository brandRepository;
    @Autowired
    protected OSSService ossService;

    protected static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    /** 某材料下的系统预置品牌 */
    protected Brand brand(long classId) {
        return mongoTemplate.findOne(new Query(Criteria.where("classId").is(classId).and("isSystem").is(true)
                .and("isExist").is(true)), Brand.class, "brand");
    }

    /** 按名称取品牌 (如系统预置的 normal-Zirconia) */
    protected Brand brand(String name) {
        return brandRepository.lambdaQuery().eq(Brand::getName, name).list().get(0);
    }

    protected JSONObject tooth(String number, int styleType, Brand brand) {
        JSONObject t = new JSONObject();
        t.put("tooth", number);
        t.put("styleType", styleType);
        t.put("sysMaterialId", brand.getClassId());
        t.put("finishMaterialId", brand.getId());
        t.put("isExist", true);
        return t;
    }

    protected JSONObject orderBody(int type, int ifGenre, String patientName, JSONObject... teeth) {
        JSONObject patient = new JSONObject();
        patient.put("name", patientName);
        patient.put("doctorName", "Dr" + patientName);
        patient.put("gender", 1);
        patient.put("medicalNumber", "M" + patientName);
        JSONObject repair = new JSONObject();
        repair.put("ifGenre", ifGenre);
        repair.put("remark", "remark" + patientName);
        repair.put("dentitionType", 2);
        repair.put("preScanItem", new JSONArray());
        repair.put("toothList", new JSONArray(Arrays.asList((Object[]) teeth)));
        JSONObject body = new JSONObject();
        body.put("type", type);
        body.put("patient", patient);
        body.put("repairAndPlantOrder", repair);
        return body;
    }

    /** 通过 saveOrder 新建修复订单 (FDI 记录法), 返回订单 id */
    protected Long createRepairOrder(String patientName, JSONObject... teeth) throws Exception {
        return createOrder(orderBody(0, 2, patientName, teeth));
    }

    /** 只带患者名的修复订单请求, 牙位 numbers 均为全冠 (styleType 2), 不带材料 */
    protected JSONObject simpleOrderBody(String patientName, String... numbers) {
        JSONArray teeth = new JSONArray();
        for (String number : numbers) {
            teeth.add(new JSONObject().fluentPut("tooth", number).fluentPut("styleType", 2).fluentPut("isExist", true));
        }
        JSONObject repair = new JSONObject().fluentPut("ifGenre", 2).fluentPut("preScanItem", new JSONArray()).fluentPut("toothList", teeth);
        return new JSONObject().fluentPut("type", 0).fluentPut("patient", new JSONObject().fluentPut("name", patientName))
                .fluentPut("repairAndPlantOrder", repair);
    }

    /** 通过 saveOrder 新建只带患者名的修复订单, 返回订单 id */
    protected Long createOrder(String patientName, String... numbers) throws Exception {
        return createOrder(simpleOrderBody(patientName, numbers));
    }

    protected Long createOrder(JSONObject body) throws Exception {
        JSONObject r = postJson("/localNet/order/saveOrder", body);
        assertEquals(200, r.getIntValue("code"), r.toJSONString());
        return r.getLong("data");
    }

    protected Order order(Long orderId) {
        return orderRepository.getById(orderId);
    }

    protected List<Tooth> teeth(Long orderId) {
        return toothRepository.listByOrderId(orderId);
    }

    /** 直接登记一条订单文件记录 */
    protected File saveFile(Long orderId, int type, int resource, String name, String cloudUrl) {
        File file = new File();
        file.setOrderId(orderId);
        file.setType(type);
        file.setResource(resource);
        file.setName(name);
        file.setCloudUrl(cloudUrl);
        file.setSize("3");
        file.setProcess(1);
        file.setCreateTime(DateUtil.getNowTime());
        file.setIsExist(true);
        file.setIsExternal(false);
        fileRepository.save(file);
        return file;
    }

    /** 直接入库一个待加工 (待排版) 订单及其患者, 牙位由调用方添加 */
    protected Order waitingOrder(String patientName) {
        Patient patient = new Patient();
        patient.setName(patientName);
        patient.setIsExist(true);
        patientRepository.save(patient);
        Order order = new Order();
        order.setType(0);
        order.setStatus(OrderStatusEnum.WAIT_PROCESSING.code);
        order.setPatientId(patient.getId());
        order.setPatientName(patientName);
        order.setIfGenre(0);
        order.setIsExist(true);
        order.setCreateTime(System.currentTimeMillis() / 1000);
        orderRepository.save(order);
        return order;
    }

    /** 把内容放进本地 MinIO 的订单目录, 返回库里记录的 cloudUrl */
    protected String putMinio(Long orderId, String name, byte[] content) {
        String path = "updental/" + orderId + "/" + UUID.randomUUID() + "/" + name;
        ossService.upload(new ByteArrayInputStream(content), path);
        return "up3d-local-bucket/" + path;
    }

    protected void setStatus(Long orderId, int status) {
        Order order = order(orderId);
        order.setStatus(status);
        orderRepository.updateById(order);
    }
}
