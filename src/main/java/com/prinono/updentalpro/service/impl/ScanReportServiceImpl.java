/*
 * Stores up to nine scan reports per order, reads them back with their point images turned into
 * HTTPS paths, and builds summary views for the mobile and result pages from the same report list.
 * Each report keeps its points as a JSON array text. Each point holds an "image" storage key, and
 * the read paths parse that text again on every call. The summary views take clinic contact data
 * from the locally stored token and rank question types by how many points they hold. Forwarding
 * and public sync first push the order and its reports to the remote service, then copy the point
 * images to the public object store.
 */
package com.prinono.updentalpro.service.impl;

import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinono.chair.saas.uplink.cncServer.interfaces.FileOpreation;
import com.prinono.chair.saas.uplink.cncServer.utils.DateUtils;
import com.prinono.updentalpro.config.MinIOConfig;
import com.prinono.updentalpro.dao.QuestionDetailMapper;
import com.prinono.updentalpro.dao.QuestionTypeMapper;
import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.frame.international.International;
import com.prinono.updentalpro.frame.oss.OssClient;
import com.prinono.updentalpro.frame.oss.PublicOssClientFactory;
import com.prinono.updentalpro.pojo.dto.SimpleEncryptDto;
import com.prinono.updentalpro.pojo.dto.http.ChairSimpleEncrypDto;
import com.prinono.updentalpro.pojo.dto.http.CompanyInformationDto;
import com.prinono.updentalpro.pojo.dto.http.ExtractedCodeDto;
import com.prinono.updentalpro.pojo.dto.http.ScanReportDto;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.QuestionDetail;
import com.prinono.updentalpro.pojo.entity.ScanReport;
import com.prinono.updentalpro.pojo.entity.Token;
import com.prinono.updentalpro.pojo.request.ExtractedCodeReq;
import com.prinono.updentalpro.pojo.request.SaveScanReportReq;
import com.prinono.updentalpro.pojo.request.SendMsgReq;
import com.prinono.updentalpro.pojo.response.QuestionDetailResp;
import com.prinono.updentalpro.pojo.response.QuestionTypeResp;
import com.prinono.updentalpro.pojo.response.ScanReportMobileResp;
import com.prinono.updentalpro.pojo.response.ScanReportPoint;
import com.prinono.updentalpro.pojo.response.ScanReportResp;
import com.prinono.updentalpro.pojo.response.ScanReportResultResp;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.ScanReportRepository;
import com.prinono.updentalpro.repository.TokenRepository;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.OSSService;
import com.prinono.updentalpro.service.OrderService;
import com.prinono.updentalpro.service.ScanReportService;
import com.prinono.updentalpro.service.WorkFlowService;
import com.prinono.updentalpro.util.AesUtil;
import com.prinono.updentalpro.util.BeanCopierUtil;
import com.prinono.updentalpro.util.StrUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * 描述：扫描报告
 */
@Service
public class ScanReportServiceImpl implements ScanReportService {

    private final static Logger log = LoggerFactory.getLogger(ScanReportServiceImpl.class);

    @Autowired
    private ScanReportRepository scanReportRepository;
    @Autowired
    private WorkFlowService workFlowService;

    @Autowired
    private TokenRepository tokenRepository;

    @Autowired
    private OrderRepository orderRepository;

    @Autowired
    private QuestionDetailMapper questionDetailMapper;

    @Autowired
    private FileOpreation fileOpreation;

    @Autowired
    private QuestionTypeMapper questionTypeMapper;

    @Autowired
    private OSSService ossService;

    /**
     * Its bucket name is put before each stored image key when building HTTPS paths in initResult
     * and uploadImage.
     */
    @Autowired
    private MinIOConfig minIOConfig;

    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;

    @Autowired
    private OrderService orderService;

    /**
     * Gives the public-store client that syncScanReportImageS uploads point images through.
     */
    @Autowired
    private PublicOssClientFactory publicOssClientFactory;

    /**
     * Turns question detail codes into display text through the "oral_report_question_detail"
     * dictionary.
     */
    @Autowired
    private International international;


    @Override
    public Long saveScanReport(SaveScanReportReq saveScanReportReq) {
        ScanReport scanReport = new ScanReport();
        if (saveScanReportReq.getId() == null) {
            List<ScanReport> scanReports = scanReportRepository.listByOrderId(saveScanReportReq.getOrderId());
            // The cap applies only to creation: with nine reports already stored for the order a
            // tenth is refused, while updating an existing report is always allowed.
            if (scanReports.size() >= 9) {
                throw new BusinessRuntimeException(StateCodeEnum.SCAN_REPORT_NUM_OUT);
            }
        }
        scanReport.setOrderId(saveScanReportReq.getOrderId());
        scanReport.setQuestionType(saveScanReportReq.getQuestionType());
        scanReport.setReportMemo(saveScanReportReq.getReportMemo());
        // fastjson turns a null points list into the text "null", so this check leaves points
        // unset rather than storing that literal.
        if(!JSON.toJSONString(saveScanReportReq.getPoints()).equals("null")){
            scanReport.setPoints(JSON.toJSONString(saveScanReportReq.getPoints()));
        }
        scanReport.setQuestionDetail(saveScanReportReq.getQuestionDetail());
        scanReport.setCreateTime((long) DateUtils.nowByStamp());
        if (saveScanReportReq.getId() == null) {
            scanReportRepository.save(scanReport);

        } else {
            scanReport .setId(saveScanReportReq.getId());
            scanReportRepository.updateById(scanReport);

        }
        //记录流程记录
        workFlowService.startSoftWare(saveScanReportReq.getOrderId(), FlowRecordTypeEnum.SCAN_REPORT);

        // For an update this is the request id. For a create it is whatever id the repository save
        // left on the entity.
        return scanReport.getId();
    }

    @Override
    public List<ScanReportResp> getScanReport(Long orderId) {
        List<ScanReport> scanReports = scanReportRepository.listByOrderId(orderId);
        List<ScanReportResp> resp = new ArrayList<>(scanReports.size());
        //从本地获取
        String clinicName = Optional.ofNullable(tokenRepository.getOne()).map(Token::getCompanyInformationDto).map(CompanyInformationDto::getCompanyName).orElse("");
        Order order = orderRepository.getById(orderId);
        initResult(scanReports,resp);
        resp.forEach(e->e.setClinicName(clinicName).setPatientName(order.getPatientName()));
        return resp;
    }



    /**
     * Appends one response per report to resp in input order. Each point's image key is rewritten
     * to an HTTPS path under the configured bucket, and the point gets a fresh "id" from
     * StrUtils.getSixRandom, so point ids differ between calls. Reports with no stored points get
     * null points.
     */
    private void initResult(List<ScanReport> reports,List<ScanReportResp> resp) {
        reports.forEach(scanReport -> {
            ScanReportResp scanReportResp = BeanCopierUtil.copy(scanReport, ScanReportResp.class);
            scanReportResp.setId(scanReport.getId());
            scanReportResp.setOrderId(scanReport.getOrderId());
            scanReportResp.setQuestionType(scanReport.getQuestionType());
            scanReportResp.setQuestionDetail(scanReport.getQuestionDetail());
            scanReportResp.setImage(scanReport.getImage());
            JSONArray jsonArray = JSON.parseArray(scanReport.getPoints());
            if (jsonArray != null) {
                for (Object o : jsonArray) {
                    JSONObject jsonObject = (JSONObject) o;
                    String imagePath = fileOpreation.httpsPathSplicing(minIOConfig.getBucket() + "/" + jsonObject.get("image").toString());
                    jsonObject.fluentPut("id", StrUtils.getSixRandom()).fluentPut("image",imagePath);
                }
            }
            scanReportResp.setPoints(jsonArray);
            resp.add(scanReportResp);
        });

    }

    @Override
    public List<QuestionTypeResp> getQuestionType() {
        return BeanCopierUtil.copyList(questionTypeMapper.getAll(), QuestionTypeResp.class);
    }

    @Override
    public List<QuestionDetailResp> getQuestionDetail(Integer typeId) {
        List<QuestionDetail> questionDetails = questionDetailMapper.listByTypeId(typeId);
        return BeanCopierUtil.copyList(questionDetails, QuestionDetailResp.class);
    }

    @Override
    public String uploadImage(MultipartFile file, String key) throws IOException {
        ossService.upload(file.getInputStream(), key);
        return fileOpreation.httpsPathSplicing(minIOConfig.getBucket()+"/"+key);
    }

    @Override
    public ScanReportMobileResp getScanReportMobile(Long orderId) {
        ScanReportMobileResp resp = new ScanReportMobileResp();
        Order order = orderRepository.getById(orderId);
        List<QuestionDetail> questionDetails = questionDetailMapper.getAll();
        // Keys are detail codes as strings, which is why each report's detail is looked up with
        // toString.
        Map<String, String> detailMap = international.getBatchConvert("oral_report_question_detail", questionDetails.stream().map(QuestionDetail::getCode).map(String::valueOf).collect(Collectors.toSet()));

        List<ScanReport> scanReports = scanReportRepository.listByOrderId(orderId);
        //获取问题类型和问题详情
        setCriticalTypeAndTotalNum(scanReports, resp);
        List<String> questionsDetailDescription = scanReports.stream().filter(s -> !Objects.equals(resp.getCriticalType(), s.getQuestionType())).
                map(s -> ObjectUtil.isEmpty(s.getQuestionDetail()) ? "" : detailMap.get(s.getQuestionDetail().toString())).
                distinct().collect(Collectors.toList());
        resp.setQuestionsDetailDescription(questionsDetailDescription);

        Token one = tokenRepository.getOne();
        Optional<CompanyInformationDto> companyInformationDto = Optional.ofNullable(one.getCompanyInformationDto());
        resp.setContactPhone(companyInformationDto.map(CompanyInformationDto::getContactPhone).orElse(null));
        resp.setContactEmail(companyInformationDto.map(CompanyInformationDto::getContactEmail).orElse(null));
        // String.valueOf on a missing value yields the text "null" here, whereas
        // getScanReportResult leaves these fields null.
        resp.setLatitude(String.valueOf(companyInformationDto.map(CompanyInformationDto::getLatitude).orElse(null)));
        resp.setLongitude(String.valueOf(companyInformationDto.map(CompanyInformationDto::getLongitude).orElse(null)));
        resp.setPatientName(order.getPatientName());
        return resp;
    }

    /**
     * Total is the number of reports, not points. The critical type is the type whose reports hold
     * the most points in total. For example, type 1 with 3 points and type 2 with 5 gives 2. The
     * strict comparison keeps the first type reached in map iteration on a tie, and leaves the
     * critical type unset when every type has zero points.
     */
    private void setCriticalTypeAndTotalNum(List<ScanReport> scanReports, ScanReportMobileResp resp) {
        //获取问题类型和问题详情
        resp.setQuestionTotalNum(scanReports.size());
        Map<Integer, Integer> typeCountMap = scanReports.stream().collect(Collectors.groupingBy(ScanReport::getQuestionType,
                Collectors.summingInt(value ->CollectionUtils.size(JSON.parseArray(value.getPoints())))));
        int max = 0;
        for (Map.Entry<Integer, Integer> entry : typeCountMap.entrySet()) {
            if (entry.getValue() > max) {
                max = entry.getValue();
                resp.setCriticalType(entry.getKey());
            }
        }
    }

    @Override
    public ScanReportResultResp getScanReportResult(Long orderId) {
        ScanReportResultResp result = new ScanReportResultResp();
        Order order = orderRepository.getById(orderId);
        List<ScanReport> scanReports = scanReportRepository.listByOrderId(orderId);
        List<ScanReportPoint> scanReportPoints = parsePoints(scanReports);
        ScanReportMobileResp scanReportMobileResp = new ScanReportMobileResp();
        //获取问题类型和问题详情
        setCriticalTypeAndTotalNum(scanReports, scanReportMobileResp);
        BeanUtils.copyProperties(scanReportMobileResp,result);
        Token token = tokenRepository.getOne();
        Optional<CompanyInformationDto> drSaasCompanyinfo = Optional.ofNullable(token.getCompanyInformationDto());
        result.setContactPhone(drSaasCompanyinfo.map(CompanyInformationDto::getContactPhone).orElse(null));
        result.setContactEmail(drSaasCompanyinfo.map(CompanyInformationDto::getContactEmail).orElse(null));
        result.setLatitude(drSaasCompanyinfo.map(CompanyInformationDto::getLatitude).map(String::valueOf).orElse(null));
        result.setLongitude(drSaasCompanyinfo.map(CompanyInformationDto::getLongitude).map(String::valueOf).orElse(null));
        result.setClinicName(drSaasCompanyinfo.map(CompanyInformationDto::getCompanyName).orElse(null));
        result.setPoints(scanReportPoints);
        result.setPatientName(order.getPatientName());
        if (!ObjectUtil.isEmpty(scanReports)) {
            result.setCreateTime(scanReports.get(0).getCreateTime());
        }
        if (!ObjectUtils.isEmpty(token.getPersonalInformationDto()) && null != token.getPersonalInformationDto().getGender()) {
            //设置性别，2 转换为 1，其余保持不变
            result.setGender(token.getPersonalInformationDto().getGender().equals(2)?1:token.getPersonalInformationDto().getGender());
        }
        return result;
    }


    /**
     * Builds one point entry per report in report order. sameTypeNum is that report's own point
     * count. The image keys are passed to httpsPathSplicing as stored, without the bucket prefix
     * that initResult adds. Reports without points keep sameTypeNum and image unset but still get
     * type, detail and translated description.
     */
    private List<ScanReportPoint>  parsePoints(List<ScanReport> scanReports) {
        List<ScanReportPoint> result = new ArrayList<>();
        Map<Integer,Integer> count = new HashMap<>();
        List<QuestionDetail> questionDetails = questionDetailMapper.getAll();
        Map<String, String> detailMap = international.getBatchConvert("oral_report_question_detail", questionDetails.stream().map(QuestionDetail::getCode).map(String::valueOf).collect(Collectors.toSet()));

        for (ScanReport scanReport : scanReports) {
            ScanReportPoint point = new ScanReportPoint();
            JSONArray jsonArray = JSON.parseArray(scanReport.getPoints());
            if (CollectionUtils.isNotEmpty(jsonArray)) {
                point.setSameTypeNum(jsonArray.size());// 取该报告中坐标点个数
                List<String> imageList = new ArrayList<>();
                for (Object o : jsonArray) {
                    JSONObject jsonObject = (JSONObject) o;
                    imageList.add(fileOpreation.httpsPathSplicing(jsonObject.get("image").toString()));
                }
                point.setImage(imageList);
            }
            point.setQuestionType(scanReport.getQuestionType());
            point.setQuestionDetail(scanReport.getQuestionDetail());
            point.setQuestionDetailDescription(ObjectUtil.isEmpty(scanReport.getQuestionDetail()) ? "" : detailMap.get(scanReport.getQuestionDetail().toString()));
            Integer time =  count.getOrDefault(scanReport.getQuestionDetail(), 0);
            count.put(scanReport.getQuestionDetail(),time + 1);
            result.add(point);
        }
        return result;
    }


    @Override
    public Boolean forwardingReport(SendMsgReq sendMsgReq) {
        String decrypt = AesUtil.decrypt(sendMsgReq.getLink().substring(sendMsgReq.getLink().indexOf("?") + 1));
        SimpleEncryptDto simpleEncryptDto = JSON.parseObject(decrypt,SimpleEncryptDto.class);
        Long orderId = simpleEncryptDto.getTradeId();
        //同步订单和扫描报告到云端，返回本地订单
        Order order = syncScanReports(orderId);
        //重新设置link和tradeId，适配云端
        sendMsgReq.setLink( sendMsgReq.getLink().substring(0,sendMsgReq.getLink().indexOf("?")+1)+ AesUtil.encrypt(JSON.toJSONString(new ChairSimpleEncrypDto().setStaffId(simpleEncryptDto.getStaffId()).setTradeId(order.getPublicOrderId()).setType(simpleEncryptDto.getType()))));
        return httpRemoteUrlService.forwardingReport(sendMsgReq);
    }

    private Order syncScanReports(Long orderId) {
        // The order is read only after saveChairOrder has run, and its public order id is then
        // used for every report copy and for the returned order.
        orderService.saveChairOrder(orderId);
        Order order = orderRepository.getById(orderId);
        List<ScanReport> scanReports = scanReportRepository.listByOrderId(orderId);
        if(CollectionUtils.isNotEmpty(scanReports)) {
            List<ScanReportDto> scanReportDtos = new ArrayList<>(scanReports.size());
            for (ScanReport scanReport : scanReports) {
                ScanReportDto copy = BeanCopierUtil.copy(scanReport, ScanReportDto.class);
                copy.setTradeinfoId(order.getPublicOrderId());
                scanReportDtos.add(copy);
            }
            // All reports of the order are sent, synced or not. Afterwards every local report is
            // flagged synced.
            httpRemoteUrlService.onlySaveScanReports(scanReportDtos);
            scanReports.forEach(e -> e.setIsSync(true));
            scanReportRepository.updateBatchByIds(scanReports);

            // The filter runs over the DTOs built before the entities were flagged, so it reads
            // the sync flag each report carried when copied.
            syncScanReportImageS(scanReportDtos.stream().filter(e -> !e.getIsSync()).collect(Collectors.toList()));
        }
        return order;
    }

    /**
     * Each point image is read from the local store by its key and uploaded to the public store
     * under the same key. A failed upload is logged and the loop moves on to the next image, so
     * one bad image does not stop the rest.
     */
    private void syncScanReportImageS(List<ScanReportDto> scanReportDtos) {
        for(ScanReportDto scanReportDto : scanReportDtos) {
            JSONArray objects = JSON.parseArray(scanReportDto.getPoints());
            if (objects == null) {
                continue;
            }
            for (Object o : objects) {
                JSONObject jsonObject = (JSONObject) o;
                String image = jsonObject.get("image").toString();
                OssClient object = publicOssClientFactory.getObject();
                try{
                    object.uploadFile(image,  ossService.getInputStream(image));
                } catch (Exception e) {
                    log.error("口腔报告图片上传oss出错",e);
                }
            }
        }
    }

    @Override
    public Boolean delete(Long id) {
        return scanReportRepository.removeById(id);
    }

    @Override
    public Boolean deleteByOrderId(Long orderId) {
        scanReportRepository.removeByOrderId(orderId);
        Order order = orderRepository.getById(orderId);
        if(ObjectUtils.isEmpty(order)){
            return false;
        }
        if(ObjectUtils.isEmpty(order.getPublicOrderId())) {
            return true;
        }
        httpRemoteUrlService.deleteScanReportsByTradeInfoId(order.getPublicOrderId());
        return true;
    }

    @Override
    public Boolean checkExtractedCode(ExtractedCodeReq extractedCodeReq) {
        ExtractedCodeDto extractedCodeDto = new ExtractedCodeDto();
        extractedCodeDto.setTradeId(extractedCodeReq.getOrderId());
        extractedCodeDto.setExtractedCode(extractedCodeReq.getExtractedCode());
        return httpRemoteUrlService.checkExtractedCode(extractedCodeDto);
    }

    @Override
    public void syncPublicScanReports(Long orderId) {
        syncScanReports(orderId);
    }
}
