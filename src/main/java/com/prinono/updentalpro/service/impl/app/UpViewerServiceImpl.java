/*
 * Prepares launch data for the viewer application. sourceData returns a one-element list whose
 * entry targets UPLink.json under the software folder and carries a viewer DTO with the order's
 * model list and the viewer executable path. Paths are joined with a backslash, so a softPath of
 * C:\UP gives C:\UP\UPLink.json.
 */
package com.prinono.updentalpro.service.impl.app;

import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.software.SoftWare;
import com.prinono.updentalpro.pojo.dto.AppDataDto;
import com.prinono.updentalpro.pojo.dto.SourceDataDto;
import com.prinono.updentalpro.pojo.response.UpViewerDto;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.springframework.stereotype.Service;

/**
 * @ClassName UpViewerServiceImpl
 */
@Service
public class UpViewerServiceImpl extends BaseAbstractAppService {
    private static final String Viewer_exe = "UP3D.Viewer.exe";

    @Override
    public List<AppDataDto> sourceData(SourceDataDto sourceDataDto) {
        List<AppDataDto> list = new ArrayList<>();
        AppDataDto appDataDto = new AppDataDto();
        appDataDto.setPath(sourceDataDto.getSoftPath() + "\\" + "UPLink.json");
        UpViewerDto upViewerDto = buildUpViewerDto(sourceDataDto);
        appDataDto.setData(upViewerDto);
        list.add(appDataDto);
        return list;
    }

    @Override
    public Boolean callBack(String callBackJson) {
        return null;
    }

    @NotNull
    private UpViewerDto buildUpViewerDto(SourceDataDto sourceDataDto) {
        UpViewerDto upViewerDto = new UpViewerDto();
        upViewerDto.setIsRemoveTempDir(false);
        // The model list comes from sourceAbsolutePath, keyed by the order id and root path of the
        // request.
        upViewerDto.setModelList(sourceAbsolutePath(sourceDataDto.getOrderId(), sourceDataDto.getRootPath()));
        // The executable path uses the same backslash join as the JSON file path and ends in
        // UP3D.Viewer.exe.
        upViewerDto.setUpViewPath(sourceDataDto.getSoftPath() + "\\" + Viewer_exe);
        upViewerDto.setUpViewType("1");
        upViewerDto.setUpViewVersion("");
        return upViewerDto;
    }

    @Override
    protected SoftWare type() {
        return SoftWareType.UP_VIEWER;
    }
}
