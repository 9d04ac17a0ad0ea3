package com.prinono.updentalpro.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 云端接口请求, 网络不通时抛出 IOException
 */
public class HttpClientUtil {

    private static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    public static String httpGet(String url, Map<String, String> headers) throws IOException {
        return execute(request(url, headers).get().build());
    }

    public static String httpPost(String url, String json, Map<String, String> headers) throws IOException {
        return execute(request(url, headers).post(RequestBody.create(json, JSON_TYPE)).build());
    }

    /**
     * 下载文件内容
     */
    public static byte[] httpGetInputStream(String url, Map<String, String> headers) {
        try (Response response = CLIENT.newCall(request(url, headers).get().build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("下载失败, http状态码: " + response.code() + ", url: " + url);
            }
            return response.body().bytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Request.Builder request(String url, Map<String, String> headers) throws IOException {
        Headers.Builder headerBuilder = new Headers.Builder();
        if (headers != null) {
            headers.forEach((k, v) -> headerBuilder.addUnsafeNonAscii(k, v == null ? "null" : v));
        }
        try {
            return new Request.Builder().url(url).headers(headerBuilder.build());
        } catch (IllegalArgumentException e) {
            // 云端地址未配置或不合法, 按无网络处理
            throw new IOException("请求地址不合法: " + url, e);
        }
    }

    /**
     * 返回响应体, 业务错误由调用方按 {code,msg,data} 判断
     */
    private static String execute(Request request) throws IOException {
        try (Response response = CLIENT.newCall(request).execute()) {
            return response.body().string();
        }
    }
}
