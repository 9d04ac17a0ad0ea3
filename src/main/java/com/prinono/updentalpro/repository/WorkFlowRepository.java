/*
 * Reads the workflow records of orders by order id and type. buildCondition folds the optional
 * search DTO fields into one query. oneByCondition and oneByOrderIdAndType sort by id descending
 * so the match with the highest id is chosen, and listByOrderId returns records in that same
 * descending order.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.conditions.query.LambdaQueryChainWrapper;
import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchWorkFlowDto;
import com.prinono.updentalpro.pojo.entity.WorkFlow;

import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class WorkFlowRepository extends ServiceImpl<WorkFlow> {

    @Autowired
    private MongoTemplate mongoTemplate;

    /**
     * Null or empty DTO fields add no clause. Type and inType set together must both hold, and a
     * DTO with no fields set matches every workflow.
     */
    private LambdaQueryChainWrapper<WorkFlow> buildCondition(SearchWorkFlowDto searchWorkFlowDto) {
        return this.lambdaQuery()
                .eq(Objects.nonNull(searchWorkFlowDto.getOrderId()), WorkFlow::getOrderId,
                        searchWorkFlowDto.getOrderId())
                .eq(Objects.nonNull(searchWorkFlowDto.getType()), WorkFlow::getType, searchWorkFlowDto.getType())
                .in(!CollectionUtils.isEmpty(searchWorkFlowDto.getInType()), WorkFlow::getType,
                        searchWorkFlowDto.getInType());
    }

    /**
     * 条件查找
     *
     * @param searchWorkFlowDto 条件
     * @return 查找的实体
     */
    public WorkFlow oneByCondition(SearchWorkFlowDto searchWorkFlowDto) {
        List<WorkFlow> list = buildCondition(searchWorkFlowDto).orderByDesc(WorkFlow::getId).list();
        // No match gives null. Otherwise element 0 is the match with the highest id.
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        return list.get(0);
    }


    /**
     * 根据 orderId 查找 workFlow
     * @param orderId 订单 id
     * @return 工作流列表
     */
    public List<WorkFlow> listByOrderId(Long orderId) {
        return lambdaQuery()
                .eq(WorkFlow::getOrderId, orderId)
                .orderByDesc(WorkFlow::getId)
                .list();
    }

    /**
     * 根据 orderId 和 type 获取流程
     *
     * @param orderId 订单 id
     * @param type    type
     * @return 流程 bean
     */
    public WorkFlow oneByOrderIdAndType(Long orderId, Integer type) {
        // Only records whose end time is null count, so a flow of that type that has ended is
        // never returned. Among the open ones, the highest id is taken.
        return lambdaQuery()
                .eq(WorkFlow::getOrderId, orderId)
                .eq(WorkFlow::getType, type)
                .eq(WorkFlow::getEndTime, null)
                .orderByDesc(WorkFlow::getId)
                .one();
    }
}
