/*
 * Reports which features a user is authorized for, using locally stored product permission records
 * whose productAuth text holds a JSON array of function groups. getProductOnlineAuthInfoV2 turns
 * the enabled functions of one product into a map from function key to that record's start and
 * expiry period. getAuthInfoList merges the maps of products 12, 11 and 191 into a sorted list,
 * while hasAuth and hasAiCrownAuth classify an authorization status. getAuthInfoListV2 reads every
 * record under the shared auth read lock and keeps only products that the remote service returns
 * for the user. It marks each function enabled when the remote product lists its key, then asks
 * ProductAuthService to update permission points using the request language.
 */
package com.prinono.updentalpro.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.prinono.updentalpro.enums.AuthEnum;
import com.prinono.updentalpro.enums.AuthStatusEnum;
import com.prinono.updentalpro.frame.international.International;
import com.prinono.updentalpro.frame.lock.GlobalLock;
import com.prinono.updentalpro.pojo.dto.TimePeriodDto;
import com.prinono.updentalpro.pojo.entity.ProductPermissionPoints;
import com.prinono.updentalpro.pojo.response.AiCrownAuthResp;
import com.prinono.updentalpro.pojo.response.AuthInfoResp;
import com.prinono.updentalpro.pojo.response.HasAuthResp;
import com.prinono.updentalpro.pojo.response.remote.FunctionDto;
import com.prinono.updentalpro.pojo.response.remote.ProductPermissionPointsResp;
import com.prinono.updentalpro.pojo.response.remote.SysFunctionResp;
import com.prinono.updentalpro.pojo.response.remote.UserProductResp;
import com.prinono.updentalpro.repository.ProductPermissionPointsRepository;
import com.prinono.updentalpro.service.OnlineAuthService;
import com.prinono.updentalpro.service.ProductAuthService;
import com.prinono.updentalpro.service.remote.OpenHttpRemoteUrlService;
import com.prinono.updentalpro.util.BeanCopierUtil;
import com.prinono.updentalpro.util.DateUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

@Service
public class OnlineAuthServiceImpl implements OnlineAuthService {
    private static final Logger log = LoggerFactory.getLogger(OnlineAuthServiceImpl.class);

    @Autowired
    private ProductPermissionPointsRepository productPermissionPointsRepository;

    @Autowired
    private International international;

    @Autowired
    private ProductAuthService productAuthService;

    @Resource
    private OpenHttpRemoteUrlService openHttpRemoteUrlService;

    @Autowired
    private HttpServletRequest httpServletRequest;


    private final TypeReference<Map<String, TimePeriodDto>> authType = new TypeReference<Map<String, TimePeriodDto>>() {

    };

    /**
     * Delegates to getProductOnlineAuthInfoV2 and turns any exception into an empty HashMap. On
     * the paths shown, the result is therefore always mutable, which getAuthInfoList relies on
     * when it adds entries to it.
     */
    @Override
    public Map<String, TimePeriodDto> getProductOnlineAuthInfo(Long productId) {
        try {
            return getProductOnlineAuthInfoV2(productId);
        } catch (Exception e) {
            return new HashMap<>();
        }

    }

    @Override
    public List<AuthInfoResp> getAuthInfoList() {
        // When product 12 yields nothing, a placeholder "platform.aiCrown" entry with an empty
        // period is added so the AI crown row still appears with its count.
        Map<String, TimePeriodDto> productOnlineAuthInfoMap = getProductOnlineAuthInfo(12L);
        if (MapUtils.isEmpty(productOnlineAuthInfoMap)) {
            productOnlineAuthInfoMap.put("platform.aiCrown", new TimePeriodDto());
        }
        // The product 12 record is read here only to supply aiCrownCount further down.
        ProductPermissionPoints productPermissionPoints = productPermissionPointsRepository.getByProductId(12L);
        Map<String, TimePeriodDto> cadCamMap = getProductOnlineAuthInfo(11L);
        Map<String, TimePeriodDto> sorealMap = getProductOnlineAuthInfo(191L);
        if (!MapUtils.isEmpty(cadCamMap)) {
            // Only the first entry's period is taken, because getProductOnlineAuthInfoV2 gives
            // every key of a product the same start and expiry time from one record.
            Map.Entry<String, TimePeriodDto> firstEntry = cadCamMap.entrySet().iterator().next();
            TimePeriodDto firstValue = firstEntry.getValue();
            productOnlineAuthInfoMap.put("sr.cad&cam", new TimePeriodDto()
                  .setStartTime(firstValue.getStartTime())
                  .setEndTime(firstValue.getEndTime()));
        }
        if (!MapUtils.isEmpty(sorealMap)) {
            // Each product 191 function is copied under its own key, replacing any product 12
            // entry with the same key.
            for (Map.Entry<String, TimePeriodDto> entry : sorealMap.entrySet()) {
                TimePeriodDto firstValue = entry.getValue();
                productOnlineAuthInfoMap.put(entry.getKey(), new TimePeriodDto()
                        .setStartTime(firstValue.getStartTime())
                        .setEndTime(firstValue.getEndTime()));
            }
        }
        if (CollectionUtils.isEmpty(productOnlineAuthInfoMap)) {
            return Collections.emptyList();
        }
        List<AuthInfoResp> resultList = new ArrayList<>();
        for (String authName : productOnlineAuthInfoMap.keySet()) {
            // Keys with no matching AuthEnum are skipped, so unknown functions never reach the
            // response.
            AuthEnum keyName = AuthEnum.getByKeyName(authName);
            if (ObjectUtils.isEmpty(keyName)) {
                continue;
            }
            TimePeriodDto timePeriodDto = productOnlineAuthInfoMap.get(authName);
            AuthInfoResp authInfoResp = new AuthInfoResp();
            authInfoResp.setType(keyName.code);
            authInfoResp.setName(authName);
            authInfoResp.setStartTime(timePeriodDto.getStartTime());
            authInfoResp.setEndTime(timePeriodDto.getEndTime());
            // The entry with code 5 lists the translated names of all product 11 functions,
            // comma-joined; every other entry carries its own translated name.
            if (keyName.code.equals(5)) {
                authInfoResp.setOtherAuths(this.buildAuthInfoResp(cadCamMap));
            } else {
                authInfoResp.setOtherAuths(this.international.getSingleConvert("authNameType", authName));
            }
            // The count is only filled for platform.aiCrown and only when the record has a count
            // other than -1. For example, a count of 30 gives 30, while -1, null or a missing
            // record gives 0.
            authInfoResp.setAiCrownCount(keyName.keyName.equals("platform.aiCrown") && !Objects.isNull(productPermissionPoints) && !Objects.isNull(productPermissionPoints.getAiCrownCount()) && !productPermissionPoints.getAiCrownCount().equals(-1) ? productPermissionPoints.getAiCrownCount() : 0);
            resultList.add(authInfoResp);
        }
        // HashMap iteration order is unspecified, so the list is sorted ascending by type code to
        // give a stable order.
        return resultList.stream().sorted(Comparator.comparing(AuthInfoResp::getType)).collect(Collectors.toList());
    }

    /**
     * Joins the translated names of the map's keys with commas and returns null for an empty map.
     * Of the objects built per key, only the name is used.
     */
    private String buildAuthInfoResp(Map<String, TimePeriodDto> authMap) {
        if (MapUtils.isEmpty(authMap)) {
            return null;
        }
        StringBuilder authString = new StringBuilder();
        List<AuthInfoResp> authList = authMap.keySet().stream().map(authName -> {
            AuthEnum keyName = AuthEnum.getByKeyName(authName);
            TimePeriodDto timePeriodDto = authMap.get(authName);
            AuthInfoResp authInfoResp1 = new AuthInfoResp();
            authInfoResp1.setType(keyName == null ? 0 : keyName.code);
            authInfoResp1.setName(this.international.getSingleConvert("authNameType", authName));
            authInfoResp1.setStartTime(timePeriodDto.getStartTime());
            authInfoResp1.setEndTime(timePeriodDto.getEndTime());
            return authInfoResp1;
        }).collect(Collectors.toList());
        for (AuthInfoResp authInfoResp : authList) {
            authString.append(authInfoResp.getName()).append(",");
        }
        // Cuts the trailing comma, e.g. "A,B," becomes "A,B". A non-empty map guarantees at least
        // one comma, so the end index never goes negative.
        return authString.substring(0, authString.toString().length() - 1);
    }


    /**
     * Checks run in a fixed order and the first match wins. An unknown code returns with only
     * authType set and no status. A missing or disabled product 12 record, or a key absent from
     * productAuth, gives UNOPEN. The expired flag gives EXPIRED, expiry within seven days gives
     * ABOUT_TO_EXPIRE, and anything else is NORMAL.
     */
    @Override
    public HasAuthResp hasAuth(Integer authType) {
        HasAuthResp hasAuthResp = new HasAuthResp();
        AuthEnum authEnum = AuthEnum.getByCode(authType);
        hasAuthResp.setAuthType(authType);
        if (ObjectUtils.isEmpty(authEnum)) {
            return hasAuthResp;
        }
        ProductPermissionPoints productPermissionPoints = productPermissionPointsRepository.getByProductId(12L);
        if (ObjectUtils.isEmpty(productPermissionPoints)) {
            hasAuthResp.setAuthStatus(AuthStatusEnum.UNOPEN.code);
            return hasAuthResp;
        }
        if (!productPermissionPoints.getEnabled()) {
            hasAuthResp.setAuthStatus(AuthStatusEnum.UNOPEN.code);
            return hasAuthResp;
        }
        //权限不包含
        if (!productPermissionPoints.getProductAuth().contains(authEnum.keyName)) {
            hasAuthResp.setAuthStatus(AuthStatusEnum.UNOPEN.code);
            return hasAuthResp;
        }
        // The expiry time is set before the remaining checks, so EXPIRED, ABOUT_TO_EXPIRE and
        // NORMAL responses all carry it.
        hasAuthResp.setExpiredTime(productPermissionPoints.getExpiredTime());
        //已过期
        if (productPermissionPoints.getExpired()) {
            hasAuthResp.setAuthStatus(AuthStatusEnum.EXPIRED.code);
            return hasAuthResp;
        }

        // Adds 604800, which is seven days counted in seconds, to the current time before
        // comparing.
        if (productPermissionPoints.getExpiredTime() < DateUtil.getNowTime() + 7 * 24 * 60 * 60) {
            hasAuthResp.setAuthStatus(AuthStatusEnum.ABOUT_TO_EXPIRE.code);
            return hasAuthResp;
        }
        hasAuthResp.setAuthStatus(AuthStatusEnum.NORMAL.code);
        return hasAuthResp;
    }

    /**
     * A null remaining count from ProductAuthService means UNOPEN; otherwise the count and a
     * threshold-based status are set.
     */
    @Override
    public AiCrownAuthResp hasAiCrownAuth() {
        AiCrownAuthResp aiCrownAuthResp = new AiCrownAuthResp();
        aiCrownAuthResp.setAuthType(AuthEnum.AI_CROWN.code);
        Integer aiCrownNumber = productAuthService.getAiCrownNumber();
        if (ObjectUtils.isEmpty(aiCrownNumber)) {
            aiCrownAuthResp.setAuthStatus(AuthStatusEnum.UNOPEN.code);
            return aiCrownAuthResp;
        }
        aiCrownAuthResp.setRemainingNumber(aiCrownNumber);
        setAuthStatus(aiCrownAuthResp, aiCrownNumber);
        return aiCrownAuthResp;
    }

    @Override
    public Boolean checkHotspotAuth() {
        Map<String, TimePeriodDto> productOnlineAuthInfo = getProductOnlineAuthInfo(191L);
        return productOnlineAuthInfo.containsKey("sr.hotspot");
    }

    @Override
    public List<ProductPermissionPointsResp> getAuthInfoListV2() {
        // The read lock guards only the repository read and is released in finally, even when the
        // read throws.
        ReadWriteLock lock = GlobalLock.getAuthLock();
        lock.readLock().lock();
        List<ProductPermissionPoints> list;
        try {
            list = productPermissionPointsRepository.list();
        } finally {
            lock.readLock().unlock();
        }
        List<ProductPermissionPointsResp> resps = BeanCopierUtil.copyList(list, ProductPermissionPointsResp.class);

        List<UserProductResp> userProduct = openHttpRemoteUrlService.getUserProduct();
        // Collectors.toMap throws IllegalStateException if the remote list holds two entries with
        // the same product id.
        Map<Integer, UserProductResp> userProductMap = userProduct.stream()
                .collect(Collectors.toMap(UserProductResp::getProductId, e -> e));
        // Drops records whose product the remote service did not return. The Long product id is
        // narrowed to int to match the Integer map keys.
        resps.removeAll(resps.stream().filter(e -> userProductMap.get(e.getProductId().intValue()) == null).collect(Collectors.toSet()));

        for (ProductPermissionPointsResp productPermissionPoints : resps) {
            UserProductResp userProductResp = userProductMap.get(productPermissionPoints.getProductId().intValue());
            // Indexes the user's functions by key; a duplicate key would likewise make toMap
            // throw.
            Map<String, FunctionDto> userFunctionMap = userProductResp.getFunctions().stream()
                    .collect(Collectors.toMap(FunctionDto::getKey, e -> e));
            productPermissionPoints.setBuyUrl(userProductResp.getBuyUrl());
            productPermissionPoints.setTrialUrl(userProductResp.getTrialUrl());
            productPermissionPoints.setIsBuy(userProductResp.getIsBuy());
            productPermissionPoints.setIsTrial(userProductResp.getIsTrial());
            productPermissionPoints.setBuyUrlType(userProductResp.getBuyUrlType());
            productPermissionPoints.setTrialUrlType(userProductResp.getTrialUrlType());
            if (Objects.nonNull(productPermissionPoints.getProductAuth())) {
                List<SysFunctionResp> sysFunctionResps = JSONArray.parseArray(productPermissionPoints.getProductAuth(), SysFunctionResp.class);
                List<FunctionDto> sysFunctions = sysFunctionResps.stream()
                        .map(SysFunctionResp::getFunctionDtoList)
                        .filter(t -> !CollectionUtils.isEmpty(t))
                        .flatMap(Collection::stream).collect(Collectors.toList());
                // The flags are set on objects held inside sysFunctionResps, so the list stored on
                // the next line carries them. A function counts as enabled only if the user's
                // remote product lists its key.
                sysFunctions.forEach(e -> e.setEnable(Objects.nonNull(userFunctionMap.get(e.getKey()))));
                productPermissionPoints.setFunctionRespList(sysFunctionResps);
            }
        }
        // Runs after the response is built, so the returned data reflects the records as read
        // before this update.
        productAuthService.updatePermissionPoints(httpServletRequest.getHeader("Accept-Language"));
        return resps;
    }

    /**
     * Every enabled function of the product maps to the same period taken from the record's start
     * and expiry time.
     */
    @Override
    public Map<String, TimePeriodDto> getProductOnlineAuthInfoV2(Long productId) {
        Map<String, TimePeriodDto> hashMap = new HashMap<>();
        String language = "en";//这里读取不到语言
        // Outside a web request, reading the header can throw; the exception is logged and the
        // default "en" is kept.
        try {
            language = httpServletRequest.getHeader("Accept-Language");
        } catch (Exception e) {
            log.info("定时任务请求{}", e.getMessage());
        }
        ProductPermissionPoints productPermissionPoints = productPermissionPointsRepository.getByProductId(productId);
        final String finalLanguage = language;
        // A missing record or empty productAuth text gives an empty map rather than an error.
        if (ObjectUtils.isEmpty(productPermissionPoints) || StringUtils.isEmpty(productPermissionPoints.getProductAuth())) {
            log.warn("没有获取到本地权限，需要检查本地数据库是否有权限值");
            return new HashMap<>();
        } else {
            List<SysFunctionResp> sysFunctionResps = JSONArray.parseArray(productPermissionPoints.getProductAuth(), SysFunctionResp.class);
            for (SysFunctionResp sysFunctionResp : sysFunctionResps) {
                // A group with a null function list would throw here; getProductOnlineAuthInfo
                // catches that and returns an empty map.
                for (FunctionDto functionDto : sysFunctionResp.getFunctionDtoList()) {
                    // Only functions whose enable is explicitly true are kept; null or false are
                    // skipped.
                    if (!Objects.isNull(functionDto.getEnable()) && !functionDto.getEnable().equals(false)) {
                        hashMap.put(functionDto.getKey(), new TimePeriodDto().setStartTime(productPermissionPoints.getStartTime()).setEndTime(productPermissionPoints.getExpiredTime()));
                    }
                }
            }
        }
        return hashMap;
    }

    /**
     * A balance of 10 or less counts as about to expire: for example, 10 gives ABOUT_TO_EXPIRE and
     * 11 gives NORMAL.
     */
    private static void setAuthStatus(AiCrownAuthResp aiCrownAuthResp, Integer balance) {
        aiCrownAuthResp.setRemainingNumber(balance);
        //到期
        if (balance <= 10) {
            aiCrownAuthResp.setAuthStatus(AuthStatusEnum.ABOUT_TO_EXPIRE.code);
        } else {
            aiCrownAuthResp.setAuthStatus(AuthStatusEnum.NORMAL.code);
        }
    }

}
