/*
 * Holds the parameters sent to start a scan session for one order. Lombok generates the accessors,
 * and each field is mapped to an explicit JSON key for both Jackson and fastjson, so either
 * library reads and writes the same key names. A handful of fields start with preset values, and
 * the rest stay null until a caller sets them.
 */
package com.prinono.updentalpro.pojo.response.scan;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;

/**
 * Because chained accessors are on, every generated setter returns this, so calls can be strung
 * together, e.g. new StartScanInfoRes().setOrderId(id).setStaffId(staff). The generated equals and
 * hashCode compare every field.
 */
@Data
@Accessors(chain = true)
public class StartScanInfoRes {
    /**
     * The capitalised field names would otherwise give keys that differ between the two libraries,
     * so each field repeats its key in both annotations. Any new field needs both annotations to
     * keep the output consistent.
     */
    @JsonProperty("OrderNum")
    @JSONField(name = "OrderNum")
    private String OrderNum;
    @JsonProperty("StartUpSoftwareVersion")
    @JSONField(name = "StartUpSoftwareVersion")
    private String StartUpSoftwareVersion;
    @JsonProperty("RequestType")
    @JSONField(name = "RequestType")
    private String requestType;
    /**
     * Client, Server, businessType, Command, orderType and NotationType start with preset values
     * that a new instance carries unless a setter replaces them. Setting one to null removes the
     * preset.
     */
    @JsonProperty("Client")
    @JSONField(name = "Client")
    private String Client = "Chair";
    @JsonProperty("Server")
    @JSONField(name = "Server")
    private String Server = "pri";
    @JsonProperty("businessType")
    @JSONField(name = "businessType")
    private String businessType = "2";
    @JsonProperty("Command")
    @JSONField(name = "Command")
    private String Command = "CMD_ORDERS";
    @JsonProperty("orderType")
    @JSONField(name = "orderType")
    private String orderType = "1";
    @JsonProperty("NotationType")
    @JSONField(name = "NotationType")
    private String NotationType = "2";
    @JsonProperty("OrderId")
    @JSONField(name = "OrderId")
    private String OrderId;
    @JsonProperty("staffId")
    @JSONField(name = "staffId")
    private String staffId;
    @JsonProperty("AppPath")
    @JSONField(name = "AppPath")
    private String AppPath;
    @JsonProperty("SourceType")
    @JSONField(name = "SourceType")
    private String SourceType;
    @JsonProperty("DentureType")
    @JSONField(name = "DentureType")
    private String DentureType;
    @JsonProperty("HasOpposite")
    @JSONField(name = "HasOpposite")
    private String HasOpposite;
    @JsonProperty("ScanAdjacent")
    @JSONField(name = "ScanAdjacent")
    private String ScanAdjacent;
    @JsonProperty("MultiDieTray")
    @JSONField(name = "MultiDieTray")
    private String MultiDieTray;
    @JsonProperty("DentalArch")
    @JSONField(name = "DentalArch")
    private String DentalArch;
    @JsonProperty("ScanWaxBottom")
    @JSONField(name = "ScanWaxBottom")
    private String ScanWaxBottom;
    @JsonProperty("JewelrySideScan")
    @JSONField(name = "JewelrySideScan")
    private String JewelrySideScan;
    @JsonProperty("ScanDowel")
    @JSONField(name = "ScanDowel")
    private String ScanDowel;
    @JsonProperty("ScanDowelBody")
    @JSONField(name = "ScanDowelBody")
    private String ScanDowelBody;
    @JsonProperty("ProjectDir")
    @JSONField(name = "ProjectDir")
    private String projectDir;
    @JsonProperty("EndoscopeDir")
    @JSONField(name = "EndoscopeDir")
    private String endoscopeDir;
    /**
     * The Java name bridgelist gives the accessors getBridgelist and setBridgelist, while the JSON
     * key stays BridgeList.
     */
    @JsonProperty("BridgeList")
    @JSONField(name = "BridgeList")
    private List<String> bridgelist;
    /**
     * This is a boxed Integer, so an unset value is null rather than 0. By default fastjson leaves
     * null fields out of its output, while Jackson writes them.
     */
    @JsonProperty("isDeciduous")
    @JSONField(name = "isDeciduous")
    private Integer isDeciduous;
    @JsonProperty("toothList")
    @JSONField(name = "toothList")
    private List<StartScanToothRes> toothList;
    @JsonProperty("isPlanting")
    @JSONField(name = "isPlanting")
    private String isPlanting;
    @JsonProperty("ModelType")
    @JSONField(name = "ModelType")
    private String modelType;
    @JsonProperty("PatientName")
    @JSONField(name = "PatientName")
    private String patientName;
    @JsonProperty("OrderName")
    @JSONField(name = "OrderName")
    private String orderName;
    @JsonProperty("PreScanItem")
    @JSONField(name = "PreScanItem")
    private List<String> preScanItem;
    @JsonProperty("HasPreScaned")
    @JSONField(name = "HasPreScaned")
    private String hasPreScaned;
    @JsonProperty("Procedure")
    @JSONField(name = "Procedure")
    private Integer procedure;
    /**
     * Lombok generates getOrderChanged and getOffline for Boolean wrappers, not is-prefixed
     * getters, so these values can be null.
     */
    @JsonProperty("OrderChanged")
    @JSONField(name = "OrderChanged")
    private Boolean orderChanged;
    @JsonProperty("Offline")
    @JSONField(name = "Offline")
    private Boolean offline;
    /**
     * With no key annotation, this field appears under its property name marginLines in both
     * libraries.
     */
    private List<String> marginLines;
    @JsonProperty("ImageDir")
    @JSONField(name = "ImageDir")
    private String imageDir;
    @JsonProperty("BaseUrl")
    @JSONField(name = "BaseUrl")
    private String baseUrl;
    @JsonProperty("RequirePath")
    @JSONField(name = "RequirePath")
    private String requirePath;
    /**
     * encryptionKey has no key annotation either, so it is written under the key encryptionKey
     * whenever it is set.
     */
    private String encryptionKey;
    @JsonProperty("StartVersion")
    @JSONField(name = "StartVersion")
    private String startVersion;
    @JsonProperty("ArchPart")
    @JSONField(name = "ArchPart")
    private String ArchPart;
    @JsonProperty("ImpressionModelArch")
    @JSONField(name = "ImpressionModelArch")
    private String ImpressionModelArch;
    @JsonProperty("OrthoOpposite")
    @JSONField(name = "OrthoOpposite")
    private String orthoOpposite;
}
