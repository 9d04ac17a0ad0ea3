/*
 * Reads and updates automatic CAM batch records. Each id-based setter changes a single field on
 * the batch with that id through one lambda update and leaves the other fields untouched. The
 * order-based lookup returns the newest batch by highest id, and the order-based status update
 * loads that batch and writes it back whole with updateById.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.AutoCamBatch;
import com.prinono.updentalpro.util.DateUtil;

import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Service;

@Service
public class AutoCamBatchRepository extends ServiceImpl<AutoCamBatch> {

    public void updateCount(Long id, Integer count){
        this.lambdaUpdate().set(AutoCamBatch::getCount,count).eq(AutoCamBatch::getId,id).update();
    }
    public void updateFindCount(Long id, Integer findCount){
        this.lambdaUpdate().set(AutoCamBatch::getFindCount,findCount).eq(AutoCamBatch::getId,id).update();
    }
    public void updateNewCamCount(Long id, Integer newCamCount){
        this.lambdaUpdate().set(AutoCamBatch::getNewCamCount,newCamCount).eq(AutoCamBatch::getId,id).update();
    }
    public void updateOldCamCount(Long id, Integer oldCamCount){
        this.lambdaUpdate().set(AutoCamBatch::getOldCamCount,oldCamCount).eq(AutoCamBatch::getId,id).update();
    }
    /**
     * Takes the current time from DateUtil and narrows it to int, so a value above
     * Integer.MAX_VALUE would wrap.
     */
    public void updateLastCamTime(Long id){
        this.lambdaUpdate().set(AutoCamBatch::getLastCamTime,(int) DateUtil.getNowTime()).eq(AutoCamBatch::getId,id).update();
    }
    /**
     * Writes the whole set as the new field value, replacing any earlier contents instead of
     * merging with them.
     */
    public void updateNoFoundModelIds(Long id, Set<Long> noFoundModelIds){
        this.lambdaUpdate().set(AutoCamBatch::getNoFoundModelIds,noFoundModelIds).eq(AutoCamBatch::getId,id).update();
    }
    public void updateStatus(Long id, Integer status){
        this.lambdaUpdate().set(AutoCamBatch::getStatus,status).eq(AutoCamBatch::getId,id).update();
    }
    /**
     * Replaces the stored list entirely with the given model ids.
     */
    public void updateModelIds(Long id, List<Long> modelIds){
        this.lambdaUpdate().set(AutoCamBatch::getModelIds,modelIds).eq(AutoCamBatch::getId,id).update();
    }

    /**
     * 查询最新的一条
     */
    public AutoCamBatch getByOrderId(Long orderId){
        List<AutoCamBatch> list = this.lambdaQuery().eq(AutoCamBatch::getOrderId, orderId).orderByDesc(AutoCamBatch::getId).list();
        // An order with no batches yields null, which callers must check for.
        if(list.size()==0){
            return null;
        }
        return list.get(0);
    }

    /**
     * Only the latest batch for the order changes, and a missing batch is silently skipped.
     */
    public void updateStatusByOrderId(Long orderId,Integer status){
        AutoCamBatch camBatch = getByOrderId(orderId);
        if(camBatch==null){
            return;
        }
        camBatch.setStatus(status);
        this.updateById(camBatch);
    }
}
