/*
 * Mutable record for one order in the data sync layer, mapped to a MongoDB document through the
 * mongo annotations, holding order links, doctor and patient details, status codes, timestamps and
 * flags, with Lombok generating its accessors.
 */
package com.prinono.updentalpro.dataSync.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

import java.util.List;

/**
 * Lombok generates getters, setters, equals, hashCode and toString from every field below.
 */
@Data
public class Order {

    /**
     * With AUTO type the mapping library assigns the id, so new instances can leave it null.
     */
    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private Long proOrderId;

    private Long chairOrderId;

    private Long doctorId;

    private String doctorName;

    private Long patientId;

    private String patientName;

    private String virtuallyPatientName;

    private String labTradeinfoNum;

    private String midicalNumber;

    private String labMemo;

    /** 业务类型 */
    private Integer tradeType;

    /** 订单状态 */
    private Integer tradeStatus;

    /** 口腔椅订单的状态描述 */
    private String chairOrderStatus;

    /** 退单节点 */
    private Integer lastReturnNode;

    /** 牙位*/
    private Integer toothItem;

    /** 创建时间 */
    private Long gmtCreate;

    /** 更新时间 */
    private Long gmtModified;

    /** 创建人名字 */
    private String createStaffName;

    /** 是否删除 */
    private Integer isDeleted;

    private Integer ifGenre;

    /**
     * Boxed Boolean, so an unset value stays null rather than false.
     */
    private Boolean isReturn;

    /*
        起始版本号
     */
    private Integer startVersion;

    /*
        CAD软件
     */
    private Integer cadSoftware;

    /*
        是否修改过信息
     */
    private Boolean isChangeInfo;

    /**
     * Every new instance starts with "1" unless a setter replaces it.
     */
    private String cpuId = "1";

    /*
        外派标志
     */
    private Integer expatriateFlag;

    /*
        给工厂发送的flag
     */
    private Integer sendFactoryFlag;

    /**
     * 预扫描项
     */
    private List<Integer> preScanItem;

    /**
     * Plain string with no default, so it stays null until set.
     */
    private String host;
}
