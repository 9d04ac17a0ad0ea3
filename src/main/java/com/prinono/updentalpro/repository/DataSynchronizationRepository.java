/*
 * Repository for DataSynchronization documents, with only the inherited ServiceImpl operations and
 * no extra queries.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.DataSynchronization;

import org.springframework.stereotype.Service;

@Service
public class DataSynchronizationRepository extends ServiceImpl<DataSynchronization> {
}
