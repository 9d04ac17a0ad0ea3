/*
 * Serves work not yet assigned to a machine. It returns a paged list of unspecified entries
 * wrapped in Result, and the NC records that belong to a given list of CAM ids.
 */
package com.prinono.chair.saas.uplink.cncServer.interfaces;

import com.prinono.chair.saas.uplink.cncServer.pojo.entity.CncQueueNC;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.PageQueryDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.UnspecifiedReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.Result;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.UnspecifiedResp;

import java.util.List;

public interface CncQueueUnspecified {
    /**
     * 未指定机器焊片列表
     * @param page
     * @return
     */
    Result<List<UnspecifiedResp>> unspecifiedList(PageQueryDto<UnspecifiedReq> page);

    /**
     * 未指定机器Nc列表
     * @param camIds
     * @return
     */
    List<CncQueueNC> unspecifiedNcList(List<Long> camIds);
}
