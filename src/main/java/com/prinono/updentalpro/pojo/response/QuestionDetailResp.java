package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;
import lombok.Data;

/**
 * 口扫报告问题详情
 */
@Data
public class QuestionDetailResp {
    /**
     * 所属问题类型序号
     */
    private Integer typeId;
    /**
     * 问题详细类型序号
     */
    @LanguageConvert(value = "oral_report_question_detail", linkTo = "description")
    private Integer code;
    /**
     * 问题详细类型描述
     */
    private String description;
}
