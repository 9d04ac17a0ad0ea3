/*
 * Adds no queries; it only registers the inherited CRUD service for StartAutoCamJson as a Spring
 * bean.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.StartAutoCamJson;

import org.springframework.stereotype.Repository;

@Repository
public class StartAutoCamJsonRepository extends ServiceImpl<StartAutoCamJson> {
}
