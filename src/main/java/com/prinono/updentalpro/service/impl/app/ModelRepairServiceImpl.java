/*
 * Model-repair variant of the shared base: it reports MODEL_REPAIR and model type -1, and puts
 * temp files in a RepairWizardFile subfolder.
 */
package com.prinono.updentalpro.service.impl.app;

import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.software.SoftWare;

import org.springframework.stereotype.Service;

@Service
public class ModelRepairServiceImpl extends ModelEditorAbstractService {

    private static final String RepairWizardFile = "RepairWizardFile";

    @Override
    public String tempAbsolutePath(Long orderId, String rootPath) {
        // A backslash is inserted before the subfolder name, giving a Windows-style path.
        return super.tempAbsolutePath(orderId, rootPath) + "\\" + RepairWizardFile;
    }

    @Override
    public SoftWare type() {
        return SoftWareType.MODEL_REPAIR;
    }

    @Override
    protected Integer modelType() {
        return -1;
    }
}
