package com.prinono.chair.saas.uplink.cncServer.pojo.resp;

import com.prinono.updentalpro.pojo.dto.UpCamJig;
import com.prinono.updentalpro.pojo.response.library.MaterialAnRepairRelationDto;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 上柜端插件 设备资源
 */
@Data
@Accessors(chain = true)
public class EquipmentResp {
    /**
     * id
     */
    private Long id ;
    /**
     * 设备序列号
     */
    private String equipmentSerial ;

    /**
     * CNC标记名称
     */
    private String cncMark ;

    /**
     * 设备名称
     */
    private String equipmentName ;
    /**
     * 系统序列表ID 字典维护
     */
    private Long sysEquipmentId ;

    /**
     * 设备类型 对应字典 1五轴设备 2连接五轴铣磨一体机设备
     */
    private Integer equipmentType ;

    /**
     * 模式 1加工模式 2维护模式 3配置模式对应字典
     */
    private Integer mode ;

    /**
     * 状态 1 关机 2 开机 对应字典
     */
    private Integer status ;

    /**
     * 状态图片
     */
    private String picture ;

    /**
     * 映射地址
     */
    private String path ;

    /**
     * 在线状态 1离线2在线
     */
    private Integer onlineStatus ;

    /**
     * 加工材质
     */
    private Set<Integer> embryopieceTypes = new HashSet<>();

    /**
     * 加工材料 id
     */
    private List<Long> materialIds = new ArrayList<>(
    );

    /**
     * 是否为虚拟设备
     */
    private Integer virtual ;

    /**
     * 是否拥有夹具
     */
    private Boolean haveJig ;

    /**
     * 进度
     */
    private String progress = "" ;
    /**
     * 对应mill那边的model名称
     */
    private String modeCode ;
    /**
     * 灯光状态
     */
    private EquipmentLightResp lights ;
    /**
     * 夹具
     */
    private List<UpCamJig> jigs ;
    /**
     * 修复材料对应的索引
     */
    private List<MaterialAnRepairRelationDto> materialAnRepairRelationDtos ;

}
