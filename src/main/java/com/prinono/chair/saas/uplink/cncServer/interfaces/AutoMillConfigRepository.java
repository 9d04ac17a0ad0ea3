/*
 * Returns, per machine id, the isSkipUnfilled setting as a boxed Boolean.
 */
package com.prinono.chair.saas.uplink.cncServer.interfaces;

public interface AutoMillConfigRepository {
    Boolean isSkipUnfilled(Long machineId);
}
