/*
 * Exposes the inherited generic data operations for NcBatch records and adds no queries of its
 * own.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.NcBatch;

import org.springframework.stereotype.Service;

@Service
public class NcBatchRepository extends ServiceImpl<NcBatch> {
}
