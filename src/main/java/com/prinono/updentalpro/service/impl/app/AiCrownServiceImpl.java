/*
 * Prepares the input for AI crown generation and settles each generation job when it ends.
 * buildOrderUPCADInputEntity takes the parent's entity and loads the system default parameters
 * once. For crowns, veneers and inlays it either saves the order's own parameters or puts those
 * defaults on every style entry of that kind. callBack runs the parent's handling, then deducts AI
 * crown quota by the number of distinct design units uploaded. Temp files go under the crown
 * generator's folder, not under this service's own software folder.
 */
package com.prinono.updentalpro.service.impl.app;

import com.alibaba.fastjson.JSON;
import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.StyleTypeEnum;
import com.prinono.updentalpro.enums.software.SoftWare;
import com.prinono.updentalpro.pojo.dto.AICrownGenerateParameterDto;
import com.prinono.updentalpro.pojo.dto.SourceDataDto;
import com.prinono.updentalpro.pojo.dto.callback.CadCallBack;
import com.prinono.updentalpro.pojo.entity.AICrownGenerateParameter;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.response.SysAICrownGenerateParameterResp;
import com.prinono.updentalpro.pojo.response.design.InlayEntity;
import com.prinono.updentalpro.pojo.response.design.OrderUPCADInputEntity;
import com.prinono.updentalpro.repository.AiCrownStatusRepository;
import com.prinono.updentalpro.service.AICrownGenerateParameterService;
import com.prinono.updentalpro.service.OrderService;
import com.prinono.updentalpro.service.ProductAuthService;
import com.prinono.updentalpro.service.WorkFlowService;
import com.prinono.updentalpro.util.BeanCopierUtil;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AiCrownServiceImpl extends BaseCadAbstractAppService {

    @Autowired
    private OrderService                         orderService;
    @Autowired
    private WorkFlowService                      workFlowService;
    @Autowired
    private AiCrownStatusRepository              aiCrownStatusRepository;
    @Autowired
    private AICrownGenerateParameterService      aiCrownGenerateParameterService;
    @Autowired
    private ProductAuthService                   productAuthService;

    /**
     * The temp folder lives under the crown generator's software folder.
     */
    @Override
    public String tempAbsolutePath(Long orderId, String rootPath) {
        // Example: rootPath "D:\data" and patient folder "P" give "D:\data\P\" plus the crown
        // generator local name, then "\UP_Temp\", each part ending in a backslash.
        return rootPath + SEPARATOR + orderService.patientLocalName(orderId) + SEPARATOR + SoftWareType.CROWN_GENERATOR.getLocalName() + SEPARATOR + UP_TEMP + SEPARATOR;
    }

    @Override
    public OrderUPCADInputEntity buildOrderUPCADInputEntity(SourceDataDto sourceDataDto) {
        OrderUPCADInputEntity orderUPCADInputEntity = super.buildOrderUPCADInputEntity(sourceDataDto);
        // One lookup serves crown, veneer and inlay, so all three fall back to the same snapshot
        // of system settings.
        SysAICrownGenerateParameterResp sys = aiCrownGenerateParameterService.getSys();
        // The entity-level crown parameter is always the system default, even when the order
        // supplies its own crown parameters.
        orderUPCADInputEntity.setAiCrownGenerateParameter(sys.getCrown());
        handleAiCrown(sourceDataDto, orderUPCADInputEntity, sys);
        handleVeneer(sourceDataDto.getVeneer(), sourceDataDto, StyleTypeEnum.TOOTH_VENEER_TYPE, orderUPCADInputEntity.getVeneers(), sys.getVeneer());
        handleVeneer(sourceDataDto.getInlay(), sourceDataDto, StyleTypeEnum.TOOTH_INLAY_TYPE, orderUPCADInputEntity.getInlayStyles(), sys.getInlay());
        return orderUPCADInputEntity;
    }

    /**
     * With order parameters present, it saves a copy tagged with the order id and the style type
     * code and leaves the list entries untouched. Otherwise every entry in the given list gets the
     * system parameters, so a non-null dto and the defaults are never both applied.
     */
    private void handleVeneer(AICrownGenerateParameterDto dto, SourceDataDto sourceData, StyleTypeEnum typeEnum, List<InlayEntity> inlayStyles, AICrownGenerateParameterDto sys) {
        if (Objects.nonNull(dto)) {
            aiCrownGenerateParameterService.save(
                    BeanCopierUtil.copy(dto, AICrownGenerateParameter.class)
                            .setOrderId(sourceData.getOrderId()).setType(typeEnum.code)
            );
        } else {
            inlayStyles.forEach(t -> t.setAiCrownGenerateParameter(sys));
        }
    }

    /**
     * Same rule as handleVeneer for full crowns. The saved record carries TOOTH_FULLCROWN_TYPE,
     * and the fallback uses the crown part of the system settings on each crown style.
     */
    private void handleAiCrown(SourceDataDto sourceDataDto, OrderUPCADInputEntity orderUPCADInputEntity, SysAICrownGenerateParameterResp sys) {
        if (Objects.nonNull(sourceDataDto.getCrown())) {
            aiCrownGenerateParameterService.save(
                    BeanCopierUtil.copy(sourceDataDto.getCrown(), AICrownGenerateParameter.class)
                            .setOrderId(sourceDataDto.getOrderId()).setType(StyleTypeEnum.TOOTH_FULLCROWN_TYPE.code)
            );
        } else {
            orderUPCADInputEntity.getCrownStyles().forEach(t -> t.setAiCrownGenerateParameter(sys.getCrown()));
        }

    }

    @Override
    protected void endWorkFlow(Order order) {
        // The AI_CROWN flow record is closed before the order's AI crown status is marked
        // finished.
        workFlowService.endSoftWare(order.getId(), FlowRecordTypeEnum.AI_CROWN);
        aiCrownStatusRepository.updateFinish(order.getId());
    }

    @Override
    public Boolean callBack(String json) {
        // The parent handles the callback first, so quota is deducted only after that handling
        // returns without throwing.
        super.callBack(json);
        CadCallBack cadCallBack = JSON.parseObject(json, CadCallBack.class);
        // A Set removes repeated design unit ids. Uploads for units "5", "5" and "7" give {5, 7},
        // and 2 is deducted. A non-numeric id makes Long.valueOf throw before any deduction.
        Set<Long> collect = cadCallBack.getCallBack().getUploadFiles()
                .stream().map(CadCallBack.UploadFiles::getDesginUnitUuid)
                .map(Long::valueOf).collect(Collectors.toSet());
        productAuthService.deductAiCrownNumber(collect.size());
        return Boolean.TRUE;
    }

    @Override
    protected Object cadType() {
        return "0";
    }

    @Override
    protected SoftWare type() {
        // This code is the key under which the base class registers this instance.
        return SoftWareType.AI_CROWN;
    }

}
