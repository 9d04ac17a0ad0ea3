/*
 * Describes the designer-type CAD application. It plugs into the base CAD app service, reports its
 * software type and CAD type code, and closes the order's workflow step as a DESIGN_UPCAD record.
 */
package com.prinono.updentalpro.service.impl.app;

import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.software.SoftWare;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.service.WorkFlowService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @ClassName UpCadServiceImpl
 */
@Service
public class UpCadServiceImpl extends BaseCadAbstractAppService {

    @Autowired
    private WorkFlowService workFlowService;

    @Override
    protected void endWorkFlow(Order order) {
        // Ends the workflow by order id, tagged with the DESIGN_UPCAD record type.
        workFlowService.endSoftWare(order.getId(), FlowRecordTypeEnum.DESIGN_UPCAD);
    }

    @Override
    public Object cadType() {
        return 1;
    }

    @Override
    public SoftWare type() {
        return SoftWareType.DESIGNER;
    }
}
