/*
 * Data record for one equipment fault, with Lombok @Data supplying getters, setters, equals and
 * hashCode.
 */
package com.prinono.updentalpro.dataSync.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

@Data
public class EquipmentFault {

    /**
     * Marks id as the document key, with its value generated by the mongo library.
     */
    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private Long equipmentId;

    /**
     * 故障代码
     */
    private String faultCode;
    /**
     * 故障时间对应的时间戳，单位秒
     */
    private Integer faultTime;

    /**
     * 故障具体信息
     */
    private String faultMemo;
    /**
     * 是否推送
     */

    private Boolean isPush;

    /**
     * 创建时间
     */
    private Integer gmtCreate;

}
