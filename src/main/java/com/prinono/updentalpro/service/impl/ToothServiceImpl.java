/*
 * Reads and writes the teeth of an order and shapes them into responses for the client. Lookups
 * join tooth records to brand, colour and material records by id, and the order's ifGenre drives
 * how tooth numbers are converted. Other methods check an order's teeth against rules on repair
 * type and material, list style type options from enums, or filter bridge teeth out before a
 * design model upload.
 */
package com.prinono.updentalpro.service.impl;

import com.google.common.collect.Lists;
import com.prinono.updentalpro.dao.ColorMapper;
import com.prinono.updentalpro.enums.CamStyleTypeEnum;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.enums.StyleTypeEnum;
import com.prinono.updentalpro.enums.ToothStatusEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.frame.international.International;
import com.prinono.updentalpro.dataSync.entity.SysMaterialDto;
import com.prinono.updentalpro.pojo.dto.TeethDetailDto;
import com.prinono.updentalpro.pojo.dto.ToothMaterialSupportDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SerachToothDto;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.response.BaseIdName;
import com.prinono.updentalpro.pojo.response.CamStyleName;
import com.prinono.updentalpro.pojo.response.ColorResponse;
import com.prinono.updentalpro.pojo.response.ExpTeethDetailResp;
import com.prinono.updentalpro.pojo.response.ToothResp;
import com.prinono.updentalpro.pojo.response.UploadDesignModelToothResp;
import com.prinono.updentalpro.repository.BrandRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.InstallPreferencesRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.ToothService;
import com.prinono.updentalpro.util.BeanCopierUtil;
import com.prinono.updentalpro.util.IdentityTrans;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
public class ToothServiceImpl implements ToothService {

    @Autowired
    private ToothRepository toothRepository;

    @Autowired
    private BrandRepository brandRepository;

    @Autowired
    private ColorMapper colorMapper;

    @Autowired
    private OrderRepository orderRepository;

    @Autowired
    private MaterialClassRepository materialClassRepository;

    @Autowired
    private InstallPreferencesRepository installPreferencesRepository;

    @Autowired
    private International international;

    @Autowired
    private FileRepository fileRepository;


    /**
     * Fetches the colour named None once and gives it to every tooth without a colour. Teeth
     * without an id are new: they get a starting status, WAIT_DESIGN when isScan is true and
     * WAIT_SCAN_MODEL otherwise, and are saved. Teeth with an id are updated by id, keeping the
     * status they were given. isScan is unboxed only for new teeth, so it must be non-null when
     * any tooth is new. Every completed call returns true.
     */
    @Override
    public Boolean saveToothList(List<Tooth> toothList, Boolean isScan) {
        ColorResponse none = colorMapper.getColorByName("None");
        for (Tooth tooth : toothList) {
            if (ObjectUtils.isEmpty(tooth.getColorId())) {
                tooth.setColorId(none.getId());
            }
            if (ObjectUtils.isEmpty(tooth.getId())) {
                tooth.setStatus(isScan ? ToothStatusEnum.WAIT_DESIGN.code : ToothStatusEnum.WAIT_SCAN_MODEL.code);
                toothRepository.save(tooth);
            } else {
                toothRepository.updateById(tooth);
            }
        }
        return true;
    }

    @Override
    public List<Tooth> getToothList(Long orderId) {

        return toothRepository.noExtListByOrderId(orderId);
    }

    @Override
    public List<ToothResp> getToothListResp(Long orderId) {

        // Only non-external teeth are returned. Each number passes through two conversions:
        // convertTooth with the order's ifGenre on the entity, then fileNumberTrans on the copied
        // response, which parses it with Integer.valueOf, so the first conversion must yield a
        // plain integer string.
        Order order = orderRepository.getById(orderId);
        // 非外部牙齿信息
        List<Tooth> teeth = toothRepository.listByCondition(new SerachToothDto().setOrderId(orderId).setIsExternal(false));
        teeth.forEach(t -> t.setNumber(t.convertTooth(t.getNumber(), order.getIfGenre())));
        List<ToothResp> toothList = BeanCopierUtil.copyList(teeth, ToothResp.class);
        // Brand and colour rows are fetched once for the distinct ids in the list, and materials
        // as one whole map, so the loop below makes no per-tooth queries. Every tooth's brand,
        // colour, material and repair type must resolve, since each lookup result is dereferenced
        // directly.
        Map<Long, Brand> brandMap = brandRepository.getByIds(toothList.stream().map(ToothResp::getBrandId).collect(Collectors.toSet())).stream().collect(Collectors.toMap(Brand::getId, e -> e));
        Map<Long, ColorResponse> sysColorResMap = colorMapper.getSysColorResMapV2(toothList.stream().map(ToothResp::getColorId).collect(Collectors.toSet()));
        Map<Long, MaterialClass> materialMap = materialClassRepository.map();

        toothList.forEach(t -> {
            t.setNumber(String.valueOf(IdentityTrans.fileNumberTrans(Integer.valueOf(t.getNumber()), order)));
            t.setBrandName(brandMap.get(t.getBrandId()).getName());
            t.setEnlargeScale(brandMap.get(t.getBrandId()).getEnlargeScale());
            t.setColorName(sysColorResMap.get(t.getColorId()).getName());
            t.setMaterialName(materialMap.get(t.getMaterialId()).getMaterialName());
            t.setCleaningSpace(StyleTypeEnum.getByCode(t.getRepairType()).cleaningSpace);
        });
        return toothList;
    }

    /**
     * Builds detail rows for non-external teeth; each row costs its own brand, colour and material
     * lookups in buildTeethDetailDto. isUpdateFinishMaterial is always false here.
     */
    @Override
    public ExpTeethDetailResp getExpTeethDetail(Long orderId) {
        ExpTeethDetailResp resp = new ExpTeethDetailResp();
        Order order = orderRepository.getById(orderId);
        List<Tooth> teeth = toothRepository.listByCondition(new SerachToothDto().setOrderId(orderId).setIsExternal(false));

        resp.setIsUpdateFinishMaterial(false);
        resp.setToothNum(teeth.size());
        resp.setToothList(teeth.stream().map(tooth -> this.buildTeethDetailDto(tooth, order.getIfGenre())).collect(Collectors.toList()));
        Boolean couldChooseNest = true;
        // Nesting may be chosen only when every tooth's system material name is CompositedPMMA or
        // Glass. For example, names Glass and Resin match on Resin, so couldChooseNest becomes
        // false. With no teeth, anyMatch is false and couldChooseNest stays true.
        boolean notSupportsysMaterial = resp.getToothList().stream().map(TeethDetailDto::getSysMaterialName).anyMatch(t -> !Arrays.asList("CompositedPMMA", "Glass").contains(t));
        if (notSupportsysMaterial) {
            couldChooseNest = false;
        }
        resp.setCouldChooseNest(couldChooseNest);
        return resp;
    }

    /**
     * Returns one id/name pair per StyleTypeEnum constant in declaration order, with the numeric
     * code widened to Long as the id.
     */
    @Override
    public List<BaseIdName> getStyleType() {
        List<BaseIdName> list = new ArrayList<>();
        for (StyleTypeEnum value : StyleTypeEnum.values()) {
            BaseIdName baseIdName = new BaseIdName();
            baseIdName.setId(Long.valueOf(value.code));
            baseIdName.setName(value.msg);
            list.add(baseIdName);
        }
        return list;
    }

    /**
     * Uses all teeth of the order, external ones included. A tooth is supported when its material
     * id is among the system materials from the install preferences; an order with no teeth gets
     * an empty list before those preferences are read.
     */
    @Override
    public List<ToothMaterialSupportDto> getToothMaterialSupport(Long orderId) {

        List<Tooth> teeth = toothRepository.listByOrderId(orderId);
        if (CollectionUtils.isEmpty(teeth)) {
            return Collections.emptyList();
        }
        Set<Long> materials = installPreferencesRepository.getOwnSysMaterials().stream().map(SysMaterialDto::getId).collect(Collectors.toSet());
        return teeth.stream().map(t -> {
            ToothMaterialSupportDto dto = new ToothMaterialSupportDto();
            dto.setToothId(t.getId());
            dto.setMaterialId(t.getMaterialId());
            dto.setIsSupported(materials.contains(t.getMaterialId()));
            return dto;
        }).collect(Collectors.toList());
    }

    @Override
    public List<UploadDesignModelToothResp> getUploadDesignModelToothList(Long orderId) {

        // Returns null, not an empty list, when the order does not exist.
        Order order = orderRepository.getById(orderId);
        if (ObjectUtils.isEmpty(order)) {

            return null;
        }

        Integer ifGenre = order.getIfGenre();

        List<Tooth> toothList = toothRepository.listByOrderId(orderId);

        // 排除架桥连续牙数
        List<Tooth> bridgeToothList = toothList.stream().filter(tooth -> Objects.equals(tooth.getRepairType(), StyleTypeEnum.TOOTH_BRIDGE_TYPE.code)).collect(Collectors.toList());

        // A bridge tooth's number may hold several comma-separated numbers. Joining all bridge
        // numbers and splitting on commas yields the single numbers, and any tooth whose whole
        // number equals one of them is dropped. Example: bridge tooth 11,12,13 with teeth 11, 12,
        // 13 and 21 leaves 11,12,13 and 21, while a bridge tooth numbered just 14 removes itself.
        if (!CollectionUtils.isEmpty(bridgeToothList)) {
            List<String> bridgeNumberStrList = bridgeToothList.stream().map(Tooth::getNumber).collect(Collectors.toList());
            List<String> bridgeNumberList = Arrays.asList(StringUtils.join(bridgeNumberStrList, ",").split(","));
            toothList = toothList.stream().filter(tooth -> !bridgeNumberList.contains(tooth.getNumber())).collect(Collectors.toList());
        }

        List<UploadDesignModelToothResp> resultList = new ArrayList<>();
        // Numbers stay unconverted here, and each row carries the order's ifGenre alongside them.
        for (Tooth tooth : toothList) {
            UploadDesignModelToothResp uploadDesignModelToothResp = new UploadDesignModelToothResp();
            uploadDesignModelToothResp.setId(tooth.getId());
            uploadDesignModelToothResp.setIfGenre(ifGenre);
            uploadDesignModelToothResp.setNumber(tooth.getNumber());
            uploadDesignModelToothResp.setRepairType(tooth.getRepairType());

            resultList.add(uploadDesignModelToothResp);
        }

        return resultList;
    }

    /**
     * Checks all teeth of the order, external ones included, and either returns true or throws.
     * The null check comes first, so a missing repair type is reported as NO_REPAIR_TYPE;
     * otherwise it would fall into the second check, where null is not in the allowed list.
     * Allowed types are full crown, inlay, veneer and high inlay, and an order with no teeth
     * passes.
     */
    @Override
    public Boolean onlineMarginIsValid(Long orderId) {
        List<Tooth> teeth = toothRepository.listByCondition(new SerachToothDto().setOrderId(orderId));
        List<Integer> repairTypes = teeth.stream().map(Tooth::getRepairType).collect(Collectors.toList());

        if (repairTypes.stream().anyMatch(Objects::isNull)) {
            throw new BusinessRuntimeException(StateCodeEnum.NO_REPAIR_TYPE);
        }


        if (repairTypes.stream().anyMatch(t -> !Arrays.asList(StyleTypeEnum.TOOTH_FULLCROWN_TYPE.code, StyleTypeEnum.TOOTH_INLAY_TYPE.code,
                StyleTypeEnum.TOOTH_VENEER_TYPE.code, StyleTypeEnum.TOOTH_HIGH_INLAY_TYPE.code).contains(t))) {
            throw new BusinessRuntimeException(StateCodeEnum.NOT_ALL_REPAIR_TYPES_ARE_FULL_CROWNS);
        }
        return true;
    }

    /**
     * Lists only the constants returned by camStyleTypeEnums, in that order, with each code as the
     * id.
     */
    @Override
    public List<CamStyleName> getCamStyleType() {

        List<CamStyleName> list = new ArrayList<>();
        for (CamStyleTypeEnum value : CamStyleTypeEnum.camStyleTypeEnums()) {
            CamStyleName camStyleName = new CamStyleName();
            camStyleName.setId(Long.valueOf(value.code));
            camStyleName.setCamName(value.name);
            list.add(camStyleName);
        }
        return list;
    }

    /**
     * Makes one brand query, one colour name query and one material query per tooth. repairType
     * must be non-null, since it is widened to Long for both the style type and the pontoon check.
     * The repair message is left empty and the specification list starts empty.
     */
    private TeethDetailDto buildTeethDetailDto(Tooth tooth, Integer ifGenre) {
        TeethDetailDto teethDetailDto = new TeethDetailDto();
        teethDetailDto.setId(tooth.getId());
        teethDetailDto.setTooth(tooth.convertTooth(tooth.getNumber(), ifGenre));
        teethDetailDto.setStyleType(Long.valueOf(tooth.getRepairType()));
        teethDetailDto.setRepairTypeMsg("");
        teethDetailDto.setFinishMaterialId(tooth.getBrandId());
        Brand brand = brandRepository.getById(tooth.getBrandId());
        teethDetailDto.setFinishMaterialName(brand.getName());
        teethDetailDto.setHardness(brand.getHardness());
        teethDetailDto.setColorId(tooth.getColorId());
        teethDetailDto.setColorName(colorMapper.getSingleColorNameById(tooth.getColorId()));
        teethDetailDto.setSysMaterialId(tooth.getMaterialId());
        teethDetailDto.setSysMaterialName(materialClassRepository.getById(tooth.getMaterialId()).getMaterialName());
        teethDetailDto.setMissTooth(StyleTypeEnum.judgeIsPontoon(Long.valueOf(tooth.getRepairType())));
        teethDetailDto.setSysSpecificationDtos(Lists.newArrayList());
        teethDetailDto.setIfGenre(ifGenre);
        return teethDetailDto;
    }
}
