/*
 * Reads and writes Blank documents in MongoDB through the lambda query and update chains inherited
 * from ServiceImpl, and uses an injected MongoTemplate for a few updates that write explicit nulls
 * by field name. Read methods filter on cam, brand, color, specification, shape and usage status,
 * and most also require isExist true and often isExhausted false. buildCondition assembles the
 * search-screen filter once, and the page, list and single-result queries all reuse it. Write
 * methods bind blanks to a cam and machine, change usage status, nesting or resource, and the
 * reset methods undo a cam binding. The only state held is the injected template.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.conditions.query.LambdaQueryChainWrapper;
import com.anwen.mongo.conditions.update.LambdaUpdateChainWrapper;
import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.enums.BlankResourceEnum;
import com.prinono.updentalpro.enums.BlankShapeEnum;
import com.prinono.updentalpro.enums.BlankUsageStatusEnum;
import com.prinono.updentalpro.frame.PageQuery;
import com.prinono.updentalpro.frame.PageResult;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchBlankDto;
import com.prinono.updentalpro.pojo.entity.Blank;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class BlankRepository extends ServiceImpl<Blank> {


    /**
     * Used only by resetChunk, resetBlank and reSetCamIdById, which address fields by their stored
     * names rather than by getter references.
     */
    @Autowired
    private MongoTemplate mongoTemplate;

    /**
     * 根据规格ID和面积，查找符合条件的坯料列表
     * 1.规格ID
     * 2.坯料形状为圆形
     * 3.坯料使用状态为未使用或者部分使用 剩余面积>=需求面积
     *
     * @param needArea          需求面积
     * @param specificationIds 构建已启用材料
     * @return
     */
    public List<Blank> listByArea(BigDecimal needArea, Set<Long> specificationIds) {
        // The ascending sort on remain puts the smallest sufficient blank first. With needArea 0.3
        // and round candidates whose remain is 0.2, 0.5 and 0.4, the result is 0.4 then 0.5, and
        // 0.2 is dropped by the gte filter.
        return lambdaQuery()
                .eq(Blank::getShape, BlankShapeEnum.ROUND.type)
                .in(Blank::getSpecificationId, specificationIds)
                .in(Blank::getResource, BlankResourceEnum.getAutoCamResource())
                .eq(Blank::getIsExist, Boolean.TRUE)
                .eq(Blank::getIsExhausted, Boolean.FALSE)
                .eq(Blank::getIsNesting, Boolean.FALSE)
                .ne(Blank::getUsageStatus, BlankUsageStatusEnum.USED.usageStatus)
                .gte(Blank::getRemain, needArea)
                .orderByAsc(Blank::getRemain)
                .list();

    }

    /**
     * Returns every existing, non-exhausted blank of one specification, whatever its shape,
     * resource or usage status.
     */
    public List<Blank> listBySpecificationId(Long specificationId) {
        return lambdaQuery()
                .eq(Blank::getSpecificationId, specificationId)
                .eq(Blank::getIsExhausted, Boolean.FALSE)
                .eq(Blank::getIsExist, Boolean.TRUE)
                .list();
    }

    /**
     * The usageStatus list is matched with in, so an empty list matches no document.
     */
    public List<Blank> listByBrandIdAndUsageStatus(Long brandId, List<Integer> usageStatus) {
        return lambdaQuery()
                .eq(Blank::getBrandId, brandId)
                .in(Blank::getUsageStatus, usageStatus)
                .eq(Blank::getIsExist, Boolean.TRUE)
                .list();
    }

    /**
     * Same filter as listByBrandIdAndUsageStatus but keyed on color. Exhausted blanks are not
     * excluded here.
     */
    public List<Blank> listByColorIdAndUsageStatus(Long color, List<Integer> usageStatus) {
        return lambdaQuery()
                .eq(Blank::getColorId, color)
                .in(Blank::getUsageStatus, usageStatus)
                .eq(Blank::getIsExist, Boolean.TRUE)
                .list();
    }

    /**
     * 获取可以用于autoCam的坯料
     *
     * @param brandIds
     * @return
     */
    public List<Blank> listByBrandIdsForAutoCam(Collection<Long> brandIds) {
        return lambdaQuery()
                .in(Blank::getBrandId, brandIds)
                .in(Blank::getResource, BlankResourceEnum.getAutoCamResource())
                .eq(Blank::getIsExhausted, Boolean.FALSE)
                .eq(Blank::getIsExist, Boolean.TRUE)
                .list();
    }

    /**
     * Only blanks whose usage status is UNUSED qualify, so partly used blanks of the same brand
     * and color are left out.
     */
    public List<Blank> listByBrandIdAndColorId(Long brandId, Long colorId) {
        return lambdaQuery()
                .eq(Blank::getBrandId, brandId)
                .eq(Blank::getColorId, colorId)
                .eq(Blank::getUsageStatus, BlankUsageStatusEnum.UNUSED.usageStatus)
                .eq(Blank::getIsExhausted, Boolean.FALSE)
                .eq(Blank::getIsExist, Boolean.TRUE)
                .list();
    }

    /**
     * @return 按品牌分组的坯料字典
     */
    public Map<Long, List<Blank>> getBrandMap(Collection<Long> brandIds) {
        // Groups the auto-cam candidates by brand. A brand with no matching blank has no key in
        // the map, so callers get null from get rather than an empty list.
        return listByBrandIdsForAutoCam(brandIds).stream().collect(Collectors.groupingBy(Blank::getBrandId));
    }

    /**
     * 根据方案Id获取坯料
     *
     * @param camId 方案Id
     * @return
     */
    public List<Blank> listByCamId(Long camId) {
        return lambdaQuery()
                .eq(Blank::getCamId, camId)
                .eq(Blank::getIsExhausted, Boolean.FALSE)
                .eq(Blank::getIsExist, Boolean.TRUE)
                .list();
    }

    /**
     * 根据方案id获取坯料，包括作废的坯料
     *
     * @param camId
     * @return
     */
    public List<Blank> listObsoleteByCamId(Long camId) {
        // Has no isExist or isExhausted filter, so removed and exhausted blanks bound to the cam
        // are returned as well.
        return lambdaQuery()
                .eq(Blank::getCamId, camId)
                .list();
    }

    public List<Blank> listByCamIds(Collection<Long> camIds) {
        // Applies no flag filters at all, unlike listByCamId, and returns every blank bound to any
        // of the given cams.
        return lambdaQuery()
                .in(Blank::getCamId, camIds)
                .list();
    }

    /**
     * 根据camId查询坯料
     *
     * @param camId
     * @return
     */
    public Blank oneByCamId(Long camId) {
        // Sorting by id descending makes the highest-id match come first.
        List<Blank> list = lambdaQuery()
                .eq(Blank::getCamId, camId)
                .eq(Blank::getIsExhausted, Boolean.FALSE)
                .eq(Blank::getIsExist, Boolean.TRUE)
                .orderByDesc(Blank::getId)
                .list();
        // Returns null when nothing matches, so callers must check for null before using the
        // result.
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        return list.get(0);
    }

    /**
     * Like oneByCamId but drops the isExhausted filter, so a used-up blank can still be returned.
     */
    public Blank oneByCamIdContainExhausted(Long camId) {
        List<Blank> list = lambdaQuery()
                .eq(Blank::getCamId, camId)
                .eq(Blank::getIsExist, Boolean.TRUE)
                .orderByDesc(Blank::getId)
                .list();
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        return list.get(0);
    }

    /**
     * 获取指定生产方案下可用的整坯
     *
     * @param camId 生产方案Id
     * @return
     */
    public Blank getExistRoundByCamId(Long camId) {
        // Restricts the search to round blanks that still exist, with the highest id ordered
        // first.
        return lambdaQuery()
                .eq(Blank::getCamId, camId)
                .eq(Blank::getIsExist, Boolean.TRUE)
                .eq(Blank::getShape, BlankShapeEnum.ROUND.type)
                .orderByDesc(Blank::getId)
                .one();
    }

    /**
     * Unlike getExistRoundByCamId, this has no isExist filter, so a round blank that no longer
     * exists can be returned.
     */
    public Blank getRoundByCamId(Long camId) {
        return lambdaQuery()
                .eq(Blank::getCamId, camId)
                .eq(Blank::getShape, BlankShapeEnum.ROUND.type)
                .orderByDesc(Blank::getId)
                .one();
    }

    /**
     * Returns chunk-shaped blanks for the cam with no flag filters.
     */
    public List<Blank> getChunkByCamId(Long camId) {
        return lambdaQuery()
                .eq(Blank::getCamId, camId)
                .eq(Blank::getShape, BlankShapeEnum.CHUNK.type)
                .list();
    }

    /**
     * @param ids blankIds
     * @return
     */
    public Map<Long, Blank> getIdMap(Collection<Long> ids) {
        // Maps each found blank by its id. Ids that match no document simply have no entry in the
        // map.
        return lambdaQuery().in(Blank::getId, ids).list().stream().collect(Collectors.toMap(Blank::getId, b -> b));
    }

    /**
     * @param camId     方案ID
     * @param machineId 设备ID
     * @param ids       坯料ID list
     */
    public void updateCamInfo(Long camId, Long machineId, List<Long> ids) {
        // Writes the same camId and machineId to every listed blank in a single update.
        lambdaUpdate().set(Blank::getCamId, camId).set(Blank::getMachineId, machineId).in(Blank::getId, ids).update();
    }

    /**
     * 分页查询
     *
     * @param pageQuery
     * @return
     */
    public PageResult<Blank> pageByCondition(PageQuery<SearchBlankDto> pageQuery) {
        // Runs the shared filter with the requested page number and size, then copies the
        // library's total count and page content into the application's PageResult type.
        com.anwen.mongo.model.PageResult<Blank> page = buildCondition(pageQuery.getFilter()).page(pageQuery.current, pageQuery.size);
        return new PageResult<>(page.getTotalSize(), page.getContentData());
    }

    /**
     * 按条件查询
     *
     * @param searchBlankDto
     * @return
     */
    public List<Blank> listByCondition(SearchBlankDto searchBlankDto) {
        return buildCondition(searchBlankDto).list();
    }


    public Blank oneByCondition(SearchBlankDto searchBlankDto) {
        // Uses the same filter and id-descending order as listByCondition but asks for a single
        // result.
        return buildCondition(searchBlankDto).one();
    }

    private LambdaQueryChainWrapper<Blank> buildCondition(SearchBlankDto searchBlankDto) {
        // Each conditional clause is added only when its guard is true, so null fields and empty
        // collections leave that field unfiltered, and an empty dto matches every existing blank.
        // The type and types fields both filter on shape. gtHeight is applied with gte, so a blank
        // whose height equals it also matches. The isExist true filter and the id-descending sort
        // are always applied.
        return lambdaQuery()
                .eq(Objects.nonNull(searchBlankDto.getCamId()), Blank::getCamId, searchBlankDto.getCamId())
                .eq(Objects.nonNull(searchBlankDto.getColorId()), Blank::getColorId, searchBlankDto.getColorId())
                .eq(Objects.nonNull(searchBlankDto.getBrandId()), Blank::getBrandId, searchBlankDto.getBrandId())
                .eq(Objects.nonNull(searchBlankDto.getMaterialId()), Blank::getMaterialId, searchBlankDto.getMaterialId())
                .eq(Objects.nonNull(searchBlankDto.getMachineId()), Blank::getMachineId, searchBlankDto.getMachineId())
                .in(!CollectionUtils.isEmpty(searchBlankDto.getInBrandId()), Blank::getBrandId, searchBlankDto.getInBrandId())
                .like(StringUtils.isNotBlank(searchBlankDto.getBatch()), Blank::getBatch, searchBlankDto.getBatch())
                .eq(Objects.nonNull(searchBlankDto.getShape()), Blank::getShape, searchBlankDto.getShape())
                .eq(Objects.nonNull(searchBlankDto.getSpecificationId()), Blank::getSpecificationId, searchBlankDto.getSpecificationId())
                .eq(Objects.nonNull(searchBlankDto.getUsageStatus()), Blank::getUsageStatus, searchBlankDto.getUsageStatus())
                .ne(Objects.nonNull(searchBlankDto.getNeUsageStatus()), Blank::getUsageStatus, searchBlankDto.getNeUsageStatus())
                .eq(Objects.nonNull(searchBlankDto.getIsExhausted()), Blank::getIsExhausted, searchBlankDto.getIsExhausted())
                .nin(!CollectionUtils.isEmpty(searchBlankDto.getNotInResource()), Blank::getResource, searchBlankDto.getNotInResource())
                .gte(Objects.nonNull(searchBlankDto.getGtHeight()), Blank::getHeight, searchBlankDto.getGtHeight())
                .eq(Objects.nonNull(searchBlankDto.getIsNesting()), Blank::getIsNesting, searchBlankDto.getIsNesting())
                .eq(Objects.nonNull(searchBlankDto.getType()), Blank::getShape, searchBlankDto.getType())
                .eq(Objects.nonNull(searchBlankDto.getCuspyCamId()), Blank::getCuspyCamId, searchBlankDto.getCuspyCamId())
                .in(!CollectionUtils.isEmpty(searchBlankDto.getTypes()), Blank::getShape, searchBlankDto.getTypes())
                .in(!CollectionUtils.isEmpty(searchBlankDto.getMaterialIds()), Blank::getMaterialId, searchBlankDto.getMaterialIds())
                .eq(Blank::getIsExist, true)
                .orderByDesc(Blank::getId);
    }

    /**
     * 根据id批量更新blank使用状态
     *
     * @param ids          blankIds
     * @param usageStatus 使用状态
     */
    public void updateUsageStatus(Collection<Long> ids, Integer usageStatus) {
        // Sets the same status on all listed ids, whatever their shape or exhausted flag.
        lambdaUpdate().set(Blank::getUsageStatus, usageStatus).in(Blank::getId, ids).update();
    }

    public void updateChunkBlankUsageStatus(Set<Long> blankIds, BlankUsageStatusEnum usageStatus) {
        // Marks blanks as exhausted only when the new status is USED, and leaves isExhausted
        // untouched for any other status. The shape filter means ids of round blanks in the set
        // are not changed.
        lambdaUpdate()
                .set(Blank::getUsageStatus, usageStatus.usageStatus)
                .set(usageStatus == BlankUsageStatusEnum.USED, Blank::getIsExhausted, Boolean.TRUE)
                .in(Blank::getId, blankIds)
                .eq(Blank::getShape, BlankShapeEnum.CHUNK.type)
                .update();
    }

    /**
     * Loads the blanks first, then issues one separate update per blank whose resource is
     * AUTONEST_TEMP, switching it to AUTONEST_GENERATE. Other blanks are left unchanged.
     */
    public void updateResourceIfIsTempBlank(Collection<Long> ids) {
        List<Blank> blanks = getByIds(ids);
        blanks.stream()
                .filter(t -> t.getResource().equals(BlankResourceEnum.AUTONEST_TEMP.resource))
                .forEach(blank -> {
                    lambdaUpdate()
                            .set(Blank::getResource, BlankResourceEnum.AUTONEST_GENERATE.resource)
                            .eq(Blank::getId, blank.getId())
                            .update();
                });

    }

    public void updateRemainByCamId(BigDecimal remain, Long camId) {
        // Every blank bound to the cam receives the same remain value.
        lambdaUpdate().set(Blank::getRemain, remain).eq(Blank::getCamId, camId).update();
    }

    public void updateCamId(Long id, Long camId) {
        lambdaUpdate().set(Blank::getCamId, camId).eq(Blank::getId, id).update();
    }

    public void updateJigById(Integer jig, Long id) {
        lambdaUpdate().set(Blank::getJig, jig).eq(Blank::getId, id).update();
    }

    public void updateMachineId(Long machineId, Long id) {
        lambdaUpdate().set(Blank::getMachineId, machineId).eq(Blank::getId, id).update();
    }

    /**
     * Unbinds every blank of the cam and returns it to UNUSED, clearing jig, remain and
     * modelNumber and turning nesting off. machineId is kept, unlike in resetChunk and resetBlank.
     */
    public void reSetByCamId(Long camId){
        lambdaUpdate().set(Blank::getCamId, null)
                .set(Blank::getJig, null)
                .set(Blank::getIsNesting, Boolean.FALSE)
                .set(Blank::getRemain, null)
                .set(Blank::getModelNumber,null)
                .set(Blank::getUsageStatus,BlankUsageStatusEnum.UNUSED.usageStatus)
                .eq(Blank::getCamId, camId)
                .update();
    }

    public void resetChunk(List<Long> blankIds) {
        // Only chunk-shaped blanks among the given ids are reset. Other ids match nothing.
        Query query = Query.query(Criteria.where("id").in(blankIds).and("shape").is(BlankShapeEnum.CHUNK.type));
        // Writes explicit nulls by stored field name, so these strings must match the document
        // field names. remain is set to 1 here, whereas reSetByCamId sets it to null.
        Update update = new Update()
                .set("camId", null)
                .set("jig", null)
                .set("machineId",null)
                .set("isNesting", false)
                .set("remain", new BigDecimal("1"))
                .set("modelNumber",null)
                .set("usageStatus", BlankUsageStatusEnum.UNUSED.usageStatus);
        mongoTemplate.updateMulti(query, update, Blank.class);
    }

    /**
     * Applies the same field reset as resetChunk to one id, with no shape condition.
     */
    public void resetBlank(Long id) {
        Query query = Query.query(Criteria.where("id").is(id));
        Update update = new Update()
                .set("camId", null)
                .set("jig", null)
                .set("machineId",null)
                .set("isNesting", false)
                .set("remain", new BigDecimal("1"))
                .set("modelNumber",null)
                .set("usageStatus", BlankUsageStatusEnum.UNUSED.usageStatus);
        mongoTemplate.updateMulti(query, update, Blank.class);
    }

    public Blank getMaxIdBlank() {
        // With id descending, the first result is the blank with the highest id, whether or not it
        // still exists.
        return lambdaQuery().orderByDesc(Blank::getId).one();
    }

    /**
     * Sets the nesting flag on every listed id. listByArea excludes blanks while this flag is
     * true.
     */
    public void updateNesting(Collection<Long> ids, boolean isNesting) {
        lambdaUpdate().set(Blank::getIsNesting, isNesting).in(Blank::getId,ids).update();
    }

    /**
     * 归还未使用的坯料
     * @param blankIds
     */
    public void returnUnused(Collection<Long> blankIds) {
        // The ne TRUE filter skips exhausted blanks, so a used-up blank keeps its status while
        // every other listed blank returns to UNUSED.
        lambdaUpdate()
                .set(Blank::getUsageStatus,BlankUsageStatusEnum.UNUSED.usageStatus)
                .ne(Blank::getIsExhausted,Boolean.TRUE)
                .in(Blank::getId,blankIds)
                .update();
    }

    /**
     * 更新设备信息
     * @param id
     * @param machineId
     * @param silo
     */
    public void updateEquipmentInfo(Long id,Long machineId, Integer silo) {
        // Sets machineId and silo on one blank matched by id.
        lambdaUpdate().set(Blank::getMachineId,machineId)
                .set(Blank::getSilo,silo)
                .eq(Blank::getId,id)
                .update();
    }

    /**
     * 更新设备信息
     * @param ids
     * @param machineId
     * @param silo
     */
    public void updateEquipmentInfo(Collection<Long> ids,Long machineId, Integer silo) {
        // Batch form of the single-id overload: every listed blank gets the same machineId and
        // silo.
        lambdaUpdate().set(Blank::getMachineId,machineId)
                .set(Blank::getSilo,silo)
                .in(Blank::getId,ids)
                .update();
    }

    /**
     * Clears only camId. Jig, usage status and the other cam-related fields are left as they are.
     */
    public void reSetCamIdById(Long id){
        Query query = Query.query(Criteria.where("id").is(id));
        Update update = new Update().set("camId",null);
        mongoTemplate.updateMulti(query, update, Blank.class);
    }
}
