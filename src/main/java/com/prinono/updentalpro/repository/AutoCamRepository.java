/*
 * Reads and updates AutoCam records through the inherited MongoDB ServiceImpl helpers, as a Spring
 * service. Each update method builds a lambdaUpdate that sets one or a few fields on the record
 * with the given id and runs it at once, so callers change state field by field rather than saving
 * whole entities. Most query methods drop records whose finishRedo flag is true, which keeps a
 * redone run out of their results. Single-record lookups sort on id and take the highest id as
 * newest or the lowest as oldest.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.AutoCam;
import com.prinono.updentalpro.util.DateUtil;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class AutoCamRepository extends ServiceImpl<AutoCam> {

    public void updateButton(Long id, Integer button) {
        lambdaUpdate()
                .set(AutoCam::getButton, button)
                .eq(AutoCam::getId, id).update();
    }

    public void updateCamOrderFile(Long id, String camOrderFile) {
        lambdaUpdate()
                .set(AutoCam::getCamOrderFile, camOrderFile)
                .eq(AutoCam::getId, id).update();
    }

    /**
     * Writes the single ncFileId field, while updateNcIdsAndFinishModelIds writes the list field
     * ncFiledIds.
     */
    @Deprecated
    public void updateNcId(Long id, Long ncId) {
        lambdaUpdate()
                .set(AutoCam::getNcFileId, ncId)
                .eq(AutoCam::getId, id).update();
    }

    public void updateImage(Long id, String image) {
        lambdaUpdate()
                .set(AutoCam::getImage, image)
                .eq(AutoCam::getId, id).update();
    }

    public void updatePrintImage(Long id, String printImage) {
        lambdaUpdate()
                .set(AutoCam::getPrintImage, printImage)
                .eq(AutoCam::getId, id).update();
    }

    /**
     * Every status change also stamps completeTime with the current time from DateUtil, so
     * completeTime follows the last status write, not only a final one.
     */
    public void updateStatus(Long id, Integer status) {
        lambdaUpdate()
                .set(AutoCam::getStatus, status)
                .set(AutoCam::getCompleteTime, DateUtil.getNowTime())
                .eq(AutoCam::getId, id).update();
    }

    /**
     * Like updateStatus, recording the models that failed to delete also refreshes completeTime.
     */
    public void updateDeleteFailModelList(Long id, List<Long> deleteFailModelList) {
        lambdaUpdate()
                .set(AutoCam::getDeleteFailModelList, deleteFailModelList)
                .set(AutoCam::getCompleteTime, DateUtil.getNowTime())
                .eq(AutoCam::getId, id).update();
    }

    // 更新建模模型id
    public void updateModelIds(Long id, List<Long> modelIds) {
        lambdaUpdate()
                .set(AutoCam::getModelIds, modelIds)
                .eq(AutoCam::getId, id).update();
    }

    /**
     * Returns every record of the batch, including those whose finishRedo is true; listByBatchIdV2
     * leaves those out.
     */
    public List<AutoCam> listByBatchId(Long batchId) {
        return lambdaQuery()
                .eq(AutoCam::getAutoCamBatchId, batchId)
                .list();
    }

    /**
     * Uses ne true rather than eq false, so any record not flagged true is kept; the filter is the
     * same as in getNotFinishRedo.
     */
    public List<AutoCam> listByBatchIdV2(Long batchId) {
        return lambdaQuery()
                .eq(AutoCam::getAutoCamBatchId, batchId)
                .ne(AutoCam::getFinishRedo, true)
                .list();
    }

    public List<AutoCam> getNotFinishRedo(Long autoCamBatchId) {
        return lambdaQuery().eq(AutoCam::getAutoCamBatchId, autoCamBatchId).ne(AutoCam::getFinishRedo, true).list();
    }

    public void updateFinishRedo(Long id, Boolean isFinishRedo) {
        lambdaUpdate().set(AutoCam::getFinishRedo, isFinishRedo).eq(AutoCam::getId, id).update();
    }

    public List<AutoCam> listByOrderIdAndCamId(Long orderId, Long camId) {
        return lambdaQuery()
                .eq(AutoCam::getCamId, camId)
                .eq(AutoCam::getOrderId, orderId)
                .ne(AutoCam::getFinishRedo, true)
                .list();
    }

    /**
     * When several unfinished records share the order, batch and cam, sorting by id descending
     * puts the one with the highest id first for one().
     */
    public AutoCam getOneOrderAutoCam(Long orderId, Long autoCamBatchId, Long camId) {
        return lambdaQuery()
                .eq(AutoCam::getOrderId, orderId)
                .eq(AutoCam::getAutoCamBatchId, autoCamBatchId)
                .eq(AutoCam::getCamId, camId)
                .ne(AutoCam::getFinishRedo, true)
                .orderByDesc(AutoCam::getId)
                .one();
    }

    /**
     * Unlike the lookups above, this does not skip finishRedo records; the cam's record with the
     * highest id comes first.
     */
    public AutoCam getNewestByCamId(Long camId) {
        return lambdaQuery()
                .eq(AutoCam::getCamId, camId)
                .orderByDesc(AutoCam::getId)
                .one();
    }

    /**
     * Ascending id order puts the order's lowest-id record first, whatever its finishRedo flag.
     */
    public AutoCam getOldestByOrderId(Long orderId) {
        return lambdaQuery()
                .eq(AutoCam::getOrderId, orderId)
                .orderByAsc(AutoCam::getId)
                .one();
    }

    public AutoCam oneByOrderIdAndCamIdAndBatchId(Long orderId, Long camId, Long autoCamBatchId) {
        return lambdaQuery()
                .eq(AutoCam::getOrderId, orderId)
                .eq(AutoCam::getCamId, camId)
                .eq(AutoCam::getAutoCamBatchId, autoCamBatchId)
                .ne(AutoCam::getFinishRedo, true)
                .one();
    }

    /**
     * Writes both lists in one update, so a record's nc file ids and finished model ids change
     * together.
     */
    public void updateNcIdsAndFinishModelIds(Long autoCamId, List<Long> ncIds, List<Long> finishModelIds) {
        lambdaUpdate()
                .set(AutoCam::getNcFiledIds, ncIds)
                .set(AutoCam::getFinishModelIds, finishModelIds)
                .eq(AutoCam::getId, autoCamId)
                .update();
    }

    public AutoCam oneByCamId(Long camId) {
        return lambdaQuery().eq(AutoCam::getCamId, camId).one();
    }
}
