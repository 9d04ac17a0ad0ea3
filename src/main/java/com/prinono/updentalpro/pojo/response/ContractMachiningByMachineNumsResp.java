/*
 * Carries a company id, machine number and bind flag together.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;

@Data
public class ContractMachiningByMachineNumsResp {

    private Long companyId;

    private Long machineNum;

    private Boolean isBind;
}
