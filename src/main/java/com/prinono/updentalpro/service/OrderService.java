/*
 * Declares the order lifecycle: gathering data to create an order, saving, deleting, paging and
 * detailing orders, deciding per order whether processing, automatic processing, design or
 * expatriation applies, sending orders out, returning them, and creating nest orders. Most lookups
 * take a Long order id; paging wraps OrderPageReq in PageQuery and returns an anwen mongo
 * PageResult.
 */
package com.prinono.updentalpro.service;

import com.anwen.mongo.model.PageResult;
import com.prinono.updentalpro.frame.PageQuery;
import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.dto.SorealMessageDto;
import com.prinono.updentalpro.pojo.dto.StyleUnitCompareDTO;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.ProcessDetail;
import com.prinono.updentalpro.pojo.request.AddChairOrder;
import com.prinono.updentalpro.pojo.request.AddIntraoralMakeReq;
import com.prinono.updentalpro.pojo.request.BaseOrderSendReq;
import com.prinono.updentalpro.pojo.request.ExportPathReq;
import com.prinono.updentalpro.pojo.request.OrderPageReq;
import com.prinono.updentalpro.pojo.request.ReprocessingReq;
import com.prinono.updentalpro.pojo.request.SaveNestOrderReq;
import com.prinono.updentalpro.pojo.request.SaveOrderReq;
import com.prinono.updentalpro.pojo.response.CreateOrderInformation;
import com.prinono.updentalpro.pojo.response.ExportAuthResp;
import com.prinono.updentalpro.pojo.response.ExportPathResp;
import com.prinono.updentalpro.pojo.response.LocalNetOrderResp;
import com.prinono.updentalpro.pojo.response.NeckEdgeLineAbleResp;
import com.prinono.updentalpro.pojo.response.OrderDetailResp;
import com.prinono.updentalpro.pojo.response.OrderEchoResp;
import com.prinono.updentalpro.pojo.response.OrderPageResp;
import com.prinono.updentalpro.pojo.response.PatientInfo;
import com.prinono.updentalpro.pojo.response.ReprocessingResp;
import com.prinono.updentalpro.pojo.response.SendContractLabResp;
import com.prinono.updentalpro.pojo.response.SimpleOrderInfo;
import com.prinono.updentalpro.pojo.response.StatusResp;
import com.prinono.updentalpro.pojo.response.SubModelAndSerialResp;
import com.prinono.updentalpro.pojo.response.SysStandardRes;

import java.util.List;

public interface OrderService {

    CreateOrderInformation getInformationForCreatingOrder(Integer equipmentStatus);

    List<SysStandardRes> getChairColors();

    List<ProcessDetail> getCreateOrderProcess(Integer orderType);

    List<ProcessDetail> getCreateOrderProcessByOrderId(Long orderId);

    Long saveOrder(SaveOrderReq saveOrderReq);

    Boolean deleteOrder(Long orderId);

    PageResult<OrderPageResp> pageOrder(PageQuery<OrderPageReq> orderPageReq);

    String patientLocalName(Long patientId);

    OrderEchoResp getOrderEcho(Long id);

    OrderDetailResp getOrderDetail(Long id, String path);

    Integer incStartVersion(Long orderId);

    NeckEdgeLineAbleResp isNeckEdgeLineAble(Long orderId);

    /**
     * isNeedProcess, isSupportAutoProcess, isSupportAutoDesign and isSupportExpatriate answer with
     * Integer codes rather than Boolean, so callers compare against values the implementation
     * defines.
     */
    Integer isNeedProcess(Long orderId);

    Integer isSupportAutoProcess(Long orderId);

    Long saveChairOrder(Long orderId);

    /**
     * Returns the same R-wrapped SubModelAndSerialResp list as
     * MillEquipmentJigService.checkMillEquipmentJig().
     */
    R<List<SubModelAndSerialResp>> expatriateOrder(BaseOrderSendReq dto);

    void saveIntraoralMake(AddIntraoralMakeReq dto);

    /**
     * Returns primitive boolean, so it never yields null; the given StyleUnitCompareDTO list is
     * checked against the order with that id.
     */
    boolean compareStyleTypeIsUpdate(Long orderId, List<StyleUnitCompareDTO> styles);

    Integer isSupportAutoDesign(Long orderId);

    Integer isSupportExpatriate(Long orderId);

    Integer getPageFromDetail(Long orderId);

    StatusResp getStatusByOrderId(Long id);

    Long getCuspyCompany();

    List<Integer> getOrderReturnList(Long orderId);

    Boolean returnOrder(Long orderId, Integer reason);

    /**
     * isExpatriate names its parameter publicOrderId, the same term this method uses for its
     * result.
     */
    Long getPublicOrderId(Long orderId);

    Integer getOrderType(Long orderId);

    SimpleOrderInfo getPatientToothInfo(Long id);

    List<SimpleOrderInfo> getTodaySimpleOrderList();

    List<SorealMessageDto> getSorealMessageList();

    SendContractLabResp isSendContractLab(Long orderId);

    /**
     * Takes a whole Order entity, whereas saveChairOrder works from an order id.
     */
    AddChairOrder buildAddChairOrder(Order order);

    void updatePublicToothId(LocalNetOrderResp localNetOrderResp);

    ExportAuthResp getExportAuth(Long orderId);

    ExportPathResp getExportPath(ExportPathReq req);

    PatientInfo getPatientByOrderId(Long orderId);

    /**
     * saveNestOrderByToothNumbers also creates a nest order and returns a Long, but from a
     * ReprocessingReq.
     */
    Long saveNestOrder(SaveNestOrderReq nestOrderDto);

    Long saveNestOrderByToothNumbers(ReprocessingReq reprocessingReq);

    /**
     * Reuses the OrderPageReq filter from paging and returns Integer status codes.
     */
    List<Integer> getOrderStatus(OrderPageReq orderPageReq);

    void updateOrderMillingFinish(Long orderId);

    Boolean judgeOrderMilling(Long id);

    Boolean isExpatriate(Long publicOrderId);

    ReprocessingResp getReprocessingByNcId(Long ncId);
}
