/*
 * Repository for Counters documents, offering only the inherited ServiceImpl operations.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.Counters;

import org.springframework.stereotype.Service;

@Service
public class CountersRepository extends ServiceImpl<Counters> {
}
