/*
 * Holds a company's profile, contact, address, licence, coordinate, timing and capacity fields as
 * a plain data object whose accessors Lombok generates.
 */
package com.prinono.updentalpro.pojo.dto.http;

import java.math.BigDecimal;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field; with chain =
 * true each setter returns this, so calls can be chained.
 */
@Data
@Accessors(chain = true)
@EqualsAndHashCode
@ToString
public class DrSaasCompanyinfoDto {
    private Long companyId;
    private String companyName;
    private String companyCode;
    private String contactPhone;
    private String contactEmail;
    private String contactPerson;
    private String country;
    private String addressLevelOne;
    private String addressLevelTwo;
    private String addressLevelThree;
    private String addressDetail;
    private String businessLicense;
    private String medicalLicense;
    private String logo;
    /**
     * The time fields are Integer rather than a date type, so each holds a whole number or null.
     */
    private Integer gmtCreate;
    private Integer registeredTime;
    private Integer validTime;
    private Integer beginTime;
    private Integer finishTime;
    private String licenseNumber;
    private String institutionCode;
    private Integer chairsNumber;
    private String storeArea;
    private String bindPhone;
    private String remark;
    private Integer comboType;
    private Integer staffCount;
    private String description;
    private Integer beginValidTime;
    private BigDecimal longitude;
    private BigDecimal latitude;
    private Integer doctorCount;
    /**
     * score starts at 0 rather than null, so a new object reports 0 until it is set.
     */
    private Integer score = 0;
    private Boolean isDoctorLimit;
    private Boolean isChairPro;
    private Integer companyCategory;
    private String location;
    @NotNull
    private Long parentId = 0L;
    private Long userId;
}
