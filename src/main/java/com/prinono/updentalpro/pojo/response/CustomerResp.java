package com.prinono.updentalpro.pojo.response;

import lombok.Data;

/**
 * 订单关联客户
 */
@Data
public class CustomerResp {
    private Long id;
    private String name;
}
