/*
 * Drains queued backup tasks by calling the backup service's consumer at a fixed 3000 ms rate,
 * starting once the scheduler starts.
 */
package com.prinono.updentalpro.task;

import com.prinono.updentalpro.service.BackupService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class BackupSchedule {
    private static final Logger log = LoggerFactory.getLogger(BackupSchedule.class);
    @Autowired
    private BackupService backupService;

    /**
     * 定时消费备份任务 每3秒
     */
    @Scheduled(fixedRate = 3000L)
    private void backup() {
        // An exception thrown here ends only the current run; Spring keeps the repeating schedule
        // going.
        backupService.consumeBackupTask();
    }
}
