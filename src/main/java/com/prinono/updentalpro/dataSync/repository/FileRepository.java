/*
 * Bean named oldFileRepository over File documents, read through the up3d source that the package
 * aspect selects.
 */
package com.prinono.updentalpro.dataSync.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.dataSync.entity.File;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * @ClassName FileRepository
 **/
@Service("oldFileRepository")
public class FileRepository extends ServiceImpl<File> {


    /**
     * Returns only documents whose isDeleted equals 1; others are skipped.
     */
    public List<File> getAll() {
        return lambdaQuery().eq(File::getIsDeleted, 1).list();
    }

}
