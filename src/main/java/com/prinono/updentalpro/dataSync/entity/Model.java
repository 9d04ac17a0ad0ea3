/*
 * Describes one model record, including its name, type, file paths, status and a nested ini value,
 * stored through the com.anwen.mongo mapping library. Lombok generates accessors, equals, hashCode
 * and toString, and the class holds no logic.
 */
package com.prinono.updentalpro.dataSync.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class Model {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private Long proFileId;

    private Long tradeId;

    private String tradeIds;
    /**
     * 名称
     */
    private String name;
    /**
     * 时长
     */
    private Integer time;
    /**
     * 大小
     */
    private String size;
    /**
     * 带牙床设计
     */
    private Integer forDesign;
    /**
     * 类型
     */
    private Integer type;

    /**
     * 分组类型
     */
    private Integer groupType;

    // 软件文件类型
    private Integer softWareType;

    private String orderPath;

    private String localPath;

    private String ossLanlPath;

    private Long toothId;

    private Integer status;

    private Integer isFunction;
    /**
     * 硅胶模型形态
     */
    private String height;

    private iniDto ini;
    /**
     * 是否生成外部文件
     */
    private Integer isExtFile;

    private Integer gmtCreate;
    /**
     * 模型预览图片
     */
    private String image;

    private Integer step;

    private Integer isDeleted;

    private Long publicModelId;
}
