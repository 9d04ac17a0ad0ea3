/*
 * Holds the input of one CAD design order as a plain serializable bean: common order fields, one
 * collection per restoration kind, and extra settings such as the AI server address and common
 * directions. The restoration collections carry both fastjson @JSONField and Jackson @JsonProperty
 * names, so either library maps JSON keys like "crownPontic" or "waxPontic" onto fields with
 * different Java names. Most collections start as empty lists, while bar, shoulder and the dental
 * trays start null. equals, hashCode and toString all cover every instance field, so two instances
 * compare by value.
 */
package com.prinono.updentalpro.pojo.response.design;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prinono.updentalpro.pojo.dto.AICrownGenerateParameterDto;
import com.prinono.updentalpro.pojo.dto.CommonDirectionsDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * order input entity
 */
public class OrderUPCADInputEntity implements Serializable {

    /**
     * Fixed stream version for Java serialization; changing it makes bytes written with the old
     * value fail to read back with InvalidClassException, so leave it alone unless breaking old
     * streams is intended.
     */
    private static final long serialVersionUID = 1;

    //公共信息
    private String origin;
    /**
     * input file path
     */
    private String path;
    /**
     * Plain string with no default; starts null until set, and equals and hashCode treat null as a
     * value of its own.
     */
    private String name;
    /**
     * Boxed Long, so an order without an id stays null rather than 0; equals compares it first, so
     * differing ids end the comparison at once.
     */
    private Long orderId;
    /**
     * design staffId
     */
    private Long staffId;
    /**
     * Kept as a string, not a number; equals compares it with String.equals, so case and spacing
     * count.
     */
    private String notationType;
    /**
     * 0:exo ,1:inside scanner
     */
    private Integer scannerType;
    /**
     * String with no default and no mapping annotation, so both JSON libraries use their default
     * key derived from the accessor name.
     */
    private String exoArticulator;
    /**
     * Boxed Integer with no default; a JSON body without this key leaves it null, not 0.
     */
    private Integer orderType;
    /**
     * 0:complete denture design type
     */
    private Integer completeDenturePlan;
    /**
     * 0:new design ,1:Modification order
     */
    private Integer outputType;
    /**
     * 0:design app,1:waxing app
     */
    private Integer updateStatus;
    /**
     * Jackson reads and writes this under the capitalised key "Language", here and on the setter;
     * fastjson has no override on this field and uses its default name from the accessor, so the
     * two libraries do not produce the same key for it.
     */
    @JsonProperty("Language")
    private String language;

    //修复单参数信息
    /**
     * 冠修复信息
     */
    @JSONField(name = "coping")
    @JsonProperty("coping")
    private List<CopingEntity> copingStyles = new ArrayList<>();

    /**
     * 冠修复信息
     */
    @JSONField(name = "crown")
    @JsonProperty("crown")
    private List<CrownEntity> crownStyles = new ArrayList<>();

    /**
     * 半冠修复信息
     */
    @JSONField(name = "reduceCoping")
    @JsonProperty("reduceCoping")
    private List<ReduceCopingEntity> reduceCopingStyles = new ArrayList<>();
    /**
     * 嵌体修复信息
     */
    @JSONField(name = "inlay")
    @JsonProperty("inlay")
    private List<InlayEntity> inlayStyles = new ArrayList<>();
    /**
     * 高嵌体修复信息
     */
    @JSONField(name = "onlay")
    @JsonProperty("onlay")
    private List<InlayEntity> onlay = new ArrayList<>();
    /**
     * 贴面修复信息
     */
    @JSONField(name = "veneer")
    @JsonProperty("veneer")
    private List<InlayEntity> veneers = new ArrayList<>();

    /**
     * 桥修复信息
     */
    @JSONField(name = "bridge")
    @JsonProperty("bridge")
    private List<CADBeasEntity> bridges = new ArrayList<>();

    /**
     * 粘结桥修复信息
     */
    @JSONField(name = "bar")
    @JsonProperty("bar")
    private List<CADBeasEntity> bar;

    /**
     * 冠桥修复信息
     */
    @JSONField(name = "crownPontic")
    @JsonProperty("crownPontic")
    private List<CADBeasEntity> crownBridge = new ArrayList<>();

    /**
     * 冠内桥修复信息
     */
    @JSONField(name = "copingPontic")
    @JsonProperty("copingPontic")
    private List<CADBeasEntity> copingBridge = new ArrayList<>();

    /**
     * 桥蜡修复信息
     */
    @JSONField(name = "waxPontic")
    @JsonProperty("waxPontic")
    private List<CADBeasEntity> waxBridge = new ArrayList<>();

    /**
     * 蜡型冠
     */
    @JSONField(name = "waxCrown")
    @JsonProperty("waxCrown")
    private List<CrownEntity> waxCrown = new ArrayList<>();

    /**
     * 蜡型半冠
     */
    @JSONField(name = "waxReduceCoping")
    @JsonProperty("waxReduceCoping")
    private List<ReduceCopingEntity> waxReduceCoping = new ArrayList<>();

    /**
     * 半冠桥修复信息
     */
    @JSONField(name = "reduceCopingPontic")
    @JsonProperty("reduceCopingPontic")
    private List<ReduceCopingEntity> reduceCopingBridge = new ArrayList<>();

    /**
     * 肩台颚面信息
     */
    @JSONField(name = "shoulder")
    @JsonProperty("shoulder")
    private ShoulderEntity shoulder;

    /**
     * Initialised to an empty list, like most collections here: JSON that omits the key keeps the
     * empty list because deserializers build the object first and then set only the keys present,
     * while an explicit null in the JSON replaces it with null.
     */
    @JSONField(name = "onlyAbutment")
    @JsonProperty("onlyAbutment")
    private List<OnlyAbutment> onlyAbutment = new ArrayList<>();

    /**
     * List of the same element type as the bridge collections, mapped under "post" for both
     * libraries; starts empty.
     */
    @JSONField(name = "post")
    @JsonProperty("post")
    private List<CADBeasEntity> post = new ArrayList<>();

    /**
     * 上牙弓
     */
    @JSONField(name = "dentalTrayUp")
    @JsonProperty("dentalTrayUp")
    private CADBeasEntity dentalTrayUp;

    /**
     * Has no initializer, unlike the list fields, so it stays null when the input carries no lower
     * tray, and callers must check for null before use.
     */
    @JSONField(name = "dentalTrayDown")
    @JsonProperty("dentalTrayDown")
    private CADBeasEntity dentalTrayDown;

    /**
     * Starts at 0 rather than null, so a fresh instance and one read from JSON without this key
     * both report 0 and hash on 0; only an explicit null or setter call clears it.
     */
    private Integer isCadView = 0;

    /**
     * Stored as a single string with no parsing here; whatever format it has is passed through
     * unchanged.
     */
    private String marginLine;

    /**
     * Nested parameter object with no default; equals and hashCode defer to its own equals and
     * hashCode, so its equality rules decide this object's too.
     */
    private AICrownGenerateParameterDto aiCrownGenerateParameter;

    //患者name
    private String patientName;

    /**
     * ai服务的ip
     */
    private String aiServerIp = "127.0.0.1";

    /**
     * Mapped to "commonDirections" for both libraries and null unless the input supplies it.
     */
    @JSONField(name = "commonDirections")
    @JsonProperty("commonDirections")
    private CommonDirectionsDTO commonDirections;

    /**
     * 用于判断是否是吸真空类型
     */
    @JSONField(name = "dentitionType")
    @JsonProperty("dentitionType")
    private Integer dentitionType;

    public String getOrigin() {
        return this.origin;
    }

    public String getPath() {
        return this.path;
    }

    public String getName() {
        return this.name;
    }

    public Long getOrderId() {
        return this.orderId;
    }

    public Long getStaffId() {
        return this.staffId;
    }

    public String getNotationType() {
        return this.notationType;
    }

    public Integer getScannerType() {
        return this.scannerType;
    }

    public String getExoArticulator() {
        return this.exoArticulator;
    }

    public Integer getOrderType() {
        return this.orderType;
    }

    public Integer getCompleteDenturePlan() {
        return this.completeDenturePlan;
    }

    public Integer getOutputType() {
        return this.outputType;
    }

    public Integer getUpdateStatus() {
        return this.updateStatus;
    }

    public String getLanguage() {
        return this.language;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing elements through it
     * changes this object, its equals result and its hash code.
     */
    public List<CopingEntity> getCopingStyles() {
        return this.copingStyles;
    }

    public List<CrownEntity> getCrownStyles() {
        return this.crownStyles;
    }

    public List<ReduceCopingEntity> getReduceCopingStyles() {
        return this.reduceCopingStyles;
    }

    public List<InlayEntity> getInlayStyles() {
        return this.inlayStyles;
    }

    public List<InlayEntity> getOnlay() {
        return this.onlay;
    }

    public List<InlayEntity> getVeneers() {
        return this.veneers;
    }

    public List<CADBeasEntity> getBridges() {
        return this.bridges;
    }

    /**
     * Unlike the other collections this one has no initializer, so it returns null until setBar is
     * called or the JSON carries a "bar" value; loop over it only after a null check.
     */
    public List<CADBeasEntity> getBar() {
        return this.bar;
    }

    public List<CADBeasEntity> getCrownBridge() {
        return this.crownBridge;
    }

    public List<CADBeasEntity> getCopingBridge() {
        return this.copingBridge;
    }

    public List<CADBeasEntity> getWaxBridge() {
        return this.waxBridge;
    }

    public List<CrownEntity> getWaxCrown() {
        return this.waxCrown;
    }

    public List<ReduceCopingEntity> getWaxReduceCoping() {
        return this.waxReduceCoping;
    }

    public List<ReduceCopingEntity> getReduceCopingBridge() {
        return this.reduceCopingBridge;
    }

    /**
     * May return null because the field has no default; the same holds for the two dental tray
     * getters below.
     */
    public ShoulderEntity getShoulder() {
        return this.shoulder;
    }

    public List<OnlyAbutment> getOnlyAbutment() {
        return this.onlyAbutment;
    }

    public List<CADBeasEntity> getPost() {
        return this.post;
    }

    public CADBeasEntity getDentalTrayUp() {
        return this.dentalTrayUp;
    }

    public CADBeasEntity getDentalTrayDown() {
        return this.dentalTrayDown;
    }

    /**
     * Returns 0 for a new object because of the field default, null only after it has been set to
     * null.
     */
    public Integer getIsCadView() {
        return this.isCadView;
    }

    public String getMarginLine() {
        return this.marginLine;
    }

    public AICrownGenerateParameterDto getAiCrownGenerateParameter() {
        return this.aiCrownGenerateParameter;
    }

    public String getPatientName() {
        return this.patientName;
    }

    public String getAiServerIp() {
        return this.aiServerIp;
    }

    public CommonDirectionsDTO getCommonDirections() {
        return this.commonDirections;
    }

    public Integer getDentitionType() {
        return this.dentitionType;
    }

    /**
     * Setters store the given value as is with no checks, so null and empty strings are accepted
     * everywhere.
     */
    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public void setStaffId(Long staffId) {
        this.staffId = staffId;
    }

    public void setNotationType(String notationType) {
        this.notationType = notationType;
    }

    public void setScannerType(Integer scannerType) {
        this.scannerType = scannerType;
    }

    public void setExoArticulator(String exoArticulator) {
        this.exoArticulator = exoArticulator;
    }

    public void setOrderType(Integer orderType) {
        this.orderType = orderType;
    }

    public void setCompleteDenturePlan(Integer completeDenturePlan) {
        this.completeDenturePlan = completeDenturePlan;
    }

    public void setOutputType(Integer outputType) {
        this.outputType = outputType;
    }

    public void setUpdateStatus(Integer updateStatus) {
        this.updateStatus = updateStatus;
    }

    /**
     * Repeats the Jackson name from the field; Jackson joins field, getter and setter into one
     * property, so keep both names equal or the property gets two conflicting names.
     */
    @JsonProperty("Language")
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Stores the passed list directly, so the caller and this object share it; passing null
     * replaces the empty default, and getCopingStyles then returns null.
     */
    @JsonProperty("coping")
    public void setCopingStyles(List<CopingEntity> copingStyles) {
        this.copingStyles = copingStyles;
    }

    @JsonProperty("crown")
    public void setCrownStyles(List<CrownEntity> crownStyles) {
        this.crownStyles = crownStyles;
    }

    @JsonProperty("reduceCoping")
    public void setReduceCopingStyles(List<ReduceCopingEntity> reduceCopingStyles) {
        this.reduceCopingStyles = reduceCopingStyles;
    }

    @JsonProperty("inlay")
    public void setInlayStyles(List<InlayEntity> inlayStyles) {
        this.inlayStyles = inlayStyles;
    }

    @JsonProperty("onlay")
    public void setOnlay(List<InlayEntity> onlay) {
        this.onlay = onlay;
    }

    @JsonProperty("veneer")
    public void setVeneers(List<InlayEntity> veneers) {
        this.veneers = veneers;
    }

    @JsonProperty("bridge")
    public void setBridges(List<CADBeasEntity> bridges) {
        this.bridges = bridges;
    }

    /**
     * Setting bar is the only way besides JSON input to make getBar non-null.
     */
    @JsonProperty("bar")
    public void setBar(List<CADBeasEntity> bar) {
        this.bar = bar;
    }

    @JsonProperty("crownPontic")
    public void setCrownBridge(List<CADBeasEntity> crownBridge) {
        this.crownBridge = crownBridge;
    }

    @JsonProperty("copingPontic")
    public void setCopingBridge(List<CADBeasEntity> copingBridge) {
        this.copingBridge = copingBridge;
    }

    @JsonProperty("waxPontic")
    public void setWaxBridge(List<CADBeasEntity> waxBridge) {
        this.waxBridge = waxBridge;
    }

    @JsonProperty("waxCrown")
    public void setWaxCrown(List<CrownEntity> waxCrown) {
        this.waxCrown = waxCrown;
    }

    @JsonProperty("waxReduceCoping")
    public void setWaxReduceCoping(List<ReduceCopingEntity> waxReduceCoping) {
        this.waxReduceCoping = waxReduceCoping;
    }

    @JsonProperty("reduceCopingPontic")
    public void setReduceCopingBridge(List<ReduceCopingEntity> reduceCopingBridge) {
        this.reduceCopingBridge = reduceCopingBridge;
    }

    /**
     * Replaces the whole shoulder object; passing null clears it, which equals and hashCode handle
     * through their null checks.
     */
    @JsonProperty("shoulder")
    public void setShoulder(ShoulderEntity shoulder) {
        this.shoulder = shoulder;
    }

    @JsonProperty("onlyAbutment")
    public void setOnlyAbutment(List<OnlyAbutment> onlyAbutment) {
        this.onlyAbutment = onlyAbutment;
    }

    @JsonProperty("post")
    public void setPost(List<CADBeasEntity> post) {
        this.post = post;
    }

    @JsonProperty("dentalTrayUp")
    public void setDentalTrayUp(CADBeasEntity dentalTrayUp) {
        this.dentalTrayUp = dentalTrayUp;
    }

    @JsonProperty("dentalTrayDown")
    public void setDentalTrayDown(CADBeasEntity dentalTrayDown) {
        this.dentalTrayDown = dentalTrayDown;
    }

    /**
     * Overwrites the default 0; setting null makes this field hash as 43 like any other null
     * field.
     */
    public void setIsCadView(Integer isCadView) {
        this.isCadView = isCadView;
    }

    public void setMarginLine(String marginLine) {
        this.marginLine = marginLine;
    }

    public void setAiCrownGenerateParameter(AICrownGenerateParameterDto aiCrownGenerateParameter) {
        this.aiCrownGenerateParameter = aiCrownGenerateParameter;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    /**
     * Replaces the default loopback address; no format check is made, so any string or null is
     * kept.
     */
    public void setAiServerIp(String aiServerIp) {
        this.aiServerIp = aiServerIp;
    }

    /**
     * The annotated setters from here on follow the same rule as the others: the name must match
     * the one on the field.
     */
    @JsonProperty("commonDirections")
    public void setCommonDirections(CommonDirectionsDTO commonDirections) {
        this.commonDirections = commonDirections;
    }

    @JsonProperty("dentitionType")
    public void setDentitionType(Integer dentitionType) {
        this.dentitionType = dentitionType;
    }

    /**
     * Compares field by field and returns false at the first difference, starting with the boxed
     * numbers, then the strings, then the collections and nested objects; the order only affects
     * speed, not the result.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof OrderUPCADInputEntity)) return false;
        final OrderUPCADInputEntity other = (OrderUPCADInputEntity) o;
        // Asks the other object whether it accepts this one, so a subclass that overrides canEqual
        // to reject plain instances keeps equality symmetric in both directions.
        if (!other.canEqual((Object) this)) return false;
        final Object this$orderId = this.getOrderId();
        final Object other$orderId = other.getOrderId();
        // Null-safe check used for every field: two nulls count as equal, one null against a value
        // is unequal, otherwise the value's own equals decides; for Long this also means 5L equals
        // only a Long of 5.
        if (this$orderId == null ? other$orderId != null : !this$orderId.equals(other$orderId)) return false;
        final Object this$staffId = this.getStaffId();
        final Object other$staffId = other.getStaffId();
        if (this$staffId == null ? other$staffId != null : !this$staffId.equals(other$staffId)) return false;
        final Object this$scannerType = this.getScannerType();
        final Object other$scannerType = other.getScannerType();
        if (this$scannerType == null ? other$scannerType != null : !this$scannerType.equals(other$scannerType))
            return false;
        final Object this$orderType = this.getOrderType();
        final Object other$orderType = other.getOrderType();
        if (this$orderType == null ? other$orderType != null : !this$orderType.equals(other$orderType)) return false;
        final Object this$completeDenturePlan = this.getCompleteDenturePlan();
        final Object other$completeDenturePlan = other.getCompleteDenturePlan();
        if (this$completeDenturePlan == null ? other$completeDenturePlan != null : !this$completeDenturePlan.equals(other$completeDenturePlan))
            return false;
        final Object this$outputType = this.getOutputType();
        final Object other$outputType = other.getOutputType();
        if (this$outputType == null ? other$outputType != null : !this$outputType.equals(other$outputType))
            return false;
        final Object this$updateStatus = this.getUpdateStatus();
        final Object other$updateStatus = other.getUpdateStatus();
        if (this$updateStatus == null ? other$updateStatus != null : !this$updateStatus.equals(other$updateStatus))
            return false;
        final Object this$isCadView = this.getIsCadView();
        final Object other$isCadView = other.getIsCadView();
        if (this$isCadView == null ? other$isCadView != null : !this$isCadView.equals(other$isCadView)) return false;
        final Object this$dentitionType = this.getDentitionType();
        final Object other$dentitionType = other.getDentitionType();
        if (this$dentitionType == null ? other$dentitionType != null : !this$dentitionType.equals(other$dentitionType))
            return false;
        final Object this$origin = this.getOrigin();
        final Object other$origin = other.getOrigin();
        if (this$origin == null ? other$origin != null : !this$origin.equals(other$origin)) return false;
        final Object this$path = this.getPath();
        final Object other$path = other.getPath();
        if (this$path == null ? other$path != null : !this$path.equals(other$path)) return false;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        final Object this$notationType = this.getNotationType();
        final Object other$notationType = other.getNotationType();
        if (this$notationType == null ? other$notationType != null : !this$notationType.equals(other$notationType))
            return false;
        final Object this$exoArticulator = this.getExoArticulator();
        final Object other$exoArticulator = other.getExoArticulator();
        if (this$exoArticulator == null ? other$exoArticulator != null : !this$exoArticulator.equals(other$exoArticulator))
            return false;
        final Object this$language = this.getLanguage();
        final Object other$language = other.getLanguage();
        if (this$language == null ? other$language != null : !this$language.equals(other$language)) return false;
        final Object this$copingStyles = this.getCopingStyles();
        final Object other$copingStyles = other.getCopingStyles();
        // Lists compare through List.equals, which needs the same size and equal elements in the
        // same order, so the same restorations in a different order make two orders unequal.
        if (this$copingStyles == null ? other$copingStyles != null : !this$copingStyles.equals(other$copingStyles))
            return false;
        final Object this$crownStyles = this.getCrownStyles();
        final Object other$crownStyles = other.getCrownStyles();
        if (this$crownStyles == null ? other$crownStyles != null : !this$crownStyles.equals(other$crownStyles))
            return false;
        final Object this$reduceCopingStyles = this.getReduceCopingStyles();
        final Object other$reduceCopingStyles = other.getReduceCopingStyles();
        if (this$reduceCopingStyles == null ? other$reduceCopingStyles != null : !this$reduceCopingStyles.equals(other$reduceCopingStyles))
            return false;
        final Object this$inlayStyles = this.getInlayStyles();
        final Object other$inlayStyles = other.getInlayStyles();
        if (this$inlayStyles == null ? other$inlayStyles != null : !this$inlayStyles.equals(other$inlayStyles))
            return false;
        final Object this$onlay = this.getOnlay();
        final Object other$onlay = other.getOnlay();
        if (this$onlay == null ? other$onlay != null : !this$onlay.equals(other$onlay)) return false;
        final Object this$veneers = this.getVeneers();
        final Object other$veneers = other.getVeneers();
        if (this$veneers == null ? other$veneers != null : !this$veneers.equals(other$veneers)) return false;
        final Object this$bridges = this.getBridges();
        final Object other$bridges = other.getBridges();
        if (this$bridges == null ? other$bridges != null : !this$bridges.equals(other$bridges)) return false;
        final Object this$bar = this.getBar();
        final Object other$bar = other.getBar();
        if (this$bar == null ? other$bar != null : !this$bar.equals(other$bar)) return false;
        final Object this$crownBridge = this.getCrownBridge();
        final Object other$crownBridge = other.getCrownBridge();
        if (this$crownBridge == null ? other$crownBridge != null : !this$crownBridge.equals(other$crownBridge))
            return false;
        final Object this$copingBridge = this.getCopingBridge();
        final Object other$copingBridge = other.getCopingBridge();
        if (this$copingBridge == null ? other$copingBridge != null : !this$copingBridge.equals(other$copingBridge))
            return false;
        final Object this$waxBridge = this.getWaxBridge();
        final Object other$waxBridge = other.getWaxBridge();
        if (this$waxBridge == null ? other$waxBridge != null : !this$waxBridge.equals(other$waxBridge)) return false;
        final Object this$waxCrown = this.getWaxCrown();
        final Object other$waxCrown = other.getWaxCrown();
        if (this$waxCrown == null ? other$waxCrown != null : !this$waxCrown.equals(other$waxCrown)) return false;
        final Object this$waxReduceCoping = this.getWaxReduceCoping();
        final Object other$waxReduceCoping = other.getWaxReduceCoping();
        if (this$waxReduceCoping == null ? other$waxReduceCoping != null : !this$waxReduceCoping.equals(other$waxReduceCoping))
            return false;
        final Object this$reduceCopingBridge = this.getReduceCopingBridge();
        final Object other$reduceCopingBridge = other.getReduceCopingBridge();
        if (this$reduceCopingBridge == null ? other$reduceCopingBridge != null : !this$reduceCopingBridge.equals(other$reduceCopingBridge))
            return false;
        final Object this$shoulder = this.getShoulder();
        final Object other$shoulder = other.getShoulder();
        if (this$shoulder == null ? other$shoulder != null : !this$shoulder.equals(other$shoulder)) return false;
        final Object this$onlyAbutment = this.getOnlyAbutment();
        final Object other$onlyAbutment = other.getOnlyAbutment();
        if (this$onlyAbutment == null ? other$onlyAbutment != null : !this$onlyAbutment.equals(other$onlyAbutment))
            return false;
        final Object this$post = this.getPost();
        final Object other$post = other.getPost();
        if (this$post == null ? other$post != null : !this$post.equals(other$post)) return false;
        final Object this$dentalTrayUp = this.getDentalTrayUp();
        final Object other$dentalTrayUp = other.getDentalTrayUp();
        if (this$dentalTrayUp == null ? other$dentalTrayUp != null : !this$dentalTrayUp.equals(other$dentalTrayUp))
            return false;
        final Object this$dentalTrayDown = this.getDentalTrayDown();
        final Object other$dentalTrayDown = other.getDentalTrayDown();
        if (this$dentalTrayDown == null ? other$dentalTrayDown != null : !this$dentalTrayDown.equals(other$dentalTrayDown))
            return false;
        final Object this$marginLine = this.getMarginLine();
        final Object other$marginLine = other.getMarginLine();
        if (this$marginLine == null ? other$marginLine != null : !this$marginLine.equals(other$marginLine))
            return false;
        final Object this$aiCrownGenerateParameter = this.getAiCrownGenerateParameter();
        final Object other$aiCrownGenerateParameter = other.getAiCrownGenerateParameter();
        if (this$aiCrownGenerateParameter == null ? other$aiCrownGenerateParameter != null : !this$aiCrownGenerateParameter.equals(other$aiCrownGenerateParameter))
            return false;
        final Object this$patientName = this.getPatientName();
        final Object other$patientName = other.getPatientName();
        if (this$patientName == null ? other$patientName != null : !this$patientName.equals(other$patientName))
            return false;
        final Object this$aiServerIp = this.getAiServerIp();
        final Object other$aiServerIp = other.getAiServerIp();
        if (this$aiServerIp == null ? other$aiServerIp != null : !this$aiServerIp.equals(other$aiServerIp))
            return false;
        final Object this$commonDirections = this.getCommonDirections();
        final Object other$commonDirections = other.getCommonDirections();
        if (this$commonDirections == null ? other$commonDirections != null : !this$commonDirections.equals(other$commonDirections))
            return false;
        // Reached only when every field matched, which makes this consistent with hashCode below,
        // since that uses the same fields.
        return true;
    }

    /**
     * Lets subclasses narrow equality; it returns true for any instance of this class or a
     * subclass.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof OrderUPCADInputEntity;
    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order as equals, multiplying by 59 each step and adding 43
        // for a null field; int overflow wraps silently, which is fine for a hash.
        final int PRIME = 59;
        int result = 1;
        final Object $orderId = this.getOrderId();
        // Example: orderId 5L gives 1 * 59 + 5 = 64; then a null staffId gives 64 * 59 + 43 =
        // 3819, and so on for each field.
        result = result * PRIME + ($orderId == null ? 43 : $orderId.hashCode());
        final Object $staffId = this.getStaffId();
        result = result * PRIME + ($staffId == null ? 43 : $staffId.hashCode());
        final Object $scannerType = this.getScannerType();
        result = result * PRIME + ($scannerType == null ? 43 : $scannerType.hashCode());
        final Object $orderType = this.getOrderType();
        result = result * PRIME + ($orderType == null ? 43 : $orderType.hashCode());
        final Object $completeDenturePlan = this.getCompleteDenturePlan();
        result = result * PRIME + ($completeDenturePlan == null ? 43 : $completeDenturePlan.hashCode());
        final Object $outputType = this.getOutputType();
        result = result * PRIME + ($outputType == null ? 43 : $outputType.hashCode());
        final Object $updateStatus = this.getUpdateStatus();
        result = result * PRIME + ($updateStatus == null ? 43 : $updateStatus.hashCode());
        final Object $isCadView = this.getIsCadView();
        result = result * PRIME + ($isCadView == null ? 43 : $isCadView.hashCode());
        final Object $dentitionType = this.getDentitionType();
        result = result * PRIME + ($dentitionType == null ? 43 : $dentitionType.hashCode());
        final Object $origin = this.getOrigin();
        result = result * PRIME + ($origin == null ? 43 : $origin.hashCode());
        final Object $path = this.getPath();
        result = result * PRIME + ($path == null ? 43 : $path.hashCode());
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $notationType = this.getNotationType();
        result = result * PRIME + ($notationType == null ? 43 : $notationType.hashCode());
        final Object $exoArticulator = this.getExoArticulator();
        result = result * PRIME + ($exoArticulator == null ? 43 : $exoArticulator.hashCode());
        final Object $language = this.getLanguage();
        result = result * PRIME + ($language == null ? 43 : $language.hashCode());
        final Object $copingStyles = this.getCopingStyles();
        // List hash codes depend on their elements, so changing a list after the object is placed
        // in a HashSet or used as a HashMap key leaves it in the wrong bucket.
        result = result * PRIME + ($copingStyles == null ? 43 : $copingStyles.hashCode());
        final Object $crownStyles = this.getCrownStyles();
        result = result * PRIME + ($crownStyles == null ? 43 : $crownStyles.hashCode());
        final Object $reduceCopingStyles = this.getReduceCopingStyles();
        result = result * PRIME + ($reduceCopingStyles == null ? 43 : $reduceCopingStyles.hashCode());
        final Object $inlayStyles = this.getInlayStyles();
        result = result * PRIME + ($inlayStyles == null ? 43 : $inlayStyles.hashCode());
        final Object $onlay = this.getOnlay();
        result = result * PRIME + ($onlay == null ? 43 : $onlay.hashCode());
        final Object $veneers = this.getVeneers();
        result = result * PRIME + ($veneers == null ? 43 : $veneers.hashCode());
        final Object $bridges = this.getBridges();
        result = result * PRIME + ($bridges == null ? 43 : $bridges.hashCode());
        final Object $bar = this.getBar();
        result = result * PRIME + ($bar == null ? 43 : $bar.hashCode());
        final Object $crownBridge = this.getCrownBridge();
        result = result * PRIME + ($crownBridge == null ? 43 : $crownBridge.hashCode());
        final Object $copingBridge = this.getCopingBridge();
        result = result * PRIME + ($copingBridge == null ? 43 : $copingBridge.hashCode());
        final Object $waxBridge = this.getWaxBridge();
        result = result * PRIME + ($waxBridge == null ? 43 : $waxBridge.hashCode());
        final Object $waxCrown = this.getWaxCrown();
        result = result * PRIME + ($waxCrown == null ? 43 : $waxCrown.hashCode());
        final Object $waxReduceCoping = this.getWaxReduceCoping();
        result = result * PRIME + ($waxReduceCoping == null ? 43 : $waxReduceCoping.hashCode());
        final Object $reduceCopingBridge = this.getReduceCopingBridge();
        result = result * PRIME + ($reduceCopingBridge == null ? 43 : $reduceCopingBridge.hashCode());
        final Object $shoulder = this.getShoulder();
        result = result * PRIME + ($shoulder == null ? 43 : $shoulder.hashCode());
        final Object $onlyAbutment = this.getOnlyAbutment();
        result = result * PRIME + ($onlyAbutment == null ? 43 : $onlyAbutment.hashCode());
        final Object $post = this.getPost();
        result = result * PRIME + ($post == null ? 43 : $post.hashCode());
        final Object $dentalTrayUp = this.getDentalTrayUp();
        result = result * PRIME + ($dentalTrayUp == null ? 43 : $dentalTrayUp.hashCode());
        final Object $dentalTrayDown = this.getDentalTrayDown();
        result = result * PRIME + ($dentalTrayDown == null ? 43 : $dentalTrayDown.hashCode());
        final Object $marginLine = this.getMarginLine();
        result = result * PRIME + ($marginLine == null ? 43 : $marginLine.hashCode());
        final Object $aiCrownGenerateParameter = this.getAiCrownGenerateParameter();
        result = result * PRIME + ($aiCrownGenerateParameter == null ? 43 : $aiCrownGenerateParameter.hashCode());
        final Object $patientName = this.getPatientName();
        result = result * PRIME + ($patientName == null ? 43 : $patientName.hashCode());
        final Object $aiServerIp = this.getAiServerIp();
        result = result * PRIME + ($aiServerIp == null ? 43 : $aiServerIp.hashCode());
        final Object $commonDirections = this.getCommonDirections();
        result = result * PRIME + ($commonDirections == null ? 43 : $commonDirections.hashCode());
        // Every field is mutable through its setter, so the value returned here changes whenever
        // any field changes.
        return result;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, nested objects and lists through their own
        // toString, and null fields as the text "null"; the patient name is included in the
        // output.
        return "OrderUPCADInputEntity(origin=" + this.getOrigin() + ", path=" + this.getPath() + ", name=" + this.getName() + ", orderId=" + this.getOrderId() + ", staffId=" + this.getStaffId() + ", notationType=" + this.getNotationType() + ", scannerType=" + this.getScannerType() + ", exoArticulator=" + this.getExoArticulator() + ", orderType=" + this.getOrderType() + ", completeDenturePlan=" + this.getCompleteDenturePlan() + ", outputType=" + this.getOutputType() + ", updateStatus=" + this.getUpdateStatus() + ", language=" + this.getLanguage() + ", copingStyles=" + this.getCopingStyles() + ", crownStyles=" + this.getCrownStyles() + ", reduceCopingStyles=" + this.getReduceCopingStyles() + ", inlayStyles=" + this.getInlayStyles() + ", onlay=" + this.getOnlay() + ", veneers=" + this.getVeneers() + ", bridges=" + this.getBridges() + ", bar=" + this.getBar() + ", crownBridge=" + this.getCrownBridge() + ", copingBridge=" + this.getCopingBridge() + ", waxBridge=" + this.getWaxBridge() + ", waxCrown=" + this.getWaxCrown() + ", waxReduceCoping=" + this.getWaxReduceCoping() + ", reduceCopingBridge=" + this.getReduceCopingBridge() + ", shoulder=" + this.getShoulder() + ", onlyAbutment=" + this.getOnlyAbutment() + ", post=" + this.getPost() + ", dentalTrayUp=" + this.getDentalTrayUp() + ", dentalTrayDown=" + this.getDentalTrayDown() + ", isCadView=" + this.getIsCadView() + ", marginLine=" + this.getMarginLine() + ", aiCrownGenerateParameter=" + this.getAiCrownGenerateParameter() + ", patientName=" + this.getPatientName() + ", aiServerIp=" + this.getAiServerIp() + ", commonDirections=" + this.getCommonDirections() + ", dentitionType=" + this.getDentitionType() + ")";
    }
}
