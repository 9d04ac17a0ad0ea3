/*
 * Carries one machine configuration back in responses; Lombok @Data generates accessors, equals,
 * hashCode and toString, and every field is a wrapper type that stays null until set.
 */
package com.prinono.updentalpro.pojo.response.library;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

@Data
public class MachineConfigResp implements Serializable {
    private Integer id;
    private Integer userId;
    private Integer argument;
    private String supplierName;
    private String name;
    private String type;
    private Integer modeType;
    private String modeCode;
    /**
     * BigDecimal keeps the exact decimal value of each axis setting.
     */
    private BigDecimal directionX;
    private BigDecimal directionY;
    private BigDecimal directionZ;
    private Integer blankVolume;
    private Boolean blankAuto;
    private String version;
    private Integer gmtCreate;
    private String gmtModified;
    /**
     * Holds the nested jig entries.
     */
    private List<JigResp> jigResps;
    private Integer startTime;
    private Integer endTime;
    private Integer cutType;
}
