/*
 * Reads, and marks as read, one update message, picked out by a fixed key literal that both
 * methods share.
 */
package com.prinono.updentalpro.service.impl;

import com.prinono.updentalpro.pojo.entity.UpdateMessage;
import com.prinono.updentalpro.pojo.response.UpdateMessageResp;
import com.prinono.updentalpro.repository.UpdateMessageRepository;
import com.prinono.updentalpro.service.UpdateMessageService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UpdateMessageServiceImpl implements UpdateMessageService {

    @Autowired
    private UpdateMessageRepository updateMessageRepository;

    @Override
    public void read() {
        // The key must match the one in queryCurrentMessage, so that reading marks the message the
        // client was shown.
        updateMessageRepository.readMessage("202607162043");
    }

    @Override
    public UpdateMessageResp queryCurrentMessage() {
        // Copies only content and key into the response, and returns null when no message is
        // stored under the key.
        UpdateMessage updateMessage = updateMessageRepository.queryByKey("202607162043");
        if (updateMessage != null) {
            UpdateMessageResp updateMessageResp = new UpdateMessageResp();
            updateMessageResp.setContent(updateMessage.getContent());
            updateMessageResp.setKey(updateMessage.getKey());
            return updateMessageResp;
        }
        return null;
    }
}
