// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.model.request;

import lombok.Data;

/**
 * nc下载状态
 */
@Data
public class NcDownloadStatusReq {

    private Long queueId;

    /**
     * 2 下载完成 3 下载失败 其他 下载中
     */
    private Integer ncDownloadStatus;
}
