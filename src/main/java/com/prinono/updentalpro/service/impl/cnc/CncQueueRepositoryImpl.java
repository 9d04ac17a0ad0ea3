/*
 * Adapts the chair's queue, blank-history, NC-file and blank records into the DTOs of the CNC
 * server's queue interface, and writes queue edits back. The online-queue reads go through
 * structureCncOnlineQueueDto. It loads every related record in batches into id-keyed maps, then
 * hands those maps down to structureCncNcFileDtos and structureEmbryopieceMaterialDtos, which
 * build one entry per queue row with its NC files and their blanks. Plain queue reads and writes
 * go through the two converters at the bottom, which turn the entity's String id into the DTO's
 * Long id and back. Most map lookups that miss leave the matching DTO field null rather than
 * failing.
 */
package com.prinono.updentalpro.service.impl.cnc;

import com.prinono.chair.saas.uplink.cncServer.interfaces.CncQueueRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.FileOpreation;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncCamQueueDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncNcFileDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncOnlineQueueDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncOnlineQueueFilterDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EmbryopieceMaterialDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.NcCamNameResp;
import com.prinono.updentalpro.dao.ColorMapper;
import com.prinono.updentalpro.enums.NCStatusEnum;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.BlankHistory;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.Cam;
import com.prinono.updentalpro.pojo.entity.CamQueue;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.entity.Specification;
import com.prinono.updentalpro.pojo.response.ColorResponse;
import com.prinono.updentalpro.repository.BlankHistoryRepository;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.BrandRepository;
import com.prinono.updentalpro.repository.CamQueueRepository;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.SpecificationRepository;
import com.prinono.updentalpro.service.BlankHistoryService;
import com.prinono.updentalpro.service.CamQueueService;
import com.prinono.updentalpro.service.CamService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
public class CncQueueRepositoryImpl implements CncQueueRepository {

    @Autowired
    private CamQueueService camQueueService;
    @Autowired
    private BlankHistoryService blankHistoryService;
    @Autowired
    private FileExtRepository fileExtRepository;
    @Autowired
    private FileRepository fileRepository;
    @Autowired
    private BlankRepository blankRepository;
    @Autowired
    private ColorMapper colorMapper;
    @Autowired
    private MaterialClassRepository materialClassRepository;
    @Autowired
    private CamService camService;
    @Autowired
    private BrandRepository brandRepository;
    @Autowired
    private CamQueueRepository camQueueRepository;
    @Autowired
    private BlankHistoryRepository blankHistoryRepository;
    @Autowired
    private FileOpreation fileOpreation;
    @Autowired
    private SpecificationRepository specificationRepository;

    @Override
    public List<CncOnlineQueueDto> getOnlineQueue(Long equipmentId) {
        List<CamQueue> camQueues = camQueueService.listByEquipmentId(equipmentId);
        if (CollectionUtils.isEmpty(camQueues)) {
            return Collections.emptyList();
        }
        return structureCncOnlineQueueDto(camQueues);
    }

    @Override
    public List<CncOnlineQueueDto> selectByCondition(CncOnlineQueueFilterDto cncOnlineQueueFilterDto) {
        // The filter is a blank CamQueue carrying only status, CAM id, equipment id and silo code
        // from the request; how null fields narrow the result is decided by listByCondition.
        CamQueue camQueue = new CamQueue();
        camQueue.setCamQueueStatus(cncOnlineQueueFilterDto.getStatus());
        camQueue.setCamId(cncOnlineQueueFilterDto.getCamId());
        camQueue.setEquipmentId(cncOnlineQueueFilterDto.getEquipmentId());
        camQueue.setSiloCode(cncOnlineQueueFilterDto.getSiloCode());

        List<CamQueue> camQueues = camQueueService.listByCondition(camQueue);
        return structureCncOnlineQueueDto(camQueues);
    }

    @Override
    public void removeQueueByNcIds(List<Long> ncQueueIds, EquipmentDto equipment) {
        // The newest blank histories of the given NCs are read only to learn which CAMs those NCs
        // were milled under.
        List<BlankHistory> blankHistories = blankHistoryService.listNewestByNcIds(ncQueueIds);
        if(CollectionUtils.isEmpty(blankHistories)){
            return;
        }
        // Histories without a CAM are dropped, so histories with CAM ids 4, 4 and null give {4};
        // if none remain, the method returns and removeBatchByCamIds is never called with an empty
        // set.
        Set<Long> camIds = blankHistories.stream().map(BlankHistory::getCamId).filter(Objects::nonNull).collect(Collectors.toSet());
        if(CollectionUtils.isEmpty(camIds)){
            return;
        }
        camQueueService.removeBatchByCamIds(camIds);
    }

    @Override
    public void updateCncCamQueueById(CncCamQueueDto camQueue) {
        // ObjectUtils.isEmpty on a plain DTO is true only for null, so this returns only when no
        // DTO is given.
        if(ObjectUtils.isEmpty(camQueue)){
            return;
        }
        camQueueService.updateById(CncCamQueueDtoConvertCamQueue(camQueue));
    }

    @Override
    public void removeCamQueueByCamId(Long camId) {
        // Wraps the single id so that the batch removal also serves one CAM.
        camQueueService.removeBatchByCamIds(Collections.singletonList(camId));
    }

    @Override
    public List<CncCamQueueDto> listCamQueuesByCamIds(Collection<Long> camIds) {
        List<CamQueue> camQueues = camQueueService.listByCamIds(camIds);
        // Each row maps one-to-one to a DTO, with the entity's String id parsed to Long.
        return camQueues.stream().map(this::CamQueueConvertCncCamQueueDto).collect(Collectors.toList());
    }

    @Override
    public void updateBatchCncCamQueueById(List<CncCamQueueDto> cncCamQueuess) {
        if(CollectionUtils.isEmpty(cncCamQueuess)){
            return;
        }
        // Each DTO becomes an entity whose id is the DTO's Long id written as a String.
        camQueueService.updateBatchById(cncCamQueuess.stream().map(this::CncCamQueueDtoConvertCamQueue).collect(Collectors.toList()));
    }

    @Override
    public List<CncCamQueueDto> listCamQueuesByEquipmentId(Long equipmentId) {
        return camQueueService.listByEquipmentId(equipmentId)
                .stream()
                .map(this::CamQueueConvertCncCamQueueDto)
                .collect(Collectors.toList());
    }

    @Override
    public void savaCamQueueBatch(List<CncCamQueueDto> camQueues) {
        if(CollectionUtils.isEmpty(camQueues)){
            return;
        }
        // Uses the same conversion as the batch update; a DTO without an id yields an entity with
        // a null id.
        camQueueService.saveBatch(camQueues.stream().map(this::CncCamQueueDtoConvertCamQueue).collect(Collectors.toList()));
    }

    @Override
    public List<CncCamQueueDto> selectCncCamByCondition(CncOnlineQueueFilterDto cncOnlineQueueFilterDto) {
        // Builds the same kind of filter as selectByCondition but returns the bare queue rows
        // instead of the full view with NC files and blanks.
        CamQueue filter = new CamQueue();
        filter.setCamId(cncOnlineQueueFilterDto.getCamId());
        filter.setCamId(cncOnlineQueueFilterDto.getCamId());
        filter.setCamQueueStatus(cncOnlineQueueFilterDto.getStatus());
        filter.setSiloCode(cncOnlineQueueFilterDto.getSiloCode());
        filter.setEquipmentId(cncOnlineQueueFilterDto.getEquipmentId());
        List<CamQueue> camQueues = camQueueService.listByCondition(filter);

        return CollectionUtils.isEmpty(camQueues) ? Collections.emptyList() : camQueues.stream().map(this::CamQueueConvertCncCamQueueDto).collect(Collectors.toList());
    }

    @Override
    public List<NcCamNameResp> getNcCamNameByNcIds(Collection<Long> ncIds) {
        // Empty input returns an empty list before any repository is queried.
        if (CollectionUtils.isEmpty(ncIds)) {
            return Collections.emptyList();
        }
        // Both name maps need unique file ids: Collectors.toMap throws IllegalStateException on a
        // duplicate key and NullPointerException on a null name.
        Map<Long, String> ncNameMap = fileRepository.listByIds(ncIds).stream().collect(Collectors.toMap(File::getId, File::getName));
        Map<Long, String> ncOtherNameMap = fileExtRepository.listByFileIds(ncIds).stream().collect(Collectors.toMap(FileExt::getFileId, FileExt::getNcFileName));
        // Maps each NC to the CAM of its history; histories without a CAM are filtered out because
        // toMap rejects null values, and if one NC appears twice the later entry wins.
        Map<Long, Long> ncCamIdMap = blankHistoryService.listNewestByNcIds(ncIds).stream().filter(t -> Objects.nonNull(t.getCamId())).collect(Collectors.toMap(BlankHistory::getNcId, BlankHistory::getCamId, (e1, e2) -> e2));
        Map<Long, String> camNameMap = camService.getByIds(ncCamIdMap.values()).stream().collect(Collectors.toMap(Cam::getId, Cam::getName));
        // Silo codes come from the queue rows of those CAMs and are keyed by CAM id; rows without
        // a silo are skipped, and for a CAM queued more than once the last row's silo wins.
        Map<Long, Integer> siloMap = listCamQueuesByCamIds(ncCamIdMap.values()).stream().filter(t -> Objects.nonNull(t.getSiloCode())).collect(Collectors.toMap(CncCamQueueDto::getCamId, CncCamQueueDto::getSiloCode, (e1, e2) -> e2));
        List<NcCamNameResp> results = new ArrayList<>(ncIds.size());
        // One response per input id, in input order and with duplicates repeated; an NC with no
        // CAM gets a null CAM name and silo, since get(null) on these HashMaps returns null.
        for (Long ncId : ncIds) {
            NcCamNameResp ncCamNameResp = new NcCamNameResp();
            results.add(ncCamNameResp);
            ncCamNameResp.setNcId(ncId);
            ncCamNameResp.setNcName(ncNameMap.get(ncId));
            ncCamNameResp.setCamName(camNameMap.get(ncCamIdMap.get(ncId)));
            // The CAM's other name is a copy of its name.
            ncCamNameResp.setCamOtherName(ncCamNameResp.getCamName());
            ncCamNameResp.setNcOtherName(ncOtherNameMap.get(ncId));
            ncCamNameResp.setSiloCode(siloMap.get(ncCamIdMap.get(ncId)));
        }
        return results;
    }

    @Override
    public CncCamQueueDto getCamQueueByCamIdAndEquipmentId(Long camId, Long equipmentId) {
        return CamQueueConvertCncCamQueueDto(camQueueService.getOneByCamIdAndEquipmentId(camId, equipmentId));
    }

    @NotNull
    private List<CncOnlineQueueDto> structureCncOnlineQueueDto(List<CamQueue> camQueues) {
        if (CollectionUtils.isEmpty(camQueues)) {
            return Collections.emptyList();
        }
        List<CncOnlineQueueDto> results = new ArrayList<>(camQueues.size());
        Set<Long> camIds = camQueues.stream().map(CamQueue::getCamId).collect(Collectors.toSet());
        // All blank histories of the queued CAMs, grouped by CAM id; every map below is derived
        // from this one load.
        Map<Long, List<BlankHistory>> camblankHistoriesGroup = blankHistoryService.mapByCamIds(camIds);
        // The NC ids from all those histories drive a single file lookup and a single
        // file-extension lookup shared by all CAMs.
        Set<Long> ncIds = camblankHistoriesGroup.values().stream().flatMap(Collection::stream).map(BlankHistory::getNcId).collect(Collectors.toSet());
        Map<Long, FileExt> fileExtMap = fileExtRepository.listByFileIds(ncIds).stream().collect(Collectors.toMap(FileExt::getFileId, e -> e));
        Map<Long, File> fileMap = fileRepository.listByIds(ncIds).stream().collect(Collectors.toMap(File::getId, e -> e));
        // For each CAM, the set of NC files its histories point to; histories whose file is
        // missing are dropped, and an NC milled twice for one CAM appears once.
        Map<Long, Set<File>> camNcGroup = camblankHistoriesGroup.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entry ->
            entry.getValue().stream().map(BlankHistory::getNcId).map(fileMap::get).filter(Objects::nonNull).collect(Collectors.toSet())));
        Map<Long, BlankHistory> ncBlankHistoryMap = new HashMap<>();
        // Sorting by history id descending and keeping the first entry per NC with putIfAbsent
        // leaves the newest history of each NC; histories 12 and 30 of NC 5 are visited as 30 then
        // 12, so 30 is kept. The map is shared by all CAMs, so the kept history may belong to
        // another CAM.
        camblankHistoriesGroup.values().stream().flatMap(Collection::stream)
                // 过滤掉找不到对应NC文件的记录
                .sorted(Comparator.comparingLong(BlankHistory::getId).reversed()).filter(t-> Objects.nonNull(fileMap.get(t.getNcId()))).forEach(blankHistory -> {
            BlankHistory history = ncBlankHistoryMap.putIfAbsent(blankHistory.getNcId(), blankHistory);
        });
        // Blanks are loaded once for all histories, and their colour, brand and material ids then
        // feed three name lookups.
        Set<Long> blankIds = camblankHistoriesGroup.values().stream().flatMap(Collection::stream).map(BlankHistory::getBlankId).collect(Collectors.toSet());
        Map<Long, Blank> balnkMap = blankRepository.getByIds(blankIds).stream().collect(Collectors.toMap(Blank::getId, e -> e));
        Set<Long> colorIds = balnkMap.values().stream().map(Blank::getColorId).collect(Collectors.toSet());
        Set<Long> brandIds = balnkMap.values().stream().map(Blank::getBrandId).collect(Collectors.toSet());
        Set<Long> materialIds = balnkMap.values().stream().map(Blank::getMaterialId).collect(Collectors.toSet());
        Map<Long, String> colorMap = colorMapper.listByIds(colorIds).stream().collect(Collectors.toMap(ColorResponse::getId, ColorResponse::getName));
        Map<Long, String> brandMap = brandRepository.getInternationalByIds(brandIds).stream().collect(Collectors.toMap(Brand::getId, Brand::getName));
        Map<Long, String> materialMap = materialClassRepository.getInternationalByIds(materialIds).stream().collect(Collectors.toMap(MaterialClass::getId, MaterialClass::getMaterialName));
        // For each NC, the blanks of all its histories in history order, so a blank used in two
        // histories of one NC is listed twice; histories without an NC are left out because
        // groupingBy rejects null keys.
        Map<Long, List<Blank>> ncBlankGroup = camblankHistoriesGroup.values().stream().flatMap(Collection::stream).filter(t -> Objects.nonNull(t.getNcId()))
                .collect(Collectors.groupingBy(BlankHistory::getNcId))
                .entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entry ->
                    entry.getValue().stream().map(BlankHistory::getBlankId).map(balnkMap::get).collect(Collectors.toList())));
        for (CamQueue camQueue : camQueues) {
            CncOnlineQueueDto cncOnlineQueueDto = new CncOnlineQueueDto();
            results.add(cncOnlineQueueDto);
            // The entity's String id is parsed to Long here; a non-numeric id throws
            // NumberFormatException.
            cncOnlineQueueDto.setId(Long.valueOf(camQueue.getId()));
            cncOnlineQueueDto.setEquipmentId(camQueue.getEquipmentId());
            // Every entry gets the same fixed source tag.
            cncOnlineQueueDto.setSource("PC:CHAIR");
            cncOnlineQueueDto.setCamId(camQueue.getCamId());
            cncOnlineQueueDto.setStatus(camQueue.getCamQueueStatus());
            cncOnlineQueueDto.setSort(camQueue.getSort());
            cncOnlineQueueDto.setSiloCode(getSiloCode(camQueue, camblankHistoriesGroup));
            // CAM关联的最新NC
            cncOnlineQueueDto.setNcFileDtos(structureCncNcFileDtos(camQueue.getCamId(),camNcGroup.get(camQueue.getCamId()), ncBlankGroup, fileExtMap, colorMap, brandMap, ncBlankHistoryMap, materialMap));
        }
        return results;
    }

    /**
     * Takes the silo of the CAM's highest-id history that has one: for histories 5 (silo 2), 9 (no
     * silo) and 7 (silo 3) it returns 3. Only when no history has a silo does the queue row's own
     * code apply.
     */
    private Integer getSiloCode(CamQueue camQueue, Map<Long, List<BlankHistory>> camblankHistoriesGroup) {
        // 未能查到就返回原队列的料筒编号
        Integer historySilo = Optional.ofNullable(camblankHistoriesGroup.get(camQueue.getCamId())).orElse(Collections.emptyList())
                .stream().filter(blankHistory -> Objects.nonNull(blankHistory.getSilo()))
                .max(Comparator.comparing(BlankHistory::getId)).map(BlankHistory::getSilo).orElse(null);
        return Objects.nonNull(historySilo) ? historySilo : camQueue.getSiloCode();
    }

    /**
     * 获取CAM关联的NC以及NC对应的Blank
     */
    private List<CncNcFileDto> structureCncNcFileDtos(Long camId, Set<File> ncFiles, Map<Long, List<Blank>> ncBlankGroup, Map<Long, FileExt> fileExtMap
            , Map<Long, String> colorMap, Map<Long, String> brandMap, Map<Long, BlankHistory> ncBlankHistoryMap, Map<Long, String> materialMap) {
        // A CAM without any NC file that was found yields an empty list.
        if (CollectionUtils.isEmpty(ncFiles)) {
            return Collections.emptyList();
        }
        List<CncNcFileDto> cncNcFileDtos = new ArrayList<>(ncFiles.size());
        // Output order follows the set's iteration, not creation time.
        for (File ncFile : ncFiles) {
            Optional<FileExt> fileExt = Optional.ofNullable(fileExtMap.get(ncFile.getId()));
            // 跳过已完成、已取消且待重铣的NC
            if (fileExt.isPresent() && (fileExt.get().getMillStatus().equals(NCStatusEnum.COMPLETED.code)
                    || fileExt.get().getMillStatus().equals(NCStatusEnum.Cancelled.code)) && Boolean.TRUE.equals(fileExt.get().getIsReclaimer())) {
                continue;
            }
            // An NC also needs a newest history in the shared map, which supplies the pictures set
            // below.
            Optional<BlankHistory> blankHistory = Optional.ofNullable(ncBlankHistoryMap.get(ncFile.getId()));
            if (!blankHistory.isPresent()) {
                continue;
            }
            CncNcFileDto cncNcFileDto = new CncNcFileDto();
            cncNcFileDtos.add(cncNcFileDto);
            cncNcFileDto.setId(ncFile.getId());
            cncNcFileDto.setNcFileName(fileExt.map(FileExt::getNcFileName).orElse(null));
            // With no extension row the NC reports as not started.
            cncNcFileDto.setNcStatus(fileExt.map(FileExt::getMillStatus).orElse(NCStatusEnum.NOT_STARTED.code));
            // Creation time must fit in an int; a value above 2,147,483,647, such as a millisecond
            // timestamp, makes toIntExact throw ArithmeticException.
            cncNcFileDto.setGmtCreate(Math.toIntExact(ncFile.getCreateTime()));
            cncNcFileDto.setStartProcessTime(fileExt.map(FileExt::getStartProcessTime).orElse(null));
            cncNcFileDto.setEndProcessTime(fileExt.map(FileExt::getEndProcessTime).orElse(null));
            cncNcFileDto.setMaterialDtos(structureEmbryopieceMaterialDtos(camId, ncBlankGroup.get(ncFile.getId()), colorMap, brandMap, materialMap));
            cncNcFileDto.setCloudUrl(ncFile.getCloudUrl());
            // Size is stored as text: empty, null or the literal "null" in any case gives null,
            // "2048" becomes 2048L, and a non-numeric value throws NumberFormatException.
            cncNcFileDto.setSize(ObjectUtils.isEmpty(ncFile.getSize()) || "null".equalsIgnoreCase(ncFile.getSize()) ? null : Long.valueOf(ncFile.getSize()));
            cncNcFileDto.setPrePicture(Optional.ofNullable(ncBlankHistoryMap.get(ncFile.getId())).map(BlankHistory::getPrePicture).orElse(null));
            cncNcFileDto.setAfterPicture(Optional.ofNullable(ncBlankHistoryMap.get(ncFile.getId())).map(BlankHistory::getAfterPicture).orElse(null));
        }
        return cncNcFileDtos;
    }

    private List<EmbryopieceMaterialDto> structureEmbryopieceMaterialDtos(Long camId, List<Blank> blanks, Map<Long, String> colorMap, Map<Long, String> brandMap, Map<Long, String> materialMap) {
        if (CollectionUtils.isEmpty(blanks)) {
            return Collections.emptyList();
        }
        return blanks.stream().map(blank -> {
            EmbryopieceMaterialDto embryopieceMaterialDto = new EmbryopieceMaterialDto();
            embryopieceMaterialDto.setId(blank.getId());
            // String.valueOf turns a null jig or enlarge scale into the text "null", not null.
            embryopieceMaterialDto.setClip(String.valueOf(blank.getJig()));
            embryopieceMaterialDto.setMaterialName(materialMap.get(blank.getMaterialId()));
            embryopieceMaterialDto.setBrandName(brandMap.get(blank.getBrandId()));
            embryopieceMaterialDto.setMaterialDescription(blank.getSpecification());
            embryopieceMaterialDto.setEnlargeScale(String.valueOf(blank.getEnlargeScale()));
            embryopieceMaterialDto.setColor(colorMap.get(blank.getColorId()));
            embryopieceMaterialDto.setColorId(blank.getColorId());
            embryopieceMaterialDto.setMaterialId(blank.getMaterialId());
            embryopieceMaterialDto.setBrandId(blank.getBrandId());
            embryopieceMaterialDto.setBatch(blank.getBatch());
            //取最早的一张照片
            List<BlankHistory> blankHistories = blankHistoryRepository.listByBlankId(blank.getId());
            // Ascending id order makes the lowest-id history with a non-blank pre picture win;
            // with none, an empty path goes to httpsPathSplicing.
            String image = blankHistories.stream().sorted((o1, o2) -> Long.compare(o1.getId(), o2.getId()))
                    .map(BlankHistory::getPrePicture).filter(StringUtils::isNotBlank).findFirst().orElse("");
            embryopieceMaterialDto.setImage(fileOpreation.httpsPathSplicing(image));
            embryopieceMaterialDto.setCamId(camId);
            Specification specification = specificationRepository.getById(blank.getSpecificationId());
            // Alias falls back to an empty string when either the specification or its alias is
            // missing.
            if (specification != null) {
                embryopieceMaterialDto.setAlias(specification.getAlias() == null ? "" : specification.getAlias());
            } else {
                embryopieceMaterialDto.setAlias("");
            }
            embryopieceMaterialDto.setType(blank.getShape());
            return embryopieceMaterialDto;
        }).collect(Collectors.toList());
    }
    
    private CamQueue CncCamQueueDtoConvertCamQueue(CncCamQueueDto cncCamQueueDto) {
        // A null DTO converts to null, and a stream mapped through this method carries that null
        // on to the service.
        if(ObjectUtils.isEmpty(cncCamQueueDto)){
            return null;
        }
        CamQueue camQueue = new CamQueue();
        // Long id to String; a null id stays null.
        camQueue.setId(ObjectUtils.isEmpty(cncCamQueueDto.getId()) ? null : String.valueOf(cncCamQueueDto.getId()));
        camQueue.setCamId(cncCamQueueDto.getCamId());
        camQueue.setEquipmentId(cncCamQueueDto.getEquipmentId());
        camQueue.setSiloCode(cncCamQueueDto.getSiloCode());
        camQueue.setCamQueueStatus(cncCamQueueDto.getStatus());
        camQueue.setSort(cncCamQueueDto.getSort());
        return camQueue;
    }
    
    private CncCamQueueDto CamQueueConvertCncCamQueueDto(CamQueue camQueue) {
        // Null in gives null out, so getCamQueueByCamIdAndEquipmentId returns null whenever the
        // service returns null.
        if(ObjectUtils.isEmpty(camQueue)){
            return null;
        }
        CncCamQueueDto camQueueDto = new CncCamQueueDto();
        // Reverse of the String conversion: a null or empty id gives null, and a non-numeric one
        // throws NumberFormatException.
        camQueueDto.setId(ObjectUtils.isEmpty(camQueue.getId()) ? null : Long.valueOf(camQueue.getId()));
        camQueueDto.setCamId(camQueue.getCamId());
        camQueueDto.setEquipmentId(camQueue.getEquipmentId());
        camQueueDto.setSiloCode(camQueue.getSiloCode());
        camQueueDto.setStatus(camQueue.getCamQueueStatus());
        camQueueDto.setSort(camQueue.getSort());
        return camQueueDto;
    }

    @Override
    public List<CncCamQueueDto> list() {
        // Converts every queue row, with no filter applied.
        return camQueueService.list().stream().map(this::CamQueueConvertCncCamQueueDto).collect(Collectors.toList());
    }
}
