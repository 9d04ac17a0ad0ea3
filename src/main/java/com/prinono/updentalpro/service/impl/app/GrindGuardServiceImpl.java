/*
 * Grind-guard variant of the orthodontic app service: it names its software type and stores no
 * file-extension record for saved model files.
 */
package com.prinono.updentalpro.service.impl.app;

import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.software.SoftWare;
import com.prinono.updentalpro.pojo.dto.ModelFileDto;

import org.springframework.stereotype.Service;

@Service
public class GrindGuardServiceImpl extends OrthoAbstractAppService {
    @Override
    public SoftWare type() {
        return SoftWareType.UP3D_GRINDGUARD;
    }

    @Override
    protected Long saveFileExt(Long fileId, ModelFileDto modelFileDto) {
        // Returns null without writing a FileExt, so no extension id is produced for this
        // software.
        return null;
    }
}
