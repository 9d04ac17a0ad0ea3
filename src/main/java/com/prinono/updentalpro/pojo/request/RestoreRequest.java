/*
 * Holds database restore parameters: a backup path, a target database name defaulting to
 * updentalPro, and two flags defaulting to true.
 */
package com.prinono.updentalpro.pojo.request;

import lombok.Data;

@Data
public class RestoreRequest {
    /**
     * 备份文件路径
     */
    private String backupPath;
    
    /**
     * 目标数据库名称
     */
    private String targetDatabaseName = "updentalPro";
    
    /**
     * 是否在恢复前删除现有库
     */
    private boolean dropBeforeRestore = true;

    /**
     * Primitive boolean, so the getter Lombok generates is isBackupBeforeRestore, not
     * getBackupBeforeRestore.
     */
    private boolean backupBeforeRestore = true;
}
