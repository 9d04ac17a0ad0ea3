/*
 * Reads and writes Order documents in MongoDB, using the lambda query and update wrappers of
 * ServiceImpl plus Spring's Query and Criteria for the filtered listings. Deletion is soft:
 * deleteOrderById sets isExist to false, and most lookups here keep only documents where isExist
 * is true. pageOrder builds one Criteria from an OrderPageReq and hands it, with the sort columns,
 * to MongoHelper.pageQuery. listOrder applies only the keyword, isExist and type parts of that
 * filter, without paging.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.conditions.query.LambdaQueryChainWrapper;
import com.anwen.mongo.model.PageResult;
import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.enums.ExpatriateStatus;
import com.prinono.updentalpro.enums.OrderStatusEnum;
import com.prinono.updentalpro.frame.PageQuery;
import com.prinono.updentalpro.frame.SortModel;
import com.prinono.updentalpro.frame.helper.MongoHelper;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.request.OrderPageReq;
import com.prinono.updentalpro.util.DateUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Service
public class OrderRepository extends ServiceImpl<Order> {

    @Autowired
    private MongoHelper mongoHelper;

    @Autowired
    private MongoTemplate mongoTemplate;

    public List<Order> getOrderListByPatientId(Long patientId) {
        // Returns the live orders of one patient, most recently modified first.
        LambdaQueryChainWrapper<Order> orderLambdaQueryChainWrapper = lambdaQuery().eq(Order::getPatientId, patientId)
                .eq(Order::getIsExist, true)
                .orderByDesc(Order::getModifyTime);
        return orderLambdaQueryChainWrapper.list();
    }

    public void deleteOrderById(Long orderId) {
        // Soft delete: the document stays, but the isExist filters in this class then leave it
        // out.
        lambdaUpdate().eq(Order::getId, orderId).set(Order::getIsExist, false).update();
    }

    public void updateOrderStatusById(Long orderId, OrderStatusEnum orderStatus) {
        lambdaUpdate().eq(Order::getId, orderId).set(Order::getStatus, orderStatus.code).update();
    }

    public void updateExpatriateStatusById(Long orderId, Boolean expatriateFlag) {
        lambdaUpdate().eq(Order::getId, orderId).set(Order::getExpatriateFlag, expatriateFlag).update();
    }

    /**
     * Changes orderPageReq in place, because recentDays and the start and end times are reset
     * below, and the caller sees those changes.
     */
    public PageResult<Order> pageOrder(OrderPageReq orderPageReq, Integer pageSize, Integer pageNum, List<PageQuery.OrderItem> sorts) {
        Query query = new Query();
        Criteria criteria = new Criteria();
        if (orderPageReq.getKeyword() != null && !orderPageReq.getKeyword().equals("")) {
            // Pattern.quote makes the keyword match literally, so a keyword such as "a.b" does not
            // treat the dot as a wildcard. A match in any one of the three fields is enough.
            String keywordPattern = Pattern.quote(orderPageReq.getKeyword());
            List<Criteria> criteriaList = new ArrayList<>();
            criteriaList.add(Criteria.where("doctorName").regex(keywordPattern));
            criteriaList.add(Criteria.where("patientName").regex(keywordPattern));
            criteriaList.add(Criteria.where("midicalNumber").regex(keywordPattern));
            criteria.orOperator(criteriaList.toArray(new Criteria[criteriaList.size()]));
        }
        criteria.and("isExist").is(true);
        //先只判断动态时间
        if (orderPageReq.getRecentDays() != 0) {//0是所有
            orderPageReq.setStartTime(null);
            orderPageReq.setEndTime(null);
        }
        // These steps make a rolling window and an explicit range exclusive, with the rolling
        // window winning. This keeps modifyTime added to criteria at most once, since Spring's
        // Criteria rejects a second and() on the same key.
        if (orderPageReq.getStartTime() != null || orderPageReq.getEndTime() != null) {
            orderPageReq.setRecentDays(0);
        }
        if (orderPageReq.getRecentDays() != 0) {
            // Timestamps here are in seconds, 86400 per day. For example, recentDays 3 gives the
            // start of today minus 2 × 86400, so orders from the start of the day before yesterday
            // onward.
            Criteria modifyTimeCriteria = criteria.and("modifyTime").gte(DateUtil.getTimesmorning() - (orderPageReq.getRecentDays() - 1) * 24L * 60 * 60);
            // Only the one-day window also gets an upper bound at today's night time; longer
            // windows have no upper bound.
            if (orderPageReq.getRecentDays() == 1) {
                modifyTimeCriteria.lte(DateUtil.getTimesnight());
            }
        }
        if (orderPageReq.getChairOrderStatus() != null) {
            // The chair status is expanded to the list of order status codes it covers, which is
            // then matched with $in.
            criteria.and("status").in(OrderStatusEnum.getOrderStatusByChairOrderStatus(orderPageReq.getChairOrderStatus()));
        }
        if (orderPageReq.getOrderType() != null) {
            criteria.and("type").is(orderPageReq.getOrderType());
        }
        if (orderPageReq.getPatientId() != null) {
            criteria.and("patientId").is(orderPageReq.getPatientId());
        }
        if (orderPageReq.getHasSent() != null) {
            List<Criteria> criteriaList = new ArrayList<>();
            criteriaList.add(Criteria.where("expatriateFlag").is(orderPageReq.getHasSent()));
            criteriaList.add(Criteria.where("sendFactoryFlag").is(orderPageReq.getHasSent()));
            // If true, either flag being set is enough (OR). If false, expatriateFlag and
            // sendFactoryFlag must both be false (AND).
            if (orderPageReq.getHasSent() == true) {
                criteria.andOperator(new Criteria().orOperator(criteriaList.toArray(new Criteria[2])));
            } else {
                criteria.andOperator(criteriaList.toArray(new Criteria[2]));
            }
        }
        // At most one of these three branches runs, so again modifyTime is added only once.
        if (orderPageReq.getStartTime() != null && orderPageReq.getEndTime() == null) {
            criteria.and("modifyTime").gte(orderPageReq.getStartTime());
        }
        if (orderPageReq.getEndTime() != null && orderPageReq.getStartTime() == null) {
            criteria.and("modifyTime").lte(orderPageReq.getEndTime());
        }
        if (orderPageReq.getStartTime() != null && orderPageReq.getEndTime() != null) {
            criteria.and("modifyTime").lte(orderPageReq.getEndTime()).gte(orderPageReq.getStartTime());
        }
        query.addCriteria(criteria);
        List<SortModel> sortModels = new ArrayList<>();
        // Each requested column and direction is passed on in the order given.
        for (PageQuery.OrderItem sort : sorts) {
            sortModels.add(new SortModel(sort.getColumn(), sort.getAsc()));
        }
        return mongoHelper.pageQuery(query, sortModels, Order.class, pageSize, pageNum);
    }

    public Map<Long, Order> getIdMap(Collection<Long> ids){
        // Ids with no document are absent from the map, and soft-deleted orders are included.
        // Collectors.toMap throws IllegalStateException if two documents share an id.
        return lambdaQuery().in(Order::getId,ids)
                .list()
                .stream()
                .collect(Collectors.toMap(Order::getId,o -> o));
    }

    public List<Order> getTodayOrderList() {
        // Returns orders created since the start of today, as given by DateUtil.getTimesmorning,
        // most recently modified first.
        return lambdaQuery().gte(Order::getCreateTime, DateUtil.getTimesmorning())
                .eq(Order::getIsExist, true)
                .orderByDesc(Order::getModifyTime)
                .list();
    }

    /**
     * Finds the live Medit-imported order for a patient name whose Medit creation time falls
     * between t and t + 86400 seconds inclusive. A null time skips the query and yields null.
     */
    public Order getMeditOrder(Long meditCreateTime, String patientName) {
        if (meditCreateTime == null) {
            return null;
        }
        return lambdaQuery().eq(Order::getFromMedit, true)
                .gte(Order::getMeditCreateTime, meditCreateTime)
                .lte(Order::getMeditCreateTime, meditCreateTime + 86400L)
                .eq(Order::getIsExist, true)
                .eq(Order::getPatientName, patientName)
                .one();
    }

    /**
     * Same match without the time window, so any live Medit order with that patient name
     * qualifies.
     */
    public Order getMeditOrder(String patientName) {
        return lambdaQuery().eq(Order::getFromMedit, true)
                .eq(Order::getIsExist, true)
                .eq(Order::getPatientName, patientName)
                .one();
    }

    public boolean clearCpuId(Long orderId) {
        // Removes both fields from the stored document and returns true whatever the clear did.
        mongoHelper.clearFieldsByEntityId(orderId,Order.class,new String[]{"intraoralCpuId","oralScanType"});
        return true;
    }

    /**
     * Keys the map by publicOrderId among live orders, and ids without a match are absent. If two
     * live orders share a publicOrderId, toMap throws IllegalStateException.
     */
    public Map<Long, Order> mapByPublicId(List<Long> publicOrderIds) {
        List<Order> list = lambdaQuery().in(Order::getPublicOrderId,publicOrderIds)
                .eq(Order::getIsExist, true).list();
        return list.stream().collect(Collectors.toMap(Order::getPublicOrderId, e -> e));
    }

    /**
     * Uses the keyword, isExist and type filters of pageOrder, but no time, status, patient or
     * sent filters, no sort and no paging, and queries MongoTemplate directly.
     */
    public List<Order> listOrder(OrderPageReq orderPageReq) {
        Query query = new Query();

        Criteria criteria = new Criteria();
        List<Criteria> criteriaList = new ArrayList<>();
        if (orderPageReq.getKeyword() != null && !orderPageReq.getKeyword().equals("")) {
            String keywordPattern = Pattern.quote(orderPageReq.getKeyword());
            criteriaList.add(Criteria.where("doctorName").regex(keywordPattern));
            criteriaList.add(Criteria.where("patientName").regex(keywordPattern));
            criteriaList.add(Criteria.where("midicalNumber").regex(keywordPattern));
            criteria.orOperator(criteriaList.toArray(new Criteria[criteriaList.size()]));
        }
        criteria.and("isExist").is(true);
        if (orderPageReq.getOrderType() != null) {
            criteria.and("type").is(orderPageReq.getOrderType());
        }


        query.addCriteria(criteria);
        return mongoTemplate.find(query, Order.class);
    }

    public List<Order> getAllNonFinishOrders() {
        // Returns expatriated orders whose delivery status is among
        // ExpatriateStatus.needSyncStatus().
        return lambdaQuery()
                .eq(Order::getExpatriateFlag, true)
                .eq(Order::getExpatriateFlag, true)
                .in(Order::getExpatriateDeliveryStatus, ExpatriateStatus.needSyncStatus())
                .list();
    }

    public void updateSchemeDescriptionById(Long orderId, String schemeDescription) {
        lambdaUpdate().eq(Order::getId, orderId).set(Order::getSchemeDescription, schemeDescription).update();
    }
}
