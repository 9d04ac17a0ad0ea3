/*
 * Declares two material sync variants: one returns an Integer, the other returns nothing.
 */
package com.prinono.updentalpro.dataSync.service;

public interface MaterialSyncService {
    Integer materialSync();

    void materialSyncV2();
}
