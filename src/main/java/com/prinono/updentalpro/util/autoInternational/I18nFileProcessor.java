/*
 * Fills in missing translations in per-language properties files from one Chinese source file.
 * processI18nFile reads the source and a target file, and gathers the source values whose keys the
 * target lacks. It sends them as one newline-joined text to translateMessage, which calls TransApi
 * and uses parseTranslatedResult to turn the JSON reply into a map from source text to translated
 * text. Each missing key whose source value maps to a non-blank translation is added to the target
 * entries, and the target file is rewritten with them. main runs this for twelve target files,
 * each with its own Locale.
 */
package com.prinono.updentalpro.util.autoInternational;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class I18nFileProcessor {
    public static void processI18nFile(String sourceFilePath, String targetFilePath, Locale targetLocale) throws IOException {
        // 创建 Properties 对象来读取 properties 文件
        Properties properties = new Properties();
        // Holds the target file's existing entries; new translations are added here and the whole
        // table is written back, so entries already present are kept as they are.
        Properties foeignProperties = new Properties();

        // 加载 properties 文件
        try (InputStream inputStream = Files.newInputStream(Paths.get(sourceFilePath))) {
            properties.load(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        }
        try (InputStream inputStream1 = Files.newInputStream(Paths.get(targetFilePath))) {
            // The target file must already exist: Files.newInputStream throws an IOException
            // otherwise, and nothing is written for that language.
            foeignProperties.load(new InputStreamReader(inputStream1, "UTF-8"));
        }

        // 创建一个新的 Properties 对象来存储翻译后的结果
        Properties translatedProperties = new Properties();
        // Request text for a single translation call: each untranslated value followed by a
        // newline, so values v1 and v2 give "v1\nv2\n"; a target with every key present leaves it
        // empty.
        String originalMessage = "";
        // 遍历所有属性，翻译 value
        for (String key : properties.stringPropertyNames()) {
            // 目标文件中已存在的 key 不再翻译
            if (foeignProperties.containsKey(key)) {
                // Keys already in the target are skipped even when their value there is empty, so
                // existing entries are never overwritten.
                continue;
            }
            originalMessage += properties.getProperty(key) + "\n";
            // Keeps the untranslated source value for each key; that value is the lookup key into
            // the reply map below.
            translatedProperties.setProperty(key, properties.getProperty(key));
        }
        // One call covers all missing keys; if it fails or nothing was missing, the map is empty
        // and the file is written back with no new entries.
        Map<String, String> translatedMessageMap = translateMessage(originalMessage, targetLocale);
        for (String key : translatedProperties.stringPropertyNames()) {
            // A translation is found only when a reply entry's src equals the whole source value
            // exactly; a missing or blank result leaves the key absent, so a later run asks for it
            // again.
            if (StringUtils.isBlank(translatedMessageMap.get(translatedProperties.get(key)))) {
                continue;
            }
            foeignProperties.put(key, translatedMessageMap.get(translatedProperties.get(key)));
            System.out.println("语言：" + targetLocale.getLanguage() + "  修改内容--------->  " + key + ":" + translatedMessageMap.get(translatedProperties.get(key)));
        }

        // 将翻译后的结果保存到目标 properties 文件
        try (OutputStream outputStream = new FileOutputStream(targetFilePath)) {
            // Properties.store flushes the writer before returning, so the text reaches
            // outputStream before the try closes it; FileOutputStream truncated the file on
            // opening, which is why both reads come first.
            foeignProperties.store(new OutputStreamWriter(outputStream, "UTF-8"), null);
        }

        System.out.println("翻译完成，结果保存到：" + targetFilePath);
    }

    // 翻译消息
    public static Map<String, String> translateMessage(String message, Locale targetLocale) {
        // With nothing to translate, the service is not called at all.
        if (message == null || message.isEmpty()) {
            return new HashMap<>();
        }
        try {
            String targetLanguage = targetLocale.getLanguage();
            // The source language is fixed as "zh"; the target is the code the Locale was built
            // with, lowercased, so codes such as "spa" or "kor" from main are passed on as
            // written.
            String translatedText = TransApi.textTrans("zh", targetLanguage, message, null);
            // When two reply entries share a src, the later dst wins.
            return parseTranslatedResult(translatedText).stream()
                    .collect(Collectors.toMap(TranslationResult::getSrc, TranslationResult::getDst,
                            (oldValue, newValue) -> newValue));
        } catch (Exception e) {
            // Any failure, including a reply without the expected fields, yields an empty map, so
            // the caller adds nothing for this language instead of aborting.
            e.printStackTrace();
            return new HashMap<>();
        }
    }

    public static List<TranslationResult> parseTranslatedResult(String jsonResponse) {
        JSONObject jsonObject = JSON.parseObject(jsonResponse);
        // Expects a reply shaped as {"result":{"trans_result":[...]}}; if either field is absent,
        // a NullPointerException is thrown here and caught in translateMessage.
        JSONObject translationResult = jsonObject.getJSONObject("result");
        // The array is serialized back to JSON text and parsed into TranslationResult objects,
        // each carrying a src and dst.
        List<TranslationResult> translationResultList = JSONArray.parseArray(translationResult.getJSONArray("trans_result").toJSONString(), TranslationResult.class);
        return translationResultList;
    }

    public static void main(String[] args) throws IOException {
        // These paths are relative to the working directory, so main must run from the directory
        // that contains src.
        String sourceFile = "src/main/resources/international/international_zh_CN.properties";
        String targetFileEn = "src/main/resources/international/international_en.properties";
        String targetFileEs = "src/main/resources/international/international_es_ES.properties";
        String targetFileFr = "src/main/resources/international/international_fr_FR.properties";
        String targetFileDe = "src/main/resources/international/international_de_DE.properties";
        String targetFileIt = "src/main/resources/international/international_it_IT.properties";
        String targetFileJa = "src/main/resources/international/international_ja_JP.properties";
        String targetFileRu = "src/main/resources/international/international_ru_RU.properties";
        String targetFileHk = "src/main/resources/international/international_zh_HK.properties";
        String targetFileKr = "src/main/resources/international/international_ko_KR.properties";
        String targetFilePt = "src/main/resources/international/international_pt_PT.properties";
        String targetFilePl = "src/main/resources/international/international_pl_PL.properties";
        String targetFileVi = "src/main/resources/international/international_vi_VN.properties";

        // 处理 properties文件 内容
        processI18nFile(sourceFile, targetFileEn, new Locale("en")); // 英语
        // Each file is processed in turn, and the first IOException, such as a missing target
        // file, stops the remaining languages.
        processI18nFile(sourceFile, targetFileEs, new Locale("spa")); // 西班牙语-spa
        processI18nFile(sourceFile, targetFileFr, new Locale("fra")); // 法语-fra
        processI18nFile(sourceFile, targetFileDe, new Locale("de")); // 德语
        processI18nFile(sourceFile, targetFileIt, new Locale("it")); // 意大利语
        processI18nFile(sourceFile, targetFileJa, new Locale("jp")); // 日语-jp
        processI18nFile(sourceFile, targetFileRu, new Locale("ru")); // 俄语
        processI18nFile(sourceFile, targetFileHk, new Locale("cht")); // 中文繁体-cht
        processI18nFile(sourceFile, targetFileKr, new Locale("kor")); // 韩语-kor
        processI18nFile(sourceFile, targetFilePt, new Locale("pt")); // 葡萄牙语
        processI18nFile(sourceFile, targetFilePl, new Locale("pl")); // 波兰语
        processI18nFile(sourceFile, targetFileVi, new Locale("vie")); // 越南语-vie
    }
}
