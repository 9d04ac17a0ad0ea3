/*
 * Backs up local orders to a cloud service. consumeBackupTask reads pending or failed intraoral
 * sync tasks and checks the backup switch, the stored token and the network. For each order,
 * doBackup builds a BackupDto from local repositories, and for an order already in the cloud it
 * compares that DTO with the cloud copy. It then uploads the model files and calls the common
 * backup endpoint. The volatile TASK_RUNNING and backupErrorCode fields are shared with
 * getBackupInfo, and the switch and last-backup time are kept in the persist cache.
 */
package com.prinono.updentalpro.service.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.lang.UUID;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;
import com.prinono.cnc.networkhandler.utils.DateUtil;
import com.prinono.updentalpro.dao.ColorMapper;
import com.prinono.updentalpro.enums.BusinessTypeEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.enums.TaskStatusEnum;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.frame.interceptor.TokenContextHolder;
import com.prinono.updentalpro.frame.persistcache.PersistCache;
import com.prinono.updentalpro.frame.persistcache.PersistKey;
import com.prinono.updentalpro.pojo.dto.backup.BackupDto;
import com.prinono.updentalpro.pojo.dto.backup.BackupHelper;
import com.prinono.updentalpro.pojo.dto.backup.BackupInfoRes;
import com.prinono.updentalpro.pojo.dto.backup.BackupModelDto;
import com.prinono.updentalpro.pojo.dto.backup.BackupOrderDto;
import com.prinono.updentalpro.pojo.dto.backup.BackupStyleUnitDto;
import com.prinono.updentalpro.pojo.dto.backup.CloudDriveInfoRes;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchFileDto;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Patient;
import com.prinono.updentalpro.pojo.entity.SyncTask;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.response.ColorResponse;
import com.prinono.updentalpro.repository.BrandRepository;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.PatientRepository;
import com.prinono.updentalpro.repository.SyncTaskRepository;
import com.prinono.updentalpro.repository.TokenRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.BackupService;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.OSSService;
import com.prinono.updentalpro.util.BeanUtil;
import com.prinono.updentalpro.util.FileUtil;
import com.prinono.updentalpro.util.PathUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class BackupServiceImpl implements BackupService {
    private static final Logger log = LoggerFactory.getLogger(BackupServiceImpl.class);

    /**
     * These are the stored switch values; getBackupSwitch treats only "on" as enabled, so a
     * missing key counts as off.
     */
    private static final String SWITCH_ON = "on";
    private static final String SWITCH_OFF = "off";
    /**
     * Set when a batch starts and cleared after the batch loop; getBackupInfo reports running only
     * while the switch is also on.
     */
    private volatile boolean TASK_RUNNING = false;
    /**
     * Holds the code of the BusinessRuntimeException that ended the last batch. It is cleared at
     * batch start and after every successful order.
     */
    private volatile Integer backupErrorCode = null;

    private static final List<Integer> BACKUP_MODEL_TYPES = Arrays.asList(ScanResultEnum.UP_MODEL.code);
    @Autowired
    private PersistCache persistCache;

    @Autowired
    private OrderRepository orderRepository;

    @Autowired
    private TokenRepository tokenRepository;

    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;

    @Autowired
    private ToothRepository toothRepository;
    @Autowired
    private FileRepository fileRepository;
    @Autowired
    private FileExtRepository fileExtRepository;
    @Autowired
    private OSSService ossService;
    @Autowired
    private PatientRepository patientRepository;
    @Autowired
    private MaterialClassRepository materialClassRepository;
    @Autowired
    private BrandRepository brandRepository;
    @Autowired
    private ColorMapper colorMapper;
    @Autowired
    private SyncTaskRepository syncTaskRepository;
    @Autowired
    private MinioService minioService;

    @Override
    public void setBackupSwitch(Boolean flag) {
        // A null flag is treated as false and turns backup off.
        if (Boolean.TRUE.equals(flag)) {
            persistCache.save(PersistKey.BACKUP_SWITCH, SWITCH_ON);
        } else {
            persistCache.save(PersistKey.BACKUP_SWITCH, SWITCH_OFF);
        }
    }

    @Override
    public BackupInfoRes getBackupInfo() {
        BackupInfoRes res = new BackupInfoRes();
        Boolean backupSwitch = getBackupSwitch();
        String backupTime = persistCache.get(PersistKey.BACKUP_TIME);
        // Cloud-drive figures are filled only if the remote call succeeds; on failure they stay
        // unset, while the switch, running state, time and error code are still returned.
        try {
            CloudDriveInfoRes data = httpRemoteUrlService.getCloudDriveInfo();
            res.setTotalStorage(data.getTotalStorage());
            res.setUsedStorage(data.getUsedStorage());
            res.setOrderCount(data.getOrderCount());
            res.setModelCount(data.getModelCount());
            res.setNcCount(data.getNcCount());
        } catch (Exception e) {
            //do nothing
        }

        res.setBackupSwitch(backupSwitch);
        res.setBackupRunning(backupSwitch && TASK_RUNNING);
        // The last backup time is the string saved by consumeBackupTask, parsed back to an
        // Integer; it is null until the first successful backup.
        res.setLastBackupTime(StringUtils.hasText(backupTime) ? Integer.valueOf(backupTime) : null);
        res.setBackupErrorCode(backupErrorCode);
        return res;
    }

    /**
     * 消费同步任务，处理所有的订单备份
     */
    @Override
    public void consumeBackupTask() {
        try {
            // 1.获取待备份或者失败的任务
            List<SyncTask> syncTaskList = syncTaskRepository.getSyncTaskByBusinessTypeOrTaskStatus(
                    Collections.singletonList(BusinessTypeEnum.INTRAORAL_FILE_SYNC.getMsgType()),
                    Arrays.asList(TaskStatusEnum.PENDING.getMsgType(), TaskStatusEnum.FAIL.getMsgType()));
            // The task query runs before the switch check, so with the switch off the tasks are
            // read and then left untouched.
            if (CollectionUtil.isEmpty(syncTaskList) || !getBackupSwitch()) {
                return;
            }
            // 2.没有token的话就不继续往下执行了
            if (Objects.isNull(tokenRepository.getOne())) {
                return;
            }

            // 3. 检查网络
            netCheck();

            // 4.恢复备份默认值，标记正在执行任务
            TASK_RUNNING = true;
            // Starts the batch with the running flag set and no error code.
            backupErrorCode = null;

            for (SyncTask syncTask : syncTaskList) {
                Order order = orderRepository.getById(syncTask.getOrderId());
                // 5.检查order是否存在
                if (!order.getIsExist()) {
                    syncTask.setErrorMsg("订单不存在");
                    syncTask.setTaskStatus(TaskStatusEnum.FAIL.getMsgType());
                    continue;
                }

                // The reference lets doBackup hand back its local DTO even when it throws later,
                // so the catch blocks can remove that DTO's model paths. uploadFile rewrites those
                // paths in place, so they may already be cloud paths.
                AtomicReference<BackupDto> localOrderTemp = new AtomicReference<>();

                try {
                    // 6.订单上传
                    doBackup(order,localOrderTemp);
                    // 7.更新本次备份时间
                    backupErrorCode = null;
                    // The time is saved after every successful order, so it reflects the latest
                    // success within the batch.
                    persistCache.save(PersistKey.BACKUP_TIME, String.valueOf(DateUtil.nowByStamp()));
                    syncTask.setTaskStatus(TaskStatusEnum.SUCCESS.getMsgType());
                    syncTask.setErrorMsg("备份成功");
                    syncTask.setCompleteTime(com.prinono.updentalpro.util.DateUtil.getNowTime());
                } catch (BusinessRuntimeException e) {
                    // 业务异常，不更新订单备份状态，跳过本批次剩余订单
                    log.warn("备份发生业务异常，不记录失败，跳过本批次所有备份订单，orderId：{}，message：{}", order.getId(), e.getMessage());
                    // A business error ends the whole batch with break and exposes its code to
                    // getBackupInfo; the order's backupStatus is not changed.
                    backupErrorCode = e.getCode();
                    syncTask.setErrorMsg("备份发生业务异常");
                    syncTask.setTaskStatus(TaskStatusEnum.FAIL.getMsgType());
                    removeMinio(localOrderTemp.get());
                    break;
                } catch (Exception e) {
                    // 意料之外的异常，记录错误信息，跳过
                    log.error("备份发生意料之外的错误，记录失败，跳过本订单，orderId：{}，message：{}", order.getId(), e.getMessage());
                    // An unexpected error marks the order with backupStatus 3 and fails its task,
                    // but the loop continues with the next task.
                    orderRepository.lambdaUpdate()
                            .set(Order::getBackupStatus, 3)
                            .eq(Order::getId, order.getId())
                            .update();
                    syncTask.setErrorMsg("备份发生意料之外的错误");
                    syncTask.setTaskStatus(TaskStatusEnum.FAIL.getMsgType());
                    removeMinio(localOrderTemp.get());
                }

                // The switch is re-read after each order, so turning it off stops the batch
                // between orders rather than in the middle of one.
                if (!getBackupSwitch()) {
                    break;
                }
            }
            // Every task status change in this batch is written in one call. Tasks after a break
            // keep the status they were loaded with.
            syncTaskRepository.updateBatchByIds(syncTaskList);
            TASK_RUNNING = false;
        } catch (Exception e) {
            log.error("consumeBackupTask发生异常", e);
        }
    }

    private void removeMinio(BackupDto localOrder) {
        // Does nothing for a null DTO or an empty model list.
        if (localOrder != null && CollectionUtil.isNotEmpty(localOrder.getModelList())){
            minioService.removeMinio(localOrder.getModelList().stream()
                    .map(BackupModelDto::getPath).collect(Collectors.toList()));
        }
    }

    private void doBackup(Order order, AtomicReference<BackupDto> ref) {
        //获取本地订单备份数据
        BackupDto backupInfo = getLocalOrder(order);
        ref.set(backupInfo);
        // 获取DH备份数据
        if (Objects.nonNull(order.getDhOrderId())) {
            BackupDto dhOrder = httpRemoteUrlService.getBackupOrder(order.getDhOrderId());
            // 源文件比对
            BackupDto checkChange = parseFinalBackup(backupInfo, dhOrder);
            // A null result means nothing differs, so the order is marked backed up (status 2)
            // without any upload or backup call.
            if (checkChange == null) {
                // 没有变更，备份成功
                orderRepository.lambdaUpdate()
                        .set(Order::getBackupStatus, 2)
                        .eq(Order::getId, order.getId())
                        .update();
                return;
            }
            // The diff result carries the styleUnitChange and modelFileChange flags that
            // commonBackup receives.
            backupInfo = checkChange;
        }

        // 8.备份上传文件至OSS
        uploadFile(order.getId(), backupInfo.getModelList());
        // 9.备份通用接口
        Long cloudOrderId = httpRemoteUrlService.commonBackup(backupInfo);
        log.info("backupInfoL:{}", JSONObject.toJSONString(backupInfo));
        // 10.备份成功，更新备份记录
        orderRepository.lambdaUpdate()
                .set(Order::getDhOrderId, cloudOrderId)
                .set(Order::getBackupStatus, 2)
                .eq(Order::getId, order.getId())
                .update();
    }

    private void netCheck() {
        try {
            // Only the absence of an exception matters here; any exception becomes the no-internet
            // business error, which stops the batch.
            httpRemoteUrlService.isOnline();
        } catch (Exception e) {
            log.info("无网络");
            throw new BusinessRuntimeException(StateCodeEnum.THERE_IS_CURRENTLY_NO_INTERNET_CONNECTION);
        }
    }

    // ● 上传本地modelList至dh
    private void uploadFile(Long orderId, List<BackupModelDto> modelList) {
        if (CollectionUtils.isEmpty(modelList)) {
            return;
        }

        // UUIDs are used as the key for asking the cloud which models were uploaded before; the
        // returned map goes from UUID to cloud path.
        List<String> uuids = modelList.stream().map(BackupModelDto::getUuid).collect(Collectors.toList());
        //查询可能已经上传过的模型,以UUID为关键字
        Map<String, String> uploadCacheMap = httpRemoteUrlService.getUploadedFile(uuids);
        // 计算需要上传的空间，99 为NC类型，不计入
        long needSize = modelList.stream()
                .filter(m -> !uploadCacheMap.containsKey(m.getUuid()))
                .filter(m -> m.getType().intValue() != 99)
                .mapToLong(BackupModelDto::getSize)
                .sum();
        Long totalSize = httpRemoteUrlService.getCloudDriveCapacity();
        if (needSize > totalSize) {
            // This plain RuntimeException reaches consumeBackupTask's generic catch, so the order
            // gets status 3 and the batch continues.
            throw new RuntimeException("云盘空间不足");
        }

        for (BackupModelDto model : modelList) {
            // 云盘有该模型
            String cachedPath = uploadCacheMap.get(model.getUuid());
            // A model that is already in the cloud reuses its cloud path and is not transferred
            // again.
            if (StringUtils.hasText(cachedPath)) {
                model.setPath(cachedPath);
                continue;
            }

            String filename = PathUtil.getFilename(model.getPath());
            // The random UUID segment keeps two files with the same name apart, for example
            // backup/42/<32 hex chars>/crown.stl for order 42.
            String cloudPath = getBackupCloudPath(orderId, PathUtil.getFilename(model.getPath()));
            try {
                ossService.transferMinioToCloudMinio(model.getPath(), cloudPath, FileUtil.getExtensionByName(filename));
            } catch (Exception e) {
                // The first failed transfer stops the loop, so later models keep their local paths
                // and the order is handled as an unexpected error.
                throw new RuntimeException("备份上传文件失败");
            }
            // The path is rewritten in place on the shared DTO, so the commonBackup payload
            // carries the cloud location.
            model.setPath(cloudPath);
        }
    }

    private String getBackupCloudPath(Long orderId, String filename) {
        // toString(true) gives the UUID without hyphens.
        return "backup/" + orderId + "/" + UUID.fastUUID().toString(true) + "/" + filename;
    }

    private BackupDto getLocalOrder(Order order) {
        BackupOrderDto mainOrder = new BackupOrderDto();
        // The company id comes from the token context of the current thread, not from the order.
        mainOrder.setCompanyId(TokenContextHolder.getCompanyId());
        mainOrder.setCreateTime(order.getCreateTime().intValue());
        mainOrder.setPatientName(order.getPatientName());
        mainOrder.setMidicalNumber(order.getMidicalNumber());
        mainOrder.setType(order.getType());
        mainOrder.setDoctorName(order.getDoctorName());
        // The order number is the cloud order id as text, or null for an order that has never been
        // backed up.
        mainOrder.setOrderNum(Objects.isNull(order.getDhOrderId()) ? null : String.valueOf(order.getDhOrderId()));

        Patient patient = patientRepository.getById(order.getPatientId());
        // A gender of 1 maps to "female", any other non-null value to "male", and null to "". The
        // contact field fills both mobile and email.
        mainOrder.setPatientSex(patient.getGender() != null ? (patient.getGender().equals(1) ? "female" : "male") : "");
        // Birthday is read as epoch milliseconds through Date(long).
        mainOrder.setPatientBirthday(patient.getBirthday() != null ? new Date(patient.getBirthday()) : null);
        mainOrder.setPatientMobile(patient.getContract());
        mainOrder.setPatientEmail(patient.getContract());
        List<Tooth> teeth = toothRepository.listByOrderId(order.getId());
        // Material, brand and colour entities are each fetched once for all teeth, then looked up
        // per tooth. An id with no match yields "" instead of failing.
        List<MaterialClass> materialClassList = materialClassRepository.listByIds(teeth.stream().map(Tooth::getMaterialId).distinct().collect(Collectors.toList()));
        Map<Long, MaterialClass> materialClassMap = materialClassList.stream().collect(Collectors.toMap(MaterialClass::getId, mc -> mc));
        Map<Long, Brand> brandMap = brandRepository.getIdMapByIds(teeth.stream().map(Tooth::getBrandId).collect(Collectors.toSet()));
        Map<Long, ColorResponse> colorMap = colorMapper.getIdColorMapByIds(teeth.stream().map(Tooth::getColorId).collect(Collectors.toSet()));
        List<BackupStyleUnitDto> styleUnitList = teeth.stream().map(tooth -> {
            BackupStyleUnitDto backupStyleUnitDto = new BackupStyleUnitDto();
            backupStyleUnitDto.setTooth(tooth.getNumber());
            backupStyleUnitDto.setStyleType(tooth.getRepairType());
            backupStyleUnitDto.setRepairType(order.getType());
            backupStyleUnitDto.setMaterial(Optional.ofNullable(materialClassMap.get(tooth.getMaterialId())).map(MaterialClass::getMaterialName).orElse(""));
            backupStyleUnitDto.setMaterialBrand(Optional.ofNullable(brandMap.get(tooth.getBrandId())).map(Brand::getName).orElse(""));
            backupStyleUnitDto.setColor(Optional.ofNullable(colorMap.get(tooth.getColorId())).map(ColorResponse::getName).orElse(""));
            return backupStyleUnitDto;
        }).collect(Collectors.toList());

        // 1.获取原始模型列表
        List<File> modelList = fileRepository.listByCondition(
                new SearchFileDto().setOrderId(order.getId())
                        .setInType(Sets.newHashSet(ScanResultEnum.UP_SOURCEFILE_DECRYPT.code))
        );

        // 寻找uuid为空的，赋值
        modelList.stream().filter(t -> Objects.isNull(t.getUuid())).forEach(t -> {
            // A UUID is generated and saved for each file that lacks one, so the cloud lookup in
            // uploadFile can match the file on later runs.
            t.setUuid(java.util.UUID.randomUUID().toString());
            fileRepository.updateById(t);
        });
        List<BackupModelDto> backupModelList = modelList.stream()
                .map(file -> {
                    BackupModelDto backupModelDto = new BackupModelDto();
                    backupModelDto.setName(file.getName());
                    // The path starts as the file's local storage URL, and uploadFile later
                    // replaces it with the cloud path.
                    backupModelDto.setPath(file.getCloudUrl());
                    backupModelDto.setType(converType(file.getResource(),file.getType()));
                    backupModelDto.setSize(Long.valueOf(file.getSize()));
                    // FileExt is looked up once per file; the tooth is "" when no extension record
                    // exists.
                    FileExt fileExt = fileExtRepository.getOneByFileId(file.getId());
                    backupModelDto.setTooth(Objects.nonNull(fileExt) ? fileExt.getTooth() : "");
                    backupModelDto.setUuid(file.getUuid());
                    return backupModelDto;
                }).collect(Collectors.toList());

        BackupDto common = new BackupDto();
        common.setOrderNum(Objects.isNull(order.getDhOrderId()) ? null : String.valueOf(order.getDhOrderId()));
        common.setMainOrder(mainOrder);
        common.setStyleUnitList(styleUnitList);
        common.setModelList(backupModelList);
        return common;
    }

    // 根据本地文件来源和类型转换为云端备份的模型类型
    private Integer converType(Integer resource, Integer type){
        // The first matching rule wins, so a scanner or file source always gives 1 whatever the
        // type. A MODEL_REPAIR file of type DESIGN_MODEL gives 3 because the type check comes
        // before the resource check. Unmatched combinations give 0, and type 99 (NC) is left out
        // of uploadFile's space check.
        if (SoftWareType.SCANNER.getCode().equals(resource) || SoftWareType.FILE.getCode().equals(resource)) {
            return 1;
        }
        if(type.equals(ScanResultEnum.DESIGN_MODEL.code)){
            return 3;
        }
        if (type.equals(ScanResultEnum.STL_ZIP.code)) {
            return 4;
        }
        if (SoftWareType.MODEL_REPAIR.getCode().equals(resource)) {
            return 5;
        }
        if (SoftWareType.MODEL_EDITOR.getCode().equals(resource)) {
            return 7;
        }
        if (type.equals(ScanResultEnum.SCAN_RESULT_JSON.code)) {
            return 8;
        }
        if (SoftWareType.EXO_CAD.getCode().equals(resource)) {
            return 10;
        }
        if (type.equals(ScanResultEnum.UP_SOURCEFILE_DECRYPT.code)) {
            return 13;
        }
        if (type.equals(ScanResultEnum.NC.code)) {
            return 99;
        }
        return 0;
    }

    // ● 解析剩余备份内容
    private BackupDto parseFinalBackup(BackupDto localOrder, BackupDto cloudOrder) {
        // 云端订单已经被删除,重新备份整个订单
        if (cloudOrder == null) {
            // When the cloud copy is gone, the full local DTO is returned with both change flags
            // set, so everything is sent again.
            localOrder.setStyleUnitChange(true);
            localOrder.setModelFileChange(true);
            return localOrder;
        }

        BackupDto resultBackup = new BackupDto();
        resultBackup.setOrderNum(localOrder.getOrderNum());
        resultBackup.setStyleUnitChange(false);
        resultBackup.setModelFileChange(false);

        // Each part is compared only on the field lists held in BackupHelper; other fields can
        // differ without triggering a backup.
        boolean isMainOrderBackup = !BeanUtil.objectEquals(localOrder.getMainOrder(), cloudOrder.getMainOrder(), BackupHelper.mainOrderCheckList);
        boolean isStyleUnitBackup = !BeanUtil.listEquals(localOrder.getStyleUnitList(), cloudOrder.getStyleUnitList(), BackupHelper.styleUnitCheckList);
        boolean isModelFileBackup = !BeanUtil.listEquals(localOrder.getModelList(), cloudOrder.getModelList(), BackupHelper.modelFileCheckList);
        // 都没有变化，不需要备份
        if (!isMainOrderBackup && !isStyleUnitBackup && !isModelFileBackup) {
            // A null return tells doBackup that the order is already up to date.
            return null;
        }

        // If any part differs, all three local parts are sent. The flags say which lists changed;
        // a change in the main order alone gives a result with both flags false.
        resultBackup.setMainOrder(localOrder.getMainOrder());
        resultBackup.setStyleUnitList(localOrder.getStyleUnitList());
        resultBackup.setModelList(localOrder.getModelList());
        resultBackup.setStyleUnitChange(isStyleUnitBackup);
        resultBackup.setModelFileChange(isModelFileBackup);
        return resultBackup;
    }

    private boolean getBackupSwitch() {
        // Any stored value other than "on", including none, reads as disabled.
        return SWITCH_ON.equals(persistCache.get(PersistKey.BACKUP_SWITCH));
    }
}
