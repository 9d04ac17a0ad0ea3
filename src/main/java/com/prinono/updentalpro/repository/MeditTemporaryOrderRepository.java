/*
 * Looks up temporary Medit orders by creation time and patient name. getMeditOrder and
 * getMeditOrderByPatientName only match records whose isCreateOrder is false, while
 * getExactMeditOrder ignores that flag.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.MeditTemporaryOrder;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class MeditTemporaryOrderRepository extends ServiceImpl<MeditTemporaryOrder> {

    /**
     * 获取订单
     */
    public MeditTemporaryOrder getMeditOrder(Long meditCreateTime, String patientName) {
        // A null creation time returns null before any query runs.
        if (meditCreateTime == null) {
            return null;
        }
        return lambdaQuery()
                .eq(MeditTemporaryOrder::getCreateTime, meditCreateTime)
                .eq(MeditTemporaryOrder::getPatientName, patientName)
                .eq(MeditTemporaryOrder::getIsCreateOrder, false)
                .one();
    }

    /**
     * 以患者查询
     *
     * @return 订单
     */
    public MeditTemporaryOrder getMeditOrderByPatientName(String patientName) {
        // Sorting by id descending puts the highest id first, and index 0 is returned as the
        // newest match.
        List<MeditTemporaryOrder> ordList = lambdaQuery()
                .eq(MeditTemporaryOrder::getPatientName, patientName)
                .eq(MeditTemporaryOrder::getIsCreateOrder, false)
                .orderByDesc(MeditTemporaryOrder::getId)
                .list();

        if (CollectionUtils.isEmpty(ordList)) {
            return null;
        }
        return ordList.get(0);
    }

    /**
     * 精确获取订单
     */
    public MeditTemporaryOrder getExactMeditOrder(Long createTime, String patientName) {
        // Unlike getMeditOrder, this also matches records whose isCreateOrder is true and has no
        // null-time guard.
        return lambdaQuery()
                .eq(MeditTemporaryOrder::getCreateTime, createTime)
                .eq(MeditTemporaryOrder::getPatientName, patientName)
                .one();
    }
}
