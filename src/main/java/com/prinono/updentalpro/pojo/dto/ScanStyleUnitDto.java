/*
 * Holds one scan-style entry for a tooth position as plain data; Lombok generates the accessors
 * and Jackson maps it to and from JSON.
 */
package com.prinono.updentalpro.pojo.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class ScanStyleUnitDto {
    /**
    十：预备牙印模
    十一：临时冠桥
    十二：网络上传
    十三：根面对接
    十四：螺丝封闭
    十五：冠桥上传
    十六：网络类型
    十七：单模型扫描
    十八：双模型扫描
    二十二：表示修复类型为两色树脂
     */
    private Integer styleType ;
    //牙位
    private String tooth;
    //材质名称
    private String materialName;
    //材质色号
    private String colorName;

    /**
     * The four fields below bind to these capitalized JSON keys rather than to their field names;
     * the other fields use Jackson's default property names.
     */
    @JsonProperty("PreToothScan")
    private Integer preToothScan;
    @JsonProperty("GingivalScan")
    private Integer gingivalScan;
    //多牙牙位
    @JsonProperty("Number")
    private String number;
    @JsonProperty("ImplantType")
    private Integer implantType;
    @JsonProperty("PreparationType")
    private Integer preparationType;
}
