/*
 * Declares the HTTP calls this application makes to remote services as one interface. Each method
 * pairs a verb and path from Spring's GetMapping or PostMapping with its arguments, bound as a
 * request body, query parameters, path variables or headers, and its return type is the shape the
 * response is read into. Paths group by their first segment, such as auth, account, chairSaas,
 * companySaas, third, open, house and cuspy. The interface holds no state: anything shared between
 * calls, such as a token value that several methods take as a header, is carried by the caller.
 * ExcludeRequestHeaders and UseRequestHeaders, both naming the token header, vary header use per
 * method.
 */
package com.prinono.updentalpro.service;

import com.prinono.references.alists.model.TempOssSts;
import com.prinono.updentalpro.frame.httpremote.annotation.ExcludeRequestHeaders;
import com.prinono.updentalpro.frame.httpremote.annotation.HttpRemoteUrl;
import com.prinono.updentalpro.frame.httpremote.annotation.UseRequestHeaders;
import com.prinono.updentalpro.pojo.dto.AdvertisingDto;
import com.prinono.updentalpro.pojo.dto.AiCrownQuantityDto;
import com.prinono.updentalpro.pojo.dto.DeductionDto;
import com.prinono.updentalpro.pojo.dto.MobilePartnerShipDto;
import com.prinono.updentalpro.pojo.dto.PublicCompanyDto;
import com.prinono.updentalpro.pojo.dto.PublicUserBaseInfoDto;
import com.prinono.updentalpro.pojo.dto.SaasCustomerManagementDto;
import com.prinono.updentalpro.pojo.dto.SearchPartnerDto;
import com.prinono.updentalpro.pojo.dto.SorealMessageDto;
import com.prinono.updentalpro.pojo.dto.TradeStyleUnit;
import com.prinono.updentalpro.pojo.dto.UpdateCustomerCodeDto;
import com.prinono.updentalpro.pojo.dto.UseTimeDto;
import com.prinono.updentalpro.pojo.dto.UseTimeReqDto;
import com.prinono.updentalpro.pojo.dto.UserCompanyinfoDto;
import com.prinono.updentalpro.pojo.dto.ali.AliTempSignature;
import com.prinono.updentalpro.pojo.dto.ali.TempSignature;
import com.prinono.updentalpro.pojo.dto.backup.BackupDto;
import com.prinono.updentalpro.pojo.dto.backup.CloudDriveInfoRes;
import com.prinono.updentalpro.pojo.dto.backup.MinioSts;
import com.prinono.updentalpro.pojo.dto.http.AccountBingdingReq;
import com.prinono.updentalpro.pojo.dto.http.ContractIntraoralDto;
import com.prinono.updentalpro.pojo.dto.http.CooperativeFactoryDto;
import com.prinono.updentalpro.pojo.dto.http.DrSaasCompanyinfoDto;
import com.prinono.updentalpro.pojo.dto.http.ExtractedCodeDto;
import com.prinono.updentalpro.pojo.dto.http.GetAliOssTempSts;
import com.prinono.updentalpro.pojo.dto.http.IntraShareGroupReq;
import com.prinono.updentalpro.pojo.dto.http.LoginInfoDto;
import com.prinono.updentalpro.pojo.dto.http.OrderShare;
import com.prinono.updentalpro.pojo.dto.http.RegisterInitReq;
import com.prinono.updentalpro.pojo.dto.http.SaveCooperativeFactoryDto;
import com.prinono.updentalpro.pojo.dto.http.SaveOrthodonticsFileReq;
import com.prinono.updentalpro.pojo.dto.http.ScanReportDto;
import com.prinono.updentalpro.pojo.dto.http.StaffDto;
import com.prinono.updentalpro.pojo.dto.http.TokenDto;
import com.prinono.updentalpro.pojo.dto.http.TokenReqDto;
import com.prinono.updentalpro.pojo.dto.http.TransferModelDto;
import com.prinono.updentalpro.pojo.dto.http.UpdateStaffReqDto;
import com.prinono.updentalpro.pojo.dto.http.UploadStreamResp;
import com.prinono.updentalpro.pojo.dto.http.UserDto;
import com.prinono.updentalpro.pojo.dto.searchdto.RemoveAndReapplyCustomerDto;
import com.prinono.updentalpro.pojo.entity.LocalDhSentOrders;
import com.prinono.updentalpro.pojo.request.ActiveDeviceReq;
import com.prinono.updentalpro.pojo.request.AddChairOrder;
import com.prinono.updentalpro.pojo.request.AddContractMachiningNcHistoryReq;
import com.prinono.updentalpro.pojo.request.AddIntraoralMakeReq;
import com.prinono.updentalpro.pojo.request.BaseOrderSendReq;
import com.prinono.updentalpro.pojo.request.CheckVerificationCodeReq;
import com.prinono.updentalpro.pojo.request.DeviceInfoReq;
import com.prinono.updentalpro.pojo.request.KeyAuthReq;
import com.prinono.updentalpro.pojo.request.MachineBindCustomerIdReq;
import com.prinono.updentalpro.pojo.request.OralReportReq;
import com.prinono.updentalpro.pojo.request.ProductAuthReq;
import com.prinono.updentalpro.pojo.request.RegisterAccountReq;
import com.prinono.updentalpro.pojo.request.SaveOralReportReq;
import com.prinono.updentalpro.pojo.request.SaveSorealImage;
import com.prinono.updentalpro.pojo.request.SendCodeReq;
import com.prinono.updentalpro.pojo.request.SendDataToEmailReq;
import com.prinono.updentalpro.pojo.request.SendMsgReq;
import com.prinono.updentalpro.pojo.request.ThirdOrderCreateReq;
import com.prinono.updentalpro.pojo.request.UpdatePassWordReq;
import com.prinono.updentalpro.pojo.request.UpdateToothReq;
import com.prinono.updentalpro.pojo.request.aicrown.ApplyAiCrownReq;
import com.prinono.updentalpro.pojo.response.ContractMachiningByMachineNumsResp;
import com.prinono.updentalpro.pojo.response.DeviceAuthInfoResp;
import com.prinono.updentalpro.pojo.response.ExpatriateOrder;
import com.prinono.updentalpro.pojo.response.LocalNetExpatriateFileResp;
import com.prinono.updentalpro.pojo.response.LocalNetOrderResp;
import com.prinono.updentalpro.pojo.response.OralReportCallBack;
import com.prinono.updentalpro.pojo.response.RegisterResp;
import com.prinono.updentalpro.pojo.response.SysCountriesResp;
import com.prinono.updentalpro.pojo.response.library.DsMachineAndStrategyResp;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.Valid;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * HttpRemoteUrl marks the whole interface, and no method here has a body, so each call is defined
 * only by its annotations and signature.
 */
@HttpRemoteUrl
public interface HttpRemoteUrlService {
    /**
     * Posts the TokenReqDto as the JSON body to the v3 token path and reads a TokenDto back;
     * unlike several methods below, it has no token header parameter.
     */
    @PostMapping("/auth/auth/v3/token")
    TokenDto token(@RequestBody TokenReqDto tokenReqDto);

    /**
     * The token is bound to a header named token and declared not required, so a caller may pass
     * null; no user id appears in the path or parameters.
     */
    @GetMapping("/account/user/getMyBaseUser")
    UserDto getMyBaseUser(@RequestHeader(value = "token", required = false)String token);

    /**
     * Sends the whole PublicUserBaseInfoDto as the body; unlike getMyBaseUser, it takes no token
     * argument, so no token is supplied through its signature.
     */
    @PostMapping("/account/user/updateBaseUser")
    Boolean updateBaseUser(@RequestBody PublicUserBaseInfoDto publicUserBaseInfoDto);

    /**
     * Uses the same optional token header binding as getMyBaseUser, here on the auth service's
     * remote token path, and returns a LoginInfoDto.
     */
    @GetMapping("/auth/remoteTokenService/getLoginInfo")
    LoginInfoDto getLoginInfo(@RequestHeader(value = "token", required = false)String token);

    /**
     * ExcludeRequestHeaders names the token header on this call, as it does on signPrivacy and
     * getAdvertisingList; the RegisterInitReq is the JSON body and a RegisterResp comes back.
     */
    @ExcludeRequestHeaders("token")
    @PostMapping("/chairSaas/login/initSomethingAfterRegister")
    RegisterResp initSomethingAfterRegister(@RequestBody RegisterInitReq registerInitReq);

    /**
     * Takes userId as a query parameter, so a userId of 42 becomes userId=42 on the GET. The
     * return type is the boxed Boolean, which can hold null as well as true and false.
     */
    @ExcludeRequestHeaders("token")
    @GetMapping("/chairSaas/login/signPrivacy")
    Boolean signPrivacy(@RequestParam("userId") Long userId);

    /**
     * 获取员工信息
     * @param staffId
     * @return
     */
    @GetMapping("/chairSaas/staffConfig/getStaffDetailV2")
    StaffDto getStaffDetailV2(@RequestParam("staffId") Long staffId, @RequestHeader(value = "token", required = false)String token);

    /**
     * 扫描设备注册
     * @param hardWardCode
     * @return
     */
    @GetMapping("/chairSaas/companyHardWareCode/getAuthInfo")
    DeviceAuthInfoResp getAuthInfo(@RequestParam("hardWardCode") String hardWardCode);

    /**
     * 获取广告信息
     * @return
     */
    @GetMapping("/chairSaas/appBoxSoftWareModel/getAdvertisingList")
    @ExcludeRequestHeaders("token")
    List<AdvertisingDto> getAdvertisingList();

    /**
     * 获取阿里云sts
     * @return
     */
    @GetMapping("/companySaas/aliyun/oss/tempSts")
    TempOssSts ossTempSts(@RequestParam(required = false) Long id);

    /**
     * Takes the same optional id as ossTempSts, but goes to the open aiCrown path and reads the
     * answer into AliTempSignature instead of TempOssSts.
     */
    @GetMapping("/open/aiCrown/tempSts")
    AliTempSignature aliOssTempSts(@RequestParam(required = false) Long id);

    /**
     * Both id and type are optional query parameters, so either may be null; otherwise it mirrors
     * ossTempSts on the private path.
     */
    @GetMapping("/companySaas/aliyun/oss/tempSts/private")
    TempOssSts ossTempStsPrivate(@RequestParam(required = false) Long id, @RequestParam(required = false) Integer type);

    /**
     * Sends mcuid and addCount as query parameters on a GET, so mcuid ABC with addCount 3 gives
     * ?mcuid=ABC&addCount=3; the answer is a Boolean.
     */
    @GetMapping("/chairSaas/intraoralContract/updateCumulativeScan")
    Boolean updateCumulativeScan(@RequestParam("mcuid") String mcuid,@RequestParam("addCount") Integer addCount);

    /**
     * SN码申请权限
     * @param mckid
     * @return
     */
    @GetMapping("/chairSaas/companyHardWareCode/applyForPermission")
    Void applyForPermission(@RequestParam("hardWardCode") String mckid, @RequestParam("type") Integer type);

    /**
     * 初始化口扫仪
     * @param mckid
     * @return
     */
    @GetMapping("/chairSaas/companyHardWareCode/save")
    Long saveIntraoral(@RequestParam("hardWardCode") String mckid);

    /**
     * This V2 phone code request sends a SendCodeReq as the JSON body, whereas
     * sendPhoneVerificationCode below puts phone and areaCode into the path.
     */
    @PostMapping("/account/account/VerificationCode/sendPhoneVerificationCodeV2")
    Boolean sendPhoneVerificationCodeV2(@RequestBody SendCodeReq sendCodeReq);

    /**
     * phone and areaCode fill the two path placeholders in order, so 12345 and 1 give
     * .../sendPhoneVerificationCode/12345/1. The result is read as a String, not as a Boolean like
     * the V2 call.
     */
    @GetMapping("/account/account/VerificationCode/sendPhoneVerificationCode/{phone}/{areaCode}")
    String sendPhoneVerificationCode(@PathVariable("phone") String phone,@PathVariable("areaCode") String areaCode);

    /**
     * 发送邮箱验证码
     * @param email
     * @return
     */
    @GetMapping("/account/account/VerificationCode/sendEmailSms/{email}")
    Boolean sendEmailSms(@PathVariable("email") String email);

    /**
     * 发送验证码
     * @param email
     * @param mark
     * @return
     */
    @GetMapping("/chairSaas/public/sendEmailSms")
    Boolean sendEmailSms(@RequestParam("email") String email,@RequestParam("mark") String mark);
    /**
     * 注册
     * @param registerAccountReq
     * @return
     */
    @PostMapping("/auth/auth/v3/register")
    Long registerV2(@RequestBody RegisterAccountReq registerAccountReq);

    /**
     *  重置密码
     * @param updatePassWordReq
     * @return
     */
    @PostMapping("/auth/auth/updatePasswordByVerificationCode")
    Boolean updatePasswordByVerificationCode(@RequestBody UpdatePassWordReq updatePassWordReq);

    /**
     * Posts with no arguments and no body and returns nothing, so the only per-call data it can
     * carry is in headers.
     */
    @PostMapping("/auth/auth/v3/logout")
    void logout();

    /**
     * 查询国家的区号（常用）
     * @return
     */
    @GetMapping("/account/sysCountries/getCountriesAreaCode")
    List<SysCountriesResp> getCountriesAreaCode();

    /**
     * 查询所有国家
     */
    @GetMapping("/account/sysCountries/getAllCountries")
    List<SysCountriesResp> getAllCountries();

    /**
     * 公司修改
     */
    @PostMapping("/drSaas/drSaasCompanyinfo/update")
    Boolean cpmpanyUpdate(@RequestBody DrSaasCompanyinfoDto drSaasCompanyinfoDto);


    /**
     * 验证验证码是否存在
     */
    @PostMapping("/account/account/VerificationCode/checkVerificationCode")
    Boolean checkVerificationCode(@RequestBody CheckVerificationCodeReq checkVerificationCodeReq);

    /**
     *
     * 修改个人信息
     */
    @PostMapping("/chairSaas/staffConfig/updateStaffInfoV2")
    Void updateStaffInfoV2(@RequestBody UpdateStaffReqDto updateStaffReqDto);

    /**
     * 获取公司信息
     */
    @GetMapping("/account/remoteCompanyService/company/getCompany")
    PublicCompanyDto getCompany(@RequestParam("companyId") Long companyId);


    /**
     * Returns the boxed Void, whose only value is null, so the call matters only for its effect;
     * the BaseOrderSendReq is the JSON body.
     */
    @PostMapping("/chairSaas/tradeinfoExpatriate/expatriateOrder")
    Void expatriateOrder(@RequestBody BaseOrderSendReq baseOrderSendReq);

    /**
     * 下单 前端显示的订单信息，数据采集
     *
     * @param addChairOrder 加工工序，收货地址、支付类型
     */
    @PostMapping("/chairSaas/localNetOrderChair/save")
    LocalNetOrderResp saveChairOrder(@RequestBody AddChairOrder addChairOrder, @RequestHeader("token")String token);

    /**
     * @param localNetOrderIds 订单id集合
     * @return 外派文件信息
     */
    @PostMapping("/chairSaas/localNetOrderChair/getLocalNetExpatriateFile")
    List<LocalNetExpatriateFileResp> getLocalNetExpatriateFile(@RequestBody List<Long> localNetOrderIds);

    /**
     * 获取文件的临时访问地址
     */
    @GetMapping("/third/aliyun/oss/tempSts/private?expireTime=3600")
    TempSignature tempSignPrivateUrl();

    /**
     * Carries the same fixed expireTime=3600 query as tempSignPrivateUrl, but on the public path.
     * The value is written into the mapping string, so callers cannot change it per call.
     */
    @GetMapping("/third/aliyun/oss/tempSts?expireTime=3600")
    TempSignature tempSignPublicUrl();

    /**
     * 获取文件的临时访问地址
     */
    @GetMapping("/third/aliyun/oss/tempSts/privateAcc?expireTime=3600")
    TempSignature privateAcc();

    /**
     * Public counterpart of privateAcc, with the same fixed expireTime=3600 written into the path
     * and a TempSignature result.
     */
    @GetMapping("/third/aliyun/oss/tempSts/publicAcc?expireTime=3600")
    TempSignature publicAcc();

    /**
     * 获取阿里云上传文件临时签名
     * @param addOssTempStsDto 请求参数
     */
    @PostMapping("/third/aliyun/oss/tempStsV2")
    TempSignature stsByRegion(@RequestBody GetAliOssTempSts addOssTempStsDto);

    /**
     * Takes tradeinfoId as a query parameter and returns a List of TradeStyleUnit for that one id.
     */
    @GetMapping("/chairSaas/tradeinfoExpatriate/getNewestTooths")
    List<TradeStyleUnit> getNewestTooths(@RequestParam("tradeinfoId") Long tradeinfoId);

    /**
     * 上传文件
     * @param addIntraoralMakeReq 上传文件请求实体
     */
    @PostMapping("/chairSaas/tradeHardWareCodeController/saveIntraoralMake")
    void saveIntraoralMake(@RequestBody AddIntraoralMakeReq addIntraoralMakeReq);

    /**
     * 获取产品授权
     */
    @PostMapping("/companySaas/companyUp3dProductFunction/getCompanyUp3dProductFunctionJson")
    String getProductAuth(@RequestBody ProductAuthReq productAuthReq);

    /**
     * Posts a UseTimeReqDto and reads the answer into UseTimeDto. It sits under companySaas next
     * to getProductAuth, which returns its answer as a raw String instead.
     */
    @PostMapping("/companySaas/up3dProductUse/up3dProductUse")
    UseTimeDto up3dProductUse(@RequestBody UseTimeReqDto useTimeReqDto);

    /**
     * 获取客户列表
     */
    @PostMapping("/chairSaas/customer/getCustomerPage")
    List<SaasCustomerManagementDto> getCustomerPage(@RequestBody MobilePartnerShipDto searchDto);

    /**
     * 修改业务员编码
     */
    @PostMapping("/companySaas/saasCustomerManagement/updateCustomerCode")
    void updateCustomerCode(@RequestBody UpdateCustomerCodeDto updateCustomerCodeDto);

    /**
     * 客户删除
     */
    @PostMapping("/account/remoteCustomerManagementService/customer/removeCustomer")
    Boolean removeCustomer(@Valid @RequestBody RemoveAndReapplyCustomerDto removeDto);

    /**
     * 添加客户
     * @param customerCompanyId
     * @param memo
     * @return
     */
    @GetMapping("/chairSaas/customer/addCustomer")
    Boolean addCustomer(@RequestParam("customerCompanyId") Long customerCompanyId, @RequestParam("memo") String memo);
    /**
     * 客户搜索 - 公司搜索
     */
    @PostMapping("/chairSaas/customer/searchPartnerList")
    List<UserCompanyinfoDto> searchPartnerList(@RequestBody SearchPartnerDto searchDto);

    /**
     * 申请客户
     */
    @PostMapping("/account/remoteCustomerManagementService/customer/reapplyCustomer")
    Boolean reapplyCustomer(@RequestBody @Valid RemoveAndReapplyCustomerDto addDto);

    /**
     * 获取转换后的模型集合链接
     */
    @PostMapping("/chairSaas/link/tradeDigitalModel/transferForZipModels")
    Map<String,Integer> transferForZipModels(@RequestBody List<TransferModelDto> requestParam);

    /**
     * 获取转换后的模型集合链接
     */
    @PostMapping("/chairSaas/appBoxModel/transferForModelsPro")
    Map<String,Integer> transferForModels(@RequestBody List<TransferModelDto> requestParam);

    /**
     * 发送邮箱
     */
    @PostMapping("/chairSaas/link/tradeScanner/sendOralModelToCooperateEmailHtml")
    void sendOralModelToCooperateEmailHtml(@Valid @RequestBody SendDataToEmailReq requestParam);

    /**
     * 发送短信
     */
    @PostMapping("/chairSaas/link/tradeScanner/sendOralModelToCooperateShortMessage")
    Boolean sendOralModelToCooperateShortMessage(@Valid @RequestBody SendDataToEmailReq requestParam);

    /**
     * 口扫上传
     */
    @PostMapping("/chairSaas/link/tradeDigitalModel/updateUploadStatus")
    void updateUploadStatus(@RequestBody UploadStreamResp requestParam);

    /**
     * 订单信息
     */
    @GetMapping("/chairSaas/orderShare/getSharinginfoByOrderId")
    OrderShare getSharinginfoByOrderId(@RequestParam("orderId") Long orderId);

    /**
     * 通过口扫中心 发送单个订单
     */
    @PostMapping("/chairSaas/orderShare/saveOrderShareByGroup")
    Boolean saveOrderShareByGroup(@RequestBody IntraShareGroupReq req, @RequestHeader(value = "Referer") String referer);

    /**
     * 模型变更
     */
    @GetMapping("/chairSaas/localNetOrderChair/updateModelChange")
    Boolean updateModelChange(@RequestParam("id") Long orderId);

    /**
     * 是否在线
     * 判断是否认证过
     */
    @GetMapping("/chairSaas/login/isOnline")
    void isOnline();

    /**
     * 检测报告转发
     *
     * @param sendMsgReq
     * @return
     */
    @PostMapping("/chairSaas/scanReport/forwardingReport")
    Boolean forwardingReport(@RequestBody SendMsgReq sendMsgReq);

    /**
     * 检查拓取码
     */
    @PostMapping("/chairSaas/scanReport/checkExtractedCode")
    Boolean checkExtractedCode(@RequestBody ExtractedCodeDto extractedCodeDto);

    /**
     * 保存检测报告
     */
    @PostMapping("/chairSaas/scanReport/onlySaveScanReports")
    void onlySaveScanReports(@RequestBody List<ScanReportDto> scanReportDtoList);

    /**
     * 根据口扫使用记录删除检测报告
     */
    @GetMapping("/chairSaas/scanReport/deleteByTradeInfoId")
    void deleteScanReportsByTradeInfoId(@RequestParam("tradeInfoId")Long tradeInfoId);

    /**
     * 获取销售公司
     */
    @GetMapping("/cuspy/RemoteSaleOrderService/getCuspyCompany")
    Long getCuspyCompany();

    /**
     * 根据cpuid查询合同信息
     */
    @GetMapping("/chairSaas/companyHardWareCode/getContractInfo")
    ContractIntraoralDto getContractInfo(@RequestParam("cpuId") String cpuId);

    /**
     * 根据id搜索公司名字的map搜索
     */
    @PostMapping("/account/remoteCompanyService/company/getCompanyNameByIds")
    Map<Long,String> getCompanyNameMapByIds(@RequestBody Set<Long> companyids);

    /**
     * 设置牙位信息
     * @param updateToothReq
     * @return
     */
    @PostMapping("/chairSaas/localNetOrderChair/updateTooth")
    Boolean updateTooth(@RequestBody UpdateToothReq updateToothReq);

    /**
     * Takes no arguments; instead, UseRequestHeaders names the token header. It is the only method
     * here with that annotation, so the token is not passed through its signature.
     */
    @UseRequestHeaders("token")
    @GetMapping("/auth/auth/v3/logOutAllAgent")
    Boolean logOutAllAgent();

    /**
     * 校验hid信息
     * @param deviceInfoReq
     * @return
     */
    @PostMapping("/softOauth/soft/oauth/deviceInfo")
    Object deviceInfo(@RequestBody DeviceInfoReq deviceInfoReq);

    /**
     * The cooperative factory calls form a small set: save posts a SaveCooperativeFactoryDto,
     * while delete and the lookups below pass an id or an email as a query parameter.
     */
    @PostMapping("/chairSaas/cooperativeFactory/saveCooperativeFactory")
    Boolean saveCooperativeFactory(@RequestBody SaveCooperativeFactoryDto cooperativeFactoryDto);

    /**
     * Deletion is a GET with the id as a query parameter, for example cooperativeFactoryId=7, and
     * it answers with a Boolean.
     */
    @GetMapping("/chairSaas/cooperativeFactory/deleteCooperativeFactory")
    Boolean deleteCooperativeFactory(@RequestParam("cooperativeFactoryId") Long cooperativeFactoryId);

    /**
     * Takes no arguments and returns the whole List of CooperativeFactoryDto that the service
     * sends.
     */
    @GetMapping("/chairSaas/cooperativeFactory/getCooperativeFactoryList")
    List<CooperativeFactoryDto> getCooperativeFactoryList();

    /**
     * Looks up by the email query parameter; the return type is a single CooperativeFactoryDto,
     * not a list.
     */
    @GetMapping("/chairSaas/cooperativeFactory/getCooperativeFactoryByEmail")
    CooperativeFactoryDto getCooperativeFactoryByEmail(@RequestParam("email") String email);

    /**
     * getBalance and deduction sit together under the open aiCrown software path. This one reads
     * an AiCrownQuantityDto for a productId; deduction posts a DeductionDto.
     */
    @GetMapping("/open/software/aiCrown/getBalance")
    AiCrownQuantityDto getBalance(@RequestParam("productId") Long productId);

    /**
     * The DeductionDto travels as the JSON body, and the Boolean result is the only answer the
     * signature gives about the outcome.
     */
    @PostMapping("/open/software/aiCrown/deduction")
    Boolean deduction(@RequestBody DeductionDto deductionDto);

    /**
     * Works like getCooperativeFactoryByEmail, but is keyed by cooperativeFactoryId as a query
     * parameter.
     */
    @GetMapping("/chairSaas/cooperativeFactory/getCooperativeFactoryById")
    CooperativeFactoryDto getCooperativeFactoryById(@RequestParam("cooperativeFactoryId") Long cooperativeFactoryId);

    /**
     * Takes no arguments and returns the message list as SorealMessageDto items.
     */
    @GetMapping("/chairSaas/sorealMessage/list")
    List<SorealMessageDto> getSorealMessageList();

    /**
     * The Java parameter dhSentOrderId is sent under the wire name id. Renaming the Java parameter
     * leaves the request unchanged, while changing the RequestParam value changes it.
     */
    @GetMapping("/chairSaas/DH/sysSuccess")
    void sysSuccess(@RequestParam("id")Long dhSentOrderId);

    /**
     * Sits beside sysSuccess under the DH path: this lists LocalDhSentOrders for a sentCompanyId,
     * and sysSuccess sends one order id. Both are GETs.
     */
    @GetMapping("/chairSaas/DH/needSysData")
    List<LocalDhSentOrders> needSysData(@RequestParam("sentCompanyId") Long sentCompanyId);

    /**
     * Posts an AccountBingdingReq under the staffConfig path and returns a Boolean.
     */
    @PostMapping("/chairSaas/staffConfig/accountBingding")
    Boolean accountBingding(@RequestBody AccountBingdingReq accountBingdingReq);

    /**
     * userId is declared Integer here, while signPrivacy takes its userId as Long; either way the
     * value is sent as a query parameter.
     */
    @GetMapping("/library/ds/machine/getMachineAndStrategyList")
    List<DsMachineAndStrategyResp> getMachineAndStrategyList(@RequestParam("userId") Integer userId);

    /**
     * Takes no arguments and returns a Boolean; applyAiCrown below posts the application body
     * itself.
     */
    @GetMapping("/open/software/aiCrown/aiCrownIsApply")
    Boolean aiCrownIsApply() ;

    /**
     * The ApplyAiCrownReq is the JSON body, and the result is a Boolean.
     */
    @PostMapping("/open/software/aiCrown/applyAiCrown")
    Boolean applyAiCrown(@RequestBody ApplyAiCrownReq applyAiCrownReq);

    /**
     * Returns a bare Object, as deviceInfo does, so the caller receives the response without a
     * declared type and must interpret it itself.
     */
    @PostMapping("/softOauth/soft/oauth/aliveAndActivate")
    Object aliveAndActivate(@RequestBody ActiveDeviceReq activeDeviceReq);
    /**
     * 保存方案信息
     * @param req
     * @return
     */
    @PostMapping("/open/oralReport/saveOralReport")
    Long saveOralReport(@RequestBody SaveOralReportReq req);

    /**
     * ai验证
     * @param req
     * @return
     */
    @PostMapping("/open/oralReport/genreAiOralReportV1")
    Void genreAiOralReportV1(@RequestBody OralReportReq req);

    /**
     * 获取方案信息
     * @param req
     * @return
     */
    @GetMapping("/open/oralReport/getOralReport")
    OralReportCallBack getOralReport(@RequestParam("oralReportId") Long req);

    /**
     * Posts a SaveSorealImage under the oralReport path. Its neighbours there post a
     * SaveOralReportReq, post an OralReportReq, and read an OralReportCallBack by the oralReportId
     * query parameter.
     */
    @PostMapping("/open/oralReport/saveSorealImage")
    Boolean saveSorealImage(@RequestBody SaveSorealImage saveSorealImage);

    /**
     * Takes strategyId as a query parameter and returns a String; it shares the library ds path
     * with getMachineAndStrategyList.
     */
    @GetMapping("/library/ds/strategy/download")
    String download(@RequestParam("strategyId") Integer strategyId);

    /**
     * 查询AI冠加工单有没有绑定合同
     * @return
     */
    @GetMapping("/open/aiCrown/aiCrownIsValid")
    boolean aiCrownIsValid(@RequestParam("orderId") Long orderId);

    /**
     * 冠加工单中填写的相关的参数回写
     * @return
     */
    @GetMapping("/open/aiCrown/queryDownloadSuccessByOrderId")
    String queryDownloadSuccessByOrderId(@RequestParam("orderId") Long orderId);

    /**
     * 获取备份的SoReal订单信息
     *
     * @param orderId 订单ID
     * @return 备份的SoReal订单信息
     */
    @GetMapping("/house/cloudDisk/getBackupSoRealOrder")
    BackupDto getBackupOrder(@RequestParam("orderId") Long orderId);


    /**
     * 备份SoReal订单文件到对象存储服务
     *
     * @param backupDto 备份请求参数
     */
    @PostMapping("/house/cloudDisk/commonSoRealBackup")
    Long commonBackup(@RequestBody BackupDto backupDto);

    /**
     * 获取指定文件列表中已上传的文件信息
     *
     * @param fileNames 文件名称集合
     * @return 已上传的文件信息Map
     */
    @PostMapping("/house/cloudDisk/getUploadedFile")
    Map<String, String> getUploadedFile(@RequestBody Collection<String> fileNames);

    /**
     * 获取用户对象存储容量信息
     */
    @GetMapping("/house/cloudDisk/capacity")
    Long getCloudDriveCapacity();

    /**
     * 获取私有对象的临时访问凭证
     *
     * @return 私有对象的临时访问凭证
     */
    @GetMapping("/third/minio/privateSts")
    MinioSts minioPrivateSts();

    /**
     * 获取用户备份云盘占用空间
     *
     * @return 用户备份云盘占用空间
     */
    @GetMapping("/house/cloudDisk/info")
    CloudDriveInfoRes getCloudDriveInfo();

    /**
     * Posts a KeyAuthReq under the house auth path and answers with a Boolean.
     */
    @PostMapping("/house/auth/exchangeFunction")
    Boolean exchangeFunction(@RequestBody KeyAuthReq keyAuthReq);

    /**
     * Returns Void like expatriateOrder, so only its effect matters; the ThirdOrderCreateReq is
     * the JSON body. orderInfoList below reads orders back from a Set of String ids.
     */
    @PostMapping("/cuspy/third/createOrder")
    Void createOrder(@RequestBody ThirdOrderCreateReq thirdOrderCreateReq);

    /**
     * 查询订单信息
     * @param ids
     * @return
     */
    @PostMapping("/cuspy/third/orderInfoList")
    List<ExpatriateOrder> orderInfoList(@RequestBody Set<String> ids);

    /**
     * 第三方nc上传记录保存
     *
     * @param addContractMachiningNcHistoryReq
     */
    @PostMapping("/cuspy/third/addContractMachiningNcHistory")
    void addContractMachiningNcHistory(@RequestBody AddContractMachiningNcHistoryReq addContractMachiningNcHistoryReq);

    /**
     * 机器绑定手机号
     * @param machineBindCustomerIdReq
     */
    @PostMapping("/cuspy/third/machineBindCustomerId")
    void machineBindCustomerId(@RequestBody MachineBindCustomerIdReq machineBindCustomerIdReq);

    /**
     * The machine numbers travel in the body as a JSON array of Long, for example [101, 102]. One
     * list of ContractMachiningByMachineNumsResp comes back for the whole batch.
     */
    @PostMapping("/cuspy/third/getContractMachiningByMachineNums")
    List<ContractMachiningByMachineNumsResp> getContractMachiningByMachineNums(@RequestBody List<Long> machineNums);

    /**
     * Posts a SaveOrthodonticsFileReq under the chairSaas orthodontics path and returns a Boolean.
     */
    @PostMapping("/chairSaas/orthodontics/saveOrthodonticFile")
    Boolean saveOrthodonticFile(@RequestBody SaveOrthodonticsFileReq saveOrthodonticsFileReq);

}
