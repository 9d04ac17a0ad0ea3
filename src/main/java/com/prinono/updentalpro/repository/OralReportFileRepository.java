/*
 * Lists the report files of an order, keeping only records whose isExist flag is true.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.conditions.query.LambdaQueryChainWrapper;
import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.OralReportFile;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class OralReportFileRepository extends ServiceImpl<OralReportFile> {
    public List<OralReportFile> getByOrderId(Long orderId) {
        // The conditions are built into a chain wrapper first and then run by list(), with no
        // ordering applied.
        LambdaQueryChainWrapper<OralReportFile> db =
                lambdaQuery()
                        .eq(OralReportFile::getOrderId, orderId)
                        .eq(OralReportFile::getIsExist, true);
        return db.list();
    }
}
