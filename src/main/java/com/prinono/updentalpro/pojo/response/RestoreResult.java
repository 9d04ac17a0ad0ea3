package com.prinono.updentalpro.pojo.response;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Classname RestoreResult
 * @Description 数据库恢复结果
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RestoreResult {
    /**
     * 目标数据库名称
     */
    private String targetDatabaseName;
    /**
     * 备份路径
     */
    private String backupPath;
    /**
     * 恢复前备份文件
     */
    private String beforeRestoreBackupFile;
    /**
     * 恢复的集合数
     */
    private int collectionCount;
    /**
     * 恢复的数据条数
     */
    private long documentCount;
    /**
     * 恢复时间
     */
    private String restoreTime;
}
