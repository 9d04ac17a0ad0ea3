/*
 * Exposes only the inherited generic data access for this entity and adds no queries of its own.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.UpAnalyserJson;

import org.springframework.stereotype.Service;

@Service
public class UpAnalyserJsonRepository extends ServiceImpl<UpAnalyserJson> {

}
