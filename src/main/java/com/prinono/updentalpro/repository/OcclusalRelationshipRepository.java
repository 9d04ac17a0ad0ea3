/*
 * Manages occlusal relationship records per order, with isExist acting as a soft-delete flag:
 * reads return only records whose isExist is true, and delectByOrderId clears it. getDefault
 * builds on listByOrderId to pick one relationship name for an order.
 */
package com.prinono.updentalpro.repository;

import cn.hutool.core.collection.CollectionUtil;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.OcclusalRelationship;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * (OcclusalRelationship)表服务实现
 */
@Service
public class OcclusalRelationshipRepository extends ServiceImpl<OcclusalRelationship>  {
    /**
     * 根据订单id查询所有咬合关系
     *
     * @param orderId 订单id
     * @return 所有咬合关系
     */
    public List<OcclusalRelationship> listByOrderId(Long orderId) {
        return lambdaQuery()
                .eq(OcclusalRelationship::getOrderId, orderId)
                .eq(OcclusalRelationship::getIsExist, true)
                .list();
    }

    public OcclusalRelationship selectByOrderIdAndName(Long orderId, String occlusalRelationshipName) {
        return lambdaQuery()
                .eq(OcclusalRelationship::getOrderId,orderId)
                .eq(OcclusalRelationship::getOcclusalRelationshipName,occlusalRelationshipName)
                .eq(OcclusalRelationship::getIsExist,true)
                .one();
    }

    /**
     * Only records still flagged as existing are updated. Afterwards listByOrderId,
     * selectByOrderIdAndName and getDefault find nothing for that order.
     */
    public void delectByOrderId(Long orderId) {
        lambdaUpdate()
                .eq(OcclusalRelationship::getOrderId, orderId)
                .eq(OcclusalRelationship::getIsExist, true)
                .set(OcclusalRelationship::getIsExist, false)
                .update();
    }

    public String getDefault(Long orderId) {
        List<OcclusalRelationship> occlusalRelationshipList = listByOrderId(orderId);
        // The first element of the unordered list becomes the default. An order with no existing
        // relationships yields the empty string rather than null.
        return CollectionUtil.isNotEmpty(occlusalRelationshipList) ? occlusalRelationshipList.get(0).getOcclusalRelationshipName() : "";
    }
}
