/*
 * Carries one machine's record: identity, owning company, controller data, live status readings,
 * fixture and material list, and links to outsourced machining. Lombok builds accessors, equals,
 * hashCode and toString from every field, so two instances are equal only when all fields, the
 * material list included, match.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.dto;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class EquipmentDto {

    private Long id;

    private Long companyId;

    private String equipmentName;

    private String equipmentSerial;

    private String cncMark;

    private String cncVersion;

    //设备类型
    private Integer equipmentType ;

    //设备信息id
    private Long sysEquipmentId ;

    private Integer status;

    private Integer mode;

    //累计运行时长
    private Long runTimeTotal ;

    //当前刀号
    private Integer spindleValue;

    //校准仓位号
    private Integer calibrationSilo;

    //加工仓位号
    private Integer millingSilo;

    // 运行状态
    private Integer runStatus;

    //保险门状态
    private Integer saveDoor;

    //清洁器状态
    private Integer cleaner;

    //气压值
    private Integer pressure;

    //料仓门状态
    private Integer binDoor;

    //设备制造商
    private String manufacturer;

    //设备图片
    private String picture;

    //夹具类型
    private Integer jigType;

    private String model;

    private String subModel;

    private String hardwareCode;

    /**
     * The generated equals compares this list by its own equals, so for ordinary lists the order
     * of elements matters.
     */
    private List<EmbryopieceMaterialDto> materialList;

    //注册时间
    private Integer gmtCreate;

    /**
     * Boxed type, so an unset flag stays null rather than false.
     */
    private Boolean autoChange;

    private Boolean isRefueling;
    //0实机，1虚拟机
    private Integer virtual = 0;
    //是否外协加工机器
    private Boolean isContractMachining;

    //外协加工机器的设备id
    private Long deviceId;

    //设备所属的外协公司ID
    private Long contractCompanyId;
}
