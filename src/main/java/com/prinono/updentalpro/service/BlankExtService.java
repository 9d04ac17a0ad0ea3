/*
 * Declares storage of blank extension records and lookup of a blank's silo ids, keyed by an
 * Integer, for its current and previous placement.
 */
package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.entity.BlankExt;

import java.util.Map;

public interface BlankExtService {


    /**
     * Saves the extension record and returns a Long id.
     */
    Long save(BlankExt blankExt);


    /**
     * 前一次和当前组合的料盘数组
     *
     * @param blankId : 毛坯id
     * @return 返回当前的料盘id和前一次的上次的料盘id
     */
    Map<Integer, Long> allPreSiloMap(Long blankId);
}
