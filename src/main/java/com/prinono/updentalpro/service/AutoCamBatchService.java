/*
 * Declares bookkeeping for automatic CAM batches. A batch is created from a set of cam ids for an
 * order, which returns its id. That id is then used to update counts, status and model ids, to
 * check completion and to list its cam ids and temporary downloads.
 */
package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.dto.LocalFileDto;
import com.prinono.updentalpro.pojo.entity.AutoCamBatch;
import com.prinono.updentalpro.pojo.request.CamTempDownLoadReq;
import com.prinono.updentalpro.pojo.response.AutoCamBatchDetailInfoResp;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface AutoCamBatchService {

    /**
     * Creates a batch for the order from the given cam ids and returns the new batch id that the
     * other methods take.
     */
    Long saveAutoCamBatch(Collection<Long> sortedCamIds, Long orderId);

    void updateCount(Long batchId, Integer status);

    /**
     * The Boolean flag tells the update whether the find attempt ended in error.
     */
    void updateFindCount(Long batchId, Boolean statusError);

    void messagePushBatchCount(Long batchId);

    void updateNoFoundModelIds(Long batchId, Set<Long> modelIds);

    void updateStatus(Long batchId, Integer statusFining);

    /**
     * Returns a Boolean for the given batch, the check that its finding step has covered
     * everything.
     */
    Boolean judgeFindAll(Long batchId);

    void updateModelIds(Long autoCamBatchId, List<Long> millingModelIds);

    AutoCamBatchDetailInfoResp getOrderAutoCamsByOrderId(Long orderId);

    AutoCamBatch judgeAutoCamBatch(Long id);

    Set<Long> getCamIdsByAutoCamBatchId(Long batchId);

    List<LocalFileDto> getCamTempDownLoad(CamTempDownLoadReq req);

    LocalFileDto getCamTempDownLoadByCamId(CamTempDownLoadReq req);

    void obsolete(Long orderId);

    String convertMaterialName(String key);
}
