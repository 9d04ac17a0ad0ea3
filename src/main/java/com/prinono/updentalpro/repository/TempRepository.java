/*
 * Finds active temp records by order, resource, cam id or combinations of them, returning the
 * highest-id match where a single record is wanted. buildCondition turns a search DTO into
 * optional filters, which oneByCondition uses. deleteByOrderIdAndResources soft-deletes by loading
 * the matches and saving them back with the active flag cleared.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.conditions.query.LambdaQueryChainWrapper;
import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchTempDto;
import com.prinono.updentalpro.pojo.entity.Temp;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class TempRepository extends ServiceImpl<Temp> {

    /**
     * Each filter applies only when its DTO field is set, so an empty DTO matches every active
     * record. The single resource and inResource filters can both apply, and then a record must
     * satisfy both.
     */
    private LambdaQueryChainWrapper<Temp> buildCondition(SearchTempDto searchTempDto){
        return lambdaQuery()
                .eq(Objects.nonNull(searchTempDto.getOrderId()), Temp::getOrderId,searchTempDto.getOrderId())
                .eq(Objects.nonNull(searchTempDto.getResource()), Temp::getResource,searchTempDto.getResource())
                .eq(Objects.nonNull(searchTempDto.getCamId()), Temp::getCamId,searchTempDto.getCamId())
                .in(!CollectionUtils.isEmpty(searchTempDto.getInResource()), Temp::getResource, searchTempDto.getInResource())
                .eq(Temp::getIsExist,true);
    }

    public Temp oneByCondition(SearchTempDto searchTempDto){
        List<Temp> temps = buildCondition(searchTempDto)
                .orderByDesc(Temp::getId)
                .list();
        if(CollectionUtils.isEmpty(temps)){
            return null;
        }
        return temps.get(0);
    }

    public Temp oneBygetResources(Long orderId, List<Integer> resources){
        List<Temp> temps = lambdaQuery()
                .eq(Temp::getOrderId, orderId)
                .in(Temp::getResource, resources)
                .eq(Temp::getIsExist,true)
                .orderByDesc(Temp::getId)
                .list();
        if(CollectionUtils.isEmpty(temps)){
            return null;
        }
        return temps.get(0);
    }

    public Temp getByCamId(Long camId){
        List<Temp> list = lambdaQuery().eq(Temp::getCamId, camId)
                .eq(Temp::getIsExist,true)
                .orderByDesc(Temp::getId)
                .list();
        // With no match, the method returns null before get(0) is reached.
        if (list.size() == 0){
            return null;
        }
        return list.get(0);
    }

    public List<Temp> getByCamIds(Set<Long> camIds){
        return lambdaQuery().in(Temp::getCamId,camIds).eq(Temp::getIsExist,true).list();
    }

    /**
     * Loads records regardless of the active flag, so records that are already inactive are
     * written again. An empty match returns true without any write; otherwise the method returns
     * the batch update result.
     */
    public Boolean deleteByOrderIdAndResources(Long orderId,List<Integer> Resources){
        List<Temp> list = lambdaQuery()
                .eq(Temp::getOrderId, orderId)
                .in(Temp::getResource, Resources)
                .list();
        if (CollectionUtils.isEmpty(list)){
            return true;
        }
        list.forEach(temp -> temp.setIsExist(false));
        return updateBatchByIds(list);
    }

}
