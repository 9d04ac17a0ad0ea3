/*
 * Loads digital model records for a collection of model ids in one call.
 */
package com.prinono.chair.saas.uplink.cncServer.interfaces;

import com.prinono.chair.saas.uplink.cncServer.pojo.dto.TradeDigitalModelDto;

import java.util.Collection;
import java.util.List;

public interface DigitalModelRepository {
    List<TradeDigitalModelDto> listByIds(Collection<Long> modelIds);
}
