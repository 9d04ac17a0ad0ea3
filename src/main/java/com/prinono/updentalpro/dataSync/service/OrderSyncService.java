/*
 * Declares a single order synchronization operation returning a Boolean outcome.
 */
package com.prinono.updentalpro.dataSync.service;

public interface OrderSyncService {
    Boolean orderSync();
}
