/*
 * Builds the chair launch file for the crown generator with fixed start flags. It registers under
 * the CROWN_GENERATOR code, and when a job ends it closes only that software's flow record.
 */
package com.prinono.updentalpro.service.impl.app;

import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.software.SoftWare;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.response.design.UPLinkChair;
import com.prinono.updentalpro.service.WorkFlowService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CrownGeneratorServiceImpl extends CadCamAbstractAppService {

    @Autowired
    private WorkFlowService workFlowService;

    @Override
    public UPLinkChair buildUpLinkChair(Long orderId, Integer processFile) {
        UPLinkChair upLinkChair = new UPLinkChair();
        // The flag values are fixed strings and are passed on as they are. Only processFile comes
        // from the caller, and processCloudFile is always 1.
        upLinkChair.setFirstStart("1");
        upLinkChair.setStartType("3");
        upLinkChair.setStep("1");
        upLinkChair.setProcessFile(processFile);
        upLinkChair.setProcessCloudFile(1);
        return upLinkChair;
    }

    @Override
    public SoftWare type() {
        return SoftWareType.CROWN_GENERATOR;
    }

    @Override
    protected void endWorkFlow(Order order) {
        // Unlike the AI crown service, no status record is marked finished here.
        workFlowService.endSoftWare(order.getId(), FlowRecordTypeEnum.CROWN_GENERATOR);
    }
}
