/*
 * Coping design parameters: inherits the shared unit fields from CADBeasEntity and adds style and
 * implant data. Its equals and hashCode compare only these two fields and ignore inherited ones
 * such as tooth.
 */
package com.prinono.updentalpro.pojo.response.design;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;

/**
 * 基底冠设计参数，样式数据对应 JSON 字段 "style"
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class CopingEntity 
	extends CADBeasEntity 
	implements Serializable
{

    private static final long serialVersionUID = 1L;

    @JSONField(name = "style")
    private CopingStyleEntity copingStyleEntity;
    private ImplantInfo implantInfo; 

}
