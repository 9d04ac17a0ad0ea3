/*
 * Stores each order's direction data as comma-joined decimal strings and reads the newest active
 * record back as lists of decimals. insertScanFileDir flags every active record of the order
 * inactive and then saves a new active one. Readers filter on the active flag and sort by
 * descending id, so they surface the latest write. getNewestByOrderId returns the raw entity,
 * while getDirsFromOrderId parses its fields into lists in a fixed order.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.ScanFileDir;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class ScanFileDirRepository extends ServiceImpl<ScanFileDir> {
    /**
     * The deactivation has to run before the save; in the reverse order, the update would also
     * match and deactivate the new record.
     */
    public Boolean insertScanFileDir(Long orderId, List<BigDecimal> occDir, List<BigDecimal> occCenter, List<BigDecimal> buccalDir, List<BigDecimal> labialDir, Set<Long> fileIds){
        //先将之前的有效记录置为失效
        lambdaUpdate().eq(ScanFileDir::getOrderId, orderId)
                .eq(ScanFileDir::getIsExist, true)
                .set(ScanFileDir::getIsExist, false)
                .update();
        String collect = StringUtils.join(occDir, ",");
        // Each list becomes one comma-joined string, e.g. [1.5, 2, -0.3] is stored as
        // "1.5,2,-0.3". A null list joins to null and an empty list to an empty string, and the
        // reader turns both back into empty lists.
        ScanFileDir scanFileDir = new ScanFileDir();
        scanFileDir.setOrderId(orderId);
        scanFileDir.setOccDir(StringUtils.join(occDir, ","));
        scanFileDir.setOccCenter(StringUtils.join(occCenter, ","));
        scanFileDir.setBuccalDir(StringUtils.join(buccalDir, ","));
        scanFileDir.setLabialDir(StringUtils.join(labialDir, ","));
        scanFileDir.setFileIds(StringUtils.join(fileIds, ","));
        scanFileDir.setIsExist(true);
        return save(scanFileDir);
    }

    /**
     * 获取最新的一条记录
     * @param orderId
     * @return
     */
    public ScanFileDir getNewestByOrderId(Long orderId){
        return lambdaQuery()
                .eq(ScanFileDir::getOrderId, orderId)
                .eq(ScanFileDir::getIsExist, true)
                .orderByDesc(ScanFileDir::getId)
                .one();

    }

    /**
     * 获取最新一条记录中的方向数据
     * @param orderId
     * @return
     */
    public List<List<BigDecimal>> getDirsFromOrderId(Long orderId){
        ScanFileDir scanFileDir = lambdaQuery()
                .eq(ScanFileDir::getOrderId, orderId)
                .eq(ScanFileDir::getIsExist, true)
                .orderByDesc(ScanFileDir::getId)
                .one();

        //转换BigDecimal
        if (scanFileDir != null){
            List<List<BigDecimal>> result = new ArrayList<>();
            // The first four entries always hold occDir, occCenter, buccalDir and labialDir in
            // that order, so callers index them by position; e.g. "1.5,2" becomes [1.5, 2]. A
            // blank field gives an empty list, and a non-numeric part makes the BigDecimal
            // constructor throw NumberFormatException.
            result.add(StringUtils.isBlank(scanFileDir.getOccDir()) ? new ArrayList<>() : Arrays.stream(scanFileDir.getOccDir().split(",")).map(BigDecimal::new).collect(Collectors.toList()));
            result.add(StringUtils.isBlank(scanFileDir.getOccCenter()) ? new ArrayList<>() : Arrays.stream(scanFileDir.getOccCenter().split(",")).map(BigDecimal::new).collect(Collectors.toList()));
            result.add(StringUtils.isBlank(scanFileDir.getBuccalDir()) ? new ArrayList<>() : Arrays.stream(scanFileDir.getBuccalDir().split(",")).map(BigDecimal::new).collect(Collectors.toList()));
            result.add(StringUtils.isBlank(scanFileDir.getLabialDir()) ? new ArrayList<>() : Arrays.stream(scanFileDir.getLabialDir().split(",")).map(BigDecimal::new).collect(Collectors.toList()));
            // File ids are appended as a fifth list only when present, parsed to BigDecimal like
            // the others, so the result has either four or five entries.
            if (StringUtils.isNotBlank(scanFileDir.getFileIds())){
                result.add(Arrays.stream(scanFileDir.getFileIds().split(",")).map(BigDecimal::new).collect(Collectors.toList()));
            }
            return result;
        }
        // When the order has no active record, the method returns an empty list rather than null.
        return new ArrayList<>();

    }
}
