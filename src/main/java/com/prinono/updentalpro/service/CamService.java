package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.dto.StartCamParamDto;
import com.prinono.updentalpro.pojo.dto.UpCamStrategyMachines;
import com.prinono.updentalpro.pojo.entity.Cam;
import com.prinono.updentalpro.pojo.request.AddCamReq;
import com.prinono.updentalpro.pojo.request.CheckBatchRepeatReq;
import com.prinono.updentalpro.pojo.request.CloudUpdateCamOrderReq;
import com.prinono.updentalpro.pojo.request.GetStartCamParamReq;
import com.prinono.updentalpro.pojo.request.ReplaceCamTempReq;
import com.prinono.updentalpro.pojo.request.SaveStrategyMachineReq;
import com.prinono.updentalpro.pojo.request.StartCamReq;
import com.prinono.updentalpro.pojo.request.StrategyMachineReq;
import com.prinono.updentalpro.pojo.request.StrategyPavilionInfoReq;
import com.prinono.updentalpro.pojo.response.cam.StartCamRes;

import java.util.Collection;
import java.util.List;

/**
 * addRoundHistoryBlank takes seven positional arguments of only two types (Long and Integer), so
 * pass them in declared order. The two startCam overloads differ only by the Boolean createRetryNc
 * flag. newestStrategyMachineVersion takes camId as a String, while the other methods take Long
 * IDs.
 */
public interface CamService {

    /**
     * 添加手动CAM订单
     * @param req 手动CAM订单参数
     */
    Long addCam(AddCamReq req);

    /**
     * 添加自动CAM订单
     * @param type 类型
     * @param equipmentId 设备ID
     * @param camNo CAM编号
     * @return 返回CAM信息
     */
    Cam addAutoCamCam(Integer type, Long equipmentId, String camNo);

    /**
     * 添加回收箱信息
     * @param camId camId
     * @param blankIds blankIds
     * @param userId userId
     * @param orderId orderId
     * @param equipmentId equipmentId
     * @param camType camType
     * @param boxStatus boxStatus
     */
    void addRoundHistoryBlank(Long camId, List<Long> blankIds, Long userId, Long orderId, Long equipmentId, Integer camType, Integer boxStatus);

    /**
     * 问题订单是否可以继续Cam
     * @param req 问题订单ID
     * @return 开始Cam结果
     */
    StartCamRes startCam(StartCamReq req);

    /**
     * 问题订单是否可以继续Cam
     * @param req 问题订单ID
     * @return 开始Cam结果
     */
    StartCamRes startCam(StartCamReq req, Boolean createRetryNc);

    /**
     * 获取CAM信息
     * @param orderId CAM订单ID
     * @return 返回CAM信息
     */
    Cam getById(Long orderId);

    /**
     * 获取CAM信息
     * @param orderIds 入口IDs
     * @return 返回CAM信息
     */
    List<Cam> getByIds(Collection<Long> orderIds);

    /**
     * 添加CAM订单
     * @param factoryCode 工厂编码
     * @param camType 盘类型
     */
    Long addCamNewMilling(String factoryCode, Integer camType);

    /**
     * 更新CAM订单
     * @param req CAM订单参数
     */
    void updateCamOrder(CloudUpdateCamOrderReq req);

    /**
     * 设置排版检查结果
     * @param camIds CAM订单ID
     */
    void batchCheckCamBlank(List<Long> camIds);

    /**
     * 排队队列移除模型名称
     * @param camId camId
     * @param modelName modelName
     */
    void removeCamName(Long camId, String modelName);

    /**
     * 获取策略亭信息
     * @param req 查询参数
     * @return 策略亭信息
     */
    StartCamParamDto.StrategyPavilionInfo getStrategyPavilionInfo(StrategyPavilionInfoReq req);

    /**
     * 替换抽屉位置
     * @param req req
     * @return 替换结果
     */
    Boolean replaceCamTemp(ReplaceCamTempReq req);

    /**
     * No arguments and no return value, so callers get nothing back to check.
     */
    void downloadCorrugatedDiscStrategyPavilion();

    /**
     * 获取订单信息 json
     * @param req 查询参数
     * @return json
     */
    String getStartCamParam(GetStartCamParamReq req);

    /**
     * 策略加工机最新更新版本
     * @return List<UpCamStrategyMachines>
     */
    List<UpCamStrategyMachines> getStrategyMachines(StrategyMachineReq req);

    /**
     * 策略加工机回绑
     * @return List<UpCamStrategyMachines>
     */
    List<UpCamStrategyMachines> getStrategyMachinesEcho();

    /**
     * 保存策略加工机
     */
    void saveStrategyMachine(List<SaveStrategyMachineReq> req);

    /**
     * 策略加工机最新版本
     * @param camId camId
     * @return String
     */
    String newestStrategyMachineVersion(String camId);

    /**
     * 判断订单重复性
     * @param req req
     * @return List<String> 超出耗材数据编号列表
     */
    List<String> checkBatchRepeat(CheckBatchRepeatReq req);

    /**
     * 批量构建加工机订单
     * @param factoryId factoryId
     * @param machineIds machineIds
     * @param strategyUploadUuid strategyUploadUuid
     * @param userId userId
     * @return 不可用的加工机列表
     */
    List<UpCamStrategyMachines> buildStrategyMachines(Long factoryId, List<Long> machineIds, String strategyUploadUuid, Long userId);
}
