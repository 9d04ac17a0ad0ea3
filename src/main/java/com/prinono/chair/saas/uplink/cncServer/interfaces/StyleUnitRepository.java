/*
 * Reads and batch-updates trade style units. It can fetch units for a set of ids, build a map
 * grouped over several order ids, or return a plain list for one full order id.
 */
package com.prinono.chair.saas.uplink.cncServer.interfaces;

import com.prinono.chair.saas.uplink.cncServer.pojo.dto.TradeStyleUnitDto;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface StyleUnitRepository {
    List<TradeStyleUnitDto> listByIds(Set<Long> list);

    void updateBatchById(List<TradeStyleUnitDto> upList);

    Map<Long, List<TradeStyleUnitDto>> groupByOrderIds(Collection<Long> orderIds);

    List<TradeStyleUnitDto> groupByFullOrderId(Long fullOrderId);

}
