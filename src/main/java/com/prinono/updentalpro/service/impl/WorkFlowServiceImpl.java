/*
 * Records an order's workflow steps in the repository and reads them back for display. Starting a
 * step creates it with a start time only if no step of that type exists. Ending stamps the end
 * time, and for three software types it first creates a missing step. Tooth steps are saved
 * already finished. Reads can filter to displayable steps, then fill blank receiving-company names
 * from a remote lookup and turn refused-file paths into full URLs on the local host.
 */
package com.prinono.updentalpro.service.impl;

import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchWorkFlowDto;
import com.prinono.updentalpro.pojo.entity.WorkFlow;
import com.prinono.updentalpro.repository.WorkFlowRepository;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.MinIoService;
import com.prinono.updentalpro.service.WorkFlowService;
import com.prinono.updentalpro.util.DateUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
public class WorkFlowServiceImpl implements WorkFlowService {

    @Autowired
    private WorkFlowRepository workFlowRepository;

    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;

    @Autowired
    private MinIoService minIoService;

    @Autowired
    private HttpServletRequest httpServletRequest;


    @Override
    public List<WorkFlow> getWorkFlowList(Long orderId) {
        //查询
        List<WorkFlow> workFlows = workFlowRepository.listByOrderId(orderId);
        return supplementWorkFlowList(workFlows);
    }

    /**
     * Keeps displayable step types, plus step types that need completion only once they have an
     * end time; the rest is the same enrichment as getWorkFlowList.
     */
    @Override
    public List<WorkFlow> getWorkFlowListV2(Long orderId) {
        //查询
        List<WorkFlow> workFlows = workFlowRepository.listByOrderId(orderId);
        // 增加过滤，只展示可展示的流程，需完成的流程在完成时进行展示
        workFlows = workFlows.stream().filter(o -> FlowRecordTypeEnum.isDisplayWorkFlow(o.getType())
                || (FlowRecordTypeEnum.needCompleteWorkFlow(o.getType()) && o.getEndTime() != null)).collect(Collectors.toList());
        return supplementWorkFlowList(workFlows);
    }

    @Nullable
    private List<WorkFlow> supplementWorkFlowList(List<WorkFlow> workFlows) {
        // A null or empty list is returned unchanged, which is why the result is marked nullable.
        if (CollectionUtils.isEmpty(workFlows)) {
            return workFlows;
        }
        Set<Long> companyIds = workFlows.stream().filter(workFlow -> !ObjectUtils.isEmpty(workFlow.getReceiveCompanyId()))
                .map(WorkFlow::getReceiveCompanyId).collect(Collectors.toSet());
        // When no step has a receiving company, the method returns early, so neither names nor
        // refused URLs are changed.
        if (CollectionUtils.isEmpty(companyIds)) {
            return workFlows;
        }
        //补充公司名称
        Map<Long, String> companyNameMap = new HashMap<>();
        // The remote name lookup runs only when a send-email, received or refused step has a blank
        // company name; otherwise the map stays empty and blank names become null.
        if (workFlows.stream().filter(t -> Arrays.asList(FlowRecordTypeEnum.SEND_EMAIL.code, FlowRecordTypeEnum.RECEIVED.code, FlowRecordTypeEnum.REFUSED.code).contains(t.getType()))
                .map(WorkFlow::getReceiveCompanyName).anyMatch(StringUtils::isBlank)) {
            companyNameMap = httpRemoteUrlService.getCompanyNameMapByIds(companyIds);
        }
        for (WorkFlow workFlow : workFlows) {
            if (StringUtils.isBlank(workFlow.getReceiveCompanyName())) {
                // Names already present are kept; a company id missing from the map gives null.
                workFlow.setReceiveCompanyName(companyNameMap.get(workFlow.getReceiveCompanyId()));
            }
            if (!CollectionUtils.isEmpty(workFlow.getRefusedUrl())) {
                workFlow.getRefusedUrl().forEach(refusedUrlResp -> {
                    String ip = httpServletRequest.getLocalAddr().equals("0:0:0:0:0:0:0:1") ? "localhost" : httpServletRequest.getLocalAddr();
                    refusedUrlResp.setCloudUrl("http://" + ip + ":9000/up3d-local-bucket/" + refusedUrlResp.getCloudUrl());
                });
            }

        }
        return workFlows;
    }


    @Override
    public void endSoftWare(Long orderId, FlowRecordTypeEnum flowRecordTypeEnum) {
        WorkFlow workFlow = workFlowRepository.oneByOrderIdAndType(orderId, flowRecordTypeEnum.code);
        if (Objects.isNull(workFlow)) {
            // For milling, CADCAM processing and CADCAM design, a missing step is created through
            // startSoftWare and read again so it can be ended; other types with no step are left
            // alone.
            if (FlowRecordTypeEnum.MILLING.equals(flowRecordTypeEnum) || FlowRecordTypeEnum.PROCESSING_CADCAM.equals(flowRecordTypeEnum) || FlowRecordTypeEnum.DESIGN_CADCAM.equals(flowRecordTypeEnum)) {
                //如果有工单没有开始时间，则重启
                startSoftWare(orderId, flowRecordTypeEnum);
                workFlow = workFlowRepository.oneByOrderIdAndType(orderId, flowRecordTypeEnum.code);
            } else {
                // 直接返回
                return;
            }
        }
        workFlow.setEndTime(DateUtil.getNowTime());
        workFlowRepository.updateById(workFlow);
    }

    @Override
    public void startSoftWare(Long orderId, FlowRecordTypeEnum flowRecordTypeEnum) {
        // An existing step of this type for the order is left untouched, which keeps its first
        // start time.
        WorkFlow old = workFlowRepository.oneByOrderIdAndType(orderId, flowRecordTypeEnum.code);
        if (Objects.nonNull(old)) {
            return;
        }
        WorkFlow workFlow = new WorkFlow();
        workFlow.setOrderId(orderId);
        workFlow.setType(flowRecordTypeEnum.code);
        workFlow.setStartTime(DateUtil.getNowTime());
        workFlowRepository.save(workFlow);
    }

    @Override
    public void addToothWorkFlow(Long orderId, List<String> toothList, FlowRecordTypeEnum flowRecordTypeEnum) {
        // Unlike startSoftWare there is no existence check, so each call adds a new step. Its
        // start and end are both stamped with the current time, and it carries the given teeth.
        WorkFlow workFlow = new WorkFlow();
        workFlow.setOrderId(orderId);
        workFlow.setType(flowRecordTypeEnum.code);
        workFlow.setStartTime(DateUtil.getNowTime());
        workFlow.setEndTime(DateUtil.getNowTime());
        workFlow.setToothList(toothList);
        workFlowRepository.save(workFlow);
    }

    @Override
    public Integer getLastDesignSoftWare(Long orderId) {
        // 查询被设计的工具
        List<Integer> types = Arrays.asList(FlowRecordTypeEnum.DESIGN_CADCAM.code, FlowRecordTypeEnum.DESIGN_UPCAD.code, FlowRecordTypeEnum.CROWN_GENERATOR.code, FlowRecordTypeEnum.AI_CROWN.code);
        // Looks for a step whose type is one of the four design types; the result is -1 when none
        // is found, otherwise that step's type code.
        WorkFlow workFlow = workFlowRepository.oneByCondition(new SearchWorkFlowDto().setOrderId(orderId).setInType(types));
        if (Objects.isNull(workFlow)) {
            return -1;
        } else {
            return workFlow.getType();
        }
    }

}
