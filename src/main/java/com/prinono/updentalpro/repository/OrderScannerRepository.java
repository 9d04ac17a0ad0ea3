/*
 * Looks up the scanner record attached to an order by its orderId, through the lambda query of
 * ServiceImpl, returning a single match.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.OrderScanner;

import org.springframework.stereotype.Service;

@Service
public class OrderScannerRepository extends ServiceImpl<OrderScanner> {
    public OrderScanner getScannerByOrderId(Long orderId) {
        return lambdaQuery().eq(OrderScanner::getOrderId, orderId).one();
    }
}
