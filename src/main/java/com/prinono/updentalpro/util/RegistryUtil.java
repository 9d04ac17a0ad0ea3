/*
 * Reads values from the Windows registry by running reg query and parsing its text output, and
 * indexes key-value lists case-insensitively by upper-casing the keys. getCertificateValues first
 * reads a comma-separated list of value names from a fixed key, then reads each named value from
 * that same key. The certificate list is therefore empty unless that list value exists. On other
 * operating systems every read yields null and the result is an empty list.
 */
package com.prinono.updentalpro.util;

import cn.hutool.core.util.StrUtil;

import com.prinono.updentalpro.pojo.dto.RegistryDto;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ClassName: RegistryUtil
 * Package: com.prinono.updentalpro.util
 * Description: 读取注册表
 *
 */
public class RegistryUtil {

    private static final Logger log = LoggerFactory.getLogger(RegistryUtil.class);
    /**
     * The constants are upper-cased so they match the keys getInfo stores, which are upper-cased
     * too.
     */
    public static final String APP = "App".toUpperCase(Locale.ROOT);
    public static final String ENTRY = "Entry".toUpperCase(Locale.ROOT);
    public static final String ENTRY2 = "Entry2".toUpperCase(Locale.ROOT);
    public static final String PATH = "Path".toUpperCase(Locale.ROOT);
    public static final String MINI_SOFT = "MiniSoft".toUpperCase(Locale.ROOT);


    public static Map<String, String> getInfo(List<RegistryDto> regList) {
        Map<String, String> reg = new HashMap<>();
        for (RegistryDto registryDto : regList) {
            // Keys that differ only in case collide, and the later entry in the list wins.
            reg.put(registryDto.getKey().toUpperCase(Locale.ROOT),registryDto.getValue());
        }
        return reg;
    }


    public static List<String> getCertificateValues() {
        List<String> resultList = new ArrayList<>();
        String registryPath = "HKEY_LOCAL_MACHINE\\SOFTWARE\\UP3D\\Certificate";
        String keysValue = readSingleRegistryKey(registryPath, "keys");
        if (StrUtil.isBlank(keysValue)) {
            log.error("注册表中未找到【keys】键，或值为空");
            return resultList;
        }
        log.info("成功读取keys键的值：{}", keysValue);
        String[] keyNames = keysValue.split(",");
        // A value made only of commas, such as ",,", splits to an empty array because String.split
        // drops trailing empty strings.
        if (keyNames.length == 0) {
            log.error("keys键拆分后无有效键名");
            return resultList;
        }
        for (String keyName : keyNames) {
            keyName = keyName.trim();
            if (keyName.isEmpty()) continue;
            String value = readSingleRegistryKey(registryPath, keyName);
            if (StrUtil.isNotBlank(value)) {
                log.info("成功读取键[{}]的值：{}", keyName, value);
                resultList.add(value);
            } else {
                log.warn("未找到键：{} 或值为空", keyName);
            }
        }
        return resultList;
    }


    private static String readSingleRegistryKey(String registryPath, String keyName) {
        if (!System.getProperty("os.name").toLowerCase().contains("win")) {
            return null;
        }
        String cmd = String.format("reg query \"%s\" /v \"%s\" ", registryPath, keyName);
        try {
            Process process = Runtime.getRuntime().exec(cmd);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "GBK"));
            String line;
            String value = null;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.contains(keyName) && line.contains("REG_")) {
                    // The regex drops everything up to the type token and the whitespace after it,
                    // so a line such as keys REG_SZ a,b yields a,b. Only the first matching line
                    // is used.
                    value = line.replaceAll("^.*REG_\\w+\\s+", "").trim();
                    break;
                }
            }
            process.waitFor();
            reader.close();
            return value;
        } catch (Exception e) {
            log.error("读取注册表键[{}]失败", keyName, e);
            return null;
        }
    }
}
