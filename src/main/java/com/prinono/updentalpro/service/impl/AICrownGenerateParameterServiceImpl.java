/*
 * Builds AI crown generation parameters for the crown, inlay and veneer style types of
 * StyleTypeEnum. System rows from the mapper supply defaults. Per-order rows from the repository
 * replace them type by type. save inserts or updates a single order row, found by its order id and
 * type.
 */
package com.prinono.updentalpro.service.impl;

import com.prinono.updentalpro.dao.SysAICrownGenerateParameterMapper;
import com.prinono.updentalpro.enums.StyleTypeEnum;
import com.prinono.updentalpro.pojo.dto.AICrownGenerateParameterDto;
import com.prinono.updentalpro.pojo.entity.AICrownGenerateParameter;
import com.prinono.updentalpro.pojo.entity.SysAICrownGenerateParameter;
import com.prinono.updentalpro.pojo.response.SysAICrownGenerateParameterResp;
import com.prinono.updentalpro.repository.AICrownGenerateParameterRepository;
import com.prinono.updentalpro.service.AICrownGenerateParameterService;
import com.prinono.updentalpro.util.BeanCopierUtil;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * (AICrownGenerateParameter)表服务实现类
 *
 **/
@Service
public class AICrownGenerateParameterServiceImpl implements AICrownGenerateParameterService {

    @Autowired
    private SysAICrownGenerateParameterMapper sysAICrownGenerateParameterMapper;
    @Autowired
    private AICrownGenerateParameterRepository aiCrownGenerateParameterRepository;

    @Override
    public SysAICrownGenerateParameterResp getSys() {
        List<SysAICrownGenerateParameter> all = sysAICrownGenerateParameterMapper.getAll();
        // Rows are keyed by type; Collectors.toMap throws IllegalStateException if two rows share
        // a type.
        Map<Integer, SysAICrownGenerateParameter> collect = all.stream().collect(Collectors.toMap(SysAICrownGenerateParameter::getType, e -> e));
        SysAICrownGenerateParameterResp resp = new SysAICrownGenerateParameterResp();
        // Each field is copied into a DTO from the row whose type equals that enum constant's
        // code.
        resp.setCrown(BeanCopierUtil.copy(collect.get(StyleTypeEnum.TOOTH_FULLCROWN_TYPE.code),AICrownGenerateParameterDto.class));
        resp.setInlay(BeanCopierUtil.copy(collect.get(StyleTypeEnum.TOOTH_INLAY_TYPE.code),AICrownGenerateParameterDto.class));
        resp.setVeneer(BeanCopierUtil.copy(collect.get(StyleTypeEnum.TOOTH_VENEER_TYPE.code),AICrownGenerateParameterDto.class));
        return resp;
    }

    @Override
    public SysAICrownGenerateParameterResp getByOrderId(Long orderId) {
        List<AICrownGenerateParameter> aiCrownGenerateParameters = aiCrownGenerateParameterRepository.oneByOrderId(orderId);
        // As in getSys, two rows of one type for the same order make toMap throw.
        Map<Integer, AICrownGenerateParameter> collect = aiCrownGenerateParameters.stream().collect(Collectors.toMap(AICrownGenerateParameter::getType, e -> e));
        SysAICrownGenerateParameterResp resp = new SysAICrownGenerateParameterResp();
        // The defaults are loaded on every call, even when the order has rows for all three types.
        SysAICrownGenerateParameterResp sys = getSys();
        // Fallback per type: an order with only an inlay row gets its own inlay values plus the
        // system crown and veneer values.
        resp.setCrown(Objects.isNull(collect.get(StyleTypeEnum.TOOTH_FULLCROWN_TYPE.code))? sys.getCrown():BeanCopierUtil.copy(collect.get(StyleTypeEnum.TOOTH_FULLCROWN_TYPE.code),AICrownGenerateParameterDto.class));
        resp.setInlay(Objects.isNull(collect.get(StyleTypeEnum.TOOTH_INLAY_TYPE.code))? sys.getInlay():BeanCopierUtil.copy(collect.get(StyleTypeEnum.TOOTH_INLAY_TYPE.code),AICrownGenerateParameterDto.class));
        resp.setVeneer(Objects.isNull(collect.get(StyleTypeEnum.TOOTH_VENEER_TYPE.code))? sys.getVeneer():BeanCopierUtil.copy(collect.get(StyleTypeEnum.TOOTH_VENEER_TYPE.code),AICrownGenerateParameterDto.class));
        return resp;
    }

    @Override
    public void save(AICrownGenerateParameter aiCrownGenerateParameter) {
        // An existing row for the same order and type decides between update and insert.
        AICrownGenerateParameter before = aiCrownGenerateParameterRepository.oneByOrderIdAndType(aiCrownGenerateParameter.getOrderId(),aiCrownGenerateParameter.getType());
        // On update, the existing id is set on the caller's own object (setId returns it for
        // chaining), so the passed entity is modified. Otherwise it is saved as a new row.
        Boolean b = Objects.nonNull(before)?
                aiCrownGenerateParameterRepository.updateById(aiCrownGenerateParameter.setId(before.getId())):
                aiCrownGenerateParameterRepository.save(aiCrownGenerateParameter);
    }
}
