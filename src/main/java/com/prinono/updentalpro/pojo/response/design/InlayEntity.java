/*
 * Inlay design data that extends CADBeasEntity, adding the inlay's style settings and the AI
 * tooth-generation parameters.
 */
package com.prinono.updentalpro.pojo.response.design;

import com.alibaba.fastjson.annotation.JSONField;
import com.prinono.updentalpro.pojo.dto.AICrownGenerateParameterDto;
import lombok.Data;

import java.io.Serializable;

@Data
public class InlayEntity extends CADBeasEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 嵌体个性化设置
     */
    @JSONField(name = "style")
    private InlayStyleEntity inlayStyleEntity;
    /**
     * AI生牙体的参数
     */
    private AICrownGenerateParameterDto aiCrownGenerateParameter;
}
