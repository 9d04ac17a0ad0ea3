/*
 * Read helpers over old model documents, each restricted to isDeleted equal to 1. getPreviewMap
 * and getModelMap reduce the matching models to per-key lookup maps; the tooth sync uses
 * getModelMap to fill each new tooth's model id.
 */
package com.prinono.updentalpro.dataSync.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.dataSync.entity.Model;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class ModelRepository extends ServiceImpl<Model> {

    /**
     * 查询全部
     */
    public List<Model> getAll() {
        return lambdaQuery().eq(Model::getIsDeleted, 1).list();
    }

    /**
     * 预览图map获取
     */
    public Map<Long, String> getPreviewMap() {
        HashMap<Long, String> result = new HashMap<>();
        // Groups models named preview.png by trade id; groupingBy never makes an empty group, so
        // the max below always finds one.
        Map<Long, List<Model>> collect = lambdaQuery().eq(Model::getIsDeleted, 1)
                .eq(Model::getName, "preview.png")
                .list()
                .stream()
                .collect(Collectors.groupingBy(Model::getTradeId));
        for (Long orderId : collect.keySet()) {
            // Keeps the newest preview by gmtCreate; e.g. two previews for trade 7 created at t1 <
            // t2 map 7 to the path of the t2 one.
            result.put(orderId, collect.get(orderId).stream().max(Comparator.comparing((m) -> m.getGmtCreate())).get().getOssLanlPath());
        }
        return result;
    }


    /**
     * modelMap获取
     */
    public Map<Long, Long> getModelMap() {
        HashMap<Long, Long> result = new HashMap<>();
        // The ne(null) filter drops models without a toothId, since groupingBy throws on a null
        // key.
        Map<Long, List<Model>> collect = lambdaQuery().eq(Model::getIsDeleted, 1)
                .ne(Model::getToothId, null)
                .list()
                .stream()
                .collect(Collectors.groupingBy(Model::getToothId));
        for (Long toothId : collect.keySet()) {
            // Takes the first model of each group with no sort applied, so with several models per
            // tooth the chosen id follows query result order.
            result.put(toothId, collect.get(toothId).get(0).getId());
        }
        return result;
    }
}
