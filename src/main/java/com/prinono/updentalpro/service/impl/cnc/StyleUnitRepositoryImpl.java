/*
 * Bridges the local Tooth records and the CNC uplink's TradeStyleUnitDto by implementing
 * StyleUnitRepository. Reads go through ToothRepository and are mapped field by field, with the
 * tooth status folded into CAM and CNC progress codes. Writes map each DTO back to a Tooth and
 * update the teeth in one batch by id. groupByFullOrderId reads FileRepository instead and builds
 * one zero-filled DTO per file of an order.
 */
package com.prinono.updentalpro.service.impl.cnc;

import com.prinono.chair.saas.uplink.cncServer.interfaces.StyleUnitRepository;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.TradeStyleUnitDto;
import com.prinono.updentalpro.enums.ToothStatusEnum;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.ToothRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
public class StyleUnitRepositoryImpl implements StyleUnitRepository {

    @Autowired
    private ToothRepository toothRepository;

    @Autowired
    private FileRepository fileRepository;

    @Override
    public List<TradeStyleUnitDto> listByIds(Set<Long> styleUnitIds) {
        // A null or empty id set returns an empty list without querying, and so does a query that
        // finds no teeth.
        if (!CollectionUtils.isEmpty(styleUnitIds)) {
            List<Tooth> teeth = toothRepository.getByIds(styleUnitIds);
            if (!CollectionUtils.isEmpty(teeth)) {
                // Each tooth becomes one DTO, kept in the order the repository returned them, and
                // a null tooth becomes a null entry rather than being dropped.
                return teeth.stream()
                        .map(this::ToothConvertTradeStyleUnitDto)
                        .collect(Collectors.toList());
            }
        }
        return Collections.emptyList();
    }

    /**
     * Maps order id to tradeinfoId, number to tooth, brand id to finish material id and repair
     * type to style type; equipment and audit fields are not set here.
     */
    private TradeStyleUnitDto ToothConvertTradeStyleUnitDto(Tooth tooth) {
        if (ObjectUtils.isEmpty(tooth)) {
            return null;
        }
        TradeStyleUnitDto styleUnitDto = new TradeStyleUnitDto();
        styleUnitDto.setId(tooth.getId());
        styleUnitDto.setTradeinfoId(tooth.getOrderId());
        styleUnitDto.setTooth(tooth.getNumber());
        styleUnitDto.setFinishMaterialId(tooth.getBrandId());
        // Only the material id is carried over, so the name is always sent as an empty string.
        styleUnitDto.setFinishMaterialName("");
        styleUnitDto.setColorId(tooth.getColorId());
        styleUnitDto.setStyleType(tooth.getRepairType());

        // CAM/CNC progress from the tooth status: 0 not started, 1 in progress, 2 done
        styleUnitDto.setCamStatus((tooth.getStatus() != null && tooth.getStatus() > 5) ? (tooth.getStatus() == 6 ? 1 : 2) : 0);
        // Status 8 gives CNC 1 and anything above 8 gives 2; for example status 7 gives camStatus
        // 2 but cncStatus 0, and a null status gives 0 for both.
        styleUnitDto.setCncStatus((tooth.getStatus() != null && tooth.getStatus() > 7) ? (tooth.getStatus() == 8 ? 1 : 2) : 0);

        return styleUnitDto;
    }

    @Override
    public void updateBatchById(List<TradeStyleUnitDto> tradeStyleUnitDtos) {
        // Null or empty input returns at once, so the repository is never called.
        if (CollectionUtils.isEmpty(tradeStyleUnitDtos)) {
            return;
        }
        List<Tooth> teeth = tradeStyleUnitDtos.stream()
                .map(this::TradeStyleUnitDtoConvertTooth)
                .collect(Collectors.toList());

        toothRepository.updateBatchByIds(teeth);
    }

    /**
     * Reverses the read mapping, but camStatus and the equipment fields are not read back, and the
     * status comes only from cncStatus.
     */
    private Tooth TradeStyleUnitDtoConvertTooth(TradeStyleUnitDto tradeStyleUnitDto) {
        if (ObjectUtils.isEmpty(tradeStyleUnitDto)) {
            return null;
        }

        Tooth tooth = new Tooth();
        tooth.setId(tradeStyleUnitDto.getId());
        tooth.setOrderId(tradeStyleUnitDto.getTradeinfoId());
        tooth.setNumber(tradeStyleUnitDto.getTooth());
        tooth.setBrandId( tradeStyleUnitDto.getFinishMaterialId());
        tooth.setColorId(tradeStyleUnitDto.getColorId());
        tooth.setRepairType(tradeStyleUnitDto.getStyleType());
        // cncStatus 1 maps to IN_MILLING and any other nonzero value maps to FINISH; null or 0
        // leaves the status null, so cncStatus 2 gives ToothStatusEnum.FINISH.code.
        Integer status = null != tradeStyleUnitDto.getCncStatus() && 0 != tradeStyleUnitDto.getCncStatus() ? (tradeStyleUnitDto.getCncStatus() == 1  ? ToothStatusEnum.IN_MILLING.code : ToothStatusEnum.FINISH.code) : null;
        tooth.setStatus(status);
        return tooth;
    }

    @Override
    public Map<Long, List<TradeStyleUnitDto>> groupByOrderIds(Collection<Long> orderIds) {
        if (CollectionUtils.isEmpty(orderIds)) {
            return Collections.emptyMap();
        }
        // Keys are order ids taken from tradeinfoId, and an order with no teeth gets no entry in
        // the map.
        List<Tooth> teeth = toothRepository.listByOrderIds(orderIds);

        return teeth.stream()
                .map(this::ToothConvertTradeStyleUnitDto)
                .collect(Collectors.groupingBy(tradeStyleUnitDto -> tradeStyleUnitDto != null ? tradeStyleUnitDto.getTradeinfoId() : null));

    }

    /**
     *随便造假数据
     */
    @Override
    public List<TradeStyleUnitDto> groupByFullOrderId(Long orderId) {
        // Adds one entry per file of the order with every field zero, empty or false, and copies
        // nothing from the file, so only the count of entries varies.
        List<TradeStyleUnitDto> list = new ArrayList<>();
        List<File> files = fileRepository.listByOrderId(orderId);
        for(File file : files){
            TradeStyleUnitDto tradeStyleUnitDto = new TradeStyleUnitDto();
            tradeStyleUnitDto.setId(0L);
            tradeStyleUnitDto.setTradeinfoId(0L);
            tradeStyleUnitDto.setTooth("");
            tradeStyleUnitDto.setFinishMaterialId(0L);
            tradeStyleUnitDto.setFinishMaterialName("");
            tradeStyleUnitDto.setColorId(0L);
            tradeStyleUnitDto.setStyleType(0);
            tradeStyleUnitDto.setEquipmentId(0L);
            tradeStyleUnitDto.setEquipmentName("");
            tradeStyleUnitDto.setCamStatus(0);
            tradeStyleUnitDto.setCncStatus(0);
            tradeStyleUnitDto.setIsOutModel(0L);
            tradeStyleUnitDto.setModifiedUserId(0L);
            tradeStyleUnitDto.setGmtModified(0);
            tradeStyleUnitDto.setCreateUserId(0L);
            tradeStyleUnitDto.setGmtCreate(0);
            tradeStyleUnitDto.setIsExternalFile(false);
            list.add(tradeStyleUnitDto);
        }

        return list;
    }
}
