/*
 * Request for starting a denture order: order id, registry entries, workspace and a
 * file-processing flag that defaults to 1.
 */
package com.prinono.updentalpro.pojo.request;

import com.prinono.updentalpro.pojo.dto.RegistryDto;
import lombok.Data;

import java.util.List;

@Data
public class StartDentureOrderReq {
    /**
     * 订单id
     */
    private Long orderId;

    /**
     * 注册表信息
     */
    private List<RegistryDto> registrList;

    /**
     * 工作空间
     */
    private String workspace;

    /**
     * 是否处理文件，默认 1
     */
    private Integer processFile = 1;
}
