/*
 * Describes one CAM project archive to fetch from object storage into the local workspace. The
 * source is the temp's cloud URL, the zip path and unzip target sit under the patient's local
 * folder name, the temp version serves as uuid, and the bucket comes from MinIO configuration.
 */
package com.prinono.updentalpro.service.builder;

import com.prinono.updentalpro.config.MinIOConfig;
import com.prinono.updentalpro.pojo.dto.LocalFileDto;
import com.prinono.updentalpro.pojo.entity.Temp;
import com.prinono.updentalpro.service.OrderService;
import com.prinono.updentalpro.util.PathUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LocalFileBuilder {
    @Autowired
    private OrderService orderService;
    @Autowired
    private MinIOConfig minIOConfig;

    /**
     * Both paths come from the same workspace, patient local name and camId, so each cam's zip and
     * its target folder stay paired.
     */
    public LocalFileDto buildCamTemp(Temp temp, Long orderId, Long camId, String workspace ){
        String patientLocalName = orderService.patientLocalName(orderId);
        LocalFileDto localFileDto = new LocalFileDto();
        localFileDto.setOssPath(temp.getCloudUrl());
        localFileDto.setLocalPath(PathUtil.camTempZip(workspace,patientLocalName,camId));
        localFileDto.setZipTarget(PathUtil.camTemp(workspace,patientLocalName,camId));
        localFileDto.setUuid(temp.getVersion());
        // needZip is set to the fixed value 2 for every DTO built here.
        localFileDto.setNeedZip(2);
        localFileDto.setBucket(minIOConfig.getBucket());
        return localFileDto;
    }
}
