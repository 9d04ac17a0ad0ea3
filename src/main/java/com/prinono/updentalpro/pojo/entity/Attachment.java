package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

/**
 * 订单附件（患者照片、口内影像、X光、CBCT等）
 */
@Data
public class Attachment {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private Long orderId;

    // 附件名
    private String name;

    // 附件类型 AttachmentTypeEnum
    private Integer type;

    private String cloudUrl;

    private String size;

    private Long createTime;

    private Boolean isExist;
}
