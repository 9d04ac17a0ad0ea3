/*
 * Bean named oldCamQueueRepository exposing inherited ServiceImpl operations on CamQueue, routed
 * to up3d by the aspect.
 */
package com.prinono.updentalpro.dataSync.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.dataSync.entity.CamQueue;

import org.springframework.stereotype.Service;

@Service("oldCamQueueRepository")
public class CamQueueRepository extends ServiceImpl<CamQueue> {
}
