package com.prinono.updentalpro.frame.httpremote.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.frame.httpremote.annotation.EnableHttpRemoteUrl;
import com.prinono.updentalpro.frame.httpremote.annotation.EnableOpenHttpRemoteUrl;
import com.prinono.updentalpro.frame.httpremote.annotation.ExcludeRequestHeaders;
import com.prinono.updentalpro.frame.httpremote.annotation.HttpRemoteUrl;
import com.prinono.updentalpro.frame.httpremote.annotation.OpenHttpRemoteUrl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 远程调用代理: 按接口声明请求本地 HTTP 服务, 连不上时返回"请联网"错误码
 */
class HttpRemoteHandlerTest {

    @HttpRemoteUrl(value = "${test.remote}", headers = "app=chair")
    interface CloudApi {
        @GetMapping("/orders/{orderId}/tooth")
        Map<String, List<Long>> tooth(@PathVariable("orderId") Long orderId, @RequestParam("name") String name,
                                      @RequestParam(value = "memo", required = false) String memo, @RequestHeader("Referer") String referer);

        @ExcludeRequestHeaders("tenantid")
        @PostMapping("/orders/save")
        Long save(@RequestBody Map<String, Object> order);

        @GetMapping("/auth")
        boolean auth();
    }

    /**
     * 未写地址, 取 config.network
     */
    @HttpRemoteUrl
    interface OfflineApi {
        @GetMapping("/chairSaas/login/isOnline")
        void isOnline();
    }

    @OpenHttpRemoteUrl("http://127.0.0.1:1")
    interface OpenApi {
        @GetMapping("/open/x")
        String x();
    }

    @EnableHttpRemoteUrl("com.prinono.updentalpro.frame.httpremote.base")
    @EnableOpenHttpRemoteUrl("com.prinono.updentalpro.frame.httpremote.base")
    static class Config {
    }

    private static HttpServer server;

    private static AnnotationConfigApplicationContext context;

    private static volatile HttpExchange last;

    private static volatile String lastBody;

    @BeforeAll
    static void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            lastBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            last = exchange;
            String path = exchange.getRequestURI().getPath();
            String reply = path.equals("/orders/save") ? "{\"code\":200,\"msg\":\"ok\",\"data\":42}"
                    : path.equals("/auth") ? "{\"code\":3044,\"msg\":\"产品未授权\"}"
                    : "{\"code\":200,\"msg\":\"ok\",\"data\":{\"11\":[1,2]}}";
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        context = new AnnotationConfigApplicationContext();
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", Map.of(
                "test.remote", "http://127.0.0.1:" + server.getAddress().getPort(),
                "config.network", "http://127.0.0.1:" + closedPort)));
        context.register(Config.class);
        context.refresh();
    }

    @AfterAll
    static void stop() {
        context.close();
        server.stop(0);
    }

    @Test
    void callsReachTheServerAsDeclared() {
        CloudApi api = context.getBean(CloudApi.class);

        assertEquals(Map.of("11", List.of(1L, 2L)), api.tooth(7L, "a b&c", null, "http://local"));
        assertEquals("GET", last.getRequestMethod());
        assertEquals("/orders/7/tooth", last.getRequestURI().getPath());
        assertEquals("name=a+b%26c", last.getRequestURI().getRawQuery());
        assertEquals("http://local", last.getRequestHeaders().getFirst("Referer"));
        assertEquals("chair", last.getRequestHeaders().getFirst("app"));
        assertEquals("PC:CHAIR", last.getRequestHeaders().getFirst("source"));
        assertEquals("2", last.getRequestHeaders().getFirst("subsystemid"));
        assertEquals("1000", last.getRequestHeaders().getFirst("tenantid"));

        assertEquals(42L, api.save(Map.of("id", 7)));
        assertEquals("POST", last.getRequestMethod());
        assertEquals("/orders/save", last.getRequestURI().getPath());
        assertEquals("{\"id\":7}", lastBody);
        assertNull(last.getRequestHeaders().getFirst("tenantid"));

        assertEquals(3044, assertThrows(BusinessRuntimeException.class, api::auth).getCode());
        assertTrue(Proxy.getInvocationHandler(context.getBean(OpenApi.class)) instanceof OpenHttpRemoteHandler);
    }

    @Test
    void unreachableServerGivesOfflineCode() {
        BusinessRuntimeException e = assertThrows(BusinessRuntimeException.class, context.getBean(OfflineApi.class)::isOnline);
        assertEquals(StateCodeEnum.THERE_IS_CURRENTLY_NO_INTERNET_CONNECTION.getCode(), e.getCode());
    }
}
