/*
 * Declares a single tooth synchronization operation returning a Boolean outcome.
 */
package com.prinono.updentalpro.dataSync.service;

public interface ToothSyncService {
  Boolean toothSync();
}
