/*
 * Resolves digital model ids to DTOs that pair each model id with the id of its tooth record,
 * loaded in one repository call.
 */
package com.prinono.updentalpro.service.impl.cnc;

import com.prinono.chair.saas.uplink.cncServer.interfaces.DigitalModelRepository;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.TradeDigitalModelDto;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.repository.ToothRepository;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class DigitalModelRepositoryImpl implements DigitalModelRepository {

    @Autowired
    private ToothRepository toothRepository;

    @Override
    public List<TradeDigitalModelDto> listByIds(Collection<Long> modelIds) {
        // Returns empty only when no non-null id is given; otherwise the repository receives the
        // full collection, nulls included.
        if (CollectionUtils.isEmpty(modelIds.stream().filter(Objects::nonNull).collect(Collectors.toList()))) {
            return Collections.emptyList();
        }
        // Each model may have at most one tooth; a second tooth for the same model makes toMap
        // throw IllegalStateException.
        Map<Long, Long> modelToothIdMap = toothRepository.listByModelIds(modelIds).stream().collect(Collectors.toMap(Tooth::getModelId, Tooth::getId));
        // One DTO per input id in input order; a model without a tooth gets a null style unit id.
        return modelIds.stream().map(modelId -> new TradeDigitalModelDto().setId(modelId).setStyleUnitId(modelToothIdMap.get(modelId))).collect(Collectors.toList());
    }
}
