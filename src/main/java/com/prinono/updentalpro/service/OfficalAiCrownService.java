/*
 * Declares AI crown operations on orders: requesting generation, checking whether a run has
 * finished for an order and teeth JSON path, creating an AI order, and identifying, modifying or
 * deleting margin lines.
 */
package com.prinono.updentalpro.service;

import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.request.DeleteMarginSingleToothReq;
import com.prinono.updentalpro.pojo.request.aicrown.GenCrownReq;
import com.prinono.updentalpro.pojo.request.aicrown.MarginReq;
import com.prinono.updentalpro.pojo.response.remote.AiCrownRunningStatusResp;

public interface OfficalAiCrownService {

    Boolean getAiCrown(GenCrownReq genCrownReq);

    AiCrownRunningStatusResp judgeAiCrownFinish(Long orderId, String teethJsonPath);

    Long tryCreateAiOrder(Long orderId);

    /**
     * Margin results come back as fastjson JSONObject rather than a typed response, so callers
     * read fields by key.
     */
    JSONObject identifyMarginLine(MarginReq marginReq);

    JSONObject modifyMarginLine(MarginReq marginReq);

    void deleteMarginSingleTooth(DeleteMarginSingleToothReq deleteMarginSingleToothReq);

    void collisionTransferMinio(Order order, String path);

    Boolean synOssThenDownLoad(Long orderId);

    JSONObject identifyMarginLineV2(MarginReq req);
}
