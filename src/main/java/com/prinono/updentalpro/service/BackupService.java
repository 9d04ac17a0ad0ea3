/*
 * Declares backup control: turning automatic backup on or off, reading backup information, and
 * consuming one queued backup task per call.
 */
package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.dto.backup.BackupInfoRes;

public interface BackupService {

    /**
     * 是否自动备份
     *
     * @param backup
     */
    void setBackupSwitch(Boolean backup);

    BackupInfoRes getBackupInfo();

    /**
     * 消费一次备份任务
     */
    void consumeBackupTask();
}
