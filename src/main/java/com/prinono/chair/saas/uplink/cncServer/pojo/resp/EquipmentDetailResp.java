package com.prinono.chair.saas.uplink.cncServer.pojo.resp;

import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentUsageMaterialDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.WeekTeethNumDto;
import com.prinono.updentalpro.pojo.dto.UpCamJig;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 加工机详情
 */
@Data
@Accessors(chain = true)
public class EquipmentDetailResp {

    private Long id;

    /**
     * 设备序列号
     */
    private String equipmentSerial;

    private String equipmentName;

    private String cncMark;

    private Integer equipmentType;

    private Long sysEquipmentId;

    /**
     * 设备状态 见 EquipmentStatusEnum
     */
    private Integer status;

    /**
     * 0 离线 1 在线
     */
    private Integer onlineStatus;

    private Integer mode;

    /**
     * 型号编码(subModel)
     */
    private String modeCode;

    private Integer runStatus;

    private Integer saveDoor;

    private Integer cleaner;

    private Integer pressure;

    private Integer binDoor;

    private Integer spindleValue;

    private Long runTimeTotal;

    private Integer processTimeTotal;

    private Integer calibrationSilo;

    private Integer millingSilo;

    private Integer accumulateTeethNum;

    private Integer todayTeethNum;

    private List<WeekTeethNumDto> weekTeethNum;

    private List<EquipmentUsageMaterialDto> materialList;

    private String picture;

    private Integer virtual;

    /**
     * 当前加工信息
     */
    private Long ncId;

    private String ncName;

    private String progress;

    private Integer rowNum;

    private Integer surplusTime;

    private Boolean isCleaned;

    private List<UpCamJig> jigs;

    private Integer gmtCreate;

    private Long deviceId;

    private Boolean isContractMachining;

    private Long contractCompanyId;
}
