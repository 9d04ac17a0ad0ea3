// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.operation;

import com.prinono.cnc.networkhandler.model.request.SocketBaseReq;

/**
 * 查询类指令
 */
public interface InfoCommandService {

    /**
     * 让加工机上报该nc的下载状态
     */
    Boolean ncDownloadStatus(SocketBaseReq req, Long queueId);
}
