package com.prinono.updentalpro.pojo.entity;

import lombok.Data;

/**
 * 口扫报告问题类型(config/QuestionType.json)
 */
@Data
public class QuestionType {

    // 问题类型序号
    private Integer code;

    // 问题类型描述
    private String description;
}
