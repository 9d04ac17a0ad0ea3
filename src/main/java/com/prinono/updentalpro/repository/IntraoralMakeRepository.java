/*
 * Looks up the live IntraoralMake record of an order.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.IntraoralMake;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class IntraoralMakeRepository extends ServiceImpl<IntraoralMake> {

  /**
   * Matches are sorted by id descending, so the highest id wins when an order has several live
   * records. Returns null when there are none.
   */
  public IntraoralMake oneByOrderId(Long orderId){
    List<IntraoralMake> intraoralMakeList = lambdaQuery().eq(IntraoralMake::getOrderId, orderId).eq(IntraoralMake::getIsExisted, true).orderByDesc(IntraoralMake::getId).list();
    if (CollectionUtils.isEmpty(intraoralMakeList)){
      return null;
    }
    return intraoralMakeList.get(0);
  }

}
