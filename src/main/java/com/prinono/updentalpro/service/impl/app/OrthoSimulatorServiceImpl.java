/*
 * Simulator variant of the orthodontic app service: it keeps temporary files in a
 * simulator_UP_Temp subfolder of the order folder and records each result file's step in a FileExt
 * row.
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
public class OrthoSimulatorServiceImpl extends OrthoAbstractAppService {
    private static final String ORTHOCAD = "simulator_UP_Temp";

    @Autowired
    private FileExtRepository fileExtRepository;

    @Override
    public String tempAbsolutePath(Long orderId, String rootPath) {
        // For example, an order folder of "D:\orders\5\" gives "D:\orders\5\simulator_UP_Temp\".
        return absolutePath(orderId, rootPath) + ORTHOCAD + "\\";
    }

    @Override
    protected Long saveFileExt(Long fileId, ModelFileDto modelFileDto) {
        FileExt fileExt = new FileExt();
        fileExt.setFileId(fileId);
        fileExt.setStep(modelFileDto.getStep());
        fileExtRepository.save(fileExt);
        return fileExt.getFileId();
    }

    @Override
    public SoftWare type() {
        return SoftWareType.UP3D_ORTHO_SIMULATOR;
    }
}
