package com.prinono.updentalpro.dataSync.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

/**
 * up3d 附件文件
 */
@Data
public class File {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    // 所属记录主键(订单id)
    private String tablePkValue;

    // 附件类型
    private Integer type;

    private String url;

    private String size;

    private Integer gmtCreate;

    private Integer isDeleted;
}
