/*
 * Keeps values in a ConcurrentHashMap and evicts old ones only when something is inserted. Each
 * put stores the entry and then checks the map size. Once the map holds at least the check limit
 * of entries, every entry whose cache time lags DateUtil.nowByStamp by more than the clean limit
 * is removed. get and remove never check age, so get can still return an old entry until a later
 * put runs the cleanup.
 */
package com.prinono.chair.saas.uplink.cncServer.frame.simplecache;

import com.prinono.cnc.networkhandler.utils.DateUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleCache<K, V extends CacheEntity> {
    private static final Logger log = LoggerFactory.getLogger(SimpleCache.class);

    private final Map<K, V> cache;

    /**
     * Default size threshold for an eviction pass. The size is checked after the insert, so a put
     * into a 99-entry map makes 100 entries and starts a scan.
     */
    private final int DEFAULT_CACHE_CHECK_LIMIT = 100;

    /**
     * Default maximum age, measured as nowByStamp minus getCacheTime, so both must use the same
     * time unit.
     */
    private final int DEFAULT_CACHE_CLEAN_LIMIT = 60;

    private int cacheCheckLimit = DEFAULT_CACHE_CHECK_LIMIT;

    private int cacheCleanLimit = DEFAULT_CACHE_CLEAN_LIMIT;

    public SimpleCache() {
        this.cache = new ConcurrentHashMap<>();
    }

    /**
     * Both defaults are replaced. A check limit of zero or less makes every put scan.
     */
    public SimpleCache(int checkLimit, int cleanLimit) {
        this();
        this.cacheCheckLimit = checkLimit;
        this.cacheCleanLimit = cleanLimit;
    }

    public void setCacheCheckLimit(int cacheCheckLimit) {
        this.cacheCheckLimit = cacheCheckLimit;
    }

    public void setCacheCleanLimit(int cacheCleanLimit) {
        this.cacheCleanLimit = cacheCleanLimit;
    }

    public V get(K k) {
        return cache.get(k);
    }

    /**
     * Cleanup runs after the insert, so the new entry is itself removed if its cache time is
     * already older than the clean limit. Returns the previous value for the key, or null.
     */
    public V put(K k, V v) {
        V old = cache.put(k, v);
        checkAndClean();
        return old;
    }

    public V remove(K k) {
        return cache.remove(k);
    }



    private void checkAndClean() {
        // 先不异步
        if (cache.size() < cacheCheckLimit) {
            return;
        }

        log.info("开始执行缓存淘汰，淘汰前缓存个数：{}", cache.size());
        int now = DateUtil.nowByStamp();
        for (Map.Entry<K, V> entry : cache.entrySet()) {
            // The comparison is strict. With now 1000 and a limit of 60, an entry stamped 940 (age
            // 60) stays and one stamped 939 (age 61) is removed. Removing while iterating is
            // allowed because ConcurrentHashMap iterators are weakly consistent. If no entry is
            // old enough, nothing is removed and the next put scans again.
            if (now - entry.getValue().getCacheTime() > cacheCleanLimit) {
                cache.remove(entry.getKey());
            }
        }
        log.info("淘汰后缓存个数：{}", cache.size());
    }

}
