package com.prinono.updentalpro.frame.context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 启动时从注册表读取的软件安装路径
 */
public class RegistryPathContextHolder {

    private static final Map<String, String> PATHS = new ConcurrentHashMap<>();

    public static void put(String name, String path) {
        PATHS.put(name, path);
    }
}
