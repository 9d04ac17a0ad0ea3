package com.prinono.chair.saas.uplink.cncServer.service;

import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncCamQueueDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncOnlineQueueDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentFaultLogDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentMaintainLogDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.ProcessionInformationDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.CncSiloReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.ConfirmReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.NcHistoryReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.PageQueryDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.ResortReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.UnspecifiedReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.UpdateCncQueueReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.UpdateEquipmentReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.AllEquipmentCurrentQueueResp;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.CheckLoadingResp;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.EquipmentDetailResp;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.EquipmentResp;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.HistoryQueueChairResp;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.MillData;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.Result;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.UnspecifiedResp;

import java.util.List;

/**
 * equipment common operation
 *
 */
public interface EquipmentCommonOperationService {

    /**
     * 设备列表
     */
    List<EquipmentResp> getEquipmentList();

    /**
     * 获取设备详情
     */
    @SuppressWarnings("UnusedReturnValue")
    EquipmentDetailResp getEquipmentDetail(Long equipmentId);

    /**
     * 获取正在上机器加工的队列
     * @param equipmentId equipmentId
     * @return camDto
     */
    ProcessionInformationDto processionInformation(Long equipmentId);

    /**
     * 更新设备信息
     * @param data req
     * @return bool 是否成功
     */
    Boolean updateEquipment(UpdateEquipmentReq data);

    /**
     * 设备维修记录
     * @param equipmentId 设备id
     * @return List EquipmentLogDto
     */
    List<EquipmentMaintainLogDto> getEquipmentMaintainRecords(Long equipmentId);

    /**
     * 故障记录
     * @param equipmentId 设备id
     * @return 故障记录
     */
    List<EquipmentFaultLogDto> getEquipmentFaultRecords(Long equipmentId);

    /**
     * 清空某设备的取料仓的所有加工件,会触发创建清空队列并直接完成,
     * 走画面上的手动完成流程
     * @param equipmentId 设备id
     */
    void clean(Long equipmentId);

    /**
     * Only the update request is passed here, with no EquipmentDto, unlike the queue operations in
     * CncOperationService.
     */
    void updateCncQueue(UpdateCncQueueReq data);

    /**
     * 是否可下发清空指令
     * @param equipmentId 设备id
     * @return 是否可下发清空指令
     */
    boolean couldClean(Long equipmentId);

    /**
     * 取料仓指令
     * @param data data
     */
    void reclaimer(CncSiloReq data);

    /**
     * 确认后此料取头重新进行加工
     * @param data camId
     */
    void confirm(ConfirmReq data);

    /**
     * 确认后此料取头完成
     * @param data camId
     */
    void resort(ResortReq data);

    /**
     * 切片页面的历史记录
     * @param data page
     * @return page
     */
    Result<List<HistoryQueueChairResp>> historyForChair(PageQueryDto<NcHistoryReq> data);

    /**
     * 未指定设备的待加工列表
     * @param data page
     * @return page
     */
    Result<List<UnspecifiedResp>> unspecifiedList(PageQueryDto<UnspecifiedReq> data);

    /**
     * 批量获取相应队列
     * @param equipmentId eId
     * @param status status
     * @param queueId queueId
     * @return queue
     */
    List<CncOnlineQueueDto> getCncOnlineQueueDtos(Long equipmentId, Integer status, Long queueId);

    /**
     * 获取相应队列
     * @param equipmentId eId
     * @param camId camId
     * @return camQueue
     */
    CncCamQueueDto getCncCamQueueDto(Long equipmentId, Long camId);

    /**
     * Overloaded on Long and String, so a bare null argument does not compile and must be cast to
     * pick one. The void return means a caller learns the result only through side effects or an
     * exception.
     */
    void judgeEquipmentIsOnline(Long equipmentId);

    /**
     * This overload looks a device up by its equipment code instead of its numeric id.
     */
    void judgeEquipmentIsOnline(String equipmentCode);

    /**
     * 看板信息
     * @return data
     */
    MillData getMillData();

    /**
     * 获取所有设备当前队列响应
     * @return resp
     */
    List<AllEquipmentCurrentQueueResp> getAllEquipmentCurrentQueues();

    /**
     * Returns a single Long value, not a collection.
     */
    Long getEquipmentContractMachiningList();

    /**
     * isConfirm is a boxed Boolean and so may be passed as null, not only true or false.
     */
    void confirmLoading(Long equipmentId, Long camId, Boolean isConfirm);

    /**
     * 是否安装了夹具
     * @param equipmentCode code
     * @return bool
     */
    Boolean isInstalledJig(String equipmentCode);

    /**
     * Keyed by the same device id and CAM id pair that confirmLoading takes.
     */
    CheckLoadingResp checkLoading(Long equipmentId, Long camId);

    /**
     * 所有设备中安装了夹具的设备
     * @return 设备id列表
     */
    List<Long> isInstalledJigByAllEquipment();
}
