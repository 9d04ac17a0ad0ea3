/*
 * Maps a CAM id to its blank ids. reclaiming uses these to flag the NCs.
 */
package com.prinono.chair.saas.uplink.cncServer.interfaces;

import java.util.Set;

public interface BlankRepository {
    Set<Long> getIdsByCamId(Long camId);
}
