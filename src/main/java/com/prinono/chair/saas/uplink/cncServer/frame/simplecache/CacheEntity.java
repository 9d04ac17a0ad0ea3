/*
 * Exposes the stamp that SimpleCache compares with the current time to decide eviction.
 */
package com.prinono.chair.saas.uplink.cncServer.frame.simplecache;

public interface CacheEntity {
    int getCacheTime();
}
