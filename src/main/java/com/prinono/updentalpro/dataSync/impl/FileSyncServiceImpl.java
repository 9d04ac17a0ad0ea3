/*
 * Turns each old file record into an Attachment object. The id, URL and size are copied, and the
 * stored table key becomes the order id. The old file type code is remapped to an attachment type
 * code, and the creation time is converted to a long. Each attachment is marked as existing. The
 * method returns true whether or not any records exist.
 */
package com.prinono.updentalpro.dataSync.impl;

import com.prinono.updentalpro.dataSync.entity.File;
import com.prinono.updentalpro.dataSync.repository.FileRepository;
import com.prinono.updentalpro.dataSync.service.FileSyncService;
import com.prinono.updentalpro.pojo.entity.Attachment;
import com.prinono.updentalpro.repository.AttachmentRepository;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class FileSyncServiceImpl implements FileSyncService {

    private static final Logger log = LoggerFactory.getLogger(FileSyncServiceImpl.class);

    @Autowired
    private FileRepository fileRepository;

    @Autowired
    private AttachmentRepository attachmentRepository;

    /**
     * 将旧文件记录转换为附件, 旧文件类型映射为附件类型
     */
    @Override
    public Boolean fileSync() {
        List<File> allOldFile = fileRepository.getAll();
        // A null or empty result returns true before any conversion.
        if (CollectionUtils.isEmpty(allOldFile)) {
            log.info("[Order]表同步完成");
            return true;
        }

        for (File oldFile : allOldFile) {
            Attachment attachment = new Attachment();
            attachment.setId(oldFile.getId());
            // Long.valueOf turns the stored table key into the order id that links the attachment
            // to its order.
            attachment.setOrderId(Long.valueOf(oldFile.getTablePkValue()));
            // Old to new type codes: 1→5, 2→1, 3→4, 4→3, 5→2. Any other code leaves the type
            // unset, and getType() must be non-null because equals is called on it.
            if (oldFile.getType().equals(1)) {
                attachment.setType(5);
            } else if (oldFile.getType().equals(2)) {
                attachment.setType(1);
            } else if (oldFile.getType().equals(3)) {
                attachment.setType(4);
            } else if (oldFile.getType().equals(4)) {
                attachment.setType(3);
            } else if (oldFile.getType().equals(5)) {
                attachment.setType(2);
            }
            attachment.setCloudUrl(oldFile.getUrl());
            attachment.setSize(oldFile.getSize());
            // gmtCreate is narrowed to int and then widened to long, so it must be non-null. For
            // example, 1000 becomes 1000L.
            attachment.setCreateTime((long) oldFile.getGmtCreate().intValue());
            attachment.setIsExist(true);
        }
        log.info("[Order]表同步开始");
        return true;
    }
}
