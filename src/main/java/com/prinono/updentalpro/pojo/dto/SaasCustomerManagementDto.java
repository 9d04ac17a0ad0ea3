package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

@Data
public class SaasCustomerManagementDto {
    private Long companyinfoId;
    // 客户 id
    private Long customerId;
    private String companyinfoName;
    private String customerCode;
    private String companyinfoPhone;
    private String companyinfoEmail;
    // 合作状态
    private Integer partnershipStatus;
    private Integer partnershipTime;
    // 客户类型，逗号分隔
    private String type;
}
