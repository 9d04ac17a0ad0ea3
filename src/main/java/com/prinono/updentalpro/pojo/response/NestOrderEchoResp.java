package com.prinono.updentalpro.pojo.response;

import lombok.Data;

import java.math.BigDecimal;
import java.util.List;

/**
 * 排版订单回显
 */
@Data
public class NestOrderEchoResp {
    private List<Stl> stlList;

    @Data
    public static class Stl {
        private Long id;
        private String name;
        private String cloudUrl;
        /**
         * cam修复类型
         */
        private Integer camRepairType;
        private Long brandId;
        private Long materialId;
        private Long colorId;
        private String colorName;
        private BigDecimal length;
        private BigDecimal width;
        private BigDecimal height;
        /**
         * 设计模型面积
         */
        private String designModelArea;
        /**
         * 设计模型周长
         */
        private String designModelPerimeter;
    }
}
