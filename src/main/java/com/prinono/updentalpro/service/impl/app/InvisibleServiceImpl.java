/*
 * Invisible-orthodontics variant of the orthodontic app service: each saved model file gets a
 * FileExt record that carries the model's treatment step.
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
public class InvisibleServiceImpl extends OrthoAbstractAppService {

    @Autowired
    private FileExtRepository fileExtRepository;

    @Override
    protected SoftWare type() {
        return SoftWareType.INVISIBLEORTHODONTICS;
    }

    @Override
    protected Long saveFileExt(Long fileId, ModelFileDto modelFileDto) {
        FileExt fileExt = new FileExt();
        fileExt.setFileId(fileId);
        fileExt.setStep(modelFileDto.getStep());
        fileExtRepository.save(fileExt);
        // Returns the file id that was set on the record, so the result equals the fileId
        // argument.
        return fileExt.getFileId();
    }
}
