/*
 * Syncs machine and strategy definitions from a remote library into a local object store and
 * repositories. downloadStrategy fetches the machine list; with no internet it reads
 * initStrategy.json from a local strategy folder instead. saveMachineAndStrategyList walks the
 * list and skips machines whose stored version matches. It replaces the old record and its jigs,
 * and fills a new StrategyMachine through a BiConsumer: ossToMinio for remote data or localToMinio
 * for local files. Each upload runs in a CompletableFuture that is joined at once, so per machine
 * the steps stay strictly sequential.
 */
package com.prinono.updentalpro.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.pojo.entity.Jig;
import com.prinono.updentalpro.pojo.entity.StrategyMachine;
import com.prinono.updentalpro.pojo.response.library.DsMachineAndStrategyFileResp;
import com.prinono.updentalpro.pojo.response.library.DsMachineAndStrategyInfoResp;
import com.prinono.updentalpro.pojo.response.library.DsMachineAndStrategyResp;
import com.prinono.updentalpro.pojo.response.library.DsStrategyJigResp;
import com.prinono.updentalpro.repository.JigRepository;
import com.prinono.updentalpro.repository.StrategyMachineRepository;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.MillEquipmentJigService;
import com.prinono.updentalpro.service.OSSService;
import com.prinono.updentalpro.service.StrategyService;
import com.prinono.updentalpro.util.FileUtil;
import com.prinono.updentalpro.util.HttpClientUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class StrategyServiceImpl implements StrategyService {

    private static final Logger log = LoggerFactory.getLogger(StrategyServiceImpl.class);
    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;
    @Autowired
    private StrategyMachineRepository strategyMachineRepository;
    @Autowired
    private OSSService ossService;
    @Autowired
    private JigRepository jigRepository;
    /**
     * Base URL prefix that ossToMinio joins with the strategy download endpoint and a strategy id.
     */
    @Value("${config.network}")
    private String network;
    @Autowired
    private MillEquipmentJigService millEquipmentJigService;

    /**
     * Returns true only when the remote list was non-empty and was processed. The offline fallback
     * leaves machineAndStrategyList empty, so it returns false even after saving local data, and
     * mill jig initialisation is then skipped.
     */
    @Override
    public Boolean downloadStrategy() {

        List<DsMachineAndStrategyResp> machineAndStrategyList = new ArrayList<>();
        try {

            // Only BusinessRuntimeException is caught here; any other exception from the remote
            // call propagates to the caller.
            machineAndStrategyList = httpRemoteUrlService
                    .getMachineAndStrategyList(2);
        } catch (BusinessRuntimeException e) {
            // Any other business error code falls through with an empty list, so the method
            // returns false without saving anything.
            if (StateCodeEnum.THERE_IS_CURRENTLY_NO_INTERNET_CONNECTION.getCode() == e.getCode()) {
                log.info(StateCodeEnum.THERE_IS_CURRENTLY_NO_INTERNET_CONNECTION.getMsg());
                try {
                    // Reads the whole seed file from the folder built by getRootPath and parses it
                    // as a JSON array of machine responses.
                    byte[] bytes = Files.readAllBytes(new File(getRootPath() + "\\initStrategy.json").toPath());
                    List<DsMachineAndStrategyResp> initStrategy = JSONArray.parseArray(new String(bytes),
                            DsMachineAndStrategyResp.class);
                    // Offline entries take their files from disk through localToMinio instead of
                    // downloading them.
                    this.saveMachineAndStrategyList(initStrategy, this::localToMinio);
                } catch (IOException io) {
                    log.info("不联网状态，缺少initStrategy.json");
                }
            }
        }
        if (CollectionUtils.isEmpty(machineAndStrategyList)) {
            return false;
        }
        // Online entries are synced by downloading strategy files and transferring pictures from
        // remote paths.
        this.saveMachineAndStrategyList(machineAndStrategyList, this::ossToMinio);

        // Jig initialisation runs only after the online sync; its failure is logged and does not
        // change the true result.
        try {
            millEquipmentJigService.initMillEquipmentJig();
        } catch (Exception e) {
            e.printStackTrace();
            log.info("初始化MillEquipmentJig失败:{}");

        }

        return true;
    }

    public static void main(String[] args) throws IOException {
        HttpClientUtil.httpGetInputStream("https://" + "api-test.dental-lab.example" + "/library/ds/strategy/download?strategyId=" + 527, new HashMap<>());
    }


    /**
     * Walks two directories up from the working directory and appends a strategy folder using a
     * Windows separator. For example, user.dir C:\a\b\c gives parent C:\a\b, whose parent C:\a
     * yields C:\a\strategy.
     */
    @NotNull
    private String getRootPath() {
        File jar = new File(System.getProperty("user.dir"));

        File updentalWorkPath = new File(jar.getParent());
        return updentalWorkPath.getParent() + "\\strategy";
    }

    /**
     * Processes entries in list order; the toMinio callback fills storage paths on the new record
     * before the common fields are set and it is saved.
     */
    private void saveMachineAndStrategyList(List<DsMachineAndStrategyResp> machineAndStrategyList, BiConsumer<DsMachineAndStrategyResp, StrategyMachine> toMinio) {
        for (DsMachineAndStrategyResp dsMachineAndStrategy : machineAndStrategyList) {
            DsMachineAndStrategyInfoResp lastStrategy = dsMachineAndStrategy.getLastStrategy();
            //如果为空说明机器没有策略,不保存
            if (lastStrategy == null) {
                continue;
            }

            //判断数据库是否存在strategy
            StrategyMachine before = strategyMachineRepository.getByModeCode(dsMachineAndStrategy.getModeCode());

            //如果没有更新则直接跳过
            if (!Objects.isNull(before) && before.getVersion().equals(lastStrategy.getVersion())) {
                continue;
            }

            // The old row and the jigs keyed by its id are removed before the replacement is
            // built, so jigs of the previous version do not remain attached.
            if (Objects.nonNull(before)) {
                strategyMachineRepository.deleteOne(before.getId());
                jigRepository.deleteList(before.getId());
            }

            StrategyMachine strategyMachine = new StrategyMachine();

            toMinio.accept(dsMachineAndStrategy, strategyMachine);

            strategyMachine.setMachineName(dsMachineAndStrategy.getName());
            strategyMachine.setModeCode(dsMachineAndStrategy.getModeCode());
            // The machine id from the strategy is widened to long to fit the entity field.
            strategyMachine.setMachineId((long) lastStrategy.getMachineId());
            strategyMachine.setVersion(lastStrategy.getVersion());
            // New records are always saved with the existed flag set to true.
            strategyMachine.setIsExisted(true);

            strategyMachineRepository.save(strategyMachine);

            // saveJig links jigs through strategyMachine.getId(), which it reads only after the
            // save above.
            this.saveJig(dsMachineAndStrategy, lastStrategy, strategyMachine);
        }
    }

    /**
     * Creates one Jig per jig in the latest strategy, but saves it only when the file list holds
     * both a type 2 entry (stl path) and a type 4 entry (pic path) for that jig id. Otherwise the
     * jig is dropped without any log.
     */
    private void saveJig(DsMachineAndStrategyResp dsMachineAndStrategy, DsMachineAndStrategyInfoResp lastStrategy,
                         StrategyMachine strategyMachine) {
        List<DsMachineAndStrategyFileResp> fileList = dsMachineAndStrategy.getFileList();

        // jig
        for (DsStrategyJigResp jigResp : lastStrategy.getJigs()) {
            Jig jig = new Jig();
            jig.setStrategyMachineId(strategyMachine.getId());
            jig.setJigId((long) jigResp.getId());
            jig.setMaterialAnRepairRelationDtos(jigResp.getMaterialAnRepairRelationDtos());
            jig.setShapeMaterialDtos(jigResp.getShapeMaterialDtos());
            jig.setIsExisted(true);
            // Files belong to a jig when their table primary-key value equals the jig id;
            // findFirst takes the first entry of each type when several match.
            List<DsMachineAndStrategyFileResp> jigFileList = fileList.stream()
                    .filter(t -> t.getTablePkValue().equals(jigResp.getId())).collect(Collectors.toList());
            Optional<DsMachineAndStrategyFileResp> stlOptional = jigFileList.stream()
                    .filter(t -> t.getType().equals(2)).findFirst();
            Optional<DsMachineAndStrategyFileResp> picOptional = jigFileList.stream()
                    .filter(t -> t.getType().equals(4)).findFirst();
            if (stlOptional.isPresent() && picOptional.isPresent()) {
                // Uses the stl file name up to its first dot as the jig name, e.g. "crown.v2.stl"
                // gives "crown".
                jig.setJigName(stlOptional.get().getFileName().split("\\.")[0]);
                // Jig files are stored under a version-specific folder, so different strategy
                // versions never share object keys.
                String minioPath = "updental/strategy/" + lastStrategy.getVersion() + "/jig/";
                String pic = minioPath + picOptional.get().getFileName();
                String stl = minioPath + stlOptional.get().getFileName();
                CompletableFuture<Void> picThread = CompletableFuture
                        .runAsync(() -> transferAliossToMinio(picOptional.get().getOssPath(), pic));
                CompletableFuture<Void> stlThread = CompletableFuture
                        .runAsync(() -> transferAliossToMinio(stlOptional.get().getOssPath(), stl));
                // Both transfers run concurrently, and the join waits for both before the paths
                // are stored, so the jig row is written only after its uploads finish.
                CompletableFuture.allOf(picThread, stlThread).join();
                jig.setJigPath("up3d-local-bucket/" + stl);
                jig.setJigPicPath("up3d-local-bucket/" + pic);
                jigRepository.save(jig);
            }
        }
    }

    // 阿里云oss转换到minio
    private void ossToMinio(DsMachineAndStrategyResp dsMachineAndStrategyResp, StrategyMachine strategyMachine) {
        DsMachineAndStrategyInfoResp lastStrategy = dsMachineAndStrategyResp.getLastStrategy();
        // 策略文件
        String minioPath = "updental/strategy/" + lastStrategy.getVersion() + "/";
        String strategyPath = minioPath + lastStrategy.getFileName();
        CompletableFuture<Void> strategyPathThread = CompletableFuture.runAsync(() -> {
            strategyMachine.setStrategyPath("up3d-local-bucket/" + strategyPath);
            String url = network
                    + "/library/ds/strategy/download?strategyId="
                    + lastStrategy.getId();
            // The full response body is held in memory as a byte array before it is uploaded.
            byte[] bytes = HttpClientUtil.httpGetInputStream(url, new HashMap<>());
            ossService.upload(new ByteArrayInputStream(bytes), strategyPath);
        });
        strategyPathThread.join();
        strategyMachine.setStrategyPath("up3d-local-bucket/" + strategyPath);
        // 机器参数文件
        String machinePath = minioPath + lastStrategy.getName() + ".json";
        ObjectMapper objectMapper = new ObjectMapper();
        // The temporary file is named after the strategy and created relative to the working
        // directory; the async task deletes it after uploading.
        File jsonFile = new File(lastStrategy.getName() + ".json");
        try {
            objectMapper.writeValue(jsonFile, dsMachineAndStrategyResp.getMachineInfo());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        CompletableFuture<Void> machinePathThread = CompletableFuture.runAsync(() -> {
            ossService.upload(jsonFile, machinePath);
            FileUtil.deleteSneakyThrow(jsonFile);
        });
        machinePathThread.join();
        strategyMachine.setMachinePath("up3d-local-bucket/" + machinePath);
        // machineInfo is round-tripped through fastjson so its fields can be read by key whatever
        // its declared type. Missing keys leave the matching setters receiving null.
        JSONObject machineInfo = JSONObject.parseObject(JSON.toJSONString(dsMachineAndStrategyResp.getMachineInfo()));
        strategyMachine.setArgument(machineInfo.getInteger("argument"));
        strategyMachine.setSupplierName(machineInfo.getString("supplierName"));
        strategyMachine.setBlankVolume(machineInfo.getInteger("blankVolume"));
        strategyMachine.setBlankAuto(machineInfo.getBoolean("blankAuto"));
        // 策略图片文件
        Optional<DsMachineAndStrategyFileResp> dsMachineAndStrategyFileOptional = dsMachineAndStrategyResp
                .getFileList().stream().filter(t -> t.getTablePkValue().equals(dsMachineAndStrategyResp.getId()))
                .filter(t -> t.getType().equals(1)).findFirst();
        if (dsMachineAndStrategyFileOptional.isPresent()) {
            DsMachineAndStrategyFileResp dsMachineAndStrategyFile = dsMachineAndStrategyFileOptional.get();
            String machinePicPath = minioPath + dsMachineAndStrategyFile.getFileName();
            CompletableFuture<String> machinePicPathThread = CompletableFuture
                    .supplyAsync(() -> transferAliossToMinio(dsMachineAndStrategyFile.getOssPath(), machinePicPath));
            machinePicPathThread.join();
            strategyMachine.setMachinePicPath("up3d-local-bucket/" + machinePicPath);
        }
    }

    // 本地文件上传到minio
    private void localToMinio(DsMachineAndStrategyResp dsMachineAndStrategyResp, StrategyMachine strategyMachine) {
        DsMachineAndStrategyInfoResp lastStrategy = dsMachineAndStrategyResp.getLastStrategy();
        // 策略文件
        String minioPath = "updental/strategy/" + lastStrategy.getVersion() + "/";
        String rootPath = getRootPath();
        String strategyPath = minioPath + lastStrategy.getFileName();
        CompletableFuture<Void> strategyPathThread = CompletableFuture.runAsync(() -> {
            File file = new File(rootPath + "\\" + lastStrategy.getRelativePath());

            try {
                FileInputStream fileInputStream = new FileInputStream(file);
                ossService.upload(fileInputStream, strategyPath);
            } catch (FileNotFoundException e1) {
                log.info("initStrategy找不到文件：{}", rootPath + "\\" + lastStrategy.getRelativePath());
            }
        });
        strategyPathThread.join();
        strategyMachine.setStrategyPath("up3d-local-bucket/" + strategyPath);
        // 机器参数文件
        String machinePath = minioPath + lastStrategy.getName() + ".json";
        ObjectMapper objectMapper = new ObjectMapper();
        File jsonFile = new File(lastStrategy.getName() + ".json");
        try {
            objectMapper.writeValue(jsonFile, dsMachineAndStrategyResp.getMachineInfo());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        CompletableFuture<Void> machinePathThread = CompletableFuture.runAsync(() -> {
            ossService.upload(jsonFile, machinePath);
            FileUtil.deleteSneakyThrow(jsonFile);
        });
        machinePathThread.join();
        strategyMachine.setMachinePath("up3d-local-bucket/" + machinePath);
        // 策略图片文件
        Optional<DsMachineAndStrategyFileResp> dsMachineAndStrategyFileOptional = dsMachineAndStrategyResp
                .getFileList().stream().filter(t -> t.getTablePkValue().equals(dsMachineAndStrategyResp.getId()))
                .filter(t -> t.getType().equals(1)).findFirst();
        if (dsMachineAndStrategyFileOptional.isPresent()) {
            DsMachineAndStrategyFileResp dsMachineAndStrategyFile = dsMachineAndStrategyFileOptional.get();

            String machinePicPath = minioPath + dsMachineAndStrategyFile.getFileName();
            CompletableFuture<Void> machinePicPathThread = CompletableFuture.runAsync(() -> {
                File file = new File(rootPath + "\\" + dsMachineAndStrategyFile.getRelativePath());

                try {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    ossService.upload(fileInputStream, machinePicPath);
                } catch (FileNotFoundException e1) {
                    log.info("initStrategy找不到文件：{}", rootPath + "\\" + dsMachineAndStrategyFile.getRelativePath());
                }
            });
            machinePicPathThread.join();
            strategyMachine.setMachinePicPath("up3d-local-bucket/" + machinePicPath);
        }
    }

    private String transferAliossToMinio(String url, String minioPath) {
        if (StringUtils.isBlank(url)) {
            return "";
        }
        int startIndex = url.indexOf("//") + 2;
        // If no slash follows the host, indexOf returns -1, and substring(0) passes the whole URL
        // through unchanged.
        startIndex = url.indexOf("/", startIndex);
        ossService.transferAliossToMinio(url.substring(startIndex + 1), minioPath, false);
        return minioPath;
    }
}
