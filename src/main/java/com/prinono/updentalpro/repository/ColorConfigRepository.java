/*
 * Reads the color configuration document whose isExist flag equals 1, through the inherited lambda
 * query builder.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.ColorConfig;

import org.springframework.stereotype.Service;

/**
 * @description: 色卡配置
 */
@Service
public class ColorConfigRepository extends ServiceImpl<ColorConfig> {

  public ColorConfig queryColorConfig() {
    return lambdaQuery().eq(ColorConfig::getIsExist, 1).one();
  }
}
