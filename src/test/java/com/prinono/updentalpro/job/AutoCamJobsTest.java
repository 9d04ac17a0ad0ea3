package com.prinono.updentalpro.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.dao.ColorMapper;
import com.prinono.updentalpro.enums.AutoCamBatchStatusEnum;
import com.prinono.updentalpro.enums.AutoCamStatusEnum;
import com.prinono.updentalpro.enums.BlankShapeEnum;
import com.prinono.updentalpro.enums.BlankUsageStatusEnum;
import com.prinono.updentalpro.enums.ReasonForFailureEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.enums.StyleTypeEnum;
import com.prinono.updentalpro.enums.ToothStatusEnum;
import com.prinono.updentalpro.pojo.entity.AutoCam;
import com.prinono.updentalpro.pojo.entity.AutoCamBatch;
import com.prinono.updentalpro.pojo.entity.AutoCamConfig;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.BlankHistory;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.Color;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.pojo.entity.MillEquipmentJig;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.repository.AutoCamBatchRepository;
import com.prinono.updentalpro.repository.AutoCamRepository;
import com.prinono.updentalpro.repository.BlankHistoryRepository;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.MillEquipmentJigRepository;
import com.prinono.updentalpro.service.AutoCamConfigService;
import com.prinono.updentalpro.service.ColorService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 自动排版设置与校验(授权未开通分支), 启动自动排版, 批次与 CAM 文件下载, CAM 回调与毛坯回调
 */
class AutoCamJobsTest extends OrderTestSupport {

    /** 每个测试自建一个颜色, 毛坯只会与本测试的数据相匹配 */
    private final String colorName = "color-" + UUID.randomUUID();
    private Long colorId;

    @Autowired
    private FileExtRepository fileExtRepository;
    @Autowired
    private BlankRepository blankRepository;
    @Autowired
    private BlankHistoryRepository blankHistoryRepository;
    @Autowired
    private AutoCamRepository autoCamRepository;
    @Autowired
    private AutoCamBatchRepository autoCamBatchRepository;
    @Autowired
    private MillEquipmentJigRepository millEquipmentJigRepository;
    @Autowired
    private ColorMapper colorMapper;
    @Autowired
    private AutoCamConfigService autoCamConfigService;
    @Autowired
    private ColorService colorService;

    Long colorId() {
        if (colorId == null) {
            Color color = new Color();
            color.setName(colorName);
            color.setColors(new ArrayList<>());
            colorService.saveColor(color);
            colorId = colorMapper.getColorByName(colorName).getId();
        }
        return colorId;
    }

    /** 订单 + 待排版的牙(每颗牙一个设计模型) */
    Order order(String tag, Object[]... teeth) {
        Order order = waitingOrder("order-" + tag);
        for (Object[] t : teeth) {
            // {牙号, 品牌, 材料id, 修复类型, 模型高度, 长, 宽}
            Brand brand = (Brand) t[1];
            File file = new File();
            file.setOrderId(order.getId());
            file.setName("shape_" + t[0] + ".stl");
            file.setType(SoftWareType.FILE.CAD.designModel().code);
            file.setCloudUrl("up3d-local-bucket/updental/test/" + tag + "/" + t[0] + ".stl");
            file.setIsExist(true);
            fileRepository.save(file);
            Tooth tooth = new Tooth();
            tooth.setOrderId(order.getId());
            tooth.setModelId(file.getId());
            tooth.setNumber((String) t[0]);
            tooth.setBrandId(brand.getId());
            tooth.setMaterialId((Long) t[2]);
            tooth.setColorId(colorId());
            tooth.setRepairType((Integer) t[3]);
            tooth.setStatus(ToothStatusEnum.WAIT_NEST.code);
            tooth.setIsExist(true);
            toothRepository.save(tooth);
            FileExt ext = new FileExt();
            ext.setFileId(file.getId());
            ext.setToothId(tooth.getId());
            ext.setHeight(new BigDecimal(t[4].toString()));
            ext.setHeightSpecification(new BigDecimal(t[4].toString()));
            ext.setLengthSpecification(new BigDecimal(t[5].toString()));
            ext.setWidthSpecification(new BigDecimal(t[6].toString()));
            ext.setDesignModelArea("60");
            ext.setDesignModelPerimeter("30");
            fileExtRepository.save(ext);
        }
        return order;
    }

    JSONObject roundBlankVo(String height) {
        Brand zr = brand("normal-Zirconia");
        colorId();
        return new JSONObject().fluentPut("brandId", zr.getId()).fluentPut("classId", zr.getClassId())
                .fluentPut("height", height).fluentPut("color", colorName);
    }

    @Test
    void autoCamSettingsAndLicenceGate() throws Exception {
        // 设置: 保存后读回, 然后还原
        AutoCamConfig old = autoCamConfigService.getAutoCamConfig();
        try {
            JSONObject saved = new JSONObject().fluentPut("misfits", Arrays.asList(1, 3)).fluentPut("autoMilling", 1);
            assertEquals(200, postJson("/autoCam/saveAutoCamConfig", saved).getIntValue("code"));
            JSONObject config = getJson("/autoCam/getAutoCamConfig").getJSONObject("data");
            assertEquals(Arrays.asList(1, 3), config.getJSONArray("misfits").toJavaList(Integer.class));
            assertEquals(1, config.getIntValue("autoMilling"));
        } finally {
            autoCamConfigService.saveAutoCamConfig(old);
        }

        String tag = UUID.randomUUID().toString().substring(0, 8);
        Order order = order(tag, new Object[]{"11", brand("normal-Zirconia"), 1L, StyleTypeEnum.TOOTH_FULLCROWN_TYPE.code, 9, 8, 9},
                new Object[]{"12", brand("normal-Zirconia"), 1L, StyleTypeEnum.TOOTH_INNERCROWN_TYPE.code, 9, 8, 9});
        // 未登录: 权限检查要求先登录
        logout();
        assertEquals(StateCodeEnum.THERE_ARE_CURRENTLY_NO_TOKENS_AVAILABLE.code,
                getJson("/autoCam/checkAutoCamAuth?orderId=" + order.getId()).getIntValue("code"));
        assertEquals(ReasonForFailureEnum.PLEASE_LOG_IN_AND_USE_THE_AUTO_CAM.code,
                getJson("/autoCam/judgeAutoCam?orderId=" + order.getId()).getJSONObject("data").getInteger("reasonForFailureCode"));
        boolean loggedIn = loginIfNeeded("autocam@example.com", 2);
        try {
            // 云端未开通 UpCAM: 修复类型与材料都不在授权里
            JSONObject auth = getJson("/autoCam/checkAutoCamAuth?orderId=" + order.getId()).getJSONObject("data");
            assertFalse(auth.getBooleanValue("authResult"));
            assertEquals(Arrays.asList(StyleTypeEnum.TOOTH_FULLCROWN_TYPE.code, StyleTypeEnum.TOOTH_INNERCROWN_TYPE.code),
                    auth.getJSONArray("unsupportedStyleTypes").toJavaList(Integer.class));
            assertEquals(Collections.singletonList("Zirconia"), auth.getJSONArray("unsupportedMaterialNames").toJavaList(String.class));
            // 不存在的订单: 不通过
            assertFalse(getJson("/autoCam/checkAutoCamAuth?orderId=" + Long.MAX_VALUE).getJSONObject("data").getBooleanValue("authResult"));

            // 未开通 sr.autoCam: 绝不会成功; 夹具齐全且材料支持时给出"权限点不支持"
            saveVirtualMill("AC-" + tag);
            JSONObject judge = getJson("/autoCam/judgeAutoCam?orderId=" + order.getId()).getJSONObject("data");
            int reason = judge.getIntValue("reasonForFailureCode");
            assertNotEquals(ReasonForFailureEnum.SUCCESS.code.intValue(), reason);
            JSONObject missing = getJson("/localNet/millEquipmentJig/checkMillEquipmentJig");
            if (missing.getIntValue("code") == 200) {
                assertEquals(ReasonForFailureEnum.NOT_SUPPORT_AUTO_CAM.code.intValue(), reason);
            } else {
                assertEquals(ReasonForFailureEnum.There_is_a_device_that_has_never_been_equipped_with_fixtures.code.intValue(), reason);
                assertFalse(judge.getJSONArray("missJig").isEmpty());
            }
        } finally {
            logoutIf(loggedIn);
        }
    }

    @Test
    void materialSupportAndBlankMatching() throws Exception {
        String tag = UUID.randomUUID().toString().substring(0, 8);
        MillEquipment mill = saveVirtualMill("AC-" + tag);
        // 氧化锆全冠有夹具支持, PEEK 没有
        Order zr = order(tag + "a", new Object[]{"21", brand("normal-Zirconia"), 1L, StyleTypeEnum.TOOTH_FULLCROWN_TYPE.code, 13, 8, 9});
        assertTrue(getJson("/autoCam/checkMaterialSupport?orderId=" + zr.getId()).getJSONArray("data").isEmpty());
        Order peek = order(tag + "b", new Object[]{"22", brand("normal-PEEK"), 5L, StyleTypeEnum.TOOTH_FULLCROWN_TYPE.code, 13, 8, 9});
        assertEquals(1, getJson("/autoCam/checkMaterialSupport?orderId=" + peek.getId()).getJSONArray("data").size());
        // 钛(柱形)不是自动排版支持的毛坯形状
        Order ti = order(tag + "c", new Object[]{"23", brand("normal-Ti"), 9L, StyleTypeEnum.TOOTH_FULLCROWN_TYPE.code, 13, 8, 9});
        assertEquals(StateCodeEnum.NOT_SUPPORTED_BLANK_SHAPE.code, getJson("/autoCam/checkMaterialSupport?orderId=" + ti.getId()).getIntValue("code"));

        // 圆盘与块料按品牌形状分开; 缺料时圆盘高度 = 模型高度 x 1.25 向上取偶数(13 -> 17 -> 18)
        Order mixed = order(tag + "d", new Object[]{"31", brand("normal-Zirconia"), 1L, StyleTypeEnum.TOOTH_FULLCROWN_TYPE.code, 13, 8, 9},
                new Object[]{"32", brand("normal-Glass"), 6L, StyleTypeEnum.TOOTH_FULLCROWN_TYPE.code, 6, 8, 9});
        List<JSONObject> pre = getJson("/autoCam/checkMissingBlankV2?orderId=" + mixed.getId()).getJSONObject("data")
                .getJSONArray("preBlank").toJavaList(JSONObject.class);
        JSONObject round = pre.stream().filter(p -> p.getIntValue("shape") == BlankShapeEnum.ROUND.type).findFirst().get();
        JSONObject chunk = pre.stream().filter(p -> p.getIntValue("shape") == BlankShapeEnum.CHUNK.type).findFirst().get();
        assertTrue(round.getBooleanValue("isMissing"));
        assertEquals(0, new BigDecimal("18").compareTo(round.getJSONObject("minSpecification").getBigDecimal("height")));
        assertEquals("D98-H18#", round.getString("specification"));
        assertEquals(Collections.singletonList("31"), round.getJSONArray("toothNumberList").toJavaList(String.class));
        assertTrue(chunk.getBooleanValue("isMissing"));
        assertEquals(Collections.singletonList("32"), chunk.getJSONArray("toothNumberList").toJavaList(String.class));
        // 块料: 长 = max(长,宽) + 4.7, 宽 = max(长,宽), 高 = 模型高 x 1.0
        assertEquals(0, new BigDecimal("13.7").compareTo(chunk.getJSONObject("minSpecification").getBigDecimal("length")));
        assertEquals(0, new BigDecimal("6").compareTo(chunk.getJSONObject("minSpecification").getBigDecimal("height")));

        // 补上一个 18 高的圆盘后, 圆盘不再缺
        JSONArray added = postJson("/localNet/blank/addBlanksForAutoCam", Collections.singletonList(roundBlankVo("18"))).getJSONArray("data");
        Long blankId = added.getJSONObject(0).getLong("id");
        pre = getJson("/autoCam/checkMissingBlankV2?orderId=" + mixed.getId()).getJSONObject("data")
                .getJSONArray("preBlank").toJavaList(JSONObject.class);
        JSONObject matched = pre.stream().filter(p -> p.getIntValue("shape") == BlankShapeEnum.ROUND.type).findFirst().get();
        assertFalse(matched.getBooleanValue("isMissing"));
        assertEquals(blankId, matched.getLong("id"));
        assertNotNull(matched.getJSONObject("equipment"));

        // 推荐机台: 支持该材料的机台和夹具; 不存在的毛坯报错
        JSONObject rec = getJson("/autoCam/recommendEquipment?orderId=" + mixed.getId() + "&blankId=" + blankId).getJSONObject("data");
        MillEquipmentJig recJig = millEquipmentJigRepository.getById(rec.getLong("jigId"));
        assertEquals(rec.getJSONObject("equipment").getLong("id"), recJig.getMillEquipmentId());
        assertTrue(recJig.getShapeMaterialDtos().get(0).getMaterials().contains("Zirconia"));
        assertEquals(StateCodeEnum.BLANK_HAS_EXHAUSTED.code,
                getJson("/autoCam/recommendEquipment?orderId=" + mixed.getId() + "&blankId=" + Long.MAX_VALUE).getIntValue("code"));
        assertNotNull(mill);
    }

    @Test
    void autoCamRunBatchesAndCallbacks() throws Exception {
        String tag = UUID.randomUUID().toString().substring(0, 8);
        MillEquipment mill = saveVirtualMill("AC-" + tag);
        Long zrJigId = millEquipmentJigRepository.listByMillEquipmentId(mill.getId()).stream()
                .filter(j -> j.getJigName().equals("ZrJig")).findFirst().get().getId();
        Order order = order(tag, new Object[]{"41", brand("normal-Zirconia"), 1L, StyleTypeEnum.TOOTH_FULLCROWN_TYPE.code, 10, 8, 9},
                new Object[]{"42", brand("normal-Zirconia"), 1L, StyleTypeEnum.TOOTH_FULLCROWN_TYPE.code, 11, 8, 9});
        List<Long> modelIds = toothRepository.listByOrderId(order.getId()).stream().map(Tooth::getModelId).sorted().collect(Collectors.toList());

        // 毛坯回调: 两块坯, 最大 id, 改夹位
        Brand glass = brand("normal-Glass");
        JSONArray added = postJson("/localNet/blank/addBlanksForAutoCam", Arrays.asList(roundBlankVo("14"),
                new JSONObject().fluentPut("brandId", glass.getId()).fluentPut("classId", glass.getClassId())
                        .fluentPut("length", "18").fluentPut("width", "14").fluentPut("height", "12").fluentPut("color", colorName))).getJSONArray("data");
        assertEquals(2, added.size());
        Long roundId = added.getJSONObject(0).getLong("id");
        Long chunkId = added.getJSONObject(1).getLong("id");
        assertEquals("D98-H14#", blankRepository.getById(roundId).getSpecification());
        assertEquals("W14-L18-H12#", blankRepository.getById(chunkId).getSpecification());
        // 高度带小数的圆盘: 批号里保留小数
        Blank half = blankRepository.getById(postJson("/localNet/blank/addBlanksForAutoCam", Collections.singletonList(roundBlankVo("14.5")))
                .getJSONArray("data").getJSONObject(0).getLong("id"));
        assertTrue(half.getBatch().contains("-14.5-"), half.getBatch());
        assertEquals(0, new BigDecimal("3024").compareTo(blankRepository.getById(chunkId).getVolume()));
        assertTrue(getJson("/localNet/blank/maxId").getLongValue("data") > chunkId);
        assertTrue(postJson("/localNet/blank/updateBlankJig", Arrays.asList(new JSONObject().fluentPut("blankId", roundId).fluentPut("jig", 2),
                new JSONObject().fluentPut("blankId", chunkId).fluentPut("jig", 3))).getBooleanValue("data"));
        assertEquals(3, blankRepository.getById(chunkId).getJig());

        // 一块毛坯不能给两组牙
        JSONObject base = new JSONObject().fluentPut("orderId", order.getId()).fluentPut("workspace", "D:/ws")
                .fluentPut("strategy", "D:/ws/strategy").fluentPut("registrList", Arrays.asList(
                        new JSONObject().fluentPut("key", "Path").fluentPut("value", "C:\\UpCAM"),
                        new JSONObject().fluentPut("key", "App").fluentPut("value", "UpCAM.exe")));
        JSONObject twice = (JSONObject) base.clone();
        twice.put("teethBlankInfo", Arrays.asList(bind("41", roundId, mill.getId(), zrJigId), bind("42", roundId, mill.getId(), zrJigId)));
        assertEquals(StateCodeEnum.CANNOT_REUSABLE_BLANK.code, postJson("/autoCam/startAutoCamV3", twice).getIntValue("code"));

        // 两颗牙排进一块圆盘
        JSONObject req = (JSONObject) base.clone();
        JSONObject both = bind("41", roundId, mill.getId(), zrJigId);
        both.put("toothNumberList", Arrays.asList("41", "42"));
        req.put("teethBlankInfo", Collections.singletonList(both));
        JSONObject started = postJson("/autoCam/startAutoCamV3", req);
        assertEquals(200, started.getIntValue("code"), started.toJSONString());
        JSONObject roundResp = started.getJSONObject("data").getJSONArray("startRoundCamList").getJSONObject(0);
        Long camId = roundResp.getLong("camId");
        assertEquals(modelIds, roundResp.getJSONArray("fileModelIds").toJavaList(Long.class).stream().sorted().collect(Collectors.toList()));
        JSONObject exe = roundResp.getJSONObject("startCamRes").getJSONObject("exeStart");
        assertEquals("UpCAM.exe", exe.getString("name"));
        Blank blank = blankRepository.getById(roundId);
        assertEquals(camId, blank.getCamId());
        assertEquals(mill.getId(), blank.getMachineId());
        assertEquals(BlankUsageStatusEnum.USING.usageStatus, blank.getUsageStatus());
        assertTrue(blank.getIsNesting());
        AutoCam autoCam = autoCamRepository.oneByCamId(camId);
        assertEquals(order.getId(), autoCam.getOrderId());
        assertEquals(zrJigId, autoCam.getJigId());
        assertEquals(AutoCamStatusEnum.IN_PROGRESS.code, autoCam.getStatus());
        assertEquals(2, blankHistoryRepository.lambdaQuery().eq(BlankHistory::getCamId, camId).list().size());
        assertEquals(ToothStatusEnum.IN_NEST.code, toothRepository.listByOrderId(order.getId()).get(0).getStatus());

        // CAM 程序取启动参数: 用加密 id 换回保存的 json
        JSONObject writeData = roundResp.getJSONObject("startCamRes").getJSONObject("writeFile").getJSONObject("data");
        JSONObject param = postJson("/cloudServer/cloud/cam/getStartCamParam",
                new JSONObject().fluentPut("encryption", writeData.getString("encryption"))).getJSONObject("data");
        assertEquals(camId, param.getLong("orderId"));
        assertEquals(autoCam.getId().toString(), param.getString("orderAutoCamId"));
        assertEquals(200, postJson("/cloudServer/cloud/cam/getAutoCamNcProgress", new JSONObject()
                .fluentPut("autoCamBatchId", autoCam.getAutoCamBatchId()).fluentPut("camId", camId).fluentPut("progress", 40)).getIntValue("code"));
        // 非微调的加工单: 云端移除模型不生效
        postJson("/cloudServer/cloud/cam/updateCamOrder", new JSONObject().fluentPut("camOrderId", camId).fluentPut("type", 2)
                .fluentPut("fileModelIds", Collections.singletonList(modelIds.get(0))));
        assertEquals(2, autoCamRepository.getById(autoCam.getId()).getModelIds().size());

        // 其他: 判断旧加工单, 更换机台料仓, 毛坯检查, 批号重复
        assertTrue(getJson("/autoCam/checkOldCamOrder?orderId=" + order.getId()).getJSONObject("data").getBooleanValue("hasOldCamOrder"));
        assertEquals(200, postJson("/autoCam/updateCamEquipment", new JSONObject().fluentPut("autoCamId", autoCam.getId())
                .fluentPut("machineId", mill.getId()).fluentPut("silo", 2).fluentPut("jigId", zrJigId)).getIntValue("code"));
        assertEquals(2, blankRepository.getById(roundId).getSilo());
        assertTrue(blankHistoryRepository.lambdaQuery().eq(BlankHistory::getCamId, camId).list().stream().allMatch(h -> h.getSilo() == 2));
        assertEquals(200, postJson("/autoCam/checkCamBlank", Collections.singletonList(camId)).getIntValue("code"));
        String batch = blank.getBatch();
        assertEquals(Collections.singletonList(batch), postJson("/autoCam/checkBatchRepeat",
                new JSONObject().fluentPut("batchs", Arrays.asList(batch, "none-" + tag))).getJSONArray("data").toJavaList(String.class));
        assertTrue(getJson("/autoCam/judgeAutoCamByCamId?camId=" + camId).getBooleanValue("data"));

        // 批次: 详情, 判断, 待确认的 cam, 模型下载
        AutoCamBatch batchDoc = autoCamBatchRepository.getById(autoCam.getAutoCamBatchId());
        assertEquals(order.getId(), batchDoc.getOrderId());
        JSONObject detail = getJson("/autoCam/getOrderAutoCamsByOrderId?orderId=" + order.getId()).getJSONObject("data");
        assertEquals(batchDoc.getId(), detail.getLong("id"));
        JSONObject detailCam = detail.getJSONArray("autoCams").getJSONObject(0);
        assertEquals(camId, detailCam.getLong("camId"));
        assertEquals(2, detailCam.getJSONArray("models").size());
        assertEquals("ZrJig", detailCam.getString("jigName"));
        assertEquals(batchDoc.getId(), getJson("/autoCam/judgeAutoCamBatch?orderId=" + order.getId()).getJSONObject("data").getLong("id"));
        assertTrue(getJson("/autoCam/getCamIdsByAutoCamBatchId?autoCamBatchId=" + batchDoc.getId()).getJSONArray("data").isEmpty());
        List<JSONObject> models = getJson("/autoCam/getCamModel?orderId=" + order.getId()).getJSONArray("data").toJavaList(JSONObject.class);
        assertEquals(2, models.size());
        assertTrue(models.stream().allMatch(m -> "Zirconia".equals(m.getString("materialType"))));
        List<JSONObject> downloads = postJson("/autoCam/camModelDownLoad", new JSONObject().fluentPut("orderId", order.getId())
                .fluentPut("workspace", "D:/ws")).getJSONArray("data").toJavaList(JSONObject.class);
        assertEquals(2, downloads.size());
        File model = fileRepository.getById(downloads.get(0).getLong("modelId"));
        assertEquals(model.getCloudUrl(), downloads.get(0).getJSONObject("modelFile").getString("OssPath"));
        assertFalse(downloads.get(0).getJSONObject("modelFile").getString("LocalPath").contains("shape_"));

        // 毛坯完工回调: 加工单完成, 毛坯退出排版; 无 cam 的毛坯返回 false
        assertTrue(getJson("/localNet/blank/completeAutoCamByBlankId?blankId=" + roundId).getBooleanValue("data"));
        assertEquals(AutoCamStatusEnum.COMPLETED.code, autoCamRepository.getById(autoCam.getId()).getStatus());
        assertFalse(blankRepository.getById(roundId).getIsNesting());
        assertFalse(getJson("/localNet/blank/completeAutoCamByBlankId?blankId=" + chunkId).getBooleanValue("data"));

        // 作废批次: 批次完成, 未完成的加工单作废
        JSONObject second = (JSONObject) base.clone();
        Order other = order(tag + "o", new Object[]{"43", brand("normal-Zirconia"), 1L, StyleTypeEnum.TOOTH_FULLCROWN_TYPE.code, 10, 8, 9});
        Long otherBlank = postJson("/localNet/blank/addBlanksForAutoCam", Collections.singletonList(roundBlankVo("14")))
                .getJSONArray("data").getJSONObject(0).getLong("id");
        second.put("orderId", other.getId());
        second.put("teethBlankInfo", Collections.singletonList(bind("43", otherBlank, mill.getId(), zrJigId)));
        JSONObject secondStart = postJson("/autoCam/startAutoCamV3", second);
        assertEquals(200, secondStart.getIntValue("code"), secondStart.toJSONString());
        AutoCam otherCam = autoCamRepository.oneByCamId(blankRepository.getById(otherBlank).getCamId());
        assertEquals(200, getJson("/autoCam/obsolete?autoCamBatchId=" + otherCam.getAutoCamBatchId()).getIntValue("code"));
        assertEquals(AutoCamBatchStatusEnum.COMPLETED.code, autoCamBatchRepository.getById(otherCam.getAutoCamBatchId()).getStatus());
        assertEquals(AutoCamStatusEnum.OBSOLETE.code, autoCamRepository.getById(otherCam.getId()).getStatus());
    }

    static JSONObject bind(String tooth, Long blankId, Long machineId, Long jigId) {
        return new JSONObject().fluentPut("toothNumberList", new ArrayList<>(Collections.singletonList(tooth)))
                .fluentPut("blankId", blankId).fluentPut("machineId", machineId).fluentPut("silo", 1).fluentPut("jigId", jigId);
    }
}
