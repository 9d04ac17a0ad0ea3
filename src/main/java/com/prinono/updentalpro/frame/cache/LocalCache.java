package com.prinono.updentalpro.frame.cache;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import com.prinono.updentalpro.util.DateUtil;

import lombok.Data;

/**
 * 本地缓存项
 */
@Data
public class LocalCache {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private String key;

    private Object value;

    /**
     * 过期时间, 为空则不过期
     */
    private Long expireTime;

    public boolean isExpired() {
        return expireTime != null && DateUtil.getNowTime() > expireTime;
    }
}
