/*
 * Carries one tooth's scan settings as plain strings. Each field is bound to a capitalized JSON
 * key for both Jackson and fastjson, so either library reads and writes the same names.
 */
package com.prinono.updentalpro.pojo.response.scan;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * Lombok generates the getters, setters, equals, hashCode and toString that the two JSON libraries
 * rely on to reach these private fields.
 */
@Data
public class StartScanToothInfo {

    /**
     * 牙体预备
     */
    @JsonProperty(value="PreparationType")
    @JSONField(name = "PreparationType") 
    private  String preparationType ;
    /**
     * 扫描的牙编码
     */
    @JsonProperty(value="Number")
    @JSONField(name = "Number") 
    private String number;

    /**
     * 种植体
     */
    @JsonProperty(value="ImplantType")
    @JSONField(name = "ImplantType") 
    private String implantType;

    /**
     * 牙龈扫描
     */
    @JsonProperty(value="GingivalScan")
    @JSONField(name = "GingivalScan") 
    private String gingivalScan;

    /**
     * 是否为初始扫描
     */
    @JsonProperty(value="PreToothScan")
    @JSONField(name = "PreToothScan") 
    private String preToothScan;
}
