/*
 * Request data attaching a list of external models to one order. Each ExternalModel holds brand,
 * material, color, tooth, file-location and dimension fields, and Lombok @Data generates accessors
 * for both classes.
 */
package com.prinono.updentalpro.pojo.request;

import lombok.Data;

import java.math.BigDecimal;
import java.util.List;

@Data
public class AddExternalModelReq {

    private Long orderId;

    private List<ExternalModel> externalModel;


    /**
     * Static nested, so instances can be built without an outer AddExternalModelReq.
     */
    @Data
    public static class ExternalModel{

        private Long brandId;

        private Long materialId;

        private Long colorId;

        private BigDecimal height;

        private Integer repairType;

        private String toothNumber;

        private String localUrl;

        private String cloudUrl;

        private String size;

        private String name;

        private BigDecimal heightSpecification;

        private BigDecimal lengthSpecification;

        private BigDecimal widthSpecification;
    }
}
