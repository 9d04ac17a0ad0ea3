/*
 * Declares a single data synchronization operation returning a Boolean outcome.
 */
package com.prinono.updentalpro.dataSync.service;

public interface DataSyncService {

    Boolean dataSync();
}
