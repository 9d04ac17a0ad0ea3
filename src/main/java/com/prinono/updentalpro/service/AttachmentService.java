/*
 * Declares storing and reading attachments grouped by an AttachmentTypeEnum and an owning id, plus
 * a delete by cam id and suffix.
 */
package com.prinono.updentalpro.service;

import com.prinono.updentalpro.enums.AttachmentTypeEnum;
import com.prinono.updentalpro.pojo.entity.Attachment;

import java.util.List;

public interface AttachmentService {


    Boolean saveAttachmentList(List<Attachment> attachmentList, AttachmentTypeEnum type, Long userId);

    List<Attachment> getAttachmentListByType(AttachmentTypeEnum attachment,Long typeId);


    /**
     * Deletes attachments matched by the cam id together with a file suffix.
     */
    void deleteByFeature(Long camId, String suffix);
}
