/*
 * Tracks whether an order's AI crown work has finished. The lookup picks the newest unfinished
 * record, and the finish update reuses that lookup and saves the changed record by id.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.AiCrownStatus;

import java.util.List;
import java.util.Objects;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class AiCrownStatusRepository extends ServiceImpl<AiCrownStatus> {

    public AiCrownStatus oneNoFinishByOrderId(Long orderId){
        List<AiCrownStatus> list = this.lambdaQuery()
                .eq(AiCrownStatus::getOrderId, orderId)
                .eq(AiCrownStatus::getIsFinish, 0)
                .orderByDesc(AiCrownStatus::getId)
                .list();
        // Returns null when the order has no unfinished record.
        if(CollectionUtils.isEmpty(list)){
            return null;
        }
        return list.get(0);
    }

    /**
     * Only one record changes per call; if several are unfinished, the older ones stay at 0 and
     * the next call takes the next newest.
     */
    public void updateFinish(Long orderId){
        AiCrownStatus aiCrownStatus = oneNoFinishByOrderId(orderId);
        if(Objects.nonNull(aiCrownStatus)){
            aiCrownStatus.setIsFinish(1);
            this.updateById(aiCrownStatus);
        }
    }
}
