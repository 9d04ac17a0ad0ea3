/*
 * Declares one operation that saves a MillEquipmentExt and returns a Long.
 */
package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.entity.MillEquipmentExt;

/**
 * <p>
 * 阶梯样冲 服务类
 * </p>
 *
 */
public interface MillEquipmentExtService{

    Long save(MillEquipmentExt ext);
}
