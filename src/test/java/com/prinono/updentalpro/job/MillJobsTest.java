package com.prinono.updentalpro.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.JobTestBase;
import com.prinono.updentalpro.enums.BlankResourceEnum;
import com.prinono.updentalpro.enums.BlankUsageStatusEnum;
import com.prinono.updentalpro.enums.EquipmentStatusEnum;
import com.prinono.updentalpro.enums.EquipmentType;
import com.prinono.updentalpro.enums.EquipmentTypeEnum;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.BlankHistory;
import com.prinono.updentalpro.pojo.entity.CamQueue;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.pojo.entity.MillEquipmentJig;
import com.prinono.updentalpro.pojo.entity.StrategyMachine;
import com.prinono.updentalpro.repository.BlankHistoryRepository;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.CamQueueRepository;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.MillEquipmentJigRepository;
import com.prinono.updentalpro.repository.StrategyMachineRepository;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;

/**
 * 机台配置(机型目录/自有机台/夹具/刀具), NC 下发到机台队列, TestController 开发工具
 */
class MillJobsTest extends JobTestBase {

    @Autowired
    private MillEquipmentJigRepository millEquipmentJigRepository;
    @Autowired
    private StrategyMachineRepository strategyMachineRepository;
    @Autowired
    private CamQueueRepository camQueueRepository;
    @Autowired
    private BlankRepository blankRepository;
    @Autowired
    private BlankHistoryRepository blankHistoryRepository;
    @Autowired
    private FileRepository fileRepository;
    @Autowired
    private FileExtRepository fileExtRepository;

    @Test
    void millSetupJob() throws Exception {
        // 机型目录: 1.0 版只给 C420
        JSONArray v1 = getJson("/localNet/mill/getSysMillEquipments?currentVersion=1.0").getJSONArray("data");
        JSONArray v2 = getJson("/localNet/mill/getSysMillEquipments?currentVersion=2.0").getJSONArray("data");
        assertFalse(v1.isEmpty());
        v1.forEach(o -> assertEquals(EquipmentTypeEnum.C420.code, ((JSONObject) o).getIntValue("equipmentType")));
        assertTrue(v2.size() > v1.size());

        // 自有机台 + 两个夹具
        String name = "P53-" + UUID.randomUUID();
        MillEquipment mill = saveVirtualMill(name);
        assertNotNull(mill);
        assertEquals(EquipmentType.P53.type, mill.getEquipmentType());
        assertEquals(EquipmentStatusEnum.OFFLINE.code, mill.getEquipmentStatus());
        assertEquals(1, mill.getVirtual());
        assertTrue(mill.getIsExisted());
        List<MillEquipmentJig> jigs = millEquipmentJigRepository.listByMillEquipmentId(mill.getId());
        assertEquals(Set.of("ZrJig", "GlassJig"), jigs.stream().map(MillEquipmentJig::getJigName).collect(Collectors.toSet()));
        assertTrue(jigs.stream().allMatch(j -> j.getCount() == 3 && j.getShapeMaterialDtos().size() == 1));
        StrategyMachine strategy = strategyMachineRepository.getByModeCode("2-4");
        assertEquals(STRATEGY_VERSION, strategy.getVersion());

        JSONArray upCamJigs = getJson("/localNet/millEquipmentJig/getMillEquipmentJig?millEquipmentId=" + mill.getId()).getJSONArray("data");
        assertEquals(2, upCamJigs.size());
        assertTrue(upCamJigs.getJSONObject(0).getString("minioJigStlPath").endsWith(".stl"));

        // 按子型号匹配策略夹具, 本机台已有的夹具标为 match
        JSONObject match = postJson("/localNet/millEquipmentJig/matchMillEquipmentJig",
                new JSONObject().fluentPut("subModel", "2-4-4").fluentPut("serial", mill.getHardwareCode())).getJSONObject("data");
        assertEquals("2-4", match.getString("subModel"));
        List<JSONObject> matched = match.getJSONArray("jigs").toJavaList(JSONObject.class).stream()
                .filter(j -> Set.of("ZrJig", "GlassJig").contains(j.getString("jigName"))).collect(Collectors.toList());
        assertFalse(matched.isEmpty());
        assertTrue(matched.stream().allMatch(j -> j.getBooleanValue("match")));
        assertEquals(STRATEGY_VERSION, getJson("/autoCam/newestStrategyMachineVersion?modeCode=2-4-4").getString("data"));

        // 可用材料与刀具
        JSONArray materials = postJson("/localNet/mill/getEquipmentAvailableMaterials", Collections.singleton(EquipmentTypeEnum.C420.code)).getJSONArray("data");
        assertFalse(materials.isEmpty());
        assertEquals(200, getJson("/localNet/cutter/getCutterList?equipmentId=" + mill.getId()).getIntValue("code"));
        assertTrue(getJson("/localNet/mill/getMillEquipmentKnife?equipmentId=" + mill.getId()).getJSONArray("data").isEmpty());

        // 未知机台: 跳过加工任务查询报错
        JSONObject unknown = getJson("/localNet/mill/skipMillingTask?millMachineId=" + Long.MAX_VALUE);
        assertEquals(StateCodeEnum.MACHINE_ID_NOT_EXIST.code, unknown.getIntValue("code"));
    }

    @Test
    void replaceJigsAndRemoveMill() throws Exception {
        MillEquipment mill = saveVirtualMill("P53-rm-" + UUID.randomUUID(), "2-4",
                Collections.singletonList(jig(95001, "ZrJig", "Zirconia", 1, "Crown")));
        try {
            // 夹具整体替换: 旧的失效, 只剩新传的两个
            JSONObject req = new JSONObject();
            req.put("millEquipmentId", mill.getId());
            req.put("jigs", Arrays.asList(new JSONObject().fluentPut("jigName", "NewA").fluentPut("jigPath", "a.stl"),
                    new JSONObject().fluentPut("jigName", "NewB").fluentPut("jigPath", "b.stl")));
            assertEquals(200, postJson("/localNet/millEquipmentJig/saveMillEquipmentJig", req).getIntValue("code"));
            assertEquals(Set.of("NewA", "NewB"), millEquipmentJigRepository.listByMillEquipmentId(mill.getId()).stream()
                    .map(MillEquipmentJig::getJigName).collect(Collectors.toSet()));
        } finally {
            // 删除机台: 机台失效, 夹具失效
            assertEquals(200, getJson("/localNet/mill/removeEquipment?equipmentId=" + mill.getId()).getIntValue("code"));
        }
        assertFalse(millEquipmentRepository.getById(mill.getId()).getIsExisted());
        assertTrue(millEquipmentJigRepository.listByMillEquipmentId(mill.getId()).isEmpty());
    }

    static JSONObject nc(String name, int silo, String specification) {
        JSONObject blank = new JSONObject().fluentPut("materialName", "Zirconia").fluentPut("specification", specification);
        return new JSONObject().fluentPut("name", name).fluentPut("path", "up3d-local-bucket/nc/" + name)
                .fluentPut("size", "12").fluentPut("siloCode", silo).fluentPut("blankList", Collections.singletonList(blank));
    }

    @Test
    void millingDispatchJob() throws Exception {
        MillEquipment mill = saveVirtualMill("P53-q-" + UUID.randomUUID(), "2-4",
                Collections.singletonList(jig(95001, "ZrJig", "Zirconia", 1, "Crown")));
        String tag = UUID.randomUUID().toString().substring(0, 8);

        // 同规格同料仓: 一个加工单, 一条机台队列
        JSONObject single = postJson("/localNet/mill/createProcessing", new JSONObject().fluentPut("equipmentId", mill.getId())
                .fluentPut("ncList", Arrays.asList(nc(tag + "-1.nc", 1, "D98-H14#"), nc(tag + "-2.nc", 1, "D98-H14#"))));
        assertEquals(200, single.getIntValue("code"), single.toJSONString());
        assertEquals(0, single.getIntValue("data"));
        List<CamQueue> queues = camQueueRepository.listByEquipmentId(mill.getId());
        assertEquals(1, queues.size());
        Long camId = queues.get(0).getCamId();
        List<Blank> blanks = blankRepository.lambdaQuery().eq(Blank::getCamId, camId).list();
        assertEquals(2, blanks.size());
        assertTrue(blanks.stream().allMatch(b -> b.getResource() == BlankResourceEnum.NEWMILLING.resource
                && b.getUsageStatus() == BlankUsageStatusEnum.USING.usageStatus && mill.getId().equals(b.getMachineId())));
        List<BlankHistory> histories = blankHistoryRepository.lambdaQuery().eq(BlankHistory::getCamId, camId).list();
        assertEquals(2, histories.size());
        List<Long> ncIds = histories.stream().map(BlankHistory::getNcId).collect(Collectors.toList());
        Map<Long, FileExt> ncExts = fileExtRepository.mapByFileIds(ncIds);
        assertTrue(ncExts.values().stream().allMatch(e -> mill.getId().equals(e.getEquipmentId())));
        assertEquals(Set.of(tag + "-1.nc", tag + "-2.nc"), fileRepository.getByIds(ncIds).stream()
                .map(com.prinono.updentalpro.pojo.entity.File::getName).collect(Collectors.toSet()));

        // 不同料仓: 合并加工, 每个 NC 一条队列, 排序号递增
        JSONObject multiple = postJson("/localNet/mill/createProcessing", new JSONObject().fluentPut("equipmentId", mill.getId())
                .fluentPut("ncList", Arrays.asList(nc(tag + "-3.nc", 1, "D98-H14#"), nc(tag + "-4.nc", 2, "D98-H14#"))));
        assertEquals(2, multiple.getIntValue("data"));
        queues = camQueueRepository.listByEquipmentId(mill.getId());
        assertEquals(3, queues.size());
        assertEquals(Arrays.asList(1, 2, 3), queues.stream().map(CamQueue::getSort).sorted().collect(Collectors.toList()));
        assertEquals(Set.of(1, 2), queues.stream().map(CamQueue::getSiloCode).collect(Collectors.toSet()));

        // 排队序号: 机台未连接, 不在在线队列里
        JSONArray before = postJson("/localNet/mill/getBeforeNcNums", ncIds).getJSONArray("data");
        assertEquals(2, before.size());

        // 自动跳过开关: 写入后可读回
        assertTrue(postJson("/localNet/mill/updateAndReturn",
                new JSONObject().fluentPut("equipmentId", mill.getId()).fluentPut("keepMemory", true)).getBooleanValue("data"));
        assertTrue(getJson("/localNet/mill/queryAutoSkip?equipmentId=" + mill.getId()).getJSONObject("data").getBooleanValue("keepMemory"));
        assertTrue(getJson("/localNet/mill/skipMillingTask?millMachineId=" + mill.getId()).getBooleanValue("data"));
    }

    @Test
    void convertNcHead() throws Exception {
        String head = "%\n(Head1=UP3D)\n(Head3=Machine=UPMILL SubModel=4 Specification=D98-H16# Material=Zirconia Color=A2)\nG90\n";
        MockMultipartFile file = new MockMultipartFile("file", "mill.NC", "text/plain", head.getBytes(StandardCharsets.UTF_8));
        JSONObject r = call(multipart("/localNet/mill/convertNCHead").file(file));
        assertEquals(200, r.getIntValue("code"), r.toJSONString());
        JSONObject data = r.getJSONObject("data");
        assertEquals(EquipmentType.P53.type, data.getIntValue("equipmentType"));
        JSONObject blank = data.getJSONArray("ncBlankList").getJSONObject(0);
        assertEquals("D98-H16#", blank.getString("specification"));
        assertEquals("Zirconia", blank.getString("materialName"));

        // 不是 .NC 的文件被拒绝
        MockMultipartFile txt = new MockMultipartFile("file", "mill.txt", "text/plain", head.getBytes(StandardCharsets.UTF_8));
        JSONObject bad = call(multipart("/localNet/mill/convertNCHead").file(txt));
        assertEquals(StateCodeEnum.NC_file_format_is_not_legal_Please_check_the_NC_format.code, bad.getIntValue("code"));
    }

    @Test
    void testControllerUtilities() throws Exception {
        boolean hadToken = tokenRepository.getOne() != null;
        if (!hadToken) {
            // 未登录: 机台上报需要登录信息
            JSONObject noToken = getJson("/localNet/test/saveC42");
            assertEquals(StateCodeEnum.THERE_ARE_CURRENTLY_NO_TOKENS_AVAILABLE.code, noToken.getIntValue("code"));
            login("mill@example.com", 2);
        }
        try {
            assertEquals(200, getJson("/localNet/test/saveAllEquipment").getIntValue("code"));
            assertEquals(200, getJson("/localNet/test/saveC42").getIntValue("code"));
            List<String> codes = Arrays.asList("P53G10_22_1", "C4201_1", "G10-1-1", "P54D001", "P55D001", "P55W", "D500");
            for (String code : codes) {
                List<MillEquipment> found = millEquipmentRepository.lambdaQuery().eq(MillEquipment::getHardwareCode, code)
                        .eq(MillEquipment::getIsExisted, true).list();
                assertEquals(1, found.size(), code);
            }
            MillEquipment c42 = millEquipmentRepository.selectBySerial("C4201_1");
            assertEquals(EquipmentType.C42.type, c42.getEquipmentType());

            // 机台列表(CNC 包装 Result)
            JSONArray list = getJson("/localNet/mill/getEquipmentList").getJSONArray("data");
            assertNotNull(list);

            // 模拟推送
            for (int type = 1; type <= 8; type++) {
                JSONObject r = getJson("/localNet/mill/imitateSocket?type=" + type + "&equipmentId=" + c42.getId());
                assertTrue(r.getBooleanValue("data"), "type " + type);
            }

            // 上传两张图片到 MinIO
            JSONObject images = new JSONObject().fluentPut("images", Arrays.asList(
                    new JSONObject().fluentPut("image", java.util.Base64.getEncoder().encodeToString(new byte[]{1, 2, 3})),
                    new JSONObject().fluentPut("image", java.util.Base64.getEncoder().encodeToString(new byte[]{4, 5}))));
            assertEquals(200, postJson("/localNet/test/uploadImage", images).getIntValue("code"));
        } finally {
            logoutIf(!hadToken);
        }
    }
}
