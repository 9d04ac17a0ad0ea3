/*
 * Reads a desktop application's directory settings from the Windows registry by running system
 * commands and parsing their text output. getDirectoryPath lists user SIDs with wmic and probes
 * each user's settings key through getRegistryInfo. It stops at the first key with a non-blank
 * BaseDirectoryPath, then reads three values from that key into a DirectoryPathResp.
 * getRegistryInfo runs reg query and returns the text after the REG_SZ type token.
 */
package com.prinono.updentalpro.service.impl;

import com.prinono.updentalpro.pojo.response.DirectoryPathResp;
import com.prinono.updentalpro.service.RegistryServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class RegistryServerImpl implements RegistryServer {
	@Override
    public DirectoryPathResp getDirectoryPath() {
        DirectoryPathResp directoryPathResp = new DirectoryPathResp();
        String sid = "";
        try {
            Process p = Runtime.getRuntime().exec("wmic useraccount get sid");
            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            while ((line = br.readLine()) != null) {
                // Skips blank lines and the "SID" column header that wmic prints above the values.
                if (StringUtils.isBlank(line.trim()) || line.trim().equalsIgnoreCase("sid")) {
                    continue;
                } else if (StringUtils.isBlank(getRegistryInfo("HKEY_USERS\\" + line.trim() + "\\SOFTWARE\\Medit\\Medit Link China\\setting",
                        "BaseDirectoryPath"))) {
                    continue;
                }
                // The first SID whose key holds a non-blank BaseDirectoryPath wins, and the
                // remaining users are not checked.
                sid = line.trim();
                break;
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // This is reached when no line passed both checks, including when wmic printed nothing.
        if (StringUtils.isBlank(sid)) {
            throw new RuntimeException("未找到注册信息");
        }
        String registryKey = "HKEY_USERS\\" + sid + "\\SOFTWARE\\Medit\\Medit Link China\\setting";
        directoryPathResp.setBaseDirectoryPath(getRegistryInfo(registryKey, "BaseDirectoryPath"));
        directoryPathResp.setExportDirectoryPath(getRegistryInfo(registryKey, "ExportDirectoryPath"));
        directoryPathResp.setPreBaseDirectoryPath(getRegistryInfo(registryKey, "PreBaseDirectoryPath"));
        return directoryPathResp;
    }

    /**
     * Returns "" when the value is absent, is not of type REG_SZ, or the command fails, and
     * callers treat a blank result as missing.
     */
    public static String getRegistryInfo(String registryKey, String valueName){
        String value ="";
        BufferedReader br = null;
        try {
            // 构建命令
            String command = "reg query \"" + registryKey + "\" /v " + valueName;
            // 执行命令
            Process process = Runtime.getRuntime().exec(command);
            // 读取命令输出
            br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = br.readLine()) != null) {
                // A matching line looks like "    BaseDirectoryPath    REG_SZ    D:\data", so the
                // trimmed text after the token is "D:\data". If several lines match, the last one
                // is kept.
                if (line.contains("REG_SZ")) {
                    int index = line.indexOf("REG_SZ");
                    if (index != -1) {
                        value = line.substring(index + "REG_SZ".length()).trim();
                    }
                }
            }
            // 等待命令执行完毕
            process.waitFor();
            br.close();
        } catch (IOException | InterruptedException e) {
            // The error is logged but not rethrown, so the caller receives the empty default.
            log.error("获取注册信息失败:{}", e);
        } finally {
            try {
                br.close();
            } catch (Exception e) {
                log.info(String.valueOf(e));
            }
        }
        return value;
    }
}
