/*
 * Looks up cooperation messages by email address.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.CooperateMessage;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class CooperatesMessageRepository extends ServiceImpl<CooperateMessage> {

    public CooperateMessage getOneByEmail(String email) {
        // Blank input (null, empty or only whitespace) returns null without querying, the same
        // result as no match.
        if (StringUtils.isBlank(email)) {
            return null;
        }
        return lambdaQuery()
                .eq(CooperateMessage::getEmail, email)
                .one();
    }

}
