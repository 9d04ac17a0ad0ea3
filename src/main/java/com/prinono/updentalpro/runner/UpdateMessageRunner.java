/*
 * Records the release notes for the current version once, at startup. It looks up an UpdateMessage
 * by the fixed key, and only if no record exists does it create one as unread, save it, and then
 * log out the stored login token. Later startups with the same key find the record and do nothing.
 */
package com.prinono.updentalpro.runner;

import com.prinono.updentalpro.pojo.entity.Token;
import com.prinono.updentalpro.pojo.entity.UpdateMessage;
import com.prinono.updentalpro.repository.UpdateMessageRepository;
import com.prinono.updentalpro.service.TokenService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Component
public class UpdateMessageRunner implements ApplicationRunner {

    private static final Logger log = LoggerFactory.getLogger(UpdateMessageRunner.class);

    @Autowired
    private UpdateMessageRepository updateMessageRepository;

    @Autowired
    private TokenService tokenService;

    /**
     * Identifies the update message for this release. A new message is created only when this
     * value differs from every key already stored, so it must change for new notes to appear.
     */
    public static final String currentVersionKey = "202607162043";

    @Override
    public void run(ApplicationArguments args) throws Exception {

        UpdateMessage updateMessage = updateMessageRepository.queryByKey(currentVersionKey);
        // A null result means no message has been stored under this key yet, so this branch runs
        // only on the first startup with this key.
        if (updateMessage == null) {
            UpdateMessage currentMessage = new UpdateMessage();
            currentMessage.setKey(currentVersionKey);
            // Release notes text, one item per line, shown as the body of the update message.
            currentMessage.setContent("版本更新内容\n" +
                    "一、新增功能\n" +
                    "1、优化自动排版寻找料盘逻辑，同一个订单的牙齿会优先排在同一个料盘中。\n" +
                    "2、升级智能诊断报告，增加自动识别：楔状缺损、牙隐裂、牙龈萎缩、咬合磨耗。增加PDF下载功能。\n" +
                    "3、步骤切换速度大大提升，资源占用大大降低。\n" +
                    "4、提升了AI塑形功能操作体验。\n");
            currentMessage.setHasRead(false);

            // The save comes before the logout, so the message is stored even if the token lookup
            // or logout below fails, and the next startup will not repeat this branch.
            updateMessageRepository.save(currentMessage);

            // Any Throwable from reading or ending the login is ignored, so a logout problem never
            // stops startup. Logout is attempted only when a token entity exists.
            try {
                Token tokenEntity = tokenService.getTokenEntity();
                if (tokenEntity != null) {
                    tokenService.logout();
                }
            } catch (Throwable e) {
            }

        }
    }
}
