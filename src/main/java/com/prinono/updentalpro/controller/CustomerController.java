/*
 * Exposes POST endpoints under localNet/customer for listing, searching, adding, editing, removing
 * and re-requesting partner customers of the caller's company. Paging goes through
 * CustomerService, while search, edit, add, remove and reapply are handed to HttpRemoteUrlService.
 * Each result is wrapped in R.success. The page and search requests have their company id taken
 * from TokenContextHolder. Remove and reapply both copy the request's companyId2 into a
 * RemoveAndReapplyCustomerDto as its customerId.
 */
package com.prinono.updentalpro.controller;

import com.anwen.mongo.model.PageResult;
import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.frame.interceptor.TokenContextHolder;
import com.prinono.updentalpro.pojo.dto.InsertPartnerDto;
import com.prinono.updentalpro.pojo.dto.InsertPartnerReq;
import com.prinono.updentalpro.pojo.dto.MobilePartnerShipDto;
import com.prinono.updentalpro.pojo.dto.RelievePartnerDto;
import com.prinono.updentalpro.pojo.dto.SaasCustomerManagementDto;
import com.prinono.updentalpro.pojo.dto.SearchPartnerDto;
import com.prinono.updentalpro.pojo.dto.UpdateCustomerCodeDto;
import com.prinono.updentalpro.pojo.dto.UserCompanyinfoDto;
import com.prinono.updentalpro.pojo.dto.searchdto.RemoveAndReapplyCustomerDto;
import com.prinono.updentalpro.service.CustomerService;
import com.prinono.updentalpro.service.HttpRemoteUrlService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("localNet/customer")
public class CustomerController {

    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;

    @Autowired
    private CustomerService customerService;

    /**
    * 分页获取客户
    */
    @PostMapping("getCustomerPage")
    public R<List<SaasCustomerManagementDto>> getCustomerPage(@RequestBody MobilePartnerShipDto mobilePartnerShipReq){
        // The company id from the token context replaces any value sent in the body, so the page
        // is limited to the caller's company.
        mobilePartnerShipReq.setCompanyinfoId(TokenContextHolder.getCompanyId());
        PageResult<SaasCustomerManagementDto> page = customerService.getCustomerPage(mobilePartnerShipReq);
        List<SaasCustomerManagementDto> data = page.getContentData();

        // A null or empty page content yields an empty list with total 0 rather than the page's
        // reported total.
        if (CollectionUtils.isEmpty(data)) {
            return R.success(new ArrayList<>(),0L);
        }

        // The total size is returned beside the current page's rows so the client can compute page
        // counts.
        return R.success(data, page.getTotalSize());
    }

    /**
    * 编辑客户信息
    */
    @PostMapping("updateCustomerCode")
    public R<Boolean> updateCustomerCode(@RequestBody UpdateCustomerCodeDto updateCustomerCodeReq){
        // Any result of the remote call is ignored; the response is true whenever the call returns
        // without throwing.
        httpRemoteUrlService.updateCustomerCode(updateCustomerCodeReq);
        return R.success(true);
    }

    /**
     * 移除合作客户
     */
    @PostMapping("removeCustomer")
    public R<Boolean> removeCustomer(@RequestBody @Valid RelievePartnerDto relievePartnerReq){
        RemoveAndReapplyCustomerDto removeAndReapplyCustomerDto = new RemoveAndReapplyCustomerDto();
        // Bean validation from @Valid runs on the body before this method is entered, and only
        // companyId2 is carried forward.
        removeAndReapplyCustomerDto.setCustomerId(relievePartnerReq.getCompanyId2());
        return R.success(httpRemoteUrlService.removeCustomer(removeAndReapplyCustomerDto));
    }

    /**
     * 添加合作客户
     */
    @PostMapping("insertCustomer")
    public R<Boolean> insertCustomer(@RequestBody InsertPartnerDto insertPartnerReq){
        // Only companyId2 and memo are passed on; the remote call's boolean is returned as is.
        return R.success(httpRemoteUrlService.addCustomer(insertPartnerReq.getCompanyId2(), insertPartnerReq.getMemo()));
    }

    /**
     * 分页获取备选客户
     */
    @PostMapping("searchPartnerList")
    public R<List<UserCompanyinfoDto>> searchPartnerList(@RequestBody SearchPartnerDto searchPartnerReq){
        // Scoped to the caller's company the same way as the customer page.
        searchPartnerReq.setCompanyinfoId(TokenContextHolder.getCompanyId());
        return R.success(httpRemoteUrlService.searchPartnerList(searchPartnerReq));
    }

    /**
     * 再次申请合作关系
     */
    @PostMapping("reapplyCustomer")
    public R<Boolean> reapplyCustomer(@RequestBody @Valid InsertPartnerReq insertPartnerReq){
        RemoveAndReapplyCustomerDto removeAndReapplyCustomerDto = new RemoveAndReapplyCustomerDto();
        removeAndReapplyCustomerDto.setCustomerId(insertPartnerReq.getCompanyId2());
        // Like the edit endpoint, true is returned whenever this call completes without an
        // exception.
        httpRemoteUrlService.reapplyCustomer(removeAndReapplyCustomerDto);
        return R.success(true);
    }
}
