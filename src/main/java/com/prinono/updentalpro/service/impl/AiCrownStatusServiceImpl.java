/*
 * Reports whether an order has an unfinished AI crown status row and, if so, that row's status.
 */
package com.prinono.updentalpro.service.impl;

import com.prinono.updentalpro.pojo.entity.AiCrownStatus;
import com.prinono.updentalpro.pojo.response.IsBeingAiCrownResp;
import com.prinono.updentalpro.repository.AiCrownStatusRepository;
import com.prinono.updentalpro.service.AiCrownStatusService;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * (AiCrownStatus)表服务实现类
 *
 **/
@Service
public class AiCrownStatusServiceImpl implements AiCrownStatusService {

    @Autowired
    private AiCrownStatusRepository aiCrownStatusRepository;

    @Override
    public IsBeingAiCrownResp isBeingAiCrown(Long orderId) {
        IsBeingAiCrownResp resp = new IsBeingAiCrownResp();
        AiCrownStatus aiCrownStatus = aiCrownStatusRepository.oneNoFinishByOrderId(orderId);
        // With no unfinished row, the newly constructed response is returned as is, with neither
        // flag nor status set.
        if (Objects.nonNull(aiCrownStatus)) {
            // The setters chain, so one statement marks the flag true and copies the row's status.
            resp.setIsBeingAiCrown(true).setAiCrownStatus(aiCrownStatus.getStatus());
        }
        return resp;
    }
}
