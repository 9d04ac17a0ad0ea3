package com.prinono.updentalpro.pojo.request.aicrown;

import lombok.Data;

@Data
public class SaveMarginReq {

    /**
     * 订单ID
     */
    private Long orderId;

    /**
     * 边缘线文件路径
     */
    private String marginPath;
}
