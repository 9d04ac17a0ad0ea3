package com.prinono.updentalpro.pojo.dto.http;

import lombok.Data;

@Data
public class ContractIntraoralDto {
    private String hardWareCode;
    // 是否合约机
    private Boolean isContractMachine;
    // 是否被限制
    private Boolean isBeRestricted;
    // 限制的工厂id
    private Long restrictedCompanyId;
    private String companyName;
    private String email;
    private String phone;
}
