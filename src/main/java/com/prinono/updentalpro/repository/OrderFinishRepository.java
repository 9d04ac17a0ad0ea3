/*
 * Keeps a finish-timeline record per order, holding the creat, scan, design, nest and process
 * times, and updates it from a request. updateByOrderId finds or creates the record, then applies
 * each time the request carries in stage order. Setting a stage clears every later stage, both in
 * MongoDB through MongoHelper.clearFieldsByEntityId and on the entity held in memory.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.frame.helper.MongoHelper;
import com.prinono.updentalpro.pojo.entity.OrderFinish;
import com.prinono.updentalpro.pojo.request.UpdateOrderFinishReq;
import com.prinono.updentalpro.util.DateUtil;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class OrderFinishRepository extends ServiceImpl<OrderFinish> {

    @Autowired
    private MongoHelper mongoHelper;

    public OrderFinish getByOrderId(Long orderId) {
        // Sorting by id descending makes one() pick the record with the highest id when an order
        // has several.
        return lambdaQuery().eq(OrderFinish::getOrderId, orderId).orderByDesc(OrderFinish::getId).one();
    }

    public void updateByOrderId(UpdateOrderFinishReq updateOrderFinishReq) {
        OrderFinish orderFinish = this.getByOrderId(updateOrderFinishReq.getOrderId());
        // A missing record is created and saved first, so it has an id for the updateById and
        // clear calls below.
        if (orderFinish == null) {
            orderFinish = new OrderFinish();
            orderFinish.setOrderId(updateOrderFinishReq.getOrderId());
            orderFinish.setCreatTime(DateUtil.getNowTime());
            save(orderFinish);
        }
        if (Objects.nonNull(updateOrderFinishReq.getCreatTime())) {
            orderFinish.setCreatTime(updateOrderFinishReq.getCreatTime());
            updateById(orderFinish);
        }
        if (Objects.nonNull(updateOrderFinishReq.getScanTime())) {
            orderFinish.setScanTime(updateOrderFinishReq.getScanTime());
            updateById(orderFinish);
            // The order of these blocks matters. A request carrying both scanTime and designTime
            // first wipes design, nest and process, and then the design block below writes
            // designTime back, so only the stages the request names survive.
            mongoHelper.clearFieldsByEntityId(orderFinish.getId(), OrderFinish.class, new String[]{"designTime", "nestTime", "processTime"});
            // Nulled here as well, so the entity matches the cleared document for the updateById
            // calls that follow.
            orderFinish.setDesignTime(null);
            orderFinish.setNestTime(null);
            orderFinish.setProcessTime(null);
        }
        if (Objects.nonNull(updateOrderFinishReq.getDesignTime())) {
            orderFinish.setDesignTime(updateOrderFinishReq.getDesignTime());
            updateById(orderFinish);
            mongoHelper.clearFieldsByEntityId(orderFinish.getId(), OrderFinish.class, new String[]{"nestTime", "processTime"});
            orderFinish.setNestTime(null);
            orderFinish.setProcessTime(null);
        }
        if (Objects.nonNull(updateOrderFinishReq.getNestTime())) {
            orderFinish.setNestTime(updateOrderFinishReq.getNestTime());
            updateById(orderFinish);
            mongoHelper.clearFieldsByEntityId(orderFinish.getId(), OrderFinish.class, new String[]{"processTime"});
            orderFinish.setProcessTime(null);
        }
        if (Objects.nonNull(updateOrderFinishReq.getProcessTime())) {
            orderFinish.setProcessTime(updateOrderFinishReq.getProcessTime());
            updateById(orderFinish);
        }
    }
}
