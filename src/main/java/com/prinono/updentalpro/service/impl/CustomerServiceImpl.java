/*
 * Fetches every customer from the remote service, filters them by the requested customer types and
 * by partnership status 2, then cuts out one page in memory. The request object is changed in
 * place, because its page size is overwritten before the remote call.
 */
package com.prinono.updentalpro.service.impl;

import com.anwen.mongo.model.PageResult;
import com.prinono.updentalpro.pojo.dto.MobilePartnerShipDto;
import com.prinono.updentalpro.pojo.dto.SaasCustomerManagementDto;
import com.prinono.updentalpro.service.CustomerService;
import com.prinono.updentalpro.service.HttpRemoteUrlService;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class CustomerServiceImpl implements CustomerService {

    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;

    @Override
    public PageResult<SaasCustomerManagementDto> getCustomerPage(MobilePartnerShipDto mobilePartnerShipReq) {
        // The caller's page size is kept here because the next line replaces it, and the in-memory
        // paging below still needs it.
        int pageSize = mobilePartnerShipReq.getPageSize();
        // 请求全部数据，再按客户类型筛选
        mobilePartnerShipReq.setPageSize(-1);
        List<SaasCustomerManagementDto> customerPage = httpRemoteUrlService.getCustomerPage(mobilePartnerShipReq);

        if (!CollectionUtils.isEmpty(mobilePartnerShipReq.getCustomerTypes())) {
            customerPage = customerPage.stream().filter(e -> {
                for (String s : mobilePartnerShipReq.getCustomerTypes()) {

                    // A customer with a blank type never matches any requested type.
                    if (StringUtils.isBlank(e.getType())) {
                        return false;
                    }

                    // The type holds comma-separated values, and matching ignores case, so "a,B"
                    // matches a request for "b".
                    String[] split = e.getType().split(",");
                    for (String string : split) {
                        if (string.equalsIgnoreCase(s)) {
                            return true;
                        }
                    }
                }
                return false;
            }).collect(Collectors.toList());
        }

        if (CollectionUtils.isEmpty(customerPage)) {
            return new PageResult<>();
        }

        // 只保留合作状态为 2 的客户, 再分页
        customerPage = customerPage.stream().filter(customer -> customer.getPartnershipStatus().equals(2)).collect(Collectors.toList());
        PageResult<SaasCustomerManagementDto> result = new PageResult<>();
        // With pageNum 3 and pageSize 10, this skips 20 customers and takes up to 10; the long
        // cast keeps the product from overflowing int.
        result.setContentData(customerPage.stream().skip((long) (mobilePartnerShipReq.getPageNum() - 1) * pageSize).limit(pageSize).collect(Collectors.toList()));
        // The total counts every filtered customer, not just this page.
        result.setTotalSize(customerPage.size());

        return result;
    }
}
