/*
 * Gives data access to the token entity through the inherited generic service. getOne fetches a
 * token with a query that has no filter.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.Token;

import org.springframework.stereotype.Service;

@Service
public class TokenRepository extends ServiceImpl<Token> {

    /**
     * 获取 token
     *
     * @return token
     */
    public Token getOne() {
        return lambdaQuery().one();
    }
}
