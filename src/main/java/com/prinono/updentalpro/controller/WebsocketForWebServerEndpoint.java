/*
 * Serves a WebSocket endpoint for web clients at /websocket/ws/web/{sid} and admits or refuses
 * each new session. A session is admitted when the stored hotspot allows connections. It is also
 * admitted when sid is one of the host's local IPv4 addresses and the peer connects from this
 * machine. Admitted sessions are registered with WebSocketService under the "web" prefix, and
 * later messages and closes go to the same service keyed by prefix and sid.
 * PeerAddressConfigurator runs during the handshake and saves the peer address under
 * REMOTE_ADDRESS, where isLocalPeer later reads it. The services live in static fields that the
 * Spring setters fill, so endpoint instances created by the WebSocket container can use them.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.pojo.dto.WebSocket;
import com.prinono.updentalpro.pojo.entity.HotSpot;
import com.prinono.updentalpro.repository.HotSpotRepository;
import com.prinono.updentalpro.service.WebSocketService;
import com.prinono.updentalpro.util.DateUtil;
import com.prinono.updentalpro.util.NetUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.websocket.CloseReason;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.HandshakeResponse;
import javax.websocket.Session;
import javax.websocket.server.HandshakeRequest;
import javax.websocket.server.PathParam;
import javax.websocket.server.ServerEndpoint;
import javax.websocket.server.ServerEndpointConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@ServerEndpoint(value = "/websocket/ws/web/{sid}", configurator = WebsocketForWebServerEndpoint.PeerAddressConfigurator.class)
@Component
public class WebsocketForWebServerEndpoint {
  private static final Logger log = LoggerFactory.getLogger(WebsocketForWebServerEndpoint.class);
  private static WebSocketService webSocketService;
  private static HotSpotRepository hotSpotRepository;
  private static final String prefix = "web";
  /**
   * Key shared by the handshake configurator, which writes the peer address, and isLocalPeer,
   * which reads it back from the session's user properties.
   */
  private static final String REMOTE_ADDRESS = "javax.websocket.endpoint.remoteAddress";

  @Autowired
  public void setWebSocketService(WebSocketService webSocketService) {
    WebsocketForWebServerEndpoint.webSocketService = webSocketService;
  }

  @Autowired
  public void setHotSpotRepository(HotSpotRepository hotSpotRepository) {
    WebsocketForWebServerEndpoint.hotSpotRepository = hotSpotRepository;
  }

  @OnOpen
  public void onOpen(Session session, @PathParam("sid") String sid) throws IOException {
    if (Optional.ofNullable(hotSpotRepository.getOne()).map(HotSpot::getIsConnectable).orElse(true)
        || (NetUtil.getLocalIp4Addresses().contains(sid) && isLocalPeer(session))) {
      webSocketService.register(new WebSocket(session, prefix, sid, DateUtil.getNowTime()));
    } else {
      log.error("当前热点不可连接，直接关闭");
      session.close();
    }
  }

  /**
   * Returns false when the handshake stored no address or stored something other than an
   * InetSocketAddress. In that case a non-connectable hotspot refuses the session.
   */
  private static boolean isLocalPeer(Session session) throws IOException {
    Object address = session.getUserProperties().get(REMOTE_ADDRESS);
    if (!(address instanceof InetSocketAddress)) {
      return false;
    }
    // InetSocketAddress.getAddress() is null for an unresolved address, which the next check
    // treats as not local.
    InetAddress inet = ((InetSocketAddress) address).getAddress();
    return inet != null
        && (inet.isLoopbackAddress()
            || NetUtil.getLocalIp4Addresses().contains(inet.getHostAddress()));
  }

  @OnClose
  public void onClose(Session session, @PathParam("sid") String sid, CloseReason closeReason) {
    log.error("ws close, {}", closeReason);
    // The service receives a new NORMAL_CLOSURE reason, not the closeReason the container passed
    // in.
    webSocketService.close(
        session, prefix, sid, new CloseReason(CloseReason.CloseCodes.NORMAL_CLOSURE, "clone"));
  }

  @OnMessage
  public void onMessage(String message, @PathParam("sid") String sid) {
    webSocketService.onMessage(prefix, sid, message);
  }

  @OnError
  public void onError(Session session, Throwable throwable, @PathParam("sid") String sid) {
    log.error("websocket failed!!!, exception:", throwable);
  }

  /** 握手时记下对端地址, 供 isLocalPeer 判断 */
  public static class PeerAddressConfigurator extends ServerEndpointConfig.Configurator {
    @Override
    public void modifyHandshake(ServerEndpointConfig sec, HandshakeRequest request, HandshakeResponse response) {
      // RequestContextHolder returns attributes only if Spring has bound the servlet request to
      // this thread. Otherwise nothing is stored and isLocalPeer returns false.
      RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
      if (attributes instanceof ServletRequestAttributes) {
        HttpServletRequest servletRequest = ((ServletRequestAttributes) attributes).getRequest();
        // getRemoteAddr gives an IP literal, so building the InetSocketAddress needs no hostname
        // lookup.
        sec.getUserProperties().put(REMOTE_ADDRESS, new InetSocketAddress(servletRequest.getRemoteAddr(), servletRequest.getRemotePort()));
      }
    }
  }
}
