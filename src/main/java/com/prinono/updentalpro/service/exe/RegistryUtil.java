/*
 * Reads a string value under HKEY_LOCAL_MACHINE through JNA and turns any failure into an empty
 * string.
 */
package com.prinono.updentalpro.service.exe;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @Description Registry工具类
 */
@Service
public class RegistryUtil {
    private static final Logger log = LoggerFactory.getLogger(RegistryUtil.class);

    public static String readKey(String registryPath, String key) {
        String value;
        try {
            value = Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE, registryPath, key);
        } catch (Exception | LinkageError e) {
            value = "";
        }
        return value;
    }
}
