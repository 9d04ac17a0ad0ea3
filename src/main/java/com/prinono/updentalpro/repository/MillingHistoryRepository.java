/*
 * Pages through the milling history of one piece of equipment, newest finishTime first, optionally
 * narrowed by a keyword on the NC name.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.model.PageResult;
import com.anwen.mongo.service.impl.ServiceImpl;
import com.anwen.mongo.toolkit.StringUtils;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.NcHistoryReq;
import com.prinono.updentalpro.pojo.entity.MillingHistory;

import org.springframework.stereotype.Service;

/**
 * 切削历史记录
 */
@Service
public class MillingHistoryRepository extends ServiceImpl<MillingHistory> {
    /**
     * 分页条件查询
     *
     * @param current 当前页码
     * @param size    每页数量
     * @param filter  查询条件
     * @return 分页结果
     */
    public PageResult<MillingHistory> pageByCondition(Integer current, Integer size, NcHistoryReq filter) {
        // The keyword condition applies only when the keyword is not blank, so a null or
        // whitespace-only keyword lists all history of the equipment. filter must not be null,
        // because its getters are called directly.
        return lambdaQuery()
                .eq(MillingHistory::getEquipmentId, filter.getEquipmentId())
                .like(StringUtils.isNotBlank(filter.getKeyWord()), MillingHistory::getNcName, filter.getKeyWord())
                .orderByDesc(MillingHistory::getFinishTime)
                .page(current, size);
    }

}
