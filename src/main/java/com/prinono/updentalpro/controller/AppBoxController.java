/*
 * Backs the AppBox software screens. Endpoints fetch product groups, carousel ads, release lists,
 * temporary OSS upload credentials and software details, either through AppboxService or through
 * one of two remote URL services, and wrap each result in R. The two software detail lookups turn
 * any failure into a no-internet business error. The two order software lists are fetched whole
 * from the service and then narrowed in memory by an optional keyword. No state is held beyond the
 * injected services, so the endpoints can be called in any order.
 */
package com.prinono.updentalpro.controller;

import com.prinono.references.alists.model.TempOssSts;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.frame.PageQuery;
import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.pojo.dto.AdvertisingDto;
import com.prinono.updentalpro.pojo.dto.AppBoxProductDto;
import com.prinono.updentalpro.pojo.dto.ProductReleaseDownDto;
import com.prinono.updentalpro.pojo.dto.SoftWareDetailDto;
import com.prinono.updentalpro.pojo.dto.SoftWareDto;
import com.prinono.updentalpro.pojo.request.SearchAppBoxReq;
import com.prinono.updentalpro.pojo.response.AppBoxSoftWareResp;
import com.prinono.updentalpro.pojo.response.RecommendSoftWareResp;
import com.prinono.updentalpro.pojo.response.SysRegistryResp;
import com.prinono.updentalpro.service.ApiHttpRemoteUrlService;
import com.prinono.updentalpro.service.AppboxService;
import com.prinono.updentalpro.service.HttpRemoteUrlService;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping("/localNet/appBox")
@RestController
public class AppBoxController {

    @Autowired
    private AppboxService appboxService;
    /**
     * httpRemoteUrlService supplies the carousel ads and the OSS credentials.
     * apiHttpRemoteUrlService supplies software details and release lists, and AppboxService
     * covers the remaining endpoints.
     */
    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;
    @Resource
    private ApiHttpRemoteUrlService apiHttpRemoteUrlService;

    /**
     * 获取（请求云）获取产品组信息
     *
     * @param type
     * @return
     */
    @GetMapping("getRegistryByProductType/{type}")
    R<SysRegistryResp> getRegistryByProductType(@PathVariable("type") Integer type) {

        return R.success(appboxService.getRegistryByProductType(type));
    }

    /**
     * 获取（请求云）AppBox 右边软件详情
     *
     * @param productionId
     * @return
     */
    @GetMapping("getAppBoxSoftWareDetail")
    R<SoftWareDetailDto> getAppBoxSoftWareDetail(@RequestParam("productId") Long productionId) {

        // Every exception from the remote call, whatever its cause, is mapped to
        // THERE_IS_CURRENTLY_NO_INTERNET_CONNECTION, so the client receives that code instead of
        // the original error.
        try {
            return R.success(apiHttpRemoteUrlService.getAppBoxSoftWareDetail(productionId));
        } catch (Exception e) {
            throw new BusinessRuntimeException(StateCodeEnum.THERE_IS_CURRENTLY_NO_INTERNET_CONNECTION);
        }
    }

    /**
     * 本地获取软件详情
     * @param productionId
     * @return
     */
    @GetMapping("getSoftwareInfo")
    R<SoftWareDetailDto> getSoftwareInfo(@RequestParam("productId") Long productionId) {

        // This uses the same catch-all mapping as the remote detail endpoint, so even a failure
        // inside AppboxService reaches the client as a missing internet connection.
        try {
            return R.success(appboxService.getSoftwareInfo(productionId));
        } catch (Exception e) {
            throw new BusinessRuntimeException(StateCodeEnum.THERE_IS_CURRENTLY_NO_INTERNET_CONNECTION);
        }
    }

    /**
     * 获取（请求云）轮播图列表
     *
     * @return
     */
    @GetMapping("getAdvertisingList")
    R<List<AdvertisingDto>> getAdvertisingList() {

        // There is no catch block here, unlike the detail endpoints, so errors from the ad fetch
        // propagate unchanged instead of becoming the no-internet code.
        return R.success(httpRemoteUrlService.getAdvertisingList());
    }

    /**
     * 获取推荐软件列表
     *
     * @return
     */
    @GetMapping("getRecommendSoftWare")
    R<List<RecommendSoftWareResp>> getRecommendSoftWare(@RequestParam("orderId") Long orderId) {

        return R.success(appboxService.getRecommendSoftWare(orderId));
    }

    @PostMapping("getAppBoxSoftWareList")
    R<List<AppBoxProductDto>> getAppBoxSoftWareList(@RequestBody PageQuery<SoftWareDto> pageQuery) {

        // The page query is passed through as received and carries no @Valid, so its paging and
        // filter fields reach the service without bean validation.
        return R.success(appboxService.getAppBoxSoftWareList(pageQuery));
    }

    /**
     * 临时获取 oss 上传文件，更新文件使用
     *
     * @param expireTime
     * @return
     */
    @GetMapping("oss/tempSts")
    R<TempOssSts> ossTempSts(@RequestParam(required = false) Long expireTime) {

        // expireTime is optional and is forwarded as null when absent; this controller applies no
        // default lifetime.
        return R.success(httpRemoteUrlService.ossTempSts(expireTime));


    }

    @GetMapping("/oss/tempSts/private")
    R<TempOssSts> ossTempStsPrivate(@RequestParam(required = false) Long expireTime,
                                    @RequestParam(required = false) Integer source) {

        // Both expireTime and source may be null, and each is forwarded unchanged to the private
        // credential call.
        return R.success(httpRemoteUrlService.ossTempStsPrivate(expireTime, source));
    }


    /**
     * 获取（请求云）发行包列表
     *
     * @param productionId
     * @return
     */
    @GetMapping("getProductReleaseList")
    R<List<ProductReleaseDownDto>> getProductReleaseList(@RequestParam("productId") Long productionId) {

        return R.success(apiHttpRemoteUrlService.getProductReleaseList(productionId));
    }


    /**
     * 获取订单下是视软件
     *
     * @param searchAppBoxReq
     * @return
     */
    @PostMapping("getOrderAppBoxSoftWares")
    public R<List<AppBoxSoftWareResp>> getOrderAppBoxSoftWares(@Valid @RequestBody SearchAppBoxReq searchAppBoxReq) {

        // @Valid has already run the request's bean constraints by this point. The service returns
        // its full list, and any keyword narrowing happens afterwards in memory.
        List<AppBoxSoftWareResp> orderAppBoxSoftWares = appboxService.getOrderAppBoxSoftWares(searchAppBoxReq);
        // A null, empty or whitespace-only keyword skips filtering, and the service list is
        // returned as is.
        if (StringUtils.isNotBlank(searchAppBoxReq.getKeyWord())) {
            // Matching is a case-insensitive substring test on title or description, lower-casing
            // with Locale.ROOT so the result does not depend on the server locale. For example,
            // keyword "Crown" keeps an entry titled "AI crown design" but drops one whose title
            // and description both lack "crown".
            orderAppBoxSoftWares = orderAppBoxSoftWares.stream().filter(appBoxSoftWareResp -> appBoxSoftWareResp.getTitle().toLowerCase(Locale.ROOT).contains(searchAppBoxReq.getKeyWord().toLowerCase(Locale.ROOT)) ||
                    appBoxSoftWareResp.getDesc().toLowerCase(Locale.ROOT).contains(searchAppBoxReq.getKeyWord().toLowerCase(Locale.ROOT))).collect(Collectors.toList());
        }
        return R.success(orderAppBoxSoftWares);
    }

    /**
     * 检查订单下是否存在体部设计软件的相关权限
     *
     * @param orderId 订单ID
     * @return 检查结果
     */
    @GetMapping("getDesignBodySoftWare")
    R<Integer> getDesignBodySoftWare(@RequestParam Long orderId) {
        return R.success(appboxService.getDesignBodySoftWare(orderId));
    }

    /**
     * 获取订单下是视软件
     *
     * @param searchAppBoxReq
     * @return
     */
    @PostMapping("getOrderAppBoxSoftWaresAi")
    public R<List<AppBoxSoftWareResp>> getOrderAppBoxSoftWaresAi(@Valid @RequestBody SearchAppBoxReq searchAppBoxReq) {

        // This follows the same flow as getOrderAppBoxSoftWares, but the list comes from the
        // service's Ai variant. The keyword filter below is identical, so a change to one filter
        // should be mirrored in the other.
        List<AppBoxSoftWareResp> orderAppBoxSoftWares = appboxService.getOrderAppBoxSoftWaresAi(searchAppBoxReq);
        if (StringUtils.isNotBlank(searchAppBoxReq.getKeyWord())) {
            orderAppBoxSoftWares = orderAppBoxSoftWares.stream().filter(appBoxSoftWareResp -> appBoxSoftWareResp.getTitle().toLowerCase(Locale.ROOT).contains(searchAppBoxReq.getKeyWord().toLowerCase(Locale.ROOT)) ||
                    appBoxSoftWareResp.getDesc().toLowerCase(Locale.ROOT).contains(searchAppBoxReq.getKeyWord().toLowerCase(Locale.ROOT))).collect(Collectors.toList());
        }
        return R.success(orderAppBoxSoftWares);
    }
}
