/*
 * Serves local-network connection endpoints under localNet/net: reporting local and remote
 * addresses, listing saved IPs, issuing and looking up tokens, server and version checks, and
 * online status. Most handlers delegate to NetService, TokenService, LocalNetClientService,
 * HttpRemoteUrlService or InstallConfigService and wrap the answer in R.success. The injected
 * HttpServletRequest supplies addresses and headers of the current call, so several results depend
 * on how the caller reached this host.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.pojo.dto.NetConnectionDto;
import com.prinono.updentalpro.pojo.entity.Token;
import com.prinono.updentalpro.pojo.request.TokenReq;
import com.prinono.updentalpro.pojo.request.VersionReq;
import com.prinono.updentalpro.pojo.response.NewestIpResp;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.InstallConfigService;
import com.prinono.updentalpro.service.LocalNetClientService;
import com.prinono.updentalpro.service.NetService;
import com.prinono.updentalpro.service.TokenService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("localNet/net")
public class NetController {
    private static final Logger log = LoggerFactory.getLogger(NetController.class);

    @Autowired
    private NetService netService;

    @Autowired
    private TokenService tokenService;

    /**
     * Spring injects a proxy bound to the current request, so each handler reads the addresses and
     * headers of the call it is serving even though the field belongs to a singleton.
     */
    @Autowired
    private HttpServletRequest httpServletRequest;
    @Autowired
    private LocalNetClientService localNetClientService;

    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;

    @Autowired
    private InstallConfigService installConfigService;

    @GetMapping("getLocalIp")
    public R<String> getLocalIp() {
        return R.success(netService.getLocalIp());
    }

    @PostMapping("token")
    public R<String> token(@RequestBody TokenReq tokenReq) {
        return R.success(tokenService.token(tokenReq));
    }

    @GetMapping("getTokenMessage")
    public R<Token> getTokenMessage() {
        log.info("web request token{}",httpServletRequest.getRemoteAddr());
        Token tokenEntity = tokenService.getTokenEntity();
        // Logs only whether a token exists, never its value.
        log.info("server response token, present: {}",tokenEntity != null);
        return R.success(tokenEntity);
    }

    //上次保存的ip
    //本机的ip
    @GetMapping("getLastTimeAndLocalIp")
    public R<List<NewestIpResp>> getNewestAndLocalIp(){
        // Order is fixed: the local address first with type 1, then the first saved IP with type
        // 2, then the rest with type 0; e.g. saved [A,B,C] gives local(1), A(2), B(0), C(0).
        List<NewestIpResp> respList = new ArrayList<>(2);
        // Only the full IPv6 loopback spelling becomes localhost; the compressed ::1 form is
        // passed through unchanged.
        respList.add(new NewestIpResp().setAddress(httpServletRequest.getLocalAddr().equals("0:0:0:0:0:0:0:1")?"localhost":httpServletRequest.getLocalAddr()).setType(1));
        List<String> ips;
        // A null or empty list returns just the local entry.
        if(CollectionUtils.isEmpty(ips = localNetClientService.getAllIpsDesc())){
            return R.success(respList);
        }
        respList.add(new NewestIpResp().setAddress(ips.get(0)).setType(2));
        // Removes the first IP from the list the service returned, so that list must be
        // modifiable; the loop then covers only the remaining entries.
        ips.remove(0);
        ips.forEach(e->{
            respList.add(new NewestIpResp().setAddress(e).setType(0));
        });
        return R.success(respList);
    }

    @PostMapping("saveNewestIp")
    public R<Void>  saveNewestIp(@RequestParam String ip) {
        localNetClientService.save(ip);
        return R.success();
    }

    @PostMapping("seekConnection")
    public R<String>  seekConnection(@RequestBody NetConnectionDto netConnectionDto) {
        // The body is not read; the result depends only on whether this host is configured as the
        // server.
        if(!installConfigService.isServer()){
            throw new BusinessRuntimeException(StateCodeEnum.THE_CURRENT_HOST_IS_NOT_A_SERVER);
        }
       return R.success("Successful Connected! WelCome!");
    }
    @PostMapping("judgeClientCompatible")
    public R<Boolean> judgeClientCompatible(@RequestBody VersionReq version) {
        return R.success(localNetClientService.judgeClientCompatible(version.getVersion()));
    }

    @GetMapping("isOnline")
    public R<Boolean> isOnline() {
        try {
            // The return value is ignored: online means the call completed without throwing, and
            // any exception maps to false rather than an error response.
            httpRemoteUrlService.isOnline();
        } catch (Exception e) {
            return R.success(false);
        }
        return R.success(true);
    }

    /**
     * 获取客户端应用连接的Ip
     */
    @GetMapping("getRemoteIp")
    public R<String> getRemoteIp() {
        String remoteAddr = httpServletRequest.getRemoteAddr();
        if(remoteAddr.equals("0:0:0:0:0:0:0:1")||remoteAddr.equals("::1")){
            remoteAddr="127.0.0.1";
        }
        return R.success(remoteAddr);
    }

    @GetMapping("ping")
    public R<Boolean> ping() {
        return R.success(Boolean.TRUE);
    }
    @GetMapping("logOutAllAgent")
    R<Boolean> logOutAllAgent(){
        // A missing or empty token header short-circuits to true without contacting the remote
        // service.
        if (ObjectUtils.isEmpty(httpServletRequest.getHeader("token"))) {
            return R.success(true);
        }
        return R.success(httpRemoteUrlService.logOutAllAgent());
    }

    @GetMapping("getTokenV2")
    public R<String> getToken(@RequestParam String token) {
        String tokenV2 = tokenService.getToken(token);
        return R.success(tokenV2);
    }
}
