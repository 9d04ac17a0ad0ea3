/*
 * Holds one blank's ids (cam, color, brand, material, machine, specification), dimensions,
 * counters and status flags; Lombok @Data generates accessors, equals, hashCode and toString.
 */
package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

import java.math.BigDecimal;

@Data
public class Blank {

    /**
     * Marked as the document id, using the AUTO id type of the Mongo mapping library.
     */
    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private Long camId;

    private Long colorId;

    private Long brandId;

    private Long materialId;

    private Long machineId;

    private Long specificationId;

    /**
     * BigDecimal keeps measurements in exact decimal form, with no binary floating-point rounding.
     */
    private BigDecimal height;

    private BigDecimal width;

    private BigDecimal length;

    private BigDecimal volume;

    private String specification;

    private BigDecimal enlargeScale;

    private Integer shape;

    /**
     * Boolean wrapper, so it can be null when unset, which differs from false.
     */
    private Boolean isExhausted;

    private Integer modelNumber;

    private Integer jig;

    private Integer silo;

    private BigDecimal remain;

    private Integer resource;

    private String batch;

    private Integer usageStatus;

    private Boolean isNesting;

    private Long modifyTime;

    private Boolean isExist;

    private Long cuspyCamId;

    private Boolean isDualColorTray;

    private BigDecimal zone1;

    private BigDecimal zone2;

}
