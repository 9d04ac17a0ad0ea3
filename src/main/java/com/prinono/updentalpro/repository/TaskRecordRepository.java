/*
 * Tracks when each task type last succeeded. deleteByTaskType flags the earlier active records
 * inactive, record saves a new active one stamped with the current time, and getNewestByTaskType
 * reads the active record sorted by highest id. Calling deleteByTaskType before record leaves a
 * single active record per type.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.TaskRecord;
import com.prinono.updentalpro.util.DateUtil;

import org.springframework.stereotype.Service;

@Service
public class TaskRecordRepository extends ServiceImpl<TaskRecord> {

    /**
     * 获取最新记录
     * @param taskType
     * @return
     */
    public TaskRecord getNewestByTaskType(String taskType){
        return lambdaQuery()
                .eq(TaskRecord::getTaskType, taskType)
                .eq(TaskRecord::getIsExist, true)
                .orderByDesc(TaskRecord::getId)
                .one();

    }

    /**
     * 插入新的一条记录
     * @param taskType
     */
    public void record(String taskType){
        TaskRecord taskRecord = new TaskRecord();
        taskRecord.setTaskType(taskType);
        taskRecord.setSuccessTime(DateUtil.getNowTime());
        taskRecord.setIsExist(true);
        // Earlier active records of the same type are left untouched by this method.
        save(taskRecord);
    }

    /**
     * 删除之前的任务记录
     * @param taskType
     */
    public void deleteByTaskType(String taskType){
        lambdaUpdate().eq(TaskRecord::getTaskType, taskType)
                .eq(TaskRecord::getIsExist, true)
                .set(TaskRecord::getIsExist, false)
                .update();
    }
}
