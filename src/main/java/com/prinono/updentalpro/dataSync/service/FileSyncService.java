/*
 * Declares a single file synchronization operation returning a Boolean outcome.
 */
package com.prinono.updentalpro.dataSync.service;

public interface FileSyncService {
    Boolean fileSync();
}
