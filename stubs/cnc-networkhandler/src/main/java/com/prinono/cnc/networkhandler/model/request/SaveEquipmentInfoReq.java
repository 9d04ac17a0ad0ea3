// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.model.request;

import lombok.Data;

/**
 * 加工机信息
 */
@Data
public class SaveEquipmentInfoReq {

    private String hardwareCode;

    private String cncMark;

    private String cncVersion;

    private String model;

    private String subModel;

    /**
     * 轴数
     */
    private Integer axes;

    /**
     * 夹具类型
     */
    private Integer jig;

    private Long deviceId;

    private Integer companyInfoId;

    private Integer latitude;

    private Integer longitude;

    private String manufacturer;

    private Integer type;
}
