/*
 * Builds the pre-auto-CAM view of one blank in three stages. It starts from a field copy of the
 * blank, then adds material, brand, colour and hardness data from the blank's brand and that
 * brand's material class. It next resolves placement and the auto-CAM print image through the
 * blank's cam, and last fills in dimensions from the blank's specification. Every lookup is a
 * separate repository or mapper call, so one build issues several queries.
 */
package com.prinono.updentalpro.service.builder;

import com.prinono.updentalpro.dao.ColorMapper;
import com.prinono.updentalpro.pojo.dto.PreAutoCamBlankDto;
import com.prinono.updentalpro.pojo.entity.AutoCam;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.Cam;
import com.prinono.updentalpro.pojo.entity.CamQueue;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.entity.Specification;
import com.prinono.updentalpro.repository.AutoCamRepository;
import com.prinono.updentalpro.repository.BrandRepository;
import com.prinono.updentalpro.repository.CamQueueRepository;
import com.prinono.updentalpro.repository.CamRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.SpecificationRepository;
import com.prinono.updentalpro.service.AutoCamBatchService;
import com.prinono.updentalpro.util.AssertUtil;
import com.prinono.updentalpro.util.BeanCopierUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BlankBuilder {
    @Autowired
    private BrandRepository brandRepository;
    @Autowired
    private MaterialClassRepository materialClassRepository;
    @Autowired
    private CamQueueRepository camQueueRepository;
    @Autowired
    private CamRepository camRepository;
    @Autowired
    private AutoCamRepository autoCamRepository;
    @Autowired
    private ColorMapper colorMapper;
    @Autowired
    private SpecificationRepository specificationRepository;
    @Autowired
    private AutoCamBatchService autoCamBatchService;

    /**
     * The brand and material-class lookups are checked with AssertUtil.isTrue, and each message
     * carries the id that was looked up. For example, a blank with brand id 12 and no matching
     * brand fails with "brand: 12".
     */
    public PreAutoCamBlankDto buildPreCamBlankDto(Blank blank) {
        PreAutoCamBlankDto blankDto = BeanCopierUtil.copy(blank, PreAutoCamBlankDto.class);
        Brand brand = brandRepository.getById(blank.getBrandId());
        AssertUtil.isTrue(brand != null, "brand: " + blank.getBrandId());
        // The material class is reached through the brand's classId, not through the blank, and
        // that same classId becomes materialId.
        MaterialClass materialClass = materialClassRepository.getById(brand.getClassId());
        AssertUtil.isTrue(materialClass != null, "materialClass: " + brand.getClassId());
        blankDto.setMaterialId(brand.getClassId());
        blankDto.setMaterialName(materialClass.getMaterialName());
        // materialClassName is the raw material name passed through
        // AutoCamBatchService.convertMaterialName, while materialName keeps the unconverted value.
        blankDto.setMaterialClassName(autoCamBatchService.convertMaterialName(materialClass.getMaterialName()));
        blankDto.setBrandName(brand.getName());
        blankDto.setColorName(colorMapper.getColorName_v2(blank.getColorId()));
        // The enlarge scale is stored as its string form, so a scale of 1.2 becomes "1.2".
        blankDto.setEnlargeScale(String.valueOf(blank.getEnlargeScale()));
        blankDto.setHardness(brand.getHardness());
        // A blank with no cam is reported as not placed and gets no print image from this method.
        if(blank.getCamId()==null){
            blankDto.setIsPlaced(Boolean.FALSE);
        }else{
            CamQueue camQueue = camQueueRepository.getOneByCamId(blankDto.getCamId());
            // isPlaced is true exactly when a CamQueue entry exists for the cam. The queue lookup
            // reads camId from the copied DTO, while the cam lookup reads it from the blank.
            blankDto.setIsPlaced(camQueue != null);
            Cam cam = camRepository.getById(blank.getCamId());
            // The print image comes from the AutoCam linked through the cam's orderAutoCamId. When
            // that link is null, printImage is not set here.
            if (cam.getOrderAutoCamId() != null) {
                AutoCam autoCam = autoCamRepository.getById(cam.getOrderAutoCamId());
                blankDto.setPrintImage(autoCam.getImage());
            }
        }

        //组装规格
        Specification sp = specificationRepository.getById(blank.getSpecificationId());
        // Length, width, height, specification id, specification text and alias all come from the
        // Specification row named by the blank's specificationId. They replace whatever the
        // initial copy put in those fields.
        blankDto.setLength(sp.getLength());
        blankDto.setWidth(sp.getWidth());
        blankDto.setHeight(sp.getHeight());
        blankDto.setSpecificationId(sp.getId());
        blankDto.setSpecification(sp.getSpecification());
        blankDto.setAlias(sp.getAlias());
        return blankDto;

    }

}
