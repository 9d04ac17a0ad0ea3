/*
 * Offers one GET endpoint, websocket/getWebSocketUrl, which is handled by the Java method
 * getWebSocketConnection. It passes the required sid query parameter to
 * WebSocketService.getWebsocketConnectionForWeb and returns the WebsocketConnectionResp inside
 * R.success. The URL path and the method name differ, so trace callers by the path.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.response.WebsocketConnectionResp;
import com.prinono.updentalpro.service.WebSocketService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("websocket")
public class WebSocketController {

    @Autowired
    private WebSocketService webSocketService;

    @GetMapping("getWebSocketUrl")
    public R<WebsocketConnectionResp> getWebSocketConnection(@RequestParam("sid") String sid) {
        return R.success(webSocketService.getWebsocketConnectionForWeb(sid));
    }

}
