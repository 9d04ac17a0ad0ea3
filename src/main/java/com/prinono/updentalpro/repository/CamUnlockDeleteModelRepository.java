/*
 * Records which model ids were deleted from a cam on unlock, stored as cam id and model id pairs
 * that carry an auto cam id. Saving skips pairs already stored, and the other methods list, fetch
 * or delete pairs by cam id.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.CamUnlockDeleteModel;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

/**
 * 解锁时删除的模型Repository
 */
@Repository
public class CamUnlockDeleteModelRepository extends ServiceImpl<CamUnlockDeleteModel> {

  /**
   * 批量保存
   *
   * @param camId 模型id
   * @param modelIds 模型id
   */
  public void saveByCamIdAndModelIds(Long camId, Long autoCamId, Collection<Long> modelIds) {
    // A null cam id or an empty model collection returns early, so no query is issued.
    if (camId == null || CollectionUtils.isEmpty(modelIds)) {
      return;
    }

    // 查询已存在的关联记录
    Set<Long> existingModelIds = lambdaQuery()
        .eq(CamUnlockDeleteModel::getCamId, camId)
        .in(CamUnlockDeleteModel::getModelId, modelIds)
        .list()
        .stream()
        .map(CamUnlockDeleteModel::getModelId)
        .collect(Collectors.toSet());

    // 过滤出需要保存的记录，避免重复保存
    List<CamUnlockDeleteModel> records = modelIds.stream()
        .filter(modelId -> modelId != null && !existingModelIds.contains(modelId))
        .distinct()
        .map(modelId -> new CamUnlockDeleteModel()
            .setCamId(camId)
            .setModelId(modelId)
            .setAutoCamId(autoCamId))
        .collect(Collectors.toList());

    // The list has been filtered to skip null ids, ids already stored for this cam, and repeats in
    // the input. For example, input [4, 4, 9, null] with 9 already stored yields one new record,
    // for 4. Existing pairs keep their old autoCamId.
    if (!records.isEmpty()) {
      saveBatch(records);
    }
  }

  /**
   * 根据模型id获取模型ids
   *
   * @param camId 模型id
   * @return 模型ids
   */
  public List<Long> listModelIdsByCamId(Long camId) {
    // A null cam id returns an empty list without a query.
    if (camId == null) {
      return Collections.emptyList();
    }
    // distinct removes repeated model ids, so each appears once even if stored more than once.
    return lambdaQuery()
        .eq(CamUnlockDeleteModel::getCamId, camId)
        .list()
        .stream()
        .map(CamUnlockDeleteModel::getModelId)
        .distinct()
        .collect(Collectors.toList());
  }

  //根据camId和modelIds删除 CamUnlockDeleteModel
  public void deleteByCamIdAndModelIds(Long camId, Collection<Long> modelIds) {
    // Same guard as the save method, so a null cam or empty id collection deletes nothing.
    if (camId == null || CollectionUtils.isEmpty(modelIds)) {
      return;
    }
    lambdaUpdate()
        .eq(CamUnlockDeleteModel::getCamId, camId)
        .in(CamUnlockDeleteModel::getModelId, modelIds)
        .remove();
  }

  public List<CamUnlockDeleteModel> getListByCamIdAndModelsIds(Long camId, Collection<Long> modelIds) {
    // Returns the full stored records rather than just their model ids.
    return lambdaQuery().eq(CamUnlockDeleteModel::getCamId, camId)
            .in(CamUnlockDeleteModel::getModelId, modelIds)
            .list();
  }
}
