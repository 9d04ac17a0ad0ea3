/*
 * Service bean exposing ServiceImpl's inherited data operations for LocalCache entities.
 */
package com.prinono.updentalpro.frame.cache;

import com.anwen.mongo.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

@Service
public class LocalCacheRepository extends ServiceImpl<LocalCache> {

}
