/*
 * Spring service that uploads model files from a LAN path to OSS through the inherited queue, with
 * one UploadOssStreamQueue repository row per task. At startup run republishes every stored row;
 * saveBatchAndPublish and retryUpload add more rows, all three under publishLock. For each event,
 * execute re-reads the row, sets status 2, opens the stream from the LAN path, uploads it with the
 * chosen OSS client, reports the result over HTTP and records the file's OSS path. success deletes
 * the row by key, and fail sets status 3; both push per-order counts of the remaining rows to web
 * clients.
 */
package com.prinono.updentalpro.frame.queue;

import com.anwen.mongo.toolkit.StringUtils;
import com.prinono.updentalpro.enums.WebSocketForWebTypeEnum;
import com.prinono.updentalpro.frame.oss.OssClient;
import com.prinono.updentalpro.frame.oss.OssClientFactory;
import com.prinono.updentalpro.pojo.dto.QueueUploadDto;
import com.prinono.updentalpro.pojo.dto.http.UploadOssStreamDto;
import com.prinono.updentalpro.pojo.dto.http.UploadStreamResp;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.UploadOssStreamQueue;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.UploadOssStreamQueueRepository;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.SockPushForWebService;
import com.prinono.updentalpro.util.BeanCopierUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
public class ModelUploadOssQueue extends LocalEventQueue<UploadOssStreamQueue> implements ApplicationRunner {
    private static final Logger log = LoggerFactory.getLogger(ModelUploadOssQueue.class);

    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;
    @Autowired
    private UploadOssStreamQueueRepository uploadOssStreamRepository;
    @Autowired
    @Lazy
    private ThreadPoolExecutor threadPoolExecutor;

    @Autowired
    @Qualifier("publicOssClientFactory")
    @Lazy
    private OssClientFactory publicOssClientFactory;

    @Autowired
    @Qualifier("privateOssClientFactory")
    @Lazy
    private OssClientFactory privateOssClientFactory;

    @Autowired
    private SockPushForWebService sockPushForWebService;

    @Autowired
    private FileRepository fileRepository;

    /**
     * The inherited producer type is SINGLE, so concurrent calls to publish must not overlap; this
     * lock keeps all three publishing paths to one thread at a time.
     */
    private final Object publishLock = new Object();


    @PostConstruct
    public void init() {
        // 自动重试
        this.setRepeat(true);
        // Runs after the superclass constructor has already started the Disruptor; marking this
        // pool as custom keeps destroy from shutting it down.
        this.setExecutorService(threadPoolExecutor);

    }

    @Override
    protected boolean execute(UploadOssStreamQueue uploadOssStreamQueue) {
        // The event slot holds a copy, so the row is re-read for its current status. A missing
        // row, or a row with status 5, returns true, and success then deletes rows by the event's
        // key.
        UploadOssStreamQueue byId = uploadOssStreamRepository.getById(uploadOssStreamQueue.getId());
        if (byId == null) {
            log.error("\u83b7\u53d6\u5230\u4e86\u7a7a\u4efb\u52a1,\u8df3\u8fc7\u6267\u884c\u5224\u5b9a\u4e3a\u6210\u529f");
            return true;
        }else if (byId.getStatus().equals(5)){
            return true;
        }

        byId.setStatus(2);
        uploadOssStreamRepository.updateById(byId);
        log.info("\u5411\u516c\u7f51oss\u4e0a\u4f20\u6a21\u578b,key:{}", byId.getKey());
        // A blank key, or the literal text "null", counts as done, so the task is dropped instead
        // of retried.
        if (ObjectUtils.isEmpty(byId) || StringUtils.isBlank(byId.getKey()) || "null".equalsIgnoreCase(byId.getKey())) {
            return true;
        }

        //从minio获取模型
        UploadOssStreamDto uploadOssStreamDto = BeanCopierUtil.copy(byId, UploadOssStreamDto.class);
        try {
            // Failing to read from the LAN path returns false, so the base class retries up to 10
            // times without calling fail.
            uploadOssStreamDto.getInputStream(byId.getOssLanPath());
        } catch (Exception e) {
            log.info("minio\u91cc\u83b7\u53d6\u6570\u636e\u8fc7\u7a0b\u62a5\u9519\uff0ckey:{}, lanUrl:{}, exception:{}"
                    , byId.getKey(), byId.getOssLanPath(), e.getMessage());
            return false;
        }
        log.info("\u4eceMinio\u83b7\u53d6\u6a21\u578b\u6210\u529f\uff0c\u5f00\u59cboss\u4e0a\u4f20, key:{}, ossUrl:{}, lanUrl:{}"
                , byId.getKey(), byId.getUrl(), byId.getOssLanPath());

        // isPrivate selects the factory. useAcc null or true keeps getObject, and only an explicit
        // false switches to getObject2. For example, private with useAcc false uses
        // privateOssClientFactory.getObject2().
        OssClient ossClient = uploadOssStreamDto.getIsPrivate() ?
                privateOssClientFactory.getObject() : publicOssClientFactory.getObject();
        if (!(Objects.isNull(byId.getUseAcc()) || byId.getUseAcc())) {
            ossClient = uploadOssStreamDto.getIsPrivate() ?
                    privateOssClientFactory.getObject2() : publicOssClientFactory.getObject2();
        }
        UploadStreamResp uploadStreamResp = new UploadStreamResp();
        uploadStreamResp.setKey(uploadOssStreamDto.getKey());
        uploadStreamResp.setIsZip(uploadOssStreamDto.getIsZip());
        InputStream inputStream = uploadOssStreamDto.getInputStream();
        try {
            ossClient.uploadFile(uploadOssStreamDto.getUrl(), inputStream);
            uploadStreamResp.setIsSuccess(true);
        } catch (Exception e) {
            uploadStreamResp.setIsSuccess(false);
            log.error("oss\u4e0a\u4f20\u51fa\u73b0\u5f02\u5e38, key:{}, ossUrl:{}, lanUrl:{}, exception:{}"
                    , byId.getKey(), byId.getUrl(), byId.getOssLanPath(), e.getMessage());
            // Rethrowing makes onEvent count an exception: it calls fail and, after 3 s, runs
            // execute again.
            throw e;
        } finally {
            try {
                // The finally block closes the stream and reports the result over HTTP on both
                // success and failure; an IOException from closing becomes a RuntimeException.
                inputStream.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            //上传状况 oss上传返回结果 修改 关联更新
            httpRemoteUrlService.updateUploadStatus(uploadStreamResp);
        }

        // Looks up the file by the event's fileId, not the re-read row's; if the file is missing,
        // only its OSS path update is skipped.
        File byId1 = fileRepository.getById(uploadOssStreamQueue.getFileId());
        if (byId1 != null){
            byId1.setOssPath(uploadOssStreamDto.getUrl());
            fileRepository.updateById(byId1);
        }
        return true;
    }

    @Override
    protected Collection<UploadOssStreamQueue> dataSource() {
        List<UploadOssStreamQueue> list = uploadOssStreamRepository.list();
        if (CollectionUtils.isEmpty(list)) {
            return list;
        }
        // Sorts by gmtCreate in descending order, so initData publishes the newest rows first; for
        // example, 200 is published before 100.
        list.sort((o1, o2) -> o2.getGmtCreate().intValue() - o1.getGmtCreate().intValue());
        log.info("\u6a21\u578b\u4e0a\u4f20\u961f\u5217\u6570\u636e\u521d\u59cb\u5316");
        return list;
    }

    @Override
    protected void success(UploadOssStreamQueue uploadOssStreamQueue) {
        log.info("\u6a21\u578b\u4e0a\u4f20\u6210\u529f\uff0c\u4ece\u961f\u5217\u4e2d\u79fb\u9664,key:{}", uploadOssStreamQueue.getKey());
        // The row is deleted before getMsg counts, so the pushed totals no longer include this
        // task.
        uploadOssStreamRepository.removeByKey(uploadOssStreamQueue.getKey());
        List<QueueUploadDto> queueUploadDtos = getMsg();
        sockPushForWebService.pushWeb(WebSocketForWebTypeEnum.QUEUE_UPLOAD_COMPLETE.type, queueUploadDtos);
    }

    @Override
    protected void fail(UploadOssStreamQueue uploadOssStreamQueue) {
        log.info("\u6a21\u578b\u4e0a\u4f20\u5931\u8d25\uff0ckey:{}", uploadOssStreamQueue.getKey());
        List<QueueUploadDto> queueUploadDtos = getMsg();
        sockPushForWebService.pushWeb(WebSocketForWebTypeEnum.QUEUE_UPLOAD_FAIL.type, queueUploadDtos);
        uploadOssStreamQueue.setStatus(3);
        // Saves the event's copied snapshot with status 3. Because onEvent calls fail for each
        // exception, this save and the push can happen up to 10 times for one task.
        uploadOssStreamRepository.updateById(uploadOssStreamQueue);
    }

    @Override
    public void run(ApplicationArguments args) throws Exception {
        synchronized (publishLock) {
            initData();
        }
    }

    public void saveBatchAndPublish(List<UploadOssStreamQueue> uploadOssStreamQueues) {
        //批量保存
        uploadOssStreamRepository.saveQueueBatch(uploadOssStreamQueues);
        //队列中发布
        synchronized (publishLock) {
            uploadOssStreamQueues.forEach(this::publish);
        }
    }


    public List<QueueUploadDto> getMsg() {
        // Counts all stored rows per orderId; for example, orderIds 7, 7 and 9 give (7, 2) and (9,
        // 1). The list follows the map's iteration order.
        List<UploadOssStreamQueue> durableRingBufferList = uploadOssStreamRepository.list();
        // 计算每个 orderId 的数量
        Map<Long, Long> orderIdCountMap = durableRingBufferList.stream()
                .collect(Collectors.groupingBy(UploadOssStreamQueue::getOrderId, Collectors.counting()));
        return orderIdCountMap.entrySet().stream()
                .map(entry -> new QueueUploadDto(entry.getKey(), entry.getValue()))
                .collect(Collectors.toList());
    }

    public void retryUpload(List<UploadOssStreamQueue> uploadOssStreamQueues) {
        synchronized (publishLock) {
            // Publishes without saving, so each row must already exist; execute treats a missing
            // row as done.
            uploadOssStreamQueues.forEach(this::publish);
        }
        List<QueueUploadDto> queueUploadDtos = getMsg();
        sockPushForWebService.pushWeb(WebSocketForWebTypeEnum.QUEUE_UPLOAD_START.type, queueUploadDtos);
    }

}
