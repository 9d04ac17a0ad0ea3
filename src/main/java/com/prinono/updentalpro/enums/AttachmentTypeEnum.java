/*
 * Enumerates patient attachment categories by code and label, and exposes every code as a list.
 */
package com.prinono.updentalpro.enums;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public enum AttachmentTypeEnum {
    PATIENT_PHOTOGRAPH(1,"患者照片"),
    ORAL_IMAGING(2,"口腔影像"),
    X_RAY(3,"X-RAY"),
    CBCT(4,"CBCT"),
    REPAIR_AND_PLANT_ATTACHMENT(5,"修复与种植附件"),
    ;

    public Integer code;
    public String msg;

    AttachmentTypeEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }


    /**
     * Builds a new list of every code in declaration order, currently [1, 2, 3, 4, 5].
     */
    public static List<Integer> allCode(){
        return Arrays.stream(AttachmentTypeEnum.values()).map(t->t.code).collect(Collectors.toList());
    }
}
