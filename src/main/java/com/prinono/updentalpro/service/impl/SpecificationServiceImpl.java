/*
 * Turns stored blanks into SysEmbryopieceDto records by joining each blank with its specification,
 * brand, material class and color, and guards deletion of a specification. The single-blank path
 * loads each related row by id. The list path collects the distinct ids first, loads each table
 * once and indexes the rows by id. It then builds one DTO per blank, filling the shape-specific
 * fields chosen by the requested type. Deletion checks the specification's blanks before it checks
 * the brand's specification count.
 */
package com.prinono.updentalpro.service.impl;

import com.prinono.updentalpro.dao.ColorMapper;
import com.prinono.updentalpro.enums.BlankShapeEnum;
import com.prinono.updentalpro.enums.BlankUsageStatusEnum;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.pojo.dto.SysEmbryopieceDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchBlankDto;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.entity.Specification;
import com.prinono.updentalpro.pojo.response.ColorResponse;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.BrandRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.SpecificationRepository;
import com.prinono.updentalpro.service.ColorService;
import com.prinono.updentalpro.service.SpecificationService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SpecificationServiceImpl implements SpecificationService {

    @Autowired
    private SpecificationRepository specificationRepository;
    @Autowired
    private BrandRepository brandRepository;
    @Autowired
    private MaterialClassRepository materialClassRepository;
    @Autowired
    private ColorMapper colorMapper;
    @Autowired
    private BlankRepository blankRepository;

    @Autowired
    private ColorService colorService;

    /**
     * Makes one lookup per related table, so it suits a single blank, while getSpecifications
     * batches the loads. The blank's specification, brand, material and color ids must all
     * resolve, since each loaded object is dereferenced without a check.
     */
    @Override
    public SysEmbryopieceDto getSpecification(Blank blank) {

        Specification specification = specificationRepository.getById(blank.getSpecificationId());
        Brand brand = brandRepository.getById(blank.getBrandId());
        MaterialClass materialClass = materialClassRepository.getById(blank.getMaterialId());
        SysEmbryopieceDto sysEmbryopieceDto = new SysEmbryopieceDto();
        sysEmbryopieceDto.setSpecification(specification.getSpecification());
        sysEmbryopieceDto.setSummaryName(specification.getSpecification());
        sysEmbryopieceDto.setType(specification.getType());
        sysEmbryopieceDto.setHeight(specification.getHeight());
        // Thickness is filled from the specification's height, so here it always equals the height
        // field.
        sysEmbryopieceDto.setThickness(specification.getHeight());
        sysEmbryopieceDto.setDiameter(specification.getDiameter());
        sysEmbryopieceDto.setHasSteps(brand.getHasStep());
        sysEmbryopieceDto.setEnlargeScale(blank.getEnlargeScale());
        // SinteringMetal is reported in its hyphenated form, others use the part before the first "-"
        if (materialClass.getMaterialName().equals("SinteringMetal")){
            sysEmbryopieceDto.setSysMaterialName("Sintering-Metal");
        } else {
            // A name is cut at its first hyphen: "ABC-XYZ" yields "ABC", and a name with no hyphen
            // is kept whole.
            sysEmbryopieceDto.setSysMaterialName(materialClass.getMaterialName().split("-")[0]);
        }
        // Color comes from ColorService one id at a time here, while the list variant reads an
        // id-to-color map from ColorMapper in one call. Both the name and the full color object
        // are set.
        ColorResponse colorResponse = colorService.getColorById(blank.getColorId());
        sysEmbryopieceDto.setColorName(colorResponse.getName());
        sysEmbryopieceDto.setColor(colorResponse);
        sysEmbryopieceDto.setBatch(blank.getBatch());

        return sysEmbryopieceDto;
    }

    /**
     * type picks the shape fields: the CHUNK value adds block dimensions and brand hardness, the
     * PILLAR value adds round dimensions and hole diameter, and any other value leaves only the
     * shared fields. Output keeps input order, one DTO per blank.
     */
    @Override
    public List<SysEmbryopieceDto> getSpecifications(List<Blank> blanks, Integer type) {

        // Sets make each related row load once however many blanks share it; for example, ten
        // blanks over two specifications give one query with two ids.
        Set<Long> specificationIds = blanks.stream().map(Blank::getSpecificationId).collect(Collectors.toSet());
        Set<Long> brandIds = blanks.stream().map(Blank::getBrandId).collect(Collectors.toSet());
        Set<Long> materialIds = blanks.stream().map(Blank::getMaterialId).collect(Collectors.toSet());
        Set<Long> colorIds = blanks.stream().map(Blank::getColorId).collect(Collectors.toSet());

        List<Specification> specifications = specificationRepository.getByIds(specificationIds);
        // Collectors.toMap throws IllegalStateException if two rows share an id.
        Map<Long, Specification> specificationMap = specifications.stream()
                .collect(Collectors.toMap(Specification::getId, e -> e));
        List<Brand> brands = brandRepository.getByIds(brandIds);
        Map<Long, Brand> brandMap = brands.stream().collect(Collectors.toMap(Brand::getId, e -> e));
        List<MaterialClass> materialClasses = materialClassRepository.getByIds(materialIds);
        Map<Long, MaterialClass> materialClassMap = materialClasses.stream()
                .collect(Collectors.toMap(MaterialClass::getId, e -> e));
        Map<Long, ColorResponse> colorMap = colorMapper.getIdColorMapByIds(colorIds);


        List<SysEmbryopieceDto> list = new ArrayList<>();

        for (Blank blank : blanks) {

            // Every blank's ids must be in the loaded maps; a missing entry gives null here, and
            // the getter calls below then throw.
            Specification specification = specificationMap.get(blank.getSpecificationId());
            Brand brand = brandMap.get(blank.getBrandId());
            MaterialClass materialClass = materialClassMap.get(blank.getMaterialId());
            ColorResponse color = colorMap.get(blank.getColorId());

            SysEmbryopieceDto sysEmbryopieceDto = new SysEmbryopieceDto();
            sysEmbryopieceDto.setSpecification(specification.getSpecification());
            sysEmbryopieceDto.setSummaryName(specification.getSpecification());
            sysEmbryopieceDto.setType(specification.getType());
            sysEmbryopieceDto.setEnlargeScale(blank.getEnlargeScale());
            if (materialClass.getMaterialName().equals("SinteringMetal")) {
                sysEmbryopieceDto.setSysMaterialName("Sintering-Metal");
            } else {
                sysEmbryopieceDto.setSysMaterialName(materialClass.getMaterialName().split("-")[0]);
            }
            sysEmbryopieceDto.setColorName(color.getName());
            // The collet id takes the blank's jig value, which the single-blank method leaves
            // unset.
            sysEmbryopieceDto.setColletId(blank.getJig());
            sysEmbryopieceDto.setBatch(blank.getBatch());

            // A block-shaped blank gets no center hole and hole position zero; its width and
            // length come from the specification and its hardness from the brand.
            if (type == BlankShapeEnum.CHUNK.type) {
                sysEmbryopieceDto.setThickness(specification.getHeight());
                sysEmbryopieceDto.setWidth(specification.getWidth());
                sysEmbryopieceDto.setLngth(specification.getLength());
                sysEmbryopieceDto.setHardness(brand.getHardness());
                sysEmbryopieceDto.setIsCenterHole(Boolean.FALSE);
                sysEmbryopieceDto.setHolePosition(0);
            }

            if (type == BlankShapeEnum.PILLAR.type) {
                sysEmbryopieceDto.setDiameter(specification.getDiameter());
                sysEmbryopieceDto.setHoleDiameter(specification.getHoleDiameter());
                sysEmbryopieceDto.setThickness(specification.getHeight());
                sysEmbryopieceDto.setLngth(specification.getLength());
            }

            list.add(sysEmbryopieceDto);
        }

        return list;
    }

    /**
     * Loads all ids in one query; ids without a row are simply absent from the map.
     */
    @Override
    public Map<Long, Specification> getSpecificationIdMap(Collection<Long> spIds) {
        List<Specification> list = this.specificationRepository.getByIds(spIds);

        return list.stream().collect(Collectors.toMap(Specification::getId, s -> s));
    }

    /**
     * Returns false and deletes nothing while any blank of this specification is in use or not
     * exhausted. It throws Keep_at_least_one_specification when the brand has only this
     * specification, so this method cannot remove a brand's last one.
     */
    @Override
    public Boolean deleteSpecification(Long id) {
        List<Blank> blanks = blankRepository.listByCondition(new SearchBlankDto().setSpecificationId(id));
        // Either condition blocks deletion, so an exhausted blank still marked USING also blocks.
        boolean b = blanks.stream().anyMatch(t -> t.getUsageStatus().equals(BlankUsageStatusEnum.USING.usageStatus) || !t.getIsExhausted());
        if (b) {
            return false;
        }
        Specification specification = specificationRepository.getById(id);
        List<Specification> specifications = specificationRepository.listByBrandId(specification.getBrandId());
        // The count includes the specification being deleted, so size 1 means it is the last; a
        // brand with two specifications may drop one.
        if (specifications.size() <= 1) {
            throw new BusinessRuntimeException(StateCodeEnum.Keep_at_least_one_specification);
        }
        specificationRepository.deleteById(id);
        return true;
    }
}
