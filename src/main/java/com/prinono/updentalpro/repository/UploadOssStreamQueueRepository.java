/*
 * Keeps upload stream queue entries. They can be replaced wholesale, appended in batches, deleted
 * by key or read per order, all through the inherited generic service.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.conditions.update.UpdateChainWrapper;
import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.UploadOssStreamQueue;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class UploadOssStreamQueueRepository extends ServiceImpl<UploadOssStreamQueue> {

    /**
     * 覆盖
     *
     * @param uploadOssStreamQueues uploadOssStreamQueues
     */
    public void coverAll(List<UploadOssStreamQueue> uploadOssStreamQueues) {
        // The wrapper carries no condition, so the delete has no filter. It clears the collection
        // before the new list is saved in one batch.
        remove(new UpdateChainWrapper());
        this.saveBatch(uploadOssStreamQueues);
    }

    public void removeByKey(String key) {
        lambdaUpdate().eq(UploadOssStreamQueue::getKey, key)
                .remove();
    }

    /**
     * 新增
     *
     * @param uploadOssStreamQueues uploadOssStreamQueues
     */
    public void saveQueueBatch(List<UploadOssStreamQueue> uploadOssStreamQueues) {
        // A null or empty list returns before saveBatch is reached, so nothing is written.
        if (CollectionUtils.isEmpty(uploadOssStreamQueues)) {
            return;
        }
        this.saveBatch(uploadOssStreamQueues);
    }

    /**
     * 根据订单 id 查询
     *
     * @param orderId 订单 id
     * @return 队列信息
     */
    public List<UploadOssStreamQueue> listByOrderId(Long orderId) {
        return lambdaQuery().eq(UploadOssStreamQueue::getOrderId, orderId).list();
    }
}
