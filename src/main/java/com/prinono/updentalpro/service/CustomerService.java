/*
 * Declares one paged customer lookup taking a MobilePartnerShipDto and returning
 * SaasCustomerManagementDto entries in a com.anwen.mongo PageResult.
 */
package com.prinono.updentalpro.service;

import com.anwen.mongo.model.PageResult;
import com.prinono.updentalpro.pojo.dto.MobilePartnerShipDto;
import com.prinono.updentalpro.pojo.dto.SaasCustomerManagementDto;

public interface CustomerService {

    PageResult<SaasCustomerManagementDto> getCustomerPage(MobilePartnerShipDto req);
}
