/*
 * Reads and removes the permission-points document tied to a product id.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.ProductPermissionPoints;

import org.springframework.stereotype.Service;

@Service
public class ProductPermissionPointsRepository extends ServiceImpl<ProductPermissionPoints> {
    public ProductPermissionPoints getByProductId(Long productId) {
        return lambdaQuery().eq(ProductPermissionPoints::getProductId, productId).one();
    }

    public Boolean removeByProductId(Long productId) {
        // Deletes every matching document outright instead of flagging it, and returns the outcome
        // that remove reports.
        return lambdaUpdate().eq(ProductPermissionPoints::getProductId, productId).remove();
    }
}
