/*
 * Holds the outcome of a database backup. Lombok adds an empty constructor and one that takes all
 * five fields in declared order.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class BackupResult {
    private String databaseName;
    private String backupFile;
    private long sizeBytes;
    private int collectionCount;
    private String backupTime;
}
