/*
 * Analyser variant that keeps the inherited configuration file generation but replaces callback
 * handling. Its callBack stores the whole callback payload as one UpAnalyserJson row and closes
 * the UP_ANALYSER workflow step. The base steps for result files, temp records, insertion
 * directions and scheme description are never run.
 */
package com.prinono.updentalpro.service.impl.app;

import com.alibaba.fastjson.JSON;
import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.software.SoftWare;
import com.prinono.updentalpro.pojo.dto.ModelFileDto;
import com.prinono.updentalpro.pojo.dto.callback.UPAnalyserCallBack;
import com.prinono.updentalpro.pojo.dto.callback.UPAnalyserDto;
import com.prinono.updentalpro.pojo.entity.UpAnalyserJson;
import com.prinono.updentalpro.repository.UpAnalyserJsonRepository;
import com.prinono.updentalpro.service.WorkFlowService;
import com.prinono.updentalpro.util.DateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UPAnalyserServiceImpl extends OrthoAbstractAppService {

    @Autowired
    private UpAnalyserJsonRepository upAnalyserJsonRepository;

    /**
     * Declared here because the base class keeps its own WorkFlowService reference private.
     */
    @Autowired
    private WorkFlowService workFlowService;

    @Override
    protected SoftWare type() {
        return SoftWareType.UP_ANALYSER;
    }

    @Override
    public Boolean callBack(String callBackJson) {
        // The payload object from the callback is stored as-is on the new row, with the order id
        // copied from it and the current time as the creation time.
        UPAnalyserCallBack upAnalyserCallBack = JSON.parseObject(callBackJson, UPAnalyserCallBack.class);
        UpAnalyserJson upAnalyserJson = new UpAnalyserJson();
        UPAnalyserDto uPAnalyserDto = upAnalyserCallBack.getCallBack();
        upAnalyserJson.setOrderId(uPAnalyserDto.getOrderId());
        upAnalyserJson.setUpAnalyserJson(uPAnalyserDto);
        upAnalyserJson.setGmtCreate(DateUtil.getNowTime());
        upAnalyserJson.setIsDelete(true);
        upAnalyserJsonRepository.save(upAnalyserJson);
        // The flow record type is fixed to UP_ANALYSER rather than derived from type(), unlike the
        // base callBack.
        workFlowService.endSoftWare(uPAnalyserDto.getOrderId(), FlowRecordTypeEnum.UP_ANALYSER);
        return true;
    }

    @Override
    protected Long saveFileExt(Long fileId, ModelFileDto modelFileDto) {
        return null;
    }


}
