/*
 * Supplies the ExoCAD-specific pieces that the shared CAD base service calls: the software type,
 * the workflow step closed when the job ends, a fixed CAD type value, and the names of per-tooth
 * design files. Design and implant names are built the same way, as order id, tooth number and a
 * repair-type word joined by dashes, with "_cad" appended. The repair-type word comes from a
 * private lookup that maps style codes to fixed English terms.
 */
package com.prinono.updentalpro.service.impl.app;

import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.StyleTypeEnum;
import com.prinono.updentalpro.enums.software.SoftWare;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.service.WorkFlowService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Exo 牙体
 */
@Service
public class ExoCadServiceImpl extends BaseCadAbstractAppService {

    @Autowired
    private WorkFlowService workFlowService;

    @Override
    protected SoftWare type() {
        return SoftWareType.EXO_CAD;
    }
    @Override
    protected void endWorkFlow(Order order) {
        // Closes the workflow using the ExoCAD design record type, keyed by the order's id.
        workFlowService.endSoftWare(order.getId(), FlowRecordTypeEnum.DESIGN_EXOCAD);
    }

    @Override
    protected Object cadType() {
        // Returned as a boxed Integer because the base contract declares Object.
        return 1;
    }

    @Override
    protected String designFileName(Tooth tooth) {
        // For example, order 123, tooth "11" and a full-crown repair give "123-11-crown_cad". An
        // unmapped repair type gives "123-11-_cad".
        return tooth.getOrderId() + "-" + tooth.getNumber() + "-" + repairTypeConvert(tooth.getRepairType())  + "_cad";
    }

    @Override
    protected String implantFilename(Tooth plant) {
        // Builds exactly the same pattern as designFileName, so an implant tooth and a design
        // tooth with equal fields get equal names.
        return plant.getOrderId() + "-" + plant.getNumber() + "-" + repairTypeConvert(plant.getRepairType())  + "_cad";
    }


    /**
     * Checks the codes one by one and returns the first match. A null repairType throws
     * NullPointerException at the first equals call.
     */
    private String repairTypeConvert(Integer repairType) {
        if (repairType.equals(StyleTypeEnum.TOOTH_FULLCROWN_TYPE.code)) {
            return "crown";
        }
        if (repairType.equals(StyleTypeEnum.TOOTH_INLAY_TYPE.code)) {
            return "inlay";
        }
        if (repairType.equals(StyleTypeEnum.TOOTH_VENEER_TYPE.code)) {
            return "veneer";
        }
        if (repairType.equals(StyleTypeEnum.TOOTH_HIGH_INLAY_TYPE.code)) {
            return "onlay";
        }
        if (repairType.equals(StyleTypeEnum.TOOTH_PERSONALIZE_ABUTMENT_TYPE.code)) {
            return "onlyAbutment";
        }
        if (repairType.equals(StyleTypeEnum.TOOTH_BRIDGE_TYPE.code)) {
            return "bridge";
        }
        if (repairType.equals(StyleTypeEnum.TOOTH_SCREWRETAINED_TYPE.code)) {
            // Screw-retained maps to an empty word, the same result as an unmatched code.
            return "";
        }
        if (repairType.equals(StyleTypeEnum.TOOTH_CROWNBACKCUT_TYPE.code)) {
            return "reduceCoping";
        }
        if (repairType.equals(StyleTypeEnum.TOOTH_INNERCROWN_BRIDGE_TYPE.code)) {
            return "copingPontic";
        }
        if (repairType.equals(StyleTypeEnum.TOOTH_CROWNBACKCUT_BRIDGE_TYPE.code)) {
            return "reduceCopingPontic";
        }
        if (repairType.equals(StyleTypeEnum.TOOTH_WAX_FULLCROWN_TYPE.code)) {
            return "waxCrown";
        }
        if (repairType.equals(StyleTypeEnum.TOOTH_ROD_CLAMP_TYPE.code)) {
            return "bar";
        }
        if (repairType.equals(StyleTypeEnum.TOOTH_WAX_BRIDGE_TYPE.code)) {
            return "waxPontic";
        }
        if (repairType.equals(StyleTypeEnum.TOOTH_INNERCROWN_TYPE.code)) {
            return "coping";
        }
        if (repairType.equals(StyleTypeEnum.TOOTH_FULLCROWN_BRIDGE_TYPE.code)) {
            return "crownPontic";
        }
        // Fallback for any code not listed above, which leaves an empty segment before "_cad".
        return "";
    }

}
