package com.prinono.updentalpro.util;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 启动时读取的注册表位置(HKLM)
 */
@Getter
@AllArgsConstructor
public enum RegistryPath {

    SOREAL("SOREAL", "SOFTWARE\\UP3D\\SOREAL", "Path");

    private final String name;
    private final String path;
    private final String key;

    public static RegistryPath getByName(String name) {
        for (RegistryPath value : values()) {
            if (value.name.equals(name)) {
                return value;
            }
        }
        return null;
    }
}
