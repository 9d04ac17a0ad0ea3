/*
 * Links models to automatic CAM records. It supports soft deletion by model id, collecting the CAM
 * ids for a set of models, and finding the newest live link for one model.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.AutoCamModelInfo;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class AutoCamModelInfoRepository extends ServiceImpl<AutoCamModelInfo> {

    /**
     * Only live rows are matched; setting their flag false hides them from every read in this
     * class afterward.
     */
    public void deleteByModelIds(Collection<Long> modelIds){
        this.lambdaUpdate().set(AutoCamModelInfo::getIsExist,false).in(AutoCamModelInfo::getModelId,modelIds).eq(AutoCamModelInfo::getIsExist,true).update();
    }

    /**
     * Collecting to a set drops duplicates. For example, models 1 and 2 both linked to CAM 7 yield
     * {7}.
     */
    public Set<Long> getAutoCamIdsByModelIds(Collection<Long> modelIds){
        return this.lambdaQuery()
                .in(AutoCamModelInfo::getModelId,modelIds)
                .eq(AutoCamModelInfo::getIsExist,true)
                .list()
                .stream()
                .map(AutoCamModelInfo::getAutoCamId)
                .collect(Collectors.toSet());
    }

    /**
     * A model may have several live links; the highest id wins.
     */
    public AutoCamModelInfo oneByModelId(Long modelId){
        List<AutoCamModelInfo> list = this.lambdaQuery()
                .eq(AutoCamModelInfo::getModelId, modelId)
                .eq(AutoCamModelInfo::getIsExist, true)
                .orderByDesc(AutoCamModelInfo::getId)
                .list();
        // Returns null when the model has no live link.
        if(CollectionUtils.isEmpty(list)){
            return null;
        }
        return list.get(0);
    }
}
