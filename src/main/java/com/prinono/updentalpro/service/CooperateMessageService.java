/*
 * Declares storage of cooperation messages: saving from a request or from a bare email, listing
 * all, and deleting by ID.
 */
package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.entity.CooperateMessage;
import com.prinono.updentalpro.pojo.request.CooperateReq;

import java.util.List;

public interface CooperateMessageService {

    void save(CooperateReq cooperateReq);

    List<CooperateMessage> getCooperateList();

    void removeCooperateById(Long id);

    void save(String email);
}
