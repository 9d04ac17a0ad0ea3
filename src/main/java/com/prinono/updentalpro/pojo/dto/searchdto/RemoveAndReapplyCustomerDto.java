package com.prinono.updentalpro.pojo.dto.searchdto;

import lombok.Data;

@Data
public class RemoveAndReapplyCustomerDto {
    // 客户公司id
    private Long customerId;
}
