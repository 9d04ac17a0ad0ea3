// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.model.response;

import java.util.List;

import lombok.Data;

/**
 * cam下的nc
 */
@Data
public class NcListResp {

    private Long id;

    private String digitalModelName;

    private String cncOtherName;

    private Integer siloCode;

    private Integer processingStatus;

    private Integer isDownload;

    /**
     * nc下载地址
     */
    private String path;

    private Long size;

    private List<NcMaterial> ncEmbryopiece;
}
