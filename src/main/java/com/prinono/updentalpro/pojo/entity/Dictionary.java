package com.prinono.updentalpro.pojo.entity;

import lombok.Data;

/**
 * 数据字典(config/dictionary.json)
 */
@Data
public class Dictionary {

    private Long id;

    private String name;

    // 字典类型 DictionaryTypeEunm
    private Integer type;
}
