/*
 * Describes one file transfer task: an object-storage location, a local path, retry and zip
 * settings, callback details and a status code. Every field is bound to the same JSON key for both
 * fastjson and Jackson, so the object reads and writes the same way with either library.
 */
package com.prinono.updentalpro.pojo.dto;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class LocalFileDto {

    /**
     * Each field names its key twice, once per library. Renaming only one annotation would make
     * fastjson and Jackson produce different keys.
     */
    @JSONField(name = "TransType")
    @JsonProperty("TransType")
    private String transType;

    @JSONField(name = "OssPath")
    @JsonProperty("OssPath")
    private String ossPath;

    @JSONField(name = "LocalPath")
    @JsonProperty("LocalPath")
    private String localPath;

    @JSONField(name = "Bucket")
    @JsonProperty("Bucket")
    private String bucket;

    @JSONField(name = "EndPoint")
    @JsonProperty("EndPoint")
    private String endPoint;

    @JSONField(name = "MaxTry")
    @JsonProperty("MaxTry")
    private Integer maxTry;

    @JSONField(name = "NeedZip")
    @JsonProperty("NeedZip")
    private Integer needZip;

    @JSONField(name = "ZipTarget")
    @JsonProperty("ZipTarget")
    private String zipTarget;

    @Deprecated
    @JSONField(name = "Display")
    @JsonProperty("Display")
    private Boolean display;

    @JSONField(name = "TaskType")
    @JsonProperty("TaskType")
    private Integer taskType;

    @Deprecated
    @JSONField(name = "Order")
    @JsonProperty("Order")
    private Long order;

    @Deprecated
    @JSONField(name = "User")
    @JsonProperty("User")
    private Long user;

    @Deprecated
    @JSONField(name = "Company")
    @JsonProperty("Company")
    private Long company;

    @JSONField(name = "CallBackUrl")
    @JsonProperty("CallBackUrl")
    private String callBackUrl;

    @JSONField(name = "CallBackData")
    @JsonProperty("CallBackData")
    private String callBackData;

    /**
     * From here on, some keys are camelCase instead of capitalized. The key used is exactly the
     * annotation string, not the field name.
     */
    @Deprecated
    @JSONField(name = "proxyId")
    @JsonProperty("proxyId")
    private Long proxyId;

    @Deprecated
    @JSONField(name = "linkFileName")
    @JsonProperty("linkFileName")
    private String linkFileName;

    @Deprecated
    @JSONField(name = "orderNum")
    @JsonProperty("orderNum")
    private String orderNum;

    @JSONField(name = "uuid")
    @JsonProperty("uuid")
    private String uuid;

    /**
     * This is the only field with an initializer. A payload without Executable therefore
     * deserializes to 0 instead of null.
     */
    @JSONField(name = "Executable")
    @JsonProperty("Executable")
    private Integer executable = 0; //0-默认状态、初始化状态

    @JSONField(name = "lastUploadPath")
    @JsonProperty("lastUploadPath")
    private String lastUploadPath; //原先的上传oss地址
}
