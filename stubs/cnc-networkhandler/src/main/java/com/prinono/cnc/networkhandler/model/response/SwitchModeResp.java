// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.model.response;

import lombok.Data;

/**
 * 切换模式的应答
 */
@Data
public class SwitchModeResp {

    /**
     * 0 成功
     */
    private Integer code;

    private String msg;

    private Integer mode;

    private String cncMark;
}
