/*
 * Provides two helpers over Cam documents: a batch lookup returning cams keyed by id, and an
 * update that overwrites the name, auto-cam batch id and auto-cam flag of one cam.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.Cam;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class CamRepository extends ServiceImpl<Cam> {
  public Map<Long, Cam> getIdMap(Collection<Long> camIds) {
    // Ids with no document are simply absent from the map, and the toMap call has no merge
    // function.
    return lambdaQuery()
        .in(Cam::getId, camIds)
        .list()
        .stream()
        .collect(Collectors.toMap(Cam::getId, c -> c));
  }

    public void updateAutoCamInfo(Long id, String camName, Long autoCamBatchId, Boolean isAutoCam) {
        // The three fields are always written, even when the passed values are null.
        lambdaUpdate()
                .set(Cam::getName, camName)
                .set(Cam::getAutoCamBatchId, autoCamBatchId)
                .set(Cam::getIsAutoCam, isAutoCam)
                .eq(Cam::getId, id)
                .update();
    }
}
