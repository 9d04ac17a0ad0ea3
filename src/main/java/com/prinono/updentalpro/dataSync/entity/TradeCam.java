/*
 * Plain data holder for one record in the MongoDB mapping layer, with an auto-assigned key, scalar
 * fields and a nested list of Embryopiece items. Lombok generates its accessors, equals, hashCode
 * and toString.
 */
package com.prinono.updentalpro.dataSync.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigDecimal;
import java.util.List;

@Data
@Accessors(chain = true)  //get set 方法覆盖
public class TradeCam {
    /**
     * AUTO leaves the key value to the mongo library's generator rather than the caller.
     */
    @ID(type = IdTypeEnum.AUTO)
    private Long id;
    private Long proCamId;
    private Integer camType;
    private Long companyinfoId;
    private Integer endTime;
    private Long cadStaffId;
    private String staffName;
    private String camName;
    private String specification;
    private BigDecimal area;
    private Integer tradeStatus;
    private String pointFilePath;
    private String printImage;
    private Long equipmentId;
    private String equipmentName;
    private Long materialId;
    private String materialName;
    private Long colorschemeId;
    private BigDecimal enlargeScale;
    private Integer silo;
    private Long modifiedUserId;
    private Long createUserId;
    private Integer gmtModified;
    private Integer gmtCreate;

    /**
     * These flags are wrapper Booleans that start null, so unboxing them without a check throws
     * NullPointerException.
     */
    private Boolean isDelete;
    private Boolean isExhausted;
    private Integer jigNum;
    private String localCachePath;
    private String camCacheUuid;
    private String camOrderFile;
    private String image;
    private Integer lastFinishTime;
    private Integer loadingTime;
    private Boolean isNewmilling;
    private String cacheUuid;
    private Integer lastRemoveSilo;


    /**
     * No initializer, so this list is null until set.
     */
    private List<Embryopiece> embryopiece;

    private Integer modelNum;

    public TradeCam() {
    }


}
