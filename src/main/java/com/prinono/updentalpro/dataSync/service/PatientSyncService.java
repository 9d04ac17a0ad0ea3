/*
 * Declares a single patient synchronization operation returning a Boolean outcome.
 */
package com.prinono.updentalpro.dataSync.service;

public interface PatientSyncService {
  Boolean patientSync();
}
