/*
 * Reads and updates extension records that hang off files, holding download, milling and size
 * data. Every lookup and update matches on fileId or equipmentId rather than the record's own id,
 * so a parameter named id here is a fileId. MongoTemplate is used directly only for the
 * aggregation that counts unfinished files per equipment; everything else goes through the
 * inherited lambda query and update builders.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.enums.NCStatusEnum;
import com.prinono.updentalpro.pojo.entity.FileExt;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Data;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.aggregation.AggregationResults;
import org.springframework.data.mongodb.core.aggregation.GroupOperation;
import org.springframework.data.mongodb.core.aggregation.MatchOperation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class FileExtRepository extends ServiceImpl<FileExt> {

    @Autowired
    private MongoTemplate mongoTemplate;

    public List<FileExt> listByFileIds(Collection<Long> fileIds) {
        // Null or empty ids return an immutable empty list without sending an in query.
        if (CollectionUtils.isEmpty(fileIds)) {
            return Collections.emptyList();
        }
        return this.lambdaQuery()
                .in(FileExt::getFileId, fileIds)
                .list();
    }

    public FileExt oneByFileId(Long fileId) {
        return this.lambdaQuery()
                .eq(FileExt::getFileId, fileId)
                .one();
    }

    /**
     * Keyed by fileId; if two records share a fileId, the merge function keeps the one later in
     * the result list. Null or empty input gives a new mutable HashMap.
     */
    public Map<Long, FileExt> mapByFileIds(Collection<Long> fileIds) {
        if (CollectionUtils.isEmpty(fileIds)) {
            return new HashMap<>();
        }
        return this.lambdaQuery()
                .in(FileExt::getFileId, fileIds)
                .list().stream()
                .collect(Collectors.toMap(
                        FileExt::getFileId,
                        e -> e,
                        (e1, e2) -> e2
                ));
    }

    /**
     * Runs the same query as oneByFileId.
     */
    public FileExt getOneByFileId(Long fileId) {
        return lambdaQuery()
                .eq(FileExt::getFileId, fileId)
                .one();
    }

    public boolean updateDownloadStatus(Long fileId, Integer downloadStatus) {
        return lambdaUpdate()
                .eq(FileExt::getFileId, fileId)
                .set(FileExt::getDownloadStatus, downloadStatus)
                .update();
    }

    public void updateByFileId(FileExt fileExt) {
        // Overwrites exactly the fields listed, taking them from the given object; others, such as
        // autoMillingConfirm and the three specification fields, keep their stored values.
        lambdaUpdate()
                .eq(FileExt::getFileId, fileExt.getFileId())
                .set(FileExt::getImg, fileExt.getImg())
                .set(FileExt::getDownloadStatus, fileExt.getDownloadStatus())
                .set(FileExt::getHeight, fileExt.getHeight())
                .set(FileExt::getWidth, fileExt.getWidth())
                .set(FileExt::getStep, fileExt.getStep())
                .set(FileExt::getLength, fileExt.getLength())
                .set(FileExt::getIni, fileExt.getIni())
                .set(FileExt::getMillStatus, fileExt.getMillStatus())
                .set(FileExt::getNcFileName, fileExt.getNcFileName())
                .set(FileExt::getStartProcessTime, fileExt.getStartProcessTime())
                .set(FileExt::getEndProcessTime, fileExt.getEndProcessTime())
                .set(FileExt::getEquipmentId, fileExt.getEquipmentId())
                .set(FileExt::getIsReclaimer, fileExt.getIsReclaimer())
                .set(FileExt::getHasMilled, fileExt.getHasMilled())
                .update();
    }

    public void updateAutoMillingConfirm(Long fileId, Boolean autoMillingConfirm) {
        lambdaUpdate()
                .set(FileExt::getAutoMillingConfirm, autoMillingConfirm)
                .eq(FileExt::getFileId, fileId)
                .update();
    }

    public Map<Long, Integer> mapNotCompleteEquipmentIdNcCount(Collection<Long> equipmentIds) {

        // Result row for the aggregation; its field EquipmentId has the name the projection
        // writes, which is what lets the group key land in it.
        @Data
        class EquipmentIdCount {
            private Long EquipmentId;
            private Integer count;
        }

        // Keeps the files on the given equipment whose millStatus differs from the COMPLETED code.
        MatchOperation matchOperation = Aggregation.match(
                Criteria.where("equipmentId").in(equipmentIds)
                        .and("millStatus").ne(NCStatusEnum.COMPLETED.code)
        );

        // Groups by equipmentId, so the key lands in _id and the number of files lands in count.
        GroupOperation groupOperation = Aggregation.group("equipmentId").count().as("count");

        // The projection keeps count and copies the previous group's _id into EquipmentId.
        // Example: equipment 5 with three files, one of them COMPLETED, yields EquipmentId 5 with
        // count 2.
        final Aggregation aggregation = Aggregation.newAggregation(matchOperation, groupOperation,
                Aggregation.project("count").and("EquipmentId").previousOperation());
        AggregationResults<EquipmentIdCount> results = mongoTemplate.aggregate(aggregation, FileExt.class, EquipmentIdCount.class);

        // Equipment with no unfinished files forms no group, so its id is absent from the map
        // rather than mapped to 0.
        final Map<Long, Integer> resultMap = new HashMap<>();
        for (EquipmentIdCount result : results.getMappedResults()) {
            resultMap.put(result.getEquipmentId(), result.getCount());
        }
        return resultMap;
    }

    public List<FileExt> listNotCompleteByNcIds(Set<Long> ncIds) {
        // The status filter uses the set from NCStatusEnum.inMill(), so only files listed in ncIds
        // and in those statuses are returned.
        return lambdaQuery()
                .in(FileExt::getFileId, ncIds)
                .in(FileExt::getMillStatus, NCStatusEnum.inMill())
                .list();
    }

    /**
     * id is matched against fileId, and all three specifications are written together.
     */
    public void updateSpecification(BigDecimal heightSpecification, BigDecimal lengthSpecification, BigDecimal widthSpecification, Long id) {
        lambdaUpdate()
                .eq(FileExt::getFileId, id)
                .set(FileExt::getHeightSpecification, heightSpecification)
                .set(FileExt::getLengthSpecification, lengthSpecification)
                .set(FileExt::getWidthSpecification, widthSpecification)
                .update();
    }

    public List<FileExt> listByEquipmentIds(Collection<Long> equipmentIds) {
        return lambdaQuery()
                .in(FileExt::getEquipmentId, equipmentIds)
                .list();
    }

    public void updateHeight(BigDecimal height, Long id) {
        lambdaUpdate()
                .set(FileExt::getHeight, height)
                .eq(FileExt::getFileId, id)
                .update();
    }

    public void updateHasMillBatchByFileIds(List<Long> ncQueueIds, boolean hasMilled) {
        lambdaUpdate()
                .in(FileExt::getFileId, ncQueueIds)
                .set(FileExt::getHasMilled, hasMilled)
                .update();
    }

    public void updateIsReclaimerByNcIds(Set<Long> ncIds, boolean isReclaimer) {
        // Null or empty ids return early without issuing an update.
        if (CollectionUtils.isEmpty(ncIds)) {
            return;
        }
        lambdaUpdate()
                .in(FileExt::getFileId, ncIds)
                .set(FileExt::getIsReclaimer, isReclaimer)
                .update();
    }
}
