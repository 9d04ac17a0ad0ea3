package com.prinono.updentalpro.util.autoInternational;

import lombok.Data;

/**
 * 翻译接口返回的单条结果
 */
@Data
public class TranslationResult {

    /**
     * 原文
     */
    private String src;

    /**
     * 译文
     */
    private String dst;
}
