/*
 * Response pairing a material tree with a machine list.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>描述：历史毛坯条件
 */
@Data
public class HistoryBlankConditionResp {
    /**
     * Lists start empty, not null, until replaced.
     */
    private List<ClassTreeResp> materialTree = new ArrayList<>();
    private List<MachineResp> machineList = new ArrayList<>();
}
