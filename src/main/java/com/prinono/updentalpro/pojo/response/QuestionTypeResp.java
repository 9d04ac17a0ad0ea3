package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;
import lombok.Data;

/**
 * 口扫报告问题类型
 */
@Data
public class QuestionTypeResp {
    /**
     * 问题类型序号
     */
    @LanguageConvert(value = "oral_report_question_type", linkTo = "description")
    private Integer code;
    /**
     * 问题类型描述
     */
    private String description;
}
