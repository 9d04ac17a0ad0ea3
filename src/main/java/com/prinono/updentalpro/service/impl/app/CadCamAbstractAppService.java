/*
 * Adds chairside launch files to the CAD source data. An UPLinkChair file is always added, and an
 * UPLinkCamInfo file is added for every software type except the crown generator. The CAM info
 * lists each non-external tooth of the order with its color, material name and brand id, plus the
 * server origin, the upload callback type and the CAM equipment list. Building it fails if any
 * tooth has material id 1, or if no registered mill is of type C42 or P42Plus. Subclasses decide
 * what the chair file holds.
 */
package com.prinono.updentalpro.service.impl.app;

import com.prinono.updentalpro.dao.ColorMapper;
import com.prinono.updentalpro.enums.EquipmentType;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.enums.TaskType;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.pojo.dto.AppDataDto;
import com.prinono.updentalpro.pojo.dto.SourceDataDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SerachToothDto;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.response.design.UPLinkCamInfo;
import com.prinono.updentalpro.pojo.response.design.UPLinkChair;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.MillEquipmentRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.CadCamService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class CadCamAbstractAppService extends BaseCadAbstractAppService {

    private static final String UPLINKCHAIR_JSON = "UPLinkChair.json";
    private static final String UPLINKCAMINFO_JSON = "UPLinkCamInfo.json";

    @Autowired
    private ToothRepository toothRepository;
    @Autowired
    private MaterialClassRepository materialClassRepository;
    @Autowired
    private ColorMapper colorMapper;
    @Autowired
    private HttpServletRequest request;
    @Autowired
    private CadCamService cadCamService;
    @Autowired
    private MillEquipmentRepository millEquipmentRepository;

    @Override
    public Object cadType() {
        return "0";
    }

    @Override
    public List<AppDataDto> sourceData(SourceDataDto sourceData) {
        List<AppDataDto> appDataDtos = super.sourceData(sourceData);
        // The chair file is added for every software type that extends this class.
        appDataDtos.add(upLinkChair(sourceData.getRootPath(), sourceData.getOrderId(), sourceData.getProcessFile()));
        // The crown generator skips CAM info, so its jobs never go through the material or mill
        // checks below.
        if (!sourceData.getSoftWareType().equals(SoftWareType.CROWN_GENERATOR.getCode())) {
            appDataDtos.add(upLinkCamInfo(sourceData.getRootPath(), sourceData.getOrderId()));
        }
        return appDataDtos;
    }

    final protected AppDataDto upLinkChair(String rootPath, Long orderId, Integer processFile) {
        AppDataDto appDataDto = new AppDataDto();
        // Both JSON files are written into the order's source folder for this software type.
        appDataDto.setPath(sourceAbsolutePath(orderId, rootPath) + UPLINKCHAIR_JSON);
        appDataDto.setData(buildUpLinkChair(orderId, processFile));
        return appDataDto;
    }

    final protected AppDataDto upLinkCamInfo(String rootPath, Long orderId) {
        AppDataDto appDataDto = new AppDataDto();
        appDataDto.setPath(sourceAbsolutePath(orderId, rootPath) + UPLINKCAMINFO_JSON);
        appDataDto.setData(buildUpLinkCamInfo(orderId));
        // This runs after buildUpLinkCamInfo, so a forbidden material is reported before a missing
        // mill. The equipment check scans every mill record and needs at least one C42 or P42Plus.
        if (millEquipmentRepository.list().stream().noneMatch(t -> Arrays.asList(EquipmentType.C42.type, EquipmentType.P42Plus.type).contains(t.getEquipmentType()))) {
            throw new BusinessRuntimeException(StateCodeEnum.There_is_no_such_thing_as_C420_or_C42Plus);
        }
        return appDataDto;
    }

    abstract protected UPLinkChair buildUpLinkChair(Long orderId, Integer processFile);


    private UPLinkCamInfo buildUpLinkCamInfo(Long orderId) {
        UPLinkCamInfo upLinkCamInfo = new UPLinkCamInfo();
        // Only teeth not marked external are included in the CAM file.
        List<Tooth> teeth = toothRepository.listByCondition(new SerachToothDto().setOrderId(orderId).setIsExternal(false));
        // One tooth with material id 1 aborts the whole file rather than being skipped.
        if (teeth.stream().anyMatch(t -> t.getMaterialId().equals(1L))) {
            throw new BusinessRuntimeException(StateCodeEnum.STARTING_CADCAM_CONTAINS_DISK_ZIRCONIA);
        }
        List<UPLinkCamInfo.MaterialColorResp> toothList = new ArrayList<>();
        for (Tooth tooth : teeth) {
            UPLinkCamInfo.MaterialColorResp materialColorResp = new UPLinkCamInfo.MaterialColorResp();
            materialColorResp.setTooth(tooth.getNumber());
            // Each tooth costs one color lookup and one material lookup.
            materialColorResp.setColor(colorMapper.getSingleColorNameById(tooth.getColorId()));
            materialColorResp.setMaterial(materialClassRepository.getById(tooth.getMaterialId()).getMaterialName());
            materialColorResp.setMaterialId(tooth.getBrandId());
            toothList.add(materialColorResp);
        }
        upLinkCamInfo.setNcCallBackType(TaskType.CAM_C420_UPLOAD.code);
        upLinkCamInfo.setToothList(toothList);
        upLinkCamInfo.setOrigin(request.getRequestURL().toString().replaceAll(request.getRequestURI().substring(1),""));
        // Relative path that pairs with the origin above.
        upLinkCamInfo.setPath("cloudServer/cloud/cadcam/");
        upLinkCamInfo.setStrategyMachines(cadCamService.searchCamEquipmentV2());
        return upLinkCamInfo;
    }


}
