/*
 * Pairs a blank with a model and a tooth, keeping both the tooth id and the tooth object.
 */
package com.prinono.updentalpro.pojo.dto;

import com.prinono.updentalpro.pojo.entity.Tooth;
import lombok.Data;

//用于调度两边的匹配类
@Data
public class BlankModelDto {
    private Long blankId;
    private Long modelId;
    private Long teethId;
    private Tooth teeth;
    private Long virtualBlankId;
}
