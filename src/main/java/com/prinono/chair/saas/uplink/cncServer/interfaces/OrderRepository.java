/*
 * Contract for updating several orders in one batch call, each order matched by its id.
 */
package com.prinono.chair.saas.uplink.cncServer.interfaces;

import com.prinono.chair.saas.uplink.cncServer.pojo.dto.OrderDto;

import java.util.List;

public interface OrderRepository {

    void updateBatchByIds(List<OrderDto> upDto);
}
