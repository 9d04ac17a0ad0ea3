/*
 * Loads sent-order records and keeps one per order id.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.LocalDhSentOrders;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class LocalDhSentOrdersRepository extends ServiceImpl<LocalDhSentOrders> {

  /**
   * Groups records by order id and reduces each group pairwise to the record with the latest time.
   * For times 5, null and 9, the record with 9 is kept.
   */
  public Map<Long, LocalDhSentOrders> getLocalDhSentOrdersMapByOrderIds(List<Long> orderIds) {
    // keep the record with the latest record time for each order
    return this.lambdaQuery().in(LocalDhSentOrders::getOrderId, orderIds).list().stream().collect(Collectors.groupingBy(LocalDhSentOrders::getOrderId, Collectors.collectingAndThen(Collectors.reducing((a, b) -> {
      // A null record time is treated as Long.MIN_VALUE, so any record that has a time beats one
      // that does not.
      Long timeA = a.getRecordTime() == null ? Long.MIN_VALUE : a.getRecordTime();
      Long timeB = b.getRecordTime() == null ? Long.MIN_VALUE : b.getRecordTime();
      // On equal times the later record in the list wins, because only a strictly greater time
      // keeps a.
      if (timeA > timeB) {
        return a;
      } else {
        return b;
      }
    }), result -> result.orElse(null))));
  }

}
