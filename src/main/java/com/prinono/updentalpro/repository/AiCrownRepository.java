/*
 * Exposes only the inherited generic query and update operations for AiCrown, adding no methods.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.AiCrown;

import org.springframework.stereotype.Repository;

@Repository
public class AiCrownRepository extends ServiceImpl<AiCrown> {
}
