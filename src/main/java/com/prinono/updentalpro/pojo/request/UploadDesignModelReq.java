/*
 * Request body carrying an order id, a host string and a list of per-tooth design model entries;
 * Lombok generates accessors, equals, hashCode and toString, and setters return the object so
 * calls chain.
 */
package com.prinono.updentalpro.pojo.request;

import com.prinono.updentalpro.frame.workflow.WorkFlowParameter;

import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigDecimal;
import java.util.List;

@Data
@Accessors(chain = true)
public class UploadDesignModelReq {

    /**
     * The WorkFlowParameter annotation marks this field as the order id parameter.
     */
    @WorkFlowParameter(WorkFlowParameter.Parameter.orderId)
    private Long orderId;

    private String host;

    private List<DesignModelDto> designModels;

    @Data
    @Accessors(chain = true)
    public static class DesignModelDto {
        private Long toothId;
        private String name;
        private Integer size;
        private String cloudUrl;
        private String localUrl;
        private BigDecimal heightSpecification;
        private BigDecimal lengthSpecification;
        private BigDecimal widthSpecification;
        private String designModelArea;
        private String designModelPerimeter;
    }
}
