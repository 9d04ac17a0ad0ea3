/*
 * Serves as the abstract base for type-53 CNC equipment, fixing the embryopiece type of its
 * responses to TypeOf53EmbryopieceDto. Its two response methods create an empty response and leave
 * the filling to inherited base handlers. It also converts material records into type-53
 * embryopiece entries, adding color details from the color service.
 */
package com.prinono.chair.saas.uplink.cncServer.serviceImpl;

import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EmbryopieceDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EmbryopieceMaterialDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.TypeOf53EmbryopieceDto;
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
public abstract class TypeOf53CncEquipment extends BaseAbstractCncEquipment {
    @Autowired
    private ColorService colorService;

    /**
     * Returns a new response filled in place by the inherited base handler for the current task.
     */
    @Override
    public CurrentProcessiongCAMResp<TypeOf53EmbryopieceDto> getCurrentProcessingTaskResp(Long equipmentId) {
        CurrentProcessiongCAMResp<TypeOf53EmbryopieceDto> resp = new CurrentProcessiongCAMResp<>();
        baseHandleCurrentProcessiongCamResp(resp, equipmentId);
        return resp;
    }

    @Override
    public AboutToBeProcessedResp<TypeOf53EmbryopieceDto> getAboutToBeProcessedList(Long equipmentId) {
        AboutToBeProcessedResp<TypeOf53EmbryopieceDto> resp = new AboutToBeProcessedResp<>();
        baseHandleAboutToBeProcessedList(resp, equipmentId);
        return resp;
    }

    /**
     * Creates one entry per material, then removes entries that are equal under
     * TypeOf53EmbryopieceDto's equals, keeping encounter order. The unchecked cast means callers
     * must expect TypeOf53EmbryopieceDto elements.
     */
    @Override
    protected <T extends EmbryopieceDto> List<T> convertEmbryopieceDtos2(List<EmbryopieceMaterialDto> materialDtos) {
        List<TypeOf53EmbryopieceDto> otherEmbrypieceDtos = new ArrayList<>();

        for (EmbryopieceMaterialDto materialDto : materialDtos) {
            TypeOf53EmbryopieceDto otherEmbrypieceDto = new TypeOf53EmbryopieceDto();
            otherEmbrypieceDto.setId(materialDto.getId());
            // A clip that is blank or the text "null" in any case, such as "NULL" or " ", becomes
            // a null jig number.
            otherEmbrypieceDto.setJigNumber(StringUtils.isBlank(materialDto.getClip()) || "null".equalsIgnoreCase(materialDto.getClip())
                    ? null : materialDto.getClip());
            otherEmbrypieceDto.setImage(materialDto.getImage());
            // The entry is added before the later setters run, and they change the same object, so
            // the list sees every field.
            otherEmbrypieceDtos.add(otherEmbrypieceDto);
            otherEmbrypieceDto.setMaterialId(materialDto.getMaterialId());
            otherEmbrypieceDto.setMaterialName(materialDto.getMaterialName());
            otherEmbrypieceDto.setBrandId(materialDto.getBrandId());
            otherEmbrypieceDto.setBrandName(materialDto.getBrandName());
            otherEmbrypieceDto.setColorId(materialDto.getColorId());
            otherEmbrypieceDto.setColorName(materialDto.getColor());
            // Calls the color service once per material, using the color id copied just above.
            otherEmbrypieceDto.setColorInfo(colorService.getColorById(otherEmbrypieceDto.getColorId()));
            otherEmbrypieceDto.setSpecification(materialDto.getMaterialDescription());
            otherEmbrypieceDto.setAlias(materialDto.getAlias());
            otherEmbrypieceDto.setEnlargeScale(handBigDecimal(materialDto.getEnlargeScale()));
            otherEmbrypieceDto.setBatch(materialDto.getBatch());
            otherEmbrypieceDto.setType(materialDto.getType());
        }
        return (List<T>) otherEmbrypieceDtos.stream().distinct().collect(Collectors.toList());
    }
}
