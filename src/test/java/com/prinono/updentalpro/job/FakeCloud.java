package com.prinono.updentalpro.job;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;

/**
 * 测试里临时的云端: config.network 在 close 前指向它; 按路径回答给定内容(最后一个一直重复), 记下收到的请求。
 * 没给回答的路径回 {code:200,data:null}。
 */
class FakeCloud implements AutoCloseable {

    private static final String SOURCE = "job-test-cloud";

    private final ConfigurableEnvironment env;
    private final HttpServer server;
    private final Map<String, Deque<String>> answers = new ConcurrentHashMap<>();
    /** 收到的请求: 路径 -> [查询串 + 请求体] */
    final List<String[]> requests = new CopyOnWriteArrayList<>();

    FakeCloud(ConfigurableEnvironment env) throws IOException {
        this.env = env;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        redirect(env, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** 云端不可达: config.network 指向一个没人监听的端口 */
    static AutoCloseable offline(ConfigurableEnvironment env) throws IOException {
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        redirect(env, "http://127.0.0.1:" + port);
        return () -> env.getPropertySources().remove(SOURCE);
    }

    private static void redirect(ConfigurableEnvironment env, String url) {
        env.getPropertySources().addFirst(new MapPropertySource(SOURCE, Collections.singletonMap("config.network", url)));
    }

    /** 正常信封 {code:200,msg,data} */
    FakeCloud ok(String path, Object... data) {
        for (Object d : data) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("code", 200);
            r.put("msg", "success");
            r.put("data", d);
            raw(path, JSON.toJSONString(r));
        }
        return this;
    }

    /** 拒绝的信封 */
    FakeCloud refuse(String path, int code, String msg) {
        return raw(path, "{\"code\":" + code + ",\"msg\":\"" + msg + "\",\"data\":null}");
    }

    FakeCloud raw(String path, String body) {
        answers.computeIfAbsent(path, k -> new ConcurrentLinkedDeque<>()).add(body);
        return this;
    }

    List<String[]> requestsTo(String path) {
        return requests.stream().filter(r -> r[0].equals(path)).collect(Collectors.toList());
    }

    private void handle(HttpExchange ex) throws IOException {
        try (HttpExchange e = ex) {
            String path = e.getRequestURI().getPath();
            String query = e.getRequestURI().getRawQuery();
            requests.add(new String[]{path, query == null ? "" : query,
                    new String(e.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
            Deque<String> queue = answers.get(path);
            String body = queue == null ? "{\"code\":200,\"msg\":\"success\",\"data\":null}"
                    : queue.size() > 1 ? queue.poll() : queue.peek();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            e.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            e.sendResponseHeaders(200, bytes.length);
            e.getResponseBody().write(bytes);
        }
    }

    @Override
    public void close() {
        env.getPropertySources().remove(SOURCE);
        server.stop(0);
    }
}
