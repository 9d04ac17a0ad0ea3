/*
 * Online margin-line app service built on the ortho base: it reports the ONLINE_MARGIN_LINE type
 * and, for each saved file, records which tooth the margin line belongs to in a FileExt row.
 */
package com.prinono.updentalpro.service.impl.app;

import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.software.SoftWare;
import com.prinono.updentalpro.pojo.dto.ModelFileDto;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.repository.FileExtRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OnlineMarginLineServiceImpl extends OrthoAbstractAppService {


    @Autowired
    private FileExtRepository fileExtRepository;

    @Override
    protected SoftWare type() {
        return SoftWareType.ONLINE_MARGIN_LINE;
    }

    @Override
    protected Long saveFileExt(Long fileId, ModelFileDto modelFileDto) {
        FileExt fileExt = new FileExt();
        fileExt.setFileId(fileId);
        fileExt.setMarginLineTooth(modelFileDto.getTeethId());
        fileExtRepository.save(fileExt);
        return fileExt.getFileId();
    }
}
