/*
 * Reads HotSpot documents through the inherited Mongo query chain.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.HotSpot;

import org.springframework.stereotype.Service;

@Service
public class HotSpotRepository extends ServiceImpl<HotSpot> {

  /**
   * No filter or sort is applied.
   */
  public HotSpot getOne() {
    return lambdaQuery().one();
  }

}
