/*
 * Holds the settings of one order's model-editing request as a mutable bean that Jackson turns
 * into JSON and back. Each property's JSON key is its field name, except where @JsonProperty
 * renames it. Per-tooth data sits in the nested ModelEditorTooth objects inside toothList, and
 * bridges sit in bridgeList. The class has no logic beyond storage: equals, hashCode and toString
 * each read every field through its getter, so adding a field means updating all three. No call
 * order is needed, because every property starts as null except version and any setter may run at
 * any time.
 */
package com.prinono.updentalpro.pojo.response;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.List;

/**
 * Two instances are equal only when all 26 properties match, version included. So an object that
 * keeps the default "2.1" never equals one whose version was set to another string or to null.
 */
public class UPDentalModelEditorInfoResp {
    /**
     * The only field with an initial value, so a newly built instance writes version as "2.1"
     * until setVersion replaces it. Passing null makes it null in the JSON, in equals and in
     * hashCode alike.
     */
    private String version = "2.1";
    private Long orderId;
    private String orderNum;
    private Long scanFrom;
    /**
     * Of the outer properties, only staffId is dropped from the JSON when it is null. Every other
     * outer property follows the mapper's default inclusion, so a null there may still be written
     * out as a key.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Long staffId;

    private String notationType;
    /**
     * Held by reference and compared element by element in equals, so each ModelEditorTooth's own
     * equals and hashCode decide whether two responses match.
     */
    private List<ModelEditorTooth> toothList;
    /**
     * Also held by reference, so whatever list the caller passes in becomes part of this object's
     * equality and hash.
     */
    private List<ModelEditorBridge> bridgeList;
    private Integer processFile;
    private Double marginWidth;
    private Double retentiveGroovesWidth;
    private Double fasteningNailWidth;
    private Double fasteningNailHeight;
    /**
     * Written under the capitalised key NailGrooves rather than the field name. The setter repeats
     * the same annotation so that incoming JSON with this key binds to this field.
     */
    @JsonProperty("NailGrooves")
    private Double nailGrooves;
    private Double dilateWidth;
    private Double dilateHeight;
    private Boolean generateFixedDie;
    private Boolean hollow;
    private Double hollowWidth;
    private Boolean eliminatedOccInterference;
    /**
     * A Java identifier cannot start with a digit, so the JSON key 3DType is kept in the
     * annotation while the field uses a spelled-out name. The two 3DText fields below follow the
     * same pattern.
     */
    @JsonProperty("3DType")
    private Boolean threeDType;
    @JsonProperty("3DTextThickness")
    private Double threeDTextThickness;
    @JsonProperty("3DTextSize")
    private Double threeDTextSize;
    private Double drainHoleRadio;
    /**
     * Renamed to the capitalised key SoftGumsGap in both directions, because the setter carries
     * the same annotation.
     */
    @JsonProperty("SoftGumsGap")
    private Double softGumsGap;
    private String marginLine;

    /**
     * Returns the stored default or whatever was last set. Note that toString and equals call this
     * getter rather than reading the field.
     */
    public String getVersion() {
        return version;
    }

    public Long getOrderId() {
        return orderId;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public Long getScanFrom() {
        return scanFrom;
    }

    public Long getStaffId() {
        return staffId;
    }

    public String getNotationType() {
        return notationType;
    }

    /**
     * Returns the stored list itself, not a copy. Adding or removing teeth through it changes this
     * object's equals and hashCode, which matters if the object is already a key in a hash-based
     * collection.
     */
    public List<ModelEditorTooth> getToothList() {
        return toothList;
    }

    public List<ModelEditorBridge> getBridgeList() {
        return bridgeList;
    }

    public Integer getProcessFile() {
        return processFile;
    }

    public Double getMarginWidth() {
        return marginWidth;
    }

    public Double getRetentiveGroovesWidth() {
        return retentiveGroovesWidth;
    }

    public Double getFasteningNailWidth() {
        return fasteningNailWidth;
    }

    public Double getFasteningNailHeight() {
        return fasteningNailHeight;
    }

    public Double getNailGrooves() {
        return nailGrooves;
    }

    public Double getDilateWidth() {
        return dilateWidth;
    }

    public Double getDilateHeight() {
        return dilateHeight;
    }

    public Boolean getGenerateFixedDie() {
        return generateFixedDie;
    }

    public Boolean getHollow() {
        return hollow;
    }

    public Double getHollowWidth() {
        return hollowWidth;
    }

    public Boolean getEliminatedOccInterference() {
        return eliminatedOccInterference;
    }

    public Boolean getThreeDType() {
        return threeDType;
    }

    public Double getThreeDTextThickness() {
        return threeDTextThickness;
    }

    public Double getThreeDTextSize() {
        return threeDTextSize;
    }

    public Double getDrainHoleRadio() {
        return drainHoleRadio;
    }

    public Double getSoftGumsGap() {
        return softGumsGap;
    }

    public String getMarginLine() {
        return marginLine;
    }

    /**
     * Outer setters return void, unlike the chaining setters in ModelEditorTooth, so calls on this
     * class cannot be strung together.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public void setScanFrom(Long scanFrom) {
        this.scanFrom = scanFrom;
    }

    public void setStaffId(Long staffId) {
        this.staffId = staffId;
    }

    public void setNotationType(String notationType) {
        this.notationType = notationType;
    }

    /**
     * Stores the caller's list as is. A null list is kept as null, and a later change to the
     * caller's list shows up here.
     */
    public void setToothList(List<ModelEditorTooth> toothList) {
        this.toothList = toothList;
    }

    public void setBridgeList(List<ModelEditorBridge> bridgeList) {
        this.bridgeList = bridgeList;
    }

    public void setProcessFile(Integer processFile) {
        this.processFile = processFile;
    }

    public void setMarginWidth(Double marginWidth) {
        this.marginWidth = marginWidth;
    }

    public void setRetentiveGroovesWidth(Double retentiveGroovesWidth) {
        this.retentiveGroovesWidth = retentiveGroovesWidth;
    }

    public void setFasteningNailWidth(Double fasteningNailWidth) {
        this.fasteningNailWidth = fasteningNailWidth;
    }

    public void setFasteningNailHeight(Double fasteningNailHeight) {
        this.fasteningNailHeight = fasteningNailHeight;
    }

    /**
     * Repeats the field's annotation on the setter so that reading JSON uses the same NailGrooves
     * key as writing it.
     */
    @JsonProperty("NailGrooves")
    public void setNailGrooves(Double nailGrooves) {
        this.nailGrooves = nailGrooves;
    }

    public void setDilateWidth(Double dilateWidth) {
        this.dilateWidth = dilateWidth;
    }

    public void setDilateHeight(Double dilateHeight) {
        this.dilateHeight = dilateHeight;
    }

    public void setGenerateFixedDie(Boolean generateFixedDie) {
        this.generateFixedDie = generateFixedDie;
    }

    public void setHollow(Boolean hollow) {
        this.hollow = hollow;
    }

    public void setHollowWidth(Double hollowWidth) {
        this.hollowWidth = hollowWidth;
    }

    public void setEliminatedOccInterference(Boolean eliminatedOccInterference) {
        this.eliminatedOccInterference = eliminatedOccInterference;
    }

    /**
     * Binds the incoming 3DType key to this setter. Without the annotation the setter would be
     * matched to a key derived from its method name instead.
     */
    @JsonProperty("3DType")
    public void setThreeDType(Boolean threeDType) {
        this.threeDType = threeDType;
    }

    @JsonProperty("3DTextThickness")
    public void setThreeDTextThickness(Double threeDTextThickness) {
        this.threeDTextThickness = threeDTextThickness;
    }

    @JsonProperty("3DTextSize")
    public void setThreeDTextSize(Double threeDTextSize) {
        this.threeDTextSize = threeDTextSize;
    }

    public void setDrainHoleRadio(Double drainHoleRadio) {
        this.drainHoleRadio = drainHoleRadio;
    }

    @JsonProperty("SoftGumsGap")
    public void setSoftGumsGap(Double softGumsGap) {
        this.softGumsGap = softGumsGap;
    }

    public void setMarginLine(String marginLine) {
        this.marginLine = marginLine;
    }

    /**
     * Follows a fixed pattern: an identity shortcut, a type check, a symmetric canEqual check,
     * then a null-aware comparison of every property in turn. It stops at the first property that
     * differs.
     */
    @Override
    public boolean equals(Object o) {
        // Comparing an object with itself returns true at once, without reading any properties.
        if (o == this) return true;
        // Null and objects of other types fail here, so the cast on the next line cannot throw.
        if (!(o instanceof UPDentalModelEditorInfoResp)) return false;
        final UPDentalModelEditorInfoResp other = (UPDentalModelEditorInfoResp) o;
        // Asks the other object whether it accepts this one. A subclass that overrides canEqual
        // can then refuse a plain instance, which keeps a.equals(b) and b.equals(a) in agreement.
        if (!other.canEqual((Object) this)) return false;
        final Object this$orderId = this.getOrderId();
        final Object other$orderId = other.getOrderId();
        // Each property uses the same rule. Two nulls match, null against a value fails, and
        // otherwise the wrapper's equals decides, so Long 5 equals Long 5 even when they are
        // separate objects.
        if (this$orderId == null ? other$orderId != null : !this$orderId.equals(other$orderId)) return false;
        final Object this$scanFrom = this.getScanFrom();
        final Object other$scanFrom = other.getScanFrom();
        if (this$scanFrom == null ? other$scanFrom != null : !this$scanFrom.equals(other$scanFrom)) return false;
        final Object this$staffId = this.getStaffId();
        final Object other$staffId = other.getStaffId();
        if (this$staffId == null ? other$staffId != null : !this$staffId.equals(other$staffId)) return false;
        final Object this$processFile = this.getProcessFile();
        final Object other$processFile = other.getProcessFile();
        if (this$processFile == null ? other$processFile != null : !this$processFile.equals(other$processFile))
            return false;
        final Object this$marginWidth = this.getMarginWidth();
        final Object other$marginWidth = other.getMarginWidth();
        // Double.equals compares bit patterns. So 0.0 and -0.0 count as different widths, while
        // NaN equals NaN, unlike the == operator on primitives.
        if (this$marginWidth == null ? other$marginWidth != null : !this$marginWidth.equals(other$marginWidth))
            return false;
        final Object this$retentiveGroovesWidth = this.getRetentiveGroovesWidth();
        final Object other$retentiveGroovesWidth = other.getRetentiveGroovesWidth();
        if (this$retentiveGroovesWidth == null ? other$retentiveGroovesWidth != null : !this$retentiveGroovesWidth.equals(other$retentiveGroovesWidth))
            return false;
        final Object this$fasteningNailWidth = this.getFasteningNailWidth();
        final Object other$fasteningNailWidth = other.getFasteningNailWidth();
        if (this$fasteningNailWidth == null ? other$fasteningNailWidth != null : !this$fasteningNailWidth.equals(other$fasteningNailWidth))
            return false;
        final Object this$fasteningNailHeight = this.getFasteningNailHeight();
        final Object other$fasteningNailHeight = other.getFasteningNailHeight();
        if (this$fasteningNailHeight == null ? other$fasteningNailHeight != null : !this$fasteningNailHeight.equals(other$fasteningNailHeight))
            return false;
        final Object this$nailGrooves = this.getNailGrooves();
        final Object other$nailGrooves = other.getNailGrooves();
        if (this$nailGrooves == null ? other$nailGrooves != null : !this$nailGrooves.equals(other$nailGrooves))
            return false;
        final Object this$dilateWidth = this.getDilateWidth();
        final Object other$dilateWidth = other.getDilateWidth();
        if (this$dilateWidth == null ? other$dilateWidth != null : !this$dilateWidth.equals(other$dilateWidth))
            return false;
        final Object this$dilateHeight = this.getDilateHeight();
        final Object other$dilateHeight = other.getDilateHeight();
        if (this$dilateHeight == null ? other$dilateHeight != null : !this$dilateHeight.equals(other$dilateHeight))
            return false;
        final Object this$generateFixedDie = this.getGenerateFixedDie();
        final Object other$generateFixedDie = other.getGenerateFixedDie();
        // Boolean.equals treats a null flag as different from FALSE. An unset option and an
        // explicitly disabled one therefore make two responses unequal.
        if (this$generateFixedDie == null ? other$generateFixedDie != null : !this$generateFixedDie.equals(other$generateFixedDie))
            return false;
        final Object this$hollow = this.getHollow();
        final Object other$hollow = other.getHollow();
        if (this$hollow == null ? other$hollow != null : !this$hollow.equals(other$hollow)) return false;
        final Object this$hollowWidth = this.getHollowWidth();
        final Object other$hollowWidth = other.getHollowWidth();
        if (this$hollowWidth == null ? other$hollowWidth != null : !this$hollowWidth.equals(other$hollowWidth))
            return false;
        final Object this$eliminatedOccInterference = this.getEliminatedOccInterference();
        final Object other$eliminatedOccInterference = other.getEliminatedOccInterference();
        if (this$eliminatedOccInterference == null ? other$eliminatedOccInterference != null : !this$eliminatedOccInterference.equals(other$eliminatedOccInterference))
            return false;
        final Object this$threeDType = this.getThreeDType();
        final Object other$threeDType = other.getThreeDType();
        if (this$threeDType == null ? other$threeDType != null : !this$threeDType.equals(other$threeDType))
            return false;
        final Object this$threeDTextThickness = this.getThreeDTextThickness();
        final Object other$threeDTextThickness = other.getThreeDTextThickness();
        if (this$threeDTextThickness == null ? other$threeDTextThickness != null : !this$threeDTextThickness.equals(other$threeDTextThickness))
            return false;
        final Object this$threeDTextSize = this.getThreeDTextSize();
        final Object other$threeDTextSize = other.getThreeDTextSize();
        if (this$threeDTextSize == null ? other$threeDTextSize != null : !this$threeDTextSize.equals(other$threeDTextSize))
            return false;
        final Object this$drainHoleRadio = this.getDrainHoleRadio();
        final Object other$drainHoleRadio = other.getDrainHoleRadio();
        if (this$drainHoleRadio == null ? other$drainHoleRadio != null : !this$drainHoleRadio.equals(other$drainHoleRadio))
            return false;
        final Object this$softGumsGap = this.getSoftGumsGap();
        final Object other$softGumsGap = other.getSoftGumsGap();
        if (this$softGumsGap == null ? other$softGumsGap != null : !this$softGumsGap.equals(other$softGumsGap))
            return false;
        // Strings and lists are checked after all the numeric and flag properties. This order
        // affects only how soon a mismatch is found, not the result.
        final Object this$version = this.getVersion();
        final Object other$version = other.getVersion();
        if (this$version == null ? other$version != null : !this$version.equals(other$version)) return false;
        final Object this$orderNum = this.getOrderNum();
        final Object other$orderNum = other.getOrderNum();
        if (this$orderNum == null ? other$orderNum != null : !this$orderNum.equals(other$orderNum)) return false;
        final Object this$notationType = this.getNotationType();
        final Object other$notationType = other.getNotationType();
        if (this$notationType == null ? other$notationType != null : !this$notationType.equals(other$notationType))
            return false;
        final Object this$toothList = this.getToothList();
        final Object other$toothList = other.getToothList();
        // List.equals requires the same size and pairwise-equal elements in the same order. The
        // same teeth in a different order therefore make two responses unequal.
        if (this$toothList == null ? other$toothList != null : !this$toothList.equals(other$toothList)) return false;
        final Object this$bridgeList = this.getBridgeList();
        final Object other$bridgeList = other.getBridgeList();
        if (this$bridgeList == null ? other$bridgeList != null : !this$bridgeList.equals(other$bridgeList))
            return false;
        final Object this$marginLine = this.getMarginLine();
        final Object other$marginLine = other.getMarginLine();
        if (this$marginLine == null ? other$marginLine != null : !this$marginLine.equals(other$marginLine))
            return false;
        // Reached only when all 26 properties matched.
        return true;
    }

    /**
     * Lets subclasses narrow equality. As written, any instance of this class or a subclass is
     * accepted.
     */
    protected boolean canEqual(Object other) {
        return other instanceof UPDentalModelEditorInfoResp;
    }

    @Override
    public int hashCode() {
        // Combines every property that equals compares, so equal objects always produce equal
        // hashes. Unequal ones may still collide.
        final int PRIME = 59;
        // Worked start: with orderId null the result becomes 1*59+43 = 102. With scanFrom also
        // null it becomes 102*59+43 = 6061, and so on. Sums past the int range wrap around
        // silently.
        int result = 1;
        final Object $orderId = this.getOrderId();
        // A null property adds 43 instead of a hash. Null and a value whose own hash is 43, such
        // as Long 43, therefore add the same amount.
        result = result * PRIME + ($orderId == null ? 43 : $orderId.hashCode());
        final Object $scanFrom = this.getScanFrom();
        result = result * PRIME + ($scanFrom == null ? 43 : $scanFrom.hashCode());
        final Object $staffId = this.getStaffId();
        result = result * PRIME + ($staffId == null ? 43 : $staffId.hashCode());
        final Object $processFile = this.getProcessFile();
        result = result * PRIME + ($processFile == null ? 43 : $processFile.hashCode());
        final Object $marginWidth = this.getMarginWidth();
        result = result * PRIME + ($marginWidth == null ? 43 : $marginWidth.hashCode());
        final Object $retentiveGroovesWidth = this.getRetentiveGroovesWidth();
        result = result * PRIME + ($retentiveGroovesWidth == null ? 43 : $retentiveGroovesWidth.hashCode());
        final Object $fasteningNailWidth = this.getFasteningNailWidth();
        result = result * PRIME + ($fasteningNailWidth == null ? 43 : $fasteningNailWidth.hashCode());
        final Object $fasteningNailHeight = this.getFasteningNailHeight();
        result = result * PRIME + ($fasteningNailHeight == null ? 43 : $fasteningNailHeight.hashCode());
        final Object $nailGrooves = this.getNailGrooves();
        result = result * PRIME + ($nailGrooves == null ? 43 : $nailGrooves.hashCode());
        final Object $dilateWidth = this.getDilateWidth();
        result = result * PRIME + ($dilateWidth == null ? 43 : $dilateWidth.hashCode());
        final Object $dilateHeight = this.getDilateHeight();
        result = result * PRIME + ($dilateHeight == null ? 43 : $dilateHeight.hashCode());
        final Object $generateFixedDie = this.getGenerateFixedDie();
        result = result * PRIME + ($generateFixedDie == null ? 43 : $generateFixedDie.hashCode());
        final Object $hollow = this.getHollow();
        result = result * PRIME + ($hollow == null ? 43 : $hollow.hashCode());
        final Object $hollowWidth = this.getHollowWidth();
        result = result * PRIME + ($hollowWidth == null ? 43 : $hollowWidth.hashCode());
        final Object $eliminatedOccInterference = this.getEliminatedOccInterference();
        // Boolean hashes are 1231 for true and 1237 for false, so a null flag (43) hashes
        // differently from both.
        result = result * PRIME + ($eliminatedOccInterference == null ? 43 : $eliminatedOccInterference.hashCode());
        final Object $threeDType = this.getThreeDType();
        result = result * PRIME + ($threeDType == null ? 43 : $threeDType.hashCode());
        final Object $threeDTextThickness = this.getThreeDTextThickness();
        result = result * PRIME + ($threeDTextThickness == null ? 43 : $threeDTextThickness.hashCode());
        final Object $threeDTextSize = this.getThreeDTextSize();
        result = result * PRIME + ($threeDTextSize == null ? 43 : $threeDTextSize.hashCode());
        final Object $drainHoleRadio = this.getDrainHoleRadio();
        result = result * PRIME + ($drainHoleRadio == null ? 43 : $drainHoleRadio.hashCode());
        final Object $softGumsGap = this.getSoftGumsGap();
        result = result * PRIME + ($softGumsGap == null ? 43 : $softGumsGap.hashCode());
        final Object $version = this.getVersion();
        result = result * PRIME + ($version == null ? 43 : $version.hashCode());
        final Object $orderNum = this.getOrderNum();
        result = result * PRIME + ($orderNum == null ? 43 : $orderNum.hashCode());
        final Object $notationType = this.getNotationType();
        result = result * PRIME + ($notationType == null ? 43 : $notationType.hashCode());
        final Object $toothList = this.getToothList();
        // Uses List.hashCode, which folds in each element's hashCode in order. Changing a tooth
        // inside the list after storing this object changes the result.
        result = result * PRIME + ($toothList == null ? 43 : $toothList.hashCode());
        final Object $bridgeList = this.getBridgeList();
        result = result * PRIME + ($bridgeList == null ? 43 : $bridgeList.hashCode());
        final Object $marginLine = this.getMarginLine();
        result = result * PRIME + ($marginLine == null ? 43 : $marginLine.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints every property in field order through its getter. Lists appear through their own
        // toString, so the teeth use the ModelEditorTooth format below.
        return "UPDentalModelEditorInfoResp(version=" + this.getVersion() + ", orderId=" + this.getOrderId() + ", orderNum=" + this.getOrderNum() + ", scanFrom=" + this.getScanFrom() + ", staffId=" + this.getStaffId() + ", notationType=" + this.getNotationType() + ", toothList=" + this.getToothList() + ", bridgeList=" + this.getBridgeList() + ", processFile=" + this.getProcessFile() + ", marginWidth=" + this.getMarginWidth() + ", retentiveGroovesWidth=" + this.getRetentiveGroovesWidth() + ", fasteningNailWidth=" + this.getFasteningNailWidth() + ", fasteningNailHeight=" + this.getFasteningNailHeight() + ", nailGrooves=" + this.getNailGrooves() + ", dilateWidth=" + this.getDilateWidth() + ", dilateHeight=" + this.getDilateHeight() + ", generateFixedDie=" + this.getGenerateFixedDie() + ", hollow=" + this.getHollow() + ", hollowWidth=" + this.getHollowWidth() + ", eliminatedOccInterference=" + this.getEliminatedOccInterference() + ", threeDType=" + this.getThreeDType() + ", threeDTextThickness=" + this.getThreeDTextThickness() + ", threeDTextSize=" + this.getThreeDTextSize() + ", drainHoleRadio=" + this.getDrainHoleRadio() + ", softGumsGap=" + this.getSoftGumsGap() + ", marginLine=" + this.getMarginLine() + ")";
    }

    /**
     * One entry of toothList. Its setters return the same object so a tooth can be built in one
     * chained expression, and its equals, hashCode and toString cover all six fields.
     */
    public static class ModelEditorTooth {
        private Integer tooth;
        /**
         * Has no access modifier, so code in the same package can read or replace this list
         * without going through the setter. It is still included in equals, hashCode and toString.
         */
        List<BigDecimal> insertDirection;
        /**
         * The four annotated fields are left out of the JSON when null. The tooth number and
         * insertDirection follow the mapper's default inclusion.
         */
        @JsonInclude(JsonInclude.Include.NON_NULL)
        private Integer preparationType;
        @JsonInclude(JsonInclude.Include.NON_NULL)
        private Integer implantType;
        @JsonInclude(JsonInclude.Include.NON_NULL)
        private String designStlPath;
        @JsonInclude(JsonInclude.Include.NON_NULL)
        private String iniPath;

        public Integer getTooth() {
            return tooth;
        }

        public List<BigDecimal> getInsertDirection() {
            return insertDirection;
        }

        public Integer getPreparationType() {
            return preparationType;
        }

        public Integer getImplantType() {
            return implantType;
        }

        public String getDesignStlPath() {
            return designStlPath;
        }

        public String getIniPath() {
            return iniPath;
        }

        /**
         * Returns this so calls can be chained, for example new
         * ModelEditorTooth().setTooth(11).setIniPath(path). The same applies to every setter
         * below.
         */
        public ModelEditorTooth setTooth(Integer tooth) {
            this.tooth = tooth;
            return this;
        }

        /**
         * Stores the caller's list by reference. Later edits to that list change this tooth's
         * equals and hashCode.
         */
        public ModelEditorTooth setInsertDirection(List<BigDecimal> insertDirection) {
            this.insertDirection = insertDirection;
            return this;
        }

        public ModelEditorTooth setPreparationType(Integer preparationType) {
            this.preparationType = preparationType;
            return this;
        }

        public ModelEditorTooth setImplantType(Integer implantType) {
            this.implantType = implantType;
            return this;
        }

        public ModelEditorTooth setDesignStlPath(String designStlPath) {
            this.designStlPath = designStlPath;
            return this;
        }

        public ModelEditorTooth setIniPath(String iniPath) {
            this.iniPath = iniPath;
            return this;
        }

        /**
         * Same null-aware, stop-at-first-difference scheme as the outer class, with canEqual
         * keeping the check symmetric for subclasses.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof ModelEditorTooth)) return false;
            final ModelEditorTooth other = (ModelEditorTooth) o;
            if (!other.canEqual((Object) this)) return false;
            final Object this$tooth = this.getTooth();
            final Object other$tooth = other.getTooth();
            // Compares the tooth numbers first. Two entries with the same number but different
            // directions or paths are still unequal.
            if (this$tooth == null ? other$tooth != null : !this$tooth.equals(other$tooth)) return false;
            final Object this$preparationType = this.getPreparationType();
            final Object other$preparationType = other.getPreparationType();
            if (this$preparationType == null ? other$preparationType != null : !this$preparationType.equals(other$preparationType))
                return false;
            final Object this$implantType = this.getImplantType();
            final Object other$implantType = other.getImplantType();
            if (this$implantType == null ? other$implantType != null : !this$implantType.equals(other$implantType))
                return false;
            final Object this$insertDirection = this.getInsertDirection();
            final Object other$insertDirection = other.getInsertDirection();
            // BigDecimal.equals also compares scale. A direction of [1.0] therefore does not equal
            // [1.00], even though the numbers are the same.
            if (this$insertDirection == null ? other$insertDirection != null : !this$insertDirection.equals(other$insertDirection))
                return false;
            final Object this$designStlPath = this.getDesignStlPath();
            final Object other$designStlPath = other.getDesignStlPath();
            if (this$designStlPath == null ? other$designStlPath != null : !this$designStlPath.equals(other$designStlPath))
                return false;
            final Object this$iniPath = this.getIniPath();
            final Object other$iniPath = other.getIniPath();
            if (this$iniPath == null ? other$iniPath != null : !this$iniPath.equals(other$iniPath)) return false;
            // Reached only when all six fields matched.
            return true;
        }

        protected boolean canEqual(Object other) {
            return other instanceof ModelEditorTooth;
        }

        @Override
        public int hashCode() {
            // Uses the same 59 and 43 constants and the same field order as equals. With every
            // field null, six steps give 1*59+43 = 102, then 6061, and so on.
            final int PRIME = 59;
            int result = 1;
            final Object $tooth = this.getTooth();
            result = result * PRIME + ($tooth == null ? 43 : $tooth.hashCode());
            final Object $preparationType = this.getPreparationType();
            result = result * PRIME + ($preparationType == null ? 43 : $preparationType.hashCode());
            final Object $implantType = this.getImplantType();
            result = result * PRIME + ($implantType == null ? 43 : $implantType.hashCode());
            final Object $insertDirection = this.getInsertDirection();
            // List.hashCode combines each BigDecimal's hash, which also depends on scale. That
            // matches the scale-sensitive equals above.
            result = result * PRIME + ($insertDirection == null ? 43 : $insertDirection.hashCode());
            final Object $designStlPath = this.getDesignStlPath();
            result = result * PRIME + ($designStlPath == null ? 43 : $designStlPath.hashCode());
            final Object $iniPath = this.getIniPath();
            result = result * PRIME + ($iniPath == null ? 43 : $iniPath.hashCode());
            return result;
        }

        @Override
        public String toString() {
            // Lists the fields in declaration order, which differs from the order used by equals
            // and hashCode. Only the text is affected.
            return "UPDentalModelEditorInfoResp.ModelEditorTooth(tooth=" + this.getTooth() + ", insertDirection=" + this.getInsertDirection() + ", preparationType=" + this.getPreparationType() + ", implantType=" + this.getImplantType() + ", designStlPath=" + this.getDesignStlPath() + ", iniPath=" + this.getIniPath() + ")";
        }
    }


}
