/*
 * Serves localNet/hotSpot endpoints to read and update this machine's hotspot settings, list the
 * devices connected to it, and connect to or disconnect from another device. The two read
 * endpoints fill in the IP from the local address of the incoming request. getHotSpot also checks
 * ConnectedHotSpotRepository to see whether the given client is recorded as connected. Updates and
 * connection changes go to HotSpotService and answer true once it returns.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.entity.ConnectedHotSpot;
import com.prinono.updentalpro.pojo.request.ConnectHotSpotReq;
import com.prinono.updentalpro.pojo.request.HotSpotReq;
import com.prinono.updentalpro.pojo.response.ConnectedHotSpotResp;
import com.prinono.updentalpro.pojo.response.HotSpotResp;
import com.prinono.updentalpro.repository.ConnectedHotSpotRepository;
import com.prinono.updentalpro.service.HotSpotService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("localNet/hotSpot")
public class HotSpotController {

    @Autowired
    private HotSpotService hotSpotService;

    /**
     * Spring injects a proxy that resolves to the request being handled on the current thread, so
     * this singleton can read per-request data.
     */
    @Autowired
    private HttpServletRequest httpServletRequest;

    /**
     * Read only by getHotSpot to look up connection records by client IP.
     */
    @Autowired
    private ConnectedHotSpotRepository connectedHotSpotRepository;

    /**
     * 获取自己的热点信息
     */
    @GetMapping("getMyHotSpot")
    public R<HotSpotResp> getMyHotSpot(){
        // The local address is the server interface the request arrived on, not the client's
        // address.
        String localAddr = httpServletRequest.getLocalAddr();
        // The IPv6 loopback "0:0:0:0:0:0:0:1" is reported as "localhost". setIp returns the
        // response object, which is what lets the call chain continue.
        return R.success(hotSpotService.getMyHotSpot().setIp("0:0:0:0:0:0:0:1".equals(localAddr)?"localhost":localAddr));
    }

    /**
     * 获取对方的热点信息
     */
    @GetMapping("getHotSpot")
    public R<HotSpotResp> getHotSpot(@RequestParam String clientIp){
        String localAddr = httpServletRequest.getLocalAddr();
        String ip = "0:0:0:0:0:0:0:1".equals(localAddr)?"localhost":localAddr;
        // isConnecting is true only when the service says clientIp is not local and at least one
        // ConnectedHotSpot row has that clientIp. The rest of the response describes this
        // machine's own hotspot.
        HotSpotResp hotSpotResp = hotSpotService.getMyHotSpot().setIp(ip).
                setIsConnecting(!hotSpotService.checkClientIpIsLocal(clientIp)&&!CollectionUtils.isEmpty(connectedHotSpotRepository.getByColumn(ConnectedHotSpot::getClientIp, clientIp)));
        return R.success(hotSpotResp);
    }

    /**
     * 修改自己的热点信息
     */
    @PostMapping("updateMyHotSpot")
    public R<Boolean> updateMyHotSpot(@RequestBody HotSpotReq hotSpotReq){
        hotSpotService.updateMyHotSpot(hotSpotReq);
        return R.success(Boolean.TRUE);
    }

    /**
     * 获取自己连接的热点信息（既被人连接的信息）
     */
    @GetMapping("getConnectedList")
    public R<List<ConnectedHotSpotResp>> getConnectedList(){
        return R.success(hotSpotService.getConnectedList());
    }

    /**
     * 连接对方热点
     */
    @PostMapping("connect")
    public R<Boolean> connect(@RequestBody ConnectHotSpotReq connectHotSpotReq){
        hotSpotService.connect(connectHotSpotReq);
        return R.success(Boolean.TRUE);
    }

    /**
     * 断开某个设备连接
     */
    @GetMapping("disConnect")
    public R<Boolean> disConnect(@RequestParam String clientIp, @RequestParam Integer type){
        // Both clientIp and type are required, and both are passed to the service unchanged.
        hotSpotService.disConnect(clientIp,type);
        return R.success(Boolean.TRUE);
    }
}
