package com.prinono.updentalpro.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.pojo.entity.BlankHistory;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.repository.BlankHistoryRepository;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.OrderFinishRepository;
import com.prinono.updentalpro.repository.PatientRepository;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 排版订单与返工重排
 */
class NestOrderJobsTest extends OrderTestSupport {

    @Autowired
    private FileExtRepository fileExtRepository;
    @Autowired
    private BlankHistoryRepository blankHistoryRepository;
    @Autowired
    private OrderFinishRepository orderFinishRepository;
    @Autowired
    private PatientRepository patientRepository;

    private JSONObject stl(String name, int camRepairType, Brand brand, double length) {
        JSONObject s = new JSONObject();
        s.put("name", name);
        s.put("size", 1024);
        s.put("cloudUrl", "up3d-local-bucket/nest/" + name);
        s.put("localUrl", "D:\\nest\\" + name);
        s.put("camRepairType", camRepairType);
        s.put("brandId", brand.getId());
        s.put("materialId", brand.getClassId());
        s.put("colorId", 2);
        s.put("length", length);
        s.put("width", 8.5);
        s.put("height", 7.25);
        s.put("lengthSpecification", length);
        s.put("widthSpecification", 8.5);
        s.put("heightSpecification", 7.25);
        s.put("image", "img-" + name);
        return s;
    }

    private Long nest(Object body) throws Exception {
        JSONObject r = postJson("/localNet/order/saveNestOrder", body);
        assertEquals(200, r.getIntValue("code"), r.toJSONString());
        return r.getLong("data");
    }

    private List<File> designModels(Long orderId) {
        return fileRepository.listByOrderIdAndType(orderId, 27);
    }

    @Test
    void nestOrderIsCreatedUpdatedAndRemilled() throws Exception {
        Brand zr = brand(1L);
        String key = unique("ne");
        JSONObject body = new JSONObject();
        body.put("stlList", Arrays.asList(stl(key + "a.stl", 2, zr, 10.5), stl(key + "b.stl", 4, zr, 11.5)));
        Long nestId = nest(body);

        // 仅排版订单: 未知患者, 待排版; 每个 STL 一个设计模型、一颗牙 (100 起编号) 和尺寸信息
        Order order = order(nestId);
        assertEquals(6, order.getType());
        assertEquals(5, order.getStatus());
        assertTrue(order.getPatientName().startsWith("unknownPatient"));
        assertNotNull(patientRepository.getById(order.getPatientId()));
        List<File> files = designModels(nestId);
        assertEquals(2, files.size());
        files.forEach(f -> {
            assertEquals(2, f.getProcess());
            assertEquals(Boolean.TRUE, f.getIsExternal());
        });
        List<Tooth> teeth = teeth(nestId);
        assertEquals(new HashSet<>(Arrays.asList("100", "101")), teeth.stream().map(Tooth::getNumber).collect(Collectors.toSet()));
        assertEquals(new HashSet<>(Arrays.asList(2, 7)), teeth.stream().map(Tooth::getRepairType).collect(Collectors.toSet()));
        teeth.forEach(t -> assertEquals(5, t.getStatus()));
        File fileA = files.stream().filter(f -> f.getName().equals(key + "a.stl")).findFirst().get();
        FileExt extA = fileExtRepository.getOneByFileId(fileA.getId());
        assertEquals(0, new BigDecimal("10.5").compareTo(extA.getLength()));
        assertEquals("img-" + key + "a.stl", extA.getImg());
        assertNotNull(orderFinishRepository.getByOrderId(nestId));

        JSONArray echo = getJson("/localNet/order/getOrderEcho?orderId={id}", nestId).getJSONObject("data")
                .getJSONObject("nestOrder").getJSONArray("stlList");
        assertEquals(new HashSet<>(Arrays.asList(2, 4)), echo.stream().map(o -> ((JSONObject) o).getInteger("camRepairType")).collect(Collectors.toSet()));

        // 再次保存只保留 a: b 的模型与牙齿被标记删除
        JSONObject keepA = stl(key + "a.stl", 2, zr, 10.5);
        keepA.put("id", fileA.getId());
        JSONObject update = new JSONObject();
        update.put("orderId", nestId);
        update.put("stlList", Arrays.asList(keepA));
        assertEquals(nestId, nest(update));
        assertEquals(1, designModels(nestId).size());
        assertEquals(Arrays.asList("100"), teeth(nestId).stream().map(Tooth::getNumber).collect(Collectors.toList()));

        // 按牙号返工: 以原设计模型建新的排版订单
        JSONObject byTooth = new JSONObject();
        byTooth.put("orderId", nestId);
        byTooth.put("toothNumbers", Arrays.asList("100"));
        Long remill = postJson("/localNet/order/saveNestOrderByToothNumbers", byTooth).getLong("data");
        assertNotNull(remill);
        assertTrue(!remill.equals(nestId));
        List<File> remillFiles = designModels(remill);
        assertEquals(1, remillFiles.size());
        assertEquals(fileA.getCloudUrl(), remillFiles.get(0).getCloudUrl());
        assertEquals(2, teeth(remill).get(0).getRepairType());
        // 按模型 id 返工
        JSONObject byModel = new JSONObject();
        byModel.put("orderId", nestId);
        byModel.put("modelIds", Arrays.asList(fileA.getId()));
        Long remill2 = postJson("/localNet/order/saveNestOrderByToothNumbers", byModel).getLong("data");
        assertEquals(1, designModels(remill2).size());
        // 没有对应牙号: 不建单
        byTooth.put("toothNumbers", Arrays.asList("55"));
        assertNull(postJson("/localNet/order/saveNestOrderByToothNumbers", byTooth).get("data"));

        assertEquals(200, getJson("/localNet/order/updateOrderMillingFinish?orderId={id}", remill).getIntValue("code"));
        assertEquals(Arrays.asList(1, 3), getJson("/localNet/order/getOrderReturnList?orderId={id}", nestId).getJSONArray("data").toJavaList(Integer.class));
    }

    @Test
    void millingStateAndReprocessingByNc() throws Exception {
        Brand zr = brand(1L);
        String key = unique("nm");
        JSONObject body = new JSONObject();
        body.put("stlList", Arrays.asList(stl(key + "a.stl", 2, zr, 9.0), stl(key + "b.stl", 5, zr, 9.5)));
        Long nestId = nest(body);
        File model = designModels(nestId).stream().filter(f -> f.getName().equals(key + "a.stl")).findFirst().get();

        // 没有已加工的 NC 时为 false, 有一个 NC 标记已加工即为 true
        assertFalse(getJson("/localNet/order/judgeOrderMilling?orderId={id}", nestId).getBooleanValue("data"));
        File nc1 = saveFile(nestId, 36, 10, key + "1.nc", "up3d-local-bucket/nc/" + key + "1.nc");
        File nc2 = saveFile(nestId, 36, 10, key + "2.nc", "up3d-local-bucket/nc/" + key + "2.nc");
        fileExtRepository.save(new FileExt().setFileId(nc1.getId()).setHasMilled(false));
        assertFalse(getJson("/localNet/order/judgeOrderMilling?orderId={id}", nestId).getBooleanValue("data"));
        fileExtRepository.save(new FileExt().setFileId(nc2.getId()).setHasMilled(true));
        assertTrue(getJson("/localNet/order/judgeOrderMilling?orderId={id}", nestId).getBooleanValue("data"));

        // NC 的排版记录找回订单与牙号
        blankHistoryRepository.save(new BlankHistory().setNcId(nc2.getId()).setOrderId(nestId).setModelId(model.getId()).setIsExist(true));
        JSONObject re = getJson("/localNet/order/getReprocessingByNcId?ncId={id}", nc2.getId()).getJSONObject("data");
        assertEquals(nestId, re.getLong("orderId"));
        assertEquals(5, re.getIntValue("status"));
        assertEquals(Arrays.asList("100"), re.getJSONArray("toothNumbers").toJavaList(String.class));

        // 没有排版记录的 NC 无法返工
        JSONObject none = getJson("/localNet/order/getReprocessingByNcId?ncId={id}", nc1.getId());
        assertEquals(5300040, none.getIntValue("code"));
    }
}
