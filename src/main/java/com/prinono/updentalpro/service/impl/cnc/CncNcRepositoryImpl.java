/*
 * Serves the CNC server's NC repository contract from the app's file, file-extension,
 * blank-history, blank, color and material stores, with an NC id doubling as its File id. Reads
 * gather File, FileExt and newest BlankHistory rows per NC id and merge them in
 * structureCncQueueNCs, which every list and single lookup funnels through. Material lookups join
 * newest blank histories to blanks, then to color and material names. Writes split one CncQueueNC
 * into updates on FileExt, then File, then the NC's newest BlankHistory, and cancellation repoints
 * NCs at the equipment row matching the caller's equipment type.
 */
package com.prinono.updentalpro.service.impl.cnc;

import com.prinono.chair.saas.uplink.cncServer.interfaces.CncNcRepository;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.entity.CncQueueNC;
import com.prinono.cnc.networkhandler.model.response.NcMaterial;
import com.prinono.updentalpro.dao.ColorMapper;
import com.prinono.updentalpro.dao.SysEquipmentMapper;
import com.prinono.updentalpro.enums.NCStatusEnum;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.BlankHistory;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.entity.SysEquipment;
import com.prinono.updentalpro.pojo.response.ColorResponse;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.service.BlankHistoryService;
import com.prinono.updentalpro.service.BlankService;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
public class CncNcRepositoryImpl implements CncNcRepository {

    @Autowired
    private FileExtRepository fileExtService;

    @Autowired
    private FileRepository fileService;

    @Autowired
    private BlankHistoryService blankHistoryService;

    @Autowired
    private BlankService blankService;

    @Autowired
    private ColorMapper colorMapper;

    @Autowired
    private MaterialClassRepository materialClassRepository;

    @Autowired
    private SysEquipmentMapper sysEquipmentMapper;

    @Override
    public void updateNcDownloadStatus(Long ncId, Integer ncDownloadStatus) {
        // Download status lives only on the FileExt row keyed by this NC id; nothing is validated
        // here.
        fileExtService.updateDownloadStatus(ncId, ncDownloadStatus);
    }

    @Override
    public Map<Long, List<NcMaterial>> getNcMaterials(Collection<Long> ncIds) {

        // A null or empty id collection returns an immutable empty map, so callers must not add to
        // it.
        if(CollectionUtils.isEmpty(ncIds)) return Collections.emptyMap();

        List<BlankHistory> blankHistories = blankHistoryService.listNewestByNcIds(ncIds);
        if(CollectionUtils.isEmpty(blankHistories)) return Collections.emptyMap();
        // NC ids with no newest blank history get no key at all rather than an empty list.
        Map<Long, List<BlankHistory>> ncBlankHistoriesGroup = blankHistories.stream().collect(Collectors.groupingBy(BlankHistory::getNcId));

        Set<Long> blankIds = blankHistories.stream().map(BlankHistory::getBlankId).collect(Collectors.toSet());
        List<Blank> blankList = blankService.listByIds(blankIds);
        // Collectors.toMap throws IllegalStateException if two blanks share an id, so this relies
        // on listByIds returning each id once.
        Map<Long, Blank> blankMap = blankList.stream().collect(Collectors.toMap(Blank::getId, e -> e));
        Set<Long> colorIds = blankList.stream().map(Blank::getColorId).collect(Collectors.toSet());
        Set<Long> materialIds = blankList.stream().map(Blank::getMaterialId).collect(Collectors.toSet());

        Map<Long, String> colorMap = colorMapper.listByIds(colorIds).stream().collect(Collectors.toMap(ColorResponse::getId, ColorResponse::getName));
        Map<Long, String> materialMap = materialClassRepository.listByIds(materialIds).stream().collect(Collectors.toMap(MaterialClass::getId, MaterialClass::getMaterialName));

        return ncBlankHistoriesGroup.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entry -> {
            // Collecting into a set drops repeats and unresolved blanks collapse to one null:
            // histories for NC 5 naming blanks 7, 7 and a missing 9 give {blank 7, null}, so NC 5
            // maps to [material 7, null] in set iteration order.
            Set<Blank> blanks = entry.getValue().stream().map(BlankHistory::getBlankId).map(blankId -> blankMap.getOrDefault(blankId, null)).collect(Collectors.toSet());
            return blanks.stream().map(blank -> structureNcMaterial(blank, colorMap, materialMap)).collect(Collectors.toList());
        }));
    }

    @Override
    public void updateNcById(CncQueueNC queue) {

        // The queue id is written as FileExt's file id, which ties the extension row to the NC's
        // File row.
        FileExt fileExt = new FileExt().setFileId(queue.getId())
                .setStartProcessTime(queue.getStartProcessTime())
                .setEndProcessTime(queue.getEndProcessTime())
                .setNcFileName(queue.getOtherName())
                .setMillStatus(queue.getNcStatus())
                .setDownloadStatus(queue.getDownloadStatus())
                .setEquipmentId(queue.getEquipmentId())
                .setHasMilled(queue.getHasMilled())
                .setIsReclaimer(queue.getIsReclaimer())
                ;

        File file = new File().setId(queue.getId()).setCloudUrl(queue.getCloudPath());
        // Copying the equipment id into the newest history keeps its machine id in line with
        // FileExt's equipment id.
        BlankHistory blankHistory = new BlankHistory().setNcId(queue.getId()).setMachineId(queue.getEquipmentId());

        // Three separate writes in this order: FileExt first, then File, then the newest
        // BlankHistory.
        fileExtService.updateByFileId(fileExt);
        fileService.updateById(file);
        blankHistoryService.updateNewestByNcId(blankHistory);
    }

    @Override
    public List<CncQueueNC> getNcListByncIds(Set<Long> ncIds) {

        // NC ids lacking either a File row or a newest blank history are left out of the result.
        return structureCncQueueNCs(ncIds);
    }

    @Override
    public void removeNcListByNcIds(List<Long> ncQueueIds, EquipmentDto equipment) {
        // Returning here before the equipment lookup means equipment is never dereferenced for an
        // empty or null id list.
        if(CollectionUtils.isEmpty(ncQueueIds)) return;

        // Cancelled NCs are assigned to the equipment row matching the caller's equipment type,
        // not to the caller's own equipment id.
        SysEquipment sysEquipment = sysEquipmentMapper.getOneByType(equipment.getEquipmentType());

        // Read-modify-write: existing FileExt rows get the resolved equipment id and Cancelled
        // status, then go back in one batch; ids with no FileExt row are skipped here, while the
        // history update below still receives every id.
        List<FileExt> fileExts = fileExtService.listByFileIds(ncQueueIds)
                .stream()
                .map(e-> e.setEquipmentId(sysEquipment.getId()).setMillStatus(NCStatusEnum.Cancelled.code))
                .collect(Collectors.toList());
        fileExtService.updateBatchByIds(fileExts);
        blankHistoryService.updateEquipmentByNcIds(ncQueueIds, sysEquipment.getId());
    }

    @Override
    public List<CncQueueNC> getNcListByCamId(Long camId) {

        List<BlankHistory> blankHistories = blankHistoryService.listNewestNcByCamId(camId);
        if(CollectionUtils.isEmpty(blankHistories)) return Collections.emptyList();
        // Several histories for one NC collapse to a single id, and result order follows set
        // iteration, not history order.
        Set<Long> ncIds = blankHistories.stream().map(BlankHistory::getNcId).collect(Collectors.toSet());

        return structureCncQueueNCs(ncIds);
    }

    @Override
    public List<CncQueueNC> getNcListByCamIds(Collection<Long> camIds) {
        List<BlankHistory> blankHistories = blankHistoryService.listNewestNcByCamIds(camIds);
        if(CollectionUtils.isEmpty(blankHistories)) return Collections.emptyList();

        Set<Long> ncIds = blankHistories.stream().map(BlankHistory::getNcId).collect(Collectors.toSet());

        return structureCncQueueNCs(ncIds);
    }

    @Override
    public void updateBatchCncQueueNcById(List<CncQueueNC> cncQueueNCS) {
        if(CollectionUtils.isEmpty(cncQueueNCS)) return;
        // Each queue entry costs three writes through updateNcById, so a list of n entries issues
        // 3n updates.
        cncQueueNCS.forEach(this::updateNcById);
    }

    @Override
    public CncQueueNC getNCById(Long ncId) {

        // Id 0 short-circuits to a synthetic entry with status 1 and name "--" and touches no
        // store.
        if(ncId.equals(0L)){
            return new CncQueueNC().setId(0L).setNcStatus(1).setOtherName("--");
        }
        // Yields null when the NC has no File row or no newest blank history.
        return structureCncQueueNCs(Collections.singletonList(ncId)).stream().findFirst().orElse(null);
    }

    private NcMaterial structureNcMaterial(Blank blank, Map<Long, String> colorMap, Map<Long, String> materialMap){
        // A null blank, such as an unresolved id from getNcMaterials, becomes a null material.
        if(ObjectUtils.isEmpty(blank)) return null;

        NcMaterial ncMaterial = new NcMaterial();
        // Unknown color or material ids fall back to an empty string, and a null jig number
        // becomes "" rather than "null"; the specification passes through as stored.
        ncMaterial.setColor(colorMap.getOrDefault(blank.getColorId(), ""));
        ncMaterial.setMaterialName(materialMap.getOrDefault(blank.getMaterialId(), ""));
        ncMaterial.setJigNumber(Optional.ofNullable(blank.getJig()).map(String::valueOf).orElse(""));
        ncMaterial.setSpecification(blank.getSpecification());
        return ncMaterial;
    }

    /**
     * Builds one CncQueueNC per id that has both a File row and a newest BlankHistory; the FileExt
     * row is optional and each of its fields has a fallback, and output order follows the input
     * collection's iteration.
     */
    private List<CncQueueNC> structureCncQueueNCs(Collection<Long> ncIds){

        if(CollectionUtils.isEmpty(ncIds))return Collections.emptyList();
        List<File> files = fileService.listByIds(ncIds);
        if(CollectionUtils.isEmpty(files)) return Collections.emptyList();

        Map<Long, File> fileMap = files.stream().collect(Collectors.toMap(File::getId, e -> e));
        // No merge function is given, so two FileExt rows with the same file id throw
        // IllegalStateException.
        Map<Long, FileExt> fileExtMap = fileExtService.listByFileIds(ncIds).stream().collect(Collectors.toMap(FileExt::getFileId, e-> e));
        // Should the query return two histories for one NC, the later one in the list wins.
        Map<Long, BlankHistory> blankHistoryMap = blankHistoryService.listNewestByNcIdsV3(ncIds).stream().collect(Collectors.toMap(BlankHistory::getNcId, e->e, (e1, e2)-> e2));

        return ncIds.stream().map(ncId -> {
            BlankHistory historyNCFile = blankHistoryMap.get(ncId);
            Optional<FileExt> fileExt = Optional.ofNullable(fileExtMap.get(ncId));
            File file = fileMap.get(ncId);
            if(Objects.isNull(file) || Objects.isNull(historyNCFile)) return null;
            CncQueueNC cncQueueNC = new CncQueueNC();
            cncQueueNC.setId(ncId);
            cncQueueNC.setCamId(historyNCFile.getCamId());
            // Optional.map treats a null getter result as empty, so FileExt's equipment 12 gives
            // 12, while a missing FileExt row or a null equipment id with history machine 4 gives
            // 4.
            cncQueueNC.setEquipmentId(fileExt.map(FileExt::getEquipmentId).orElse(historyNCFile.getMachineId()));
            cncQueueNC.setCloudPath(file.getCloudUrl());
            cncQueueNC.setIsExtFile(file.getIsExternal());
            cncQueueNC.setCreateTime(file.getCreateTime());
            // With no FileExt row or a null mill status, the entry reports NOT_STARTED.
            cncQueueNC.setNcStatus(fileExt.map(FileExt::getMillStatus).orElse(NCStatusEnum.NOT_STARTED.code));
            cncQueueNC.setStartProcessTime(fileExt.map(FileExt::getStartProcessTime).orElse(null));
            cncQueueNC.setEndProcessTime(fileExt.map(FileExt::getEndProcessTime).orElse(null));
            cncQueueNC.setDownloadStatus(fileExt.map(FileExt::getDownloadStatus).orElse(null));
            cncQueueNC.setOtherName(fileExt.map(FileExt::getNcFileName).orElse(null));
            cncQueueNC.setHasMilled(fileExt.map(FileExt::getHasMilled).orElse(null));
            cncQueueNC.setIsReclaimer(fileExt.map(FileExt::getIsReclaimer).orElse(null));



            return cncQueueNC;
        }).filter(Objects::nonNull).collect(Collectors.toList());
    }

    @Override
    public List<CncQueueNC> listByEquipmentIds(Collection<Long> equipmentIds) {

        if(CollectionUtils.isEmpty(equipmentIds)) return Collections.emptyList();

        List<FileExt> fileExts = fileExtService.listByEquipmentIds(equipmentIds);

        if(CollectionUtils.isEmpty(fileExts)) return Collections.emptyList();

        // Several FileExt rows on one file id collapse to one NC id before the merge.
        return structureCncQueueNCs(fileExts.stream().map(FileExt::getFileId).collect(Collectors.toSet()));
    }

    @Override
    public void updateBatchNcReclaimerByBlankIds(Set<Long> blankIds, boolean isReclaimer) {
        if(CollectionUtils.isEmpty(blankIds)) return;

        List<BlankHistory> blankHistories = blankHistoryService.listByBlankIds(blankIds);
        if(CollectionUtils.isEmpty(blankHistories)) return;

        // This uses every history for the blanks, not only the newest, so any NC ever cut from one
        // of them is flagged; histories without an NC id are skipped.
        Set<Long> ncIds = blankHistories.stream().map(BlankHistory::getNcId).filter(Objects::nonNull).collect(Collectors.toSet());

        if (CollectionUtils.isEmpty(ncIds))return;

        fileExtService.updateIsReclaimerByNcIds(ncIds, isReclaimer);
    }
}
