package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.response.UpdateMessageResp;

/**
 * queryCurrentMessage returns only the newest upgrade message. read takes no argument.
 */
public interface UpdateMessageService {
    /**
     * 功能描述: 已读
     * @param
     **/
    void read();

    /**
     * 功能描述: 查询最新一条升级消息
     * @param
     * @return com.prinono.updentalpro.pojo.response.UpdateMessageResp
     **/
    UpdateMessageResp queryCurrentMessage();
}
