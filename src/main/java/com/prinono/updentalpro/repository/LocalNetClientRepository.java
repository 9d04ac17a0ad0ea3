/*
 * Reads LocalNetClient records ordered by creation time.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.LocalNetClient;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class LocalNetClientRepository extends ServiceImpl<LocalNetClient> {

  /**
   * Sorted newest first, so the most recently created client comes first.
   */
  public LocalNetClient getNewestLocalNetClient() {
    return lambdaQuery().orderByDesc(LocalNetClient::getGmtCreate).one();
  }

  /**
   * Returns every record, newest creation time first.
   */
  public List<LocalNetClient> getAllIpsDesc() {
    return lambdaQuery().orderByDesc(LocalNetClient::getGmtCreate).list();
  }
}
