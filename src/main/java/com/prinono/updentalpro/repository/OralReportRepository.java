/*
 * Fetches the oral scan report of an order, choosing the one with the highest id when several
 * exist.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.OralReport;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 口扫检测报告
 */
@Service
public class OralReportRepository extends ServiceImpl<OralReport> {
    /**
     * 通过订单id查询OralReport
     * @param orderId 订单id
     * @return 最新的报告，没有时为null
     */
    public OralReport getByOrderId(Long orderId) {
        // Loads every report of the order sorted by id descending, then keeps only the first one.
        List<OralReport> lst =
                lambdaQuery()
                        .eq(OralReport::getOrderId, orderId)
                        .orderByDesc(OralReport::getId)
                        .list();
        // A null or empty result gives null, so callers must check before use.
        if (CollectionUtils.isEmpty(lst)) {
            return null;
        }
        return lst.get(0);
    }
}
