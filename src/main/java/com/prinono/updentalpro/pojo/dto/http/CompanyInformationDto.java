/*
 * Carries one institution's profile as a plain data holder with no logic of its own. It covers
 * identity, status, contacts, address, licences, time values, counts, location and flags, and
 * Lombok generates all of its accessors, equals, hashCode and toString.
 */
package com.prinono.updentalpro.pojo.dto.http;

import java.math.BigDecimal;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * With chain = true, each setter returns this, so new
 * CompanyInformationDto().setCompanyId(1L).setStatus(0) builds the object in one expression. Every
 * field is a wrapper type, so an unset field stays null, and unboxing it into a primitive throws.
 * The Boolean fields keep their "is" prefix in accessors, giving getIsDoctorLimit, because Lombok
 * drops the prefix only for primitive boolean. The generated equals compares longitude and
 * latitude with BigDecimal.equals, which checks scale, so 1.0 and 1.00 make otherwise equal
 * objects unequal.
 */
@Data
@Accessors(chain = true)
public class CompanyInformationDto {
    /**
     * 机构ID
     */
    private Long companyId;
    /**
     * 机构状态
     */
    private Integer status;
    /**
     * 机构名称
     */
    private String companyName;
    /**
     * 机构代码
     */
    private String companyCode;
    /**
     * 联系方式
     */
    private String contactPhone;

    /**
     * 联系邮箱
     */
    private String contactEmail;

    /**
     * 法定代表人
     */
    private String contactPerson;

    /**
     * 国籍/地区
     */
    private String country;

    /**
     * 所在省
     */
    private String addressLevelOne;

    /**
     * 所在城市
     */
    private String addressLevelTwo;

    /**
     * 所在区或县
     */
    private String addressLevelThree;

    /**
     * 地址详情
     */
    private String addressDetail;

    /**
     * 营业执照
     */
    private String businessLicense;

    /**
     * 执业许可证照
     */
    private String medicalLicense;

    /**
     * logo
     */
    private String logo;

    /**
     * 注册时间
     */
    private Integer registeredTime;

    /**
     * 有效时间(到期时间)
     */
    private Integer validTime;

    /**
     * 专业开始时间
     */
    private Integer beginTime;

    /**
     * 专业结束时间
     */
    private Integer finishTime;

    /**
     * 执照证号
     */
    private String licenseNumber;

    /**
     * 机构代码(执照上)
     */
    private String institutionCode;

    /**
     * 椅位数量
     */
    private Integer chairsNumber;

    /**
     * 店面面积
     */
    private String storeArea;

    /**
     * 绑定手机号
     */
    private String bindPhone;

    /**
     * 备注
     */
    private String remark;

    /**
     * 员工总数
     */
    private Integer staffCount;

    /**
     * 机构简介
     */
    private String description;

    /**
     * 起始有效期
     */
    private Integer beginValidTime;

    /**
     * 经度
     */
    private BigDecimal longitude;

    /**
     * 纬度
     */
    private BigDecimal latitude;

    /**
     * 医生总数
     */
    private Integer doctorCount;

    /**
     * 机构分数
     */
    private Integer score;

    /**
     * 是否限制添加医生
     */
    private Boolean isDoctorLimit;

    /**
     * 是否是专业
     */
    private Boolean isChairPro;

    /**
     * 机构公司类型
     */
    private Integer companyCategory;
}
