/*
 * Finds CNC controllers by UDP broadcast, switches them to this server or back to offline, and
 * reconnects controllers that were last bound to this server. The local interface list lives in an
 * AtomicReference. scanCnc sends with the current list and then refreshes it on a background
 * thread through the injected service, so the fresh list only applies to the next scan. connectCnc
 * sends a switch-mode request carrying this host's hotspot name and server port, then polls
 * RunnerStatusHolder for about ten seconds. tryReconnect calls connectCnc for each matching
 * controller. Scan results are de-duplicated by ip and cnc mark, and equipment whose status is "5"
 * is dropped.
 */
package com.prinono.updentalpro.service.impl;

import com.prinono.chair.saas.uplink.cncServer.constants.EquipmentTypeEnum;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncMsgPushService;
import com.prinono.cnc.networkhandler.model.dto.CncScanEquipmentDto;
import com.prinono.cnc.networkhandler.model.enums.SockPushPrefixTypes;
import com.prinono.cnc.networkhandler.model.response.CncScanRes;
import com.prinono.cnc.networkhandler.model.response.SwitchModeResp;
import com.prinono.cnc.networkhandler.operation.UDPSendService;
import com.prinono.cnc.networkhandler.packet.exception.NoUDPResponseException;
import com.prinono.cnc.networkhandler.utils.NetUtil;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.frame.persistcache.PersistCache;
import com.prinono.updentalpro.frame.persistcache.PersistKey;
import com.prinono.updentalpro.frame.runnerevent.RunnerStatusHolder;
import com.prinono.updentalpro.pojo.dto.CncUdpScanDto;
import com.prinono.updentalpro.pojo.dto.CncUdpScanEquipmentDto;
import com.prinono.updentalpro.pojo.dto.WebSocket;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.pojo.request.ConnectCncReq;
import com.prinono.updentalpro.repository.MillEquipmentRepository;
import com.prinono.updentalpro.service.CncUdpOperateService;
import com.prinono.updentalpro.service.HotSpotService;
import com.prinono.updentalpro.service.WebSocketService;
import com.prinono.updentalpro.util.BeanCopierUtil;

import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class CncUdpOperateServiceImpl implements CncUdpOperateService {

    private static final Logger log = LoggerFactory.getLogger(CncUdpOperateServiceImpl.class);

    /**
     * Starts as an empty list, so a scan made before setLocalAddr has run sends with no local
     * addresses.
     */
    private final AtomicReference<List<InetAddress>> localIpsReference = new AtomicReference<>(new ArrayList<>());

    @Autowired
    private UDPSendService udpSendService;

    @Autowired
    private HotSpotService hotSpotService;

    @Autowired
    private ServerProperties serverProperties;

    @Autowired
    private WebSocketService webSocketService;

    @Autowired
    private PersistCache persistCache;

    /**
     * The CncUdpOperateService bean that scanCnc's refresh thread uses to call setLocalAddr.
     */
    @Autowired
    private CncUdpOperateService cncUdpOperateService;


    @Autowired
    private MillEquipmentRepository millEquipmentRepository;
    @Autowired
    private CncMsgPushService cncMsgPushService;
    @Autowired
    private RunnerStatusHolder runnerStatusHolder;


    @Override
    public void setLocalAddr(List<InetAddress> list) {
        // Replaces the whole list in one step, so a concurrent scan sees either the old list or
        // the new one.
        this.localIpsReference.set(list);
    }


    @Override
    public List<CncUdpScanDto> scanCnc(int timeout) {
        List<CncScanRes> list = udpSendService.scanCnc(localIpsReference.get(), timeout);
        log.info("cnc响应信息{}", list);

        List<CncUdpScanDto> result = buildCncUdpScanDto(list);
        // Drops controllers with no equipment left, including those whose equipment all had status
        // "5" and were removed in buildCncUdpScanDto.
        result = result.stream().filter(c -> !c.getEquipments().isEmpty()).collect(Collectors.toList());
        log.info("组装后的cnc信息{}", result);
        // 判断ws是否连接；则表示被前一次连接
        setIsConnectedLocal(result);

        // 刷新本机 ip
        Thread thread = new Thread(() -> {
            try {
                List<InetAddress> iplist = NetUtil.getAllInterface();
                cncUdpOperateService.setLocalAddr(iplist);
            } catch (SocketException e) {
                throw new RuntimeException(e);
            }
        });
        thread.start();

        return result;
    }

    private void setIsConnectedLocal(List<CncUdpScanDto> result) {
        for (CncUdpScanDto dto : result) {
            WebSocket webSocket = webSocketService.get(SockPushPrefixTypes.CNC_EQUIPMENT.getPrefix(), dto.getCncMark());
            dto.setIsConnectedLocal(webSocket != null);
            if (dto.getIsConnectedLocal()) {
                // Replaces the rid-based connected hostname from the scan with this machine's
                // hotspot name.
                String hotSpotName = hotSpotService.getMyHotSpot().getHotSpotName();
                dto.setConnectedHostname(hotSpotName);
            }
        }
    }

    @Override
    public SwitchModeResp connectCnc(ConnectCncReq req) {
        String localName = hotSpotService.getMyHotSpot().getHotSpotName();
        Integer localPort = serverProperties.getPort();

        try {
            // disConnectCnc makes the same call with 1 to switch a controller offline.
            SwitchModeResp switchModeResp = udpSendService.switchMode(req.getIp(), localName, localPort, 3, 1000);
            log.info("推送cnc切换模式请求主机名{}", localName);

            // Checks once, then sleeps one second between up to ten further checks. The response
            // is returned whether or not the runner finished. For example, if the runner completes
            // after 3 seconds, the call returns after the third retry, and if it never completes,
            // it returns after about 10 seconds.
            boolean isCompleted = runnerStatusHolder.isCompleted(req.getIp());
            int retryCount = 0; // 用于计数重试次数
            while (!isCompleted && retryCount < 10) {
                try {
                    Thread.sleep(1000); // 等待1秒
                    isCompleted = runnerStatusHolder.isCompleted(req.getIp());
                    retryCount++;
                    log.info("ip等待cnc完成: " + req.getIp()+",重试次数:"+retryCount);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            return switchModeResp;
        } catch (NoUDPResponseException e) {
            log.error("连接cnc没有获取到响应: ", e);
            throw new BusinessRuntimeException(StateCodeEnum.CNC_UDP_CONNECT_TIMEOUT);
        }
    }





    @Override
    public void tryReconnect() {
        // Scans with a fixed 1000 timeout and returns quietly when nothing responds.
        List<CncScanRes> list = udpSendService.scanCnc(localIpsReference.get(), 1000);
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        // The persisted server id is compared with each controller's frontId to find controllers
        // last connected to this server.
        String serverId = persistCache.get(PersistKey.SERVER_ID);

        for (CncScanRes cncScanRes : list) {
            // 有设备 而且当前没有被连接 且 上次是连接当前服务
            if (!(CollectionUtils.isEmpty(cncScanRes.getCnc().getEquipments()))
                    && !(StringUtils.hasText(cncScanRes.getCnc().getRid()))
                    && serverId.equals(cncScanRes.getCnc().getFrontId())) {
                log.info("发现上次的加工机，执行连接：{}", cncScanRes);
                ConnectCncReq req = new ConnectCncReq();
                req.setIp(cncScanRes.getIp());
                // Matching controllers are connected one at a time, and each may block for up to
                // about ten seconds. A BusinessRuntimeException from one of them ends the loop.
                connectCnc(req);
            }
        }
    }



    @Override
    public void disConnectCnc(Long equipmentId) {
        String localName = hotSpotService.getMyHotSpot().getHotSpotName();
        Integer localPort = serverProperties.getPort();
        // The equipment row supplies the CNC ip. With a blank ip the UDP call is skipped and only
        // the notifications are sent.
        MillEquipment equipment = millEquipmentRepository.getById(equipmentId);
        String cncIp = equipment.getCncIp();
        if (org.apache.commons.lang3.StringUtils.isNotBlank(cncIp)) {
            // A failed offline switch is logged and swallowed so that both notifications still go
            // out.
            try {
                log.info("切换成离线模式：{}", cncIp);
                udpSendService.switchMode(cncIp, localName, localPort, 1, 1000);
            } catch (Exception e) {
                log.info("切换成离线模式失败");
            }
        }
        log.info("加工机离线：{}", equipmentId);
        //通知加工机列表变化
        cncMsgPushService.equipment_list_change(equipment.getId());
        log.info("更新加工机：{}", equipmentId);
        //通知加工机状态变化
        cncMsgPushService.equipment_status_change(equipment.getId());

    }

    private List<CncUdpScanDto> buildCncUdpScanDto(List<CncScanRes> list) {
        List<CncUdpScanDto> result = new ArrayList<>();
        Set<String> ips = new HashSet<>();
        Set<String> cncMarks = new HashSet<>();
        for (CncScanRes cncScanRes : list) {
            // The first response for each ip and each cnc mark wins. For example, responses A
            // (ip1, mark X) and B (ip2, mark X) keep A and skip B.
            if (ips.contains(cncScanRes.getIp()) || cncMarks.contains(cncScanRes.getCnc().getCncMark())) {
                continue;
            }
            CncUdpScanDto dto = new CncUdpScanDto();
            dto.setIp(cncScanRes.getIp());
            dto.setPort(cncScanRes.getPort());
            // The controller id becomes the hostname, rid becomes the connected hostname, and
            // frontId becomes the last connected service id.
            dto.setHostname(cncScanRes.getCnc().getId());
            dto.setConnectedHostname(cncScanRes.getCnc().getRid());
            dto.setLastConnectedServiceId(cncScanRes.getCnc().getFrontId());
            dto.setCncMark(cncScanRes.getCnc().getCncMark());
            dto.setType(cncScanRes.getCnc().getType());
            dto.setVer(cncScanRes.getCnc().getVer());
            if (CollectionUtils.isEmpty(cncScanRes.getCnc().getEquipments())) {
                dto.setEquipments(Collections.emptyList());
            } else {
                // 排除状态为5的设备
                List<CncScanEquipmentDto> equipments = cncScanRes.getCnc().getEquipments().stream().filter(e -> !"5".equals(e.getStatus())).collect(Collectors.toList());
                dto.setEquipments(buildEquipments(equipments));
            }
            result.add(dto);
            ips.add(cncScanRes.getIp());
            cncMarks.add(cncScanRes.getCnc().getCncMark());
        }
        return result;
    }

    private List<CncUdpScanEquipmentDto> buildEquipments(List<CncScanEquipmentDto> equipments) {
        return equipments.stream().map(e -> {
            CncUdpScanEquipmentDto d = BeanCopierUtil.copy(e, CncUdpScanEquipmentDto.class);
            // Type is derived from the sub model through getTypeByMark and overwrites any type
            // copied from the scan entry.
            d.setType(EquipmentTypeEnum.getTypeByMark(e.getSubModel()));
            return d;
        }).collect(Collectors.toList());
    }

}
