/*
 * Holds one order record for the anwen mongo mapper: @ID with IdTypeEnum.AUTO asks the mapper to
 * fill in id on insert, while publicOrderId is a separate value kept for display. The fields group
 * the doctor and patient, the scanner and its data, outsourcing (the expatriate fields), factory
 * sending, AI crown syncing and backup state, and time values are held as Long numbers. The class
 * has no behaviour of its own; Lombok supplies all the accessors, and callers read and write the
 * fields directly through them.
 */
package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;

import java.util.List;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lombok generates a getter and setter for each non-static field, plus equals, hashCode and
 * toString over all of them. No field is final, so the generated constructor takes no arguments; a
 * new Order has expatriateItem at 0 and every other field at null, so each Boolean can be null,
 * true or false. Lombok strips the "is" prefix only for primitive boolean, so fields such as
 * isExist and isDeduction get getIsExist and setIsExist style accessors.
 */
@Data
public class Order {
    /**
     * Being static, the logger is shared by every Order and is left out of the generated
     * accessors, equals, hashCode and toString.
     */
    private static final Logger log = LoggerFactory.getLogger(Order.class);

    /**
     * 订单的真实id
     */
    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    /**
     * 展示的公共订单id
     */
    private Long publicOrderId;

    /**
     * 订单类型
     */
    private Integer type;

    /**
     * 订单状态
     */
    private Integer status;

    /**
     * 订单备注说明
     */
    private String remark;

    /**
     * 医生id
     */
    private Long doctorId;

    /**
     * 医生名字
     */
    private String doctorName;

    /**
     * 病人id
     */
    private Long patientId;

    /**
     * 病人名字
     */
    private String patientName;

    /**
     * 病历号
     */
    private String midicalNumber;

    /**
     * 口内扫描仪id
     */
    private String intraoralCpuId;

    /**
     * 订单型号
     */
    private Integer ifGenre;

    /**
     * 订单开始版本号
     */
    private Integer startVersion;

    /**
     * CAD软件
     */
    private Integer cadSoftware;

    /**
     * 外包标志
     */
    private Boolean expatriateFlag;

    /**
     * 外包物品(默认0)
     */
    private Integer expatriateItem = 0;

    /**
     * 外包状态
     */
    private Integer expatriateDeliveryStatus;

    /**
     * 外包拒绝原因
     */
    private String expatriateRefusalReason;

    /**
     * 发送给工厂标志
     */
    private Boolean sendFactoryFlag;

    /**
     * 是否存在本地
     */
    private Boolean isExist;

    /**
     * 更新的时间
     */
    private Long modifyTime;

    /**
     * 创建的时间
     */
    private Long createTime;

    /**
     * 修改状态
     */
    private Boolean hasChanged;

    /**
     * 设计要求的描述内容
     */
    private String schemeDescription;

    /**
     * 病人的主述内容
     */
    private String patientLawsuit;

    /**
     * 正畸对应的弓的类型
     */
    private Integer orthoItem;

    /**
     * 订单提交的期限
     */
    private Long limited;

    /**
     * PC软件生成的二维预览图
     */
    private String preview;

    /**
     * 硅橡胶的物品
     */
    private List<Integer> preScanItem;

    /**
     * 快递返回的服务器物流url
     */
    private String host;

    /**
     * 是否来源美迪特
     */
    private Boolean fromMedit;

    /**
     * 美迪特创建时间
     */
    private Long meditCreateTime;

    /**
     * 合作工厂的名称
     */
    private String contractLabName;

    /**
     * 合作工厂订单创建时间
     */
    private Long contractLabTime;

    /**
     * 邮箱
     */
    private String sendEmail;

    /**
     * ai 牙冠订单id
     */
    private Long aiCrownOrderId;

    /**
     * 同步ai牙冠订单时间
     */
    private Long syncAiCrownTime;

    /**
     * ai 牙冠订单状态
     */
    private Integer aiCrownOrderStatus;

    /**
     * 失败码
     */
    private Integer failureCode;

    /**
     * 是否是扣费订单
     */
    private Boolean isDeduction;

    /**
     * 生产类型
     */
    private Integer productionProcess;

    /**
     * 加工方式
     */
    private Integer processingMethod;

    /**
     * 设计方式
     */
    private Integer designMethod;

    /**
     * 全口开始磨削
     */
    private Integer fullMouthStartCam;

    /**
     * 咬合方式
     */
    private Integer occlusalMode;

    /**
     * 内窥镜数据路径
     */
    private String endoscopeDir;

    /**
     * 字符集
     */
    private String characterSet;

    /**
     * 口扫器类型
     */
    private String oralScanType;

    /**
     * uuid区分口扫
     */
    private String uuid;

    /**
     * dh订单id
     */
    private Long dhOrderId;

    /**
     * 备份状态
     */
    private Integer backupStatus;

    /**
     * 牙齿类型
     */
    private Integer dentitionType;

    /**
     * 外包默认选择的厂家
     */
    private String expatriateCompany;

    /**
     * 是否是客户端口扫
     */
    private Boolean isOralScan;

    /**
     * 订单对应的咬合关系
     */
    private String occlusalRelationship;


}
