package com.prinono.chair.saas.uplink.cncServer.service;

import com.prinono.chair.saas.uplink.cncServer.config.CncServerRuntimeException;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.AboutToBeProcessedCamDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncNcFileDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncOnlineQueueDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EmbryopieceDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.NCDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.TopReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.AboutToBeProcessedResp;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.AllEquipmentCurrentQueueResp;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.CurrentProcessiongCAMResp;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.SiloMessageResp;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Both operate overloads return CncEquipment, so a device can be chosen and queried in one chain;
 * default methods below apply to any device type that does not override them.
 */
public interface CncEquipment{

    /**
     * 初始化
     * @param equipmentCode 设备识别码
     */
    CncEquipment operate(String equipmentCode);

    /**
     * 根据设备id操作设备
     * @param equipmentId 设备id
     * @return this
     */
    CncEquipment operate(Long equipmentId);

    /**
     * 当前正在加工的任务
     * @param equipmentId 设备id
     */
    <T extends EmbryopieceDto> CurrentProcessiongCAMResp<T> getCurrentProcessingTaskResp(Long equipmentId);

    /**
     * 即将被执行的
     * @param equipmentId 设备id
     * @return 即将加工的任务
     */
    <T extends EmbryopieceDto> AboutToBeProcessedResp<T> getAboutToBeProcessedList(Long equipmentId);

    /**
     * 加工完毕的任务
     * @param equipmentId 设备id
     * @return 待取料的任务
     */
    default <T extends EmbryopieceDto> List<AboutToBeProcessedCamDto<T>> waitReclaimList(Long equipmentId) {
        // Device types that keep this default always throw here, so callers should call it only
        // for types that override it.
        throw new CncServerRuntimeException("该类型的设备没有待取料列表");
    }

    /**
     * 继续加工
     * @param equipmentId 设备id
     */
    Integer continueMill(Long equipmentId);

    /**
     * 获取料仓消息
     * @param equipmentId 设备id
     * @return 料仓消息
     */
    default List<SiloMessageResp> getSiloMessageResps(Long equipmentId) {
        // The default is an empty immutable list rather than null, so callers can iterate it
        // without a null check, but adding to it throws.
        return Collections.emptyList();
    }

    /**
     * 找出这个设备获取了就可以拿去进行加工的队列|即这个队列不在待上料队列中
     * 先去加工优先级高的，其次是在线时长大的，在线时长也一样的随机(因为是去某一设备进行加工，所以同一加工件的仅优先加工不重复牙齿较多的nc)
     * @param equipmentId 设备id
     * @return 可加工的队列
     */
    CncOnlineQueueDto selectCompleteQueue(Long equipmentId);

    /**
     * top | 优先任务
     * @param req topReq
     */
    void top(TopReq req);

    /**
     * 获取符合条件的任务,并排序
     * @param camFiles 任务列表
     * @param equipmentId 设备id
     * @return 优先级的nc文件 或 按照优先级排序的nc文件
     */
    List<NCDto> buildNcDtos(List<CncNcFileDto> camFiles, Long equipmentId);

    /**
     * 加工顺序
     * - 优先任务
     * - 不重复牙齿多的
     * @return compare
     */
    Comparator<CncOnlineQueueDto> onlineQueueComparator();

    /**
     * 获取所有即将执行的队列,不分先后
     * @param equipmentId 设备id
     * @return 所有队列
     */
    List<CncOnlineQueueDto> getOnlineQueue(Long equipmentId);

    /**
     * 同一设备下的不重复牙齿求和
     * @param nsIds nsId
     * @return sum
     */
    Integer getNcTeethSum(Collection<Long> nsIds);


    /**
     * Unlike the other methods, this one takes the whole EquipmentDto instead of a device id.
     */
    AllEquipmentCurrentQueueResp getCurrentQueueResp(EquipmentDto equipment);

}
