/*
 * Keeps cached values in one static concurrent map, each wrapped in a LocalCache held by a soft
 * reference so the garbage collector may drop it under memory pressure. Reads return the value as
 * fastjson text, or null when absent, reclaimed or expired.
 */
package com.prinono.updentalpro.frame.cache;

import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.util.DateUtil;

import java.lang.ref.SoftReference;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.stereotype.Component;

@Component
public class LocalCacheUtil implements DisposableBean {

    private final static ConcurrentHashMap<String, SoftReference<LocalCache>> localCacheMap = new ConcurrentHashMap<>() ;

    public void set(String cacheName,String key, Object value){
        String mapKey = localCacheMapKey(cacheName,key);
        if (StringUtils.isBlank(mapKey))  return;
        // ObjectUtil.isEmpty treats null and empty strings, collections, maps and arrays as empty;
        // such values delete the entry instead of being stored.
        if (ObjectUtil.isEmpty(value)) {
            localCacheMap.remove(mapKey);
            return;
        }
        LocalCache localCache = new LocalCache();
        localCache.setKey(mapKey);
        localCache.setValue(value);
        localCacheMap.put(mapKey, new SoftReference<>(localCache));
    }

    public void set(String cacheName, String key, Object value, Long expireTime){
        String mapKey = localCacheMapKey(cacheName,key);
        if (StringUtils.isBlank(mapKey))  return;
        if (ObjectUtil.isEmpty(value)) {
            localCacheMap.remove(mapKey);
            return;
        }
        LocalCache localCache = new LocalCache();
        localCache.setKey(mapKey);
        localCache.setValue(value);
        // The expiry is the current time from DateUtil plus expireTime, so expireTime must be in
        // the same unit that DateUtil returns.
        localCache.setExpireTime(DateUtil.getNowTime() + expireTime);
        localCacheMap.put(mapKey, new SoftReference<>(localCache));
    }


    public String get(String cacheName,String key){
        String mapKey = localCacheMapKey(cacheName,key);
        return Optional.ofNullable(localCacheMap.get(mapKey))
                .map(SoftReference::get)
                .filter(t -> !t.isExpired())
                .map(t -> JSONObject.toJSONString(t.getValue()))
                .orElse(null);
    }

    /**
     * Joins name and key with a colon, e.g. cache blankMap and key 42 give blankMap:42.
     */
    private String localCacheMapKey(String cacheName,String key){
        return cacheName + ":" + key;

    }

    @Override
    public void destroy() throws Exception {
        localCacheMap.clear();
    }
}
