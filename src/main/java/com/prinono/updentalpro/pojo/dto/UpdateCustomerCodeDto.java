package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

/**
 * 更新单位和客户信息
 */
@Data
public class UpdateCustomerCodeDto {
    // 单位 id 
    private Long companyinfoId;
    // 客户 id 
    private Long customerId;
    // 单位名称
    private String companyinfoName;
    // 客户代码 
    private String customerCode;
    // 单位电话
    private String companyinfoPhone;
    // 合作时间
    private Integer partnershipTime;
    // 国家
    private String companyinfoCountry;
    // 省一级
    private String companyinfoAreeFirstLevelId;
    // 省二级（市）
    private String companyinfoAreaSecondLevelId;
    // 省三级（区）
    private String companyinfoAreaThirdLevelId;
    // 省四级（镇街）
    private String companyinfoAreaFourthLevelId;
    // 省五级（村委会）
    private String companyinfoAreaFifthLevelId;
    // 详细地址
    private String companyinfoAddress;
    // 邮箱
    private String companyinfoEmail;
}
