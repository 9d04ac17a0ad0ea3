/*
 * A job that runs on a fixed delay and pulls order status records from a remote service for the
 * current company, matching each one to a local order by its public id. For each match it saves a
 * local copy and moves any refused-file paths into new private storage paths. It then writes a
 * workflow row for the selected statuses and reports the remote record as synced. Records with no
 * local order are skipped and never reported.
 */
package com.prinono.updentalpro.task;

import com.prinono.updentalpro.enums.DHOrderStatusEnum;
import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.frame.interceptor.TokenContextHolder;
import com.prinono.updentalpro.pojo.entity.LocalDhSentOrders;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.WorkFlow;
import com.prinono.updentalpro.pojo.response.RefusedUrlResp;
import com.prinono.updentalpro.repository.LocalDhSentOrdersRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.WorkFlowRepository;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.OSSService;
import com.prinono.updentalpro.util.BeanCopierUtil;
import com.prinono.updentalpro.util.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Component
public class SysDhSentOrdersTask {

    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;

    @Autowired
    private OrderRepository orderRepository;

    @Autowired
    private WorkFlowRepository workFlowRepository;

    @Autowired
    private LocalDhSentOrdersRepository localDhSentOrdersRepository;

    @Autowired
    private OSSService ossService;


    /**
     * 订单状态同步
     */
    @Scheduled(fixedDelay = 60 * 1000)
    public void localDhSentOrders() {
        // With no company id in the TokenContextHolder there is nothing to fetch, and the run
        // ends.
        if(Objects.isNull(TokenContextHolder.getCompanyId())){
            return;
        }
        //获取线上订单状态
        List<LocalDhSentOrders> localDhSentOrders = httpRemoteUrlService.needSysData(TokenContextHolder.getCompanyId());
        if (CollectionUtils.isEmpty(localDhSentOrders)) {
            return;
        }
        List<Long> publicOrderIds = localDhSentOrders.stream().map(LocalDhSentOrders::getOrderId).collect(Collectors.toList());
        // The map is keyed by public order id, which is the orderId carried by the remote records.
        Map<Long, Order> orderMap = orderRepository.mapByPublicId(publicOrderIds);


        for (LocalDhSentOrders publicLocalDhSentOrders : localDhSentOrders) {
            Order order = orderMap.get(publicLocalDhSentOrders.getOrderId());
            if (ObjectUtils.isEmpty(order)) {
                continue;
            }
            //底包本地订单更新
            LocalDhSentOrders localLocalDhSentOrders = BeanCopierUtil.copy(publicLocalDhSentOrders, LocalDhSentOrders.class);
            // The copy drops the remote row id and swaps in the local order id, so the stored row
            // points at the local order.
            localLocalDhSentOrders.setId(null);
            localLocalDhSentOrders.setOrderId(order.getId());
            localDhSentOrdersRepository.save(localLocalDhSentOrders);


            //拒绝的url修改为私有云地址
            if(!CollectionUtils.isEmpty(localLocalDhSentOrders.getRefusedUrl())){
                List<String> minioPathList = new ArrayList<>();
                for (String ossPath : localLocalDhSentOrders.getRefusedUrl()) {
                    // For ossPath "a/b/x.png" and order id 42 this gives
                    // "updental/42refusedUrl<uuid>/x.png". There is no separator between the id
                    // and "refusedUrl". The random UUID keeps repeated file names apart. A path
                    // with no "/" keeps its whole string as the file name.
                    String minioPath = "updental/" + order.getId() + "refusedUrl" + UUID.randomUUID() + "/" + ossPath.substring(ossPath.lastIndexOf("/") + 1);
                    minioPathList.add(minioPath);
                    //转存minio
                    ossService.transferAliossToMinio(ossPath, minioPath, false);
                }
                localLocalDhSentOrders.setRefusedUrl(minioPathList);
                // This second write replaces the stored refused URLs with the new paths on the row
                // saved above.
                localDhSentOrdersRepository.updateById(localLocalDhSentOrders);
            }

            //工作流同步
            insetWorkFlow(order.getId(), localLocalDhSentOrders);
            //上报成功
            httpRemoteUrlService.sysSuccess(publicLocalDhSentOrders.getId());
        }

    }

    /**
     * Maps a remote status to a workflow type; any status other than received, refused or finished
     * becomes SEND_EMAIL. A null status throws at the equals call.
     */
    private Integer transformFlowStratus(Integer publicStatus) {
        if (publicStatus.equals(DHOrderStatusEnum.RECEIVED.getStatus())) {
            return FlowRecordTypeEnum.RECEIVED.code;
        }

        if (publicStatus.equals(DHOrderStatusEnum.REFUSED.getStatus())) {
            return FlowRecordTypeEnum.REFUSED.code;
        }

        if (publicStatus.equals(DHOrderStatusEnum.FINISHED.getStatus())) {
            return FlowRecordTypeEnum.ORDER_FINISHED.code;
        }

        return FlowRecordTypeEnum.SEND_EMAIL.code;
    }

    private void insetWorkFlow(Long orderId, LocalDhSentOrders localDhSentOrders) {
        // Only statuses listed by needSys produce a workflow row; the rest are stored but leave no
        // workflow trace.
        if (!DHOrderStatusEnum.needSys().contains(localDhSentOrders.getStatus())) {
            return;
        }

        WorkFlow workFlow = new WorkFlow();
        workFlow.setOrderId(orderId);
        // Start and end both take the current time, so the entry marks a single moment.
        workFlow.setStartTime(DateUtil.getNowTime());
        workFlow.setEndTime(DateUtil.getNowTime());
        workFlow.setReceiveCompanyId(localDhSentOrders.getReceiveCompanyId());
        workFlow.setReceiveCompanyName(localDhSentOrders.getReceiveCompanyName());
        workFlow.setType(transformFlowStratus(localDhSentOrders.getStatus()));
        // Only refused orders carry a reason and URLs, and the URL list is empty rather than null
        // when no files came with the record.
        if (localDhSentOrders.getStatus().equals(DHOrderStatusEnum.REFUSED.getStatus())) {
            workFlow.setRefusedReason(localDhSentOrders.getRefuseReason());
            List<RefusedUrlResp> refusedUrlResps = new ArrayList<>();
            if (!CollectionUtils.isEmpty(localDhSentOrders.getRefusedUrl())) {
                localDhSentOrders.getRefusedUrl().forEach(url -> {
                    RefusedUrlResp refusedUrlResp = new RefusedUrlResp();
                    refusedUrlResp.setCloudUrl(url);
                    refusedUrlResps.add(refusedUrlResp);
                });
            }
            workFlow.setRefusedUrl(refusedUrlResps);
        }
        workFlowRepository.save(workFlow);
    }


}
