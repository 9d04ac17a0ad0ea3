/*
 * Serializable carrier for one company record's profile, address, contact, feature-flag and audit
 * values, with no logic of its own. Lombok generates its accessors, equals, hashCode and toString
 * from every field.
 */
package com.prinono.updentalpro.pojo.dto;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Chained accessors make each generated setter return this, so calls can be written as new
 * UserCompanyinfoDto().setId(1L).setLogo(url).
 */
@Accessors(chain = true)
@Data
@ToString
@EqualsAndHashCode
public class UserCompanyinfoDto implements Serializable {
    /**
     * Fixed at 1, so Java serialization still accepts streams written before compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;

    //表id
    private Long id;
    //公司名字
    private String companyinfoName;
    //公司类型
    private String companyinfoType;
    //国家行政区域
    private String companyinfoCountry;
    //第一级行政id
    private String companyinfoAreeFirstLevelId;
    //第二级行政id
    private String companyinfoAreaSecondLevelId;
    //第三级行政id
    private String companyinfoAreaThirdLevelId;
    //第四级行政id
    private String companyinfoAreaFourthLevelId;
    //第五机行政Id
    private String companyinfoAreaFifthLevelId;
    //公司地址
    private String companyinfoAddress;
    //公司电话
    private String companyinfoPhone;
    //公司邮箱
    private String companyinfoEmail;
    //联系人
    private String contactPerson;
    //是否启用实名认证
    private Boolean isWroking;

    /**
     * Boxed Integer, so an unset value stays null rather than 0.
     */
    private Integer gmtCreate;

    private Integer gmtModified;

    private Long createUserId;

    private Long modifiedUserId;

    /**
     * Boolean wrappers get Lombok accessors named getIsDelete and setIsDelete, not isDelete, and
     * null stays distinct from false.
     */
    private Boolean isDelete;
    //公司guid
    private String comoanyinfoNum;
    //是否允许其他企业申请加入
    private Boolean isAllowJoin;
    //是否接受申请
    private Boolean isAcceptApplication;
    //企业logo地址
    private String logo;
    //是否提供设计
    private Boolean isProvideDesign;
    //是否提供加工
    private Boolean isProvideProcess;
    //是否允许远程操作
    private Boolean isAllowRemoteLogin;
    //客户来源
    private Integer customerSource;
    //切换经典版
    private Boolean isClassic;
    //是否加入设计中心
    private Boolean isDesignCenter;
    //推荐商家支持类型
    private String companyinfoRecommentType;
    //是否待补充信息
    private Boolean isWaitingReplenish;
    //使用的是哪个版本
    private Integer useCompanyVersion;
}
