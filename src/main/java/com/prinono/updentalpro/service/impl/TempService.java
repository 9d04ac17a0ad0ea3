/*
 * Declares a host-name lookup for an order's temp record by software type.
 */
package com.prinono.updentalpro.service.impl;

import com.prinono.updentalpro.pojo.response.TempHostResp;

public interface TempService {

    TempHostResp getHostName(Long orderId,Integer softWareType);
}
