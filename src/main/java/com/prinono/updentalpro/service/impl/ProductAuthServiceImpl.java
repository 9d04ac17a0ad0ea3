/*
 * Keeps local product permission records and a locally cached AI crown balance in step with remote
 * services. A permission refresh pulls the full system product and function catalogue over HTTP
 * along with the user's owned products. It marks each catalogue function enabled only when the
 * user owns it, then replaces the stored records under the global auth write lock. The balance
 * methods read the remote balance for product 12; when that call fails with the no-connection
 * code, they fall back to the local AiCrown row and accumulate deductions until the next online
 * call sends them. The exchange and apply operations call the remote service and then trigger a
 * permission refresh.
 */
package com.prinono.updentalpro.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.anwen.mongo.conditions.update.UpdateChainWrapper;
import com.prinono.updentalpro.enums.AuthEnum;
import com.prinono.updentalpro.enums.AuthStatusEnum;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.frame.httpremote.config.HeaderEnum;
import com.prinono.updentalpro.frame.interceptor.TokenContextHolder;
import com.prinono.updentalpro.frame.lock.GlobalLock;
import com.prinono.updentalpro.pojo.dto.DeductionDto;
import com.prinono.updentalpro.pojo.dto.UseTimeDto;
import com.prinono.updentalpro.pojo.dto.UseTimeReqDto;
import com.prinono.updentalpro.pojo.entity.AiCrown;
import com.prinono.updentalpro.pojo.entity.ProductPermissionPoints;
import com.prinono.updentalpro.pojo.entity.Token;
import com.prinono.updentalpro.pojo.request.KeyAuthReq;
import com.prinono.updentalpro.pojo.request.ProductAuthReq;
import com.prinono.updentalpro.pojo.request.aicrown.ApplyAiCrownReq;
import com.prinono.updentalpro.pojo.response.remote.FunctionDto;
import com.prinono.updentalpro.pojo.response.remote.SysFunctionResp;
import com.prinono.updentalpro.pojo.response.remote.SysProductResp;
import com.prinono.updentalpro.pojo.response.remote.UserProductResp;
import com.prinono.updentalpro.repository.AiCrownRepository;
import com.prinono.updentalpro.repository.ProductPermissionPointsRepository;
import com.prinono.updentalpro.repository.TaskRecordRepository;
import com.prinono.updentalpro.repository.TokenRepository;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.OnlineAuthService;
import com.prinono.updentalpro.service.ProductAuthService;
import com.prinono.updentalpro.service.remote.OpenHttpRemoteUrlService;
import com.prinono.updentalpro.util.DateUtil;
import com.prinono.updentalpro.util.HttpClientUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
public class ProductAuthServiceImpl implements ProductAuthService {


    private static final Logger log = LoggerFactory.getLogger(ProductAuthServiceImpl.class);
    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;
    @Autowired
    private ProductPermissionPointsRepository productPermissionPointsRepository;

    @Autowired
    private TokenRepository tokenRepository;


    @Autowired
    private AiCrownRepository aiCrownRepository;

    @Autowired
    private OnlineAuthService onlineAuthService;

    @Resource
    private OpenHttpRemoteUrlService openHttpRemoteUrlService;
    @Autowired
    private TaskRecordRepository taskRecordRepository;

    /**
     * Task key recorded after each completed refresh in updatePermissionPoint.
     */
    public static final String taskType = "refreshPermission";

    /**
     * Base URL prefix for the catalogue request built in getAllSysProductFunction.
     */
    @Value("${config.network}")
    private String network;
    /**
     * Read for its Accept-Language header, which is passed on as the language of a permission
     * refresh.
     */
    @Autowired
    private HttpServletRequest httpServletRequest;
    /**
     * Reference to this service obtained through the Spring container; applyAiCrown calls
     * updatePermissionPoints through it, so any container proxy around this bean takes part in
     * that call.
     */
    @Autowired
    private ProductAuthService productAuthService;


    /**
     * Synchronized on this instance, so concurrent refreshes run one at a time; returns true on
     * both paths.
     */
    @Override
    public synchronized Boolean updatePermissionPoints(String language) {

        if (ObjectUtils.isEmpty(tokenRepository.getOne())) {
            // When no token is stored, the remove is given a wrapper with no conditions set, and
            // nothing is fetched remotely.
            productPermissionPointsRepository.remove(new UpdateChainWrapper<>());
            return true;
        }
        updatePermissionPoint(language);
        return true;
    }

    @Override
    public Boolean deletePermissionPoints() {
        // Removes stored records for four fixed product ids only; records for other products stay,
        // and the result is always true.
        productPermissionPointsRepository.removeByProductId(12L);
        productPermissionPointsRepository.removeByProductId(3L);
        productPermissionPointsRepository.removeByProductId(11L);
        productPermissionPointsRepository.removeByProductId(191L);
        return true;
    }


    /**
     * 获取aicrown数量
     */
    @Override
    public Integer getAiCrownNumber() {

        // Returns null unless the AI crown auth status is NORMAL.
        if (!onlineAuthService.hasAuth(AuthEnum.AI_CROWN.code).getAuthStatus().equals(AuthStatusEnum.NORMAL.code)) {
            return null;
        }

        // Only the first AiCrown row is used as the local cache; an empty table leaves aiCrown
        // null.
        List<AiCrown> aiCrownList = aiCrownRepository.list();
        AiCrown aiCrown = null;
        if (!CollectionUtils.isEmpty(aiCrownList)) {
            aiCrown = aiCrownList.get(0);
        }

        // Stays 0 if getBalance throws a BusinessRuntimeException with any code other than 3044 or
        // the no-connection code; the method then continues with 0 as the balance.
        Integer balance = 0;
        try {
            balance = httpRemoteUrlService.getBalance(12L).getQuantity();
        } catch (BusinessRuntimeException e) {
            if (e.getCode() == 3044) {
                return null;
            }
            if (e.getCode() == StateCodeEnum.THERE_IS_CURRENTLY_NO_INTERNET_CONNECTION.code) {
                if (ObjectUtils.isEmpty(aiCrown)) {
                    return null;
                } else {
                    // Offline path: returns the cached balance minus deductions not yet sent, e.g.
                    // 50 cached with 3 pending gives 47, and leaves the store untouched.
                    balance = aiCrown.getAiCrownNumber() - aiCrown.getDeductionQuantity();
                    return balance;
                }
            }
        }

        // Online with no cache row: creates one holding the remote balance and zero pending
        // deductions.
        if (ObjectUtils.isEmpty(aiCrown)) {
            AiCrown addAiCrown = new AiCrown();
            addAiCrown.setAiCrownNumber(balance);
            addAiCrown.setDeductionQuantity(0);
            aiCrownRepository.save(addAiCrown);
        } else {
            // Pending offline deductions are sent first and the balance is re-read, so the cache
            // stores the post-deduction figure and the pending count goes back to 0.
            if (!aiCrown.getDeductionQuantity().equals(0)) {
                DeductionDto deductionDto = new DeductionDto();
                deductionDto.setProductId(12L);
                deductionDto.setDeductionQuantity(aiCrown.getDeductionQuantity());
                httpRemoteUrlService.deduction(deductionDto);
                balance = httpRemoteUrlService.getBalance(12L).getQuantity();
            }
            aiCrown.setAiCrownNumber(balance);
            aiCrown.setDeductionQuantity(0);
            aiCrownRepository.updateById(aiCrown);
        }
        return balance;
    }


    /**
     * 使用aicrown点数
     */
    @Override
    public Integer deductAiCrownNumber(Integer deductionQuantity) {

        // Uses the same auth gate as getAiCrownNumber; the getBalance call below only checks that
        // the remote side is reachable, and its value is discarded.
        if (!onlineAuthService.hasAuth(AuthEnum.AI_CROWN.code).getAuthStatus().equals(AuthStatusEnum.NORMAL.code)) {
            return null;
        }

        List<AiCrown> aiCrownList = aiCrownRepository.list();
        AiCrown aiCrown = null;
        if (!CollectionUtils.isEmpty(aiCrownList)) {
            aiCrown = aiCrownList.get(0);
        }
        try {
            httpRemoteUrlService.getBalance(12L).getQuantity();
        } catch (BusinessRuntimeException e) {
            if (e.getCode() == 3044) {
                return null;
            }
            if (e.getCode() == StateCodeEnum.THERE_IS_CURRENTLY_NO_INTERNET_CONNECTION.code) {
                if (ObjectUtils.isEmpty(aiCrown)) {
                    return null;
                } else {
                    // Offline path: adds the request to the pending count and saves it, then
                    // returns the cached balance minus all pending. E.g. 50 cached, 3 pending and
                    // a request of 2 stores 5 pending and returns 45.
                    aiCrown.setDeductionQuantity(deductionQuantity + aiCrown.getDeductionQuantity());
                    aiCrownRepository.updateById(aiCrown);
                    Integer balance = aiCrown.getAiCrownNumber() - aiCrown.getDeductionQuantity();
                    return balance;
                }
            }
        }

        // When online with no cache row, nothing is deducted and null is returned.
        if (ObjectUtils.isEmpty(aiCrown)) {
            return null;
        }

        DeductionDto deductionDto = new DeductionDto();
        deductionDto.setProductId(12L);
        // Sends the pending offline total plus this request as one deduction; the balance is then
        // re-read and the pending count cleared.
        deductionDto.setDeductionQuantity(aiCrown.getDeductionQuantity() + deductionQuantity);

        httpRemoteUrlService.deduction(deductionDto);
        Integer balance = httpRemoteUrlService.getBalance(12L).getQuantity();

        aiCrown.setAiCrownNumber(balance);
        aiCrown.setDeductionQuantity(0);
        aiCrownRepository.updateById(aiCrown);
        return balance;
    }

    /**
     * 查询是否申请
     */
    @Override
    public Boolean aiCrownIsApply() {
        // Without a stored record for product 12 the answer is false and no remote call is made.
        ProductPermissionPoints byProductId = productPermissionPointsRepository.getByProductId(12L);
        if (Objects.isNull(byProductId)) {
            return false;
        }
        try {
            // On success, the remote apply flag and the crown count from the open service are both
            // written to the record, and the updated flag is returned.
            Boolean applyInfo = httpRemoteUrlService.aiCrownIsApply();
            int aiCrown = openHttpRemoteUrlService.getAiCrown(TokenContextHolder.getUserId());
            log.info("请求getAiCrown接口的userId:{},返回的数量：{}", TokenContextHolder.getUserId(), aiCrown);
            byProductId.setAiCrownCount(aiCrown);
            byProductId.setApplyInfo(applyInfo);
            productPermissionPointsRepository.updateById(byProductId);
        } catch (BusinessRuntimeException e) {
            if (StateCodeEnum.THERE_IS_CURRENTLY_NO_INTERNET_CONNECTION.getCode() == e.getCode()) {
                return byProductId.getApplyInfo();
            }
        }
        return byProductId.getApplyInfo();
    }

    /**
     * 申请AI皇冠
     */
    @Override
    public Boolean applyAiCrown(ApplyAiCrownReq applyAiCrownReq) {
        // The refresh runs after the remote apply whatever its result, using the current request's
        // Accept-Language; an exception from the refresh propagates even when the apply succeeded.
        Boolean apply = httpRemoteUrlService.applyAiCrown(applyAiCrownReq);
        productAuthService.updatePermissionPoints(httpServletRequest.getHeader("Accept-Language"));
        return apply;
    }

    /***
     * 兑换功能
     *
     */
    @Override
    public Boolean exchangeFunction(KeyAuthReq req) {
        String language = httpServletRequest.getHeader("Accept-Language");
        // Requires a stored token. A blank request account is filled from the token: the phone
        // when the account type is 1, the email otherwise.
        Token one = tokenRepository.getOne();
        String account =
                one.getAccountType().equals(1) ? one.getPersonalInformationDto().getPhone() : one.getPersonalInformationDto().getEmail();
        if (StringUtils.isBlank(req.getAccount())) {
            req.setAccount(account);
        }
        httpRemoteUrlService.exchangeFunction(req);

        // Reached only if the remote exchange returned without throwing; this call goes directly
        // to this instance rather than through the container reference.
        updatePermissionPoints(language);
        return true;
    }


    /**
     * Builds one record per owned product from the catalogue and the user's products, then swaps
     * out the whole table under the write lock and records the refresh task; an empty catalogue
     * writes nothing.
     */
    private synchronized void updatePermissionPoint(String language) {
        List<SysProductResp> allSysProductFunction = getAllSysProductFunction(language);
        List<UserProductResp> userProducts = openHttpRemoteUrlService.getUserProduct();
        // Keyed by catalogue product id; Collectors.toMap throws IllegalStateException on a
        // duplicate id.
        Map<Integer, SysProductResp> sysProductMap = allSysProductFunction.stream().collect(Collectors.toMap(SysProductResp::getId, e -> e));
        if (CollectionUtils.isEmpty(allSysProductFunction)) {
            return;
        }
        List<ProductPermissionPoints> list1 = new ArrayList<>();
        for (UserProductResp userProduct : userProducts) {
            ProductPermissionPoints authPermissionPoints = new ProductPermissionPoints();
            authPermissionPoints.setProductId(Long.valueOf(userProduct.getProductId()));
            // Lookup of the user's owned functions by key; a duplicate key within one product
            // throws the same way.
            Map<String, FunctionDto> userFunctionMap = userProduct.getFunctions().stream().collect(Collectors.toMap(FunctionDto::getKey, e -> e));
            authPermissionPoints.setName(userProduct.getProductName());
            SysProductResp sysProductResp = sysProductMap.get(userProduct.getProductId());
            // The catalogue function objects are changed in place and serialized to JSON as
            // productAuth, so a product with no catalogue entry keeps a null productAuth.
            if (Objects.nonNull(sysProductResp)&& sysProductResp.getFunctionRespList() != null) {
                //仅用户拥有的功能标记为可用
                sysProductResp.getFunctionRespList().stream().map(SysFunctionResp::getFunctionDtoList).filter(t -> !CollectionUtils.isEmpty(t)).flatMap(Collection::stream).forEach(e -> e.setEnable(Objects.nonNull(userFunctionMap.get(e.getKey()))));
                authPermissionPoints.setProductAuth(JSON.toJSONString(sysProductResp.getFunctionRespList()));
            }
            authPermissionPoints.setEnabled(true);
            authPermissionPoints.setExpired(false);
            authPermissionPoints.setStartTime(Objects.isNull(userProduct.getStartTime()) ? null : Long.valueOf(userProduct.getStartTime()));
            // Start and end times become Longs; an end time of -1 is kept as -1L, and a null time
            // stays null.
            authPermissionPoints.setExpiredTime(Objects.isNull(userProduct.getEndTime()) ? null : Long.valueOf(userProduct.getEndTime().equals(-1) ? -1L : Long.valueOf(userProduct.getEndTime())));
            // Only product id 15 takes a crown count, copied from the user product's number.
            if (userProduct.getProductId() == 15L) {
                authPermissionPoints.setAiCrownCount(userProduct.getNumber());
            }
            authPermissionPoints.setIsBuy(userProduct.getIsBuy());
            // The trial flag is stored as applyInfo, the field that aiCrownIsApply returns.
            authPermissionPoints.setApplyInfo(userProduct.getIsTrial());
            list1.add(authPermissionPoints);
        }
        // Remote calls and record building finish before the lock is taken, so the lock covers
        // only the delete and the insert.
        ReadWriteLock lock = GlobalLock.getAuthLock();
        lock.writeLock().lock();
        log.info("添加锁");
        // Deletes every current record by id before inserting, so afterwards the table holds just
        // the freshly built records.
        if (!CollectionUtils.isEmpty(allSysProductFunction)) {
            List<ProductPermissionPoints> list = productPermissionPointsRepository.list();
            List<Long> ids = list.stream().map(ProductPermissionPoints::getId).collect(Collectors.toList());
            productPermissionPointsRepository.removeBatchByIds(ids);
        }
        log.info("插入权限{}", list1);
        productPermissionPointsRepository.saveBatch(list1);
        lock.writeLock().unlock();
        // The task record is written after the lock has been released.
        taskRecordRepository.record(taskType);
        log.info("权限更新完成，释放锁");
    }


    /**
     * Calls the catalogue endpoint with fixed source, subsystem and tenant headers plus the given
     * language, and parses the string data inside the R envelope as a JSON array.
     */
    public List<SysProductResp> getAllSysProductFunction(String language) {
        String url = network + "/open/admin/product/getAllSysProductFunction";
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put(HeaderEnum.source.header, "PC:CHAIR");
        headerMap.put(HeaderEnum.subsystemid.header, "2");
        headerMap.put(HeaderEnum.tenantid.header, "1000");
        headerMap.put(HeaderEnum.accept_language.header, language);
        try {
            String reponseBody = HttpClientUtil.httpGet(url, headerMap);
            String object = null;
            R<String> r = JSON.parseObject(reponseBody, new TypeReference<R<String>>() {
            });
            // A body that parses to no envelope gives null rather than an empty list.
            if (r == null) {
                return null;
            }
            // Code 200 returns the parsed data, and blank data gives an empty list; code 0 always
            // gives an empty list because its data is never read. Any other code throws
            // BusinessRuntimeException, and an IOException is logged and gives an empty list.
            if (r.getCode() == 200 || r.getCode() == 0) {
                if (r.getCode() != 0) {
                    object = r.getData();
                }
                if (StringUtils.isBlank(object)) {
                    return new ArrayList<>();
                }
                return JSONArray.parseArray(object, SysProductResp.class);
            } else {
                throw new BusinessRuntimeException(r.getCode(), r.getMsg());
            }
        } catch (IOException e) {
            log.info("请求getAllSysProductFunction异常");
            return new ArrayList<>();
        }
    }

    /**
     * Refreshes one product's record from its auth string and usage window, using the product id
     * as the record id and replacing any stored record for that product.
     */
    private void updatePermissionPoint(Long productId) {

        String auth = null;
        try {
            auth = httpRemoteUrlService.getProductAuth(new ProductAuthReq(productId));
        } catch (BusinessRuntimeException e) {
            // On error code 3044 the record is built from the usage window alone: disabled when
            // there is no end time, otherwise enabled and marked expired if the end time is before
            // now. Other business codes write nothing.
            if (e.getCode() == 3044) {
                UseTimeDto useTimeDto = httpRemoteUrlService.up3dProductUse(new UseTimeReqDto(productId));
                ProductPermissionPoints authPermissionPoints = new ProductPermissionPoints();
                if (ObjectUtils.isEmpty(useTimeDto) || ObjectUtils.isEmpty(useTimeDto.getEndTime())) {
                    authPermissionPoints.setId(productId);
                    authPermissionPoints.setProductId(productId);
                    authPermissionPoints.setEnabled(false);
                } else {
                    authPermissionPoints.setId(productId);
                    authPermissionPoints.setProductId(productId);
                    authPermissionPoints.setExpired(useTimeDto.getEndTime() < DateUtil.getNowTime());
                    authPermissionPoints.setExpiredTime(useTimeDto.getEndTime());
                    authPermissionPoints.setEnabled(true);
                }
                productPermissionPointsRepository.removeByProductId(productId);
                productPermissionPointsRepository.save(authPermissionPoints);
            }
            return;
        } catch (Exception e) {
            // Any other exception is logged and the stored record is left as it was.
            log.error("productId = {} 软件权限点获取失败:", productId, e);
            return;
        }
        UseTimeDto useTimeDto = httpRemoteUrlService.up3dProductUse(new UseTimeReqDto(productId));
        ProductPermissionPoints authPermissionPoints = new ProductPermissionPoints();
        // With no usage data, products other than 12 are stored disabled; product 12 falls through
        // and is stored enabled with no expiry time.
        if (ObjectUtils.isEmpty(useTimeDto) && productId != 12L) {
            authPermissionPoints.setId(productId);
            authPermissionPoints.setProductId(productId);
            authPermissionPoints.setEnabled(false);
            productPermissionPointsRepository.removeByProductId(productId);
            productPermissionPointsRepository.save(authPermissionPoints);
            return;
        }
        authPermissionPoints.setId(productId);
        authPermissionPoints.setProductId(productId);
        authPermissionPoints.setProductAuth(auth);
        authPermissionPoints.setExpired(false);
        if (Objects.nonNull(useTimeDto)) {
            authPermissionPoints.setExpiredTime(useTimeDto.getEndTime());
        }
        authPermissionPoints.setEnabled(true);
        // Product 12 also gets its crown count from the open service for the current user.
        if (productId == 12L) {
            int aiCrown = openHttpRemoteUrlService.getAiCrown(TokenContextHolder.getUserId());
            authPermissionPoints.setAiCrownCount(aiCrown);
        }
        productPermissionPointsRepository.removeByProductId(productId);
        productPermissionPointsRepository.save(authPermissionPoints);
    }



}
