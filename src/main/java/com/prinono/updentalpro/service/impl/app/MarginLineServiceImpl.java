/*
 * Margin-line variant of the orthodontic app service. It adds one extra input entry,
 * BusinessInfo.json under the order's source path, to the base source data. That entry describes
 * the order's non-external teeth, the tooth notation, the margin-line model file name, and which
 * teeth need identification. Saved model files get a FileExt that records the margin-line tooth
 * id.
 */
package com.prinono.updentalpro.service.impl.app;

import com.prinono.updentalpro.enums.GenreEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.software.SoftWare;
import com.prinono.updentalpro.pojo.dto.AppDataDto;
import com.prinono.updentalpro.pojo.dto.ModelFileDto;
import com.prinono.updentalpro.pojo.dto.SourceDataDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SerachToothDto;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.response.MarginLineResp;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.StartAppService;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MarginLineServiceImpl extends OrthoAbstractAppService {
    /**
     * File name appended to the order's source directory for the extra business-info entry.
     */
    private static final String BusinessInfo = "BusinessInfo.json";

    @Autowired
    private ToothRepository toothRepository;

    @Autowired
    private FileExtRepository fileExtRepository;

    @Autowired
    private OrderRepository orderRepository;

    @Autowired
    private StartAppService startAppService;

    @Autowired
    private FileRepository fileRepository;

    @Override
    public List<AppDataDto> sourceData(SourceDataDto sourceDataDto) {
        // The base list must be mutable, because the business-info entry is added to it in place.
        List<AppDataDto> list = super.sourceData(sourceDataDto);
        list.add(businessInfo(sourceDataDto.getRootPath(), sourceDataDto.getOrderId()));
        return list;
    }

    @Override
    protected Long saveFileExt(Long fileId, ModelFileDto modelFileDto) {
        FileExt fileExt = new FileExt();
        fileExt.setFileId(fileId);
        // Records which tooth the model file's margin line belongs to, taken from the DTO's teeth
        // id.
        fileExt.setMarginLineTooth(modelFileDto.getTeethId());
        fileExtRepository.save(fileExt);
        return fileExt.getFileId();
    }

    private AppDataDto businessInfo(String rootPath, Long orderId) {
        AppDataDto appDataDto = new AppDataDto();
        appDataDto.setPath(sourceAbsolutePath(orderId, rootPath) + BusinessInfo);
        // Only teeth with isExternal false are described.
        List<Tooth> teeth = toothRepository.listByCondition(new SerachToothDto().setOrderId(orderId).setIsExternal(false));

        MarginLineResp marginLineResp = new MarginLineResp();
        // Defaults to "FDI" and is replaced only when the order has a genre code, which is
        // upper-cased with Locale.ROOT so the result does not depend on the system locale.
        marginLineResp.setNotationType("FDI");
        Order order = orderRepository.getById(orderId);
        if (Objects.nonNull(order.getIfGenre())) {
            marginLineResp.setNotationType(GenreEnum.getByCode(order.getIfGenre()).msg.toUpperCase(Locale.ROOT));
        }
        File file = startAppService.marginLineModel(orderId);
        // When no margin-line model file is found, an empty name is sent instead of null.
        marginLineResp.setMarginLine(Objects.isNull(file) ? "" : file.getName());
        // A tooth number with commas becomes a list, so "11,12" gives [11, 12], while "21" gives
        // the single Integer 21. Non-numeric parts throw NumberFormatException.
        marginLineResp.setTeethInfo(teeth.stream().map(t ->
                new MarginLineResp.TeethInfo(
                        t.getNumber().contains(",") ? Arrays.stream(t.getNumber().split(",")).map(Integer::valueOf).collect(Collectors.toList()) : Integer.valueOf(t.getNumber()), t.getRepairType())
        ).collect(Collectors.toList()));


        // Collects the tooth values of entries whose needIdentify flag is set, parsing each from
        // its string form. The Set drops duplicates.
        marginLineResp.setToBeEditedFid(marginLineResp.getTeethInfo().stream().filter(MarginLineResp.TeethInfo::getNeedIdentify).map(MarginLineResp.TeethInfo::getTooth).map(o-> Integer.valueOf(o.toString())).collect(Collectors.toSet()));
        appDataDto.setData(marginLineResp);
        return appDataDto;
    }

    @Override
    protected SoftWare type() {
        return SoftWareType.MARGIN_LINE;
    }
}
