package com.prinono.updentalpro.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.pojo.entity.AICrownGenerateParameter;
import com.prinono.updentalpro.pojo.entity.SoftWareTempFile;
import com.prinono.updentalpro.pojo.entity.Temp;
import com.prinono.updentalpro.pojo.entity.WorkFlow;
import com.prinono.updentalpro.repository.AICrownGenerateParameterRepository;
import com.prinono.updentalpro.repository.SoftWareTempFileRepository;
import com.prinono.updentalpro.repository.TempRepository;
import com.prinono.updentalpro.repository.WorkFlowRepository;
import com.prinono.updentalpro.util.DateUtil;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 流程记录、设计软件临时记录、AI 冠参数与状态
 */
class WorkFlowJobsTest extends OrderTestSupport {

    @Autowired
    private WorkFlowRepository workFlowRepository;
    @Autowired
    private TempRepository tempRepository;
    @Autowired
    private SoftWareTempFileRepository softWareTempFileRepository;
    @Autowired
    private AICrownGenerateParameterRepository aiCrownGenerateParameterRepository;

    private WorkFlow flow(Long orderId, FlowRecordTypeEnum type, boolean ended) {
        WorkFlow w = new WorkFlow();
        w.setOrderId(orderId);
        w.setType(type.code);
        w.setStartTime(DateUtil.getNowTime());
        if (ended) {
            w.setEndTime(DateUtil.getNowTime());
        }
        workFlowRepository.save(w);
        return w;
    }

    private List<Integer> listed(Long orderId) throws Exception {
        JSONArray rows = getJson("/localNet/workFlow/getWorkFlowList?orderId={id}", orderId).getJSONArray("data");
        return rows.stream().map(o -> ((JSONObject) o).getInteger("type")).collect(Collectors.toList());
    }

    @Test
    void workFlowListShowsDisplayableAndFinishedSteps() throws Exception {
        Long id = createRepairOrder(unique("wf"), tooth("11", 2, brand(1L)));
        assertEquals(Arrays.asList(FlowRecordTypeEnum.SAVE_ORDER.code), listed(id));
        assertEquals(-1, getJson("/localNet/workFlow/getLastDesignSoftWare?orderId={id}", id).getIntValue("data"));

        // 需完成的步骤结束后才显示, 退回等内部记录不显示
        flow(id, FlowRecordTypeEnum.SCAN_MODEL, true);
        flow(id, FlowRecordTypeEnum.DESIGN_UPCAD, false);
        flow(id, FlowRecordTypeEnum.RETURN_PROCESS, true);
        flow(id, FlowRecordTypeEnum.AI_CROWN, true);
        List<Integer> shown = listed(id);
        assertEquals(3, shown.size());
        assertTrue(shown.containsAll(Arrays.asList(FlowRecordTypeEnum.SAVE_ORDER.code, FlowRecordTypeEnum.SCAN_MODEL.code, FlowRecordTypeEnum.AI_CROWN.code)));
        assertEquals(5, workFlowRepository.listByOrderId(id).size());
        // 最近一次设计工具
        assertEquals(FlowRecordTypeEnum.AI_CROWN.code, getJson("/localNet/workFlow/getLastDesignSoftWare?orderId={id}", id).getIntValue("data"));

        // 缺少必填参数
        assertEquals(400, mockMvc.perform(get("/localNet/workFlow/getWorkFlowList")).andReturn().getResponse().getStatus());
    }

    @Test
    void designSoftwareTempRecordsAndAiCrownParameters() throws Exception {
        Long id = createRepairOrder(unique("wt"), tooth("11", 2, brand(1L)), tooth("21", 7, brand(1L)));
        assertNull(getJson("/localNet/softWareTempFile/getDesignSoftWare?orderId={id}", id).getJSONObject("data").get("softWareType"));
        JSONObject noTemp = getJson("/localNet/temp/getHostName?orderId={id}&softWareType=7", id).getJSONObject("data");
        assertNull(noTemp.getString("hostName"));
        assertFalse(noTemp.getBooleanValue("haveResult"));

        Temp temp = new Temp();
        temp.setOrderId(id);
        temp.setResource(17);
        temp.setHost("PC-" + id);
        temp.setIsExist(true);
        tempRepository.save(temp);
        SoftWareTempFile record = new SoftWareTempFile();
        record.setOrderId(id);
        record.setResource(17);
        record.setTempId(temp.getId());
        record.setOutputModelIds(Arrays.asList(1L, 2L));
        softWareTempFileRepository.save(record);

        JSONObject design = getJson("/localNet/softWareTempFile/getDesignSoftWare?orderId={id}", id).getJSONObject("data");
        assertEquals(17, design.getIntValue("softWareType"));
        assertEquals("PC-" + id, design.getString("hostName"));
        JSONObject host = getJson("/localNet/temp/getHostName?orderId={id}&softWareType=17", id).getJSONObject("data");
        assertEquals("PC-" + id, host.getString("hostName"));
        assertTrue(host.getBooleanValue("haveResult"));

        // AI 冠参数: 系统预设按修复类型; 订单保存过的类型优先
        JSONObject sys = getJson("/localNet/aiCrownGenerateParameter/getSys").getJSONObject("data");
        assertEquals("0.6", sys.getJSONObject("crown").getString("minThickness"));
        assertEquals("1.0", sys.getJSONObject("inlay").getString("minThickness"));
        assertEquals("0.3", sys.getJSONObject("veneer").getString("minThickness"));
        aiCrownGenerateParameterRepository.save(new AICrownGenerateParameter().setOrderId(id).setType(2)
                .setMinThickness("0.8").setGap("0.07").setIsExist(true));
        JSONObject own = getJson("/localNet/aiCrownGenerateParameter/getByOrderId?orderId={id}", id).getJSONObject("data");
        assertEquals("0.8", own.getJSONObject("crown").getString("minThickness"));
        assertEquals("1.0", own.getJSONObject("inlay").getString("minThickness"));

        assertFalse(getJson("/localNet/aiCrownStatus/isBeingAiCrown?orderId={id}", id).getJSONObject("data").getBooleanValue("isBeingAiCrown"));
    }
}
