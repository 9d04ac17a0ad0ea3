/*
 * Builds the group of client, server, purchase, crown server and cloud page links for a deployment
 * environment, chosen only by the tag passed to the constructor.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;

@Data
public class EnvResponse {

    /**
     * dev开发
     * test预发布
     * pre预上线
     * pro正式
     * 环境标记
     */
    private String env;

    /**
     * 客户端链接
     */
    private String clientUrl;

    /**
     * 服务端链接
     */
    private String serverUrl;

    /**
     * aibuy跳转链接
     */
    private String aiBuyUrl;
    /**
     * aicrown服务器链接
     */
    private String aiCrownOpenServerUrl;

    /**
     * The constructor fills this with the other links, and "pro" and "en" get the same value.
     */
    private String cloudPage;


    /**
     * This is the only constructor in the source. A null env throws a NullPointerException at the
     * first equals call.
     */
    public EnvResponse(String env) {
        this.env = env;
        // Matching is exact and case-sensitive. For "dev", or any tag not listed, every link stays
        // null, so "PRO" yields all nulls and callers must handle missing links.
        if (env.equals("dev")) {
            // 本地开发环境不设置链接
        } else if (env.equals("test")) {
            clientUrl = "https://test.clinic-link.example/chair";
            serverUrl = "https://api-test.clinic-link.example";
            aiBuyUrl = "https://website-test.clinic-link.example";
            // In each branch the crown server link is the same as that environment's server link.
            aiCrownOpenServerUrl = "https://api-test.clinic-link.example";
            cloudPage = "https://cloudpage-test.clinic-link.example";
        } else if (env.equals("pre")) {
            clientUrl = "https://pre.clinic-link.example/chair";
            serverUrl = "https://api-pre.clinic-link.example";
            aiBuyUrl = "https://official-pre.clinic-link.example";
            aiCrownOpenServerUrl = "https://api-pre.clinic-link.example";
            cloudPage = "https://cloudpage-pre.clinic-link.example";
        } else if (env.equals("pro")) {
            clientUrl = "https://oral.clinic-link.example/chair";
            serverUrl = "https://api.clinic-link.example";
            aiBuyUrl = "https://vendor-site.example";
            aiCrownOpenServerUrl = "https://api.clinic-link.example";
            cloudPage = "https://cloudpage.clinic-link.example";
        } else if (env.equals("en")) {
            // "en" has its own client and server hosts, but shares its purchase and cloud page
            // links with "pro".
            clientUrl = "https://oral-en.clinic-link.example/chair";
            serverUrl = "https://api-en.clinic-link.example";
            aiBuyUrl = "https://vendor-site.example";
            aiCrownOpenServerUrl = "https://api-en.clinic-link.example";
            cloudPage = "https://cloudpage.clinic-link.example";
        }
    }










}
