// Stand-in for Aliyun OSS on this machine: a tiny object store on 127.0.0.1:9100 that keeps objects as
// files under stubs/data/oss/<bucket>/<key>. The cloud stand-in's STS answers name this endpoint.
// It answers the Aliyun OSS SDK (path-style requests for an IP endpoint): PUT, GET, HEAD and DELETE of
// objects; signatures and security tokens are not checked. PUT bodies may arrive chunked, which the SDK
// does for streams of unknown length (S3Proxy refuses those, hence this program).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HexFormat;
import java.util.UUID;
import java.util.concurrent.Executors;

public class OssStandIn {

    private static Path root;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
        root = Paths.get(args.length > 1 ? args[1] : "stubs/data/oss").toAbsolutePath().normalize();
        Files.createDirectories(root);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", OssStandIn::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Aliyun OSS stand-in listening on 127.0.0.1:" + port + ", objects under " + root);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String requestId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            ex.getResponseHeaders().set("x-oss-request-id", requestId);
            // /<bucket>/<key>, path already URL-decoded
            String path = ex.getRequestURI().getPath();
            int slash = path.indexOf('/', 1);
            Path bucket = slash < 0 ? root : root.resolve(path.substring(1, slash)).normalize();
            Path file = root.resolve(path.substring(1)).normalize();
            if (!root.equals(bucket.getParent()) || !file.startsWith(bucket) || file.equals(bucket)) {
                ex.getRequestBody().readAllBytes();
                error(ex, 400, "InvalidArgument", "only object requests /<bucket>/<key> are served", requestId);
                return;
            }
            switch (ex.getRequestMethod()) {
                case "PUT": {
                    Files.createDirectories(file.getParent());
                    Path tmp = Files.createTempFile(file.getParent(), ".upload", null);
                    try (InputStream in = ex.getRequestBody()) {
                        Files.copy(in, tmp, StandardCopyOption.REPLACE_EXISTING);
                    }
                    Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                    ex.getResponseHeaders().set("ETag", etag(file));
                    ex.sendResponseHeaders(200, -1);
                    break;
                }
                case "GET":
                case "HEAD": {
                    if (!Files.isRegularFile(file)) {
                        error(ex, 404, "NoSuchKey", "The specified key does not exist.", requestId);
                        return;
                    }
                    long size = Files.size(file);
                    ex.getResponseHeaders().set("ETag", etag(file));
                    ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                            .format(ZonedDateTime.ofInstant(Files.getLastModifiedTime(file).toInstant(), ZoneOffset.UTC)));
                    if (ex.getRequestMethod().equals("HEAD")) {
                        ex.getResponseHeaders().set("Content-Length", String.valueOf(size));
                        ex.sendResponseHeaders(200, -1);
                        return;
                    }
                    ex.sendResponseHeaders(200, size == 0 ? -1 : size);
                    try (OutputStream out = ex.getResponseBody()) {
                        Files.copy(file, out);
                    }
                    break;
                }
                case "DELETE":
                    Files.deleteIfExists(file);
                    ex.sendResponseHeaders(204, -1);
                    break;
                default:
                    error(ex, 405, "MethodNotAllowed", "The specified method is not allowed.", requestId);
            }
        }
    }

    private static String etag(Path file) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) > 0; ) {
                md5.update(buf, 0, n);
            }
            return "\"" + HexFormat.of().withUpperCase().formatHex(md5.digest()) + "\"";
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void error(HttpExchange ex, int status, String code, String message, String requestId) throws IOException {
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + requestId + "</RequestId><HostId>127.0.0.1</HostId></Error>")
                .getBytes(java.nio.charset.StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
