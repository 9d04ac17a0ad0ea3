/*
 * Response holding direction and centre vectors as lists of BigDecimal values, alongside a list of
 * file ids.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;

import java.math.BigDecimal;
import java.util.List;

@Data
public class ScanFileDirsResp {
    private List<BigDecimal> occDir;

    private List<BigDecimal> occCenter;

    private List<BigDecimal> buccalDir;

    private List<BigDecimal> labialDir;

    private List<Long> fileIds;
}
