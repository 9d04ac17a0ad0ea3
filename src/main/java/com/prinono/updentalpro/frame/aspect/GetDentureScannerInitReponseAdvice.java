/*
 * Rewrites the response of the denture scanner-init endpoint before it is serialized. The advice
 * loads the order's scan files, builds the local Scanner folder path for the order's patient, and
 * fills each scan slot of the DentureScanInitResp with the matching file's name and full path.
 * supports selects the endpoint by request URI, beforeBodyWrite does the lookup and path building,
 * and putLocalPath matches one slot to one file type. The R body is changed in place and returned.
 */
package com.prinono.updentalpro.frame.aspect;

import com.google.common.collect.Sets;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchFileDto;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.response.DentureScanInitResp;
import com.prinono.updentalpro.pojo.response.ScanInit;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.service.OrderService;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * <p>
 * Scanner响应值拦截处理
 * </p>
 */
@RestControllerAdvice
public class GetDentureScannerInitReponseAdvice implements ResponseBodyAdvice<Object> {

    @Autowired
    private HttpServletRequest httpServletRequest;

    @Autowired
    private FileRepository fileRepository;

    @Autowired
    private OrderService orderService;

    @Override
    public boolean supports(MethodParameter methodParameter, Class<? extends HttpMessageConverter<?>> aClass) {
        // The URI must match exactly, so a trailing slash or a prefix in front of the path leaves
        // the response untouched.
        return httpServletRequest.getRequestURI().equals("/localNet/file/getScannerInitDenture");
    }

    @Override
    public Object beforeBodyWrite(Object o, MethodParameter methodParameter, MediaType mediaType, Class<? extends HttpMessageConverter<?>> aClass, ServerHttpRequest serverHttpRequest, ServerHttpResponse serverHttpResponse) {

        HttpServletRequest servletRequest = ((ServletServerHttpRequest) serverHttpRequest).getServletRequest();

        R r = (R) o;

        // A missing or non-numeric orderId parameter throws NumberFormatException here.
        Long orderId = Long.valueOf(servletRequest.getParameter("orderId"));

        DentureScanInitResp data = (DentureScanInitResp) r.getData();

        SearchFileDto searchFileDto = new SearchFileDto();
        searchFileDto.setOrderId(orderId);
        // Files are limited to this order, to three source kinds and to the scanner file types, so
        // every slot below is matched against one shared list.
        searchFileDto.setInResource(Sets.newHashSet(SoftWareType.FILE.getCode(), SoftWareType.SCANNER.getCode(), SoftWareType.INTRAORAL_ORDER.getCode()));
        searchFileDto.setInType(new HashSet<>(SoftWareType.SCANNER.codes()));

        List<File> scanFiles = fileRepository.listByCondition(searchFileDto);

        java.io.File jar = new java.io.File(System.getProperty("user.dir"));
        java.io.File updentalWorkPath = new java.io.File(jar.getParent());

        String rootPath = updentalWorkPath.getParent() + "\\updentalOrder";

        String localPath = rootPath + "\\" + orderService.patientLocalName(orderId) + "\\Scanner\\";

        // Upper and lower models are always flagged as suggested, while each other slot is
        // suggested only when its required flag is set; setSuggest hands back the slot, which is
        // then filled.
        putLocalPath(data.getUp().setSuggest(true), scanFiles, ScanResultEnum.UP_MODEL, localPath);
        putLocalPath(data.getLow().setSuggest(true), scanFiles, ScanResultEnum.LOW_MODEL, localPath);
        putLocalPath(data.getUpReference().setSuggest(data.getUpReference().getRequired()), scanFiles, ScanResultEnum.UP_REFERENCE, localPath);
        putLocalPath(data.getLowReference().setSuggest(data.getLowReference().getRequired()), scanFiles, ScanResultEnum.DOWN_REFERENCE, localPath);
        putLocalPath(data.getUpBracket().setSuggest(data.getUpBracket().getRequired()), scanFiles, ScanResultEnum.UP_BRACKET, localPath);
        putLocalPath(data.getLowBracket().setSuggest(data.getLowBracket().getRequired()), scanFiles, ScanResultEnum.DOWN_BRACKET, localPath);
        putLocalPath(data.getUpPreOperation().setSuggest(data.getUpPreOperation().getRequired()), scanFiles, ScanResultEnum.PRE_UP_MODEL, localPath);
        putLocalPath(data.getLowPreOperation().setSuggest(data.getLowPreOperation().getRequired()), scanFiles, ScanResultEnum.PRE_LOW_MODEL, localPath);
        putLocalPath(data.getWaxEmbankment().setSuggest(data.getWaxEmbankment().getRequired()), scanFiles, ScanResultEnum.WAX_EMBANKMENT, localPath);

        return r;
    }

    /**
     * The first file whose type equals the enum's code wins and later ones of that type are
     * ignored; with no match, or a null slot, nothing is changed.
     */
    private void putLocalPath(ScanInit data, List<File> scanFiles, ScanResultEnum scanResultEnum, String localPath) {
        if (Objects.isNull(data)) {
            return;
        }
        Optional<File> scanInit = scanFiles.stream().filter(t -> t.getType().equals(scanResultEnum.code)).findFirst();
        scanInit.ifPresent(t -> data.setLocalPath(localPath + t.getName()).setName(t.getName()));
    }
}
