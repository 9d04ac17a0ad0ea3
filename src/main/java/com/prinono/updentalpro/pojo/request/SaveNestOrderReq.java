/*
 * Carries an order id and its list of STL entries. Each entry holds a name, size, cloud and local
 * URLs, repair types, brand, material and colour ids, and BigDecimal dimensions. Lombok @Data
 * generates the accessors for both classes.
 */
package com.prinono.updentalpro.pojo.request;

import lombok.Data;

import java.math.BigDecimal;
import java.util.List;

@Data
public class SaveNestOrderReq {

    private Long orderId;

    private List<Stl> stlList;

    /**
     * Static, so entries can be created without an enclosing request instance.
     */
    @Data
    public static class Stl{

        private Long id;

        private String name;

        private Integer size;

        private String cloudUrl;

        private String localUrl;

        private Integer repairType;

        private Integer camRepairType;

        private Long brandId;

        private Long materialId;

        private Long colorId;

        private BigDecimal height;

        private BigDecimal length;

        private BigDecimal width;

        private String designModelArea;

        private String designModelPerimeter;

        private String image;

        private String extensionPath;

        private BigDecimal heightSpecification;

        private BigDecimal lengthSpecification;

        private BigDecimal widthSpecification;
    }
}
