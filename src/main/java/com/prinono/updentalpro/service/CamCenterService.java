package com.prinono.updentalpro.service;

import com.prinono.updentalpro.frame.PageQuery;
import com.prinono.updentalpro.frame.PageResult;
import com.prinono.updentalpro.pojo.dto.AppDataDto;
import com.prinono.updentalpro.pojo.request.AddExternalModelReq;
import com.prinono.updentalpro.pojo.request.AddGlassCamOrderReq;
import com.prinono.updentalpro.pojo.request.AddRoundCamOrderReq;
import com.prinono.updentalpro.pojo.request.AddTiCamOrderReq;
import com.prinono.updentalpro.pojo.request.BlankReq;
import com.prinono.updentalpro.pojo.request.CamModelDataReq;
import com.prinono.updentalpro.pojo.request.ContinueCamReq;
import com.prinono.updentalpro.pojo.request.UpCamJsonReq;
import com.prinono.updentalpro.pojo.response.BlankResp;
import com.prinono.updentalpro.pojo.response.CamTempFileDto;

import java.util.List;
import java.util.Set;

public interface CamCenterService {
    Long addRoundCamOrder(AddRoundCamOrderReq req);

    Long addGlassCamOrder(AddGlassCamOrderReq req);

    /**
     * All three add*CamOrder methods differ only in request type, and each returns a single Long.
     */
    Long addTiCamOrder(AddTiCamOrderReq req);

    /**
     * 处理卡盘
     */
    List<List<CamModelDataReq>> handleChuck(List<CamModelDataReq> list, List<List<CamModelDataReq>> orderGroup);

    /**
     * 获取UpCam的json数据
     * @param req 获取json数据参数
     */
    AppDataDto getUpCamJson(UpCamJsonReq req);

    /**
     * 获取UpCam输出文件
     * @param orderNo 订单号
     * @param entryId 订单ID
     * @param type 文件类型
     * @return 文件路径
     */
    String getUpCamOutPut(String orderNo, Long entryId, Integer type);

    /**
     * 获取历史排版
     * @param cascadeQuery 查询参数
     * @return 排版列表
     */
    PageResult<BlankResp> getHistoryBlank(PageQuery<BlankReq> cascadeQuery);

    /**
     * Unlike getHistoryBlank, this takes a bare BlankReq and returns a plain list with no
     * PageQuery or PageResult paging.
     */
    List<BlankResp> getHistoryBlankV2(BlankReq req);

    /**
     * 更新库存是否用尽
     * @param camId CAM订单ID
     */
    void updateIsExhausted(Long camId);

    /**
     * 添加外部模型
     * @param req req
     */
    List<Long> addExternalModel(AddExternalModelReq req);

    CamTempFileDto getCamTempFile(ContinueCamReq req);

    /**
     * Takes a Set, so each cam ID appears at most once per call.
     */
    void updateToNested(Set<Long> camIds);

    /**
     * 判断Cam组内是否跳号
     * @param camId camId
     * @param camNo camNo
     * @return Integer
     */
    Integer judgeCamOrderJump(Long camId, String camNo);

}
