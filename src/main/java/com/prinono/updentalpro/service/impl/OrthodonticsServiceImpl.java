/*
 * Builds the invisible-orthodontics animation list for an order. It fetches the order's animation
 * files from FileService and looks up their extension rows in one batch keyed by file id. Each
 * file then becomes a response with an https cloud path, name, step, scan type and file extension.
 */
package com.prinono.updentalpro.service.impl;

import com.prinono.chair.saas.uplink.cncServer.interfaces.FileOpreation;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.response.InvisibleOrthodonticAnimationResp;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.service.FileService;
import com.prinono.updentalpro.service.OrthodonticsService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class OrthodonticsServiceImpl implements OrthodonticsService {

    @Autowired
    private FileService fileService;

    @Autowired
    private FileOpreation fileOpreation;

    @Autowired
    private FileExtRepository fileExtRepository;

    @Override
    public List<InvisibleOrthodonticAnimationResp> getInvisibleOrthodonticAnimation(Long orderId) {
        List<File> orthoAnimation = fileService.getOrthoAnimation(orderId);
        // The batch lookup runs before the empty check, so an order with no files sends an empty
        // id list.
        Map<Long, FileExt> extMap = fileExtRepository.mapByFileIds(orthoAnimation.stream().map(File::getId).collect(Collectors.toList()));
        List<InvisibleOrthodonticAnimationResp> result = new ArrayList<>();
        if (CollectionUtils.isEmpty(orthoAnimation)) {
            return Collections.emptyList();
        }
        for (File model : orthoAnimation) {
            InvisibleOrthodonticAnimationResp resp = new InvisibleOrthodonticAnimationResp();
            resp.setCloudPath(fileOpreation.httpsPathSplicing(model.getCloudUrl()));
            resp.setName(model.getName());
            FileExt ext = extMap.get(model.getId());
            // The step stays null when a file has no extension row.
            resp.setStep(Optional.ofNullable(ext).map(FileExt::getStep).orElse(null));
            resp.setScanType(model.getType());
            // Takes the text after the last dot, e.g. "x/model.stl" gives "stl". With no dot,
            // lastIndexOf returns -1 and the whole path is kept.
            resp.setExtension(Optional.ofNullable(resp.getCloudPath())
                    .map(e -> e.substring(e.lastIndexOf(".") + 1))
                    .orElse(null));
            result.add(resp);
        }
        return result;
    }
}
