/*
 * Declares five sync operations, each of which returns an Integer.
 */
package com.prinono.updentalpro.dataSync.service;

public interface ModelSyncService {
    Integer modelSync();

    Integer ncSync();

    Integer camSync();

    Integer camDetailSync();

    Integer flowRecord();
}
