package com.prinono.updentalpro.service.impl;
import com.prinono.updentalpro.dao.SysEquipmentMapper;
import com.prinono.updentalpro.enums.BlankResourceEnum;
import com.prinono.updentalpro.enums.BlankShapeEnum;
import com.prinono.updentalpro.enums.BlankUsageStatusEnum;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.frame.international.International;
import com.prinono.updentalpro.pojo.dto.AddCamBlankDto;
import com.prinono.updentalpro.pojo.dto.MissingBlankDto;
import com.prinono.updentalpro.pojo.dto.PreAutoCamBlankDto;
import com.prinono.updentalpro.pojo.entity.AutoCam;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.pojo.entity.Specification;
import com.prinono.updentalpro.pojo.entity.SysEquipment;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.request.AddCamReq;
import com.prinono.updentalpro.pojo.request.ResetCamOrderReq;
import com.prinono.updentalpro.pojo.request.StartCamDto;
import com.prinono.updentalpro.pojo.request.StartCamReq;
import com.prinono.updentalpro.pojo.response.cam.StartCamRes;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.SpecificationRepository;
import com.prinono.updentalpro.service.AutoCamServiceV2;
import com.prinono.updentalpro.service.CamService;
import com.prinono.updentalpro.service.MillEquipmentService;
import com.prinono.updentalpro.service.builder.BlankBuilder;
import com.prinono.updentalpro.util.AssertUtil;
import com.prinono.updentalpro.util.BeanCopierUtil;
import com.prinono.updentalpro.util.BlankUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class AutoCamxServiceV2Impl implements AutoCamServiceV2 {

	@Autowired
	private SpecificationRepository specificationRepository;
	@Autowired
	private BlankRepository blankRepository;
	@Autowired
	private MaterialClassRepository materialClassRepository;
	@Autowired
	private CamService camService;
	@Autowired
	private MillEquipmentService millEquipmentService;
	@Autowired
	private SysEquipmentMapper sysEquipmentMapper;
	@Autowired
	private BlankBuilder blankBuilder;
	@Autowired
	private International international;

	private boolean integratedLayout(Integer type) {
		return Arrays.asList(
				ScanResultEnum.one_piece_maxillary_dental_arch.code,
				ScanResultEnum.one_piece_mandibular_dental_arch.code,
				ScanResultEnum.split_type_maxillary_gingiva.code,
				ScanResultEnum.split_type_mandibular_gingiva.code,
				ScanResultEnum.split_type_maxillary_teeth_fusion_model.code,
				ScanResultEnum.split_type_mandibular_teeth_fusion_model.code
		).contains(type);
	}

	private boolean singlePieceLayout(Integer type) {
		return Arrays.asList(
				ScanResultEnum.split_type_single_tooth.code,
				ScanResultEnum.split_type_maxillary_segmented_teeth_fusion_model.code,
				ScanResultEnum.split_type_mandibular_segmented_teeth_fusion_model.code
		).contains(type);
	}

	private List<StartCamRes> chunkStartCam(List<Tooth> teeth,Brand brand, Map<Long, FileExt> modelMap,StartCamDto req,Long autoCamBatchId,List<Long> ids) {

		List<AddCamBlankDto> list = new ArrayList<>();
		for (Tooth tooth : teeth) {
			FileExt model = modelMap.get(tooth.getModelId());
			Blank blank = doFindChunkBlank(tooth,model,ids);
			if(blank == null){
				throw new BusinessRuntimeException(StateCodeEnum.BLANK_STOCK_LACK);
			}
			ids.add(blank.getId());
			AddCamBlankDto dto = BeanCopierUtil.copy(blank,AddCamBlankDto.class);
			dto.setModelId(model.getFileId());
			list.add(dto);
		}
		blankRepository.updateUsageStatus(ids,BlankUsageStatusEnum.USING.usageStatus);
		List<StartCamRes> result = new ArrayList<>();
		int start = 0;
		int end = list.size() - 1;
		int step = 3;
		for (int i = start; i <= end; i+=step) {
			int to = Math.min(i + 3, end + 1);
			List<AddCamBlankDto> addCamBlanks = list.subList(i, to);
			List<Long> modelIds = addCamBlanks.stream().map(AddCamBlankDto::getModelId).collect(Collectors.toList());
			AddCamReq camReq = getChunkAddCamReq(brand,teeth.get(0).getOrderId(),modelIds,addCamBlanks);
			camReq.setAutoCamBatchId(autoCamBatchId);
			Long camId = camService.addCam(camReq);
			Long autoCamId = saveAutoCam(teeth.get(0).getOrderId(),camId,modelIds,autoCamBatchId,Boolean.TRUE,camReq.getMachineId());
			StartCamReq startCamReq = getStartCamReq(req, modelIds, camId);
			startCamReq.setAutoCamId(autoCamId);
			startCamReq.setAddCamBlanks(addCamBlanks);
			startCamReq.setJigId(req.getJigId());
			StartCamRes startCamRes = camService.startCam(startCamReq);
			result.add(startCamRes);
		}
		return result;

	}



	private StartCamReq getStartCamReq(StartCamDto startCamDto, List<Long> modelIds, Long camId) {
		StartCamReq startCamReq = new StartCamReq();
		startCamReq.setId(camId);
		startCamReq.setFileModelIds(modelIds);
		startCamReq.setWorkspace(startCamDto.getWorkspace());
		startCamReq.setStrategy(startCamDto.getStrategy());
		startCamReq.setRegistrList(startCamDto.getRegistrList());
		startCamReq.setStartupType(0);
		startCamReq.setIp(startCamDto.getIp());
		startCamReq.setIsStartAutoCam(Boolean.TRUE);
		startCamReq.setOrderId(startCamDto.getOrderId());
		return startCamReq;
	}

	private StartCamReq getContinueCamReq(StartCamDto startCamDto, List<Long> modelIds, Long camId) {
		StartCamReq startCamReq = new StartCamReq();
		startCamReq.setId(camId);
		startCamReq.setFileModelIds(modelIds);
		startCamReq.setWorkspace(startCamDto.getWorkspace());
		startCamReq.setStrategy(startCamDto.getStrategy());
		startCamReq.setRegistrList(startCamDto.getRegistrList());
		startCamReq.setStartupType(1);
		startCamReq.setIp(startCamDto.getIp());
		startCamReq.setIsStartAutoCam(Boolean.TRUE);
		startCamReq.setOrderId(startCamDto.getOrderId());
		return startCamReq;
	}


	private StartCamReq resetStartCam(ResetCamOrderReq req, AutoCam autoCam) {
		StartCamReq startCamReq = new StartCamReq();
		startCamReq.setId(autoCam.getCamId());
		startCamReq.setOrderId(req.getOrderId());
		startCamReq.setFileModelIds(Collections.emptyList());
		startCamReq.setWorkspace(req.getWorkspace());
		startCamReq.setStrategy(req.getStrategy());
		startCamReq.setRegistrList(req.getRegistrList());
		startCamReq.setStartupType(1);
		startCamReq.setIp(req.getIp());
		startCamReq.setIsStartAutoCam(Boolean.TRUE);
		startCamReq.setAutoCamId(autoCam.getId());
		startCamReq.setIsObsolete(Boolean.TRUE);
		return startCamReq;
	}

	private AddCamReq buildChunkAddCamReq(List<AddCamBlankDto> blanks, Long orderId, List<Long> modelIds, Long machineId, Boolean judgeIllegal) {
		AddCamReq req = new AddCamReq();
		req.setOrderId(orderId);
		req.setMachineId(machineId);
		req.setModelIds(modelIds);
		req.setShape(BlankShapeEnum.CHUNK.type);
		if(!judgeIllegal){
			int i=1;
			for (AddCamBlankDto blank : blanks) {
				int jigNumber = getJigNumber(i);
				blank.setJig(jigNumber);
				blankRepository.updateJigById(jigNumber,blank.getId());
				i++;
			}
		}
		req.setBlanks(blanks);
		return req;
	}


	private int getJigNumber(int n) {
		if (n == 1) {
			return 2;
		} else if (n == 2) {
			return 1;
		} else {
			return n;
		}
	}


	private AddCamReq getChunkAddCamReq(Brand brand,Long orderId,List<Long> modelIds,List<AddCamBlankDto> blanks) {
		AddCamReq req = new AddCamReq();
		req.setOrderId(orderId);
		MillEquipment minTaskEquipment = millEquipmentService.getMinTaskEquipment(orderId,brand.getClassId());
		if(minTaskEquipment != null){
			req.setMachineId(minTaskEquipment.getId());
		}else{
			SysEquipment sysEquipment = sysEquipmentMapper.getFirstByMaterialId(brand.getClassId());
			req.setMachineId(sysEquipment.getId());
		}
		req.setModelIds(modelIds);
		req.setShape(brand.getType());
		int i=1;
		for (AddCamBlankDto addCamBlankDto : blanks) {
			addCamBlankDto.setJig(i);
			addCamBlankDto.setResource(addCamBlankDto.getId() == null ? BlankResourceEnum.AUTONEST_GENERATE.resource : addCamBlankDto.getResource());
			if(addCamBlankDto.getId() != null){
				blankRepository.updateJigById(i,addCamBlankDto.getId());
			}
			i++;
		}
		req.setBlanks(blanks);
		return req;

	}

	private List<MissingBlankDto> tryCreateChunkBlank(List<Tooth> missMatchChunkTeeth,Map<Long, Brand> brandMap,
														  Map<Long, FileExt> modelMap,boolean useCreate){
		List<MissingBlankDto> list = new ArrayList<>();
		for (Tooth tooth : missMatchChunkTeeth) {
			Brand brand = brandMap.get(tooth.getBrandId());
			FileExt model = modelMap.get(tooth.getModelId());
			BigDecimal[] lw = BlankUtil.calcSafeLengthAndWidth(
					model.getLengthSpecification(), model.getWidthSpecification());
			BigDecimal length = lw[0];
			BigDecimal width = lw[1];
			BigDecimal height = model.getHeightSpecification();
			Long brandId = tooth.getBrandId();
			Long colorId = tooth.getColorId();
			Specification sp = specificationRepository.getMinChunkSpecification(brandId, length, width, height);

			if(useCreate && sp != null && brand.getIsExist()){
				createBlank(sp.getLength(),sp.getWidth(),sp.getHeight(),brand,colorId);
			}else {
				list.add(buildMissingBlank(brand,length, width, height, sp, colorId,brand.getClassId(),null));
			}
		}
		return list;
	}

	private List<MissingBlankDto> tryCreateRoundBlank(List<Tooth> missMatchRoundTeeth,Map<Long, Brand> brandMap,
														  Map<Long, FileExt> modelMap,boolean useCreate){
		List<MissingBlankDto> list = new ArrayList<>();
		Map<String, List<Tooth>> teethMap = missMatchRoundTeeth.stream()
				.collect(Collectors.groupingBy(e -> e.getBrandId() + "-" + e.getColorId()));
		for (Map.Entry<String, List<Tooth>> entry : teethMap.entrySet()) {
			String[] split = entry.getKey().split("-");
			Long brandId = Long.valueOf(split[0]);
			Long colorId = Long.valueOf(split[1]);
			Brand brand = brandMap.get(brandId);
			MaterialClass materialClass = materialClassRepository.getById(brand.getClassId());
			List<FileExt> models = entry.getValue().stream()
					.map(Tooth::getModelId)
					.map(modelMap::get)
					.collect(Collectors.toList());
			BigDecimal maxHeight = models.stream().map(FileExt::getHeightSpecification)
					.max(BigDecimal::compareTo).orElse(null);
			AssertUtil.isTrue(maxHeight != null, "maxHeight");
			BigDecimal scale = new BigDecimal(getBrandEnlargeScale(brand));
			BigDecimal matchedHeight = BlankUtil.matchRoundHeight(maxHeight, scale);
			Specification sp = specificationRepository.getMinRoundSpecification(brandId, matchedHeight);
			if(useCreate && sp != null && materialClass.getIsAvailable() && brand.getIsExist()){
				createBlank(sp.getLength(),sp.getWidth(),sp.getHeight(),brand,colorId);
			}else{
				int[] heights = BlankUtil.roundHighersInclude(matchedHeight.setScale(0, RoundingMode.UP).intValue());
				list.add(buildMissingBlank(brand,null, null, matchedHeight, sp, colorId,brand.getClassId(),heights));
			}
		}
		return list;
	}

	private List<MissingBlankDto> tryCreateRoundBlankV2(List<Tooth> missMatchRoundTeeth,Map<Long, Brand> brandMap,Map<Long, FileExt> modelMap){
		List<MissingBlankDto> list = new ArrayList<>();
		Map<String, List<Tooth>> teethMap = missMatchRoundTeeth.stream()
				.collect(Collectors.groupingBy(e -> e.getBrandId() + "-" + e.getColorId()));
		for (Map.Entry<String, List<Tooth>> entry : teethMap.entrySet()) {
			String[] split = entry.getKey().split("-");
			Long brandId = Long.valueOf(split[0]);
			Long colorId = Long.valueOf(split[1]);
			Brand brand = brandMap.get(brandId);
			List<FileExt> models = entry.getValue().stream()
					.map(Tooth::getModelId)
					.filter(Objects::nonNull)
					.map(modelMap::get)
					.filter(Objects::nonNull)
					.collect(Collectors.toList());
			if (CollectionUtils.isEmpty(models)) {
				continue;
			}
			BigDecimal maxHeight = models.stream().map(FileExt::getHeightSpecification)
					.max(BigDecimal::compareTo).orElse(null);
			AssertUtil.isTrue(maxHeight != null, "maxHeight");
			BigDecimal scale = new BigDecimal(getBrandEnlargeScale(brand));
			BigDecimal matchedHeight = BlankUtil.matchRoundHeight(maxHeight, scale);
			Specification sp = specificationRepository.getMinRoundSpecification(brandId, matchedHeight);
			int[] heights = BlankUtil.roundHighersInclude(matchedHeight.setScale(0, RoundingMode.UP).intValue());
			list.add(buildMissingBlank(brand,null, null, matchedHeight, sp, colorId,brand.getClassId(),heights));
		}
		return list;
	}

	private List<MissingBlankDto> tryCreateChunkBlankV2(List<Tooth> missMatchChunkTeeth,Map<Long, Brand> brandMap,Map<Long, FileExt> modelMap){
		List<MissingBlankDto> list = new ArrayList<>();
		for (Tooth tooth : missMatchChunkTeeth) {
			Brand brand = brandMap.get(tooth.getBrandId());
			FileExt model = modelMap.get(tooth.getModelId());
			BigDecimal[] lw = BlankUtil.calcSafeLengthAndWidth(
					model.getLengthSpecification(), model.getWidthSpecification());
			BigDecimal length = lw[0];
			BigDecimal width = lw[1];
			BigDecimal enlargeScale = new BigDecimal("1.25");
					MaterialClass materialClass = materialClassRepository.getById(brand.getClassId());
					if (materialClass!=null){
						enlargeScale =materialClass.getEnlargeScale()==null||materialClass.getEnlargeScale().equals("")?new BigDecimal("1.25"):new BigDecimal(materialClass.getEnlargeScale());
					}
			if (Arrays.asList(1L, 15L).contains(brand.getClassId())){
				length=length.multiply(enlargeScale);
				width =width.multiply(enlargeScale);
			}

			BigDecimal height = model.getHeightSpecification().multiply(enlargeScale);

			Long brandId = tooth.getBrandId();
			Long colorId = tooth.getColorId();
			Specification sp = specificationRepository.getMinChunkSpecification(brandId, length, width, height);
			list.add(buildMissingBlank(brand,length, width, height, sp, colorId,brand.getClassId(),null));

		}
		return list;
	}

	private List<Tooth> checkMissMatchChunk(List<Tooth> roundTooth, Map<Long, FileExt> modelMap) {
		// 收集取不到坯料的牙齿
		List<Tooth> missMatchList = new ArrayList<>();
		// 能匹配到坯料的ID
		List<Long> matchedBlankIds = new ArrayList<>();
		// 遍历牙齿,得到每个牙齿需要的坯料规格,在坯料列表中找坯料来适配,同时也能计算出适配不到的牙齿
		for (Tooth tooth : roundTooth) {
			if(Objects.isNull(tooth.getModelId())){
				continue;
			}
			FileExt file = modelMap.get(tooth.getModelId());
			AssertUtil.isTrue(file != null, "modelId -> file: " + tooth.getModelId());
			// 一个坯料只能用一次,已经被匹配的坯料要被排除
			Blank blank = doFindChunkBlank(tooth, file, matchedBlankIds);
			if (blank == null) {
				missMatchList.add(tooth);
				continue;
			}
			matchedBlankIds.add(blank.getId());
		}
		return missMatchList;
	}

	private List<Tooth> checkMissMatchChunkV2(List<PreAutoCamBlankDto> missingBlank,List<PreAutoCamBlankDto> preBlank,List<Tooth> roundTooth, Map<Long, FileExt> modelMap,Map<Long, Brand> brandMap) {
		// 收集取不到坯料的牙齿
		List<Tooth> missMatchList = new ArrayList<>();
		// 能匹配到坯料的ID
		List<Long> matchedBlankIds = new ArrayList<>();
		// 遍历牙齿,得到每个牙齿需要的坯料规格,在坯料列表中找坯料来适配,同时也能计算出适配不到的牙齿
		for (Tooth tooth : roundTooth) {
			if(Objects.isNull(tooth.getModelId())){
				continue;
			}
			FileExt file = modelMap.get(tooth.getModelId());
			AssertUtil.isTrue(file != null, "modelId -> file: " + tooth.getModelId());
			// 一个坯料只能用一次,已经被匹配的坯料要被排除
			Blank blank = doFindChunkBlank(tooth, file, matchedBlankIds);
			if (blank == null) {
				missMatchList.add(tooth);

				Brand brand = brandMap.get(tooth.getBrandId());
				FileExt model = modelMap.get(tooth.getModelId());
				BigDecimal[] lw = BlankUtil.calcSafeLengthAndWidth(
						model.getLengthSpecification(), model.getWidthSpecification());
				BigDecimal length = lw[0];
				BigDecimal width = lw[1];
				BigDecimal enlargeScale = new BigDecimal("1.25");
				MaterialClass materialClass = materialClassRepository.getById(brand.getClassId());
				if (materialClass!=null){
					enlargeScale =materialClass.getEnlargeScale()==null||materialClass.getEnlargeScale().equals("")?new BigDecimal("1.25"):new BigDecimal(materialClass.getEnlargeScale());
				}
				if (Arrays.asList(1L, 15L).contains(brand.getClassId())){
					length=length.multiply(enlargeScale);
					width =width.multiply(enlargeScale);
				}

				BigDecimal height = model.getHeightSpecification().multiply(enlargeScale);

				Long brandId = tooth.getBrandId();
				Long colorId = tooth.getColorId();
				Specification sp = specificationRepository.getMinChunkSpecification(brandId, length, width, height);
				MissingBlankDto missingBlankDto = buildMissingBlank(brand, length, width, height, sp, colorId, brand.getClassId(), null);
				PreAutoCamBlankDto copy = BeanCopierUtil.copy(missingBlankDto, PreAutoCamBlankDto.class);
				if (Objects.nonNull(sp)){
					copy.setLength(sp.getLength());
					copy.setWidth(sp.getWidth());
					copy.setHeight(sp.getHeight());
					copy.setSpecificationId(sp.getId());
					copy.setSpecification(sp.getSpecification());
					copy.setAlias(sp.getAlias());
				}
				copy.setEnlargeScale(brand.getEnlargeScale());
				copy.setToothNumberList(Collections.singletonList(tooth.getNumber()));
				String singleConvert = international.getSingleConvert("styleType", String.valueOf(tooth.getRepairType()));
				copy.setToothRepairNumberList(Collections.singletonList(tooth.getNumber()+" | "+singleConvert));
				copy.setRepairTypes(Collections.singletonList(tooth.getRepairType()));
				missingBlank.add(copy);
				continue;
			}
			matchedBlankIds.add(blank.getId());
			List<String> toothNumberList = Collections.singletonList(tooth.getNumber());

			PreAutoCamBlankDto preAutoCamBlank = blankBuilder.buildPreCamBlankDto(blank);
			PreAutoCamBlankDto copy = BeanCopierUtil.copy(preAutoCamBlank, PreAutoCamBlankDto.class);
			copy.setEnlargeScale(blank.getEnlargeScale().toString());
			copy.setToothNumberList(toothNumberList);
			String singleConvert = international.getSingleConvert("styleType", String.valueOf(tooth.getRepairType()));
			copy.setToothRepairNumberList(Collections.singletonList(tooth.getNumber()+" | "+singleConvert));
			copy.setRepairTypes(Collections.singletonList(tooth.getRepairType()));
			preBlank.add(copy);
		}
		return missMatchList;
	}

}
