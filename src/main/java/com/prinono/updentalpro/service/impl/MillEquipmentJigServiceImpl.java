/*
 * Manages the jigs attached to each mill machine by matching the machine's sub-model to a strategy
 * machine's mode code and using that strategy machine's template jigs. The templates are either
 * shown as candidates, compared by name against a machine's stored jigs, or copied onto machines
 * that have no jigs yet. Saving replaces a machine's whole jig set, deleting first and then
 * inserting. Stored jigs are returned as UpCamJig views whose paths come from
 * fileOpreation.httpsPathSplicing, with the template jig's paths used when a stored path is null.
 * The no-argument checkMillEquipmentJig reports every machine that still has no jig.
 */
package com.prinono.updentalpro.service.impl;

import com.prinono.chair.saas.uplink.cncServer.interfaces.FileOpreation;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.frame.runnerevent.RunnerStatusHolder;
import com.prinono.updentalpro.pojo.dto.UpCamJig;
import com.prinono.updentalpro.pojo.entity.Jig;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.pojo.entity.MillEquipmentJig;
import com.prinono.updentalpro.pojo.entity.StrategyMachine;
import com.prinono.updentalpro.pojo.request.SaveMillEquipmentJigReq;
import com.prinono.updentalpro.pojo.request.SearchMillEquipmentJigReq;
import com.prinono.updentalpro.pojo.response.MatchMillEquipmentJigResp;
import com.prinono.updentalpro.pojo.response.MillEquipmentJigDto;
import com.prinono.updentalpro.pojo.response.SubModelAndSerialResp;
import com.prinono.updentalpro.repository.JigRepository;
import com.prinono.updentalpro.repository.MillEquipmentJigRepository;
import com.prinono.updentalpro.repository.MillEquipmentRepository;
import com.prinono.updentalpro.repository.StrategyMachineRepository;
import com.prinono.updentalpro.service.MillEquipmentJigService;
import com.prinono.updentalpro.util.BeanCopierUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class MillEquipmentJigServiceImpl implements MillEquipmentJigService {
    @Autowired
    private StrategyMachineRepository strategyMachineRepository;

    @Autowired
    private MillEquipmentRepository millEquipmentRepository;

    @Autowired
    private JigRepository jigRepository;

    @Autowired
    private MillEquipmentJigRepository millEquipmentJigRepository;

    @Autowired
    private RunnerStatusHolder runnerStatusHolder;

    @Autowired
    private FileOpreation fileOpreation;
    @Autowired
    private MillEquipmentJigService millEquipmentJigService;

    /**
     * Returns an empty list when the machine's sub-model is blank or matches no strategy machine.
     * The sub-model is looked up exactly as stored, without the three-part trimming used
     * elsewhere. Each DTO id is the template's jigId, and the paths are left unspliced.
     */
    @Override
    public List<MillEquipmentJigDto> getStrategyJig(Long millEquipmentId) {
        List<MillEquipmentJigDto> resp = new ArrayList<>();

        MillEquipment equipment = millEquipmentRepository.getById(millEquipmentId);
        if (StringUtils.isBlank(equipment.getSubModel())){
            return resp;
        }
        StrategyMachine strategyMachine = strategyMachineRepository.getByModeCode(equipment.getSubModel());
        if (Objects.isNull(strategyMachine)){
            return resp;
        }

        List<Jig> jigs = jigRepository.listByStrategyMachineId(strategyMachine.getId());
        for (Jig jig : jigs) {
            MillEquipmentJigDto millEquipmentJigDto = new MillEquipmentJigDto();
            millEquipmentJigDto.setId(jig.getJigId());
            millEquipmentJigDto.setJigName(jig.getJigName());
            millEquipmentJigDto.setJigPath(jig.getJigPath());
            millEquipmentJigDto.setJigPicPath(jig.getJigPicPath());
            resp.add(millEquipmentJigDto);
        }
        return resp;
    }

    /**
     * Each stored row is reloaded by its id through getUpCamJig, so each jig costs its own
     * repository reads plus a template lookup.
     */
    @Override
    public List<UpCamJig> getMillEquipmentJig(Long millEquipmentId) {
        List<MillEquipmentJig> millEquipmentJigs = millEquipmentJigRepository.listByMillEquipmentId(millEquipmentId);
        if (CollectionUtils.isEmpty(millEquipmentJigs)) {
            return new ArrayList<>();
        }
         return millEquipmentJigs.stream()
                 .map(t -> getUpCamJig(t.getId()))
                 .collect(Collectors.toList());


    }

    /**
     * Deletes every jig of the machine before inserting the request's jigs, so an empty jig list
     * clears the machine. Each saved row takes its jigId from the DTO's id and is flagged as
     * existing.
     */
    @Override
    public void saveMillEquipmentJig(SaveMillEquipmentJigReq req) {
        millEquipmentJigRepository.deleteList(req.getMillEquipmentId());
        for (MillEquipmentJigDto jig : req.getJigs()) {
            MillEquipmentJig millEquipmentJig = new MillEquipmentJig();
            millEquipmentJig.setMillEquipmentId(req.getMillEquipmentId());
            millEquipmentJig.setJigName(jig.getJigName());
            millEquipmentJig.setJigId(jig.getId());


            millEquipmentJig.setJigPath(jig.getJigPath());
            millEquipmentJig.setJigPicPath(jig.getJigPicPath());
            millEquipmentJig.setIsExisted(true);
            millEquipmentJigRepository.save(millEquipmentJig);
        }

    }
    /**
     * Builds the client view of one stored equipment jig, with spliced https paths.
     */
    @Override
    public UpCamJig getUpCamJig(Long millEquipmentJigId){
        MillEquipmentJig millEquipmentJig = millEquipmentJigRepository.getById(millEquipmentJigId);

        // After the property copy, the ids are set explicitly: id and localServerJigId both hold
        // the equipment-jig row id, and jigId holds the template id.
        UpCamJig upCamJig = BeanCopierUtil.copy(millEquipmentJig, UpCamJig.class);
        upCamJig.setId(millEquipmentJig.getId());
        upCamJig.setLocalServerJigId(millEquipmentJig.getId());
        upCamJig.setJigId(millEquipmentJig.getJigId());
        upCamJig.setMinioJigPicPath(fileOpreation.httpsPathSplicing(millEquipmentJig.getJigPicPath()));
        upCamJig.setMinioJigStlPath(fileOpreation.httpsPathSplicing(millEquipmentJig.getJigPath()));

        Jig byId = jigRepository.getByJigId(millEquipmentJig.getJigId());

        // fall back to the template jig's paths when the equipment jig lacks one
        if (Objects.nonNull(byId)) {
            // If either stored path is null, both paths are replaced from the template. A stored
            // picture path is therefore overwritten when only the STL path is missing.
            if (Objects.isNull(millEquipmentJig.getJigPicPath()) || Objects.isNull(millEquipmentJig.getJigPath())) {
                upCamJig.setMinioJigPicPath(fileOpreation.httpsPathSplicing(byId.getJigPicPath()));
                upCamJig.setMinioJigStlPath(fileOpreation.httpsPathSplicing(byId.getJigPath()));
            }
        }


        // jigStlPath, jigPath and minioJigStlPath all end up holding the same spliced STL URL.
        // jigPicPath mirrors minioJigPicPath.
        upCamJig.setJigStlPath(upCamJig.getMinioJigStlPath());

        upCamJig.setJigPath(upCamJig.getMinioJigStlPath());
        upCamJig.setJigPicPath(upCamJig.getMinioJigPicPath());
        return upCamJig;
    }

    public static void main(String[] args) {
        String s = "1-9-6";
        int i = s.lastIndexOf("-");
        System.out.println(s.substring(0, i));
    }

    /**
     * Lists the template jigs for the requested sub-model and flags which of them the machine with
     * the given serial already has, matching by jig name.
     */
    @Override
    public MatchMillEquipmentJigResp checkMillEquipmentJig(SearchMillEquipmentJigReq req) {

        List<MillEquipmentJigDto> list = new ArrayList<>();

        MatchMillEquipmentJigResp resp = new MatchMillEquipmentJigResp();

        // A sub-model with exactly three dash-separated parts loses its last part, so "X-Y-Z"
        // becomes "X-Y", while "X-Y" or "W-X-Y-Z" stay unchanged. The request itself is changed,
        // so the response echoes the trimmed value.
        if (req.getSubModel().split("-").length == 3) {
            int i = req.getSubModel().lastIndexOf("-");
            req.setSubModel(req.getSubModel().substring(0, i));
        }

        StrategyMachine byModeCode = strategyMachineRepository.getByModeCode(req.getSubModel());


        List<Jig> jigs = jigRepository.listByStrategyMachineId(byModeCode.getId());
        for (Jig jig : jigs) {

            MillEquipmentJigDto millEquipmentJigDto = new MillEquipmentJigDto();
            // Unlike getStrategyJig, the id here is the template's row id rather than its jigId.
            millEquipmentJigDto.setId(jig.getId());
            millEquipmentJigDto.setJigName(jig.getJigName());

            millEquipmentJigDto.setJigPath(fileOpreation.httpsPathSplicing(jig.getJigPath()));
            millEquipmentJigDto.setJigPicPath(fileOpreation.httpsPathSplicing(jig.getJigPicPath()));



            // The minio paths repeat the spliced paths set just above.
            millEquipmentJigDto.setMinioJigPicPath(millEquipmentJigDto.getJigPicPath());
            millEquipmentJigDto.setMinioJigStlPath(millEquipmentJigDto.getJigPath());

            list.add(millEquipmentJigDto);
        }
        // When no machine has this serial, or the machine has no stored jigs, match stays unset on
        // every DTO.
        MillEquipment millEquipment = millEquipmentRepository.selectBySerial(req.getSerial());

        if (Objects.nonNull(millEquipment)){
            List<MillEquipmentJig> millEquipmentJigs = millEquipmentJigRepository.listByMillEquipmentId(millEquipment.getId());

            if (!CollectionUtils.isEmpty(millEquipmentJigs)) {
                // Collectors.toMap throws IllegalStateException if two stored jigs of this machine
                // share a jig name.
                Map<String, MillEquipmentJig> millEquipmentJigMap = millEquipmentJigs.stream()
                        .collect(Collectors.toMap(MillEquipmentJig::getJigName, e -> e));

                for (MillEquipmentJigDto millEquipmentJigDto : list) {
                    millEquipmentJigDto.setMatch(Objects.nonNull(millEquipmentJigMap.get(millEquipmentJigDto.getJigName())));
                }
            }

        }
        resp.setSubModel(req.getSubModel());
        resp.setSerial(req.getSerial());
        resp.setJigs(list);
        return resp;
    }

    /**
     * Returns each machine's stored jigs, or for a machine with none, new rows copied from its
     * strategy machine's templates. The result mixes existing rows and fresh copies.
     */
    @Override
    public List<MillEquipmentJig> initMillEquipmentJig() {

        List<MillEquipmentJig> resp = new ArrayList<>();
        // Only strategy machines flagged as existing can serve as templates. toMap throws if two
        // of them share a mode code.
        List<StrategyMachine> list = strategyMachineRepository.list().stream()
                .filter(StrategyMachine::getIsExisted)
                .collect(Collectors.toList());
        Map<String, StrategyMachine> strategyMachineMap = list.stream()
                .collect(Collectors.toMap(StrategyMachine::getModeCode, e -> e));

        List<MillEquipment> millEquipments = millEquipmentRepository.getEquipmentList();
        for (MillEquipment millEquipment : millEquipments) {
            List<MillEquipmentJig> millEquipmentJigs = millEquipmentJigRepository.listByMillEquipmentId(millEquipment.getId());
            if (!CollectionUtils.isEmpty(millEquipmentJigs)) {
                resp.addAll(millEquipmentJigs);

            }else {
                // The sub-model is trimmed the same way as in checkMillEquipmentJig, so "X-Y-Z"
                // looks up mode code "X-Y". A null sub-model finds no map entry, so the machine is
                // skipped.
                String subModel = millEquipment.getSubModel();
                // a three-part sub-model drops its last segment to get the mode code
                if (subModel != null && subModel.split("-").length == 3) {
                    int i = millEquipment.getSubModel().lastIndexOf("-");
                    subModel = subModel.substring(0, i);
                }

                StrategyMachine strategyMachine = strategyMachineMap.get(subModel);
                if (Objects.isNull(strategyMachine)){
                    continue;
                }
                List<Jig> jigs = jigRepository.listByStrategyMachineId(strategyMachine.getId());

                for (Jig jig : jigs) {
                    MillEquipmentJig equipmentJig = BeanCopierUtil.copy(jig, MillEquipmentJig.class);
                    // The id is cleared so the copied row does not reuse the template's id. The
                    // machine id is then set to tie the copy to this machine.
                    equipmentJig.setId(null);
                    equipmentJig.setMillEquipmentId(millEquipment.getId());
                    millEquipmentJigRepository.save(equipmentJig);
                    resp.add(equipmentJig);
                }
            }

        }
        return resp;
    }

    /**
     * Seeding runs only when no equipment jig flagged as existing is found at all. If some
     * machines already have jigs, machines without any are not seeded by this call.
     */
    @Override
    public List<MillEquipmentJig> findJigThenInit() {
        List<MillEquipmentJig> list = millEquipmentJigRepository.list().stream()
                .filter(MillEquipmentJig::getIsExisted)
                .collect(Collectors.toList());

        if (CollectionUtils.isEmpty(list)) {
            list = initMillEquipmentJig();
        }

        return list;
    }

    /**
     * Returns an empty list both for an unknown serial and for a machine with no jigs.
     */
    @Override
    public List<MillEquipmentJig> getMillEquipmentJigBySerial(String serial) {
        MillEquipment millEquipment = millEquipmentRepository.selectBySerial(serial);
        if (Objects.isNull(millEquipment)){
            return new ArrayList<>();
        }
        List<MillEquipmentJig> millEquipmentJigs = millEquipmentJigRepository.listByMillEquipmentId(millEquipment.getId());

        if (CollectionUtils.isEmpty(millEquipmentJigs)){
            return new ArrayList<>();
        }
        return millEquipmentJigs;
    }

    /**
     * Collects the sub-model and hardware code of every machine without any stored jig. The result
     * is a success with an empty list when all machines have jigs, otherwise a failure carrying
     * the enum's code, message and the collected list.
     */
    @Override
    public R<List<SubModelAndSerialResp>> checkMillEquipmentJig() {

        List<SubModelAndSerialResp> resp = new ArrayList<>();

        List<MillEquipment> equipmentList = millEquipmentRepository.getEquipmentList();
        for (MillEquipment millEquipment : equipmentList) {
            List<MillEquipmentJig> millEquipmentJigs = millEquipmentJigRepository.listByMillEquipmentId(millEquipment.getId());
            if (CollectionUtils.isEmpty(millEquipmentJigs)) {
               resp.add(new SubModelAndSerialResp(millEquipment.getSubModel(),millEquipment.getHardwareCode()));


            }

        }
        if (CollectionUtils.isEmpty(resp)){
            return R.success(resp);
        }else {
            return R.fail(StateCodeEnum.There_is_a_device_that_has_never_been_equipped_with_fixtures.code,StateCodeEnum.There_is_a_device_that_has_never_been_equipped_with_fixtures.msg,resp);
        }
    }
}
