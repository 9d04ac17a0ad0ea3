/*
 * Rewrites the response of the scanner-init endpoint before it is serialized. The advice loads the
 * order's scan files, builds the local Scanner folder path for the order's patient, and fills each
 * slot of the ScanInitResp with the matching file's name and full path. Single-file slots go
 * through putLocalPath, and putOcclusal spreads up to two occlusal files over two slots. supports
 * selects the endpoint by request URI, and the R body is changed in place and returned.
 */
package com.prinono.updentalpro.frame.aspect;

import com.google.common.collect.Sets;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchFileDto;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.response.ScanInit;
import com.prinono.updentalpro.pojo.response.ScanInitResp;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.service.OrderService;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * <p>
 * Scanner响应值拦截处理
 * </p>
 */
@RestControllerAdvice
public class GetScannerInitReponseAdvice implements ResponseBodyAdvice<Object> {
    /**
     * Spring injects a proxy for this field that resolves to the request being handled, so
     * supports tests the URI of the call whose body is about to be written.
     */
    @Autowired
    private HttpServletRequest httpServletRequest;

    @Autowired
    private FileRepository fileRepository;

    @Autowired
    private OrderService orderService;

    @Override
    public boolean supports(MethodParameter methodParameter, Class<? extends HttpMessageConverter<?>> aClass) {
        // Only this exact path is rewritten; the denture variant is matched by its own advice on a
        // different URI.
        return httpServletRequest.getRequestURI().equals("/localNet/file/getScannerInit");
    }

    @Override
    public Object beforeBodyWrite(Object o, MethodParameter methodParameter, MediaType mediaType, Class<? extends HttpMessageConverter<?>> aClass, ServerHttpRequest serverHttpRequest, ServerHttpResponse serverHttpResponse) {

        HttpServletRequest servletRequest = ((ServletServerHttpRequest) serverHttpRequest).getServletRequest();

        R r = (R) o;

        // A missing or non-numeric orderId parameter throws NumberFormatException here.
        Long orderId = Long.valueOf(servletRequest.getParameter("orderId"));

        ScanInitResp data = (ScanInitResp) r.getData();

        SearchFileDto searchFileDto = new SearchFileDto();
        searchFileDto.setOrderId(orderId);
        searchFileDto.setInResource(Sets.newHashSet(SoftWareType.FILE.getCode(), SoftWareType.SCANNER.getCode(), SoftWareType.INTRAORAL_ORDER.getCode()));
        // The file query is limited to this order, to three source kinds and to the scanner file
        // types.
        searchFileDto.setInType(new HashSet<>(SoftWareType.SCANNER.codes()));

        List<File> scanFiles = fileRepository.listByCondition(searchFileDto);

        java.io.File jar = new java.io.File(System.getProperty("user.dir"));
        java.io.File updentalWorkPath = new java.io.File(jar.getParent());

        String rootPath = updentalWorkPath.getParent() + "\\updentalOrder";

        String localPath = rootPath + "\\" + orderService.patientLocalName(orderId) + "\\Scanner\\";

        // Upper and lower models are always flagged as suggested; the gingiva, wax, abutment and
        // pre-operation slots follow their own required flags.
        putLocalPath(data.getUp().setSuggest(true), scanFiles, ScanResultEnum.UP_MODEL, localPath);
        putLocalPath(data.getLow().setSuggest(true), scanFiles, ScanResultEnum.LOW_MODEL, localPath);
        putLocalPath(data.getUpGingiva().setSuggest(data.getUpGingiva().getRequired()), scanFiles, ScanResultEnum.UP_GINGIVA, localPath);
        putLocalPath(data.getLowGingiva().setSuggest(data.getLowGingiva().getRequired()), scanFiles, ScanResultEnum.LOW_GINGIVA, localPath);
        putLocalPath(data.getUpWaxStyle().setSuggest(data.getUpWaxStyle().getRequired()), scanFiles, ScanResultEnum.UP_WAX, localPath);
        putLocalPath(data.getLowWaxStyle().setSuggest(data.getLowWaxStyle().getRequired()), scanFiles, ScanResultEnum.LOW_WAX, localPath);
        putLocalPath(data.getUpAbutment().setSuggest(data.getUpAbutment().getRequired()), scanFiles, ScanResultEnum.UP_MARK, localPath);
        putLocalPath(data.getLowAbutment().setSuggest(data.getLowAbutment().getRequired()), scanFiles, ScanResultEnum.LOW_MARK, localPath);
        putLocalPath(data.getUpPreOperation().setSuggest(data.getUpPreOperation().getRequired()), scanFiles, ScanResultEnum.PRE_UP_MODEL, localPath);
        putLocalPath(data.getLowPreOperation().setSuggest(data.getLowPreOperation().getRequired()), scanFiles, ScanResultEnum.PRE_LOW_MODEL, localPath);

        // Occlusal files are handled separately because one file type fills two slots, unlike the
        // single-file slots above.
        putOcclusal(scanFiles, data, localPath);
        return r;
    }

    private void putOcclusal(List<File> scanFiles, ScanInitResp data, String localPath) {
        // All occlusal files are kept in repository order: with files a, b and c, a fills
        // occlusal1, b fills occlusal2 and c is dropped.
        List<File> occlusalList = scanFiles.stream().filter(t -> t.getType().equals(ScanResultEnum.OCCLUSAL.code)).collect(Collectors.toList());

        // With no occlusal file, both occlusal slots stay as the controller built them.
        if (CollectionUtils.isEmpty(occlusalList)) {
            return;
        }
        data.getOcclusal1().setLocalPath(localPath + occlusalList.get(0).getName()).setName(occlusalList.get(0).getName());
        if (occlusalList.size() >= 2) {
            data.getOcclusal2().setLocalPath(localPath + occlusalList.get(1).getName()).setName(occlusalList.get(1).getName());
        }
    }

    private void putLocalPath(ScanInit data, List<File> scanFiles, ScanResultEnum scanResultEnum, String localPath) {
        if (Objects.isNull(data)) {
            return;
        }
        // The first file whose type equals the enum's code fills the slot; with no match, or a
        // null slot, nothing is changed.
        Optional<File> scanInit = scanFiles.stream().filter(t -> t.getType().equals(scanResultEnum.code)).findFirst();
        scanInit.ifPresent(t -> data.setLocalPath(localPath + t.getName()).setName(t.getName()));
    }
}
