package com.prinono.updentalpro.frame.international;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * @EnableLanguageConvert 方法返回值中 @LanguageConvert 字段的翻译
 */
class AnnotationI18nServiceTest {

    static class Blank {
        @LanguageConvert(value = "SysMaterial", linkTo = "materialName")
        Long materialId;
        String materialName;
        @LanguageConvert("FinishMaterial")
        String brandName;
        @LanguageConvert(value = "SysMaterial", linkFrom = "materialId")
        String materialLabel;

        Blank(Long materialId, String brandName) {
            this.materialId = materialId;
            this.brandName = brandName;
        }
    }

    static class Page {
        List<Blank> blanks;
    }

    @Test
    void annotatedFieldsOfNestedObjectsAreTranslated() {
        Map<String, String> dictionary = new HashMap<>();
        dictionary.put("SysMaterial_1", "Zirconia");
        dictionary.put("FinishMaterial_锆瓷", "Zirconia Brand");
        AnnotationI18nService service = new AnnotationI18nService((keys, locale) -> {
            Map<String, Map<String, String>> result = new HashMap<>();
            keys.forEach((type, typeKeys) -> typeKeys.stream().filter(k -> dictionary.containsKey(type + "_" + k))
                    .forEach(k -> result.computeIfAbsent(type, t -> new HashMap<>()).put(k, dictionary.get(type + "_" + k))));
            return result;
        });
        Page page = new Page();
        page.blanks = Arrays.asList(new Blank(1L, "锆瓷"), new Blank(2L, "未知"));

        service.convert(page, Locale.ENGLISH);

        Blank translated = page.blanks.get(0);
        assertEquals("Zirconia", translated.materialName);   // linkTo: 译文写入另一字段
        assertEquals("Zirconia", translated.materialLabel);  // linkFrom: key 取自另一字段
        assertEquals("Zirconia Brand", translated.brandName); // 字段自身为 key 并写回
        // 没有译文时保持原值
        Blank untranslated = page.blanks.get(1);
        assertEquals("未知", untranslated.brandName);
        assertNull(untranslated.materialName);
    }
}
