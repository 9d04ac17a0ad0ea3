/*
 * Two file write modes, append and truncate-then-write, each exposing a capitalized code string in
 * a public final field.
 */
package com.prinono.updentalpro.enums;

/**
 * 文件写入枚举
 */
public enum FileMethodEnum {
    /**
     * 追加写入
     */
    APPEND("Append"),
    /**
     * 清空后写入
     */
    TRUNCATE("Truncate");

    public final String code;


    FileMethodEnum(String code) {
        this.code = code;
    }
}
