/*
 * Holds a flat set of ids, display names, measurements, stock figures, and equipment and jig
 * fields returned as one response object; Lombok @Data generates its getters, setters, equals,
 * hashCode and toString, so it has no hand-written logic.
 */
package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;
import lombok.Data;

import java.math.BigDecimal;
import java.util.List;

@Data
public class BlankResp {

    private Long id;

    private Long camId;

    private Long orderId;

    private String patientName;

    private String specification;

    private Long specificationId;

    private Long brandId;

    @LanguageConvert(value = "FinishMaterial")
    private String brandName;

    private Long materialId;

    /**
     * linkFrom gives the materialId field's name as a plain string, so renaming that field does
     * not update this reference.
     */
    @LanguageConvert(value = "SysMaterial", linkFrom = "materialId")
    private String materialName;

    private Long colorId;

    private String colorName;

    private String alias;

    private String batch;

    private BigDecimal height;

    private String configJson;

    private String enlargeScale;

    private Integer type;

    private String image;

    private Integer inventory;

    private BigDecimal remain;

    private Long gmtModified;

    private Integer toothNum;

    private String staffName;

    private Long equipmentId;

    private String equipmentName;

    private Boolean isSysEquipment;

    private Integer silo;

    private Integer equipmentType;

    private Boolean isNesting;

    private List<String> toothNumbers;

    private Long jigId;

    private String jigName;

    private List<Integer> fullType;

}
