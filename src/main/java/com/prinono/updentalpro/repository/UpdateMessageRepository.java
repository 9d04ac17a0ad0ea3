/*
 * Finds update messages by their key field and flags messages as read, both through lambda chains
 * on the inherited generic service. readMessage sets hasRead to true on the records matching the
 * key.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.UpdateMessage;

import org.springframework.stereotype.Service;

@Service
public class UpdateMessageRepository extends ServiceImpl<UpdateMessage> {

    public void readMessage(String key) {
        lambdaUpdate().eq(UpdateMessage::getKey, key)
                .set(UpdateMessage::getHasRead, true)
                .update();
    }


    public UpdateMessage queryByKey(String key) {
        return lambdaQuery().eq(UpdateMessage::getKey, key)
                .one();
    }


}
