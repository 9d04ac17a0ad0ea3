/*
 * Declares the service contract around Intraoral devices: registering and updating them by IP
 * address, reading binding-code authorization and per-company contract data, and producing,
 * listing, updating and forwarding oral reports keyed by order id.
 */
package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.dto.http.ContractIntraoralDto;
import com.prinono.updentalpro.pojo.entity.Intraoral;
import com.prinono.updentalpro.pojo.request.ForwardingReportReq;
import com.prinono.updentalpro.pojo.request.GenreAiOralReportReq;
import com.prinono.updentalpro.pojo.request.UpdateOralReportReq;
import com.prinono.updentalpro.pojo.response.CustomerResp;
import com.prinono.updentalpro.pojo.response.DeviceAuthInfoResp;
import com.prinono.updentalpro.pojo.response.OralReportPatientResp;
import com.prinono.updentalpro.pojo.response.OralReportResp;
import com.prinono.updentalpro.pojo.response.OralReportStatusResp;
import com.prinono.updentalpro.pojo.response.TreatyResp;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * 口扫表 服务类
 * </p>
 *
 */
public interface IntraoralHardWareService{

    /**
     * isAuth is a boxed Boolean, so null is a possible argument besides true and false; the saved
     * Intraoral entity is returned.
     */
    Intraoral saveIntraoral(String ip, Boolean isAuth);

    /**
     * Overloaded with getIntraoralStatus(Long) further down; the argument type alone selects the
     * IP-based Integer form or the order-based OralReportStatusResp form, so a bare null argument
     * is ambiguous and needs a cast.
     */
    Integer getIntraoralStatus(String ip);

    /**
     * 获取授权信息
     */
    DeviceAuthInfoResp getAuthInfo(String bindingCode);

    Boolean updateEntity(Intraoral intraoral);

    String getDefaultDesc(Long companyId);

    Set<CustomerResp> getCustomersByOrderId(Long orderId);

    TreatyResp isTreaty(Long companyId);

    Map<Long, TreatyResp> getTreatyRespMap(List<Long> companyIdList);

    ContractIntraoralDto getContractMachine(Long intraoralId);

    void applyForPermission(String ip, Integer recordId);

    void genreAiOralReport(GenreAiOralReportReq genreAiOralReportReq);

    List<OralReportResp> oralReportList(Long orderId);

    OralReportStatusResp getIntraoralStatus(Long orderId);

    String updateOralReport(UpdateOralReportReq updateOralReportReq);

    OralReportPatientResp getOralReportPatient(Long orderId);

    Boolean forwardingReport(ForwardingReportReq forwardingReportReq);
}
