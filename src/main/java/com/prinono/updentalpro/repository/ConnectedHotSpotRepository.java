/*
 * Tracks whether hot-spot clients are connected, keyed by client address; every sid parameter here
 * is matched against the clientIp field.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.ConnectedHotSpot;

import org.springframework.stereotype.Service;

@Service
public class ConnectedHotSpotRepository extends ServiceImpl<ConnectedHotSpot> {

    public void updateIsConnectByIP(String sid, boolean isConnect) {
        // Updates the records whose clientIp equals sid, setting only isConnect.
        lambdaUpdate()
                .eq(ConnectedHotSpot::getClientIp, sid)
                .set(ConnectedHotSpot::getIsConnect, isConnect)
                .update();
    }

    public ConnectedHotSpot getOneByClientIp(String sid) {
        return lambdaQuery()
                .eq(ConnectedHotSpot::getClientIp, sid).one();
    }

    public void updateBatchIsConnect(boolean isConnect) {
        // Carries no condition, so the new isConnect value is not limited to any one client.
        lambdaUpdate()
                .set(ConnectedHotSpot::getIsConnect, isConnect)
                .update();
    }
}
