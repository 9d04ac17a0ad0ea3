package com.prinono.updentalpro.job;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.dao.ColorMapper;
import com.prinono.updentalpro.enums.BlankShapeEnum;
import com.prinono.updentalpro.enums.BlankUsageStatusEnum;
import com.prinono.updentalpro.enums.OrderStatusEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.StyleTypeEnum;
import com.prinono.updentalpro.enums.ToothStatusEnum;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.BlankHistory;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.Cam;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.Jig;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.pojo.entity.MillEquipmentJig;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Specification;
import com.prinono.updentalpro.pojo.entity.StrategyMachine;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.repository.BlankHistoryRepository;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.CamRepository;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.JigRepository;
import com.prinono.updentalpro.repository.MillEquipmentJigRepository;
import com.prinono.updentalpro.repository.SpecificationRepository;
import com.prinono.updentalpro.repository.StrategyMachineRepository;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 手动 CAM 中心(BL-CAM 工单), CAM 策略/机台策略目录及从云端下载
 */
class CamCenterJobsTest extends OrderTestSupport {

    @Autowired
    private FileExtRepository fileExtRepository;
    @Autowired
    private SpecificationRepository specificationRepository;
    @Autowired
    private CamRepository camRepository;
    @Autowired
    private BlankRepository blankRepository;
    @Autowired
    private BlankHistoryRepository blankHistoryRepository;
    @Autowired
    private StrategyMachineRepository strategyMachineRepository;
    @Autowired
    private JigRepository jigRepository;
    @Autowired
    private ColorMapper colorMapper;
    @Autowired
    private MillEquipmentJigRepository millEquipmentJigRepository;

    /** 待排版订单, 两颗牙各一个设计模型 */
    Order order(String patientName) {
        Order order = waitingOrder(patientName);
        for (String number : Arrays.asList("14", "15")) {
            File file = new File();
            file.setOrderId(order.getId());
            file.setName(number + ".stl");
            file.setType(SoftWareType.FILE.CAD.designModel().code);
            file.setIsExist(true);
            fileRepository.save(file);
            Tooth tooth = new Tooth();
            tooth.setOrderId(order.getId());
            tooth.setModelId(file.getId());
            tooth.setNumber(number);
            tooth.setRepairType(StyleTypeEnum.TOOTH_FULLCROWN_TYPE.code);
            tooth.setStatus(ToothStatusEnum.WAIT_NEST.code);
            tooth.setIsExist(true);
            toothRepository.save(tooth);
            FileExt ext = new FileExt();
            ext.setFileId(file.getId());
            ext.setToothId(tooth.getId());
            ext.setHeight(new BigDecimal("9"));
            fileExtRepository.save(ext);
        }
        return order;
    }

    @Test
    void manualCamCentreJob() throws Exception {
        String tag = UUID.randomUUID().toString().substring(0, 8);
        Order order = order("cam-" + tag);
        List<Long> modelIds = toothRepository.listByOrderId(order.getId()).stream().map(Tooth::getModelId).collect(Collectors.toList());
        Brand zr = brand("normal-Zirconia");
        Specification h14 = specificationRepository.lambdaQuery().eq(Specification::getBrandId, zr.getId())
                .eq(Specification::getSpecification, "D98-H14#").list().get(0);
        Long colorId = colorMapper.getColorByName("A2").getId();
        MillEquipment mill = saveVirtualMill("CC-" + tag);

        // 未知订单: 跳转判断给 -1; 待排版订单走 CAM 流程
        assertEquals(-1, getJson("/localNet/camCenter/judgeCamOrderJump?orderId=" + Long.MAX_VALUE + "&version=1").getIntValue("data"));
        assertEquals(1, getJson("/localNet/camCenter/judgeCamOrderJump?orderId=" + order.getId() + "&version=1").getIntValue("data"));

        // 圆盘工单: 一个加工单, 一块毛坯, 每个模型一条毛坯记录
        String batch = "B-" + tag;
        JSONObject req = new JSONObject().fluentPut("modelIds", modelIds).fluentPut("equipmentId", mill.getId())
                .fluentPut("brandId", zr.getId()).fluentPut("colorId", colorId).fluentPut("materialId", 1L)
                .fluentPut("specificationId", h14.getId()).fluentPut("siloCode", 2).fluentPut("batch", batch).fluentPut("enlargeScale", 1.25);
        JSONObject added = postJson("/localNet/camCenter/addRoundCamOrder", req);
        assertEquals(200, added.getIntValue("code"), added.toJSONString());
        Long camId = added.getLong("data");
        Cam cam = camRepository.getById(camId);
        assertEquals(BlankShapeEnum.ROUND.type, cam.getType());
        assertEquals("cam-" + tag, cam.getName());
        Blank blank = blankRepository.oneByCamId(camId);
        assertEquals("D98-H14#", blank.getSpecification());
        assertEquals(BlankUsageStatusEnum.UNUSED.usageStatus, blank.getUsageStatus());
        assertEquals(2, blank.getSilo());
        List<BlankHistory> histories = blankHistoryRepository.lambdaQuery().eq(BlankHistory::getCamId, camId).list();
        assertEquals(Set.copyOf(modelIds), histories.stream().map(BlankHistory::getModelId).collect(Collectors.toSet()));
        assertTrue(histories.stream().allMatch(h -> h.getBlankId().equals(blank.getId()) && h.getOrderId().equals(order.getId())));

        // 历史毛坯库按批号查得到
        JSONObject filter = new JSONObject().fluentPut("classId", 1L).fluentPut("shape", BlankShapeEnum.ROUND.type).fluentPut("batch", batch);
        JSONObject page = postJson("/localNet/camCenter/getHistoryBlank",
                new JSONObject().fluentPut("current", 1).fluentPut("size", 20).fluentPut("filter", filter));
        assertEquals(200, page.getIntValue("code"), page.toJSONString());
        JSONArray records = page.getJSONArray("data");
        assertEquals(1, records.size());
        assertEquals(blank.getId(), records.getJSONObject(0).getLong("id"));
        assertEquals("normal-Zirconia", records.getJSONObject(0).getString("brandName"));

        // 策略机台: 毛坯所在机台的机型策略
        JSONArray machines = postJson("/autoCam/getStrategyMachines",
                new JSONObject().fluentPut("id", camId).fluentPut("workspace", "D:/ws")).getJSONArray("data");
        JSONObject own = machines.toJavaList(JSONObject.class).stream()
                .filter(m -> mill.getId().equals(m.getLong("localServerMachineId"))).findFirst().get();
        assertEquals("2-4", own.getString("modeCode"));
        assertEquals("D:/ws/strategy/2-4/" + STRATEGY_VERSION + "/strategy.zip", own.getString("strategyPath"));
        JSONArray strategyJigs = getJson("/localNet/millEquipmentJig/getStrategyJig?millEquipmentId=" + mill.getId()).getJSONArray("data");
        assertTrue(strategyJigs.toJavaList(JSONObject.class).stream().anyMatch(j -> "ZrJig".equals(j.getString("jigName"))));

        // 没有缓存文件时返回空
        assertNull(postJson("/localNet/camCenter/getCamTempFile", new JSONObject().fluentPut("camId", camId)).get("data"));

        // 用完毛坯
        getJson("/localNet/camCenter/updateIsExhausted?blankId=" + blank.getId());
        Blank used = blankRepository.getById(blank.getId());
        assertTrue(used.getIsExhausted());
        assertEquals(BlankUsageStatusEnum.USED.usageStatus, used.getUsageStatus());

        // 外部模型: 每个建文件/牙/扩展信息
        JSONObject external = new JSONObject().fluentPut("orderId", order.getId()).fluentPut("externalModel", Arrays.asList(
                new JSONObject().fluentPut("name", "ext-16.stl").fluentPut("toothNumber", "16").fluentPut("brandId", zr.getId())
                        .fluentPut("materialId", 1L).fluentPut("colorId", colorId).fluentPut("repairType", 2).fluentPut("height", 8.5)
                        .fluentPut("heightSpecification", 9).fluentPut("lengthSpecification", 10).fluentPut("widthSpecification", 11),
                new JSONObject().fluentPut("name", "ext-17.stl").fluentPut("toothNumber", "17").fluentPut("brandId", zr.getId())
                        .fluentPut("materialId", 1L).fluentPut("colorId", colorId).fluentPut("repairType", 2).fluentPut("height", 7)));
        List<Long> externalIds = postJson("/localNet/camCenter/addExternalModel", external).getJSONArray("data").toJavaList(Long.class);
        assertEquals(2, externalIds.size());
        File extFile = fileRepository.getById(externalIds.get(0));
        assertTrue(extFile.getIsExternal());
        assertEquals(order.getId(), extFile.getOrderId());
        FileExt extExt = fileExtRepository.getOneByFileId(externalIds.get(0));
        assertEquals(0, new BigDecimal("8.5").compareTo(extExt.getHeight()));
        assertEquals(0, new BigDecimal("11").compareTo(extExt.getWidthSpecification()));
        Tooth extTooth = toothRepository.getById(extExt.getToothId());
        assertEquals("16", extTooth.getNumber());
        assertEquals(ToothStatusEnum.WAIT_NEST.code, extTooth.getStatus());

        // 全部模型改为已排版: 牙待加工, 订单待加工, 跳转到铣切
        List<Long> all = new ArrayList<>(modelIds);
        all.addAll(externalIds);
        assertEquals(200, postJson("/localNet/camCenter/updateToNested", all).getIntValue("code"));
        assertTrue(toothRepository.listByOrderId(order.getId()).stream().allMatch(t -> ToothStatusEnum.WAIT_MILLING.code.equals(t.getStatus())));
        assertEquals(OrderStatusEnum.WAIT_MILLING.code, orderRepository.getById(order.getId()).getStatus());
        assertEquals(3, getJson("/localNet/camCenter/judgeCamOrderJump?orderId=" + order.getId() + "&version=1").getIntValue("data"));
    }

    static JSONObject strategy(String modeCode, String version, long... jigIds) {
        List<JSONObject> jigs = new ArrayList<>();
        for (long jigId : jigIds) {
            jigs.add(new JSONObject().fluentPut("jigId", jigId).fluentPut("jigName", "J" + jigId).fluentPut("jigHeadCount", 1)
                    .fluentPut("shapeMaterialDtos", Collections.emptyList()));
        }
        return new JSONObject().fluentPut("machineId", 7L).fluentPut("machineName", "Mill-" + modeCode).fluentPut("modeCode", modeCode)
                .fluentPut("version", version).fluentPut("serial", "no-such-serial").fluentPut("blankVolume", 6)
                .fluentPut("strategyPath", "up3d-local-bucket/s/" + modeCode + ".zip").fluentPut("jigs", jigs);
    }

    Set<Long> jigIds(String modeCode) {
        StrategyMachine sm = strategyMachineRepository.getByModeCode(modeCode);
        return jigRepository.listByStrategyMachineId(sm.getId()).stream().map(Jig::getJigId).collect(Collectors.toSet());
    }

    @Test
    void strategyCatalogueJob() throws Exception {
        long n = Math.abs(UUID.randomUUID().getMostSignificantBits() % 1_000_000);
        String a = "modeA-" + n;
        String b = "modeB-" + n;
        long j = 800_000_000L + n * 10;

        // 一次保存两个机型策略(都没有对应的机台)
        assertEquals(200, postJson("/autoCam/saveStrategyMachine", Arrays.asList(strategy(a, "1", j, j + 1), strategy(b, "1", j + 2))).getIntValue("code"));
        assertEquals(Set.of(j, j + 1), jigIds(a));
        assertEquals(Set.of(j + 2), jigIds(b));
        assertEquals("1", getJson("/autoCam/newestStrategyMachineVersion?modeCode=" + a).getString("data"));
        assertEquals("", getJson("/autoCam/newestStrategyMachineVersion?modeCode=none-" + n).getString("data"));

        // 同版本: 只补新的夹具; 新版本: 重建策略与夹具
        postJson("/autoCam/saveStrategyMachine", Collections.singletonList(strategy(a, "1", j, j + 3)));
        assertEquals(Set.of(j, j + 1, j + 3), jigIds(a));
        postJson("/autoCam/saveStrategyMachine", Collections.singletonList(strategy(a, "2", j + 4)));
        assertEquals("2", strategyMachineRepository.getByModeCode(a).getVersion());
        assertEquals(Set.of(j + 4), jigIds(a));
        assertEquals(1, strategyMachineRepository.lambdaQuery().eq(StrategyMachine::getModeCode, a)
                .eq(StrategyMachine::getIsExisted, true).list().size());

        // 回显全部策略
        List<JSONObject> echo = getJson("/autoCam/getStrategyMachinesEcho").getJSONArray("data").toJavaList(JSONObject.class);
        JSONObject echoB = echo.stream().filter(e -> b.equals(e.getString("modeCode"))).findFirst().get();
        assertEquals(6, echoB.getIntValue("blankVolume"));
        assertEquals(1, echoB.getJSONArray("jigs").size());
    }

    /** 从云端(替身的 stubs/cloud-machines.json)下载机型策略: 保存机型、夹具及其材料, 文件从 OSS 转到 MinIO */
    @Test
    void downloadStrategyJob() throws Exception {
        List<String> modeCodes = Arrays.asList("2-4", "1-9");
        modeCodes.forEach(this::removeStrategyMachine);
        // 两台还没有夹具的 C420
        List<MillEquipment> mills = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            MillEquipment mill = new MillEquipment();
            mill.setName("C420-" + UUID.randomUUID());
            mill.setHardwareCode(mill.getName());
            mill.setSubModel("1-9-6");
            mill.setIsExisted(true);
            millEquipmentRepository.save(mill);
            mills.add(mill);
        }
        try {
            assertTrue(getJson("/localNet/camCenter/downloadStrategy").getBooleanValue("data"));
            StrategyMachine p53 = strategyMachineRepository.getByModeCode("2-4");
            assertEquals("1.4.2", p53.getVersion());
            assertEquals("up3d-local-bucket/updental/strategy/1.4.2/P53_Strategy.zip", p53.getStrategyPath());
            assertEquals("up3d-local-bucket/updental/strategy/1.4.2/P53.png", p53.getMachinePicPath());
            assertEquals("UP3D", p53.getSupplierName());
            assertEquals(6, p53.getBlankVolume());
            List<Jig> jigs = jigRepository.listByStrategyMachineId(p53.getId());
            assertEquals(Set.of("P53_Zirconia_Disc", "P53_Glass_Block"), jigs.stream().map(Jig::getJigName).collect(Collectors.toSet()));
            Jig glass = jigs.stream().filter(j -> j.getJigId() == 7102L).findFirst().get();
            assertEquals("Glass", glass.getMaterialAnRepairRelationDtos().get(0).getMaterialType());
            assertEquals("2", glass.getShapeMaterialDtos().get(0).getShape());
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/oss-files/up3d-oss-bucket/library/ds/jig/P53_Glass_Block.stl")),
                    ossService.getByte(glass.getJigPath()));
            assertTrue(getJson("/localNet/startApp/judgeDentureStrategy").getBooleanValue("data"));
            // 子型号对得上的机台各自拿到该机型的夹具
            for (MillEquipment mill : mills) {
                List<MillEquipmentJig> millJigs = millEquipmentJigRepository.listByMillEquipmentId(mill.getId());
                assertEquals(1, millJigs.size());
                assertTrue(millJigs.get(0).getShapeMaterialDtos().get(0).getMaterials().contains("BicolorPMMA"));
            }

            // 版本没变: 再下载不重存
            Set<Long> jigIds = jigs.stream().map(Jig::getId).collect(Collectors.toSet());
            assertTrue(getJson("/localNet/camCenter/downloadStrategy").getBooleanValue("data"));
            assertEquals(p53.getId(), strategyMachineRepository.getByModeCode("2-4").getId());
            assertEquals(jigIds, jigRepository.listByStrategyMachineId(p53.getId()).stream().map(Jig::getId).collect(Collectors.toSet()));
        } finally {
            modeCodes.forEach(this::removeStrategyMachine);
            for (MillEquipment mill : mills) {
                millEquipmentJigRepository.listByMillEquipmentId(mill.getId()).forEach(j -> millEquipmentJigRepository.removeById(j.getId()));
                millEquipmentRepository.removeById(mill.getId());
            }
        }
    }

    void removeStrategyMachine(String modeCode) {
        StrategyMachine sm = strategyMachineRepository.getByModeCode(modeCode);
        if (sm != null) {
            strategyMachineRepository.deleteOne(sm.getId());
            jigRepository.deleteList(sm.getId());
        }
    }
}
