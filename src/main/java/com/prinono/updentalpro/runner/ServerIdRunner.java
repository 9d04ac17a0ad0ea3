/*
 * Makes sure a server id exists in PersistCache. If the stored SERVER_ID is null or empty, a new
 * id from SerialNoUtil.serverId() is saved; otherwise the existing id is kept. Later starts
 * therefore reuse the same id for as long as the cache holds it.
 */
package com.prinono.updentalpro.runner;

import com.aliyuncs.utils.StringUtils;
import com.prinono.updentalpro.frame.persistcache.PersistCache;
import com.prinono.updentalpro.frame.persistcache.PersistKey;
import com.prinono.updentalpro.util.SerialNoUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Component
public class ServerIdRunner implements ApplicationRunner {
    @Autowired
    private PersistCache persistCache;

    @Override
    public void run(ApplicationArguments args) throws Exception {
        // 生成唯一服务器id
        String serverId = persistCache.get(PersistKey.SERVER_ID);
        if (StringUtils.isEmpty(serverId)){
            persistCache.save(PersistKey.SERVER_ID, SerialNoUtil.serverId());
        }
    }
}
