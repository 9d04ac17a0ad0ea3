/*
 * Holds, as a mutable bean, the settings for one CAM start request. These include company, staff
 * and order identifiers, callback choices, a list of model entries, blank data, strategy and
 * machine data, and a list of disabled features. Every field has a plain getter and setter with no
 * checks, so any value, including null, can be stored, and the caller keeps the list objects it
 * passes in. Four properties are exchanged under capitalised JSON keys through both Jackson and
 * fastjson annotations. equals, hashCode and toString cover every field, and the nested model and
 * StrategyPavilionInfo types follow the same pattern for their own fields.
 */
package com.prinono.updentalpro.pojo.dto;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Some fields start with a value: companyInfoId, source, isInteract, isModify, modelInfoList,
 * several Boolean flags, blankSafeDistance and disabledFeatures. They keep it until a setter or a
 * JSON binder overwrites it; every other field starts as null. The flags are Boolean and Integer
 * wrappers rather than primitives, so a caller must test for null before using one in a condition,
 * where a null would throw NullPointerException on unboxing.
 */
public class StartCamParamDto implements Serializable {

    /** 企业id */
    private Long companyInfoId = -1L;

    /** 员工id */
    private Integer staffId;

    /** 来源（1：企业；2：牙科工厂） */
    private Integer source = 2;

    /** 是否经过CAM软件生成NC */
    private Integer isInteract = 1;

    /** nc结果是否需要人工修改 */
    private Boolean isModify = Boolean.TRUE;

    /** 请求地址 */
    private String requestAddress;

    /** 任务类型 */
    private String taskType;

    /** ! 规划以及nc生成完毕后，通知的类型，C# = CSharp ， LOCAL = Local （此参数应该是软件控制首笔以及异常订单的通知 ） */
    private String ncCallBackType;

    /** ! 订单完成后，通知的类型，C# = CSharp ， LOCAL = Local ，JAVA = Java （应该是软件控制正常的 通知）， LOCAL_JAVA */
    private String closeCallBackType;

    /** 模型数据 */
    private List<model> modelInfoList = new ArrayList<>();

    /** 语言 */
    @JsonProperty( "Language" )
    @JSONField(name = "Language")
    private String language;

    /** 策略 */
    @JsonProperty( "Strategy" )
    @JSONField(name = "Strategy")
    private String strategy;

    /** 模型输出路径 */
    @JsonProperty( "WorkSpace" )
    @JSONField(name = "WorkSpace")
    private String workSpace;

    /** 启动类型（ 0: 启动自动CAM 1：启动订单自动CAM） */
    @JsonProperty( "StartupType" )
    @JSONField(name = "StartupType")
    private Integer startupType;

    /** CAM设备对应的id */
    private Long camEquipmentId;

    /** CAM软件设备列表，用于给中台传递信息 */
    private List<CamEquipmentDto> camEquipmentList;

    /** 模型放大比例（alias） */
    private BigDecimal enlargeScale;

    /** 订单id */
    private Long orderId;

    /** 订单编号 */
    private String orderName;

    /* 毛胚数据*/
    private SysEmbryopieceDto blankData;

    /* 毛胚数据*/
    private List<SysEmbryopieceDto> blankInfoList;

    /** 库位 */
    private Integer silo;

    /** 二开的路径 */
    private String rippleModel;

    /** ! 本地缓存的路径 */
    private String localCachePath;

    /** ! 是否需要重新生成 */
    private Boolean isGenerateNC;

    /** ! 是否强制重新生成 */
    private Boolean isForceGenerateNC;

    /** 是否启动自动CAM（为残胚服务） */
    private Boolean isStartAutoCam;

    /** 修补数据 */
    private String orderAutoCamId;

    /** 是否使用旧的模型数据*/
    private Boolean isUseOldModel = Boolean.FALSE;

    /** 是否需要删除失败的模型 */
    private Boolean isDeleteFailModel = Boolean.FALSE;

    /** 压缩排版 */
    private Boolean isCompactPacking = Boolean.FALSE;

    /** 删除指定的modelIds */
    private List<Long> deleteModelIds;

    /** 指定下箱子 */
    private List<Long> appointModelIds;

    /** 重置下批次 */
    private List<ResetBatchDto> ncResetBatchs;

    /** 毛胚里面的加工区域,默认为true */
    private Boolean isMillAreaInBlank = Boolean.TRUE;
    /** 毛坯截取的区域安全距离，默认为0.2 */
    private BigDecimal blankSafeDistance = new BigDecimal("0.2");

    /** 校验模型的合法性 */
    private Boolean isCheckModelValid = Boolean.FALSE;

    /** 策略机器对等数据 */
    private List<UpCamStrategyMachines> strategyMachines;

    /** 策略仓数据 */
    private StrategyPavilionInfo strategyPavilionInfo;
    /**
     * Built with Arrays.asList, so the default list has a fixed size: set(index, value) works, but
     * add or remove throws UnsupportedOperationException. A caller that needs a list it can grow
     * must replace it through setDisabledFeatures. Comparison and hashing go by content, so an
     * ArrayList holding the same four strings in the same order counts as equal to this default.
     */
    private List<String> disabledFeatures = Arrays.asList("importModel","modifyOrder","generateToolpath","cloudStorage");

    /**
     * Returns -1 rather than null on a fresh instance, because the field is initialised to -1L.
     * Code that treats null as "no company" sees null only after a setter or deserializer has
     * stored it explicitly.
     */
    public Long getCompanyInfoId() {
        return this.companyInfoId;
    }

    /**
     * Starts as null; unlike companyInfoId, no placeholder default is applied.
     */
    public Integer getStaffId() {
        return this.staffId;
    }

    /**
     * Starts at 2. The field comment lists only 1 and 2 as meanings, but the setter accepts any
     * Integer, so other values pass through unchecked.
     */
    public Integer getSource() {
        return this.source;
    }

    /**
     * Starts at 1. This is an Integer flag, not a Boolean, so compare it with equals: == between
     * two Integer objects compares references, not values.
     */
    public Integer getIsInteract() {
        return this.isInteract;
    }

    /**
     * Starts as Boolean.TRUE, whereas the later flags start as FALSE or null, so a fresh instance
     * already asks for the result to be editable.
     */
    public Boolean getIsModify() {
        return this.isModify;
    }

    public String getRequestAddress() {
        return this.requestAddress;
    }

    public String getTaskType() {
        return this.taskType;
    }

    /**
     * No default. The field comment names the strings this is expected to hold, but nothing here
     * restricts or normalises them, so case and spelling must match whatever reads the value.
     */
    public String getNcCallBackType() {
        return this.ncCallBackType;
    }

    /**
     * Independent of ncCallBackType; setting one does not set or check the other.
     */
    public String getCloseCallBackType() {
        return this.closeCallBackType;
    }

    /**
     * Returns the live list, not a copy. Adding a model through this getter changes this object
     * and its equals and hashCode results. The list starts empty and non-null, but
     * setModelInfoList(null) can make it null.
     */
    public List<model> getModelInfoList() {
        return this.modelInfoList;
    }

    /**
     * Both libraries map this property to the JSON key Language because of the field annotations.
     * The getter has no annotation of its own, and Jackson merges it with the annotated field into
     * one property.
     */
    public String getLanguage() {
        return this.language;
    }

    public String getStrategy() {
        return this.strategy;
    }

    /**
     * Exchanged under the key WorkSpace in both JSON libraries, through the same field-annotation
     * mechanism as Language.
     */
    public String getWorkSpace() {
        return this.workSpace;
    }

    /**
     * Exchanged under the key StartupType. The field comment gives 0 and 1 as the meaningful
     * values, but any Integer, including null, is kept as given.
     */
    public Integer getStartupType() {
        return this.startupType;
    }

    public Long getCamEquipmentId() {
        return this.camEquipmentId;
    }

    /**
     * Independent of camEquipmentId; nothing here keeps that id in step with the entries of this
     * list.
     */
    public List<CamEquipmentDto> getCamEquipmentList() {
        return this.camEquipmentList;
    }

    /**
     * No default, so this is null until set. Because equals uses BigDecimal.equals, values with
     * different scales are unequal: 1.5 and 1.50 make two otherwise identical objects differ.
     */
    public BigDecimal getEnlargeScale() {
        return this.enlargeScale;
    }

    public Long getOrderId() {
        return this.orderId;
    }

    public String getOrderName() {
        return this.orderName;
    }

    /**
     * blankData and blankInfoList are separate fields; setting one neither fills nor clears the
     * other.
     */
    public SysEmbryopieceDto getBlankData() {
        return this.blankData;
    }

    public List<SysEmbryopieceDto> getBlankInfoList() {
        return this.blankInfoList;
    }

    public Integer getSilo() {
        return this.silo;
    }

    public String getRippleModel() {
        return this.rippleModel;
    }

    /**
     * Plain string with no path normalisation; two paths that name the same directory but differ
     * in text make objects unequal.
     */
    public String getLocalCachePath() {
        return this.localCachePath;
    }

    /**
     * Null on a fresh instance, so this flag has three states (null, FALSE, TRUE). Callers must
     * decide how null is treated before unboxing it.
     */
    public Boolean getIsGenerateNC() {
        return this.isGenerateNC;
    }

    /**
     * Also three-state and null by default; it is stored apart from isGenerateNC, and no code here
     * makes one imply the other.
     */
    public Boolean getIsForceGenerateNC() {
        return this.isForceGenerateNC;
    }

    public Boolean getIsStartAutoCam() {
        return this.isStartAutoCam;
    }

    public String getOrderAutoCamId() {
        return this.orderAutoCamId;
    }

    /**
     * Starts as FALSE, not null, so unboxing it on a fresh instance is safe.
     */
    public Boolean getIsUseOldModel() {
        return this.isUseOldModel;
    }

    public Boolean getIsDeleteFailModel() {
        return this.isDeleteFailModel;
    }

    public Boolean getIsCompactPacking() {
        return this.isCompactPacking;
    }

    /**
     * Starts as null, unlike modelInfoList, so callers must null-check before iterating.
     */
    public List<Long> getDeleteModelIds() {
        return this.deleteModelIds;
    }

    public List<Long> getAppointModelIds() {
        return this.appointModelIds;
    }

    /**
     * Null by default. When set, the list elements take part in equals and hashCode through
     * ResetBatchDto's own methods.
     */
    public List<ResetBatchDto> getNcResetBatchs() {
        return this.ncResetBatchs;
    }

    /**
     * Starts as TRUE; a fresh instance unboxes to true here.
     */
    public Boolean getIsMillAreaInBlank() {
        return this.isMillAreaInBlank;
    }

    /**
     * Starts as 0.2, built from the string "0.2", which keeps the exact decimal with a scale of 1.
     * A value set as new BigDecimal("0.20") has the same numeric value, yet equals treats it as
     * different.
     */
    public BigDecimal getBlankSafeDistance() {
        return this.blankSafeDistance;
    }

    public Boolean getIsCheckModelValid() {
        return this.isCheckModelValid;
    }

    /**
     * Null until set, and compared element by element in order when set.
     */
    public List<UpCamStrategyMachines> getStrategyMachines() {
        return this.strategyMachines;
    }

    /**
     * Null by default. The nested static type below can be built on its own and attached here.
     */
    public StrategyPavilionInfo getStrategyPavilionInfo() {
        return this.strategyPavilionInfo;
    }

    /**
     * Returns the field itself. With the default list, add or remove calls made on the result
     * fail, while set calls change this object's contents.
     */
    public List<String> getDisabledFeatures() {
        return this.disabledFeatures;
    }

    /**
     * Stores the argument as given, including null, which replaces the -1 default. None of the
     * setters here validate or copy their argument.
     */
    public void setCompanyInfoId(Long companyInfoId) {
        this.companyInfoId = companyInfoId;
    }

    public void setStaffId(Integer staffId) {
        this.staffId = staffId;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public void setIsInteract(Integer isInteract) {
        this.isInteract = isInteract;
    }

    public void setIsModify(Boolean isModify) {
        this.isModify = isModify;
    }

    public void setRequestAddress(String requestAddress) {
        this.requestAddress = requestAddress;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public void setNcCallBackType(String ncCallBackType) {
        this.ncCallBackType = ncCallBackType;
    }

    public void setCloseCallBackType(String closeCallBackType) {
        this.closeCallBackType = closeCallBackType;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show
     * through this object and alter its hash.
     */
    public void setModelInfoList(List<model> modelInfoList) {
        this.modelInfoList = modelInfoList;
    }

    /**
     * The setter annotation repeats the field's key, so Jackson reads "Language" from incoming
     * JSON into this setter. fastjson takes the same key from the field annotation.
     */
    @JsonProperty( "Language" )
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Same mapping as setLanguage, for the JSON key Strategy.
     */
    @JsonProperty( "Strategy" )
    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    /**
     * Same mapping, for the JSON key WorkSpace.
     */
    @JsonProperty( "WorkSpace" )
    public void setWorkSpace(String workSpace) {
        this.workSpace = workSpace;
    }

    /**
     * Same mapping, for the JSON key StartupType. A JSON null stores null here.
     */
    @JsonProperty( "StartupType" )
    public void setStartupType(Integer startupType) {
        this.startupType = startupType;
    }

    public void setCamEquipmentId(Long camEquipmentId) {
        this.camEquipmentId = camEquipmentId;
    }

    public void setCamEquipmentList(List<CamEquipmentDto> camEquipmentList) {
        this.camEquipmentList = camEquipmentList;
    }

    /**
     * The stored scale matters: it decides both equality and hash, as with blankSafeDistance.
     */
    public void setEnlargeScale(BigDecimal enlargeScale) {
        this.enlargeScale = enlargeScale;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public void setBlankData(SysEmbryopieceDto blankData) {
        this.blankData = blankData;
    }

    /**
     * Accepts null. equals then needs the other side to be null too, and hashCode counts the field
     * as 43.
     */
    public void setBlankInfoList(List<SysEmbryopieceDto> blankInfoList) {
        this.blankInfoList = blankInfoList;
    }

    public void setSilo(Integer silo) {
        this.silo = silo;
    }

    public void setRippleModel(String rippleModel) {
        this.rippleModel = rippleModel;
    }

    public void setLocalCachePath(String localCachePath) {
        this.localCachePath = localCachePath;
    }

    public void setIsGenerateNC(Boolean isGenerateNC) {
        this.isGenerateNC = isGenerateNC;
    }

    public void setIsForceGenerateNC(Boolean isForceGenerateNC) {
        this.isForceGenerateNC = isForceGenerateNC;
    }

    public void setIsStartAutoCam(Boolean isStartAutoCam) {
        this.isStartAutoCam = isStartAutoCam;
    }

    public void setOrderAutoCamId(String orderAutoCamId) {
        this.orderAutoCamId = orderAutoCamId;
    }

    public void setIsUseOldModel(Boolean isUseOldModel) {
        this.isUseOldModel = isUseOldModel;
    }

    public void setIsDeleteFailModel(Boolean isDeleteFailModel) {
        this.isDeleteFailModel = isDeleteFailModel;
    }

    public void setIsCompactPacking(Boolean isCompactPacking) {
        this.isCompactPacking = isCompactPacking;
    }

    public void setDeleteModelIds(List<Long> deleteModelIds) {
        this.deleteModelIds = deleteModelIds;
    }

    public void setAppointModelIds(List<Long> appointModelIds) {
        this.appointModelIds = appointModelIds;
    }

    public void setNcResetBatchs(List<ResetBatchDto> ncResetBatchs) {
        this.ncResetBatchs = ncResetBatchs;
    }

    public void setIsMillAreaInBlank(Boolean isMillAreaInBlank) {
        this.isMillAreaInBlank = isMillAreaInBlank;
    }

    /**
     * Setting null drops the 0.2 default; nothing restores it.
     */
    public void setBlankSafeDistance(BigDecimal blankSafeDistance) {
        this.blankSafeDistance = blankSafeDistance;
    }

    public void setIsCheckModelValid(Boolean isCheckModelValid) {
        this.isCheckModelValid = isCheckModelValid;
    }

    public void setStrategyMachines(List<UpCamStrategyMachines> strategyMachines) {
        this.strategyMachines = strategyMachines;
    }

    public void setStrategyPavilionInfo(StrategyPavilionInfo strategyPavilionInfo) {
        this.strategyPavilionInfo = strategyPavilionInfo;
    }

    /**
     * Replacing the list is the only way here to get a growable one, since the default cannot
     * change size.
     */
    public void setDisabledFeatures(List<String> disabledFeatures) {
        this.disabledFeatures = disabledFeatures;
    }

  /**
   * Compares field by field through the getters and returns false at the first mismatch. Two nulls
   * count as equal, and null against non-null counts as unequal. Ids and flags are checked before
   * strings, lists and nested objects; this order only changes how soon a mismatch is found, not
   * the result.
   */
  public boolean equals(final Object o) {
      // The same reference is equal at once, without reading any field.
      if (o == this) return true;
      // instanceof also rejects null, so equals(null) returns false without throwing.
      if (!(o instanceof StartCamParamDto)) return false;
      final StartCamParamDto other = (StartCamParamDto) o;
      // Asks the other object whether it accepts this class. A subclass that overrides canEqual to
      // require its own type stops a base instance and a subclass instance from comparing equal in
      // only one direction.
      if (!other.canEqual((Object) this)) return false;
      final Object this$companyInfoId = this.getCompanyInfoId();
      final Object other$companyInfoId = other.getCompanyInfoId();
      // With defaults on both sides, -1 equals -1 and this check passes. If one side was set to
      // null, the ternary takes its first branch and the objects are unequal.
      if (this$companyInfoId == null ? other$companyInfoId != null : !this$companyInfoId.equals(other$companyInfoId))
          return false;
      final Object this$staffId = this.getStaffId();
      final Object other$staffId = other.getStaffId();
      if (this$staffId == null ? other$staffId != null : !this$staffId.equals(other$staffId)) return false;
      final Object this$source = this.getSource();
      final Object other$source = other.getSource();
      if (this$source == null ? other$source != null : !this$source.equals(other$source)) return false;
      final Object this$isInteract = this.getIsInteract();
      final Object other$isInteract = other.getIsInteract();
      if (this$isInteract == null ? other$isInteract != null : !this$isInteract.equals(other$isInteract)) return false;
      final Object this$isModify = this.getIsModify();
      final Object other$isModify = other.getIsModify();
      if (this$isModify == null ? other$isModify != null : !this$isModify.equals(other$isModify)) return false;
      final Object this$startupType = this.getStartupType();
      final Object other$startupType = other.getStartupType();
      if (this$startupType == null ? other$startupType != null : !this$startupType.equals(other$startupType))
          return false;
      final Object this$camEquipmentId = this.getCamEquipmentId();
      final Object other$camEquipmentId = other.getCamEquipmentId();
      if (this$camEquipmentId == null ? other$camEquipmentId != null : !this$camEquipmentId.equals(other$camEquipmentId))
          return false;
      final Object this$orderId = this.getOrderId();
      final Object other$orderId = other.getOrderId();
      if (this$orderId == null ? other$orderId != null : !this$orderId.equals(other$orderId)) return false;
      final Object this$silo = this.getSilo();
      final Object other$silo = other.getSilo();
      if (this$silo == null ? other$silo != null : !this$silo.equals(other$silo)) return false;
      final Object this$isGenerateNC = this.getIsGenerateNC();
      final Object other$isGenerateNC = other.getIsGenerateNC();
      // Boolean.equals treats null, FALSE and TRUE as three distinct values, so an unset flag
      // never equals an explicit FALSE.
      if (this$isGenerateNC == null ? other$isGenerateNC != null : !this$isGenerateNC.equals(other$isGenerateNC))
          return false;
      final Object this$isForceGenerateNC = this.getIsForceGenerateNC();
      final Object other$isForceGenerateNC = other.getIsForceGenerateNC();
      if (this$isForceGenerateNC == null ? other$isForceGenerateNC != null : !this$isForceGenerateNC.equals(other$isForceGenerateNC))
          return false;
      final Object this$isStartAutoCam = this.getIsStartAutoCam();
      final Object other$isStartAutoCam = other.getIsStartAutoCam();
      if (this$isStartAutoCam == null ? other$isStartAutoCam != null : !this$isStartAutoCam.equals(other$isStartAutoCam))
          return false;
      final Object this$isUseOldModel = this.getIsUseOldModel();
      final Object other$isUseOldModel = other.getIsUseOldModel();
      if (this$isUseOldModel == null ? other$isUseOldModel != null : !this$isUseOldModel.equals(other$isUseOldModel))
          return false;
      final Object this$isDeleteFailModel = this.getIsDeleteFailModel();
      final Object other$isDeleteFailModel = other.getIsDeleteFailModel();
      if (this$isDeleteFailModel == null ? other$isDeleteFailModel != null : !this$isDeleteFailModel.equals(other$isDeleteFailModel))
          return false;
      final Object this$isCompactPacking = this.getIsCompactPacking();
      final Object other$isCompactPacking = other.getIsCompactPacking();
      if (this$isCompactPacking == null ? other$isCompactPacking != null : !this$isCompactPacking.equals(other$isCompactPacking))
          return false;
      final Object this$isMillAreaInBlank = this.getIsMillAreaInBlank();
      final Object other$isMillAreaInBlank = other.getIsMillAreaInBlank();
      if (this$isMillAreaInBlank == null ? other$isMillAreaInBlank != null : !this$isMillAreaInBlank.equals(other$isMillAreaInBlank))
          return false;
      final Object this$isCheckModelValid = this.getIsCheckModelValid();
      final Object other$isCheckModelValid = other.getIsCheckModelValid();
      if (this$isCheckModelValid == null ? other$isCheckModelValid != null : !this$isCheckModelValid.equals(other$isCheckModelValid))
          return false;
      final Object this$requestAddress = this.getRequestAddress();
      final Object other$requestAddress = other.getRequestAddress();
      if (this$requestAddress == null ? other$requestAddress != null : !this$requestAddress.equals(other$requestAddress))
          return false;
      final Object this$taskType = this.getTaskType();
      final Object other$taskType = other.getTaskType();
      if (this$taskType == null ? other$taskType != null : !this$taskType.equals(other$taskType)) return false;
      final Object this$ncCallBackType = this.getNcCallBackType();
      final Object other$ncCallBackType = other.getNcCallBackType();
      if (this$ncCallBackType == null ? other$ncCallBackType != null : !this$ncCallBackType.equals(other$ncCallBackType))
          return false;
      final Object this$closeCallBackType = this.getCloseCallBackType();
      final Object other$closeCallBackType = other.getCloseCallBackType();
      if (this$closeCallBackType == null ? other$closeCallBackType != null : !this$closeCallBackType.equals(other$closeCallBackType))
          return false;
      final Object this$modelInfoList = this.getModelInfoList();
      final Object other$modelInfoList = other.getModelInfoList();
      // Lists compare with List.equals: same size and equal elements in the same order, so [a, b]
      // and [b, a] differ. Each model element in turn is compared with model.equals below.
      if (this$modelInfoList == null ? other$modelInfoList != null : !this$modelInfoList.equals(other$modelInfoList))
          return false;
      final Object this$language = this.getLanguage();
      final Object other$language = other.getLanguage();
      if (this$language == null ? other$language != null : !this$language.equals(other$language)) return false;
      final Object this$strategy = this.getStrategy();
      final Object other$strategy = other.getStrategy();
      if (this$strategy == null ? other$strategy != null : !this$strategy.equals(other$strategy)) return false;
      final Object this$workSpace = this.getWorkSpace();
      final Object other$workSpace = other.getWorkSpace();
      if (this$workSpace == null ? other$workSpace != null : !this$workSpace.equals(other$workSpace)) return false;
      final Object this$camEquipmentList = this.getCamEquipmentList();
      final Object other$camEquipmentList = other.getCamEquipmentList();
      if (this$camEquipmentList == null ? other$camEquipmentList != null : !this$camEquipmentList.equals(other$camEquipmentList))
          return false;
      final Object this$enlargeScale = this.getEnlargeScale();
      final Object other$enlargeScale = other.getEnlargeScale();
      // BigDecimal.equals checks scale as well as value, so 2 and 2.0 fail this check.
      if (this$enlargeScale == null ? other$enlargeScale != null : !this$enlargeScale.equals(other$enlargeScale))
          return false;
      final Object this$orderName = this.getOrderName();
      final Object other$orderName = other.getOrderName();
      if (this$orderName == null ? other$orderName != null : !this$orderName.equals(other$orderName)) return false;
      final Object this$blankData = this.getBlankData();
      final Object other$blankData = other.getBlankData();
      // Compares through SysEmbryopieceDto's own equals; two distinct blank objects count as equal
      // only if that method says so.
      if (this$blankData == null ? other$blankData != null : !this$blankData.equals(other$blankData)) return false;
      final Object this$blankInfoList = this.getBlankInfoList();
      final Object other$blankInfoList = other.getBlankInfoList();
      if (this$blankInfoList == null ? other$blankInfoList != null : !this$blankInfoList.equals(other$blankInfoList))
          return false;
      final Object this$rippleModel = this.getRippleModel();
      final Object other$rippleModel = other.getRippleModel();
      if (this$rippleModel == null ? other$rippleModel != null : !this$rippleModel.equals(other$rippleModel))
          return false;
      final Object this$localCachePath = this.getLocalCachePath();
      final Object other$localCachePath = other.getLocalCachePath();
      if (this$localCachePath == null ? other$localCachePath != null : !this$localCachePath.equals(other$localCachePath))
          return false;
      final Object this$orderAutoCamId = this.getOrderAutoCamId();
      final Object other$orderAutoCamId = other.getOrderAutoCamId();
      if (this$orderAutoCamId == null ? other$orderAutoCamId != null : !this$orderAutoCamId.equals(other$orderAutoCamId))
          return false;
      final Object this$deleteModelIds = this.getDeleteModelIds();
      final Object other$deleteModelIds = other.getDeleteModelIds();
      if (this$deleteModelIds == null ? other$deleteModelIds != null : !this$deleteModelIds.equals(other$deleteModelIds))
          return false;
      final Object this$appointModelIds = this.getAppointModelIds();
      final Object other$appointModelIds = other.getAppointModelIds();
      if (this$appointModelIds == null ? other$appointModelIds != null : !this$appointModelIds.equals(other$appointModelIds))
          return false;
      final Object this$ncResetBatchs = this.getNcResetBatchs();
      final Object other$ncResetBatchs = other.getNcResetBatchs();
      if (this$ncResetBatchs == null ? other$ncResetBatchs != null : !this$ncResetBatchs.equals(other$ncResetBatchs))
          return false;
      final Object this$blankSafeDistance = this.getBlankSafeDistance();
      final Object other$blankSafeDistance = other.getBlankSafeDistance();
      // Same scale rule: the default 0.2 and a set 0.20 are unequal here.
      if (this$blankSafeDistance == null ? other$blankSafeDistance != null : !this$blankSafeDistance.equals(other$blankSafeDistance))
          return false;
      final Object this$strategyMachines = this.getStrategyMachines();
      final Object other$strategyMachines = other.getStrategyMachines();
      if (this$strategyMachines == null ? other$strategyMachines != null : !this$strategyMachines.equals(other$strategyMachines))
          return false;
      final Object this$strategyPavilionInfo = this.getStrategyPavilionInfo();
      final Object other$strategyPavilionInfo = other.getStrategyPavilionInfo();
      // Delegates to StrategyPavilionInfo.equals below, which compares all ten of its fields.
      if (this$strategyPavilionInfo == null ? other$strategyPavilionInfo != null : !this$strategyPavilionInfo.equals(other$strategyPavilionInfo))
          return false;
      final Object this$disabledFeatures = this.getDisabledFeatures();
      final Object other$disabledFeatures = other.getDisabledFeatures();
      // Compares by content, so a fresh instance and one given an ArrayList copy of the default
      // strings are equal here.
      if (this$disabledFeatures == null ? other$disabledFeatures != null : !this$disabledFeatures.equals(other$disabledFeatures))
          return false;
      // Reached only when every field has matched.
      return true;
  }

  /**
   * A subclass that adds fields can override this to return false for plain StartCamParamDto
   * objects, which keeps equals symmetric.
   */
  protected boolean canEqual(final Object other) {
      return other instanceof StartCamParamDto;
  }

  /**
   * Builds the hash as result = result * 59 + fieldHash, using 43 for a null field, over the same
   * fields as equals, so objects equal under equals hash alike. int overflow wraps around, which
   * is harmless for a hash. Because the hash depends on mutable fields, an instance must not
   * change while it is held in a HashSet or used as a HashMap key.
   */
  public int hashCode() {
      final int PRIME = 59;
      int result = 1;
      final Object $companyInfoId = this.getCompanyInfoId();
      // On a fresh instance companyInfoId is -1L, whose Long hash is 0, so result becomes 1 * 59 +
      // 0 = 59.
      result = result * PRIME + ($companyInfoId == null ? 43 : $companyInfoId.hashCode());
      final Object $staffId = this.getStaffId();
      // Continuing the fresh instance, staffId is null, so result becomes 59 * 59 + 43 = 3524.
      result = result * PRIME + ($staffId == null ? 43 : $staffId.hashCode());
      final Object $source = this.getSource();
      // Then source is 2, whose Integer hash is 2, so result becomes 3524 * 59 + 2 = 207918.
      result = result * PRIME + ($source == null ? 43 : $source.hashCode());
      final Object $isInteract = this.getIsInteract();
      result = result * PRIME + ($isInteract == null ? 43 : $isInteract.hashCode());
      final Object $isModify = this.getIsModify();
      result = result * PRIME + ($isModify == null ? 43 : $isModify.hashCode());
      final Object $startupType = this.getStartupType();
      result = result * PRIME + ($startupType == null ? 43 : $startupType.hashCode());
      final Object $camEquipmentId = this.getCamEquipmentId();
      result = result * PRIME + ($camEquipmentId == null ? 43 : $camEquipmentId.hashCode());
      final Object $orderId = this.getOrderId();
      result = result * PRIME + ($orderId == null ? 43 : $orderId.hashCode());
      final Object $silo = this.getSilo();
      result = result * PRIME + ($silo == null ? 43 : $silo.hashCode());
      final Object $isGenerateNC = this.getIsGenerateNC();
      result = result * PRIME + ($isGenerateNC == null ? 43 : $isGenerateNC.hashCode());
      final Object $isForceGenerateNC = this.getIsForceGenerateNC();
      result = result * PRIME + ($isForceGenerateNC == null ? 43 : $isForceGenerateNC.hashCode());
      final Object $isStartAutoCam = this.getIsStartAutoCam();
      result = result * PRIME + ($isStartAutoCam == null ? 43 : $isStartAutoCam.hashCode());
      final Object $isUseOldModel = this.getIsUseOldModel();
      result = result * PRIME + ($isUseOldModel == null ? 43 : $isUseOldModel.hashCode());
      final Object $isDeleteFailModel = this.getIsDeleteFailModel();
      result = result * PRIME + ($isDeleteFailModel == null ? 43 : $isDeleteFailModel.hashCode());
      final Object $isCompactPacking = this.getIsCompactPacking();
      result = result * PRIME + ($isCompactPacking == null ? 43 : $isCompactPacking.hashCode());
      final Object $isMillAreaInBlank = this.getIsMillAreaInBlank();
      result = result * PRIME + ($isMillAreaInBlank == null ? 43 : $isMillAreaInBlank.hashCode());
      final Object $isCheckModelValid = this.getIsCheckModelValid();
      result = result * PRIME + ($isCheckModelValid == null ? 43 : $isCheckModelValid.hashCode());
      final Object $requestAddress = this.getRequestAddress();
      result = result * PRIME + ($requestAddress == null ? 43 : $requestAddress.hashCode());
      final Object $taskType = this.getTaskType();
      result = result * PRIME + ($taskType == null ? 43 : $taskType.hashCode());
      final Object $ncCallBackType = this.getNcCallBackType();
      result = result * PRIME + ($ncCallBackType == null ? 43 : $ncCallBackType.hashCode());
      final Object $closeCallBackType = this.getCloseCallBackType();
      result = result * PRIME + ($closeCallBackType == null ? 43 : $closeCallBackType.hashCode());
      final Object $modelInfoList = this.getModelInfoList();
      // An empty list hashes to 1 under the List contract, so an empty modelInfoList and a null
      // one (43) hash differently, just as equals tells them apart.
      result = result * PRIME + ($modelInfoList == null ? 43 : $modelInfoList.hashCode());
      final Object $language = this.getLanguage();
      result = result * PRIME + ($language == null ? 43 : $language.hashCode());
      final Object $strategy = this.getStrategy();
      result = result * PRIME + ($strategy == null ? 43 : $strategy.hashCode());
      final Object $workSpace = this.getWorkSpace();
      result = result * PRIME + ($workSpace == null ? 43 : $workSpace.hashCode());
      final Object $camEquipmentList = this.getCamEquipmentList();
      result = result * PRIME + ($camEquipmentList == null ? 43 : $camEquipmentList.hashCode());
      final Object $enlargeScale = this.getEnlargeScale();
      result = result * PRIME + ($enlargeScale == null ? 43 : $enlargeScale.hashCode());
      final Object $orderName = this.getOrderName();
      result = result * PRIME + ($orderName == null ? 43 : $orderName.hashCode());
      final Object $blankData = this.getBlankData();
      result = result * PRIME + ($blankData == null ? 43 : $blankData.hashCode());
      final Object $blankInfoList = this.getBlankInfoList();
      result = result * PRIME + ($blankInfoList == null ? 43 : $blankInfoList.hashCode());
      final Object $rippleModel = this.getRippleModel();
      result = result * PRIME + ($rippleModel == null ? 43 : $rippleModel.hashCode());
      final Object $localCachePath = this.getLocalCachePath();
      result = result * PRIME + ($localCachePath == null ? 43 : $localCachePath.hashCode());
      final Object $orderAutoCamId = this.getOrderAutoCamId();
      result = result * PRIME + ($orderAutoCamId == null ? 43 : $orderAutoCamId.hashCode());
      final Object $deleteModelIds = this.getDeleteModelIds();
      result = result * PRIME + ($deleteModelIds == null ? 43 : $deleteModelIds.hashCode());
      final Object $appointModelIds = this.getAppointModelIds();
      result = result * PRIME + ($appointModelIds == null ? 43 : $appointModelIds.hashCode());
      final Object $ncResetBatchs = this.getNcResetBatchs();
      result = result * PRIME + ($ncResetBatchs == null ? 43 : $ncResetBatchs.hashCode());
      final Object $blankSafeDistance = this.getBlankSafeDistance();
      // BigDecimal's hash also depends on scale, so it stays consistent with the scale-sensitive
      // equals above.
      result = result * PRIME + ($blankSafeDistance == null ? 43 : $blankSafeDistance.hashCode());
      final Object $strategyMachines = this.getStrategyMachines();
      result = result * PRIME + ($strategyMachines == null ? 43 : $strategyMachines.hashCode());
      final Object $strategyPavilionInfo = this.getStrategyPavilionInfo();
      result = result * PRIME + ($strategyPavilionInfo == null ? 43 : $strategyPavilionInfo.hashCode());
      final Object $disabledFeatures = this.getDisabledFeatures();
      result = result * PRIME + ($disabledFeatures == null ? 43 : $disabledFeatures.hashCode());
      return result;
  }

  /**
   * Builds a readable dump of every field by concatenation. Nulls print as "null", and nested
   * lists print through their own toString, so a large modelInfoList or blankInfoList makes the
   * string long. The output includes requestAddress, localCachePath and the other path fields, so
   * logging it writes those values as well.
   */
  public String toString() {
      return "StartCamParamDto(companyInfoId=" + this.getCompanyInfoId() + ", staffId=" + this.getStaffId() + ", source=" + this.getSource() + ", isInteract=" + this.getIsInteract() + ", isModify=" + this.getIsModify() + ", requestAddress=" + this.getRequestAddress() + ", taskType=" + this.getTaskType() + ", ncCallBackType=" + this.getNcCallBackType() + ", closeCallBackType=" + this.getCloseCallBackType() + ", modelInfoList=" + this.getModelInfoList() + ", language=" + this.getLanguage() + ", strategy=" + this.getStrategy() + ", workSpace=" + this.getWorkSpace() + ", startupType=" + this.getStartupType() + ", camEquipmentId=" + this.getCamEquipmentId() + ", camEquipmentList=" + this.getCamEquipmentList() + ", enlargeScale=" + this.getEnlargeScale() + ", orderId=" + this.getOrderId() + ", orderName=" + this.getOrderName() + ", blankData=" + this.getBlankData() + ", blankInfoList=" + this.getBlankInfoList() + ", silo=" + this.getSilo() + ", rippleModel=" + this.getRippleModel() + ", localCachePath=" + this.getLocalCachePath() + ", isGenerateNC=" + this.getIsGenerateNC() + ", isForceGenerateNC=" + this.getIsForceGenerateNC() + ", isStartAutoCam=" + this.getIsStartAutoCam() + ", orderAutoCamId=" + this.getOrderAutoCamId() + ", isUseOldModel=" + this.getIsUseOldModel() + ", isDeleteFailModel=" + this.getIsDeleteFailModel() + ", isCompactPacking=" + this.getIsCompactPacking() + ", deleteModelIds=" + this.getDeleteModelIds() + ", appointModelIds=" + this.getAppointModelIds() + ", ncResetBatchs=" + this.getNcResetBatchs() + ", isMillAreaInBlank=" + this.getIsMillAreaInBlank() + ", blankSafeDistance=" + this.getBlankSafeDistance() + ", isCheckModelValid=" + this.getIsCheckModelValid() + ", strategyMachines=" + this.getStrategyMachines() + ", strategyPavilionInfo=" + this.getStrategyPavilionInfo() + ", disabledFeatures=" + this.getDisabledFeatures() + ")";
  }

  /**
   * This is a non-static inner class: each instance holds a reference to an enclosing
   * StartCamParamDto and must be created from one, as outer.new model(). It cannot be built with
   * new model() from a static context. Its six fields start as null and have no checks.
   */
  public class model {
        /** 模型id */
        private Long modelId;

        /** 模型类型 */
        private String modelType;

        /** 模型高度 */
        private BigDecimal modelHeight;

        /** 模型地址 */
        private String modelPath;

        /** 箱子编号 */
        private String boxNumber;

        /** 筒夹id */
        private Integer colletId;

        public Long getModelId() {
            return this.modelId;
        }

        public String getModelType() {
            return this.modelType;
        }

        /**
         * Equality on this height is scale-sensitive, so 10.0 and 10.00 make two entries differ.
         */
        public BigDecimal getModelHeight() {
            return this.modelHeight;
        }

        public String getModelPath() {
            return this.modelPath;
        }

        public String getBoxNumber() {
            return this.boxNumber;
        }

        /**
         * Starts as null, like every field of this class.
         */
        public Integer getColletId() {
            return this.colletId;
        }

        public void setModelId(Long modelId) {
            this.modelId = modelId;
        }

        public void setModelType(String modelType) {
            this.modelType = modelType;
        }

        public void setModelHeight(BigDecimal modelHeight) {
            this.modelHeight = modelHeight;
        }

        public void setModelPath(String modelPath) {
            this.modelPath = modelPath;
        }

        public void setBoxNumber(String boxNumber) {
            this.boxNumber = boxNumber;
        }

        public void setColletId(Integer colletId) {
            this.colletId = colletId;
        }

      /**
       * Uses the same null-tolerant, field-by-field pattern as the outer equals, checking the two
       * ids first. It does not compare the enclosing instance, so entries belonging to two
       * different StartCamParamDto objects can be equal.
       */
      public boolean equals(final Object o) {
          if (o == this) return true;
          // Rejects null and any other type before the cast on the next line.
          if (!(o instanceof StartCamParamDto.model)) return false;
          final StartCamParamDto.model other = (StartCamParamDto.model) o;
          // Lets a subclass of model refuse equality with a plain model, in both directions.
          if (!other.canEqual((Object) this)) return false;
          final Object this$modelId = this.getModelId();
          final Object other$modelId = other.getModelId();
          if (this$modelId == null ? other$modelId != null : !this$modelId.equals(other$modelId)) return false;
          final Object this$colletId = this.getColletId();
          final Object other$colletId = other.getColletId();
          if (this$colletId == null ? other$colletId != null : !this$colletId.equals(other$colletId)) return false;
          final Object this$modelType = this.getModelType();
          final Object other$modelType = other.getModelType();
          if (this$modelType == null ? other$modelType != null : !this$modelType.equals(other$modelType)) return false;
          final Object this$modelHeight = this.getModelHeight();
          final Object other$modelHeight = other.getModelHeight();
          // BigDecimal.equals: heights 10.0 and 10.00 are unequal here.
          if (this$modelHeight == null ? other$modelHeight != null : !this$modelHeight.equals(other$modelHeight))
              return false;
          final Object this$modelPath = this.getModelPath();
          final Object other$modelPath = other.getModelPath();
          if (this$modelPath == null ? other$modelPath != null : !this$modelPath.equals(other$modelPath)) return false;
          final Object this$boxNumber = this.getBoxNumber();
          final Object other$boxNumber = other.getBoxNumber();
          if (this$boxNumber == null ? other$boxNumber != null : !this$boxNumber.equals(other$boxNumber)) return false;
          return true;
      }

      /**
       * Same opt-out hook as the outer class, for subclasses of model.
       */
      protected boolean canEqual(final Object other) {
          return other instanceof StartCamParamDto.model;
      }

      /**
       * Uses the outer class's scheme. With every field null, the result is 1 * 59 + 43 = 102
       * after modelId, then 102 * 59 + 43 = 6061 after colletId, and so on through all six fields.
       */
      public int hashCode() {
          final int PRIME = 59;
          int result = 1;
          final Object $modelId = this.getModelId();
          result = result * PRIME + ($modelId == null ? 43 : $modelId.hashCode());
          final Object $colletId = this.getColletId();
          result = result * PRIME + ($colletId == null ? 43 : $colletId.hashCode());
          final Object $modelType = this.getModelType();
          result = result * PRIME + ($modelType == null ? 43 : $modelType.hashCode());
          final Object $modelHeight = this.getModelHeight();
          result = result * PRIME + ($modelHeight == null ? 43 : $modelHeight.hashCode());
          final Object $modelPath = this.getModelPath();
          result = result * PRIME + ($modelPath == null ? 43 : $modelPath.hashCode());
          final Object $boxNumber = this.getBoxNumber();
          result = result * PRIME + ($boxNumber == null ? 43 : $boxNumber.hashCode());
          return result;
      }

      /**
       * Prints fields in declaration order, whereas equals and hashCode start with the ids; the
       * enclosing object is not printed.
       */
      public String toString() {
          return "StartCamParamDto.model(modelId=" + this.getModelId() + ", modelType=" + this.getModelType() + ", modelHeight=" + this.getModelHeight() + ", modelPath=" + this.getModelPath() + ", boxNumber=" + this.getBoxNumber() + ", colletId=" + this.getColletId() + ")";
      }
    }

  /**
   * This nested class is static, so it can be created on its own with new
   * StartCamParamDto.StrategyPavilionInfo() and is not tied to any outer instance. It holds three
   * paths, two pairs of ids, two names and a tool-configuration string, all starting as null.
   */
  public static class StrategyPavilionInfo {
        /** 策略路径 */
        private String strategyPath;

        /** 机床设备路径 */
        private String machinePath;

        /** 夹具路径 */
        private String jigStlPath;

        /** 策略夹具仓id，与platform关联 */
        private Long jigId;

        /** 策略机器仓id，与platform关联 */
        private Long machineId;

        /** 自由夹具id，与本地服务关联 */
        private Long localServerJigId;

        /** 自由机器仓id，与本地服务关联 */
        private Long localServerMachineId;

        /** 机器名称 */
        private String machineName;

        /** 夹具名称 */
        private String jigName;

        /** 配刀信息 */
        private String toolConfig;

        public String getStrategyPath() {
            return this.strategyPath;
        }

        public String getMachinePath() {
            return this.machinePath;
        }

        public String getJigStlPath() {
            return this.jigStlPath;
        }

        /**
         * jigId and localServerJigId are separate fields, and nothing here keeps them in step; the
         * field comments tie the first to the platform and the second to a local service.
         */
        public Long getJigId() {
            return this.jigId;
        }

        /**
         * Same split as the jig ids: machineId and localServerMachineId are set and compared
         * independently.
         */
        public Long getMachineId() {
            return this.machineId;
        }

        public Long getLocalServerJigId() {
            return this.localServerJigId;
        }

        public Long getLocalServerMachineId() {
            return this.localServerMachineId;
        }

        public String getMachineName() {
            return this.machineName;
        }

        public String getJigName() {
            return this.jigName;
        }

        /**
         * A plain string; no parsing or format check happens here.
         */
        public String getToolConfig() {
            return this.toolConfig;
        }

        public void setStrategyPath(String strategyPath) {
            this.strategyPath = strategyPath;
        }

        public void setMachinePath(String machinePath) {
            this.machinePath = machinePath;
        }

        public void setJigStlPath(String jigStlPath) {
            this.jigStlPath = jigStlPath;
        }

        public void setJigId(Long jigId) {
            this.jigId = jigId;
        }

        public void setMachineId(Long machineId) {
            this.machineId = machineId;
        }

        public void setLocalServerJigId(Long localServerJigId) {
            this.localServerJigId = localServerJigId;
        }

        public void setLocalServerMachineId(Long localServerMachineId) {
            this.localServerMachineId = localServerMachineId;
        }

        public void setMachineName(String machineName) {
            this.machineName = machineName;
        }

        public void setJigName(String jigName) {
            this.jigName = jigName;
        }

        public void setToolConfig(String toolConfig) {
            this.toolConfig = toolConfig;
        }

      /**
       * Compares the four Long ids first, then the six strings, returning false at the first
       * mismatch; two nulls count as equal.
       */
      public boolean equals(final Object o) {
          if (o == this) return true;
          // Rejects null and other types before the cast below.
          if (!(o instanceof StartCamParamDto.StrategyPavilionInfo)) return false;
          final StartCamParamDto.StrategyPavilionInfo other = (StartCamParamDto.StrategyPavilionInfo) o;
          // Lets a subclass refuse equality with a plain StrategyPavilionInfo, in both directions.
          if (!other.canEqual((Object) this)) return false;
          final Object this$jigId = this.getJigId();
          final Object other$jigId = other.getJigId();
          if (this$jigId == null ? other$jigId != null : !this$jigId.equals(other$jigId)) return false;
          final Object this$machineId = this.getMachineId();
          final Object other$machineId = other.getMachineId();
          if (this$machineId == null ? other$machineId != null : !this$machineId.equals(other$machineId)) return false;
          final Object this$localServerJigId = this.getLocalServerJigId();
          final Object other$localServerJigId = other.getLocalServerJigId();
          if (this$localServerJigId == null ? other$localServerJigId != null : !this$localServerJigId.equals(other$localServerJigId))
              return false;
          final Object this$localServerMachineId = this.getLocalServerMachineId();
          final Object other$localServerMachineId = other.getLocalServerMachineId();
          if (this$localServerMachineId == null ? other$localServerMachineId != null : !this$localServerMachineId.equals(other$localServerMachineId))
              return false;
          final Object this$strategyPath = this.getStrategyPath();
          final Object other$strategyPath = other.getStrategyPath();
          if (this$strategyPath == null ? other$strategyPath != null : !this$strategyPath.equals(other$strategyPath))
              return false;
          final Object this$machinePath = this.getMachinePath();
          final Object other$machinePath = other.getMachinePath();
          if (this$machinePath == null ? other$machinePath != null : !this$machinePath.equals(other$machinePath))
              return false;
          final Object this$jigStlPath = this.getJigStlPath();
          final Object other$jigStlPath = other.getJigStlPath();
          if (this$jigStlPath == null ? other$jigStlPath != null : !this$jigStlPath.equals(other$jigStlPath))
              return false;
          final Object this$machineName = this.getMachineName();
          final Object other$machineName = other.getMachineName();
          if (this$machineName == null ? other$machineName != null : !this$machineName.equals(other$machineName))
              return false;
          final Object this$jigName = this.getJigName();
          final Object other$jigName = other.getJigName();
          if (this$jigName == null ? other$jigName != null : !this$jigName.equals(other$jigName)) return false;
          final Object this$toolConfig = this.getToolConfig();
          final Object other$toolConfig = other.getToolConfig();
          if (this$toolConfig == null ? other$toolConfig != null : !this$toolConfig.equals(other$toolConfig))
              return false;
          return true;
      }

      /**
       * Override point for subclasses that add fields and must not equal the base type.
       */
      protected boolean canEqual(final Object other) {
          return other instanceof StartCamParamDto.StrategyPavilionInfo;
      }

      /**
       * Same 59 and 43 scheme, in the same field order as equals. For example, jigId = 5L gives 1
       * * 59 + 5 = 64, and a null machineId then gives 64 * 59 + 43 = 3819.
       */
      public int hashCode() {
          final int PRIME = 59;
          int result = 1;
          final Object $jigId = this.getJigId();
          result = result * PRIME + ($jigId == null ? 43 : $jigId.hashCode());
          final Object $machineId = this.getMachineId();
          result = result * PRIME + ($machineId == null ? 43 : $machineId.hashCode());
          final Object $localServerJigId = this.getLocalServerJigId();
          result = result * PRIME + ($localServerJigId == null ? 43 : $localServerJigId.hashCode());
          final Object $localServerMachineId = this.getLocalServerMachineId();
          result = result * PRIME + ($localServerMachineId == null ? 43 : $localServerMachineId.hashCode());
          final Object $strategyPath = this.getStrategyPath();
          result = result * PRIME + ($strategyPath == null ? 43 : $strategyPath.hashCode());
          final Object $machinePath = this.getMachinePath();
          result = result * PRIME + ($machinePath == null ? 43 : $machinePath.hashCode());
          final Object $jigStlPath = this.getJigStlPath();
          result = result * PRIME + ($jigStlPath == null ? 43 : $jigStlPath.hashCode());
          final Object $machineName = this.getMachineName();
          result = result * PRIME + ($machineName == null ? 43 : $machineName.hashCode());
          final Object $jigName = this.getJigName();
          result = result * PRIME + ($jigName == null ? 43 : $jigName.hashCode());
          final Object $toolConfig = this.getToolConfig();
          result = result * PRIME + ($toolConfig == null ? 43 : $toolConfig.hashCode());
          return result;
      }

      /**
       * Prints all ten fields in declaration order, including the path strings, so logging it
       * writes those paths too.
       */
      public String toString() {
          return "StartCamParamDto.StrategyPavilionInfo(strategyPath=" + this.getStrategyPath() + ", machinePath=" + this.getMachinePath() + ", jigStlPath=" + this.getJigStlPath() + ", jigId=" + this.getJigId() + ", machineId=" + this.getMachineId() + ", localServerJigId=" + this.getLocalServerJigId() + ", localServerMachineId=" + this.getLocalServerMachineId() + ", machineName=" + this.getMachineName() + ", jigName=" + this.getJigName() + ", toolConfig=" + this.getToolConfig() + ")";
      }
    }
}
