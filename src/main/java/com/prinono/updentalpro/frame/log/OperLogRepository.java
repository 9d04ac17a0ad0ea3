/*
 * Spring service that supplies the Mongo ServiceImpl save used by LogAspect to persist OperLog
 * records.
 */
package com.prinono.updentalpro.frame.log;

import com.anwen.mongo.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

@Service
public class OperLogRepository extends ServiceImpl<OperLog> {

}
