/*
 * Reads and updates the tooth records of orders, mostly through lambda query and update chains on
 * the inherited generic service. Every query built in this class adds an is-exist equals true
 * clause, so teeth soft-deleted by deleteByOrderId drop out of it. updateToothStatusRawByIds and
 * updateToothStatusByModelIds have no such clause and also touch soft-deleted teeth.
 * buildCondition turns the optional criteria of a search DTO into one query, which listByCondition
 * and oneByCondition share. The status updaters and isToothCamFinish treat status as a numeric
 * enum code.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.conditions.query.LambdaQueryChainWrapper;
import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.enums.ToothStatusEnum;
import com.prinono.updentalpro.pojo.dto.searchdto.SerachToothDto;
import com.prinono.updentalpro.pojo.entity.Tooth;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ToothRepository extends ServiceImpl<Tooth> {

    /**
     * Each non-null field or non-empty collection of the DTO adds one clause, and a null or empty
     * one adds nothing. A DTO with only orderId 5 set therefore yields orderId = 5 and isExist =
     * true. Clauses on the same column are joined with AND, so setting both modelId and inModelId
     * requires the model id to equal the one and lie in the other.
     */
    private LambdaQueryChainWrapper<Tooth> buildCondition(SerachToothDto serachToothDto) {
        return this.lambdaQuery()
                .eq(Objects.nonNull(serachToothDto.getOrderId()), Tooth::getOrderId, serachToothDto.getOrderId())
                .eq(Objects.nonNull(serachToothDto.getNumber()), Tooth::getNumber, serachToothDto.getNumber())
                .eq(Objects.nonNull(serachToothDto.getRepairType()), Tooth::getRepairType, serachToothDto.getRepairType())
                .in(!CollectionUtils.isEmpty(serachToothDto.getInModelId()), Tooth::getModelId, serachToothDto.getInModelId())
                .eq(Objects.nonNull(serachToothDto.getModelId()), Tooth::getModelId, serachToothDto.getModelId())
                .eq(Objects.nonNull(serachToothDto.getPublicToothId()), Tooth::getPublicToothId, serachToothDto.getPublicToothId())
                .eq(Objects.nonNull(serachToothDto.getIsExternal()), Tooth::getIsExternal, serachToothDto.getIsExternal())
                .nin(!CollectionUtils.isEmpty(serachToothDto.getNotInRepairType()), Tooth::getRepairType, serachToothDto.getNotInRepairType())
                .in(!CollectionUtils.isEmpty(serachToothDto.getInRepairType()), Tooth::getRepairType, serachToothDto.getInRepairType())
                .eq(Tooth::getIsExist, true);
    }

    /**
     * 条件查询
     *
     * @param serachToothDto 查询条件
     * @return tooth 列表
     */
    public List<Tooth> listByCondition(SerachToothDto serachToothDto) {
        return buildCondition(serachToothDto).list();
    }

    /**
     * 根据订单 查询牙齿信息
     *
     * @param orderId 订单 id
     * @return 牙齿信息列表
     */
    public List<Tooth> listByOrderId(Long orderId) {
        return lambdaQuery()
                .eq(Tooth::getOrderId, orderId)
                .eq(Tooth::getIsExist, true)
                .list();
    }

    /**
     * 根据订单id查询出非咬合牙齿信息
     *
     * @param orderId
     * @return
     */
    public List<Tooth> noExtListByOrderId(Long orderId) {
        // Same filter as innerListByOrderId, with the clauses in another order.
        return lambdaQuery()
                .eq(Tooth::getIsExternal, false)
                .eq(Tooth::getOrderId, orderId)
                .eq(Tooth::getIsExist, true)
                .list();
    }

    /**
     * 根据订单 号和牙齿状态查询列表
     *
     * @param orderId     订单 id
     * @param toothStatus 牙齿状态
     * @return 牙齿信息列表
     */
    public List<Tooth> listByOrderIdAndToothStatus(Long orderId, List<Integer> toothStatus) {
        return lambdaQuery()
                .eq(Tooth::getOrderId, orderId)
                .in(Tooth::getStatus, toothStatus)
                .eq(Tooth::getIsExist, true)
                .list();
    }

    /**
     * 根据订单id，牙位集合和牙齿状态集合查询出牙齿信息
     *
     * @param orderId
     * @param numbers
     * @param toothStatus
     * @return
     */
    public List<Tooth> listOrderToothByNumbersAndToothStatus(Long orderId, Collection<String> numbers, Collection<Integer> toothStatus) {

        return lambdaQuery()
                .eq(Tooth::getOrderId, orderId)
                .in(Tooth::getNumber, numbers)
                .in(Tooth::getStatus, toothStatus)
                .eq(Tooth::getIsExist, true)
                .list();
    }

    /**
     * 根据订单 id， 查询非咬合牙齿信息
     *
     * @param orderId 订单 id
     * @return 非咬合牙齿信息
     */
    public List<Tooth> innerListByOrderId(Long orderId) {
        return lambdaQuery()
                .eq(Tooth::getOrderId, orderId)
                .eq(Tooth::getIsExternal, false)
                .eq(Tooth::getIsExist, true)
                .list();
    }

    /**
     * 条件查询单个
     *
     * @param serachToothDto 查询条件
     * @return tooth
     */
    public Tooth oneByCondition(SerachToothDto serachToothDto) {
        // 降序排列 且只返回一个数据
        List<Tooth> list = buildCondition(serachToothDto).orderByDesc(Tooth::getId).list();
        // No match gives null, so callers must check. Otherwise element 0 is the match with the
        // highest id, though every match was loaded to get it.
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        return list.get(0);
    }

    /**
     * 根据订单 id 更新牙位状态
     *
     * @param orderId         订单 id
     * @param toothStatusEnum 牙位状态枚举
     */
    public void updateToothStatusByOrderId(Long orderId, ToothStatusEnum toothStatusEnum) {
        // Takes each existing inner (non-external) tooth of the order through buildCondition and
        // writes the target status with its own updateById call, whatever the previous status was.
        // An order with no such teeth changes nothing.
        SerachToothDto serachToothDto = new SerachToothDto();
        serachToothDto.setOrderId(orderId);
        // 内颌
        serachToothDto.setIsExternal(false);
        List<Tooth> tooths = listByCondition(serachToothDto);
        for (Tooth tooth : tooths) {
            if (Objects.isNull(tooth.getStatus())) {
                tooth.setStatus(ToothStatusEnum.WAIT_SCAN_MODEL.code);
            }
            tooth.setStatus(toothStatusEnum.code);
            this.updateById(tooth);
        }
    }

    /**
     * 更新牙位状态 不考虑之前的状态
     *
     * @param ids
     * @param toothStatusEnum
     */
    public void updateToothStatusRawByIds(Collection<Long> ids, ToothStatusEnum toothStatusEnum) {
        // Issues one update per id, with no is-exist filter and no check of the current status. An
        // empty collection issues no update.
        for (Long id : ids) {
            this.lambdaUpdate()
                    .set(Tooth::getStatus, toothStatusEnum.code)
                    .eq(Tooth::getId, id)
                    .update();
        }
    }

    /**
     * 更新牙位状态 考虑之前的状态
     *
     * @param ids
     * @param toothStatusEnum
     */
    public void updateToothStatusByIds(Set<Long> ids, ToothStatusEnum toothStatusEnum) {

        // Statuses only move forward. Each loaded tooth is saved with the target code unless its
        // current code is already higher.
        List<Tooth> tooths = this.getByIds(ids);
        for (Tooth tooth : tooths) {
            if (Objects.isNull(tooth.getStatus())) {
                tooth.setStatus(ToothStatusEnum.WAIT_SCAN_MODEL.code);
            }
            // A null status is compared as WAIT_SCAN_MODEL. Example: a tooth at code 5 with target
            // code 3 is skipped and not saved. At code 3 or 5 with target 5, it is set to 5 and
            // saved.
            if (tooth.getStatus() > toothStatusEnum.code) {
                continue;
            }
            tooth.setStatus(toothStatusEnum.code);
            this.updateById(tooth);
        }
    }

    /**
     * 判断CAM排渣是否完成 根据牙齿状态
     *
     * @param orderId 订单 id
     * @return CAM 排渣是否完成
     */
    public Boolean isToothCamFinish(Long orderId) {
        SerachToothDto serachToothDto = new SerachToothDto();
        serachToothDto.setOrderId(orderId);
        serachToothDto.setIsExternal(false);
        List<Tooth> tooths = listByCondition(serachToothDto);
        // An order with no existing inner teeth gives false. Otherwise every such tooth needs a
        // non-null status at or above WAIT_MILLING's code, so one null status makes the result
        // false.
        return !tooths.isEmpty() && tooths.stream()
                .allMatch(t -> Objects.nonNull(t.getStatus()) && t.getStatus() >= ToothStatusEnum.WAIT_MILLING.code);
    }

    /**
     * 根据 id 查找 tooth
     *
     * @param ids id 集合
     * @return id 与 tooth 的 map
     */
    public Map<Long, Tooth> mapByIds(Set<Long> ids) {
        List<Tooth> list = lambdaQuery().in(Tooth::getId, ids).eq(Tooth::getIsExist, true).list();
        // Ids with no existing tooth are absent from the map. Collectors.toMap would throw
        // IllegalStateException on a repeated id.
        return list.stream().collect(Collectors.toMap(Tooth::getId, e -> e));
    }

    /**
     * 根据modelId更新牙位状态
     *
     * @param modelIds
     * @param status
     */
    public void updateToothStatusByModelIds(Collection<Long> modelIds, Integer status) {
        // Sets the raw status on every tooth whose model id is in the collection, soft-deleted
        // ones included, since no is-exist clause is added.
        lambdaUpdate()
                .set(Tooth::getStatus, status)
                .in(Tooth::getModelId, modelIds)
                .update();
    }

    /**
     * 根据modelIds批量获取tooth
     *
     * @param modelIds
     * @return
     */
    public List<Tooth> listByModelIds(Collection<Long> modelIds) {
        return lambdaQuery().in(Tooth::getModelId, modelIds)
                .eq(Tooth::getIsExist, Boolean.TRUE)
                .list();
    }

    /**
     * 根据orderId逻辑删除tooth
     *
     * @param orderId 订单id
     */
    public void deleteByOrderId(Long orderId) {
        // This is a soft delete. The documents remain, but every query built in this class then
        // filters them out through its is-exist clause.
        lambdaUpdate().set(Tooth::getIsExist, false)
                .eq(Tooth::getOrderId, orderId)
                .update();
    }

    /**
     * 根据订单 id 集合查询牙齿信息
     *
     * @param orderIds
     * @return
     */
    public List<Tooth> listByOrderIds(Collection<Long> orderIds) {
        // A null or empty collection returns an empty list without querying.
        if (CollectionUtils.isEmpty(orderIds)) {
            return Collections.emptyList();
        }
        return lambdaQuery().in(Tooth::getOrderId, orderIds)
                .eq(Tooth::getIsExist, true).list();
    }

    public Map<Long, List<Tooth>> mapByOrderIds(Collection<Long> orderIds) {
        // Unlike listByOrderIds, a null or empty collection returns null, not an empty map. Orders
        // with no existing teeth get no key.
        if (CollectionUtils.isEmpty(orderIds)) {
            return null;
        }
        return lambdaQuery().in(Tooth::getOrderId, orderIds).eq(Tooth::getIsExist, true)
                .list().stream().collect(Collectors.groupingBy(Tooth::getOrderId));
    }


}
