package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.dto.ToothMaterialSupportDto;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.response.BaseIdName;
import com.prinono.updentalpro.pojo.response.CamStyleName;
import com.prinono.updentalpro.pojo.response.ExpTeethDetailResp;
import com.prinono.updentalpro.pojo.response.ToothResp;
import com.prinono.updentalpro.pojo.response.UploadDesignModelToothResp;

import java.util.List;

/**
 * Tooth data per order. The overwrite flag on saveToothList decides whether saving may replace
 * stored teeth.
 */
public interface ToothService {
    /**
     * 功能描述: 保存牙齿集合
     * @param toothList: 牙齿集合
     * @param overwrite: 是否覆写
     * @return java.lang.Boolean
     **/
    Boolean saveToothList(List<Tooth> toothList,Boolean overwrite);
    /**
     * 功能描述: 根据订单id获取牙齿集合
     * @param orderId
     * @return java.util.List<com.prinono.updentalpro.pojo.entity.Tooth>
     **/
    List<Tooth> getToothList(Long orderId);


    /**
     * Desc: 获取符合条件的牙位信息
     *
     * @param orderId
     * @return java.util.List<com.prinono.updentalpro.pojo.response.ToothResp>
     **/
    List<ToothResp> getToothListResp(Long orderId);

    /**
     * 功能描述: 获取分析结果的牙齿集合
     * @param orderId
     * @return com.prinono.updentalpro.pojo.response.ExpTeethDetailResp
     **/
    ExpTeethDetailResp getExpTeethDetail(Long orderId);


    /**
     * getStyleType returns id-name pairs, while getCamStyleType returns CamStyleName entries, so
     * the two style lists are not interchangeable.
     */
    List<BaseIdName> getStyleType();

    List<ToothMaterialSupportDto> getToothMaterialSupport(Long orderId);

    /**
     * 功能描述:上传模型设计时获取牙位集合
     *
     * @param orderId
     * @return java.util.List<com.prinono.updentalpro.pojo.response.UploadDesignModelToothResp>
     **/
    List<UploadDesignModelToothResp> getUploadDesignModelToothList(Long orderId);

    /**
     * Reports whether the order's online margin is valid.
     */
    Boolean onlineMarginIsValid(Long orderId);

    List<CamStyleName> getCamStyleType();
}
