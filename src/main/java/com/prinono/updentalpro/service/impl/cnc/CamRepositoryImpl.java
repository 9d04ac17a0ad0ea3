/*
 * Serves the CNC server's cam reads from the cam service, turning each Cam into a TradeCamDto with
 * an image taken from the cam's newest blank history. Lookups by one id and by many ids share the
 * same assembly step, so each cam costs one extra history query.
 */
package com.prinono.updentalpro.service.impl.cnc;

import com.prinono.chair.saas.uplink.cncServer.interfaces.CamRepository;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.TradeCamDto;
import com.prinono.updentalpro.pojo.entity.BlankHistory;
import com.prinono.updentalpro.pojo.entity.Cam;
import com.prinono.updentalpro.service.BlankHistoryService;
import com.prinono.updentalpro.service.CamService;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * @ClassName CamRepositoryImpl
 */
@Service
public class CamRepositoryImpl implements CamRepository {

    @Autowired
    private CamService camService;

    @Autowired
    private BlankHistoryService blankHistoryService;

    @Override
    public TradeCamDto getById(Long camId) {
        Cam cam = camService.getById(camId);
        return structureTradeCamDto(cam);
    }

    @Override
    public void updateById(TradeCamDto camDto) {
    }

    @Override
    public List<TradeCamDto> listByIds(Collection<Long> camIds) {
        // A null or empty id collection returns an immutable empty list without querying.
        if (CollectionUtils.isEmpty(camIds)) return Collections.emptyList();

        List<Cam> cams = camService.getByIds(camIds);
        return cams.stream().map(this::structureTradeCamDto).collect(Collectors.toList());
    }

    @Override
    public void clearSilo(Long camId) {

    }

    @Override
    public void updateBatchByIds(List<TradeCamDto> camDtos) {

    }

    @Override
    public void removeEquipment(Collection<Long> camIds, EquipmentDto equipment) {

    }

    @Override
    public void bindEquipments(Collection<Long> camIds, EquipmentDto equipment) {

    }

    /*
      组装
    */
    private TradeCamDto structureTradeCamDto(Cam cam) {
        TradeCamDto camDto = new TradeCamDto();
        // Id, type and name (stored as otherName) are copied straight from the cam.
        camDto.setId(cam.getId());
        camDto.setOtherName(cam.getName());
        camDto.setType(cam.getType());
        // One history lookup is made per cam; when none exists, the image is left unset.
        Optional<BlankHistory> blankHistoryOptional = blankHistoryService.getNewestByCamId(cam.getId());
        if (blankHistoryOptional.isPresent()) {
            // The after picture is used unless it is null, empty or whitespace, in which case the
            // pre picture is used, and that may itself be blank. For example, an after picture of
            // " " and a pre picture of "a.png" gives "a.png".
            BlankHistory blankHistory = blankHistoryOptional.get();
            // 获取image路径
            camDto.setImage(StringUtils.isBlank(blankHistory.getAfterPicture()) ? blankHistory.getPrePicture() : blankHistory.getAfterPicture());
        }
        return camDto;
    }
}
