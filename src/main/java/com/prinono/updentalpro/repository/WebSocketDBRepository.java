/*
 * Looks up stored websocket records by identifier. When one identifier has several records, the
 * query sorts them by id descending before taking one, which favours the highest id.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.WebsocketDB;

import org.springframework.stereotype.Service;

@Service
public class WebSocketDBRepository extends ServiceImpl<WebsocketDB> {

    public WebsocketDB getSingleByIdentify(String identifier) {
        return lambdaQuery()
                .eq(WebsocketDB::getIdentifier, identifier)
                .orderByDesc(WebsocketDB::getId)
                .one();
    }

}
