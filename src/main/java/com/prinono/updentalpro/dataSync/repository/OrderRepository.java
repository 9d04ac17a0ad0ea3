/*
 * Bean named oldOrderRepository over Order documents; getAll returns every order with no filter,
 * through the up3d source the aspect selects.
 */
package com.prinono.updentalpro.dataSync.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.dataSync.entity.Order;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * @ClassName OrderRepository
 **/
@Service("oldOrderRepository")
public class OrderRepository extends ServiceImpl<Order> {

    /**
     * 查询全部
     */
    public List<Order> getAll(){
        return lambdaQuery().list();
    }
}
