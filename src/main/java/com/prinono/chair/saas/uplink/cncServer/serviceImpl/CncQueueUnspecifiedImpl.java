/*
 * Spring service behind the unplanned-processing queue interface; both methods ignore their
 * arguments and return null, so callers get neither a list nor a Result wrapper from it.
 */
package com.prinono.chair.saas.uplink.cncServer.serviceImpl;

import com.prinono.chair.saas.uplink.cncServer.interfaces.CncQueueUnspecified;
import com.prinono.chair.saas.uplink.cncServer.pojo.entity.CncQueueNC;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.PageQueryDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.UnspecifiedReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.Result;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.UnspecifiedResp;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * <计划外加工>
 **/
@Service
public class CncQueueUnspecifiedImpl implements CncQueueUnspecified {

    @Override
    public Result<List<UnspecifiedResp>> unspecifiedList(PageQueryDto<UnspecifiedReq> pageQueryDto) {
        return null;
    }

    /**
     * camIds is not read; the return is null even for a non-empty list.
     */
    @Override
    public List<CncQueueNC> unspecifiedNcList(List<Long> camIds) {
        return null;
    }
}
