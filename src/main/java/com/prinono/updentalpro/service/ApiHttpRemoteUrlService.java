/*
 * Declares a remote HTTP client for the software catalogue endpoints. The base address is given as
 * a Spring property placeholder on config.api-network with a fallback value. The token header is
 * listed in ExcludeRequestHeaders. Each method binds to a GET or POST path under
 * /chairSaas/appBoxSoftWareModel.
 */
package com.prinono.updentalpro.service;

import com.prinono.updentalpro.frame.PageQuery;
import com.prinono.updentalpro.frame.httpremote.annotation.ExcludeRequestHeaders;
import com.prinono.updentalpro.frame.httpremote.annotation.HttpRemoteUrl;
import com.prinono.updentalpro.pojo.dto.AppBoxProductDto;
import com.prinono.updentalpro.pojo.dto.ProductReleaseDownDto;
import com.prinono.updentalpro.pojo.dto.SoftWareDetailDto;
import com.prinono.updentalpro.pojo.dto.SoftWareDto;
import com.prinono.updentalpro.pojo.dto.http.SorealSoftwareDto;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@HttpRemoteUrl("${config.api-network:https://api.remote.example}")
@ExcludeRequestHeaders({"token"})
public interface ApiHttpRemoteUrlService {

    // Sends the paged query as the JSON request body and expects a list of AppBoxProductDto back.
    @PostMapping("/chairSaas/appBoxSoftWareModel/getAppBoxSoftWareList")
    List<AppBoxProductDto> getAppBoxSoftWareList(@RequestBody PageQuery<SoftWareDto> query);

    // productId is passed as a query parameter.
    @GetMapping("/chairSaas/appBoxSoftWareModel/getAppBoxSoftWareDetail")
    SoftWareDetailDto getAppBoxSoftWareDetail(@RequestParam("productId") Long productId);

    @GetMapping("/chairSaas/appBoxSoftWareModel/getProductReleaseList")
    List<ProductReleaseDownDto> getProductReleaseList(@RequestParam("productId") Long productId);

    @GetMapping("/chairSaas/appBoxSoftWareModel/getSorealSoftWareList")
    List<SorealSoftwareDto> getSorealSoftWareList();

    // Takes the same paged body as getAppBoxSoftWareList but returns the list as SorealSoftwareDto
    // instead of AppBoxProductDto.
    @PostMapping("/chairSaas/appBoxSoftWareModel/getAppBoxSoftWareListV2")
    List<SorealSoftwareDto> getAppBoxSoftWareListV2(@RequestBody PageQuery<SoftWareDto> query);
}
