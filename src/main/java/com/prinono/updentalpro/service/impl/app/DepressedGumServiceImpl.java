/*
 * Configures the model-editor base service for DepressedGums with model type 5 and a temp
 * directory formed by appending "DepressedGums" to the inherited temp path.
 */
package com.prinono.updentalpro.service.impl.app;

import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.software.SoftWare;

import org.springframework.stereotype.Service;

@Service
public class DepressedGumServiceImpl extends ModelEditorAbstractService {
    private static final String DepressedGums = "DepressedGums";

    @Override
    public String tempAbsolutePath(Long orderId, String rootPath) {
        return super.tempAbsolutePath(orderId, rootPath) + DepressedGums;
    }

    @Override
    public SoftWare type() {
        return SoftWareType.DepressedGums;
    }

    @Override
    protected Integer modelType() {
        return 5;
    }
}
