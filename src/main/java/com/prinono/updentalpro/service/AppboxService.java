/*
 * Declares the software catalogue queries. These cover the registry entry for a product type,
 * recommended and order-specific software, the design software for a brand, the paged software
 * list and a single product's details.
 */
package com.prinono.updentalpro.service;

import com.prinono.updentalpro.frame.PageQuery;
import com.prinono.updentalpro.pojo.dto.AppBoxProductDto;
import com.prinono.updentalpro.pojo.dto.SoftWareDetailDto;
import com.prinono.updentalpro.pojo.dto.SoftWareDto;
import com.prinono.updentalpro.pojo.request.SearchAppBoxReq;
import com.prinono.updentalpro.pojo.response.AppBoxSoftWareResp;
import com.prinono.updentalpro.pojo.response.RecommendSoftWareResp;
import com.prinono.updentalpro.pojo.response.SysRegistryResp;

import java.util.List;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;

public interface AppboxService {

    /**
     * The Spring PathVariable annotation names the type parameter "type" for callers that bind it
     * from a request path.
     */
    SysRegistryResp getRegistryByProductType(@PathVariable("type") Integer type);

    /**
     * 型云appbox软件接口
     *
     * @return
     */
    List<RecommendSoftWareResp> getRecommendSoftWare(Long orderId);

    /**
     * Lists software for an order from a search request. getOrderAppBoxSoftWaresAi takes the same
     * request and returns the same response type.
     */
    List<AppBoxSoftWareResp> getOrderAppBoxSoftWares(SearchAppBoxReq req);

    /**
     * 获取品牌对应的体设计软件
     * @param brandId
     * @return
     */
    Integer getDesignBodySoftWare(Long brandId);

    /**
     * Takes the same paged query type that ApiHttpRemoteUrlService.getAppBoxSoftWareList sends.
     */
    List<AppBoxProductDto> getAppBoxSoftWareList(PageQuery<SoftWareDto> query);

    /**
     * Returns the details for one productId. The parameter carries the Spring RequestParam name
     * "productId".
     */
    SoftWareDetailDto getSoftwareInfo(@RequestParam("productId") Long productId);

    List<AppBoxSoftWareResp> getOrderAppBoxSoftWaresAi(SearchAppBoxReq req);
}
