/*
 * Mongo entity for a material brand, holding its hardness, enlarge scale, step support, class and
 * origin type, with flags that control deletion, common use and cloud synchronisation. Lombok
 * generates the accessors.
 */
package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;
import lombok.Data;

@Data
public class Brand {
    @ID(type = IdTypeEnum.AUTO)
    private Long  id;

    /**
     * The name is marked for language conversion under the FinishMaterial key.
     */
    @LanguageConvert(value = "FinishMaterial")
    private String name;
    private Integer  hardness;
    private String enlargeScale;
    private Boolean hasStep; //是否支持步进
    private Long classId;
    private Integer type;   //1为内置 2为云端 3为用户 4为设置用户个性化
    private Boolean isSystem;   //1是系统预设 系统预设不可删除

    /**
     * A newly constructed brand starts as common-use, existing and needing sync, because these
     * three fields default to true.
     */
    private Boolean isCommonUse = true;
    private String heights;
    private Boolean isExist = true;

    //修改时间
    private Long gmtModified;

    /**
     *  是否需要手动同步, true需要同步
     */
    private Boolean needSync = true;

    /**
     * 临时上传云端获取的id，用于云端同步。与id 需要保持一致
     */
    private Long cloudId;
}
