/*
 * Declares a check that reports, for one order id, whether AI crown shaping is in progress.
 */
package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.response.IsBeingAiCrownResp;

public interface AiCrownStatusService {

    /**
     * 判断订单是否在ai塑形给ai塑形状态
     *
     * @param orderId
     * @return
     */
    IsBeingAiCrownResp isBeingAiCrown(Long orderId);


}
