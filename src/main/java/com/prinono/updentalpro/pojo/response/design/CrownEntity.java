/*
 * Crown design parameters on top of CADBeasEntity, adding style, implant data and AI generation
 * settings. Its own templateType field hides the parent's, so the generated getter and setter use
 * the subclass field while the parent's private copy stays at 0. Its equals and hashCode skip
 * inherited fields.
 */
package com.prinono.updentalpro.pojo.response.design;

import com.alibaba.fastjson.annotation.JSONField;
import com.prinono.updentalpro.pojo.dto.AICrownGenerateParameterDto;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;

/**
 * 牙冠设计参数，样式数据对应 JSON 字段 "style"
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class CrownEntity 
    extends CADBeasEntity 
    implements Serializable
{

    private static final long serialVersionUID = 1L;

    @JSONField(name = "style")
    private CrownStyleEntity crownStyleEntity;
    private ImplantInfo implantInfo; 
    // 模板类型，覆盖父类的同名字段，默认 1
    private Integer templateType = 1;

    private AICrownGenerateParameterDto aiCrownGenerateParameter;
	
}
