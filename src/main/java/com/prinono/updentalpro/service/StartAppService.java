/*
 * Declares the checks and lookups run around launching external tools for an order. These cover
 * integrity and tooth-position checks, finding the newest project and output files and their
 * paths, fetching source data and models, and handling string callbacks. They also cover the
 * margin-line model, AI crown and denture template models, and scanner start-up. Nearly every
 * method takes an order id or a request or BaseStartAppDto carrying one. judgeDentureStrategy
 * takes no input at all.
 */
package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.dto.AppDataDto;
import com.prinono.updentalpro.pojo.dto.BaseStartAppDto;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.request.SourceDataReq;
import com.prinono.updentalpro.pojo.request.SourceModelReq;
import com.prinono.updentalpro.pojo.request.StartDentureOrderReq;
import com.prinono.updentalpro.pojo.request.StartScannerReq;
import com.prinono.updentalpro.pojo.request.aicrown.ReplaceDesignModelReq;
import com.prinono.updentalpro.pojo.response.AppModelResp;
import com.prinono.updentalpro.pojo.response.ScanInitRes;
import com.prinono.updentalpro.pojo.response.StartScannerRes;
import com.prinono.updentalpro.pojo.response.TempAvailableResp;
import com.prinono.updentalpro.pojo.response.TempResp;
import com.prinono.updentalpro.pojo.response.design.StartDentureOrderRes;
import com.prinono.updentalpro.pojo.response.remote.AiCrownPreviewResp;

import java.util.List;

/**
 * Several pre-launch checks return Integer status codes rather than Boolean. checkOrderIntegrity
 * documents 0 as unchecked, 1 as valid and 2 as invalid, while checkScanFile documents only 1 and
 * 2. Callers must therefore compare against these specific values instead of treating the result
 * as a flag.
 */
public interface StartAppService {
    /**
     * 功能描述:校验订单是数据(排毛坯存不存在)是否完整
     *
     * @param orderId
     * @return java.lang.Integer 0:未检测 1:合法  2：非法
     **/
    Integer checkOrderIntegrity(Long orderId);

    /**
     * 功能描述:获取最新的工程文件
     *
     * @param
     * @return com.prinono.updentalpro.pojo.response.TempResp
     **/
    TempResp getNewestTemp(BaseStartAppDto startAppDto);


    /**
     *
     * @param id
     * @return  返回可用 的工程文件
     */
    TempAvailableResp getTempAvailable(Long id);

    /**
     * 功能描述:获取源文件
     *
     * @param sourceDataReq
     * @return java.util.List<com.prinono.updentalpro.pojo.dto.AppDataDto>
     **/
    List<AppDataDto> sourceData(SourceDataReq sourceDataReq);

    /**
     * 功能描述:获取源数据
     *
     * @param req
     * @return com.prinono.updentalpro.pojo.response.AppModelResp
     **/
    AppModelResp sourceModel(SourceModelReq req);

    /**
     * 功能描述:获取输出文件路径
     *
     * @param
     * @return java.lang.String
     **/
    String getOutputPath(BaseStartAppDto startAppDto);

    /**
     * 功能描述:获取最新的输出文件
     *
     * @param
     * @return com.prinono.updentalpro.pojo.response.TempResp
     **/
    TempResp getNewestOutPut(BaseStartAppDto startAppDto);

    /**
     * 功能描述:启动扫描工具前校验
     *
     * @param orderId
     * @return java.lang.Integer 1:合法   2：非法
     **/
    Integer checkScanFile(Long orderId);

    /**
     * 功能描述:网卡回调
     *
     * @param content
     * @return java.lang.Boolean
     **/
    Boolean callBack(String content);

    /**
     * 功能描述:临时文件夹绝对路径
     *
     * @param
     * @return java.lang.String
     **/
    String tempAbsolutePath(BaseStartAppDto startAppDto);


    /**
     * Desc: 启动前校验模型和牙位
     *
     * @param baseStartAppDto
     * @return com.prinono.updentalpro.pojo.response.TempAvailableResp
     **/
    TempAvailableResp verifyModelAndToothBeforeStart(BaseStartAppDto baseStartAppDto);

    /**
     * Returns the margin-line model as a File entity looked up by order id.
     */
    File marginLineModel(Long orderId);

    /**
     * Takes the same order id as marginLineModel but returns nothing, so a caller gets no success
     * value from the deletion.
     */
    void deleteMarginLineModel(Long orderId);

    /**
     * 获取对比模型和模板模型
     */
    List<AiCrownPreviewResp> getScanAndDesignModels(Long orderId);

    /**
     * 替换模板模型
     */
    Boolean replaceDesignModel(List<ReplaceDesignModelReq> req);

    /**
     * 启动ai冠桥/ai全口义齿
     */
    StartDentureOrderRes startDentureOrder(StartDentureOrderReq req);

    /**
     * 判断ai全口义齿下颌模板类型
     */
    Boolean judgeDentureStrategy();

    /**
     * Starts the scanner from a request object and returns a StartScannerRes.
     */
    StartScannerRes startScanner(StartScannerReq req);

    /**
     * Receives raw string content, as callBack does, but returns nothing, so the caller cannot
     * tell whether the content was accepted.
     */
    void callbackScanner(String content);

    /**
     * Reads scanner start-up data for an order; checkToothBeforeScanner below returns an Integer
     * status like the other pre-launch checks.
     */
    ScanInitRes getScannerInit(Long orderId);

    /**
     * 启动扫描前的牙位校验
     */
    Integer checkToothBeforeScanner(Long orderId);
}
