/*
 * Serves CNC equipment handled through BaseAbstractCncEquipment for the type keys registered
 * below, filling C420EmbrypieceDto-typed responses through the base helpers. The base class builds
 * the current-task and upcoming-list responses. This class supplies the conversion of material
 * records into C420EmbrypieceDto items, including a color lookup and de-duplication.
 */
package com.prinono.chair.saas.uplink.cncServer.serviceImpl;

import com.prinono.chair.saas.uplink.cncServer.interfaces.CncQueueRepository;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.C420EmbrypieceDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EmbryopieceDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EmbryopieceMaterialDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.AboutToBeProcessedResp;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.CurrentProcessiongCAMResp;
import com.prinono.updentalpro.service.ColorService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class C420CncEquipment extends BaseAbstractCncEquipment {

    @Autowired
    private CncQueueRepository cncQueueRepository;

    @Autowired
    private ColorService colorService;

    @Override
    public CurrentProcessiongCAMResp<C420EmbrypieceDto> getCurrentProcessingTaskResp(Long equipmentId) {
        CurrentProcessiongCAMResp<C420EmbrypieceDto> resp = new CurrentProcessiongCAMResp<>();

        // The new response is handed to the base helper with the equipment id and then returned as
        // that helper left it.
        baseHandleCurrentProcessiongCamResp(resp, equipmentId);

        return resp;
    }

    @Override
    public AboutToBeProcessedResp<C420EmbrypieceDto> getAboutToBeProcessedList(Long equipmentId) {
        AboutToBeProcessedResp<C420EmbrypieceDto> resp = new AboutToBeProcessedResp<>();

        baseHandleAboutToBeProcessedList(resp, equipmentId);

        return resp;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected <T extends EmbryopieceDto> List<T> convertEmbryopieceDtos2(List<EmbryopieceMaterialDto> embryopieceMaterialDtos) {
        List<C420EmbrypieceDto> c420EmbrypieceDtos = new ArrayList<>();
        for (EmbryopieceMaterialDto e : embryopieceMaterialDtos) {
            C420EmbrypieceDto c420EmbrypieceDto = new C420EmbrypieceDto();
            // A blank clip, or the literal text "null" in any letter case, becomes a null jig
            // number.
            c420EmbrypieceDto.setJigNumber(StringUtils.isBlank(e.getClip()) || "null".equalsIgnoreCase(e.getClip()) ? null : e.getClip());
            c420EmbrypieceDto.setId(e.getId());
            c420EmbrypieceDto.setMaterialName(e.getMaterialName());
            c420EmbrypieceDto.setColorName(e.getColor());
            c420EmbrypieceDto.setSpecification(e.getMaterialDescription());//规格
            c420EmbrypieceDto.setAlias(e.getAlias());
            c420EmbrypieceDto.setImage(e.getImage());
            c420EmbrypieceDto.setColorId(e.getColorId());
            // One color lookup is made per input record, using the color id just copied.
            c420EmbrypieceDto.setColorInfo(colorService.getColorById(c420EmbrypieceDto.getColorId()));
            c420EmbrypieceDto.setMaterialId(e.getMaterialId());
            // The enlarge scale passes through handBigDecimal rather than being copied directly.
            c420EmbrypieceDto.setEnlargeScale(handBigDecimal(e.getEnlargeScale()));
            c420EmbrypieceDto.setBatch(e.getBatch());
            c420EmbrypieceDto.setBrandId(e.getBrandId());
            c420EmbrypieceDto.setBrandName(e.getBrandName());
            c420EmbrypieceDto.setType(e.getType());
            c420EmbrypieceDtos.add(c420EmbrypieceDto);
        }
        // Duplicates are removed by the DTO's equals, keeping first-seen order; the unchecked cast
        // relies on callers expecting C420EmbrypieceDto elements.
        return (List<T>) c420EmbrypieceDtos.stream().distinct().collect(Collectors.toList());
    }

    public void afterPropertiesSet() throws Exception {
        // Registers this one bean under five type keys through the inherited register, so each of
        // 2, 8, 12, 13 and 11 resolves to this handler.
        register("2", this);
        register("8", this);
        register("12", this);
        register("13", this);
        register("11", this);
    }
}
