/*
 * Holds progress figures for one queueId as an entry the simple cache can store.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.dto;

import com.prinono.chair.saas.uplink.cncServer.frame.simplecache.CacheEntity;
import lombok.Data;

@Data
public class ProcessInfoCacheDto implements CacheEntity{

    private Long queueId;
    private String progress;
    private Integer rowNum;
    private Integer surplusTime;
    private Integer surplueTimeTotal;
    private String mainAxisSpeed;
    private Integer cacheTime;

    @Override
    public int getCacheTime() {
        // A null cacheTime is reported as 0 because the int return cannot carry null.
        return cacheTime==null?0:cacheTime;
    }
}
