/*
 * Model-editor variant of the shared base: it reports the MODEL_EDITOR type and model type 0, and
 * adds the DieSplitWizardFile folder name to the temp path.
 */
package com.prinono.updentalpro.service.impl.app;

import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.software.SoftWare;

import org.springframework.stereotype.Service;

@Service
public class ModelEditorServiceImpl extends ModelEditorAbstractService {

    private static final String DieSplitWizardFile = "DieSplitWizardFile";

    @Override
    public String tempAbsolutePath(Long orderId, String rootPath) {
        // The folder name is appended directly, with no separator added before it.
        return super.tempAbsolutePath(orderId, rootPath) + DieSplitWizardFile;
    }

    @Override
    public SoftWare type() {
        return SoftWareType.MODEL_EDITOR;
    }

    @Override
    protected Integer modelType() {
        return 0;
    }
}
