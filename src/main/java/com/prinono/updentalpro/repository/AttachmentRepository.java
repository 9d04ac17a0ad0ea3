/*
 * Queries and logically deletes an order's attachments. The type can be given as one enum, as a
 * list of enums translated to their codes, or as raw integer codes. Reads keep only records whose
 * existence flag is true, and deletion sets that flag false instead of removing documents.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.enums.AttachmentTypeEnum;
import com.prinono.updentalpro.pojo.entity.Attachment;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class AttachmentRepository extends ServiceImpl<Attachment> {
    /**
     * A null enum throws NullPointerException when its code is read.
     */
    public List<Attachment> getAttachmentListByType(AttachmentTypeEnum attachmentType, Long orderId) {
        return this.lambdaQuery()
                .eq(Attachment::getIsExist, true)
                .eq(Attachment::getOrderId, orderId)
                .eq(Attachment::getType, attachmentType.code)
                .list();
    }

    /**
     * Maps each enum to its integer code, so the in-filter compares against the stored type value.
     */
    public List<Attachment> getAttachmentListByType(List<AttachmentTypeEnum> attachmentType, Long orderId) {
        return this.lambdaQuery()
                .eq(Attachment::getIsExist, true)
                .eq(Attachment::getOrderId, orderId)
                .in(Attachment::getType, attachmentType.stream().map(t -> t.code).collect(Collectors.toList()))
                .list();
    }

    /**
     * Takes the codes directly, for callers that already hold integers and need no enum mapping.
     */
    public List<Attachment> getAttachmentListByType2(List<Integer> attachmentType, Long orderId) {
        return this.lambdaQuery()
                .eq(Attachment::getIsExist, true)
                .eq(Attachment::getOrderId, orderId)
                .in(Attachment::getType, attachmentType)
                .list();
    }

    /**
     * The feature text is matched against names with like, so one call can hide several
     * attachments of that type. The existence flag is not checked first, so already hidden records
     * are written again.
     */
    public void deleteByFeature(Long orderId, String feature, Integer type) {
        this.lambdaUpdate()
                .eq(Attachment::getOrderId, orderId)
                .eq(Attachment::getType, type)
                .like(Attachment::getName, feature)
                //逻辑删除
                .set(Attachment::getIsExist, false)
                .update();
    }
}
