package com.prinono.updentalpro.util.autoInternational;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 百度智能云文本翻译(通用版), 开发时翻译国际化文件用
 * <p>
 * 密钥取自环境变量 BAIDU_TRANS_API_KEY / BAIDU_TRANS_SECRET_KEY
 */
public class TransApi {

    private static final String TOKEN_URL = "https://aip.baidubce.com/oauth/2.0/token";

    private static final String TRANS_URL = "https://aip.baidubce.com/rpc/2.0/mt/texttrans/v1";

    /**
     * @param q       待翻译文本, 多条以换行分隔
     * @param termIds 术语库id, 可为空
     * @return 接口返回的json
     */
    public static String textTrans(String from, String to, String q, String termIds) {
        Map<String, Object> body = new HashMap<>();
        body.put("from", from);
        body.put("to", to);
        body.put("q", q);
        if (termIds != null) {
            body.put("termIds", termIds);
        }
        return HttpUtil.post(TRANS_URL + "?access_token=" + accessToken(), JSON.toJSONString(body));
    }

    private static String accessToken() {
        Map<String, Object> params = new HashMap<>();
        params.put("grant_type", "client_credentials");
        params.put("client_id", System.getenv("BAIDU_TRANS_API_KEY"));
        params.put("client_secret", System.getenv("BAIDU_TRANS_SECRET_KEY"));
        JSONObject result = JSON.parseObject(HttpUtil.post(TOKEN_URL, params));
        String token = result.getString("access_token");
        if (token == null) {
            throw new IllegalStateException("获取翻译接口token失败: " + result);
        }
        return token;
    }
}
