/*
 * Keeps the single local hotspot record (name, password, whether clients may connect, whether a
 * password is required) and the list of client IPs that have joined it. Updating the hotspot can
 * reset discovery callback data, tell web sessions the hotspot dropped, mark every client
 * disconnected, and start or stop the server finder's connect mode. connect validates a client
 * against the stored record and stores one row per client IP. checkClientIpIsLocal is used by both
 * connect and getConnectedList so that this machine's own IPv4 addresses are never stored or
 * listed as clients.
 */
package com.prinono.updentalpro.service.impl;

import com.prinono.updentalpro.enums.SockPushPrefixEnum;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.enums.WebSocketForWebTypeEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.frame.serverfinder.ServerFinderService;
import com.prinono.updentalpro.pojo.entity.ConnectedHotSpot;
import com.prinono.updentalpro.pojo.entity.HotSpot;
import com.prinono.updentalpro.pojo.request.ConnectHotSpotReq;
import com.prinono.updentalpro.pojo.request.HotSpotReq;
import com.prinono.updentalpro.pojo.response.ConnectedHotSpotResp;
import com.prinono.updentalpro.pojo.response.HotSpotResp;
import com.prinono.updentalpro.repository.ConnectedHotSpotRepository;
import com.prinono.updentalpro.repository.HotSpotRepository;
import com.prinono.updentalpro.service.HotSpotService;
import com.prinono.updentalpro.service.SockPushForWebService;
import com.prinono.updentalpro.service.WebSocketService;
import com.prinono.updentalpro.util.NetUtil;
import com.prinono.updentalpro.util.RandomUtil;

import java.net.Inet4Address;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
public class HotSpotServiceImpl implements HotSpotService {
    private static final Logger log = LoggerFactory.getLogger(HotSpotServiceImpl.class);

    @Autowired
    private HotSpotRepository hotSpotRepository;

    @Autowired
    private ConnectedHotSpotRepository connectedHotSpotRepository;

    @Autowired
    private SockPushForWebService sockPushForWebService;

    @Autowired
    private HttpServletRequest httpServletRequest;

    @Autowired
    private ServerFinderService serverFinderService;

    @Autowired
    private WebSocketService webSocketService;

    /**
     * With no stored record, returns a fresh HotSpotResp holding only its own defaults; otherwise
     * copies the stored fields.
     */
    @Override
    public HotSpotResp getMyHotSpot() {
        HotSpotResp hotSpotResp = new HotSpotResp();
        HotSpot hotSpot = hotSpotRepository.getOne();
        if (ObjectUtils.isEmpty(hotSpot)) {
            return hotSpotResp;
        }
        // A blank stored name keeps whatever default name HotSpotResp starts with.
        hotSpotResp.setHotSpotName(StringUtils.isBlank(hotSpot.getName()) ? hotSpotResp.getHotSpotName() : hotSpot.getName());
        hotSpotResp.setPassword(hotSpot.getPassword());
        hotSpotResp.setIsConnectable(hotSpot.getIsConnectable());
        hotSpotResp.setIsNeedPassword(hotSpot.getIsNeedPassword());
        return hotSpotResp;
    }

    /**
     * Creates the record if none exists, then overwrites all four fields from the request, so null
     * request fields are stored as null.
     */
    @Override
    public void updateMyHotSpot(HotSpotReq hotSpotReq) {
        HotSpot hotSpot = hotSpotRepository.getOne();
        if (ObjectUtils.isEmpty(hotSpot)) {
            hotSpot = new HotSpot();
        }


        // Must run before the setters below, because it compares the stored values with the
        // request; a changed name or password requirement clears the server finder's callback
        // data.
        if (!StringUtils.equals(hotSpot.getName(), hotSpotReq.getHotSpotName()) || !Objects.equals(hotSpot.getIsNeedPassword(), hotSpotReq.getIsNeedPassword())) {
            serverFinderService.removeCallbackData();
        }
        // Kept before the overwrite so the password change check below can see the previous value.
        String oldPassword = hotSpot.getPassword();
        hotSpot.setName(hotSpotReq.getHotSpotName());
        hotSpot.setPassword(hotSpotReq.getPassword());
        hotSpot.setIsConnectable(hotSpotReq.getIsConnectable());
        hotSpot.setIsNeedPassword(hotSpotReq.getIsNeedPassword());
        hotSpotRepository.saveOrUpdate(hotSpot);
        // 如果修改了密码，或者不允许连接，则将所有连接的 IP 设置为 false
        if ((hotSpot.getIsNeedPassword() && !StringUtils.equals(hotSpotReq.getPassword(), oldPassword)) || !hotSpotReq.getIsConnectable()) {
            Map<String, Object> comm = new HashMap<>();
            comm.put("type", WebSocketForWebTypeEnum.HOT_SPOT_DISCONNECTED.type);
            comm.put("msg", hotSpot.getName());
            comm.put("random", RandomUtil.getRandomFour());
            // Pushes to web sessions under the WEB prefix, leaving out the sessions keyed by this
            // machine's own IPv4 addresses.
            webSocketService.sendMessageExcludeSids(SockPushPrefixEnum.WEB.prefix, NetUtil.getLocalIp4Addresses(), comm);
            // Every stored client row is set to not connected, so clients must call connect again.
            connectedHotSpotRepository.updateBatchIsConnect(false);
        }
        // Reads the saved record back from the repository; true starts the finder's connect mode
        // and false stops it.
        if (hotSpotRepository.getOne().getIsConnectable()) {
            // 让流动扫描器可以连接
            serverFinderService.startConnect();
        } else {
            // 让流动扫描器不可以连接
            serverFinderService.stopConnect();
        }
    }

    /**
     * Keeps rows whose isConnect is true and whose IP is not local; a blank IP counts as local and
     * is dropped. An empty result returns Collections.emptyList(), which cannot be modified.
     */
    @Override
    public List<ConnectedHotSpotResp> getConnectedList() {
        List<ConnectedHotSpot> list = connectedHotSpotRepository.list()
                .stream()
                .filter(ConnectedHotSpot::getIsConnect)
                .filter(e -> !checkClientIpIsLocal(e.getClientIp()))
                .collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(list)) {
            return list.stream().map(e -> new ConnectedHotSpotResp().setHotSpotName(e.getClientHotSpotName()).setIp(e.getClientIp()))
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    /**
     * Throws HOTSPOT_UNCONNECTABLE when no record exists or connecting is off, and
     * HOTSPOT_PASSWORD_ERROR when a required password is blank or differs ignoring case, e.g.
     * "Abc" matches stored "aBC".
     */
    @Override
    public void connect(ConnectHotSpotReq connectHotSpotReq) {
        Optional<HotSpot> hotSpotOptional = Optional.ofNullable(hotSpotRepository.getOne());
        HotSpot hotSpot;
        // The assignment sits inside the condition and runs only when the Optional is present,
        // because the || stops at the first true operand.
        if (!hotSpotOptional.isPresent() || !(hotSpot = hotSpotOptional.get()).getIsConnectable()) {
            throw new BusinessRuntimeException(StateCodeEnum.HOTSPOT_UNCONNECTABLE);
        }
        // 需要密码时校验密码
        if (hotSpotOptional.map(HotSpot::getIsNeedPassword).orElse(false) && (StringUtils.isBlank(connectHotSpotReq.getPassword()) || !connectHotSpotReq.getPassword().equalsIgnoreCase(hotSpot.getPassword()))) {
            throw new BusinessRuntimeException(StateCodeEnum.HOTSPOT_PASSWORD_ERROR);
        }
        // A blank or local IP passes the checks but is not stored.
        if (checkClientIpIsLocal(connectHotSpotReq.getClientIp())) {
            return;
        }
        // Deleting rows for the IP before saving leaves at most one row for that IP from this
        // path.
        connectedHotSpotRepository.removeByColumn(ConnectedHotSpot::getClientIp, connectHotSpotReq.getClientIp());
        connectedHotSpotRepository.save(new ConnectedHotSpot().setClientIp(connectHotSpotReq.getClientIp()).setClientHotSpotName(connectHotSpotReq.getClientHotSpotName()));
    }

    /**
     * Blank input returns true. Otherwise the IP must equal, as an exact string, the host address
     * of one of the local IPv4 addresses; if listing the interfaces throws SocketException, the
     * error is logged and false is returned.
     */
    @Override
    public boolean checkClientIpIsLocal(String clientIp) {
        if (StringUtils.isBlank(clientIp)) {
            return true;
        }
        try {
            List<Inet4Address> addressList = NetUtil.getLocalIp4AddressFromNetworkInterface();
            for (Inet4Address address : addressList) {
                if (address.getHostAddress().equals(clientIp)) {
                    return true;
                }
            }
        } catch (SocketException e) {
            log.error("获取本机地址列表出错:", e);
        }
        return false;
    }

    /**
     * Always marks rows with this IP as not connected and pushes a count change event. Type 1 also
     * pushes HOT_SPOT_DISCONNECTED carrying the hotspot name, or the local host name when no
     * record exists.
     */
    @Override
    public void disConnect(String clientIp, Integer type) {
        connectedHotSpotRepository.updateIsConnectByIP(clientIp, false);
        if (null != type && type == 1) {
            sockPushForWebService.pushWeb(WebSocketForWebTypeEnum.HOT_SPOT_DISCONNECTED.type, clientIp, Optional.ofNullable(hotSpotRepository.getOne()).map(HotSpot::getName).orElse(NetUtil.getLocalName()));
        }
        // The IPv6 loopback form of the local address is reported as "localhost"; any other
        // address is passed through as is.
        sockPushForWebService.pushWeb(WebSocketForWebTypeEnum.HOT_SPOT_CONNECTED_NUM_CHANGE.type, httpServletRequest.getLocalAddr().equals("0:0:0:0:0:0:0:1") ? "localhost" : httpServletRequest.getLocalAddr(), clientIp + "disConnect!");
    }
}
