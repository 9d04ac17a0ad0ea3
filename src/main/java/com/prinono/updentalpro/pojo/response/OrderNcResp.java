/*
 * Pairs an NC file record id with its cloud and local URLs.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;

@Data
public class OrderNcResp {
    private Long ncId;

    private String cloudUrl;

    private String localUrl;
}
