package com.prinono.updentalpro.pojo.dto;

import java.util.List;

import lombok.Data;

@Data
public class ColorschemeSummary {
    private List<ColorschemeSummaryItem> items;

    @Data
    public static class ColorschemeSummaryItem {
        private String colorRgb;
    }
}
