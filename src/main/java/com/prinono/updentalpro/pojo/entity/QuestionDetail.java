package com.prinono.updentalpro.pojo.entity;

import lombok.Data;

/**
 * 口扫报告问题详情(config/QuestionDetail.json)
 */
@Data
public class QuestionDetail {

    // 所属问题类型序号
    private Integer typeId;

    // 问题详细类型序号
    private Integer code;

    // 问题详细类型描述
    private String description;
}
