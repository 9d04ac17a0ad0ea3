package com.prinono.updentalpro.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.JobTestBase;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.pojo.entity.Doctor;
import com.prinono.updentalpro.pojo.entity.Remark;
import com.prinono.updentalpro.repository.DoctorRepository;
import com.prinono.updentalpro.repository.RemarkRepository;
import com.prinono.updentalpro.service.DoctorService;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 医生列表与常用备注
 */
class DoctorRemarkJobsTest extends JobTestBase {

    @Autowired
    private DoctorService doctorService;
    @Autowired
    private DoctorRepository doctorRepository;
    @Autowired
    private RemarkRepository remarkRepository;

    private List<Long> ids(String url, Object... vars) throws Exception {
        return getJson(url, vars).getJSONArray("data").stream().map(o -> ((JSONObject) o).getLong("id"))
                .collect(Collectors.toList());
    }

    @Test
    void doctorListAndDelete() throws Exception {
        // 下单时带的新医生 (订单保存走 DoctorService.saveDoctor)
        String tag = String.valueOf(System.nanoTime());
        Doctor older = new Doctor();
        older.setName("Dr A " + tag);
        doctorService.saveDoctor(older);
        Thread.sleep(1100);
        Doctor newer = new Doctor();
        newer.setName("Dr B " + tag);
        doctorService.saveDoctor(newer);
        // 没有名字的不保存
        Doctor nameless = new Doctor();
        doctorService.saveDoctor(nameless);
        assertNull(nameless.getId());

        // 列表按最近下单时间倒序
        List<JSONObject> doctors = getJson("/localNet/doctor/getAllDoctorList").getJSONArray("data").stream()
                .map(o -> (JSONObject) o).filter(o -> o.getString("name").endsWith(tag)).collect(Collectors.toList());
        assertEquals(List.of("Dr B " + tag, "Dr A " + tag), doctors.stream().map(o -> o.getString("name")).collect(Collectors.toList()));

        // 删除为软删除
        assertTrue(getJson("/localNet/doctor/deleteDoctor?doctorId={id}", older.getId()).getBooleanValue("data"));
        List<Long> left = ids("/localNet/doctor/getAllDoctorList");
        assertFalse(left.contains(older.getId()));
        assertTrue(left.contains(newer.getId()));
        assertFalse(doctorRepository.getById(older.getId()).getIsExist());
    }

    @Test
    void remarksPerTypeNoDuplicates() throws Exception {
        String text = "remark-" + System.nanoTime();
        String other = text + "-b";
        // 同类型下备注不可重复, 不同类型可同名
        for (Object[] r : new Object[][]{{text, 1}, {other, 1}, {text, 2}}) {
            JSONObject saved = postJson("/localNet/remark/saveRemark", Map.of("remark", r[0], "type", r[1]));
            assertTrue(saved.getBooleanValue("data"), saved.toJSONString());
        }
        Remark type1 = remarkRepository.getByName(text, 1);
        Remark type2 = remarkRepository.getByName(text, 2);
        List<Long> list1 = ids("/localNet/remark/getRemarkList?type=1");
        assertTrue(list1.containsAll(List.of(type1.getId(), remarkRepository.getByName(other, 1).getId())));
        assertFalse(list1.contains(type2.getId()));
        assertTrue(ids("/localNet/remark/getRemarkList?type=2").contains(type2.getId()));

        // 重复: 备注重复
        JSONObject repeated = postJson("/localNet/remark/saveRemark", Map.of("remark", text, "type", 1));
        assertEquals(StateCodeEnum.REMARK_REPEATED.code, repeated.getIntValue("code"));
        assertEquals(1, remarkRepository.getListByType(1).stream().filter(r -> text.equals(r.getRemark())).count());

        // 删除后不再列出, 同名可再保存
        assertTrue(getJson("/localNet/remark/deleteRemark?remarkId={id}", type1.getId()).getBooleanValue("data"));
        assertFalse(ids("/localNet/remark/getRemarkList?type=1").contains(type1.getId()));
        assertFalse(remarkRepository.getById(type1.getId()).getIsExist());
        assertTrue(postJson("/localNet/remark/saveRemark", Map.of("remark", text, "type", 1)).getBooleanValue("data"));
    }
}
