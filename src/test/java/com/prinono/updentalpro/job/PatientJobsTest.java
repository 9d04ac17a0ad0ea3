package com.prinono.updentalpro.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Patient;
import com.prinono.updentalpro.repository.PatientRepository;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.core.env.Environment;

/**
 * 患者管理
 */
class PatientJobsTest extends OrderTestSupport {

    @Autowired
    private PatientRepository patientRepository;
    @Autowired
    private Environment environment;

    private Long savePatient(JSONObject body) throws Exception {
        JSONObject r = postJson("/localNet/patient/savePatient", body);
        assertEquals(200, r.getIntValue("code"), r.toJSONString());
        return r.getLong("data");
    }

    private JSONObject patientBody(String name) {
        JSONObject p = new JSONObject();
        p.put("name", name);
        p.put("gender", 1);
        p.put("birthday", 946684800L);
        p.put("medicalNumber", "MN" + name);
        p.put("pastMedicalHistory", Arrays.asList(1, 2));
        p.put("pastMedicalHistoryRemark", "青霉素");
        p.put("oralHabits", Arrays.asList(5));
        return p;
    }

    private JSONObject page(String keyword) throws Exception {
        JSONObject filter = new JSONObject();
        filter.put("keyword", keyword);
        JSONObject q = new JSONObject();
        q.put("current", 1);
        q.put("size", 10);
        q.put("filter", filter);
        JSONObject r = postJson("/localNet/patient/pagePatient", q);
        assertEquals(200, r.getIntValue("code"), r.toJSONString());
        return r;
    }

    @Test
    void savePageEchoDetailAndDeletePatients() throws Exception {
        String key = unique("pk");
        Long id1 = savePatient(patientBody(key + "a"));
        Long id2 = savePatient(patientBody(key + "b"));

        Patient stored = patientRepository.getById(id1);
        assertEquals(key + "a", stored.getName());
        assertEquals(Boolean.TRUE, stored.getIsExist());
        assertEquals(Arrays.asList(1L, 2L), stored.getPastMedicalHistory());
        assertNotNull(stored.getCreateTime());

        // 按姓名关键字分页, 两位都在; 既往史转为名称
        JSONObject r = page(key);
        assertEquals(2L, r.getLongValue("total"));
        JSONArray data = r.getJSONArray("data");
        List<String> names = data.stream().map(o -> ((JSONObject) o).getString("name")).collect(Collectors.toList());
        assertTrue(names.containsAll(Arrays.asList(key + "a", key + "b")));
        assertEquals(2, data.getJSONObject(0).getJSONArray("pastMedicalHistoryList").size());
        // 按病历号查找
        assertEquals(1L, page("MN" + key + "b").getLongValue("total"));

        List<Long> all = getJson("/localNet/patient/getAllPatientList").getJSONArray("data").stream()
                .map(o -> ((JSONObject) o).getLong("id")).collect(Collectors.toList());
        assertTrue(all.containsAll(Arrays.asList(id1, id2)));

        JSONObject echo = getJson("/localNet/patient/getPatientEcho?patientId={id}", id1).getJSONObject("data");
        assertEquals(key + "a", echo.getString("name"));
        assertEquals(946684800L, echo.getLongValue("birthday"));

        // 详情: 两条既往史 + 备注, 一条口腔习惯
        JSONObject detail = getJson("/localNet/patient/getPatientDetail?patientId={id}", id1).getJSONObject("data");
        assertEquals(3, detail.getJSONArray("pastMedicalHistoryList").size());
        assertTrue(detail.getJSONArray("pastMedicalHistoryList").contains("青霉素"));
        assertEquals(1, detail.getJSONArray("oralHabitsList").size());

        JSONObject del = getJson("/localNet/patient/deletePatient?patientId={id}", id2);
        assertTrue(del.getBooleanValue("data"));
        assertEquals(Boolean.FALSE, patientRepository.getById(id2).getIsExist());
        assertEquals(1L, page(key).getLongValue("total"));

        // 未知患者 id: 回显为空, 删除返回 false
        Long unknown = Long.MAX_VALUE - 3;
        assertNull(getJson("/localNet/patient/getPatientEcho?patientId={id}", unknown).get("data"));
        assertFalse(getJson("/localNet/patient/deletePatient?patientId={id}", unknown).getBooleanValue("data"));
    }

    @Test
    void patientWithoutNameBecomesNumberedUnknownPatient() throws Exception {
        // 姓名留空: 代码按已有未知患者数编号
        String text = mockMvc.perform(post("/localNet/patient/savePatient").header("Accept-Language", "zh-cn")
                .contentType(MediaType.APPLICATION_JSON).content("{\"gender\":2}"))
                .andReturn().getResponse().getContentAsString();
        Long id = JSONObject.parseObject(text).getLong("data");
        Patient p = patientRepository.getById(id);
        assertNotNull(p.getUnknownPatientNumber());
        assertEquals("未知患者" + p.getUnknownPatientNumber(), p.getName());

        Long enId = savePatient(new JSONObject());
        Patient en = patientRepository.getById(enId);
        assertTrue(en.getName().startsWith("unknownPatient"));
        assertTrue(en.getUnknownPatientNumber() > p.getUnknownPatientNumber());
    }

    @Test
    void renamingPatientUpdatesTheirOrders() throws Exception {
        Brand brand = brand(1L);
        String name = unique("pr");
        Long o1 = createRepairOrder(name, tooth("11", 2, brand));
        Long patientId = order(o1).getPatientId();
        // 同一患者再建一单
        JSONObject second = orderBody(0, 2, name, tooth("21", 2, brand));
        second.getJSONObject("patient").put("id", patientId);
        Long o2 = createOrder(second);
        assertEquals(patientId, order(o2).getPatientId());

        JSONObject edit = new JSONObject();
        edit.put("id", patientId);
        edit.put("name", name + "x");
        edit.put("medicalNumber", "NEW" + name);
        savePatient(edit);

        for (Long o : Arrays.asList(o1, o2)) {
            Order order = order(o);
            assertEquals(name + "x", order.getPatientName());
            assertEquals("NEW" + name, order.getMidicalNumber());
        }
        assertEquals(name + "x", patientRepository.getById(patientId).getName());
    }

    @Test
    void visitRecordsAndWordReport() throws Exception {
        Brand brand = brand(1L);
        String name = unique("pv");
        Long o1 = createRepairOrder(name, tooth("11", 2, brand));
        Long patientId = order(o1).getPatientId();
        JSONObject second = orderBody(0, 2, name, tooth("36", 7, brand), tooth("46", 2, brand));
        second.getJSONObject("patient").put("id", patientId);
        Long o2 = createOrder(second);
        saveFile(o2, 1, 0, "up.stl", "up3d-local-bucket/updental/" + o2 + "/up.stl");

        JSONArray records = getJson("/localNet/patient/getPatientVisitRecord?patientId={p}&rootPath=D:", patientId).getJSONArray("data");
        assertEquals(2, records.size());
        List<Long> ids = records.stream().map(o -> ((JSONObject) o).getLong("orderId")).collect(Collectors.toList());
        assertTrue(ids.containsAll(Arrays.asList(o1, o2)));
        JSONObject withModel = records.stream().map(o -> (JSONObject) o).filter(o -> o.getLong("orderId").equals(o2)).findFirst().get();
        assertFalse(withModel.getJSONArray("previewableModels").isEmpty());

        // 牙位 Word 报告: docx 作为附件直接写入响应 (之后控制器的 R 已无法写出), 用真实 HTTP 请求取文件
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + environment.getProperty("local.server.port")
                + "/localNet/patient/getPatientWord?orderId=" + o2).openConnection();
        assertEquals(200, conn.getResponseCode());
        assertTrue(URLDecoder.decode(conn.getHeaderField("Content-disposition"), "UTF-8").contains(name));
        byte[] bytes;
        try (InputStream in = conn.getInputStream()) {
            bytes = in.readAllBytes();
        }
        assertTrue(bytes.length > 100);
        assertEquals('P', bytes[0]);
        assertEquals('K', bytes[1]);
    }
}
