package com.prinono.updentalpro.job;

import static com.prinono.updentalpro.job.ColorJobsTest.color;
import static com.prinono.updentalpro.job.ColorJobsTest.vitaA1;
import static com.prinono.updentalpro.job.ColorJobsTest.zone;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.JobTestBase;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.Color;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.entity.Specification;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.BrandRepository;
import com.prinono.updentalpro.repository.ColorRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.SpecificationRepository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 材料/品牌/规格库, 毛坯(料盘)库存
 */
class MaterialBlankJobsTest extends JobTestBase {

    @Autowired
    private MaterialClassRepository materialClassRepository;
    @Autowired
    private BrandRepository brandRepository;
    @Autowired
    private SpecificationRepository specificationRepository;
    @Autowired
    private BlankRepository blankRepository;
    @Autowired
    private ColorRepository colorRepository;

    /** 自建一个圆形(1)材料类别, 默认不启用 */
    private MaterialClass newClass() {
        MaterialClass cls = new MaterialClass();
        cls.setId(9_000_000L + ThreadLocalRandom.current().nextLong(1_000_000_000L));
        cls.setMaterialName("测试材料-" + UUID.randomUUID());
        cls.setEmbryopieceType(1);
        cls.setEnlargeScale("1.2000");
        cls.setImage("test.svg");
        cls.setIsAvailable(false);
        cls.setSort(99);
        materialClassRepository.save(cls);
        return cls;
    }

    /** 通过接口加品牌, 返回品牌 */
    private Brand addBrand(Long classId, List<Object> specifications, List<Integer> heights) throws Exception {
        String name = "品牌-" + UUID.randomUUID();
        JSONArray specs = new JSONArray();
        for (Object s : specifications) {
            specs.add(s instanceof JSONObject ? s : new JSONObject().fluentPut("height", s));
        }
        JSONObject r = postJson("/localNet/material/addBrand", new JSONObject().fluentPut("materialClassId", classId)
                .fluentPut("brandName", name).fluentPut("enlargeScale", "1.25").fluentPut("hasStep", true)
                .fluentPut("hardness", 5000).fluentPut("specifications", specs).fluentPut("heights", heights));
        assertEquals(200, r.getIntValue("code"));
        return brandRepository.oneByClassIdAndName(classId, name);
    }

    private List<Specification> specs(Long brandId) {
        return specificationRepository.listByBrandId(brandId);
    }

    private Long newColor(JSONObject... zones) throws Exception {
        String name = "料盘色-" + UUID.randomUUID();
        assertEquals(200, postJson("/localNet/color/saveOrUpdateColor", color(name, zones)).getIntValue("code"));
        return colorRepository.lambdaQuery().eq(Color::getName, name).eq(Color::getIsExist, 1).one().getId();
    }

    private JSONObject addBlanks(MaterialClass cls, Brand brand, Long specId, Long colorId, int number, String batch) throws Exception {
        return postJson("/localNet/blank/addBatchBlanks", new JSONObject().fluentPut("blankShape", 1)
                .fluentPut("materialClassId", cls.getId()).fluentPut("brandId", brand.getId()).fluentPut("number", number)
                .fluentPut("batch", batch).fluentPut("specificationId", specId).fluentPut("colorId", colorId).fluentPut("enlargeScale", "1.25"));
    }

    private JSONObject pageBlank(JSONObject filter) throws Exception {
        return postJson("/localNet/blank/pageBlank", new JSONObject().fluentPut("current", 1).fluentPut("size", 10).fluentPut("filter", filter));
    }

    @Test
    void materialLibraryJob() throws Exception {
        MaterialClass cls = newClass();
        assertTrue(getJson("/localNet/material/getMaterialClasses").getJSONArray("data").stream()
                .anyMatch(o -> cls.getId().equals(((JSONObject) o).getLong("id"))));

        // 加品牌: 规格列表按高度生成 D98-H*, heights 另存带 # 的圆形规格
        List<Object> specList = new ArrayList<>();
        specList.add(14);
        specList.add(new JSONObject().fluentPut("height", 20).fluentPut("alias", "高"));
        Brand brand = addBrand(cls.getId(), specList, List.of(16));
        assertEquals(1, brand.getType());
        assertFalse(brand.getIsSystem());
        assertTrue(brand.getIsCommonUse());
        assertEquals("14,20", brand.getHeights());

        JSONArray brands = getJson("/localNet/material/getBrandsByClassId?classId={id}", cls.getId()).getJSONArray("data");
        assertEquals(1, brands.size());
        JSONArray brandSpecs = brands.getJSONObject(0).getJSONArray("specificationList");
        assertEquals(List.of("D98-H14", "D98-H16#", "D98-H20"), brandSpecs.stream()
                .map(o -> ((JSONObject) o).getString("specification")).collect(Collectors.toList()));
        assertEquals(List.of("H14", "H16", "高"), brandSpecs.stream()
                .map(o -> ((JSONObject) o).getString("alias")).collect(Collectors.toList()));

        // 启用类别后才进入可用列表和材料树; 按形状过滤
        assertTrue(getJson("/localNet/material/setSingleMaterialClassAvailable?classId={id}&available=true", cls.getId()).getBooleanValue("data"));
        try {
            assertTrue(materialClassRepository.getById(cls.getId()).getIsAvailable());
            assertTrue(getJson("/localNet/material/getAvailableMaterialClasses").getJSONArray("data").stream()
                    .anyMatch(o -> cls.getId().equals(((JSONObject) o).getLong("id"))));
            JSONObject node = treeNode(1, cls.getId());
            assertEquals(brand.getId(), node.getJSONArray("brandChildren").getJSONObject(0).getLong("brandId"));
            assertEquals(3, node.getJSONArray("brandChildren").getJSONObject(0).getJSONArray("specificationChildren").size());
            assertNull(treeNode(2, cls.getId()));

            // 系统默认规格: 圆形 9 个高度, 块状取内置表
            JSONArray round = getJson("/localNet/material/getDefaultSpecificationByType?blankShape=1").getJSONArray("data");
            assertEquals(9, round.size());
            assertEquals("D98-H10#", round.getJSONObject(0).getString("specification"));
            assertEquals("D98-H30#", round.getJSONObject(8).getString("specification"));
            assertTrue(getJson("/localNet/material/getDefaultSpecificationByType?blankShape=2").getJSONArray("data").stream()
                    .anyMatch(o -> "W14-L18-H12#".equals(((JSONObject) o).getString("specification"))));

            // 历史高度: 该品牌规格, 新建的在前
            JSONArray heights = getJson("/localNet/material/getHistoryBlankHeights?shape=1&brandId={id}", brand.getId()).getJSONArray("data");
            assertEquals(List.of("16", "20", "14"), heights.stream().map(o -> ((JSONObject) o).getString("height")).collect(Collectors.toList()));

            // 删规格是软删除
            Specification h14 = specs(brand.getId()).get(0);
            assertTrue(getJson("/localNet/material/deleteSpecification?id={id}", h14.getId()).getBooleanValue("data"));
            assertFalse(specificationRepository.getById(h14.getId()).getIsExist());
            assertEquals(2, specs(brand.getId()).size());

            // 品牌停用: 同类别里至少留一个
            Brand other = addBrand(cls.getId(), List.of(18), List.of());
            assertTrue(getJson("/localNet/material/setBrandUnavailable?brandId={id}", brand.getId()).getBooleanValue("data"));
            assertFalse(brandRepository.getById(brand.getId()).getIsCommonUse());
            JSONArray left = getJson("/localNet/material/getBrandsByClassId?classId={id}", cls.getId()).getJSONArray("data");
            assertEquals(List.of(other.getId()), left.stream().map(o -> ((JSONObject) o).getLong("id")).collect(Collectors.toList()));
            assertEquals(5300002, getJson("/localNet/material/setBrandUnavailable?brandId={id}", other.getId()).getIntValue("code"));

            // 品牌只剩一个规格时不能再删
            Long only = specs(other.getId()).get(0).getId();
            assertEquals(5300036, getJson("/localNet/material/deleteSpecification?id={id}", only).getIntValue("code"));
            assertTrue(specificationRepository.getById(only).getIsExist());
        } finally {
            getJson("/localNet/material/setSingleMaterialClassAvailable?classId={id}&available=false", cls.getId());
        }
        assertFalse(materialClassRepository.getById(cls.getId()).getIsAvailable());
    }

    private JSONObject treeNode(int shape, Long classId) throws Exception {
        return getJson("/localNet/material/getMaterialTree?blankShape=" + shape).getJSONArray("data").stream()
                .map(o -> (JSONObject) o).filter(o -> classId.equals(o.getLong("classId"))).findFirst().orElse(null);
    }

    @Test
    void blankInventoryJob() throws Exception {
        MaterialClass cls = newClass();
        Brand brand = addBrand(cls.getId(), List.of(20, 14), List.of());
        List<Specification> brandSpecs = getJson("/localNet/blank/getDefaultSpecificationByBrandId?brandId={id}", brand.getId())
                .getJSONArray("data").toJavaList(Specification.class);
        assertEquals(List.of("D98-H14", "D98-H20"), brandSpecs.stream().map(Specification::getSpecification).collect(Collectors.toList()));
        Long h20 = brandSpecs.get(1).getId();
        Long colorId = newColor(zone(1, vitaA1(), vitaA1(), 40), zone(2, ColorJobsTest.customInfo("料盘-" + UUID.randomUUID(), "#FFEEDD"),
                ColorJobsTest.customInfo("料盘尾-" + UUID.randomUUID(), "#DDCCBB"), 60));
        String batch = "批次-" + UUID.randomUUID();

        // 批量入库两个料盘
        JSONObject added = addBlanks(cls, brand, h20, colorId, 2, batch);
        assertEquals(200, added.getIntValue("code"));
        JSONArray blanks = added.getJSONArray("data");
        assertEquals(2, blanks.size());
        List<Blank> stored = blankRepository.lambdaQuery().eq(Blank::getBrandId, brand.getId()).list();
        assertEquals(2, stored.size());
        Blank first = stored.get(0);
        assertEquals("D98-H20", first.getSpecification());
        assertEquals(0, new BigDecimal("20").compareTo(first.getHeight()));
        assertEquals(0, first.getUsageStatus());
        assertEquals(1, first.getResource());
        assertEquals(0, new BigDecimal("1.25").compareTo(first.getEnlargeScale()));
        assertEquals(batch, first.getBatch());

        // 库存分页: 带品牌名、颜色名、规格别名
        JSONObject page = pageBlank(new JSONObject().fluentPut("brandId", brand.getId()));
        assertEquals(2, page.getIntValue("total"));
        JSONObject row = page.getJSONArray("data").getJSONObject(0);
        assertEquals(brand.getName(), row.getString("brandName"));
        assertEquals(colorRepository.findById(colorId).getName(), row.getString("colorName"));
        assertEquals("H20", row.getString("alias"));
        assertEquals(cls.getId(), row.getLong("classId"));

        assertTrue(getJson("/localNet/blank/blankDetail?id={id}", first.getId()).getJSONObject("data").getBooleanValue("hasStep"));

        JSONObject edit = new JSONObject().fluentPut("blankId", first.getId()).fluentPut("blankShape", 1).fluentPut("materialClassId", cls.getId())
                .fluentPut("brandId", brand.getId()).fluentPut("batch", batch + "-改").fluentPut("specificationId", h20)
                .fluentPut("colorId", colorId).fluentPut("enlargeScale", "1.3");
        assertEquals(200, postJson("/localNet/blank/editSingleBlank", edit).getIntValue("code"));
        Blank edited = blankRepository.getById(first.getId());
        assertEquals(batch + "-改", edited.getBatch());
        assertEquals(0, new BigDecimal("1.3").compareTo(edited.getEnlargeScale()));

        // 新建/历史毛坯的筛选条件
        JSONObject condition = postJson("/localNet/blank/getConfitionForPage", new JSONObject().fluentPut("brandId", brand.getId())).getJSONObject("data");
        assertEquals(List.of(1), condition.getJSONArray("shapes").toJavaList(Integer.class));
        assertEquals(List.of("D98-H20"), condition.getJSONArray("specifications").toJavaList(String.class));
        assertEquals(cls.getId(), condition.getJSONArray("materials").getJSONObject(0).getLong("materialClassId"));
        JSONObject history = postJson("/localNet/blank/getConditionForHistoryBlank", new JSONObject().fluentPut("shape", 1)
                .fluentPut("brandId", brand.getId())).getJSONObject("data");
        JSONObject historyClass = history.getJSONArray("materialTree").getJSONObject(0);
        assertEquals(cls.getId(), historyClass.getLong("classId"));
        assertEquals(h20, historyClass.getJSONArray("brandChildren").getJSONObject(0).getJSONArray("specificationChildren").getJSONObject(0).getLong("id"));
        assertFalse(getJson("/localNet/blank/getColorForNewBlank").getJSONArray("data").isEmpty());

        // 用完 / 重新启用 / 删除
        assertTrue(getJson("/localNet/blank/setBlankExhausted?blankId={id}", first.getId()).getBooleanValue("data"));
        assertTrue(blankRepository.getById(first.getId()).getIsExhausted());
        assertEquals(2, blankRepository.getById(first.getId()).getUsageStatus());
        assertEquals(1, pageBlank(new JSONObject().fluentPut("brandId", brand.getId()).fluentPut("usageStatus", 2)).getIntValue("total"));
        getJson("/localNet/blank/reStartBlank?blankId={id}", first.getId());
        assertFalse(blankRepository.getById(first.getId()).getIsExhausted());
        assertEquals(1, blankRepository.getById(first.getId()).getUsageStatus());
        getJson("/localNet/blank/deleteSingleBlank?id={id}", stored.get(1).getId());
        assertFalse(blankRepository.getById(stored.get(1).getId()).getIsExist());
        assertEquals(1, pageBlank(new JSONObject().fluentPut("brandId", brand.getId())).getIntValue("total"));

        // 不存在的颜色: 拒绝, 不入库
        assertEquals(5300100, addBlanks(cls, brand, h20, -9L, 1, batch).getIntValue("code"));
        assertEquals(2, blankRepository.lambdaQuery().eq(Blank::getBrandId, brand.getId()).list().size());
    }

    @Test
    void blankHeightsAndInUseRules() throws Exception {
        MaterialClass cls = newClass();
        Brand brand = addBrand(cls.getId(), List.of(14, 18), List.of());
        Long h14 = specs(brand.getId()).get(0).getId();

        // 双色料盘按第一段比例切分高度: 14 × 35.5% = 4.97, 其余 9.03; 单色不切
        Long dual = newColor(zone(1, vitaA1(), vitaA1(), 35.5), zone(2, ColorJobsTest.customInfo("切-" + UUID.randomUUID(), "#101010"),
                ColorJobsTest.customInfo("切尾-" + UUID.randomUUID(), "#202020"), 64.5));
        Long single = newColor(zone(1, vitaA1(), vitaA1(), 100));
        Blank dualBlank = addBlanks(cls, brand, h14, dual, 1, "双色").getJSONArray("data").getObject(0, Blank.class);
        Blank stored = blankRepository.getById(dualBlank.getId());
        assertTrue(stored.getIsDualColorTray());
        assertEquals(0, new BigDecimal("4.97").compareTo(stored.getZone1()));
        assertEquals(0, new BigDecimal("9.03").compareTo(stored.getZone2()));
        Blank singleBlank = addBlanks(cls, brand, h14, single, 1, "单色").getJSONArray("data").getObject(0, Blank.class);
        assertFalse(blankRepository.getById(singleBlank.getId()).getIsDualColorTray());
        assertNull(blankRepository.getById(singleBlank.getId()).getZone1());

        // 历史高度带上料盘本身的规格(排第一, 不重复)
        JSONArray heights = getJson("/localNet/material/getHistoryBlankHeights?shape=1&brandId={b}&blankId={id}", brand.getId(), singleBlank.getId())
                .getJSONArray("data");
        assertEquals(List.of("14", "18"), heights.stream().map(o -> ((JSONObject) o).getString("height")).collect(Collectors.toList()));

        // 有未用完料盘时: 品牌不能停用, 规格不能删
        addBrand(cls.getId(), List.of(12), List.of());
        assertEquals(5300038, getJson("/localNet/material/setBrandUnavailable?brandId={id}", brand.getId()).getIntValue("code"));
        assertFalse(getJson("/localNet/material/deleteSpecification?id={id}", h14).getBooleanValue("data"));
        assertTrue(specificationRepository.getById(h14).getIsExist());
        getJson("/localNet/blank/setBlankExhausted?blankId={id}", dualBlank.getId());
        getJson("/localNet/blank/setBlankExhausted?blankId={id}", singleBlank.getId());
        assertTrue(getJson("/localNet/material/deleteSpecification?id={id}", h14).getBooleanValue("data"));
        assertTrue(getJson("/localNet/material/setBrandUnavailable?brandId={id}", brand.getId()).getBooleanValue("data"));

        // 开启双色料盘时, 圆形 PMMA 下缺 30 高度规格的品牌补上 H30
        MaterialClass pmma = materialClassRepository.getMaterialByNameAndShape("PMMA", 1);
        Brand pmmaBrand = addBrand(pmma.getId(), List.of(14, 18), List.of());
        boolean dualBefore = getJson("/localNet/install/queryDualColorTray").getBooleanValue("data");
        try {
            getJson("/localNet/install/enableDualColorTray?enable=1");
        } finally {
            getJson("/localNet/install/enableDualColorTray?enable=" + (dualBefore ? 1 : 0));
        }
        Specification h30 = specs(pmmaBrand.getId()).stream().filter(s -> "H30".equals(s.getAlias())).findFirst().orElse(null);
        assertNotNull(h30);
        assertEquals("D98-H30", h30.getSpecification());
        assertTrue(h30.getIsDefault());
        assertEquals("14,18,30", brandRepository.getById(pmmaBrand.getId()).getHeights());
    }
}
