package com.prinono.updentalpro.frame.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * MongoDB备份相关配置。
 */
@Data
@Component
@ConfigurationProperties(prefix = "mongo.backup")
public class MongoBackupProperties {

    /**
     * 备份数据库名称
     */
    private String databaseName = "updentalPro";

    /**
     * 备份根目录
     */
    private String backupRootDir = "backup/mongo";

    /**
     * 导出分批大小
     */
    private int batchSize = 500;

    /**
     * 是否在压缩完成后删除工作目录
     */
    private boolean deleteWorkDirAfterZip = true;

    /**
     * 手动还原使用的MongoDB连接地址
     */
    private String manualRestoreMongoUri = "mongodb://127.0.0.1:27300";

    /**
     * 是否复制手动还原工具
     */
    private boolean copyManualRestoreTools = false;

    /**
     * 手动还原工具模板目录
     */
    private String manualRestoreToolsDir = "support-tools/mongodb/bin";

    /**
     * 备份文件保留数量
     */
    private int keepBackupCount = 50;
}
