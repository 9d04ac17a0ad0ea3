// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.utils;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * 加工机请求的加密信封, T 为解密后 json 的类型:
 * eData = AesUtil.encrypt(json), sig = Md5Util.md5Nokey("t:" + t + "eData:" + eData), t = 秒级时间戳
 */
@Data
public class EncryptBaseInput<T> {

    @JsonProperty("eData")
    private String eData;

    private String sig;

    private Integer t;
}
