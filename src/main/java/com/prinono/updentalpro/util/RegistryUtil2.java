/*
 * Reads and writes Windows registry values through JNA, with a reg query fallback for text
 * lookups. The read methods return an empty string on any failure. The delete and update methods
 * work under HKEY_USERS for one user's SID. getSid finds that SID by asking wmic for all account
 * SIDs and taking the first whose hive holds a non-blank marker value, checked with
 * getRegistryInfo. If no SID is found, delete and update throw instead of returning false.
 */
package com.prinono.updentalpro.util;

import com.sun.jna.platform.win32.Advapi32;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinError;
import com.sun.jna.platform.win32.WinReg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class RegistryUtil2 {


    public static String readKey(String registryPath, String key) {
        String value = "";
        try {
            // Catching LinkageError as well means a missing or unloadable native library yields an
            // empty string rather than an error.
            value = Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE, registryPath, key);
        } catch (Exception | LinkageError e) {
            // 读取失败时返回空字符串
        }

        return value;
    }


    public static String readKey(WinReg.HKEY root, String registryPath, String key) {
        String value = "";
        try {
            value = Advapi32Util.registryGetStringValue(root, registryPath, key);
        } catch (Exception | LinkageError e) {
            // 读取失败时返回空字符串
        }
        return value;
    }
    public static boolean deleteRegistryValue(String keyPath, String valueName) {
        String sid = getSid();
        WinReg.HKEYByReference phkKey = new WinReg.HKEYByReference();
        String fullPath = sid + "\\" + keyPath;
        // 131078 = KEY_WRITE
        int rc = Advapi32.INSTANCE.RegOpenKeyEx(WinReg.HKEY_USERS, fullPath, 0, 131078, phkKey);
        if (rc == WinError.ERROR_SUCCESS) {
            rc = Advapi32.INSTANCE.RegDeleteValue(phkKey.getValue(), valueName);
            // The handle is closed before the delete result is returned, whether or not the delete
            // succeeded.
            Advapi32.INSTANCE.RegCloseKey(phkKey.getValue());
            return rc == WinError.ERROR_SUCCESS;
        }
        return false;
    }

    public static boolean updateRegistryValue(String keyPath, String valueName, String newValue) {
        String sid = getSid();
        WinReg.HKEYByReference phkKey = new WinReg.HKEYByReference();

        String fullPath = sid + "\\" + keyPath;
        // 131078 = KEY_WRITE
        int rc = Advapi32.INSTANCE.RegOpenKeyEx(WinReg.HKEY_USERS, fullPath, 0, 131078, phkKey);
        if (rc == WinError.ERROR_SUCCESS) {
            // 设置新值
            try {
                // registrySetStringValue opens the key again by path, so the handle opened above
                // serves only as the existence and access check. A failure here propagates after
                // the finally block closes that handle.
                Advapi32Util.registrySetStringValue(WinReg.HKEY_USERS, fullPath, valueName, newValue);
            } finally {
                // 关闭 Key
                Advapi32.INSTANCE.RegCloseKey(phkKey.getValue());
            }
            return true;
        }
        return false;
    }

    @NotNull
    private static String getSid() {
        String sid = "";
        try {
            // Each non-header line of the wmic output is one SID. The first SID whose marker value
            // is non-blank wins, so when several profiles match, the order in which wmic lists
            // them decides.
            Process process = Runtime.getRuntime().exec("wmic useraccount get sid");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (StringUtils.isBlank(line.trim()) || line.trim().equalsIgnoreCase("sid")) {
                    continue;
                }

                if (StringUtils.isBlank(RegistryUtil2.getRegistryInfo("HKEY_USERS\\" + line.trim() + "\\Software\\LGINF\\Latest", "T"))) {
                    continue;
                }
                sid = line.trim();
                break;
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        if (StringUtils.isBlank(sid)) {
            throw new RuntimeException("未找到注册信息");
        }
        return sid;
    }


    public static String getRegistryInfo(String key, String name) {
        String value = "";
        BufferedReader reader = null;
        try {
            String COMMAND = "reg query \"" + key + "\" /v " + name;
            Process process = Runtime.getRuntime().exec(COMMAND);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;

            while ((line = reader.readLine()) != null) {
                // 查找包含 REG_SZ 的行
                if (line.contains("REG_SZ")) {
                    int regSzIndex = line.indexOf("REG_SZ");
                    if (regSzIndex != -1) {
                        // 提取 REG_SZ 后的实际数据（去除类型部分）
                        value = line.substring(regSzIndex + "REG_SZ".length()).trim();
                    }
                }
            }
            process.waitFor();
            reader.close();
        } catch (IOException | InterruptedException e) {
            // 查询失败时返回已读取到的值
        } finally {
            try {
                reader.close();
            } catch (Exception ignored) {
            }
        }

        return value;
    }

}
