/*
 * Stores cooperation contacts one per email in a repository, skipping a save when a record with
 * that email already exists, and passes listing and deletion straight through to the repository.
 */
package com.prinono.updentalpro.service;

import com.prinono.chair.saas.uplink.cncServer.utils.DateUtils;
import com.prinono.updentalpro.pojo.entity.CooperateMessage;
import com.prinono.updentalpro.pojo.request.CooperateReq;
import com.prinono.updentalpro.repository.CooperatesMessageRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

@Service
public class CooperatesMessageServiceImpl implements CooperateMessageService {

    @Autowired
    private CooperatesMessageRepository cooperatesMessageRepository;

    @Override
    public void save(CooperateReq cooperateReq) {
        // ObjectUtils.isEmpty treats null as empty, so a missing record lets the save go ahead,
        // while any found record makes the call return without writing.
        if (!ObjectUtils.isEmpty(cooperatesMessageRepository.getOneByEmail(cooperateReq.getEmail()))) {
            return;
        }
        // Only the email and a creation timestamp from DateUtils.nowByStamp are set on the new
        // record; no other request fields are copied.
        cooperatesMessageRepository.save(new CooperateMessage()
                .setEmail(cooperateReq.getEmail())
                .setGmtCreate(DateUtils.nowByStamp()));
    }

    @Override
    public void save(String email) {
        if (!ObjectUtils.isEmpty(cooperatesMessageRepository.getOneByEmail(email))) {
            return;
        }
        cooperatesMessageRepository.save(new CooperateMessage()
                .setEmail(email)
                .setGmtCreate(DateUtils.nowByStamp()));
    }

    @Override
    public List<CooperateMessage> getCooperateList() {
        return cooperatesMessageRepository.list();
    }

    @Override
    public void removeCooperateById(Long id) {
        cooperatesMessageRepository.removeById(id);
    }
}
