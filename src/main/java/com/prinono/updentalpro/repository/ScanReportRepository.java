/*
 * Lists and removes scan reports by order id, with a variant that keeps only reports whose sync
 * flag is false.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.ScanReport;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ScanReportRepository extends ServiceImpl<ScanReport> {

    public List<ScanReport> listByOrderId(Long orderId){
        return lambdaQuery().eq(ScanReport::getOrderId, orderId).list();
    }

    /**
     * 根据订单id删除
     * @param orderId
     * @return boolean
     */
    public boolean removeByOrderId(Long orderId) {
        // This is a hard removal of every report of the order, not a flag change; the boolean
        // comes from the library's remove call.
        return lambdaUpdate().eq(ScanReport::getOrderId,orderId).remove();
    }

    public List<ScanReport> listByOrderIdNotSync(Long orderId) {
        return lambdaQuery()
                .eq(ScanReport::getOrderId, orderId)
                .eq(ScanReport::getIsSync, false)
                .list();
    }

}
