/*
 * Lists sync tasks filtered by business type and task status.
 */
package com.prinono.updentalpro.repository;

import cn.hutool.core.collection.CollectionUtil;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.SyncTask;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class SyncTaskRepository extends ServiceImpl<SyncTask> {

    /**
     * Each in-filter applies only when its list is non-empty, so a null or empty list drops that
     * condition, and with both empty every task is returned. When both lists are given, a task
     * must match both.
     */
    public List<SyncTask> getSyncTaskByBusinessTypeOrTaskStatus(List<Integer> businessType,List<Integer> taskStatus) {
        return lambdaQuery().
                in(CollectionUtil.isNotEmpty(businessType),SyncTask::getBusinessType,businessType).
                in(CollectionUtil.isNotEmpty(taskStatus),SyncTask::getTaskStatus,taskStatus).list();
    }
}
