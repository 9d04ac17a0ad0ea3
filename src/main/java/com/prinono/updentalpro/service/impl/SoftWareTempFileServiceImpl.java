/*
 * Records which design software an order used as a temp-file row, and reports it back. Saving
 * stores the order id, software resource code, source model ids and current time. Reading finds
 * the order's row for either crown-design resource and, when the row points to a temp entry, adds
 * that entry's host name.
 */
package com.prinono.updentalpro.service.impl;

import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.pojo.entity.SoftWareTempFile;
import com.prinono.updentalpro.pojo.entity.Temp;
import com.prinono.updentalpro.pojo.response.DesignSoftWareResp;
import com.prinono.updentalpro.repository.SoftWareTempFileRepository;
import com.prinono.updentalpro.repository.TempRepository;
import com.prinono.updentalpro.service.SoftWareTempFileService;
import com.prinono.updentalpro.util.DateUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 描述：软件临时文件
 */
@Service
public class SoftWareTempFileServiceImpl implements SoftWareTempFileService {


    @Autowired
    private SoftWareTempFileRepository softWareTempFileRepository;

    @Autowired
    private TempRepository tempRepository;

    /**
     * 获取设计软件
     */
    @Override
    public DesignSoftWareResp getDesignSoftWare(Long orderId) {
        DesignSoftWareResp resp = new DesignSoftWareResp();
        SoftWareTempFile softWareTempFile = softWareTempFileRepository.oneByOrderIdAndResources(orderId, Arrays.asList(SoftWareType.CROWN_GENERATOR.getCode(), SoftWareType.AI_CROWN.getCode()));
        if (Objects.isNull(softWareTempFile)) {
            return resp;
        }
        resp.setSoftWareType(softWareTempFile.getResource());
        if (Objects.nonNull(softWareTempFile.getTempId())) {
            resp.setHostName(((Temp) tempRepository.getById(softWareTempFile.getTempId())).getHost());
        }
        return resp;
    }

    @Override
    public Long saveSoftWareTempFile(Long orderId, Integer resource, List<Long> sourceModelIds) {
        SoftWareTempFile softWareTempFile = new SoftWareTempFile();
        softWareTempFile.setOrderId(orderId);
        softWareTempFile.setCreateTime(DateUtil.getNowTime());
        softWareTempFile.setResource(resource);
        softWareTempFile.setSourceModelIds(sourceModelIds);
        softWareTempFileRepository.save(softWareTempFile);
        return softWareTempFile.getId();
    }

}
