/*
 * Response carrying a margin line string, its notation type, a set of integer ids to edit, and
 * per-tooth entries.
 */
package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.enums.StyleTypeEnum;
import lombok.Data;

import java.util.List;
import java.util.Set;

@Data
public class MarginLineResp {

    private Set<Integer> toBeEditedFid;


    private String  notationType;

    private String marginLine;

    private List<TeethInfo> teethInfo;


    @Data
    public static class TeethInfo {
        private Object tooth;

        private Integer repairType;

        private Boolean needIdentify;

        public TeethInfo(Object teeth, Integer repairType) {
            this.tooth = teeth;
            this.repairType = repairType;
            // Entries whose repair type counts as a bridge are flagged as not needing
            // identification.
            this.needIdentify = !StyleTypeEnum.isBridge(repairType);
        }
    }
}
