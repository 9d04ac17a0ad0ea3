/*
 * Persists string values in the MongoDB collection persist_cache, one document per PersistKey,
 * with the key in field k and the value in field v. Typed reads either return the raw string or
 * parse it as JSON with fastjson.
 */
package com.prinono.updentalpro.frame.persistcache;

import com.alibaba.fastjson.JSON;

import lombok.Data;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Service
public class PersistCache {

    private final String CACHE_NAME = "persist_cache";
    @Autowired
    private MongoTemplate mongoTemplate;

    public void save(PersistKey cacheKey, String cacheValue){
        // The lock is the enum's constant key string, so concurrent saves for the same key
        // serialize their clear-then-insert. get and clear take no lock, so a read between the
        // clear and the save can return null.
        synchronized (cacheKey.key) {
            clear(cacheKey);
            CacheEntity entity = new CacheEntity(cacheKey.key, cacheValue);
            mongoTemplate.save(entity, CACHE_NAME);
        }
    }

    public String get(PersistKey cacheKey){
        CacheEntity cacheEntity = getByKey(cacheKey.key);
        return cacheEntity != null ? cacheEntity.v : null;
    }

    /**
     * cast
     */
    public <T> T get(PersistKey cacheKey, Class<T> clazz){
        String value = get(cacheKey);
        if(value == null) {
            return null;
        }
        // When T accepts a String, as String, CharSequence or Object do, the stored text comes
        // back unparsed. Otherwise it is parsed as JSON; for example, a stored "true" read with
        // Boolean.class yields Boolean.TRUE.
        if (clazz.isInstance(value)) {
            return clazz.cast(value);
        }
        return JSON.parseObject(value, clazz);
    }

    public void clear(PersistKey cacheKey){
        Query query = new Query();
        query.addCriteria(Criteria.where("k").is(cacheKey.key));
        mongoTemplate.remove(query, CACHE_NAME);
    }

    private CacheEntity getByKey(String k)  {
        Query query = new Query();
        query.addCriteria(Criteria.where("k").is(k));
        // findOne returns null when no document matches, which get turns into a null value.
        return mongoTemplate.findOne(query, CacheEntity.class, CACHE_NAME);
    }

    @Data
    private static class CacheEntity{
        /**
         * The field names k and v are the stored document fields that the k queries above match
         * against.
         */
        private String k;
        private String v;
        CacheEntity(String k, String v) {
            this.k = k;
            this.v = v;
        }
    }

}
