/*
 * Backup status response with on/off and running flags, storage amounts and counts as strings,
 * last backup time and an error code.
 */
package com.prinono.updentalpro.pojo.dto.backup;

import lombok.Data;

@Data
public class BackupInfoRes {
    private Boolean backupSwitch;  //备份开关
    private String usedStorage;
    private String totalStorage;
    private String orderCount;
    private String modelCount;
    private String ncCount;
    private Boolean backupRunning;  //备份进行中
    private Integer lastBackupTime;  //上次备份时间
    private Integer backupErrorCode;
}
