/*
 * Lombok response holding a failure reason code, its text and a list of missing jig entries.
 */
package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;
import lombok.Data;

import java.util.List;

@Data
public class JudgeAutoCamResp {

    /**
     * 字典编码
     */
    @LanguageConvert(value = "reasonForFailure", linkTo = "reasonForFailure")
    private Integer reasonForFailureCode;

    /**
     * The field named by linkTo in the annotation on reasonForFailureCode.
     */
    private String reasonForFailure;

    private List<SubModelAndSerialResp> missJig;
}
