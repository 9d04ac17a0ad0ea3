/*
 * Saves and lists order attachments, storing only a shortened path. Cloud URLs are cut by
 * FileOpreation.httpPathSubString before saving or updating. They are rebuilt into full URLs with
 * httpsPathSplicing when listed.
 */
package com.prinono.updentalpro.service.impl;

import com.prinono.chair.saas.uplink.cncServer.interfaces.FileOpreation;
import com.prinono.updentalpro.enums.AttachmentTypeEnum;
import com.prinono.updentalpro.pojo.entity.Attachment;
import com.prinono.updentalpro.repository.AttachmentRepository;
import com.prinono.updentalpro.service.AttachmentService;
import com.prinono.updentalpro.util.DateUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
public class AttachmentServiceImpl implements AttachmentService {
    @Autowired
    AttachmentRepository attachmentRepository;
    @Autowired
    private FileOpreation fileOpreation;
    @Override
    public Boolean saveAttachmentList(List<Attachment> attachmentList, AttachmentTypeEnum attachmentType, Long orderId) {
        if (CollectionUtils.isEmpty(attachmentList)) {
            return true;
        }
        for (Attachment attachment : attachmentList) {
            // 设置附件类型和所属订单
            attachment.setType(attachmentType.code);
            attachment.setOrderId(orderId);
            // For a Long id, ObjectUtils.isEmpty is true only for null, so an id of 0 takes the
            // update branch.
            if (ObjectUtils.isEmpty(attachment.getId())) {
                // 未携带ID，即新增附件
                attachment.setIsExist(true);
                attachment.setCloudUrl(fileOpreation.httpPathSubString(attachment.getCloudUrl()));
                attachment.setCreateTime(DateUtil.getNowTime());
                attachmentRepository.save(attachment);
            } else {
                // 携带ID，则执行更新操作
                attachment.setCloudUrl(fileOpreation.httpPathSubString(attachment.getCloudUrl()));
                attachmentRepository.updateById(attachment);
            }
        }
        return true;
    }

    @Override
    public List<Attachment> getAttachmentListByType(AttachmentTypeEnum attachmentType, Long orderId) {
        List<Attachment> attachmentListByType = attachmentRepository.getAttachmentListByType(attachmentType, orderId);
        // 拼接完整的http路径
        for (Attachment attachment : attachmentListByType) {
            attachment.setCloudUrl(fileOpreation.httpsPathSplicing(attachment.getCloudUrl()));
        }
        return attachmentListByType;
    }

    @Override
    public void deleteByFeature(Long orderId, String feature) {
        // Always passes the ORAL_IMAGING type code with the order id and feature, whatever type
        // the caller has in mind.
        attachmentRepository.deleteByFeature(orderId,feature,AttachmentTypeEnum.ORAL_IMAGING.code);
    }
}
