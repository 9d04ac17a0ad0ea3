/*
 * Copies rows from the old sync tables (models, CAM NC files, CAM jobs, CAM job details and flow
 * records) into the new entity tables, one public method per source table. Each method loads every
 * source row and keeps only those whose pro-side id is still null. It builds and saves the new
 * entity, then writes the generated id back onto the source row with updateById, so a later run
 * skips that row. Rows whose linked order has no proOrderId are skipped and stay eligible for the
 * next run. camDetailSync reads the ids that modelSync, ncSync and camSync write back, so it only
 * converts details whose prerequisites were synced first.
 */
package com.prinono.updentalpro.dataSync.impl;

import com.prinono.updentalpro.dataSync.entity.CamNcFile;
import com.prinono.updentalpro.dataSync.entity.ChairTradeFlowRecord;
import com.prinono.updentalpro.dataSync.entity.Embryopiece;
import com.prinono.updentalpro.dataSync.entity.Model;
import com.prinono.updentalpro.dataSync.entity.Order;
import com.prinono.updentalpro.dataSync.entity.TradeCam;
import com.prinono.updentalpro.dataSync.entity.TradeCamDetail;
import com.prinono.updentalpro.dataSync.repository.CamNcFileRepository;
import com.prinono.updentalpro.dataSync.repository.ChairTradeFlowRecordRepository;
import com.prinono.updentalpro.dataSync.repository.ModelRepository;
import com.prinono.updentalpro.dataSync.repository.OrderRepository;
import com.prinono.updentalpro.dataSync.repository.TradeCamDetailRepository;
import com.prinono.updentalpro.dataSync.repository.TradeCamRepository;
import com.prinono.updentalpro.dataSync.service.ModelSyncService;
import com.prinono.updentalpro.enums.BlankResourceEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.BlankHistory;
import com.prinono.updentalpro.pojo.entity.Cam;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.Temp;
import com.prinono.updentalpro.pojo.entity.WorkFlow;
import com.prinono.updentalpro.repository.BlankHistoryRepository;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.CamRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.TempRepository;
import com.prinono.updentalpro.repository.WorkFlowRepository;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * Spring service whose repositories fall into two groups: the dataSync repositories read old rows
 * and receive the write-back ids, and the others persist the new File, Temp, Cam, Blank,
 * BlankHistory and WorkFlow entities.
 */
@Service
public class ModelSyncServiceImpl implements ModelSyncService {

    private static final Logger log = LoggerFactory.getLogger(ModelSyncServiceImpl.class);

    @Autowired
    private ModelRepository modelRepository;

    @Autowired
    private OrderRepository orderRepository;

    @Autowired
    private FileRepository fileRepository;

    @Autowired
    private TempRepository tempRepository;

    @Autowired
    private TradeCamRepository tradeCamRepository;

    @Autowired
    private CamRepository camRepository;

    @Autowired
    private BlankRepository blankRepository;

    @Autowired
    private TradeCamDetailRepository tradeCamDetailRepository;

    @Autowired
    private BlankHistoryRepository blankHistoryRepository;

    @Autowired
    private CamNcFileRepository camNcFileRepository;

    @Autowired
    private ChairTradeFlowRecordRepository chairTradeFlowRecordRepository;

    @Autowired
    private  WorkFlowRepository workFlowRepository;

    /**
     * 同步Model表：普通模型写入File表，名称含Temp的写入Temp表
     *
     * @return
     */
    @Override
    public Integer modelSync() {
        // 查询所有model表数据
        List<Model> all = modelRepository.getAll();

        // 过滤出需要同步的数据
        all = all.stream().filter(t -> Objects.isNull(t.getProFileId())).collect(Collectors.toList());
        // Every public method returns 1 whether it synced everything, something or nothing, so
        // callers cannot use the result to count or detect skipped rows.
        if (CollectionUtils.isEmpty(all)) {
            log.info("[Model]表同步完成");
            return 1;
        }
        log.info("[Model]表同步开始");

        // 同步file
        List<Model> temps = all.stream().filter(t -> t.getName().contains("Temp")).collect(Collectors.toList());
        List<Model> models = all.stream().filter(t -> !t.getName().contains("Temp")).collect(Collectors.toList());
        int modelNum = 0;

        for (Model model : models) {
            log.info("[Model],id：{}同步开始", model.getId());

            // 线上的订单ID
            Order order = orderRepository.getById(model.getTradeId());
            // Skipping leaves proFileId null, so this model is picked up again on the next run
            // once its order carries a proOrderId.
            if (ObjectUtils.isEmpty(order) || Objects.isNull(order.getProOrderId())) {
                log.info("缺少订单id,跳过同步");
                continue;
            }

            File file = new File();
            file.setOrderId(order.getProOrderId());
            file.setName(model.getName());
            // The model's software type goes through the fixed lookup below; for example, software
            // type 8 becomes resource 5, and an unmapped value stores a null resource.
            file.setResource(softWareTypeToResource(model.getSoftWareType()));
            file.setType(model.getType());
            file.setCloudUrl(model.getOssLanlPath());

            file.setCreateTime((long) model.getGmtCreate().intValue());
            file.setSize(model.getSize());
            file.setProcess(model.getIsFunction());
            file.setIsExist(true);
            file.setPublicModelId(model.getPublicModelId());
            // Only an isExtFile equal to 1 marks the file as external; a null value or any other
            // number gives false.
            file.setIsExternal(ObjectUtils.isEmpty(model.getIsExtFile()) ? false : model.getIsExtFile().equals(1));

            fileRepository.save(file);

            // The id is read from the File after save and stored on the model; the non-null
            // proFileId is what the filter at the top uses to exclude the row next time.
            model.setProFileId(file.getId());
            modelRepository.updateById(model);
            modelNum++;
            log.info("[Model],id：{}同步结束", model.getId());
        }

        // 同步temp表
        for (Model model : temps) {
            // 线上的订单ID
            Order order = orderRepository.getById(model.getTradeId());
            if (ObjectUtils.isEmpty(order) || Objects.isNull(order.getProOrderId())) {
                log.info("缺少订单id,跳过同步");
                continue;
            }
            Temp add = new Temp();
            add.setOrderId(order.getProOrderId());
            add.setName(model.getName());
            add.setSize(model.getSize());
            add.setLocalUrl(model.getLocalPath());
            add.setCloudUrl(model.getOssLanlPath());
            // The group type decides the Temp resource: 2 becomes 3, 9 becomes 1, and anything
            // else stores null.
            add.setResource(groupTypeToResource(model.getGroupType()));
            add.setCreateTime((long) model.getGmtCreate().intValue());
            add.setIsExist(true);

            tempRepository.save(add);
            // For Temp models, proFileId holds a Temp id rather than a File id, although both
            // kinds are marked through the same column.
            model.setProFileId(add.getId());
            modelRepository.updateById(model);
            modelNum++;

        }
        // The required count covers both the File and the Temp lists, so the gap between the two
        // numbers is the number of models skipped for a missing order.
        log.info("[Model]表同步完成，需要同步{}条，成功{}条", all.size(), modelNum);
        return 1;
    }

    @Override
    public Integer ncSync() {
        List<CamNcFile> allnc = camNcFileRepository.getAll();
        // Only NC files without a proFileId are processed; the write-back at the end of the loop
        // is what removes a file from this list.
        allnc = allnc.stream().filter(t -> Objects.isNull(t.getProFileId())).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(allnc)) {
            log.info("[CamNcFile]表同步完成");
            return 1;
        }

        log.info("[CamNcFile]表同步开始");

        int ncNum = 0;

        for (CamNcFile camNcFile : allnc) {
            log.info("[CamNcFile],id：{}同步开始", camNcFile.getId());

            // 先通过camId和ncId找到 TradeCamDetail表
            TradeCamDetail tradeCamDetail = tradeCamDetailRepository.oneByCamIdAndNcId(camNcFile.getCamId(), camNcFile.getId());
            if (ObjectUtils.isEmpty(tradeCamDetail)) {
                log.info("缺少tradeCamDetail,跳过同步");
                continue;
            }

            File file = new File();
            // The order lookup only decides whether to skip; the File below takes its orderId
            // straight from the detail row, not from order.getProOrderId().
            Order order =  orderRepository.getById(tradeCamDetail.getOrderId());
            if (ObjectUtils.isEmpty(order) || Objects.isNull(order.getProOrderId())) {
                log.info("缺少订单id,跳过同步");
                continue;
            }
            file.setOrderId(tradeCamDetail.getOrderId());
            file.setName(camNcFile.getNcFileName());
            // 默认为cam
            file.setResource(SoftWareType.UP_CAM.getCode());
            file.setType(SoftWareType.UP_CAM.NC.nc().code);

            file.setCloudUrl(camNcFile.getUrl());

            file.setCreateTime((long) camNcFile.getGmtCreate().intValue());
            file.setSize(String.valueOf(camNcFile.getSize()));
            // Every NC File gets the same fixed process value and is marked as existing and not
            // external, whatever the source row holds.
            file.setProcess(3);
            file.setIsExist(true);
            file.setIsExternal(false);


            fileRepository.save(file);

            camNcFile.setProFileId(file.getId());
            camNcFileRepository.updateById(camNcFile);
            ncNum++;
            log.info("[CamNcFile],id：{}同步结束", camNcFile.getId());
        }
         log.info("[CamNcFile]表同步完成，需要同步{}条，成功{}条", allnc.size(), ncNum);
        return 1;
    }

    @Override
    public Integer camSync() {
        List<TradeCam> all = tradeCamRepository.getAll();
        all = all.stream().filter(t -> Objects.isNull(t.getProCamId())).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(all)) {
            log.info("[TradeCam]表同步完成");
            return 1;
        }

        for (TradeCam tradeCam : all) {
            Cam cam = new Cam();
            cam.setName(tradeCam.getCamName());
            camRepository.save(cam);

            // proCamId is set only in memory here; it is stored by the single updateById at the
            // end of the iteration, after the Temp and Blank saves.
            tradeCam.setProCamId(cam.getId());

            Temp temp = new Temp();
            temp.setCamId(cam.getId());
            // A Temp is saved only when the job has a CAM order file; otherwise the Temp built
            // above, with just its camId set, is never saved.
            if (!ObjectUtils.isEmpty(tradeCam.getCamOrderFile())) {
                // The name is the part after the last slash: "a/b/c.stl" gives "c.stl", and a path
                // with no slash gives lastIndexOf -1, so substring(0) keeps the whole string.
                int i = tradeCam.getCamOrderFile().lastIndexOf("/");
                String fileName = tradeCam.getCamOrderFile().substring(i + 1);
                temp.setName(fileName);
                temp.setLocalUrl(tradeCam.getLocalCachePath());
                temp.setCloudUrl(tradeCam.getCamOrderFile());
                temp.setResource(SoftWareType.UP_CAM.getCode());
                temp.setVersion(tradeCam.getCacheUuid());
                temp.setCreateTime((long) tradeCam.getGmtCreate().intValue());
                temp.setIsExist(true);
                tempRepository.save(temp);
            }

            //blank全部存入
            List<Embryopiece> embryopieces = tradeCam.getEmbryopiece();
            // One Blank is saved per embryo piece; machine, exhausted flag, model number, jig and
            // remaining area come from the parent job, so all pieces of one job share those
            // values.
            if (!CollectionUtils.isEmpty(embryopieces)) {
                for (Embryopiece embryopiece : embryopieces) {
                    Blank blank = new Blank();
                    blank.setColorId(embryopiece.getColorId());
                    blank.setBrandId(embryopiece.getFinishMaterialId());
                    blank.setMaterialId(embryopiece.getSysMaterialId());
                    blank.setMachineId(tradeCam.getEquipmentId());
                    blank.setSpecificationId(embryopiece.getSpecificationId());
                    blank.setShape(embryopiece.getType());
                    blank.setIsExhausted(tradeCam.getIsExhausted());
                    blank.setModelNumber(tradeCam.getModelNum());
                    blank.setJig(tradeCam.getJigNum());
                    blank.setRemain(tradeCam.getArea());
                    blank.setResource(BlankResourceEnum.CADCAM_GENERATE.resource);
                    blank.setBatch(embryopiece.getBatch());
                    blankRepository.save(blank);
                    // The new Blank id is set on the piece held by the job list before the job row
                    // itself is updated below.
                    embryopiece.setProBlankId(blank.getId());
                }
            }

            tradeCamRepository.updateById(tradeCam);

        }
        return 1;
    }

    @Override
    public Integer camDetailSync() {
        // Details already carrying a proBlankHistoryId are dropped, so each detail yields at most
        // one BlankHistory across runs.
        List<TradeCamDetail>  all = tradeCamDetailRepository.getAll();
        all = all.stream().filter(t -> Objects.isNull(t.getProBlankHistoryId())).collect(Collectors.toList());

        if (CollectionUtils.isEmpty(all)) {
            log.info("[TradeCamDetail]表同步完成");
            return 1;
        }

        log.info("[TradeCamDetail]表同步开始");

        int num = 0;

        // These holders are reused across iterations; each one is reassigned before it is read, so
        // a skipped detail leaves no stale value behind for the next.
        Order order;
        Model stl ;
        CamNcFile camNcFile;
        TradeCam tradeCam;
        for (TradeCamDetail tradeCamDetail : all) {
            log.info("[TradeCamDetail],id：{}同步开始", tradeCamDetail.getId());
            order = orderRepository.getById(tradeCamDetail.getOrderId());
            if (ObjectUtils.isEmpty(order) || Objects.isNull(order.getProOrderId())) {
                log.info("缺少订单id,跳过同步");
                continue;
            }


            // The model must already be synced by modelSync, because the history stores the
            // model's proFileId rather than the old model id.
            stl = modelRepository.getById(tradeCamDetail.getModelId());
            if (ObjectUtils.isEmpty(stl) || Objects.isNull(stl.getProFileId())) {
                log.info("缺少模型id,跳过同步");
                continue;
            }

            // The cncQueueId is used as the CamNcFile id; a detail whose NC file has not been
            // through ncSync is skipped and retried on a later run.
            camNcFile = camNcFileRepository.getById(tradeCamDetail.getCncQueueId());
            if (ObjectUtils.isEmpty(camNcFile) || Objects.isNull(camNcFile.getProFileId())) {
                log.info("缺少ncid,跳过同步");
                continue;
            }

            // A non-null proCamId exists only after camSync has handled this job, so running this
            // method first skips every detail.
            tradeCam = tradeCamRepository.getById(tradeCamDetail.getTradeCamId());
            if (ObjectUtils.isEmpty(tradeCam) || Objects.isNull(tradeCam.getProCamId())) {
                log.info("缺少camId,跳过同步");
                continue;
            }

            BlankHistory blankHistory = new BlankHistory();
            blankHistory.setCamId(tradeCam.getProCamId());
            blankHistory.setNcId(camNcFile.getProFileId());
            blankHistory.setModelId(stl.getProFileId());
            blankHistory.setOrderId(order.getProOrderId());
            blankHistory.setMachineId(tradeCamDetail.getEquipmentId());
            // The blank id and jig are fixed at 0 here rather than taken from the Blanks that
            // camSync created.
            blankHistory.setBlankId(0L);
            blankHistory.setJig(0);
            blankHistory.setAfterPicture(tradeCam.getImage());
            // Only the after picture comes from the source job; the before picture is always an
            // empty string.
            blankHistory.setPrePicture("");

            blankHistoryRepository.save(blankHistory);
            tradeCamDetail.setProBlankHistoryId(blankHistory.getId());

            tradeCamDetailRepository.updateById(tradeCamDetail);

            num++;

            log.info("[TradeCamDetail],id：{}同步结束", tradeCamDetail.getId());

        }
        log.info("[TradeCamDetail]表同步完成，需要同步{}条，成功{}条", all.size(), num);



        return 1;
    }

    @Override
    public Integer flowRecord() {

        List<ChairTradeFlowRecord> all = chairTradeFlowRecordRepository.getAll();
        List<ChairTradeFlowRecord> syncFlowRecords = all.stream().filter(t -> Objects.isNull(t.getProId())).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(syncFlowRecords)) {
            log.info("[ChairTradeFlowRecord]表同步完成");
            return 1;
        }
        log.info("[ChairTradeFlowRecord]表同步开始");
        int num = 0;
        for (ChairTradeFlowRecord syncFlowRecord : syncFlowRecords) {
            log.info("[ChairTradeFlowRecord],id：{}同步开始", syncFlowRecord.getId());
            Order order = orderRepository.getById(syncFlowRecord.getTradeinfoId());
            if (ObjectUtils.isEmpty(order) || Objects.isNull(order.getProOrderId())) {
                log.info("缺少订单id,跳过同步");
                continue;
            }
            WorkFlow workFlow = new WorkFlow();
            workFlow.setOrderId(order.getProOrderId());
            // Start and end times are narrowed to int and then widened to long; getStartTime or
            // getEndTime returning null throws here.
            workFlow.setStartTime((long) syncFlowRecord.getStartTime().intValue());
            workFlow.setEndTime((long) syncFlowRecord.getEndTime().intValue());
            workFlow.setType(syncFlowRecord.getType());
            workFlow.setReceiveCompanyId(syncFlowRecord.getReceiveCompanyId());
            workFlow.setReceiveCompanyName(syncFlowRecord.getReceiveCompanyName());
            workFlow.setCause(syncFlowRecord.getCause());
            workFlow.setReturnProcess(syncFlowRecord.getReturnProcess());
            workFlowRepository.save(workFlow);

            // The WorkFlow id read after save becomes the record's proId, which excludes the
            // record from the next run.
            syncFlowRecord.setProId(workFlow.getId());
            chairTradeFlowRecordRepository.updateById(syncFlowRecord);
            num++;
            log.info("[ChairTradeFlowRecord],id：{}同步结束", syncFlowRecord.getId());


        }
        log.info("[ChairTradeFlowRecord]表同步完成，需要同步{}条，成功{}条", syncFlowRecords.size(), num);
        return 1;
    }

    /**
     * Maps a model group type to a Temp resource code: 2 gives 3, 9 gives 1, and any other value
     * gives null; a null argument throws NullPointerException at equals.
     */
    private Integer groupTypeToResource(Integer groupType) {
        Integer softType=null;
        if (groupType.equals(2)){
            softType= 3;
        }else if (groupType.equals(9)){
            softType= 1;
        }
        return softType;
    }

    /**
     * Maps software types 1 to 10 to resource codes by a fixed table, for example 1 gives 0 and 10
     * gives 1; any other value gives null, and a null argument throws NullPointerException.
     */
    private Integer softWareTypeToResource(Integer softWareType) {
        Integer resource=null;
        if (softWareType.equals(1)) {
            resource = 0;
        } else if (softWareType.equals(2)) {
            resource = 3;
        } else if (softWareType.equals(3)) {
            resource = 4;
        } else if (softWareType.equals(4)) {
            resource = 6;
        } else if (softWareType.equals(5)) {
            resource = 7;
        } else if (softWareType.equals(6)) {
            resource = 8;
        } else if (softWareType.equals(7)) {
            resource = 10;
        } else if (softWareType.equals(8)) {
            resource = 5;
        } else if (softWareType.equals(9)) {
            resource = 13;
        } else if (softWareType.equals(10)) {
            resource = 1;
        }
        return resource;
    }


}
