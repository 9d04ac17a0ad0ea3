/*
 * Lombok generates accessors for this record, which links one order to several directory paths, a
 * file-ID string and an existence flag.
 */
package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

@Data
public class ScanFileDir {
    @ID(type = IdTypeEnum.AUTO)
    private Long id;
    private Long orderId;
    private String occDir;
    private String occCenter;
    private String buccalDir;
    private String labialDir;
    private String fileIds;
    private Boolean isExist;
}
