/*
 * Finds by reflection, once when the class is initialised, the fields of each backup DTO that the
 * data check compares, and publishes them as read-only static lists.
 */
package com.prinono.updentalpro.pojo.dto.backup;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BackupHelper {
    /***
     * 数据检查标准：orderDto 需要检查的字段
     */
    public static final List<Field> mainOrderCheckList;

    /***
     * 数据检查标准: style 需要检查的字段
     */
    public static final List<Field> styleUnitCheckList;

    /***
     * 数据检查标准: modelFile 需要检查的字段
     */
    public static final List<Field> modelFileCheckList;

    static {
        // A field name that is not found turns into a RuntimeException, so class initialisation
        // fails. The first use then throws ExceptionInInitializerError, and later uses throw
        // NoClassDefFoundError.
        try {
            // Names are string literals, so renaming a DTO field must be repeated here.
            // getDeclaredField only sees fields declared directly on that class, not inherited
            // ones.
            List<Field> mainOrderFields = Arrays.asList(
                    BackupOrderDto.class.getDeclaredField("companyId"),
                    BackupOrderDto.class.getDeclaredField("patientName"),
                    BackupOrderDto.class.getDeclaredField("midicalNumber"),
                    BackupOrderDto.class.getDeclaredField("type")
            );

            List<Field> styleUnitFields = Arrays.asList(
                    BackupStyleUnitDto.class.getDeclaredField("tooth"),
                    BackupStyleUnitDto.class.getDeclaredField("styleType"),
                    BackupStyleUnitDto.class.getDeclaredField("repairType")
            );

            List<Field> modelFileFields = Arrays.asList(
                    BackupModelDto.class.getDeclaredField("name"),
                    BackupModelDto.class.getDeclaredField("type"),
                    BackupModelDto.class.getDeclaredField("size"),
                    BackupModelDto.class.getDeclaredField("tooth"),
                    BackupModelDto.class.getDeclaredField("uuid")
            );

            // Wrapping the fixed-size Arrays.asList views means callers can neither add to nor
            // replace elements in the shared lists.
            mainOrderCheckList = Collections.unmodifiableList(mainOrderFields);
            styleUnitCheckList = Collections.unmodifiableList(styleUnitFields);
            modelFileCheckList = Collections.unmodifiableList(modelFileFields);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
    }
}
